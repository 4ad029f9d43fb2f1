package com.ralbelio.cloudoa;

import com.ralbelio.cloudoa.fragments.ApprovalFragment;
import com.ralbelio.cloudoa.fragments.ApprovalInitialFragment;
import com.ralbelio.cloudoa.fragments.PayeeFragment;
import com.ralbelio.cloudoa.widget.ApprovalTxtItemLayout;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ApprovalJobsTest {

    /** The form row of a column, by its Chinese name. */
    static ApprovalTxtItemLayout row(AppDriver app, String colNameCh) {
        View found = find(app.page().getView(), colNameCh);
        if (found == null) {
            throw new AssertionError("no row " + colNameCh + "; screen: " + app.screen());
        }
        return (ApprovalTxtItemLayout) found;
    }

    private static View find(View v, String colNameCh) {
        if (v instanceof ApprovalTxtItemLayout && colNameCh.equals(((ApprovalTxtItemLayout) v).getColChineseName())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), colNameCh);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static void typeIn(AppDriver app, String colNameCh, String text) {
        ((android.widget.EditText) row(app, colNameCh).findViewById(R.id.edit_view)).setText(text);
    }

    @Test
    public void explore() {
        AppDriver app = AppDriver.loggedIn("liuyang", "123456");
        app.workMenu("审批", "发起审批");
        app.page(ApprovalFragment.class);
        app.tap("费用报销");
        app.page(ApprovalInitialFragment.class);
        app.runUntil(() -> app.findText("提交") != null, "the form");
        app.tap("提交");
        System.out.println("TOAST1 " + AppDriver.lastToast());
        typeIn(app, "报销事由", "出差北京");
        app.touch(row(app, "费用类型").findViewById(R.id.edit_view));
        app.tapInDialog("确定");
        typeIn(app, "报销金额", "6800");
        System.out.println("SCREEN " + app.screen());
        typeIn(app, "费用项目", "机票");
        typeIn(app, "明细金额", "6800");
        row(app, "收款单位").findViewById(R.id.edit_view).performClick();
        app.page(PayeeFragment.class);
        app.run(1000);
        System.out.println("SCREEN " + app.screen());
        app.tap("启航差旅服务有限公司");
        app.page(ApprovalInitialFragment.class);
        app.run(1000);
        System.out.println("SCREEN " + app.screen());
        typeIn(app, "发票号", "INV-1");
        app.tap("提交");
        app.run(3000);
        System.out.println("TOAST2 " + AppDriver.lastToast());
        System.out.println("SCREEN " + app.screen());
        app.switchUser("wangfang", "123456");
        app.workMenu("审批", "我的审批");
        app.page(com.ralbelio.cloudoa.fragments.MyApprovalFragment.class);
        app.tap("刘洋的费用报销");
        app.page(com.ralbelio.cloudoa.fragments.NewsApprovalDetailsFragment.class);
        app.run(3000);
        System.out.println("SCREEN " + app.screen());
        app.tapIn(R.id.ll_btns_container, "同意");
        app.run(3000);
        System.out.println("TOAST3 " + AppDriver.lastToast());
        app.switchUser("lina", "123456");
        app.workMenu("审批", "我的审批");
        app.page(com.ralbelio.cloudoa.fragments.MyApprovalFragment.class);
        app.tap("刘洋的费用报销");
        app.page(com.ralbelio.cloudoa.fragments.NewsApprovalDetailsFragment.class);
        app.runUntil(() -> app.findText("同意") != null, "buttons");
        app.run(1000);
        app.tapIn(R.id.ll_btns_container, "同意");
        app.run(2000);
        System.out.println("TOAST4 " + AppDriver.lastToast());
        try {
            String chk = com.ralbelio.base.utils.network.httplibslc.HttpRequest.doGet(com.ralbelio.cloudoa.utils.Comments.APPROVAL_TODO_CHECK, new java.util.HashMap<>());
            System.out.println("DBG " + chk.substring(0, Math.min(300, chk.length())));
            String id = chk.replaceAll("(?s).*?\"businessid\":\"(AP[0-9]+)\".*", "$1");
            java.util.HashMap<String, String> m = new java.util.HashMap<>();
            m.put("bussId", id);
            System.out.println("DBG " + com.ralbelio.base.utils.network.httplibslc.HttpRequest.doGet(com.ralbelio.cloudoa.utils.Comments.APPROVAL_DETAILS_2, m));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        app.switchUser("zhangwei", "123456");
        app.workMenu("审批", "我的审批");
        app.page(com.ralbelio.cloudoa.fragments.MyApprovalFragment.class);
        app.tap("刘洋的费用报销");
        app.page(com.ralbelio.cloudoa.fragments.NewsApprovalDetailsFragment.class);
        app.runUntil(() -> app.findText("同意") != null, "buttons");
        app.run(1000);
        System.out.println("SCREEN " + app.screen());
        app.tapIn(R.id.ll_btns_container, "同意");
        app.run(2000);
        System.out.println("SCREEN " + app.screen());
        app.type(R.id.et_pass, "654321");
        app.run(2000);
        System.out.println("TOAST5 " + AppDriver.lastToast());
        app.type(R.id.et_pass, "123456");
        app.run(2000);
        System.out.println("TOAST6 " + AppDriver.lastToast());
        System.out.println("SCREEN " + app.screen());
        app.switchUser("liuyang", "123456");
        app.workMenu("审批", "我的审批");
        app.page(com.ralbelio.cloudoa.fragments.MyApprovalFragment.class);
        app.tap("已发起");
        app.run(2000);
        System.out.println("SCREEN " + app.screen());
        app.tap("我的费用报销");
        app.page(com.ralbelio.cloudoa.fragments.NewApprovalFinalDetailsFragment.class);
        app.run(3000);
        System.out.println("SCREEN " + app.screen());
    }
}
