/*
 * Runs the start-up and account flows of MainActivity through AppDriver against the stub server:
 * guide and login, login refusals, binding a device by SMS code, sign-up and joining an
 * enterprise, password reset, logout, being forced offline, the secret code and every entry of the
 * 我的 menu. When a flow needs an SMS code, smsCode and outbox read it from the server's outbox
 * instead of a phone. Setup the UI does not cover is sent by post() straight to the first
 * configured server. newMobile gives each run fresh phone numbers, so registrations do not clash
 * with users left by earlier runs.
 */
package com.ralbelio.cloudoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ralbelio.base.entity.GroupAppData;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.fragments.ContactFragment;
import com.ralbelio.cloudoa.fragments.GuideFragment;
import com.ralbelio.cloudoa.fragments.HomeFragment;
import com.ralbelio.cloudoa.fragments.LoginFragment;
import com.ralbelio.cloudoa.fragments.MainActivityFragment;
import com.ralbelio.cloudoa.fragments.MyInfoFragment;
import com.ralbelio.cloudoa.fragments.MySetFragment;
import com.ralbelio.cloudoa.fragments.OAConversationFragment;
import com.ralbelio.cloudoa.fragments.ResetPwdFragment;
import com.ralbelio.cloudoa.fragments.SetDeviceIdFragment;
import com.ralbelio.cloudoa.fragments.SignUpFragment;
import com.ralbelio.cloudoa.fragments.SubMenuFragment;
import com.ralbelio.cloudoa.helpers.ServerHelper;
import com.ralbelio.tim.TAccountManager;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** The start, login and account jobs from MainActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Shared counter for newMobile; each call takes the next value, so two numbers made in the
     * same millisecond still differ.
     */
    private static final AtomicInteger SERIAL = new AtomicInteger();

    @Test
    public void firstStartShowsTheGuideThenTheLoginScreen() {
        AppDriver app = AppDriver.start(true);
        app.page(GuideFragment.class);
        // (a login an earlier test left in memory goes on past the login screen to the main screen)
        app.runUntil(() -> app.shown.contains(LoginFragment.class), "the login screen");
        // shown records pages in the order they appeared; whatever follows, the guide must come
        // first.
        assertEquals(GuideFragment.class, app.shown.get(0));
    }

    @Test
    public void loginRefusesAnEmptyNameAndAWrongPasswordThenReachesTheTabs() {
        AppDriver app = AppDriver.atLogin();
        app.login("", "123456");
        // The empty name is refused at once, before any request: the toast is checked without
        // polling.
        assertEquals("请输入用户名", AppDriver.lastToast());
        app.login("zhangwei", "654321");
        app.runUntil(() -> "用户名或密码错误".equals(AppDriver.lastToast()), "the refusal");
        // After a refusal the login button stays disabled until the answer is handled, so the test
        // waits before typing again.
        app.runUntil(() -> app.view(R.id.btn_login).isEnabled(), "the login button back");
        assertTrue(app.page() instanceof LoginFragment);
        // the server picker shown after the refusal logs in at once, and an empty password leaves the screen usable
        app.type(R.id.et_password, "");
        app.click(R.id.ll_select_server);
        app.tapInDialog("确定");
        assertEquals("请输入密码", AppDriver.lastToast());
        assertTrue(app.view(R.id.btn_login).isEnabled() && app.view(R.id.et_password).isEnabled());

        app.login("zhangwei", "123456");
        MainActivityFragment main = app.page(MainActivityFragment.class);
        // the session id stays out of the device log
        String sid = com.ralbelio.base.utils.network.httplibslc.HttpRequest.JSESSIONID;
        assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().noneMatch(item -> item.msg.contains(sid)));
        ViewGroup tabs = main.getView().findViewById(R.id.bottom_navigation_layout);
        // The bottom bar has four tabs, in the order the screen text shows.
        assertEquals(4, tabs.getChildCount());
        assertTrue(app.screen().contains("消息 | 首页 | 通讯录 | 我的"));
        ViewPager pager = main.getView().findViewById(R.id.view_pager);
        // The pager opens on position 1, the 首页 tab, not on messages.
        assertEquals(1, pager.getCurrentItem());
        Class<?>[] pages = {OAConversationFragment.class, HomeFragment.class, ContactFragment.class, MyInfoFragment.class};
        for (int i = 0; i < pages.length; i++) {
            // Each pager position must build the page class of the same index in pages.
            assertEquals(pages[i], pager.getAdapter().instantiateItem(pager, i).getClass());
        }
    }

    @Test
    public void anUnboundDeviceIsBoundWithTheSmsCodeThenReachesTheMainScreen() throws Exception {
        AppDriver app = AppDriver.atLogin();
        app.login("zhaomin", "123456");
        // This account has no bound device, so the login leads to the binding page instead of the
        // main screen.
        app.page(SetDeviceIdFragment.class);
        app.click(R.id.btn_get_verify);
        String code = smsCode(app, "13800000006");
        // A wrong code is chosen so it always differs from the real one: if the real code is
        // 000000, 111111 is typed, else 000000.
        app.type(R.id.et_check, code.equals("000000") ? "111111" : "000000");
        app.click(R.id.btn_next);
        app.runUntil(() -> "验证码错误".equals(AppDriver.lastToast()), "a wrong code refused");
        assertTrue(app.page() instanceof SetDeviceIdFragment);
        app.type(R.id.et_check, code);
        app.click(R.id.btn_next);
        app.page(MainActivityFragment.class);
        // The binding toast can come after the main screen, so it is polled.
        app.runUntil(() -> "手机绑定成功".equals(AppDriver.lastToast()), "the server's word on the binding");
    }

    @Test
    public void signUpCreatesAnEnterpriseThatAUserWithNoneJoinsAtHisLogin() throws Exception {
        // A fresh number, so this sign-up never meets an existing user.
        String mobile = newMobile();
        AppDriver app = AppDriver.atLogin();
        app.click(R.id.btn_sign_up);
        app.page(SignUpFragment.class);
        app.click(R.id.ll_select_server);
        app.tapInDialog("确定");
        app.type(R.id.et_telnum, mobile);
        app.click(R.id.btn_get_verify);
        app.type(R.id.et_check, smsCode(app, mobile));
        // substring(7) keeps the last four of the eleven digits: for 13989010001 the name ends in
        // 0001, so names differ between runs.
        app.type(R.id.et_username, "新同事" + mobile.substring(7));
        app.type(R.id.et_password, "abc123");
        app.type(R.id.et_password_verify, "abc123");
        app.click(R.id.btn_next);
        // The enterprise step shows only after the server accepts the first step.
        app.runUntil(() -> app.view(R.id.layout_second_step).isShown(), "the enterprise step");
        app.type(R.id.et_deptname, "新企业" + mobile.substring(7));
        app.click(R.id.cb_check);
        app.click(R.id.btn_over);
        app.runUntil(() -> "创建成功".equals(AppDriver.lastToast()), "the enterprise");
        app.page(LoginFragment.class);

        app.login(mobile, "abc123");
        app.page(MainActivityFragment.class);
        // The new enterprise's id, typed later as the code the second user joins with.
        String enterprise = LoginResult.getInstance().getLoginData().getDeptId();

        // a user who signed up and stopped before the enterprise step is offered it (one page) at his login
        String second = newMobile();
        // The second user is registered by server calls alone: a code request, then the user with
        // the code from the outbox, and no enterprise step.
        post("/base/authoriza/sms/registerCode.htm?telphone=" + second);
        post("/base/authoriza/register/user.htm?mobile=" + second + "&userName=" + enc("加入" + second.substring(7))
                + "&password=e14fcd72fc01736928c70c08a0328de5&verificationCode=" + outbox(second));
        // The first user logs out so the second can log in on the same app.
        app.logout();
        app.login(second, "123456");
        // A user without an enterprise lands on the sign-up page at login, for the enterprise step
        // only.
        app.page(SignUpFragment.class);
        app.click(R.id.tv_add_enterprise);
        // The code from the second user's outbox goes into the invitation field, and the first
        // user's enterprise id into the department code.
        app.type(R.id.et_invitationcode, outbox(second));
        app.type(R.id.et_deptcode, enterprise);
        app.click(R.id.cb_check);
        app.click(R.id.btn_over);
        app.runUntil(() -> "创建成功".equals(AppDriver.lastToast()), "the enterprise joined");
        app.page(LoginFragment.class);
        app.login(second, "123456");
        app.page(MainActivityFragment.class);
        // After logging in again the user belongs to the first user's enterprise.
        assertEquals(enterprise, LoginResult.getInstance().getLoginData().getDeptId());
    }

    @Test
    public void resetPasswordChangesThePasswordTheLoginChecks() throws Exception {
        AppDriver app = AppDriver.atLogin();
        String mobile = newMobile();
        // User and enterprise are created on the server directly, so the account exists and can
        // log in before the reset.
        post("/base/authoriza/sms/registerCode.htm?telphone=" + mobile);
        String userId = post("/base/authoriza/register/user.htm?mobile=" + mobile + "&userName=" + enc("重置" + mobile.substring(7))
                + "&password=e14fcd72fc01736928c70c08a0328de5&verificationCode=" + outbox(mobile))
                .get("data").get("userId").asText();
        post("/base/authoriza/register/enterprise.htm?userId=" + userId + "&deptName=" + enc("重置企业" + userId));

        app.type(R.id.et_username, mobile);
        app.click(R.id.btn_reset_pwd);
        app.page(ResetPwdFragment.class);
        app.click(R.id.ll_select_server);
        app.tapInDialog("确定");
        app.click(R.id.btn_get_verify);
        app.type(R.id.et_check, smsCode(app, mobile));
        app.type(R.id.et_new_password, "newpass1");
        app.click(R.id.btn_reset_pwd);
        app.page(LoginFragment.class);
        assertEquals("密码重置成功", AppDriver.lastToast());

        app.login(mobile, "123456");
        // The old password must now be refused, and the button must come back before the new
        // password is tried.
        app.runUntil(() -> "用户名或密码错误".equals(AppDriver.lastToast()), "the old password refused");
        app.runUntil(() -> app.view(R.id.btn_login).isEnabled(), "the login button back");
        app.login(mobile, "newpass1");
        app.page(MainActivityFragment.class);
    }

    @Test
    public void logoutInTheSettingsReturnsToTheLoginScreen() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.tap("我的");
        app.tap("设置");
        app.page(MySetFragment.class);
        app.click(R.id.tv_quit);
        app.tapInDialog("确定");
        app.page(LoginFragment.class);
        // the next start does not log in again on its own
        AppDriver.start(false).page(LoginFragment.class);
    }

    @Test
    public void aLoginOnAnotherPhoneForcesThisOneOfflineToTheLoginScreen() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        // The IM login runs in the background; until it has a login user, a login elsewhere could
        // not push this device offline.
        app.runUntil(() -> !TAccountManager.getLoginUser().isEmpty(), "the IM login");
        // The other device logs in on the same platform the app's SDK uses, which is what takes
        // this one offline.
        PeerDevice.loginOn("Android", "1001_oa");
        // The forced-offline dialog must appear with its message.
        app.see("您的账号已在其他设备登录，当前设备已下线");
        app.tap("重新登录");
        app.page(LoginFragment.class);
    }

    @Test
    public void theSecretCodeRestartsIntoTheLoginScreenInSecretMode() {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        // the dialer's intent carries android_secret_code://<code>; Robolectric registers a manifest receiver by its
        // actions alone, so the broadcast goes without the code
        app.activity.sendBroadcast(new Intent("android.provider.Telephony.SECRET_CODE"));
        // A short run lets the broadcast be handled and the activity restart before the new one is
        // fetched.
        app.run(200);
        AppDriver restarted = AppDriver.startedActivity();
        assertEquals("secreat mode", AppDriver.lastToast());
        restarted.page(LoginFragment.class);
        // In secret mode the login screen shows the tv_secreat view.
        assertEquals(View.VISIBLE, restarted.view(R.id.tv_secreat).getVisibility());
    }

    @Test
    public void everyMenuEntryOpensThePageItNames() throws Exception {
        AppDriver app = AppDriver.loggedIn("zhangwei", "123456");
        app.tap("我的");
        // The 我的 menu is read from the same asset the app builds it from, so every entry the app
        // shows is checked.
        JsonNode myMenu = JsonUtils.createObjectMapper().readTree(app.activity.getAssets().open("json/vito_my_info.json"));
        for (JsonNode node : myMenu) {
            GroupAppData entry = JsonUtils.createObjectMapper().readValue(node, GroupAppData.class);
            if (entry.getmAction().getFragmentName() != null) { // not 分享, the share board
                openAndBack(app, entry);
            }
        }
    }

    /** Taps the entry on the menu on top: its page comes, and the pages of the menu a page shows; then back to the menu. */
    private static void openAndBack(AppDriver app, GroupAppData entry) throws Exception {
        // The menu page is kept so the return can be checked by identity, not only by class.
        Fragment menuPage = app.page();
        app.tap(entry.getTitleText());
        if (entry.getmAction() == null) { // a group: its entries on a menu of their own
            // The new page must be a different instance, because the menu on top can itself be a
            // SubMenuFragment.
            app.runUntil(() -> app.page() instanceof SubMenuFragment && app.page() != menuPage, "the menu " + entry.getTitleText());
            openAll(app, entry);
        } else {
            Class<?> page = Class.forName(entry.getmAction().getFragmentName());
            // The page counts as open only when its class is on top and its view exists, so its
            // texts can be tapped.
            app.runUntil(() -> page == app.page().getClass() && app.page().getView() != null, entry.getTitleText() + " → " + page.getSimpleName());
            // A data_path parameter names an asset with the page's own menu, which is then opened
            // entry by entry; without parameters there is none.
            String menuFile = entry.getmAction().getmParameters() == null ? null : entry.getmAction().getmParameters().get("data_path");
            if (menuFile != null) {
                openAll(app, JsonUtils.createObjectMapper().readValue(app.activity.getAssets().open(menuFile), GroupAppData.class));
            }
        }
        app.back();
        // Back must return to the very menu instance the entry was tapped on.
        app.runUntil(() -> app.page() == menuPage, "the menu again after " + entry.getTitleText());
    }

    private static void openAll(AppDriver app, GroupAppData menu) throws Exception {
        // Each openAndBack ends on this menu again, so the next entry's title is on screen.
        for (GroupAppData entry : menu.getGroupItemData()) {
            openAndBack(app, entry);
        }
    }

    private static String newMobile() {
        // 139, then the last four digits of the clock, then the last four of the serial: a clock
        // ending 8901 and serial 1 give 13989010001, eleven digits.
        return String.format("139%04d%04d", System.currentTimeMillis() % 10000, SERIAL.incrementAndGet() % 10000);
    }

    /** The code the server sent to the phone (its SMS outbox), once the app's request for it got there. */
    private static String smsCode(AppDriver app, String mobile) {
        // Polls the outbox until the server has a code for this number.
        app.runUntil(() -> outbox(mobile) != null, "an SMS code for " + mobile);
        app.settle(); // the app has the code request's answer (its toast) too, before the code is entered
        return outbox(mobile);
    }

    private static String outbox(String mobile) {
        try {
            JsonNode code = post("/sms/outbox?mobile=" + mobile).get("data");
            // A null data field means no code has been sent yet, and runUntil keeps polling.
            return code.isNull() ? null : code.asText();
        } catch (Exception e) {
            // Wrapped unchecked, so the lambdas given to runUntil can call this.
            throw new AssertionError(e);
        }
    }

    private static JsonNode post(String pathAndQuery) throws Exception {
        // The leading slash of the path is dropped, so the host taken from the app's server list
        // must end with one.
        String host = ServerHelper.getServerList(RuntimeEnvironment.getApplication()).get(0).getHost();
        // A bodiless POST; every parameter is in the query string.
        HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(host + pathAndQuery.substring(1)))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        JsonNode json = JsonUtils.createObjectMapper().readTree(answer.body());
        // Any non-zero code fails the test, with the whole answer as the message.
        assertEquals(answer.body(), 0, json.get("code").asInt());
        return json;
    }

    private static String enc(String text) {
        // UTF-8 encoding lets the Chinese names and enterprise names go in the query string.
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
