/*
 * Covers the notices screens: an announcement opened and its unread dot cleared, and a new
 * notification sent with recipients, a picture and a voice note. The notification is composed by a
 * sender, read by one recipient, and then inspected by the sender for who read it. The picture is
 * chosen by answering the picker activity with a file path written to external storage. The voice
 * note is a file written at the path the recorder uses, before sending.
 */
package com.ralbelio.cloudoa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralbelio.cloudoa.fragments.MyNoticeListFragment;
import com.ralbelio.cloudoa.fragments.NoticeCreateFragment;
import com.ralbelio.cloudoa.fragments.NotificationDetailFragment;
import com.ralbelio.cloudoa.fragments.NotificationFragment;
import com.ralbelio.cloudoa.fragments.SelectContactFragment;
import com.ralbelio.cloudoa.fragments.URLFragment;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

/** The notices home, announcements, notifications and their detail, a new notification. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    /**
     * Fixed bytes written as the chosen picture; the same array is compared with what the
     * notification's picture URL returns, so the upload and download must keep them unchanged.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** An unread announcement opens its page and is then shown read. */
    @Test
    public void anAnnouncementOpensItsPageAndIsThenRead() {
        AppDriver app = AppDriver.loggedIn("liuyang", "123456");
        app.workMenu("通知公告");
        app.page(NotificationFragment.class);
        app.see("关于端午节放假安排的公告");
        // Before it is opened, this row carries the unread dot.
        assertEquals(View.VISIBLE, app.row("办公区消防演练通知").findViewById(R.id.iv_red_point).getVisibility());

        app.tap("办公区消防演练通知");
        app.page(URLFragment.class);
        assertTrue(app.webUrl().endsWith("oa/notice/view.html?noticeId=A1002"));
        assertTrue(app.webPage().contains("本周五下午三点在一号楼进行消防演练"));
        app.back();

        app.page(NotificationFragment.class);
        // The list shows the read state only after it reloads, so the test waits for the dot to
        // go. The announcement not opened keeps its dot.
        app.runUntil(() -> app.row("办公区消防演练通知").findViewById(R.id.iv_red_point).getVisibility() == View.GONE, "the announcement read");
        assertEquals(View.VISIBLE, app.row("关于端午节放假安排的公告").findViewById(R.id.iv_red_point).getVisibility());
    }

    /** A notification with a picture and a voice note reaches its targets, who read it; the sender sees who did. */
    @Test
    public void aNewNotificationReachesItsTargetsWhoReadIt() throws Exception {
        String title = "消防检查" + System.nanoTime() % 100000;
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.workMenu("通知公告");
        app.page(NotificationFragment.class);
        app.tap("通知");
        app.click(R.id.iv_right_1);
        app.page(NoticeCreateFragment.class);
        app.type(R.id.et_title, title);
        app.type(R.id.et_content, "周三下午检查各楼层灭火器");
        app.click(R.id.btn_confirm);
        // A title and body without any recipient are refused.
        assertEquals("no recipient yet", "请填写完整数据", AppDriver.lastToast());

        app.click(R.id.av_icon);
        app.page(SelectContactFragment.class);
        app.tap("综合办公室");
        app.tap("李娜");
        app.tap("销售部");
        app.tap("王芳");
        app.tap("刘洋");
        app.click(R.id.tv_confirm);
        app.page(NoticeCreateFragment.class);
        app.see("王芳");
        // a recipient taken off again (a long press on the tile) is not sent the notification
        ((View) app.see("刘洋").getParent()).findViewById(R.id.av_icon).performLongClick();
        assertNull(AppDriver.findText(app.page().getView(), "刘洋", false));

        File picture = new File(Environment.getExternalStorageDirectory(), "extinguisher.png");
        Files.write(picture.toPath(), PNG);
        GridView pictures = (GridView) app.view(R.id.all_show_grid);
        // The first grid cell opens the picture picker, which answer then replies to with the one
        // path.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getAbsolutePath());
        app.answer(MatisseActivity.class, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, chosen));

        app.click(R.id.tv_start_record);
        // Recording runs for 2.1 seconds before the icon stops it; the detail later shows the
        // length as digits followed by an apostrophe.
        app.run(2100);
        app.click(R.id.iv_record_icon);
        // what the device's microphone recorded
        File voice = new File(RuntimeEnvironment.getApplication().getFilesDir(), "record/test_record.amr");
        // Written after recording stops and before sending, so the send picks up these bytes at
        // the recorder's path.
        Files.write(voice.toPath(), "#!AMR voice".getBytes("UTF-8"));
        app.click(R.id.cb_urgent);
        app.click(R.id.btn_confirm);
        app.page(NotificationFragment.class);
        app.see(title);

        app = AppDriver.loggedIn("lina", "123456");
        app.workMenu("通知公告");
        app.page(NotificationFragment.class);
        app.tap("通知");
        // app is reassigned between logins, and a lambda may capture only effectively final
        // locals, hence this copy.
        AppDriver lina = app;
        app.runUntil(() -> lina.row(title).findViewById(R.id.iv_red_point).getVisibility() == View.VISIBLE, "the new notification unread");
        app.tap(title);
        app.page(NotificationDetailFragment.class);
        app.runUntil(() -> lina.view(R.id.iv_urgent).getVisibility() == View.VISIBLE, "the urgent mark");
        assertTrue(lina.pageText().contains("周三下午检查各楼层灭火器"));
        app.runUntil(() -> ((GridView) lina.view(R.id.all_show_grid)).getCount() == 1, "the picture");
        assertTrue(((TextView) app.view(R.id.tv_video)).getText().toString().matches("[0-9]+'"));
        String pictureUrl = (String) ((GridView) app.view(R.id.all_show_grid)).getItemAtPosition(0);
        // The picture shown is fetched from its URL and compared byte for byte with the array
        // written before sending.
        try (InputStream in = new URL(pictureUrl).openStream()) {
            assertArrayEquals("the picture shown is the one sent", PNG, in.readAllBytes());
        }
        app.back();
        app.page(NotificationFragment.class);
        app.runUntil(() -> lina.row(title).findViewById(R.id.iv_red_point).getVisibility() == View.GONE, "the notification read");
        // Once the notification is read, the header badge counts what is still unread, two
        // announcements.
        app.runUntil(() -> "2".equals(lina.header().mBagTextView.getText().toString()) && lina.header().mBagTextView.isShown(),
                "the badge of 李娜's two unread announcements");

        app = AppDriver.loggedIn("zhangwei", "123456");
        app.workMenu("通知公告");
        app.page(NotificationFragment.class);
        app.tap("通知");
        app.tap(title);
        app.page(NotificationDetailFragment.class);
        // tv_isRead is visible for a recipient who has read it. The reader has, the other
        // recipient has not, and the recipient taken off is not listed.
        assertEquals(View.VISIBLE, app.row("李娜").findViewById(R.id.tv_isRead).getVisibility());
        assertEquals(View.GONE, app.row("王芳").findViewById(R.id.tv_isRead).getVisibility());
        assertNull(AppDriver.findText(app.page().getView(), "刘洋", false));
    }
}
