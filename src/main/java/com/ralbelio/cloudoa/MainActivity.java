/*
 * Runs the app's single-activity start-up, login and navigation flow. onCreate shows a splash
 * screen and registers listeners. A delayed task then waits until the app is resumed and checks
 * runtime permissions, and whichever way they are answered, prepareNextFragment picks the first
 * page once: a login page, a guide, a device-id check, or an auto-login. The device-id request
 * answers through the JSON callbacks, which put the main page, SetDeviceIdFragment or the login
 * page into main_container. Child pages stack on common_child_container, where
 * mCurrentFChildFragment tracks the top one for refresh and back handling. Local broadcasts and
 * dealOtherAction tear down the session on relogin or logout and return to the login page.
 */
package com.ralbelio.cloudoa;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.imsdk.TIMCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.ralbelio.base.HostRef;
import com.ralbelio.base.helper.StartUpHelper;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.VitoBaseActivity;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.update.UpdateConfig;
import com.ralbelio.base.update.UpdateService;
import com.ralbelio.base.utils.CookieHelper;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.TransluteStatuBarUtil;
import com.ralbelio.base.utils.network.httplibslc.JsonLoaderCallBack;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.account.LoginCtrller;
import com.ralbelio.cloudoa.account.LoginInfo;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.account.LoginResultCallBack;
import com.ralbelio.cloudoa.controller.ContactController;
import com.ralbelio.cloudoa.controller.ContactManager;
import com.ralbelio.cloudoa.fragments.GuideFragment;
import com.ralbelio.cloudoa.fragments.LoginFragment;
import com.ralbelio.cloudoa.fragments.MainActivityFragment;
import com.ralbelio.cloudoa.fragments.OAConversationFragment;
import com.ralbelio.cloudoa.fragments.SetDeviceIdFragment;
import com.ralbelio.cloudoa.fragments.URLFragment;
import com.ralbelio.cloudoa.helpers.HomeMoreFunHelper;
import com.ralbelio.cloudoa.helpers.MoreHelper;
import com.ralbelio.cloudoa.helpers.ServerHelper;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.VitoUtil;
import com.ralbelio.tim.OfflinePushManager;
import com.ralbelio.tim.TAccountManager;
import com.ralbelio.tim.TFriendshipManager;
import com.ralbelio.tim.event.TMessageEvent;
import com.ralbelio.tim.event.TRefreshEvent;
import com.ralbelio.tim.event.TUserStatusEvent;
import com.ralbelio.tim.model.inf.TFriendshipInfo;
import com.ralbelio.tim.model.inf.TGroupInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.codehaus.jackson.type.TypeReference;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the fragment back-handler, gesture, JSON loader and permission callback interfaces
 * itself, so each of those frameworks calls straight into the methods below.
 */
public class MainActivity extends VitoBaseActivity implements BaseFragment.BackHandledInterface, GestureDetector.OnGestureListener, JsonLoaderCallBack, EasyPermissions.PermissionCallbacks {

    private static final String TAG = MainActivity.class.getName();
    /**
     * Extra key holding the command string that the local broadcast receiver reads for both of its
     * actions.
     */
    public static final String EXTRA_EXE_TYPE = "TYPE";
    /**
     * Local broadcast action whose "showLoginPage" command resets to the login page, while any
     * other command goes to dealOtherAction.
     */
    public static final String ACTION_MAIN_EXECUTE = "main_execute";

    /**
     * Request code passed to JsonLoader by getCheckDeviceId and matched in both JSON callbacks to
     * recognise the device-id reply.
     */
    private static final int CHECK_DEVICE_ID_CODE = 1001;
    /**
     * When true, onResume clears it and runs checkPermission again.
     */
    private boolean isGoSettingsBack = false; // 从权限设置页返回
    public UpdateService mService = null;

    /**
     * Becomes true once a fragment has been committed into main_container, and until then
     * onBackPressed ignores the back key.
     */
    boolean mFragmentInited = false;
    /**
     * Makes ReLogin and LoginOut run once in dealOtherAction: it is set there and cleared by
     * setSelectedFragment when any fragment other than a LoginFragment is selected.
     */
    boolean mIsLogin = false; // login flag
    /**
     * Fallback destroyed state used by isActivityDestroyed before API 17. onResume sets it to
     * false.
     */
    private boolean mIsActivityDestroyed = false;

    /**
     * Shared with replaceContentView: initFragment begins this transaction, and later callbacks
     * set newFragment and commit through it.
     */
    private FragmentTransaction transaction;
    private Fragment newFragment;

    /**
     * Top BaseFragment of common_child_container, or null when the main page is showing. Kept up
     * to date by the back-stack listener and setSelectedFragment.
     */
    private BaseFragment mCurrentFChildFragment = null;
    /**
     * Counter for back-to-exit. A first press sets 1 and a background thread resets it to 0 after
     * 2 s, so only a second press inside that window exits.
     */
    private int mBackKeyPressedTimes = 0;

    GestureDetector detector;

    /**
     * Progress dialog shown during auto-login. Every result path dismisses it and sets it back to
     * null.
     */
    private MaterialDialog materialDialog;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Latest instance. onCreate finishes any earlier one, and onDestroy compares against it before
     * clearing the shared work queue.
     */
    public static MainActivity mLauncherUI = null;
    /**
     * Read from the "ExtraSecreat" intent extra. When set, initFragment opens LoginFragment with
     * the same flag.
     */
    private boolean secreatMode = false;
    private Handler handler;
    private FragmentManager.OnBackStackChangedListener onBackStackChangedListener;
    /**
     * User ids whose detail page was asked for before the main fragment existed. They are drained
     * when MainActivityFragment starts. The copy-on-write list lets that loop iterate a snapshot
     * while showDetailPage may add to it.
     */
    private List<String> pendingUserId = new CopyOnWriteArrayList<>();
    /**
     * Makes prepareNextFragment run only once, because checkPermission, onPermissionsGranted and
     * onPermissionsDenied can each call it.
     */
    private boolean mNextFragmentPrepared = false;
    private TUserStatusEvent.UserStatusLisener mUserStatusLisener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Writing null under the support library's saved-fragments key stops super.onCreate from
        // restoring old fragments, so the start-up flow always rebuilds its pages from scratch.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }

        super.onCreate(savedInstanceState);

        // Finishing a previous instance keeps one live MainActivity behind the static reference.
        if (null != MainActivity.mLauncherUI) {
            MainActivity.mLauncherUI.finish();
        }
        mLauncherUI = this;

        // Update-service settings are set before any fragment or helper can trigger an update
        // check.
        UpdateConfig.getInstance().setBaseUrl("https://oa-portal.example/");
        UpdateConfig.getInstance().setSysType("swybg");
        UpdateConfig.getInstance().setGetUpdateURL("https://oa-portal.example/base/apk/apkManage/checkUpApk.htm");

        HomeMoreFunHelper.getInstance().init(this);
        MoreHelper.getInstance().init(this);

        // Detector reports gestures to this activity's OnGestureListener methods.
        detector = new GestureDetector(this, this);

        // Listeners go in before the splash appears. The splash stays up until replaceContentView
        // commits a page and calls hideSplash.
        addListener();
        showSplashInfo(R.drawable.start_page_3, Color.parseColor("#F6F6F6"));

        secreatMode = getIntent().getBooleanExtra("ExtraSecreat", false);
        if (secreatMode) {
            ToastShow.toastShort("secreat mode");
        }

        // First runs 2 s after onCreate. While the app is not resumed it re-posts itself every
        // 1000 ms, and it stops once the activity is finishing. Only a resumed app reaches
        // checkPermission, which can show a system dialog.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (OApplication.isResume()) {
                    MainActivity.this.checkPermission();
                } else {
                    OApplication.getAppContext().runOnUIThread(this, 1000);
                }
            }
        };

        OApplication.getAppContext().runOnUIThread(runnable, 2000);

        // Makes the status bar transparent; the boolean is passed through to TransluteStatuBarUtil
        // as is.
        TransluteStatuBarUtil.transparentStatusBar(this, true);

    }

    /**
     * Registers the back-stack listener, the fragment lifecycle callback, the IM user-status
     * observer and the local broadcast receiver.
     */
    private void addListener() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {

                // The fragment now on top of the child container decides whether a child page or
                // the main page is being shown.
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.common_child_container);
                if (currentFragment != null) {
                    boolean isPopChildOver = false;

                    if (null != mCurrentFChildFragment) {
                        // Example: one child page was pushed, so the count is 1. Back pops it to
                        // 0, and if the container still reports the same recorded fragment, the
                        // stack is treated as emptied back to the main page.
                        if (currentFragment == mCurrentFChildFragment
                                && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                            // pop child over
                            isPopChildOver = true;
                        }
                    }

                    // Every fragment placed in the child container must extend BaseFragment,
                    // because the refresh calls below cast to it. Any other type throws here.
                    if (currentFragment instanceof BaseFragment) {
                        // do nothing
                    } else {
                        throw new UnsupportedOperationException("fragment必须继承自BaseFragment");
                    }

                    if (isPopChildOver) {
                        mCurrentFChildFragment = null;
                        Log.i(TAG, "currentFragment: 显示的为主占位Fragment");
                    } else {
                        mCurrentFChildFragment = (BaseFragment) currentFragment;
                        Log.i(TAG, "currentFragment:" + mCurrentFChildFragment.getClass().getSimpleName());
                    }

                    // Returning to the main page refreshes the fragment in main_container.
                    // Otherwise the new top child is refreshed.
                    if (isPopChildOver) {
                        // show main fragment
                        BaseFragment mainFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(
                                R.id.main_container);
                        if (mainFragment != null) {
                            mainFragment.refreashMainPage();
                        }
                    } else {
                        ((BaseFragment) currentFragment).refreashPage();
                    }
                }
            }
        };
        fragmentManager.addOnBackStackChangedListener(onBackStackChangedListener);

        // The false flag limits the callback to fragments of this manager, not their child
        // fragments.
        fragmentManager.registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {

                    @Override
                    public void onFragmentDetached(FragmentManager fm, Fragment f) {

                    }

                    @Override
                    public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                        super.onFragmentActivityCreated(fm, f, savedInstanceState);
                    }

                    @Override
                    public void onFragmentStarted(FragmentManager fm, Fragment f) {
                        super.onFragmentStarted(fm, f);
                        // Once the main page has started, queued detail requests are replayed with
                        // instant set to true, then the queue is emptied.
                        if (MainActivityFragment.class.isInstance(f)) {
                            for (String userId : pendingUserId) {
                                showDetailPage(userId, true);
                            }
                            pendingUserId.clear();
                        }
                    }

                }, false);


        // IM status observer. It shows a blocking overlay when the account goes offline and
        // attempts an IM re-login when the signature expires.
        mUserStatusLisener = new TUserStatusEvent.UserStatusLisener() {
            @Override
            public void onForceOffline() {
                // 其他地方登录，当前设备下线

                NotificationHelper.getInstance().showCustomeMsg(getString(R.string.force_offline_tips));

                // Full-screen overlay whose only button removes the overlay and logs out. While it
                // is shown, onBackPressed does the same.
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_im_tips, null);
                view.findViewById(R.id.tv_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeMoreView();
                        LoginCtrller.logout();
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addMoreView(view, params);
            }

            @Override
            public void onUserSigExpired() {
                // userSign过期，需要重新获取
                String imName = TAccountManager.getLoginUser();
                // Acts only when no IM user is logged in. A non-empty login user means the session
                // is still held and nothing is done.
                if (!TextUtils.isEmpty(imName)) {
                    return;
                }
                Log.i(TAG, "IM未登录");
                final LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
                if (null == loginData) {
                    return;
                }
                // The IM identity is the user id followed by the tx type, for example "123" and
                // "A" give "123A". The stored tx signature is used as the credential.
                TAccountManager.login(loginData.getUserId() + loginData.getTxType(), loginData.getTxSig(), new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.i(TAG, "登录失败");
                    }

                    @Override
                    public void onSuccess() {
                        Log.i("login-id", "登录后" + loginData.getUserId());
                        Log.i("TIM2", "登录成功");
                        NotificationHelper.getInstance().clearAll();
                        OfflinePushManager.setOfflinePushEnable(MainActivity.this);
                        TFriendshipManager.getInstatnce().attach(ContactManager.getInstance());
                        LoginCtrller.getInstance().setAddFriendVerify();
                        TGroupInfo.getInstance().setInstance(null);
                        TFriendshipInfo.getInstance().setInstance(null);
                        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcastSync(new Intent("refresh"));
                    }
                });
            }
        };
        // Removed again in onDestroy so a finished instance stops receiving status events.
        TUserStatusEvent.getInstance().addObserver(mUserStatusLisener);


        registerBroadcastReceiver();


    }

    /**
     * Runs once, whether permissions were granted or denied. It loads the runtime plugin, records
     * the analytics sign-in, then builds the first page.
     */
    private void prepareNextFragment() {
        if (mNextFragmentPrepared) {
            return;
        }
        mNextFragmentPrepared = true;
        PluginManager.initRuntimePlugin(OApplication.getAppContext());
        MobclickAgent.onProfileSignIn("userID");
        initFragment(); // 初始化fragment
    }

    /**
     * Listens for ACTION_MAIN_EXECUTE and "action_relogin". The second action goes straight to
     * dealOtherAction with its command string.
     */
    private void registerBroadcastReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_MAIN_EXECUTE.equals(intent.getAction())) {
                    String executeType = intent.getStringExtra(EXTRA_EXE_TYPE);
                    if ("showLoginPage".equals(executeType)) {
                        // Skipped when the login page is already the top child, so repeated
                        // broadcasts don't stack login pages.
                        if (!LoginFragment.class.isInstance(mCurrentFChildFragment)) {
                            // With a null name and flags 0, only the top back-stack entry is
                            // popped, asynchronously.
                            getSupportFragmentManager().popBackStack(null, 0);
                            Fragment loginFragment = FragmentFactory
                                    .getInstance().createFragment(LoginFragment.class);
                            if (loginFragment != null) {
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.main_container, loginFragment)
                                        .commitAllowingStateLoss();
                            }
                        }
                    } else {
                        dealOtherAction(executeType);
                    }

                } else if ("action_relogin".equals(intent.getAction())) {
                    String executeType = intent.getStringExtra(EXTRA_EXE_TYPE);
                    dealOtherAction(executeType);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ACTION_MAIN_EXECUTE);
        intentFilter.addAction("action_relogin");
        // The receiver is unregistered and nulled in onDestroy.
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {

        // Hides both containers while every fragment is cleared, then shows them again, so no
        // half-removed page is drawn.
        findViewById(R.id.fl_main_wrappper).setVisibility(View.GONE);
        findViewById(R.id.common_child_container).setVisibility(View.GONE);
        clearAllFragment();
        findViewById(R.id.fl_main_wrappper).setVisibility(View.VISIBLE);
        findViewById(R.id.common_child_container).setVisibility(View.VISIBLE);

        transaction = getSupportFragmentManager().beginTransaction();
        newFragment = null;
        boolean isAdd = false;

        // Branch order matters. Secreat mode wins, then first launch opens the guide, then an
        // existing session with host and login data runs the device-id check, then auto-login, and
        // finally the login page.
        boolean firstBoot = StartUpHelper.getInstance(this).isFirstOpen();

        // The LoginFragment gets "ExtraSecreat" set to true in its arguments.
        if (secreatMode) {
            newFragment = FragmentFactory
                    .getInstance().createFragment(LoginFragment.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("ExtraSecreat", true);
            newFragment.setArguments(bundle);

        } else if (firstBoot) {
            // 如果首次启动，使用GuideFragment
            newFragment = FragmentFactory
                    .getInstance().createFragment(GuideFragment.class);
            isAdd = false;
        } else if (!TextUtils.isEmpty(HostRef.getHostUrl()) && LoginResult.getInstance().isImIsLoginOK() && null != LoginResult.getInstance().getLoginData()) {
            // 登录状态
            getCheckDeviceId();

        }else if(!autoLogin()){
                newFragment = FragmentFactory
                                .getInstance().createFragment(LoginFragment.class);
            isAdd = false;
        }


        //使用newFragment替换
        if (newFragment != null) {
            replaceContentView(isAdd);
            mFragmentInited = true;
        }
    }

    /**
     * Adds rather than replaces only when isAdd is true and the page is a MainActivityFragment.
     * For example, SetDeviceIdFragment with isAdd true is still a replace. Nothing happens if the
     * transaction or newFragment is null, and the splash stays.
     */
    private void replaceContentView(boolean isAdd) {
        if (transaction != null && newFragment != null) {
            if (isAdd && newFragment instanceof MainActivityFragment) {
                new URLFragment();
                transaction.add(R.id.main_container, newFragment);
            } else {
                transaction.replace(R.id.main_container, newFragment);
            }
            transaction.commitAllowingStateLoss();
            // The splash is hidden only after a page has been committed.
            hideSplash();
        }
    }

    /**
     * 自动登录入口
     */
    private boolean autoLogin() {
        // Returns true only when a login request was actually started, so initFragment knows a
        // callback will choose the page.
        Log.i(TAG, "执行自动登录---pre");

        boolean isDoing = false;
        // 如果自动登陆开着 则自动登陆
        LoginInfo loginInfo = LoginInfo.getInstance();
        // Needs auto-login enabled and a non-empty saved host, username and password.
        if (loginInfo.isAutoLogin()) {
            final String lastHost = loginInfo.getHost();
            final String lastUsername = loginInfo.getUsername();
            final String lastPassword = loginInfo.getPassword();
            if (!TextUtils.isEmpty(lastHost) && !TextUtils.isEmpty(lastUsername) && !TextUtils.isEmpty
                    (lastPassword)) {
                boolean isContainsHost = false;

                List<ServerHelper.ServerBean> serverList = ServerHelper.getServerList(this);
                for (ServerHelper.ServerBean serverBean : serverList){
                    // Substring match in either direction. For example, a saved "host1" matches a
                    // list entry "host1:8080", and the reverse also matches.
                    if (serverBean.getHost().contains(lastHost) || lastHost.contains(serverBean.getHost())){
                        isContainsHost = true;
                        break;
                    }
                }

                if (isContainsHost) {
                    // Points the request URLs at the saved host before the login call.
                    Comments.resetUrl(loginInfo.getHost());
                    // On success the device-id check picks the page. On failure the login page
                    // replaces main_container and the back key is enabled.
                    LoginCtrller.getInstance().setmCallBack(new LoginResultCallBack() {
                        @Override
                        public void LoginSuccess(String other_info) {
                            //登录成功

                            getCheckDeviceId();
                        }

                        @Override
                        public void LoginFail(int resultCode, String re) {
                            //自动登录失败
                            LoginCtrller.getInstance().removeAllListener();
                            if (null != materialDialog) {
                                materialDialog.dismiss();
                                materialDialog = null;
                            }
                            newFragment = FragmentFactory.getInstance().createFragment(LoginFragment.class);
                            replaceContentView(false);
                            mFragmentInited = true;
                        }

                        @Override
                        public void PushDeviceTokenOk() {
                            LoginCtrller.getInstance().removeAllListener();
                        }

                        @Override
                        public void PushDeviceTokenFail() {
                            LoginCtrller.getInstance().removeAllListener();
                        }
                    });

                    // The dialog is built once and cannot be cancelled. If it already exists it is
                    // dismissed before show, so it is never stacked.
                    if (materialDialog == null) {
                        materialDialog = DialogUtil.buildProgressDialog2(this, "自动登录中...");
                        materialDialog.setCancelable(false);
                    } else {
                        materialDialog.dismiss();
                    }

                    // Starts the login request with the saved credentials; the result arrives
                    // through the callback set above.
                    LoginCtrller.getInstance().prepareLogin(lastUsername, lastPassword);
                    materialDialog.show();
                    isDoing = true;
                }
            }
        }
        return isDoing;
    }

    /**
     * Posts the device id and the logged-in user's id, code, name and mobile. The reply is parsed
     * as a VitoJsonTemplateBean and tagged with CHECK_DEVICE_ID_CODE. With no login data no
     * request is sent, so neither JSON callback runs.
     */
    private void getCheckDeviceId() {

        JsonLoader loader = new JsonLoader(this, this);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.CHECK_DEVICE_ID;
        rv.requestDataMap = new HashMap<String, String>();

        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
        if (null != loginData) {
            rv.requestDataMap.put("IMEI", VitoUtil.getDeviceId(this));
            rv.requestDataMap.put("userId", loginData.getUserId());
            rv.requestDataMap.put("userCode", loginData.getUserCode());
            rv.requestDataMap.put("userName", loginData.getUserName());
            rv.requestDataMap.put("mobile", loginData.getMobile());
            Log.d("zk","rv.requestUrl : " + rv.requestUrl);
            loader.load(rv, null, new TypeReference<VitoJsonTemplateBean>() {
                    },
                    JsonLoader.MethodType.MethodType_Post, CHECK_DEVICE_ID_CODE);
        }


    }

    @Override
    public void onBackPressed() {
        if (!mFragmentInited) {
            //fragment未初始化，不能进行退出操作
            return;
        }


        // While the force-offline overlay is shown, back removes it and logs out instead of
        // navigating.
        if (isShowExternelView()) {
            removeMoreView();
            LoginCtrller.logout();
            return;
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // 判断是否捕捉
            if (mCurrentFChildFragment != null && mCurrentFChildFragment.onBackPressed() && !isShowExternelView()) {
                // the fragment consume the key event
                return;
            }

            Log.i(TAG, "CHILD_FRAGMENT_COUNT:" + getSupportFragmentManager().getBackStackEntryCount());
            // Pops synchronously so the back-stack listener updates mCurrentFChildFragment before
            // this method returns.
            getSupportFragmentManager().popBackStackImmediate();

        } else {
            // 如果没有捕捉到按键事件，则可走BACK程序。

            if (mBackKeyPressedTimes == 0) {
                mBackKeyPressedTimes = 1;
                ToastShow.toastShow(R.string.login_exit, Toast.LENGTH_SHORT);
                new Thread() {
                    public void run() {
                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            mBackKeyPressedTimes = 0;
                        }
                    }
                }.start();
            } else if (mBackKeyPressedTimes == 1) {

                // 清除主fragment
                Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
                if (mainFragment != null && mainFragment instanceof MainActivityFragment) {
                    getSupportFragmentManager().beginTransaction().remove(mainFragment).commitAllowingStateLoss();
                }
                super.onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void checkForceUpdate() {

    }

    /**
     * BaseFragment manager
     *
     * @param newlySelectedFragment
     */
    @Override
    public void setSelectedFragment(BaseFragment newlySelectedFragment) {
        // Fragments report themselves here when selected. Selecting anything other than a
        // LoginFragment re-arms ReLogin and LoginOut handling.
        mCurrentFChildFragment = newlySelectedFragment;

        if (!(mCurrentFChildFragment instanceof LoginFragment)) {
            mIsLogin = false;
        }
    }

    /**
     * Same reference the back handling uses, and null while the main page is showing.
     */
    public BaseFragment getCurrentFragment() {
        return mCurrentFChildFragment;
    }

    ////---------------请求权限操作-------

    @AfterPermissionGranted(RC_LOCATION_CONTACTS_PERM)
    private void checkPermission() {
        // try
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, permissions)) {
            prepareNextFragment();
        } else {
            // Ask for both permissions
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, getString(R.string.contacts),
                    RC_LOCATION_CONTACTS_PERM, permissions);
        }
    }

    /**
     * Request code tying the permission request to the annotated checkPermission.
     */
    private static final int RC_LOCATION_CONTACTS_PERM = 1010;

    private static final int REQUEST_CODE_PERMISSION = 1121;
    /**
     * All seven permissions are requested together under the contacts rationale string.
     */
    private static final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from system settings re-checks permissions.
        if (isGoSettingsBack) {
            isGoSettingsBack = false;
            checkPermission();
        }

        MobclickAgent.onResume(this);
        Log.i("Main", "............................onResume()");
        if (!mFragmentInited) {
            checkForceUpdate();
        }
        mIsActivityDestroyed = false;

        //处理Intent
        Intent intent = getIntent();
        if (intent != null) {
            Log.i(TAG, intent.toString());
            String userId = intent.getStringExtra("uid");
            intent.putExtra("uid", "");
            setIntent(intent);

            if (!TextUtils.isEmpty(userId)) {
                // Resume uses instant false, so the page is posted through the main fragment or
                // queued until MainActivityFragment starts.
                showDetailPage(userId, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so share and login flows started through it get their
        // responses.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private boolean isActivityDestroyed(Activity in_act) {
        // Platform isDestroyed is available from API 17. Older versions fall back to the tracked
        // field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return in_act.isDestroyed();
        }
        return mIsActivityDestroyed;
    }

    /**
     * Commands are independent checks. An empty or null command is ignored, orientation commands
     * set the requested orientation, and ReLogin or LoginOut tear down the session.
     */
    public synchronized void dealOtherAction(String eventType) {
        if (TextUtils.isEmpty(eventType)) {
            return;
        }

        if (eventType.equals("GoLandscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (eventType.equals("GoPortrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (eventType.equals("ReLogin") || eventType.equals("LoginOut")) {
            // Only the first ReLogin or LoginOut is acted on until setSelectedFragment resets the
            // flag.
            if (mIsLogin) {
                Log.i(TAG, "dealOtherAction  un_run");
                return;
            } else {
                // Cookies are dropped first so later requests don't reuse the old session.
                CookieHelper.removeAllCookieInfoForRelogin();
                mIsLogin = true;
                if (eventType.equals("ReLogin")) {
                    ToastShow.toastShow(R.string.relogin_tip, Toast.LENGTH_SHORT);
                    TAccountManager.logout(null);
                } else if (eventType.equals("LoginOut")) {
                    // LoginOut also tears down contacts, IM friendship, event observers,
                    // notifications and offline push. ReLogin only logs out of IM.
                    OApplication.isLogin = false;
                    //处理退出需要清理的内容
                    ContactController.getInstance().uninit();
                    TAccountManager.logout(null);
                    TFriendshipManager.getInstatnce().release();
                    ContactManager.getInstance().removeAllListener();
                    ContactManager.getInstance().release();
                    TMessageEvent.getInstance().removeAll();
                    TRefreshEvent.getInstance().removeAll();
                    NotificationHelper.getInstance().clearAll();
                    PluginManager.detachOfflinePushSdk();
                }

                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
                notificationManagerCompat.cancelAll();
                // Both paths drop the login data, mark login as not OK and turn auto-login off, so
                // the next start does not log in again by itself.
                LoginResult.getInstance().setLoginData(null);
                LoginResult.getInstance().setIsLoginOK(false);
                LoginInfo.getInstance().autoLogin(false);
                clearAllFragment();
                // The login page is posted and only committed if the activity still exists at that
                // point.
                OApplication.getAppContext().runOnUIThread(new Runnable() {
                    public void run() {

                        if (!isActivityDestroyed(MainActivity.this)) {
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            Fragment fg = FragmentFactory.getInstance().createFragment(LoginFragment.class);
                            transaction.replace(R.id.main_container, fg);
                            transaction.commitAllowingStateLoss();
                        }
                    }
                }, 0);
            }

        }
    }

    /**
     * Pops every back-stack entry synchronously and inclusively, then removes the main page,
     * leaving both containers empty.
     */
    private void clearAllFragment() {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment mainFragment = fm.findFragmentById(R.id.main_container);
        if (mainFragment != null) {
            fm.beginTransaction().remove(mainFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the result into onPermissionsGranted or onPermissionsDenied and
        // re-invokes the annotated method when all are granted.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.e("test", "类:MainActivity.方法:onPermissionsGranted.行:664:  ");
        prepareNextFragment();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Start-up continues even when permissions are denied.
        prepareNextFragment();
    }


    @Override
    public void initActionBar() {
        super.initActionBar();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are forwarded only to a fragment tagged "DeptContactFragment" that
        // implements IOnFocusListenable.
        Fragment myFragment = getSupportFragmentManager().findFragmentByTag("DeptContactFragment");
        if (myFragment != null && myFragment instanceof IOnFocusListenable) {
            ((IOnFocusListenable) myFragment).onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Lets a fragment receive window focus changes, which fragments don't get by themselves.
     */
    public interface IOnFocusListenable {
        void onWindowFocusChanged(boolean hasFocus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new "uid" opens its page with instant true. For the id "10000" this means going
        // straight to the message page without waiting for the main fragment.
        String userId = intent.getStringExtra("uid");
        if (!TextUtils.isEmpty(userId)) {
            showDetailPage(userId, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Everything registered in addListener is removed here. Only this instance's status
        // observer goes, and the shared work queue is only cleared by the current instance, so an
        // older finished instance leaves those of its replacement alone. Clearing the work queue
        // also drops pending posted runnables, such as the permission retry or the login page.
        getSupportFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
        TUserStatusEvent.getInstance().removeObserver(mUserStatusLisener);
        if (localBroadcastManager != null && broadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        if (mLauncherUI == this) {
            OApplication.getAppContext().clearWorkQueue();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState");
        // Calling onStateNotSaved after saving lets later fragment commits through the manager
        // again. Together with the key removal on restore, no saved fragments are brought back.
        onStateNotSaved();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onRestoreInstanceState");
        if (savedInstanceState != null) {
            // Removing the saved-fragments key keeps super from restoring fragments, matching what
            // onCreate does.
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Passes the down event into the detector.
        return detector.onTouchEvent(e);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.i(TAG, "e:" + e.toString());
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.i(TAG, "e1:" + "\ne2:" + e2.toString() + "\ndistanceX:" + distanceX + "\ndistanceY:" + distanceY);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.i(TAG, "e1:" + e1.toString() + "\ne2：" + e2.toString() + "\nvelocityX:" + velocityX + "\nvelocityY:" + velocityY);
        return false;
    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        // CHECK_DEVICE_ID_CODE tags the device-id request from getCheckDeviceId. Code 0 opens the
        // main page, and any other code opens SetDeviceIdFragment.
        switch (reqcode) {
            case CHECK_DEVICE_ID_CODE:
                // An id check with code 0 opens the main page, added rather than replaced. Any
                // other code replaces main_container with SetDeviceIdFragment.
                VitoJsonTemplateBean vitoJsonTemplateBean = (VitoJsonTemplateBean) re_data;
                if (vitoJsonTemplateBean.getCode() == 0) {
                    // Removing the login listeners ends the auto-login callback once the page has
                    // been decided.
                    LoginCtrller.getInstance().removeAllListener();
                    if (null != materialDialog) {
                        materialDialog.dismiss();
                        materialDialog = null;
                    }
                    newFragment = FragmentFactory.getInstance().createFragment(MainActivityFragment.class);
                    replaceContentView(true);
                    mFragmentInited = true;
                } else {
                    LoginCtrller.getInstance().removeAllListener();
                    if (null != materialDialog) {
                        materialDialog.dismiss();
                        materialDialog = null;
                    }
                    newFragment = FragmentFactory.getInstance().createFragment(SetDeviceIdFragment.class);
                    replaceContentView(true);
                    mFragmentInited = true;
                }
                break;
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        switch (reqcode) {
            case CHECK_DEVICE_ID_CODE:
                // Only failure code 10 leads to SetDeviceIdFragment. Other failures show the
                // login page.
                if (re_code == 10) {
                    // Failure code 10 replaces main_container with SetDeviceIdFragment, because
                    // isAdd only adds a MainActivityFragment.
                    LoginCtrller.getInstance().removeAllListener();
                    if (null != materialDialog) {
                        materialDialog.dismiss();
                        materialDialog = null;
                    }
                    newFragment = FragmentFactory.getInstance().createFragment(SetDeviceIdFragment.class);
                    replaceContentView(true);
                    mFragmentInited = true;
                } else {
                    LoginCtrller.getInstance().removeAllListener();
                    if (null != materialDialog) {
                        materialDialog.dismiss();
                        materialDialog = null;
                    }
                    newFragment = FragmentFactory.getInstance().createFragment(LoginFragment.class);
                    // isAdd false replaces main_container with the login page and enables the back
                    // key.
                    replaceContentView(false);
                    mFragmentInited = true;
                }
                break;
        }
    }

    /**
     * Chooses how to open a user's page. With instant true, "10000" opens at once. Any other case
     * posts through runOnUIThread with delay -1 if a main page exists. Without one, the id is
     * queued in pendingUserId.
     */
    private void showDetailPage(@NonNull final String userId, boolean instant) {
        if (!TextUtils.isEmpty(userId)) {
            if (instant && userId.equals("10000")) {
                OAConversationFragment.gotoCustomSysMsgPage(MainActivity.this, userId, "");
            } else {
                Fragment mainFragment = getSupportFragmentManager().findFragmentById(
                        R.id.main_container);
                if (mainFragment != null) {
                    Log.i(TAG, "mainFragment:" + mainFragment.getClass().getName());
                    OApplication.getAppContext().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            OAConversationFragment.gotoCustomSysMsgPage(MainActivity.this, userId, "");
                        }
                    }, -1);
                } else {
                    // 主页面尚未创建，待其启动后再跳转
                    pendingUserId.add(userId);
                }

            }
        }
    }

}
