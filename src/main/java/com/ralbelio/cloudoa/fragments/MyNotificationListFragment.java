/*
 * Shows a paged list of notifications fetched by POST through JsonLoader, ten rows per page, with
 * pull-to-refresh, an empty-state text, and load-more when an upward swipe ends on the last row.
 * Every network result returns to doThingsByJsonOk or doThingsByJsonFail with its request code,
 * and initView branches on that code to replace the list, append a page or handle a read mark. The
 * hasRequest flag keeps list requests one at a time: requestData refuses a new one while it is
 * set, and only callbacks for non-read requests clear it. A local broadcast named from the
 * "status" argument can make a type-3 list reload, and tapping a row marks it read and opens a
 * detail fragment.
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
import android.widget.Toast;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.RecycleAdapters.MyNotificationListAdapter;
import com.ralbelio.cloudoa.data.NotificationListData;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class MyNotificationListFragment extends BaseFragment {
    /**
     * The receiver registered in onAttach listens on this prefix plus the list type, for example
     * "action_notification_3", and resetList sends that same action.
     */
    private static final String ACTION_PREFIX = "action_notification_";
    /**
     * Request codes are given to JsonLoader and handed back to the callbacks so each response can
     * be routed; READNOTICE is the only one that does not touch hasRequest.
     */
    private static final int REQUEST_CODE_INIT = 1;
    private static final int REQUEST_CODE_READNOTICE = 0;
    private static final int REQUEST_CODE_REFREASH = 2;
    private static final int REQUEST_CODE_LOAD_MORE = 3;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv_empty;

    private ArrayList<NotificationListData> mData = new ArrayList<>();
    private MyNotificationListAdapter adapter;
    /**
     * This is the last page requested, counted from 1. loadMore increments it before the request,
     * and the failure paths decrement it so that a failed page is asked for again next time.
     */
    private int mPageIndex = 1;
    private JsonLoader mJsonLoader;

    private int mType; // 列表类型，由参数"status"传入
    private BroadcastReceiver broadcastReceiver;
    /**
     * This holds the row whose read request is pending. readNotice sets it and resetList clears it
     * after the server confirms.
     */
    private NotificationListData clickedBean;
    /**
     * The touch listener sets this when a gesture ends above where it started. The next
     * scroll-state change consumes it and clears it.
     */
    private boolean shouldLoadMore = false;
    /**
     * This is the Y position where the gesture started. A value of 0 means none is recorded yet,
     * so a MOVE event can fill it in.
     */
    private float startY = 0;
    /**
     * This is true while a list request is in flight. It guards requestData and refreashPage
     * against overlapping loads.
     */
    private boolean hasRequest = false;
    /**
     * This becomes false once a load-more page returns fewer than 10 rows or none. Later bottom
     * swipes then only show a toast.
     */
    private boolean hasMoreData = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 默认为-1
        Bundle bun = getArguments();
        // The int is read only when the "status" key holds a value. Otherwise the type is -1,
        // which gives the action "action_notification_-1".
        if (bun != null && bun.getSerializable("status") != null) {
            mType = bun.getInt("status", 1);
        } else {
            mType = -1;
        }

        // The filter is fixed here at attach time, so the type must be in the arguments before
        // attaching. onDetach removes the same receiver.
        IntentFilter intentFilter = new IntentFilter(ACTION_PREFIX + mType);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // refreshList reloads only when an adapter already exists and the type is 3.
                refreshList();
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View getContentView() {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.fg_notice_list, null);
        return convertView;
    }

    @Override
    public void findViews() {
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.can_content_view);
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refreash_layout);
        tv_empty = (TextView) contentView.findViewById(R.id.tv_empty);
    }

    @Override
    public void initHeader() {
        // 不要头部Header
        header.setVisibility(View.GONE);
    }

    @Override
    public void initContent() {
        // The loader gets this fragment as its callback target, so results arrive in
        // doThingsByJsonOk and doThingsByJsonFail.
        mJsonLoader = new JsonLoader(getActivity(), this);

        // A 5 dp gap, converted to pixels, is drawn between rows in the content background color.
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtils.dppx(mContext, 5), ContextCompat.getColor(mContext, R.color.content_bg_color));
        mRecyclerView.addItemDecoration(divider);
        // 设置RecycleView的布局样式
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // 请求数据
        mPageIndex = 1;
        // This loads the first page of 10 rows; a successful INIT result builds the adapter.
        requestData(mPageIndex, 10, REQUEST_CODE_INIT);
    }

    @Override
    public void setListener() {
        // 下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新时，需要去重新请求数据，然后刷新数据提示
                swipeRefreshLayout.setRefreshing(true);
                Log.i("ch", "adapter.........");
                // refreashPage returns at once if a request is running, and it turns the spinner
                // off again in that case.
                refreashPage();
            }
        });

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
                        // Y grows downward, so a finger that ends higher than it started gives a
                        // negative difference. For example, down at 800 and up at 300 gives -500,
                        // which arms load-more.
                        if (event.getY() - startY < 0) {
                            shouldLoadMore = true;
                        } else {
                            shouldLoadMore = false;
                        }
                        startY = 0;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // When no DOWN position was recorded, the first MOVE takes its place.
                        if (startY <= 0) {
                            startY = event.getY();
                        }
                        break;
                }
                // Returning false leaves the event to RecyclerView's own scrolling.
                return false;
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.i("xljx", "newState:" + newState);

                // Each scroll-state change after an upward drag runs this check once. The flag is
                // cleared at the end whether or not a page is requested, so one drag requests at
                // most one page.
                if (shouldLoadMore && !hasRequest) {
                    // The bottom counts as reached when the last fully visible position is at
                    // least itemCount - 1. With 25 items, position 24 meets this, since 24 >= 24.
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    //获取可视的子项数
                    int visibleItemCount = layoutManager.getChildCount();
                    //获取子项的总数
                    int totalItemCount = layoutManager.getItemCount();
                    //获取最后一个完全可见的子项位置
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                    //滚过已经达到最后一条，视为滚动结束
                    if (visibleItemCount > 0 && lastVisibleItemPosition >= totalItemCount - 1) {

                        // 还有更多数据时加载下一页
                        if (hasMoreData) {
                            // hasRequest was checked above, so this request is not dropped by
                            // requestData.
                            loadMore();
                        } else {
                            // 提示没有更多数据了
                            ToastShow.toastShort(R.string.datanfo_nomore);
                        }
                    }

                    shouldLoadMore = false;
                }
            }
        });
    }

    @Override
    public void refreashPage() {
        // While a request is running, the pull is ignored and the spinner is stopped, so the list
        // keeps its rows.
        if (hasRequest) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (adapter != null) {
            adapter.clearData();
        }
        // Asking for page 1 also resets mPageIndex inside requestData.
        requestData(1, 10, REQUEST_CODE_REFREASH);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The visible rows are rebound each time the fragment resumes.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void loadMore() {
        // This is a pre-increment. With mPageIndex at 2, it requests page 3 and leaves mPageIndex
        // at 3; a failure steps it back to 2.
        requestData(++mPageIndex, 10, REQUEST_CODE_LOAD_MORE);
    }

    /**
     * 获取列表数据
     */
    void requestData(int in_page, int in_size, int reqcode) {
        // A call made while another request is in flight only shows a toast. The request is
        // dropped, not queued.
        if (hasRequest) {
            ToastShow.toastShort("正在请求数据...");
        } else {
            hasRequest = true;
            // Any page-1 request resets paging, so a refresh or reload starts counting from 1
            // again.
            if (in_page == 1) {
                mPageIndex = 1;
            }
            RequestVo rv = new RequestVo();
            rv.requestUrl = Comments.QUERY_NOTIFICATION_LIST_PATH;
            rv.requestDataMap = new HashMap<String, String>();
            rv.requestDataMap.put("pageNo", String.valueOf(in_page));
            rv.requestDataMap.put("pageSize", String.valueOf(in_size));
            // The TypeReference makes the loader parse the reply as a template bean wrapping a
            // list bean of rows, and initView casts back to that same type.
            mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<NotificationListData>>>() {
            }, JsonLoader.MethodType.MethodType_Post, reqcode);
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        // Read-mark requests never set hasRequest, so their results must not clear it while a list
        // request may still be running.
        if (REQUEST_CODE_READNOTICE != reqcode) {
            hasRequest = false;
        }
        if (REQUEST_CODE_REFREASH == reqcode) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // requestData后，如果请求失败，应该重新是mPageIndex重置一下，确保不能影响之后的数据请求。
        if (REQUEST_CODE_LOAD_MORE == reqcode) {
            mPageIndex--;
        }
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        // The same rule as in the failure path: a read-mark result leaves hasRequest alone.
        if (REQUEST_CODE_READNOTICE != reqcode) {
            hasRequest = false;
        }
        // Results that arrive after the fragment is no longer added are dropped, because initView
        // touches views.
        if (isAdded()) {
            initView(re_data, reqcode);
        }
    }

    private void initView(Object re_data, int reqcode) {
        // Generics are erased at runtime, so this cast also succeeds for read-mark replies parsed
        // as a plain VitoJsonTemplateBean.
        VitoJsonTemplateBean<VitoListJsonTempBean<NotificationListData>> in_data = (VitoJsonTemplateBean<VitoListJsonTempBean<NotificationListData>>) re_data;
        // A non-zero code shows the server message, stops the refresh indicator and undoes the
        // load-more page increment. The list stays as it is.
        if (in_data.getCode() != 0) {
            ToastShow.toastShow(in_data.getMsg(), Toast.LENGTH_LONG);
            if (REQUEST_CODE_REFREASH == reqcode) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (REQUEST_CODE_LOAD_MORE == reqcode) {
                mPageIndex--;
            }
        } else {
            switch (reqcode) {
                case REQUEST_CODE_INIT:
                case REQUEST_CODE_REFREASH:
                    // INIT and REFREASH share this path, and both replace the whole list with the
                    // first page.
                    swipeRefreshLayout.setRefreshing(false);
                    // 每次加载数据，都要进行一次更改，重复操作，所以放在方法的顶部，没有就恢复
                    hasMoreData = true;
                    VitoListJsonTempBean<NotificationListData> data = (VitoListJsonTempBean<NotificationListData>) in_data.getData();
                    // Null data, null rows and empty rows all show the empty text and hide the
                    // list.
                    if (data == null || data.getRows() == null || data.getRows().isEmpty()) {
                        tv_empty.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        tv_empty.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        // mData now refers to the server's row list, and a new adapter is built on
                        // each load, so earlier rows are dropped.
                        mData = data.getRows();
                        adapter = new MyNotificationListAdapter(mContext, mData);
                        adapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                            @Override
                            public void itemClick(int position) {
                                // Each tap sends the read mark and opens the detail right away;
                                // opening the detail does not wait for the read result.
                                NotificationListData clickedBean = mData.get(position);
                                readNotice(clickedBean);
                                lookup(clickedBean);
                            }
                        });
                        adapter.setData(mData);
                        mRecyclerView.setAdapter(adapter);
                    }
                    break;
                case REQUEST_CODE_READNOTICE:
                    // A confirmed read mark may broadcast a refresh; see resetList.
                    resetList();
                    break;
                case REQUEST_CODE_LOAD_MORE:
                    VitoListJsonTempBean<NotificationListData> data1 = (VitoListJsonTempBean<NotificationListData>)
                            in_data.getData();
                    // An empty page ends paging; mPageIndex keeps that page's number.
                    if (data1 == null || data1.getRows() == null || data1.getRows().isEmpty()) {
                        ToastShow.toastShow(R.string.datanfo_nomore, Toast.LENGTH_SHORT);
                        hasMoreData = false;
                    } else {
                        // Rows are appended to the adapter's own list, and the whole list is
                        // redrawn.
                        adapter.getData().addAll(data1.getRows());
                        adapter.notifyDataSetChanged();

                        // A short page is treated as the last one. For example, 7 rows against a
                        // page size of 10 sets hasMoreData to false.
                        if (data1.getRows().size() < 10) {
                            hasMoreData = false;
                        } else {
                            hasMoreData = true;
                        }
                    }
                    break;
            }
        }
    }

    private void resetList() {
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(mContext);
        // 类型为3的列表需要通知自身刷新
        if (mType == 3) {
            // Every attached instance registered for type 3 receives this action, including this
            // one, which then runs refreshList.
            Intent refreshIntent = new Intent(ACTION_PREFIX + 3);
            instance.sendBroadcast(refreshIntent);
        }
        // Clearing the field marks the pending read as finished.
        clickedBean = null;
    }

    private void refreshList() {
        if (adapter != null) {
            // Without an adapter, or without an adapter list, the first page never loaded, so the
            // broadcast is ignored.
            if (adapter.getData() == null) {
                return;
            }
            // Only type 3 reloads. The INIT code rebuilds the adapter, and the reload is dropped
            // with a toast if a request is in flight.
            if (mType == 3) {
                mPageIndex = 1;
                requestData(mPageIndex, 10, REQUEST_CODE_INIT);
            }
        }
    }

    private void lookup(NotificationListData clickedBean) {
        // The detail fragment receives the row's title and notifyId as arguments.
        Fragment fg = new NotificationDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Title", clickedBean.getNotifyTitle());
        bundle.putString("notifyId", clickedBean.getNotifyId());
        fg.setArguments(bundle);
        replaceChildContainer(fg, true);
    }

    private synchronized void readNotice(NotificationListData notificationBean) {
        // Only rows whose ISREAD is not exactly the string "true" send a request. This request
        // bypasses hasRequest, so it can overlap a list load.
        if (!"true".equals(notificationBean.getISREAD())) {
            clickedBean = notificationBean;
            RequestVo rv = new RequestVo();
            rv.requestUrl = Comments.READ_NOTIFICATION_PATH;
            rv.requestDataMap = new HashMap<>();
            rv.requestDataMap.put("notifyId", notificationBean.getNotifyId());
            mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean>() {
            }, JsonLoader.MethodType.MethodType_Post, REQUEST_CODE_READNOTICE);
        }
    }
}
