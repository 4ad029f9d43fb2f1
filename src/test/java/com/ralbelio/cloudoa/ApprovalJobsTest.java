/*
 * Drives the app end to end through AppDriver against the stub server to check approval work:
 * filling and submitting forms, passing a request along its chain of approvers, hanging it up,
 * resuming, transferring, withdrawing and deleting it, and setting up signatures. Each test logs
 * in and walks the screens by tapping their visible text, then switches user between steps. Every
 * later step therefore depends on records that earlier steps of the same test created on the
 * server. Form fields are found by walking the page's view tree for rows with a given column name.
 * Server answers are awaited by polling the last toast or the screen text.
 */
package com.ralbelio.cloudoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralbelio.cloudoa.fragments.ApprovalFragment;
import com.ralbelio.cloudoa.fragments.ApprovalInitialFragment;
import com.ralbelio.cloudoa.fragments.ChangePwdFragment;
import com.ralbelio.cloudoa.fragments.LeaveHistoryFragment;
import com.ralbelio.cloudoa.fragments.MyApprovalFragment;
import com.ralbelio.cloudoa.fragments.NewApprovalFinalDetailsFragment;
import com.ralbelio.cloudoa.fragments.NewsApprovalDetailsFragment;
import com.ralbelio.cloudoa.fragments.PayeeFragment;
import com.ralbelio.cloudoa.fragments.SelectContactFragment;
import com.ralbelio.cloudoa.fragments.SignPassworkFragment;
import com.ralbelio.cloudoa.fragments.SignSettingFragment;
import com.ralbelio.cloudoa.fragments.SignDialogFragment;
import com.ralbelio.cloudoa.widget.ApprovalTxtItemLayout;
import com.zhihu.matisse.Matisse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Approvals and signatures, driven through the app against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ApprovalJobsTest {

    /**
     * Set by each test once it logs in. It stays null if a test fails before that, which is why
     * the teardown checks it.
     */
    private AppDriver app;

    @After
    public void endTheApp() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void anExpenseGoesThroughItsThreeApproversAndShowsFinishedToItsApplicant() throws IOException {
        // The nanosecond suffix is kept below 100000. It makes the title differ between runs, so
        // later screens match this run's expense rather than older ones left on the server.
        String title = "北京出差" + System.nanoTime() % 100000;
        app = AppDriver.loggedIn("liuyang", "123456");
        openForm(app, "费用报销");
        // Touching the type field opens a picker dialog, and confirming it takes the entry it
        // offers first.
        app.touch(input(app, "费用类型", 0));
        app.tapInDialog("确定");
        input(app, "报销金额", 0).setText("6800");
        // The capitalised amount is filled in by the form itself as soon as setText runs, so it
        // can be read back without waiting.
        assertEquals("陆仟捌佰圆整", input(app, "金额大写", 0).getText().toString());
        // above 5000 the general manager joins the chain
        app.see("总经理审批");
        // Rows of the detail sub-table repeat their column names. The index picks the sub-table
        // row: here 0, and 1 after the add button below.
        fillItem(app, 0, "机票", "5000");
        pickPayee(app, 0, "供应商", "启航差旅服务有限公司");
        app.tap("+ 添加明细");
        fillItem(app, 1, "酒店", "1800");
        pickPayee(app, 1, "个人", "陈杰");
        app.touch(row(app, "附件", 0).findViewById(R.id.img_indicator));
        // The picker activity is not really run; app.answer hands back the result it would return,
        // a one-path list built by picture.
        app.answer(com.zhihu.matisse.ui.MatisseActivity.class, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, picture("invoice.png")));
        app.runUntil(() -> "invoice.png".equals(input(app, "附件", 0).getText().toString()), "the uploaded attachment");

        app.tap("提交");
        // Submitting with the reason still empty is refused with a toast naming the field. This
        // checks validation before the field is filled.
        app.runUntil(() -> "请输入： 报销事由".equals(AppDriver.lastToast()), "the empty field refused");
        input(app, "报销事由", 0).setText(title);
        app.tap("提交");
        // A successful submit returns to the process grid.
        app.page(ApprovalFragment.class);
        assertEquals("提交成功", AppDriver.lastToast());

        openPending(app, "wangfang", "刘洋的费用报销");
        app.runUntil(() -> app.screen().contains(title), "the expense");
        String screen = app.screen();
        // "申请明细2" shows that the second detail row reached the server with the first.
        assertTrue(screen, screen.contains(title) && screen.contains("申请明细2") && screen.contains("陈杰")
                && screen.contains("invoice.png"));
        // the attachment downloads and opens
        app.tap(AppDriver.first(app.page().getView(), android.widget.TextView.class,
                v -> v.getText().toString().endsWith("/invoice.png")), "the attachment");
        app.runUntil(() -> "附件下载完成".equals(AppDriver.lastToast()), "the attachment downloaded");
        // The comment is typed before agreeing, so the applicant's final view can show it later.
        app.type(R.id.et_content, "情况属实");
        act(app, "同意", "已同意");

        openPending(app, "lina", "刘洋的费用报销");
        act(app, "同意", "已同意");

        // the general manager signs: a wrong password is refused, his own one signs
        openPending(app, "zhangwei", "刘洋的费用报销");
        // For this approver, agreeing opens a sign dialog instead of acting at once. The password
        // is checked as it is typed, without a further tap.
        app.tapIn(R.id.ll_btns_container, "同意");
        app.page(SignDialogFragment.class);
        app.type(R.id.et_pass, "654321");
        app.settle();
        // After settling with the wrong password, the dialog is still the top page.
        assertTrue(app.page() instanceof SignDialogFragment);
        app.type(R.id.et_pass, "123456");
        app.runUntil(() -> "审批完成".equals(AppDriver.lastToast()), "the approval passed");

        myApprovals(app, "liuyang");
        app.tap("已发起");
        app.tap("我的费用报销");
        app.page(NewApprovalFinalDetailsFragment.class);
        // Waits for the last approver's row as well as the title, because the details and the
        // process arrive in separate steps.
        app.runUntil(() -> app.screen().contains(title) && app.screen().contains("张伟 | 同意"), "the finished approval");
        screen = app.screen();
        assertTrue(screen, screen.contains("已通过") && screen.contains("情况属实") && screen.contains("赵敏"));
    }

    @Test
    public void theApproverAgreesAndRefusesInThePendingListAndTheApplicantsLeaveHistoryShowsThem() {
        // A run-specific reason, so the leave history can be matched to this run.
        String reason = "赶工" + System.nanoTime() % 100000;
        app = AppDriver.loggedIn("liuyang", "123456");
        openForm(app, "加班");
        pickTimes(app);
        input(app, "加班时长", 0).setText("2.55");
        // Typing 2.55 leaves 2.5 in the field, so the form adjusts the duration as it is set.
        assertEquals("2.5", input(app, "加班时长", 0).getText().toString());
        input(app, "加班事由", 0).setText(reason);
        app.tap("提交");
        // The submit returns to the process grid, so chooseProcess opens the next form without
        // going through the menu again.
        chooseProcess(app, "请假");
        app.touch(input(app, "请假类型", 0));
        app.tapInDialog("确定");
        pickTimes(app);
        input(app, "请假天数", 0).setText("1");
        input(app, "请假事由", 0).setText(reason);
        app.tap("提交");
        app.page(ApprovalFragment.class);

        // newest first: the leave, then the overtime; the badge counts what waits
        myApprovals(app, "wangfang");
        app.see("刘洋的请假");
        app.settle(); // the badge's count comes with an answer of its own
        // The baseline is read only after settling, since the list and the badge come from
        // separate answers.
        int waiting = pendingCount(app);
        // tapIn hits the first matching button in the list, which belongs to the newest row, the
        // leave.
        app.tapIn(R.id.recycler_view, "拒绝");
        // Once the leave is refused, the overtime follows the 抄送 tab directly, i.e. it is now
        // first, and the badge has dropped by one.
        app.runUntil(() -> pendingCount(app) == waiting - 1 && app.screen().contains("抄送 | 刘洋的加班 |"), "the leave refused");
        app.tapIn(R.id.recycler_view, "同意");
        // Agreeing to the overtime empties it from the pending list, two below the baseline.
        app.runUntil(() -> pendingCount(app) == waiting - 2 && !app.screen().contains("刘洋的加班"), "the overtime agreed");

        myApprovals(app, "liuyang");
        app.tap("已发起");
        app.runUntil(() -> app.screen().contains("我的请假 | "), "my requests");
        String screen = app.screen();
        // Newest first: the refused leave must come before the passed overtime.
        assertTrue(screen, screen.indexOf("已拒绝") < screen.indexOf("已通过") && screen.indexOf("我的请假") < screen.indexOf("我的加班"));
        app.tap("我的请假");
        app.page(NewApprovalFinalDetailsFragment.class);
        app.runUntil(() -> app.screen().contains(reason), "the refused leave");
        app.click(R.id.tv_histories);
        app.page(LeaveHistoryFragment.class);
        // this leave (1 day) and the seeded one (2 days)
        app.runUntil(() -> app.screen().matches(".*刘洋的历史记录 \\| 刘洋的请假 .* 1天 \\| 刘洋的请假 .* 2天 \\|.*"), "the leave history");
    }

    @Test
    public void anApprovalIsHungUpResumedTransferredAndRefusedAndTheApplicantWithdrawsAndDeletesAnother() {
        String reason = "拜访客户" + System.nanoTime() % 100000;
        app = AppDriver.loggedIn("liuyang", "123456");
        openForm(app, "外出");
        pickTimes(app);
        input(app, "外出时长", 0).setText("3");
        input(app, "外出地点", 0).setText("客户公司");
        input(app, "外出事由", 0).setText(reason);
        // List 0 holds approvers and list 1 holds copied people, in the order their add buttons
        // appear in the view tree.
        pickPerson(app, 0, "销售部", "王芳");
        pickPerson(app, 1, "综合办公室", "李娜");
        app.tap("提交");
        app.page(ApprovalFragment.class);
        assertEquals("提交成功", AppDriver.lastToast());
        // an overtime the applicant takes back and then deletes
        app.tap("加班");
        app.page(ApprovalInitialFragment.class);
        app.see("提交");
        pickTimes(app);
        input(app, "加班时长", 0).setText("1");
        input(app, "加班事由", 0).setText(reason);
        app.tap("提交");
        app.page(ApprovalFragment.class);
        app.back();
        app.tap("我的审批");
        app.page(MyApprovalFragment.class);
        app.tap("已发起");
        app.runUntil(() -> app.screen().contains("抄送 | 我的加班 |"), "my requests");
        app.settle();
        // Other runs may have left overtimes on the server, so the test compares counts rather
        // than expecting none.
        int overtimes = count(app.screen(), "我的加班 |");
        app.tap("我的加班");
        app.page(NewsApprovalDetailsFragment.class);
        app.tapIn(R.id.ll_btns_container, "撤回");
        app.tapInDialog("确定");
        app.runUntil(() -> "撤回成功".equals(AppDriver.lastToast()), "withdrawn");
        app.page(MyApprovalFragment.class);
        app.settle(); // the list is asked again
        // A withdrawn request opens in the final details page, which is where delete is offered.
        app.tap("我的加班");
        app.page(NewApprovalFinalDetailsFragment.class);
        app.tapIn(R.id.ll_btns_container, "删除");
        app.tapInDialog("确定");
        app.runUntil(() -> "删除成功".equals(AppDriver.lastToast()), "deleted");
        app.page(MyApprovalFragment.class);
        // Exactly one overtime fewer proves that only the withdrawn one was deleted.
        app.runUntil(() -> app.screen().contains("抄送 | 我的外出 |") && count(app.screen(), "我的加班 |") == overtimes - 1,
                "the overtime gone");

        // The urge button's text names the approver who is waited on.
        app.tap("催办王芳");
        app.runUntil(() -> "已催办".equals(AppDriver.lastToast()), "the approver urged");

        openPending(app, "wangfang", "刘洋的外出");
        // the reminder reached the approver's 审批 conversation
        assertTrue(app.screen(), app.screen().matches(".* 审批 \\| [0-9]+ \\| 刘洋催办：请尽快审批外出 \\|.*"));
        // act resets toasts first, so a toast left over from an earlier step cannot satisfy its
        // wait.
        act(app, "挂起", "已挂起");
        app.tap("刘洋的外出");
        app.page(NewsApprovalDetailsFragment.class);
        app.runUntil(() -> app.screen().contains("已挂起"), "the hung-up approval");
        app.settle();
        // a hung-up approval takes no decision until it is resumed
        app.tapIn(R.id.ll_btns_container, "同意");
        // The refusal while hung up comes as an immediate toast, so no wait is needed.
        assertEquals("当前审批处于挂起状态", AppDriver.lastToast());
        act(app, "取消挂起", "已取消挂起");
        app.tap("刘洋的外出");
        app.page(NewsApprovalDetailsFragment.class);
        app.tapIn(R.id.ll_btns_container, "转交");
        // The transfer dialog first takes the new approver and then a confirmation.
        app.tapInDialog("孙丽");
        app.tapInDialog("确定");
        app.runUntil(() -> "转交成功".equals(AppDriver.lastToast()), "transferred");

        openPending(app, "sunli", "刘洋的外出");
        // Refusing ends the whole approval, hence the "terminated" answer.
        act(app, "拒绝", "审批已终止");
        app.tap("已审核");
        app.tap("刘洋的外出");
        app.page(NewApprovalFinalDetailsFragment.class);
        app.runUntil(() -> app.screen().contains(reason), "the refused approval");
        String screen = app.screen();
        assertTrue(screen, screen.contains("已拒绝") && screen.contains("转交给孙丽") && screen.contains("孙丽 | 拒绝"));

        // copied to 李娜
        myApprovals(app, "lina");
        app.tap("抄送");
        app.tap("刘洋的外出");
        app.page(NewApprovalFinalDetailsFragment.class);
        app.runUntil(() -> app.screen().contains(reason) && app.screen().contains("李娜"), "the approval copied to me");
    }

    @Test
    public void aSignatureIsSetUpWithItsPasswordAndChangedAndAFormFieldIsHandWritten() throws IOException {
        // This user signs only in this test, so its signature and password are not disturbed by
        // the others.
        app = AppDriver.loggedIn("chenjie", "123456");
        app.tab("我的");
        app.tap("修改密码");
        app.page(ChangePwdFragment.class);
        app.click(R.id.rl_signatureSetting);
        app.page(SignSettingFragment.class);
        app.click(R.id.btn_change);
        // Changing with an empty pad is refused.
        assertEquals("请重新书写", AppDriver.lastToast());
        app.stroke(app.view(R.id.cwp_writePad));
        app.click(R.id.btn_change);
        app.page(SignPassworkFragment.class);
        app.type(R.id.et_signPasswork, "246810");
        app.type(R.id.et_repeat, "246801");
        app.click(R.id.btn_commit);
        // A repeat that differs from the first entry is refused, and the page stays.
        assertEquals("两次密码不一致", AppDriver.lastToast());
        app.type(R.id.et_repeat, "246810");
        app.click(R.id.btn_commit);
        app.page(ChangePwdFragment.class);
        assertEquals("签名保存成功", AppDriver.lastToast());
        // Records the server's signature path for this password, to compare after the change.
        String first = signature("246810");

        // a changed signature keeps its password
        app.click(R.id.rl_signatureSetting);
        app.page(SignSettingFragment.class);
        // With a signature already saved, the button reads 修改.
        app.see("修改");
        app.click(R.id.btn_change);
        app.stroke(app.view(R.id.cwp_writePad));
        app.click(R.id.btn_change);
        // The second change skips the password page and returns straight to the settings.
        app.page(ChangePwdFragment.class);
        String second = signature("246810");
        // Both are upload paths and they differ, so the new image replaced the first while the
        // same password still fetches it.
        assertTrue(first + " then " + second, first.startsWith("upload/file/") && second.startsWith("upload/file/")
                && !first.equals(second));

        // the overtime's signature field is written on the pad and uploaded with the form
        app.back();
        openForm(app, "加班");
        app.touch(input(app, "申请人签名", 0));
        // Touching the signature field starts WritePadActivity; startedActivity yields its running
        // instance.
        WritePadActivity pad = app.startedActivity(WritePadActivity.class);
        View padView = pad.findViewById(R.id.write_pad);
        app.stroke(padView);
        app.tap(AppDriver.findText(padView, "保存", false), "保存");
        // Saving finishes the pad, and the image then uploads in the background.
        assertTrue(pad.isFinishing());
        app.runUntil(() -> "上传完成!".equals(AppDriver.lastToast()), "the written signature uploaded");
        pickTimes(app);
        input(app, "加班时长", 0).setText("1");
        input(app, "加班事由", 0).setText("签名测试");
        app.tap("提交");
        app.page(ApprovalFragment.class);
        app.back();
        app.tap("我的审批");
        app.page(MyApprovalFragment.class);
        app.tap("已发起");
        app.tap("我的加班");
        app.page(NewsApprovalDetailsFragment.class);
        // The field's value is the uploaded pad image's server path.
        app.runUntil(() -> app.screen().matches(".*申请人签名 \\| upload/file/[0-9a-f]+/pad_[0-9]+\\.png \\|.*"), "the signature field");
    }

    /** The user's signature image as the server hands it out for this password (the session of the app's user). */
    private static String signature(String password) throws IOException {
        // Posts the verify type and the MD5 of the password through HttpRequest, which carries the
        // logged-in app's session.
        java.util.Map<String, String> form = new java.util.HashMap<>();
        form.put("verifyType", "pwd");
        form.put("password", com.ralbelio.encrypt.MD5.getMD5(password));
        String answer = com.ralbelio.base.utils.network.httplibslc.HttpRequest.doPost(
                com.ralbelio.cloudoa.utils.Comments.GETUSERSIGNATUREBYVERIFYTYPE, form);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"sealName\":\"([^\"]+)\"").matcher(answer);
        // Pulls the sealName value out of the JSON text. If none is found, the whole answer is
        // returned, so a failing assertion shows what the server sent.
        return m.find() ? m.group(1) : answer;
    }

    // ---------------------------------------------------------------- helpers

    /** 工作台 → 审批 → 发起审批, then the process's form. */
    private static void openForm(AppDriver app, String process) {
        app.workMenu("审批", "发起审批");
        chooseProcess(app, process);
    }

    /** On the type grid (发起审批), opens the form of this process. */
    private static void chooseProcess(AppDriver app, String process) {
        // Precondition: the process grid is the current page.
        app.page(ApprovalFragment.class);
        app.tap(process);
        app.page(ApprovalInitialFragment.class);
        // Waiting for the submit button makes sure the form has been built before fields are
        // looked up.
        app.see("提交");
    }

    /** Logs in as the user and opens 我的审批. */
    private static void myApprovals(AppDriver app, String user) {
        // Every fixture user shares this password.
        app.switchUser(user, "123456");
        app.workMenu("审批", "我的审批");
        app.page(MyApprovalFragment.class);
    }

    /** Logs in as the approver and opens the newest pending row with this title from 我的审批. */
    private static void openPending(AppDriver app, String user, String rowTitle) {
        myApprovals(app, user);
        app.tap(rowTitle);
        app.page(NewsApprovalDetailsFragment.class);
        // The button bar fills only after the server's answer, so the wait needs both the process
        // section and at least one button.
        app.runUntil(() -> app.findText("审批流程") != null && app.view(R.id.ll_btns_container) != null
                && ((ViewGroup) app.view(R.id.ll_btns_container)).getChildCount() > 0, "the approval and its buttons");
    }

    /** Taps the action of the detail page's button bar and waits for the server's answer. */
    private static void act(AppDriver app, String button, String answer) {
        ShadowToast.reset();
        app.tapIn(R.id.ll_btns_container, button);
        app.runUntil(() -> answer.equals(AppDriver.lastToast()), answer);
    }

    private static void fillItem(AppDriver app, int index, String item, String amount) {
        input(app, "费用项目", index).setText(item);
        input(app, "明细金额", index).setText(amount);
    }

    private static void pickPayee(AppDriver app, int index, String tab, String payee) {
        // Opens PayeeFragment, where the tab chooses between supplier and personal payees.
        input(app, "收款单位", index).performClick();
        app.page(PayeeFragment.class);
        app.tap(tab);
        app.tap(payee);
        app.page(ApprovalInitialFragment.class);
        assertEquals(payee, input(app, "收款单位", index).getText().toString());
    }

    /** A picture on the device, for the pickers. */
    private static ArrayList<String> picture(String name) throws IOException {
        // A 40×20 single-colour PNG in the app's external files dir. Its absolute path is put in a
        // list, as the picker's result extra expects.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        return paths;
    }

    /** The input of the index-th form row of a column (sub-table rows repeat their columns). */
    private static EditText input(AppDriver app, String colNameCh, int index) {
        return row(app, colNameCh, index).findViewById(R.id.edit_view);
    }

    private static ApprovalTxtItemLayout row(AppDriver app, String colNameCh, int index) {
        List<ApprovalTxtItemLayout> rows = new ArrayList<>();
        collectRows(app.page().getView(), colNameCh, rows);
        // Fails with the screen dump when fewer than index+1 matching rows exist.
        if (rows.size() <= index) {
            throw new AssertionError("no row " + colNameCh + " #" + index + "; screen: " + app.screen());
        }
        return rows.get(index);
    }

    private static void collectRows(View v, String colNameCh, List<ApprovalTxtItemLayout> into) {
        // The walk is depth first in layout order, so indices follow the on-screen order. It does
        // not descend into a matching row.
        if (v instanceof ApprovalTxtItemLayout && colNameCh.equals(((ApprovalTxtItemLayout) v).getColChineseName())) {
            into.add((ApprovalTxtItemLayout) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectRows(((ViewGroup) v).getChildAt(i), colNameCh, into);
            }
        }
    }

    /** Picks the start and end time on their wheels (as offered: now). */
    private static void pickTimes(AppDriver app) {
        // Each time wheel offers the current time, and confirming accepts it.
        app.touch(input(app, "开始时间", 0));
        app.tapInDialog("确定");
        app.touch(input(app, "结束时间", 0));
        app.tapInDialog("确定");
    }

    /** The count on the 待办 tab. */
    private static int pendingCount(AppDriver app) {
        // For a screen containing "待办 | 3 |" this returns 3. It returns 0 when there is no badge.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("待办 \\| (\\d+) \\|").matcher(app.screen());
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** Adds a person to the index-th people list of the form (0 approvers, 1 copied) from the organisation tree. */
    private static void pickPerson(AppDriver app, int list, String dept, String person) {
        List<View> adds = new ArrayList<>();
        collectTexts(app.page().getView(), "添加人员", adds);
        // Throws if fewer add buttons exist than the list index asks for.
        adds.get(list).performClick();
        app.page(SelectContactFragment.class);
        app.tap(dept);
        app.tap(person);
        app.click(R.id.tv_confirm);
        app.page(ApprovalInitialFragment.class);
    }

    private static void collectTexts(View v, String text, List<View> into) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            // Climbs to the nearest clickable ancestor, since the label itself may not take
            // clicks.
            while (!v.isClickable()) {
                v = (View) v.getParent();
            }
            into.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), text, into);
            }
        }
    }

    private static int count(String text, String part) {
        int n = 0;
        // Restarts one character past each match, so overlaps count: "aaa" holds "aa" twice.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
