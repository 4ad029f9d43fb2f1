/*
 * Drives the document workflow through AppDriver for one user. The first test compares the
 * document centre's tab badges with its list counts, then browses the incoming and outgoing
 * archives and the review entry. The other three tests each move one document a step on. An
 * outgoing one is signed off with a password, an incoming one goes to a handler picked from the
 * contacts, and one is distributed. Where a document moves to someone else, the test logs in as
 * that person to see it arrive.
 */
package com.ralbelio.cloudoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.cloudoa.fragments.DocumentFragment;
import com.ralbelio.cloudoa.fragments.DocumentListFragment;
import com.ralbelio.cloudoa.fragments.DocumentTabFrament;
import com.ralbelio.cloudoa.fragments.ReceiveDocumentDetailFragment;
import com.ralbelio.cloudoa.fragments.SelectContactFragment;
import com.ralbelio.cloudoa.fragments.SendDocumentDetailFragment;
import com.ralbelio.cloudoa.fragments.SignDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Documents as zhangwei handles them: the document centre and its archives, an outgoing
 * document signed off to a reviewer, an incoming one passed on, a distribution. Each test handles
 * its own seeded document (stubs/oa-server/seed-document.json).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {

    /**
     * Counts the rows of the current document list after half a second of loading; it reads the
     * adapter, so rows off screen count too.
     */
    private static int rows(AppDriver app) {
        DocumentListFragment list = app.page(DocumentListFragment.class);
        app.run(500);
        return ((RecyclerView) list.getView().findViewById(R.id.can_content_view)).getAdapter().getItemCount();
    }

    /** The badge on a tab of the document centre: its number, 0 when hidden. */
    private static int badge(AppDriver app, String tab) {
        // The badge is the third child of the tab label's parent.
        View badge = ((ViewGroup) app.see(tab).getParent()).getChildAt(2);
        // A hidden badge counts as 0, and a shown one must hold a plain integer.
        return badge.isShown() ? Integer.parseInt(((TextView) badge).getText().toString()) : 0;
    }

    @Test
    public void documentCentreCountsWhatWaitsAndKeepsTheArchives() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.workMenu("公文", "公文流转");
        app.page(DocumentFragment.class);
        app.see("待审批");
        // The rows call is evaluated first, so the list has loaded before the badge is read; each
        // tab's badge must equal its list's row count.
        assertEquals(rows(app), badge(app, "发文管理"));
        app.tap("收文管理");
        assertEquals(rows(app), badge(app, "收文管理"));

        app.tap("归档");
        app.see("收文归档");
        app.see("市统计局关于开展2023年度统计年报工作的通知");
        app.see("已办结");
        app.see("市数据局关于报送数据资产登记信息的通知");
        app.back();
        app.tap("发文管理");
        app.tap("归档");
        app.see("发文归档");
        app.see("关于成立数字化转型工作小组的通知");
        app.see("已分发");
        app.see("关于调整员工差旅费报销标准的请示");

        // the other entry: 发文审核, its 已审核 tab is the archive
        app.back();
        // Two backs return to where the 发文审核 entry is tapped.
        app.back();
        app.tap("发文审核");
        app.page(DocumentTabFrament.class);
        app.tap("已审核");
        app.see("关于成立数字化转型工作小组的通知");
    }

    @Test
    public void outgoingDocumentSignedOffGoesToTheChosenReviewer() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.workMenu("公文", "公文流转");
        app.tap("关于开展2024年度员工技能培训的通知");
        app.page(SendDocumentDetailFragment.class);
        app.see("会签同意，送签发。");

        // the attachment downloads, then opens
        app.tap("培训课程安排表.txt");
        // The first tap downloads the attachment, and String.valueOf keeps a missing toast from
        // throwing while waiting.
        app.runUntil(() -> String.valueOf(AppDriver.lastToast()).startsWith("文件已下载到"), "the download");
        app.tap("培训课程安排表.txt");
        // Once the file is downloaded, the second tap hands it to a viewer through an ACTION_VIEW
        // intent.
        Intent open = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());

        app.click(R.id.tv_btn_agree);
        // Agreeing is refused until a next approver is chosen, and then again until an opinion is
        // written.
        assertEquals("请选择审批人", AppDriver.lastToast());
        app.click(R.id.ll_next);
        // The next step and then the member are chosen from wheel pickers.
        app.wheelTo("签发后复核");
        app.tap("确定");
        app.click(R.id.ll_Member);
        app.wheelTo("李娜");
        app.tap("确定");
        app.click(R.id.tv_btn_agree);
        assertEquals("请填写处理意见", AppDriver.lastToast());
        app.type(R.id.et_content, "同意签发，请李娜复核。");
        app.click(R.id.tv_btn_agree);
        app.page(SignDialogFragment.class);
        // The sign dialog takes the login password, and the document centre follows with no
        // confirm tap.
        app.type(R.id.et_pass, "123456");
        app.page(DocumentFragment.class);
        assertEquals("提交成功", AppDriver.lastToast());
        app.run(1000);
        // After a second, the signed document is no longer in this user's waiting list.
        assertFalse(app.screen().contains("关于开展2024年度员工技能培训的通知"));

        app.logout();
        app.login("lina", "123456");
        app.workMenu("公文", "公文流转");
        app.tap("关于开展2024年度员工技能培训的通知");
        app.page(SendDocumentDetailFragment.class);
        app.see("同意签发，请李娜复核。");
        // For the chosen reviewer, the document shows the previous opinion and offers the action
        // buttons.
        assertTrue(app.view(R.id.ll_bottom_bnts).isShown());
    }

    @Test
    public void incomingDocumentGoesToTheHandlerPickedFromTheContacts() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.workMenu("公文", "公文流转");
        app.tap("收文管理");
        app.tap("区商务局关于申报2024年度外贸发展专项资金的通知");
        app.page(ReceiveDocumentDetailFragment.class);
        app.see("请张主任拟办。");

        app.click(R.id.tv_btn_agree);
        assertEquals("请选择审批人", AppDriver.lastToast());
        app.click(R.id.ll_next);
        app.page(SelectContactFragment.class);
        app.tap("技术部");
        app.tap("陈杰");
        // The handler is picked from the contact tree and confirmed, and the detail page then
        // names them.
        app.click(R.id.tv_confirm);
        app.page(ReceiveDocumentDetailFragment.class);
        assertEquals("陈杰", ((TextView) app.view(R.id.tv_nextApprover)).getText().toString());
        app.click(R.id.tv_btn_agree);
        app.page(DocumentFragment.class);
        assertEquals("提交成功", AppDriver.lastToast());
        app.run(1000);
        assertFalse(app.screen().contains("区商务局关于申报2024年度外贸发展专项资金的通知"));

        app.logout();
        app.login("chenjie", "123456");
        app.workMenu("公文", "公文流转");
        app.tap("收文管理");
        app.tap("区商务局关于申报2024年度外贸发展专项资金的通知");
        app.page(ReceiveDocumentDetailFragment.class);
        app.see("批办");
        // The handler sees the document with its dealing section shown.
        assertTrue(app.view(R.id.ll_dealInfo).isShown());
    }

    @Test
    public void distributingEndsTheOutgoingDocumentAsDistributed() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.workMenu("公文", "公文流转");
        app.tap("关于2024年劳动节放假安排的通知");
        app.page(SendDocumentDetailFragment.class);
        app.see("已复核。");

        app.click(R.id.tv_nofenfa);
        // Declining distribution needs an opinion, while distributing goes through without one.
        assertEquals("请填写处理意见", AppDriver.lastToast());
        app.click(R.id.tv_fenfa);
        app.page(DocumentFragment.class);
        assertEquals("提交成功", AppDriver.lastToast());
        app.tap("归档");
        app.see("关于2024年劳动节放假安排的通知");
        // The title's parent is the row, whose status field must read 已分发.
        View row = (View) app.see("关于2024年劳动节放假安排的通知").getParent();
        assertEquals("已分发", ((TextView) row.findViewById(R.id.document_tv_status)).getText().toString());
    }
}
