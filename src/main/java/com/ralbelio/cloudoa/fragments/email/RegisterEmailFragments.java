/*
 * Lets the user register an email address by typing its local part; the suffix from
 * register_email_endstr is appended to form the full address. onCommitClick validates the text,
 * then requestCheckEmailExist asks the server whether the address is taken. A code 0 reply makes
 * onJsonDataGetSuccess call requestSaveEmail, and a code 0 reply to that stores the address in the
 * login data and clears the back stack. Any non-zero reply stops the chain and shows the server
 * message.
 */
package com.ralbelio.cloudoa.fragments.email;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.type.TypeReference;

public class RegisterEmailFragments extends BaseFragment
{
    protected EditText mEmailName;    //邮箱地址


    @Override
    public boolean onBackPressed()
    {
        // Back always clears the whole back stack and reports the press as handled.
        clearBackStack();
        return true;
    }

    @Override
    public View getContentView()
    {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_register_email, null);
    }

    @Override
    public void findViews()
    {
        mEmailName = (EditText) contentView.findViewById(R.id.et_emailname);
    }

    @Override
    public void initHeader()
    {

    }

    @Override
    public void initContent()
    {
        header.setTitle(R.string.register_email_tittle);
        // These set the field's width in ems, not how many characters may be typed; length is
        // checked in onCommitClick.
        mEmailName.setMaxEms(20);
        mEmailName.setMinEms(2);
        mJsonLoader = new JsonLoader(getActivity(), this);
    }

    @Override
    public void setListener()
    {
        contentView.findViewById(R.id.btn_dispatch_commit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onCommitClick();
            }
        });
    }

    /**
     * Posts the full address, local part plus suffix; a code 0 reply leads on to requestSaveEmail.
     */
    void requestCheckEmailExist()
    {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.CHECK_EMAIL_REPEAT_URL;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("email", mEmailName.getText().toString() + getString(R.string.register_email_endstr));
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean>()
        {
        }, JsonLoader.MethodType.MethodType_Post, EMAIL_CHECK_REPEAT);
    }

    /**
     * Sends the same full address as the check, but with GET; its reply comes back under
     * EMAIL_CHECK_SAVE.
     */
    void requestSaveEmail()
    {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.CHECK_EMAIL_SAVE_URL;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("email", mEmailName.getText().toString() + getString(R.string.register_email_endstr));
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean>()
        {
        }, JsonLoader.MethodType.MethodType_Get, EMAIL_CHECK_SAVE);
    }

    JsonLoader mJsonLoader;

    /**
     * Request codes returned to onJsonDataGetSuccess to tell the check reply from the save reply.
     */
    int EMAIL_CHECK_REPEAT = 0;
    int EMAIL_CHECK_SAVE = 1;

    int mBoxType;
    int mPageIndex = 0;

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode)
    {
        super.onJsonDataGetSuccess(re_data, reqcode);
        // A null reply or a non-zero code ends the chain here; the server message is shown only
        // when a reply object exists.
        if (re_data == null || ((VitoJsonTemplateBean) re_data).getCode() != 0)
        {
            if (re_data != null)
            {
                ToastShow.toastShort(((VitoJsonTemplateBean) re_data).getMsg());
            }
            return;
        }
        if (reqcode == EMAIL_CHECK_REPEAT)
        {
            requestSaveEmail();
        } else if (reqcode == EMAIL_CHECK_SAVE)
        {
            ToastShow.toastShort(R.string.register_email_save_ok);
            // Stores the same full address in the shared login data, so the rest of the app sees
            // the new email without reloading it.
            LoginResult.getInstance().getLoginData().setEmail(mEmailName.getText().toString() + getString(R.string.register_email_endstr));
            clearBackStack();
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode)
    {
        super.onJsonDataGetFailed(re_code, re_info, mBoxType);
        ToastShow.toastShort(re_code + " " + re_info);
    }

    /**
     * Checks run in order: empty, shorter than two characters, then the pattern. Only text that
     * passes all three reaches the server.
     */
    private void onCommitClick()
    {
        String tempstr = mEmailName.getText().toString();
        if (tempstr == null || tempstr.length() == 0)
        {
            ToastShow.toastShort(R.string.register_email_empty);
        } else
        {
            if (tempstr != null && tempstr.length() < 2)
            {
                ToastShow.toastShort(R.string.register_email_error);
            } else
            {
                // Accepts a first character from a fixed set of letters, digits and punctuation,
                // followed by one or more non-whitespace characters. For example, a.b passes,
                // while a b fails on the space.
                Pattern pattern = Pattern.compile("^[a-z0-9A-Z-|_|\\.]\\S+$", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(tempstr);
                if (!matcher.matches())
                {
                    ToastShow.toastShort(R.string.register_email_error);
                } else
                {
                    requestCheckEmailExist();
                }
            }
        }

    }

}
