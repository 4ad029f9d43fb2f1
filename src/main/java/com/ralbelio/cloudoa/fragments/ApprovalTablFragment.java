/*
 * Hosts two tabs in a CommonTabLayout, each backed by an ApprovalListFragment. Each child is
 * created by class name through FragmentFactory and receives its tab index as a status argument.
 * Any successful JSON response is read as a count for a badge on the first tab, and onResume is
 * forwarded to every child fragment.
 */
package com.ralbelio.cloudoa.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ralbelio.base.entity.TabEntity;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;

import java.util.ArrayList;

public class ApprovalTablFragment extends BaseFragment {
    private static final int INIT_LIST = 1;
    private static final int REFREASH = 2;
    private static final int LOAD_MORE = 3;
    int mPageIndex = 0;
    CommonTabLayout mCommonTabLayout;
    JsonLoader mJsonLoader;
    ArrayList<Fragment> mFragments;
    TextView mNoDataView;
    private String mCommunityid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_approval_tab, null);
    }

    @Override
    public void findViews() {
        mCommonTabLayout = (CommonTabLayout) contentView.findViewById(R.id.common_tl);
        mNoDataView = (TextView) contentView.findViewById(R.id.tv_no_attachment);
    }

    @Override
    public void initHeader() {
        header.setTitle("会议审批");
    }

    @Override
    public void initContent() {
        mJsonLoader = new JsonLoader(getActivity(), this);
        initView();
    }

    @Override
    public void setListener() {

    }

    /**
     * Treats the response data as an Integer: a non-zero value is shown as a badge on tab 0, and
     * zero hides the badge. If the fragment is not added or the code is not 0, the server message
     * is toasted instead.
     */
    private void initView(Object re_data) {
        VitoJsonTemplateBean in_data = (VitoJsonTemplateBean) re_data;
        if (isAdded() && in_data.getCode() == 0) {
            if (!in_data.getData().equals(0)) {
                mCommonTabLayout.showMsg(0, (Integer) in_data.getData());
            } else {
                mCommonTabLayout.hideMsg(0);
            }
        } else {
            ToastShow.toastShow(in_data.getMsg(), 1);
        }
    }

    private void initView() {
        //初始化数据
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        mFragments = new ArrayList<>();
        String[] type = {"待审批", "已审批"};
        // Builds one tab entry and one child per label; the loop index becomes the status string,
        // "0" for the first tab and "1" for the second.
        for (int i = 0; i < type.length; i++) {
            tabEntities.add(new TabEntity(type[i], R.drawable.dctb_icon_20, R.drawable.dctb_icon_20));
            Fragment fg1 = FragmentFactory.getInstance().createFragment("com.ralbelio.cloudoa.fragments", "ApprovalListFragment");
            //传递参数：0-待审批  1-已审批
            Bundle bun = new Bundle();
            bun.putString("status", String.valueOf(i));
            fg1.setArguments(bun);
            mFragments.add(fg1);
        }
        //底部栏加载
        mCommonTabLayout.setTabData(tabEntities, getActivity(), R.id.realtabcontent, mFragments);
        mCommonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
            }

            @Override
            public void onTabReselect(int i) {
            }
        });
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        // Every successful response goes to the badge update, whatever its request code.
        initView(re_data);
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls onResume on each child directly; nothing happens until initView has built the
        // list.
        if (mFragments != null && mFragments.size() > 0) {
            for (Fragment fg : mFragments) {
                fg.onResume();
            }
        }

    }
}
