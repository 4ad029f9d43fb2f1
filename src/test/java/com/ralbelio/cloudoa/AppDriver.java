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
    /** The app the last test started, in this process. */
    private static AppDriver last;

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private AppDriver(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Starts the app; unless firstOpen, as on any start after the first (the guide was seen). */
    public static AppDriver start(boolean firstOpen) {
        OaServer.ensureStarted();
        forgetLastRun(null);
        Application app = RuntimeEnvironment.getApplication(); // made here (LazyApplication ON): a new process's start
        forgetLastRun(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        if (!firstOpen) {
            StartUpHelper.getInstance(app).isFirstOpen();
        }
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class).setup());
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
}
