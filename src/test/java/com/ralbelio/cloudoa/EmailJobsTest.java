package com.ralbelio.cloudoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralbelio.cloudoa.fragments.LoginFragment;
import com.ralbelio.cloudoa.fragments.MainActivityFragment;
import com.ralbelio.cloudoa.fragments.email.EmailContactRootFragment;
import com.ralbelio.cloudoa.fragments.email.EmailEditFragment;
import com.ralbelio.cloudoa.fragments.email.EmailListFragments;
import com.ralbelio.cloudoa.fragments.email.EmailRootFragment;
import com.ralbelio.cloudoa.fragments.email.EmailSearchFragments;
import com.ralbelio.cloudoa.fragments.email.EmailShowFragment;
import com.ralbelio.cloudoa.fragments.email.RegisterEmailFragments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Email (issue 11): the mail menu of 工作台, its lists, search, reading, writing and the mailbox registration. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EmailJobsTest {

    /** 11.2: a search by subject and one by sender; an empty keyword is refused; the terms stay in the history. */
    @Test
    public void searchByFieldKeepsTheHistory() {
        AppDriver app = mail("zhangwei");
        app.tap("收件箱");
        app.page(EmailListFragments.class);
        app.click(R.id.et_search);
        app.page(EmailSearchFragments.class);
        search(app, "");
        assertEquals("请输入搜索关键字", AppDriver.lastToast());
        search(app, "销售日报");
        app.runUntil(() -> rows(app) == 9, "nine daily reports");
        app.type(R.id.et_search, "");
        ((Spinner) app.view(R.id.sp_month)).setSelection(4);
        app.run(200);
        search(app, "赵敏");
        app.row("新员工入职培训材料");
        app.runUntil(() -> rows(app) == 1, "one mail from 赵敏");

        app.back();
        app.click(R.id.et_search);
        app.page(EmailSearchFragments.class);
        app.tap("销售日报");
        app.runUntil(() -> rows(app) == 9, "the daily reports again from the history");
        app.tap("销售日报 5月14日");
        app.page(EmailShowFragment.class);
    }

    /** 11.5: a login without a mailbox is sent to the registration; a short name and a taken one are refused. */
    @Test
    public void loginWithoutMailboxRegistersOne() {
        String name = unique("sunli");
        AppDriver app = as("sunli");
        app.tap("工作台");
        app.tap("邮件");
        app.page(RegisterEmailFragments.class);
        app.type(R.id.et_emailname, "s");
        app.click(R.id.btn_dispatch_commit);
        assertEquals("邮箱名称格式不正确", AppDriver.lastToast());
        app.type(R.id.et_emailname, "zhangwei");
        app.click(R.id.btn_dispatch_commit);
        app.runUntil(() -> "该邮箱已被使用".equals(AppDriver.lastToast()), "a taken address refused");
        app.type(R.id.et_emailname, name);
        app.click(R.id.btn_dispatch_commit);
        app.runUntil(() -> "邮箱设置成功".equals(AppDriver.lastToast()), "the mailbox saved");

        app.runUntil(() -> !(app.page() instanceof RegisterEmailFragments), "the registration closed");
        app.tap("工作台");
        app.tap("邮件");
        app.tap("收件箱");
        app.page(EmailListFragments.class);
        app.runUntil(() -> app.shows("暂无邮件"), "the new, empty inbox");
    }

    // ---- a person's steps ----

    private static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 1_000_000_000L, 36);
    }

    /** Starts the app and logs in as the user (logging out first whoever the app kept logged in). */
    private static AppDriver as(String user) {
        AppDriver app = AppDriver.start(false);
        app.runUntil(() -> app.page() instanceof LoginFragment || app.page() instanceof MainActivityFragment,
                "the login or the main screen");
        if (app.page() instanceof MainActivityFragment) {
            logout(app);
        }
        app.login(user, "123456");
        app.runUntil(() -> app.page() instanceof MainActivityFragment, "the main screen");
        return app;
    }

    /** Logs in and opens 我的 → 工作台 → 邮件. */
    private static AppDriver mail(String user) {
        AppDriver app = as(user);
        app.tap("工作台");
        app.tap("邮件");
        app.page(EmailRootFragment.class);
        app.row("收件箱");
        return app;
    }

    private static void logout(AppDriver app) {
        while (!(app.page() instanceof MainActivityFragment)) {
            app.back();
        }
        app.tap("设置");
        app.click(R.id.tv_quit);
        app.tapDialog("确定");
        app.page(LoginFragment.class);
    }

    /** Writes a mail with only a subject from the email home's "+" and keeps it as a draft on leaving. */
    private static String saveDraft(AppDriver app, String subject) {
        app.page(EmailRootFragment.class);
        app.click(R.id.iv_right_1);
        app.page(EmailEditFragment.class);
        app.runUntil(() -> !body(app).isEmpty(), "the body with the signature");
        app.type(R.id.tv_subject, subject);
        app.back();
        app.tapDialog("保存草稿");
        app.page(EmailRootFragment.class);
        assertEquals("草稿已保存", AppDriver.lastToast());
        return subject;
    }

    private static int rows(AppDriver app) {
        RecyclerView list = (RecyclerView) app.view(R.id.can_content_view);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void search(AppDriver app, String keyword) {
        app.type(R.id.et_search, keyword);
        ((EditText) app.view(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.run(100);
    }

    /** Opens the address book from the given button, ticks the person and confirms. */
    private static void pick(AppDriver app, int button, String person) {
        app.click(button);
        app.page(EmailContactRootFragment.class);
        if (person.equals("王经理")) {
            app.tap("外部联系人");
        }
        app.tap(person);
        app.click(R.id.iv_right_1);
        app.page(EmailEditFragment.class);
    }

    private static String body(AppDriver app) {
        String html = ((jp.wasabeef.richeditor.RichEditor) app.view(R.id.et_content)).getHtml();
        return html == null ? "" : html;
    }

    /** What the editor's page reports to it while the person types the body. */
    private static void writeBody(AppDriver app, String html) throws Exception {
        WebView editor = (WebView) app.view(R.id.et_content);
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + URLEncoder.encode(html, "UTF-8"));
    }

    /** Picks a new file in the file chooser the attach button opens. */
    private static void attach(AppDriver app, String name, String text) throws Exception {
        File file = new File(app.activity.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        app.click(R.id.iv_addfile);
        Intent chooser = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        shadowOf(app.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        app.row(name);
    }
}
