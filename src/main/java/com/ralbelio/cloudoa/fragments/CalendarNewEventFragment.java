/*
 * Builds and submits a form that either creates a new calendar event or meeting, or edits an
 * existing one. initHeader reads the type, the modification flag and the bean to edit from the
 * arguments, and sets the title from them. initContent then fills the repeat and notice lookup
 * tables, copies the bean's values into the fields when editing, wires the click and touch
 * listeners and requests the list of base event types. Each picker writes both a shared field
 * (date, id or key) and the matching TextView; the submit methods check the TextViews and post the
 * fields. Server replies come back through onJsonDataGetSuccess and onJsonDataGetFailed, told
 * apart by request code.
 */
package com.ralbelio.cloudoa.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.StringUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.CalendarBaseEventBean;
import com.ralbelio.cloudoa.data.EventDataBean;
import com.ralbelio.cloudoa.data.MemberDataBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.TimeUtil;
import com.ralbelio.cloudoa.widget.dialog.AddMemberDialog;
import com.ralbelio.cloudoa.widget.dialog.DateSelectDialogWrapper;
import com.ralbelio.cloudoa.widget.dialog.DateTimeSelectDialogWrapper;
import com.ralbelio.cloudoa.widget.dialog.ListSelectDialogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;
import org.joda.time.DateTime;

/**
 * All picker icons and the add button share this fragment as click listener and are routed by view
 * id in onClick. The back-listener interface receives the member list chosen in the contact-picker
 * child fragment opened for meetings.
 */
public class CalendarNewEventFragment extends BaseFragment implements BaseFragment.ICustomFragmentBackListener,
        View.OnClickListener {


    private ImageView mSelectBaseTypeImg;

    private TextView mTypeEditView;

    private ImageView mSelectStartImg;

    private TextView mStartDateEditView;

    private ImageView mSelectEndImg;

    private TextView mEndDateEditView;

    private ImageView mAddJoinUserImg;

    private TextView mJoinUserEditview;

    private ImageView mSelectRedoTypeImg;

    private TextView mRedoTypeEditView;

    private ImageView mRedoEndTimeImg;

    private TextView mRedoDealineEditView;

    private ImageView mSelectNoticeTypeImg;

    private TextView mRemindTypeEditView;

    //会议名称
    private TextView mTiltleView;
    private EditText mTitleEditView;

    //类型名称
    private TextView mTypeTitleView;

    private EditText mDescriptionEditView;

    private RecyclerView mRecyclerView;

    /**
     * 添加
     */
    private TextView mAddTextView;

    /**
     * Form container, hidden once a submit succeeds so that only the success panel stays visible.
     */
    private View editView;

    /**
     * Success panel, made visible by onJsonDataGetSuccess after a create or update succeeds.
     */
    private View sucessView;

    /**
     * Row holding the repeat deadline; it is visible only while the repeat type is not 0, so a
     * one-time event never asks for a deadline.
     */
    private View dealineContainer;

    /**
     * 日程 / 会议
     */
    ConferenceCalendarFragment.TYPE type;

    /**
     * Bundle参数key, 类型
     */
    public static final String KEY_PARAM_TYPE = "type";

    /**
     * Bundle参数key ,是否处于修改状态
     */
    public static final String KEY_PARAM_MOD = "modification";

    /**
     * 传递修改的bundel参数key
     */
    public static final String KEY_PARAM_BEAN = "bean";

    /**
     * 是否处于修改模式
     */
    boolean isModif;

    /**
     * 处于修改模式时的待修改的数据
     */
    EventDataBean updateBean;

    /**
     * Request code for loading the base event list. It differs from COMMIT_DATA_UPDATE (0) and
     * COMMIT_DATA_NEW (1) because all three replies arrive in the same switch in
     * onJsonDataGetSuccess.
     */
    private static final int REQUEST_CODE_BASE_LIST = 1009;

    /**
     * 会议/ 日程类型
     */
    private String mEventBaseId;

    /**
     * 通知类型
     */
    private int mNoticeType;

    /**
     * 重复类型
     */
    private int mRepeatType;

    /**
     * 开始日期
     */
    private DateTime startDate;

    /**
     * 结束日期
     */
    private DateTime endDate;

    /**
     * 重复结束日期
     */
    private DateTime repeateDealine;

    /**
     * 是否私有
     */
    private boolean isPrivateMode = false;

    /**
     * 重复类型集合
     */
    SparseArray<String> REPEATE_TYPE_LIET = new SparseArray<String>();

    //提醒方式
    private SparseArray<String> NOTICE_TYPE_LIST = new SparseArray<String>();

    private HashMap noticeMap = new HashMap();

    private HashMap repeatMap = new HashMap();

    /**
     * Created in initContent with this fragment as its callback target, so it must exist before
     * requestBaseList or either submit method runs.
     */
    private JsonLoader mJsonLoader;

    /**
     * 数据
     */
    private Map<String, String> dataMap = new HashMap<>();

    /**
     * Parallel to baseEventNames: the index picked in the base type list is used to read the
     * matching id from this list.
     */
    private List<CalendarBaseEventBean> mBaseEventList = new ArrayList<CalendarBaseEventBean>();

    /**
     * Request codes passed to mJsonLoader.load and handed back to the success and failure
     * callbacks so that each reply can be matched to its request.
     */
    private static final int COMMIT_DATA_UPDATE = 0;

    private static final int COMMIT_DATA_NEW = 1;

    /**
     * 基础事件名称列表
     */
    String[] baseEventNames;

    /**
     * Privacy flag posted as isPrivate when creating a new event; updates send the value stored in
     * the bean being edited.
     */
    private String isPrivate = "0";

    /**
     * Comma-joined user ids posted as joinerUserId. It is rebuilt from scratch after each member
     * selection and filled from the bean when editing.
     */
    private StringBuilder mMemberIds = new StringBuilder();

    /**
     * Display text for the chosen members; it is written into mJoinUserEditview but never posted.
     */
    private StringBuilder mMemberNames = new StringBuilder();

    private MaterialDialog commitDialog;

    /**
     * 当前事件参会人员
     */
    private ArrayList<EventDataBean.JoinerUserBean> mMemberList;

    /**
     * Kept in a field so that the dialog's own callback can hand the chosen members back to it
     * through setData.
     */
    AddMemberDialog dialog;

    /**
     * 参会人员返回code
     */
    public static int REQUEST_RECIVER = 0;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 判定EditText 是否可以垂直滚动
     *
     * @param editText editText
     * @return 返回是否可以垂直滚动的boolean值
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // A difference of zero means the text fits the view exactly, so there is nothing to
        // scroll.
        if (scrollDifference == 0) {
            return false;
        }

        // Given content height 500 and visible height 300, the difference is 200: scrollY 0 gives
        // true because 0 < 199, and scrollY 150 also gives true. When the text is shorter than the
        // view the difference is negative, for example -100, and scrollY 0 gives false because 0
        // is not below -101.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    @Override
    public View getContentView() {
        // Inflated without a parent, so the layout params of the root element are not applied
        // here.
        return LayoutInflater.from(mContext).inflate(R.layout.fg_calendar_details_mod, null);
    }

    @Override
    public void findViews() {

        mTiltleView = (TextView) contentView.findViewById(R.id.tv_title);
        mTitleEditView = (EditText) contentView.findViewById(R.id.ed_title);

        mTypeTitleView = (TextView) contentView.findViewById(R.id.tv_type_tilte);

        mSelectBaseTypeImg = (ImageView) contentView.findViewById(R.id.img_select_base_type);
        mTypeEditView = (TextView) contentView.findViewById(R.id.tv_type);
        mSelectStartImg = (ImageView) contentView.findViewById(R.id.img_set_start);
        mStartDateEditView = (TextView) contentView.findViewById(R.id.tv_start_date);
        mSelectEndImg = (ImageView) contentView.findViewById(R.id.img_set_end);
        mEndDateEditView = (TextView) contentView.findViewById(R.id.tv_end_date);
        mAddJoinUserImg = (ImageView) contentView.findViewById(R.id.img_join);
        mJoinUserEditview = (TextView) contentView.findViewById(R.id.tv_join_user);
        mSelectRedoTypeImg = (ImageView) contentView.findViewById(R.id.img_select_redo_type);
        mRedoTypeEditView = (TextView) contentView.findViewById(R.id.tv_redo);
        mRedoEndTimeImg = (ImageView) contentView.findViewById(R.id.img_set_redo_end_time);
        mRedoDealineEditView = (TextView) contentView.findViewById(R.id.tv_redo_dealine_date);
        mSelectNoticeTypeImg = (ImageView) contentView.findViewById(R.id.img_select_remind_type);
        mRemindTypeEditView = (TextView) contentView.findViewById(R.id.tv_remind_type);
        mDescriptionEditView = (EditText) contentView.findViewById(R.id.ed_description);
        // The description is limited to 200 characters at input time, so the submit methods never
        // see longer text.
        mDescriptionEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.approve_recycler_list);
        mAddTextView = (TextView) contentView.findViewById(R.id.tv_add);
        editView = contentView.findViewById(R.id.sl_editor);
        sucessView = contentView.findViewById(R.id.ll_over);
        dealineContainer = contentView.findViewById(R.id.rl_redo_dealine);

    }

    @Override
    public void initHeader() {

        // Without arguments neither the type nor the mode is known, so the fragment leaves at
        // once.
        Bundle bundle = getArguments();
        if (bundle == null) {
            //如果获取到的参数为空
            //则返回上一页
            ((Activity) mContext).onBackPressed();
            return;
        }

        //获取参数，也进行判空，来确定当前是否处于修改状态
        type = (ConferenceCalendarFragment.TYPE) bundle.getSerializable(KEY_PARAM_TYPE);
        // A missing key gives false, which selects the new-event path.
        isModif = bundle.getBoolean(KEY_PARAM_MOD);
        if (isModif) {
            if (type == ConferenceCalendarFragment.TYPE.CALENDAR) {
                header.setTitle("修改事件");
            } else {
                header.setTitle("修改会议");
            }
            // The bean is read only in modification mode; initContent and updateEvent later
            // dereference it without a null check.
            updateBean = (EventDataBean) bundle.getSerializable(KEY_PARAM_BEAN);
        } else {
            if (type == ConferenceCalendarFragment.TYPE.CALENDAR) {
                header.setTitle("新建事件");
            } else {
                header.setTitle("新建会议");
            }
        }
        // Modification mode with no bean cannot fill the form, so it goes back and tells the user
        // the arguments were wrong.
        if (isModif & updateBean == null) {
            ((Activity) mContext).onBackPressed();
            ToastShow.toastShort("参与传递异常");
        }

    }

    @Override
    public void initContent() {

        // Replies to every request made through this loader are delivered to this fragment's
        // onJsonDataGetSuccess and onJsonDataGetFailed.
        mJsonLoader = new JsonLoader(getActivity(), this);

        // Must run before the prefill below, because the repeat lookup there checks that the table
        // holds exactly four entries.
        initTypeList();

        if (ConferenceCalendarFragment.TYPE.CALENDAR.equals(type)) {
            mTiltleView.setText("事件名称");
            mTitleEditView.setHint("请输入事件名称");
            mTypeTitleView.setText("事件类型");
            mTypeEditView.setHint("请选择事件类型");
        } else {
            mTiltleView.setText("会议名称");
            mTitleEditView.setHint("请输入会议名称");
            mTypeTitleView.setText("会议室");
            mTypeEditView.setHint("请选择会议室");
        }

        /**
         * 如果是修改模式，则要将初始化相应控件的数据
         */
        if (isModif) {
            mTitleEditView.setText(updateBean.getEventName());
            mTypeEditView.setText(updateBean.getEventBaseName());
            mStartDateEditView.setText(
                    TimeUtil.TimeStamp2Date(updateBean.getStartTime(), "yyyy年MM月dd日HH时mm分"));
            mEndDateEditView.setText(
                    TimeUtil.TimeStamp2Date(updateBean.getEndTime(), "yyyy年MM月dd日HH时mm分"));

            List<EventDataBean.JoinerUserBean> joinerUser = updateBean.getJoinerUser();
            if (joinerUser != null) {
                // Builds both joined strings from the bean's joiners. For example, ids 7 and 9
                // with two names give "7,9" in mMemberIds and the two names separated by a comma
                // in mMemberNames.
                boolean isFirst = true;
                for (EventDataBean.JoinerUserBean user : joinerUser) {
                    if (isFirst) {
                        mMemberNames.append(user.getUserName());
                        mMemberIds.append(user.getUserId());
                    } else {
                        mMemberNames.append(",").append(user.getUserName());
                        mMemberIds.append(",").append(user.getUserId());
                    }
                    isFirst = false;
                }
            }
            mJoinUserEditview.setText(mMemberNames.toString());
            int repeatType = updateBean.getRepeatType();
            // Keeps the repeat text empty when the stored type falls outside the four known keys 0
            // to 3.
            if (repeatType < 0 || repeatType > 3 || REPEATE_TYPE_LIET.size() != 4) {
                mRedoTypeEditView.setText("");
            } else {
                mRedoTypeEditView.setText(REPEATE_TYPE_LIET.get(repeatType));
            }
            // Repeat type 0 hides the deadline row; any other value shows the row with the bean's
            // stored end date text.
            if (repeatType == 0) {
                dealineContainer.setVisibility(View.GONE);
            } else {
                dealineContainer.setVisibility(View.VISIBLE);
                mRedoDealineEditView.setText(
                        updateBean.getEventEndTime());
            }
            // SparseArray.get returns null for a key with no label, so an unknown notice type
            // leaves the field empty.
            String noticeTypeStr = NOTICE_TYPE_LIST.get(updateBean.getNoticeType());
            mRemindTypeEditView.setText(noticeTypeStr == null ? "" : noticeTypeStr);
            mDescriptionEditView.setText(updateBean.getDescription());
            // These fields are what the submit methods post, so copying them here lets an edit be
            // saved without reopening every picker.
            mEventBaseId = updateBean.getEventBaseId();
            startDate = TimeUtil.unixLong2DateTime(updateBean.getStartTime());
            endDate = TimeUtil.unixLong2DateTime(updateBean.getEndTime());
            mRepeatType = updateBean.getRepeatType();
            mNoticeType = updateBean.getNoticeType();

            // Expects eventEndTime as three dash-separated integers: year, month and day. The
            // repeat deadline is set to midnight of that day.
            String[] dateArray = updateBean.getEventEndTime().split("-");
            repeateDealine = new DateTime(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]),
                    Integer.parseInt(dateArray[2]), 0, 0, 0);
            updateBean.getJoinerUser();
        } else {
            mTypeEditView.setText("");
            mRedoTypeEditView.setText("");
            dealineContainer.setVisibility(View.GONE);
        }

        setListener();

        // Runs last; when its reply arrives it fills baseEventNames, which selectBaseType needs
        // before it can show a list.
        requestBaseList();
    }

    @Override
    public void setListener() {
        mSelectBaseTypeImg.setOnClickListener(this);
        mSelectStartImg.setOnClickListener(this);
        mSelectEndImg.setOnClickListener(this);
        mSelectRedoTypeImg.setOnClickListener(this);
        mRedoEndTimeImg.setOnClickListener(this);
        mSelectNoticeTypeImg.setOnClickListener(this);
        mAddJoinUserImg.setOnClickListener(this);

        // When the description can scroll, the parent is asked not to intercept the gesture, so a
        // drag scrolls the text instead of the surrounding form.
        mDescriptionEditView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.ed_description) {
                    if (canVerticalScroll(mDescriptionEditView)) {
                        //此处表示需要上下滚动的状态
                        //所以这里做子控件对于事件的拦截，优先子控件上下滑动的touch事件
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // On finger lift the parent may intercept touches again, so later drags
                        // outside the text scroll the form as before.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                // Returns false so that the EditText still handles the touch itself: cursor
                // placement and its own scrolling.
                return false;
            }
        });

        mAddTextView.setOnClickListener(this);
    }


    private void requestBaseList() {

        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.EVENT_LIST_URL;
        rv.requestDataMap = new HashMap<String, String>();
        // The type's t value tells the server whether to return event types or meeting rooms.
        rv.requestDataMap.put("type", ("" + type.t));

        // A GET request whose reply is parsed into a list wrapper of CalendarBaseEventBean rows
        // and handled under REQUEST_CODE_BASE_LIST.
        mJsonLoader.load(
                rv,
                null,
                new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<CalendarBaseEventBean>>>() {
                },
                JsonLoader.MethodType.MethodType_Get,
                REQUEST_CODE_BASE_LIST
        );
    }

    private void initTypeList() {
        // Keys 0 to 3 are contiguous, so a position in the picker list equals the repeat type key;
        // selectRepeatType relies on this.
        REPEATE_TYPE_LIET.put(0, "只一次");
        REPEATE_TYPE_LIET.put(1, "每天");
        REPEATE_TYPE_LIET.put(2, "每周");
        REPEATE_TYPE_LIET.put(3, "每月");

        // The labels show the keys as minutes before the event. SparseArray keeps keys in
        // ascending order (0, 10, 30, 60, 1440), so list position 3 maps to key 60.
        NOTICE_TYPE_LIST.put(0, "不通知");
        NOTICE_TYPE_LIST.put(10, "提前10分钟通知");
        NOTICE_TYPE_LIST.put(30, "提前半小时通知");
        NOTICE_TYPE_LIST.put(60, "提前一小时通知");
        NOTICE_TYPE_LIST.put(1440, "提前一天通知");
    }

    private void selectStartTime() {
        DateTimeSelectDialogWrapper.show(mContext, 1, new DateTimeSelectDialogWrapper.DateSelectorFinishListener() {

            @Override
            public void finish(int year, int month, int day, int hour, int minute) {
                // This local variable shadows the field, so the check below can run before the
                // field is changed.
                DateTime startDate = new DateTime(year, month, day, hour, minute);
                //開始时间不能晚于结束时间
                if (endDate != null && startDate.isAfter(endDate)) {
                    ToastShow.toastShort(getResources().getString(R.string.toast_new_calendar_start));
                    return;
                }
                // Written through the outer instance because the local startDate hides the field.
                CalendarNewEventFragment.this.startDate = startDate;
                mStartDateEditView.setText(year + "年" + StringUtil.intTotwo(month) + "月" + StringUtil.intTotwo(day) + "日"
                        + StringUtil.intTotwo(hour) + "时" + StringUtil.intTotwo(minute) + "分");
            }


        });
    }

    private void selectBaseType() {
        // The names stay null until the base list request has succeeded with at least one row.
        if (baseEventNames == null || baseEventNames.length <= 0) {
            ToastShow.toastShort("暂无数据");
            return;
        }
        String title;
        if (ConferenceCalendarFragment.TYPE.CALENDAR.equals(type)) {
            title = "请选择事件类型";
        } else {
            title = "请选择会议室";
        }

        // Preselects the entry whose name matches the current text. When editing and the text is
        // empty, the bean's base name is used instead; with no match the list opens with nothing
        // selected (-1).
        int selectIndex = -1;
        String showTxt = mTypeEditView.getText().toString().trim();
        if (TextUtils.isEmpty(showTxt) && isModif) {
            if (updateBean != null) {
                showTxt = updateBean.getEventBaseName();
            }
        }

        if (!TextUtils.isEmpty(showTxt)) {
            for (int i = 0; i < baseEventNames.length; i++) {
                if (showTxt.equals(baseEventNames[i])) {
                    selectIndex = i;
                    break;
                }
            }
        } else {
            selectIndex = -1;
        }
        ListSelectDialogWrapper.show(mContext, title, baseEventNames, selectIndex,
                new ListSelectDialogWrapper.DataSelectorFinishListener() {

                    @Override
                    public void finish(int i, String item, boolean isAuto) {

                        // An index of -1 from the list dialog leaves the current choice unchanged.
                        if (i == -1) {
                            return;
                        }

                        if (baseEventNames == null || baseEventNames.length <= i) {
                            return;
                        }
                        // In modification mode the bean is updated too, so a later call to
                        // selectBaseType preselects the new choice.
                        if (isModif) {
                            updateBean.setEventBaseName(baseEventNames[i]);
                            updateBean.setEventBaseId(mBaseEventList.get(i).getId());
                        }
                        // The same index is read from mBaseEventList, which holds the ids in the
                        // same order as baseEventNames.
                        mEventBaseId = mBaseEventList.get(i).getId();
                        mTypeEditView.setText(baseEventNames[i]);

                    }

                }, false);

    }

    private void selectEndTime() {

        DateTimeSelectDialogWrapper.show(mContext, 1, new DateTimeSelectDialogWrapper.DateSelectorFinishListener() {

            @Override
            public void finish(int year, int month, int day, int hour, int minute) {
                DateTime endDateTemp = new DateTime(year, month, day, hour, minute);
                // Only an end strictly before the start is rejected; an end equal to the start is
                // accepted.
                if (startDate != null && endDateTemp.isBefore(startDate)) {
                    ToastShow.toastShow(getResources().getString(R.string.toast_new_calendar_end), 0);
                    return;
                }

                endDate = endDateTemp;
                mEndDateEditView.setText(year + "年" + StringUtil.intTotwo(month) + "月" + StringUtil.intTotwo(day) + "日"
                        + StringUtil.intTotwo(hour) + "时" + StringUtil.intTotwo(minute) + "分");
            }


        });
    }

    private void selectRepetEndTime() {

        DateSelectDialogWrapper.show(mContext, new DateSelectDialogWrapper.DateSelectorFinishListener() {

            @Override
            public void finish(int year, int month, int day) {
                // The deadline is midnight of the chosen day and must be strictly after the end
                // date. With an end at 18:00 on some day, choosing that same day gives midnight,
                // which is earlier, so it is rejected; choosing the next day is accepted.
                DateTime deadline = new DateTime(year, month, day, 0, 0);

                //截止时间必须晚于结束时间
                if (endDate == null || deadline.isAfter(endDate)) {
                    repeateDealine = deadline;
                    mRedoDealineEditView.setText(year + "年" + StringUtil.intTotwo(month) + "月" + StringUtil.intTotwo(day) + "日");
                } else {
                    ToastShow.toastShow(getResources().getString(R.string.toast_new_calendar_repet_end), 0);
                }
            }
        });
    }

    private void selectRepeatType() {

        // An end date is required first, because choosing the one-time option copies endDate into
        // the deadline.
        if (endDate == null || TextUtils.isEmpty(mEndDateEditView.getText().toString().trim())) {
            ToastShow.toastShort("请先设置结束日期");
            return;
        }

        // Labels in ascending key order, so each position equals its repeat type key.
        String[] items = new String[REPEATE_TYPE_LIET.size()];

        for (int i = 0; i < REPEATE_TYPE_LIET.size(); i++) {
            items[i] = REPEATE_TYPE_LIET.get(REPEATE_TYPE_LIET.keyAt(i));
        }

        int selectIndex = -1;
        String showTxt = mRedoTypeEditView.getText().toString().trim();
        if (TextUtils.isEmpty(showTxt) && isModif) {
            if (updateBean != null) {
                // The bean's repeat type is used directly as a position in the list, which matches
                // because the keys are exactly 0 to 3.
                showTxt = items[updateBean.getRepeatType()];
            }
        }

        if (!TextUtils.isEmpty(showTxt)) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(showTxt)) {
                    selectIndex = i;
                    break;
                }
            }
        } else {
            selectIndex = -1;
        }

        ListSelectDialogWrapper.show(mContext, "请选择重复类型", items, selectIndex,
                new ListSelectDialogWrapper.DataSelectorFinishListener() {

                    @Override
                    public void finish(int i, String item, boolean isAuto) {


                        // Accepts only the four positions 0 to 3; any other index, including -1,
                        // leaves the current choice unchanged.
                        if (i < 0 || i > 3) {
                            return;
                        }
                        mRepeatType = REPEATE_TYPE_LIET.keyAt(i);
                        mRedoTypeEditView.setText(items[i]);
                        // Position 0 is the one-time option: the deadline row is hidden and the
                        // deadline becomes endDate. Any other option clears the deadline, and the
                        // submit check then requires the user to pick a new one.
                        if (i == 0) {
                            dealineContainer.setVisibility(View.GONE);
                            mRedoDealineEditView.setText(TimeUtil.dateTime2Str(endDate));
                            repeateDealine = endDate;
                        } else {
                            dealineContainer.setVisibility(View.VISIBLE);
                            mRedoDealineEditView.setText("");
                            repeateDealine = null;
                        }
                    }
                }, false);

    }

    private void getNoticeType() {

        // Built in ascending key order, so each position i maps back to NOTICE_TYPE_LIST.keyAt(i).
        String[] items = new String[NOTICE_TYPE_LIST.size()];

        for (int i = 0; i < NOTICE_TYPE_LIST.size(); i++) {
            items[i] = NOTICE_TYPE_LIST.get(NOTICE_TYPE_LIST.keyAt(i));
        }

        int selectIndex = -1;
        String showTxt = mRemindTypeEditView.getText().toString().trim();
        if (TextUtils.isEmpty(showTxt) && isModif) {
            if (updateBean != null) {
                showTxt = NOTICE_TYPE_LIST.get(updateBean.getNoticeType());
            }
        }

        if (!TextUtils.isEmpty(showTxt)) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(showTxt)) {
                    selectIndex = i;
                    break;
                }
            }
        } else {
            selectIndex = -1;
        }

        ListSelectDialogWrapper.show(mContext, "请选择通知类型", items, selectIndex,
                new ListSelectDialogWrapper.DataSelectorFinishListener() {

                    @Override
                    public void finish(int i, String item, boolean isAuto) {
                        // Ignores indexes outside the list, including -1 when nothing was chosen.
                        if (i < 0 || i >= NOTICE_TYPE_LIST.size()) {
                            return;
                        }
                        // Stores the key, for example 1440 at position 4, not the position; this
                        // key is the value posted as noticeType.
                        mNoticeType = NOTICE_TYPE_LIST.keyAt(i);
                        mRemindTypeEditView.setText(NOTICE_TYPE_LIST.get(NOTICE_TYPE_LIST.keyAt(i)));
                    }
                }, false);
    }

    private void selectJoinUser() {

        // Members can only be chosen once a base type id is known, either from the picker or from
        // the bean being edited, because the calendar dialog is built with that id.
        if (mEventBaseId == null) {
            if (ConferenceCalendarFragment.TYPE.CALENDAR.equals(type)) {
                ToastShow.toastShort("请先选择事件类型");
            } else {
                ToastShow.toastShort("请先选择会议室");

            }
            return;
        }

        if (ConferenceCalendarFragment.TYPE.CALENDAR.equals(type)) {

            // Both lists are emptied inside the callback, so a dialog closed without a choice keeps
            // the earlier members.
            dialog = new AddMemberDialog(getActivity(), mEventBaseId, new AddMemberDialog.AddMemberCallback() {
                @Override
                public void getMember(ArrayList<EventDataBean.JoinerUserBean> data) {
                    mMemberList = data;
                    dialog.setData(mMemberList);
                    mMemberIds.replace(0, mMemberIds.length(), "");
                    mMemberNames.replace(0, mMemberNames.length(), "");
                    boolean isFirst = true;
                    for (int i = 0; i < data.size(); i++) {
                        if (isFirst) {
                            mMemberIds.append(data.get(i).getUserId());
                            mMemberNames.append(data.get(i).getUserName());
                        } else {
                            mMemberIds.append(",").append(data.get(i).getUserId());
                            mMemberNames.append(".").append(data.get(i).getUserName());
                        }
                        isFirst = false;
                    }
                    mJoinUserEditview.setText(mMemberNames);
                }
            });
            dialog.show();

        } else {

            // Meetings pick members in a contact list fragment with selection turned on. Its
            // result comes back to OnFragmentBackDataEvent under REQUEST_RECIVER.
            BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(SelectContactFragment.class);
            Bundle bun = new Bundle();
            bun.putString("selectEnabled", "true");
            fg.setArguments(bun);
            fg.setCustomFragmentBackListener(REQUEST_RECIVER, this);
            replaceChildContainer(fg, true);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the static clearData on AddMemberDialog each time the fragment resumes, which
        // includes returning from the contact picker.
        AddMemberDialog.clearData();
    }

    private void updateEvent() {

        //data check
        if (TextUtils.isEmpty(mTitleEditView.getText().toString().trim())
                || TextUtils.isEmpty(mTypeEditView.getText().toString().trim())
                || TextUtils.isEmpty(mStartDateEditView.getText().toString().trim())
                || TextUtils.isEmpty(mEndDateEditView.getText().toString().trim())
                || TextUtils.isEmpty(mJoinUserEditview.getText().toString().trim())
                || TextUtils.isEmpty(mRemindTypeEditView.getText().toString().trim())
                || TextUtils.isEmpty(mDescriptionEditView.getText().toString().trim())) {
            //some of the data is null
            ToastShow.toastShow("请填写全部数据", 0);
        } else if (mRepeatType != 0 && TextUtils.isEmpty(mRedoDealineEditView.getText().toString().trim())) {
            // Only repeating events need a deadline; for a one-time event the deadline row is
            // hidden and may stay empty.
            ToastShow.toastShow("请填写全部数据", 0);
        } else {
            RequestVo rv = new RequestVo();
            rv.requestUrl = Comments.EVENT_UPDATE_URL;
            rv.requestDataMap = new HashMap<String, String>();
            // The bean's event id tells the server which event to replace.
            rv.requestDataMap.put("id", updateBean.getEventId());
            rv.requestDataMap.put("title", mTitleEditView.getText().toString().trim());
            rv.requestDataMap.put("eventBaseId", mEventBaseId);
            rv.requestDataMap.put("startDate", TimeUtil.dateTime2Str(startDate));
            rv.requestDataMap.put("startHour", TimeUtil.getHour(startDate));
            rv.requestDataMap.put("startMinute", TimeUtil.getMinute(startDate));
            rv.requestDataMap.put("endDate", TimeUtil.dateTime2Str(endDate));
            rv.requestDataMap.put("endHour", TimeUtil.getHour(endDate));
            rv.requestDataMap.put("endMinute", TimeUtil.getMinute(endDate));
            // Privacy is taken from the bean being edited, not from isPrivate.
            rv.requestDataMap.put("isPrivate", "" + updateBean.getIsPrivate());
            rv.requestDataMap.put("repeatType", "" + mRepeatType);
            rv.requestDataMap.put("noticeType", "" + mNoticeType);
            rv.requestDataMap.put("description", mDescriptionEditView.getText().toString().trim());
            rv.requestDataMap.put("eventType", "" + type.t);
            // When the user has not picked members again, the count comes from the bean's original
            // joiner list, which matches mMemberIds as it was filled in initContent.
            rv.requestDataMap.put("memberCount",
                    mMemberList == null ?
                            String.valueOf(updateBean.getJoinerUser().size())
                            : String.valueOf(mMemberList.size()));
            rv.requestDataMap.put("eventEndTime", TimeUtil.dateTime2Str(repeateDealine));
            rv.requestDataMap.put("joinerUserId", mMemberIds.toString());
            rv.requestDataMap.put("allDay", "0");//是否全天 0,false;1,true

            // Posts the form and handles the reply under COMMIT_DATA_UPDATE.
            mJsonLoader.load(
                    rv,
                    null,
                    new TypeReference<VitoJsonTemplateBean<String>>() {
                    }
                    ,
                    JsonLoader.MethodType.MethodType_Post,
                    COMMIT_DATA_UPDATE
            );
            // Both result callbacks call hideWaitDialog, so the dialog closes on success and on
            // failure.
            showWaitDialog();
        }
    }

    private void commitNewEvent() {

        //data check
        if (TextUtils.isEmpty(mTitleEditView.getText().toString().trim())
                || TextUtils.isEmpty(mTypeEditView.getText().toString().trim())
                || TextUtils.isEmpty(mStartDateEditView.getText().toString().trim())
                || TextUtils.isEmpty(mEndDateEditView.getText().toString().trim())
                || TextUtils.isEmpty(mJoinUserEditview.getText().toString().trim())
                || TextUtils.isEmpty(mRemindTypeEditView.getText().toString().trim())
                || TextUtils.isEmpty(mDescriptionEditView.getText().toString().trim())) {
            //some of the data is null
            ToastShow.toastShow("请填写全部数据", 0);
        } else if (mRepeatType != 0 && TextUtils.isEmpty(mRedoDealineEditView.getText().toString().trim())) {
            ToastShow.toastShow("请填写全部数据", 0);
        } else {
            RequestVo rv = new RequestVo();
            // The add URL is resolved through FileUtils.getDataPathDefaultHttp, while updates use
            // EVENT_UPDATE_URL as it is.
            rv.requestUrl = FileUtils.getDataPathDefaultHttp(getActivity(), Comments.ADD_EVENT_URL);
            rv.requestDataMap = new HashMap<String, String>();
            rv.requestDataMap.put("title", mTitleEditView.getText().toString().trim());
            rv.requestDataMap.put("eventBaseId", mEventBaseId);
            rv.requestDataMap.put("startDate", TimeUtil.dateTime2Str(startDate));
            Log.i(TAG, "开始时间" + TimeUtil.dateTime2Str(startDate));
            rv.requestDataMap.put("startHour", TimeUtil.getHour(startDate));
            Log.i(TAG, "开始时间-小时" + TimeUtil.getHour(startDate));
            rv.requestDataMap.put("startMinute", TimeUtil.getMinute(startDate));
            Log.i(TAG, "开始时间-分钟数" + TimeUtil.getMinute(startDate));
            rv.requestDataMap.put("endDate", TimeUtil.dateTime2Str(endDate));
            rv.requestDataMap.put("endHour", TimeUtil.getHour(endDate));
            rv.requestDataMap.put("endMinute", TimeUtil.getMinute(endDate));
            rv.requestDataMap.put("isPrivate", isPrivate);
            rv.requestDataMap.put("repeatType", "" + mRepeatType);
            rv.requestDataMap.put("noticeType", "" + mNoticeType);
            rv.requestDataMap.put("description", mDescriptionEditView.getText().toString().trim());
            rv.requestDataMap.put("eventType", "" + type.t);
            // Members are required by the check above through mJoinUserEditview, but the count is
            // reported as 0 whenever mMemberList was never filled.
            rv.requestDataMap.put("memberCount", mMemberList == null ? String.valueOf(0) : String.valueOf(mMemberList.size()));
            rv.requestDataMap.put("eventEndTime", TimeUtil.dateTime2Str(repeateDealine));
            rv.requestDataMap.put("joinerUserId", mMemberIds.toString());

            mJsonLoader.load(
                    rv,
                    null,
                    new TypeReference<VitoJsonTemplateBean<String>>() {
                    }
                    ,
                    JsonLoader.MethodType.MethodType_Post,
                    COMMIT_DATA_NEW
            );
            showWaitDialog("更新中");
        }
    }


    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        super.onJsonDataGetSuccess(re_data, reqcode);
        // Hidden before the switch, so every reply, including the base list reply, closes any wait
        // dialog that is showing.
        hideWaitDialog();
        switch (reqcode) {
            case COMMIT_DATA_UPDATE:
            case COMMIT_DATA_NEW:
            //success...
            {
                if (reqcode == COMMIT_DATA_NEW) {
                    ToastShow.toastShort("创建成功");
                } else {
                    ToastShow.toastShort("修改成功");
                }
                editView.setVisibility(View.GONE);
                sucessView.setVisibility(View.VISIBLE);
                // In modification mode a local broadcast with the action "POP" is sent
                // synchronously, so its receivers run before this fragment's back stack is popped
                // below.
                if (isModif) {
                    Intent intent = new Intent("POP");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
                }
                ((FragmentActivity) mContext).getSupportFragmentManager().popBackStackImmediate();
                break;
            }

            case REQUEST_CODE_BASE_LIST: {

                // The old entries are cleared before the reply is read; an empty reply therefore
                // leaves an empty id list, while baseEventNames keeps its earlier value.
                if (mBaseEventList != null) {
                    mBaseEventList.clear();
                } else {
                    mBaseEventList = new ArrayList<CalendarBaseEventBean>();
                }

                VitoJsonTemplateBean
                        <
                                VitoListJsonTempBean<CalendarBaseEventBean>>
                        bean =
                        (
                                VitoJsonTemplateBean
                                        <
                                                VitoListJsonTempBean<CalendarBaseEventBean>>
                                ) re_data;

                VitoListJsonTempBean<CalendarBaseEventBean>
                        dataBean =
                        bean.getData();

                if (dataBean != null && dataBean.getRows() != null && dataBean.getRows().size() > 0) {
                    // The list is replaced by the reply's rows, and baseEventNames is rebuilt from
                    // them in the same order so that positions match.
                    mBaseEventList = dataBean.getRows();
                    baseEventNames = new String[mBaseEventList.size()];
                    for (int i = 0; i < mBaseEventList.size(); i++) {
                        CalendarBaseEventBean baseEvent = mBaseEventList.get(i);
                        baseEventNames[i] = baseEvent.getName();
                    }
                }


                break;
            }
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
        hideWaitDialog();
        // Only submit failures show a toast. A failed base list request only closes the wait
        // dialog, and selectBaseType then reports that there is no data.
        switch (reqcode) {
            case COMMIT_DATA_UPDATE:
            case COMMIT_DATA_NEW:

                // Shows the server's message when there is one; otherwise the text depends on
                // whether the form was editing or creating.
                if (!TextUtils.isEmpty(re_info)) {
                    ToastShow.toastShort(re_info);
                } else {
                    if (isModif) {
                        ToastShow.toastShort("当前用户没有权限修改!");
                    } else {
                        ToastShow.toastShort("提交失败!");
                    }
                }
                break;
        }
    }

    @Override
    public void OnFragmentBackDataEvent(int requestCode, int resultCode, Object backData) {
        // Only accepted results from the contact picker are handled; any other result leaves the
        // current members unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_RECIVER) {
                mMemberIds.replace(0, mMemberIds.length(), "");
                mMemberNames.replace(0, mMemberNames.length(), "");
                mMemberList = new ArrayList<>();
                // The picker returns MemberDataBean items, which are copied into JoinerUserBean
                // objects so that mMemberList has the same type as the calendar dialog's result.
                for (MemberDataBean memberDataBean : (List<MemberDataBean>) backData) {
                    EventDataBean.JoinerUserBean bean = new EventDataBean.JoinerUserBean();
                    bean.setUserId(memberDataBean.getUserId());
                    bean.setUserName(memberDataBean.getUserName());
                    mMemberList.add(bean);

                }
                // Ids are joined with commas and names with dots. For example, two members with
                // ids 7 and 9 give "7,9" for joinerUserId.
                boolean isFirst = true;
                for (int i = 0; i < mMemberList.size(); i++) {
                    if (isFirst) {
                        mMemberIds.append(mMemberList.get(i).getUserId());
                        mMemberNames.append(mMemberList.get(i).getUserName());
                    } else {
                        mMemberIds.append(",").append(mMemberList.get(i).getUserId());
                        mMemberNames.append(".").append(mMemberList.get(i).getUserName());
                    }
                    isFirst = false;
                }
                mJoinUserEditview.setText(mMemberNames);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The add button submits as an update or as a new event depending on isModif; every other
        // id opens its picker.
        switch (v.getId()) {
            case R.id.tv_add:
                if (isModif) {
                    updateEvent();
                } else {
                    commitNewEvent();
                }
                break;
            case R.id.img_select_base_type:
                selectBaseType();
                break;
            case R.id.img_set_start:
                selectStartTime();
                break;
            case R.id.img_set_end:
                selectEndTime();
                break;
            case R.id.img_join:
                selectJoinUser();
                break;
            case R.id.img_select_redo_type:
                selectRepeatType();
                break;
            case R.id.img_set_redo_end_time:
                selectRepetEndTime();
                break;
            case R.id.img_select_remind_type:
                getNoticeType();
                break;
        }
    }
}
