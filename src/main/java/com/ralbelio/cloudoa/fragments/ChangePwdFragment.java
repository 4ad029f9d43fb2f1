/*
 * Shows the logged-in user's name and mobile number, a collapsible password-change form, and an
 * entry to signature settings. Submitting runs the local checks in onCommitClick, and then
 * saveChange posts MD5 digests of the old and new passwords under request code 1. Tapping the
 * signature row posts under request code 2. Both replies come back through doThingsByJsonOk, which
 * branches on that code: a successful password change broadcasts a synchronous logout message, and
 * the signature reply opens SignSettingFragment in either create or edit mode. mJsonLoader is only
 * assigned in initContent, so both requests depend on that having run before any click.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ContextRefUtil;
import com.ralbelio.base.utils.StringUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.SignatureInfoBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.encrypt.MD5;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * 说明: 修改密码
 */
public class ChangePwdFragment extends BaseFragment {
    private TextView mName;
    private TextView mMobileView;
    private EditText mOld_Pwd;
    private EditText mNewPwd;
    private EditText mConfirmPwd;
    private RelativeLayout mRlChangPwd;
    private LinearLayout mLLChangePwd;
    private ImageView mIvChangePwdArrow;
    private RelativeLayout rl_signatureSetting;
    /**
     * Shared by both requests; this fragment is passed as the callback, so replies arrive in
     * doThingsByJsonOk or doThingsByJsonFail tagged with the request code given to load.
     */
    JsonLoader mJsonLoader;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_change_password, null);
    }

    @Override
    public void findViews() {
        mName = (TextView) contentView.findViewById(R.id.tv_geren_name);
        mMobileView = (TextView) contentView.findViewById(R.id.tv_mobile);
        mNewPwd = (EditText) contentView.findViewById(R.id.et_new_pwd);
        mOld_Pwd = (EditText) contentView.findViewById(R.id.et_old_pwd);
        mConfirmPwd = (EditText) contentView.findViewById(R.id.et_confirm_pwd);
        mRlChangPwd = (RelativeLayout) contentView.findViewById(R.id.rl_change_pwd);
        mLLChangePwd = (LinearLayout) contentView.findViewById(R.id.ll_change_pwd);
        mIvChangePwdArrow = (ImageView) contentView.findViewById(R.id.iv_change_pwd_arrow);
        rl_signatureSetting = (RelativeLayout) contentView.findViewById(R.id.rl_signatureSetting);
    }

    @Override
    public void initHeader() {
    }

    @Override
    public void initContent() {
        // getArguments() is dereferenced without a null check, so the fragment must always be
        // given an arguments bundle, even when it carries no Title.
        if(getArguments().getString("Title")!=null){
            header.setTitle(getArguments().getString("Title"));
        }
        mName.setText(LoginResult.getInstance().getLoginData().getUserName());
        mMobileView.setText(LoginResult.getInstance().getLoginData().getMobile());
        mJsonLoader = new JsonLoader(getActivity(), this);
        // The form starts collapsed; the row click below toggles it and swaps the arrow between
        // click_indicator (collapsed) and click_indicator2 (expanded).
        mLLChangePwd.setVisibility(View.GONE);
        mRlChangPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mLLChangePwd.getVisibility() == View.VISIBLE){
                    mLLChangePwd.setVisibility(View.GONE);
                    mIvChangePwdArrow.setImageResource(R.drawable.click_indicator);
                    // Without this return the code would fall through and immediately expand the
                    // form again.
                    return;
                }
                mLLChangePwd.setVisibility(View.VISIBLE);
                mIvChangePwdArrow.setImageResource(R.drawable.click_indicator2);

            }
        });
    }

    @Override
    public void setListener() {
        contentView.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommitClick();
            }
        });

        rl_signatureSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends no data map and shows no wait dialog; request code 2 routes the reply to
                // the signature branch of doThingsByJsonOk.
                RequestVo rv = new RequestVo();
                rv.requestUrl = Comments.GETSIGNATUREBYUSER;
                mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<SignatureInfoBean>>() {
                }, JsonLoader.MethodType.MethodType_Post, 2);
            }
        });
    }

    private void onCommitClick() {
        // Length counts characters: "12345" (5) is rejected and "123456" is accepted. The checks
        // run in order, so only the first failing rule produces a toast.
        if (mOld_Pwd.getText().toString().length()<6) {
            ToastShow.toastShow(R.string.sign_up_old_pwd_rule, 0);
            return;
        }
        if (mNewPwd.getText().toString().length()<6) {
            ToastShow.toastShow(R.string.sign_up_new_pwd_rule, 0);
            return;
        }
        // Plain String.equals, so the confirmation must match the new password exactly, including
        // case.
        if (!mConfirmPwd.getText().toString().equals(mNewPwd.getText().toString())) {
            ToastShow.toastShow(R.string.sign_up_new_pwd_confirm, 0);
            return;
        }

        // The confirmation already equals the new password at this point, so this rejects a new
        // password identical to the old one.
        if (mConfirmPwd.getText().toString().equals(mOld_Pwd.getText().toString())) {
            ToastShow.toastShort("新密码与旧密码不能相同");
            return;
        }

        // The stored mobile number is sent as the phone field in saveChange, so the request is not
        // sent if that number fails StringUtil.isMobileNO.
        if (!StringUtil.isMobileNO(LoginResult.getInstance().getLoginData().getMobile())) {
            ToastShow.toastShow(R.string.mobile_exception, 0);
            return;
        }

        saveChange(mOld_Pwd.getText().toString(), mNewPwd.getText().toString());
    }

    private void saveChange(String oldPwd, String newPwd) {
        // The dialog opened here is closed in both the success and failure callbacks.
        showWaitDialog();
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.PERSONAL_PWD_CHANGE;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("userCode", LoginResult.getInstance().getLoginData().getUserId());
        rv.requestDataMap.put("phone", LoginResult.getInstance().getLoginData().getMobile());
        // Neither password is sent as typed; both go out as MD5.getMD5 digests, with the new one
        // under the key password.
        rv.requestDataMap.put("oldPassword", MD5.getMD5(oldPwd));
        rv.requestDataMap.put("password", MD5.getMD5(newPwd));
        // A raw VitoJsonTemplateBean is enough because the reply handler only reads getCode.
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean>() {
                }, JsonLoader.MethodType.MethodType_Post,
                1);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        hideWaitDialog();
        if (reqcode == 1) {//修改密码
            VitoJsonTemplateBean vitoJsonTemplateBean = (VitoJsonTemplateBean) re_data;
            // Code 0 is treated as success; any other code only shows changepwd_fail.
            if (vitoJsonTemplateBean.getCode() == 0) {
                ToastShow.toastShort(R.string.changepwd_ok);
                Intent intent = new Intent("main_execute");
                intent.putExtra("TYPE", "LoginOut");
                // sendBroadcastSync runs every receiver registered locally for main_execute before
                // this method continues; TYPE=LoginOut is the payload those receivers read.
                LocalBroadcastManager.getInstance(ContextRefUtil.getAppContext()).sendBroadcastSync(intent);
            } else {
                ToastShow.toastShort(R.string.changepwd_fail);
            }
        } else if (reqcode == 2) {//获取签名
            VitoJsonTemplateBean<SignatureInfoBean> sign = (VitoJsonTemplateBean) re_data;
            Fragment fragment = FragmentFactory.getInstance().createFragment(SignSettingFragment.class);
            Bundle bundle = new Bundle();
            // A total of 0 opens the signature screen in create mode. Otherwise only the first row
            // is passed, as a Serializable, with isCreateSign=false.
            if (sign.getData().getTotal() == 0) {
                bundle.putBoolean("isCreateSign", true);
            } else {
                SignatureInfoBean.SignInfo signInfo = sign.getData().getRows().get(0);
                bundle.putSerializable("signInfo", signInfo);
                bundle.putBoolean("isCreateSign", false);
            }
            fragment.setArguments(bundle);
            replaceChildContainer(fragment, true);
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        // Only the dialog is closed here; any further failure handling is left to the superclass
        // call.
        hideWaitDialog();
    }
}
