/*
 * Builds, without connecting, a GET connection with 10-second connect and read timeouts that
 * follows redirects and sends the platform's "http.agent" user agent when that property is set.
 * The first getInputStream or getResponseCode call opens it.
 */
package com.soltebex.sdk.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the GET connections of the in-house ad SDK.
 */
public class MNGHttpUrlConnection {

    private static final int TIMEOUT_MS = 10000;

    public static HttpURLConnection getHttpUrlConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        String userAgent = System.getProperty("http.agent");
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }
}
