/*
 * Chat fragment whose lifecycle hooks do nothing and whose getContentView returns null; its only
 * logic is a header listener that opens GroupInfoFragment with the two stored group ids.
 */
package com.ralbelio.cloudoa.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.cloudoa.R;

/**
 * Describe:自定义聊天界面
 */
@SuppressWarnings("all")
public class CustomChatFragment extends BaseFragment {
    ImageView mRightView;
    String mLocalGroupId;
    String mImGroupId;

    @Override
    public View getContentView() {
        // No layout is inflated, so the base class receives a null view.
        return null;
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

    /**
     * The right-hand header action opens the group info page only when both group ids are
     * present.
     */
    private View.OnClickListener mRightOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            Fragment fg = null;
            if (!TextUtils.isEmpty(mLocalGroupId) && !TextUtils.isEmpty(mImGroupId)) {
                //群聊
                fg = FragmentFactory.getInstance().createFragment(GroupInfoFragment.class);
                // Arguments passed on: groupName from the group_files string, plus localGroupId
                // and groupId from the two id fields.
                bundle.putString("groupName", getResources().getString(R.string.group_files));
                bundle.putString("localGroupId", mLocalGroupId);
                bundle.putString("groupId", mImGroupId);
            }
            if (fg != null) {
                fg.setArguments(bundle);
                replaceChildContainer(fg, true);
            }
        }
    };
}
