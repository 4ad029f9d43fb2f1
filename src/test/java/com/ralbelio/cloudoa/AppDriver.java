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
        newProcess(firstOpen);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // one phone for all the tests of a run: the server binds each user to the device of the first login
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6071");
        if (!firstOpen) {
            StartUpHelper.getInstance(app).isFirstOpen();
        }
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class).setup());
        driver.runUntil(() -> driver.page() != null, "a first page");
        return driver;
    }

    /** Starts the app past the guide and logs in as the given user, to the main screen. */
    public static AppDriver loggedIn(String user, String password) {
        AppDriver driver = start(false);
        driver.runUntil(() -> driver.page() instanceof com.ralbelio.cloudoa.fragments.LoginFragment
                || driver.page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment, "the login or the main screen");
        if (driver.page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment) {
            // a user of an earlier test is still logged in (the app's singletons outlive the activity)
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
                throw new AssertionError("timed out waiting for " + what + "; last toast: " + lastToast() + "; screen: " + screen());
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

    /** The visible view showing exactly this text in the page on top, or null. */
    public View findText(String text) {
        Fragment page = page();
        View root = page != null && page.getView() != null ? page.getView() : activity.getWindow().getDecorView();
        return findText(root, text);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text as a person does: the row of a list holding it, or its nearest clickable view. */
    public void tap(String text) {
        runUntil(() -> findText(text) != null, "\"" + text + "\" on the screen");
        tapView(findText(text), text);
    }

    /** Taps the text inside the view of this id (a button bar, a list) on the page on top. */
    public void tapIn(int containerId, String text) {
        runUntil(() -> view(containerId) != null && findText(view(containerId), text) != null,
                "\"" + text + "\" in " + activity.getResources().getResourceEntryName(containerId));
        tapView(findText(view(containerId), text), text);
    }

    /** Taps the view as a person does: the row of a list holding it, or its nearest clickable view. */
    public void tapView(View view, String text) {
        while (view != null) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                break;
            }
            if (view.isClickable()) {
                view.performClick();
                break;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap at \"" + text + "\"");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a bottom tab of the main screen by its title. */
    public void tab(String title) {
        View bar = activity.findViewById(R.id.bottom_navigation_layout);
        View label = findText(bar, title);
        while (!label.isClickable()) {
            label = (View) label.getParent();
        }
        label.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens 我的 → 工作台 and then the menu entries of the given titles, one after the other. */
    public void workMenu(String... titles) {
        tab("我的");
        tap("工作台");
        for (String title : titles) {
            page(com.ralbelio.cloudoa.fragments.SubMenuFragment.class);
            tap(title);
        }
    }

    /** A finger put down and lifted on the view (for views that act on their touch listener). */
    public void touch(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on top, or null. */
    public static android.app.Dialog dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Taps the text in the dialog on top (a button, a list row). */
    public void tapInDialog(String text) {
        runUntil(() -> dialog() != null && findText(dialog().getWindow().getDecorView(), text) != null,
                "\"" + text + "\" in a dialog");
        tapView(findText(dialog().getWindow().getDecorView(), text), text);
    }

    /** Answers the activity the app last started for a result (a picker) with RESULT_OK and the data. */
    public void answerPicker(android.content.Intent data) {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError("no activity started for a result");
        }
        shadow.receiveResult(started.intent, android.app.Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs out through 我的 → 设置 → 退出, to the login screen. */
    public void logout() {
        while (!(page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment)) {
            back();
        }
        tab("我的");
        tap("设置");
        page(com.ralbelio.cloudoa.fragments.MySetFragment.class);
        click(R.id.tv_quit);
        tapInDialog(activity.getString(R.string.str_ok));
        page(com.ralbelio.cloudoa.fragments.LoginFragment.class);
    }

    /** Logs out through 我的 → 设置 and logs in as another user, to the main screen. */
    public void switchUser(String user, String password) {
        logout();
        login(user, password);
        runUntil(() -> page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment, "the main screen");
    }

    /** A finger drawn across the middle of the view, left to right (writing on a pad). */
    public void stroke(View view) {
        float y = view.getHeight() / 3f;
        float from = view.getWidth() / 4f;
        float to = view.getWidth() * 3 / 4f;
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 10, android.view.MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 10, y + (i % 2) * 10, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 120, android.view.MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the activity of this class that the app last started (a screen of its own above the main one). */
    public <T extends android.app.Activity> T startedActivity(Class<T> type) {
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("the app did not start " + type.getSimpleName() + " but " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Ends the app of a test (the activity paused, stopped and destroyed), so that nothing of it
     * (its receivers on the app-wide broadcast manager) acts in the next test. For an @After.
     */
    public void finish() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Each test runs the app as a new process of its own: the process-wide objects that an
     * earlier test's app left behind are dropped (Robolectric renews the framework's, not the
     * app's and libraries'): the local broadcast manager (so earlier apps' receivers hear
     * nothing more) and the start-up record (read again from the test's fresh settings); on a
     * first open (a fresh install) nobody is logged in either.
     */
    private static void newProcess(boolean freshInstall) {
        try {
            java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            java.lang.reflect.Field startUp = StartUpHelper.class.getDeclaredField("sInstance");
            startUp.setAccessible(true);
            startUp.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (freshInstall) {
            com.ralbelio.cloudoa.account.LoginResult.getInstance().setLoginData(null);
            com.ralbelio.cloudoa.account.LoginResult.getInstance().setIsLoginOK(false);
        }
    }
}
