package oaserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server's file store for uploads: the app's UploadFileUtiles (signatures, voice notes, the
 * attachments of approvals, daily logs and documents), notice pictures, web forms, the avatar and
 * group pictures. Each upload is kept in memory and served back, without a session, at its
 * fileUrl, a host-relative path without a leading slash: upload/file/&lt;id&gt;/&lt;file name&gt;
 * (the name percent-encoded in UTF-8, so the path is plain ASCII and ends with the file's name and
 * extension; an area that stores the path can read the name back from it with {@link #nameOf}).
 */
final class FileApi {

    static final String UPLOAD_IMG = "/base/file/uploadImg.htm";
    static final String UPLOAD_IMGS = "/base/file/uploadImgs.htm";
    /** The folder of the stored uploads (host-relative, no leading slash). */
    static final String FOLDER = "upload/file/";

    private Routes routes;

    FileApi(State state) {
    }

    void register(Routes routes) {
        this.routes = routes;
        routes.addLoggedIn(UPLOAD_IMG, c -> upload(c, false));
        routes.addLoggedIn(UPLOAD_IMGS, c -> upload(c, true));
    }

    /**
     * UPLOAD_IMG_URL answers one UploadImageBean {fileUrl, fileName, fileExt}; UPLOAD_IMG_PATH a
     * list of them, one per file part. fileName is the name without its extension (the app shows
     * and saves fileName + "." + fileExt). A md5 field, when sent, must be the file's MD5.
     */
    private void upload(Call c, boolean asList) throws IOException {
        List<Multipart.Part> files = c.files();
        if (files.isEmpty()) {
            c.fail(1, "没有上传文件");
            return;
        }
        String md5 = c.param("md5");
        if (!AreaKit.empty(md5) && files.size() == 1 && !md5.trim().equalsIgnoreCase(AccountApi.md5(files.get(0).bytes))) {
            c.fail(1, "文件校验失败，请重新上传");
            return;
        }
        List<Object> beans = new ArrayList<>();
        for (Multipart.Part part : files) {
            String name = part.fileName.isEmpty() ? "file" : part.fileName;
            String id = UUID.randomUUID().toString().replace("-", "");
            String path = FOLDER + id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
            String type = contentType(name);
            byte[] bytes = part.bytes;
            // served at host + path; the request's decoded path is "/" + upload/file/<id>/<name>
            routes.add("/" + FOLDER + id + "/" + name, get -> get.sendRaw(200, type, bytes));
            int dot = name.lastIndexOf('.');
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("fileUrl", path);
            bean.put("fileName", dot > 0 ? name.substring(0, dot) : name);
            bean.put("fileExt", dot > 0 ? name.substring(dot + 1) : "");
            beans.add(bean);
        }
        c.ok(asList ? beans : beans.get(0));
    }

    /** The file name (with its extension) at the end of a stored path or URL, decoded. */
    static String nameOf(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        try {
            return URLDecoder.decode(last.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return last;
        }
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
}
