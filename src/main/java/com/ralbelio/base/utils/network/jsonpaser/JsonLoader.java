package com.ralbelio.base.utils.network.jsonpaser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralbelio.base.R;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.network.httplibslc.HttpRequest;
import com.ralbelio.base.utils.network.httplibslc.JsonLoaderCallBack;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;
import org.codehaus.jackson.type.TypeReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads JSON in the background and hands the parsed object to its callback on the main thread.
 * <p>
 * The JSON comes from the server (rv.requestUrl: a GET with rv.requestDataMap as query string, a
 * POST of it as form body, or a POST of rv.jsonParam when rv.isAsJsonContent) or, for a data path
 * made by FileUtils.getDataPathDefaultAssets, from the app's assets. Any answer that parses into
 * the requested type goes to onJsonDataGetSuccess, an envelope whatever its code (the pages test
 * the code). onJsonDataGetFailed gets a network failure (code -1), an HTTP status other than 200
 * (that status as code) and an answer that does not parse (code -2). One loader's results come in
 * the order of its loads.
 */
public class JsonLoader {

    public enum MethodType {
        MethodType_Get, MethodType_Post
    }

    private static final String TAG = JsonLoader.class.getSimpleName();
    private static final int CODE_NETWORK_FAILURE = -1;
    private static final int CODE_UNREADABLE_ANSWER = -2;
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final JsonLoaderCallBack mCallBack;
    private boolean mIsAllHtml = false;
    private final ArrayDeque<Runnable> mQueue = new ArrayDeque<>();
    private boolean mRunning;

    public JsonLoader(Context context, JsonLoaderCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
    }

    /**
     * HTML character entities (&amp;lt; &amp;amp; ...) in the answer's text values are decoded
     * unless the answers are HTML themselves (mail bodies), which must stay as the server sent them.
     */
    public void setIsAllHtml(boolean isAllHtml) {
        mIsAllHtml = isAllHtml;
    }

    /**
     * Starts a load.
     *
     * @param clazz         type of the answer, or null when typeReference gives it
     * @param typeReference generic type of the answer, used when clazz is null
     * @param methodType    GET when null
     * @param requestCode   handed back with the result
     */
    public void load(final RequestVo rv, final Class clazz, final TypeReference typeReference,
                     final MethodType methodType, final int requestCode) {
        final boolean isAllHtml = mIsAllHtml;
        enqueue(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    text = fetch(rv, methodType);
                } catch (HttpRequest.ServerErrorException e) {
                    Log.w(TAG, rv.requestUrl + ": " + e.getMessage());
                    postFailure(e.status, mContext.getString(R.string.base_server_error, e.status), requestCode);
                    return;
                } catch (IOException e) {
                    Log.w(TAG, rv.requestUrl + ": " + e);
                    postFailure(CODE_NETWORK_FAILURE, mContext.getString(R.string.base_network_failure), requestCode);
                    return;
                }
                Object data;
                try {
                    data = parse(text, clazz, typeReference, isAllHtml);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, rv.requestUrl + ": " + e);
                    postFailure(CODE_UNREADABLE_ANSWER, mContext.getString(R.string.base_unreadable_answer), requestCode);
                    return;
                }
                postSuccess(data, requestCode);
            }
        });
    }

    /**
     * Runs one loader's loads one after the other, so that its results come back in the order
     * they were asked for (pages match answers to their rows by that order).
     */
    private void enqueue(Runnable load) {
        synchronized (mQueue) {
            mQueue.add(load);
            if (mRunning) {
                return;
            }
            mRunning = true;
        }
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Runnable next;
                    synchronized (mQueue) {
                        next = mQueue.poll();
                        if (next == null) {
                            mRunning = false;
                            return;
                        }
                    }
                    next.run();
                }
            }
        });
    }

    private String fetch(RequestVo rv, MethodType methodType) throws IOException {
        String assetPath = FileUtils.getAssetPath(rv.requestUrl);
        if (assetPath != null) {
            return readAsset(assetPath);
        }
        if (methodType != MethodType.MethodType_Post) {
            return HttpRequest.doGet(rv.requestUrl, rv.requestDataMap);
        }
        if (rv.isAsJsonContent) {
            return HttpRequest.doPostJson(rv.requestUrl, rv.jsonParam);
        }
        return HttpRequest.doPost(rv.requestUrl, rv.requestDataMap);
    }

    private String readAsset(String path) throws IOException {
        InputStream in = mContext.getAssets().open(path);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static Object parse(String text, Class clazz, TypeReference typeReference, boolean isAllHtml) throws IOException {
        ObjectMapper mapper = JsonUtils.createObjectMapper();
        if (!isAllHtml && text.indexOf('&') >= 0) {
            JsonNode tree = decodeEntities(mapper.readTree(text));
            return clazz != null ? mapper.readValue(tree, clazz) : mapper.readValue(tree, typeReference);
        }
        return clazz != null ? mapper.readValue(text, clazz) : mapper.readValue(text, typeReference);
    }

    private static JsonNode decodeEntities(JsonNode node) {
        if (node instanceof TextNode) {
            return TextNode.valueOf(decodeEntities(node.getTextValue()));
        }
        if (node instanceof ObjectNode) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.getFields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                field.setValue(decodeEntities(field.getValue()));
            }
        } else if (node instanceof ArrayNode) {
            ArrayNode array = (ArrayNode) node;
            for (int i = 0; i < array.size(); i++) {
                array.set(i, decodeEntities(array.get(i)));
            }
        }
        return node;
    }

    /** Decodes &amp;lt; &amp;gt; &amp;amp; &amp;quot; &amp;apos; &amp;nbsp; and numeric entities, in one pass. */
    static String decodeEntities(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = c == '&' ? text.indexOf(';', i) : -1;
            String decoded = end > i && end - i <= 10 ? entity(text.substring(i + 1, end)) : null;
            if (decoded == null) {
                sb.append(c);
                i++;
            } else {
                sb.append(decoded);
                i = end + 1;
            }
        }
        return sb.toString();
    }

    private static String entity(String name) {
        switch (name) {
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "amp":
                return "&";
            case "quot":
                return "\"";
            case "apos":
                return "'";
            case "nbsp":
                return "\u00a0";
            default:
                try {
                    if (name.startsWith("#x") || name.startsWith("#X")) {
                        return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
                    } else if (name.startsWith("#")) {
                        return new String(Character.toChars(Integer.parseInt(name.substring(1))));
                    }
                } catch (IllegalArgumentException e) {
                    return null;
                }
                return null;
        }
    }

    private void postSuccess(final Object data, final int requestCode) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    mCallBack.onJsonDataGetSuccess(data, requestCode);
                }
            }
        });
    }

    private void postFailure(final int code, final String msg, final int requestCode) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    mCallBack.onJsonDataGetFailed(code, msg, requestCode);
                }
            }
        });
    }
}
