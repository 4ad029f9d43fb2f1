/*
 * Checks under Robolectric that the home-screen helper maps each reminder tag in a fixed table to
 * a fragment class name, and that the bundled menu JSON assets point only at drawables and
 * fragment source files that exist. The first test primes the helper singleton with an activity
 * before any lookup. The second walks the assets recursively: collect reads a file as one entry or
 * an array of entries, and add records each entry, then follows its action's data_path and
 * dataFileName parameters into further files and descends into its group items.
 */
package com.ralbelio.cloudoa.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralbelio.base.action.Action;
import com.ralbelio.base.entity.GroupAppData;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The feature tags of the system reminders, and the menus in the assets, lead to real pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeMoreFunHelperTest {

    /**
     * Package prefix joined to the short names in the table; a name such as
     * email.EmailListFragments adds a subpackage under it.
     */
    private static final String F = "com.ralbelio.cloudoa.fragments.";

    @Test
    public void reminderTagsOpenTheirFeaturePages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init runs first, so the singleton holds a live activity before any getActionByTag
        // lookup.
        HomeMoreFunHelper.getInstance().init(activity);
        String[][] expected = {
                {"daiwoshenpi", "MyApprovalFragment"}, {"gonggao", "NotificationFragment"},
                {"huiyi", "ConferenceCalendarFragment"}, {"shoujianxiang", "email.EmailListFragments"},
                {"rili", "EventCalendarFragment"}, {"kaoqin", "AttendanceManagementFragment"},
                {"gongwenliuzhuan", "DocumentFragment"}, {"yunpan", "CloudDiskFragment"},
                {"rizhi", "DailyRootFragment"}, {"qiandao", "PunchSignFragment"}};
        for (String[] tagAndPage : expected) {
            Action action = HomeMoreFunHelper.getInstance().getActionByTag(tagAndPage[0]);
            // The tag is the assertion message, so a failure names the tag whose page differs.
            assertEquals(tagAndPage[0], F + tagAndPage[1], action.getFragmentName());
        }
        // the inbox reminder opens the inbox folder
        assertEquals("1", HomeMoreFunHelper.getInstance().getActionByTag("shoujianxiang").getmParameters().get("folder_type"));
    }

    @Test
    public void everyMenuEntryNamesAPageAndIcon() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<GroupAppData> entries = new ArrayList<>();
        collect(activity, "json/vito_home_tab_data.json", entries);
        // The tab file and the files and groups it leads to give five entries in all, counted
        // before the my-info entries are added.
        assertEquals(4, entries.size() - 1);
        collect(activity, "json/vito_my_info.json", entries);
        int pages = 0;
        for (GroupAppData entry : entries) {
            if (entry.getmImageResourceName() != null) {
                // Only the part after the last slash is looked up as a drawable name; with no
                // slash, lastIndexOf gives -1 and the whole name is kept.
                String icon = entry.getmImageResourceName().substring(entry.getmImageResourceName().lastIndexOf('/') + 1);
                // getIdentifier returns 0 when the app package has no drawable of that name.
                assertNotEquals(icon, 0, activity.getResources().getIdentifier(icon, "drawable", activity.getPackageName()));
            }
            Action action = entry.getmAction();
            if (action != null && action.getFragmentName() != null) {
                // The class name becomes a path relative to the working directory, so the test
                // must run from the module root; fragments.NotificationFragment becomes
                // src/main/java/com/ralbelio/cloudoa/fragments/NotificationFragment.java.
                String source = "src/main/java/" + action.getFragmentName().replace('.', '/') + ".java";
                assertTrue(source, new File(source).isFile());
                pages++;
            }
        }
        // Passes only when more than 30 entries name a page, so a walk that reached few files
        // fails here.
        assertTrue(pages > 30);
    }

    /** The menu file (an entry or a list of entries) and the menus its entries open, flattened. */
    private static void collect(Activity activity, String path, List<GroupAppData> out) throws Exception {
        // An asset path that does not exist makes open throw, which fails the test.
        InputStream in = activity.getAssets().open(path);
        JsonNode json = JsonUtils.createObjectMapper().readTree(in);
        in.close();
        if (json.isArray()) {
            for (JsonNode node : json) {
                add(activity, JsonUtils.createObjectMapper().readValue(node, GroupAppData.class), out);
            }
        } else {
            add(activity, JsonUtils.createObjectMapper().readValue(json, GroupAppData.class), out);
        }
    }

    /**
     * Each entry is added before its linked files and its children, so the list comes out in
     * depth-first pre-order.
     */
    private static void add(Activity activity, GroupAppData entry, List<GroupAppData> out) throws Exception {
        out.add(entry);
        Action action = entry.getmAction();
        if (action != null && action.getmParameters() != null) {
            // Both keys are tried, so an action naming two files adds both, data_path first.
            for (String key : new String[]{"data_path", "dataFileName"}) {
                if (action.getmParameters().get(key) != null) {
                    collect(activity, action.getmParameters().get(key), out);
                }
            }
        }
        // Group items go through add as well, so their own linked files are followed too.
        if (entry.getGroupItemData() != null) {
            for (GroupAppData child : entry.getGroupItemData()) {
                add(activity, child, out);
            }
        }
    }
}
