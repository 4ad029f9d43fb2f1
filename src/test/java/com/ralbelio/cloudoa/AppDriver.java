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
        if (!firstOpen) {
            StartUpHelper.getInstance(app).isFirstOpen();
        }
        // one device: every start of the app here runs on the same phone (the id the server binds users to)
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "host-device-1");
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class).setup());
        driver.runUntil(() -> driver.page() != null, "a first page");
        return driver;
    }

    /** Starts the app past the guide and logs in as the given user, to the main screen. */
    public static AppDriver loggedIn(String user, String password) {
        AppDriver driver = start(false);
        // the app may come up logged in (a login kept from an earlier run): that user logs out first
        driver.runUntil(() -> driver.page() instanceof com.ralbelio.cloudoa.fragments.LoginFragment
                || driver.page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment, "the login or main screen");
        if (driver.page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment) {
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
        android.app.Dialog dialog = shownDialog();
        View inDialog = dialog != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
        if (inDialog != null) {
            return inDialog;
        }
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
     * Taps a text a person sees: in the dialog on top while one shows, else on the page on top (the window
     * before there is a page). A list row gets its item click; another view the click of the nearest clickable view holding it.
     */
    public void tapText(String text) {
        runUntil(() -> {
            if (shownText(text) != null) {
                return true;
            }
            Fragment page = page();
            scrollLists(page != null && page.getView() != null ? page.getView() : activity.getWindow().getDecorView());
            return false;
        }, "\"" + text + "\" to tap");
        for (View v = shownText(text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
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

    /** Scrolls the shown lists on by half their height, as a person looks further down. */
    private static void scrollLists(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.support.v7.widget.RecyclerView && view.canScrollVertically(1)) {
            view.scrollBy(0, Math.max(1, view.getHeight() / 2));
        } else if (view instanceof android.widget.AbsListView && view.canScrollVertically(1)) {
            ((android.widget.AbsListView) view).scrollListBy(Math.max(1, view.getHeight() / 2));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scrollLists(group.getChildAt(i));
            }
        }
    }

    private View shownText(String text) {
        View found = null;
        android.app.Dialog dialog = shownDialog();
        if (dialog != null) {
            found = findText(dialog.getWindow().getDecorView(), text);
        }
        Fragment page = page();
        if (found != null || page == null || page.getView() == null) {
            return found != null ? found : findText(activity.getWindow().getDecorView(), text);
        }
        return findText(page.getView(), text);
    }

    /** The dialog shown last of those still showing, or null. */
    private static android.app.Dialog shownDialog() {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The texts of the dialog on top (the last shown that still shows), else "". */
    public static String dialogText() {
        android.app.Dialog dialog = shownDialog();
        if (dialog == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString().trim();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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

    /** Logs out the way a person does: 我的, 设置, 退出登录, confirmed; back to the login screen. */
    public void logout() {
        for (int i = 0; i < 10 && !(page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment); i++) {
            back();
        }
        tapText("我的");
        tapText("设置");
        runUntil(() -> view(R.id.tv_quit) != null, "the settings page");
        click(R.id.tv_quit);
        tapText(activity.getString(R.string.str_ok));
        runUntil(() -> page() instanceof com.ralbelio.cloudoa.fragments.LoginFragment, "the login screen");
    }

    /** The texts a person sees on the page on top only, top to bottom. */
    public String pageText() {
        StringBuilder out = new StringBuilder();
        Fragment page = page();
        if (page != null && page.getView() != null) {
            collect(page.getView(), out);
        }
        return out.toString().trim();
    }

    /**
     * Ends this run of the app (call it at the end of a test): the activity is finished and destroyed, so its
     * receivers and listeners do not outlive the test and answer the next test's broadcasts; the process-wide
     * cookie store its web pages set up goes with it.
     */
    public void close() {
        if (!activity.isDestroyed()) {
            activity.finish();
            controller.pause().stop().destroy();
        }
        java.net.CookieHandler.setDefault(null);
    }

    /**
     * A session on the server for another user, logged in through the server's API as the app logs in
     * (timestamp, then the doubly hashed password): the cookie "JSESSIONID=...". The requests keep out of the
     * app's cookie store.
     */
    public static String serverSession(String user, String password) throws java.io.IOException {
        java.net.http.HttpResponse<String> stamp = send(java.net.http.HttpRequest.newBuilder(
                java.net.URI.create(com.ralbelio.cloudoa.utils.Comments.getHost() + "base/authoriza/login/getTimestamp.htm")));
        String timestamp = new org.codehaus.jackson.map.ObjectMapper().readTree(stamp.body()).get("data").getTextValue();
        java.util.Map<String, String> form = new java.util.LinkedHashMap<>();
        form.put("userCode", user);
        form.put("password", com.ralbelio.encrypt.MD5.getMD5(com.ralbelio.encrypt.MD5.getMD5(password) + timestamp));
        String cookie = send(formRequest(null, "base/authoriza/loginExt/userLoginPhone.htm", form))
                .headers().firstValue("Set-Cookie").orElseThrow(() -> new AssertionError("no session for " + user));
        return cookie.split(";")[0];
    }

    /** POSTs a form (as a web page or the app does) to host + path with the cookie; the answer's body. */
    public static String postForm(String cookie, String path, java.util.Map<String, String> form) throws java.io.IOException {
        return send(formRequest(cookie, path, form)).body();
    }

    private static java.net.http.HttpRequest.Builder formRequest(String cookie, String path, java.util.Map<String, String> form) {
        StringBuilder body = new StringBuilder();
        for (java.util.Map.Entry<String, String> field : form.entrySet()) {
            body.append(body.length() == 0 ? "" : "&")
                    .append(java.net.URLEncoder.encode(field.getKey(), java.nio.charset.StandardCharsets.UTF_8)).append('=')
                    .append(java.net.URLEncoder.encode(field.getValue(), java.nio.charset.StandardCharsets.UTF_8));
        }
        java.net.http.HttpRequest.Builder request = java.net.http.HttpRequest.newBuilder(
                java.net.URI.create(com.ralbelio.cloudoa.utils.Comments.getHost() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(java.net.http.HttpRequest.BodyPublishers.ofString(body.toString()));
        return cookie == null ? request : request.header("Cookie", cookie);
    }

    private static java.net.http.HttpResponse<String> send(java.net.http.HttpRequest.Builder request) throws java.io.IOException {
        try {
            return java.net.http.HttpClient.newHttpClient().send(request.build(),
                    java.net.http.HttpResponse.BodyHandlers.ofString(java.nio.charset.StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new java.io.IOException(e);
        }
    }
}
