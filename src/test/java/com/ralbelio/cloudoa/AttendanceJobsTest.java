package com.ralbelio.cloudoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralbelio.base.utils.network.httplibslc.HttpRequest;
import com.ralbelio.cloudoa.fragments.OutWorkerFragment;
import com.ralbelio.cloudoa.fragments.PunchSignFragment;
import com.ralbelio.cloudoa.fragments.URLFragment;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Attendance (punch in and out, the field punch with its face check, the statistics pages) and push
 * notifications, from the app's start against the stub server. The server's attendance clock is fixed per test
 * (oaserver.attendance.now, a day no other test punches on); the phone is in the rules' time zone.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {

    private AppDriver app;
    private TimeZone zone;
    private DateTimeZone jodaZone;

    @Before
    public void phoneInShanghai() throws IOException {
        // the phone keeps the app's files between its runs: the punch dialog's sayings were copied out before
        File sayings = new File(RuntimeEnvironment.getApplication().getFilesDir(), "soup.db");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("db/soup.db")) {
            Files.copy(in, sayings.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        zone = TimeZone.getDefault();
        jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Shanghai"));
    }

    @After
    public void end() {
        if (app != null) {
            app.close();
        }
        System.clearProperty("oaserver.attendance.now");
        System.clearProperty("location.lat");
        System.clearProperty("location.lng");
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    /** 12.1: the centre button punches in on its own; late by the rule; the row shows the server's record; appeal. */
    @Test
    public void centreButtonPunchesInLateAndTheLatePunchCanBeAppealed() throws IOException {
        System.setProperty("oaserver.attendance.now", "2025-03-03 09:10");
        app = AppDriver.loggedIn("chenjie", "123456");
        app.click(R.id.rl_sign);
        app.page(PunchSignFragment.class);
        app.runUntil(() -> AppDriver.dialogText().contains("打卡成功"), "the punch's success dialog");
        app.tapText("我知道了");
        app.runUntil(() -> app.pageText().contains("打卡时间09:10"), "the punch in the row");
        String row = app.pageText();
        assertTrue(row, row.contains("打卡时间09:10 | 迟到 | 中心广场写字楼 | 申诉"));

        app.tapText("申诉");
        URLFragment appeal = app.page(URLFragment.class);
        String url = shadowOf((android.webkit.WebView) app.view(R.id.vitowebView)).getLastLoadedUrl();
        assertTrue(url, url.contains("askfor.HTML?preResult=1&attId="));
        // the page's form, sent as the web view sends it: with the app's session
        Map<String, String> form = new LinkedHashMap<>();
        form.put("attId", Uri.parse(url).getQueryParameter("attId"));
        form.put("inorout", "0");
        form.put("reason", "路上堵车");
        assertTrue(AppDriver.postForm("JSESSIONID=" + HttpRequest.JSESSIONID, "quarter/attendanceStatistics/askfor.HTML", form)
                .contains("申诉已提交"));
        app.back();
        app.runUntil(() -> app.pageText().contains("申诉审批中"), "the appeal's state in the row");
        assertFalse(app.pageText().contains("| 申诉 |"));
    }

    /** 12.2: outside the range the field punch needs a photo, and the face check accepts only the user's face. */
    @Test
    public void fieldPunchOutsideTheRangeNeedsThePhotoOfTheUsersFace() throws IOException {
        System.setProperty("oaserver.attendance.now", "2025-03-04 08:40");
        System.setProperty("location.lat", "22.5480");
        System.setProperty("location.lng", "114.0580");
        app = AppDriver.loggedIn("liuyang", "123456");
        app.tapText("我的");
        app.tapText("工作台");
        app.tapText("考勤");
        app.tapText("考勤打卡");
        app.page(PunchSignFragment.class);
        app.runUntil(() -> app.pageText().contains("市民中心"), "the position's place");
        punchButton(true).performClick();

        app.page(OutWorkerFragment.class);
        String page = app.pageText();
        assertTrue(page, page.contains("距最近的考勤范围"));
        app.click(R.id.rl_punch_now);
        assertEquals("请进行拍照", AppDriver.lastToast());

        app.click(R.id.tv_remark);
        app.type(R.id.edit_view, "客户现场");
        app.tapText("确定");
        takePhoto("1002.png");
        app.click(R.id.rl_punch_now);
        app.runUntil(() -> "人脸认证失败".equals(AppDriver.lastToast()), "the face check's refusal");

        takePhoto("1004.png");
        app.click(R.id.rl_punch_now);
        app.runUntil(() -> AppDriver.dialogText().contains("打卡成功"), "the punch's success dialog");
        app.tapText("我知道了");
        app.page(PunchSignFragment.class);
        app.runUntil(() -> app.pageText().contains("打卡时间08:40"), "the field punch in the row");
        app.tapText("查看备注");
        String remark = AppDriver.dialogText();
        assertTrue(remark, remark.contains("08:40") && remark.contains("市民中心") && remark.contains("客户现场"));
    }

    /** The phone's camera: the next photo asked for is the picture of faces/NAME. */
    private void takePhoto(String face) throws IOException {
        View button = app.view(R.id.img_take_photo);
        button.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // the app's file provider names the file by its whole path under "root" (res/xml/photo_paths.xml)
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File("stubs/oa-server/faces", face).toPath(), new File(out.getPath().substring("/root".length())).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        shadowOf(app.activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        app.run(200);
    }

    /** The punch button of the first rule's in (start) or out half. */
    private View punchButton(boolean start) {
        app.runUntil(() -> ((RecyclerView) app.view(R.id.recycler_view)).getChildCount() > 0, "the rules");
        View row = ((RecyclerView) app.view(R.id.recycler_view)).getChildAt(0);
        return row.findViewById(start ? R.id.start_include : R.id.end_include).findViewById(R.id.img_punch_btn);
    }
}
