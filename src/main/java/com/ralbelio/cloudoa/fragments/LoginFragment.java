/*
 * Runs the login screen. The user's name and password drive a server-address lookup through
 * ServerAddress, and the result either starts the login at once or opens a server-choice dialog
 * first. The login itself goes to the shared LoginCtrller, which reports back through mloginback.
 * When the login succeeds and the app is in the foreground, a device-binding check goes out under
 * CHECK_DEVICE_ID_CODE. Its JSON answer either swaps the main container to MainActivityFragment or
 * opens SetDeviceIdFragment. The active server is global state set through Comments.resetUrl on
 * every server choice, and it is saved with the credentials. updateInputable turns the inputs off
 * while a request is running and back on when it ends.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ralbelio.base.HostRef;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.AppUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.OApplication;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginCtrller;
import com.ralbelio.cloudoa.account.LoginInfo;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.account.LoginResultCallBack;
import com.ralbelio.cloudoa.helpers.ServerHelper;
import com.ralbelio.cloudoa.receiver.ServerAddress;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.VitoUtil;
import com.ralbelio.cloudoa.widget.dialog.ListSelectDialogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 登录入口.
 */
public class LoginFragment extends BaseFragment {
    /**
     * Request code that tags the device-binding request, so onJsonDataGetSuccess and
     * onJsonDataGetFailed can pick out its response by reqcode.
     */
    private static final int CHECK_DEVICE_ID_CODE = 1001;
    private CheckBox mAutoCheckBox;
    private CheckBox mRememberCheckbox;
    private EditText mUnameEditText;
    private EditText mPwdEditText;
    private ImageView mLoginBtn;
    private TextView mResetBtn;
    private TextView mSignUpBtn;
    private View mSelectServerView;
    private TextView mServerNameTextView;

    // 是否自动登录
    boolean mIsAutoLogin = false;
    /**
     * Created in initContent on the UI thread and stays null before then; it only delays
     * re-enabling the inputs after a failed login.
     */
    private Handler mWorkingHandler = null;
    private ServerHelper.ServerBean selectedServerBean =null;
    /**
     * Read from the "ExtraSecreat" argument in onAttach (false when no arguments are given); it
     * shows the tv_secreat marker and is passed to the server-address lookup.
     */
    private boolean secreatMode =false;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 检查设备是否已和登录的oa账号绑定
     */
    private void getCheckDeviceId(){
        // Posts userId and this device's ID. When LoginResult holds no login data, nothing is sent
        // and no callback follows, so the screen stays as it is.
        JsonLoader loader = new JsonLoader(mContext, this);
        RequestVo rv =  new RequestVo();
        rv.requestUrl = Comments.CHECK_DEVICE_ID;
        rv.requestDataMap = new HashMap<String, Object>();
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
        if(null != loginData){
            rv.requestDataMap.put("userId",loginData.getUserId());
            rv.requestDataMap.put("IMEI",VitoUtil.getDeviceId(mContext));
            Log.d("zk","rv.requestUrl : "+rv.requestUrl);
            loader.load(rv, null, new TypeReference<VitoJsonTemplateBean>(){},
                    JsonLoader.MethodType.MethodType_Post, CHECK_DEVICE_ID_CODE);
        }
    }

    // 企业登录后回调
    private LoginResultCallBack mloginback = new LoginResultCallBack() {
        @Override
        public void LoginSuccess(String in_str) {
            // Re-enables the inputs, but checks the device binding only while the app is in the
            // foreground, so no page switch is started from the background.
            hideWaitDialog();
            updateInputable(true);
            if(OApplication.getAppContext().isIsForground()){
                getCheckDeviceId();
            }
        }

        @Override
        public void LoginFail(int resultCode, String re) {
            hideWaitDialog();
            if(resultCode == 15){// 15用户无任何企业的错误码
                // For this code the server message goes straight to enterprise registration, again
                // only while the app is in the foreground.
                updateInputable(true);
                if(OApplication.getAppContext().isIsForground()){
                    SignUpFragment.registerEnterPrise(LoginFragment.this,re);
                }
            }else{
                ToastShow.toastShow(re, 0);
                Log.d("jsonStr:",re);
                // Any other failure shows the server selector so the user can switch servers, and
                // the inputs stay disabled for 1000 ms after the toast before they are re-enabled.
                mSelectServerView.setVisibility(View.VISIBLE);
                mWorkingHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateInputable(true);
                    }
                }, 1000);
            }
        }

        @Override
        public void PushDeviceTokenOk() {

        }

        @Override
        public void PushDeviceTokenFail() {

        }
    };

    /**
     * Configured servers, reloaded in onAttach; clearing first keeps a repeated attach from
     * doubling the entries. initContent reads entry 0 as the default, so the list must not be
     * empty by then.
     */
    List<ServerHelper.ServerBean> serverBeanList = new ArrayList<>();
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MobclickAgent.onEvent(mContext,"denglu");
        serverBeanList.clear();
        serverBeanList.addAll(ServerHelper.getServerList(mContext));
        if(getArguments() != null)
        {
            secreatMode = getArguments().getBoolean("ExtraSecreat",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setWindowBackgound(android.R.color.white);
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_login, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不能侧滑
        setSwipeBackEnable(false);
        setAddToCurrentFragment(false);
    }

    @Override
    public void findViews() {
        // 自动登录复选框
        mAutoCheckBox = (CheckBox) contentView.findViewById(R.id.cb_login);
        // 保存密码复选框
        mRememberCheckbox = (CheckBox) contentView.findViewById(R.id.cb_remember_password);
        // 用户名输入框
        mUnameEditText = (EditText) contentView.findViewById(R.id.et_username);
        // 密码输入框
        mPwdEditText = (EditText) contentView.findViewById(R.id.et_password);
        // 注册
        mSignUpBtn = (TextView) contentView.findViewById(R.id.btn_sign_up);
        // 重设密码
        mResetBtn = (TextView) contentView.findViewById(R.id.btn_reset_pwd);
        // 登录
        mLoginBtn = (ImageView) contentView.findViewById(R.id.btn_login);
        // Label that shows the chosen server's name, and the row the user taps to open the server
        // dialog.
        mServerNameTextView = (TextView) contentView.findViewById(R.id.tv_server_name);
        mSelectServerView = contentView.findViewById(R.id.ll_select_server);
    }

    @Override
    public void initHeader() {
        header.setVisibility(View.GONE);
    }

    @Override
    public void initContent() {
        setWindowBackgound();
        // Must exist before any login can fail, because LoginFail posts its delayed re-enable on
        // it.
        mWorkingHandler = new Handler();

        mLoginInfo = LoginInfo.getInstance();

        // A remembered password is restored only when the saved host still matches a configured
        // server.
        boolean isRememberPwd = mLoginInfo.isRememberPassword();

        String mLoginInfoHost = mLoginInfo.getHost();

        // 保密模式下显示标识
        if(secreatMode){
            contentView.findViewById(R.id.tv_secreat).setVisibility(View.VISIBLE);
        }

        // 如果记住密码,则直接显示登录的信息
        if (isRememberPwd) {
            boolean supportLastLoginServer =false;
            for (ServerHelper.ServerBean serverBean: serverBeanList){
                // Matching is by substring in either direction, so a saved host and a configured
                // host match when one is part of the other; the first match becomes the active
                // URL.
                if(serverBean.getHost().contains(mLoginInfoHost) || mLoginInfoHost.contains(serverBean.getHost())){
                    supportLastLoginServer =true;
                    Comments.resetUrl(serverBean.getHost());
                    break;
                }
            }
            if(supportLastLoginServer){
                String username = mLoginInfo.getUsername();
                String password = mLoginInfo.getPassword();
                mUnameEditText.setText(username);
                mPwdEditText.setText(password);
            }else {
                // The last server is no longer configured, so the saved credentials are wiped and
                // the first configured server becomes the default, the same as the no-remember
                // branch.
                mLoginInfo.saveUserInfo("", "", "");
                Comments.resetUrl(serverBeanList.get(0).getHost());
                mUnameEditText.setText("");
                mPwdEditText.setText("");
            }
        } else {
            mLoginInfo.saveUserInfo("", "", "");
            Comments.resetUrl(serverBeanList.get(0).getHost());
            mUnameEditText.setText("");
            mPwdEditText.setText("");
        }
        mPwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void setListener() {
        mSignUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceChildContainer(SignUpFragment.class, true);
            }
        });

        mResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //到重置密码界面
                String phone = mUnameEditText.getText().toString().trim();
                // The reset screen gets the username as a "phone" argument only when it looks like
                // a phone number; otherwise it opens with no arguments.
                BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(ResetPwdFragment.class);
                if(AppUtil.isPhoneNumber(phone)){
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    fg.setArguments(bundle);
                }
                replaceChildContainer(fg, true);
            }
        });

        contentView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same empty checks run again in login(), which can also be reached from the
                // server dialog.
                mUnameStr = mUnameEditText.getText().toString().trim();
                mPwdStr = mPwdEditText.getText().toString().trim();
                if (TextUtils.isEmpty(mUnameStr)) {
                    ToastShow.toastShort("请输入用户名");
                    return;
                }
                if (TextUtils.isEmpty(mPwdStr)) {
                    ToastShow.toastShort("请输入密码");
                    return;
                }
                // The wait dialog covers the address lookup, but the inputs stay enabled here;
                // login() disables them later.
                showWaitDialog("登录中...",false);
                //服务器地址请求
                ServerAddress.getInstance().getAddress(mContext, mUnameStr, secreatMode, new ServerAddress.ServerAddCallback() {
                    @Override
                    public void getAdd(boolean isAutoLogin, List<ServerHelper.ServerBean> serverBeanList) {
                        hideWaitDialog();
                        if(serverBeanList == null || serverBeanList.size() == 0){

                            // No candidates: no login starts, and the selector is shown with the
                            // "choose server" prompt in place of a name.
                            mSelectServerView.setVisibility(View.VISIBLE);
                            mServerNameTextView.setText(getResources().getString(R.string.choose_server_address));
                        } else {
                            if(isAutoLogin){
                                Comments.resetUrl(serverBeanList.get(0).getHost());
                                //登录
                                login();
                            }else{
                                //弹出选择地址的窗口
                                ShowSelectServerDialog(true, serverBeanList);
                                // The inputs are enabled while the dialog is open so the user can
                                // edit them or pick a server.
                                updateInputable(true);
                            }
                        }
                    }
                },serverBeanList);
            }
        });

        mSelectServerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null list makes the dialog offer every configured server; passing true lets
                // the dialog's choice start a login.
                ShowSelectServerDialog(true, null);
            }
        });

    }

    private void startDeviceId(){
        replaceChildContainer(SetDeviceIdFragment.class, true);
    }

    private void ShowSelectServerDialog(final boolean isAutoLogin, List<ServerHelper.ServerBean> list){
        // selectIndex stays -1 when no server matches the current host. The loop does not break,
        // so the last match wins; for example, with servers A and B where only B matches, the
        // index is 1.
        final String currentHost = Comments.getHost();
        final List<String> serverNameList = new ArrayList<>();
        int selectIndex = -1;
        if(list == null){
            for (int i=0; i<serverBeanList.size(); i++){
                ServerHelper.ServerBean serverBean = serverBeanList.get(i);
                serverNameList.add(serverBean.getServername());
                if(currentHost.contains(serverBean.getHost()) || serverBean.getHost().contains(currentHost)){
                    selectIndex = i;
                }
            }
        } else {
            for (int i=0; i<list.size(); i++){
                ServerHelper.ServerBean serverBean = list.get(i);
                serverNameList.add(serverBean.getServername());
                if(currentHost.contains(serverBean.getHost()) || serverBean.getHost().contains(currentHost)){
                    selectIndex = i;
                }
            }
        }

        // The choice is mapped back by display name against the field serverBeanList, even when
        // the dialog showed a lookup list. The first server with an equal name sets the URL and
        // the label, and an unmatched name changes neither.
        ListSelectDialogWrapper.show(mContext, "", serverNameList, selectIndex, new ListSelectDialogWrapper.DataSelectorFinishListener() {
            @Override
            public void finish(int index, String item, boolean autoLogin) {
                for (ServerHelper.ServerBean serverBean: serverBeanList){
                    if(serverBean.getServername().equals(item)){
                        Comments.resetUrl(serverBean.getHost());
                        mServerNameTextView.setText(item);
                        break;
                    }
                }
                if(autoLogin){
                    //登录
                    login();
                }

            }
        },isAutoLogin);
    }

    /**
     * 登录
     */
    private void login() {

        // Inputs are disabled before validation, and each early return below turns them back on.
        closeSoftInput();

        updateInputable(false);

        // 获取到用户名和密码
        mUnameStr = mUnameEditText.getText().toString().trim();
        mPwdStr = mPwdEditText.getText().toString().trim();

        if (TextUtils.isEmpty(mUnameStr)) {
            ToastShow.toastShort("请输入用户名");
            updateInputable(true);
            return;
        }
        if (TextUtils.isEmpty(mPwdStr)) {
            ToastShow.toastShort("请输入密码");
            updateInputable(true);
            return;
        }

        // 记住密码
        mLoginInfo.rememberPassword(true);
        // 自动登录
        mLoginInfo.autoLogin(true);
       // 保存账号信息到本地
        mLoginInfo.saveUserInfo(mUnameStr, mPwdStr, Comments.getHost());
        showWaitDialog("登录中...", false);

        // The callback is set on the shared controller before prepareLogin starts, so a result
        // from this attempt has a listener to reach.
        LoginCtrller.getInstance().setmCallBack(mloginback);
        LoginCtrller.getInstance().prepareLogin(mUnameStr, mPwdStr);
    }

    // ==================================================================================================
    // 登录成功监听接口

    public interface ILoginSuccess {
        void loginSuccess();
    }

    // ==================================================================================================
    // 登录信息
    private LoginInfo mLoginInfo = null;
    /**
     * Last trimmed input, written both by the login click handler and by login().
     */
    private String mUnameStr = null;
    private String mPwdStr = null;

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        switch (reqcode){
            case CHECK_DEVICE_ID_CODE:
                // A code of 0 means the device is already bound to this account; any other code
                // leads to the binding screen.
                VitoJsonTemplateBean vitoJsonTemplateBean = (VitoJsonTemplateBean)re_data;
                if(vitoJsonTemplateBean.getCode() == 0){
                    changeMainPage();
                }else{
                    // 跳转至设备绑定界面。
                    startDeviceId();
                }
                break;
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        switch (reqcode){
            case CHECK_DEVICE_ID_CODE://服务器异常、网络链接超时，弹出吐丝。
                if(re_code == 10){// 返回没有绑定的错误码去绑定设备。
                    startDeviceId();
                }
                // The toast shows for every failure of this request, including after the redirect
                // to binding.
                ToastShow.toastShort(re_info);
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Keeps the keyboard hidden and pans rather than resizes, so the login layout does not
        // shift when the screen returns.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        closeSoftInput();

        // When a login has already succeeded, for example on return from the binding screen, the
        // binding is checked again so a bound device goes straight to the main page.
        if( !TextUtils.isEmpty(HostRef.getHostUrl())
                && LoginResult.getInstance().isImIsLoginOK()
                && LoginResult.getInstance().getLoginData() != null){
            getCheckDeviceId();
        }

    }

    // 设置输入控件是否可用
    void updateInputable(boolean in_can) {
        // This is the same view as mLoginBtn; it is both enabled and made clickable, so the button
        // is fully blocked while disabled.
        contentView.findViewById(R.id.btn_login).setEnabled(in_can);

        mSelectServerView.setClickable(in_can);
        mPwdEditText.setEnabled(in_can);
        mUnameEditText.setEnabled(in_can);
        mLoginBtn.setClickable(in_can);
        mResetBtn.setClickable(in_can);
        mSignUpBtn.setClickable(in_can);
    }

    // ==================================================================================================
    // private member方法

    private void changeMainPage() {
        BaseFragment vitoRootFragment = (BaseFragment) FragmentFactory.getInstance().createFragment(MainActivityFragment.class);
        URLFragment urlFragment = new URLFragment();

        // Only a FragmentActivity host can switch pages; with any other context nothing happens.
        if (mContext instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) mContext;

            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            Fragment currentFragment = null;

            // A null name with flags 0 pops just the top back-stack entry before the container is
            // replaced.
            fragmentManager.popBackStack(null, 0);

            currentFragment = fragmentManager.findFragmentById(R.id.main_container);

            FragmentTransaction tran = fragmentManager.beginTransaction();

            if (currentFragment != null) {
                tran.remove(currentFragment);
            }
            // Removes whatever fills main_container and adds the main page.
            // commitAllowingStateLoss lets this commit even when the device check returns after
            // the activity has saved its state.
            tran.add(R.id.main_container, vitoRootFragment).commitAllowingStateLoss();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listeners on the shared controller so a late login result is not delivered
        // into this fragment after its views are gone.
        LoginCtrller.getInstance().removeAllListener();
    }
}
