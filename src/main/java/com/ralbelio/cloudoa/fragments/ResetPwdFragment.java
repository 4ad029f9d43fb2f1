/*
 * Runs a password-reset screen: the user picks a server, enters a mobile number, requests an SMS
 * code and submits a new password. The base fragment's hooks inflate the layout, bind views in
 * findViews, load the server list in initHeader and wire listeners in initContent, which relies on
 * the views already being bound. Both network calls go through JsonLoader with this fragment as
 * callback, tagged GETSMS or RESETPWD so onJsonDataGetSuccess can tell the replies apart. The
 * isServer flag, set only by the server dialog, gates submission, and a CountdownView swapped in
 * for the get-code button blocks repeat SMS requests for 60 seconds.
 */
package com.ralbelio.cloudoa.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.widget.CustomLoadingDialog;
import com.ralbelio.base.utils.StringUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.JsonLoaderCallBack;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.helpers.ServerHelper;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.dialog.ListSelectDialogWrapper;
import com.ralbelio.encrypt.MD5;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Acts as its own JsonLoaderCallBack, so every request made here reports back through the two
 * onJsonData methods below.
 */
public class ResetPwdFragment extends BaseFragment implements JsonLoaderCallBack{

    private EditText mUnameEditText; //用户名
    private TextView mServerNameTextView; //选择服务器
    private LinearLayout mSelectServerView;
    /**
     * Becomes true only when the server dialog reports its autoLogin flag as true; resetPwd
     * refuses to submit while it is false.
     */
    private boolean isServer = false;
    /**
     * Filled from ServerHelper in initHeader; the dialog lists names in this order and maps the
     * picked name back to a host.
     */
    final List<ServerHelper.ServerBean> serverBeanList = new ArrayList<>();
    private EditText mEtTel; // input telphone
    private EditText mEtSms; // input sms verify code
    private EditText mNewPwd;  //new pwd

    /**
     * Copied from the fields at submit time by resetPwd (telNum also by getSmsVerify) and read by
     * the validators, which use these copies rather than the views, except isTelNumberCorrect,
     * which reads the view.
     */
    String telNum;
    String verifyCode;
    String password;
    String passwordConfirm;
    private TextView mBtnGetVerify;
    private Button mResetBtn; //修改密码按钮
    private Dialog mLoadingDialog;
    private LinearLayout mNewPwdLayout;
    private ImageView mShowPwdImg;
    private boolean isShowPwd = false;
    CountdownView mCountdownView;
    private static int COUNTDOWN_TIME = 60; //60s
    private static int INTERVAL = 1;
    String mSmsString;
    /**
     * Request codes passed to JsonLoader and handed back to the callbacks to tell the reset reply
     * from the SMS reply.
     */
    private static final int RESETPWD = 1;
    private static final int GETSMS = 2;
    /**
     * Ticks about every 990 ms, just under one second, and shows whole seconds left, e.g. 59990 ms
     * remaining gives "59"; onFinish restores the button's label, clickability and colour, and
     * onStop cancels it.
     */
    CountDownTimer mCountDownTimer = new CountDownTimer(COUNTDOWN_TIME*1000, INTERVAL*1000 - 10) { // adjust the milli seconds here
        public void onTick(long millisUntilFinished) {
            mBtnGetVerify.setClickable(false);
            mSmsString = String.valueOf(millisUntilFinished / 1000);
            mBtnGetVerify.setText(mSmsString);
            mBtnGetVerify.setBackgroundColor(getResources().getColor(R.color.sign_up_sms_disable));
        }

        public void onFinish() {
            Log.d(TAG, "onFinish");
            mBtnGetVerify.setClickable(true);
            mSmsString = getString(R.string.sign_up_get_verify_code);
            mBtnGetVerify.setText(mSmsString);
            mBtnGetVerify.setBackgroundColor(getResources().getColor(R.color.sign_up_sms_normal));
        }
    };

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_resetpwd, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setWindowBackgound(android.R.color.white);
    }

    @Override
    public void findViews() {
        mUnameEditText = (EditText) contentView.findViewById(R.id.et_username);
        mNewPwd = (EditText) contentView.findViewById(R.id.et_new_password);
        mBtnGetVerify = (TextView) contentView.findViewById(R.id.btn_get_verify);
        mServerNameTextView = (TextView) contentView.findViewById(R.id.tv_server_name);
        mSelectServerView = (LinearLayout) contentView.findViewById(R.id.ll_select_server);
        mEtTel = (EditText)contentView.findViewById(R.id.et_telnum);
        mEtSms = (EditText)contentView.findViewById(R.id.et_check);
        mResetBtn = (Button)contentView.findViewById(R.id.btn_reset_pwd);
        mNewPwdLayout = (LinearLayout)contentView.findViewById(R.id.ll_new_password);
        mShowPwdImg = (ImageView)contentView.findViewById(R.id.img_show_pwd);
        mCountdownView = (CountdownView)contentView.findViewById(R.id.count_down);
    }

    @Override
    public void initHeader() {
        // Clearing first keeps a repeated call from listing each server twice.
        serverBeanList.clear();
        serverBeanList.addAll(ServerHelper.getServerList(mContext));
    }

    @Override
    public void initContent() {
        initButtons();
        header.setTitle("找回密码");
        // Shown only after a reset request is sent, and dismissed in both callbacks.
        mLoadingDialog = new CustomLoadingDialog.Builder(getActivity()).create();
        mSmsString = getString(R.string.sign_up_get_verify_code);
        // When the 60 s count ends, the countdown hides and the get-code button comes back, which
        // allows another SMS request.
        mCountdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                mCountdownView.setVisibility(View.GONE);
                mBtnGetVerify.setVisibility(View.VISIBLE);
            }
        });

        //get phone number passed in the arguments
        Bundle arguments = getArguments();
        // The passed-in number is set before the watcher below is attached, so it is not filtered.
        if(arguments!=null){
            String phone = arguments.getString("phone");
            mEtTel.setText(phone);
        }
        mEtTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the last character is checked, so each keystroke is tested as it arrives; a
                // letter or digit (ASCII 48–57, 65–90, 97–122) stays and anything else, such as
                // '+' or a space, is removed. When the text becomes empty, substring(-1, 0) throws
                // and the catch ignores it. Deleting from s fires this watcher again on the
                // shorter text.
                try {
                    String temp = s.toString();
                    String tem = temp.substring(temp.length() - 1, temp.length());//保存字符串删除后最后一位字符
                    char[] temC = tem.toCharArray();//AscII数据库
                    int lastCharCode = temC[0];//如果输入数字和字母的话，则判断输入在AscII中出现的范围，如果输入其他字符是输入不近去的
                    if ((lastCharCode >= 48 && lastCharCode <= 57) || (lastCharCode >= 65 && lastCharCode <= 90) || (lastCharCode >= 97 && lastCharCode <= 122)) {
                    } else {//输入的时候正常情况是手机键盘许可的是英文与数字，
                        //如果不是，则说明是从别的地方如QQ聊天界面，粘贴过来的，就删除粘贴的那个字符串，最后一位
                        s.delete(temp.length() - 1, temp.length());
                    }
                } catch (Exception e) {
                }
            }
        });

        //close pwd visible
        mNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mShowPwdImg.setImageResource(R.drawable.password_hide);
        isShowPwd = false;
        // Toggles between the visible-password and password variations of a text field, swapping
        // the icon to match; isShowPwd tracks which is showing and is reset to hidden just above.
        mShowPwdImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShowPwd) {
                    mNewPwd.setInputType(InputType.TYPE_CLASS_TEXT);
                    mNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowPwdImg.setImageResource(R.drawable.password_show);
                    isShowPwd = true;
                } else {
                    mNewPwd.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPwdImg.setImageResource(R.drawable.password_hide);
                    isShowPwd = false;
                }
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
     * Preselects the server whose host contains, or is contained in, the current host; with no
     * break the last match wins and -1 means none. E.g. current host "abc" with server hosts "ab"
     * then "bc" matches both and selects index 1.
     */
    private void ShowSelectServerDialog(boolean isAutoLogin) {
        String currentHost = Comments.getHost();
        List<String> serverNameList = new ArrayList<>();
        int selectIndex = -1;

        for (int i = 0; i < serverBeanList.size(); i++) {
            ServerHelper.ServerBean serverBean = serverBeanList.get(i);
            serverNameList.add(serverBean.getServername());
            if (currentHost.contains(serverBean.getHost())|| serverBean.getHost().contains(currentHost)) {
                selectIndex = i;
            }
        }
        ListSelectDialogWrapper.show(mContext, "", serverNameList, selectIndex, new ListSelectDialogWrapper.DataSelectorFinishListener() {
            @Override
            public void finish(int index, String item, boolean autoLogin) {
                // Finds the bean by display name, so with duplicate names the first wins, then
                // points Comments at its host and shows the name.
                for (ServerHelper.ServerBean serverBean : serverBeanList) {
                    if (serverBean.getServername().equals(item)) {
                        Comments.resetUrl(serverBean.getHost());
                        mServerNameTextView.setText(item);
                        break;
                    }
                }
                // isServer follows the flag the dialog returns, not merely whether an item was
                // picked.
                if(autoLogin)
                isServer = true; else
                    isServer = false;
            }
        }, isAutoLogin);
    }

    @Override
    public void setListener() {

    }


    @Override
    public void onResume() {
        super.onResume();
        setWindowBackgound(android.R.color.white);
    }

    private void initButtons() {
        mResetBtn.setOnClickListener(mOnclickListener);
        mBtnGetVerify.setOnClickListener(mOnclickListener);
    }

    /**
     * One listener serves both buttons, routed by view id; the get-code path checks only for an
     * empty number here, and getSmsVerify then checks its format.
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btn_get_verify:
                    Log.d(TAG, "get verify");
                    if (!TextUtils.isEmpty(mEtTel.getText().toString()))
                    {
                        getSmsVerify();
                    } else {
                        ToastShow.toastShow(getString(R.string.sign_up_telnum) + getString(R.string.sign_up_empty), Toast.LENGTH_LONG);
                    }
                    break;
                case R.id.btn_reset_pwd:
                    Log.d(TAG, "submit");
                    resetPwd();
                    break;
            }
        }
    };

    /**
     * Sends the request and starts the 60000 ms countdown at once, without waiting for the reply;
     * a badly formed number shows the rule toast and starts nothing.
     */
    private void getSmsVerify()
    {
        if (isTelNumberCorrect()) {
            telNum = mEtTel.getText().toString();
            toGetSmsVerify(telNum);
            mCountdownView.setVisibility(View.VISIBLE);
            mBtnGetVerify.setVisibility(View.GONE);
            mCountdownView.start(60000);
            Log.d(TAG, "mCountDownTimer start");
        } else {
            ToastShow.toastShow(R.string.sign_up_tel_rule, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Posts with the number and a fixed OA system flag in the query string; the reply comes back
     * tagged GETSMS.
     */
    private void toGetSmsVerify(String telNum) {
        JsonLoader loader = new JsonLoader(getActivity(), this);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.SMS_RESETPWD + "?telphone=" + telNum
                + "&sysFlag=OA";
        Log.d("ch", "rv.requestUrl : " + rv.requestUrl);
        loader.load(rv, null, new TypeReference<VitoJsonTemplateBean>() {
        }, JsonLoader.MethodType.MethodType_Post, GETSMS);
    }

    /**
     * Reads all three fields first so the validators see current values; without a server chosen
     * nothing is validated or sent. The loading dialog is shown after the request is issued.
     */
    private void resetPwd() {
        password = mNewPwd.getText().toString();
        telNum = mEtTel.getText().toString();
        verifyCode = mEtSms.getText().toString();
        if(!isServer){
            ToastShow.toastShort("请先选择对应服务器");
        } else {
            if(isEverythingOK()){
                toResetPwd(password, telNum, verifyCode);
                if(mLoadingDialog != null) {
                    mLoadingDialog.show();
                }
            }
        }
    }

    private void toResetPwd (final String password, final String telNum, final String verifyCode) {
        // Only the MD5 of the password is sent, alongside the number and SMS code as query
        // parameters; the reply is tagged RESETPWD.
        String md5pwd= MD5.getMD5(password);
        JsonLoader loader = new JsonLoader(getActivity(), this);
        RequestVo rv = new RequestVo();

        rv.requestUrl = Comments.RESETPWD_URL +"?mobile="+ telNum+ "&password=" +md5pwd +
                "&smsCode="+verifyCode;
        // the full url carries the password hash and sms code, so only the base url is logged
        Log.d("ch","rv.requestUrl : "+ Comments.RESETPWD_URL);

        loader.load(rv, null, new TypeReference<VitoJsonTemplateBean>(){}, JsonLoader.MethodType.MethodType_Post,
                RESETPWD);
    }

    /**
     * Checks in a fixed order and toasts only the first problem: an empty field, then password
     * length, then phone format. E.g. a filled form with the password "abc12" stops at the length
     * rule.
     */
    private boolean isEverythingOK() {
        String emptyStr;
        if (!TextUtils.isEmpty(getEmptyEt())) {
            emptyStr = getEmptyEt();
            ToastShow.toastShow(emptyStr + getString(R.string.sign_up_empty), Toast.LENGTH_SHORT);
        } else if (!isPasswordCorrect()) {
            ToastShow.toastShow(R.string.sign_up_pwd_rule, Toast.LENGTH_SHORT);
        } else if (!isTelNumberCorrect()) {
            ToastShow.toastShow(R.string.sign_up_tel_rule, Toast.LENGTH_SHORT);
        } else {
            return true;
        }

        return false;
    }

    /**
     * Returns the label of the first empty field in the order number, password, code, or null when
     * all are filled, which TextUtils.isEmpty in the caller treats as no gap.
     */
    private String getEmptyEt() {
        if (TextUtils.isEmpty(telNum)) {
            return getString(R.string.sign_up_telnum);
        } else if (TextUtils.isEmpty(password)) {
            return getString(R.string.sign_up_password);
        } else if (TextUtils.isEmpty(verifyCode)) {
            return getString(R.string.sign_up_sms_verify);
        }

        return null;
    }

    private boolean isTelNumberCorrect() {
        return StringUtil.isMobileNO(mEtTel.getText().toString());
    }

    private boolean isPasswordCorrect() {
        // Accepts 6 to 16 characters inclusive: 5 fails, 6 and 16 pass, 17 fails. resetPwd sets
        // password from getText() before the only call, so it is not null here.
        return !(password.length() < 6 || password.length() > 16);
    }

    private boolean isPasswordIdentical() {
        return password.equals(passwordConfirm);
    }

    private void backToLogin() {
        closePage();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Code 0 on a reset reply means success: its message is shown and the page closes; any other
     * code shows the server message and the page stays. SMS replies are only logged. The loading
     * dialog is dismissed whichever request answered.
     */
    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        switch (reqcode) {
            case RESETPWD:
                VitoJsonTemplateBean templateBean = (VitoJsonTemplateBean) re_data;
                Log.i("ch", "code......" + templateBean.getCode() +
                        "msg......" + templateBean.getMsg());
                if (templateBean.getCode() == 0) { // reset successfully, back to login
                    ToastShow.toastShow(templateBean.getMsg(), Toast.LENGTH_SHORT);
                    backToLogin();
                } else { // reset failed
                    ToastShow.toastShow(templateBean.getMsg(), Toast.LENGTH_SHORT);
                }
                break;
            case GETSMS:
                templateBean = (VitoJsonTemplateBean) re_data;
                Log.i("ch", "code......" + templateBean.getCode() +
                        "msg......" + templateBean.getMsg());
                break;
        }
        if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        ToastShow.toastShow(re_info, Toast.LENGTH_SHORT);
        if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the timer so its ticks do not touch the button after the fragment is stopped.
        mCountDownTimer.cancel();
    }
}
