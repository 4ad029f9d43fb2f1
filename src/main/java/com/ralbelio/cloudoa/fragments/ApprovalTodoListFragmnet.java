/*
 * Shows three paged approval lists on one screen, each loaded from its own endpoint. Three tab
 * buttons switch which FrameLayout container is visible, and a badge shows a pending count. Every
 * request goes through one JsonLoader tagged with a request code, and doThingsByJsonOk and
 * doThingsByJsonFail switch on that code to update the matching adapter, paging flags and refresh
 * spinner. Each list has its own pageNo, hasMore, hasRequest and waitShouldLoadMore fields: a
 * reload sets page 1 and replaces the rows, while load-more increments the page and appends.
 * refreashPage reloads the count and all three lists at once.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.approval.ApprovalCheckBean;
import com.ralbelio.cloudoa.data.approval.ApprovalCountBean;
import com.ralbelio.cloudoa.data.approval.ApprovalMyCommitBean;
import com.ralbelio.cloudoa.data.approval.ApprovalTodoBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.tim.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class ApprovalTodoListFragmnet extends BaseFragment {
    private RelativeLayout rl_btn_todo;
    private RelativeLayout rl_btn_myself;
    private RelativeLayout rl_btn_approval;
    private FrameLayout fl_container_01;
    private FrameLayout fl_container_02;
    private FrameLayout fl_container_03;
    private Bundle arguments;
    /**
     * Badge for the count from the REQ_CODE_COUNT reply; it is hidden when the count is zero or
     * below and while refreashPage waits for a new count.
     */
    private TextView mCountTextView;
    private SwipeRefreshLayout swipe_refreash_layout;
    private RecyclerView mRecyclerView;
    /**
     * Adapter for the first list; its rows are replaced or extended only in the REQ_CODE_TODO
     * branch of doThingsByJsonOk.
     */
    private ApprovalTodoAdapter approvalTodoAdapter;
    /**
     * Single loader shared by every request in this class; only the request code passed to load
     * tells the callbacks which list a reply belongs to.
     */
    private JsonLoader mJsonLoader;
    private SwipeRefreshLayout swipe_refreash_layout2;
    private RecyclerView mRecyclerView2;
    /**
     * Adapter for the second list; only its view holder shows an action button that calls
     * speedDeal.
     */
    private ApprovalTodoAdapter2 approvalTodoAdapter2;
    private SwipeRefreshLayout swipe_refreash_layout3;
    private RecyclerView mRecyclerView3;
    private ApprovalTodoAdapter3 approvalTodoAdapter3;

    /**
     * Request codes are passed to each mJsonLoader.load call and switched on in both callbacks, so
     * each value must stay distinct or a reply would update the wrong list.
     */
    private final static int REQ_CODE_COUNT = 1;
    private final static int REQ_CODE_TODO = 2;
    private final static int REQ_CODE_MYSELF = 3;
    private final static int REQ_CODE_CHECK = 4;
    /**
     * The reply for this code is handled only on success; a failed call falls into the default
     * branch of doThingsByJsonFail and nothing on screen changes.
     */
    private final static int REQ_CODE_SPEED_DEAL = 5;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the fragment's argument Bundle when it attaches, before any of the view setup
        // methods run.
        arguments = getArguments();
    }

    @Override
    public View getContentView() {
        // Inflates with a null root, so the layout's root view gets no layout params from a parent
        // at inflate time.
        return LayoutInflater.from(mContext).inflate(R.layout.layout_approval_todo,null);
    }

    @Override
    public void findViews() {

        rl_btn_todo = contentView.findViewById(R.id.rl_btn_todo);
        rl_btn_myself = contentView.findViewById(R.id.rl_btn_myself);
        rl_btn_approval = contentView.findViewById(R.id.rl_btn_approval);
        mCountTextView = contentView.findViewById(R.id.tv_todo_count_flag);
        mRecyclerView = contentView.findViewById(R.id.recycler_view);
        // The second and third RecyclerViews are looked up through containerView, while the other
        // views use contentView.
        mRecyclerView2 = containerView.findViewById(R.id.recycler_view2);
        mRecyclerView3 = containerView.findViewById(R.id.recycler_view3);
        swipe_refreash_layout = contentView.findViewById(R.id.swipe_refreash_layout);
        swipe_refreash_layout2 = contentView.findViewById(R.id.swipe_refreash_layout2);
        swipe_refreash_layout3 = contentView.findViewById(R.id.swipe_refreash_layout3);
        fl_container_01 = contentView.findViewById(R.id.fl_container_01);
        fl_container_02 = contentView.findViewById(R.id.fl_container_02);
        fl_container_03 = contentView.findViewById(R.id.fl_container_03);

        // Starting state matches what a click on rl_btn_todo produces: first container visible and
        // its button highlighted, the other two hidden and transparent.
        fl_container_01.setVisibility(View.VISIBLE);
        fl_container_02.setVisibility(View.GONE);
        fl_container_03.setVisibility(View.GONE);

        rl_btn_todo.setBackgroundColor(ContextCompat.getColor(mContext,R.color.common_divider_color));
        rl_btn_myself.setBackgroundColor(ContextCompat.getColor(mContext,android.R.color.transparent));
        rl_btn_approval.setBackgroundColor(ContextCompat.getColor(mContext,android.R.color.transparent));
    }

    @Override
    public void initHeader() {
        // Sets a fixed screen title; it stays the same whichever tab is selected.
        header.setTitle("待我审批");//待办
    }

    @Override
    public void initContent() {
        // Created with no data; rows arrive later through setList in doThingsByJsonOk.
        approvalTodoAdapter = new ApprovalTodoAdapter(mContext,null);
        approvalTodoAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {

            @Override
            public void itemClick(int position) {
                // position indexes the adapter's current list, which includes every appended page,
                // so a row on page 3 is still found by its absolute position.
                ApprovalTodoBean approvalTodoBean = approvalTodoAdapter.getData().get(position);
                ApprovalDetailsFragment.startFragment(ApprovalTodoListFragmnet.this,approvalTodoBean);
            }
        });

        // Half a density-independent pixel is converted to pixels so the divider stays thin on
        // every screen density.
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL,
                DensityUtil.dip2px(0.5f),
                ContextCompat.getColor(mContext,R.color.common_divider_color));
        mRecyclerView.addItemDecoration(divider);

        // The LinearLayoutManager set here is what the scroll listener later casts to when it
        // looks up the last fully visible row.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(approvalTodoAdapter);



        // Second list, built the same way as the first but with its own click routing by status.
        approvalTodoAdapter2 = new ApprovalTodoAdapter2(mContext,null);
        approvalTodoAdapter2.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                ApprovalMyCommitBean approvalMyCommitBean = approvalTodoAdapter2.getData().get(position);
                String status = approvalMyCommitBean.getStatus();
                // Rows with status "0" or "2" open ApprovalDetailsFragment; any other status opens
                // ApprovalFinalDetailsFragment. getStatus() is dereferenced, so each row needs a
                // non-null status here.
                if (status.equals("0") || status.equals("2")) {
                    ApprovalDetailsFragment.startFragment(ApprovalTodoListFragmnet.this,approvalMyCommitBean);
                } else {
                    ApprovalFinalDetailsFragment.startFragment(ApprovalTodoListFragmnet.this,approvalMyCommitBean);
                }
            }
        });
        RecycleViewDivider divider2 = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL,
                DensityUtil.dip2px(0.5f),
                ContextCompat.getColor(mContext,R.color.common_divider_color));
        mRecyclerView2.addItemDecoration(divider2);
        mRecyclerView2.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView2.setAdapter(approvalTodoAdapter2);



        // Third list; its click routing uses the same status split as the second list.
        approvalTodoAdapter3 = new ApprovalTodoAdapter3(mContext,null);
        approvalTodoAdapter3.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {

            @Override
            public void itemClick(int position) {
                ApprovalCheckBean approvalCheckBean = approvalTodoAdapter3.getData().get(position);
                String status = approvalCheckBean.getStatus();
                if (status.equals("0") || status.equals("2")) {
                    ApprovalDetailsFragment.startFragment(ApprovalTodoListFragmnet.this,approvalCheckBean);
                } else {
                    ApprovalFinalDetailsFragment.startFragment(ApprovalTodoListFragmnet.this,approvalCheckBean);
                }
            }
        });
        RecycleViewDivider divider3 = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL,
                DensityUtil.dip2px(0.5f),
                ContextCompat.getColor(mContext,R.color.common_divider_color));
        mRecyclerView3.addItemDecoration(divider3);
        mRecyclerView3.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView3.setAdapter(approvalTodoAdapter3);



        // Passes this fragment to the loader; replies come back through doThingsByJsonOk and
        // doThingsByJsonFail with the request code given to each load.
        mJsonLoader = new JsonLoader(mContext,this);


    }

    @Override
    public void setListener() {
        // Each tab button shows its own container, highlights itself, clears the other two and
        // reloads its list from page 1, so the reload replaces the list instead of appending to it.
        rl_btn_todo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fl_container_01.setVisibility(View.VISIBLE);
                fl_container_02.setVisibility(View.GONE);
                fl_container_03.setVisibility(View.GONE);

                rl_btn_todo.setBackgroundColor(ContextCompat.getColor(mContext,R.color.common_divider_color));
                rl_btn_myself.setBackgroundColor(ContextCompat.getColor(mContext,android.R.color.transparent));
                rl_btn_approval.setBackgroundColor(ContextCompat.getColor(mContext,android.R.color.transparent));

                // The adapter is not cleared here, unlike in refreashPage, so old rows stay
                // visible until the page-1 reply replaces them.
                pageNo = 1;
                hasMore = true;
                getTodoList();
            }
        });
        rl_btn_myself.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fl_container_01.setVisibility(View.GONE);
                fl_container_02.setVisibility(View.VISIBLE);
                fl_container_03.setVisibility(View.GONE);

                rl_btn_todo.setBackgroundColor(ContextCompat.getColor(mContext,android.R.color.transparent));
                rl_btn_myself.setBackgroundColor(ContextCompat.getColor(mContext,R.color.common_divider_color));
                rl_btn_approval.setBackgroundColor(ContextCompat.getColor(mContext,android.R.color.transparent));

                pageNo2 = 1;
                hasMore2 = true;
                getMyselfCommitList();
            }
        });
        rl_btn_approval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fl_container_01.setVisibility(View.GONE);
                fl_container_02.setVisibility(View.GONE);
                fl_container_03.setVisibility(View.VISIBLE);

                rl_btn_todo.setBackgroundColor(ContextCompat.getColor(mContext,android.R.color.transparent));
                rl_btn_myself.setBackgroundColor(ContextCompat.getColor(mContext,android.R.color.transparent));
                rl_btn_approval.setBackgroundColor(ContextCompat.getColor(mContext,R.color.common_divider_color));

                pageNo3 = 1;
                hasMore3 = true;
                getMyCheckList();
            }
        });


        // Pull-to-refresh for the first list: reset to page 1, show the spinner, reload.
        swipe_refreash_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                hasMore = true;
                // The spinner stays on until the REQ_CODE_TODO branch of either callback turns it
                // off, whether the request succeeds or fails.
                swipe_refreash_layout.setRefreshing(true);
                getTodoList();
            }
        });
        swipe_refreash_layout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo2 = 1;
                hasMore2 = true;
                swipe_refreash_layout2.setRefreshing(true);
                getMyselfCommitList();
            }
        });
        swipe_refreash_layout3.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo3 = 1;
                hasMore3 = true;
                swipe_refreash_layout3.setRefreshing(true);
                getMyCheckList();
            }
        });

        // Records where a gesture starts and whether it ended higher up, so the scroll listener
        // only tries to load more after an upward swipe.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()){
                    // The finger's starting height, read from the same startY field that the other
                    // two lists' touch listeners also write.
                    case MotionEvent.ACTION_DOWN:
                        startY = motionEvent.getY();
                        Log.i("xljx", "lastY:"+startY);
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("xljx", "event.getY():" + motionEvent.getY()+"  lastY:"+startY);
                        // A negative difference means the finger ended above where it started, for
                        // example DOWN at 800 and UP at 500 gives -300, which arms load-more; a
                        // downward or zero move disarms it.
                        if(motionEvent.getY() - startY < 0){
                            waitShouldLoadMore = true;
                        }else {
                            waitShouldLoadMore = false;
                        }
                        // Resetting to 0 lets the MOVE branch capture a start point for the next
                        // gesture if its DOWN is not delivered here.
                        startY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only fills startY when it holds no start point yet (0 after a reset), so
                        // later MOVE events do not move the start.
                        if(startY <= 0){
                            startY = motionEvent.getY();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // normally.
                return false;
            }
        });
        // Load-more check for the first list, run on scroll state changes once an upward swipe has
        // armed waitShouldLoadMore.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Skips the check while a request for this list is in flight, so one swipe cannot
                // send a second page request before the first reply arrives.
                if(waitShouldLoadMore && !hasRequest){
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                    // Triggers when the last row is fully shown; with 10 rows loaded (positions
                    // 0-9), a last completely visible position of 9 meets 9 >= 10 - 1.
                    if (visibleItemCount > 0
                            && lastVisibleItemPosition >= (totalItemCount - 1) ) {

                        // hasMore is false once a reply brought fewer than 10 rows or none, so
                        // reaching the end then only shows a toast.
                        if(hasMore){
                            getMoreTodoList();
                        }else{
                            ToastShow.toastShort(R.string.datanfo_nomore);
                        }
                    }
                    // Disarmed whether or not a page was requested, so each upward swipe leads to
                    // at most one check.
                    waitShouldLoadMore = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Same gesture detection as the first list, arming waitShouldLoadMore2 for the second
        // list; startY is shared with the other two listeners.
        mRecyclerView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        startY = motionEvent.getY();
                        Log.i("xljx", "lastY:"+startY);
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("xljx", "event.getY():" + motionEvent.getY()+"  lastY:"+startY);
                        if(motionEvent.getY() - startY < 0){
                            waitShouldLoadMore2 = true;
                        }else {
                            waitShouldLoadMore2 = false;
                        }
                        startY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(startY <= 0){
                            startY = motionEvent.getY();
                        }
                        break;
                }
                return false;
            }
        });

        // Same end-of-list check as the first list, gated by waitShouldLoadMore2 and hasRequest2
        // and loading the next page of the second list.
        mRecyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if(waitShouldLoadMore2 && !hasRequest2){
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                    if (visibleItemCount > 0
                            && lastVisibleItemPosition >= (totalItemCount - 1) ) {

                        if(hasMore2){
                            getMoreMyselfCommitList();
                        }else{
                            ToastShow.toastShort(R.string.datanfo_nomore);
                        }
                    }
                    waitShouldLoadMore2 = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        // Same gesture detection again, arming waitShouldLoadMore3 for the third list.
        mRecyclerView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        startY = motionEvent.getY();
                        Log.i("xljx", "lastY:"+startY);
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("xljx", "event.getY():" + motionEvent.getY()+"  lastY:"+startY);
                        if(motionEvent.getY() - startY < 0){
                            waitShouldLoadMore3 = true;
                        }else {
                            waitShouldLoadMore3 = false;
                        }
                        startY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(startY <= 0){
                            startY = motionEvent.getY();
                        }
                        break;
                }
                return false;
            }
        });

        // Same end-of-list check, gated by waitShouldLoadMore3 and hasRequest3 and loading the
        // next page of the third list.
        mRecyclerView3.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if(waitShouldLoadMore3 && !hasRequest3){
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                    if (visibleItemCount > 0
                            && lastVisibleItemPosition >= (totalItemCount - 1) ) {

                        if(hasMore3){
                            getMoreMyCheckList();
                        }else{
                            ToastShow.toastShort(R.string.datanfo_nomore);
                        }
                    }
                    waitShouldLoadMore3 = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false; this fragment adds no back-press handling of its own.
        return false;
    }


    /*==============================================获取待处理个数====================================================*/
    private void getDataCount() {
        // GET request with an empty parameter map; its reply is parsed as an ApprovalCountBean and
        // sets the badge.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_TODO_COUNT;
        requestVo.requestDataMap = new HashMap<>();
        mJsonLoader.load(requestVo,null,new TypeReference<VitoJsonTemplateBean<ApprovalCountBean>>(){},JsonLoader.MethodType.MethodType_Get,REQ_CODE_COUNT);
    }
    /*==============================================获取待审批列表====================================================*/
    private int pageNo = 1;
    /**
     * Stays true while the last page came back full (10 rows); the end-of-list check uses it to
     * decide between another request and the "no more" toast.
     */
    private boolean hasMore = true;
    /**
     * True from the moment a first-list request is sent until either callback handles
     * REQ_CODE_TODO; only the load-more path checks it.
     */
    private boolean hasRequest = false;
    /**
     * Set by the touch listener after an upward swipe and consumed by the next scroll state
     * change.
     */
    private boolean waitShouldLoadMore = false;
    private void getTodoList(){
        // Marked before sending so the scroll listener blocks a second load-more until a reply or
        // failure clears it.
        hasRequest = true;
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_TODO_WAIT;
        requestVo.requestDataMap = new HashMap<>();
        // The page number is sent as a string because the request map holds string values.
        requestVo.requestDataMap.put("pageNo",""+pageNo);
        // The page size of 10 must match the >= 10 test in doThingsByJsonOk, which decides whether
        // another page may exist.
        requestVo.requestDataMap.put("pageSize","10");
        mJsonLoader.load(requestVo,null,new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalTodoBean>>>(){},JsonLoader.MethodType.MethodType_Get,REQ_CODE_TODO);
    }
    private void getMoreTodoList(){
        // Moves to the next page before requesting; if that request fails, doThingsByJsonFail
        // steps pageNo back so the same page is asked for again next time.
        pageNo++;
        getTodoList();
    }

    /*==============================================获取我发起的审批列表====================================================*/
    private int pageNo2 = 1;
    /**
     * Paging state for the second list, used the same way as pageNo, hasMore, hasRequest and
     * waitShouldLoadMore for the first list.
     */
    private boolean hasMore2 = true;
    private boolean hasRequest2 = false;
    private boolean waitShouldLoadMore2 = false;
    private void getMyselfCommitList(){
        hasRequest2 = true;
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_TODO_MYSELF;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("pageNo",""+pageNo2);
        requestVo.requestDataMap.put("pageSize","10");
        mJsonLoader.load(requestVo,null,new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalMyCommitBean>>>(){},JsonLoader.MethodType.MethodType_Get,REQ_CODE_MYSELF);
    }
    private void getMoreMyselfCommitList(){
        pageNo2++;
        getMyselfCommitList();
    }


/*==============================================获取我抄送的审批列表====================================================*/
    private int pageNo3 = 1;
    /**
     * Paging state for the third list, with the same roles as the first list's fields.
     */
    private boolean hasMore3 = true;
    private boolean waitShouldLoadMore3 = false;
    private boolean hasRequest3 = false;
    private void getMyCheckList(){
        // Marks the third list busy so its scroll listener will not start another page request
        // until the reply is handled.
        hasRequest3 = true;
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_TODO_CHECK;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("pageNo",""+pageNo3);
        requestVo.requestDataMap.put("pageSize","10");
        mJsonLoader.load(requestVo,null,new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalCheckBean>>>(){},JsonLoader.MethodType.MethodType_Get,REQ_CODE_CHECK);
    }
    private void getMoreMyCheckList(){
        pageNo3++;
        getMyCheckList();
    }
    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        switch (reqcode){
            case REQ_CODE_COUNT://获取未处理个数
                // The cast matches the TypeReference passed in getDataCount; the two must change
                // together or this cast fails at runtime.
                VitoJsonTemplateBean<ApprovalCountBean> countResult = (VitoJsonTemplateBean<ApprovalCountBean>)re_data;
                int count = countResult.getData().getWaitDoneCount();
                // A count of 0 or below hides the badge; for example, 3 shows the text "3" and
                // makes the badge visible.
                if(count <= 0){
                    mCountTextView.setText("0");
                    mCountTextView.setVisibility(View.GONE);
                }else{
                    mCountTextView.setText(count+"");
                    mCountTextView.setVisibility(View.VISIBLE);
                }
                break;
            case REQ_CODE_TODO://待办列表
                // Cleared first so a later load-more is allowed again, even if the reply holds no
                // rows.
                hasRequest = false;
                VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalTodoBean>> todoResult = (VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalTodoBean>>)re_data;
                VitoListJsonTempBean<ApprovalTodoBean> todoResultData = todoResult.getData();
                if(todoResultData != null){
                    ArrayList<ApprovalTodoBean> todoResultDataRows = todoResultData.getRows();
                    if(todoResultDataRows != null && !todoResultDataRows.isEmpty()){
                        // A full page of 10 rows means another page may exist; 7 rows mean this
                        // was the last one, so hasMore becomes false.
                        if(todoResultDataRows.size() >= 10){
                            hasMore = true;
                        }else{
                            hasMore = false;
                        }
                        // For page 2 and later, the new rows are appended to a fresh list built
                        // from the current rows, for example 10 existing plus 10 new gives 20
                        // rows.
                        if(pageNo > 1){
                            List<ApprovalTodoBean> resutLit = new ArrayList<>();
                            resutLit.addAll(approvalTodoAdapter.getData());
                            resutLit.addAll(todoResultDataRows);
                            approvalTodoAdapter.setList(resutLit);
                        }else{
                            approvalTodoAdapter.setList(todoResultDataRows);
                        }
                    }else{
                        // An empty first page clears the list, but an empty later page keeps the
                        // rows already shown and only stops further paging.
                        if(pageNo <= 1){
                            approvalTodoAdapter.setList(null);
                        }
                        hasMore = false;
                    }
                }else{
                    // A reply with no data at all is treated like an empty page: paging stops, and
                    // only a first-page request clears the list.
                    hasMore = false;
                    if(pageNo <= 1){
                        approvalTodoAdapter.setList(null);
                    }
                }
                // Stops the pull-to-refresh spinner in every branch of this list's reply handling.
                swipe_refreash_layout.setRefreshing(false);
                break;
            case REQ_CODE_MYSELF://我发起的
                // Second-list reply, handled with the same replace-or-append and hasMore rules as
                // the first list.
                hasRequest2 = false;
                VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalMyCommitBean>> todoResult3 = (VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalMyCommitBean>>)re_data;
                VitoListJsonTempBean<ApprovalMyCommitBean> todoResultData3 = todoResult3.getData();
                if(todoResultData3 != null){
                    ArrayList<ApprovalMyCommitBean> todoResultDataRows = todoResultData3.getRows();
                    if(todoResultDataRows != null && !todoResultDataRows.isEmpty()){
                        if(todoResultDataRows.size() >= 10){
                            hasMore2 = true;
                        }else{
                            hasMore2 = false;
                        }
                        if(pageNo2 > 1){
                            List<ApprovalMyCommitBean> resutLit = new ArrayList<>();
                            resutLit.addAll(approvalTodoAdapter2.getData());
                            resutLit.addAll(todoResultDataRows);
                            approvalTodoAdapter2.setList(resutLit);
                        }else{
                            approvalTodoAdapter2.setList(todoResultDataRows);
                        }
                    }else{
                        hasMore2 = false;
                        if(pageNo2 <= 1){
                            approvalTodoAdapter2.setList(null);
                        }
                    }
                }else{
                    hasMore2 = false;
                    if(pageNo2 <= 1){
                        approvalTodoAdapter2.setList(null);
                    }
                }
                swipe_refreash_layout2.setRefreshing(false);
                break;
            case REQ_CODE_CHECK://我抄送的
                // Third-list reply, handled with the same rules as the other two lists.
                hasRequest3 = false;
                VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalCheckBean>> todoResult2 = (VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalCheckBean>>)re_data;
                VitoListJsonTempBean<ApprovalCheckBean> todoResultData2 = todoResult2.getData();
                if(todoResultData2 != null){
                    ArrayList<ApprovalCheckBean> todoResultDataRows = todoResultData2.getRows();
                    if(todoResultDataRows != null && !todoResultDataRows.isEmpty()){
                        if(todoResultDataRows.size() >= 10){
                            hasMore3 = true;
                        }else{
                            hasMore3 = false;
                        }
                        if(pageNo3 > 1){
                            List<ApprovalCheckBean> resutLit = new ArrayList<>();
                            resutLit.addAll(approvalTodoAdapter3.getData());
                            resutLit.addAll(todoResultDataRows);
                            approvalTodoAdapter3.setList(resutLit);
                        }else{
                            approvalTodoAdapter3.setList(todoResultDataRows);
                        }
                    }else{
                        hasMore3 = false;
                        if(pageNo3 <= 1){
                            approvalTodoAdapter3.setList(null);
                        }
                    }
                }else{
                    hasMore3 = false;
                    if(pageNo3 <= 1){
                        approvalTodoAdapter3.setList(null);
                    }
                }
                swipe_refreash_layout3.setRefreshing(false);
                break;
            case REQ_CODE_SPEED_DEAL://流程加急
                // Shows the server's message from the speedDeal reply as a toast.
                VitoJsonTemplateBean<String> vitoJsonTemplateBean = (VitoJsonTemplateBean<String>)re_data;
                ToastShow.toastShort(vitoJsonTemplateBean.getMsg());
                break;

            default:
                break;
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        switch (reqcode){
            case REQ_CODE_TODO:
                swipe_refreash_layout.setRefreshing(false);
                // A failed page-3 load moves pageNo back to 2, so the next load-more asks for page
                // 3 again; page 1 is never decremented.
                if(pageNo > 1){
                    pageNo--;
                }
                hasRequest = false;
                break;
            case REQ_CODE_MYSELF:
                swipe_refreash_layout2.setRefreshing(false);
                if(pageNo2 > 1){
                    pageNo2--;
                }
                hasRequest2 = false;
                break;
            case REQ_CODE_CHECK:
                swipe_refreash_layout3.setRefreshing(false);
                if(pageNo3 > 1){
                    pageNo3--;
                }
                hasRequest3 = false;
                break;
            default:
                break;
        }
    }

    /**
     * Sends a POST with the given processkey and checkeds values; the reply arrives under
     * REQ_CODE_SPEED_DEAL and is shown as a toast.
     */
    private void speedDeal(String processkey,String checkeds){
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_NOTIFY_DEAL;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("processkey", processkey);
        requestVo.requestDataMap.put("checkeds",checkeds);
        mJsonLoader.load(requestVo,null,new TypeReference<VitoJsonTemplateBean<String>>(){},JsonLoader.MethodType.MethodType_Post,REQ_CODE_SPEED_DEAL);
    }


    @Override
    public void refreashPage() {
        // Hidden until the new count reply decides whether to show the badge again.
        mCountTextView.setVisibility(View.GONE);
        getDataCount();

        // Clearing before the reload means old rows are not shown while the first page is in
        // flight, unlike a tab click or a pull-to-refresh.
        approvalTodoAdapter.setList(null);
        pageNo = 1;
        hasMore = true;
        swipe_refreash_layout.setRefreshing(true);
        getTodoList();

        approvalTodoAdapter2.setList(null);
        pageNo2 = 1;
        hasMore2 = true;
        swipe_refreash_layout2.setRefreshing(true);
        getMyselfCommitList();

        approvalTodoAdapter3.setList(null);
        pageNo3 = 1;
        hasMore3 = true;
        swipe_refreash_layout3.setRefreshing(true);
        getMyCheckList();
    }





    //====================适配器=====================================
    private static final class ApprovalTodoAdapter3 extends BaseRecyclerViewAdapter<ApprovalCheckBean, ApprovalTodoViewHolder3> {

        /**
         * Passes the initial list straight to BaseRecyclerViewAdapter; this class only supplies
         * the view holder.
         */
        public ApprovalTodoAdapter3(Context context, @Nullable List<ApprovalCheckBean> data) {
            super(context, data);
        }

        @Override
        public ApprovalTodoViewHolder3 getViewHolder(ViewGroup parent, int viewType,OnItemClickListener listener, OnItemClickListener2 clickListener2) {
            // Inflates against parent without attaching, so the row gets the parent's layout
            // params and the RecyclerView attaches it itself.
            return new ApprovalTodoViewHolder3(LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_item_meeting,parent,false),listener,clickListener2);
        }

    }

    /**
     * Binds a third-list row: a title built from the user name and process name, a colored status
     * text and the start time.
     */
    private static final class ApprovalTodoViewHolder3 extends BaseViewHolder<ApprovalCheckBean> {
        private TextView tv_meeting_name;
        private TextView tv_status;
        private TextView commit_date;

        public ApprovalTodoViewHolder3(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
            tv_meeting_name = itemView.findViewById(R.id.tv_meeting_name);
            tv_status = itemView.findViewById(R.id.tv_status);
            commit_date = itemView.findViewById(R.id.commit_date);

        }

        @Override
        public void setData(ApprovalCheckBean data) {
            // The title joins getUsername() and getProcessname() around a fixed connector
            // character.
            tv_meeting_name.setText(data.getUsername()+"的"+data.getProcessname());
            // Status color mapping: "0" yellow, "1" green, "2" violet, and any other value red;
            // the displayed text comes from getStatustext(), not from this code.
            if (data.getStatus().equals("0")) {//待处理
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.yellow02));
            } else if (data.getStatus().equals("1")) {//结束
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.green));
            } else if (data.getStatus().equals("2")) {//被驳回
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.violet01));
            } else {//处理中
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.red02));
            }
            tv_status.setText(data.getStatustext());
            commit_date.setText(data.getStarttime());

        }
    }


    /**
     * Non-static because its view holder is an inner class that calls the fragment's speedDeal, so
     * creating that holder needs the enclosing fragment instance.
     */
    private final class ApprovalTodoAdapter2 extends BaseRecyclerViewAdapter<ApprovalMyCommitBean, ApprovalTodoViewHolder2> {

        public ApprovalTodoAdapter2(Context context, @Nullable List<ApprovalMyCommitBean> data) {
            super(context, data);
        }

        @Override
        public ApprovalTodoViewHolder2 getViewHolder(ViewGroup parent, int viewType,OnItemClickListener listener, OnItemClickListener2 clickListener2) {
            return new ApprovalTodoViewHolder2(LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_item_meeting,parent,false),listener,clickListener2);
        }

    }

    /**
     * Binds a second-list row and adds an action button for status "0" and "2" rows that sends a
     * speedDeal request.
     */
    private final class ApprovalTodoViewHolder2 extends BaseViewHolder<ApprovalMyCommitBean> {
        private TextView tv_meeting_name;
        private TextView tv_status;
        private TextView commit_date;
        private TextView tv_action;

        public ApprovalTodoViewHolder2(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
            tv_meeting_name = itemView.findViewById(R.id.tv_meeting_name);
            tv_status = itemView.findViewById(R.id.tv_status);
            commit_date = itemView.findViewById(R.id.commit_date);
            tv_action = itemView.findViewById(R.id.tv_action);
        }

        @Override
        public void setData(ApprovalMyCommitBean data) {
            // The title is a fixed prefix followed by the process name, so these rows do not show
            // a user name.
            tv_meeting_name.setText("我的"+data.getProcessname());
            if (data.getStatus().equals("0")) {//待处理
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.yellow02));
            } else if (data.getStatus().equals("1")) {//结束
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.green));
            } else if (data.getStatus().equals("2")) {//被驳回
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.violet01));
            } else {//处理中
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.red02));
            }
            tv_status.setText(data.getStatustext());
            commit_date.setText(data.getStartTime());

            // Only rows with status "0" or "2" get the action button, the same statuses that open
            // ApprovalDetailsFragment on click.
            if("0".equals(data.getStatus()) || "2".equals(data.getStatus())){
                tv_action.setVisibility(View.VISIBLE);
                tv_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends this row's process key and assignee, which the server's reply then
                        // reports through a toast.
                        speedDeal(data.getProcessKey(), data.getAssignee());
                    }
                });
                // The button label is a fixed prefix followed by the assignee's display name.
                tv_action.setText("催办"+data.getAssigneename());

            }else{
                // Hiding the button is needed because view holders are recycled; without it, a row
                // that previously showed the button would keep it.
                tv_action.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static because it needs nothing from the fragment; it only creates first-list view holders.
     */
    private static final class ApprovalTodoAdapter extends BaseRecyclerViewAdapter<ApprovalTodoBean, ApprovalTodoViewHolder> {

        public ApprovalTodoAdapter(Context context, @Nullable List<ApprovalTodoBean> data) {
            super(context, data);
        }

        @Override
        public ApprovalTodoViewHolder getViewHolder(ViewGroup parent, int viewType,OnItemClickListener listener, OnItemClickListener2 clickListener2) {
            return new ApprovalTodoViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_item_meeting,parent,false),listener,clickListener2);
        }

    }

    /**
     * Binds a first-list row: creator plus business name as the title, a colored status text and
     * the creation time.
     */
    private static final class ApprovalTodoViewHolder extends BaseViewHolder<ApprovalTodoBean> {
        private TextView tv_meeting_name;
        private TextView tv_status;
        private TextView commit_date;

        public ApprovalTodoViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
            tv_meeting_name = itemView.findViewById(R.id.tv_meeting_name);
            tv_status = itemView.findViewById(R.id.tv_status);
            commit_date = itemView.findViewById(R.id.commit_date);

        }

        @Override
        public void setData(ApprovalTodoBean data) {
            // Title is getCreateUser() and getBusinessName() joined by the same connector
            // character used in the third list.
            tv_meeting_name.setText(data.getCreateUser()+"的"+data.getBusinessName());
            // Uses the same status-to-color mapping as the other two view holders; a null status
            // would throw here.
            if (data.getStatus().equals("0")) {//待处理
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.yellow02));
            } else if (data.getStatus().equals("1")) {//结束
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.green));
            } else if (data.getStatus().equals("2")) {//被驳回
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.violet01));
            } else {//处理中
                tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.red02));
            }
            tv_status.setText(data.getStatustext());
            commit_date.setText(data.getCreateTime());

        }
    }


    // Shared by the three lists' touch listeners to detect an upward swipe
    private float startY = 0;
}
