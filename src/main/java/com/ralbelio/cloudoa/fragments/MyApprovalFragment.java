/*
 * Hosts four approval lists (to-do, initiated, reviewed, copied to me) as tabs in a
 * CommonTabLayout and shows a badge with the server's to-do count on the first tab. initContent
 * builds the fragments, links the to-do list's refresh callback to getDataCount, binds the tabs,
 * and then creates the JsonLoader that getDataCount needs. refreashPage reloads the visible tab
 * and fetches the count again.
 */
package com.ralbelio.cloudoa.fragments;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.ralbelio.base.entity.TabEntity;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.approval.ApprovalCountBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class MyApprovalFragment extends BaseFragment {

    private CommonTabLayout tl_tab;
    /**
     * Order must match the tab titles added in initContent, because refreashPage looks fragments
     * up by the current tab index.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private JsonLoader mJsonLoader;

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_my_approval1, null);
    }

    @Override
    public void findViews() {
        tl_tab = (CommonTabLayout) contentView.findViewById(R.id.tl_tab);
    }

    @Override
    public void initHeader() {
        header.setTitle("我的审批");
    }

    @Override
    public void initContent() {
        Fragment fg1 = FragmentFactory.getInstance().createFragment(ApprovalWaitDoFragment.class);
        // The factory returns a plain Fragment, so the cast is guarded. Refreshing the to-do list
        // also reloads the badge count.
        if (fg1 instanceof ApprovalWaitDoFragment) {
            ((ApprovalWaitDoFragment) fg1).setmRefreshEvent(new ApprovalWaitDoFragment.RefreshEvent() {
                @Override
                public void refresh() {
                    getDataCount();
                }
            });
        }
        Fragment fg2 = FragmentFactory.getInstance().createFragment(ApprovalMySendFragment.class);
        Fragment fg3 = FragmentFactory.getInstance().createFragment(ApprovalMyAuditFragment.class);
        Fragment fg4 = FragmentFactory.getInstance().createFragment(ApprovalMyCopyToFragment.class);
        mFragments.add(fg1);
        mFragments.add(fg2);
        mFragments.add(fg3);
        mFragments.add(fg4);
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        tabEntities.add(new TabEntity("待办"));
        tabEntities.add(new TabEntity("已发起"));
        tabEntities.add(new TabEntity("已审核"));
        tabEntities.add(new TabEntity("抄送"));
        // Tabs and fragments are paired by index, and the selected fragment is shown in
        // R.id.fl_placeholder.
        tl_tab.setTabData(tabEntities, getActivity(), R.id.fl_placeholder, mFragments);
        // Created last, so a refresh callback that fires before this line would reach getDataCount
        // with no loader.
        mJsonLoader = new JsonLoader(mContext, this);
    }

    private final static int REQ_CODE_COUNT = 1;

    /**
     * A GET with no parameters; the reply comes back to doThingsByJsonOk under REQ_CODE_COUNT.
     */
    public void getDataCount() {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_TODO_COUNT;
        requestVo.requestDataMap = new HashMap<>();
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ApprovalCountBean>>() {
        }, JsonLoader.MethodType.MethodType_Get, REQ_CODE_COUNT);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        switch (reqcode) {
            case REQ_CODE_COUNT:
                VitoJsonTemplateBean<ApprovalCountBean> countResult = (VitoJsonTemplateBean<ApprovalCountBean>) re_data;
                // Badge index 0 is the to-do tab. A count of 0 or less hides it, and a count of 3
                // shows a badge of 3.
                int count = countResult.getData().getWaitDoneCount();
                if (count <= 0) {
                    tl_tab.hideMsg(0);
                } else {
                    tl_tab.showMsg(0, count);
                }
                break;
        }

    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
    }

    @Override
    public void setListener() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void refreashPage() {
        super.refreashPage();
        // The current tab index picks the fragment from mFragments, and the matching type's
        // initData reloads that list only.
        final int currentTab = tl_tab.getCurrentTab();
        Fragment fragment = mFragments.get(currentTab);
        if (fragment instanceof ApprovalWaitDoFragment) {
            ((ApprovalWaitDoFragment) fragment).initData();
        } else if (fragment instanceof ApprovalMySendFragment) {
            ((ApprovalMySendFragment) fragment).initData();
        } else if (fragment instanceof ApprovalMyAuditFragment) {
            ((ApprovalMyAuditFragment) fragment).initData();
        } else if (fragment instanceof ApprovalMyCopyToFragment) {
            ((ApprovalMyCopyToFragment) fragment).initData();
        }
        // The to-do count is fetched again whichever tab is showing.
        getDataCount();
    }
}
