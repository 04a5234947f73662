package com.renvozo.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the analytics collector and the A/B testing server (com.renvozo.library.analytics
 * and abtesting), which can't be had here.
 * <ul>
 * <li>{@code /analytics/upload}: checks the packet's 8-byte prefix (flags 1, type 3, total length),
 * keeps the bodies it receives and answers "T", or "F" for a packet that doesn't hold together.</li>
 * <li>{@code /abtesting/codes}: is given the client's A/B AES key (hex) and key version; reads the
 * request (version 2 | length | app key | key version | AES(JSON ids)), gives each id it has not
 * seen a new code, and answers length | status | AES({"ab_codes":[{"ab_code","hit_count"}],
 * "session"}), or length | error status (201 version, 202 key version, 203 body).</li>
 * </ul>
 * For a run of the app the key comes from the system properties teemo_ab_aes_key and
 * teemo_ab_aes_version.
 */
public final class AnalyticsHandlers {

    public static final String UPLOAD_PATH = "/analytics/upload";
    public static final String AB_PATH = "/abtesting/codes";

    private static final List<byte[]> RECEIVED = Collections.synchronizedList(new ArrayList<byte[]>());

    private AnalyticsHandlers() {
    }

    public static void install(StandInServer server) {
        String version = System.getProperty("teemo_ab_aes_version", "1");
        install(server, System.getProperty("teemo_ab_aes_key", ""), Integer.parseInt(version));
    }

    public static void install(StandInServer server, String abAesKeyHex, int abAesVersion) {
        server.handle(UPLOAD_PATH, new Collector());
        server.handle(AB_PATH, new AbServer(hex(abAesKeyHex), abAesVersion));
    }

    /**
     * The bodies the collector has kept, oldest first.
     */
    public static List<byte[]> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    private static final class Collector implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] body = StandInServer.readBody(exchange);
            ByteBuffer buffer = ByteBuffer.wrap(body);
            boolean valid = body.length > 8 && buffer.get() == 1 && buffer.get() == 3
                    && buffer.getInt() == body.length && buffer.getShort() < body.length;
            if (valid) {
                RECEIVED.add(body);
            }
            StandInServer.send(exchange, 200, "text/plain", (valid ? "T" : "F").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class AbServer implements HttpHandler {
        private final byte[] key;
        private final int keyVersion;
        private final Map<String, Integer> codes = new LinkedHashMap<>();

        AbServer(byte[] key, int keyVersion) {
            this.key = key;
            this.keyVersion = keyVersion;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] body = StandInServer.readBody(exchange);
            byte[] reply;
            try {
                reply = answer(body);
            } catch (Exception e) {
                reply = packet(203, new byte[0]);
            }
            StandInServer.send(exchange, 200, "application/octet-stream", reply);
        }

        private byte[] answer(byte[] body) throws Exception {
            ByteBuffer buffer = ByteBuffer.wrap(body);
            if (body.length < 14 || buffer.get() != 2 || buffer.getInt() != body.length) {
                return packet(201, new byte[0]);
            }
            buffer.position(13);
            if ((buffer.get() & 0xFF) != keyVersion || key.length != 16) {
                return packet(202, new byte[0]);
            }
            byte[] encrypted = Arrays.copyOfRange(body, 14, body.length);
            String ids = new String(aes(Cipher.DECRYPT_MODE, encrypted), StandardCharsets.UTF_8);
            if (!ids.trim().startsWith("{")) {
                return packet(203, new byte[0]);
            }
            StringBuilder list = new StringBuilder();
            synchronized (codes) {
                for (String name : new String[]{"gid", "meitu_account", "imei"}) {
                    Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(ids);
                    if (!matcher.find() || matcher.group(1).isEmpty()) {
                        continue;
                    }
                    String id = name + ":" + matcher.group(1);
                    Integer code = codes.get(id);
                    if (code == null) {
                        code = 10001 + codes.size();
                        codes.put(id, code);
                    }
                    list.append(list.length() > 0 ? "," : "")
                            .append("{\"ab_code\":").append(code).append(",\"hit_count\":0}");
                }
            }
            String result = "{\"ab_codes\":[" + list + "],\"session\":1800}";
            return packet(1, aes(Cipher.ENCRYPT_MODE, result.getBytes(StandardCharsets.UTF_8)));
        }

        private byte[] aes(int mode, byte[] data) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        }

        private static byte[] packet(int status, byte[] content) {
            ByteBuffer buffer = ByteBuffer.allocate(6 + content.length);
            buffer.putInt(6 + content.length).putShort((short) status).put(content);
            return buffer.array();
        }
    }
}
