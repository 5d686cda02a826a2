package com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an endpoint of the more-apps server over HTTP, on the calling thread. The server's base
 * URL is the system property "moreapps.url" (the README's server on this machine by default).
 */
public final class WebClient {
    public static final String BASE_URL = System.getProperty("moreapps.url", "http://127.0.0.1:8765/");

    public interface Callback {
        void onResponse(String response);
    }

    /** Hands the body of a 200 answer to the callback; a failed fetch is logged and nothing is handed on. */
    public static void request(String endpoint, Callback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(BASE_URL + endpoint).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            }
            callback.onResponse(body.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
