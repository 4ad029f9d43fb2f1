/*
 * Shows one meeting approval, taken from the fragment arguments, and lets the user approve or
 * reject it. initContent fills the text fields, lists participant names in a five-column avatar
 * grid, and uses checkStatus to choose between showing the approve and reject buttons or a
 * coloured result label. A button tap calls approval, which posts the decision with the meeting
 * id. On success the page shows a toast, sends a synchronous local broadcast telling
 * MeetingAprovalFragment to refresh, and closes itself.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.MeetingApprovalBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.TimeUtil;

import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class MeetingApprovalDetailsFragment extends BaseFragment {

    /**
     * Argument key under which the caller stores the Serializable MeetingApprovalBean.
     */
    public static final String EXT_BEAN = "bean";
    /**
     * Request code for the approval POST. It is the only request this fragment makes, so the
     * callbacks do not check it.
     */
    private static final int REQ_CODE = 100;
    private MeetingApprovalBean bean;
    private TextView mTiltleView;
    private LinearLayout menusLayout;
    private TextView mSubnameTextView;
    private TextView mCreateTimeTextView;
    private TextView mStartTimeTextView;
    private TextView mEndTimeTextView;
    private TextView mApprovalTextView;
    private TextView mDesTextView;
    TextView joinUserTitleView;
    private RecyclerView mRecyclerView;
    private TextView mAgTextView;
    private TextView mDisagTextView;
    private TextView mApprovalStausTextView;

    private JsonLoader mJsonLoader;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle argument = getArguments();
        // Without arguments an empty bean is used; otherwise bean is whatever was stored under
        // EXT_BEAN.
        if (argument == null) {
            bean = new MeetingApprovalBean();
        } else {
            bean = (MeetingApprovalBean) argument.getSerializable(EXT_BEAN);
        }
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_meeting_approval_details, null);
    }

    @Override
    public void findViews() {
        mTiltleView = (TextView) contentView.findViewById(R.id.tv_title);
        mSubnameTextView = (TextView) contentView.findViewById(R.id.tv_sub_name);
        mCreateTimeTextView = (TextView) contentView.findViewById(R.id.tv_create_time);
        mStartTimeTextView = (TextView) contentView.findViewById(R.id.tv_start_time);
        mEndTimeTextView = (TextView) contentView.findViewById(R.id.tv_end_time);
        mApprovalTextView = (TextView) contentView.findViewById(R.id.tv_approval_time);
        mDesTextView = (TextView) contentView.findViewById(R.id.tv_description);
        joinUserTitleView = (TextView) contentView.findViewById(R.id.tv_join_num);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_join_list);
        menusLayout = contentView.findViewById(R.id.ll_approval_menus);
        mAgTextView = contentView.findViewById(R.id.tv_ag);
        mDisagTextView = contentView.findViewById(R.id.tv_disag);
        mApprovalStausTextView = contentView.findViewById(R.id.tv_approval_status);
        // The buttons and the status label start hidden; initContent shows one of them according
        // to checkStatus.
        menusLayout.setVisibility(View.GONE);
        mApprovalStausTextView.setVisibility(View.GONE);
    }

    @Override
    public void initHeader() {
        header.setTitle("会议审批详情");
    }

    @Override
    public void initContent() {
        mTiltleView.setText(bean.getTitle());
        mSubnameTextView.setText(bean.getName());
        mCreateTimeTextView.setText("创建时间：" + bean.getCreateTime());

        // The stored start and end values are unix longs, converted with TimeUtil before
        // formatting.
        mStartTimeTextView.setText("开始时间：" + TimeUtil.DateTime2String(TimeUtil.unixLong2DateTime(bean.getStartTime())));
        mEndTimeTextView.setText("结束时间：" + TimeUtil.DateTime2String(TimeUtil.unixLong2DateTime(bean.getEndTime())));
        mDesTextView.setText(bean.getDescription());
        // The count comes from the size of the name list. For example, three names give "参与人（3人）".
        joinUserTitleView.setText("参与人（" + bean.getJoinUserName().size() + "人）");

        // Five avatars per row, so seven participants fill one full row and two cells of a second.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 5);
        mRecyclerView.setLayoutManager(layoutManager);

        // Each list entry is a user name, bound by UserViewHolder.
        UserAdapter adapter = new UserAdapter(mContext, bean.getJoinUserName());
        mRecyclerView.setAdapter(adapter);

        String checkstatus = bean.getCheckStatus();
        //0：待审批 1：未通过 其它：通过
        if ("0".equals(checkstatus)) {
            //待审批
            mApprovalTextView.setVisibility(View.GONE);
            // Only a pending approval shows the approve and reject buttons.
            menusLayout.setVisibility(View.VISIBLE);
            mApprovalStausTextView.setVisibility(View.GONE);
        } else if ("1".equals(checkstatus)) {
            mApprovalTextView.setVisibility(View.VISIBLE);
            mApprovalTextView.setText("审批时间：" + bean.getCreateTime());
            menusLayout.setVisibility(View.GONE);

            mApprovalStausTextView.setVisibility(View.VISIBLE);
            mApprovalStausTextView.setTextColor(ContextCompat.getColor(mContext, R.color.red02));
            mApprovalStausTextView.setText("审批未通过");
        } else {
            mApprovalTextView.setVisibility(View.VISIBLE);
            mApprovalTextView.setText("审批时间：" + bean.getCreateTime());
            menusLayout.setVisibility(View.GONE);

            mApprovalStausTextView.setVisibility(View.VISIBLE);
            mApprovalStausTextView.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            mApprovalStausTextView.setText("审批通过");
        }
    }

    @Override
    public void setListener() {
        mAgTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true means approve and false means reject; approval turns this into the
                // request's type field.
                approval(true);
            }
        });
        mDisagTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                approval(false);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        // Runs for every success callback without reading re_data or the server code.
        hideWaitDialog();
        ToastShow.toastShort("审批已完成");
        //发广播告知上级页面刷新
        Intent intent = new Intent(MeetingAprovalFragment.ACTION);
        intent.putExtra("do", "refreash");
        // sendBroadcastSync delivers the intent to registered receivers before it returns, so the
        // parent page starts its refresh before this page closes.
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
        closePage();
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        // On failure only the dialog is hidden. The page and its buttons stay, so the user can try
        // again.
        hideWaitDialog();
    }

    //审批
    private void approval(boolean status) {
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.METTING_APPROVAL_URL;
        requestVo.requestDataMap = new HashMap<>();
        // The server field "type" is "0" for approve and "1" for reject.
        requestVo.requestDataMap.put("type", status ? "0" : "1");
        requestVo.requestDataMap.put("meetingId", bean.getMeetingId());

        // The loader is created on the first tap and reused for later taps.
        if (mJsonLoader == null) {
            mJsonLoader = new JsonLoader(mContext, this);
        }

        // The response body is parsed as VitoJsonTemplateBean<String>.
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
                },
                JsonLoader.MethodType.MethodType_Post, REQ_CODE);
    }

    private static final class UserViewHolder extends BaseViewHolder<String> {

        private AvatarView mTvCircle;
        public UserViewHolder(View itemView,
                              BaseRecyclerViewAdapter.OnItemClickListener mOnItemClickListener,
                              BaseRecyclerViewAdapter.OnItemClickListener2 mOnItemClickListener2) {
            super(itemView, mOnItemClickListener, mOnItemClickListener2);
            // The inflated item layout's root view must be an AvatarView, or this cast throws.
            mTvCircle = (AvatarView) itemView;

        }

        @Override
        public void setData(String data) {
            ContactAvatarUtil.setAvatar(mTvCircle, "1200", data, "", null);
            mTvCircle.setTitleTextSize(12);
            // A name equal to the logged-in user's name is labelled "我" in blue; any other name is
            // shown as written, in black.
            if (data.equals(LoginResult.getInstance().getLoginData().getUserName())) {
                mTvCircle.setTitle("我");
                mTvCircle.setTitleTxtColor(ContextCompat.getColor(itemView.getContext(), R.color.blue));
            } else {
                mTvCircle.setTitle(data);
                mTvCircle.setTitleTxtColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
            }
        }
    }

    private static final class UserAdapter extends BaseRecyclerViewAdapter<String, UserViewHolder> {

        public UserAdapter(Context context, @Nullable List<String> datas) {
            // The name list may be null, as the annotation allows, and is passed to the base
            // adapter unchanged.
            super(context, datas);
        }

        @Override
        public UserViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener mOnItemClickListener, OnItemClickListener2 mOnItemClickListener2) {
            return new UserViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_item_event_user, parent, false), mOnItemClickListener, mOnItemClickListener2);
        }
    }

}
