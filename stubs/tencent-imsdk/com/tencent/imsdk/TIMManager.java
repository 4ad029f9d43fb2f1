/*
 * Stand-in for the Tencent IM SDK, which no registry here serves in a form that runs on a JVM
 * (its only served build needs native libraries and Tencent's servers). A thin client of the IM
 * part of the stub server (system property imsdk.server).
 */
package com.tencent.imsdk;

import android.content.Context;
import android.util.Log;

import com.tencent.imsdk.ext.group.GroupCodec;
import com.tencent.imsdk.ext.group.TIMGroupAssistantListener;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.sns.TIMFriendshipProxyListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's entry: init, the user's listeners, login and logout, conversations, message
 * listeners, offline push settings.
 *
 * <p>While a user is logged in, a thread polls the server for the user's new messages (and
 * revocations) and hands them to the {@link TIMMessageListener}s on the main thread, and the
 * changes to his friends and groups to the listeners of his user config. A login of the same user
 * on another Android device ends this session: the user status listener hears onForceOffline.
 */
public class TIMManager {

    private static final TIMManager INSTANCE = new TIMManager();
    /** The pause between polls that found nothing new. */
    private static final long POLL_IDLE_MS = 300;
    private static final long POLL_RETRY_MS = 1000;

    private Context context;
    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig = new TIMUserConfig();
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private TIMOfflinePushListener offlinePushListener;
    private TIMOfflinePushSettings offlinePushSettings;
    private volatile String loginUser = "";
    private volatile String token;
    /** Counts logins and logouts; a poll thread or login of an older round stops or drops its result. */
    private volatile int round;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /**
     * Always answers true in this stub, whatever the config holds, while the SDK's init can report
     * failure through this boolean.
     */
    public boolean init(Context context, TIMSdkConfig config) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.sdkConfig = config;
        log(TIMLogLevel.INFO, "init, server " + ImClient.base());
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        this.userConfig = config;
    }

    /**
     * A fixed string in this stub, unlike the SDK, which reports its own version.
     */
    public String getVersion() {
        return "stand-in";
    }

    /** The logged-in user's identifier as the server names it, or "" when nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    String token() {
        return token;
    }

    /**
     * Logs in on the server (which takes any signature), starts polling, then tells the connection
     * listener and fetches the conversations for the refresh listener. A user logged in before is
     * logged out.
     */
    public void login(final String identifier, final String userSig, final TIMCallBack cb) {
        if (context == null) {
            ImClient.onMain(() -> cb.onError(ImClient.ERR_NOT_INITIALIZED, "the SDK is not initialised"));
            return;
        }
        final String oldToken = token;
        final int myRound = ++round;
        token = null;
        loginUser = "";
        ImClient.background(() -> {
            if (oldToken != null) {
                try {
                    ImClient.post("logout", ImClient.body(), oldToken);
                } catch (ImClient.Failure ignored) {
                    // the old session ends with this process at the latest
                }
            }
            final Object data;
            try {
                data = ImClient.post("login", ImClient.body("identifier", identifier, "userSig", userSig, "platform", "Android"), null);
            } catch (final ImClient.Failure f) {
                log(TIMLogLevel.ERROR, "login of " + identifier + " failed: " + f.code + " " + f.getMessage());
                ImClient.onMain(() -> cb.onError(f.code, f.getMessage()));
                return;
            }
            if (myRound != round) return;
            token = ImClient.str(data, "token");
            loginUser = ImClient.str(data, "identifier");
            log(TIMLogLevel.INFO, "logged in as " + loginUser);
            ImClient.onMain(() -> {
                cb.onSuccess();
                TIMConnListener conn = userConfig.connectionListener;
                if (conn != null && myRound == round) conn.onConnected();
            });
            startPolling(myRound, token, (int) ImClient.num(data, "inboxSeq"));
            refreshConversations(myRound);
        });
    }

    private void refreshConversations(final int myRound) {
        final TIMRefreshListener listener = userConfig.refreshListener;
        if (listener == null) return;
        final List<TIMConversation> list = new ArrayList<>();
        try {
            for (Object j : ImClient.list(ImClient.call("conversations", ImClient.body()))) {
                list.add(new TIMConversation(TIMConversationType.valueOf(ImClient.str(j, "type")), ImClient.str(j, "peer")));
            }
        } catch (ImClient.Failure f) {
            log(TIMLogLevel.ERROR, "conversations failed: " + f.code + " " + f.getMessage());
            return;
        }
        ImClient.onMain(() -> {
            if (myRound != round) return;
            listener.onRefreshConversation(list);
            listener.onRefresh();
        });
    }

    /** Ends the session; cb (may be null) hears of it on the main thread. */
    public void logout(final TIMCallBack cb) {
        final String oldToken = token;
        round++;
        token = null;
        loginUser = "";
        ImClient.background(() -> {
            try {
                if (oldToken != null) ImClient.post("logout", ImClient.body(), oldToken);
                log(TIMLogLevel.INFO, "logged out");
                if (cb != null) ImClient.onMain(cb::onSuccess);
            } catch (final ImClient.Failure f) {
                if (cb != null) ImClient.onMain(() -> cb.onError(f.code, f.getMessage()));
            }
        });
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        this.offlinePushListener = listener;
    }

    /** Kept here and handed to the server for the logged-in user. */
    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        this.offlinePushSettings = settings;
        if (token != null) ImClient.call("push/settings", ImClient.body("enabled", settings.enabled), (TIMCallBack) null);
    }

    public void setOfflinePushToken(TIMOfflinePushToken pushToken, TIMCallBack cb) {
        ImClient.call("push/token", ImClient.body("businessId", pushToken.businessId, "token", pushToken.token), cb);
    }

    // ------------------------------------------------------------------ polling

    private void startPolling(final int myRound, final String myToken, final int inboxSeq) {
        Thread t = new Thread(() -> {
            int after = inboxSeq;
            boolean connected = true;
            while (myRound == round) {
                try {
                    Object data = ImClient.post("poll", ImClient.body("after", after), myToken);
                    if (!connected) {
                        connected = true;
                        connectionChanged(myRound, true, 0, null);
                    }
                    after = (int) ImClient.num(data, "seq");
                    List<?> entries = ImClient.list(((Map<?, ?>) data).get("entries"));
                    if (entries.isEmpty()) {
                        Thread.sleep(POLL_IDLE_MS);
                    } else {
                        deliver(myRound, entries);
                    }
                } catch (ImClient.Failure f) {
                    if (f.code == ImClient.ERR_NOT_LOGGED_IN) return;
                    if (f.code == ImClient.ERR_KICKED_OFFLINE) {
                        forcedOffline(myRound);
                        return;
                    }
                    if (connected) {
                        connected = false;
                        connectionChanged(myRound, false, f.code, f.getMessage());
                    }
                    try {
                        Thread.sleep(POLL_RETRY_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "imsdk-poll");
        t.setDaemon(true);
        t.start();
    }

    private void forcedOffline(final int myRound) {
        log(TIMLogLevel.WARN, "forced offline: logged in on another device");
        ImClient.onMain(() -> {
            if (myRound != round) return;
            round++;
            token = null;
            loginUser = "";
            if (userConfig.userStatusListener != null) userConfig.userStatusListener.onForceOffline();
        });
    }

    private void connectionChanged(final int myRound, final boolean up, final int code, final String desc) {
        final TIMConnListener conn = userConfig.connectionListener;
        log(up ? TIMLogLevel.INFO : TIMLogLevel.WARN, up ? "connected" : "disconnected: " + code + " " + desc);
        if (conn == null) return;
        ImClient.onMain(() -> {
            if (myRound != round) return;
            if (up) {
                conn.onConnected();
            } else {
                conn.onDisconnected(code, desc);
            }
        });
    }

    private void deliver(final int myRound, List<?> entries) {
        final List<TIMMessage> msgs = new ArrayList<>();
        final List<TIMMessageLocator> revoked = new ArrayList<>();
        final List<Runnable> notices = new ArrayList<>();
        for (Object e : entries) {
            Map<?, ?> m = (Map<?, ?>) e;
            Object kind = m.get("kind");
            if (kind != null && !"message".equals(kind) && !"revoke".equals(kind)) {
                notices.add(notice(String.valueOf(kind), m.get("data")));
            } else if ("revoke".equals(kind)) {
                Object l = m.get("locator");
                revoked.add(new TIMMessageLocator(TIMConversationType.valueOf(ImClient.str(l, "convType")),
                        ImClient.str(l, "peer"), ImClient.num(l, "seq"), ImClient.num(l, "rand"),
                        ImClient.num(l, "time"), Boolean.TRUE.equals(((Map<?, ?>) l).get("self"))));
            } else {
                msgs.add(ImClient.message(m.get("message")));
            }
        }
        if (userConfig.autoReportRead && !msgs.isEmpty()) {
            Map<String, TIMMessage> last = new LinkedHashMap<>();
            for (TIMMessage msg : msgs) last.put(msg.conversation.getType() + "/" + msg.conversation.getPeer(), msg);
            for (TIMMessage msg : last.values()) {
                ImClient.call("read", ImClient.body("convType", msg.conversation.getType().name(),
                        "peer", msg.conversation.getPeer(), "seq", msg.seq), (TIMCallBack) null);
            }
        }
        log(TIMLogLevel.DEBUG, msgs.size() + " new messages, " + revoked.size() + " revoked, " + notices.size() + " changes");
        ImClient.onMain(() -> {
            if (myRound != round) return;
            if (!msgs.isEmpty()) {
                for (TIMMessageListener l : messageListeners) {
                    if (l.onNewMessages(new ArrayList<>(msgs))) break;
                }
            }
            if (userConfig.messageRevokedListener != null) {
                for (TIMMessageLocator locator : revoked) userConfig.messageRevokedListener.onMessageRevoked(locator);
            }
            for (Runnable n : notices) n.run();
        });
    }

    /** A change to the user's friends or groups, told to the listener of the user config. */
    private Runnable notice(final String kind, final Object data) {
        return () -> {
            TIMFriendshipProxyListener friends = userConfig.friendshipProxyListener;
            TIMGroupAssistantListener groups = userConfig.groupAssistantListener;
            if ("friendAdd".equals(kind)) {
                if (friends != null) friends.onAddFriends(ImClient.profiles(((Map<?, ?>) data).get("profiles")));
            } else if ("friendDel".equals(kind)) {
                List<String> ids = new ArrayList<>();
                for (Object id : ImClient.list(((Map<?, ?>) data).get("identifiers"))) ids.add(String.valueOf(id));
                if (friends != null) friends.onDelFriends(ids);
            } else if ("groupAdd".equals(kind)) {
                if (groups != null) groups.onGroupAdd(GroupCodec.cacheInfo(((Map<?, ?>) data).get("group")));
            } else if ("groupUpdate".equals(kind)) {
                if (groups != null) groups.onGroupUpdate(GroupCodec.cacheInfo(((Map<?, ?>) data).get("group")));
            } else if ("groupDelete".equals(kind)) {
                if (groups != null) groups.onGroupDelete(ImClient.str(data, "groupId"));
            }
        };
    }

    // ------------------------------------------------------------------ log

    void log(TIMLogLevel level, String msg) {
        TIMSdkConfig c = sdkConfig;
        if (c == null || level.ordinal() > c.logLevel.ordinal()) return;
        if (c.logPrint) Log.println(level == TIMLogLevel.ERROR ? Log.ERROR : Log.INFO, "imsdk", msg);
        if (c.logListener != null) c.logListener.log(level.ordinal(), "imsdk", msg);
    }
}
