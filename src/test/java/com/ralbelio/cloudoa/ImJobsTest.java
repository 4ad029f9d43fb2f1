/*
 * Robolectric tests that drive the office app's messaging screens through AppDriver and check both
 * what the screens show and what the IM service holds afterwards. Each test first sets up state as
 * other accounts: PeerDevice.im performs an IM action as the given identifier, with alternating
 * key and value arguments, and notice posts a reminder through the server. The test then taps
 * through the app and asserts on rows, toasts and the server's answers. Texts carry a suffix from
 * System.nanoTime() % 100000 (0 to 99999), so a run rarely matches rows left on the shared server
 * by earlier runs. The static PICTURES list grows with each addPicture call and is not cleared
 * between tests.
 */
package com.ralbelio.cloudoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.ui.fragments.FileChooserFragment;
import com.ralbelio.base.ui.fragments.GalleryFragment;
import com.ralbelio.cloudoa.fragments.ChangeGroupDataFragment;
import com.ralbelio.cloudoa.fragments.ContactDetailFragment;
import com.ralbelio.cloudoa.fragments.GroupSettingFragment;
import com.ralbelio.cloudoa.fragments.CreateGroupFragment;
import com.ralbelio.cloudoa.fragments.MyFriendListFragment;
import com.ralbelio.cloudoa.fragments.MyGroupsFragment;
import com.ralbelio.cloudoa.fragments.MySetFragment;
import com.ralbelio.cloudoa.fragments.NewFriendsFragment;
import com.ralbelio.cloudoa.fragments.SelectContactFragment;
import com.ralbelio.cloudoa.fragments.chat.SendLocationFragment;
import com.ralbelio.cloudoa.fragments.chat.TGroupChatFragment;
import com.ralbelio.cloudoa.fragments.FriendChatFragment;
import com.ralbelio.cloudoa.fragments.MainActivityFragment;
import com.ralbelio.cloudoa.fragments.NotificationFragment;
import com.ralbelio.cloudoa.fragments.OAConversationFragment;

import com.ralbelio.cloudoa.widget.InputBar;
import com.ralbelio.tim.model.msg.Message;
import com.ralbelio.tim.ui.CameraFragment;
import com.ralbelio.tim.ui.ChatMessageCheckFragment;
import com.ralbelio.tim.ui.TCVideoRecordActivity;
import com.ralbelio.tim.utils.RecorderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** IM screens: conversations, chats, media, groups and friends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp") // a tall phone: whole lists on one screen
public class ImJobsTest {

    @Test
    public void theConversationListOpensAReminderItsFeatureAndAChatIsMarkedReadThenDeleted() throws Exception {
        // Every test starts from the same logged-in account, which the server-side checks below
        // treat as 1001_oa.
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        String title = "停电通知" + System.nanoTime() % 100000;
        notice(title, "周六停电");
        String text = "周报发你了" + System.nanoTime() % 100000;
        // A C2C text from 1002_oa, plus a group made by 1002_oa with 1001_oa in it, gives the list
        // one chat row and one group row to mark read.
        PeerDevice.im("1002_oa", "send", "convType", "C2C", "peer", "1001_oa", "elems", List.of(Map.of("type", "Text", "text", text)));
        String groupId = (String) PeerDevice.im("1002_oa", "group/create", "name", "午餐群" + text, "type", "Private",
                "introduction", "普通群", "members", List.of(Map.of("identifier", "1001_oa")));
        PeerDevice.im("1002_oa", "send", "convType", "Group", "peer", groupId, "elems", List.of(Map.of("type", "Text", "text", "订餐了")));

        app.tab("消息");
        app.page(OAConversationFragment.class);
        app.see("【通知】" + title);
        app.see(text);
        // Before the reminder page is opened, its row must show an unread badge; the later check
        // waits for the same badge to become GONE.
        assertEquals(View.VISIBLE, app.row("公告").findViewById(R.id.unread_num).getVisibility());
        app.tap("公告");
        app.page(NotificationFragment.class);
        // Reading is confirmed on the server, as the unread count of the C2C conversation with
        // 10001, the peer the reminders arrive from in these checks.
        app.runUntil(() -> unread("1001_oa", "10001") == 0, "the reminders read");
        app.back();
        app.runUntil(() -> app.row("公告").findViewById(R.id.unread_num).getVisibility() == View.GONE, "the reminder row's badge gone");

        app.longPress("李娜");
        app.tapInDialog("置为已读");
        app.runUntil(() -> unread("1001_oa", "1002_oa") == 0, "the chat read");
        app.longPress("午餐群" + text); // a group's row is marked read as a group
        app.tapInDialog("置为已读");
        // Group unread is asked with convType Group and the group id, unlike the C2C helper
        // unread, which only covers C2C conversations.
        app.runUntil(() -> ((Number) PeerDevice.im("1001_oa", "unread", "convType", "Group", "peer", groupId)).longValue() == 0,
                "the group read");
        app.longPress("李娜");
        app.tapInDialog("删除会话");
        app.tapInDialog("确定");
        // Deleting is checked twice: first the row leaves the screen, then no conversation in the
        // server's list for 1001_oa has 1002_oa as its peer.
        app.runUntil(() -> app.findText(text) == null, "the chat's row gone");
        for (Object conversation : (List<?>) PeerDevice.im("1001_oa", "conversations")) {
            assertFalse(conversation.toString(), "1002_oa".equals(((Map<?, ?>) conversation).get("peer")));
        }
    }

    @Test
    public void aChatPagesBackThroughItsHistoryAndSendsWhatIsTypedAndAReminderPeerShowsItsHistoryReadOnly() throws Exception {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        String tag = "#" + System.nanoTime() % 100000;
        notice("消防演练" + tag, "周五下午");
        // Twenty messages are more than one page, so the chat must page back to show them all.
        for (int i = 1; i <= 20; i++) {
            PeerDevice.im("1005_oa", "send", "convType", "C2C", "peer", "1001_oa",
                    "elems", List.of(Map.of("type", "Text", "text", "第" + i + "条" + tag)));
        }

        app.tab("消息");
        app.longPress("公告");
        // The reminder history opens in the normal chat page, but read-only: the title changes and
        // the input bar is hidden.
        app.tapInDialog("查看历史提醒");
        app.page(FriendChatFragment.class);
        app.see("【通知】消防演练" + tag);
        assertEquals("公告提醒历史消息", ((TextView) app.view(R.id.title)).getText().toString());
        assertEquals(View.GONE, app.view(R.id.input_bar).getVisibility());
        app.back();

        app.tab("通讯录");
        app.tap("陈杰");
        app.page(ContactDetailFragment.class);
        app.click(R.id.tv_send_msg);
        app.page(FriendChatFragment.class);
        app.see("第20条" + tag);
        RecyclerView messages = (RecyclerView) app.view(R.id.recycler_view);
        // With 20 messages and a page of 15, the first load holds the newest fifteen, the 6th to
        // the 20th.
        assertEquals(15, messages.getAdapter().getItemCount()); // one page: 第6条 to 第20条
        app.pullDown(R.id.swipe_refresh_layout);
        // Pulling down fetches the remaining five older ones, so the count goes from 15 to 20.
        app.runUntil(() -> messages.getAdapter().getItemCount() == 20, "the older page");
        List<?> loaded = ((BaseRecyclerViewAdapter<?, ?>) messages.getAdapter()).getData();
        // Older messages go on top, so index 0 holds the 1st message and index 5 holds the 6th,
        // where the first page used to begin.
        assertEquals("第1条" + tag, ((Message) loaded.get(0)).getSummary()); // oldest on top
        assertEquals("第6条" + tag, ((Message) loaded.get(5)).getSummary());

        // Whitespace-only input is rejected with a toast and nothing is sent, so the typed text is
        // only checked after a real message.
        app.type(R.id.ed_action_input, "  ");
        app.click(R.id.img_action_send);
        assertEquals("请输入内容", AppDriver.lastToast());
        app.type(R.id.ed_action_input, "收到" + tag);
        app.click(R.id.img_action_send);
        app.see("收到" + tag);
        // The peer's newest history entry (count 1) must hold the sent text, which proves it left
        // the device and didn't only appear locally.
        assertTrue(String.valueOf(PeerDevice.im("1005_oa", "history", "convType", "C2C", "peer", "1001_oa", "count", 1))
                .contains("收到" + tag));
    }

    @Test
    public void aGroupIsCreatedWithAnAvatarAndThreePickedMembersAndListedInMyGroups() throws Exception {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        // One fresh picture sits at index 0 of the gallery, so clickRow at 0 below picks it.
        addPicture("team.png");
        String name = "项目组" + System.nanoTime() % 100000;
        app.tab("通讯录");
        app.tap("我的群组");
        app.page(MyGroupsFragment.class);
        app.click(R.id.iv_right_1);
        app.page(CreateGroupFragment.class);

        app.click(R.id.iv_group_avatar);
        app.tapInDialog("从相册选择");
        app.page(GalleryFragment.class);
        app.clickRow(R.id.base_gv_images, 0);
        app.page(CreateGroupFragment.class);
        // Validation runs in order: an empty name is reported first, then too few members, so both
        // toasts can be seen before the form is complete.
        app.click(R.id.btn_create_group);
        assertEquals("请输入群名称", AppDriver.lastToast());
        app.type(R.id.et_group_name, name);
        app.click(R.id.btn_create_group);
        assertEquals("请添加至少三名群成员", AppDriver.lastToast());

        // Index 0 of the member grid is my own cell and index 1 is the add cell.
        app.clickRow(R.id.recycler_view, 1); // the add cell after me
        app.page(SelectContactFragment.class);
        app.tap("综合办公室"); // unfold a department, tick a colleague in it
        app.tap("李娜");
        app.tap("销售部");
        app.tap("王芳");
        app.tap("技术部");
        app.tap("陈杰");
        app.click(R.id.tv_confirm);
        app.page(CreateGroupFragment.class);
        // My own cell plus the three ticked colleagues gives 4 members.
        app.see("4人");
        app.click(R.id.btn_create_group);
        app.page(MyGroupsFragment.class);
        app.see(name);

        Map<?, ?> group = groupNamed("1001_oa", name);
        assertEquals("普通群", group.get("introduction"));
        // The avatar must have been uploaded, so the group's faceUrl holds the server's upload
        // path.
        assertTrue(String.valueOf(group.get("faceUrl")), String.valueOf(group.get("faceUrl")).contains("upload/file/"));
        String members = String.valueOf(PeerDevice.im("1001_oa", "group/members", "groupId", group.get("groupId")));
        // The server's member list must include all three picked identifiers.
        assertTrue(members, members.contains("1002_oa") && members.contains("1003_oa") && members.contains("1005_oa"));
    }

    @Test
    public void aGroupChatReachesItsMembersAndItsSettingsRenameThenQuitTheGroup() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        String tag = "#" + System.nanoTime() % 100000;
        // 1002_oa creates the group with 1001_oa and 1005_oa, so a group this account didn't make
        // shows under the join tab.
        String groupId = (String) PeerDevice.im("1002_oa", "group/create", "name", "周会群" + tag, "type", "Private",
                "introduction", "普通群", "members", List.of(Map.of("identifier", "1001_oa"), Map.of("identifier", "1005_oa")));
        PeerDevice.im("1005_oa", "send", "convType", "Group", "peer", groupId, "elems", List.of(Map.of("type", "Text", "text", "议程见附件" + tag)));

        app.tab("通讯录");
        app.tap("我的群组");
        app.page(MyGroupsFragment.class);
        app.click(R.id.rl_btn_join); // groups others made
        app.tap("周会群" + tag);
        app.page(TGroupChatFragment.class);
        app.see("议程见附件" + tag);
        app.type(R.id.ed_action_input, "收到" + tag);
        app.click(R.id.img_action_send);
        app.see("收到" + tag);
        assertTrue(String.valueOf(PeerDevice.im("1005_oa", "history", "convType", "Group", "peer", groupId, "count", 1))
                .contains("收到" + tag));

        app.click(R.id.iv_right_1);
        app.page(GroupSettingFragment.class);
        // The creator plus the two added members makes 3.
        app.see("3人");
        app.click(R.id.ll_groupName);
        app.page(ChangeGroupDataFragment.class);
        app.click(R.id.btn_select);
        // An empty new name is refused with a toast and the page stays open until text is typed.
        assertEquals("请输入内容", AppDriver.lastToast());
        app.type(R.id.et_content, "周例会" + tag);
        app.click(R.id.btn_select);
        app.page(GroupSettingFragment.class);
        app.see("周例会" + tag);
        // The rename is checked from the creator's side, through 1002_oa's group list.
        assertEquals("周例会" + tag, groupNamed("1002_oa", "周例会" + tag).get("groupName"));

        app.click(R.id.tv_deleteAndQuit);
        app.page(MyGroupsFragment.class);
        assertEquals("删除成功", AppDriver.lastToast());
        // After quitting, the group is gone from both this account's server list and the screen.
        assertNull(groupNamed("1001_oa", "周例会" + tag));
        assertNull(app.findText("周例会" + tag));
        // Only this account left, since 1005_oa is still a member.
        assertTrue(String.valueOf(PeerDevice.im("1002_oa", "group/members", "groupId", groupId)).contains("1005_oa"));
    }

    @Test
    public void aPhotoAFileALocationAVoiceNoteAndACameraShotArriveInThePeersChatAsTheirKinds() throws Exception {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        addPicture("receipt.png");
        String tag = String.valueOf(System.nanoTime() % 100000);
        File quote = new File(Environment.getExternalStorageDirectory(), "报价单" + tag + ".txt");
        // The file is put in external storage so the file chooser lists it; its tagged name is
        // matched in the peer's history at the end.
        Files.write(quote.toPath(), "报价：12000元".getBytes(StandardCharsets.UTF_8));
        app.tab("通讯录");
        app.tap("王芳");
        app.page(ContactDetailFragment.class);
        app.click(R.id.tv_send_msg);
        app.page(FriendChatFragment.class);

        app.click(R.id.img_action_send); // the + panel
        app.click(R.id.img_aciton_pic);
        app.page(GalleryFragment.class);
        app.clickRow(R.id.base_gv_images, 0);
        // The finish button's label counts the chosen pictures, one of the limit shown.
        app.tap("完成(1/6)");
        app.page(FriendChatFragment.class);
        app.see("[图片]");

        app.click(R.id.img_action_send);
        app.click(R.id.img_aciton_file);
        app.page(FileChooserFragment.class);
        app.tap(quote.getName());
        app.page(FriendChatFragment.class);
        app.see("[文件]");

        app.click(R.id.img_action_send);
        app.click(R.id.img_aciton_location);
        app.page(SendLocationFragment.class);
        app.click(R.id.tv_sendLon);
        app.page(FriendChatFragment.class);
        app.see("[位置]");

        app.click(R.id.img_voice_keybord); // hold to talk
        View talk = app.view(R.id.btn_action_vioce);
        // A touch down on the hold-to-talk button starts recording and the matching up below ends
        // it; both use coordinates 0,0.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        app.run(1200);
        // The recorder's file is filled before release, so the note sent on ACTION_UP has a file
        // with content.
        microphoneRecorded((InputBar) app.view(R.id.input_bar));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        app.see("[语音]");
        app.click(R.id.img_voice_keybord);

        app.click(R.id.img_action_send);
        app.click(R.id.img_aciton_photo);
        app.page(CameraFragment.class);
        app.click(R.id.img_take);
        app.runUntil(() -> "压缩完成".equals(AppDriver.lastToast()), "the shot saved");
        // Retaking must bring the shutter back, which the next assertion checks.
        app.click(R.id.tv_cancel); // 重拍: the shutter is back for another shot
        assertEquals(View.VISIBLE, app.view(R.id.img_take).getVisibility());
        // Clearing toasts keeps the wait below from matching the first shot's toast, so it waits
        // for a new one.
        ShadowToast.reset();
        app.click(R.id.img_take);
        app.runUntil(() -> "压缩完成".equals(AppDriver.lastToast()), "the second shot saved");
        app.click(R.id.tv_ok);
        app.page(FriendChatFragment.class);
        // The camera shot is the second picture in this chat, after the gallery one.
        app.runUntil(() -> count(app, "[图片]") == 2, "the shot in the chat");

        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.VideoCamera");
        shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter records = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        records.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(camera, records);
        app.click(R.id.img_action_send);
        app.click(R.id.img_action_video);
        // The recorder screen the app started is built from the intent it fired, so its result
        // handling can run.
        Activity recorder = Robolectric.buildActivity(TCVideoRecordActivity.class, shadowOf(app.activity).getNextStartedActivity()).setup().get();
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        Files.write(clip.toPath(), new byte[2048]);
        // The camera's answer arrives as RESULT_OK with the clip's URI, as for the request the
        // recorder sent.
        shadowOf(recorder).receiveResult(shadowOf(recorder).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(clip))); // what the camera app recorded
        app.see("[视频]");

        app.logout();
        // The messages are then read from the receiving account's side.
        app.login("wangfang", "123456");
        app.page(MainActivityFragment.class);
        app.tab("消息");
        app.tap("张伟");
        app.page(FriendChatFragment.class);
        app.see("[视频]");
        // The newest six summaries must show every kind in the order sent: photo, file, location,
        // voice, camera shot, video.
        assertEquals(List.of("[图片]", "[文件]", "[位置]", "[语音]", "[图片]", "[视频]"), summaries(app).subList(summaries(app).size() - 6, summaries(app).size()));
        String last = String.valueOf(PeerDevice.im("1003_oa", "history", "convType", "C2C", "peer", "1001_oa", "count", 6));
        // The server history holds the file's name and the Sound and UGC element types.
        assertTrue(last, last.contains("fileName=" + quote.getName()) && last.contains("type=Sound") && last.contains("type=UGC"));
    }

    @Test
    public void myFriendsAreListedAndOpenAChatAndAFriendRequestIsAcceptedByItsReceiver() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        // Friendships with these three are removed in both directions so the adds below start from
        // nothing.
        PeerDevice.im("1001_oa", "friend/delete", "identifiers", List.of("1007_oa", "1004_oa", "1005_oa"), "type", "TIM_FRIEND_DEL_BOTH");
        PeerDevice.im("1004_oa", "profile/modify", "allowType", "TIM_FRIEND_ALLOW_ANY");
        PeerDevice.im("1005_oa", "profile/modify", "allowType", "TIM_FRIEND_ALLOW_ANY");
        // 1004_oa and 1005_oa accept any request and become friends at once; 1007_oa needs to
        // confirm, so its requests wait.
        PeerDevice.im("1007_oa", "profile/modify", "allowType", "TIM_FRIEND_NEED_CONFIRM"); // 孙丽 confirms requests
        PeerDevice.im("1001_oa", "friend/add", "requests", List.of(Map.of("identifier", "1004_oa"), Map.of("identifier", "1005_oa")));
        // A second pending request to 1007_oa, from 1003_oa, is left untouched to show that
        // accepting one request leaves the others waiting.
        PeerDevice.im("1003_oa", "friend/add", "requests", List.of(Map.of("identifier", "1007_oa", "addWording", "我是王芳")));

        app.tab("通讯录");
        app.tap("我的好友");
        app.page(MyFriendListFragment.class);
        app.see("刘洋");
        app.tap("陈杰");
        app.page(FriendChatFragment.class);
        assertEquals("陈杰", ((TextView) app.view(R.id.title)).getText().toString());
        app.back();
        app.back();

        app.tap("孙丽");
        app.page(ContactDetailFragment.class);
        app.click(R.id.tv_add_friend);
        // Since the receiver needs to confirm, the app reports that it is waiting rather than
        // adding the friend.
        app.runUntil(() -> "等待对方同意".equals(AppDriver.lastToast()), "the request sent");

        app.logout();
        app.login("sunli", "123456");
        app.page(MainActivityFragment.class);
        app.tab("我的");
        app.tap("好友申请");
        app.page(NewFriendsFragment.class);
        app.see("我是王芳");
        app.row("张伟").findViewById(R.id.tv_state).performClick();
        // Accepting is checked on both sides, since friendship is listed for each account.
        app.runUntil(() -> String.valueOf(PeerDevice.im("1007_oa", "friend/list")).contains("1001_oa"), "张伟 a friend");
        assertTrue(String.valueOf(PeerDevice.im("1001_oa", "friend/list")).contains("1007_oa"));
        app.see("已处理");
        assertFalse(String.valueOf(PeerDevice.im("1007_oa", "friend/list")).contains("1003_oa")); // 王芳 still waits
    }

    @Test
    public void theMessageCheckFindsNotificationsOffAndLeadsToTheSettings() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.tab("我的");
        app.tap("设置");
        app.page(MySetFragment.class);
        app.click(R.id.ll_im_check);
        app.page(ChatMessageCheckFragment.class);
        app.click(R.id.btn_step_notification_permission);
        // With notifications on, the check only reports that they are enabled.
        assertEquals("检测到您已经开启了通知栏权限", AppDriver.lastToast());
        app.click(R.id.btn_step_emui_hws);
        assertEquals("此操作只对部分华为手机有效！", AppDriver.lastToast());

        NotificationManager notifications = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Turning notifications off makes the same check offer a dialog whose button opens the
        // settings, checked by the started activity below.
        shadowOf(notifications).setNotificationsEnabled(false);
        app.click(R.id.btn_step_notification_permission);
        app.tapInDialog("去查看");
        assertNotNull(shadowOf(app.activity).getNextStartedActivity());
    }

    /** 李娜 issues a notice to 张伟 through the server (as from her phone). */
    private static void notice(String title, String content) throws Exception {
        // Insertion order keeps the form fields in the order they are put.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("notifyTitle", title);
        form.put("notifyContent", content);
        form.put("targetUsers", "1001");
        // The post uses a server session of the sender account, not the app's session, so the
        // reminder comes from another user.
        AppDriver.postForm(AppDriver.serverSession("lina", "123456"), "oa/notify/save.htm", form);
    }

    /**
     * Files already given to the gallery, newest first; each addPicture call grows it for the rest
     * of the run.
     */
    private static final List<File> PICTURES = new ArrayList<>();

    /** Puts a picture (a small PNG) into the device's gallery, newest first. */
    private static void addPicture(String name) throws Exception {
        // Pictures go to DCIM in external storage, and the directory is made if absent.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        // A 64 by 48 RGB image with one coloured pixel is written as PNG.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 5, 0x1E88E5);
        ImageIO.write(image, "png", file);
        // Adding at index 0 keeps the newest file first, which is the gallery's first cell.
        PICTURES.add(0, file);
        // The full list is handed to the shared picture provider, then the provider is set up
        // under MediaStore's authority so media queries return these files.
        ProfileJobsTest.DevicePictures.pictures = PICTURES.toArray(new File[0]);
        Robolectric.setupContentProvider(ProfileJobsTest.DevicePictures.class, MediaStore.AUTHORITY);
    }

    /** The device's microphone: what it heard goes to the file the recorder was given. */
    private static void microphoneRecorded(InputBar bar) throws Exception {
        // The input bar keeps its recorder in a private field, so reflection reads it to learn
        // which file the recording goes to.
        Field field = InputBar.class.getDeclaredField("recorder");
        field.setAccessible(true);
        String path = ((RecorderUtil) field.get(bar)).getFilePath();
        // A few ASCII bytes stand for sound, so the file exists and isn't empty when the note is
        // sent.
        Files.write(new File(path).toPath(), "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
    }

    private static List<String> summaries(AppDriver app) {
        List<String> out = new ArrayList<>();
        // Summaries are read from the chat adapter's data in display order, oldest first, as the
        // paging test shows.
        for (Object message : ((BaseRecyclerViewAdapter<?, ?>) ((RecyclerView) app.view(R.id.recycler_view)).getAdapter()).getData()) {
            out.add(((Message) message).getSummary());
        }
        return out;
    }

    private static long count(AppDriver app, String summary) {
        // Counts exact matches only.
        return summaries(app).stream().filter(summary::equals).count();
    }

    private static Map<?, ?> groupNamed(String identifier, String name) {
        // Returns the first group in the identifier's server list whose groupName equals the name
        // exactly, or null when none does, which lets tests assert a group is gone.
        for (Object group : (List<?>) PeerDevice.im(identifier, "group/list")) {
            if (name.equals(((Map<?, ?>) group).get("groupName"))) {
                return (Map<?, ?>) group;
            }
        }
        return null;
    }

    private static long unread(String identifier, String peer) {
        // The count is cast to Number and widened to long, so any numeric type returned fits.
        return ((Number) PeerDevice.im(identifier, "unread", "convType", "C2C", "peer", peer)).longValue();
    }
}
