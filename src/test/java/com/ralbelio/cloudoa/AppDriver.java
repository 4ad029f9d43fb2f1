package com.ralbelio.cloudoa;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbelio.base.helper.StartUpHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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
        // a new process's local broadcasts: the pages of an earlier test's activity hear them no more
        try {
            java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        if (!firstOpen) {
            StartUpHelper.getInstance(app).isFirstOpen();
        } else {
            try { // a fresh install: the helper reads this test's (empty) preferences, not an earlier test's
                java.lang.reflect.Field instance = StartUpHelper.class.getDeclaredField("sInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // one device for the whole run, as a phone keeps its id: the server binds it at the first login
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-host");
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class).setup());
        driver.runUntil(() -> driver.page() != null, "a first page");
        return driver;
    }

    /** Starts the app past the guide and logs in as the given user, to the main screen. */
    public static AppDriver loggedIn(String user, String password) {
        AppDriver driver = start(false);
        // an earlier test of this run left a session in memory: the app goes straight to the main screen
        driver.runUntil(() -> driver.page() instanceof com.ralbelio.cloudoa.fragments.LoginFragment
                || driver.page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment, "the login or main screen");
        if (driver.page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment) {
            com.ralbelio.cloudoa.account.LoginInfoBean current = com.ralbelio.cloudoa.account.LoginResult.getInstance().getLoginData();
            if (current != null && user.equals(current.getUserCode())
                    && (current.getUserId() + current.getTxType()).equals(com.ralbelio.tim.TAccountManager.getLoginUser())) {
                return driver; // the same user, in the IM too
            }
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

    /** The visible text view on the screen showing exactly this text (the one drawn on top), or null. */
    public TextView findText(String text) {
        Fragment child = activity.getSupportFragmentManager().findFragmentById(R.id.common_child_container);
        View covered = child != null && child.isVisible() ? activity.findViewById(R.id.main_container) : null;
        return findText(activity.getWindow().getDecorView(), text, covered);
    }

    private static TextView findText(View view, String text) {
        return findText(view, text, null);
    }

    /** Leaves out the covered view: the main screen under a child page. */
    private static TextView findText(View view, String text, View covered) {
        if (view.getVisibility() != View.VISIBLE || view == covered) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())
                && view.getGlobalVisibleRect(new android.graphics.Rect())) { // on the screen, not a pager's hidden page
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                TextView found = findText(group.getChildAt(i), text, covered);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row or button showing this text: a list's item click, else the nearest clickable view. */
    public void clickText(String text) {
        runUntil(() -> findText(text) != null || scrolledTo(text), "'" + text + "' on the screen");
        View view = findText(text);
        while (view != null) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                break;
            }
            if (view.isClickable() || view.hasOnClickListeners()) {
                view.performClick();
                break;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap at '" + text + "'");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the row showing this text. */
    public void longClickText(String text) {
        runUntil(() -> findText(text) != null, "'" + text + "' on the screen");
        View view = findText(text);
        while (view != null && !view.isLongClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to long-press at '" + text + "'");
        }
        view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen shows this text. */
    public void waitText(String text) {
        runUntil(() -> findText(text) != null, "'" + text + "' on the screen");
    }

    /** Taps a bottom tab of the main screen by its title. */
    public void tab(String title) {
        View bar = activity.findViewById(R.id.bottom_navigation_layout);
        View view = findText(bar, title);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("no tab " + title + "; screen: " + screen());
        }
        view.performClick();
        // the pager scrolls to the tab as frames are drawn; the host draws none, so it runs the scroll itself
        View pager = activity.findViewById(R.id.view_pager);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown fragment of the class anywhere (a tab of the main screen, a child page) and returns it. */
    public <T extends Fragment> T fragment(Class<T> type) {
        runUntil(() -> shown(activity.getSupportFragmentManager(), type) != null, type.getSimpleName());
        return type.cast(shown(activity.getSupportFragmentManager(), type));
    }

    private static Fragment shown(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (f == null || !f.isAdded()) {
                continue;
            }
            if (type.isInstance(f) && f.getView() != null && f.isResumed()) {
                return f;
            }
            Fragment inner = shown(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Taps the item or button showing this text in the dialog on top (a confirmation, a menu). */
    public void dialogClick(String text) {
        runUntil(() -> dialogText(text) != null, "'" + text + "' in a dialog");
        View view = dialogText(text);
        while (view != null && !view.isClickable() && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap at '" + text + "' in the dialog");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView dialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : findText(dialog.getWindow().getDecorView(), text);
    }

    /** The texts of the page on top only, top to bottom. */
    public String pageScreen() {
        StringBuilder out = new StringBuilder();
        Fragment page = page();
        if (page != null && page.getView() != null) {
            collect(page.getView(), out);
        }
        return out.toString().trim();
    }

    /** Taps the view with this id inside the list row that shows rowText (a row's checkbox or button). */
    public void clickInRow(String rowText, int id) {
        runUntil(() -> findText(rowText) != null, "'" + rowText + "' on the screen");
        View row = findText(rowText);
        while (row != null && !(row.getParent() instanceof AdapterView)
                && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        if (row == null || row.findViewById(id) == null) {
            throw new AssertionError("no row '" + rowText + "' with that view; screen: " + screen());
        }
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item at this position of the list or grid with this id on the page on top. */
    public void clickRow(int listId, int position) {
        View list = view(listId);
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            View item = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            adapterView.performItemClick(item, position, adapterView.getItemIdAtPosition(position));
        } else {
            android.support.v7.widget.RecyclerView recycler = (android.support.v7.widget.RecyclerView) list;
            recycler.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs out as a person does (我的 → 设置 → 退出 → 确定), to the login screen. */
    public void logout() {
        home();
        tab("我的");
        clickText("设置");
        page(com.ralbelio.cloudoa.fragments.MySetFragment.class);
        click(R.id.tv_quit);
        dialogClick("确定");
        runUntil(() -> page() instanceof com.ralbelio.cloudoa.fragments.LoginFragment, "the login screen");
    }

    /** Taps the view with this id inside the shown fragment of the class (e.g. a tab's header button). */
    public void clickIn(Class<? extends Fragment> type, int id) {
        fragment(type).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible text view of the page on top showing exactly this text, or null. */
    public TextView findOnPage(String text) {
        Fragment page = page();
        return page == null || page.getView() == null ? null : findText(page.getView(), text);
    }

    /** Pulls a pull-to-refresh list down: its refresh listener hears of it as at the end of the gesture. */
    public void pullDown(int swipeRefreshLayoutId) {
        try {
            java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(view(swipeRefreshLayoutId))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final List<java.io.File> PICTURES = new java.util.ArrayList<>();

    /** Puts a picture (a small PNG) into the device's gallery, the media store the app's pickers read; newest first. */
    public static java.io.File addPicture(String name) {
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, name);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, x < 32 ? 0x1E88E5 : 0xFFC107);
            }
        }
        try {
            javax.imageio.ImageIO.write(image, "png", file);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        PICTURES.add(0, file);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
                android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
                for (java.io.File picture : PICTURES) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = android.provider.MediaStore.MediaColumns.DATA.equals(projection[i]) ? picture.getAbsolutePath() : picture.getName();
                    }
                    cursor.addRow(row);
                }
                return cursor;
            }

            @Override
            public String getType(android.net.Uri uri) {
                return "image/png";
            }

            @Override
            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
                return null;
            }

            @Override
            public int delete(android.net.Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return file;
    }

    /** Goes back page by page to the main screen. */
    public void home() {
        for (int i = 0; i < 20 && !(page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment); i++) {
            back();
            run(300);
        }
        runUntil(() -> page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment, "the main screen");
    }

    /** Starts the app past the guide, logging out through the app a session an earlier test left: the login screen. */
    public static AppDriver loggedOut() {
        AppDriver driver = start(false);
        driver.runUntil(() -> driver.page() instanceof com.ralbelio.cloudoa.fragments.LoginFragment
                || driver.page() instanceof com.ralbelio.cloudoa.fragments.MainActivityFragment, "the login or main screen");
        if (!(driver.page() instanceof com.ralbelio.cloudoa.fragments.LoginFragment)) {
            driver.logout();
        }
        return driver;
    }

    /** Scrolls each list on the screen one screenful down, as a person looks for a row; whether the text then shows. */
    private boolean scrolledTo(String text) {
        Fragment child = activity.getSupportFragmentManager().findFragmentById(R.id.common_child_container);
        scrollDown(activity.getWindow().getDecorView(), child != null && child.isVisible() ? activity.findViewById(R.id.main_container) : null);
        shadowOf(Looper.getMainLooper()).idle();
        return findText(text) != null;
    }

    private static void scrollDown(View view, View covered) {
        if (view.getVisibility() != View.VISIBLE || view == covered || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if ((view instanceof android.support.v7.widget.RecyclerView || view instanceof android.widget.AbsListView
                || view instanceof android.widget.ScrollView || view instanceof android.support.v4.widget.NestedScrollView)
                && view.canScrollVertically(1)) {
            if (view instanceof android.widget.AbsListView) {
                ((android.widget.AbsListView) view).scrollListBy(view.getHeight() / 2);
            } else {
                view.scrollBy(0, view.getHeight() / 2);
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                scrollDown(group.getChildAt(i), covered);
            }
        }
    }
}
