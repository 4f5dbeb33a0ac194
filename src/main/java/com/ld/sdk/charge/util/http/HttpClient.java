/*
 * Blocking HTTP helper. execute builds an HttpURLConnection from an HttpRequest, writes either the
 * raw body as a PUT or the URL-encoded params as a POST, and reads the whole reply as UTF-8 text.
 * Server error codes still produce an HttpResponse; only thrown exceptions, such as timeouts or
 * refused connections, give null.
 */
package com.ld.sdk.charge.util.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpClient {

    /**
     * Runs the request on the calling thread; null when the server can't be reached.
     */
    public static HttpResponse execute(HttpRequest request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(request.connectTimeout);
            conn.setReadTimeout(request.readTimeout);
            conn.setDoOutput(true);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.body;
            if (body != null) {
                // A set body always wins, and params are then ignored.
                conn.setRequestMethod("PUT");
                // Set after the caller's headers, so it replaces any Content-Type added through
                // addHeader.
                conn.setRequestProperty("Content-Type", "application/octet-stream");
            } else {
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : request.params.entrySet()) {
                    // Null values are skipped, so {a=1, b=null, c=x y} encodes as a=1&c=x+y.
                    if (param.getValue() == null) {
                        continue;
                    }
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                body = form.toString().getBytes(StandardCharsets.UTF_8);
            }
            // Always written, so a POST with no params sends an empty body.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            // Codes of 400 and up read the error stream, which can be null; the body text is then
            // empty.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            return new HttpResponse(code, bytes.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // Released whether the request succeeded or failed.
                conn.disconnect();
            }
        }
    }
}
