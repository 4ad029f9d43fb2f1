/*
 * Shows one page-by-page list of notices (all, unread or read, picked by the "status" argument)
 * and keeps it in step with sibling lists through local broadcasts named by that type. Each list
 * request goes through requestData, which sends a POST via JsonLoader and tags it with a request
 * code; doThingsByJsonOk and doThingsByJsonFail get that code back and pass it to initView or undo
 * state. Pull-to-refresh reloads page 1, and an upward swipe that ends at the last row loads the
 * next page. Tapping an unread notice marks it read on the server, then resetList broadcasts the
 * bean so the other lists can move, drop or reload it.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.RecycleAdapters.MyNotificationAdapter;
import com.ralbelio.cloudoa.data.NotificationBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.codehaus.jackson.type.TypeReference;

public class MyNoticeListFragment extends BaseFragment{

    /**
     * The fragment's type is appended to this prefix to form its own broadcast action, so a type-1
     * list listens on "action_notification_1".
     */
    private static final String ACTION_PREFIX = "action_notification_";
    /**
     * Request codes go to JsonLoader with each call and come back in the callbacks, which choose
     * what to update from them.
     */
    private final static int REQUEST_CODE_READNOTICE = 0;
    private final static int REQUEST_CODE_INIT = 1;
    private final static int REQUEST_CODE_REFREASH = 2;
    private final static int REQUEST_CODE_LOAD_MORE = 3;

    private JsonLoader mJsonLoader;
    private MyNotificationAdapter adapter;
    private ArrayList<NotificationBean> mData = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_empty;
    /**
     * 0 means all, 1 unread, 2 read, and -1 when no "status" argument was given.
     */
    private int mType;
    private int mPageIndex = 1;
    /**
     * Set by the touch listener when a gesture ends with the finger higher than it started, and
     * read once by the scroll listener.
     */
    private boolean shouldLoadMore = false;
    /**
     * 0 means no start point has been recorded for the current gesture yet.
     */
    private float startY = 0;
    /**
     * True while a list request is in flight; it blocks new list requests, refreshes and
     * load-more.
     */
    private boolean hasRequest = false;
    private boolean hasMoreData = true;
    /**
     * Holds the notice whose mark-as-read request is pending, so resetList can broadcast it when
     * the server replies.
     */
    private NotificationBean clickedBean;
    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle bun = getArguments();
        // getInt runs only when the argument is present, so its default of 1 never applies;
        // without the argument the type becomes -1.
        if(bun != null && bun.getSerializable("status") != null)
            mType = bun.getInt("status",1);
        else
            mType = -1;

        IntentFilter intentFilter = new IntentFilter(ACTION_PREFIX + mType);
        // Other lists send the changed bean here, and resetList(bean) applies it to this list.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NotificationBean bean = (NotificationBean) intent.getSerializableExtra("bean");
                resetList(bean);
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver,intentFilter);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the receiver registered in onAttach so the broadcast manager stops
        // delivering to a detached fragment.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_notice_list, null);
    }

    @Override
    public void findViews() {
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.can_content_view);
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refreash_layout);
        tv_empty = (TextView) contentView.findViewById(R.id.tv_empty);
    }

    @Override
    public void initHeader() {
        header.setVisibility(View.GONE);
    }

    @Override
    public void initContent() {
        mJsonLoader = new JsonLoader(getActivity(),this);
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL,
                DensityUtils.dppx(mContext, 11), ContextCompat.getColor(mContext,R.color.content_bg_color));
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts from page 1 and a page size of 10; the load-more code also treats 10 as a full
        // page.
        mPageIndex = 1;
        requestData(mPageIndex, 10, REQUEST_CODE_INIT);
    }

    @Override
    public void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                Log.i("ch", "adapter.........");
                refreashPage();
            }
        });

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Stores the press point that ACTION_UP compares against.
                        startY = event.getY();
                        Log.i("xljx","lastY:"+startY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // If ACTION_DOWN was not seen, the first move point is used as the start
                        // instead.
                        if(startY <= 0) {
                            startY=event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i("xljx","event.getY():"+event.getY()+"  lastY:"+startY);
                        // A negative difference means the finger moved up. For example, down at
                        // 800 and up at 500 gives -300, so load-more is armed.
                        if(event.getY() - startY < 0){
                            shouldLoadMore = true;
                        }else{
                            shouldLoadMore = false;
                        }
                        // Clearing startY lets the next gesture record a fresh start point.
                        startY = 0;
                        break;
                }
                // Returning false leaves the event to the RecyclerView, so it still scrolls
                // normally.
                return false;
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.i("xljx", "newState:" + newState);
                if (shouldLoadMore && !hasRequest) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                            .findLastCompletelyVisibleItemPosition();

                    // The list is at the end when the last fully visible row is the last item.
                    // With 10 items, row 9 fully visible gives 9 >= 9, so the next page is
                    // requested.
                    if (visibleItemCount > 0
                            && lastVisibleItemPosition >= totalItemCount - 1) {
                        if (hasMoreData)
                            loadMore();
                        else
                            ToastShow.toastShort(R.string.datanfo_nomore);
                    }
                    // The flag is cleared after every check, so one swipe can trigger at most one
                    // load-more.
                    shouldLoadMore = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    @Override
    public void refreashPage() {
        // While another list request is running, the refresh is dropped and the spinner is stopped
        // so it does not keep spinning.
        if(hasRequest){
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if(adapter != null){
            // The old rows are cleared before the reload, so the list stays empty until page 1
            // arrives.
            adapter.clearData();
        }
        requestData(1,10,REQUEST_CODE_REFREASH);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public void loadMore(){
        // The page number goes up before the request; the failure paths lower it again so the same
        // page is asked for next time.
        requestData(++mPageIndex,10,REQUEST_CODE_LOAD_MORE);
    }

    void requestData(int in_page, int in_size,int reqcode) {

        if(hasRequest) {
            ToastShow.toastShort("正在请求数据...");
            return;
        }
        hasRequest = true;
        // Any page-1 request, whether the first load or a refresh, resets the load-more counter.
        if (in_page == 1)
            mPageIndex = 1;
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.QUERY_NOTICE_PATH;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("pageNo", String.valueOf(in_page));
        rv.requestDataMap.put("pageSize", String.valueOf(in_size));
        // Type 0 and any other value send no "read" filter, so they fetch every notice.
        if(mType == 0){
            //全部信息  不需要参数
        }else if(mType == 1){
            // 未读
            rv.requestDataMap.put("read","false");
        }else if(mType == 2){
            // 已读
            rv.requestDataMap.put("read", "true");
        }
        // The response is parsed into a template bean wrapping a list of NotificationBean; reqcode
        // tells the callbacks which case this was.
        mJsonLoader.load(rv,null,
                new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<NotificationBean>>>() {}
                , JsonLoader.MethodType.MethodType_Post,reqcode);

    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        // Mark-as-read calls never set hasRequest, so their replies must not clear it while a list
        // request may still be running.
        if(REQUEST_CODE_READNOTICE != reqcode)
            hasRequest = false;
        if(REQUEST_CODE_REFREASH == reqcode){
            swipeRefreshLayout.setRefreshing(false);
        }
        if(REQUEST_CODE_LOAD_MORE == reqcode){
            // Undoes the increment made in loadMore.
            mPageIndex--;
        }
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        if(REQUEST_CODE_READNOTICE != reqcode)
            hasRequest = false;
        // Views are only touched while the fragment is still added, because a reply can arrive
        // after it has been removed.
        if(isAdded())
            initView(re_data,reqcode);
    }

    private void initView(Object re_data,int reqcode) {
        VitoJsonTemplateBean in_data = (VitoJsonTemplateBean) re_data;
        // A non-zero code shows the server message, stops the refresh indicator and undoes the
        // load-more page increment. The list stays as it is.
        if (in_data.getCode() != 0) {
            ToastShow.toastShow(in_data.getMsg(), 1);
            if (REQUEST_CODE_REFREASH == reqcode)
                swipeRefreshLayout.setRefreshing(false);
            if (REQUEST_CODE_LOAD_MORE == reqcode)
                mPageIndex--;
        } else {
            switch (reqcode){
                case REQUEST_CODE_INIT:
                case REQUEST_CODE_REFREASH:
                    swipeRefreshLayout.setRefreshing(false);
                    // A fresh first page resets the end-of-data flag, so load-more can run again.
                    hasMoreData = true;
                    VitoListJsonTempBean<NotificationBean> data = (VitoListJsonTempBean<NotificationBean>) in_data.getData();
                    if (data != null && data.getRows() != null && !data.getRows().isEmpty()) {
                        tv_empty.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        // The server rows replace mData and a new adapter is built on them; the
                        // click listener reads positions from this same list.
                        mData = data.getRows();
                        adapter = new MyNotificationAdapter(mContext,mData);
                        adapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                            @Override
                            public void itemClick(int position) {
                                // This local shadows the field of the same name; the field is set
                                // only inside readNotice, and only for unread notices.
                                NotificationBean clickedBean = mData.get(position);
                                readNotice(clickedBean);
                                // The detail page opens on every tap, read or not; only the
                                // mark-as-read request depends on the read state.
                                lookup(clickedBean);
                            }
                        });
                        adapter.setData(mData);
                        mRecyclerView.setAdapter(adapter);
                    }else{
                        tv_empty.setVisibility(View.VISIBLE);
                        // With no rows the RecyclerView is hidden, and the empty-state text takes
                        // its place.
                        mRecyclerView.setVisibility(View.GONE);
                    }
                    break;
                case REQUEST_CODE_LOAD_MORE:
                    VitoListJsonTempBean<NotificationBean> data1 = (VitoListJsonTempBean<NotificationBean>) in_data.getData();
                    if (data1 != null && data1.getRows() != null && !data1.getRows().isEmpty()) {
                        // New rows are appended to the adapter's list.
                        adapter.getData().addAll(data1.getRows());
                        adapter.notifyDataSetChanged();
                        // A short page means the server has no more rows. For example, 7 rows
                        // gives 7 < 10, so later swipes only show the "no more" toast.
                        if(data1.getRows().size() < 10){
                            hasMoreData = false;
                        }else
                            hasMoreData = true;
                    }else{
                        ToastShow.toastShow(R.string.datanfo_nomore,0);
                        hasMoreData = false;
                    }
                    break;
                case REQUEST_CODE_READNOTICE:
                    // 已读某条消息后，重置本页面 数据
                    resetList();
                    break;
            }
        }
    }

    /**
     * 将已读的项目通知给各列表，并从本页面的数据中去除
     */
    private void resetList() {
        // Broadcasts are delivered asynchronously on the main thread, so the receiving lists
        // update after this method returns.
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(mContext);
        if(mType == 0) {
            // The all-notices list also sends to its own action, so its receiver reloads page 1
            // and the server's new read state shows up.
            Intent refreshIntent = new Intent(ACTION_PREFIX + 0);
            refreshIntent.putExtra("bean",clickedBean);
            instance.sendBroadcast(refreshIntent);
            Intent unreadIntent = new Intent(ACTION_PREFIX + 1);
            unreadIntent.putExtra("bean",clickedBean);
            instance.sendBroadcast(unreadIntent);
            Intent readIntent = new Intent(ACTION_PREFIX + 2);
            readIntent.putExtra("bean",clickedBean);
            instance.sendBroadcast(readIntent);

        }else if(mType == 1){
            // 去掉 未读，并将消息放入已读中
            Intent readIntent = new Intent(ACTION_PREFIX + 2);
            readIntent.putExtra("bean",clickedBean);
            instance.sendBroadcast(readIntent);
            Iterator<NotificationBean> iterator = adapter.getData().iterator();
            while (iterator.hasNext()){
                NotificationBean bean = iterator.next();
                if(bean.getNoticeId().equals(clickedBean.getNoticeId())){
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        // A read list (type 2) sends nothing, since its notices are already read; the pending bean
        // is cleared in every case.
        clickedBean = null;
    }

    private void resetList(NotificationBean bean) {
        // Broadcasts that arrive before the first successful load are ignored, since there is no
        // adapter or list to change yet.
        if(adapter == null || adapter.getData() == null)
            return;
        if(mType == 0) {
            mPageIndex = 1;
            // The all list reloads from page 1 instead of editing rows; if a request is already
            // running, requestData only shows a toast.
            requestData(mPageIndex, 10, REQUEST_CODE_INIT);
        }else if(mType == 1){
            Iterator<NotificationBean> iterator = adapter.getData().iterator();
            while (iterator.hasNext()){
                NotificationBean notificationBean = iterator.next();
                if(notificationBean.getNoticeId().equals(bean.getNoticeId())){
                    // The loop breaks right after removing, so the iterator never advances over
                    // the changed list.
                    adapter.getData().remove(notificationBean);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }else{
            // The read list and the -1 type put the received notice at the top.
            adapter.getData().add(0,bean);
            adapter.notifyItemInserted(0);
        }
    }

    private void lookup(NotificationBean clickedBean){
        // The first character of the notice content is dropped before the host is prepended. For
        // example, "/n/5" becomes host + "n/5".
        String detailUrl = Comments.getHost() + clickedBean.getNoticeContent().substring(1);
        Fragment fg = new URLFragment();
        Bundle bundle = new Bundle();
        bundle.putString("WholeUrl", detailUrl);
        bundle.putString("Title", clickedBean.getNoticeTitle());
        bundle.putString("tText","公告");
        bundle.putString("noticeId",clickedBean.getNoticeId());
        fg.setArguments(bundle);
        // Opens the detail page with the full URL, title, a fixed label and the notice id.
        replaceChildContainer(fg,true);
    }

    private synchronized void readNotice(NotificationBean notificationBean){
        // Any value other than "true", including null, counts as unread and triggers the server
        // call.
        if(!"true".equals(notificationBean.getIsRead())){
            clickedBean = notificationBean;
            RequestVo rv = new RequestVo();
            rv.requestUrl = Comments.READ_NOTICE_PATH;
            rv.requestDataMap = new HashMap<>();
            rv.requestDataMap.put("noticeId", notificationBean.getNoticeId());
            // This request leaves hasRequest untouched, so it can run while a list request is in
            // flight; its success reply leads to resetList().
            mJsonLoader.load(rv,null,new TypeReference<VitoJsonTemplateBean>() {}, JsonLoader.MethodType.MethodType_Post,REQUEST_CODE_READNOTICE);
        }
    }

}
