/*
 * Shows a month calendar of conference events above a list of the events for the selected day,
 * with a "joined" tab filled from the server one day at a time and a "created" tab filtered
 * locally from the user's created events. initContent sends two permission requests and a
 * time-stamp request. The time-stamp reply rebuilds the calendar on the server's date and then
 * requests that month's events. Every reply comes back through doThingsByJsonOk or
 * doThingsByJsonFail, where the request code picks the branch. The month events, the created
 * events and the list of marked days are shared fields, and each reply merges into them in
 * whatever order the replies arrive.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.UUidUtils;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.controller.CalendarManager;
import com.ralbelio.cloudoa.data.CalendarCreateBean;
import com.ralbelio.cloudoa.data.EventDataBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.DensityUtils;
import com.ralbelio.cloudoa.utils.TimeUtil;
import com.ralbelio.cloudoa.widget.calendar.CalendarWrapper;
import com.ralbelio.cloudoa.widget.calendar.CollapseCalendarView;
import com.ralbelio.cloudoa.widget.calendar.ScheduleRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.codehaus.jackson.type.TypeReference;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class ConferenceCalendarFragment extends BaseFragment {
    /**
     * Request codes are passed to JsonLoader.load and come back with the reply, so each value must
     * stay distinct for the switch in doThingsByJsonOk and the checks in doThingsByJsonFail to
     * route replies correctly.
     */
    private  static final int REQUEST_CODE_LIST = 6;
    private static final int REQUEST_CODE_LIST_PRE = 7;
    private static final int REQUEST_CODE_LIST_NEXT = 8;
    private static final int REQUEST_CODE_SHOW_SELECT = 9;
    private static final int REQUEST_CODE_MY_CREATE = 18;
    private static final int REQUEST_PREMISSION = 20;
    private static final int REQUEST_CREAT_PREMISSION = 126;
    private static final int REQUEST_CODE_TIME_STAMP = 105;


    /**
     * Kind of event placed in fragment arguments; this screen passes CONFERENCE to both the detail
     * screen and the new-event screen.
     */
    public enum TYPE {
        CALENDAR(0), CONFERENCE(1);
        int t;
        TYPE(int type) {
            this.t = type;
        }
    }
    @Override
    public boolean onBackPressed() {
        return false;
    }
    /**
     * Wrapper that findViews attaches to both the calendar and the list, so the two views are
     * linked.
     */
    private CalendarWrapper calenderOverlayView;


    /**
     * Creates the loader here, before initContent sends the first requests; every request in this
     * class goes through it, with this fragment passed in.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        /**
         我们自定义事件
         */
        MobclickAgent.onEvent(mContext, "huiyi");

        mJsonLoader = new JsonLoader(getActivity(),this);


    }
    private RelativeLayout mRightTablayout;
    private RelativeLayout mLeftTabLayout;
    private TextView mCreateTextView;
    private TextView mJoinTextView;
    private View leftLine,rightLine;
    /**
     * Date tags of days that have events, handed to the calendar as markers. The month-list and
     * my-create replies each clear and rebuild it from both the month events and the created
     * events.
     */
    private List<String> mDateList = new ArrayList<>();

    private ProgressBar mProgressBar;
    private ScheduleRecyclerView mRecyclerView;
    private CollapseCalendarView mCalendarView;

    private BaseRecyclerViewAdapter adapter;

    /**
     * The user's created conference rows from the my-create reply; read by showCreatorList and
     * merged into the calendar markers.
     */
    private List<CalendarCreateBean.DataBean.RowsBean> mCreatEventList = new CopyOnWriteArrayList<>();
    private TextView mAddTextView;
    protected JsonLoader mJsonLoader;


    /**
     * Events of the selected day, replaced by each single-day reply and cleared whenever the day
     * or month changes.
     */
    private List<EventDataBean> mJoinEventList = new CopyOnWriteArrayList<EventDataBean>(); //当前选择的
    /**
     * Events of the currently loaded month, kept so that the my-create reply can add their days
     * back into mDateList after clearing it.
     */
    List<EventDataBean> rawMonthDataList = new CopyOnWriteArrayList<>();
    protected boolean shouldRefreashPage = false;
    protected boolean hasCreatePermission  = false;
    private TextView mNoDataView;
    /**
     * Set from the approval-permission reply; it decides whether the header's right image, the
     * entry to the approval screen, is shown.
     */
    private boolean hasApprovalPermission = false;
    /**
     * Becomes true once a single-day request has finished, whether it succeeded or failed;
     * refreashPage does nothing until then.
     */
    private boolean initRequestOver = false;
    /**
     * Inflated without a parent, so the layout's root parameters come from the container it is
     * later added to.
     */
    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_calendar_conference, null);
    }

    /**
     * Starts with the joined tab highlighted (right line and join text blue) and the progress bar
     * showing until the first list reply arrives.
     */
    @Override
    public void findViews() {
        mCalendarView = (CollapseCalendarView) contentView.findViewById(R.id.calendar);
        mNoDataView = (TextView) contentView.findViewById(R.id.tv_empty);
        mProgressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);

        mCreateTextView = (TextView) contentView.findViewById(R.id.tv_create);
        mJoinTextView = (TextView) contentView.findViewById(R.id.tv_join);
        leftLine = contentView.findViewById(R.id.left_line);
        rightLine = contentView.findViewById(R.id.right_line);
        mRecyclerView = (ScheduleRecyclerView) contentView.findViewById(R.id.recycler_list);
        mAddTextView = (TextView) contentView.findViewById(R.id.tv_add);
        mAddTextView.setVisibility(View.GONE);
        leftLine.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));
        mCreateTextView.setTextColor(ContextCompat.getColor(mContext,R.color.gray02));
        rightLine.setBackgroundColor
                (ContextCompat.getColor(mContext,R.color.blue));
        mJoinTextView.setTextColor(ContextCompat.getColor(mContext,R.color.blue));
        mNoDataView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        mLeftTabLayout = (RelativeLayout) contentView.findViewById(R.id.rl_left);
        mRightTablayout = (RelativeLayout) contentView.findViewById(R.id.rl_right);

         calenderOverlayView = (CalendarWrapper) contentView.findViewById(R.id.ll_overlay);
        //链接两个控件
        calenderOverlayView.attach(mCalendarView, mRecyclerView);
    }

    @Override
    public void initHeader() {
        // The right image stays hidden until the approval-permission reply says the user may
        // approve.
        header.setTitle(mContext.getString(R.string.calendar_conference));
        header.mRightImage.setVisibility(View.GONE);

    }

    /**
     * 根据权限隐藏部分控件
     */
    private void initViewWithPermission() {
        // With create permission the created tab is shown and the joined tab is moved to the right
        // of the centre reference line, giving two tabs. Without it the created tab is hidden and
        // the joined tab keeps the centred layout set in initContent. The add button is hidden in
        // both branches.
        if (hasCreatePermission) {
            mAddTextView.setVisibility(View.GONE);
            mLeftTabLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.center_ref_line);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mRightTablayout.setLayoutParams(params);
            mRightTablayout.invalidate();
        } else {
            mAddTextView.setVisibility(View.GONE);
            mLeftTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the list first, then a calendar on the device date, then the single-tab layout, and
     * only then sends the requests whose replies depend on those views.
     */
    @Override
    public void initContent() {
        initRecyclerView();

        LocalDate initialDate = new LocalDate();
        // Allowed range runs from year 50 of the same month and day up to one year ahead; the
        // time-stamp reply later rebuilds the manager the same way on the server date.
        manager = new CalendarManager(initialDate,
                initialDate,
                CalendarManager.State.MONTH,
                initialDate.withYear(50),
                initialDate.plusYears(1), null);
        mCalendarView.init(manager,mDateList);
        // Until the create-permission reply arrives, only the joined tab is visible, centred in
        // its parent.
        mLeftTabLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRightTablayout.setLayoutParams(params);
        mRightTablayout.invalidate();
        mAddTextView.setVisibility(View.GONE);

        // The three requests are sent together, and their replies can arrive in any order.
        requesetPermission();
        requesetPermissionForApproval();
        getmTimeStamp();
    }

    /**
     * A half-dp gray divider under each row, converted to pixels for the device density.
     */
    private void initRecyclerView() {
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtils.dppx(mContext, 0.5f), ContextCompat.getColor(mContext, R.color.gray));
        mRecyclerView.addItemDecoration(divider);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

       // Created with no list; rows come later through setData from show().
       adapter = new ConferenceAdapter(getContext(),null);

        adapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                if (adapter.getData()!= null || adapter.getData().size() > position) {
                    EventDataBean eventDataBean = (EventDataBean) adapter.getData().get(position);
                    // CalendarEventDetailsFragment
                    Fragment fg = FragmentFactory.getInstance().createFragment(CalendarEventDetailsFragment.class);
                    // The detail screen gets the tapped bean under "bean" and the kind under
                    // "TYPE". On the created tab the bean is one built by
                    // convertCreateToEventBean.
                    Bundle b = new Bundle();
                    b.putSerializable("bean", eventDataBean);
                    b.putSerializable("TYPE",TYPE.CONFERENCE);
                    fg.setArguments(b);
                    replaceChildContainer(fg, true);
                }
            }
        });
      mRecyclerView.setAdapter(adapter);
    }

    /**
     * 请求时间戳,首次调用
     */
    private void getmTimeStamp() {

        // Posts with no parameters; the reply is read as a String whose first six characters the
        // REQUEST_CODE_TIME_STAMP branch parses as two-digit year, month and day.
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.GET_TIME_STAMP_URL;

        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQUEST_CODE_TIME_STAMP);

    }

    /**
     * 请求 会议申请审批 权限，在头部显示
     */
    private void requesetPermissionForApproval() {
        // A GET carrying a fresh UUID as msgId and the approval permission URI; the reply is
        // handled under REQUEST_PREMISSION.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.COMMON_PERMISSION_URL;
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("msgId", UUidUtils.getUUID());
        requestVo.requestDataMap.put("uri", Comments.METTING_APPROVAL_PERM);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Get, REQUEST_PREMISSION);
    }


    /**
     *
     * @param currentDate
     * @param requestAll true 请求整个月，false 请求 单独某天
     */
    private void requestCreatDataByType(LocalDate currentDate,boolean requestAll, int requesetCode){

        // Builds a date range in "yyyy-M-d" form without zero padding: the whole month for
        // requestAll, otherwise the given day alone. For day 17 of a 30-day month, the whole-month
        // range runs from day 1 to day 30, and the single-day range is day 17 to day 17. The
        // caller's request code decides how the reply is used: the three list codes rebuild the
        // calendar markers, and REQUEST_CODE_SHOW_SELECT fills the day list.
        String startDate, endDate;
        if (requestAll) {
            startDate = currentDate.withDayOfMonth(1).toString(DateTimeFormat.forPattern("yyyy-M-d"));
            endDate =  currentDate.withDayOfMonth(currentDate.dayOfMonth().getMaximumValue())
                    .toString(DateTimeFormat.forPattern("yyyy-M-d"));
        } else {
            startDate = currentDate.toString(DateTimeFormat.forPattern("yyyy-M-d"));
            endDate =  currentDate.toString(DateTimeFormat.forPattern("yyyy-M-d"));
        }

        Log.i(TAG,"calendar---请求时间："+startDate+"---"+endDate);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.CALENDAR_EVENT_URL;
        rv.requestDataMap = new HashMap<String, String>();

        rv.requestDataMap.put("type", "1");
        rv.requestDataMap.put("startDate", startDate);
        rv.requestDataMap.put("endDate", endDate);
        rv.requestDataMap.put("eventBaseId", "");
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<List<EventDataBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, requesetCode);

    }

    /**
     * 我的创建
     */
    private void requestMyCreateList(){
        // Sends eventType "1" and no date range; the reply rows replace mCreatEventList under
        // REQUEST_CODE_MY_CREATE.
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.CALENDAR_CREAT_URL;
        rv.requestDataMap = new HashMap<String, String>();
        rv.requestDataMap.put("eventType", "1");
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<CalendarCreateBean.DataBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQUEST_CODE_MY_CREATE);
    }



    /**
     * 添加日程权限
     */
    private void requesetPermission() {
        // Unlike the approval check, this one is posted; its reply decides hasCreatePermission and
        // whether the created list is requested.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.COMMON_PERMISSION_URL;
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("msgId", UUidUtils.getUUID());
        requestVo.requestDataMap.put("uri", Comments.CALENDR_ADD_PERMISSION);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQUEST_CREAT_PREMISSION);
    }

    /**
     * Selecting a day loads that day's events. Moving to another month empties the day list,
     * switches to the joined tab and loads the new month's markers.
     */
    @Override
    public void setListener() {
        mCalendarView.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                requestSelectedDate(date);
            }

            @Override
            public void onPreMonth(LocalDate date) {
                // Clearing before showListDataForJoin makes the joined tab show an empty list
                // until a day of the new month is selected.
                mJoinEventList.clear();
                showListDataForJoin();
                //请求上个月的数据
                requestCreatDataByType(date,true,REQUEST_CODE_LIST_PRE);
            }

            @Override
            public void onNextMonth(LocalDate date) {
                mJoinEventList.clear();
                showListDataForJoin();
                //请求下个月的数据
                requestCreatDataByType(date,true,REQUEST_CODE_LIST_NEXT);
            }
        });

        mAddTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightMenuClick();
            }
        });

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab click repaints both underlines and both labels, then fills the list
                // from that tab's source.
                switch (v.getId()) {
                    case R.id.tv_create:
                        leftLine.setBackgroundColor(ContextCompat.getColor(mContext,R.color.blue));
                        rightLine.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));
                        mCreateTextView.setTextColor(ContextCompat.getColor(mContext,R.color.blue));
                        mJoinTextView.setTextColor(ContextCompat.getColor(mContext,R.color.gray02));
                        showCreatorList();
                        break;
                    case R.id.tv_join:
                        leftLine.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));
                        rightLine.setBackgroundColor(ContextCompat.getColor(mContext,R.color.blue));
                        mCreateTextView.setTextColor(ContextCompat.getColor(mContext,R.color.gray02));
                        mJoinTextView.setTextColor(ContextCompat.getColor(mContext,R.color.blue));
                        showJoinList();
                        break;
                    case R.id.tv_add:
                        rightMenuClick();
                        break;

                }
            }
        };
            mCreateTextView.setOnClickListener(clickListener);
            mJoinTextView.setOnClickListener(clickListener);
            mAddTextView.setOnClickListener(clickListener);

        // Only reachable when the approval permission turned the image visible.
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceChildContainer(new MeetingAprovalFragment(),true);
            }
        });
    }

    /**
     * Empties and shows the joined tab and starts the spinner before the request, so old rows
     * never stay visible next to the new date.
     */
    private void requestSelectedDate(LocalDate date) {
        mJoinEventList.clear();
        showListDataForJoin();
        mNoDataView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        //请求底部的数据
        requestCreatDataByType(date,false, REQUEST_CODE_SHOW_SELECT);
    }


    /**
     * Opens the new-event screen for a conference, with "modification" false.
     */
    protected void rightMenuClick() {
        Fragment fg = FragmentFactory.getInstance().createFragment(CalendarNewEventFragment.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", TYPE.CONFERENCE);
        bundle.putBoolean("modification", false);
        fg.setArguments(bundle);
        replaceChildContainer(fg, true);
    }


    /**
     * Rebuilt by the time-stamp reply; refreashPage checks it for null before reloading.
     */
    private CalendarManager manager;

    /**
     * Casts re_data to the type that matches the request code, so each code must keep using the
     * TypeReference its request was sent with.
     */
    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        switch (reqcode) {

            // The previous-month, next-month and plain list codes fall through to one branch and
            // are handled identically.
            case REQUEST_CODE_LIST_PRE://calendar事件 请求

            case REQUEST_CODE_LIST_NEXT:
            case REQUEST_CODE_LIST://calendar事件 请求
                VitoJsonTemplateBean<List<EventDataBean>> eventBean1
                        = (VitoJsonTemplateBean<List<EventDataBean>>) re_data;

                /**
                 * 预处理事件
                 */
                if (mDateList == null) {
                    mDateList = new ArrayList<String>();
                } else {
                    mDateList.clear();
                }

                // Every month event adds its day tag without a duplicate check. For example, two
                // events on day A plus created rows on A and B give [A, A, B].
                synchronized (rawMonthDataList) {
                    rawMonthDataList.clear();
                    if (eventBean1 != null && eventBean1.getData() != null && eventBean1.getData().size() > 0) {
                        List<EventDataBean> templist = eventBean1.getData();
                        for (EventDataBean data : templist) {
                            rawMonthDataList.add(data);
                            String dataTag = TimeUtil.getDateStr(data.getStartTime());
                            mDateList.add(dataTag);
                        }
                    }
                }

                // Created rows add their start-date string only if it is not already present. That
                // check only matches when the string has the same form as the tags from
                // TimeUtil.getDateStr.
                synchronized (mCreatEventList) {
                    for (CalendarCreateBean.DataBean.RowsBean dataBean : mCreatEventList) {

                        String dataTag = dataBean.getStartDate();
                        if (!mDateList.contains(dataTag))
                            mDateList.add(dataTag);
                    }
                }


                //日历标记
                mProgressBar.setVisibility(View.GONE);
                refreshUI2Calendar(mDateList);
                break;

            case REQUEST_CODE_SHOW_SELECT:
                //刷新底部界面
                initRequestOver = true;
                // Sets initRequestOver first, so refreashPage is enabled even when the reply holds
                // no events.
                mProgressBar.setVisibility(View.GONE);
                VitoJsonTemplateBean<List<EventDataBean>> selectResult = (VitoJsonTemplateBean<List<EventDataBean>>) re_data;
                mJoinEventList.clear();
                if (selectResult != null && selectResult.getData() != null && selectResult.getData().size() > 0) {
                    for (EventDataBean bean : selectResult.getData()) {
                        mJoinEventList.add(bean);
                    }
                }
                showListDataForJoin();
                break;
                // 显示我的创建
            case REQUEST_CODE_MY_CREATE:
                // Rebuilds the markers in the opposite order to the month branch: created days
                // first, each deduplicated, then every kept month event, without a check.
                if (mDateList == null) {
                    mDateList = new ArrayList<String>();
                } else {
                    mDateList.clear();
                }
                VitoJsonTemplateBean<CalendarCreateBean.DataBean> result = (VitoJsonTemplateBean<CalendarCreateBean.DataBean>) re_data;

                    synchronized (mCreatEventList) {
                        mCreatEventList.clear();

                        if (result != null && result.getData() != null && result.getData().getRows().size() > 0) {
                            for (CalendarCreateBean.DataBean.RowsBean bean : result.getData().getRows()) {
                                mCreatEventList.add(bean);
                            }

                            for (CalendarCreateBean.DataBean.RowsBean dataBean : mCreatEventList) {

                                String dataTag = dataBean.getStartDate();
                                if (!mDateList.contains(dataTag))
                                    mDateList.add(dataTag);
                            }
                        }
                    }

                // Without this step, the days from the month reply would lose their markers after
                // the clear above.
                synchronized (rawMonthDataList) {
                    //补全
                    for (EventDataBean data : rawMonthDataList) {
                        String dataTag = TimeUtil.getDateStr(data.getStartTime());
                            mDateList.add(dataTag);
                    }
                }

                refreshUI2Calendar(mDateList);

                Log.i(logTag, "查询到的创建数量："+mCreatEventList.size());

                break;

            case REQUEST_PREMISSION:
                VitoJsonTemplateBean<String> permissionInfo2 = (VitoJsonTemplateBean<String>) re_data;
                Log.i("Calendar --- permission","result:"+permissionInfo2.getData());
                // Only the exact string "true" grants the permission; any other value hides the
                // approval entry.
                hasApprovalPermission = permissionInfo2.getData().equals("true");
                if (hasApprovalPermission) {
                    header.mRightImage.setVisibility(View.VISIBLE);
                    header.mRightImage.setImageResource(R.drawable.action_metting_approval);
                } else {
                    header.mRightImage.setVisibility(View.GONE);
                }
                break;
            case REQUEST_CODE_TIME_STAMP:
                VitoJsonTemplateBean<String> temp = (VitoJsonTemplateBean<String>) re_data;
                String sData = temp.getData();

                if (!TextUtils.isEmpty(sData)) {
                    // Reads characters 0–1 as the year after "20", 2–3 as the month and 4–5 as the
                    // day, so the data needs at least six digits. Empty data leaves the
                    // device-date calendar in place, and no month request is sent.
                    int year = Integer.parseInt("20"+sData.substring(0, 2));
                    int month = Integer.parseInt(sData.substring(2, 4));
                    int day = Integer.parseInt(sData.substring(4, 6));
                    LocalDate currentDate = new LocalDate(year,month,day);
                    manager = new CalendarManager(currentDate,
                            currentDate,
                            CalendarManager.State.MONTH,
                            currentDate.withYear(50),
                            currentDate.plusYears(1), null);
                    mCalendarView.init(manager,mDateList);
                    // This is where the first month of events is requested, using the month the
                    // rebuilt manager is showing.
                    requestCreatDataByType(mCalendarView.getManager().getCurrentShowDate(),true,REQUEST_CODE_LIST);
                }


                break;
            case REQUEST_CREAT_PREMISSION:
                VitoJsonTemplateBean<String> permissionInfo = (VitoJsonTemplateBean<String>) re_data;
                Log.i("Calendar --- permission","result:"+permissionInfo.getData());
                // The created list is only requested when the permission is granted. The tab
                // layout is updated either way.
                hasCreatePermission = permissionInfo.getData().equals("true");
                if (hasCreatePermission) {
                    // 请求我创建的位置
                    requestMyCreateList();

                }

                    initViewWithPermission();

                break;
        }
    }

    /**
     * Hands the marker list to the calendar view, which marks those days.
     */
    private void refreshUI2Calendar(@Nullable List<String> mNextDateList) {
                mCalendarView.setmDateEventList(mNextDateList);
    }

    /**
     * 显示底部的数据
     */
    private void showListDataForJoin() {
        // Simulates a tap on the joined tab, so the tab listener runs: the highlight moves to the
        // joined tab and the adapter receives mJoinEventList.
        mJoinTextView.performClick();
    }

    /**
     * Any failure hides the spinner and shows the message when there is one. A failed
     * create-permission check counts as no permission, and a failed day request still unlocks
     * refreashPage.
     */
    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        mProgressBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(re_info)) {
            ToastShow.toastShow(re_info, Toast.LENGTH_SHORT);
        }


        if (reqcode == REQUEST_CREAT_PREMISSION) {
            hasCreatePermission = false;
            initViewWithPermission();
        }

        if (REQUEST_CODE_SHOW_SELECT == reqcode) {
            initRequestOver = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    //我参与的

    private void showJoinList() {
        // The true flag makes each row show the event's end time.
        show(mJoinEventList, true);
    }

    //我创建的

    private void showCreatorList() {

        // Keeps only the created rows whose "y-m-d" start date falls on the selected day. Each
        // date is turned into midnight on that day, in Unix seconds, and compared with the
        // selected date's start in seconds through TimeUtil.isSameDay. Rows whose date splits into
        // fewer than three parts are skipped; a part that is not a number throws
        // NumberFormatException. The false flag makes each row show its start time.
        LocalDate selectedDate = mCalendarView.getSelectedDate();
        List<EventDataBean> list = new ArrayList<>();
        for(CalendarCreateBean.DataBean.RowsBean dataBean : mCreatEventList){
                    String[] split = dataBean.getStartDate().split("-");
            if (split.length >= 3) {
                DateTime dateTime = new DateTime(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]), 0, 0);
                long tempLong = TimeUtil.dateTime2UnixLong(dateTime);
                long time = selectedDate.toDate().getTime() / 1000;

                if(TimeUtil.isSameDay(tempLong, time)) {

                    EventDataBean eventDataBean = convertCreateToEventBean(dataBean);
                    list.add(eventDataBean);
                }
            }
        }
        show(list,false);
    }

    /**
     * Copies a created row into an EventDataBean so that both tabs and the detail screen use one
     * type. startDate becomes "date hour:minute". endTime and startTime are only set when the
     * matching date splits into exactly three parts. Hour, minute and isFocus strings must be
     * numeric, or parseInt throws. The result always ends with canEdit 1 and isPrivate 0.
     */
    @NonNull
    private EventDataBean convertCreateToEventBean(CalendarCreateBean.DataBean.RowsBean dataBean) {
        EventDataBean eventDataBean = new EventDataBean();

        eventDataBean.setCreateUser(dataBean.getCreateUser());
        eventDataBean.setCreateUserName(dataBean.getCreateUserName());
        eventDataBean.setDescription(dataBean.getDescription());

        eventDataBean.setEventEndTime(dataBean.getEventEndTime());
        eventDataBean.setEventBaseId(dataBean.getEventBaseId());
        eventDataBean.setEventBaseName(dataBean.getEventBaseName());

        String[] endSplitArray = dataBean.getEndDate().split("-");
        if (endSplitArray.length == 3) {
            DateTime tempDateTime = new DateTime(Integer.parseInt(endSplitArray[0]), Integer.parseInt(endSplitArray[1]), Integer.parseInt(endSplitArray[2]), Integer.parseInt(dataBean.getEndHour()), Integer.parseInt(dataBean.getEndMinute()));
            eventDataBean.setEndTime(TimeUtil.dateTime2UnixLong(tempDateTime));//"endTime"
        }
        eventDataBean.setIsFocus(Integer.parseInt(dataBean.getIsFocus()));

        eventDataBean.setIsPrivate(dataBean.getIsPrivate());
        eventDataBean.setMemberCount(dataBean.getMemberCount());

        eventDataBean.setJoinerUser(dataBean.getJoinerUser());

        eventDataBean.setNoticeType(dataBean.getNoticeType());

        eventDataBean.setRepeatType(dataBean.getRepeatType());

        eventDataBean.setStartDate(dataBean.getStartDate()+" "+dataBean.getStartHour()+":"+dataBean.getStartMinute());

        String[] startSplitArray = dataBean.getStartDate().split("-");
        if (startSplitArray.length == 3) {
            DateTime tempDateTime = new DateTime(Integer.parseInt(startSplitArray[0]), Integer.parseInt(startSplitArray[1]), Integer.parseInt(startSplitArray[2]), Integer.parseInt(dataBean.getStartHour()), Integer.parseInt(dataBean.getStartMinute()));
            eventDataBean.setStartTime(TimeUtil.dateTime2UnixLong(tempDateTime));//"startTime"
        }

        eventDataBean.setEventName(dataBean.getTitle());
        eventDataBean.setUserId(dataBean.getCreateUser());

        eventDataBean.setUserName(dataBean.getCreateUserName());

        eventDataBean.setEventId(dataBean.getId());

        eventDataBean.setCanEdit(1);
        eventDataBean.setIsPrivate(0);
        return eventDataBean;
    }

    /**
     * The boolean goes to the adapter as its first extra argument, which chooses which time each
     * row shows.
     */
    private void show(List<EventDataBean> list, boolean type) {
        adapter.setData(list,type);
    }


    /**
     * Takes seconds and multiplies by 1000 for Date, then formats in the device's default time
     * zone. Timestamp 3600 with "HH" gives "01" on a UTC device.
     */
    public static String TimeStamp2Date(long timestamp,String formats){//"yyyy-MM-dd HH:mm:ss"
        return new SimpleDateFormat(formats).format(new Date(timestamp*1000));
    }

    /**
     * Reloads the current month's markers, the selected day's list and the created list. Nothing
     * happens before the first single-day request has finished.
     */
    @Override
    public void refreashPage() {
        if (initRequestOver) {
            super.refreashPage();

            if (manager != null) {
                requestCreatDataByType(mCalendarView.getManager().getCurrentShowDate(), true, REQUEST_CODE_LIST);

                requestSelectedDate(manager.getSelectedDay());

            }
            requestMyCreateList();
        }



    }


    /**
     * With type true the row shows the end time through DateTime2String; with false it shows the
     * start time through getCurrentDayFormat.
     */
    private  static class ConferenceViewHolder extends BaseViewHolder<EventDataBean> {
        private TextView tvEventName;
        private TextView tvEventCreator;
        private TextView tvEventTime;
        boolean type = true;

        public ConferenceViewHolder(View itemView, boolean type, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView,listener, clickListener2);
            tvEventName = (TextView) itemView.findViewById(R.id.tv_event_name);
            tvEventCreator = (TextView) itemView.findViewById(R.id.tv_event_creator);
            tvEventTime = (TextView) itemView.findViewById(R.id.tv_event_time);
            this.type = type;

        }

        public void setType(boolean type) {
            this.type = type;
        }

        @Override
        public void setData(EventDataBean data) {
            tvEventName.setText(data.getEventName());
            tvEventCreator.setText(data.getCreateUserName());

            String dataStr = null;

            if (type) {
                dataStr = TimeUtil.DateTime2String(TimeUtil.unixLong2DateTime(data.getEndTime()));
            } else {
                dataStr = TimeUtil.getCurrentDayFormat(data.getStartTime());
            }
            tvEventTime.setText(dataStr);
        }
    }


    /**
     * Holds the time-display flag for the whole list and copies it into each holder at bind time,
     * so a flag change reaches recycled holders too.
     */
    private static class ConferenceAdapter extends BaseRecyclerViewAdapter<EventDataBean, ConferenceViewHolder> {
        boolean type = true;

        public ConferenceAdapter(Context context, List<EventDataBean> list) {
            super(context, list);


        }

        @Override
        public ConferenceViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener,OnItemClickListener2 clickListener2) {
            return new ConferenceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_item_conference, parent, false),
                    type,listener,clickListener2);
        }

        /**
         * The flag is set before super binds the data, because setData reads it.
         */
        @Override
        public void onBindViewHolder(ConferenceViewHolder holder, int position) {
            holder.setType(type);
            super.onBindViewHolder(holder, position);
        }

        /**
         * Replaces the contents with the given list, or leaves it empty for null. The first extra
         * argument must be a Boolean, or the cast throws; without one, the previous flag is kept.
         */
        @Override
        public void setData(List<EventDataBean> list, Object... objs) {
            if (dataList == null) {
                dataList = new ArrayList<>();
            } else {
                dataList.clear();
            }
            if (list != null)
                dataList.addAll(list);
            if (objs.length >= 1) {
                type = (boolean) objs[0];
            }

            notifyDataSetChanged();
        }
    }



    /**
     * Shows the start hour in 12-hour form with AM or PM, and the event title.
     */
    private static class CalendarViewHolder extends BaseViewHolder<EventDataBean> {
        private TextView tv_hour;
        private TextView tv_am_pm;
        private TextView tv_location;
        private TextView tv_event_title;
        private ImageView img_dot;
        private boolean type = true;

        public CalendarViewHolder(View itemView, boolean type, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView,listener, clickListener2);
            tv_hour = (TextView) itemView.findViewById(R.id.tv_hour);
            tv_am_pm = (TextView) itemView.findViewById(R.id.tv_am_pm);
            tv_location = (TextView) itemView.findViewById(R.id.tv_location);
            tv_event_title = (TextView) itemView.findViewById(R.id.tv_event_title);
            img_dot = (ImageView) itemView.findViewById(R.id.img_dot);


        }

        public void setType(boolean type) {
            this.type = type;
        }

        @Override
        public void setData(EventDataBean data) {
            // Reads the hour in the device time zone through TimeStamp2Date. For example, h = 0
            // shows "00 AM" and h = 12 shows "12 PM".
            String hour = TimeStamp2Date(data.getStartTime(),"HH");

            int h = Integer.parseInt(hour);
            // Hours 13 to 23 are shown as 01 to 11 with PM, hour 12 as 12 PM. Hours 0 to 11 are
            // shown unchanged with AM.
            if (h >= 12) {
                tv_hour.setText(String.format("%02d", h > 12 ? h - 12 : h));
                tv_am_pm.setText("PM");
            } else {
                tv_hour.setText(String.format("%02d", h));
                tv_am_pm.setText("AM");
            }

            // The location field is cleared and the colour dot hidden on every bind, so recycled
            // rows never keep earlier values.
            tv_location.setText("");
            tv_event_title.setText(data.getEventName());

            //没有颜色标记
            img_dot.setVisibility(View.GONE);
        }
    }

    /**
     * Same replace-and-flag data handling as ConferenceAdapter, with rows that alternate
     * backgrounds.
     */
    private static class CalendarAdapter extends BaseRecyclerViewAdapter<EventDataBean, CalendarViewHolder> {
        private boolean  type = true;

        public CalendarAdapter(Context context, List<EventDataBean> list) {
            super(context, list);

        }

        @Override
        public CalendarViewHolder getViewHolder(ViewGroup parent, int viewType ,OnItemClickListener listener,OnItemClickListener2 clickListener2) {
            return new CalendarViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_item_calendar, parent, false),
                    type, listener, clickListener2);
        }


        /**
         * Even positions get a white background and odd ones a transparent one, giving a striped
         * list.
         */
        @Override
        public void onBindViewHolder(CalendarViewHolder holder, int position) {
            holder.setType(type);
            super.onBindViewHolder(holder, position);
            if (position % 2 == 0) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext,android.R.color.transparent));
            }
        }

        @Override
        public void setData(List<EventDataBean> list, Object... objs) {
            if (dataList == null) {
                dataList = new ArrayList<>();
            } else {
                dataList.clear();
            }
            if (list != null)
                dataList.addAll(list);

            if (objs.length >= 1) {
                type = (boolean) objs[0];
            }
            notifyDataSetChanged();
        }
    }
}
