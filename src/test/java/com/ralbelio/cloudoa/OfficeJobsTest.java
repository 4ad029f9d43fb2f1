/*
 * Checks the daily log, task, warehouse, personnel archive and salary slip screens, most of which
 * show web pages inside the app. Where a page's form would be filled in the browser, the test
 * sends the same form with web, whose body is field pairs joined by & and sent to a path on
 * Comments.getHost(). It then goes back to the native list to see the effect. Permission-dependent
 * views are compared by logging in as one user who has the permission and one who lacks it.
 */
package com.ralbelio.cloudoa;

import static com.ralbelio.cloudoa.AppDriver.field;
import static com.ralbelio.cloudoa.AppDriver.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralbelio.cloudoa.fragments.ArchivesFragment;
import com.ralbelio.cloudoa.fragments.AttentionMissionFragment;
import com.ralbelio.cloudoa.fragments.DailyRootFragment;
import com.ralbelio.cloudoa.fragments.LookDailyFragment;
import com.ralbelio.cloudoa.fragments.ManagementFragment;
import com.ralbelio.cloudoa.fragments.SalaryFragment;
import com.ralbelio.cloudoa.fragments.StoreManagementFragment;
import com.ralbelio.cloudoa.fragments.SubMenuFragment;
import com.ralbelio.cloudoa.fragments.URLFragment;
import com.ralbelio.cloudoa.utils.Comments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Daily logs, tasks and the warehouse, personnel archives and salary slips. */
@RunWith(RobolectricTestRunner.class)
public class OfficeJobsTest {

    /** The daily-log home's web tabs, and its report only for holders of the permission. */
    @Test
    public void dailyHomeTabsAndTheReportForHoldersOnly() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.workMenu("日志", "工作日志");
        app.page(DailyRootFragment.class);
        // The home opens on its first web tab, whose page includes 周报.
        assertTrue(app.webPage().contains("周报"));
        app.tap("日志列表");
        app.runUntil(() -> app.webUrl().endsWith("oa/daily/list.html"), "the log list tab");
        assertTrue(app.webPage().contains("张伟的周报"));
        app.tap("写日志");
        // The report icon turns visible only after the write tab has loaded, so the test waits for
        // it before clicking.
        app.runUntil(() -> app.view(R.id.iv_right_1).getVisibility() == View.VISIBLE, "the report icon");
        app.click(R.id.iv_right_1);
        app.page(URLFragment.class);
        assertTrue(app.webPage().contains("日志统计"));

        AppDriver lina = AppDriver.loggedIn("lina", "123456");
        lina.workMenu("日志", "工作日志");
        lina.page(DailyRootFragment.class);
        // Reading the URL and running half a second let the page load, so the hidden icon is not
        // merely a page still loading.
        lina.webUrl();
        lina.run(500);
        assertEquals(View.GONE, lina.view(R.id.iv_right_1).getVisibility());
    }

    /** A log written through the web form is in the sender's list and, unread until opened, in the receiver's. */
    @Test
    public void aLogWrittenOnTheWebFormReachesItsReceiver() {
        String done = "整理合同" + System.nanoTime() % 100000;
        AppDriver app = AppDriver.loggedIn("wangfang", "123456");
        app.workMenu("日志", "查看日志");
        app.page(LookDailyFragment.class);
        app.settle();
        app.click(R.id.iv_right_1);
        app.tapInDialog("日报");
        app.page(URLFragment.class);
        String form = app.webUrl();
        // The 日报 choice opens the form for table T1, and the same tableId goes with each
        // submission below.
        assertTrue(form.endsWith("?tableId=T1"));
        String submit = Comments.getHost() + "oa/daily/submit.htm";
        // Without col_done the server answers with the message naming the missing field.
        assertTrue("the required field is missing", web(submit, field("tableId", "T1") + "&" + field("receiver", "1004")).contains("请填写今日完成工作"));
        assertTrue(web(submit, field("tableId", "T1") + "&" + field("col_done", done) + "&" + field("receiver", "1004")).contains("提交成功"));
        app.back();
        app.page(LookDailyFragment.class);
        // The list line is the field's label followed by the submitted text.
        app.see("今日完成工作：" + done);

        AppDriver liuyang = AppDriver.loggedIn("liuyang", "123456");
        liuyang.workMenu("日志", "查看日志");
        liuyang.page(LookDailyFragment.class);
        liuyang.tap("我收到的");
        String line = "今日完成工作：" + done;
        // iv_iconState is visible while the log is unread and gone once it has been opened.
        liuyang.runUntil(() -> liuyang.row(line).findViewById(R.id.iv_iconState).getVisibility() == View.VISIBLE, "the log unread");
        liuyang.tap(line);
        liuyang.page(URLFragment.class);
        assertTrue(liuyang.webPage().contains(done));
        liuyang.back();
        liuyang.page(LookDailyFragment.class);
        liuyang.runUntil(() -> liuyang.row(line).findViewById(R.id.iv_iconState).getVisibility() == View.GONE, "the log read");
    }

    /** A task made on the new-task page is listed as sent, opens its page, and once followed is a followed task. */
    @Test
    public void aNewTaskIsListedOpensAndCanBeFollowed() {
        String title = "机房巡检" + System.nanoTime() % 100000;
        AppDriver app = AppDriver.loggedIn("chenjie", "123456");
        app.workMenu("任务管理");
        app.page(ManagementFragment.class);
        app.see("移动办公培训");
        app.tap("新建任务");
        app.page(URLFragment.class);
        assertTrue(app.webUrl().endsWith("oa/mission/add.html"));
        String save = Comments.getHost() + "oa/mission/save.htm";
        // A title of a single space counts as missing.
        assertTrue(web(save, field("missionTitle", " ") + "&" + field("chargeId", "1006")).contains("请填写任务名称"));
        assertTrue(web(save, field("missionTitle", title) + "&" + field("chargeId", "1006") + "&" + field("participant", "1004")).contains("任务已创建"));
        app.back();

        app.page(ManagementFragment.class);
        app.tap("我发出的");
        app.tap(title);
        app.page(URLFragment.class);
        String page = app.webPage();
        assertTrue(page.contains("赵敏") && page.contains("刘洋"));
        // The id is everything after missionId= in the page's URL and is sent as it stands.
        String missionId = app.webUrl().replaceAll(".*missionId=", "");
        assertTrue(web(Comments.getHost() + "oa/mission/follow.htm", field("missionId", missionId)).contains("已关注"));
        app.back();

        app.page(ManagementFragment.class);
        // The second header icon opens the followed tasks.
        app.click(R.id.iv_right_2);
        app.page(AttentionMissionFragment.class);
        app.see(title);
    }

    /** The warehouse tabs: stock-in raises the stock, stock-out beyond it is refused. */
    @Test
    public void warehouseStockInAndARefusedStockOut() {
        AppDriver app = AppDriver.loggedIn("lina", "123456");
        app.workMenu("仓储管理");
        app.page(StoreManagementFragment.class);
        String stock = app.webPage();
        // The laptop's stock is read from the stock table's HTML. (?s) lets .* cross line breaks,
        // and the group keeps the digits before 台 in the third cell, so
        // <td>笔记本电脑</td><td>X</td><td>15台 gives 15.
        int before = Integer.parseInt(stock.replaceAll("(?s).*笔记本电脑</td><td>[^<]*</td><td>([0-9]+)台.*", "$1"));
        app.tap("入库");
        app.runUntil(() -> app.webUrl().endsWith("oa/storage/in.html"), "the stock-in tab");
        // A stock-in of 2 answers with the new stock, before + 2; 15 becomes 17.
        assertTrue(web(Comments.getHost() + "oa/storage/in.htm", field("itemId", "W003") + "&" + field("quantity", "2"))
                .contains("现有库存 " + (before + 2) + "台"));
        app.tap("出库");
        app.runUntil(() -> app.webUrl().endsWith("oa/storage/out.html"), "the stock-out tab");
        // Asking for before + 3, one more than the before + 2 now in stock, is refused.
        assertTrue(web(Comments.getHost() + "oa/storage/out.htm", field("itemId", "W003") + "&" + field("receiverId", "1003")
                + "&" + field("quantity", String.valueOf(before + 3))).contains("库存不足"));
        app.tap("库存");
        app.runUntil(() -> app.webUrl().endsWith("oa/storage/stock.html"), "the stock tab");
        // The stock tab still shows before + 2, so the refused stock-out took nothing.
        assertTrue(app.webPage().contains("<td>" + (before + 2) + "台"));
    }

    /** The department view for the holder of the permission, one's own record for others, a manager's view of his people. */
    @Test
    public void archivesByPermissionAndForADepartmentsManager() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.workMenu("人事档案");
        app.page(ArchivesFragment.class);
        app.see("孙丽的人事档案");
        app.tap("李娜的人事档案");
        // The opened record shows the person's identity number, and back returns to the department
        // list.
        app.see("110101199005070022");
        app.back();
        app.see("孙丽的人事档案");

        AppDriver lina = AppDriver.loggedIn("lina", "123456");
        lina.workMenu("人事档案");
        lina.page(ArchivesFragment.class);
        lina.see("李娜的人事档案");
        // Without the permission, only one's own record is listed.
        assertFalse(lina.screen().contains("张伟的人事档案"));

        AppDriver manager = AppDriver.loggedIn("wangfang", "123456");
        // A manager reaches a member's archive from that contact's profile in the organisation
        // tree.
        manager.tab("通讯录");
        manager.tap("组织架构");
        manager.tap("销售部");
        manager.tap("刘洋");
        manager.tap("人事档案");
        manager.see("320101198807010044");
    }

    /**
     * This year's slips from the server's month, one opened with its net pay; an empty query is refused; a month
     * picked on the wheels shows its slip with its items, a month without pay 暂无数据.
     */
    @Test
    public void salarySlipsOfThisYearAndOfAPickedMonth() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.workMenu("工资条");
        app.page(SalaryFragment.class);
        Calendar now = Calendar.getInstance();
        // Slip titles begin with year-month; Calendar months count from 0, hence the +1.
        String month = String.format("%04d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        app.tap(month + "张伟的工资条");
        app.see("12950.0元"); // 16300 due, less 22.5 % of the 12000 base and 650 tax
        app.back();
        app.page(SalaryFragment.class);
        app.tap("查询");
        // A query with the input empty is refused.
        assertEquals("请检查输入", AppDriver.lastToast());

        // substring(4) keeps the dash and month, so the same month of last year is queried.
        String picked = (now.get(Calendar.YEAR) - 1) + month.substring(4); // the month wheel starts at this month
        app.click(R.id.ed_input);
        app.wheelTo(picked.substring(0, 4));
        app.tapInDialog("确定");
        app.tap("查询");
        app.tap(picked + "张伟的工资条");
        app.see(picked); // 发放日期
        // The value beside the label is read from the label's parent row.
        assertEquals("12000.00", ((TextView) ((View) app.see("基本工资:").getParent()).findViewById(R.id.tv_content)).getText().toString());
        app.back();
        app.click(R.id.ed_input);
        app.wheelTo("2022"); // the slips start in 2023
        app.tapInDialog("确定");
        app.tap("查询");
        app.see("暂无数据");
    }
}
