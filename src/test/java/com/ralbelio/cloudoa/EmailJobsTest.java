/*
 * Runs the mail features end to end through AppDriver, each test starting with a fresh login that
 * opens the mail home from 工作台. The private helpers are the steps a person takes: logging in,
 * saving a draft, searching, picking recipients, typing the rich-text body and attaching a file.
 * rows and body read the list and the editor back for the checks. Subjects made with unique keep
 * one run's mails apart from earlier runs on the same server. Several tests switch users to see a
 * mail arrive on the other side.
 */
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

/** Email: the mail menu of 工作台, its lists, search, reading, writing and the mailbox registration. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class EmailJobsTest {

    /**
     * The inbox with drafts: the inbox pages by ten; of two new drafts one is reopened and sent, the other
     * picked in edit mode and deleted (an empty pick is refused).
     */
    @Test
    public void inboxPagesAndDraftsAreSentOrBatchDeleted() {
        AppDriver app = mail("zhangwei");
        app.tap("收件箱");
        EmailListFragments inbox = app.page(EmailListFragments.class);
        app.click(R.id.et_search); // the search page, closed at once: the list refreshes again while its first refresh runs
        app.back();
        app.run(1500);
        app.settle();
        // The first page holds exactly ten rows, so a mail listed twice by the overlapping
        // refreshes would push this above ten.
        assertEquals("each mail once", 10, rows(app));
        // onLoadMore is called directly for the second page instead of scrolling.
        inbox.onLoadMore();
        app.runUntil(() -> rows(app) > 10, "the second page");
        app.back();
        // Two drafts get their own subjects: the first is sent later and the second deleted.
        String sent = saveDraft(app, unique("草稿"));
        String dropped = saveDraft(app, unique("草稿"));

        app.tap("草稿箱");
        app.page(EmailListFragments.class);
        // Both drafts must be in the list before one is reopened.
        app.row(dropped);
        app.tap(sent);
        app.page(EmailEditFragment.class);
        // The subject field must show the saved subject before a recipient is added.
        app.runUntil(() -> sent.equals(((EditText) app.view(R.id.tv_subject)).getText().toString()), "the draft reopened");
        pick(app, R.id.iv_add_reciver, "李娜");
        app.click(R.id.iv_right_1);
        app.page(EmailListFragments.class);
        assertEquals("邮件发送成功", AppDriver.lastToast());
        // Once sent, the draft leaves the drafts box while the other one stays.
        app.runUntil(() -> app.shows(dropped) && !app.shows(sent), "the sent draft gone from the drafts");

        app.tap("编辑");
        app.tap("删除");
        // Deleting with no mail ticked is refused by toast.
        assertEquals("请选择要删除的邮件", AppDriver.lastToast());
        app.tap("编辑");
        app.row(dropped).findViewById(R.id.cb_edit).performClick();
        app.tap("删除");
        app.tapInDialog("确定");
        // rows > 0 requires the list to be filled again, so a list that is empty while reloading
        // does not pass for the deletion.
        app.runUntil(() -> "邮件已删除".equals(AppDriver.lastToast()) && !app.shows(dropped) && rows(app) > 0, "the draft gone");
        // A draft that was on the server before the test is untouched by the batch delete.
        assertTrue(app.shows("第二季度工作总结（草稿）"));
        app.back();
        app.tap("已发送");
        app.page(EmailListFragments.class);
        app.row(sent);
    }

    /** A search by subject and one by sender; an empty keyword is refused; the terms stay in the history. */
    @Test
    public void searchByFieldKeepsTheHistory() {
        AppDriver app = mail("zhangwei");
        app.tap("收件箱");
        app.page(EmailListFragments.class);
        app.click(R.id.et_search);
        app.page(EmailSearchFragments.class);
        search(app, "");
        // An empty keyword is refused before anything is searched.
        assertEquals("请输入搜索关键字", AppDriver.lastToast());
        search(app, "销售日报");
        // The subject keyword matches nine mails.
        app.runUntil(() -> rows(app) == 9, "nine daily reports");
        app.type(R.id.et_search, "");
        ((Spinner) app.view(R.id.sp_month)).setSelection(4);
        app.run(200);
        search(app, "赵敏");
        app.row("新员工入职培训材料");
        // Searching by the sender's name leaves a single mail.
        app.runUntil(() -> rows(app) == 1, "one mail from 赵敏");

        app.back();
        app.click(R.id.et_search);
        app.page(EmailSearchFragments.class);
        // The earlier keyword is kept in the search history, and tapping it runs the search again.
        app.tap("销售日报");
        app.runUntil(() -> rows(app) == 9, "the daily reports again from the history");
        app.tap("销售日报 5月14日");
        app.page(EmailShowFragment.class);
    }

    /** A received mail's headers, body and attachment (downloaded, opened); it is forwarded with it, then deleted. */
    @Test
    public void readMailOpensItsAttachmentForwardsAndDeletes() throws Exception {
        AppDriver app = mail("zhangwei");
        app.tap("收件箱");
        EmailListFragments inbox = app.page(EmailListFragments.class);
        // The first page must be loaded before onLoadMore asks for the next one.
        app.runUntil(() -> rows(app) >= 10, "the first page");
        inbox.onLoadMore();
        app.tap("五月办公用品采购清单");
        app.page(EmailShowFragment.class);
        app.row("采购清单.txt");
        assertTrue(app.shows("李娜") && app.shows("王芳") && app.shows("附件（1个）"));
        assertTrue(((TextView) app.view(R.id.tv_content)).getText().toString().contains("五月的办公用品采购清单见附件"));
        app.tap("采购清单.txt");
        // The attachment opens through a started activity, so the test waits until one is queued
        // before taking it.
        app.runUntil(() -> shadowOf(app.activity).peekNextStartedActivity() != null, "the attachment opened");
        Intent open = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The intent points at a local file, whose text must match the attachment.
        assertTrue(new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), StandardCharsets.UTF_8).contains("打印纸"));

        app.click(R.id.iv_op_re);
        app.tapInDialog("转发");
        app.page(EmailEditFragment.class);
        // A forward prefills the subject with 转发： followed by the original subject.
        app.runUntil(() -> "转发：五月办公用品采购清单".equals(((EditText) app.view(R.id.tv_subject)).getText().toString()), "the subject");
        pick(app, R.id.iv_add_reciver, "王芳");
        app.click(R.id.iv_right_1);
        // After the forward is sent, the app returns to the mail it came from.
        app.page(EmailShowFragment.class);
        assertEquals("邮件发送成功", AppDriver.lastToast());

        app.click(R.id.iv_op_del);
        app.tapInDialog("确定");
        app.page(EmailListFragments.class);
        // rows > 0 again makes sure the inbox has reloaded before the mail's absence counts.
        app.runUntil(() -> rows(app) > 0 && !app.shows("五月办公用品采购清单"), "the mail gone from the inbox");
        app.back();
        app.tap("已发送");
        app.page(EmailListFragments.class);
        app.tap("转发：五月办公用品采购清单");
        app.page(EmailShowFragment.class);
        app.row("采购清单.txt");
        // The forward kept the attachment and its recipient.
        assertTrue(app.shows("王芳"));
    }

    /**
     * 张伟 writes to 李娜 and an outside contact, with an attachment (no subject and no recipient refused
     * first); the mail is in his sent box; 李娜 logs in, follows the mail reminder to her inbox, reads the mail and
     * its attachment, and replies.
     */
    @Test
    public void mailSentByOneUserIsReadByAnother() throws Exception {
        String subject = unique("季度计划");
        AppDriver app = mail("zhangwei");
        app.click(R.id.iv_right_1);
        app.page(EmailEditFragment.class);
        // The new mail's body starts with the sender's signature, which the test waits for before
        // typing anything.
        app.runUntil(() -> body(app).contains("示例科技有限公司 电话"), "张伟's signature");
        app.click(R.id.iv_right_1);
        // With no subject typed, sending is refused by toast.
        assertEquals("邮件主题和内容不能为空", AppDriver.lastToast());
        app.type(R.id.tv_subject, subject);
        // The new paragraph is put in front of the signature already in the editor.
        writeBody(app, "<p>请查收第三季度计划。</p>" + body(app));
        app.click(R.id.iv_right_1);
        // With subject and body set, sending is still refused for want of a recipient.
        app.runUntil(() -> "请填写收件人".equals(AppDriver.lastToast()), "no recipient refused");
        pick(app, R.id.iv_add_reciver, "李娜");
        // The cc is the one external contact, and pick opens the 外部联系人 tab first for that name.
        pick(app, R.id.iv_add_cc, "王经理");
        attach(app, "计划.txt", "第三季度目标");
        app.click(R.id.iv_right_1);
        app.page(EmailRootFragment.class);
        assertEquals("邮件发送成功", AppDriver.lastToast());
        app.tap("已发送");
        app.page(EmailListFragments.class);
        app.row(subject);

        app.logout();
        app.login("lina", "123456");
        // The second user's main screen shows a mail reminder naming the sender and subject, which
        // leads to the inbox.
        app.runUntil(() -> app.page() instanceof MainActivityFragment, "李娜's main screen");
        app.tap("张伟 给你发来邮件：" + subject);
        app.page(EmailListFragments.class);
        app.tap(subject);
        app.page(EmailShowFragment.class);
        app.row("计划.txt");
        assertTrue(app.shows("张伟") && app.shows("王经理"));
        assertTrue(((TextView) app.view(R.id.tv_content)).getText().toString().contains("请查收第三季度计划"));
        // Draining the started activities empties the queue, so the next one started is the
        // attachment viewer.
        while (shadowOf(app.activity).getNextStartedActivity() != null) {
            // the starts of the logout and login
        }
        app.tap("计划.txt");
        app.runUntil(() -> shadowOf(app.activity).peekNextStartedActivity() != null, "the attachment opened");
        Intent open = shadowOf(app.activity).getNextStartedActivity();
        // The opened file holds exactly the text the sender attached.
        assertEquals("第三季度目标", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), StandardCharsets.UTF_8));

        app.click(R.id.iv_op_re);
        app.tapInDialog("回复");
        app.page(EmailEditFragment.class);
        app.runUntil(() -> ("回复：" + subject).equals(((EditText) app.view(R.id.tv_subject)).getText().toString()), "the reply");
        assertTrue(app.shows("张伟"));
        // A reply goes back to the sender alone, and the cc is not carried over.
        assertFalse(app.shows("王经理"));
        // The reply body quotes the original's sender and recipient headers.
        assertTrue(body(app), body(app).contains("<b>发件人：</b>张伟<") && body(app).contains("<b>收件人：</b>李娜<"));
        app.click(R.id.iv_right_1);
        app.page(EmailShowFragment.class);
        assertEquals("邮件发送成功", AppDriver.lastToast());
    }

    /** A login without a mailbox is sent to the registration; a short name and a taken one are refused. */
    @Test
    public void loginWithoutMailboxRegistersOne() {
        String name = unique("sunli");
        AppDriver app = as("sunli");
        app.tap("工作台");
        app.tap("邮件");
        app.page(RegisterEmailFragments.class);
        app.type(R.id.et_emailname, "s");
        app.click(R.id.btn_dispatch_commit);
        // A one-letter mailbox name fails the format check.
        assertEquals("邮箱名称格式不正确", AppDriver.lastToast());
        app.type(R.id.et_emailname, "zhangwei");
        app.click(R.id.btn_dispatch_commit);
        // A name another user already holds is refused by toast, which the test waits for.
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
        // Appends nanoTime modulo 10^9 in base 36, at most six characters; for example 123456789
        // becomes 21i3v9.
        return prefix + Long.toString(System.nanoTime() % 1_000_000_000L, 36);
    }

    /** Starts the app and logs in as the user (logging out first whoever the app kept logged in). */
    private static AppDriver as(String user) {
        AppDriver app = AppDriver.start(false);
        // The wait accepts either screen, since the start page depends on whether a login was
        // kept.
        app.runUntil(() -> app.page() instanceof LoginFragment || app.page() instanceof MainActivityFragment,
                "the login or the main screen");
        if (app.page() instanceof MainActivityFragment) {
            app.logout();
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
        // Finding the 收件箱 row confirms the mail home shows its folder list.
        app.row("收件箱");
        return app;
    }

    /** Writes a mail with only a subject from the email home's "+" and keeps it as a draft on leaving. */
    private static String saveDraft(AppDriver app, String subject) {
        app.page(EmailRootFragment.class);
        app.click(R.id.iv_right_1);
        app.page(EmailEditFragment.class);
        // Typing starts only once the editor's body is non-empty, that is, once the signature has
        // loaded.
        app.runUntil(() -> !body(app).isEmpty(), "the body with the signature");
        app.type(R.id.tv_subject, subject);
        // Leaving with back brings up a dialog offering 保存草稿, which keeps the mail as a draft.
        app.back();
        app.tapInDialog("保存草稿");
        app.page(EmailRootFragment.class);
        assertEquals("草稿已保存", AppDriver.lastToast());
        return subject;
    }

    private static int rows(AppDriver app) {
        RecyclerView list = (RecyclerView) app.view(R.id.can_content_view);
        // A list with no adapter yet counts as empty, so waiting conditions can call this at any
        // time.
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
        // The one external name is reached through the 外部联系人 tab, and other names are tapped on
        // the page as it opens.
        if (person.equals("王经理")) {
            app.tap("外部联系人");
        }
        app.tap(person);
        // The right header icon confirms the choice and returns to the editor.
        app.click(R.id.iv_right_1);
        app.page(EmailEditFragment.class);
    }

    private static String body(AppDriver app) {
        String html = ((jp.wasabeef.richeditor.RichEditor) app.view(R.id.et_content)).getHtml();
        // A null HTML becomes empty text, so the callers' contains and isEmpty checks do not
        // throw.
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
        // The file is written to the app's cache directory first, and the returned URI points
        // there.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        app.click(R.id.iv_addfile);
        Intent chooser = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        // The chooser is answered directly with RESULT_OK and the file URI, as if the person had
        // picked the file.
        shadowOf(app.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The attachment's name must then be listed in the editor.
        app.row(name);
    }
}
