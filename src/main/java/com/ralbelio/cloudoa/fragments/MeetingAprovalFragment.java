/*
 * Shows two paged lists of meeting approvals, pending and handled, each in its own RecyclerView
 * inside a SwipeRefreshLayout, and the two header TextViews switch which pair is visible. Both
 * lists fetch from the same endpoint through JsonLoader and differ only by the checkStatus sent
 * ("0" or "1"). Replies come back through doThingsByJsonOk or doThingsByJsonFail, where the
 * request code picks the list whose adapter and paging state change. Load-more runs when an upward
 * swipe ends with the last item fully visible and no request is pending. Tapping an item opens a
 * details child fragment and registers, once, a local broadcast receiver that reloads both lists
 * from page one; onDetach unregisters it.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.MeetingApprovalBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.tim.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 会议审批页面
 * 待审批与已审批两个列表
 */
public class MeetingAprovalFragment extends BaseFragment{
	/**
	 * Serves both as the IntentFilter action and as the action the receiver checks before
	 * reloading.
	 */
	public static final String ACTION = MeetingAprovalFragment.class.getSimpleName();
	/**
	 * Created in onAttach so it exists before initContent sends the first requests; this fragment
	 * receives the JSON callbacks.
	 */
	private JsonLoader mJsonLoader;
	private TextView mWaitApprovalTextView;
	private TextView mApprovalTextView;
	private RecyclerView mWaitRecyclerView;
	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout waitSwipeRefreashLayout,swipeRefreashLayout2;
	/**
	 * Request codes route replies: 1 and 2 belong to the handled list, 3 and 4 to the pending
	 * list.
	 */
	private static final int REQ_CODE_INIT = 1;
	private static final int REQ_CODE_LOAD_MORE = 2;
	private static final int REQ_CODE_WAIT_INIT = 3;
	private static final int REQ_CODE_WAIT_LOAD_MORE = 4;
	/**
	 * Pending-list paging: a 1-based page number sent to the server, a flag that turns false once
	 * a page returns fewer than 10 rows, and a flag the touch listener sets when the finger lifts
	 * above where it went down.
	 */
	private int waitPageNo = 1;
	private boolean waitHasMore = true;
	private boolean waitShouldLoadMore = false;
	private MeetingAdapter meetingAdapter;
	/**
	 * The same paging state for the handled list.
	 */
	private int pageNo2 = 1;
	private boolean hasMore2 = true;
	private boolean shouldLoadMore2 = false;
	private MeetingAdapter meetingAdapter2;
	/**
	 * Created and registered on the first item tap, unregistered in onDetach.
	 */
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Shared by both touch listeners; 0 means no start point yet, so the next MOVE records one.
	 */
	private float startY=0;
	/**
	 * True while a request for that list is pending; both success and failure clear it, and while
	 * it is set the scroll listener starts no load-more.
	 */
	private boolean waitHasRequetst = false;
	private boolean hasRequest=false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mJsonLoader=new JsonLoader(mContext, this);
	}

	@Override
	public View getContentView() {
		return LayoutInflater.from(mContext).inflate(R.layout.layout_fg_approval_meeting, null);
	}

	@Override
	public void findViews() {
		mWaitApprovalTextView = (TextView)contentView.findViewById(R.id.tv_wait_approval);
		mApprovalTextView = (TextView)contentView.findViewById(R.id.tv_approval);
		mWaitRecyclerView = (RecyclerView)contentView.findViewById(R.id.recycler_view_wait);
		mRecyclerView = (RecyclerView)contentView.findViewById(R.id.recycler_view);
		waitSwipeRefreashLayout=(SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refreash_layout);
		swipeRefreashLayout2=(SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refreash_layout2);
		// Starts on the pending tab, the same state its tab click produces.
		waitSwipeRefreashLayout.setVisibility(View.VISIBLE);
		mWaitRecyclerView.setVisibility(View.VISIBLE);
		swipeRefreashLayout2.setVisibility(View.GONE);
		mRecyclerView.setVisibility(View.GONE);
	}

	@Override
	public void initHeader() {
		header.setTitle("会议审批");
	}

	@Override
	public void initContent() {
		// Each list gets its own divider and LayoutManager, since a LayoutManager can serve only
		// one RecyclerView.
		RecycleViewDivider recycleViewDivider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtil.dip2px(0.5f), ContextCompat.getColor(mContext, R.color.gray01));
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		mWaitRecyclerView.addItemDecoration(recycleViewDivider);
		mWaitRecyclerView.setLayoutManager(linearLayoutManager);
		// Starts with no list; the first reply fills it through setList.
		meetingAdapter = new MeetingAdapter(mContext, null);
		meetingAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void itemClick(int position) {
				// The position indexes the adapter's current data, which load-more grows by
				// appending.
				lookDetailsInfo(meetingAdapter.getData().get(position));
			}
		});
		mWaitRecyclerView.setAdapter(meetingAdapter);
		// Both lists are requested at startup, though only one is visible, so switching tabs needs
		// no request.
		requestDataListForWait(REQ_CODE_WAIT_INIT);

		RecycleViewDivider recycleViewDivider2 = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtil.dip2px(0.5f), ContextCompat.getColor(mContext, R.color.gray01));
		LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		mRecyclerView.addItemDecoration(recycleViewDivider2);
		mRecyclerView.setLayoutManager(linearLayoutManager2);
		meetingAdapter2 = new MeetingAdapter(mContext, null);
		meetingAdapter2.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void itemClick(int position) {
				lookDetailsInfo(meetingAdapter2.getData().get(position));
			}
		});
		mRecyclerView.setAdapter(meetingAdapter2);
		requestDataList(REQ_CODE_INIT);
	}

	@Override
	public void setListener() {
		mWaitApprovalTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab clicks only swap visibility and text colors; no data is fetched here.
				waitSwipeRefreashLayout.setVisibility(View.VISIBLE);
				mWaitRecyclerView.setVisibility(View.VISIBLE);
				swipeRefreashLayout2.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.GONE);
				mWaitApprovalTextView.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
				mApprovalTextView.setTextColor(ContextCompat.getColor(mContext, R.color.gray02));
			}
		});
		mApprovalTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				waitSwipeRefreashLayout.setVisibility(View.GONE);
				mWaitRecyclerView.setVisibility(View.GONE);
				swipeRefreashLayout2.setVisibility(View.VISIBLE);
				mRecyclerView.setVisibility(View.VISIBLE);
				mWaitApprovalTextView.setTextColor(ContextCompat.getColor(mContext, R.color.gray02));
				mApprovalTextView.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
			}
		});
		waitSwipeRefreashLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The page and hasMore flag must be reset first, because requestDataListForWait
				// shows a toast and returns when waitHasMore is false.
				waitPageNo = 1;
				waitHasMore = true;
				requestDataListForWait(REQ_CODE_WAIT_INIT);
			}
		});
		swipeRefreashLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNo2 = 1;
				hasMore2 =true;
				requestDataList(REQ_CODE_INIT);
			}
		});
		mWaitRecyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only watches the gesture and returns false, so the RecyclerView still scrolls.
				// Example: down at y=800, up at y=300 gives 300-800<0, so load-more is armed.
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						startY=event.getY();
						Log.i("xljx","lastY:"+startY);
						break;
					case MotionEvent.ACTION_UP:
						Log.i("xljx","event.getY():"+event.getY()+"  lastY:"+startY);
						if (event.getY()-startY<0){
							waitShouldLoadMore=true;
						}else{
							waitShouldLoadMore=false;
						}
						// Resets so the next gesture records a fresh start.
						startY=0;
						break;
					case MotionEvent.ACTION_MOVE:
						// If DOWN did not arrive here and startY is still 0, the first MOVE
						// becomes the start point.
						if (startY<=0){
							startY=event.getY();
						}
						break;
				}
				return false;
			}
		});
		mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						startY=event.getY();
						Log.i("xljx","lastY:"+startY);
						break;
					case MotionEvent.ACTION_UP:
						Log.i("xljx","event.getY():"+event.getY()+"  lastY:"+startY);
						if (event.getY()-startY<0){
							shouldLoadMore2=true;
						}else{
							shouldLoadMore2=false;
						}
						startY=0;
						break;
					case MotionEvent.ACTION_MOVE:
						if (startY<=0){
							startY=event.getY();
						}
						break;
				}
				return false;
			}
		});
		mWaitRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Runs after ACTION_UP has armed the flag. With 10 items and index 9 fully
				// visible, 9>=10-1 holds and page 2 is requested. The flag is cleared either way,
				// so one gesture makes at most one attempt.
				if (waitShouldLoadMore && !waitHasRequetst) {
					RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
					int visibleItemCount = layoutManager.getChildCount();
					int totalItemCount = layoutManager.getItemCount();
					// Despite its name, this holds the last completely visible position.
					int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
					if (visibleItemCount > 0 && firstVisibleItemPosition >= totalItemCount - 1) {
						if (waitHasMore) {
							loadMoreForWait();
						} else {
							ToastShow.toastShort(R.string.datanfo_nomore);
						}
					}
					waitShouldLoadMore = false;
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

			}
		});
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Same check for the handled list, keyed on its own flags.
				if (shouldLoadMore2 && !hasRequest) {
					RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
					int visibleItemCount = layoutManager.getChildCount();
					int totalItemCount = layoutManager.getItemCount();
					int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
					if (visibleItemCount > 0 && firstVisibleItemPosition >= totalItemCount - 1) {
						if (hasMore2) {
							loadMore2();
						} else {
							ToastShow.toastShort(R.string.datanfo_nomore);
						}
					}
					shouldLoadMore2 = false;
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
		return false;
	}

	private void requestDataList(int reqCode){
		// With no more pages it only shows a toast; nothing is sent and the page number stays as
		// it is.
		if (!hasMore2){
			ToastShow.toastShort("没有更多数据了");
			return;
		}
		// Set before sending so the scroll listener cannot start a second request for this list.
		hasRequest = true;
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = Comments.GET_METTING_APPROVAL_LIST;
		requestVo.requestDataMap = new HashMap<>();
		requestVo.requestDataMap.put("pageNo",""+pageNo2);
		// Page size 10 matches the >=10 test that decides whether another page may exist.
		requestVo.requestDataMap.put("pageSize","10");
		requestVo.requestDataMap.put("checkStatus","1");
		// The anonymous TypeReference keeps the nested generic type for Jackson, so the reply
		// parses into the bean that doThingsByJsonOk casts back.
		mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<MeetingApprovalBean>>>(){}, JsonLoader.MethodType.MethodType_Post, reqCode);
	}
	private void loadMore2(){
		// Incremented before the request; the failure path decrements it so a retry asks for the
		// same page.
		pageNo2++;
		requestDataList(REQ_CODE_LOAD_MORE);
	}
	private void requestDataListForWait(int reqCode){
		if (!waitHasMore){
			ToastShow.toastShort("没有更多数据了");
			return ;
		}
		waitHasRequetst = true;
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = Comments.GET_METTING_APPROVAL_LIST;
		requestVo.requestDataMap = new HashMap<>();
		requestVo.requestDataMap.put("pageNo",""+waitPageNo);
		requestVo.requestDataMap.put("pageSize","10");
		// checkStatus "0" selects the pending list, against "1" for the handled one.
		requestVo.requestDataMap.put("checkStatus","0");
		mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<MeetingApprovalBean>>>(){}, JsonLoader.MethodType.MethodType_Post, reqCode);
	}
	private void loadMoreForWait(){
		waitPageNo++;
		requestDataListForWait(REQ_CODE_WAIT_LOAD_MORE);
	}
	@Override
	public void doThingsByJsonOk(Object re_data, int reqcode) {
		super.doThingsByJsonOk(re_data, reqcode);
		switch (reqcode){
			case REQ_CODE_INIT:
				hasRequest = false;
				swipeRefreashLayout2.setRefreshing(false);
				List<MeetingApprovalBean> dataList = convertDataList((VitoJsonTemplateBean<VitoListJsonTempBean<MeetingApprovalBean>>) re_data);
				if (meetingAdapter2 != null) {
					// setList replaces the contents, so startup, pull-to-refresh and broadcast
					// reloads all show page 1 alone.
					meetingAdapter2.setList(dataList);
				}
				// A full page of 10 means more may exist. With 23 rows: pages 1 and 2 return 10
				// each (true), page 3 returns 3 (false). With exactly 20 rows, page 3 returns 0
				// and the flag turns false.
				if (dataList.size()>=10){
					hasMore2 = true;
				}else{
					hasMore2 = false;
				}
				break;
			case REQ_CODE_LOAD_MORE:
				hasRequest = false;
				List<MeetingApprovalBean> moreList = convertDataList((VitoJsonTemplateBean<VitoListJsonTempBean<MeetingApprovalBean>>) re_data);
				if (meetingAdapter2 != null){
					// Appends to the adapter's own list, then redraws it all.
					meetingAdapter2.getData().addAll(moreList);
					meetingAdapter2.notifyDataSetChanged();
				}
				hasMore2 = moreList.size() >= 10;
				break;
			case REQ_CODE_WAIT_INIT:
				waitHasRequetst = false;
				// Stops the pull-to-refresh spinner that triggered this request.
				waitSwipeRefreashLayout.setRefreshing(false);
				List<MeetingApprovalBean> dataList1 = convertDataList((VitoJsonTemplateBean<VitoListJsonTempBean<MeetingApprovalBean>>) re_data);
				if (meetingAdapter != null){
					meetingAdapter.setList(dataList1);
				}
				if (dataList1.size()>=10){
					waitHasMore = true;
				}else{
					waitHasMore = false;
				}
				break;
			case REQ_CODE_WAIT_LOAD_MORE:
				waitHasRequetst = false;
				List<MeetingApprovalBean> moreList1 = convertDataList((VitoJsonTemplateBean<VitoListJsonTempBean<MeetingApprovalBean>>) re_data);
				if (meetingAdapter != null){
					meetingAdapter.getData().addAll(moreList1);
					meetingAdapter.notifyDataSetChanged();
				}
				waitHasMore = moreList1.size() >= 10;
				break;
		}
	}

	@NonNull
	private List<MeetingApprovalBean> convertDataList(VitoJsonTemplateBean<VitoListJsonTempBean<MeetingApprovalBean>> re_data) {
		VitoJsonTemplateBean<VitoListJsonTempBean<MeetingApprovalBean>> result = re_data;
		// Unwraps the template bean to its rows; null rows become an empty list so callers can
		// call size() and addAll.
		VitoListJsonTempBean<MeetingApprovalBean> tempBean = result.getData();
		List<MeetingApprovalBean> dataList = tempBean.getRows();
		if (dataList == null){
			dataList = new ArrayList<>();
		}
		return dataList;
	}

	@Override
	public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
		super.doThingsByJsonFail(re_code, re_info, reqcode);
		// On failure, rows already shown are kept; only load-more rolls its page back.
		switch (reqcode){
			case REQ_CODE_INIT:
				hasRequest = false;
				swipeRefreashLayout2.setRefreshing(false);
				break;
			case REQ_CODE_LOAD_MORE:
				// Undoes the increment from loadMore2, so the next load-more asks for the same
				// page again.
				pageNo2--;
				hasRequest = false;
				break;
			case REQ_CODE_WAIT_INIT:
				waitHasRequetst = false;
				waitSwipeRefreashLayout.setRefreshing(false);
				break;
			case REQ_CODE_WAIT_LOAD_MORE:
				waitHasRequetst = false;
				// Same rollback for the pending list, undoing loadMoreForWait.
				waitPageNo--;
				break;
		}
	}

	private void lookDetailsInfo(@NonNull MeetingApprovalBean bean){
		// The null check means registration happens only on the first tap; later taps reuse the
		// same receiver.
		if (broadcastReceiver == null) {
			broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// On a local broadcast of ACTION, both lists restart at page 1 with hasMore
					// reset, which lets the request guards pass.
					if (intent.getAction().equals(ACTION)) {
						//刷新待审批
						waitPageNo = 1;
						waitHasMore = true;
						requestDataListForWait(REQ_CODE_WAIT_INIT);
						//刷新已审批
						pageNo2 = 1;
						hasMore2 = true;
						requestDataList(REQ_CODE_INIT);
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter(ACTION);
			LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);
		}
		MeetingApprovalDetailsFragment detailsFragment = new MeetingApprovalDetailsFragment();
		Bundle bundle = new Bundle();
		// The bean is passed as a Serializable under the key "bean", so MeetingApprovalBean must
		// be Serializable.
		bundle.putSerializable("bean",bean);
		detailsFragment.setArguments(bundle);
		replaceChildContainer(detailsFragment,true);
	}

	/**
	 * Supplies only the view holder; storing the list and wiring item clicks come from
	 * BaseRecyclerViewAdapter.
	 */
	private final static class MeetingAdapter extends BaseRecyclerViewAdapter<MeetingApprovalBean,MeetingViewHolder>{
		public MeetingAdapter(Context context, @Nullable List<MeetingApprovalBean> list) {
			super(context, list);
		}

		@Override
		public MeetingViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 clickListener2) {
			// Inflates against the parent without attaching, so the RecyclerView can add the view
			// itself.
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_meeting, parent, false);
			return new MeetingViewHolder(itemView, listener, clickListener2);
		}
	}

	private final static class MeetingViewHolder extends BaseViewHolder<MeetingApprovalBean>{
		private TextView tv_meeting_name;
		private TextView tv_status;
		private TextView commit_date;
		public MeetingViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
			super(itemView, listener, clickListener2);
			tv_meeting_name = (TextView) itemView.findViewById(R.id.tv_meeting_name);
			tv_status = (TextView) itemView.findViewById(R.id.tv_status);
			commit_date=(TextView)itemView.findViewById(R.id.commit_date);
		}
		@Override
		public void setData(MeetingApprovalBean data) {
			tv_meeting_name.setText(data.getTitle());
			// Status mapping: "0" shows pending in yellow, "2" approved in green, and any other
			// value, "1" included, shows not approved in red.
			if (data.getCheckStatus().equals("0")){
				tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.yellow02));
				tv_status.setText("待审批");
			}else if(data.getCheckStatus().equals("2")){
				tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.green));
				tv_status.setText("审批通过");
			}else{
				tv_status.setTextColor(ContextCompat.getColor(itemView.getContext(),R.color.red02));
				tv_status.setText("审批未通过");
			}
			commit_date.setText(data.getCreateTime());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The receiver exists only after an item tap, hence the check before unregistering.
		if (broadcastReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
		}
	}
}
