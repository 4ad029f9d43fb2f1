/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.tencent.imsdk.ext.ugc.TIMUGCElem;
import com.tencent.imsdk.ext.ugc.UGCCodec;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in's link to the stub server, not an SDK class: JSON calls under the server's /im/,
 * file upload and download, the worker thread that runs them and the main-thread hand-over of
 * their outcome, and the conversion between the server's JSON and the SDK's objects.
 *
 * <p>A call is a POST of a JSON object to {@code <imsdk.server><path>} with the session token in
 * the header {@code X-Im-Token}; the answer is {@code {"code": 0, "msg": "", "data": ...}}, and
 * another code is handed to the error callback with msg.
 */
public final class ImClient {

    /** The server at system property imsdk.server, by default the stub server on this machine. */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8089/im/";
    /** The server could not be reached or answered nonsense. */
    public static final int ERR_NETWORK = 6012;
    /** {@link TIMManager#init} has not run. */
    public static final int ERR_NOT_INITIALIZED = 6013;
    /** No user is logged in. */
    public static final int ERR_NOT_LOGGED_IN = 6014;
    /** The same user logged in on another device of this platform: this session has ended. */
    public static final int ERR_KICKED_OFFLINE = 6208;

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "imsdk-worker");
        t.setDaemon(true);
        return t;
    });
    private static Handler main;

    private ImClient() {
    }

    /** A refusal of the server, or a failure to reach it. */
    public static final class Failure extends Exception {
        public final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Turns the data of an answer into the value a callback gets. */
    public interface Convert<T> {
        T from(Object data) throws Failure;
    }

    public static String base() {
        String b = System.getProperty("imsdk.server", DEFAULT_SERVER);
        return b.endsWith("/") ? b : b + "/";
    }

    public static Map<String, Object> body(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    // ------------------------------------------------------------------ threads

    public static synchronized void onMain(Runnable r) {
        if (main == null) main = new Handler(Looper.getMainLooper());
        main.post(r);
    }

    public static void background(Runnable r) {
        WORKER.execute(r);
    }

    // ------------------------------------------------------------------ calls

    /** A call as the logged-in user, on the calling thread. */
    public static Object call(String path, Map<String, Object> body) throws Failure {
        String token = TIMManager.getInstance().token();
        if (token == null) throw new Failure(ERR_NOT_LOGGED_IN, "not logged in");
        return post(path, body, token);
    }

    /** A call on the worker thread; cb (may be null) gets the outcome on the main thread. */
    public static void call(final String path, final Map<String, Object> body, final TIMCallBack cb) {
        background(() -> {
            try {
                call(path, body);
                if (cb != null) onMain(cb::onSuccess);
            } catch (final Failure f) {
                TIMManager.getInstance().log(TIMLogLevel.ERROR, path + " failed: " + f.code + " " + f.getMessage());
                if (cb != null) onMain(() -> cb.onError(f.code, f.getMessage()));
            }
        });
    }

    /** A call on the worker thread whose data, converted, goes to cb on the main thread. */
    public static <T> void call(final String path, final Map<String, Object> body, final Convert<T> convert,
                                final TIMValueCallBack<T> cb) {
        background(() -> {
            try {
                final T value = convert.from(call(path, body));
                onMain(() -> cb.onSuccess(value));
            } catch (final Failure f) {
                TIMManager.getInstance().log(TIMLogLevel.ERROR, path + " failed: " + f.code + " " + f.getMessage());
                onMain(() -> cb.onError(f.code, f.getMessage()));
            }
        });
    }

    static Object post(String path, Map<String, Object> body, String token) throws Failure {
        try {
            HttpURLConnection c = open(base() + path, token);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(JSON.writeValueAsBytes(body));
            }
            return answer(c);
        } catch (IOException e) {
            throw new Failure(ERR_NETWORK, "IM server " + base() + " failed: " + e);
        }
    }

    private static HttpURLConnection open(String url, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(30000);
        if (token != null) c.setRequestProperty("X-Im-Token", token);
        return c;
    }

    private static Object answer(HttpURLConnection c) throws IOException, Failure {
        if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
        Map<?, ?> env;
        try (InputStream in = c.getInputStream()) {
            env = JSON.readValue(in, Map.class);
        }
        int code = env.get("code") instanceof Number ? ((Number) env.get("code")).intValue() : ERR_NETWORK;
        if (code != 0) throw new Failure(code, String.valueOf(env.get("msg")));
        return env.get("data");
    }

    // ------------------------------------------------------------------ files

    /** Uploads a file's bytes; answers the uuid the server keeps it under. */
    public static String upload(String path) throws Failure {
        if (path == null) throw new Failure(6017, "no file path");
        String token = TIMManager.getInstance().token();
        if (token == null) throw new Failure(ERR_NOT_LOGGED_IN, "not logged in");
        try {
            byte[] data = read(new File(path));
            HttpURLConnection c = open(base() + "file", token);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = c.getOutputStream()) {
                out.write(data);
            }
            return str(answer(c), "uuid");
        } catch (IOException e) {
            throw new Failure(ERR_NETWORK, "upload of " + path + " failed: " + e);
        }
    }

    public static String fileUrl(String uuid) {
        return uuid == null ? null : base() + "file/" + uuid;
    }

    /** Downloads the file kept under uuid to path; cb (may be null) gets the outcome on the main thread. */
    public static void download(final String uuid, final String path, final TIMCallBack cb) {
        background(() -> {
            try {
                HttpURLConnection c = open(fileUrl(uuid), null);
                if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                }
                if (cb != null) onMain(cb::onSuccess);
            } catch (final IOException e) {
                if (cb != null) onMain(() -> cb.onError(ERR_NETWORK, "download of " + uuid + " failed: " + e));
            }
        });
    }

    private static byte[] read(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    // ------------------------------------------------------------------ JSON

    public static String str(Object map, String key) {
        Object v = map instanceof Map ? ((Map<?, ?>) map).get(key) : null;
        return v == null ? null : String.valueOf(v);
    }

    public static long num(Object map, String key) {
        Object v = map instanceof Map ? ((Map<?, ?>) map).get(key) : null;
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public static List<?> list(Object data) {
        return data instanceof List ? (List<?>) data : new ArrayList<Object>();
    }

    public static TIMUserProfile profile(Object j) {
        return new TIMUserProfile(str(j, "identifier"), str(j, "nickName"), str(j, "faceUrl"));
    }

    public static List<TIMUserProfile> profiles(Object data) {
        List<TIMUserProfile> out = new ArrayList<>();
        for (Object j : list(data)) out.add(profile(j));
        return out;
    }

    public static TIMGroupMemberInfo member(Object j) {
        TIMGroupMemberInfo m = new TIMGroupMemberInfo(str(j, "identifier"));
        m.roleType = TIMGroupMemberRoleType.valueOf(str(j, "role"));
        return m;
    }

    public static List<TIMGroupMemberInfo> members(Object data) {
        List<TIMGroupMemberInfo> out = new ArrayList<>();
        for (Object j : list(data)) out.add(member(j));
        return out;
    }

    public static List<TIMMessage> messages(Object data) {
        List<TIMMessage> out = new ArrayList<>();
        for (Object j : list(data)) out.add(message(j));
        return out;
    }

    public static TIMMessage message(Object j) {
        TIMMessage m = new TIMMessage();
        fill(m, j);
        for (Object e : list(((Map<?, ?>) j).get("elems"))) {
            TIMElem elem = elem(e);
            if (elem != null) m.addElement(elem);
        }
        return m;
    }

    /** The server's sequence of a message (0 while not sent). */
    public static long seq(TIMMessage m) {
        return m.seq;
    }

    public static void revoked(TIMMessage m) {
        m.status = TIMMessageStatus.HasRevoked;
    }

    /** Takes over what the server says of a message: id, sequence, time, sender, conversation. */
    static void fill(TIMMessage m, Object j) {
        m.msgId = str(j, "msgId");
        m.seq = num(j, "seq");
        m.rand = num(j, "rand");
        m.time = num(j, "time");
        m.sender = str(j, "sender");
        m.conversation = new TIMConversation(TIMConversationType.valueOf(str(j, "convType")), str(j, "peer"));
        m.recvFlag = TIMGroupReceiveMessageOpt.valueOf(str(j, "recvFlag"));
        m.status = Boolean.TRUE.equals(((Map<?, ?>) j).get("revoked")) ? TIMMessageStatus.HasRevoked : TIMMessageStatus.SendSucc;
    }

    private static TIMElem elem(Object j) {
        String type = str(j, "type");
        if ("Text".equals(type)) {
            TIMTextElem e = new TIMTextElem();
            e.setText(str(j, "text"));
            return e;
        } else if ("Image".equals(type)) {
            TIMImageElem e = new TIMImageElem();
            e.uuid = str(j, "uuid");
            e.size = num(j, "size");
            e.width = num(j, "width");
            e.height = num(j, "height");
            return e;
        } else if ("Sound".equals(type)) {
            TIMSoundElem e = new TIMSoundElem();
            e.uuid = str(j, "uuid");
            e.dataSize = num(j, "dataSize");
            e.setDuration(num(j, "duration"));
            return e;
        } else if ("File".equals(type)) {
            TIMFileElem e = new TIMFileElem();
            e.uuid = str(j, "uuid");
            e.fileSize = num(j, "fileSize");
            e.setFileName(str(j, "fileName"));
            return e;
        } else if ("Location".equals(type)) {
            TIMLocationElem e = new TIMLocationElem();
            Map<?, ?> m = (Map<?, ?>) j;
            e.setLatitude(((Number) m.get("latitude")).doubleValue());
            e.setLongitude(((Number) m.get("longitude")).doubleValue());
            e.setDesc(str(j, "desc"));
            return e;
        } else if ("Custom".equals(type)) {
            TIMCustomElem e = new TIMCustomElem();
            String data = str(j, "data");
            e.setData(data == null ? null : Base64.decode(data, Base64.NO_WRAP));
            e.setDesc(str(j, "desc"));
            return e;
        } else if ("UGC".equals(type)) {
            return UGCCodec.fromJson((Map<?, ?>) j);
        }
        return null;
    }

    /** The JSON of a message's elements; files not yet on the server are uploaded first. */
    static List<Object> elems(TIMMessage m) throws Failure {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < m.getElementCount(); i++) {
            TIMElem elem = m.getElement(i);
            Map<String, Object> j = new LinkedHashMap<>();
            if (elem instanceof TIMTextElem) {
                j.put("type", "Text");
                j.put("text", ((TIMTextElem) elem).getText());
            } else if (elem instanceof TIMImageElem) {
                TIMImageElem e = (TIMImageElem) elem;
                if (e.uuid == null) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(e.getPath(), o);
                    e.width = Math.max(0, o.outWidth);
                    e.height = Math.max(0, o.outHeight);
                    e.size = new File(e.getPath()).length();
                    e.uuid = upload(e.getPath());
                }
                j.put("type", "Image");
                j.put("uuid", e.uuid);
                j.put("size", e.size);
                j.put("width", e.width);
                j.put("height", e.height);
            } else if (elem instanceof TIMSoundElem) {
                TIMSoundElem e = (TIMSoundElem) elem;
                if (e.uuid == null) {
                    e.dataSize = new File(e.getPath()).length();
                    e.uuid = upload(e.getPath());
                }
                j.put("type", "Sound");
                j.put("uuid", e.uuid);
                j.put("dataSize", e.dataSize);
                j.put("duration", e.getDuration());
            } else if (elem instanceof TIMFileElem) {
                TIMFileElem e = (TIMFileElem) elem;
                if (e.uuid == null) {
                    e.fileSize = new File(e.getPath()).length();
                    e.uuid = upload(e.getPath());
                }
                j.put("type", "File");
                j.put("uuid", e.uuid);
                j.put("fileSize", e.fileSize);
                j.put("fileName", e.getFileName());
            } else if (elem instanceof TIMLocationElem) {
                TIMLocationElem e = (TIMLocationElem) elem;
                j.put("type", "Location");
                j.put("latitude", e.getLatitude());
                j.put("longitude", e.getLongitude());
                j.put("desc", e.getDesc());
            } else if (elem instanceof TIMCustomElem) {
                TIMCustomElem e = (TIMCustomElem) elem;
                j.put("type", "Custom");
                j.put("data", e.getData() == null ? null : Base64.encodeToString(e.getData(), Base64.NO_WRAP));
                j.put("desc", e.getDesc());
            } else if (elem instanceof TIMUGCElem) {
                j = UGCCodec.toJson((TIMUGCElem) elem);
            } else {
                throw new Failure(6017, "element of unknown kind");
            }
            out.add(j);
        }
        return out;
    }
}
