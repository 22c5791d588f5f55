/*
 * Sends an HttpRequest over HttpURLConnection and returns an HttpResult with the status and the
 * parsed body. URL parameters are appended as a query string. A POST carries either a URL-encoded
 * form or, when files are set, a multipart body with the form fields followed by the file
 * contents. The shared instance keeps no per-request state, because execute uses only locals and
 * constants.
 */
package com.dratazo.common.net;

import com.dratazo.common.net.http.HttpRequest;
import com.dratazo.common.net.http.HttpResult;
import com.dratazo.common.util.FileUtils;
import com.dratazo.model.FileParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs requests with HttpURLConnection; call it off the main thread.
 */
public class RequestExecutor {
    /**
     * 15 seconds, used both for connecting and for each read.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Separates the parts of a multipart body; the Content-Type header and writeMultipart must use
     * this same string.
     */
    private static final String BOUNDARY = "----RequestExecutorBoundary7d93a1";

    private static RequestExecutor instance;

    public static synchronized RequestExecutor getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();
        }
        return instance;
    }

    /**
     * The body is parsed whatever the status, so 4xx replies keep their status and msg. A failed
     * connection gives code 0 and a null body.
     */
    public HttpResult execute(HttpRequest request) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        try {
            String url = request.getUrl();
            // An empty map gives an empty string, so no '?' is added; for example {page=2, q=a b}
            // becomes page=2&q=a+b.
            String query = encodeForm(request.getUrlParams());
            if (query.length() > 0) {
                url = url + "?" + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            if (request.getMethod() == HttpRequest.Method.POST) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                Map<String, FileParam> files = request.getFiles();
                // A non-null files map selects multipart even when the map is empty; the body
                // fields then travel as parts of that same multipart body.
                if (files != null) {
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    OutputStream out = conn.getOutputStream();
                    writeMultipart(out, request.getBodyParams(), files);
                    out.close();
                } else {
                    byte[] form = encodeForm(request.getBodyParams()).getBytes("UTF-8");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form);
                    out.close();
                }
            } else {
                conn.setRequestMethod("GET");
            }
            int code = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null when the
            // server sent no body; the body then stays null.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            result.code = code;
            if (in != null) {
                // Text that is not valid JSON for the parser's type also leaves body null.
                result.body = request.getParser().parse(FileUtils.readText(in));
            }
        } catch (IOException e) {
            // Any I/O failure, even one after the status was read, sets code to 0; body stays null
            // because it is assigned only as the last step.
            result.code = 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Keys and values are UTF-8 URL-encoded in the map's order; a null value gives "key=" with
     * nothing after it.
     */
    private static String encodeForm(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (entry.getValue() != null) {
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static void writeMultipart(OutputStream out, Map<String, String> fields,
                                       Map<String, FileParam> files) throws IOException {
        // Each field part is a boundary line, a disposition header, a blank line, the value and
        // CRLF; a null value is sent as an empty part.
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            String head = "--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            if (entry.getValue() != null) {
                out.write(entry.getValue().getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // Files follow all fields; each part carries the file's own name and is streamed in 8 KB
        // chunks, so the whole file is never held in memory.
        for (Map.Entry<String, FileParam> entry : files.entrySet()) {
            File file = entry.getValue().getFile();
            String head = "--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                    + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }
}
