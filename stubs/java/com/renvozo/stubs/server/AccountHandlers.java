package com.renvozo.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the account server of com.renvozo.library.account (a sign-in service; only what the
 * SDK's calls need). Data is kept in memory:
 * <ul>
 * <li>{@code POST /stand-in/account/create} (phone_cc, phone, email, password, screen_name): an
 * account for a test or a run (an earlier account with its phone or email gives them up); answers its id.</li>
 * <li>{@code POST /common/login_verify_code.json} (phone_cc, phone): makes a 6-digit login code for
 * an existing account; {@code GET /stand-in/account/sms?phone_cc=&phone=} reads the last code sent,
 * as the phone would.</li>
 * <li>{@code POST /oauth/access_token.json}: a login, grant_type {@code phone_login_by_login_verify_code}
 * (phone and verify_code), {@code email} (email and password) or {@code phone} (phone and
 * password); grants an access token (1 day) and a refresh token (30 days) to the client_id.</li>
 * <li>{@code POST /oauth/refresh_token.json} (refresh_token): new tokens for a live refresh token;
 * the old ones end. An unknown refresh token answers 10111.</li>
 * <li>{@code GET|POST /users/show_current.json} with the Access-Token header: the user.</li>
 * <li>{@code POST /stand-in/account/web_auth} (host, domain, client_id): a web host that gets the token
 * cookies; {@code POST /api/web_view_auth/auth_list.json} lists them.</li>
 * <li>{@code POST /api/oauth/access_token.json} with the Access-Token header: a token for web pages
 * (1 day) of the same account.</li>
 * <li>{@code POST /oauth/grant_by_client.json} (to_grant_client_id, with the Access-Token header of a
 * login): tokens of the same account for that client, as a pushed login trades them.</li>
 * </ul>
 * Answers are {@code {"meta":{"code":0,"msg":""},"response":{...}}}; an error has a code other than
 * 0 and a message.
 */
public final class AccountHandlers {

    static final int WRONG_PASSWORD = 20101;
    static final int NO_ACCOUNT = 20103;
    static final int WRONG_CODE = 20161;
    static final int TOKEN_EXPIRED = 10111;
    static final int BAD_TOKEN = 10110;

    private static final long TOKEN_SECONDS = 24 * 3600;
    private static final long REFRESH_SECONDS = 30 * 24 * 3600;

    private static final Map<Long, Map<String, String>> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** token -> {account id, client id, kind} */
    private static final Map<String, String[]> TOKENS = new ConcurrentHashMap<>();
    private static final java.util.List<String> WEB_AUTH = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1000);
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountHandlers() {
    }

    public static void install(StandInServer server) {
        server.handle("/stand-in/account/create", new Json() {
            @Override
            String answer(Map<String, String> p, HttpExchange exchange) {
                long id = NEXT_ID.incrementAndGet();
                // A phone or an email belongs to one account: an earlier account (another test's) gives it up.
                for (Map<String, String> earlier : ACCOUNTS.values()) {
                    if (earlier == findByPhone(p)) {
                        earlier.remove("phone");
                    }
                    if (earlier == find("email", p.get("email"))) {
                        earlier.remove("email");
                    }
                }
                Map<String, String> account = new HashMap<>(p);
                account.put("id", String.valueOf(id));
                ACCOUNTS.put(id, account);
                return ok("{\"id\":" + id + "}");
            }
        });
        server.handle("/stand-in/account/sms", new Json() {
            @Override
            String answer(Map<String, String> p, HttpExchange exchange) {
                String code = CODES.get(phoneKey(p));
                return code == null ? error(WRONG_CODE, "no code sent") : ok("{\"verify_code\":" + StandInServer.quote(code) + "}");
            }
        });
        server.handle("/common/login_verify_code.json", new Json() {
            @Override
            String answer(Map<String, String> p, HttpExchange exchange) {
                if (findByPhone(p) == null) {
                    return error(NO_ACCOUNT, "no account with this phone");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                CODES.put(phoneKey(p), code);
                return ok("{}");
            }
        });
        server.handle("/oauth/access_token.json", new Json() {
            @Override
            String answer(Map<String, String> p, HttpExchange exchange) {
                String grant = String.valueOf(p.get("grant_type"));
                Map<String, String> account;
                if ("phone_login_by_login_verify_code".equals(grant)) {
                    account = findByPhone(p);
                    if (account == null) {
                        return error(NO_ACCOUNT, "no account with this phone");
                    }
                    String code = CODES.get(phoneKey(p));
                    if (code == null || !code.equals(p.get("verify_code"))) {
                        return error(WRONG_CODE, "wrong verification code");
                    }
                    CODES.remove(phoneKey(p));
                } else if ("email".equals(grant) || "phone".equals(grant)) {
                    account = "email".equals(grant) ? find("email", p.get("email")) : findByPhone(p);
                    if (account == null) {
                        return error(NO_ACCOUNT, "no such account");
                    }
                    if (account.get("password") == null || !account.get("password").equals(p.get("password"))) {
                        return error(WRONG_PASSWORD, "wrong password");
                    }
                } else {
                    return error(40000, "unsupported grant_type");
                }
                return ok(grant(account, p.get("client_id")));
            }
        });
        server.handle("/oauth/refresh_token.json", new Json() {
            @Override
            String answer(Map<String, String> p, HttpExchange exchange) {
                String[] refresh = TOKENS.remove("r:" + p.get("refresh_token"));
                if (refresh == null) {
                    return error(TOKEN_EXPIRED, "refresh token expired");
                }
                String access = exchange.getRequestHeaders().getFirst("Access-Token");
                if (access != null) {
                    TOKENS.remove("a:" + access);
                }
                return ok(grant(ACCOUNTS.get(Long.parseLong(refresh[0])), refresh[1]));
            }
        });
        server.handle("/users/show_current.json", new Json() {
            @Override
            String answer(Map<String, String> p, HttpExchange exchange) {
                String[] access = TOKENS.get("a:" + exchange.getRequestHeaders().getFirst("Access-Token"));
                if (access == null) {
                    return error(BAD_TOKEN, "invalid access token");
                }
                return ok(user(ACCOUNTS.get(Long.parseLong(access[0]))));
            }
        });
        installWebAuth(server);
    }

    private static void installWebAuth(StandInServer server) {
        server.handle("/stand-in/account/web_auth", new Json() {
            @Override
            String answer(Map<String, String> p, HttpExchange exchange) {
                WEB_AUTH.add("{\"host\":" + StandInServer.quote(p.get("host")) + ",\"domain\":" + StandInServer.quote(p.get("domain"))
                        + ",\"client_id\":" + StandInServer.quote(p.get("client_id")) + "}");
                return ok("{}");
            }
        });
        server.handle("/api/web_view_auth/auth_list.json", new Json() {
            @Override
            String answer(Map<String, String> p, HttpExchange exchange) {
                return ok("{\"data\":[{\"cookies\":[" + String.join(",", WEB_AUTH) + "]}]}");
            }
        });
        server.handle("/api/oauth/access_token.json", new Json() {
            @Override
            String answer(Map<String, String> p, HttpExchange exchange) {
                String[] access = TOKENS.get("a:" + exchange.getRequestHeaders().getFirst("Access-Token"));
                if (access == null) {
                    return error(BAD_TOKEN, "invalid access token");
                }
                String web = token();
                TOKENS.put("a:" + web, new String[]{access[0], access[1]});
                return ok("{\"access_token\":" + StandInServer.quote(web) + ",\"expires_at\":"
                        + (System.currentTimeMillis() / 1000 + TOKEN_SECONDS) + "}");
            }
        });
        server.handle("/oauth/grant_by_client.json", new Json() {
            @Override
            String answer(Map<String, String> p, HttpExchange exchange) {
                String[] access = TOKENS.get("a:" + exchange.getRequestHeaders().getFirst("Access-Token"));
                if (access == null) {
                    return error(BAD_TOKEN, "invalid access token");
                }
                return ok(grant(ACCOUNTS.get(Long.parseLong(access[0])), p.get("to_grant_client_id")));
            }
        });
    }

    /** The account an access token of this server was granted for, null when unknown (the app's API looks its callers up here). */
    static Map<String, String> accountOf(String accessToken) {
        String[] access = accessToken == null ? null : TOKENS.get("a:" + accessToken);
        return access == null ? null : ACCOUNTS.get(Long.parseLong(access[0]));
    }

    private static String grant(Map<String, String> account, String clientId) {
        String access = token();
        String refresh = token();
        TOKENS.put("a:" + access, new String[]{account.get("id"), clientId});
        TOKENS.put("r:" + refresh, new String[]{account.get("id"), clientId});
        long now = System.currentTimeMillis() / 1000;
        return "{\"client_id\":" + StandInServer.quote(clientId) + ",\"access_token\":" + StandInServer.quote(access)
                + ",\"expires_at\":" + (now + TOKEN_SECONDS) + ",\"refresh_token\":" + StandInServer.quote(refresh)
                + ",\"refresh_expires_at\":" + (now + REFRESH_SECONDS)
                + ",\"refresh_time\":" + (now + TOKEN_SECONDS / 2) + ",\"user\":" + user(account) + "}";
    }

    private static String user(Map<String, String> account) {
        return "{\"id\":" + account.get("id") + ",\"screen_name\":" + StandInServer.quote(account.get("screen_name"))
                + ",\"phone_cc\":" + StandInServer.quote(account.get("phone_cc")) + ",\"phone\":" + StandInServer.quote(account.get("phone"))
                + ",\"email\":" + StandInServer.quote(account.get("email")) + "}";
    }

    private static Map<String, String> findByPhone(Map<String, String> p) {
        Map<String, String> account = find("phone", p.get("phone"));
        String cc = p.get("phone_cc");
        return account != null && (cc == null || cc.equals(account.get("phone_cc"))) ? account : null;
    }

    private static Map<String, String> find(String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (Map<String, String> account : ACCOUNTS.values()) {
            if (value.equals(account.get(key))) {
                return account;
            }
        }
        return null;
    }

    private static String phoneKey(Map<String, String> p) {
        return p.get("phone_cc") + "-" + p.get("phone");
    }

    private static String token() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String ok(String response) {
        return "{\"meta\":{\"code\":0,\"msg\":\"\"},\"response\":" + response + "}";
    }

    private static String error(int code, String msg) {
        return "{\"meta\":{\"code\":" + code + ",\"msg\":" + StandInServer.quote(msg) + ",\"error\":" + StandInServer.quote(msg) + "}}";
    }

    /** Reads the query and the form body into one map and answers JSON. */
    private abstract static class Json implements HttpHandler {

        abstract String answer(Map<String, String> params, HttpExchange exchange);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8), params);
            String json = answer(params, exchange);
            StandInServer.send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        private static void parse(String raw, Map<String, String> into) throws IOException {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
    }
}
