/*
 * Acts as the email section's menu and sends users whose login data has no email to the
 * registration fragment. Setup adds a header button that opens the compose fragment with the
 * new-email reply type and title. Analytics records an event on attach.
 */
package com.ralbelio.cloudoa.fragments.email;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.fragments.SubMenuFragment;
import com.ralbelio.cloudoa.utils.Comments;

public class EmailRootFragment extends SubMenuFragment {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MobclickAgent.onEvent(mContext, "youjian");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void initContent() {
        super.initContent();
        header.mRightImage.setVisibility(View.VISIBLE);
        header.mRightImage.setImageResource(R.drawable.action_add);
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(EmailEditFragment.class);
                Bundle bun = new Bundle();
                bun.putString("tText", getString(R.string.email_new));
                bun.putString("reply_type", Comments.EMAIL_REPLY_OPERS_NEW);
                fg.setArguments(bun);
                replaceChildContainer(fg, true);
            }
        });
        checkEmailAddress();
    }

    private int CHECK_EMAIL_EXIST = 0;

    /**
     * Handles only replies with request code 0. Any nonzero response code also sends the user to
     * registration.
     */
    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        super.onJsonDataGetSuccess(re_data, reqcode);
        if (reqcode == CHECK_EMAIL_EXIST)
            if (((VitoJsonTemplateBean) re_data).getCode() != 0)
                replaceChildContainer(RegisterEmailFragments.class, true);
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
    }

    void checkEmailAddress() {
        // Only a null email triggers registration; any non-null value is accepted here.
        if (LoginResult.getInstance().getLoginData().getEmail() == null)
            replaceChildContainer(RegisterEmailFragments.class, true);
    }
}
