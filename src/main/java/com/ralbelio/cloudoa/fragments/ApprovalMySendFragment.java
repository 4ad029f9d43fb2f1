/*
 * Shows a paged list of ApprovalMyCommitBean records, fetched ten rows at a time from
 * Comments.APPROVAL_TODO_MYSELF through a JsonLoader. Results come back in doThingsByJsonOk or
 * doThingsByJsonFail, keyed by request code. Pull-to-refresh, initData or the fragment becoming
 * visible again restarts at page 1. An upward drag that ends with the last row fully visible
 * fetches the next page. The shared fields pageNo, hasMore and hasRequest tie these paths
 * together: a list request sets hasRequest and its callback clears it, and a failed later page
 * rolls pageNo back. Each row can open a detail screen or post a reminder through speedDeal.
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
import com.ralbelio.cloudoa.data.approval.ApprovalMyCommitBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.tim.utils.DensityUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class ApprovalMySendFragment extends BaseFragment {

    /**
     * Request codes passed to JsonLoader and handed back to the callbacks: page-1 loads use
     * REQ_CODE_TODO, later pages use REQ_CODE_MORE, and reminder posts use REQ_CODE_SPEED_DEAL.
     */
    private static final int REQ_CODE_TODO = 2;
    private static final int REQ_CODE_MORE = 3;
    private static final int REQ_CODE_SPEED_DEAL = 5;

    private JsonLoader mJsonLoader;

    private SwipeRefreshLayout swipe_refreash_layout;
    private RecyclerView mRecyclerView;
    private TextView tv_noData;

    private ApprovalTodoAdapter approvalTodoAdapter;

    /**
     * One-based page number sent as pageNo; it is incremented before a load-more request and
     * decremented again if that request fails.
     */
    private int pageNo = 1;
    /**
     * Becomes false once a page returns fewer than ten rows or none; after that, a load-more
     * gesture only shows a toast.
     */
    private boolean hasMore = true;

    /**
     * Y position where the current touch gesture started, set on the first DOWN or MOVE and reset
     * to 0 on UP; 0 means no start point has been captured yet.
     */
    private float startY = 0;
    /**
     * Set on UP when the drag went upward, and consumed by the next scroll-state change.
     */
    private boolean waitShouldLoadMore = false;
    /**
     * True while a list request is in flight, so the scroll listener does not start a second
     * load-more on top of it.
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
        return View.inflate(mContext, R.layout.fg_approval_my_send, null);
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

        // The adapter starts with no data; rows arrive through setList in doThingsByJsonOk.
        approvalTodoAdapter = new ApprovalTodoAdapter(mContext, null);
        approvalTodoAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                ApprovalMyCommitBean approvalMyCommitBean = approvalTodoAdapter
                        .getData().get(position);
                String status = approvalMyCommitBean.getStatus();
                // Status "0" or "2" opens NewsApprovalDetailsFragment and any other status opens
                // NewApprovalFinalDetailsFragment; setData shows the reminder button for the same
                // two statuses.
                if(status.equals("0") || status.equals("2")){
                    NewsApprovalDetailsFragment.startFragment(ApprovalMySendFragment.this, approvalMyCommitBean);
                }else{
                    NewApprovalFinalDetailsFragment.startFragment(ApprovalMySendFragment.this, approvalMyCommitBean);
                }
            }
        });

        // Half a dip converted to pixels gives a hairline divider between rows.
        RecycleViewDivider divider2 = new RecycleViewDivider(mContext,
                LinearLayoutManager.VERTICAL, DensityUtil.dip2px(0.5f),
                ContextCompat.getColor(mContext, R.color.common_divider_color));
        mRecyclerView.addItemDecoration(divider2);

        // The scroll listener casts the layout manager to LinearLayoutManager, so this layout
        // manager must stay linear.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(approvalTodoAdapter);
    }

    @Override
    public void setListener() {
        swipe_refreash_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh resets paging so the response takes the page-1 path and replaces
                // the list instead of appending to it.
                pageNo = 1;
                hasMore = true;
                swipe_refreash_layout.setRefreshing(true);
                getMyselfCommitList();
            }
        });

        // 上滑松手时标记需要加载更多
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Log.i("xljx", "event.getY():" + event.getY() + "  lastY:" + startY);
                        // A negative delta means the finger ended higher than it started, pushing
                        // the content toward its end. For example, down at 600 and up at 400 gives
                        // -200, which sets the flag.
                        if (event.getY() - startY < 0) {
                            waitShouldLoadMore = true;
                        } else {
                            waitShouldLoadMore = false;
                        }
                        startY = 0;
                        break;

                    case MotionEvent.ACTION_DOWN:
                        startY = event.getY();
                        Log.i("xljx", "lastY:" + startY);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // If no DOWN was recorded for this gesture, the first MOVE supplies the
                        // start point.
                        if (startY <= 0) {
                            startY = event.getY();
                        }
                        break;

                    default:
                        break;
                }
                // Returning false leaves the touch to the RecyclerView, so normal scrolling still
                // works.
                return false;
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {

                // Acts only after an upward release, and only when no list request is pending.
                if (waitShouldLoadMore && hasRequest == false) {
                    RecyclerView.LayoutManager layoutManager = recyclerView
                            .getLayoutManager();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                            .findLastCompletelyVisibleItemPosition();
                    // Loads more only when the last item is fully visible; with 25 items that
                    // means position 24 or higher.
                    if (visibleItemCount > 0
                            && lastVisibleItemPosition >= totalItemCount - 1) {
                        if (hasMore) {
                            getMoreMyselfCommitList();
                        } else {
                            ToastShow.toastShort(R.string.datanfo_nomore);
                        }
                    }
                    // The flag is cleared whether or not a load started, so one gesture triggers
                    // at most one check.
                    waitShouldLoadMore = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void getMoreMyselfCommitList() {
        // Incrementing first makes getMyselfCommitList send the next page and choose
        // REQ_CODE_MORE.
        pageNo++;
        getMyselfCommitList();
    }

    private void getMyselfCommitList() {
        // Cleared by either callback for REQ_CODE_TODO, and for REQ_CODE_MORE when pageNo is above
        // 1.
        hasRequest = true;

        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_TODO_MYSELF;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("pageNo", "" + pageNo);
        // The page size of 10 matches the row count that decides hasMore in doThingsByJsonOk.
        requestVo.requestDataMap.put("pageSize", "10");

        // The request code follows pageNo at send time, so the callback knows whether to append or
        // replace.
        mJsonLoader
                .load(requestVo,
                        null,
                        new TypeReference<
                                VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalMyCommitBean>>>() {
                        }, JsonLoader.MethodType.MethodType_Get, pageNo > 1 ? REQ_CODE_MORE : REQ_CODE_TODO);

    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        switch (reqcode) {

            // REQ_CODE_MORE is only sent with pageNo above 1, so pageNo being 1 here means a
            // refresh or initData has reset paging; that response is dropped. Otherwise the case
            // falls through to the shared handling.
            case REQ_CODE_MORE:
                if (pageNo == 1) {
                    break;
                }
            case REQ_CODE_TODO:
                hasRequest = false;
                VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalMyCommitBean>> todoResult = (VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalMyCommitBean>>) re_data;
                VitoListJsonTempBean<ApprovalMyCommitBean> todoResultData = todoResult.getData();
                if (todoResultData != null) {
                    ArrayList<ApprovalMyCommitBean> todoResultDataRows = todoResultData.getRows();
                    if (todoResultDataRows != null && !todoResultDataRows.isEmpty()) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        tv_noData.setVisibility(View.GONE);

                        // A full page of the ten requested rows keeps hasMore true. A shorter
                        // page clears it.
                        if (todoResultDataRows.size() >= 10) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                        // Later pages are appended by copying the current rows and the new rows
                        // into a fresh list; page 1 replaces the list.
                        if (pageNo > 1) {
                            List<ApprovalMyCommitBean> resutLit = new ArrayList<>();
                            resutLit.addAll(approvalTodoAdapter.getData());
                            resutLit.addAll(todoResultDataRows);
                            approvalTodoAdapter.setList(resutLit);
                        } else {
                            approvalTodoAdapter.setList(todoResultDataRows);
                        }
                    } else {
                        // An empty page ends paging. Only on page 1 is the list cleared and the
                        // empty text shown, so rows from earlier pages stay on screen.
                        hasMore = false;
                        if (pageNo <= 1) {
                            approvalTodoAdapter.setList(null);
                            mRecyclerView.setVisibility(View.GONE);
                            tv_noData.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A missing data object is handled the same way as an empty page.
                    hasMore = false;
                    if (pageNo <= 1) {
                        approvalTodoAdapter.setList(null);
                        mRecyclerView.setVisibility(View.GONE);
                        tv_noData.setVisibility(View.VISIBLE);
                    }
                }
                // Stops the refresh spinner for both first and later pages.
                swipe_refreash_layout.setRefreshing(false);
                break;
            case REQ_CODE_SPEED_DEAL:
                // For a reminder response, the server message is shown as a toast whatever it
                // says.
                VitoJsonTemplateBean<String>  vitoJsonTemplateBean = (VitoJsonTemplateBean<String>) re_data;
                ToastShow.toastShort(vitoJsonTemplateBean.getMsg());
                break;

            default:
                break;
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        switch (reqcode) {
            case REQ_CODE_MORE:
                // The same guard as in doThingsByJsonOk drops a load-more failure that arrives
                // after paging was reset to 1.
                if (pageNo == 1) {
                    break;
                }
            case REQ_CODE_TODO:
                swipe_refreash_layout.setRefreshing(false);
                // Rolls back the increment from getMoreMyselfCommitList: if page 3 fails, pageNo
                // goes back to 2 and the next gesture asks for page 3 again.
                if (pageNo > 1) {
                    pageNo--;
                }
                hasRequest = false;
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Binds one ApprovalMyCommitBean to a row: title, status colour and icon, formatted start
     * time, an optional reminder button and, for some process keys, a time range and duration.
     */
    private final class ApprovalTodoViewHolder extends BaseViewHolder<ApprovalMyCommitBean> {

        private TextView tv_meeting_name;
        private TextView tv_status;
        private TextView commit_date;
        private TextView tv_action;
        private ImageView iv_state;
        private LinearLayout ll_timeQuantum;
        private LinearLayout ll_timeWith;
        private TextView tv_time;
        private TextView tv_duration;

        public ApprovalTodoViewHolder(View itemView,
                                      BaseRecyclerViewAdapter.OnItemClickListener listener,
                                      BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);

            tv_meeting_name = (TextView) itemView.findViewById(R.id.tv_meeting_name);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            commit_date = (TextView) itemView.findViewById(R.id.commit_date);
            tv_action = (TextView) itemView.findViewById(R.id.tv_action);
            iv_state = (ImageView) itemView.findViewById(R.id.iv_state);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            ll_timeWith = (LinearLayout) itemView.findViewById(R.id.ll_timeWith);
            ll_timeQuantum = (LinearLayout) itemView.findViewById(R.id.ll_timeQuantum);

        }

        @Override
        public void setData(final ApprovalMyCommitBean data) {
            tv_meeting_name.setText("我的" + data.getProcessname());

            // Every status text gets the 已 prefix first; status "0" then overwrites it with the
            // bare text.
            tv_status.setText("已" + data.getStatustext());
            if (data.getStatus().equals("0")) {
                tv_status.setTextColor(ContextCompat.getColor(itemView
                        .getContext(), R.color.yellow02));
                iv_state.setImageResource(R.drawable.daishenpi);
                tv_status.setText(data.getStatustext());
            } else if (data.getStatus().equals("1")) {
                tv_status.setTextColor(ContextCompat.getColor(itemView
                        .getContext(), R.color.green));
                iv_state.setImageResource(R.drawable.yitongguo);
            } else if (data.getStatus().equals("2")) {
                tv_status.setTextColor(ContextCompat.getColor(itemView
                        .getContext(), R.color.violet01));
                iv_state.setImageResource(R.drawable.guaqi);
            } else {
                tv_status.setTextColor(ContextCompat.getColor(itemView
                        .getContext(), R.color.red02));
                iv_state.setImageResource(R.drawable.yijujue);
            }

            String startTime = data.getStartTime(); //yyyy-MM-dd HH:mm:ss
            try {
                // Reformats the start time from yyyy-MM-dd HH:mm:ss to M月dd日 HH:mm; if parsing
                // fails, commit_date keeps whatever text it already had.
                long longTime = VTTimeUtil.getLongTime(startTime, "yyyy-MM-dd HH:mm:ss");
                String strTime = VTTimeUtil.getStrTime(longTime, "M月dd日 HH:mm");
                commit_date.setText(strTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The reminder button appears only for status "0" or "2" and is hidden otherwise, so a
            // reused row drops it.
            if ("0".equals(data.getStatus()) || "2".equals(data.getStatus())) {
                tv_action.setVisibility(View.VISIBLE);
                tv_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        speedDeal(data.getProcessKey(), data.getAssignee());
                    }
                });
                tv_action.setText("催办" + data.getAssigneename());
            } else {
                tv_action.setVisibility(View.GONE);
            }
            String processKey = data.getProcessKey();

            // Only overtime, leave and goOut records show a time range, and only when their
            // abstract contains both 开始时间 and 结束时间; otherwise both range rows are hidden.
            if (processKey.equals("overtime") || processKey.equals("leave") || processKey.equals("goOut")) {
                String abstracts = data.getAbstracts();
                if (TextUtils.isEmpty(abstracts)) {
                    ll_timeWith.setVisibility(View.GONE);
                    ll_timeQuantum.setVisibility(View.GONE);

                } else {
                    if (abstracts.contains("开始时间") && abstracts.contains("结束时间")) {
                        ll_timeWith.setVisibility(View.VISIBLE);
                        ll_timeQuantum.setVisibility(View.VISIBLE);
                        // The abstract is split on @VITO@ into segments; each segment is then
                        // split on the full-width colon and its second part taken as the value.
                        String[] split = abstracts.split("@VITO@");

                        // For leave, start, end and duration sit at segment indices 1 to 3; for
                        // the other keys they sit at 0 to 2.
                        if (processKey.equals("leave")) {
                            String startTime1 = split[1].split("：")[1];
                            String endTime = split[2].split("：")[1];
                            // substring(5, length-3) trims a yyyy-MM-dd HH:mm:ss value to MM-dd
                            // HH:mm by dropping the year with its dash and the seconds with their
                            // colon.
                            tv_time.setText(startTime1.substring(5, startTime1.length() - 3) + " 到 " + endTime.substring(5, endTime.length() - 3));
                            // The leave duration is shown with 天 appended; the other keys use 小时.
                            tv_duration.setText(split[3].split("：")[1] + "天");
                        } else {
                            String startTime1 = split[0].split("：")[1];
                            String endTime = split[1].split("：")[1];
                            tv_time.setText(startTime1.substring(5, startTime1.length() - 3) + " 到 " + endTime.substring(5, endTime.length() - 3));
                            tv_duration.setText(split[2].split("：")[1] + "小时");
                        }
                    } else {
                        ll_timeWith.setVisibility(View.GONE);
                        ll_timeQuantum.setVisibility(View.GONE);
                    }
                }
            }else {
                ll_timeWith.setVisibility(View.GONE);
                ll_timeQuantum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Supplies ApprovalTodoViewHolder instances, while list storage and click listeners come from
     * BaseRecyclerViewAdapter.
     */
    private final class ApprovalTodoAdapter extends
            BaseRecyclerViewAdapter<ApprovalMyCommitBean, ApprovalTodoViewHolder> {

        public ApprovalTodoAdapter(Context context,
                                   @Nullable List<ApprovalMyCommitBean> list) {
            super(context, list);
        }

        @Override
        public ApprovalTodoViewHolder getViewHolder(ViewGroup parent,
                                                    int viewType, BaseRecyclerViewAdapter.OnItemClickListener listener,
                                                    BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            // Inflates adapter_faqi_item against the parent without attaching it, so the parent's
            // layout params apply and RecyclerView adds the row itself.
            return new ApprovalTodoViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.adapter_faqi_item, parent, false),
                    listener, clickListener2);
        }

    }

    /**
     * Posts processkey and the assignee as checkeds; the reply reaches doThingsByJsonOk as
     * REQ_CODE_SPEED_DEAL, which only toasts its message.
     */
    private void speedDeal(String processkey, String checkeds) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_NOTIFY_DEAL;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("processkey", processkey);
        requestVo.requestDataMap.put("checkeds", checkeds);


        mJsonLoader.load(requestVo,null,new TypeReference<VitoJsonTemplateBean<String>>(){}, JsonLoader.MethodType.MethodType_Post, REQ_CODE_SPEED_DEAL);
    }

    /**
     * Clears the list and reloads page 1 with the spinner showing; it does nothing until
     * initContent has created the adapter.
     */
    public void initData() {
        if (approvalTodoAdapter != null) {
            approvalTodoAdapter.setList(null);
            pageNo = 1;
            hasMore = true;
            swipe_refreash_layout.setRefreshing(true);
            getMyselfCommitList();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, the list is reloaded from page 1.
        if (!hidden) {
            initData();
        }
    }
}
