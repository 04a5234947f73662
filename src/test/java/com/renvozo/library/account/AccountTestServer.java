/*
 * Starts a StandInServer with all area handlers on port 0 and points the account SDK at it through
 * the static AccountUrls.DOMESTIC_URL. Because that field is process-wide, each new instance
 * redirects every later SDK call in the process. stop() does not restore the field. post() lets
 * tests reach the server's own endpoints directly: it sends a URL-encoded form and unwraps the
 * JSON "response" object. createAccount is built on post().
 */
package com.renvozo.library.account;

import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountUrls;
import com.renvozo.stubs.server.StandInAreas;
import com.renvozo.stubs.server.StandInServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in account server for a test, with the account SDK pointed at it.
 */
public final class AccountTestServer {

    /** The client id of the app's manifest. */
    public static final String CLIENT_ID = "YOUR_ACCOUNT_CLIENT_ID";

    private final StandInServer server;

    public AccountTestServer() throws Exception {
        server = new StandInServer(0);
        StandInAreas.installAll(server);
        server.start();
        // Set after start, from the running server's base URL, so SDK requests reach this server.
        AccountUrls.DOMESTIC_URL = server.getBaseUrl();
        AccountSdk.setEnvironment(0);
    }

    public void stop() {
        server.stop();
    }

    /** POSTs a form to the server and answers its JSON's "response" (or the whole answer on an error). */
    public JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        // Output must be enabled before getOutputStream can send the form body.
        connection.setDoOutput(true);
        // The body is written and closed before the input stream is read, which is when the
        // request completes.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // On an HTTP error status getInputStream throws, so only answers with a success status are
        // turned into JSON here.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        JSONObject answer = new JSONObject(body.toString("UTF-8"));
        // An answer such as {"response":{...}} yields the inner object. Answers without that key,
        // such as error objects, are returned whole.
        return answer.has("response") ? answer.getJSONObject("response") : answer;
    }

    public void createAccount(String phone, String email, String password) throws Exception {
        // The values are put into the form as given. For example, phone "13800000001" becomes
        // "phone_cc=86&phone=13800000001&email=…&password=…&screen_name=tester".
        post("/stand-in/account/create", "phone_cc=86&phone=" + phone + "&email=" + email
                + "&password=" + password + "&screen_name=tester");
    }
}
