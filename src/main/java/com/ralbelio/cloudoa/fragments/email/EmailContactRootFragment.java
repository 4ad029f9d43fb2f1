/*
 * Hosts the contact picker as two tabs, internal and external, each a child fragment that reports
 * its ticked list back here. initContent builds the tabs from the email_contact_type string array,
 * passes both children this fragment's arguments so they see the same "selected_item" list, and
 * registers itself as their callback. Each callback stores the child's list and refreshes the
 * selected-count tip, and the header's confirm image turns both lists into EmailConsigneeBean
 * results and leaves the screen.
 */
package com.ralbelio.cloudoa.fragments.email;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.ralbelio.base.entity.TabEntity;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.email.EmailConsigneeBean;
import com.ralbelio.cloudoa.data.email.EmailExternalItemBean;
import com.ralbelio.cloudoa.data.email.EmailInnerItemBean;

import java.util.ArrayList;
import java.util.List;

public class EmailContactRootFragment extends BaseFragment implements
        NoticeSelectedListCallBack {

    CommonTabLayout mCommonTabLayout;

    /**
     * Live references to the children's selection lists; each stays null until its tab reports a
     * first tap on a person.
     */
    List<EmailInnerItemBean> mSelectedInnerData;
    List<EmailExternalItemBean> mSelectedExternalData;

    private TextView mEmptyView, mTipView;

    /**
     * 存放fragment的集合
     */
    ArrayList<Fragment> mFragments;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Converts the selections into consignees, external ones first and internal ones after, using
     * the name as personal part and the contact mail or email as address, and delivers them with
     * RESULT_OK and this fragment's request code. A tab never tapped leaves its list null and
     * contributes nothing. Back navigation runs even when no listener is set.
     */
    private void rightMenuClick() {
        if (mCustomDialogEventListener != null) {
            List<EmailConsigneeBean> redata = new ArrayList<>();
            if (mSelectedExternalData != null) {
                for (EmailExternalItemBean temp : mSelectedExternalData) {
                    EmailConsigneeBean eb = new EmailConsigneeBean();
                    eb.setPersonal(temp.getName());
                    eb.setEmail(temp.getContactsMail());
                    redata.add(eb);
                }
            }
            if (mSelectedInnerData != null) {
                for (EmailInnerItemBean temp : mSelectedInnerData) {
                    EmailConsigneeBean eb = new EmailConsigneeBean();
                    eb.setPersonal(temp.getName());
                    eb.setEmail(temp.getEmail());
                    redata.add(eb);
                }
            }
            mCustomDialogEventListener.OnFragmentBackDataEvent(mRequestCode,
                    Activity.RESULT_OK, redata);

        }
        getActivity().onBackPressed();

    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(
                R.layout.fg_email_contact_root, null);
    }

    @Override
    public void findViews() {
        mCommonTabLayout = (CommonTabLayout) contentView
                .findViewById(R.id.common_tl);
        mEmptyView = (TextView) contentView.findViewById(R.id.tv_empty);
        mTipView = (TextView) contentView.findViewById(R.id.tv_tip);

    }

    @Override
    public void initHeader() {
        header.mRightImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rightMenuClick();
            }
        });
    }

    @Override
    public void initContent() {
        if (getArguments() != null && getArguments().get("header_tittle") != null) {
            header.setTitle((String) getArguments().get("header_tittle"));
        }

        // The header's right image becomes the confirm button whose click initHeader routes to
        // rightMenuClick.
        header.mRightImage.setImageResource(R.drawable.action_ok);
        header.mRightImage.setVisibility(View.VISIBLE);


        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        String[] typename = getResources().getStringArray(
                R.array.email_contact_type);

        mFragments = new ArrayList<>();

        // The first array entry gets the internal picker and the second the external one, so the
        // tab labels follow the array's order.
        for (int i = 0; i < typename.length; i++) {
            tabEntities.add(new TabEntity(typename[i], R.drawable.dctb_icon_20,
                    R.drawable.dctb_icon_20));

            Fragment fg1 = null;

            if (i == 0) {
                fg1 = FragmentFactory.getInstance().createFragment(
                        EmailChoosePersonsInnerFragment.class);
                ((EmailChoosePersonsInnerFragment) fg1)
                        .setmNoticeSelectedListCallBack(this);
                ((EmailChoosePersonsInnerFragment) fg1)
                        .setAddToCurrentFragment(false);
            } else if (i == 1) {
                fg1 = FragmentFactory.getInstance().createFragment(
                        EmailChoosePersonsExternalFragment.class);
                ((EmailChoosePersonsExternalFragment) fg1)
                        .setmNoticeSelectedListCallBack(this);
                ((EmailChoosePersonsExternalFragment) fg1)
                        .setAddToCurrentFragment(false);
            }

            // Passing this fragment's arguments on is how each child receives the preselected
            // "selected_item" list.
            fg1.setArguments(getArguments());
            mFragments.add(fg1);
        }

        // tabEntities and mFragments are filled in the same loop, so tab i and fragment i belong
        // together.
        if (mCommonTabLayout != null) {
            mCommonTabLayout.setTabData(tabEntities, getActivity(),
                    R.id.realtabcontent, mFragments);
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void noticeSelectedListInner(List<EmailInnerItemBean> in_list) {
        mSelectedInnerData = in_list;
        updateSelectedTip();
    }

    @Override
    public void noticeSelectedListExternal(List<EmailExternalItemBean> in_list) {
        mSelectedExternalData = in_list;
        updateSelectedTip();
    }

    /**
     * Shows the combined count of ticked entries from both tabs, or hides the tip at zero.
     * Example: two internal and one external gives sum 3, formatted into has_selected together
     * with the person string.
     */
    void updateSelectedTip() {
        int sum;
        sum = mSelectedExternalData != null ? mSelectedExternalData.size() : 0;
        sum = sum + (mSelectedInnerData != null ? mSelectedInnerData.size() : 0);

        if (sum == 0) {
            mTipView.setVisibility(View.GONE);
        } else {
            mTipView.setVisibility(View.VISIBLE);
            String str = String.format(
                    getString(R.string.has_selected),
                    String.valueOf(sum), getString(R.string.person));
            mTipView.setText(str);
        }
    }
}
