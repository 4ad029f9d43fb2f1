/*
 * Shows a paged list of approval items fetched from the server, with pull-to-refresh and load-more
 * on upward swipes. getMyCheckList sends the request, and the results come back through
 * doThingsByJsonOk or doThingsByJsonFail, keyed by request code. pageNo, hasMore and hasRequest
 * are shared by the touch, scroll and response handlers: hasRequest blocks a second load-more
 * while one is in flight, and a failed later page rolls pageNo back. Each time the fragment
 * becomes visible again, the list reloads from page 1. Tapping a row opens one of two detail
 * fragments, chosen by the item's status.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.VTTimeUtil;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.approval.ApprovalCheckBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.tim.utils.DensityUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Description：审核管理-审核我的
 */
public class ApprovalMyAuditFragment extends BaseFragment {

    /**
     * Request code used when pageNo is 1, so the response replaces the list instead of appending
     * to it.
     */
    private static final int REQ_CODE_TODO = 2;
    private static final int REQ_CODE_MORE = 3;

    private SwipeRefreshLayout swipe_refreash_layout;
    private RecyclerView mRecyclerView;
    private TextView tv_noData;
    private JsonLoader mJsonLoader;
    private ApprovalTodoAdapter approvalTodoAdapter;
    /**
     * One-based page index. It is raised before a load-more request and lowered again if that
     * request fails.
     */
    private int pageNo = 1;
    /**
     * True while the last page came back full (10 or more rows), so another page may exist.
     */
    private boolean hasMore = true;

    /**
     * Y position where the current gesture began. 0 means no start has been recorded yet.
     */
    private float startY = 0;
    /**
     * Set by an upward swipe on ACTION_UP and read once by the next scroll-state change.
     */
    private boolean waitShouldLoadMore = false;
    /**
     * True from the moment a request is sent until its response handler clears it. The scroll
     * listener skips load-more while it is set.
     */
    private boolean hasRequest = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAddToCurrentFragment(false);
        setSwipeBackEnable(false);
    }

    @Override
    public View getContentView() {
        return View.inflate(mContext, R.layout.fg_approval_my_audit, null);
    }

    @Override
    public void findViews() {
        swipe_refreash_layout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refreash_layout);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        tv_noData = (TextView) contentView.findViewById(R.id.tv_noData);
    }

    @Override
    public void initHeader() {
        header.setVisibility(View.GONE);
    }

    @Override
    public void initContent() {
        mJsonLoader = new JsonLoader(mContext, this);
        // Starts with no data; setList fills it once responses arrive.
        approvalTodoAdapter = new ApprovalTodoAdapter(mContext, null);
        approvalTodoAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                // The position indexes the adapter's current list, which holds every page loaded
                // so far.
                ApprovalCheckBean approvalCheckBean = approvalTodoAdapter.getData().get(position);
                String status = approvalCheckBean.getStatus();
                // Status "0" or "2" opens the detail screen for items still open; any other status
                // opens the final details screen.
                if (status.equals("0") || status.equals("2")) {//待审批、已挂起
                    NewsApprovalDetailsFragment.startFragment(ApprovalMyAuditFragment.this, approvalCheckBean);
                } else {
                    NewApprovalFinalDetailsFragment.startFragment(ApprovalMyAuditFragment.this, approvalCheckBean);
                }
            }
        });
        // Draws a 0.5dp divider between rows, with the pixel size converted for the screen
        // density.
        RecycleViewDivider divider3 = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL,
                DensityUtil.dip2px(0.5f), ContextCompat.getColor(mContext,R.color.common_divider_color));
        mRecyclerView.addItemDecoration(divider3);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(approvalTodoAdapter);
    }

    @Override
    public void setListener() {
        swipe_refreash_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the response replace the list rather than append to
                // it.
                pageNo = 1;
                hasMore = true;
                swipe_refreash_layout.setRefreshing(true);
                getMyCheckList();
            }
        });
        //监听RecyclerView的滚动
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {

                    case MotionEvent.ACTION_DOWN:

                        startY = event.getY();
                        Log.i("xljx", "lastY:" + startY);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // If ACTION_DOWN was not seen, for example because a child consumed it,
                        // the first move position becomes the start.
                        if (startY <= 0) {

                            startY = event.getY();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        Log.i("xljx", "event.getY():" + event.getY() + "  lastY:" + startY);

                        // A negative difference means the finger ended above where it started. For
                        // example, down at 800 and up at 500 gives -300, which arms load-more.
                        if ((event.getY() - startY) < 0) {

                            waitShouldLoadMore = true;//up后
                        } else {

                            waitShouldLoadMore = false;
                        }
                        // Clears the start so the next gesture records its own, which also lets
                        // the ACTION_MOVE fallback work.
                        startY = 0;

                        break;

                }
                // Returns false so the RecyclerView still handles the touch and scrolls normally.
                return false;
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //刷新的时候也要做一个判断，，，否则会执行两次网络
                if (waitShouldLoadMore&&!hasRequest) {
                    //获取最后一个完全显示的ItemPosition
                    RecyclerView.LayoutManager layoutManager =  recyclerView.getLayoutManager();
                    // Child count is 0 when nothing is shown, and then load-more is not tried.
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    // The cast works because the layout manager set in initContent is a
                    // LinearLayoutManager.
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();

                    // Loads more only when the last item is fully visible. With 20 items, a last
                    // visible position of 19 meets 19 >= 19.
                    if (visibleItemCount > 0
                            && lastVisibleItemPosition >= totalItemCount - 1) {
                        if (hasMore) {
                            getMoreMyCheckList();
                        }else{
                            // The list is at its end and the last page was short, so the user is
                            // told there is nothing more.
                            ToastShow.toastShort(R.string.datanfo_nomore);
                        }
                    }
                    // Disarmed whether or not a load started, so one upward swipe triggers at most
                    // one check.
                    waitShouldLoadMore = false;
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    private void getMoreMyCheckList() {
        // The page is raised before the request. doThingsByJsonFail lowers it again if the request
        // fails.
        pageNo = pageNo + 1;
        getMyCheckList();
    }

    /**
     * 获取我的审批列表
     */
    private void getMyCheckList() {
        // Set before sending so the scroll listener cannot start a second request for the same
        // page.
        hasRequest = true;
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_TODO_CHECK;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("pageNo",pageNo + "");
        // This page size of 10 matches the threshold in doThingsByJsonOk that decides hasMore.
        requestVo.requestDataMap.put("pageSize","10");//这个一页可以显示10条数据
        // REQ_CODE_TODO (page 1) or REQ_CODE_MORE (later pages) identifies this response in doThingsByJsonOk and doThingsByJsonFail.
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalCheckBean>>>() {
                }, JsonLoader.MethodType.MethodType_Get, pageNo > 1 ? REQ_CODE_MORE : REQ_CODE_TODO);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);

        switch (reqcode) {
            // If pageNo has been reset to 1 since this request was sent, a refresh is under way
            // and the later-page result is dropped. Otherwise, control falls through and the
            // result is handled like page 1.
            case REQ_CODE_MORE:
                if (pageNo == 1) {
                    break;
                }
            case REQ_CODE_TODO:
                hasRequest = false;
                // This cast matches the TypeReference that getMyCheckList passed to the loader.
                VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalCheckBean>> todoResult = (VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalCheckBean>>) re_data;
                VitoListJsonTempBean<ApprovalCheckBean> todoResultData = todoResult.getData();
                if (todoResultData != null) {
                    ArrayList<ApprovalCheckBean> todoResultDataRows = todoResultData.getRows();
                    if (todoResultDataRows != null && !todoResultDataRows.isEmpty()) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        tv_noData.setVisibility(View.GONE);
                        // A full page means another page may exist. For example, 10 rows sets
                        // hasMore to true and 7 rows sets it to false. When the total is an exact
                        // multiple of 10, one extra request returns empty and is handled in the
                        // else branch below.
                        if (todoResultDataRows.size() >= 10) {//一页显示10条数据
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }

                        // For later pages, the rows already shown are copied into a new list,
                        // followed by the new rows, before that list is set on the adapter.
                        if (pageNo > 1) {
                            List<ApprovalCheckBean> resutLit = new ArrayList<>();
                            resutLit.addAll(approvalTodoAdapter.getData());
                            resutLit.addAll(todoResultDataRows);
                            approvalTodoAdapter.setList(resutLit);
                        } else {
                            approvalTodoAdapter.setList(todoResultDataRows);
                        }
                    } else {
                        // An empty later page only stops further paging and keeps the rows already
                        // shown. Only an empty first page shows the no-data view.
                        hasMore = false;
                        if (pageNo <= 1) {
                            approvalTodoAdapter.setList(null);
                            mRecyclerView.setVisibility(View.GONE);
                            tv_noData.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    hasMore = false;
                    if (pageNo <= 1) {
                        approvalTodoAdapter.setList(null);
                        mRecyclerView.setVisibility(View.GONE);
                        tv_noData.setVisibility(View.VISIBLE);
                    }
                }
                // Stops the refresh spinner for both refresh and load-more responses.
                swipe_refreash_layout.setRefreshing(false);
                break;


        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);

        switch (reqcode) {
            case REQ_CODE_MORE:
                // This is the same stale-response check as in doThingsByJsonOk, with the same
                // fall-through into the shared handling.
                if (pageNo == 1) {
                    break;
                }
            case REQ_CODE_TODO:
                swipe_refreash_layout.setRefreshing(false);
                // Rolls back the page so the next load-more asks for the same page again. For
                // example, if page 3 fails, pageNo goes back to 2 and the next getMoreMyCheckList
                // requests page 3.
                if (pageNo > 1) {
                    pageNo = pageNo - 1;
                }
                hasRequest = false;
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void initData() {
        // The adapter only exists after initContent, so calls made before then do nothing.
        if (approvalTodoAdapter != null) {
            // Clears the rows at once so old data is not shown while page 1 reloads.
            approvalTodoAdapter.setList(null);
            pageNo = 1;
            hasMore = true;
            swipe_refreash_layout.setRefreshing(true);
            getMyCheckList();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads from page 1 every time the fragment is shown again.
        if (!hidden) {
            initData();
        }
    }

    /**
     * Binds one approval item: a title, a status label with its colour and icon, the submit time,
     * and, for some process types, a time range and a duration.
     */
    private static final class ApprovalTodoViewHolder extends BaseViewHolder<ApprovalCheckBean> {
        private TextView tv_meeting_name,tv_status,commit_date,tv_time,tv_duration;
        private ImageView iv_state;
        private LinearLayout ll_timeWith,ll_timeQuantum;

        public ApprovalTodoViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
            tv_meeting_name = (TextView) itemView.findViewById(R.id.tv_meeting_name);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            commit_date = (TextView) itemView.findViewById(R.id.commit_date);
            iv_state = (ImageView) itemView.findViewById(R.id.iv_state);//待审批被否通过作废
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            ll_timeWith = (LinearLayout) itemView.findViewById(R.id.ll_timeWith);
            ll_timeQuantum = (LinearLayout) itemView.findViewById(R.id.ll_timeQuantum);
        }

        @Override
        public void setData(ApprovalCheckBean data) {

            // The title joins the user name and the process name with "的".
            tv_meeting_name.setText(data.getUsername()+"的"+data.getProcessname());
            // The default text adds "已" in front of the status text. Status "0" sets the plain
            // text instead, and any status other than "0", "1" or "2" gets the red rejected style.
            tv_status.setText("已"+data.getStatustext());//状态（正常-0、通过-1、挂起-2、驳回-3）
            if (data.getStatus().equals("0")){//待审批
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.yellow02));
                tv_status.setText(data.getStatustext());
                iv_state.setImageResource(R.drawable.daishenpi);
            }else if (data.getStatus().equals("1")){//通过
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.green));
                iv_state.setImageResource(R.drawable.yitongguo);
            }else if (data.getStatus().equals("2")){//挂起
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.violet01));
                iv_state.setImageResource(R.drawable.guaqi);
            }else {//驳回（作废）
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.red02));
                iv_state.setImageResource(R.drawable.yijujue);
            }

            //提交时间
            String starttime = data.getStarttime();
            long longTime;
            try {
                // Parses starttime with the pattern yyyy-MM-dd HH:mm:ss into milliseconds, then
                // formats it as month, day and hour:minute. If parsing fails, commit_date keeps
                // whatever text it had before.
                longTime = VTTimeUtil.getLongTime(starttime, "yyyy-MM-dd HH:mm:ss");
                String strTime = VTTimeUtil.getStrTime(longTime, "M月dd日 HH:mm");
                commit_date.setText(strTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //加班(overtime)
            //请假 (leave )
            //外出 （goOut ）
            //加班、请假、外出
            String processKey = data.getProcesskey();
            // Only the process keys "overtime", "leave" and "goOut" show the time-range and
            // duration rows. All other keys hide them.
            if (processKey.equals("overtime") || processKey.equals("leave") || processKey.equals("goOut")){
                String abstracts = data.getAbstracts();
                if (TextUtils.isEmpty(abstracts)){
                    ll_timeWith.setVisibility(View.GONE);
                    ll_timeQuantum.setVisibility(View.GONE);
                }else if (abstracts.contains("开始时间") && abstracts.contains("结束时间")){
                    ll_timeWith.setVisibility(View.VISIBLE);
                    ll_timeQuantum.setVisibility(View.VISIBLE);
                    // abstracts holds fields separated by "@VITO@", and each field has the form
                    // label：value with a full-width colon. For leave, fields 1 and 2 hold the
                    // start and end and field 3 holds the number of days.
                    String[] split = abstracts.split("@VITO@");
                    if (processKey.equals("leave")){//请假
                        String startTime = split[1].split("：")[1];
                        String endTime = split[2].split("：")[1];
                        // substring(5, length-3) drops the first five and the last three
                        // characters. For a value of the form yyyy-MM-dd HH:mm:ss, this leaves
                        // MM-dd HH:mm.
                        tv_time.setText(startTime.substring(5,(startTime.length()-3)) + " 到 " + endTime.substring(5,(endTime.length()-3)));
                        tv_duration.setText(split[3].split("：")[1] + "天");
                    }else {
                        // For overtime and going out, fields 0 and 1 hold the start and end, and
                        // field 2 holds the number of hours.
                        String startTime = split[0].split("：")[1];
                        String endTime = split[1].split("：")[1];
                        tv_time.setText(startTime.substring(5,(startTime.length()-3)) + " 到 " + endTime.substring(5,(endTime.length()-3)));
                        tv_duration.setText(split[2].split("：")[1] + "小时");
                    }
                }else {
                    ll_timeWith.setVisibility(View.GONE);
                    ll_timeQuantum.setVisibility(View.GONE);
                }
            }else {
                ll_timeWith.setVisibility(View.GONE);
                ll_timeQuantum.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Builds ApprovalTodoViewHolder rows from the adapter_shenhe_item layout and passes both click
     * listeners on to each holder.
     */
    private static final class ApprovalTodoAdapter extends BaseRecyclerViewAdapter<ApprovalCheckBean, ApprovalTodoViewHolder> {

        public ApprovalTodoAdapter(Context context, @Nullable List<ApprovalCheckBean> list) {
            super(context, list);
        }

        @Override
        public ApprovalTodoViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 clickListener2) {

            return new ApprovalTodoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_shenhe_item, parent, false), listener, clickListener2);
        }
    }

}
