// Stand-in for the maker's common library (not available): real HTTP GET and POST over HttpURLConnection.
package com.garlavo.android.common.connection;

import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpDataService {
    private static final int TIMEOUT_MS = 15000;

    /** GETs the URL and returns the body as UTF-8. */
    public static String getRemoteData(String url) throws ConnectionException, NotFoundException {
        return request(url, null);
    }

    /** POSTs the body (UTF-8) to the URL and returns the response body. */
    public static String postData(String url, String body) throws ConnectionException, NotFoundException {
        return request(url, body);
    }

    private static String request(String url, String body) throws ConnectionException, NotFoundException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                if (body != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new NotFoundException(url);
                }
                if (code / 100 != 2) {
                    throw new ConnectionException("HTTP " + code + " " + url);
                }
                return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }
}
