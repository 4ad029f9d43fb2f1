/*
 * Drives two map flows end to end: the place picker that the attendance rules web page opens
 * through the app's script interface, and the location panel of a chat. Each test taps through the
 * menus by their visible labels and waits for the nearby-places list to fill. It then picks the
 * second place and checks what that pick becomes. In the first test it becomes a javascript call
 * loaded into the page's WebView. In the second it becomes a location element in the message the
 * peer receives. The shared driver field lets the After method close whichever session the test
 * opened.
 */
package com.ralbelio.cloudoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.cloudoa.fragments.AttendanceManagementFragment;
import com.ralbelio.cloudoa.fragments.URLFragment;
import com.ralbelio.cloudoa.fragments.chat.SendLocationFragment;
import com.ralbelio.tim.model.msg.Message;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMLocationElem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * The map screens on the location stand-in (the phone at its default position, 22.5430, 114.0580, among the
 * places of stubs/baidu-map/places.csv): the place picker the web pages open, and the chat's location panel.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    /**
     * Set by each test, and still null if the test fails before logging in, which is why end
     * checks it before closing.
     */
    private AppDriver app;

    @After
    public void end() {
        if (app != null) {
            app.close();
        }
    }

    /** The rules page asks for a place: the picker lists the office buildings near, nearest first; the pick goes back. */
    @Test
    public void placePickerListsNearbyPlacesNearestFirstAndHandsThePickToThePage() {
        app = AppDriver.loggedIn("zhangwei", "123456");
        app.tap("我的");
        app.tap("工作台");
        app.tap("考勤");
        app.tap("考勤管理");
        AttendanceManagementFragment pages = app.page(AttendanceManagementFragment.class);
        app.tap("设置");
        URLFragment rules = null;
        // The management page keeps its tabs as child fragments. After the settings tab is tapped,
        // the visible one is the rules page. If several were visible, the loop would keep the
        // last.
        for (Fragment tab : pages.getChildFragmentManager().getFragments()) {
            if (tab.isVisible()) {
                rules = (URLFragment) tab;
            }
        }
        // the page's button calls the app through its script interface
        rules.openMapActivity();
        // The rules page starts the picker for a result from the host activity. The recorded
        // intent builds a separate picker activity, and later it pairs the picker's result with
        // that request.
        ShadowActivity.IntentForResult asked = shadowOf(app.activity).getNextStartedActivityForResult();
        ActivityController<SelectLocationActivity> picker = Robolectric.buildActivity(SelectLocationActivity.class, asked.intent).setup();
        ListView nearby = picker.get().findViewById(R.id.lv_near_by);
        // The list fills only after the search around the phone's position returns, so the test
        // waits before reading it.
        app.runUntil(() -> nearby.getCount() > 0, "the nearby places");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < nearby.getCount(); i++) {
            names.append(((PoiInfo) nearby.getItemAtPosition(i)).name).append(' ');
        }
        assertEquals("中心广场写字楼 福华大厦 会展商务中心 ", names.toString());
        // Before any pick, the name field shows the first entry, the nearest place.
        assertEquals("中心广场写字楼", ((TextView) picker.get().findViewById(R.id.tv_locaiton_name)).getText().toString());

        // Position 1 is the second, next-nearest place; its name, address and coordinates are what
        // the script call below must carry.
        nearby.performItemClick(nearby.getChildAt(1), 1, 1);
        picker.get().findViewById(R.id.iv_right_1).performClick();
        assertTrue(picker.get().isFinishing());
        // The picker was built outside the host's task, so its result intent is handed back to the
        // host by hand; only then does the page receive the script call.
        shadowOf(app.activity).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        // The call passes name, address, then longitude before latitude: 114.0575 comes ahead of
        // 22.5441.
        assertEquals("javascript:getAddressInfo('福华大厦','广东省深圳市福田区福华一路96号','114.0575','22.5441')",
                shadowOf((WebView) rules.getView().findViewById(R.id.vitowebView)).getLastLoadedUrl());
        // The picker was built here, not through the driver, so its lifecycle is ended here.
        picker.pause().stop().destroy();
    }

    /** The chat's location panel sends the picked place, with its address, to the peer. */
    @Test
    public void chatLocationPanelSendsThePickedPlaceWithItsAddress() {
        app = AppDriver.loggedIn("zhangwei", "123456");
        app.tap("通讯录");
        app.tap("组织架构");
        app.tap("综合办公室");
        app.tap("李娜");
        app.tap("发消息");
        // The send-actions panel is opened first; its location entry then opens the location page.
        app.click(R.id.img_action_send);
        app.click(R.id.img_aciton_location);
        app.page(SendLocationFragment.class);
        // The page's texts, joined by " | ", must start with the title, the send button, then the
        // nearest place with its address; the wait covers the asynchronous search.
        app.runUntil(() -> app.pageText().startsWith("位置 | 发送 | 中心广场写字楼 | 广东省深圳市福田区福华一路88号 | 福华一路公交站"),
                "the places near the phone, nearest first");
        app.tap("福华大厦");
        app.click(R.id.tv_sendLon);

        // The message is checked from the receiving side: the peer logs in and opens the
        // conversation from its list entry, whose preview for a location is [位置].
        app.logout();
        app.login("lina", "123456");
        app.tap("[位置]");
        app.runUntil(() -> app.view(R.id.recycler_view) != null
                && ((RecyclerView) app.view(R.id.recycler_view)).getAdapter().getItemCount() > 0, "the conversation");
        List<?> messages = ((BaseRecyclerViewAdapter<?, ?>) ((RecyclerView) app.view(R.id.recycler_view)).getAdapter()).getData();
        // The newest message is the last item of the adapter's data.
        Message last = (Message) messages.get(messages.size() - 1);
        assertEquals(TIMElemType.Location, last.getMessage().getElement(0).getType());
        TIMLocationElem place = (TIMLocationElem) last.getMessage().getElement(0);
        // The description is the name with the address in brackets; the coordinates are the picked
        // place's, compared to within 1e-9.
        assertEquals("福华大厦(广东省深圳市福田区福华一路96号)", place.getDesc());
        assertEquals(22.5441, place.getLatitude(), 1e-9);
        assertEquals(114.0575, place.getLongitude(), 1e-9);
    }
}
