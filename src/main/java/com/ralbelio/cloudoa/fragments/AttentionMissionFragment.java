/*
 * Shows the missions the user follows. initContent shows a wait dialog and sends one GET through
 * JsonLoader with table name "guanzhu" and request code 0. The loader reports back through
 * doThingsByJsonOk or doThingsByJsonFail on this fragment, and both hide the dialog. On the first
 * non-empty result the rows go into a new MissionAdapter in a vertical RecyclerView; later results
 * reuse that adapter. Tapping a row opens a URLFragment as a child page with the mission's detail
 * URL and title.
 */
package com.ralbelio.cloudoa.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
 * 关注的任务Page
 */
public class AttentionMissionFragment extends BaseFragment{

    /**
     * Created in initContent with this fragment as the callback target; getTaskData uses it, so it
     * can only be called after that.
     */
    private JsonLoader mJsonLoader;
    private RecyclerView mRecyclerView;
    /**
     * Null until the first non-empty result; whether it is null decides if the RecyclerView is set
     * up or only refreshed.
     */
    private MissionAdapter mListBaseAdapter;
    /**
     * Only ever made visible; a later non-empty result does not hide it again.
     */
    private TextView tv_empty;

    @Override
    public void setListener() {

    }

    @Override
    public View getContentView() {
        return View.inflate(mContext, R.layout.fg_attention_mission, null);
    }

    @Override
    public void findViews() {
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        tv_empty = (TextView) contentView.findViewById(R.id.tv_empty);
    }

    @Override
    public void initHeader() {
        header.setTitle("关注任务");
    }

    @Override
    public void initContent() {
        showWaitDialog();
        mJsonLoader = new JsonLoader(mContext, this);
        getTaskData("guanzhu");
    }

    /**
     * Builds a GET whose single parameter is "tableName". Request code 0 is the value
     * doThingsByJsonOk switches on, and the TypeReference makes the loader parse the body into a
     * response wrapper holding a row list of MissionDetailsBean.
     */
    private void getTaskData(String tableName){
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.QUERYMISSIONLIST;
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("tableName",tableName);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<MissionDetailsBean>>>(){},
                JsonLoader.MethodType.MethodType_Get, 0);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        // The dialog is hidden for every request code, before the response is checked.
        hideWaitDialog();
        switch (reqcode){
            case 0:
                VitoJsonTemplateBean<VitoListJsonTempBean<MissionDetailsBean>> re_obj = (VitoJsonTemplateBean<VitoListJsonTempBean<MissionDetailsBean>>)re_data;
                // A non-zero code or null data leaves the list as it was; only an empty or null
                // row list shows the empty text.
                if (re_obj.getCode() == 0){
                    VitoListJsonTempBean<MissionDetailsBean> tempBean = re_obj.getData();
                    if (tempBean != null){
                        ArrayList<MissionDetailsBean> mMissionDetailsBeans = tempBean.getRows();
                        if (mMissionDetailsBeans != null && mMissionDetailsBeans.size() > 0){
                            if (mListBaseAdapter == null){
                                mListBaseAdapter = new MissionAdapter(mMissionDetailsBeans, getActivity(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The clicked view's tag is read as the row index, so a
                                        // null or non-Integer tag throws here.
                                        final int _position = (Integer) v.getTag();
                                        MissionDetailsBean missionDetailsBean = mListBaseAdapter.getItem(_position);
                                        if (missionDetailsBean != null){
                                            String missionId = missionDetailsBean.getMissionId();
                                            Fragment fg = FragmentFactory.getInstance().createFragment(URLFragment.class);
                                            Bundle bun = new Bundle();
                                            // For example, missionId "42" produces MISSIONDETAIL +
                                            // "?missionId=42"; URLFragment reads this under
                                            // "WholeUrl" and the title under "tText".
                                            bun.putString("WholeUrl",Comments.MISSIONDETAIL + "?missionId=" + missionId);
                                            bun.putString("tText",missionDetailsBean.getMissionTitle());
                                            fg.setArguments(bun);
                                            replaceChildContainer(fg, true);
                                        }

                                    }
                                });
                                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                // Layout manager and the 1dp divider are added only on the first
                                // fill; adding a decoration on every load would stack another
                                // divider each time.
                                mRecyclerView.addItemDecoration(new VitoSpaceItemDecoration(R.color.common_bg_color, Util.dpToPx(getResources(), 1)));
                                mRecyclerView.setAdapter(mListBaseAdapter);
                            } else {
                                // Later loads replace the adapter's data and refresh the whole
                                // list.
                                mListBaseAdapter.setData(mMissionDetailsBeans);
                                mListBaseAdapter.notifyDataSetChanged();
                            }
                        } else {
                            tv_empty.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
        // Shows the server's message as a toast; the list is left unchanged.
        ToastShow.toastShow(re_info, Toast.LENGTH_SHORT);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
