/*
 * Binds the current device to the logged-in account through an SMS code. initContent fills the
 * number and name labels from the cached login data. The get-code button posts that mobile number
 * to ADD_DEVICE_CODE. A successful reply swaps the button for a one-minute countdown. The next
 * button posts the typed code with the device identifier to ADD_DEVICE_ID, and success replaces
 * the main container's content with MainActivityFragment. Every reply returns through
 * doThingsByJsonOk, which uses the request code to choose the follow-up.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.VitoUtil;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class SetDeviceIdFragment extends BaseFragment {
    private TextView mBtnGetVerify;
    private CountdownView mCountdownView;
    private TextView mStepBtn;
    private TextView mTv_tel;
    private TextView mTv_name;
    private TextView mVerifyCode;

    /**
     * Request codes passed to loader.load and handed back as reqcode in doThingsByJsonOk, which
     * switches on them to pick what to do with the reply.
     */
    private static final int GETSMS = 1001;
    private static final int ADD_DEVICE_ID = 1002;
    private boolean isServer = false;
    JsonLoader loader;
    /**
     * Cached from LoginResult in initContent; if it stays null the labels keep their layout text,
     * and a code request ends at the empty-number toast.
     */
    LoginInfoBean loginData;

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_device_id, null);
    }

    @Override
    public void findViews() {
        mBtnGetVerify = (TextView) containerView.findViewById(R.id.btn_get_verify);
        mCountdownView = (CountdownView) containerView.findViewById(R.id.count_down);
        mStepBtn = (TextView) containerView.findViewById(R.id.btn_next);
        mTv_tel = (TextView) containerView.findViewById(R.id.tv_telnum);
        mTv_name = (TextView) containerView.findViewById(R.id.et_username);
        mVerifyCode = (TextView) containerView.findViewById(R.id.et_check);
    }

    @Override
    public void initHeader() {
        header.setTitle("绑定当前设备");
        // The loader is created here rather than in initContent, and every request method below
        // uses it, so initHeader must have run before any button sends a request.
        loader = new JsonLoader(getActivity(), this);
    }

    @Override
    public void initContent() {
        loginData = LoginResult.getInstance().getLoginData();
        if (loginData != null) {
            mTv_tel.setText(getResources().getString(R.string.login_id_hint) + " " + loginData.getMobile());
            mTv_name.setText(getResources().getString(R.string.sign_up_nickname) + " " + loginData.getUserName());
        }
    }

    @Override
    public void setListener() {
        // When the countdown ends, the timer is hidden and the get-code button returns, reversing
        // the swap made after a successful code request.
        mCountdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                mCountdownView.setVisibility(View.GONE);
                mBtnGetVerify.setVisibility(View.VISIBLE);
            }
        });
        mBtnGetVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });
        mStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed code is checked, so whitespace-only input counts as empty and
                // no request is sent.
                if (TextUtils.isEmpty(mVerifyCode.getText().toString().trim())) {
                    ToastShow.toastShort("请输入验证码");
                } else {
                    SetDeviceIdBtn();
                }
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void getVerifyCode() {
        getSmsVerifyCode();
    }

    // --------------------------------- network ----------------------------------------------------------
    private void getSmsVerifyCode() {
        // The number comes from the cached login data rather than an input field; a null loginData
        // or an empty mobile ends in a long toast built from two string resources, and no request
        // is made.
        String telNum = loginData == null ? null : loginData.getMobile();
        if (!TextUtils.isEmpty(telNum)) {
            getSmsVerifyCode(telNum);
        } else {
            ToastShow.toastShow(getString(R.string.sign_up_telnum)
                    + getString(R.string.sign_up_empty), Toast.LENGTH_LONG);
        }
    }

    private void changeMainPage() {
        BaseFragment vitoRootFragment = (BaseFragment) FragmentFactory.getInstance()
                .createFragment(MainActivityFragment.class);
        URLFragment URLFragment = new URLFragment();
        FragmentActivity activity;
        // Nothing happens when mContext is not a FragmentActivity, because the support fragment
        // manager is reached only through one.
        if (mContext instanceof FragmentActivity) {
            activity = (FragmentActivity) mContext;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // With a null name and flags 0, only the top back-stack entry is popped; then whatever
            // is in main_container is removed and the main fragment is added in one transaction.
            fragmentManager.popBackStack(null, 0);
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.main_container);

            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            if (currentFragment != null) {
                transaction.remove(currentFragment);
            }
            // commitAllowingStateLoss lets the swap go through even after the activity state has
            // been saved, at the cost of the change being lost on restore.
            transaction.add(R.id.main_container, vitoRootFragment).commitAllowingStateLoss();
        }
    }

    private void SetDeviceIdBtn() {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.ADD_DEVICE_ID;
        rv.requestDataMap = new HashMap<>();
        // The trimmed code the user typed and the identifier from VitoUtil are posted together,
        // and the server's reply comes back under ADD_DEVICE_ID.
        rv.requestDataMap.put("verificationCode", mVerifyCode.getText().toString().trim());
        rv.requestDataMap.put("IMEI", VitoUtil.getDeviceId(mContext));
        Log.d("ch", "rv.requestUrl : " + rv.requestUrl);

        loader.load(rv, null,
                new TypeReference<VitoJsonTemplateBean>() {
                }, JsonLoader.MethodType.MethodType_Post, ADD_DEVICE_ID);
    }

    private void getSmsVerifyCode(@NonNull String telNum) {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.ADD_DEVICE_CODE;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("mobile", telNum);
        rv.requestDataMap.put("time", "900");
        Log.d("ch", "rv.requestUrl : " + rv.requestUrl);

        loader.load(rv, null,
                new TypeReference<VitoJsonTemplateBean>() {
                }, JsonLoader.MethodType.MethodType_Post, GETSMS);
    }

    private void getCheckDeviceId(@NonNull String telNum) {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.CHECK_DEVICE_ID;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("IMEI", "");
        Log.d("ch", "rv.requestUrl : " + rv.requestUrl);

        loader.load(rv, null,
                new TypeReference<VitoJsonTemplateBean>() {
                }, JsonLoader.MethodType.MethodType_Post, GETSMS);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        if (((VitoJsonTemplateBean) re_data).getCode() == 0) {
            switch (reqcode) {
                case GETSMS:
                    mCountdownView.setVisibility(View.VISIBLE);
                    mBtnGetVerify.setVisibility(View.GONE);
                    // 60 * 1000 = 60000 milliseconds, so the get-code button stays hidden for one
                    // minute until onEnd restores it.
                    mCountdownView.start(60 * 1000);
                    Log.d(TAG, "mCountDownTimer start");
                    ToastShow.toastShow(((VitoJsonTemplateBean) re_data).getMsg(), Toast.LENGTH_SHORT);
                    break;
                case ADD_DEVICE_ID:
                    // The main page is swapped in first, then the server message from the same
                    // reply is toasted.
                    changeMainPage();
                    ToastShow.toastShow(((VitoJsonTemplateBean) re_data).getMsg(), Toast.LENGTH_SHORT);
                    break;

                default:
                    break;
            }
        } else {
            ToastShow.toastShow(((VitoJsonTemplateBean) re_data).getMsg(), Toast.LENGTH_LONG);
        }
    }

    private synchronized void startMainActivity() {
        Intent intent = new Intent("main_execute");
        intent.putExtra("TYPE", "showLoginPage");
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        ToastShow.toastShort(re_info);
    }

}
