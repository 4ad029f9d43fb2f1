/*
 * Asks the user to prove identity before a stored signature is handed back, either with a
 * six-character password or with a fingerprint. initContent reads the arguments and shows one of
 * two panels. One panel prompts the user to create a signature and opens SignSettingFragment. The
 * other takes the password and raises the keyboard. A typed password or a matched fingerprint
 * posts to the same lookup under one request code. On a non-empty result, the first seal name goes
 * to the registered listener and the page closes. The fingerprint callbacks fall back to the
 * password panel when the device is locked.
 */
package com.ralbelio.cloudoa.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.SignatureInfoBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.encrypt.MD5;
import com.ralbelio.tim.utils.SoftInputUtil;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class SignDialogFragment extends BaseFragment implements BaseFragment.ICustomFragmentBackListener, BaseFingerprint.FingerprintIdentifyListener {
    private static final String TAG = SignDialogFragment.class.getSimpleName();
    private View mView;
    private FingerprintIdentify mFingerprintIdentify;
    /**
     * Three panels: password entry, the create-signature prompt, and the fingerprint prompt; the
     * code moves between them by toggling visibility.
     */
    private LinearLayout ll_passwork, ll_set, ll_fingerprint;
    private JsonLoader mJsonLoader;
    /**
     * One request code shared by the password and fingerprint lookups, so both replies take the
     * same path in doThingsByJsonOk.
     */
    private static final int VERIFICATION = 1001;
    private TextView tv_setSign, tv_pass, tv_fingerprint;
    private EditText et_pass;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built here from fg_sign_dialog, since getContentView returns null. findViews
        // must run before initContent and setListener, because both use the fields it fills.
        mView = inflater.inflate(R.layout.fg_sign_dialog, null);
        findViews();
        initContent();
        setListener();
        return mView;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public void findViews() {
        ll_passwork = mView.findViewById(R.id.ll_passwork);
        ll_set = mView.findViewById(R.id.ll_set);
        ll_fingerprint = mView.findViewById(R.id.ll_fingerprint);
        tv_setSign = mView.findViewById(R.id.tv_setSign);
        et_pass = mView.findViewById(R.id.et_pass);
        tv_fingerprint = mView.findViewById(R.id.tv_fingerprint);
        tv_pass = mView.findViewById(R.id.tv_pass);
    }

    @Override
    public void initHeader() {
    }

    @Override
    public void initContent() {
        // Without arguments, neither the loader nor the fingerprint helper is created and no panel
        // is made visible.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mJsonLoader = new JsonLoader(mContext, this);
            mFingerprintIdentify = new FingerprintIdentify(mContext);
            // The fingerprint entry is shown only when the device reports fingerprint support.
            boolean fingerprintEnable = mFingerprintIdentify.isFingerprintEnable();
            if (fingerprintEnable) {
                tv_fingerprint.setVisibility(View.VISIBLE);
            } else {
                tv_fingerprint.setVisibility(View.GONE);
            }
            // getBoolean defaults to false, so a missing key leads to the password panel with the
            // keyboard raised.
            boolean isCreateSign = arguments.getBoolean("isCreateSign");
            if (isCreateSign) {
                ll_set.setVisibility(View.VISIBLE);
            } else {
                ll_passwork.setVisibility(View.VISIBLE);
                showKeyboard();
            }
        }
    }

    @Override
    public void setListener() {
        tv_setSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment signSettingFragment = (BaseFragment) FragmentFactory.getInstance()
                        .createFragment(SignSettingFragment.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isCreateSign", true);
                signSettingFragment.setArguments(bundle);
                // 111 is the request code the settings fragment reports back with;
                // OnFragmentBackDataEvent checks for the same value.
                signSettingFragment.setCustomFragmentBackListener(111, SignDialogFragment.this);
                replaceChildContainer(signSettingFragment, true);
            }
        });
        tv_fingerprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(et_pass);
                // The panel swap waits 100 ms after the keyboard is hidden, while identification
                // starts at once below.
                ll_passwork.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_passwork.setVisibility(View.GONE);
                        ll_fingerprint.setVisibility(View.VISIBLE);
                    }
                }, 100);
                // 3 is the attempt count handed to the library; each miss is reported to
                // onNotMatch with the number left.
                mFingerprintIdentify.startIdentify(3, SignDialogFragment.this);
            }
        });
        tv_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops the scan that tv_fingerprint started, before the password
                // panel is shown again.
                mFingerprintIdentify.cancelIdentify();
                ll_fingerprint.setVisibility(View.GONE);
                ll_passwork.setVisibility(View.VISIBLE);
                showKeyboard();
            }
        });
        et_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                // The lookup fires each time the text becomes exactly 6 characters, e.g. on typing
                // the sixth digit or deleting from 7 back to 6; shorter or longer input sends
                // nothing. Only the MD5 of the text is posted.
                if (!TextUtils.isEmpty(txt) && txt.length() == 6) {
                    RequestVo rv = new RequestVo();
                    rv.requestUrl = Comments.GETUSERSIGNATUREBYVERIFYTYPE;
                    rv.requestDataMap = new HashMap();
                    rv.requestDataMap.put("verifyType", "pwd");
                    rv.requestDataMap.put("password", MD5.getMD5(txt));
                    mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<SignatureInfoBean>>() {
                            }, JsonLoader.MethodType.MethodType_Post
                            , VERIFICATION);
                }
            }
        });
    }

    @Override
    public void OnFragmentBackDataEvent(int requestCode, int resultCode, Object backData) {
        // Only an OK result under code 111 from the settings fragment moves from the create prompt
        // to the password panel.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 111) {
                ll_passwork.setVisibility(View.VISIBLE);
                ll_set.setVisibility(View.GONE);
                showKeyboard();
            }
        }
    }

    /**
     * Focus is requested at once, but the soft keyboard is shown 100 ms later through a post on
     * ll_passwork.
     */
    private void showKeyboard() {
        et_pass.setFocusable(true);
        et_pass.setFocusableInTouchMode(true);
        et_pass.requestFocus();
        ll_passwork.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftInputUtil.showSoftInput(mContext, et_pass);
            }
        }, 100);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        switch (reqcode) {
            case VERIFICATION:
                VitoJsonTemplateBean<SignatureInfoBean> sign = (VitoJsonTemplateBean<SignatureInfoBean>) re_data;
                // A total of 0 means there is no signature, and the dialog stays open. Otherwise
                // the first row's seal name goes back to the caller under mRequestCode, and the
                // page closes.
                if (sign.getData().getTotal() == 0) {
                    ToastShow.toastShort("暂无签名，请先设置签名");
                } else {
                    SignatureInfoBean.SignInfo signInfo = sign.getData().getRows().get(0);
                    String sealName = signInfo.getSealName();
                    if (mCustomDialogEventListener != null) {
                        mCustomDialogEventListener.OnFragmentBackDataEvent(mRequestCode, Activity.RESULT_OK, sealName);
                    }
                    hideKeyboard(et_pass);
                    closePage();
                }
                // The wait dialog is hidden for both outcomes.
                hideWaitDialog();
                break;
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
    }

    @Override
    public void onSucceed() {
        ToastShow.toastShort("识别成功");
        showKeyboard();
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.GETUSERSIGNATUREBYVERIFYTYPE;
        rv.requestDataMap = new HashMap();
        rv.requestDataMap.put("verifyType", "print");
        rv.requestDataMap.put("verifyPrint", "1");
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<SignatureInfoBean>>() {
                }, JsonLoader.MethodType.MethodType_Post
                , VERIFICATION);
    }

    @Override
    public void onNotMatch(int availableTimes) {
        ToastShow.toastShort("指纹不匹配，剩余次数" + availableTimes);
    }

    @Override
    public void onFailed(boolean isDeviceLocked) {
        Log.e(TAG, "指纹验证失败=======" + isDeviceLocked);
        if (isDeviceLocked) {
            ToastShow.toastShort("设备已锁定，请稍后再试");
            ll_fingerprint.setVisibility(View.GONE);
            ll_passwork.setVisibility(View.VISIBLE);
            showKeyboard();
        }
    }

    @Override
    public void onStartFailedByDeviceLocked() {
        Log.e(TAG, "设备被暂时锁定=======");
        ToastShow.toastShort("设备已锁定，请稍后再试");
        ll_fingerprint.setVisibility(View.GONE);
        ll_passwork.setVisibility(View.VISIBLE);
        showKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any identification still running is cancelled when the fragment is destroyed.
        mFingerprintIdentify.cancelIdentify();
    }
}
