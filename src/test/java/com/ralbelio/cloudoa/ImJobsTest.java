package com.ralbelio.cloudoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.cloudoa.fragments.ContactDetailFragment;
import com.ralbelio.cloudoa.fragments.FriendChatFragment;
import com.ralbelio.cloudoa.fragments.NotificationFragment;
import com.ralbelio.cloudoa.fragments.OAConversationFragment;

import com.ralbelio.tim.model.msg.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** IM screens (issue 15): conversations, chats, media, groups and friends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp") // a tall phone: whole lists on one screen
public class ImJobsTest {

    @Test
    public void theConversationListOpensAReminderItsFeatureAndAChatIsMarkedReadThenDeleted() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        String title = "停电通知" + System.nanoTime() % 100000;
        PeerDevice.oa("lina", "oa/notify/save.htm", "notifyTitle", title, "notifyContent", "周六停电", "targetUsers", "1001");
        String text = "周报发你了" + System.nanoTime() % 100000;
        PeerDevice.im("1002_oa", "send", "convType", "C2C", "peer", "1001_oa", "elems", List.of(Map.of("type", "Text", "text", text)));

        app.tab("消息");
        app.fragment(OAConversationFragment.class);
        app.waitText("【通知】" + title);
        app.waitText(text);
        app.clickText("公告");
        app.page(NotificationFragment.class);
        app.back();
        app.runUntil(() -> unread("1001_oa", "10001") == 0, "the reminders read");

        app.longClickText("李娜");
        app.dialogClick("置为已读");
        app.runUntil(() -> unread("1001_oa", "1002_oa") == 0, "the chat read");
        app.longClickText("李娜");
        app.dialogClick("删除会话");
        app.dialogClick("确定");
        app.runUntil(() -> app.findText(text) == null, "the chat's row gone");
        assertFalse(String.valueOf(PeerDevice.im("1001_oa", "conversations")).contains("1002_oa"));
    }

    @Test
    public void aChatPagesBackThroughItsHistoryAndSendsWhatIsTypedAndAReminderPeerShowsItsHistoryReadOnly() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        String tag = "#" + System.nanoTime() % 100000;
        PeerDevice.oa("lina", "oa/notify/save.htm", "notifyTitle", "消防演练" + tag, "notifyContent", "周五下午", "targetUsers", "1001");
        for (int i = 1; i <= 20; i++) {
            PeerDevice.im("1005_oa", "send", "convType", "C2C", "peer", "1001_oa",
                    "elems", List.of(Map.of("type", "Text", "text", "第" + i + "条" + tag)));
        }

        app.tab("消息");
        app.longClickText("公告");
        app.dialogClick("查看历史提醒");
        app.page(FriendChatFragment.class);
        app.waitText("【通知】消防演练" + tag);
        assertEquals("公告提醒历史消息", ((TextView) app.view(R.id.title)).getText().toString());
        assertEquals(View.GONE, app.view(R.id.input_bar).getVisibility());
        app.back();

        app.tab("通讯录");
        app.clickText("陈杰");
        app.page(ContactDetailFragment.class);
        app.click(R.id.tv_send_msg);
        app.page(FriendChatFragment.class);
        app.waitText("第20条" + tag);
        RecyclerView messages = (RecyclerView) app.view(R.id.recycler_view);
        assertEquals(15, messages.getAdapter().getItemCount()); // one page: 第6条 to 第20条
        app.pullDown(R.id.swipe_refresh_layout);
        app.runUntil(() -> messages.getAdapter().getItemCount() == 20, "the older page");
        List<?> loaded = ((BaseRecyclerViewAdapter<?, ?>) messages.getAdapter()).getData();
        assertEquals("第1条" + tag, ((Message) loaded.get(0)).getSummary()); // oldest on top
        assertEquals("第6条" + tag, ((Message) loaded.get(5)).getSummary());

        app.type(R.id.ed_action_input, "  ");
        app.click(R.id.img_action_send);
        assertEquals("请输入内容", AppDriver.lastToast());
        app.type(R.id.ed_action_input, "收到" + tag);
        app.click(R.id.img_action_send);
        app.waitText("收到" + tag);
        assertTrue(String.valueOf(PeerDevice.im("1005_oa", "history", "convType", "C2C", "peer", "1001_oa", "count", 1))
                .contains("收到" + tag));
    }

    private static long unread(String identifier, String peer) {
        return ((Number) PeerDevice.im(identifier, "unread", "convType", "C2C", "peer", peer)).longValue();
    }
}
