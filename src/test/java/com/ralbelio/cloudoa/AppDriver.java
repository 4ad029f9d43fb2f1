package com.ralbelio.cloudoa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbelio.base.helper.StartUpHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import oaserver.OaServer;

/**
 * The host's part for tests and the launcher: the stub server on this machine, MainActivity started as the
 * launcher starts it, the main looper run while the app's background work goes on, and a person's taps and typing.
 */
public final class AppDriver {

    private static final long TIMEOUT_MS = 30_000;

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private AppDriver(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Starts the app; unless firstOpen, as on any start after the first (the guide was seen). */
    public static AppDriver start(boolean firstOpen) {
        OaServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // whether this is the first open is read from this test's preferences, not remembered from an earlier test's
        try {
            java.lang.reflect.Field instance = StartUpHelper.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (!firstOpen) {
            StartUpHelper.getInstance(app).isFirstOpen();
        } else {
            // a first open is a fresh install: no session kept in memory from an earlier test
            com.ralbelio.base.HostRef.setHostUrl(null);
        }
        // the app's local broadcasts start afresh: the manager is a static singleton, and the pages of an
        // earlier test's activity (never destroyed) would otherwise still get them (a logout, say)
        try {
            java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // one device for every test (the server binds a user's first device), not a new id each time
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                "4a7c9e0b1d2f3a5c");
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class).setup());
        driver.runUntil(() -> driver.page() != null, "a first page");
        return driver;
    }

    /** Starts the app past the guide and logs in as the given user, to the main screen. */
    public static AppDriver loggedIn(String user, String password) {
        AppDriver driver = start(false);
        driver.runUntil(() -> driver.page() instanceof com.ralbelio.cloudoa.fragments.LoginFragment
                || driver.page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment, "the login or main screen");
        if (driver.page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment) {
            // an earlier test's login is still in memory (the app's singletons outlive a test): log it out
            driver.logout();
        }
        driver.login(user, password);
        driver.runUntil(() -> driver.page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment, "the main screen");
        return driver;
    }

    public void login(String user, String password) {
        type(R.id.et_username, user);
        type(R.id.et_password, password);
        click(R.id.btn_login);
    }

    /** Runs the main looper, letting time pass, until the condition holds. */
    public void runUntil(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen: " + screen());
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app run for the given time (its timers, its background work). */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            runUntil(() -> true, "");
        }
    }

    /** The page on top: the last child page, or the page in the main container. */
    public Fragment page() {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment child = fm.findFragmentById(R.id.common_child_container);
        return child != null && child.isVisible() ? child : fm.findFragmentById(R.id.main_container);
    }

    /** Waits for a page of the class on top and returns it. */
    public <T extends Fragment> T page(Class<T> type) {
        runUntil(() -> type.isInstance(page()) && page().getView() != null, type.getSimpleName());
        return type.cast(page());
    }

    public View view(int id) {
        Fragment page = page();
        View found = page != null && page.getView() != null ? page.getView().findViewById(id) : null;
        return found != null ? found : activity.findViewById(id);
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    public void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a person sees on the screen, top to bottom. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Fragment page = page();
        out.append('[').append(page == null ? "no page" : page.getClass().getSimpleName()).append("] ");
        collect(activity.getWindow().getDecorView(), out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "<" + ((EditText) view).getHint() + ">";
            }
            if (text.length() > 0) {
                out.append(text.toString().replace('\n', ' ')).append(" | ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The fragments of the back stack and containers, for messages. */
    public List<Fragment> fragments() {
        return activity.getSupportFragmentManager().getFragments();
    }

    /** Taps the bottom tab of the main screen with the given name. */
    public void tab(String name) {
        runUntil(() -> activity.findViewById(R.id.bottom_navigation_layout) != null, "the main screen");
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.bottom_navigation_layout);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (find(tabs.getChildAt(i), name) != null) {
                tabs.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tab " + name + "; screen: " + screen());
    }

    /** Waits for a shown fragment of the class, wherever it is (a tab, a page inside a page), and returns it. */
    public <T extends Fragment> T shown(Class<T> type) {
        Fragment[] found = new Fragment[1];
        runUntil(() -> (found[0] = shownIn(activity.getSupportFragmentManager(), type)) != null, type.getSimpleName());
        return type.cast(found[0]);
    }

    private static Fragment shownIn(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (f == null || !f.isAdded() || f.isHidden() || f.getView() == null || !f.getView().isShown()) {
                continue;
            }
            if (type.isInstance(f)) {
                return f;
            }
            Fragment inner = shownIn(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Waits until a shown view shows the text (the whole text of a TextView), scrolling the lists of
     * the page on top down meanwhile, as a person looks for a row further down.
     */
    public void waitText(String text) {
        runUntil(() -> findShown(text) != null || scrollLists(page() == null ? null : page().getView()), "the text " + text);
    }

    /** Scrolls each shown list (RecyclerView, ListView, GridView) under the view down by half its height; always false. */
    private static boolean scrollLists(View view) {
        if (view == null || !view.isShown()) {
            return false;
        }
        if ((view instanceof android.support.v7.widget.RecyclerView || view instanceof android.widget.AbsListView)
                && view.canScrollVertically(1)) {
            if (view instanceof android.widget.AbsListView) {
                ((android.widget.AbsListView) view).scrollListBy(Math.max(1, view.getHeight() / 2));
            } else {
                view.scrollBy(0, Math.max(1, view.getHeight() / 2));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scrollLists(group.getChildAt(i));
            }
        }
        return false;
    }

    /**
     * Taps what shows the text, as a person does: the view itself or its nearest tappable parent,
     * or the row of a list or grid it sits in. Waits for the text first.
     */
    public void clickText(String text) {
        waitText(text);
        View view = findShown(text);
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shown view with the text: first in the dialog on top, then on the page on top, then in the
     * rest of the window that the page does not cover (overlays drawn over the activity); the main
     * screen and the pages under the page on top are covered.
     */
    private View findShown(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text, null) : null;
        Fragment page = page();
        if (found == null && page != null && page.getView() != null) {
            found = find(page.getView(), text, null);
        }
        if (found == null) {
            java.util.Set<View> covered = new java.util.HashSet<>();
            FragmentManager fm = activity.getSupportFragmentManager();
            if (page != null && page != fm.findFragmentById(R.id.main_container)) {
                covered.add(activity.findViewById(R.id.main_container));
                for (Fragment f : fm.getFragments()) {
                    if (f != page && f.getView() != null && f.getId() == R.id.common_child_container) {
                        covered.add(f.getView());
                    }
                }
            }
            found = find(activity.getWindow().getDecorView(), text, covered);
        }
        return found;
    }

    private static View find(View view, String text) {
        return find(view, text, null);
    }

    private static View find(View view, String text, java.util.Set<View> covered) {
        if (!view.isShown() || covered != null && covered.contains(view)) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, covered);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Turns the wheel of the dialog on top with a slow drag until the item is in its middle, as a
     * person picks from a wheel list (the dialog's confirm button is tapped separately).
     */
    public void wheelTo(String item) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.ralbelio.cloudoa.widget.wheelview.WheelView wheel = findWheel(dialog.getWindow().getDecorView());
        runUntil(() -> wheel.getHeight() > 0, "the wheel laid out");
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        float step = wheel.getHeight() / 60f;
        for (int direction = -1, steps = 0; direction <= 1 && steps < 5000; direction += 2) {
            for (int unchanged = 0; unchanged < 120 && steps < 5000 && !item.equals(wheel.getSelectedItem()); steps++) {
                int before = wheel.getSelectedPosition();
                y += direction * step;
                time += 100;
                wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
                unchanged = wheel.getSelectedPosition() == before ? unchanged + 1 : 0;
            }
        }
        time += 1000;
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_UP, x, y, 0));
        run(300);
        if (!item.equals(wheel.getSelectedItem())) {
            throw new AssertionError("the wheel has no " + item);
        }
    }

    private static com.ralbelio.cloudoa.widget.wheelview.WheelView findWheel(View view) {
        if (view instanceof com.ralbelio.cloudoa.widget.wheelview.WheelView) {
            return (com.ralbelio.cloudoa.widget.wheelview.WheelView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                com.ralbelio.cloudoa.widget.wheelview.WheelView found = findWheel(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs out as a person does (我的 → 设置 → 退出登录 → 确定) and waits for the login screen. */
    public void logout() {
        activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        tab("我的");
        clickText("设置");
        page(com.ralbelio.cloudoa.fragments.MySetFragment.class);
        clickText("退出登录");
        clickText("确定");
        page(com.ralbelio.cloudoa.fragments.LoginFragment.class);
    }

    /** Waits for a shown view with the text (as waitText) and returns it. */
    public View viewWithText(String text) {
        waitText(text);
        return findShown(text);
    }
}
