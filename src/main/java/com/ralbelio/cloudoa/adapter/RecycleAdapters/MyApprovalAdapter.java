/*
 * Shows meeting approval cards, each with an expandable detail area and agree/refuse buttons for
 * pending items. Expansion state lives in a SparseBooleanArray keyed by position, so it survives
 * view recycling. Tapping agree or refuse posts the meeting id and an operation type through the
 * adapter's own JsonLoader, and the adapter itself receives the JSON callbacks. A response with
 * code 0 triggers the approval listener and a success toast, while failures are ignored.
 * addMoreList appends further pages to the same list.
 */
package com.ralbelio.cloudoa.adapter.RecycleAdapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.adapter.VitoRecycleAdapter;
import com.ralbelio.base.ui.viewholder.VitoViewHolder;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.JsonLoaderCallBack;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.ApprovalBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.MycustomView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class MyApprovalAdapter extends VitoRecycleAdapter<ApprovalBean, MyApprovalAdapter.MyNotificationViewHolder> implements JsonLoaderCallBack {
    ApprovalListener approvalListener;
    /**
     * Maps position to expanded flag; positions never written read as false, which covers rows
     * appended later by addMoreList.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();
    /**
     * Shared by every bind to format start times as year-month-day hour:minute:second.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The loader reports back to this adapter, and every request it sends uses request code 0.
     */
    JsonLoader mJsonLoader = new JsonLoader(mContext, this);

    public MyApprovalAdapter(ArrayList<ApprovalBean> mList, Context ctx, View.OnClickListener clickListener) {
        super(mList, ctx, clickListener);
        // Seeds a collapsed entry for each item in the initial list.
        for (int i = 0; i < mList.size(); i++) {
            expandState.append(i, false);
        }
    }

    public void setApprovalListener(ApprovalListener approvalListener) {
        this.approvalListener = approvalListener;
    }

    @Override
    public MyNotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fg_approval_meeting, parent, false);
        return new MyNotificationViewHolder(view);
    }

    /**
     * 加载更多
     *
     * @param datas
     */
    public void addMoreList(final List<ApprovalBean> datas) {
        // A null or empty page changes nothing and skips the refresh.
        if (datas == null || datas.isEmpty()) {
            return;
        }
        mList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        VitoJsonTemplateBean data = (VitoJsonTemplateBean) re_data;
        // Code 0 counts as success; setApprovalListener must have been called before any request
        // completes, because the listener is called without a null check.
        if (data != null && data.getCode() == 0) {
            approvalListener.onListener();
            ToastShow.toastShow("审批成功", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {

    }

    /**
     * Posts meetingId and type to the approval endpoint and parses the reply as a
     * VitoJsonTemplateBean; the result arrives in onJsonDataGetSuccess or onJsonDataGetFailed.
     */
    private void requsData(String id, String type) {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.APPROVAL_OPERATION_PATH;
        rv.requestDataMap = new HashMap<String, String>();
        rv.requestDataMap.put("meetingId", id);
        rv.requestDataMap.put("type", type);
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean>() {
        }, JsonLoader.MethodType.MethodType_Post, 0);
    }

    public class MyNotificationViewHolder extends VitoViewHolder<ApprovalBean> {
        TextView mTvTittle;
        TextView mTvStatus;
        TextView mTvStartTime;
        TextView mtvEndTime;
        TextView mTvExpand;
        TextView mTvMeetingName;
        TextView mTvDescription;
        LinearLayout mOperLayout;
        TextView mtvLine;
        Button mBtnAgree;
        Button mBtnRefuse;
        TextView mTvPersonalNum;
        MycustomView mGridView;
        ExpandableLinearLayout mExpandableLayout;

        public MyNotificationViewHolder(View itemView) {
            super(itemView);
            mTvTittle = (TextView) itemView.findViewById(R.id.tv_tittle);
            mTvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            mTvStartTime = (TextView) itemView.findViewById(R.id.tv_start_time);
            mtvEndTime = (TextView) itemView.findViewById(R.id.tv_end_time);
            mTvExpand = (TextView) itemView.findViewById(R.id.tv_expand);
            mTvMeetingName = (TextView) itemView.findViewById(R.id.tv_meeting_name);
            mTvDescription = (TextView) itemView.findViewById(R.id.tv_description);
            mOperLayout = (LinearLayout) itemView.findViewById(R.id.ll_oper);
            mtvLine = (TextView) itemView.findViewById(R.id.line);
            mBtnAgree = (Button) itemView.findViewById(R.id.btn_gree);
            mBtnRefuse = (Button) itemView.findViewById(R.id.btn_notgree);
            mTvPersonalNum = (TextView) itemView.findViewById(R.id.tv_person_num);
            mGridView = (MycustomView) itemView.findViewById(R.id.custom_view);
            mExpandableLayout = (ExpandableLinearLayout) itemView.findViewById(R.id.expandableLayout);
        }

        @Override
        public void bindView(final ApprovalBean itemBean) {
            mExpandableLayout.setInRecyclerView(true);
            // Restores this position's expansion from expandState, so a recycled card does not
            // keep another row's open state.
            mExpandableLayout.setExpanded(expandState.get(mPosition));
            mTvExpand.setText(expandState.get(mPosition) ? R.string.email_unexpand : R.string.email_expand);
            mTvMeetingName.setText(itemBean.getName());
            mTvDescription.setText(itemBean.getDescription());
            mTvTittle.setText(itemBean.getTitle());
            // The participant count is the size of the join-user list, the same list that is later
            // handed to the grid.
            mTvPersonalNum.setText(String.valueOf(itemBean.getJoinUserName().size()));
            // Only status "0" shows the operation buttons and their divider; any other status
            // hides both.
            if (itemBean.getCheckStatus().equals("0")) {
                mtvLine.setVisibility(View.VISIBLE);
                mOperLayout.setVisibility(View.VISIBLE);
            } else {
                mOperLayout.setVisibility(View.GONE);
                mtvLine.setVisibility(View.GONE);
            }

            // checkStatus indexes both resource arrays, so "2" selects the third label and the
            // third colour; it must parse as an int within the arrays' length.
            mTvStatus.setText(mContext.getResources().getStringArray(R.array.approval_meeting)[Integer.parseInt(itemBean.getCheckStatus())]);
            mTvStatus.setTextColor(mContext.getResources().getIntArray(R.array.approval_status)[Integer.parseInt(itemBean.getCheckStatus())]);
            if (!TextUtils.isEmpty(itemBean.getStartTime())) {
                // The start time is stored in seconds; the long multiply avoids int overflow, so
                // for example 90 becomes 90000 ms.
                int i = Integer.parseInt(itemBean.getStartTime());
                String times = sdf.format(new Date(i * 1000L));
                mTvStartTime.setText(times);
            } else {
                mTvStartTime.setText("");
            }
            // Records the new state before the animation runs, keyed by the holder's mPosition at
            // callback time.
            mExpandableLayout.setListener(new ExpandableLayoutListenerAdapter() {
                @Override
                public void onPreOpen() {
                    expandState.put(mPosition, true);
                }

                @Override
                public void onPreClose() {
                    expandState.put(mPosition, false);
                }
            });
            mTvExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExpandableLayout.toggle();
                    // The state is checked after the toggle so the label matches the new state.
                    if (!mExpandableLayout.isExpanded()) {
                        mTvExpand.setText(R.string.email_expand);
                    } else {
                        mTvExpand.setText(R.string.email_unexpand);
                    }
                }
            });
            // Agree sends type "0" and refuse sends type "1" for the same meeting id.
            mBtnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requsData(itemBean.getMeetingId(), "0");

                }
            });
            mBtnRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requsData(itemBean.getMeetingId(), "1");

                }
            });
            mGridView.setData(itemBean.getJoinUserName());
        }
    }

    public interface ApprovalListener {
        void onListener();
    }
}
