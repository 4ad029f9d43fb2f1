/*
 * Uploads one file, with optional text fields, as a multipart/form-data POST on the calling
 * thread. UploadFileSync opens the connection with HttpRequest.open, so the session cookie goes
 * along. It builds the whole body with multipartBody and sends it with HttpRequest.exchange, which
 * keeps any new session id and turns a non-200 status into an error.
 */
package com.ralbelio.base.utils.network.httplibslc;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * Multipart uploads, on the calling thread: one file under the part name "file" plus text fields,
 * with the session cookie.
 */
public final class UploadFiles {

    private static final String TAG = UploadFiles.class.getSimpleName();
    private static final String LINE_END = "\r\n";

    private UploadFiles() {
    }

    /**
     * @return the answer's body, or null when the upload failed (no connection, HTTP error)
     */
    public static String UploadFileSync(File file, String url, Map<String, String> params) {
        try {
            // A random UUID as boundary is unlikely to appear inside the file or field bytes,
            // where it would cut the body short.
            String boundary = UUID.randomUUID().toString();
            HttpURLConnection conn = HttpRequest.open(url, "POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            return HttpRequest.exchange(conn, multipartBody(boundary, file, params));
        } catch (IOException e) {
            Log.w(TAG, "upload " + file + " to " + url + ": " + e);
            return null;
        }
    }

    /** The same upload as UploadFileSync. */
    public static String UploadFileSync2(File file, String url, Map<String, String> params) {
        return UploadFileSync(file, url, params);
    }

    /**
     * The text fields come first, each as its own part, then the file part under the name "file".
     */
    private static byte[] multipartBody(String boundary, File file, Map<String, String> params) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                write(body, "--" + boundary + LINE_END);
                write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                write(body, "Content-Type: text/plain; charset=utf-8" + LINE_END + LINE_END);
                write(body, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
            }
        }
        write(body, "--" + boundary + LINE_END);
        write(body, "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
        write(body, "Content-Type: application/octet-stream" + LINE_END + LINE_END);
        // The whole file is copied into memory so that exchange knows the body length for
        // fixed-length streaming; a large file needs as much heap.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // The final boundary ends with two dashes, which tells the server that no more parts
        // follow.
        write(body, LINE_END + "--" + boundary + "--" + LINE_END);
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
