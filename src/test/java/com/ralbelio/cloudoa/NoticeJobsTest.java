package com.ralbelio.cloudoa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

/** Jobs 16.1-16.4: the notices home, announcements, notifications and their detail, a new notification. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** 16.1, 16.2: an unread announcement opens its page and is then shown read. */
    @Test
    public void anAnnouncementOpensItsPageAndIsThenRead() {
        AppDriver app = AppDriver.loggedIn("liuyang", "123456");
        app.workMenu("通知公告");
        app.page(NotificationFragment.class);
        app.waitSee("关于端午节放假安排的公告");
        assertEquals(View.VISIBLE, app.listRow("办公区消防演练通知").findViewById(R.id.iv_red_point).getVisibility());

        app.press("办公区消防演练通知");
        app.page(URLFragment.class);
        assertTrue(app.webUrl().endsWith("oa/notice/view.html?noticeId=A1002"));
        assertTrue(app.webPage().contains("本周五下午三点在一号楼进行消防演练"));
        app.back();

        app.page(NotificationFragment.class);
        app.runUntil(() -> app.listRow("办公区消防演练通知").findViewById(R.id.iv_red_point).getVisibility() == View.GONE, "the announcement read");
        assertEquals(View.VISIBLE, app.listRow("关于端午节放假安排的公告").findViewById(R.id.iv_red_point).getVisibility());
    }

}
