/*
 * Builds and submits a meeting-creation form in two modes: a quick meeting with a default start
 * time and room, and a common meeting that also needs an end time and a description and allows
 * repeat and notice settings. initContent seeds the attendee list with the logged-in user and
 * fetches the room list. setListener wires pickers that write into the shared string fields, and
 * initData clears all of those fields whenever the mode changes. Attendees come back from a
 * contact picker through OnFragmentBackDataEvent. The confirm button posts the fields, and both
 * requests are answered in onJsonDataGetSuccess, where the request code tells them apart.
 */
package com.ralbelio.cloudoa.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.SharedPreferenceUtil;
import com.ralbelio.base.utils.StringUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.VTTimeUtil;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginCtrller;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.CalendarBaseEventBean;
import com.ralbelio.cloudoa.data.MemberDataBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.LastClickUtils;
import com.ralbelio.cloudoa.widget.dialog.DateSelectDialogWrapper;
import com.ralbelio.cloudoa.widget.dialog.DateTimeSelectDialogWrapper;
import com.ralbelio.cloudoa.widget.dialog.ListSelectDialogWrapper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * 创建会议
 */
public class CreateMeetingFragment extends BaseFragment implements
        BaseFragment.ICustomFragmentBackListener {
    private HorizontalScrollView hsv_slide;
    private LinearLayout ll_attendee, ll_moreView, ll_repeatEndTime;
    private TextView tv_moreOption, tv_quickMeeting;
    private TextView tv_meetingName, tv_startTime, tv_conference, tv_endData,
            tv_repetitionType, tv_repetitionEndDate, tv_notificationType;
    private EditText et_content;
    private Button bt_confirm;

    /**
     * Attendees shown as avatars, always ending with a null entry that renders the add button.
     * Insertion in OnFragmentBackDataEvent and the joiner string built on confirm both depend on
     * that null staying last.
     */
    private ArrayList<MemberDataBean> mJoins = new ArrayList<>();
    private String createType = "fastMeeting";
    /**
     * Only a starting value: initData, called from initContent, replaces it before the form is
     * used.
     */
    private String startTime = VTTimeUtil.getStrTime(
            System.currentTimeMillis() + 10 * 60 * 1000, "yyyy-MM-dd HH:mm");
    private String[] quickTimes = {"10分钟后", "20分钟后", "半小时后", "1小时后"};
    private String endTime, eventBaseId, eventEndTime, repeatType, noticeType, description;
    private String[] repeats = {"不重复", "每天", "每周", "每月"};
    private String[] notificationInfos = {"不通知", "提前10分钟通知", "提前半小时通知",
            "提前一小时通知", "提前一天通知"};
    /**
     * Paired by index with notificationInfos. The chosen label is shown, and the matching entry
     * here is what gets sent as noticeType.
     */
    private String[] notificationIds = {"0", "10", "30", "60", "1440"};

    private JsonLoader mJsonLoader;
    /**
     * Request codes: REQUEST_RECIVER matches contact-picker results in OnFragmentBackDataEvent,
     * and the other two tell apart the room-list and create responses in onJsonDataGetSuccess.
     */
    private static final int REQUEST_RECIVER = 0, REQUEST_CODE_CONFERENCE = 1,
            REQUEST_CODE_CREATE = 2;
    private ArrayList<CalendarBaseEventBean> conferenceList;
    /**
     * Room names paired by index with conferenceList, so a picker index selects both the label and
     * the id.
     */
    private String[] conferences;

    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_create_meeting, null, false);
    }

    @Override
    public void findViews() {
        hsv_slide = ViewFindUtils.find(rootView, R.id.hsv_slide);
        ll_attendee = ViewFindUtils.find(rootView, R.id.ll_attendee);
        ll_moreView = ViewFindUtils.find(rootView, R.id.ll_moreView);
        ll_repeatEndTime = ViewFindUtils.find(rootView, R.id.ll_repeatEndTime);
        tv_moreOption = ViewFindUtils.find(rootView, R.id.tv_moreOption);
        tv_quickMeeting = ViewFindUtils.find(rootView, R.id.tv_quickMeeting);
        tv_meetingName = ViewFindUtils.find(rootView, R.id.tv_meetingName);
        tv_startTime = ViewFindUtils.find(rootView, R.id.tv_startTime);
        tv_conference = ViewFindUtils.find(rootView, R.id.tv_conference);
        tv_endData = ViewFindUtils.find(rootView, R.id.tv_endData);
        tv_repetitionType = ViewFindUtils.find(rootView, R.id.tv_repetitionType);
        tv_repetitionEndDate = ViewFindUtils.find(rootView, R.id.tv_repetitionEndDate);
        tv_notificationType = ViewFindUtils.find(rootView, R.id.tv_notificationType);
        et_content = ViewFindUtils.find(rootView, R.id.et_content);
        bt_confirm = ViewFindUtils.find(rootView, R.id.bt_confirm);
    }

    @Override
    public void initHeader() {
        header.setTitle("快速会议");
    }

    @Override
    public void initContent() {
        // The wait dialog is hidden in onJsonDataGetSuccess or onJsonDataGetFailed once the
        // room-list request answers.
        showWaitDialog();
        mJsonLoader = new JsonLoader(getActivity(), this);
        //先添加自己信息
        MemberDataBean memberDataBean = new MemberDataBean();
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
        // Without login data the user is logged out and none of the form is set up.
        if (null == loginData) {
            LoginCtrller.logout();
        } else {
            tv_meetingName.setText(loginData.getUserName() + "的会议");
            memberDataBean.setUserId(loginData.getUserId());
            memberDataBean.setUserName(loginData.getUserName());
            mJoins.add(memberDataBean);
            // This null entry stays at the end of the list and is drawn as the add-member button.
            mJoins.add(null);
            //成员展示
            showJoinMember();
            //获取会议室
            requestBaseList();

            initData("fastMeeting");
        }
    }

    //添加成員展示
    private void showJoinMember() {
        // Clears and rebuilds every avatar from mJoins, so each change to the list is shown by
        // calling this again.
        ll_attendee.removeAllViews();
        for (int i = 0; i < mJoins.size(); i++) {
            final MemberDataBean bean = mJoins.get(i);
            View inflate = View.inflate(mContext, R.layout.layout_meeting_member, null);
            AvatarView av_icon = inflate.findViewById(R.id.av_icon);
            TextView tv_name = inflate.findViewById(R.id.tv_name);
            if (null != bean) {
                tv_name.setText(bean.getUserName());
                ContactAvatarUtil.setAvatar(av_icon, bean.getUserId(), bean.getUserName(),
                        ContactAvatarUtil.getImgUrl(Comments.getHost(), ""),
                        ContextCompat.getDrawable(mContext, R.drawable.pic_avatar_default));
                av_icon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long-pressing a member removes it, including the current user. The null
                        // entry has no long-click handler, so it is never removed here.
                        mJoins.remove(bean);
                        showJoinMember();
                        return true;
                    }
                });
            } else {
                av_icon.setLocalImg(ContextCompat.getDrawable(mContext, R.drawable.add_meeting_member));
                av_icon.setImgBorderWidth(0);
                av_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the contact picker with this fragment as the listener under
                        // REQUEST_RECIVER. The chosen members arrive in OnFragmentBackDataEvent.
                        BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(
                                SelectContactFragment.class);
                        Bundle bun = new Bundle();
                        bun.putString("selectEnabled", "true");
                        bun.putInt("selectNum", 0);
                        fg.setArguments(bun);
                        fg.setCustomFragmentBackListener(REQUEST_RECIVER, CreateMeetingFragment.this);
                        replaceChildContainer(fg, true);
                    }
                });
            }
            ll_attendee.addView(inflate);
        }
        //移动到最后
        hsv_slide.post(new Runnable() {
            @Override
            public void run() {
                hsv_slide.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    //获取会议室
    private void requestBaseList() {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.EVENT_LIST_URL;
        rv.requestDataMap = new HashMap<String, String>();
        // The rows of the response become conferenceList and conferences in onJsonDataGetSuccess.
        rv.requestDataMap.put("type", "1");
        mJsonLoader.load(rv, null,
                new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<CalendarBaseEventBean>>>() {
                }, JsonLoader.MethodType.MethodType_Get, REQUEST_CODE_CONFERENCE);
    }

    @Override
    public void setListener() {
        //更多选项
        tv_moreOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_moreOption.setVisibility(View.GONE);
                ll_moreView.setVisibility(View.VISIBLE);
                // Switching mode resets every field through initData. Values picked in one mode do
                // not carry over, and in common mode the room must be chosen again.
                createType = "commonMeeting";
                header.setTitle("创建会议");
                initData("commonMeeting");
            }
        });
        //选择快速会议
        tv_quickMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_moreView.setVisibility(View.GONE);
                tv_moreOption.setVisibility(View.VISIBLE);
                createType = "fastMeeting";
                header.setTitle("快速会议");
                initData("fastMeeting");
            }
        });

        //開始時間
        tv_startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In quick mode the start time is accepted without comparison. There is no end
                // time to check against there.
                if ("fastMeeting".equals(createType)) {
                    DateTimeSelectDialogWrapper.show(mContext, 1, new DateTimeSelectDialogWrapper.DateSelectorFinishListener() {
                        @Override
                        public void finish(int year, int month, int day, int hour, int minute) {
                            startTime = year + "-" + StringUtil.intTotwo(month) + "-" + StringUtil.intTotwo(day)
                                    + " " + StringUtil.intTotwo(hour) + ":" + StringUtil.intTotwo(minute);
                            tv_startTime.setText(startTime);
                        }
                    });
                } else if ("commonMeeting".equals(createType)) {
                    DateTimeSelectDialogWrapper.show(mContext, 1, new DateTimeSelectDialogWrapper.DateSelectorFinishListener() {
                        @Override
                        public void finish(int year, int month, int day, int hour, int minute) {
                            String time = year + "-" + StringUtil.intTotwo(month) + "-" + StringUtil.intTotwo(day)
                                    + " " + StringUtil.intTotwo(hour) + ":" + StringUtil.intTotwo(minute);
                            int timeMax = 0;
                            try {
                                // If getTimeMax throws ParseException, for example while endTime
                                // is still the empty string initData left, timeMax stays 0 and the
                                // new start is accepted. Only a result of 1 rejects it.
                                timeMax = VTTimeUtil.getTimeMax(time, endTime, "yyyy-MM-dd HH:mm");
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (timeMax == 1) {
                                ToastShow.toastShort(getResources().getString(R.string.toast_new_calendar_start));
                            } else {
                                startTime = time;
                                tv_startTime.setText(startTime);
                            }
                        }
                    });
                }
            }
        });
        //会议室
        tv_conference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // conferences stays null until the room list has loaded with at least one row, so
                // before that only a toast is shown.
                if (conferences != null && conferences.length > 0) {
                    ListSelectDialogWrapper.show(mContext, "请选择会议室", conferences, 0,
                            new ListSelectDialogWrapper.DataSelectorFinishListener() {
                                @Override
                                public void finish(int index, String item, boolean isAuto) {
                                    if (index != -1 && conferences != null && conferences.length > index) {
                                        tv_conference.setText(conferences[index]);
                                        // The index reads conferenceList as well, which is filled
                                        // in the same step as conferences.
                                        eventBaseId = conferenceList.get(index).getId();
                                    }
                                }
                            }, false);
                } else {
                    ToastShow.toastShort("暂无数据");
                }
            }
        });
        //结束時間
        tv_endData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimeSelectDialogWrapper.show(mContext, 1, new DateTimeSelectDialogWrapper.DateSelectorFinishListener() {
                    @Override
                    public void finish(int year, int month, int day, int hour, int minute) {
                        String time = year + "-" + StringUtil.intTotwo(month) + "-" + StringUtil.intTotwo(day)
                                + " " + StringUtil.intTotwo(hour) + ":" + StringUtil.intTotwo(minute);
                        int timeMax = 0;
                        try {
                            // Arguments are in the opposite order from the start-time check, so a
                            // result of 1 rejects an end time against the current startTime. A
                            // parse failure leaves 0 and accepts it.
                            timeMax = VTTimeUtil.getTimeMax(startTime, time, "yyyy-MM-dd HH:mm");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (timeMax == 1) {
                            ToastShow.toastShort(getResources().getString(R.string.toast_new_calendar_end));
                        } else {
                            endTime = time;
                            tv_endData.setText(endTime);
                        }
                    }
                });
            }
        });
        //采集重复类型
        tv_repetitionType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeat type may only be chosen once an end time exists; the repeat end date is
                // later compared against that end time.
                if (TextUtils.isEmpty(endTime)) {
                    ToastShow.toastShort("请先设置结束日期");
                } else {
                    ListSelectDialogWrapper.show(mContext, "请选择重复类型", repeats, 2,
                            new ListSelectDialogWrapper.DataSelectorFinishListener() {
                                @Override
                                public void finish(int i, String item, boolean isAuto) {
                                    // The chosen index is stored as its decimal string, for
                                    // example "2" for the third entry of repeats. Index 0 hides
                                    // the repeat-end row.
                                    repeatType = i + "";
                                    tv_repetitionType.setText(item);
                                    if (i == 0) {
                                        ll_repeatEndTime.setVisibility(View.GONE);
                                    } else {
                                        ll_repeatEndTime.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, false);
                }
            }
        });
        //重复结束時間
        tv_repetitionEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateSelectDialogWrapper.show(mContext, new DateSelectDialogWrapper.DateSelectorFinishListener() {
                    @Override
                    public void finish(int year, int month, int day) {
                        String date = year + "-" + StringUtil.intTotwo(month) + "-" + StringUtil.intTotwo(day);
                        int timeMax = 0;
                        try {
                            // Only the date part is compared, using the "yyyy-MM-dd" pattern
                            // against endTime, which was stored with hours and minutes.
                            timeMax = VTTimeUtil.getTimeMax(endTime, date, "yyyy-MM-dd");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (timeMax == 1) {
                            ToastShow.toastShort(getResources().getString(R.string.toast_new_calendar_repet_end));
                        } else {
                            eventEndTime = date;
                            tv_repetitionEndDate.setText(eventEndTime);
                        }
                    }
                });
            }
        });
        //通知类型
        tv_notificationType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListSelectDialogWrapper.show(mContext, "请选择通知类型", notificationInfos, 0,
                        new ListSelectDialogWrapper.DataSelectorFinishListener() {
                            @Override
                            public void finish(int i, String item, boolean isAuto) {
                                tv_notificationType.setText(item);
                                noticeType = notificationIds[i];
                            }
                        }, false);
            }
        });
        //发起会议
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After initContent the list holds the user and the null entry. A size of two or
                // less is rejected, so at least one more member is needed while both remain.
                if (mJoins.size() <= 2) {
                    ToastShow.toastShort("请选择参会人员");
                } else {
                    String meetingName = tv_meetingName.getText().toString().trim();
                    if (TextUtils.isEmpty(meetingName)) {
                        ToastShow.toastShort("请填写会议名称");
                    } else if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(eventBaseId)) {
                        ToastShow.toastShort("请填写完整信息");
                    } else if (LastClickUtils.isFastClick()) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < mJoins.size(); i++) {
                            MemberDataBean memberDataBean = mJoins.get(i);
                            if (memberDataBean == null) {
                                // Each member appends its id and a comma. Reaching the null entry
                                // removes the last comma, so [A, B, null] gives "A,B," and then
                                // "A,B". This needs the null to be last with a member before it.
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                            } else {
                                stringBuilder.append(memberDataBean.getUserId() + ",");
                            }
                        }
                        //发起会议
                        RequestVo rv = new RequestVo();
                        rv.requestUrl = Comments.CREATEMEETING;
                        rv.requestDataMap = new HashMap<String, String>();
                        rv.requestDataMap.put("title", meetingName);
                        rv.requestDataMap.put("eventBaseId", eventBaseId);
                        rv.requestDataMap.put("startTime", startTime);
                        rv.requestDataMap.put("joinerUserId", stringBuilder.toString());
                        rv.requestDataMap.put("createType", createType);
                        // Only common meetings send the extra fields. repeatType, eventEndTime and
                        // noticeType are passed as they are, which may be empty or, for
                        // eventEndTime, null if never picked.
                        if ("commonMeeting".equals(createType)) {
                            description = et_content.getText().toString().trim();
                            //普通会议需填写结束时间和描述
                            if (TextUtils.isEmpty(endTime) || TextUtils.isEmpty(description)) {
                                ToastShow.toastShort("请填写完整信息");
                                // This check comes after the shared fields are validated, so a
                                // common meeting is rejected here without sending anything.
                                return;
                            }
                            rv.requestDataMap.put("endTime", endTime);
                            rv.requestDataMap.put("repeatType", repeatType);
                            rv.requestDataMap.put("eventEndTime", eventEndTime);
                            rv.requestDataMap.put("noticeType", noticeType);
                            rv.requestDataMap.put("description", description);
                        }
                        mJsonLoader.load(rv, null,
                                new TypeReference<VitoJsonTemplateBean>() {
                                }, JsonLoader.MethodType.MethodType_Post, REQUEST_CODE_CREATE);
                    }
                }
            }
        });
    }

    /**
     * Resets every display label and form field to the unset state, then for a quick meeting fills
     * in a default start time and the first room.
     */
    private void initData(String type) {
        tv_startTime.setText("请设置开始时间");
        tv_conference.setText("请选择会议室");
        tv_endData.setText("请设置结束时间");
        tv_repetitionType.setText("请设置重复类型");
        tv_repetitionEndDate.setText("请设置重复结束时间");
        tv_notificationType.setText("请选择通知类型");
        startTime = "";
        endTime = "";
        eventBaseId = "";
        repeatType = "";
        // eventEndTime is reset to null rather than the empty string the other fields get.
        eventEndTime = null;
        noticeType = "";
        description = "";
        if (type.equals("fastMeeting")) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Defaults to the next full hour, for example 14:37 becomes "…14-37"→ no: the hour is
            // raised by one and minutes set to 00, so 14:37 gives 15:00. Month and day are not
            // zero-padded here.
            String s = year + "-" + month + "-" + day + " " + (hour + 1) + ":00";
            try {
                // The string is passed through getLongTime and getStrTime with the same pattern
                // before use, so startTime takes whatever form getStrTime produces. On
                // ParseException the start stays empty and the label keeps its prompt.
                long longTime = VTTimeUtil.getLongTime(s, "yyyy-MM-dd HH:mm");
                String time = VTTimeUtil.getStrTime(longTime, "yyyy-MM-dd HH:mm");
                startTime = time;
                tv_startTime.setText(startTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Only when the room list has already loaded. On the first call from initContent it
            // has not, and the room is then filled in by onJsonDataGetSuccess.
            if (conferenceList != null && conferenceList.size() > 0) {
                tv_conference.setText(conferenceList.get(0).getName());
                eventBaseId = conferenceList.get(0).getId();
            }
        }
    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        super.onJsonDataGetSuccess(re_data, reqcode);
        // Hides the dialog shown in initContent, whichever request answered.
        hideWaitDialog();
        switch (reqcode) {
            case REQUEST_CODE_CONFERENCE:
                VitoJsonTemplateBean<VitoListJsonTempBean<CalendarBaseEventBean>> bean = (VitoJsonTemplateBean<VitoListJsonTempBean<CalendarBaseEventBean>>) re_data;
                VitoListJsonTempBean<CalendarBaseEventBean> dataBean = bean.getData();
                if (dataBean != null && dataBean.getRows() != null && dataBean.getRows().size() > 0) {
                    conferenceList = dataBean.getRows();
                    // Built in the same order as conferenceList so picker indexes line up with
                    // room ids.
                    conferences = new String[conferenceList.size()];
                    for (int i = 0; i < conferenceList.size(); i++) {
                        CalendarBaseEventBean baseEvent = conferenceList.get(i);
                        conferences[i] = baseEvent.getName();
                    }
                    // The first room is preselected in either mode, which also sets eventBaseId,
                    // one of the values the confirm check needs.
                    tv_conference.setText(conferenceList.get(0).getName());
                    eventBaseId = conferenceList.get(0).getId();
                }
                break;
            case REQUEST_CODE_CREATE:
                VitoJsonTemplateBean vitoJsonTemplateBean = (VitoJsonTemplateBean) re_data;
                ToastShow.toastShort(vitoJsonTemplateBean.getMsg());
                // The page closes only on code 0, but the server message is shown and the
                // sendSuccess flag is written for any code.
                if (vitoJsonTemplateBean.getCode() == 0) {
                    closePage();
                }
                SharedPreferenceUtil.setBoolInfoFromSharedPreferences(getContext(), "", "sendSuccess", true);
                break;
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        // Failure only hides the wait dialog. The room list stays unset and the picker shows the
        // no-data toast.
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
        hideWaitDialog();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press.
        return false;
    }

    @Override
    public void OnFragmentBackDataEvent(int requestCode, int resultCode, Object backData) {
        //选择参会人员
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_RECIVER) {
            ArrayList<MemberDataBean> list = (ArrayList<MemberDataBean>) backData;
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String userId = list.get(i).getUserId();
                    // A list holding only the null entry, after all members were long-pressed
                    // away, gets each picked member inserted before it without a duplicate check.
                    if (mJoins.size() == 1) {
                        mJoins.add(mJoins.size() - 1, list.get(i));
                        continue;
                    }
                    //先进行判断添加
                    for (int j = 0; j < mJoins.size() - 1; j++) {
                        String userId1 = mJoins.get(j).getUserId();
                        if (userId.equals(userId1)) {
                            //跳出循环，不添加
                            break;
                        } else {
                            // After the insert the list has grown, so the loop goes on to the new
                            // entry, finds its own id, and breaks.
                            if (j == mJoins.size() - 2) {
                                mJoins.add(mJoins.size() - 1, list.get(i));
                            }
                        }
                    }
                }
                showJoinMember();
            }
        }
    }
}
