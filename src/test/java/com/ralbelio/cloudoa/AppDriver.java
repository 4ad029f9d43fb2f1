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
        // one phone for every run: its ANDROID_ID stays, so the device bound at the first login is this one
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                "a1b2c3d4e5f60718");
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

    /**
     * Taps what shows this text on the page on top, as a person would: a row of a list (the list reports the tap
     * to its listener) or the nearest clickable view holding it.
     */
    public void tap(String text) {
        runUntil(() -> page() != null && findText(page().getView(), text, false) != null, "'" + text + "'");
        tap(findText(page().getView(), text, false), text);
    }

    /**
     * Taps what shows this text in the dialog on top, or else in what is drawn over the page (an action sheet): the
     * last such text in the window.
     */
    public void tapDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        runUntil(() -> findText(root, text, true) != null, "'" + text + "'");
        tap(findText(root, text, true), text);
    }

    private void tap(View found, String text) {
        if (found == null) {
            throw new AssertionError("no '" + text + "' on " + screen());
        }
        for (View v = found; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("'" + text + "' cannot be tapped on " + screen());
    }

    /** The first (or last) shown TextView under root whose text is exactly this, or null. */
    public static TextView findText(View root, String text, boolean last) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int n = 0; n < group.getChildCount(); n++) {
                TextView found = findText(group.getChildAt(last ? group.getChildCount() - 1 - n : n), text, last);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    /** Whether the page on top shows this text. */
    public boolean shows(String text) {
        return page() != null && findText(page().getView(), text, false) != null;
    }

    /** The row of a list on the page on top that shows this text (waits for it). */
    public View row(String text) {
        runUntil(() -> shows(text), "'" + text + "'");
        View v = findText(page().getView(), text, false);
        while (!(v.getParent() instanceof android.widget.AdapterView || v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
    /**
     * Each start is a new process of the app as far as singletons bound to the last test's application go: the
     * support library's LocalBroadcastManager (with the receivers of the pages that test left open, which a
     * broadcast would reach) and StartUpHelper (with that application's stored preferences) are dropped; on the
     * first open after installation, the login an earlier test left (LoginResult) too.
     */
    private static void newProcess(boolean firstOpen) {
        try {
            dropSingleton(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
            dropSingleton(StartUpHelper.class, "sInstance");
            if (firstOpen) {
                dropSingleton(com.ralbelio.cloudoa.account.LoginResult.class, "mInstance");
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void dropSingleton(Class<?> type, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
