/*
 * Shows a paged list of pending approval items fetched from the server, with pull-to-refresh,
 * load-more when an upward swipe ends at the bottom, and agree and refuse buttons on some rows.
 * initContent builds the JsonLoader and the adapter, and wires the adapter's SpeedyEvent callbacks
 * to agree and refuse. setListener installs the refresh, touch and scroll handlers, which call
 * getTodoList. JsonLoader reports each response to doThingsByJsonOk or doThingsByJsonFail under
 * the request code passed in, and those methods update the list and the shared paging fields
 * pageNo, hasMore and hasRequest. A successful agree or refuse reloads page 1 and notifies the
 * RefreshEvent, and the list also reloads from page 1 each time the fragment is shown again.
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
import com.ralbelio.cloudoa.data.approval.ApprovalTodoBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.tim.utils.DensityUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class ApprovalWaitDoFragment extends BaseFragment {

    private SwipeRefreshLayout swipe_refreash_layout;
    private RecyclerView mRecyclerView;
    private JsonLoader mJsonLoader;
    /**
     * Request codes route each JsonLoader response to its branch in doThingsByJsonOk and
     * doThingsByJsonFail. Page 1 always goes out as REQ_CODE_TODO and later pages as
     * REQ_CODE_MORE.
     */
    private static final int REQ_CODE_TODO = 2;
    private static final int REQ_CODE_AGREE = 3;
    private static final int REQ_CODE_REFUSE = 4;
    private static final int REQ_CODE_MORE = 5;
    private ApprovalTodoAdapter approvalTodoAdapter;
    /**
     * 1-based page sent to the server. It is raised before a load-more request and lowered by one
     * when that request fails. It is reset to 1 by a refresh, by initData and by a successful
     * agree or refuse.
     */
    private int pageNo = 1;
    private TextView tv_noData;
    /**
     * Set from the size of the last page: a full page of 10 rows keeps it true, and a shorter or
     * empty page makes it false, after which reaching the end only shows a toast.
     */
    private boolean hasMore = true;
    private RefreshEvent mRefreshEvent;
    /**
     * Y of the current gesture's first recorded point; 0 means no point has been recorded yet.
     */
    private float startY = 0;
    /**
     * Armed when a finger is lifted above where it went down, and consumed by the next scroll
     * state change.
     */
    private boolean waitShouldLoadMore = false;
    /**
     * True while a list, agree or refuse request is in flight; load-more is not started while it
     * is set.
     */
    private boolean hasRequest = false;

    /**
     * Row buttons call these, and the fragment's implementation shows the wait dialog before
     * sending the request.
     */
    public interface SpeedyEvent {
        public void agreeApproval(ApprovalTodoBean data);

        public void refuseApproval(ApprovalTodoBean data);
    }

    /**
     * Invoked after a successful agree or refuse.
     */
    public interface RefreshEvent {
        void refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAddToCurrentFragment(false);
        setSwipeBackEnable(false);
    }

    @Override
    public View getContentView() {
        return View.inflate(mContext, R.layout.fg_approval_wait_do, null);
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
        // The adapter starts with no rows; they arrive from the first getTodoList response.
        approvalTodoAdapter = new ApprovalTodoAdapter(mContext, null, new SpeedyEvent() {
            @Override
            public void agreeApproval(ApprovalTodoBean data) {
                showWaitDialog();
                agree(data);
            }

            @Override
            public void refuseApproval(ApprovalTodoBean data) {
                showWaitDialog();
                refuse(data);
            }
        });
        approvalTodoAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                // The position indexes the adapter's current list, which each list response
                // replaces through setList.
                ApprovalTodoBean approvalTodoBean = approvalTodoAdapter.getData().get(position);
                NewsApprovalDetailsFragment.startFragment(ApprovalWaitDoFragment.this, approvalTodoBean);
            }
        });
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtil.dip2px(0), ContextCompat.getColor(mContext, R.color.common_divider_color));//禁用
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(approvalTodoAdapter);
    }

    @Override
    public void setListener() {
        swipe_refreash_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the page to 1 makes the response replace the list instead of appending
                // to it.
                pageNo = 1;
                hasMore = true;
                swipe_refreash_layout.setRefreshing(true);
                getTodoList();
            }
        });
        // Tracks only the vertical direction of a gesture, so the scroll listener knows whether
        // the user swiped toward the end of the list.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getY();
                        Log.i("xljx", "lastY:" + startY);
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("xljx", "event.getY():" + event.getY() + "  lastY:" + startY);
                        // Example: down at y=800 and up at y=500 gives -300, so load-more is
                        // armed; lifting below the start point disarms it.
                        if ((event.getY() - startY) < 0) {
                            waitShouldLoadMore = true;
                        } else {
                            waitShouldLoadMore = false;
                        }
                        startY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // If no down was recorded, for instance after the previous up reset startY
                        // to 0, the first move supplies the start point.
                        if (startY <= 0) {
                            startY = event.getY();
                        }
                        break;
                    default:
                }
                // Returning false leaves the event to RecyclerView, so normal scrolling still
                // works.
                return false;
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Runs on every scroll state change, but only acts when an upward swipe armed it
                // and no request is pending.
                if (waitShouldLoadMore && !hasRequest) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                    // Example: with 10 items loaded, the last completely visible position must be
                    // at least 9 before the next page is fetched.
                    if (visibleItemCount > 0 && lastVisibleItemPosition >= totalItemCount - 1) {//最后一项可见
                        if (hasMore) {
                            getMoreTodoList();
                        } else {
                            ToastShow.toastShort(R.string.datanfo_nomore);
                        }
                    }
                    // Cleared whether or not a request went out, so each upward release causes at
                    // most one end-of-list check.
                    waitShouldLoadMore = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * The increment comes first, so getTodoList sends the new page under REQ_CODE_MORE; a failure
     * handled in doThingsByJsonFail undoes it.
     */
    private void getMoreTodoList() {
        pageNo++;
        getTodoList();
    }

    /**
     * Sets hasRequest before sending; a list, agree or refuse response or failure clears it.
     */
    private void getTodoList() {
        hasRequest = true;
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_TODO_WAIT;
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("pageNo", pageNo + "");
        // The page size of 10 matches the threshold of 10 rows that doThingsByJsonOk uses to set
        // hasMore.
        requestVo.requestDataMap.put("pageSize", "10");
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalTodoBean>>>() {
        }, JsonLoader.MethodType.MethodType_Get, pageNo > 1 ? REQ_CODE_MORE : REQ_CODE_TODO);
    }

    /**
     * Sends the item's businessId and taskId as a GET. The result comes back under REQ_CODE_AGREE,
     * where a success reloads the list.
     */
    private void agree(ApprovalTodoBean data) {
        hasRequest = true;
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.FASTERCOMMIT;
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("businessId", data.getBusinessId());
        requestVo.requestDataMap.put("taskId", data.getTaskId());
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean>() {
        }, JsonLoader.MethodType.MethodType_Get, REQ_CODE_AGREE);
    }

    /**
     * Same parameters as agree but to the FASTEREND address. The result is handled under
     * REQ_CODE_REFUSE.
     */
    private void refuse(ApprovalTodoBean data) {
        hasRequest = true;
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.FASTEREND;
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("businessId", data.getBusinessId());
        requestVo.requestDataMap.put("taskId", data.getTaskId());
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean>() {
        }, JsonLoader.MethodType.MethodType_Get, REQ_CODE_REFUSE);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        switch (reqcode) {
            // A load-more response that arrives when pageNo is already 1 means a refresh reset the
            // paging while that page was loading. It is dropped so it is not appended to the fresh
            // first page. Otherwise it falls through into the shared list handling.
            case REQ_CODE_MORE:
                if (pageNo == 1) {
                    break;
                }
            case REQ_CODE_TODO:
                hasRequest = false;
                VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalTodoBean>> todoResult = (VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalTodoBean>>) re_data;
                VitoListJsonTempBean<ApprovalTodoBean> todoResultData = todoResult.getData();
                if (todoResultData != null) {
                    ArrayList<ApprovalTodoBean> todoResultDataRows = todoResultData.getRows();
                    if (todoResultDataRows != null && !todoResultDataRows.isEmpty()) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        tv_noData.setVisibility(View.GONE);
                        // Example: 10 rows means more pages may exist; 7 rows means this was the
                        // last page.
                        if (todoResultDataRows.size() >= 10) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                        // A later page is appended by building a new list of the rows already
                        // shown followed by the new rows.
                        if (pageNo > 1) {
                            List<ApprovalTodoBean> resutLit = new ArrayList<>();
                            resutLit.addAll(approvalTodoAdapter.getData());
                            resutLit.addAll(todoResultDataRows);
                            approvalTodoAdapter.setList(resutLit);
                        } else {
                            approvalTodoAdapter.setList(todoResultDataRows);
                        }
                    } else {
                        // An empty later page keeps the rows already shown. Only an empty first
                        // page clears the list and shows the no-data text.
                        if (pageNo <= 1) {
                            approvalTodoAdapter.setList(null);
                            mRecyclerView.setVisibility(View.GONE);
                            tv_noData.setVisibility(View.VISIBLE);
                        }
                        hasMore = false;
                    }
                } else {
                    // A response with no data body is treated like an empty page.
                    hasMore = false;
                    if (pageNo <= 1) {
                        approvalTodoAdapter.setList(null);
                        mRecyclerView.setVisibility(View.GONE);
                        tv_noData.setVisibility(View.VISIBLE);
                    }
                }
                swipe_refreash_layout.setRefreshing(false);
                break;
            case REQ_CODE_AGREE:
            case REQ_CODE_REFUSE:
                hideWaitDialog();
                hasRequest = false;
                VitoJsonTemplateBean vitoJsonTemplateBean = (VitoJsonTemplateBean) re_data;
                // Only code 0 counts as success. Any other result just hides the dialog and clears
                // the request flag.
                if (vitoJsonTemplateBean != null && vitoJsonTemplateBean.getCode() == 0) {
                    pageNo = 1;
                    hasMore = true;
                    swipe_refreash_layout.setRefreshing(true);
                    // Reloads from page 1 so the list matches the server after the action.
                    getTodoList();
                    ToastShow.toastShort("操作成功");
                    if (mRefreshEvent != null) {
                        mRefreshEvent.refresh();
                    }
                }
                break;
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        // The wait dialog is hidden for every request code. Only a failed list request resets the
        // refresh spinner; failed list, agree and refuse requests clear the request flag.
        hideWaitDialog();
        switch (reqcode) {
            case REQ_CODE_MORE:
                if (pageNo == 1) {
                    break;
                }
            case REQ_CODE_TODO:
                swipe_refreash_layout.setRefreshing(false);
                // Undoes the increment made by getMoreTodoList, so the next load-more asks for the
                // same page again.
                if (pageNo > 1) {
                    pageNo--;
                }
                hasRequest = false;
                break;
            case REQ_CODE_AGREE:
            case REQ_CODE_REFUSE:
                hasRequest = false;
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Passes the fragment's SpeedyEvent to every view holder it creates, so row buttons reach the
     * fragment.
     */
    private static final class ApprovalTodoAdapter extends BaseRecyclerViewAdapter<ApprovalTodoBean, ApprovalTodoViewHolder> {

        private SpeedyEvent mSpeedyEvent;

        public ApprovalTodoAdapter(Context context, @Nullable List<ApprovalTodoBean> list, SpeedyEvent speedyEvent) {
            super(context, list);
            mSpeedyEvent = speedyEvent;
        }

        @Override
        public ApprovalTodoViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 clickListener2) {
            return new ApprovalTodoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_daiban_item, parent, false), listener, clickListener2, mSpeedyEvent);
        }
    }

    /**
     * Binds one pending item. It shows start and end times and the agree and refuse buttons only
     * for certain process types whose abstract text can be parsed; every other row shows the
     * details view instead.
     */
    private static final class ApprovalTodoViewHolder extends BaseViewHolder<ApprovalTodoBean> {
        private ImageView iv_icon;
        private TextView tv_meeting_name;
        private TextView tv_time;
        private TextView commit_date;
        private TextView tv_duration;
        private TextView tv_details;
        private TextView tv_refuse;
        private TextView tv_agree;
        private LinearLayout ll_timeWith;
        private LinearLayout ll_timeQuantum;
        private SpeedyEvent mSpeedyEvent;

        public ApprovalTodoViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2, SpeedyEvent speedyEvent) {
            super(itemView, listener, clickListener2);
            mSpeedyEvent = speedyEvent;
            commit_date = (TextView) itemView.findViewById(R.id.commit_date);
            iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tv_meeting_name = (TextView) itemView.findViewById(R.id.tv_meeting_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            tv_details = (TextView) itemView.findViewById(R.id.tv_details);
            tv_refuse = (TextView) itemView.findViewById(R.id.tv_refuse);
            tv_agree = (TextView) itemView.findViewById(R.id.tv_agree);
            ll_timeWith = (LinearLayout) itemView.findViewById(R.id.ll_timeWith);
            ll_timeQuantum = (LinearLayout) itemView.findViewById(R.id.ll_timeQuantum);
        }

        @Override
        public void setData(ApprovalTodoBean data) {
            // The row title joins the creator and the business name with a literal character
            // between them.
            tv_meeting_name.setText(data.getCreateUser() + "的" + data.getBusinessName());
            String createTime = data.getCreateTime();
            try {
                // createTime is parsed with the pattern yyyy-MM-dd HH:mm:ss and reformatted for
                // display. On a ParseException the date text is left unchanged.
                long longTime = VTTimeUtil.getLongTime(createTime, "yyyy-MM-dd HH:mm:ss");
                String strTime = VTTimeUtil.getStrTime(longTime, "M月dd日 HH:mm");
                commit_date.setText(strTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Status values "0", "1" and "2" each select their own icon, and any other value
            // selects the fourth icon.
            if (data.getStatus().equals("0")) {
                iv_icon.setImageResource(R.drawable.daishenpi);
            }else if(data.getStatus().equals("1")){
                iv_icon.setImageResource(R.drawable.yitongguo);
            }else if(data.getStatus().equals("2")){
                iv_icon.setImageResource(R.drawable.guaqi);
            }else{
                iv_icon.setImageResource(R.drawable.yijujue);
            }
            String processKey = data.getProcessKey();
            // Only these three process keys can show the time block and the quick buttons; every
            // other key gets the details view.
            if (processKey.equals("overtime") || processKey.equals("leave") || processKey.equals("goOut")) {
                String abstracts = data.getAbstracts();
                if (TextUtils.isEmpty(abstracts)) {
                    ll_timeWith.setVisibility(View.GONE);
                    ll_timeQuantum.setVisibility(View.GONE);
                    tv_details.setVisibility(View.VISIBLE);
                    tv_refuse.setVisibility(View.GONE);
                    tv_agree.setVisibility(View.GONE);
                } else if (abstracts.contains("开始时间") && abstracts.contains("结束时间")) {
                    ll_timeWith.setVisibility(View.VISIBLE);
                    ll_timeQuantum.setVisibility(View.VISIBLE);
                    tv_details.setVisibility(View.GONE);
                    tv_refuse.setVisibility(View.VISIBLE);
                    tv_agree.setVisibility(View.VISIBLE);
                    // The abstract is split into segments on "@VITO@", and each segment is split
                    // on a full-width colon, taking the part after it. For "leave" the start, end
                    // and duration segments sit at indexes 1 to 3; for the other two keys they sit
                    // at 0 to 2, and the duration gets a different unit suffix.
                    String[] split = abstracts.split("@VITO@");
                    if(processKey.equals("leave")){
                        String startTime = split[1].split("：")[1];
                        String endTime = split[2].split("：")[1];
                        // substring(5, length - 3) drops the first five and the last three
                        // characters, so a value shaped like yyyy-MM-dd HH:mm:ss is shown as MM-dd
                        // HH:mm.
                        tv_time.setText(startTime.substring(5, startTime.length() - 3) + " 到 " + endTime.substring(5, endTime.length() - 3));
                        tv_duration.setText(split[3].split("：")[1] + "天");
                    }else {
                        String startTime = split[0].split("：")[1];
                        String endTime = split[1].split("：")[1];
                        tv_time.setText(startTime.substring(5, startTime.length() - 3) + " 到 " + endTime.substring(5, endTime.length() - 3));
                        tv_duration.setText(split[2].split("：")[1] + "小时");
                    }

                } else {
                    ll_timeWith.setVisibility(View.GONE);
                    ll_timeQuantum.setVisibility(View.GONE);
                    tv_details.setVisibility(View.VISIBLE);
                    tv_refuse.setVisibility(View.GONE);
                    tv_agree.setVisibility(View.GONE);
                }
            } else {
                ll_timeWith.setVisibility(View.GONE);
                ll_timeQuantum.setVisibility(View.GONE);
                tv_details.setVisibility(View.VISIBLE);
                tv_refuse.setVisibility(View.GONE);
                tv_agree.setVisibility(View.GONE);
            }
            // The listeners are set on every bind, replacing those of the previously bound item,
            // so a recycled row's buttons act on its current data.
            tv_refuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSpeedyEvent.refuseApproval(data);
                }
            });
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSpeedyEvent.agreeApproval(data);
                }
            });
        }
    }

    /**
     * The registered listener is called from doThingsByJsonOk after a successful agree or refuse.
     */
    public void setmRefreshEvent(RefreshEvent mRefreshEvent) {
        this.mRefreshEvent = mRefreshEvent;
    }

    /**
     * Does nothing until initContent has created the adapter. Otherwise it clears the rows, resets
     * paging and shows the spinner while page 1 reloads.
     */
    public void initData() {
        if (approvalTodoAdapter != null) {
            approvalTodoAdapter.setList(null);
            pageNo = 1;
            hasMore = true;
            swipe_refreash_layout.setRefreshing(true);
            getTodoList();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again the list is reloaded from page 1.
        if (!hidden) {
            initData();
        }
    }
}
