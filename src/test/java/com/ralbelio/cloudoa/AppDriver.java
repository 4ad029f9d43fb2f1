package com.ralbelio.cloudoa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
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
        // A start is a new process: its own LocalBroadcastManager (the pages of an earlier start hear nothing) and
        // start-up record (read from this start's preferences)
        forget(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        forget(StartUpHelper.class, "sInstance");
        // The test device's storage card is in (downloads go there, not to the host's /system)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The test device's own id, the same on every start (the server binds a login to it).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a0d7e5700000014");
        StartUpHelper.getInstance(app).isFirstOpen();
        if (com.ralbelio.cloudoa.account.LoginResult.getInstance().getLoginData() != null) {
            // an earlier start's login outlives it in the app's singletons (a new process has none): log out as the app does
            ActivityController<MainActivity> earlier = Robolectric.buildActivity(MainActivity.class).setup();
            com.ralbelio.cloudoa.account.LoginCtrller.logout();
            shadowOf(Looper.getMainLooper()).idle();
            earlier.pause().stop().destroy();
            forget(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        }
        if (firstOpen) {
            // as installed: never opened
            forget(StartUpHelper.class, "sInstance");
            app.getSharedPreferences("startup", android.content.Context.MODE_PRIVATE).edit().clear().commit();
        }
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class).setup());
        driver.runUntil(() -> driver.page() != null, "a first page");
        return driver;
    }

    /** Drops a singleton an earlier start made. */
    private static void forget(Class<?> type, String field) {
        try {
            java.lang.reflect.Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app past the guide and logs in as the given user, to the main screen. */
    public static AppDriver loggedIn(String user, String password) {
        AppDriver driver = start(false);
        driver.page(com.ralbelio.cloudoa.fragments.LoginFragment.class);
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

    /** Taps the bottom tab of the main screen with this name. */
    public void tab(String name) {
        View main = page(com.ralbelio.cloudoa.fragments.MainActivityFragment.class).getView();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottom_navigation_layout);
        // the pager scrolls to a tab's page as frames are drawn, which the host does not do: move it at once
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (find(tabs.getChildAt(i), name) != null) {
                ((android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(i, false);
            }
        }
        tapIn(() -> tabs, name);
    }

    /** Opens 我的 → 工作台, then the menu entries of these titles, one level after another. */
    public void workMenu(String... titles) {
        tab("我的");
        tap("工作台");
        for (String title : titles) {
            page(com.ralbelio.cloudoa.fragments.SubMenuFragment.class);
            tap(title);
        }
    }

    /**
     * Taps what shows this text on the page on top (waiting for it to show): its list row, or the nearest
     * view that takes clicks.
     */
    public void tap(String text) {
        tapIn(() -> page().getView(), text);
    }

    private void tapIn(java.util.function.Supplier<View> root, String text) {
        View[] found = new View[1];
        long scrollFrom = System.currentTimeMillis() + 1000;
        runUntil(() -> {
            found[0] = find(root.get(), text);
            if (found[0] == null && System.currentTimeMillis() > scrollFrom) {
                scrollDown(root.get()); // not on the screen for a while: swipe the lists up as a person would
            }
            return found[0] != null;
        }, "\"" + text + "\" to tap");
        View clickable = null;
        for (View v = found[0]; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                clickable = null;
                break;
            }
            if (v.hasOnClickListeners()) {
                clickable = v;
                break;
            }
            if (clickable == null && v.isClickable()) {
                clickable = v; // a view that handles its own clicks (a tab), unless one above listens
            }
        }
        if (clickable != null) {
            clickable.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view on the screen (shown and not scrolled away) that shows exactly this text. */
    public static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the screen shows this text (swiping the lists up when it does not come). */
    public void see(String text) {
        long scrollFrom = System.currentTimeMillis() + 1000;
        runUntil(() -> {
            boolean seen = screen().contains(text);
            if (!seen && System.currentTimeMillis() > scrollFrom) {
                scrollDown(page().getView());
            }
            return seen;
        }, "\"" + text + "\" on the screen");
    }

    /** The dialog shown last (null when none is showing). */
    public static android.app.Dialog dialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps what shows this text in the dialog shown last (waiting for it). */
    public void tapInDialog(String text) {
        tapIn(() -> dialog() == null ? null : dialog().getWindow().getDecorView(), text);
    }

    /** Types into the text field of the dialog shown last. */
    public void typeInDialog(String text) {
        runUntil(() -> dialog() != null, "a dialog");
        EditText field = first(dialog().getWindow().getDecorView(), EditText.class);
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of this class in the tree. */
    public static <T extends View> T first(View view, Class<T> type) {
        return first(view, type, v -> true);
    }

    /** The first view of this class in the tree that passes the test. */
    public static <T extends View> T first(View view, Class<T> type, java.util.function.Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Long-presses the row of a list on the page on top that shows this text (waiting for it). */
    public void longPress(String text) {
        View[] found = new View[1];
        runUntil(() -> (found[0] = find(page().getView(), text)) != null, "\"" + text + "\" to long-press");
        View row = found[0];
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls every list and scroll view in the tree on by half its height. */
    private static void scrollDown(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) view).scrollListBy(view.getHeight() / 2);
        } else if (view instanceof android.widget.ScrollView || view instanceof android.support.v4.widget.NestedScrollView
                || view instanceof android.support.v7.widget.RecyclerView) {
            view.scrollBy(0, view.getHeight() / 2);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollDown(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Taps what shows this text in the popup window shown last (waiting for it). */
    public void tapInPopup(String text) {
        tapIn(() -> {
            android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() ? popup.getContentView() : null;
        }, text);
    }

    /** The address the web view of the page on top loaded last (waiting for one). */
    public String webUrl() {
        android.webkit.WebView web = first(page().getView(), android.webkit.WebView.class, View::isShown);
        runUntil(() -> shadowOf(web).getLastLoadedUrl() != null, "a web page");
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The page the web view of the page on top shows, as the web view gets it (with its cookies). */
    public String webPage() {
        return web(webUrl(), null);
    }

    /**
     * Gets the page at url, or posts form (name=value&amp;..., URL-encoded) to it as a web page's form does, with
     * the web view's cookies; returns the answer page.
     */
    public static String web(String url, String form) {
        try {
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                http.setRequestProperty("Cookie", cookie);
            }
            if (form != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                http.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            try (java.io.InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(url, e);
        }
    }

    /** A form field for web(url, form): name=value, the value URL-encoded. */
    public static String field(String name, String value) {
        return name + "=" + java.net.URLEncoder.encode(value, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The row of a list on the page on top that shows this text (waiting for it; it may be scrolled away). */
    public View row(String text) {
        View[] found = new View[1];
        runUntil(() -> (found[0] = first(page().getView(), TextView.class, v -> v.isShown() && text.contentEquals(v.getText()))) != null,
                "a row showing \"" + text + "\"");
        View row = found[0];
        while (!(row.getParent() instanceof android.widget.AdapterView || row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Answers the activity the app started last for a result (a picker) with RESULT_OK and this data. */
    public void answer(Class<? extends android.app.Activity> started, android.content.Intent data) {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
        org.robolectric.shadows.ShadowActivity.IntentForResult[] next = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        runUntil(() -> (next[0] = shadow.peekNextStartedActivityForResult()) != null, started.getSimpleName());
        shadow.getNextStartedActivityForResult();
        if (!started.getName().equals(next[0].intent.getComponent().getClassName())) {
            throw new AssertionError("started " + next[0].intent + ", not " + started.getSimpleName());
        }
        shadow.receiveResult(next[0].intent, android.app.Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
