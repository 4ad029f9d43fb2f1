package oaserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pictures and files uploaded for notices, web forms, the avatar and group pictures. Each upload
 * is kept in memory and served back at its fileUrl, a path under the host:
 * base/file/get.htm?id=&lt;id&gt;&amp;name=&lt;file name&gt; (the name last, so the URL ends with the
 * file's extension).
 */
final class FileApi {

    static final String UPLOAD_IMG = "/base/file/uploadImg.htm";
    static final String UPLOAD_IMGS = "/base/file/uploadImgs.htm";
    static final String GET = "/base/file/get.htm";

    /** One stored file. */
    private static final class Stored {
        final String name;
        final byte[] bytes;

        Stored(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    private final Map<String, Stored> files = new ConcurrentHashMap<>();

    FileApi(State state) {
    }

    void register(Routes routes) {
        routes.addLoggedIn(UPLOAD_IMG, c -> upload(c, false));
        routes.addLoggedIn(UPLOAD_IMGS, c -> upload(c, true));
        routes.add(GET, this::get);
    }

    /**
     * UPLOAD_IMG_URL answers one UploadImageBean {fileUrl, fileName, fileExt}; UPLOAD_IMG_PATH a
     * list of them, one per file part. A md5 field, when sent, must be the file's MD5.
     */
    private void upload(Call c, boolean asList) throws IOException {
        Multipart body = Multipart.of(c);
        if (body == null || body.files.isEmpty()) {
            c.fail(1, "没有上传文件");
            return;
        }
        String md5 = body.fields.get("md5");
        if (!AreaKit.empty(md5) && body.files.size() == 1 && !md5.trim().equalsIgnoreCase(md5(body.files.get(0).bytes))) {
            c.fail(1, "文件校验失败，请重新上传");
            return;
        }
        List<Object> beans = new ArrayList<>();
        for (Multipart.FilePart part : body.files) {
            String id = UUID.randomUUID().toString().replace("-", "");
            files.put(id, new Stored(part.fileName, part.bytes));
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("fileUrl", GET.substring(1) + "?id=" + id + "&name=" + URLEncoder.encode(part.fileName, StandardCharsets.UTF_8));
            bean.put("fileName", part.fileName);
            int dot = part.fileName.lastIndexOf('.');
            bean.put("fileExt", dot < 0 ? "" : part.fileName.substring(dot + 1));
            beans.add(bean);
        }
        c.ok(asList ? beans : beans.get(0));
    }

    /** The bytes of an upload, by id (Glide, the media player and the WebView send no session). */
    private void get(Call c) throws IOException {
        Stored stored = c.param("id") == null ? null : files.get(c.param("id"));
        if (stored == null) {
            c.send(404, 404, "no such file", null);
            return;
        }
        c.responseHeader("Content-Disposition", "inline; filename*=UTF-8''" + URLEncoder.encode(stored.name, StandardCharsets.UTF_8).replace("+", "%20"));
        c.sendRaw(200, contentType(stored.name), stored.bytes);
    }

    static String contentType(String name) {
        String lower = name.toLowerCase();
        String ext = lower.contains(".") ? lower.substring(lower.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "bmp":
                return "image/bmp";
            case "webp":
                return "image/webp";
            case "mp3":
                return "audio/mpeg";
            case "amr":
                return "audio/amr";
            case "aac":
                return "audio/aac";
            case "wav":
                return "audio/wav";
            case "mp4":
                return "video/mp4";
            case "m4a":
                return "audio/mp4";
            case "txt":
                return "text/plain; charset=utf-8";
            case "pdf":
                return "application/pdf";
            case "doc":
                return "application/msword";
            case "docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xls":
                return "application/vnd.ms-excel";
            case "xlsx":
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "ppt":
                return "application/vnd.ms-powerpoint";
            case "pptx":
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            default:
                return "application/octet-stream";
        }
    }

    static boolean isImage(String name) {
        return contentType(name).startsWith("image/");
    }

    static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
