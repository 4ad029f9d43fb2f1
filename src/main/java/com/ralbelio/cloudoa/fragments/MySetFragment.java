/*
 * Shows settings actions: the cache size, with clearing on tap; a Bugly upgrade check; a chat
 * message check screen; and logout after confirmation. Logout first signs out of the IM account
 * through TAccountManager, then calls LoginCtrller.logout whether that sign-out fails or succeeds.
 * The header title comes from the "Title" argument when present.
 */
package com.ralbelio.cloudoa.fragments;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.bugly.beta.Beta;
import com.tencent.imsdk.TIMCallBack;
import com.ralbelio.base.helper.DataCleanManager;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginCtrller;
import com.ralbelio.tim.TAccountManager;
import com.ralbelio.tim.ui.ChatMessageCheckFragment;

import java.io.File;

public class MySetFragment extends BaseFragment {
    private TextView mTextView;
    private LinearLayout mLinearLayout;
    private LinearLayout mCheckUpdate;
    private TextView mTextAbout;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.fg_myset, null);
        return convertView;
    }

    @Override
    public void findViews() {
        mTextView = (TextView) contentView.findViewById(R.id.text_view);
        mLinearLayout = (LinearLayout) contentView.findViewById(R.id.ll_cache);
        mCheckUpdate = (LinearLayout) contentView.findViewById(R.id.ll_check_update);
        mTextAbout = (TextView) contentView.findViewById(R.id.text_about);
    }

    @Override
    public void initHeader() {
        // The arguments bundle must be set. When the "Title" key is absent, the header keeps its
        // default title.
        if (getArguments().getString("Title") != null)
            header.setTitle(getArguments().getString("Title"));
    }

    @Override
    public void initContent() {
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This clears the general caches, then the "json" folder under the app's files
                // directory. The label is set straight to "0.00B" rather than measured again.
                DataCleanManager.clearAllCache(getContext());
                DataCleanManager.cleanCustomCache(getContext().getFilesDir().toString() + File.separator + "/json");
                mTextView.setText("0.00B");
            }
        });
        mCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bugly's Beta performs the upgrade check and any prompt that follows.
                Beta.checkUpgrade();
            }
        });
        try {
            // Any failure while measuring the cache size falls back to the same "0.00B" text.
            mTextView.setText(DataCleanManager.getTotalCacheSize(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
            mTextView.setText("0.00B");
        }
    }

    @Override
    public void setListener() {
        contentView.findViewById(R.id.tv_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        contentView.findViewById(R.id.ll_im_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat message check screen is opened by its class.
                replaceChildContainer(ChatMessageCheckFragment.class);
            }
        });
    }

    private void logout() {
        // The logout work runs in the callback given to the dialog. The wait dialog is shown
        // before the IM sign-out and hidden in both of its outcomes.
        DialogUtil.buildSimpleDialog(mContext, mContext.getString(R.string.logout_btn_tip), "", mContext
                .getString(R.string.str_ok), mContext.getString(R.string.str_cancel),
                true, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showWaitDialog(false);
                        TAccountManager.logout(new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                hideWaitDialog();
                                Log.i(logTag, "ErrorCode:" + i + "  msg:" + s);
                                // The local logout still runs when the IM sign-out fails. The
                                // error code and message are only logged.
                                LoginCtrller.logout();
                            }

                            @Override
                            public void onSuccess() {
                                hideWaitDialog();
                                LoginCtrller.logout();
                            }
                        });
                    }
                }, null).show();
    }
}
