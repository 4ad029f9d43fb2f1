/*
 * Shows the signed-in user's missions in three tabs and reloads the list for whichever tab is
 * selected. Each tab maps to a server table name ("fuze", "fachu", "canyu"). getTaskData sends a
 * GET request with that name, and doThingsByJsonOk fills the shared RecyclerView or shows the
 * empty-state text. currentSubPage remembers the active tab so that refreashPage can reload the
 * same table. Tapping a row, the create button or the header favourite icon opens a URLFragment or
 * AttentionMissionFragment as a child page. getTaskData and every handler use mJsonLoader, so
 * initContent must run before any tab selection or refresh.
 */
package com.ralbelio.cloudoa.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.ui.viewholder.VitoSpaceItemDecoration;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.Util;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.MissionAdapter;
import com.ralbelio.cloudoa.data.MissionDetailsBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * 功能：任务管理
 */

public class ManagementFragment extends BaseFragment{
    /**
     * A single list view serves all three tabs; switching tabs only swaps its data.
     */
    private RecyclerView mRecyclerView;
    private TabLayout tabLayout;
    private MissionAdapter mListBaseAdapter;
    private JsonLoader mJsonLoader;
    /**
     * Shown instead of mRecyclerView when a response has no data body or no rows; the two views
     * are always toggled together.
     */
    private TextView tv_noData;
    /**
     * Tapping this opens the new-mission web page.
     */
    private RelativeLayout rl_createMission;

    /**
     * Holds 1, 2 or 3 for the first, second or third tab, which is the tab tag plus one. The
     * default of 1 matches the first tab loaded in initContent.
     */
    private int currentSubPage = 1;

    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_management, null);
    }

    @Override
    public void findViews() {
        tabLayout = (TabLayout)contentView.findViewById(R.id.tab_layout);
        mRecyclerView = (RecyclerView)contentView.findViewById(R.id.recycler_view);
        rl_createMission = (RelativeLayout)contentView.findViewById(R.id.rl_createMission);
        tv_noData = (TextView)contentView.findViewById(R.id.tv_noData);
    }

    @Override
    public void initHeader() {
        header.setTitle("任务管理");
        header.mRightImage2.setVisibility(View.VISIBLE);
        header.mRightImage2.setImageResource(R.drawable.task_favoirte);
    }

    @Override
    public void initContent() {
        showWaitDialog();
        // The loader reports back to this fragment's doThingsByJsonOk and doThingsByJsonFail, and
        // later requests reuse it. Any request made before this line would dereference null.
        mJsonLoader = new JsonLoader(mContext, this);
        // Tabs are cleared before they are added, so running initContent again does not duplicate
        // them.
        tabLayout.removeAllTabs();
        tabLayout.setTabTextColors(ContextCompat.getColor(mContext, R.color.common_txt_color2),ContextCompat.getColor(mContext, R.color.change_title_cl));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(mContext, R.color.change_title_cl));
        tabLayout.setSelectedTabIndicatorHeight(Util.dpToPx(getResources(),3));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        //默认显示我负责的
        tabLayout.addTab(tabLayout.newTab().setText("我负责的").setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText("我发出的").setTag(1));
        tabLayout.addTab(tabLayout.newTab().setText("我参与的").setTag(2));
        // the first tab was selected before the tab listener is set, so its list is loaded here
        getTaskData("fuze");
    }


    /**
     * tableName selects which list the server returns; this fragment passes "fuze", "fachu" or
     * "canyu".
     */
    private void getTaskData(String tableName){
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.QUERYMISSIONLIST;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("tableName",tableName);
        // Tab list requests use reqcode 0, and doThingsByJsonOk handles only that code.
        mJsonLoader.load(requestVo,null,new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<MissionDetailsBean>>>(){},
                JsonLoader.MethodType.MethodType_Get,0);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        hideWaitDialog();
        // The casts assume every response was parsed as VitoJsonTemplateBean. A non-zero server
        // code leaves the list as it was, and the wait dialog is still hidden.
        if (((VitoJsonTemplateBean)re_data).getCode() == 0) {
            if (reqcode == 0){
                VitoListJsonTempBean<MissionDetailsBean> data = ((VitoJsonTemplateBean<VitoListJsonTempBean<MissionDetailsBean>>)re_data).getData();
                // A null data body hides the list and shows the empty state.
                if (data != null) {
                    // If rows are null or the list is empty, the empty-state text is shown, the
                    // same as when the data body is missing.
                    ArrayList<MissionDetailsBean> datas = data.getRows();
                    if (datas != null && datas.size() > 0) {
                        tv_noData.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        // The adapter, layout manager and item decoration are created only on the
                        // first non-empty load. addItemDecoration appends to a list, so repeating
                        // it on every load would stack the 1dp spacers. Later loads only swap the
                        // data and notify the adapter.
                        if (mListBaseAdapter == null) {
                            mListBaseAdapter = new MissionAdapter(datas, getActivity(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The clicked view's tag must hold the row position as an
                                    // Integer; any other tag makes this cast throw.
                                    int _position = (Integer) v.getTag();
                                    MissionDetailsBean missionDetailsBean = mListBaseAdapter.getItem(_position);
                                    if (missionDetailsBean != null) {
                                        String missionId = missionDetailsBean.getMissionId( );
                                        Fragment fg = FragmentFactory.getInstance().createFragment(URLFragment.class);
                                        Bundle bun = new Bundle( );
                                        // The detail URL is built from missionId. For example, a
                                        // missionId of "42" gives MISSIONDETAIL followed by
                                        // "?missionId=42". The mission title becomes the page
                                        // title.
                                        bun.putString("WholeUrl", Comments.MISSIONDETAIL + "?missionId=" + missionId);
                                        bun.putString("tText",missionDetailsBean.getMissionTitle());
                                        fg.setArguments(bun);
                                        // The detail page is shown in the child container; the
                                        // true argument is passed through unchanged.
                                        replaceChildContainer(fg,true);
                                    }
                                }
                            });
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                            mRecyclerView.addItemDecoration(new VitoSpaceItemDecoration(R.color.common_bg_color,Util.dpToPx(getResources(),1)));
                            mRecyclerView.setAdapter(mListBaseAdapter);
                        } else {
                            mListBaseAdapter.setData(datas);
                            mListBaseAdapter.notifyDataSetChanged( );
                        }
                    } else {
                        tv_noData.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    tv_noData.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
        // On failure the server's message is shown, and the list keeps its previous contents.
        ToastShow.toastShow(re_info,0);
    }

    @Override
    public void setListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag maps to a table and a page number: 0 gives "fuze" and page 1, 1 gives
                // "fachu" and page 2, 2 gives "canyu" and page 3. The page number is stored so
                // that refreashPage can reload the same tab.
                if (tab.getTag().equals(0)){
                    showWaitDialog();
                    currentSubPage = 1;
                    getTaskData("fuze");
                }else if (tab.getTag().equals(1)){
                    showWaitDialog();
                    currentSubPage = 2;
                    getTaskData("fachu");
                }else if (tab.getTag().equals(2)){
                    showWaitDialog();
                    currentSubPage = 3;
                    getTaskData("canyu");
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            // Tapping the tab that is already selected does not reload the list.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        rl_createMission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fg = FragmentFactory.getInstance().createFragment(URLFragment.class);
                Bundle bun = new Bundle( );
                // The create page gets the fixed ADDMISSION URL and no mission id.
                bun.putString("WholeUrl", Comments.ADDMISSION);
                bun.putString("tText","新建任务");
                 fg.setArguments(bun);
                replaceChildContainer(fg,true);
            }
        });
        //关注任务
        header.mRightImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attention page is shown first, and the request below is sent afterwards.
                Fragment fg = FragmentFactory.getInstance().createFragment(AttentionMissionFragment.class);
                // The loader's callback is this fragment and the request uses reqcode 1, which
                // doThingsByJsonOk does not handle, so this fragment's list is not refilled.
                // No wait dialog is shown for it.
                replaceChildContainer(fg, true);
                RequestVo requestVo = new RequestVo();
                requestVo.requestUrl = Comments.QUERYMISSIONLIST;
                requestVo.requestDataMap = new HashMap<>();
                requestVo.requestDataMap.put("tableName", "guanzhu");
                mJsonLoader.load(requestVo, null,new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<MissionDetailsBean>>>(){},
                        JsonLoader.MethodType.MethodType_Get, 1);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void refreashPage() {
        super.refreashPage();
        // Reloads the table for the stored page number. Reassigning currentSubPage to its own
        // value changes nothing, and a value outside 1 to 3 loads nothing.
        if (currentSubPage==1){
            showWaitDialog();
            currentSubPage = 1;
            getTaskData("fuze");
        }else if (currentSubPage==2){
            showWaitDialog();
            currentSubPage = 2;
            getTaskData("fachu");
        }else if (currentSubPage==3){
            showWaitDialog();
            currentSubPage = 3;
            getTaskData("canyu");
        }
    }
}
