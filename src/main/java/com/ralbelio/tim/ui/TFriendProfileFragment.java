/*
 * Inflates the friend profile layout as the fragment's content and nothing more: the header, view,
 * content and listener hooks are empty, and onBackPressed returns false.
 */
package com.ralbelio.tim.ui;

import android.view.LayoutInflater;
import android.view.View;

import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.tim.R;

/**
 * DES: 好友个人信息Fragment
 */

public class TFriendProfileFragment extends BaseFragment {

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_friend_profile, null);
    }

    @Override
    public void findViews() {

    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initContent() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
