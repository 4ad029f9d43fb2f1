/*
 * Hosts a recording BaseFragment subclass in a VitoBaseActivity and checks what adding it does.
 * Its template hooks must run in a fixed order, its content must be placed in its container, the
 * header title must take, and the activity must learn the selected page. A child page pushed with
 * replaceChildContainer must then show in the child container and become selected. Back must
 * remove it and leave an empty back stack.
 */
package com.ralbelio.base.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralbelio.base.R;
import com.ralbelio.base.ui.VitoBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A page in VitoBaseActivity: its template, and a child page pushed over it and taken off by back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseFragmentTest {

    /**
     * Pages are expected to report themselves through setSelectedFragment; selected keeps the last
     * one so the test can compare it.
     */
    public static class HostActivity extends VitoBaseActivity implements BaseFragment.BackHandledInterface {
        BaseFragment selected;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it already applies when the base activity
            // builds its views.
            setTheme(com.ralbelio.cloudoa.R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void setSelectedFragment(BaseFragment fragment) {
            selected = fragment;
        }
    }

    public static class Page extends BaseFragment {
        /**
         * Each hook adds its name here, so the call order can be compared as one list.
         */
        final List<String> steps = new ArrayList<>();

        @Override
        public View getContentView() {
            steps.add("getContentView");
            // A bare TextView as content; the test expects its parent to be containerView.
            return new TextView(mContext);
        }

        @Override
        public void findViews() {
            steps.add("findViews");
        }

        @Override
        public void initHeader() {
            steps.add("initHeader");
            // header is used inside initHeader, so it must exist by then. The test reads the title
            // back with getTilteStr.
            header.setTitle("page");
        }

        @Override
        public void initContent() {
            steps.add("initContent");
        }

        @Override
        public void setListener() {
            steps.add("setListener");
        }

        @Override
        public boolean onBackPressed() {
            // Returns false, leaving the back press to the activity, which is expected to pop the
            // child page.
            return false;
        }
    }

    @Test
    public void aPageRunsItsTemplateAndAChildPageLeavesOnBack() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Page page = new Page();
        // commitNow runs the add at once, so the hook order can be checked on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main_container, page).commitNow();

        assertEquals(Arrays.asList("getContentView", "findViews", "initHeader", "initContent", "setListener"), page.steps);
        assertSame(page.contentView.getParent(), page.containerView);
        assertEquals("page", page.header.getTilteStr());
        assertSame(page, activity.selected);

        Page child = new Page();
        page.replaceChildContainer(child);
        // Idling the main looper runs work posted to it, such as a commit that is not immediate,
        // before the child container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(child, activity.getSupportFragmentManager().findFragmentById(R.id.common_child_container));
        assertTrue(child.rootView.isShown());
        assertSame(child, activity.selected);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.common_child_container));
        // Zero entries means the child's transaction was on the back stack and back popped it.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
