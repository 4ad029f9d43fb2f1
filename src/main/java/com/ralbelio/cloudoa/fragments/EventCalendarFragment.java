/*
 * Shows a month calendar above a list of one day's events, loading both from the calendar event
 * service through a JsonLoader that reports back into doThingsByJsonOk or doThingsByJsonFail with
 * the request code it was sent with. initContent builds a CalendarManager on today's date and asks
 * for the whole visible month, and the date tags from that reply are fed to the calendar view.
 * Tapping a day asks for that single day and fills the list below it. Paging to another month
 * clears the day list and reloads the month's tags. The header's add button and a tap on a list
 * row each open another fragment in the child container.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.controller.CalendarManager;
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
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class EventCalendarFragment extends BaseFragment {
    private static final int REQUEST_CODE_BASE_LIST = 0;
    /**
     * 日历列表
     */
    private static final int REQUEST_CODE_LIST = 6;
    /**
     * 左滑日历列表刷新
     */
    private static final int REQUEST_CODE_LIST_PRE = 7;
    /**
     * 右滑日历列表刷新
     */
    private static final int REQUEST_CODE_LIST_NEXT = 8;
    /**
     * 点击日历查询日程
     */
    private static final int REQUEST_CODE_SELECT = 9;
    /**
     * 新增
     */
    private static final int REQUEST_CODE_CREATE = 11;
    /**
     * 获取时间戳
     */
    private static final int REQUEST_CODE_TIME_STAMP = 105;

    /**
     * Date tags built from each event's start time in the last month reply; this same list object
     * is handed to the calendar view in initContent and is cleared and refilled in place on each
     * month reply.
     */
    private List<String> mAllEventDataList = new ArrayList<>();
    /**
     * Events of the selected day; showSeletedEventList hands this list object to the adapter, and
     * it is cleared before each day or month request so the list shows empty until the reply
     * arrives.
     */
    private List<EventDataBean> mSelectDateEventList = new CopyOnWriteArrayList<>();

    // 日历相关的数据类
    private CollapseCalendarView mCalendarView;
    private CalendarManager manager;

    // 日历文字显示下的列表
    private ScheduleRecyclerView mRecyclerView;
    private CalendarAdapter adapter;

        private TextView mNoDataView;

    // 日程显示的控件
    private CalendarWrapper wrapperView;

    protected boolean shouldRefreashPage = false;
    /**
     * Set once a day request has come back, whether it succeeded or failed; until then
     * refreashPage does nothing. The first load in initContent is a month request, so this stays
     * false until a day has been picked.
     */
    private boolean initRequestOver = false;
    /**
     * Created in onAttach with this fragment as its callback target, so every request below
     * reports back through doThingsByJsonOk or doThingsByJsonFail.
     */
    protected JsonLoader mJsonLoader;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reports an analytics event to Umeng each time the fragment attaches.
        MobclickAgent.onEvent(mContext, "rili");
        mJsonLoader = new JsonLoader(getActivity(), this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void initHeader() {
        header.setTitle(mContext.getString(R.string.calendar_calendar));
        header.mRightImage.setImageResource(R.drawable.action_add);
        header.mRightImage.setVisibility(View.VISIBLE);
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightMenuClick();
            }
        });
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_calendar_event, null);
    }

    @Override
    public void findViews() {
        wrapperView = (CalendarWrapper) contentView.findViewById(R.id.ll_overlay);
        mCalendarView = (CollapseCalendarView) contentView.findViewById(R.id.calendar);
        mRecyclerView = (ScheduleRecyclerView) contentView.findViewById(R.id.data_list_view);
        mNoDataView = (TextView)contentView.findViewById(R.id.tv_empty);
        mProgressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        // Hands the calendar and the schedule list to the wrapper; both must already be looked up,
        // so this call comes last.
        wrapperView.attach(mCalendarView, mRecyclerView);
    }

    private ProgressBar mProgressBar;

    @Override
    public void initContent() {
        initRecyclerView();

        LocalDate localDate = new LocalDate();
        // Today is both the shown and the selected date, in month view; the range runs from the
        // same day and month in year 50 to one year after today.
        manager = new CalendarManager(localDate, localDate, CalendarManager.State.MONTH, localDate.withYear(50), localDate.plusYears(1), null);

        //发送月刷新，请求数据
        if (mAllEventDataList == null) {
            mAllEventDataList = new ArrayList<>();
        }
        // The calendar gets the tag list now, still empty; the month reply below refills this same
        // list.
        mCalendarView.init(manager, mAllEventDataList);
        mNoDataView.setVisibility(View.GONE);
        // The spinner stays until the month reply or a failure; both handlers hide it.
        mProgressBar.setVisibility(View.VISIBLE);
        // Asks for the whole month that holds the manager's current show date, under the plain
        // list code.
        requestDateByDate(mCalendarView.getManager().getCurrentShowDate(), true, REQUEST_CODE_LIST);
    }

    private void initRecyclerView() {
        // The divider is half a dp high and transparent, so rows are spaced without a visible
        // line.
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtils.dppx(mContext, 0.5f), ContextCompat.getColor(mContext, android.R.color.transparent));//分隔线
        mRecyclerView.addItemDecoration(divider);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new CalendarAdapter(mContext, null);
        adapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Ignores a tap whose position is past the adapter's data, for example after the
                // list was cleared by a new request.
                if (adapter.getData() != null && adapter.getData().size() > position) {
                    EventDataBean eventDataBean = adapter.getData().get(position);
                    Fragment fg = FragmentFactory.getInstance().createFragment(CalendarEventDetailsFragment.class);
                    Bundle b = new Bundle();
                    // Passes the tapped event and the calendar type as serializable arguments
                    // under the keys "bean" and "TYPE".
                    b.putSerializable("bean", eventDataBean);
                    b.putSerializable("TYPE", ConferenceCalendarFragment.TYPE.CALENDAR);
                    fg.setArguments(b);
                    replaceChildContainer(fg, true);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void getmTimeStamp() {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.GET_TIME_STAMP_URL;
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQUEST_CODE_TIME_STAMP);
    }

    /**
     * With requestAll the range is the whole month that contains currentDate, from day 1 to the
     * month's last day; otherwise start and end are both currentDate. The pattern yyyy-M-d writes
     * month and day without zero padding, so the ninth day of the fourth month comes out as 4-9
     * after the year. The request code is passed through unchanged so the reply handler can tell
     * month loads, paging and single-day loads apart.
     */
    private void requestDateByDate(LocalDate currentDate, boolean requestAll, int requesetCode) {
        String startDate;
        String endDate;
        if (requestAll) {
            startDate = currentDate.withDayOfMonth(1).toString(DateTimeFormat.forPattern("yyyy-M-d"));
            // getMaximumValue on dayOfMonth gives the length of that month, for example 30 for
            // April or 28 or 29 for February, so the end date is the month's last day.
            endDate = currentDate.withDayOfMonth(currentDate.dayOfMonth().getMaximumValue()).toString(DateTimeFormat.forPattern("yyyy-M-d"));
        } else {
            startDate = currentDate.toString(DateTimeFormat.forPattern("yyyy-M-d"));
            endDate = currentDate.toString(DateTimeFormat.forPattern("yyyy-M-d"));
        }
        Log.i(TAG, "calendar---请求时间：" + startDate + "---" + endDate);
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.CALENDAR_EVENT_URL;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("type", "0");
        requestVo.requestDataMap.put("startDate", startDate);
        requestVo.requestDataMap.put("endDate", endDate);
        requestVo.requestDataMap.put("eventBaseId", "");
        // Sent as GET; the reply is parsed into a template bean whose data is a list of
        // EventDataBean, which doThingsByJsonOk casts back.
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<List<EventDataBean>>>() {
        }, JsonLoader.MethodType.MethodType_Get, requesetCode);
    }


    @Override
    public void setListener() {
        mCalendarView.setListener(
                new CollapseCalendarView.OnDateSelect() {
                    @Override
                    public void onDateSelected(LocalDate date) {
                        requestSelectedDate(date);
                    }

                    @Override
                    public void onPreMonth(LocalDate date) {
                        // Leaving a month drops the selected day's events and shows the empty
                        // view, because the month reply only refreshes the date tags and never
                        // fills this list.
                        mSelectDateEventList.clear();
                        showSeletedEventList();
                        requestDateByDate(date, true, REQUEST_CODE_LIST_PRE);
                    }

                    @Override
                    public void onNextMonth(LocalDate date) {
                        mSelectDateEventList.clear();
                        showSeletedEventList();
                        requestDateByDate(date, true, REQUEST_CODE_LIST_NEXT);
                    }
                });
    }

    private void requestSelectedDate(LocalDate date) {
        // The list is emptied at once; the empty view that showSeletedEventList turns on is then
        // hidden again and the spinner shown, so the user sees loading rather than "no data" while
        // the single-day request is out.
        mSelectDateEventList.clear();
        showSeletedEventList();
        mNoDataView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        requestDateByDate(date, false, REQUEST_CODE_SELECT);
    }

    protected void rightMenuClick() {
        Fragment fg = FragmentFactory.getInstance().createFragment(CalendarNewEventFragment.class);
        Bundle bundle = new Bundle();
        // The new-event page gets the calendar type under the lowercase key "type".
        bundle.putSerializable("type", ConferenceCalendarFragment.TYPE.CALENDAR);
        bundle.putBoolean("modification", false);//用于判断是否为修改界面，是：true，否：false
        fg.setArguments(bundle);
        replaceChildContainer(fg, true);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        VitoJsonTemplateBean<List<EventDataBean>> eventBean;
        switch (reqcode) {
            // 请求（正常获取、左滑、右滑）：日历列表
            case REQUEST_CODE_LIST:
            case REQUEST_CODE_LIST_PRE:
            case REQUEST_CODE_LIST_NEXT:
                eventBean = (VitoJsonTemplateBean<List<EventDataBean>>) re_data;
                // The list object is reused rather than replaced, so the calendar view is still
                // holding the instance it got in init.
                if (mAllEventDataList == null) {
                    mAllEventDataList = new ArrayList<>();
                } else {
                    mAllEventDataList.clear();
                }
                if (eventBean != null && eventBean.getData() != null && !eventBean.getData().isEmpty()) {
                    for (EventDataBean data : eventBean.getData()) {
                        // Adds one tag per event from its start time through TimeUtil, so two
                        // events on the same day give two equal tags.
                        String dataTag = TimeUtil.getDateStr(data.getStartTime());
                        mAllEventDataList.add(dataTag);
                    }
                    mAllEventDataList.addAll(mAllEventDataList);
                }
                // The spinner is hidden whether or not the reply held events, and the calendar is
                // handed the list even when it is empty.
                mProgressBar.setVisibility(View.GONE);
                refreshUI2Calendar(mAllEventDataList);
                break;

            case REQUEST_CODE_SELECT:
                // Marks that a day request has finished, which lets refreashPage run.
                initRequestOver = true;
                mProgressBar.setVisibility(View.GONE);
                eventBean = (VitoJsonTemplateBean<List<EventDataBean>>) re_data;
                if (mSelectDateEventList == null) {
                    mSelectDateEventList = new CopyOnWriteArrayList<>();
                } else {
                    mSelectDateEventList.clear();
                }
                // A null bean, null data or empty data all leave the list empty, which brings up
                // the empty view.
                if (eventBean != null && eventBean.getData() != null && !eventBean.getData().isEmpty()) {
                    mSelectDateEventList.addAll(eventBean.getData());
                }
                showSeletedEventList();
                break;

            case REQUEST_CODE_TIME_STAMP:
                String sData = ((VitoJsonTemplateBean<String>) re_data).getData();
                if (!TextUtils.isEmpty(sData)){
                    // The string is read as six digits, two each for year, month and day, with
                    // "20" put before the year digits, so yy becomes year 20yy. A string shorter
                    // than six characters or holding non-digits throws here.
                    int year = Integer.parseInt("20" + sData.substring(0, 2));
                    int month = Integer.parseInt(sData.substring(2, 4));
                    int day = Integer.parseInt(sData.substring(4, 6));
                    LocalDate currentDate = new LocalDate(year, month, day);
                    // Rebuilds the manager around the server's date and re-inits the calendar
                    // before asking for that month, the same steps initContent takes with the
                    // device date.
                    manager = new CalendarManager(currentDate, currentDate, CalendarManager.State.MONTH, currentDate.withYear(50), currentDate.plusYears(1), null);
                    mCalendarView.init(manager, mAllEventDataList);
                    requestDateByDate(mCalendarView.getManager().getCurrentShowDate(), true, REQUEST_CODE_LIST);
                }
                break;

            default:
                break;
        }
    }

    private void refreshUI2Calendar(@Nullable List<String> mNextDateList) {
        mCalendarView.setmDateEventList(mNextDateList);
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        // Every failed request hides the spinner, and only a non-empty message is toasted.
        mProgressBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(re_info)) {
            Toast.makeText(mContext, re_info, Toast.LENGTH_SHORT).show();
        }
        // A failed day request still counts as finished, so refreashPage is not held back by it.
        if (reqcode == REQUEST_CODE_SELECT) {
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

    private void showSeletedEventList() {
        // The empty view shows for a null or empty list; the adapter gets the list either way.
        if (mSelectDateEventList != null && !mSelectDateEventList.isEmpty()) {
            mNoDataView.setVisibility(View.GONE);
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
        }
        adapter.setList(mSelectDateEventList);
    }

    /**
     * Takes seconds since the epoch and multiplies by 1000 because Date wants milliseconds, so
     * 3600 becomes 3600000 ms. A new SimpleDateFormat is made on each call and formats in the
     * device's default time zone.
     */
    public static String TimeStamp2Date(long timestamp, String formats) {
        return new SimpleDateFormat(formats).format(new Date(timestamp * 1000));
    }


    @Override
    public void refreashPage() {
        // Does nothing until a day request has come back. After that it reloads the month's tags
        // and the selected day's events, two requests with different codes whose replies can
        // arrive in either order.
        if (initRequestOver) {
            super.refreashPage();
            if (manager != null) {
                requestDateByDate(mCalendarView.getManager().getCurrentShowDate(), true, REQUEST_CODE_LIST);
                requestSelectedDate(manager.getSelectedDay());
            }
        }
    }

    /**
     * Binds one event row: the start hour in 12-hour form with AM or PM, plus the event name.
     */
    private static class CalendarViewHolder extends BaseViewHolder<EventDataBean> {
        private TextView tv_hour;
        private TextView tv_am_pm;
        private TextView tv_location;
        private TextView tv_event_title;
        private ImageView img_dot;

        public CalendarViewHolder(View itemView,
                                  BaseRecyclerViewAdapter.OnItemClickListener listener,
                                  BaseRecyclerViewAdapter.OnItemClickListener2 listener2) {
            super(itemView, listener, listener2);
            tv_hour = (TextView) itemView.findViewById(R.id.tv_hour);
            tv_am_pm = (TextView) itemView.findViewById(R.id.tv_am_pm);
            tv_location = (TextView) itemView.findViewById(R.id.tv_location);
            tv_event_title = (TextView) itemView.findViewById(R.id.tv_event_title);
            img_dot = (ImageView) itemView.findViewById(R.id.img_dot);
        }

        @Override
        public void setData(EventDataBean data) {
            // The hour is read from the start time as two digits in 24-hour form, 00 to 23.
            String hour = TimeStamp2Date(data.getStartTime(), "HH");
            int h = Integer.parseInt(hour);
            // Hours above 12 are shifted by 12 and marked PM, e.g. 15 shows "03" PM. Hour 12 shows
            // "12" PM. Hours 0 to 11 are shown as they are with AM.
            if (h >= 12) {
                tv_hour.setText(String.format("%02d", h > 12 ? h - 12 : h));
                tv_am_pm.setText("PM");
            } else {
                tv_hour.setText(String.format("%02d", h));
                tv_am_pm.setText("AM");
            }
            // Location is blanked and the dot hidden on every bind, so a recycled row never keeps
            // them from an earlier event.
            tv_location.setText("");
            tv_event_title.setText(data.getEventName());
            img_dot.setVisibility(View.GONE);
        }
    }

    /**
     * Builds rows from layout_item_calendar and stripes their backgrounds by position.
     */
    private static class CalendarAdapter extends BaseRecyclerViewAdapter<EventDataBean, CalendarViewHolder> {


        public CalendarAdapter(Context context, List<EventDataBean> list) {
            super(context, list);
        }


        @Override
        public CalendarViewHolder getViewHolder(ViewGroup parent, int viewType,
                                                OnItemClickListener listener, OnItemClickListener2 listener2) {
            return new CalendarViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_item_calendar, parent, false), listener, listener2);
        }

        @Override
        public void onBindViewHolder(CalendarViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Even positions are white and odd ones a semi-transparent light grey. The color is
            // set on every bind because a recycled row can move between even and odd positions.
            if (position % 2 == 0) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            } else {
                holder.itemView.setBackgroundColor(Color.parseColor("#66F5F5F5"));
            }
        }
    }
}
