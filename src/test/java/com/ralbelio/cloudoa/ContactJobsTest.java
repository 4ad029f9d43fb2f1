/*
 * Walks the contacts tab and the QR code through AppDriver. PeerDevice.im calls set up and read
 * state on the instant-messaging server the way another client would. The tests open a contact's
 * detail with its dial, friend and archives actions, and invite two people from a sub-department
 * into a group made elsewhere. They also search by mobile and by name, and browse the company tree
 * and a related organisation. The QR test feeds bitmaps straight to the scanner view instead of a
 * camera. friendsOf turns a server friend list into text for contains checks.
 */
package com.ralbelio.cloudoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.result.ParsedResultType;
import com.mylhyl.zxing.scanner.ScannerView;
import com.mylhyl.zxing.scanner.encode.QREncode;
import com.ralbelio.cloudoa.fragments.ContactDetailFragment;
import com.ralbelio.cloudoa.fragments.ContactFragment;
import com.ralbelio.cloudoa.fragments.DeptContactFragment;
import com.ralbelio.cloudoa.fragments.GroupSettingFragment;
import com.ralbelio.cloudoa.fragments.MyInfoFragment;
import com.ralbelio.cloudoa.fragments.MyQRCodeFragment;
import com.ralbelio.cloudoa.fragments.PersonalArchivesFragment;
import com.ralbelio.cloudoa.fragments.RelateContactFragment;
import com.ralbelio.cloudoa.fragments.ScanFragment;
import com.ralbelio.cloudoa.fragments.SearchContactFragment;
import com.ralbelio.cloudoa.fragments.SelectContactFragment;
import com.ralbelio.cloudoa.fragments.chat.TGroupChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Contacts and QR code: the contacts tab, departments, a contact's detail, search, the picker, QR. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp") // a tall phone: whole lists on one screen
public class ContactJobsTest {

    @Test
    public void theContactsTabListsTheCompanyAndAContactOffersCallFriendAndArchives() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        PeerDevice.im("1002_oa", "profile/modify", "allowType", "TIM_FRIEND_ALLOW_ANY"); // 李娜 takes any friend
        app.tab("通讯录");
        app.page(ContactFragment.class);
        app.see("孙丽");
        app.tap("李娜");
        app.page(ContactDetailFragment.class);
        app.see("13800000002");
        // The page text doubles as the failure message, so a mismatch shows what the page held.
        assertTrue(app.pageText(), app.pageText().contains("行政文秘 | 电话 | 010-68000102"));

        app.click(R.id.tv_mobile);
        // Tapping the mobile starts a dial intent, not a call, carrying the number as a tel: URI.
        Intent dial = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());

        // The same button toggles between 加好友 and 删好友, so its label tells whether the two are
        // already friends.
        TextView friend = (TextView) app.view(R.id.tv_add_friend);
        if ("删好友".equals(friend.getText().toString())) { // friends from an earlier run of the server
            app.click(R.id.tv_add_friend);
            app.runUntil(() -> "加好友".equals(friend.getText().toString()), "the friend deleted");
        }
        app.click(R.id.tv_add_friend);
        app.runUntil(() -> "删好友".equals(friend.getText().toString()), "the friend added");
        assertEquals("添加成功", AppDriver.lastToast());
        // The server's friend list for the logged-in user's identifier must now include the
        // contact's.
        assertTrue(friendsOf("1001_oa").contains("1002_oa"));

        // The archives entry must become visible before it is clicked.
        app.runUntil(() -> app.view(R.id.ll_personnelArchives).getVisibility() == View.VISIBLE, "the archives entry");
        app.click(R.id.ll_personnelArchives); // 张伟 manages 综合办公室
        app.page(PersonalArchivesFragment.class);
        app.back();
        app.back();

        app.tap("孙丽"); // no office phone
        app.page(ContactDetailFragment.class);
        app.see("13800000007");
        app.click(R.id.tv_phone);
        // With no office phone, tapping the phone row gives an empty-number toast instead of a
        // dial.
        assertEquals("号码为空！", AppDriver.lastToast());
    }

    @Test
    public void aDepartmentsPeopleAreInvitedIntoAGroupThroughItsSubDepartments() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        String name = "部门邀请" + System.nanoTime() % 100000;
        // The create call returns the new group's id, which is used at the end to read the members
        // from the server.
        String groupId = (String) PeerDevice.im("1001_oa", "group/create", "name", name, "type", "Private",
                "introduction", "普通群"); // made on 张伟's other device
        app.tab("通讯录");
        app.tap("我的群组");
        app.tap(name);
        app.page(TGroupChatFragment.class);
        app.click(R.id.iv_right_1);
        app.page(GroupSettingFragment.class);
        // The new group holds only its creator.
        app.see("1人");
        app.clickRow(R.id.rv_mumber_list, 1); // the add cell after the one member

        app.page(ContactFragment.class);
        app.tap("组织架构"); // the company's folded header
        app.tap("示例科技有限公司");
        app.page(DeptContactFragment.class);
        app.see("技术部");
        // Opening 销售部 by its sub-department arrow lists that department's people.
        app.row("销售部").findViewById(R.id.item_sub_dept).performClick();
        app.see("刘洋");
        // Ticking two checkboxes and confirming adds both people to the group.
        app.row("王芳").findViewById(R.id.item_checkbox).performClick();
        app.row("刘洋").findViewById(R.id.item_checkbox).performClick();
        app.click(R.id.btn_select);

        app.page(GroupSettingFragment.class);
        // The creator plus the two invited people makes three.
        app.see("3人");
        String members = String.valueOf(PeerDevice.im("1001_oa", "group/members", "groupId", groupId));
        // The server's member list must hold the identifiers of both invited people.
        assertTrue(members, members.contains("1003_oa") && members.contains("1004_oa"));
    }

    @Test
    public void searchFindsColleaguesByNameOrMobileAndRefusesAnEmptyKeyword() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.tab("通讯录");
        app.tap("搜索");
        app.page(SearchContactFragment.class);
        // A full mobile number finds only its owner.
        app.type(R.id.et_search, "13800000003");
        app.see("王芳");
        assertFalse(app.shows("刘洋"));
        // A single character of a name is enough to match.
        app.type(R.id.et_search, "刘");
        app.see("刘洋");
        app.type(R.id.et_search, "钱");
        // A keyword with no match is reported by toast.
        assertEquals("搜索无结果", AppDriver.lastToast());
        app.type(R.id.et_search, "");
        ((TextView) app.view(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", AppDriver.lastToast());
        app.type(R.id.et_search, "王");
        app.tap("王芳");
        app.page(ContactDetailFragment.class);
        app.see("销售部经理");
    }

    @Test
    public void theCompanyTreeOpensAColleagueWithArchivesAndTheRelatedOrganisationsAColleagueWithout() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.tab("通讯录");
        app.tap("组织架构");
        // Here 组织架构 opens the selection tree, where 技术部 unfolds to its people.
        app.page(SelectContactFragment.class);
        app.tap("技术部");
        app.tap("陈杰");
        app.page(ContactDetailFragment.class);
        app.see("技术部经理");
        // A colleague inside the company offers the personnel archives.
        assertEquals(View.VISIBLE, app.view(R.id.ll_personnelArchives).getVisibility());
        app.back();
        app.back();

        app.tap("关联企业");
        app.page(RelateContactFragment.class);
        app.tap("示例物流有限公司"); // unfold the organisation, then its department
        app.tap("客户服务部");
        app.tap("吴婷");
        app.page(ContactDetailFragment.class);
        app.see("客服经理");
        // For someone in a related organisation, both the bottom actions and the archives entry
        // are hidden, yet the phone still dials.
        assertEquals(View.GONE, app.view(R.id.ll_botView).getVisibility());
        assertEquals(View.GONE, app.view(R.id.ll_personnelArchives).getVisibility());
        app.click(R.id.tv_phone);
        assertEquals("tel:021-55000201", shadowOf(app.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void myQrCardIsReadBackByTheScannerAndAForeignCodeIsNotRecognised() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.tab("我的");
        app.page(MyInfoFragment.class).getView().findViewById(R.id.iv_erweima).performClick();
        app.page(MyQRCodeFragment.class);
        // The user's own QR card is kept as a bitmap to be scanned later.
        Bitmap card = ((BitmapDrawable) ((ImageView) app.view(R.id.iv_code)).getDrawable()).getBitmap();
        app.back();

        app.tab("通讯录");
        app.page(ContactFragment.class).getView().findViewById(R.id.iv_right_1).performClick();
        app.page(ScanFragment.class);
        ScannerView scanner = (ScannerView) app.view(R.id.scanner_view);
        // A plain-text code holding a web address is decoded but not recognised as a card.
        Bitmap foreign = new QREncode.Builder(app.activity).setParsedResultType(ParsedResultType.TEXT)
                .setContents("https://example.org/VITO").build().encodeAsBitmap();
        assertTrue(scanner.decodeFrame(foreign));
        assertEquals("无法识别", AppDriver.lastToast());
        Bitmap cut = new QREncode.Builder(app.activity).setContents("VITOOA_1002").build().encodeAsBitmap(); // no name part
        // Clearing the toasts keeps the next check from passing on the previous toast, which has
        // the same text.
        ShadowToast.reset();
        assertTrue(scanner.decodeFrame(cut));
        assertEquals("无法识别", AppDriver.lastToast());
        // The own card leads to the user's own contact detail.
        assertTrue(scanner.decodeFrame(card));
        app.page(ContactDetailFragment.class);
        app.see("办公室主任");
        assertEquals("张伟", ((TextView) app.view(R.id.tv_nick)).getText().toString());
        assertEquals(View.GONE, app.view(R.id.tv_add_friend).getVisibility()); // no friending oneself
    }

    private static String friendsOf(String identifier) {
        // Calls PeerDevice.im with the identifier and friend/list; String.valueOf gives text even
        // from a null result.
        return String.valueOf(PeerDevice.im(identifier, "friend/list"));
    }
}
