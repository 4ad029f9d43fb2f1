/*
 * Shows a paged list of approval records copied to the current user, with pull-to-refresh and
 * load-more on an upward swipe that reaches the end of the list. Both actions set pageNo and call
 * getCopyList, which sends a GET for ten rows per page and tags it with a request code.
 * doThingsByJsonOk and doThingsByJsonFail read that code to replace or extend the adapter list and
 * to update pageNo, hasMore and hasRequest. The nested adapter and view holder draw each record
 * and decide which detail screen a tap opens. The list reloads from page 1 each time the fragment
 * becomes visible again.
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
import com.ralbelio.cloudoa.data.approval.ApprovalCopyToBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.tim.utils.DensityUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * The base class supplies mContext, contentView, header and the JSON callbacks, and it calls
 * findViews before initContent and setListener, which need the views found there.
 */
public class ApprovalMyCopyToFragment extends BaseFragment {

    private SwipeRefreshLayout swipe_refreash_layout;
    private RecyclerView mRecyclerView;
    private ApprovalTodoAdapter approvalTodoAdapter;

    /**
     * pageNo is the last page requested; hasMore is false once a page comes back with fewer than
     * ten rows, with no rows or with no data.
     */
    private int pageNo = 1;
    private boolean hasMore = true;
    private TextView tv_noData;
    /**
     * startY is 0 while no gesture is being tracked, so the move handler knows when to take a
     * start point; waitShouldLoadMore is set when the finger lifts above where it started and is
     * used once by the next scroll-state change.
     */
    private float startY = 0;
    private boolean waitShouldLoadMore = false;

    /**
     * The request code tells the callbacks whether the response is a first page (replace the list)
     * or a later page (append to it).
     */
    private static final int REQ_CODE_TODO = 2;
    private static final int REQ_CODE_MORE = 3;
    private JsonLoader mJsonLoader;
    /**
     * Set while a request is in flight so a second swipe cannot start another page load; cleared
     * when the response or failure is handled.
     */
    private boolean hasRequest = false; //是否是分页中

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAddToCurrentFragment(false);
       setSwipeBackEnable(false);
    }

    @Override
    public View getContentView() {
        return View.inflate(mContext, R.layout.fg_approval_my_copy_to, null);
    }

    /*初始化控件*/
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

        // The adapter starts with no list; rows arrive only through setList in the success
        // callback.
        approvalTodoAdapter = new ApprovalTodoAdapter(mContext, null);

        approvalTodoAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Status "0" or "2" opens NewsApprovalDetailsFragment, and any other status opens
                // NewApprovalFinalDetailsFragment. A null status would throw here.
                ApprovalCopyToBean approvalResultBean = approvalTodoAdapter.getData().get(position);
                String status = approvalResultBean.getStatus();
                if (status.equals("0") || status.equals("2")) {
                    NewsApprovalDetailsFragment.startFragment(ApprovalMyCopyToFragment.this, approvalResultBean);
                } else {
                    NewApprovalFinalDetailsFragment.startFragment(ApprovalMyCopyToFragment.this, approvalResultBean);
                }
            }
        });

        // The divider is given a height of 0 dp through DensityUtil.
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtil.dip2px(0),
                ContextCompat.getColor(mContext, R.color.common_divider_color));
        mRecyclerView.addItemDecoration(divider);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(approvalTodoAdapter);
    }

    /*设置监听事件*/
    @Override
    public void setListener() {
        swipe_refreash_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always starts over at page 1 and assumes more pages, so the response
                // is handled as a first page and replaces the list.
                pageNo = 1;
                hasMore = true;
                swipe_refreash_layout.setRefreshing(true);
                getCopyList();
            }
        });




        // The touch listener only records the gesture direction and returns false, so the
        // RecyclerView still receives every event and scrolls as usual.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getY();
                        Log.i("xljx", "lastY:" + startY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // If ACTION_DOWN was not seen (startY still 0), the first move position is
                        // used as the start point instead.
                        if (startY <= 0) {
                            startY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("xljx", "event.getY():" + event.getY() + "  lastY:" + startY);
                        // A negative difference means the finger ended higher than it started,
                        // that is, the user pushed the content upward toward the end of the list.
                        // For example, a start of 800 and an end of 300 gives -500, which marks a
                        // load-more.
                        if (event.getY() - startY < 0) {
                            waitShouldLoadMore = true;
                        } else {
                            waitShouldLoadMore = false;
                        }
                        // Reset so the next gesture takes a fresh start point.
                        startY = 0;
                    default:
                        break;
                }
                return false;
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Runs on each scroll-state change, but only after an upward swipe and only when
                // no request is pending.
                if (waitShouldLoadMore && !hasRequest) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItem = 0, totalItemCount = 0;
                    int visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                    // Loads more only when the last fully visible position is the final item. With
                    // 20 items, the last position must be 19 or more.
                    if (visibleItemCount > 0 && lastVisibleItem >= totalItemCount - 1) {
                        if (hasMore) {
                            getMoreCopyList();
                        } else {
                            ToastShow.toastShort(R.string.datanfo_nomore);
                        }
                    }
                    // Cleared whether or not a load started, so one swipe triggers at most one
                    // check.
                    waitShouldLoadMore = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    private void getMoreCopyList() {
        // pageNo is raised before the request so getCopyList sends the next page number and tags
        // it REQ_CODE_MORE. The failure callback lowers it again.
        pageNo++;
        getCopyList();
    }

    /**
     * Marks a request as pending and asks the server for page pageNo with a fixed page size of 10.
     * The response is parsed into a list wrapper of ApprovalCopyToBean.
     */
    private void getCopyList() {
        hasRequest = true;
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.QUERYCCTOMEPAGE;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("pageNo", pageNo + "");
        requestVo.requestDataMap.put("pageSize", "10");
        // The request code is chosen from pageNo: page 1 gives REQ_CODE_TODO, later pages give
        // REQ_CODE_MORE.
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalCopyToBean>>>() {
                }, JsonLoader.MethodType.MethodType_Get, pageNo > 1 ? REQ_CODE_MORE : REQ_CODE_TODO
        );
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        switch (reqcode) {
            // A load-more response that arrives after a refresh has reset pageNo to 1 is ignored;
            // otherwise the case falls through to the shared handling below.
            case REQ_CODE_MORE:
                if (pageNo == 1) {
                    break;
                }
            // A null re_data would throw at getData; only a parsed response reaches this point.
            case REQ_CODE_TODO:
                hasRequest = false;
                VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalCopyToBean>> todoResult = (VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalCopyToBean>>) re_data;
                VitoListJsonTempBean<ApprovalCopyToBean> todoResultData = todoResult.getData();
                if (todoResultData != null) {
                    ArrayList<ApprovalCopyToBean> todoResultDataRows = todoResultData.getRows();
                    // An empty page ends paging. The list is cleared and the no-data text is shown
                    // only on page 1, so rows loaded earlier stay on screen for later pages.
                    if (todoResultDataRows == null || todoResultDataRows.isEmpty()) {
                        hasMore = false;
                        if (pageNo <= 1) {
                            approvalTodoAdapter.setList(null);
                            mRecyclerView.setVisibility(View.GONE);
                            tv_noData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        tv_noData.setVisibility(View.GONE);
                        // A full page of ten rows means another page may exist. With 10 rows
                        // hasMore becomes true; with 7 rows it becomes false.
                        if (todoResultDataRows.size() >= 10) {
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                        // Later pages are appended: a new list is built from the current adapter
                        // data followed by the new rows, and it replaces the adapter's list.
                        if (pageNo > 1) {
                            List<ApprovalCopyToBean> resutLit = new ArrayList<>();
                            resutLit.addAll(approvalTodoAdapter.getData());
                            resutLit.addAll(todoResultDataRows);
                            approvalTodoAdapter.setList(resutLit);
                        } else {
                            approvalTodoAdapter.setList(todoResultDataRows);
                        }
                    }
                } else {
                    // A response with no data section is treated like an empty page.
                    hasMore = false;
                    if (pageNo <= 1) {
                        approvalTodoAdapter.setList(null);
                        mRecyclerView.setVisibility(View.GONE);
                        tv_noData.setVisibility(View.VISIBLE);
                    }
                }
                swipe_refreash_layout.setRefreshing(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        switch (reqcode) {
            // Failure uses the same rule as success: a stale load-more failure after a reset to
            // page 1 is ignored.
            case REQ_CODE_MORE:
                if (pageNo == 1) {
                    break;
                }
            case REQ_CODE_TODO:
                swipe_refreash_layout.setRefreshing(false);
                // Stepping pageNo back means the next swipe asks for the same page again, not the
                // one after it.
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

    /*加载数据*/
    public void initData() {
        // The adapter exists only after initContent has run, so a call before the views are set up
        // does nothing. Otherwise it clears the list and reloads from page 1.
        if (approvalTodoAdapter != null) {
            approvalTodoAdapter.setList(null);
            pageNo = 1;
            hasMore = true;
            swipe_refreash_layout.setRefreshing(true);
            getCopyList();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The data is reloaded every time the fragment is shown again after being hidden.
        if (!hidden) {
            initData();
        }
    }

    /**
     * Binds ApprovalCopyToBean rows to adapter_shenhe_item views and passes the click listeners to
     * each holder.
     */
    private static final class ApprovalTodoAdapter extends BaseRecyclerViewAdapter<ApprovalCopyToBean, ApprovalTodoViewHolder> {

        public ApprovalTodoAdapter(Context context, @Nullable List<ApprovalCopyToBean> list) {
            super(context, list);
        }

        @Override
        public ApprovalTodoViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener,
                                                    OnItemClickListener2 clickListener2) {
            return new ApprovalTodoViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.adapter_shenhe_item, parent, false), listener, clickListener2);
        }
    }

    /**
     * Shows the title, status text and colour, status image, formatted start time and, for some
     * process types, a time range with its length.
     */
    private static final class ApprovalTodoViewHolder extends BaseViewHolder<ApprovalCopyToBean> {

        private TextView tv_meeting_name, tv_status;
        private TextView commit_date;
        private ImageView iv_state;

        private TextView tv_time, tv_duration;

        private LinearLayout ll_timeWith, ll_timeQuantum;

        public ApprovalTodoViewHolder(View itemView, OnItemClickListener listener, OnItemClickListener2 listener2) {
            super(itemView, listener, listener2);
            tv_meeting_name = (TextView) itemView.findViewById(R.id.tv_meeting_name);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            commit_date = (TextView) itemView.findViewById(R.id.commit_date);
            iv_state = (ImageView) itemView.findViewById(R.id.iv_state);

            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            ll_timeWith = (LinearLayout) itemView.findViewById(R.id.ll_timeWith);
            ll_timeQuantum = (LinearLayout) itemView.findViewById(R.id.ll_timeQuantum);

        }

        @Override
        public void setData(ApprovalCopyToBean resultListData) {
            // The title joins the start user and the process name. The status text gets a "已"
            // prefix by default and is replaced without that prefix when the status is "0".
            tv_meeting_name.setText(resultListData.getStartuser() + "的" + resultListData.getProcessname());
            tv_status.setText("已" + resultListData.getStatustext());

            // Statuses "0", "1" and "2" each get their own colour and image; any other value,
            // including an unknown one, gets red02 and yijujue.
            if (resultListData.getStatus().equals("0")) {
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.yellow02));

                tv_status.setText(resultListData.getStatustext());
                iv_state.setImageResource(R.drawable.daishenpi);

            } else if (resultListData.getStatus().equals("1")) {
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.green));
                iv_state.setImageResource(R.drawable.yitongguo);
            } else if (resultListData.getStatus().equals("2")) {
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.violet01));
                iv_state.setImageResource(R.drawable.guaqi);
            } else {
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.red02));
                iv_state.setImageResource(R.drawable.yijujue);
            }

            /*日期换算 传入毫秒数*/
            String starttime = resultListData.getStarttime();
            try {
                // The start time is parsed with the full date-time pattern and shown as month,
                // day, hour and minute. If parsing fails, the stack trace is printed and
                // commit_date keeps its previous text, which a recycled view may still show.
                long longTime = VTTimeUtil.getLongTime(starttime, "yyyy-MM-dd HH:mm:ss");
                String strTime = VTTimeUtil.getStrTime(longTime, "M月dd日 HH:mm");

                commit_date.setText(strTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            /*时间区间*/
            String processKey = resultListData.getProcesskey();

            // Only the "overtime", "leave" and "goOut" process keys can show the time rows; a null
            // process key would throw here.
            if (processKey.equals("overtime") || processKey.equals("leave") || processKey.equals("goOut")) {
                String abstracts = resultListData.getAbstracts();

                if (TextUtils.isEmpty(abstracts)) {
                    ll_timeWith.setVisibility(View.GONE);
                    ll_timeQuantum.setVisibility(View.GONE);
                } else {

                    // Both time labels must be in the abstract text, or else both time rows are
                    // hidden.
                    if (abstracts.contains("开始时间") && abstracts.contains("结束时间")) {
                        ll_timeWith.setVisibility(View.VISIBLE);
                        ll_timeQuantum.setVisibility(View.VISIBLE);

                        // The abstract is split into fields on "@VITO@". Each field is then split
                        // on the full-width colon "：" and its second part is taken as the value.
                        String[] split = abstracts.split("@VITO@");


                        if (processKey.equals("leave")) {

                            // For "leave", fields 1 and 2 hold the start and end times and field 3
                            // holds a count shown with "天". Fewer fields, or a field with no
                            // full-width colon, throw an index exception.
                            String startTime = split[1].split("：")[1];
                            String endTime = split[2].split("：")[1];
                            // substring(5, length - 3) drops the first five and last three
                            // characters. For a value shaped like yyyy-MM-dd HH:mm:ss, this leaves
                            // MM-dd HH:mm.
                            tv_time.setText(startTime.substring(5, startTime.length() - 3) + " 到 " + endTime.substring(5, endTime.length() - 3));

                            tv_duration.setText(split[3].split("：")[1] + "天");

                        } else {
                            // For "overtime" and "goOut", the fields come one position earlier: 0
                            // and 1 hold the times, and field 2 holds the length shown with "小时".
                            String startTime = split[0].split("：")[1];
                            String endTime = split[1].split("：")[1];
                            tv_time.setText(startTime.substring(5, startTime.length() - 3) + " 到 " + endTime.substring(5, endTime.length() - 3));

                            tv_duration.setText(split[2].split("：")[1] + "小时");
                        }


                    } else {
                        ll_timeWith.setVisibility(View.GONE);
                        ll_timeQuantum.setVisibility(View.GONE);
                    }


                }
            } else {
                ll_timeWith.setVisibility(View.GONE);
                ll_timeQuantum.setVisibility(View.GONE);
            }
        }
    }

}
