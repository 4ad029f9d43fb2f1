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
import com.ralbelio.cloudoa.fragments.MyApprovalFragment;
import com.ralbelio.cloudoa.fragments.NewApprovalFinalDetailsFragment;
import com.ralbelio.cloudoa.fragments.NewsApprovalDetailsFragment;
import com.ralbelio.cloudoa.fragments.PayeeFragment;
import com.ralbelio.cloudoa.fragments.SignDialogFragment;
import com.ralbelio.cloudoa.widget.ApprovalTxtItemLayout;
import com.zhihu.matisse.Matisse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Approvals and signatures (JOBS.md 8 and 9), driven through the app against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ApprovalJobsTest {

    @Test
    public void anExpenseGoesThroughItsThreeApproversAndShowsFinishedToItsApplicant() throws IOException {
        String title = "北京出差" + System.nanoTime() % 100000;
        AppDriver app = AppDriver.loggedIn("liuyang", "123456");
        openForm(app, "费用报销");
        app.touch(input(app, "费用类型", 0));
        app.tapInDialog("确定");
        input(app, "报销金额", 0).setText("6800");
        assertEquals("陆仟捌佰圆整", input(app, "金额大写", 0).getText().toString());
        // above 5000 the general manager joins the chain
        app.runUntil(() -> app.findText("总经理审批") != null, "the general manager among the approvers");
        fillItem(app, 0, "机票", "5000");
        pickPayee(app, 0, "供应商", "启航差旅服务有限公司");
        app.tap("+ 添加明细");
        fillItem(app, 1, "酒店", "1800");
        pickPayee(app, 1, "个人", "陈杰");
        app.touch(row(app, "附件", 0).findViewById(R.id.img_indicator));
        app.answerPicker(new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, picture("invoice.png")));
        app.runUntil(() -> "invoice.png".equals(input(app, "附件", 0).getText().toString()), "the uploaded attachment");

        app.tap("提交");
        app.runUntil(() -> "请输入： 报销事由".equals(AppDriver.lastToast()), "the empty field refused");
        input(app, "报销事由", 0).setText(title);
        app.tap("提交");
        app.page(ApprovalFragment.class);
        assertEquals("提交成功", AppDriver.lastToast());

        openPending(app, "wangfang", "刘洋的费用报销");
        String screen = app.screen();
        assertTrue(screen, screen.contains(title) && screen.contains("申请明细2") && screen.contains("陈杰")
                && screen.contains("invoice.png"));
        app.type(R.id.et_content, "情况属实");
        act(app, "同意", "已同意");

        openPending(app, "lina", "刘洋的费用报销");
        act(app, "同意", "已同意");

        // the general manager signs: a wrong password is refused, his own one signs
        openPending(app, "zhangwei", "刘洋的费用报销");
        app.tapIn(R.id.ll_btns_container, "同意");
        app.page(SignDialogFragment.class);
        app.type(R.id.et_pass, "654321");
        app.run(1000);
        assertTrue(app.page() instanceof SignDialogFragment);
        app.type(R.id.et_pass, "123456");
        app.runUntil(() -> "审批完成".equals(AppDriver.lastToast()), "the approval passed");

        app.switchUser("liuyang", "123456");
        app.workMenu("审批", "我的审批");
        app.page(MyApprovalFragment.class);
        app.tap("已发起");
        app.tap("我的费用报销");
        app.page(NewApprovalFinalDetailsFragment.class);
        app.runUntil(() -> app.screen().contains(title) && app.screen().contains("张伟 | 同意"), "the finished approval");
        screen = app.screen();
        assertTrue(screen, screen.contains("已通过") && screen.contains("情况属实") && screen.contains("赵敏"));
    }

    // ---------------------------------------------------------------- helpers

    /** 工作台 → 审批 → 发起审批, then the process's form. */
    private static void openForm(AppDriver app, String process) {
        app.workMenu("审批", "发起审批");
        app.page(ApprovalFragment.class);
        app.tap(process);
        app.page(ApprovalInitialFragment.class);
        app.runUntil(() -> app.findText("提交") != null, "the form of " + process);
    }

    /** Logs in as the approver and opens the newest pending row with this title from 我的审批. */
    private static void openPending(AppDriver app, String user, String rowTitle) {
        app.switchUser(user, "123456");
        app.workMenu("审批", "我的审批");
        app.page(MyApprovalFragment.class);
        app.tap(rowTitle);
        app.page(NewsApprovalDetailsFragment.class);
        app.runUntil(() -> app.findText("审批流程") != null && app.view(R.id.ll_btns_container) != null
                && ((ViewGroup) app.view(R.id.ll_btns_container)).getChildCount() > 0, "the approval and its buttons");
    }

    /** Taps the action of the detail page's button bar and waits for the server's answer. */
    private static void act(AppDriver app, String button, String answer) {
        app.tapIn(R.id.ll_btns_container, button);
        app.runUntil(() -> answer.equals(AppDriver.lastToast()), answer);
    }

    private static void fillItem(AppDriver app, int index, String item, String amount) {
        input(app, "费用项目", index).setText(item);
        input(app, "明细金额", index).setText(amount);
    }

    private static void pickPayee(AppDriver app, int index, String tab, String payee) {
        input(app, "收款单位", index).performClick();
        app.page(PayeeFragment.class);
        app.tap(tab);
        app.tap(payee);
        app.page(ApprovalInitialFragment.class);
        assertEquals(payee, input(app, "收款单位", index).getText().toString());
    }

    /** A picture on the device, for the pickers. */
    private static ArrayList<String> picture(String name) throws IOException {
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
        if (rows.size() <= index) {
            throw new AssertionError("no row " + colNameCh + " #" + index + "; screen: " + app.screen());
        }
        return rows.get(index);
    }

    private static void collectRows(View v, String colNameCh, List<ApprovalTxtItemLayout> into) {
        if (v instanceof ApprovalTxtItemLayout && colNameCh.equals(((ApprovalTxtItemLayout) v).getColChineseName())) {
            into.add((ApprovalTxtItemLayout) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectRows(((ViewGroup) v).getChildAt(i), colNameCh, into);
            }
        }
    }
}
