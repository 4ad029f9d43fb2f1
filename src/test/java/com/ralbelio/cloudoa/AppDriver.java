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

    /** Waits for a page of the class on top, and for its first answers, and returns it. */
    public <T extends Fragment> T page(Class<T> type) {
        runUntil(() -> type.isInstance(page()) && page().getView() != null, type.getSimpleName());
        settle();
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
     * Taps the text a person sees (in the dialog on top when one shows, else on the page): a row
     * of a list as the list's item click, otherwise the nearest clickable view that holds it.
     */
    public void tap(String text) {
        runUntil(() -> findText(text) != null || scrollTo(text), "\"" + text + "\" on the screen");
        for (View at = findText(text); at != null; ) {
            android.view.ViewParent parent = at.getParent();
            if (parent instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (at.isClickable()) {
                at.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            at = parent instanceof View ? (View) parent : null;
        }
        throw new AssertionError("nothing to tap holds \"" + text + "\"; screen: " + screen());
    }

    /** The visible view showing exactly this text: in the dialog on top, else on the page on top. */
    public View findText(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View found = findText(dialog.getWindow().getDecorView(), text);
            if (found != null) {
                return found;
            }
        }
        Fragment page = page();
        return findText(page != null && page.getView() != null ? page.getView() : activity.getWindow().getDecorView(), text);
    }

    /** Scrolls the lists of the page, as a person would, until a row shows the text; false when none does. */
    private boolean scrollTo(String text) {
        Fragment page = page();
        List<android.support.v7.widget.RecyclerView> lists = new java.util.ArrayList<>();
        collectLists(page != null && page.getView() != null ? page.getView() : activity.getWindow().getDecorView(), lists);
        for (android.support.v7.widget.RecyclerView list : lists) {
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            for (int i = 0; i < count; i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                if (findText(text) != null) {
                    return true;
                }
            }
        }
        return false;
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

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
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

    /** Opens a menu of 工作台 (tab 我的) and the entries below it, e.g. openWork("会议", "会议日历"). */
    public void openWork(String... entries) {
        tap("我的");
        java.util.List<String> path = new java.util.ArrayList<>();
        path.add("工作台");
        path.addAll(java.util.Arrays.asList(entries));
        for (String entry : path) {
            Fragment before = page();
            tap(entry);
            runUntil(() -> page() != before && page().getView() != null, "the page of " + entry);
        }
    }

    /** Closes the pages above the main screen, logs out (我的, 设置, 退出登录) and logs in as another user. */
    public void switchUser(String user, String password) {
        activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        runUntil(() -> page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment, "the main screen");
        tap("我的");
        tap("设置");
        tap("退出登录");
        tap("确定");
        page(com.ralbelio.cloudoa.fragments.LoginFragment.class);
        login(user, password);
        runUntil(() -> page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment, "the main screen");
    }

    /** The title bar of the page on top (its right buttons open what the page offers). */
    public com.ralbelio.base.widget.CustomeHeader header() {
        List<View> found = new java.util.ArrayList<>();
        collectHeaders(page().getView(), found);
        return (com.ralbelio.base.widget.CustomeHeader) found.get(0);
    }

    private static void collectHeaders(View view, List<View> out) {
        if (view instanceof com.ralbelio.base.widget.CustomeHeader) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectHeaders(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of the page on top only, as screen() gives them. */
    public String pageScreen() {
        StringBuilder out = new StringBuilder();
        collect(page().getView(), out);
        return out.toString().trim();
    }

    /** Waits until the page shows exactly this text, scrolling its lists as a person would. */
    public void see(String text) {
        runUntil(() -> findText(text) != null || scrollTo(text), "\"" + text + "\" on the screen");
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

    /** Taps what shows the text on the screen: the row of a list holding it, or the nearest view that takes clicks. */
    public void clickText(String text) {
        int[] direction = {1};
        runUntil(() -> {
            if (findOnScreen(text) != null) {
                return true;
            }
            if (!scroll(activity.getWindow().getDecorView(), direction[0])) {
                direction[0] = -direction[0];
            }
            return false;
        }, "\"" + text + "\" on the screen");
        tap(findOnScreen(text));
    }

    /** The view showing the text: on the page on top first, then anywhere on the screen. */
    private TextView findOnScreen(String text) {
        TextView found = page() != null && page().getView() != null ? find(page().getView(), text) : null;
        return found != null ? found : find(activity.getWindow().getDecorView(), text);
    }

    /** Scrolls the lists on the screen a little, down (1) or up (-1), as a person looking for an entry; false when none moved. */
    private static boolean scroll(View view, int direction) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof RecyclerView || view instanceof android.widget.AbsListView || view instanceof android.widget.ScrollView) {
            if (!view.canScrollVertically(direction)) {
                return false;
            }
            if (view instanceof android.widget.AbsListView) {
                ((android.widget.AbsListView) view).scrollListBy(direction * view.getHeight() / 2);
            } else {
                view.scrollBy(0, direction * view.getHeight() / 2);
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

    /** Taps what shows the text in the dialog on top (e.g. its 确定 button). */
    public void clickInDialog(String text) {
        runUntil(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, "a dialog with \"" + text + "\"");
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(find(dialog.getWindow().getDecorView(), text));
    }

    private void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            if (v.hasOnClickListeners() || v.getParent() instanceof RecyclerView) {
                v.performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** Taps this view as a person does: the row of a list holding it, or the nearest view that takes clicks (text names it in messages). */
    public void tap(View found, String text) {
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

    /** The dialog shown last (null when none is showing). */
    public static android.app.Dialog dialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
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
        View[] found = new View[1];
        runUntil(() -> (found[0] = findShown(page().getView(), text)) != null, "\"" + text + "\" to long-press");
        View row = found[0];
        while (!(row.getParent() instanceof android.widget.AdapterView || row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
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

    /** Taps the bottom tab of the main screen with this name. */
    public void tab(String name) {
        View main = page(com.ralbelio.cloudoa.fragments.MainActivityFragment.class).getView();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottom_navigation_layout);
        // the pager scrolls to a tab's page as frames are drawn, which the host does not do: move it at once
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (findShown(tabs.getChildAt(i), name) != null) {
                ((android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(i, false);
            }
        }
        tapIn(() -> tabs, name);
    }

    private void tapIn(java.util.function.Supplier<View> root, String text) {
        View[] found = new View[1];
        long scrollFrom = System.currentTimeMillis() + 1000;
        runUntil(() -> {
            found[0] = findShown(root.get(), text);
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

    /** Taps what shows this text in the dialog shown last (waiting for it). */
    public void tapInDialog(String text) {
        tapIn(() -> dialog() == null ? null : dialog().getWindow().getDecorView(), text);
    }

    /** Taps what shows this text in the popup window shown last (waiting for it). */
    public void tapInPopup(String text) {
        tapIn(() -> {
            android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() ? popup.getContentView() : null;
        }, text);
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

    /** Opens 我的 → 工作台, then the menu entries of these titles, one level after another. */
    public void workMenu(String... titles) {
        tab("我的");
        press("工作台");
        for (String title : titles) {
            page(com.ralbelio.cloudoa.fragments.SubMenuFragment.class);
            press(title);
        }
    }

    /**
     * Taps what shows this text on the page on top (waiting for it to show): its list row, or the nearest
     * view that takes clicks.
     */
    public void press(String text) {
        tapIn(() -> page().getView(), text);
    }

    /** Waits until the screen shows this text (swiping the lists up when it does not come). */
    public void waitSee(String text) {
        long scrollFrom = System.currentTimeMillis() + 1000;
        runUntil(() -> {
            boolean seen = screen().contains(text);
            if (!seen && System.currentTimeMillis() > scrollFrom) {
                scrollDown(page().getView());
            }
            return seen;
        }, "\"" + text + "\" on the screen");
    }

    /** The first view on the screen (shown and not scrolled away) that shows exactly this text. */
    public static View findShown(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list on the page on top that shows this text (waiting for it; it may be scrolled away). */
    public View listRow(String text) {
        View[] found = new View[1];
        runUntil(() -> (found[0] = first(page().getView(), TextView.class, v -> v.isShown() && text.contentEquals(v.getText()))) != null,
                "a row showing \"" + text + "\"");
        View row = found[0];
        while (!(row.getParent() instanceof android.widget.AdapterView || row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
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
        android.app.Dialog dialog = shownDialog();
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

    /** POSTs a form (as a web page or the app does) to host + path with the cookie; the answer's body. */
    public static String postForm(String cookie, String path, java.util.Map<String, String> form) throws java.io.IOException {
        return send(formRequest(cookie, path, form)).body();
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

    // ---- the documents and profile areas' hands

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

    /** Waits for a shown fragment of the class, wherever it is (a tab, a page inside a page), and returns it. */
    public <T extends Fragment> T shown(Class<T> type) {
        Fragment[] found = new Fragment[1];
        runUntil(() -> (found[0] = shownIn(activity.getSupportFragmentManager(), type)) != null, type.getSimpleName());
        settle();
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

    /** Waits for a shown view with the text (as waitText) and returns it. */
    public View viewWithText(String text) {
        waitText(text);
        return findShownIn(text);
    }

    /**
     * Waits until a shown view shows the text (the whole text of a TextView), scrolling the lists of
     * the page on top down meanwhile, as a person looks for a row further down.
     */
    public void waitText(String text) {
        runUntil(() -> findShownIn(text) != null || scrollListsIn(page() == null ? null : page().getView()), "the text " + text);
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

    /** Taps the bottom tab of the main screen with the given name. */
    public void tabNamed(String name) {
        runUntil(() -> activity.findViewById(R.id.bottom_navigation_layout) != null, "the main screen");
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.bottom_navigation_layout);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (findIn(tabs.getChildAt(i), name) != null) {
                tabs.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tab " + name + "; screen: " + screen());
    }

    /**
     * Taps what shows the text, as a person does: the view itself or its nearest tappable parent,
     * or the row of a list or grid it sits in. Waits for the text first.
     */
    public void clickOnText(String text) {
        waitText(text);
        View view = findShownIn(text);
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

    /** Logs out as a person does (我的 → 设置 → 退出登录 → 确定) and waits for the login screen. */
    public void logoutHere() {
        activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        tabNamed("我的");
        clickOnText("设置");
        page(com.ralbelio.cloudoa.fragments.MySetFragment.class);
        clickOnText("退出登录");
        clickOnText("确定");
        page(com.ralbelio.cloudoa.fragments.LoginFragment.class);
    }

    private static View findIn(View view, String text) {
        return findIn(view, text, null);
    }

    private static View findIn(View view, String text, java.util.Set<View> covered) {
        if (!view.isShown() || covered != null && covered.contains(view)) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findIn(group.getChildAt(i), text, covered);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The shown view with the text: first in the dialog on top, then on the page on top, then in the
     * rest of the window that the page does not cover (overlays drawn over the activity); the main
     * screen and the pages under the page on top are covered.
     */
    private View findShownIn(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? findIn(dialog.getWindow().getDecorView(), text, null) : null;
        Fragment page = page();
        if (found == null && page != null && page.getView() != null) {
            found = findIn(page.getView(), text, null);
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
            found = findIn(activity.getWindow().getDecorView(), text, covered);
        }
        return found;
    }

    /** Scrolls each shown list (RecyclerView, ListView, GridView) under the view down by half its height; always false. */
    private static boolean scrollListsIn(View view) {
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
                scrollListsIn(group.getChildAt(i));
            }
        }
        return false;
    }

    // ---- the approvals and signature areas' hands

    /** Taps the text inside the view of this id on the page on top (a button bar, a list), waiting for it. */
    public void tapIn(int containerId, String text) {
        tapIn(() -> view(containerId), text);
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
