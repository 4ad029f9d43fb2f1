package com.ralbelio.cloudoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralbelio.cloudoa.fragments.DocumentFragment;
import com.ralbelio.cloudoa.fragments.DocumentListFragment;
import com.ralbelio.cloudoa.fragments.MyInfoFragment;
import com.ralbelio.cloudoa.fragments.SendDocumentDetailFragment;
import com.ralbelio.cloudoa.fragments.SignDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Documents (issue 10): the document centre, outgoing and incoming documents handled step by step. */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {

    /** 我的 → 工作台 → 公文 → 公文流转. */
    private static DocumentFragment openDocumentCentre(AppDriver app) {
        app.tab("我的");
        app.shown(MyInfoFragment.class);
        app.clickText("工作台");
        app.clickText("公文");
        app.clickText("公文流转");
        return app.page(DocumentFragment.class);
    }

    @Test
    public void outgoingDocumentSignedOffGoesToTheChosenReviewer() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        openDocumentCentre(app);
        app.clickText("关于开展2024年度员工技能培训的通知");
        app.page(SendDocumentDetailFragment.class);
        app.waitText("会签同意，送签发。");

        // the attachment downloads, then opens
        app.clickText("培训课程安排表.txt");
        app.runUntil(() -> String.valueOf(AppDriver.lastToast()).startsWith("文件已下载到"), "the download");
        app.clickText("培训课程安排表.txt");
        Intent open = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());

        app.click(R.id.tv_btn_agree);
        assertEquals("请选择审批人", AppDriver.lastToast());
        app.click(R.id.ll_next);
        app.wheelTo("签发后复核");
        app.clickText("确定");
        app.click(R.id.ll_Member);
        app.wheelTo("李娜");
        app.clickText("确定");
        app.click(R.id.tv_btn_agree);
        assertEquals("请填写处理意见", AppDriver.lastToast());
        app.type(R.id.et_content, "同意签发，请李娜复核。");
        app.click(R.id.tv_btn_agree);
        app.page(SignDialogFragment.class);
        app.type(R.id.et_pass, "123456");
        app.page(DocumentFragment.class);
        assertEquals("提交成功", AppDriver.lastToast());
        app.run(1000);
        assertFalse(app.screen().contains("关于开展2024年度员工技能培训的通知"));

        app.logout();
        app.login("lina", "123456");
        openDocumentCentre(app);
        app.clickText("关于开展2024年度员工技能培训的通知");
        app.page(SendDocumentDetailFragment.class);
        app.waitText("同意签发，请李娜复核。");
        assertTrue(app.view(R.id.ll_bottom_bnts).isShown());
    }
}
