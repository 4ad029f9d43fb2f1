package com.ralbelio.cloudoa;

import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import com.ralbelio.base.helper.StartUpHelper;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import oaserver.OaServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for tests and the launcher: the stub server on this machine, MainActivity started as the
 * launcher starts it, the main looper run while the app's background work goes on, and a person's taps and typing.
 */
public final class AppDriver {

    private static final long TIMEOUT_MS = 30_000;
    /** The app the last test started, in this process. */
    private static AppDriver last;

    /** This phone's IMEI: one device in every test and run, as a person keeps one phone. */
    public static final String IMEI = "860000000000100";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /** The pages (of the main and child containers) that came on screen, in order. */
    public final List<Class<?>> shown = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Takes the activity before it is created, so that its first pages are seen too. */
    private AppDriver(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                shown.add(f.getClass());
            }
        }, false);
        controller.setup();
    }

    /** Starts the app; unless firstOpen, as on any start after the first (the guide was seen). */
    public static AppDriver start(boolean firstOpen) {
        OaServer.ensureStarted();
        // a second start within one test is the same process (its application is made); a test's first is a new one
        boolean newProcess = RuntimeEnvironment.application == null;
        if (newProcess) {
            forgetLastRun(null);
        }
        Application app = RuntimeEnvironment.getApplication(); // made here (LazyApplication ON): a new process's start
        if (newProcess) {
            forgetLastRun(app);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // the test device's storage card is in (downloads go there, not to the host's /system)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        if (!firstOpen) {
            StartUpHelper.getInstance(app).isFirstOpen();
        }
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class));
        last = driver;
        driver.runUntil(() -> driver.page() != null, "a first page");
        return driver;
    }

    /**
     * Tests share one process: what the last test's run left in the app's memory goes, the way the secret-code
     * reset clears it (SecretCodeReceiver), so that each start is a new process's start.
     */
    private static void forgetLastRun(Application app) {
        if (last == null) {
            return;
        }
        if (app == null) {
            com.ralbelio.base.utils.network.httplibslc.HttpRequest.JSESSIONID = null;
            try {
                // the IM SDK's listeners belong to the last run; its poll stops with the logout
                com.tencent.imsdk.TIMManager im = com.tencent.imsdk.TIMManager.getInstance();
                java.lang.reflect.Field listeners = im.getClass().getDeclaredField("messageListeners");
                listeners.setAccessible(true);
                ((java.util.List<?>) listeners.get(im)).clear();
                java.lang.reflect.Field userConfig = im.getClass().getDeclaredField("userConfig");
                userConfig.setAccessible(true);
                userConfig.set(im, new com.tencent.imsdk.TIMUserConfig());
                im.logout(null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // A new process has none of the last one's objects: before the application is made, the app's singletons
        // and static lists go; after it, static contexts taken from the last application take the new one.
        try {
            java.nio.file.Path root = java.nio.file.Paths.get("target/classes");
            try (java.util.stream.Stream<java.nio.file.Path> files = java.util.stream.Stream.concat(
                    java.nio.file.Files.walk(root.resolve("com/ralbelio")),
                    java.util.stream.Stream.of(root.resolve("android/support/v4/content/LocalBroadcastManager.class")))) {
                for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                    String name = root.relativize(file).toString();
                    if (!name.endsWith(".class") || name.endsWith("/R.class") || name.contains("/R$")) {
                        continue;
                    }
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                            MainActivity.class.getClassLoader());
                    for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        if (!java.lang.reflect.Modifier.isStatic(mod) || field.getType().isPrimitive()) {
                            continue;
                        }
                        field.setAccessible(true);
                        boolean context = android.content.Context.class.isAssignableFrom(field.getType());
                        if (app == null && !java.lang.reflect.Modifier.isFinal(mod)
                                && (field.getType() == type || (context && !Application.class.isAssignableFrom(type)))) {
                            field.set(null, null);
                        } else if (app == null && (java.util.Collection.class.isAssignableFrom(field.getType())
                                || java.util.Map.class.isAssignableFrom(field.getType()))) {
                            Object value = field.get(null);
                            if (value instanceof java.util.Collection) {
                                ((java.util.Collection<?>) value).clear();
                            } else if (value instanceof java.util.Map) {
                                ((java.util.Map<?, ?>) value).clear();
                            }
                        } else if (app != null && context && !java.lang.reflect.Modifier.isFinal(mod)
                                && field.get(null) == null && field.getType().isInstance(app)) {
                            field.set(null, app);
                        }
                    }
                }
            }
        } catch (Exception | LinkageError e) {
            throw new AssertionError("cannot start a new process", e);
        }
    }

    /** Starts the app past the guide and logs in as the given user, to the main screen. */
    public static AppDriver loggedIn(String user, String password) {
        AppDriver driver = atLogin();
        driver.login(user, password);
        driver.runUntil(() -> driver.page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment, "the main screen");
        return driver;
    }

    /** Types the user and password into the login screen and taps 登录. */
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

    /** Waits until no request of the app's JsonLoader is on its way and the main thread has nothing left to do. */
    public void settle() {
        java.util.concurrent.ThreadPoolExecutor workers = ReflectionHelpers.getStaticField(
                com.ralbelio.base.utils.network.jsonpaser.JsonLoader.class, "WORKERS");
        runUntil(() -> workers.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle(), "the app's requests");
    }

    /** The page on top: the last child page, or the page in the main container. */
    public Fragment page() {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment child = fm.findFragmentById(R.id.common_child_container);
        return child != null && child.isVisible() ? child : fm.findFragmentById(R.id.main_container);
    }

    /** Waits for a page of the class on top, or shown inside the page on top (a tab, a page inside a page), and for its first answers, and returns it. */
    public <T extends Fragment> T page(Class<T> type) {
        Fragment[] found = new Fragment[1];
        runUntil(() -> {
            Fragment page = page();
            if (page == null || page.getView() == null) {
                return false;
            }
            found[0] = type.isInstance(page) ? page : shownIn(activity.getSupportFragmentManager(), type, page.getView());
            return found[0] != null;
        }, type.getSimpleName());
        settle();
        return type.cast(found[0]);
    }

    /** The first fragment of the type shown within the view (its own view inside it), in this manager or below. */
    private static Fragment shownIn(FragmentManager fm, Class<?> type, View within) {
        for (Fragment f : fm.getFragments()) {
            if (f == null || !f.isAdded() || f.isHidden() || f.getView() == null || !f.getView().isShown()) {
                continue;
            }
            if (type.isInstance(f)) {
                for (View v = f.getView(); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    if (v == within) {
                        return f;
                    }
                }
            }
            Fragment inner = shownIn(f.getChildFragmentManager(), type, within);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The view of this id: in the dialog on top, else on the page on top, else in the window. */
    public View view(int id) {
        android.app.Dialog dialog = dialog();
        View inDialog = dialog != null ? dialog.getWindow().getDecorView().findViewById(id) : null;
        if (inDialog != null) {
            return inDialog;
        }
        Fragment page = page();
        View found = page != null && page.getView() != null ? page.getView().findViewById(id) : null;
        return found != null ? found : activity.findViewById(id);
    }

    /** Types the text into the field of this id (as view finds it). */
    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Taps the view of this id (as view finds it). */
    public void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the back key. */
    public void back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast shown. */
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
     * Taps the text a person sees (in the dialog on top while one shows, else on the page on top, else in what is
     * drawn over the window), waiting for it and scrolling the page's lists meanwhile: a row of a list gets the
     * list's item click, another view the click of the nearest view holding it that takes clicks.
     */
    public void tap(String text) {
        tap(waitFor(this::pageRoot, () -> findText(text), text), text);
    }

    /** Taps the text inside the view of this id on the page on top (a button bar, a list), waiting for it. */
    public void tapIn(int containerId, String text) {
        tap(waitFor(() -> view(containerId), () -> findText(view(containerId), text, false), text), text);
    }

    /** Taps what shows this text in the dialog, popup window or action sheet drawn over the page (waiting for it). */
    public void tapInDialog(String text) {
        tap(waitFor(() -> dialog() == null ? null : dialog().getWindow().getDecorView(), () -> findOver(text), text), text);
    }

    /** Taps this view as a person does: the row of a list holding it, or the nearest view that takes clicks (text names it in messages). */
    public void tap(View found, String text) {
        if (found == null) {
            throw new AssertionError("no '" + text + "' on " + screen());
        }
        View clickable = null;
        for (View v = found; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (v.hasOnClickListeners()) {
                clickable = v;
                break;
            }
            if (v.getParent() instanceof RecyclerView) {
                clickable = clickable != null ? clickable : v; // a recycler row takes its click itself
                break;
            }
            if (clickable == null && v.isClickable()) {
                clickable = v; // a view that handles its own clicks (a tab), unless one above listens
            }
        }
        if (clickable == null) {
            throw new AssertionError("'" + text + "' cannot be tapped on " + screen());
        }
        clickable.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a view a person sees shows exactly this text (as findText), scrolling the page's lists meanwhile; returns it. */
    public View see(String text) {
        return waitFor(this::pageRoot, () -> findText(text), text);
    }

    /** The row of a list on the page on top that shows this text (waiting for it, scrolling the lists meanwhile). */
    public View row(String text) {
        View row = waitFor(this::pageRoot, () -> page() == null ? null : findText(page().getView(), text, false), text);
        while (!(row.getParent() instanceof AdapterView || row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Whether the page on top shows this text. */
    public boolean shows(String text) {
        return page() != null && findText(page().getView(), text, false) != null;
    }

    /**
     * The view a person sees showing exactly this text: in the dialog on top, else on the page on top, else in the
     * rest of the window that the page does not cover (overlays drawn over the activity); null when none.
     */
    public View findText(String text) {
        Dialog dialog = dialog();
        View found = dialog != null ? findText(dialog.getWindow().getDecorView(), text, false) : null;
        Fragment page = page();
        if (found == null && page != null && page.getView() != null) {
            found = findText(page.getView(), text, false);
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
            found = findText(activity.getWindow().getDecorView(), text, false, covered);
        }
        return found;
    }

    /** The view showing this text in the dialog on top, else in the popup window shown last, else in an action sheet over the pages. */
    private View findOver(String text) {
        Dialog dialog = dialog();
        View found = dialog != null ? findText(dialog.getWindow().getDecorView(), text, false) : null;
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (found == null && popup != null && popup.isShowing()) {
            found = findText(popup.getContentView(), text, false);
        }
        if (found == null) {
            java.util.Set<View> pages = new java.util.HashSet<>();
            pages.add(activity.findViewById(R.id.main_container));
            pages.add(activity.findViewById(R.id.common_child_container));
            found = findText(activity.getWindow().getDecorView(), text, true, pages);
        }
        return found;
    }

    /** The first (or last) view under root a person sees whose whole text is this: one on the screen before one scrolled away; or null. */
    public static TextView findText(View root, String text, boolean last) {
        return findText(root, text, last, java.util.Collections.emptySet());
    }

    private static TextView findText(View root, String text, boolean last, java.util.Set<View> covered) {
        TextView found = findText(root, text, last, covered, true);
        return found != null ? found : findText(root, text, last, covered, false);
    }

    private static TextView findText(View view, String text, boolean last, java.util.Set<View> covered, boolean onScreen) {
        if (view == null || view.getVisibility() != View.VISIBLE || covered.contains(view)
                || onScreen && !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int n = 0; n < group.getChildCount(); n++) {
                TextView found = findText(group.getChildAt(last ? group.getChildCount() - 1 - n : n), text, last, covered, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the page on top (the window before there is a page). */
    private View pageRoot() {
        Fragment page = page();
        return page != null && page.getView() != null ? page.getView() : activity.getWindow().getDecorView();
    }

    /**
     * Waits for the view the finder gives, scrolling the lists under the scrolled view meanwhile as a person looks
     * for an entry: each recycler list row by row, then every list down by half its height, and up again at the end.
     */
    private View waitFor(java.util.function.Supplier<View> scrolled, java.util.function.Supplier<View> finder, String text) {
        View[] found = new View[1];
        int[] direction = {1};
        runUntil(() -> {
            if ((found[0] = finder.get()) != null) {
                return true;
            }
            View root = scrolled.get();
            if (root == null) {
                return false;
            }
            List<RecyclerView> lists = new java.util.ArrayList<>();
            collectLists(root, lists);
            for (RecyclerView list : lists) {
                int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
                for (int i = 0; i < count; i++) {
                    list.scrollToPosition(i);
                    shadowOf(Looper.getMainLooper()).idle();
                    if ((found[0] = finder.get()) != null) {
                        return true;
                    }
                }
            }
            if (!scroll(root, direction[0])) {
                direction[0] = -direction[0];
            }
            return false;
        }, "\"" + text + "\" on the screen");
        return found[0];
    }

    /** Scrolls the lists under the view a little, down (1) or up (-1); false when none moved. */
    private static boolean scroll(View view, int direction) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof RecyclerView || view instanceof android.widget.AbsListView || view instanceof android.widget.ScrollView
                || view instanceof android.support.v4.widget.NestedScrollView) {
            if (!view.canScrollVertically(direction)) {
                return false;
            }
            if (view instanceof android.widget.AbsListView) {
                ((android.widget.AbsListView) view).scrollListBy(direction * Math.max(1, view.getHeight() / 2));
            } else {
                view.scrollBy(0, direction * Math.max(1, view.getHeight() / 2));
            }
            return true;
        }
        boolean moved = false;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                moved |= scroll(group.getChildAt(i), direction);
            }
        }
        return moved;
    }

    /** The dialog shown last of those still showing, or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Taps the bottom tab of the main screen with this name. */
    public void tab(String name) {
        runUntil(() -> activity.findViewById(R.id.bottom_navigation_layout) != null, "the main screen");
        View main = activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottom_navigation_layout);
        // the pager scrolls to a tab's page as frames are drawn, which the host does not do: move it at once
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (findText(tabs.getChildAt(i), name, false) != null) {
                ((android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(i, false);
            }
        }
        tap(waitFor(() -> tabs, () -> findText(tabs, name, false), name), name);
    }

    /** Opens 我的 → 工作台, then the menu entries of these titles one level after another, each to its page. */
    public void workMenu(String... titles) {
        tab("我的");
        List<String> path = new java.util.ArrayList<>();
        path.add("工作台");
        path.addAll(java.util.Arrays.asList(titles));
        for (String entry : path) {
            Fragment before = page();
            tap(entry);
            runUntil(() -> page() != before && page().getView() != null, "the page of " + entry);
        }
    }

    /** Logs out the way a person does: back to the main screen, 我的, 设置, 退出登录, confirmed; waits for the login screen. */
    public void logout() {
        for (int i = 0; i < 10 && !(page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment); i++) {
            back();
        }
        tab("我的");
        tap("设置");
        page(com.ralbelio.cloudoa.fragments.MySetFragment.class);
        tap("退出登录");
        tapInDialog("确定");
        page(com.ralbelio.cloudoa.fragments.LoginFragment.class);
    }

    /** Logs out (as logout) and logs in as another user, to the main screen. */
    public void switchUser(String user, String password) {
        logout();
        login(user, password);
        runUntil(() -> page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment, "the main screen");
    }

    private static void collectLists(View view, List<android.support.v7.widget.RecyclerView> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.support.v7.widget.RecyclerView) {
            out.add((android.support.v7.widget.RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The title bar of the page on top (its right buttons open what the page offers). */
    public com.ralbelio.base.widget.CustomeHeader header() {
        return first(page().getView(), com.ralbelio.base.widget.CustomeHeader.class);
    }

    /** Starts the app past the guide at the login screen; a login the app still holds from before is logged out through the app. */
    public static AppDriver atLogin() {
        AppDriver driver = start(false);
        driver.runUntil(() -> driver.page() instanceof com.ralbelio.cloudoa.fragments.LoginFragment
                || driver.page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment
                || driver.page() instanceof com.ralbelio.cloudoa.fragments.SetDeviceIdFragment, "the login or main screen");
        if (!(driver.page() instanceof com.ralbelio.cloudoa.fragments.LoginFragment)) {
            com.ralbelio.cloudoa.account.LoginCtrller.logout();
        }
        driver.page(com.ralbelio.cloudoa.fragments.LoginFragment.class);
        return driver;
    }

    /** Starts the activity that the app last asked the system to start (e.g. from a receiver), as the system does. */
    public static AppDriver startedActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("the app started no activity");
        }
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class, intent));
        driver.runUntil(() -> driver.page() != null, "a first page");
        return driver;
    }


    // ---- the office areas' hands (cloud disk, notices, daily logs, tasks, archives)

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

    /** A form field for web(url, form): name=value, the value URL-encoded. */
    public static String field(String name, String value) {
        return name + "=" + java.net.URLEncoder.encode(value, java.nio.charset.StandardCharsets.UTF_8);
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

    /** Long-presses the row of a list (or recycler list) on the page on top that shows this text (waiting for it). */
    public void longPress(String text) {
        View row = row(text);
        if (row.getParent() instanceof RecyclerView) { // a recycler row takes the long press itself
            row.performLongClick();
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the text field of the dialog shown last. */
    public void typeInDialog(String text) {
        runUntil(() -> dialog() != null, "a dialog");
        EditText field = first(dialog().getWindow().getDecorView(), EditText.class);
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The page the web view of the page on top shows, as the web view gets it (with its cookies). */
    public String webPage() {
        return web(webUrl(), null);
    }

    /** The address the web view of the page on top loaded last (waiting for the web view and a page in it). */
    public String webUrl() {
        java.util.function.Supplier<android.webkit.WebView> web = () -> first(page().getView(), android.webkit.WebView.class, View::isShown);
        runUntil(() -> web.get() != null && shadowOf(web.get()).getLastLoadedUrl() != null, "a web page");
        return shadowOf(web.get()).getLastLoadedUrl();
    }

    // ---- the location and attendance areas' hands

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

    /** The texts of the dialog on top (the last shown that still shows), else "". */
    public static String dialogText() {
        android.app.Dialog dialog = dialog();
        if (dialog == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString().trim();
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

    /** The texts a person sees on the page on top only, top to bottom. */
    public String pageText() {
        StringBuilder out = new StringBuilder();
        Fragment page = page();
        if (page != null && page.getView() != null) {
            collect(page.getView(), out);
        }
        return out.toString().trim();
    }

    /** POSTs a form (as a web page or the app does) to host + path with the cookie; the answer's body. */
    public static String postForm(String cookie, String path, java.util.Map<String, String> form) throws java.io.IOException {
        return send(formRequest(cookie, path, form)).body();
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

    // ---- the documents and profile areas' hands

    /**
     * Turns the wheel of the dialog on top with a slow drag until the item is in its middle, as a
     * person picks from a wheel list (the dialog's confirm button is tapped separately).
     */
    public void wheelTo(String item) {
        android.app.Dialog dialog = dialog();
        com.ralbelio.cloudoa.widget.wheelview.WheelView wheel = first(dialog.getWindow().getDecorView(), com.ralbelio.cloudoa.widget.wheelview.WheelView.class);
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

    // ---- the approvals and signature areas' hands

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

    /** Runs the activity of this class that the app's activity last started (a screen of its own above the main one). */
    public <T extends android.app.Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("the app did not start " + type.getSimpleName() + " but " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the item at this position of the list or grid with this id on the page on top (a cell without text). */
    public void clickRow(int listId, int position) {
        View list = view(listId);
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            runUntil(() -> adapterView.getChildCount() > position - adapterView.getFirstVisiblePosition(), "row " + position);
            View item = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            adapterView.performItemClick(item, position, adapterView.getItemIdAtPosition(position));
        } else {
            RecyclerView recycler = (RecyclerView) list;
            recycler.scrollToPosition(position);
            runUntil(() -> recycler.findViewHolderForAdapterPosition(position) != null, "row " + position);
            recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls a pull-to-refresh list down: its refresh listener hears of it as at the end of the gesture. */
    public void pullDown(int swipeRefreshLayoutId) {
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                view(swipeRefreshLayoutId), "mListener")).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
