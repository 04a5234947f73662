package com.renvozo.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the two push servers of pushkit, which can't be had:
 * - the push API under /pushkit/ (the host PushConfigStore keeps): token/upload.json and
 *   token/combine.json register device tokens, alias/bind.json and alias/unbind.json add and drop
 *   the aliases of a registered token, &lt;appId&gt;/push/message/ack.json and clicked.json keep
 *   the acknowledged and clicked tasks of a registered token, &lt;appId&gt;/push/strategy/channel.json
 *   picks the channel from the client's channels (its own MQTT channel 5 when offered) and
 *   names this host, stats/*.json keep the reports; answers {"code":1}, or {"code":0} for a
 *   request that lacks its app id or comes from a token it doesn't know;
 * - the MQTT channel's server under /mtpush/: GET push/1/registration/tokens with
 *   "Authorization: appkey &lt;key&gt;" issues a client id (X-Client-Id) and a token, GET push names
 *   the MQTT broker (set with {@link #setBroker}; for a run of the app the system property
 *   pushkit.broker, e.g. 127.0.0.1:1883, where Debian's mosquitto listens).
 */
public class PushHandlers {

    /** device token to the form it was registered with */
    public final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();
    /** device token to its aliases ("uid:7", "imei:..", "gid:..") */
    public final Map<String, Set<String>> aliases = new ConcurrentHashMap<>();
    /** "ack" or "clicked" requests that were kept, each its form */
    public final List<Map<String, String>> acks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> clicks = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> stats = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** MQTT client id to the token issued with it */
    public final Map<String, String> clients = new ConcurrentHashMap<>();

    private final String baseUrl;
    private volatile String broker = System.getProperty("pushkit.broker", "127.0.0.1:1883");
    private final SecureRandom random = new SecureRandom();

    private PushHandlers(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static PushHandlers install(StandInServer server) {
        PushHandlers handlers = new PushHandlers(server.getBaseUrl());
        server.handle("/pushkit/", handlers::pushApi);
        server.handle("/mtpush/", handlers::mtpush);
        return handlers;
    }

    public void setBroker(String hostAndPort) {
        broker = hostAndPort;
    }

    private void pushApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/pushkit/".length());
        Map<String, String> form = form(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8));
        String appId = form.get("app_id");
        String token = form.get("device_token");
        boolean ok = appId != null && !appId.isEmpty();
        String answer = null;
        if (path.equals("token/upload.json") || path.equals("token/combine.json")) {
            ok &= token != null && form.get("channel") != null;
            if (ok) {
                tokens.put(token, form);
                if (form.get("manu_token") != null) {
                    tokens.put(form.get("manu_token"), form);
                }
                aliasesOf(token).addAll(parseAliases(form.get("aliases")));
            }
        } else if (path.equals("alias/bind.json") || path.equals("alias/unbind.json")) {
            ok &= token != null && tokens.containsKey(token);
            if (ok && path.startsWith("alias/bind")) {
                aliasesOf(token).addAll(parseAliases(form.get("aliases")));
            } else if (ok) {
                aliasesOf(token).removeAll(parseAliases(form.get("aliases")));
            }
        } else if (path.equals(appId + "/push/message/ack.json") || path.equals(appId + "/push/message/clicked.json")) {
            ok &= form.get("task_id") != null && (token == null || tokens.containsKey(token));
            if (ok) {
                (path.endsWith("ack.json") ? acks : clicks).add(form);
            }
        } else if (path.equals(appId + "/push/strategy/channel.json")) {
            String offered = form.get("client_channels");
            ok &= offered != null && offered.matches("\\[[0-9,]+\\]");
            if (ok) {
                List<String> channels = new ArrayList<>();
                Collections.addAll(channels, offered.substring(1, offered.length() - 1).split(","));
                String channel = channels.contains("5") ? "5" : channels.get(0);
                answer = "{\"code\":1,\"combine\":false,\"channels\":[" + channel + "],\"host\":\""
                        + baseUrl + "/pushkit/\",\"t_then_wake\":0}";
            }
        } else if (path.startsWith("stats/")) {
            if (ok) {
                stats.add(form);
            }
        } else {
            StandInServer.send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (answer == null || !ok) {
            answer = "{\"code\":" + (ok ? 1 : 0) + "}";
        }
        StandInServer.send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private void mtpush(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/mtpush/".length());
        if (path.equals("push/1/registration/tokens")) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("appkey ") || auth.length() == "appkey ".length()) {
                StandInServer.send(exchange, 401, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String clientId = UUID.randomUUID().toString().replace("-", "");
            String token = Long.toHexString(random.nextLong());
            clients.put(clientId, token);
            exchange.getResponseHeaders().set("X-Client-Id", clientId);
            StandInServer.send(exchange, 200, "application/json",
                    ("{\"token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("push")) {
            StandInServer.send(exchange, 200, "application/json",
                    ("{\"data\":{\"push\":[\"" + broker + "\"]}}").getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Set<String> aliasesOf(String token) {
        return aliases.computeIfAbsent(token, k -> ConcurrentHashMap.newKeySet());
    }

    /** {"uid":"7","gid":"g"} gives uid:7 and gid:g */
    private static List<String> parseAliases(String json) {
        List<String> result = new ArrayList<>();
        if (json != null) {
            Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
            while (m.find()) {
                result.add(m.group(1) + ":" + m.group(2));
            }
        }
        return result;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
