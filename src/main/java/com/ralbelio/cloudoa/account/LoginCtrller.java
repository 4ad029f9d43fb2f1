/*
 * Runs account login through one shared instance. prepareLogin stores the credentials and asks the
 * server for a timestamp. The timestamp reply calls DoLogin. A successful login reply records the
 * user in LoginResult, syncs contacts and then signs in to the IM service before every registered
 * LoginResultCallBack is told. All asynchronous requests share one JsonLoader, whose callback
 * tells replies apart by request code. reLoginSync repeats the timestamp-and-login exchange
 * synchronously over Retrofit and takes the session id from the response cookie. init must run
 * before any asynchronous request, since it creates the loader and supplies the Context.
 */
package com.ralbelio.cloudoa.account;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendAllowType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.ralbelio.base.BaseLoginCtrller;
import com.ralbelio.base.HostRef;
import com.ralbelio.base.RetrofitCenter;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.ContextRefUtil;
import com.ralbelio.base.utils.CookieHelper;
import com.ralbelio.base.utils.network.httplibslc.HttpRequest;
import com.ralbelio.base.utils.network.httplibslc.JsonLoaderCallBack;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.UUidUtils;
import com.ralbelio.cloudoa.NotificationHelper;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.controller.ContactManager;
import com.ralbelio.cloudoa.net.LoginService;
import com.ralbelio.cloudoa.net.TimeStampService;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.encrypt.MD5;
import com.ralbelio.tim.OfflinePushManager;
import com.ralbelio.tim.TAccountManager;
import com.ralbelio.tim.TFriendshipManager;
import com.ralbelio.tim.UidSufixRef;
import com.ralbelio.tim.model.inf.TFriendshipInfo;
import com.ralbelio.tim.model.inf.TGroupInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.codehaus.jackson.type.TypeReference;

import okhttp3.HttpUrl;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginCtrller extends BaseLoginCtrller {

    /**
     * Request codes passed to JsonLoader.load and handed back to mJsonLoaderCallBack, so one
     * callback can tell which request a reply belongs to.
     */
    private static final int GET_TIME_STAMP = 0;
    private static final int DO_LOGIN = 1;
    private static final int PUSH_DEVICE_TOKEN = 2;
    private static final String TAG = "LoginCtrller";
    /**
     * Static and created lazily by setmCallBack as a CopyOnWriteArrayList, so a callback can
     * remove itself while a notification loop is iterating over a snapshot.
     */
    private static List<LoginResultCallBack> mCallBacklist;
    private Context mContext;
    private JsonLoader mLoader;
    /**
     * Latest login reply. loginOthers, loginIM and loginSuccess read the user id, IM type and
     * signature from it, so it must be set before they run.
     */
    private VitoJsonTemplateBean<LoginInfoBean> loginResultData;
    private String userSign = "";
    /**
     * Set by prepareLogin and the timestamp reply, and kept in fields until DoLogin is called from
     * the GET_TIME_STAMP branch.
     */
    private String mLoginName;
    private String mLoginPwd;
    private String mTimeStamp;

    private JsonLoaderCallBack mJsonLoaderCallBack = new JsonLoaderCallBack() {
        @Override
        public void onJsonDataGetSuccess(Object re_data, int reqcode) {
            switch (reqcode) {
                case GET_TIME_STAMP:// 获取时间戳
                    VitoJsonTemplateBean<String> mStampData = (VitoJsonTemplateBean<String>) re_data;
                    String ts = mStampData.getData();
                    Log.i("L_C", "time stamp = " + ts);
                    // A null or empty timestamp leaves mTimeStamp at its previous value. If none
                    // was ever received it stays null, and DoLogin then reports the stamp error.
                    if (ts != null && !TextUtils.isEmpty(ts)) {
                        mTimeStamp = ts;
                    }

                    LoginCtrller.this.DoLogin(mLoginName, mLoginPwd, mTimeStamp);

                    break;
                case DO_LOGIN:// 登陆结果处理
                    loginResultData = (VitoJsonTemplateBean<LoginInfoBean>) re_data;
                    String errroMsg = "";
                    // A reply that could not be parsed counts as a network problem and stops here
                    // with code -1.
                    if (loginResultData == null) {
                        errroMsg = "请检查网络";
                        loginFail(-1, errroMsg);
                        return;
                    }

                    int resultCode = loginResultData.getCode();
                    // Code 0 is success. The user data is stored and the login is marked OK here,
                    // but callbacks are only told after contact sync and IM login finish.
                    if (resultCode == 0) {
                        loginResultData.getData().getUserId();
                        userSign = loginResultData.getData().getTxSig();
                        if (TextUtils.isEmpty(userSign)) {
                            userSign = "";
                        }
                        // The host is attached to the avatar and request helpers before the user
                        // data is stored, so later lookups use the current server.
                        ContactAvatarUtil.attachHost(Comments.getHost());
                        HostRef.setHostUrl(Comments.getHost());

                        LoginResult.getInstance().setLoginData(
                                loginResultData.getData());
                        LoginResult.getInstance().setIsLoginOK(true);

                        // Tags crash reports with this user's id.
                        CrashReport.setUserId(loginResultData.getData()
                                .getUserId());
                        loginOthers();
                    } else if (resultCode == 15) {
                        loginFail(15,
                                loginResultData.getData().getUserId());

                    } else {
                        if (loginResultData != null) {
                            errroMsg += loginResultData.getMsg();
                        } else {
                            errroMsg += "请检查网络";
                        }
                        loginFail(-1, errroMsg);
                    }
                    break;
                // Device-token replies only fan out to the callbacks; the reply body is not
                // examined.
                case PUSH_DEVICE_TOKEN: {
                    VitoJsonTemplateBean<String> mData = (VitoJsonTemplateBean<String>) re_data;
                    if ((mCallBacklist != null && mCallBacklist.size() > 0)) {
                        for (LoginResultCallBack callBack : mCallBacklist) {
                            callBack.PushDeviceTokenOk();
                        }
                    }
                }
                break;
            }
        }

        @Override
        public void onJsonDataGetFailed(int resultCode, String re_info,
                                        int reqcode) {
            switch (reqcode) {
                case GET_TIME_STAMP:
                    // A timestamp failure reports a fixed localized message instead of the
                    // loader's text.
                    LoginCtrller.this.loginFail(resultCode, mContext.getString(R.string.stamp_error));
                    break;
                case DO_LOGIN:
                    LoginCtrller.this.loginFail(resultCode, re_info);
                    break;
                case PUSH_DEVICE_TOKEN:
                    if ((mCallBacklist != null && mCallBacklist.size() > 0)) {
                        for (LoginResultCallBack callBack : mCallBacklist) {
                            callBack.PushDeviceTokenFail();
                        }
                    }
                    break;

            }
        }
    };

    /**
     * Stores the IM id suffix globally, then waits for one contact sync. The listener removes
     * itself on either outcome, so a later sync does not start another IM login.
     */
    private void loginOthers() {
        UidSufixRef.UID_SUFIIX = loginResultData.getData().getTxType();
        ContactManager.getInstance().addListener(new ContactManager.SyncListener() {
            @Override
            public void success(int count) {
                Log.i(TAG, "同步联系人成功！------开始IMD登录------");
                ContactManager.getInstance().removeLisener(this); //成功同步一次就够了
                loginIM();
            }

            @Override
            public void fail(String msg) {
                ContactManager.getInstance().removeLisener(this);
                loginFail(-1, "同步联系人失败");
            }
        });
        // The listener is registered before the sync starts, so a result that comes back quickly
        // still reaches it.
        ContactManager.getInstance().syncContactInfo(Comments.getHost());
    }

    /**
     * The IM account id is the user id with the IM type appended. For example, user id "1001" and
     * type "x" sign in as "1001x".
     */
    private void loginIM() {
        Log.i("login-id", "登录前" + loginResultData.getData().getUserId() + loginResultData.getData().getTxType());
        TAccountManager.login(loginResultData.getData().getUserId() + loginResultData.getData().getTxType(), userSign, new TIMCallBack() {
            @Override
            public void onSuccess() {
                Log.i("login-id", "登录后" + loginResultData.getData().getUserId());
                Log.i("TIM1", "登录成功");
                NotificationHelper.getInstance().clearAll();
                OfflinePushManager.setOfflinePushEnable(mContext);
                TFriendshipManager.getInstatnce().attach(ContactManager.getInstance());

                // Callbacks are told before the profile update, which runs asynchronously and only
                // logs its outcome.
                loginSuccess();
                setAddFriendVerify();

                //清空原内存对象
                TGroupInfo.getInstance().setInstance(null);
                TFriendshipInfo.getInstance().setInstance(null);
            }

            @Override
            public void onError(int code, String msg) {
                // The IM error code and message are not passed on; callbacks receive LoginSuccess
                // in this case as well.
                loginSuccess();

            }
        });
    }

   /**
    * Makes the IM profile accept friend requests from anyone. When stored login data exists, it
    * also copies the user name and an avatar URL built as host plus image path.
    */
   public void setAddFriendVerify() {
        TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
        param.setAllowType(TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY);
        LoginInfoBean loginInfoBean = LoginResult.getInstance().getLoginData();
        if (loginInfoBean!=null){
            param.setNickname(loginInfoBean.getUserName());
            param.setFaceUrl(Comments.getHost() + loginInfoBean.getUserImg());
        }
        TIMFriendshipManager.getInstance().modifyProfile(param, new TIMCallBack() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "modifyProfile succ");
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "modifyProfile failed: " + code + " desc" + desc);
            }
        });
    }

    /**
     * Reads the user id from loginResultData, so it only works after a successful login reply.
     */
    private void loginSuccess() {
        if (mCallBacklist != null && mCallBacklist.size() > 0) {
            for (LoginResultCallBack callBack : mCallBacklist) {
                callBack.LoginSuccess(loginResultData.getData().getUserId());
            }
        }
    }

    /**
     * Clears the in-memory and persisted user data before telling callbacks. Because
     * setLoginData(null) deletes the file, it also notifies LoginResult's update listeners. A null
     * message is passed on as "".
     */
    private void loginFail(int errorCode, String errorMsg) {
        LoginResult.getInstance().setIsLoginOK(false);
        LoginResult.getInstance().setLoginData(null);
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "";
        }
        if (mCallBacklist != null && mCallBacklist.size() > 0) {
            for (LoginResultCallBack callBack : mCallBacklist) {
                callBack.LoginFail(errorCode, errorMsg);
            }
        }
    }

    private static LoginCtrller mThis = null;

    /**
     * Creates the instance on the first call; unlike LoginResult.getInstance, this method is not
     * synchronized.
     */
    public static LoginCtrller getInstance() {
        if (mThis == null) {
            mThis = new LoginCtrller();
        }
        return mThis;
    }

    /***
     * 初始化操作
     */
    public void init(Context ctx) {
        // Each call replaces the loader. Replies from older loaders still arrive at the same
        // mJsonLoaderCallBack.
        mContext = ctx;
        mLoader = new JsonLoader(mContext, mJsonLoaderCallBack);
    }

    public void removeCallback(LoginResultCallBack mCallBack) {
        if (mCallBacklist != null) {
            mCallBacklist.remove(mCallBack);
        }
    }

    public void removeAllListener() {
        if (mCallBacklist != null) {
            mCallBacklist.clear();
        }
    }

    /**
     * A callback already in the list is not added again, so duplicate registration has no effect.
     */
    public void setmCallBack(LoginResultCallBack mCallBack) {
        if (mCallBacklist == null) {
            mCallBacklist = new CopyOnWriteArrayList<LoginResultCallBack>();
        }
        if (!mCallBacklist.contains(mCallBack)) {
            mCallBacklist.add(mCallBack);
        }
    }

    /**
     * With no saved user name, callbacks get LoginFail with code -3 and message "first" and no
     * request is sent. Otherwise the saved credentials start the normal chain.
     */
    public void AutoLogin() {
        String username = LoginInfo.getInstance().getUsername();
        String userpwd = LoginInfo.getInstance().getPassword();

        if (TextUtils.isEmpty(username)) {
            if (mCallBacklist != null && mCallBacklist.size() > 0) {
                for (LoginResultCallBack back : mCallBacklist) {
                    back.LoginFail(-3, "first");
                }
            }
        } else {
            prepareLogin(username, userpwd);
        }
    }

    /**
     * Starts the asynchronous chain. The credentials wait in fields until the timestamp reply
     * calls DoLogin.
     */
    public void prepareLogin(String in_uid, String in_pwd) {
        mLoginName = in_uid;
        mLoginPwd = in_pwd;
        getmTimeStamp();
    }

    /***
     * 做登录动作
     */
    private void DoLogin(String in_uid, String in_pwd, String mTimeStamp) {
        // Any missing input fails at once. Only a missing timestamp gets the stamp error text; the
        // other cases report an empty message.
        if (in_uid == null || in_pwd == null || mTimeStamp == null) {
            loginFail(-1, mTimeStamp == null ? mContext.getString(R.string.stamp_error) : "");
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        // The plain password is not sent. It is hashed, then hashed again with the timestamp
        // appended: password "abc" with timestamp "12345" sends MD5(MD5("abc") + "12345").
        String pwd_md5 = MD5.getMD5(in_pwd);
        String send_pwd = MD5.getMD5(pwd_md5 + mTimeStamp);

        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.LOGIN_URL;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("userCode", in_uid);
        rv.requestDataMap.put("password", send_pwd);

        // The reply comes back to mJsonLoaderCallBack under DO_LOGIN, parsed as a template bean
        // holding a LoginInfoBean.
        mLoader.load(rv, null,
                new TypeReference<VitoJsonTemplateBean<LoginInfoBean>>() {
                },
                JsonLoader.MethodType.MethodType_Post, DO_LOGIN);

    }

    /***
     * 获得登录密码的时间戳
     */
    private void getmTimeStamp() {
        // Posts with no request data; the reply is handled under GET_TIME_STAMP.
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.GET_TIME_STAMP_URL;
        mLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<String>>() {
                },
                JsonLoader.MethodType.MethodType_Post, GET_TIME_STAMP);
    }

    /***
     * 上传device token到云的接口
     *
     * @param in_token : 推送设备token
     */
    public void updatePushDeviceToken(String in_token) {
        // An empty or null token sends nothing and notifies no callback.
        if (!TextUtils.isEmpty(in_token)) {

            RequestVo rv = new RequestVo();
            rv.requestUrl = Comments.UPDATE_DEVICE_TOKEN;
            rv.requestDataMap = new HashMap<>();
            rv.requestDataMap.put("deviceToken", in_token);
            rv.requestDataMap.put("deviceType", "android");
            rv.requestDataMap.put("appType", "swybg");

            mLoader.load(rv, null,
                    new TypeReference<VitoJsonTemplateBean>() {
                    },
                    JsonLoader.MethodType.MethodType_Post, PUSH_DEVICE_TOKEN);
        }
    }

    /***
     * 退出登录
     */
    public static void logout() {
        // Sends a local broadcast synchronously, so receivers registered for "main_execute" run
        // before this returns; they do the actual logout work.
        Intent in = new Intent("main_execute");
        in.putExtra("TYPE", "LoginOut");
        LocalBroadcastManager.getInstance(ContextRefUtil.getAppContext()).sendBroadcastSync(
                in);
    }

    /***
     * 同步登录，返回值boolean
     * 用于重新登录
     *
     * @return
     * @throws IOException
     */
    @Override
    public boolean reLoginSync() throws IOException {

        // Uses blocking execute() calls on the calling thread, so it cannot run on Android's main
        // thread. Stored cookie info is cleared before the new login.
        CookieHelper.removeAllCookieInfoForRelogin();

        Retrofit retrofit = RetrofitCenter.getInstance();
        Response<VitoJsonTemplateBean<String>> timeStampResponse = retrofit.create(TimeStampService.class)
                .getData().execute();
        VitoJsonTemplateBean<String> templateBean = timeStampResponse.body();
        // A missing body returns false without notifying any callback.
        if (templateBean == null) {
            return false;
        }
        String timeStamp = templateBean.getData();
        //尝试着登录
        String username = LoginInfo.getInstance().getUsername();
        String userpwd = LoginInfo.getInstance().getPassword();
        String pwd_md5 = MD5.getMD5(userpwd);
        String send_pwd = MD5.getMD5(pwd_md5 + timeStamp);

        // Uses the same double hash as DoLogin and also sends a device UUID.
        Response<VitoJsonTemplateBean<LoginInfoBean>> loginResponse = retrofit.create(LoginService.class)
                .login(username, send_pwd, UUidUtils.getUUID())
                .execute();

        // Overwrites the shared loginResultData, which loginOthers and loginIM read afterwards.
        loginResultData = loginResponse.body();

        if (loginResultData == null) {
            return false;
        }
        int resultCode = loginResultData.getCode();
        if (resultCode == 0) {
            userSign = loginResultData.getData().getTxSig();
            if (TextUtils.isEmpty(userSign)) {
                userSign = "";
            }
            ContactAvatarUtil.attachHost(Comments.getHost());
            HostRef.setHostUrl(Comments.getHost());
            // Contact sync and IM login continue asynchronously after this method returns true,
            // and their outcome reaches the registered callbacks.
            loginOthers();
        } else {
            return false;
        }
        parseCookie(loginResponse.raw(), Comments.getHost());
        return true;
    }

    /**
     * 获取Cookie的id值
     * @param response
     */
    private static void parseCookie(okhttp3.Response response, @NonNull String attachedHost) {
        // Only a response whose host and the configured host contain one another is used. For
        // example, a configured "x.y:8080" contains the request host "x.y" and passes.
        HttpUrl httpUrl = response.request().url();
        String host = httpUrl.host();
        if (attachedHost == null || !(host.contains(attachedHost) || attachedHost.contains(host))) {
            return;
        }


        Log.d(TAG, "---parseCookie---");
        String setCookie = response.header("Set-Cookie");
        if (!TextUtils.isEmpty(setCookie)) {
            Log.d(TAG, "Set-Cookie received");
            // For "JSESSIONID=abc123; Path=/" the parts are "JSESSIONID=abc123" and " Path=/". The
            // first part contains "SID", so the text after "=" ("abc123") becomes the session id
            // and is stored for this host.
            String[] splits = setCookie.split("\\;");
            if (splits.length > 0) {
                for (String item : splits) {
                    if (item.contains("SID")) {
                        HttpRequest.JSESSIONID = item.split("\\=")[1];
                        CookieHelper.updateCookie(host, HttpRequest.JSESSIONID, true);
                    } else if (item.contains("JSESSIONID")) {
                        HttpRequest.JSESSIONID = item.split("\\=")[1];
                        CookieHelper.updateCookie(host, HttpRequest.JSESSIONID, true);
                    }
                }
            }
        }
    }
}
