/*
 * Runs a chat end to end. Each test starts a local OaServer, points the IM SDK at its /im/ path
 * through the imsdk.server system property, and initialises the context helper and the account
 * manager. The test logs in as the sender and sends two texts, then attaches the listener, logs in
 * as the receiver, and checks the delivered message and the conversation list. Each asynchronous
 * callback writes into an AtomicReference or a list, and await idles the main looper until the
 * value appears or ten seconds pass.
 */
package com.ralbelio.tim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ralbelio.base.utils.ContextRefUtil;
import com.ralbelio.tim.event.TMessageEvent;
import com.ralbelio.tim.model.Conversation;
import com.ralbelio.tim.model.msg.Message;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import oaserver.OaServer;

/** Two users of the app talk through its IM classes, the IM SDK stand-in and the stub server's IM part. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TChatManagerTest {

    private OaServer server;
    private final List<Message> received = new ArrayList<>();
    /**
     * Only the batch callback records messages; a message delivered through onNewMessage alone
     * would not be counted.
     */
    private final TMessageEvent.MessageListener listener = new TMessageEvent.MessageListener() {
        @Override
        public void onNewMessage(Message message) {
        }

        @Override
        public void onNewMessages(List<Message> messages) {
            received.addAll(messages);
        }

        @Override
        public void onMessageRevoked(TIMMessageLocator locator) {
        }
    };

    @Before
    public void startServer() {
        server = OaServer.start(0);
        // The URL is built from server.port(), so it follows whatever port the server reports.
        System.setProperty("imsdk.server", "http://127.0.0.1:" + server.port() + "/im/");
        Application app = RuntimeEnvironment.getApplication();
        ContextRefUtil.init(app);
        TAccountManager.init(app);
    }

    @After
    public void stopServer() {
        // TMessageEvent is a shared singleton, so the observer is removed here, or it would stay
        // attached after this test instance is gone.
        TMessageEvent.getInstance().removeObserver(listener);
        TAccountManager.logout(null);
        server.stop();
    }

    @Test
    public void aTextReachesItsReceiverAndAnUnknownReceiverIsRefused() {
        login("1001_oa"); // userId + txType of the seed
        assertEquals("sent", send("1002_oa", "下午三点开会"));
        // 9999_oa is not a known account on the server, and the send reports code 20003.
        assertEquals("error 20003", send("9999_oa", "hello nobody"));

        // The observer is attached after the sends and before the receiver logs in, so the message
        // it sees arrives after the second login.
        TMessageEvent.getInstance().addObserver(listener);
        login("1002_oa");
        // Waits for the first batch, then checks that the batch held exactly one message.
        await(() -> !received.isEmpty());
        assertEquals(1, received.size());
        assertEquals("1001_oa", received.get(0).getSender());
        assertEquals("下午三点开会", received.get(0).getSummary());

        // The receiver's list holds one C2C conversation keyed by the sender's identifier, with
        // one unread message, since nothing marked it read.
        List<Conversation> conversations = TConversationManager.getConversation();
        assertEquals(1, conversations.size());
        Conversation withZhang = conversations.get(0);
        assertEquals(TIMConversationType.C2C, withZhang.getType());
        assertEquals("1001_oa", withZhang.getIdentify());
        assertEquals("下午三点开会", withZhang.getLastMessageSummary());
        assertEquals(1, withZhang.getUnreadNum());
    }

    private void login(String identifier) {
        AtomicReference<String> result = new AtomicReference<>();
        TAccountManager.login(identifier, "sig", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                result.set("error " + code);
            }

            @Override
            public void onSuccess() {
                result.set("ok");
            }
        });
        // If the error callback fires, the assertion shows "error" followed by the code.
        await(() -> result.get() != null);
        assertEquals("ok", result.get());
    }

    private String send(String peer, String text) {
        AtomicReference<String> result = new AtomicReference<>();
        // Either callback becomes a string, "sent" or "error" plus the SDK code, which the test
        // compares directly.
        TChatManager.senText(TIMConversationType.C2C, peer, text, new TIMValueCallBack<TIMMessage>() {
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

    /**
     * Checks the condition in a loop: each round idles the main looper so posted callbacks run,
     * then sleeps 20 ms; after ten seconds the loop fails with "timed out".
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, so the test fails rather than carrying
                // on.
                throw new AssertionError(e);
            }
        }
    }
}
