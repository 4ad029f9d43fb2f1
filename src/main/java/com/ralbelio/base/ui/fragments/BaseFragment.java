package com.ralbelio.base.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.base.R;
import com.ralbelio.base.ui.widget.CustomLoadingDialog;
import com.ralbelio.base.utils.network.httplibslc.JsonLoaderCallBack;
import com.ralbelio.base.widget.CustomeHeader;

/**
 * A page of the app. Its view is the title bar (header) above the page's own layout; when the view
 * is first made, getContentView, findViews, initHeader, initContent and setListener run in that
 * order. Pages open further pages in the activity's child container (replaceChildContainer) on the
 * back stack; closePage and the back key take them off again.
 * <p>
 * JsonLoader results for the page (it is the loader's callback) reach doThingsByJsonOk and
 * doThingsByJsonFail while the page is attached. The local broadcast "refresh" reaches
 * handleReceiver.
 */
public abstract class BaseFragment extends Fragment implements JsonLoaderCallBack {

    /** Local broadcast asking the pages to reload what they show. */
    public static final String ACTION_REFRESH = "refresh";

    protected String TAG = getClass().getSimpleName();
    protected String logTag = getClass().getSimpleName();
    protected Context mContext;
    /** The whole page: the header above containerView. */
    protected View rootView;
    /** Holds contentView below the header. */
    protected View containerView;
    /** The page's own layout, as getContentView made it. */
    protected View contentView;
    protected CustomeHeader header;
    /** Set by the page that opened this one, to get a result back (setCustomFragmentBackListener). */
    protected ICustomFragmentBackListener mCustomDialogEventListener;
    protected int mRequestCode;

    private boolean mAddToCurrentFragment = true;
    private boolean mSwipeBackEnable = true;
    private String mTag;
    private CustomLoadingDialog mWaitDialog;
    private BroadcastReceiver mReceiver;

    /**
     * Implemented by the activity: it is told which page is current, to hand it the back key.
     */
    public interface BackHandledInterface {
        void setSelectedFragment(BaseFragment selectedFragment);
    }

    /**
     * Gets data back from a page that this one opened.
     */
    public interface ICustomFragmentBackListener {
        void OnFragmentBackDataEvent(int requestCode, int resultCode, Object data);
    }

    /** @return the page's own layout, inflated with mContext */
    public abstract View getContentView();

    public abstract void findViews();

    public abstract void initHeader();

    public abstract void initContent();

    public abstract void setListener();

    /** @return true when the page has handled the back key itself */
    public abstract boolean onBackPressed();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleReceiver(context, intent);
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter(ACTION_REFRESH));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            PageLayout page = new PageLayout(mContext);
            header = new CustomeHeader(mContext);
            page.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            FrameLayout frame = new FrameLayout(mContext);
            page.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            rootView = page;
            containerView = frame;
            contentView = getContentView();
            if (contentView != null) {
                frame.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            findViews();
            initHeader();
            initContent();
            setListener();
        } else if (rootView.getParent() != null) {
            // the view is kept while the page waits on the back stack and shown again as it was
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mAddToCurrentFragment && (getId() == R.id.common_child_container || getId() == R.id.main_container)
                && getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideWaitDialog();
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Whether the page becomes the activity's current page when it starts. Pages shown inside
     * another page (tabs, in a container of that page) never do.
     */
    public void setAddToCurrentFragment(boolean addToCurrentFragment) {
        mAddToCurrentFragment = addToCurrentFragment;
    }

    /** Whether a drag from the left edge of the page to the right acts as the back key. */
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    /** The tag the page gets when it is put into the child container (its class name by default). */
    public void setTag(String tag) {
        mTag = tag;
    }

    public String getLogTag() {
        return logTag;
    }

    public void setCustomFragmentBackListener(int requestCode, ICustomFragmentBackListener listener) {
        mRequestCode = requestCode;
        mCustomDialogEventListener = listener;
    }

    /** Called when the page is shown again (the page above it closed). */
    public void refreashPage() {
    }

    /** Called on the main page when the last child page has closed. */
    public void refreashMainPage() {
    }

    /** Broadcasts to the pages; "refresh" reloads the page. */
    protected void handleReceiver(Context context, Intent intent) {
        if (ACTION_REFRESH.equals(intent.getAction())) {
            refreashPage();
        }
    }

    // ---- results of JsonLoader ----

    @Override
    public void onJsonDataGetSuccess(Object data, int requestCode) {
        if (isAdded()) {
            doThingsByJsonOk(data, requestCode);
        }
    }

    @Override
    public void onJsonDataGetFailed(int code, String msg, int requestCode) {
        if (isAdded()) {
            doThingsByJsonFail(code, msg, requestCode);
        }
    }

    public void doThingsByJsonOk(Object data, int requestCode) {
        Log.i(logTag, "json ok, request " + requestCode);
    }

    public void doThingsByJsonFail(int code, String msg, int requestCode) {
        Log.i(logTag, "json failed, request " + requestCode + ": " + code + " " + msg);
    }

    // ---- pages ----

    public void replaceChildContainer(Fragment fragment) {
        replaceChildContainer(fragment, true);
    }

    public void replaceChildContainer(Class<? extends Fragment> clazz) {
        replaceChildContainer(clazz, true);
    }

    public void replaceChildContainer(Class<? extends Fragment> clazz, boolean isAddToBackStack) {
        replaceChildContainer(FragmentFactory.getInstance().createFragment(clazz), isAddToBackStack);
    }

    /**
     * Shows the page in the activity's child container, above the main page and the child pages
     * before it; with isAddToBackStack the back key (or closePage) brings the previous one back.
     * The page is added over the previous one, which keeps its view (and what it registered) while
     * it waits: the pages free their recorders, observers and receivers in onDestroyView, that is
     * when they close. When it comes back it is resumed again (onResume), as a page that was
     * replaced is: the pages reload there what the pages above changed.
     */
    public void replaceChildContainer(Fragment fragment, boolean isAddToBackStack) {
        FragmentActivity activity = getActivity();
        if (activity == null || fragment == null) {
            return;
        }
        String tag = fragment.getClass().getSimpleName();
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).mTag != null) {
            tag = ((BaseFragment) fragment).mTag;
        }
        final FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.pop_in, R.anim.pop_out);
        transaction.add(R.id.common_child_container, fragment, tag);
        if (isAddToBackStack) {
            transaction.addToBackStack(tag);
            final Fragment covered = manager.findFragmentById(R.id.common_child_container);
            final int depth = manager.getBackStackEntryCount();
            manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (manager.getBackStackEntryCount() <= depth) {
                        manager.removeOnBackStackChangedListener(this);
                        if (covered != null && covered.isResumed()) {
                            covered.onResume();
                            if (covered instanceof BaseFragment && ((BaseFragment) covered).mAddToCurrentFragment
                                    && covered.getActivity() instanceof BackHandledInterface) {
                                ((BackHandledInterface) covered.getActivity()).setSelectedFragment((BaseFragment) covered);
                            }
                        }
                    }
                }
            });
        }
        transaction.commitAllowingStateLoss();
    }

    /** Takes the top page off the back stack. */
    public void closePage() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    /** Takes every child page off the back stack. */
    public void clearBackStack() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** The title bar's back button: the activity's back key. */
    public void onClickActionbarLeftBtn(View view) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    // ---- window, keyboard, wait dialog ----

    public void setWindowBackgound() {
        setWindowBackgound(R.color.base_page_bg);
    }

    public void setWindowBackgound(@ColorRes int colorRes) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().setBackgroundDrawableResource(colorRes);
        }
    }

    public void hideKeyboard(TextView view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the soft keyboard of whatever view has the focus. */
    public void closeSoftInput() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void showWaitDialog() {
        showWaitDialog(null, true);
    }

    public void showWaitDialog(String msg) {
        showWaitDialog(msg, true);
    }

    public void showWaitDialog(boolean cancelable) {
        showWaitDialog(null, cancelable);
    }

    /** Shows the wait dialog with msg ("加载中..." for null); cancelable lets the back key close it. */
    public void showWaitDialog(String msg, boolean cancelable) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (mWaitDialog == null) {
            mWaitDialog = new CustomLoadingDialog.Builder(activity).create();
        }
        mWaitDialog.setMessage(msg != null ? msg : activity.getString(R.string.base_loading));
        mWaitDialog.setCancelable(cancelable);
        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    public void hideWaitDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * The page's root: lets a drag that starts at the left edge move the page and, past a third of
     * its width, act as the back key.
     */
    private final class PageLayout extends LinearLayout {

        private final int mEdge;
        private final int mTouchSlop;
        private float mDownRawX;
        private float mDownRawY;
        private boolean mFromEdge;
        private boolean mDragging;

        PageLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setClickable(true);
            setBackgroundColor(ContextCompat.getColor(context, R.color.base_page_bg));
            mEdge = (int) (20 * context.getResources().getDisplayMetrics().density);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        private boolean track(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownRawX = ev.getRawX();
                    mDownRawY = ev.getRawY();
                    mFromEdge = mSwipeBackEnable && ev.getX() <= mEdge;
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getRawX() - mDownRawX;
                    if (mFromEdge && !mDragging && dx > mTouchSlop && dx > Math.abs(ev.getRawY() - mDownRawY)) {
                        mDragging = true;
                    }
                    break;
                default:
                    break;
            }
            return mDragging;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return track(ev) || super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!track(ev) && ev.getActionMasked() != MotionEvent.ACTION_UP
                    && ev.getActionMasked() != MotionEvent.ACTION_CANCEL) {
                return super.onTouchEvent(ev);
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    setTranslationX(Math.max(0, ev.getRawX() - mDownRawX));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean back = mDragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                            && getTranslationX() > getWidth() / 3f;
                    setTranslationX(0);
                    mDragging = false;
                    if (back) {
                        onClickActionbarLeftBtn(this);
                        return true;
                    }
                    return super.onTouchEvent(ev);
                default:
                    return super.onTouchEvent(ev);
            }
        }
    }
}
