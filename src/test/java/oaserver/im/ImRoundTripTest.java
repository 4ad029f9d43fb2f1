package oaserver.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Two users talk through the IM SDK stand-in and the IM part of the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until OApplication compiles
public class ImRoundTripTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ImApi.register(server, List.<Map<String, Object>>of(Map.of("userId", "101", "userName", "Ann"),
                Map.of("userId", "102", "userName", "Bob")));
        server.start();
        System.setProperty("imsdk.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/im/");
        TIMManager.getInstance().init(RuntimeEnvironment.getApplication(), new TIMSdkConfig(0));
        // as the app sets it up: received messages stay unread until the app marks them read
        TIMManager.getInstance().setUserConfig(new TIMUserConfigMsgExt(new TIMUserConfig()).enableAutoReport(false));
    }

    @After
    public void stopServer() {
        TIMManager.getInstance().logout(null);
        server.stop(0);
    }

    @Test
    public void aTextReachesItsReceiverAndAnUnknownReceiverIsRefused() {
        login("101T"); // userId + the app's txType
        assertEquals("sent", send("102T", "hello Bob"));
        assertEquals("error 20003", send("999T", "hello nobody"));

        List<TIMMessage> received = new ArrayList<>();
        TIMManager.getInstance().addMessageListener(msgs -> {
            received.addAll(msgs);
            return false;
        });
        login("102T");
        await(() -> !received.isEmpty());
        TIMMessage msg = received.get(0);
        assertEquals("101T", msg.getSender());
        assertEquals("hello Bob", ((TIMTextElem) msg.getElement(0)).getText());

        List<TIMConversation> conversations = TIMManagerExt.getInstance().getConversationList();
        assertEquals(1, conversations.size());
        TIMConversation withAnn = conversations.get(0);
        assertEquals(TIMConversationType.C2C, withAnn.getType());
        assertEquals("101T", withAnn.getPeer());
        TIMConversationExt ext = new TIMConversationExt(withAnn);
        assertEquals(1, ext.getUnreadMessageNum());
        assertEquals(msg.getMsgId(), ext.getLastMsgs(1).get(0).getMsgId());
    }

    private void login(String identifier) {
        AtomicReference<String> result = new AtomicReference<>();
        TIMManager.getInstance().login(identifier, "sig", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                result.set("error " + code);
            }

            @Override
            public void onSuccess() {
                result.set("ok");
            }
        });
        await(() -> result.get() != null);
        assertEquals("ok", result.get());
    }

    private String send(String peer, String text) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        AtomicReference<String> result = new AtomicReference<>();
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                result.set("error " + code);
            }

            @Override
            public void onSuccess(TIMMessage sent) {
                result.set("sent");
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
