/*
 * Runs a two-step sign-up screen. Step one posts phone, SMS code, name and password to create a
 * user, and the reply's userId unlocks step two, where the user creates a new enterprise or joins
 * one. A successful enterprise request closes the page. When opened through registerEnterPrise
 * with a userId, step one is skipped. Every request goes through JsonLoader with a request code,
 * and the reply comes back to onJsonDataGetSuccess or onJsonDataGetFailed, which switch on that
 * code. A server must first be picked in the server dialog, which resets the base URL in Comments
 * and sets isServer.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.helpers.ServerHelper;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.dialog.ListSelectDialogWrapper;
import com.ralbelio.encrypt.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.type.TypeReference;

/**
 * 注册
 *
 * @Desc 注册界面分为两步：
 * 1、第一步 填写个人信息，注册账户。
 * 2、第二步 创建新的企业 或者 加入已有企业，成功后关闭页面
 */

public class SignUpFragment extends BaseFragment {

    /**
     * Step-one views, looked up inside firstIncludeView. mPWDEditText holds the password and
     * mPwdEditText its confirmation; the next-step check compares the two.
     */
    private EditText mEtTel;
    private TextView mVerifyCode;
    private TextView mBtnGetVerify;
    private CountdownView mCountdownView;
    private EditText mEtName;
    private EditText mPWDEditText;
    private EditText mPwdEditText;
    private TextView mStepBtn;
    /**
     * Step-two views. Which of them are visible depends on whether the create tab or the join tab
     * was tapped last.
     */
    private EditText mEtInvitation;
    private EditText mEtDept;
    private EditText mEtDeptName;
    private CheckBox mCheckBox;
    private TextView btn_over;
    private TextView btn_go_back;
    private TextView tv_create_enterprise;
    private TextView tv_add_enterprise;
    private View interviewCodeDivider;
    private View enterpriseCodeDivider;
    private View enterpriseNameDivider;

    private View firstIncludeView;
    private View secondIncludeView;
    private TextView tv_input_tips;
    /**
     * Request codes passed to JsonLoader.load and handed back as reqcode in the callbacks. Their
     * values (100, 102, 5, 2) differ, so the switches can tell the replies apart.
     */
    private static final int CREATE_ENTER = 100;
    private static final int JION_INTER = 102;
    /**
     * Argument key written by registerEnterPrise and read back in onAttach.
     */
    private static final String EXTRA_KEY = "userId";

    private static int COUNTDOWN_TIME = 60; //60s
    private static int INTERVAL = 1;
    boolean isUserRepeat = false;
    private final static int CREATE_USER = 5;
    private static final int GETSMS = 2;
    private JsonLoader mJsonLoader;
    /**
     * Stays null for a plain sign-up until the CREATE_USER reply fills it in. createEnterprise and
     * jionEnterprise both send it as "userId".
     */
    private String userId;

    private TextView mServerNameTextView;
    private LinearLayout mSelectServerView;

    /**
     * Gate for requesting a code and for leaving step one. Only the server dialog's finish
     * callback changes it.
     */
    private boolean isServer = false;
    /**
     * Server choices shown in the dialog, refilled from ServerHelper in initHeader.
     */
    final List<ServerHelper.ServerBean> serverBeanList = new ArrayList<>();
    /**
     * Mode for doSignUp: 0 creates an enterprise from a name, 1 joins with an invitation code and
     * an enterprise code.
     */
    int mSignUpType = 0;

    /**
     * Builds a fragment carrying an existing userId, so findViews opens it directly on step two,
     * and swaps it into baseFragment's child container.
     */
    public static void registerEnterPrise(BaseFragment baseFragment,@NonNull String userId) {
        SignUpFragment signUpFragment = new SignUpFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY, userId);
        signUpFragment.setArguments(bundle);
        baseFragment.replaceChildContainer(signUpFragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // Without arguments userId stays null, and findViews treats that as the full two-step
        // flow.
        if (bundle != null){
            userId = getArguments().getString(EXTRA_KEY);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back always closes the page, even on step two. Returning true marks the press as
        // handled.
        backToLogin();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_singup, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onResume sets the same white background again.
        setWindowBackgound(android.R.color.white);
    }

    @Override
    public void findViews() {
        firstIncludeView = containerView.findViewById(R.id.include_first_step);
        mEtTel = firstIncludeView.findViewById(R.id.et_telnum);
        mVerifyCode = firstIncludeView.findViewById(R.id.et_check);
        mBtnGetVerify = firstIncludeView.findViewById(R.id.btn_get_verify);
        mCountdownView = firstIncludeView.findViewById(R.id.count_down);
        mEtName = firstIncludeView.findViewById(R.id.et_username);
        mPWDEditText = firstIncludeView.findViewById(R.id.et_password);
        mPwdEditText = firstIncludeView.findViewById(R.id.et_password_verify);
        mStepBtn = firstIncludeView.findViewById(R.id.btn_next);

        secondIncludeView = contentView.findViewById(R.id.layout_second_step);
        mEtInvitation = secondIncludeView.findViewById(R.id.et_invitationcode);
        mEtDept = secondIncludeView.findViewById(R.id.et_deptcode);
        mEtDeptName = contentView.findViewById(R.id.et_deptname);
        mCheckBox = contentView.findViewById(R.id.cb_check);
        btn_over = contentView.findViewById(R.id.btn_over);
        btn_go_back = contentView.findViewById(R.id.btn_go_back);
        tv_create_enterprise = secondIncludeView.findViewById(R.id.tv_create_enterprise);
        tv_add_enterprise = secondIncludeView.findViewById(R.id.tv_add_enterprise);
        mServerNameTextView = contentView.findViewById(R.id.tv_server_name);
        mSelectServerView = contentView.findViewById(R.id.ll_select_server);
        interviewCodeDivider = secondIncludeView.findViewById(R.id.rl_invitation_divider);
        enterpriseCodeDivider = secondIncludeView.findViewById(R.id.rl_ept_divider);
        enterpriseNameDivider = secondIncludeView.findViewById(R.id.rl_enterprise_name);
        tv_input_tips = contentView.findViewById(R.id.tv_input_tips);



        // An empty userId means a fresh sign-up, so the screen starts on step one with the back
        // button shown. Otherwise the user already exists, so only step two is shown and the back
        // button is hidden.
        if(TextUtils.isEmpty(userId)){
            // 注册逻辑
            secondIncludeView.setVisibility(View.GONE);
            firstIncludeView.setVisibility(View.VISIBLE);
            tv_input_tips.setText("*填写个人信息");
            btn_go_back.setVisibility(View.VISIBLE);
        }else {
            // 只加入企业逻辑
            secondIncludeView.setVisibility(View.VISIBLE);
            firstIncludeView.setVisibility(View.GONE);
            tv_input_tips.setText("*填写企业信息");
            btn_go_back.setVisibility(View.GONE);
        }
        // Starts in create mode, so doSignUp checks the enterprise name until the join tab is
        // tapped.
        mSignUpType = 0;
    }

    @Override
    public void initHeader() {
        header.setVisibility(View.VISIBLE);
        header.setTitle("注册");
        // Clearing first keeps a repeated initHeader call from adding the servers a second time.
        serverBeanList.clear();
        serverBeanList.addAll(ServerHelper.getServerList(mContext));
    }

    @Override
    public void initContent() {
        mJsonLoader = new JsonLoader(getActivity(), this);
    }

    @Override
    public void setListener() {
        /*** 倒计时结束 事件*/
        mCountdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                mCountdownView.setVisibility(View.GONE);
                mBtnGetVerify.setVisibility(View.VISIBLE);
            }
        });

        mStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order, and only the first failing one shows a toast.
                // createUserInfo runs only when every check passes. For example, "13812345678"
                // matches the pattern (a 1, then 3, then nine digits), while "12345678901" fails
                // on its second digit.
                if (!isServer){
                    ToastShow.toastShort("请先选择对应服务器");
                    return;
                }
                String inputPhoneNum = mEtTel.getText().toString().trim();
                String pattetn02 = "^1[3|4|5|6|7|8|9][0-9]{9}$";
                Pattern pattern = Pattern.compile(pattetn02);
                if (!pattern.matcher(inputPhoneNum).matches()) {// 判断手机号是否合法
                    ToastShow.toastShow(R.string.sign_up_tel_rule, 0);
                } else if (TextUtils.isEmpty(mVerifyCode.getText().toString().trim())) {
                    ToastShow.toastShort("请输入验证码");
                } else if (TextUtils.isEmpty(mEtName.getText().toString().trim())) {
                    ToastShow.toastShort("请输入验证码");
                } else if (TextUtils.isEmpty(mPWDEditText.getText().toString().trim()) ||
                        mPWDEditText.getText().toString().trim().length() < 6) {
                    ToastShow.toastShort("请输入至少6位密码");
                } else if (!mPWDEditText.getText().toString().trim().equals(mPwdEditText.getText().toString().trim())) {
                    ToastShow.toastShort("两次输入的密码不一致!");
                } else {
                    createUserInfo();
                }
            }
        });

        btn_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondIncludeView.setVisibility(View.GONE);
                firstIncludeView.setVisibility(View.VISIBLE);
            }
        });

        btn_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms checkbox must be ticked before any enterprise request is sent.
                if (mCheckBox.isChecked()) {
                    doSignUp();
                } else {
                    ToastShow.toastShort("请同意《使用条款》");
                }
            }
        });

        mBtnGetVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });

        // A View keeps one click listener, so this registration replaces the one set above. Going
        // back therefore also restores the step-one tip text.
        btn_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondIncludeView.setVisibility(View.GONE);
                firstIncludeView.setVisibility(View.VISIBLE);
                tv_input_tips.setText("*填写个人信息");
            }
        });

        // Create tab: shows only the enterprise-name field and its divider, highlights this tab,
        // and sets mode 0.
        tv_create_enterprise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtInvitation.setVisibility(View.GONE);
                mEtDept.setVisibility(View.GONE);
                mEtDeptName.setVisibility(View.VISIBLE);
                interviewCodeDivider.setVisibility(View.GONE);
                enterpriseCodeDivider.setVisibility(View.GONE);
                enterpriseNameDivider.setVisibility(View.VISIBLE);
                tv_create_enterprise.setTextColor(ContextCompat.getColor(mContext, R.color.common_main_color));
                tv_add_enterprise.setTextColor(ContextCompat.getColor(mContext, R.color.common_txt_color2));
                mSignUpType = 0;
            }
        });

        // Join tab: shows the invitation-code and enterprise-code fields, hides the name field,
        // highlights this tab, and sets mode 1.
        tv_add_enterprise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtInvitation.setVisibility(View.VISIBLE);
                mEtDept.setVisibility(View.VISIBLE);
                mEtDeptName.setVisibility(View.GONE);
                interviewCodeDivider.setVisibility(View.VISIBLE);
                enterpriseCodeDivider.setVisibility(View.VISIBLE);
                enterpriseNameDivider.setVisibility(View.GONE);
                tv_create_enterprise.setTextColor(ContextCompat.getColor(mContext, R.color.common_txt_color2));
                tv_add_enterprise.setTextColor(ContextCompat.getColor(mContext, R.color.common_main_color));
                mSignUpType = 1;
            }
        });

        mSelectServerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShowSelectServerDialog(true);
            }
        });

    }

    /**
     * Preselects the server whose host and the current host contain one another, in either
     * direction. If several match, the last one wins. If none match, the index stays -1.
     */
    private void ShowSelectServerDialog(boolean isAutoLogin) {
        String currentHost = Comments.getHost();
        List<String> serverNameList = new ArrayList<>();
        int selectIndex = -1;
        for (int i = 0; i < serverBeanList.size(); i++) {
            ServerHelper.ServerBean serverBean = serverBeanList.get(i);
            serverNameList.add(serverBean.getServername());
            if (currentHost.contains(serverBean.getHost()) || serverBean.getHost().contains(currentHost)){
                selectIndex = i;
            }
        }
        ListSelectDialogWrapper.show(mContext, "", serverNameList,selectIndex, new ListSelectDialogWrapper.DataSelectorFinishListener() {
            @Override
            public void finish(int index, String item,boolean autoLogin) {
                // Matches the picked item by display name and stops at the first hit. It then
                // points Comments at that host and shows the name.
                for (ServerHelper.ServerBean serverBean : serverBeanList) {
                    if (serverBean.getServername().equals(item)){
                        Comments.resetUrl(serverBean.getHost());
                        mServerNameTextView.setText(item);
                        break;
                    }
                }
                // isServer takes the dialog's autoLogin flag. The only caller passes true when it
                // opens the dialog.
                if (autoLogin){
                    isServer = true;
                }else {
                    isServer = false;
                }

            }
        },isAutoLogin);
    }

    @Override
    public void onResume() {
        super.onResume();
        setWindowBackgound(android.R.color.white);
    }


    private void getVerifyCode() {

        // Uses the same server gate and phone pattern as the next-step button, so a code is only
        // requested for a number that step one would also accept.
        if (!isServer){
            ToastShow.toastShort("请先选择对应服务器");
            return;
        }
        String inputPhoneNum = mEtTel.getText().toString().trim();
        String pattetn02 = "^1[3|4|5|6|7|8|9][0-9]{9}$";
        Pattern pattern = Pattern.compile(pattetn02);
        if (pattern.matcher(inputPhoneNum).matches()) {
            getSmsVerifyCode();
        } else {
            ToastShow.toastShow(R.string.sign_up_tel_rule, 0);
        }
    }

    private void getSmsVerifyCode() {
        String telNum = mEtTel.getText().toString().trim();
        if (!TextUtils.isEmpty(telNum)) {
            getSmsVerifyCode(telNum);
        } else {
            ToastShow.toastShow(getString(R.string.sign_up_telnum) + getString(R.string.sign_up_empty), 1);
        }
    }

    private void getSmsVerifyCode(@NonNull String telNum) {
        // Uses a fresh loader, unlike the other requests, which share mJsonLoader. Its reply still
        // arrives in this fragment's callbacks under GETSMS.
        JsonLoader loader = new JsonLoader(getActivity(), this);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.SMS_URL;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("telphone", telNum);
        Log.d("ch", "rv.requestUrl : " + rv.requestUrl);
        loader.load(rv, null, new TypeReference<VitoJsonTemplateBean>() {
        }, JsonLoader.MethodType.MethodType_Post, GETSMS);
    }

    /**
     * 创建新用户
     */
    private void createUserInfo() {
        // The wait dialog stays up until hideWaitDialog runs in one of the callbacks.
        showWaitDialog("正在创建用户...", false);
        // deptName is read from the step-two field, even though this runs from step one.
        String deptname = mEtDeptName.getText().toString().trim();
        String telNum = mEtTel.getText().toString().trim();
        String password = mPWDEditText.getText().toString().trim();
        String userName = mEtName.getText().toString().trim();
        String verifyCode = mVerifyCode.getText().toString().trim();
        // The value returned by MD5.getMD5 is sent as "password", not the typed text.
        String md5pwd = MD5.getMD5(password);

        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.REGISTER_CREATE_USER;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("mobile", telNum);
        rv.requestDataMap.put("userName", userName);
        rv.requestDataMap.put("deptName", deptname);
        rv.requestDataMap.put("verificationCode", verifyCode);
        rv.requestDataMap.put("password", md5pwd);
        // The reply is typed with CreateUserBean, so the success branch can read
        // getData().getUserId().
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<CreateUserBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, CREATE_USER);
    }

    /**
     * @Desc 创建新的企业
     */
    private void createEnterprise(@NonNull String deptName) {
        showWaitDialog("正在创建企业...", false);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.REGISTER_CREATE_INTERPRISE;
        rv.requestDataMap = new HashMap<>();
        // Requires userId to be set, either from the arguments or from the CREATE_USER reply.
        rv.requestDataMap.put("userId", userId);
        rv.requestDataMap.put("deptName", deptName);
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean>() {
        }, JsonLoader.MethodType.MethodType_Post, CREATE_ENTER);
    }

    /**
     * @Desc 凭邀请码和企业编码加入现有企业
     */
    private void jionEnterprise(@NonNull String inviteCode, @NonNull String deptCode) {
        showWaitDialog("正在加入企业...", false);
        RequestVo rv = new RequestVo();
        // Posts to the same URL as createEnterprise. It sends deptCode and verificationCode
        // instead of deptName.
        rv.requestUrl = Comments.REGISTER_CREATE_INTERPRISE;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("userId", userId);
        rv.requestDataMap.put("deptCode", deptCode);
        rv.requestDataMap.put("verificationCode", inviteCode);

        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean>() {
        }, JsonLoader.MethodType.MethodType_Post, JION_INTER);
    }


    private void backToLogin() {
        closePage();
    }

    private void doSignUp() {
        // Validates only the fields of the active mode. An empty entry shows a toast and sends
        // nothing.
        if (mSignUpType == 0) {
            String newEnterpriseName = mEtDeptName.getText().toString().trim();
            if (TextUtils.isEmpty(newEnterpriseName)) {
                ToastShow.toastShort("请输入企业名称");
            } else {
                createEnterprise(newEnterpriseName);
            }
        } else {
            String enterInviteCode = mEtInvitation.getText().toString().trim();
            String enterpriseCode = mEtDept.getText().toString().trim();
            if (TextUtils.isEmpty(enterInviteCode) || TextUtils.isEmpty(enterpriseCode)) {
                ToastShow.toastShort("请补充邀请信息");
            } else {
                jionEnterprise(enterInviteCode, enterpriseCode);
            }
        }
    }


    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        super.onJsonDataGetSuccess(re_data, reqcode);
        // A null reply is ignored. Code 0 counts as success; any other code shows the server's msg
        // and closes the wait dialog.
        if (re_data != null) {
            Log.i("ch", "code......" + ((VitoJsonTemplateBean) re_data).getCode() + "data......" + ((VitoJsonTemplateBean) re_data).getMsg());
            if (((VitoJsonTemplateBean) re_data).getCode() == 0) {

                switch (reqcode) {
                    case GETSMS://获取验证码
                        mCountdownView.setVisibility(View.VISIBLE);
                        mBtnGetVerify.setVisibility(View.GONE);
                        // 60 * 1000 ms gives a 60-second countdown, during which the get-code
                        // button stays hidden.
                        mCountdownView.start(60 * 1000);
                        Log.d(TAG, "mCountDownTimer start");
                        ToastShow.toastShow(((VitoJsonTemplateBean) re_data).getMsg(), 0);
                        break;
                    case CREATE_USER:
                        hideWaitDialog();
                        VitoJsonTemplateBean<CreateUserBean> templateBean = ((VitoJsonTemplateBean<CreateUserBean>)re_data);
                        // Keeps the new userId so the step-two requests carry it, then switches
                        // the screen to step two.
                        userId = templateBean.getData().getUserId();
                        firstIncludeView.setVisibility(View.GONE);
                        secondIncludeView.setVisibility(View.VISIBLE);
                        tv_input_tips.setText("*填写企业信息");
                        break;
                    // Creating and joining end the same way: a toast, then the page closes.
                    case CREATE_ENTER:
                    case JION_INTER:
                        hideWaitDialog();
                        ToastShow.toastShort("创建成功");
                        closePage();
                        break;
                    default:
                        break;
                }
            } else {
                ToastShow.toastShow(((VitoJsonTemplateBean) re_data).getMsg(), 1);
                hideWaitDialog();
            }
        }
    }


    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        // Every failure shows re_info. The wait dialog is hidden only for the three requests that
        // opened one; GETSMS never shows it.
        ToastShow.toastShort(re_info);
        switch (reqcode) {
            case CREATE_USER:
            case CREATE_ENTER:
            case JION_INTER:
                hideWaitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the data part of the create-user reply. Jackson fills userId from the JSON field
     * "userId".
     */
    private static class CreateUserBean {
        @JsonProperty("userId")
        private String userId;

        public String getUserId() {
            return userId;
        }
    }
}
