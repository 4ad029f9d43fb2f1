/*
 * Builds a tabbed screen from a JSON description. initContent loads GroupAppData from the file
 * named by the "dataFileName" argument with request code 0. When the data arrives,
 * doThingsByJsonOk stores it and initViews turns each child item into a tab entry plus a fragment
 * created by reflection from the item's action. The tab layout then shows those fragments in
 * R.id.realtabcontent. mHomeData and mFragments stay unset until the load succeeds, while the
 * header title and the tab styling come straight from the arguments.
 */
package com.ralbelio.cloudoa.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ralbelio.base.action.Action;
import com.ralbelio.base.entity.GroupAppData;
import com.ralbelio.base.entity.TabEntity;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.ResourceUtils;
import com.ralbelio.base.utils.Util;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Tab根界面
 */
public class TabsRootFragment extends BaseFragment implements OnTabSelectListener {


    protected CommonTabLayout mCommonTabLayout;

    protected GroupAppData mHomeData;

    protected JsonLoader mJsonLoader;

    protected TextView mEmptyView;

    /**
     * Tab pages in tab order: index i matches tab i, which getCurrentFragment relies on.
     */
    protected ArrayList<Fragment> mFragments;

    /**
     * When this is non-null, the class handles its own JSON results instead of deferring to the
     * base class.
     */
    protected String mInDataFilePath;


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_tabs, null);
    }

    @Override
    public void findViews() {
        mCommonTabLayout = (CommonTabLayout) contentView.findViewById(R.id.common_tl);
        mEmptyView = (TextView) contentView.findViewById(R.id.tv_empty);
    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initContent() {
        mInDataFilePath = getArguments().getString("dataFileName");
        // Reuses the existing loader if the content is initialised again.
        if (mJsonLoader == null) {
            mJsonLoader = new JsonLoader(mContext, this);
        }
        RequestVo rv1 = new RequestVo();
        rv1.requestUrl = FileUtils.getDataPathDefaultAssets(getActivity(),mInDataFilePath);
        // Request code 0 is the only one doThingsByJsonOk acts on.
        mJsonLoader.load(rv1, GroupAppData.class, null, null,
                0);

        header.setTitle(getArguments().getString("tText"));

        // tabMargin is a dp value given as a string and applied to all four sides after
        // conversion. For example, "8" puts Util.dpToPx of 8 on the left, top, right and bottom. A
        // non-numeric value makes Integer.valueOf throw.
        if (getArguments().getString("tabMargin") != null) {
            int tab_margin = Integer.valueOf(getArguments().getString("tabMargin"));
            int tab_margin_dp = Util.dpToPx(getResources(),tab_margin);
            // The cast requires the tab layout's parent to give it LinearLayout.LayoutParams.
            LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams) mCommonTabLayout.getLayoutParams();
            lp.setMargins(tab_margin_dp,tab_margin_dp,tab_margin_dp,tab_margin_dp);
        }

        if (getArguments().getString("tabDividerHeight")!= null) {
            int tab_divider = Integer.valueOf(getArguments().getString("tabDividerHeight"));
            // The tabDividerHeight value is passed unconverted as the divider width.
            mCommonTabLayout.setDividerWidth(tab_divider);

        }

        mCommonTabLayout.setOnTabSelectListener(this);
        // Reports the initial tab once; onTabSelect is empty in this class, so the call has effect
        // only where that method is overridden.
        onTabSelect(mCommonTabLayout.getCurrentTab());
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        // Results are handled only while attached and only when a data file was given; otherwise
        // the base class handles them.
        if (mInDataFilePath != null) {
            if (isAdded()) {
                doThingsByJsonOk(re_data, reqcode);
            }
        } else {
            super.onJsonDataGetSuccess(re_data, reqcode);
        }

    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        // Base handling runs first, then request code 0 rebuilds the tabs from the new data.
        super.doThingsByJsonOk(re_data, reqcode);
        switch (reqcode) {
            case 0:
                mHomeData = (GroupAppData) re_data;
                initViews();
                break;
            default:
                break;
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
    }

    /**
     * 初始化Tabs对应的fragment
     */
    protected void initViews() {
        // For each child item, the tab title comes from its title text. The unselected icon comes
        // from getmImageResourceName_nor and the selected icon from getmImageResourceName, both
        // looked up by name as drawables in the app package. A reflection failure is printed and
        // ends the loop before setTabData, so no tabs are set and mFragments keeps only the pages
        // built so far.
        try {
            ArrayList<CustomTabEntity> entitys = new ArrayList<>();
            mFragments = new ArrayList<>();
            for (int i = 0; i < mHomeData.getGroupItemData().size(); i++) {
                GroupAppData groupAppData = mHomeData.getGroupItemData().get(i);
                entitys.add(new TabEntity(groupAppData.getTitleText(),
                        ResourceUtils.getResourceID(getActivity().getResources(),
                                groupAppData.getmImageResourceName_nor(), "drawable",
                                getActivity().getApplication().getPackageName()),
                        ResourceUtils.getResourceID(getActivity().getResources(),
                                groupAppData.getmImageResourceName(), "drawable",
                                getActivity().getApplication().getPackageName())
                ));
                // The action's fragment name must be a full class name of a BaseFragment with a
                // public no-argument constructor, because newInstance needs one.
                BaseFragment obj = (BaseFragment) Class.forName(groupAppData.getmAction().getFragmentName())
                        .newInstance();
                obj.setArguments(GenFragmentBundle(groupAppData.getmAction()));

                if (obj instanceof BaseFragment) {
                    obj.setAddToCurrentFragment(false);
                }
                mFragments.add(obj);
            }
            // Entities and fragments are passed as parallel lists built in the same loop, so their
            // order matches.
            mCommonTabLayout.setTabData(entitys, getActivity(), R.id.realtabcontent, mFragments);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 生成fragment所需的数据
     */
    protected Bundle GenFragmentBundle(Action in_action) {

        // Copies every action parameter into the bundle as a string under the same key, so
        // {tText=Mail} gives getString("tText") equal to "Mail". A null parameter map yields an
        // empty bundle.
        Bundle bun = new Bundle();

        HashMap<String, String> tag = in_action.getmParameters();

        if (tag != null) {
            Iterator<Map.Entry<String, String>> iter = tag.entrySet().iterator();
            while ( iter.hasNext() ) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String val = entry.getValue();

                bun.putString(key, val);
            }
        }
        return bun;
    }

    @Override
    public void onTabSelect(int i) {

    }

    @Override
    public void onTabReselect(int i) {

    }

    /**
     * Index of the selected tab as reported by the tab layout.
     */
    protected int getTabSelectedPageIndex() {
        return mCommonTabLayout.getCurrentTab();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected Fragment getCurrentFragment(){
        // Returns null until initViews has built at least one page.
        if (mFragments == null || mFragments.size() <= 0) {
            return null;
        }
        // Depends on mFragments being in tab order and on the current tab index being inside its
        // size.
        return mFragments.get(mCommonTabLayout.getCurrentTab());
    }

}
