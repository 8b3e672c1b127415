/*
 * POSTs a JSON string as UTF-8 and returns the status, reason phrase and body as an HttpResponse.
 * For status 400 and above it reads the error stream, so a failure body is still returned. A
 * caller builds the address with buildUrl, calls post, then checks isSuccess and uses getBody or
 * getErrorMessage.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON POSTs to the key negotiation server.
 */
public class HttpUtil {
    private static final int TIMEOUT_MS = 15000;

    public static String buildUrl(String base, String path) {
        // Only one slash is dropped when both sides have one, so "h/" + "/p" gives "h/p"; nothing
        // is inserted when neither has one, so "h" + "p" gives "hp".
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        return base + path;
    }

    public static HttpResponse post(String json, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Both timeouts are 15 seconds, so a stalled connect or read ends in an IOException
            // instead of blocking the thread.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // getErrorStream can return null, and readAll turns that into an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(code, connection.getResponseMessage(), readAll(in));
        } finally {
            // disconnect runs even when writing or reading throws, and the exception still reaches
            // the caller.
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // Try-with-resources closes the stream once it has been read to the end.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public static class HttpResponse {
        private final int code;
        private final String message;
        private final String body;

        public HttpResponse(int code, String message, String body) {
            this.code = code;
            this.message = message;
            this.body = body;
        }

        public boolean isSuccess() {
            // Any 2xx status counts as success; a 3xx status is neither a success nor read from
            // the error stream.
            return code >= 200 && code < 300;
        }

        public String getBody() {
            return body;
        }

        public String getErrorMessage() {
            // Gives for example "404 Not Found: body", and leaves out the colon part when the body
            // is empty.
            return code + " " + message + (body.isEmpty() ? "" : ": " + body);
        }
    }
}
