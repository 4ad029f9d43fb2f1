/*
 * Shows one meeting's details for the "eventId" given in the arguments, and lets the user delete
 * it (creator only) or say whether they will attend. initContent reads the arguments, sets whether
 * the attend/decline bar shows, creates the JsonLoader and posts the details request. All three
 * server calls go through that one loader and come back to doThingsByJsonOk, which branches on the
 * request code. The details reply fills the header, the member list and the meeting fields. The
 * delete and feedback replies close the page when the server returns code 0.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.MeetingDetailsBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * Description :会议详情
 */

public class MeetingDetailsFragment extends BaseFragment {

    private TextView tv_joinMember, tv_join, tv_noJoin, tv_meetingName,
            tv_startTime, tv_meetingAddress;
    private LinearLayout ll_member, ll_isJoin;
    /**
     * Meeting id taken from the arguments; every request sends it as "eventId".
     */
    private String eventId;
    /**
     * An empty value or "outOfDate" hides the attend/decline bar in initContent.
     */
    private String classify;
    /**
     * The decline-reason dialog, kept in a field so its cancel and confirm listeners can dismiss
     * it.
     */
    private MaterialDialog mDialog;
    /**
     * Created only in initContent and only when eventId is non-empty, so every request method
     * relies on that having run.
     */
    private JsonLoader mJsonLoader;

    @Override
    public View getContentView() {
        return View.inflate(mContext, R.layout.fg_meeting_details, null);
    }

    @Override
    public void findViews() {
        tv_joinMember = (TextView) ViewFindUtils.find(rootView, R.id.tv_joinMember);
        tv_join = (TextView) ViewFindUtils.find(rootView, R.id.tv_join);
        tv_noJoin = (TextView) ViewFindUtils.find(rootView, R.id.tv_noJoin);
        tv_meetingName = (TextView) ViewFindUtils.find(rootView, R.id.tv_meetingName);
        tv_startTime = (TextView) ViewFindUtils.find(rootView, R.id.tv_startTime);
        tv_meetingAddress = (TextView) ViewFindUtils.find(rootView, R.id.tv_meetingAddress);
        ll_member = (LinearLayout) ViewFindUtils.find(rootView, R.id.ll_member);
        ll_isJoin = (LinearLayout) ViewFindUtils.find(rootView, R.id.ll_isJoin);
    }

    @Override
    public void initHeader() {
        header.setTitle("会议详情");
    }

    @Override
    public void initContent() {
        showWaitDialog();
        Bundle arguments = getArguments();
        if (arguments != null) {
            eventId = arguments.getString("eventId");
            classify = arguments.getString("classify");
            if (TextUtils.isEmpty(eventId))
                return;
            // This only sets the starting state; a details reply can still hide the bar when the
            // current user created the meeting.
            if (TextUtils.isEmpty(classify) || classify.equals("outOfDate")) {
                ll_isJoin.setVisibility(View.GONE);
            } else {
                ll_isJoin.setVisibility(View.VISIBLE);
            }
            // The fragment is the callback target, so replies arrive in doThingsByJsonOk and
            // doThingsByJsonFail with the code passed to load.
            mJsonLoader = new JsonLoader(mContext, this);
            getMeetingDetails();
        }
    }

    /**
     * These codes are the only way the shared callbacks tell the three requests apart, so they
     * must stay distinct.
     */
    private static final int REQ_CODE_GET_DATAIL = 0;
    private static final int REQ_CODE_GET_DELTE = 1;
    private static final int REQ_CODE_STATE = 2;

    private void getMeetingDetails() {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.QUERYMEETINGDETAILS;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("eventId", eventId);
        // Posts eventId and parses the reply into a VitoJsonTemplateBean wrapping
        // MeetingDetailsBean; the reply is handled under REQ_CODE_GET_DATAIL.
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<MeetingDetailsBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_GET_DATAIL);
    }


    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        // Hidden for every request code, matching the showWaitDialog call made before each
        // request.
        hideWaitDialog();
        if (reqcode == REQ_CODE_GET_DATAIL) {
            VitoJsonTemplateBean<MeetingDetailsBean> meetingDetails = (VitoJsonTemplateBean<MeetingDetailsBean>) re_data;
            MeetingDetailsBean data = meetingDetails.getData();
            // A reply without data counts as a failure, and the server's message is shown instead.
            if (data == null) {
                ToastShow.toastShort(meetingDetails.getMsg());
                return;
            }
            ArrayList<MeetingDetailsBean.JoinUserInfo> joinUser = data.getJoinUser();
            MeetingDetailsBean.MeetingDetails meetingDetail = data.getMeetingDetail();
            String userId = LoginResult.getInstance().getLoginData().getUserId();
            // Only the meeting's creator gets the red delete text in the header; a null
            // meetingDetail gives no delete option.
            if (meetingDetail != null && userId.equals(meetingDetail.getCreateUser())) {
                TextView textView = header.setRightText("删除会议");
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.txt_color_red));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deteleMeeting(eventId);
                    }
                });
            }
            // Rows are built only when there is at least one join user. The creator also loses the
            // attend/decline bar, because they do not reply to their own meeting.
            if (meetingDetail != null && joinUser != null && joinUser.size() > 0) {
                String createUser = meetingDetail.getCreateUser();
                String myId = LoginResult.getInstance().getLoginData().getUserId();
                if (createUser.equals(myId))
                    ll_isJoin.setVisibility(View.GONE);
                addJoinMemberInfo(joinUser, meetingDetail);
            }
            if (meetingDetail != null) {
                tv_meetingName.setText(meetingDetail.getTitle());
                // The parts are joined as given, with no padding, so hour "9" and minute "5"
                // display as "9:5" after the date.
                tv_startTime.setText(meetingDetail.getStartDate() + " " + meetingDetail.getStartHour() + ":" + meetingDetail.getStartMinute());
                tv_meetingAddress.setText(meetingDetail.getName());
            }
        } else if (reqcode == REQ_CODE_GET_DELTE) {
            VitoJsonTemplateBean bean = (VitoJsonTemplateBean) re_data;
            // Code 0 means the delete worked, and the page closes. Any other code shows the
            // server's message and leaves the page open.
            if (bean.getCode() == 0) {
                ToastShow.toastShort("删除成功");
                closePage();
            } else {
                ToastShow.toastShort(bean.getMsg());
            }
        } else if (reqcode == REQ_CODE_STATE) {
            VitoJsonTemplateBean bean = (VitoJsonTemplateBean) re_data;
            if (bean.getCode() == 0) {
                ToastShow.toastShort("设置成功");
                closePage();
            } else {
                ToastShow.toastShort(bean.getMsg());
            }
        }
    }

    /**
     * Sends a GET with eventId and the fixed "type" and "deleteType" values; the reply is handled
     * under REQ_CODE_GET_DELTE.
     */
    private void deteleMeeting(String eventId) {
        showWaitDialog();
        RequestVo requesetVo = new RequestVo();
        requesetVo.requestUrl = Comments.DELETE_EVENT_URL;
        Map<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        params.put("type", "1");
        params.put("deleteType", "0");
        requesetVo.requestDataMap = params;
        mJsonLoader.load(requesetVo, null, new TypeReference<VitoJsonTemplateBean>() {
        }, JsonLoader.MethodType.MethodType_Get, REQ_CODE_GET_DELTE);
    }

    /**
     * Inflates one row per join user, labels each row's reply, and writes the attendee count as
     * "attending/total".
     */
    private void addJoinMemberInfo(final ArrayList<MeetingDetailsBean.JoinUserInfo> joinUser, MeetingDetailsBean.MeetingDetails meetingDetail) {
        // Starts at 1 for the creator, whose row takes the creator branch and is never counted by
        // status. For example, a creator, two users with status "0" and one with "1" give "3/4".
        int joinNum = 1;
        // Clears earlier rows so that loading the details again does not duplicate the list.
        ll_member.removeAllViews();
        final String createUser = meetingDetail.getCreateUser();
        for (int i = 0; i < joinUser.size(); i++) {
            final MeetingDetailsBean.JoinUserInfo joinUserInfo = joinUser.get(i);
            String userId = joinUserInfo.getUserId();
            View view = View.inflate(mContext, R.layout.layout_meeting_join_member, null);
            AvatarView avatarView = (AvatarView) view.findViewById(R.id.av_icon);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_objection = (TextView) view.findViewById(R.id.tv_objection);
            TextView tvJoinState = (TextView) view.findViewById(R.id.tv_joinState);
            ImageView iv_phone = (ImageView) view.findViewById(R.id.iv_phone);
            iv_phone.setVisibility(View.VISIBLE);
            // The same URL is used for every row; rows differ by the userId and userName passed to
            // setAvatar.
            String imgUrl = ContactAvatarUtil.getImgUrl(Comments.getHost(), "");
            ContactAvatarUtil.setAvatar(avatarView, joinUserInfo.getUserId(), joinUserInfo.getUserName(), imgUrl, ContextCompat.getDrawable(mContext, R.drawable.pic_avatar_default));
            tvName.setText(joinUserInfo.getUserName());
            // The decline reason shows only when it is non-empty, with a "reason for not
            // attending" prefix.
            if (TextUtils.isEmpty(joinUserInfo.getFeedbackRemake())) {
                tv_objection.setVisibility(View.GONE);
            } else {
                tv_objection.setText("不参会原因：" + joinUserInfo.getFeedbackRemake());
                tv_objection.setVisibility(View.VISIBLE);
            }

            String feedbackStatus = joinUserInfo.getFeedbackStatus();
            // The creator is checked first, so their own feedback status is ignored. "0" is
            // attending (green, counted), "1" is declined (red) and "2" is no response (orange).
            // Any other value keeps the layout's default label.
            if (userId.equals(createUser)) {
                tvJoinState.setText("发起人");
            } else if ("0".equals(feedbackStatus)) {
                tvJoinState.setText("参会");
                tvJoinState.setTextColor(ContextCompat.getColor(mContext, R.color.txt_color_green));
                joinNum++;
            } else if ("1".equals(feedbackStatus)) {
                tvJoinState.setText("不参会");
                tvJoinState.setTextColor(ContextCompat.getColor(mContext, R.color.txt_color_red));
            } else if ("2".equals(feedbackStatus)) {
                tvJoinState.setText("无响应");
                tvJoinState.setTextColor(ContextCompat.getColor(mContext, R.color.txt_color_orange));
            }
            // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does not
            // place the call. An empty mobile number does nothing.
            iv_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mobile = joinUserInfo.getMobile();
                    if (!TextUtils.isEmpty(mobile)) {
                        Intent intent = new Intent();
                        Uri uri = Uri.parse("tel:" + mobile);
                        intent.setData(uri);
                        intent.setAction(Intent.ACTION_DIAL);
                        startActivity(intent);
                    }
                }
            });
            ll_member.addView(view);
        }
        tv_joinMember.setText(joinNum + "/" + joinUser.size());
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        // Hides the wait dialog on any failure so it does not stay on screen.
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
    }

    @Override
    public void setListener() {
        tv_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attending sends status "0" with an empty remark.
                joinMeetingState("0", "");
            }
        });
        tv_noJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining needs a reason, so a dialog with a text field opens before anything is
                // sent.
                View inflate = View.inflate(mContext, R.layout.layout_no_join_meeting, null);
                TextView tv_comfirm = (TextView) inflate.findViewById(R.id.tv_confirm);
                TextView tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
                final EditText et_content = (EditText) inflate.findViewById(R.id.et_content);
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDialog != null && mDialog.isShowing())
                            mDialog.dismiss();
                    }
                });
                tv_comfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String trim = et_content.getText().toString().trim();
                        // A blank or whitespace-only reason is refused with a toast, and the
                        // dialog stays open.
                        if (TextUtils.isEmpty(trim)) {
                            ToastShow.toastShort("请输入不参会原因");
                        } else {
                            joinMeetingState("1", trim);
                            mDialog.dismiss();
                        }
                    }
                });
                // Assigned before show, so when either button is clicked the listeners find
                // mDialog already set.
                mDialog = DialogUtil.buildCustomeViewDialog(mContext, inflate, false);
                mDialog.show();
            }
        });
    }

    /**
     * Posts the meeting, the logged-in user's id, the status and the remark; a code 0 reply under
     * REQ_CODE_STATE closes the page.
     */
    private void joinMeetingState(String feedbackStatus, String trim) {
        showWaitDialog();
        RequestVo requesetVo = new RequestVo();
        requesetVo.requestUrl = Comments.SETFEEDBACKSTATUS;
        requesetVo.requestDataMap = new HashMap<>();
        requesetVo.requestDataMap.put("eventId", eventId);
        requesetVo.requestDataMap.put("userId", LoginResult.getInstance().getLoginData().getUserId());
        requesetVo.requestDataMap.put("feedbackStatus", feedbackStatus);
        requesetVo.requestDataMap.put("feedbackRemake", trim);
        mJsonLoader.load(requesetVo, null, new TypeReference<VitoJsonTemplateBean>() {
        }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_STATE);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
