/*
 * Sends the user's feedback text to the feedback service, together with the logged-in user's
 * mobile number, and closes the page when the service reports success. A wait dialog covers the
 * request from the click until either reply handler hides it.
 */
package com.ralbelio.cloudoa.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class FeedbackFragment extends BaseFragment {
    private EditText et_feed_back;
    private Button btn_submit_feedback;
    private JsonLoader mJsonLoader;

    @Override
    public View getContentView() {
        return View.inflate(mContext, R.layout.fg_feed_back, null);
    }

    @Override
    public void findViews() {
        et_feed_back = (EditText) ViewFindUtils.find(rootView, R.id.et_feed_back);
        btn_submit_feedback = (Button) ViewFindUtils.find(rootView, R.id.btn_submit_feedback);
    }

    @Override
    public void initHeader() {
        header.setTitle("意见反馈");
    }

    @Override
    public void initContent() {
        mJsonLoader = new JsonLoader(mContext, this);
    }

    @Override
    public void setListener() {
        btn_submit_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input of only spaces counts as empty and no
                // request is sent.
                String fb_content = et_feed_back.getText().toString().trim();
                if (TextUtils.isEmpty(fb_content)) {
                    ToastShow.toastShort("请输入意见");
                } else {
                    showWaitDialog();
                    // The contact is the login mobile when login data exists; otherwise it is an
                    // empty string.
                    String fb_contact = "";
                    LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
                    if (loginData != null)
                        fb_contact = loginData.getMobile();
                    RequestVo requestVo = new RequestVo();
                    requestVo.requestUrl = Comments.ADDFEEDBACK;
                    requestVo.requestDataMap = new HashMap<>();
                    requestVo.requestDataMap.put("fb_content", fb_content);
                    requestVo.requestDataMap.put("fb_contact", fb_contact);
                    // The raw VitoJsonTemplateBean type reads only the reply's code and message.
                    // Request code 0 is used because this screen sends just one kind of request.
                    mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean>() {
                    }, JsonLoader.MethodType.MethodType_Get, 0);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        hideWaitDialog();
        ToastShow.toastShort(((VitoJsonTemplateBean) re_data).getMsg());
        // The service's message is toasted either way, but only code 0 closes the page; any other
        // code leaves the text in place so the user can try again.
        if (((VitoJsonTemplateBean) re_data).getCode() == 0){
            closePage();
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        // A failed request also hides the dialog and shows the failure text.
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
        ToastShow.toastShow(re_info, 0);
    }
}
