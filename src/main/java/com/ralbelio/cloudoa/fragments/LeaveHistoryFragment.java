/*
 * Loads and lists one person's approval records of a single process type (leave, overtime or going
 * out) for the last 90 days. initContent reads the arguments, wires the list to its adapter and
 * calls getHistoryData. That sends a GET request through JsonLoader. Its reply comes back in
 * doThingsByJsonOk, which either fills the adapter or shows the empty-state text. The inner view
 * holder reads the fragment's processKey and beQueryName fields to build each row's title and to
 * choose how to parse the record's abstract string.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.VTTimeUtil;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.approval.ApprovalMyCommitBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.tim.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Fragment screen that shows the history list; all setup happens in initContent, and the header,
 * listener and back hooks do nothing here.
 */
public class LeaveHistoryFragment  extends BaseFragment {



    private RecyclerView rv_list;

    private TextView tv_noData;
    //适配器
    private ApprovalTodoAdapter approvalTodoAdapter;
    //网络请求
    private JsonLoader mJsonLoader;
    //请求码
    private static final int REQ_CODE_TODO=0;


    //当前查询的请假类型 请假 加班 外出
    private String processKey;
    //查询的 人员id  和 名字
    private String beQueryId;
    private String beQueryName;

    @Override
    public View getContentView() {
        return View.inflate(mContext, R.layout.fg_leave_history,null);
    }

    @Override
    public void findViews() {
        rv_list= (RecyclerView) contentView.findViewById(R.id.rv_list);
        tv_noData= (TextView) contentView.findViewById(R.id.tv_noData);
    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initContent() {
        Bundle bundle=getArguments();
        // Without arguments, no loader, adapter or request is created, so the list is never
        // attached or filled.
        if (bundle!=null){
            processKey=bundle.getString("processKey");
            beQueryId=bundle.getString("beQueryId");
            beQueryName=bundle.getString("beQueryName");
            // The title uses beQueryName as given, so a missing name shows as "null" before the
            // suffix.
            header.setTitle(beQueryName+"的历史记录");
            mJsonLoader=new JsonLoader(mContext,this);
            // The adapter starts with no rows; the rows arrive later through setList in
            // doThingsByJsonOk.
            approvalTodoAdapter=new ApprovalTodoAdapter(mContext,null);
            // The click listener has an empty body, so tapping a row does nothing.
            approvalTodoAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void itemClick(int position) {

                }
            });
            // Draws a 0.5 dp line between rows, converted to pixels, in the shared divider colour.
            RecycleViewDivider divider=new RecycleViewDivider(mContext,LinearLayoutManager.VERTICAL,
                    DensityUtil.dip2px(0.5f),
                    ContextCompat.getColor(mContext,R.color.common_divider_color));
            rv_list.addItemDecoration(divider);
            rv_list.setLayoutManager(new LinearLayoutManager(mContext));
            rv_list.setAdapter(approvalTodoAdapter);
            // The request is sent only after the adapter is attached, so the reply can go straight
            // into it.
            getHistoryData();
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void getHistoryData(){
        // The pattern has no zero padding, so single-digit months and days are sent as one digit.
        String endTime= VTTimeUtil.getStrTime(System.currentTimeMillis(), "yyyy/M/d");
        // 90 days in milliseconds is 90*24*60*60*1000 = 7,776,000,000, which is past the int
        // range. The leading 90L keeps the product in long arithmetic.
        String startTime=VTTimeUtil.getStrTime(System.currentTimeMillis()-90L*24*60*60*1000, "yyyy/M/d");
        RequestVo requestVo=new RequestVo();
        requestVo.requestUrl= Comments.GETPROCESSABSTRACTLIST;
        requestVo.requestDataMap=new HashMap<>();
        //查询最近90天的记录
        requestVo.requestDataMap.put("processKey",processKey);
        requestVo.requestDataMap.put("startTime",startTime);
        requestVo.requestDataMap.put("endTime",endTime);
        requestVo.requestDataMap.put("userId",beQueryId);
        // REQ_CODE_TODO tags the request so that the reply reaches the matching case in
        // doThingsByJsonOk. The TypeReference tells the loader which nested bean type to parse the
        // JSON into.
        mJsonLoader.load(requestVo,
                null,
                new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalMyCommitBean>>>(){},
                JsonLoader.MethodType.MethodType_Get,REQ_CODE_TODO);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        // Only REQ_CODE_TODO is handled, and any other request code is ignored after the base
        // class handling.
        switch (reqcode){
            case REQ_CODE_TODO:
                // This cast is valid because getHistoryData asked for this exact nested type.
                VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalMyCommitBean>> todoResult= (VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalMyCommitBean>>) re_data;
                VitoListJsonTempBean<ApprovalMyCommitBean> todoResultData=todoResult.getData();
                if (todoResultData!=null){
                    ArrayList<ApprovalMyCommitBean> todoResultDataRows=todoResultData.getRows();
                    // The list is shown only when there is at least one row. A null data object,
                    // null rows or an empty row list all show the no-data text instead.
                    if (todoResultDataRows!=null&&!todoResultDataRows.isEmpty()){
                        rv_list.setVisibility(View.VISIBLE);
                        tv_noData.setVisibility(View.GONE);
                        approvalTodoAdapter.setList(todoResultDataRows);
                    }else {
                        rv_list.setVisibility(View.GONE);
                        tv_noData.setVisibility(View.VISIBLE);
                    }
                }else {
                    rv_list.setVisibility(View.GONE);
                    tv_noData.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        // Failures are left to the base class, so the list and the empty-state text keep whatever
        // visibility they had.
        super.doThingsByJsonFail(re_code, re_info, reqcode);
    }




    /**
     * 当前列表的适配器
     */
    private final class ApprovalTodoAdapter extends BaseRecyclerViewAdapter<ApprovalMyCommitBean,ApprovalTodoViewHolder>{

        /**
         * The list may be null, as it is when initContent builds the adapter.
         */
        public ApprovalTodoAdapter(Context context, @Nullable List<ApprovalMyCommitBean> list) {
            super(context, list);
        }

        @Override
        public ApprovalTodoViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 clickListener2) {
            // Inflates the row against the parent for layout parameters, without attaching it. The
            // click listeners are passed on to the holder.
            return new ApprovalTodoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_faqi_item,parent,false),
                    listener,clickListener2);
        }
    }

    /**
     * 列表适配器的Item
     */
    private final class ApprovalTodoViewHolder extends BaseViewHolder<ApprovalMyCommitBean>{
        private TextView tv_meeting_name;
        private TextView tv_status;
        private TextView commit_date;
        private TextView tv_action;
        private ImageView iv_state;

        private LinearLayout ll_timeWith;
        private LinearLayout ll_timeQuantum;//有此数据时显示


        private TextView tv_time;
        private TextView tv_duration;

        public ApprovalTodoViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
            tv_meeting_name=(TextView) itemView.findViewById(R.id.tv_meeting_name);
            tv_status=(TextView) itemView.findViewById(R.id.tv_status);
            commit_date=(TextView) itemView.findViewById(R.id.commit_date);
            tv_action=(TextView) itemView.findViewById(R.id.tv_action);
            iv_state=(ImageView) itemView.findViewById(R.id.iv_state);
            tv_time=(TextView) itemView.findViewById(R.id.tv_time);
            tv_duration=(TextView) itemView.findViewById(R.id.tv_duration);
            ll_timeWith=(LinearLayout) itemView.findViewById(R.id.ll_timeWith);
            ll_timeQuantum=(LinearLayout) itemView.findViewById(R.id.ll_timeQuantum);
        }

        @Override
        public void setData(ApprovalMyCommitBean data) {
            // The row title depends only on processKey. For any other key the title text is not
            // set, so a recycled row keeps its earlier title.
            if ("leave".equals(processKey)){
                tv_meeting_name.setText(beQueryName+"的请假");
            }else if ("overtime".equals(processKey)){
                tv_meeting_name.setText(beQueryName+"的加班");
            }else if ("goOut".equals(processKey)){
                tv_meeting_name.setText(beQueryName+"的外出");
            }
            //待审批
            if(data.getStatus().equals("0")){
                iv_state.setImageResource(R.drawable.daishenpi);
            }
            //已同意
            else if (data.getStatus().equals("1")){
                iv_state.setImageResource(R.drawable.yitongguo);
            }
            // 挂起
            else if (data.getStatus().equals("2")){
                iv_state.setImageResource(R.drawable.guaqi);
            }
            // 已拒绝
            else{
                // Any status other than "0", "1" or "2" gets this icon.
                iv_state.setImageResource(R.drawable.yijujue);

            }

            // In this history list the status and action texts are hidden for every row, and only
            // the icon shows the state.
            tv_status.setVisibility(View.GONE);
            tv_action.setVisibility(View.GONE);

            // 摘要字符串以@VITO@分隔，各段为“名称：值”的形式

            String abstracts=data.getAbstracts();
            // A null or empty abstract hides both time rows.
            if (TextUtils.isEmpty(abstracts)){
                ll_timeWith.setVisibility(View.GONE);
                ll_timeQuantum.setVisibility(View.GONE);
            }else {
                // The time rows are parsed only when the abstract mentions both the start-time and
                // end-time labels. Otherwise both rows are hidden.
                if (abstracts.contains("开始时间")&&abstracts.contains("结束时间")){
                    ll_timeWith.setVisibility(View.VISIBLE);
                    ll_timeQuantum.setVisibility(View.VISIBLE);

                    // Each segment between the @VITO@ markers has the form name：value with a
                    // full-width colon, so split(…)[1] takes the value part.
                    String[] split=abstracts.split("@VITO@");
                    // Leave abstracts carry one extra segment before the times, so start, end and
                    // duration are read from indexes 1, 2 and 3. Duration is shown in days. Other
                    // types read indexes 0, 1 and 2 and show the duration in hours.
                    if (processKey.equals("leave")){
                        String startTime=split[1].split("：")[1];
                        String endTime=split[2].split("：")[1];
                        // substring(5, length-3) drops the first five and the last three
                        // characters. For example, "abcdefghijklm" (13 characters) becomes
                        // substring(5,10), which is "fghij". The two trimmed values are joined
                        // with " 到 ".
                        tv_time.setText(startTime.substring(5,startTime.length()-3)+" 到 "+endTime.substring(5,endTime.length()-3));
                        tv_duration.setText(split[3].split("：")[1]+"天");

                    }else {
                        // Same parsing as the leave case, shifted down one segment because there
                        // is no leading segment.
                        String startTime=split[0].split("：")[1];
                        String endTime=split[1].split("：")[1];
                        tv_time.setText(startTime.substring(5,startTime.length()-3)+" 到 "+endTime.substring(5,endTime.length()-3));
                        tv_duration.setText(split[2].split("：")[1]+"小时");

                    }

                }else {
                    ll_timeWith.setVisibility(View.GONE);
                    ll_timeQuantum.setVisibility(View.GONE);
                }


            }






        }
    }

}
