/*
 * Edits a single text value passed in through arguments and hands the edited text back to the
 * caller. initContent reads old_info, key_word, max_length and min_length, fills the field and
 * sets the title and tip from key_word. The header's right image acts as the confirm button.
 * rightMenuClick validates the text, reports it through mCustomDialogEventListener with
 * mRequestCode, and then triggers the activity's back handling.
 */
package com.ralbelio.cloudoa.fragments;

import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.cloudoa.R;

/**
 * 说明: 修改个人信息
 */
public class ChangeUserInfoFragment extends BaseFragment {
    EditText mEditUserName;
    TextView mTipView;
    String mOldInfo;
    String mChangeKeyWord;
    /**
     * Both limits come from Bundle.getInt, which returns 0 when the key is absent; 0 turns the
     * matching check off.
     */
    int mMaxLength;
    int mMinLength;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_change_userinfo, null);
    }

    @Override
    public void findViews() {
        mTipView = (TextView) contentView.findViewById(R.id.tv_tip);
        mEditUserName = (EditText) contentView.findViewById(R.id.et_info);
    }

    @Override
    public void initHeader() {
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightMenuClick();
            }
        });
        header.mRightImage.setVisibility(View.VISIBLE);
        header.mRightImage.setImageResource(R.drawable.action_ok);
    }

    //ok被点击
    private void rightMenuClick() {
        // Empty text shows key_word followed by the "cannot be empty" message, and nothing is
        // returned to the caller.
        if (mEditUserName.getText().toString() != null && !mEditUserName.getText().toString().isEmpty()) {
            // Example: with min_length 2, the input "a" shows info_length_tip with "2" appended
            // and stays on screen.
            if (mMinLength > 0 && mEditUserName.getText().toString().length() < mMinLength) {
                ToastShow.toastShort(getString(R.string.info_length_tip) + String.valueOf(mMinLength));
            } else {
                // Passes the caller's mRequestCode with result -1 and the text, and then goes
                // back, so the listener must already be set when confirm is tapped.
                mCustomDialogEventListener.OnFragmentBackDataEvent(mRequestCode, -1, mEditUserName.getText().toString());
                getActivity().onBackPressed();
            }
        } else {
            ToastShow.toastShort(mChangeKeyWord + "不能为空");
        }
    }

    @Override
    public void initContent() {
        mOldInfo = getArguments().getString("old_info");
        mChangeKeyWord = getArguments().getString("key_word");
        header.setTitle(getString(R.string.edit) + mChangeKeyWord);
        mTipView.setText(String.format(getString(R.string.please_input), mChangeKeyWord));
        mEditUserName.setText(mOldInfo);
        mMaxLength = getArguments().getInt("max_length");
        mMinLength = getArguments().getInt("min_length");
        // A LengthFilter caps typed input at mMaxLength characters; when max_length is 0 or
        // absent, no filter is installed.
        if (mMaxLength > 0) {
            InputFilter[] filters = {new InputFilter.LengthFilter(mMaxLength)};
            mEditUserName.setFilters(filters);
        }
    }

    @Override
    public void setListener() {

    }
}
