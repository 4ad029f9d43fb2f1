/*
 * Shows the current user's meetings in a RecyclerView, grouped as repeating, not started and out
 * of date. initData clears the adapter and posts a request with code 0. doThingsByJsonOk then
 * shows an empty-state text when all three server counts are zero, or hands the three lists to the
 * adapter. The adapter treats the lists as one concatenated sequence, and the view holder puts a
 * group title on the first row of each group and relative day labels on upcoming start times.
 * Tapping a row opens meeting details with its event id and group, and the button opens meeting
 * creation. Data reloads when the parent calls initData or when the fragment is shown again.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.VTTimeUtil;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.ConferenceListBean;
import com.ralbelio.cloudoa.data.MeetingInfoBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class ConferenceWaitDoFragment extends BaseFragment {
	private RecyclerView rv_meetingList;
	private JsonLoader mJsonLoader;
	private TextView tv_noData;
	private ConferenceAdatper mAdatper;
	private Button btn_addMeeting;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAddToCurrentFragment(false);
		setSwipeBackEnable(false);
	}

	@Override
	public View getContentView() {
		return View.inflate(mContext, R.layout.fg_conference_waitdo,null);
	}

	@Override
	public void findViews() {
		rv_meetingList= ViewFindUtils.find(rootView,R.id.rv_meetingList);
		tv_noData=ViewFindUtils.find(rootView,R.id.tv_noData);
		btn_addMeeting=ViewFindUtils.find(rootView,R.id.btn_addMeeting);
	}

	@Override
	public boolean onBackPressed() {
		Log.i(TAG, "onBackPressed: ");
		return false;
	}

	@Override
	public void initHeader() {
		// The parent ConferenceFragment shows the title and the tabs, so this page hides its own
		// header.
		header.setVisibility(View.GONE);
	}

	@Override
	public void initContent() {
		mJsonLoader=new JsonLoader(mContext,this);
		rv_meetingList.setLayoutManager(new LinearLayoutManager(mContext));
		// The adapter starts with no lists; getItemCount counts null lists as empty, so nothing is
		// shown until setData runs.
		mAdatper=new ConferenceAdatper(mContext,null);
		mAdatper.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void itemClick(int position) {
				// getData maps the flat position onto one of the three lists and returns null
				// outside their ranges, in which case the tap does nothing; classify was written
				// onto the bean during binding, so it names the row's group.
				MeetingInfoBean data= mAdatper.getData(position);
				if(data!=null){
					String eventId= data.getEventId();
					Fragment fragment=FragmentFactory.getInstance().createFragment(MeetingDetailsFragment.class);
					Bundle bundle=new Bundle();
					bundle.putString("eventId",eventId);
					bundle.putString("classify",data.getClassify());
					fragment.setArguments(bundle);
					replaceChildContainer(fragment,true);
				}
			}
		});
		rv_meetingList.setAdapter(mAdatper);
	}

	private void getMeetingList() {
		// The wait dialog opened here is closed in both doThingsByJsonOk and doThingsByJsonFail.
		showWaitDialog();
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = Comments.QUERYMEETINGLISTBYUSERID;
		// Request code 0 selects the matching case in doThingsByJsonOk; the TypeReference is what
		// makes the later cast to ConferenceListBean hold.
		mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ConferenceListBean>>() {}, JsonLoader.MethodType.MethodType_Post, 0);
	}

	@Override
	public void setListener() {
		btn_addMeeting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment fragment=FragmentFactory.getInstance().createFragment(CreateMeetingFragment.class);
				replaceChildContainer(fragment,true);
			}
		});
	}

	@Override
	public void doThingsByJsonOk(Object re_data, int reqcode) {
		super.doThingsByJsonOk(re_data, reqcode);
		switch (reqcode){
			case 0:
				hideWaitDialog();
				ConferenceListBean conferenceListBean = (ConferenceListBean) ((VitoJsonTemplateBean) re_data).getData();
				int notStartedCount = conferenceListBean.getNotStartedCount();
				int outOfDateCount = conferenceListBean.getOutOfDateCount();
				int repeateCount = conferenceListBean.getRepeateCount();
				// The empty state depends on the counts the server reports, not on the sizes of
				// the lists.
				if(notStartedCount==0&&outOfDateCount==0&&repeateCount==0){
					tv_noData.setVisibility(View.VISIBLE);
					rv_meetingList.setVisibility(View.GONE);
				}else{
					tv_noData.setVisibility(View.GONE);
					rv_meetingList.setVisibility(View.VISIBLE);
					ArrayList<MeetingInfoBean> repeate = conferenceListBean.getRepeate();
					ArrayList<MeetingInfoBean> notStarted = conferenceListBean.getNotStarted();
					ArrayList<MeetingInfoBean> outOfDate = conferenceListBean.getOutOfDate();
					mAdatper.setData(repeate,notStarted,outOfDate);
				}
				break;
		}
	}

	@Override
	public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
		super.doThingsByJsonFail(re_code, re_info, reqcode);
		hideWaitDialog();
	}
	/**
	 * Serves three lists as one sequence, in the order repeating, not started, out of date;
	 * positions are offsets into that concatenation.
	 */
	private class ConferenceAdatper extends BaseRecyclerViewAdapter<MeetingInfoBean,BaseViewHolder> {
		private List<MeetingInfoBean> repeate;
		private List<MeetingInfoBean> notStarted;
		private List<MeetingInfoBean> outOfDate;

		public ConferenceAdatper(Context context,@Nullable List<MeetingInfoBean> list) {
			super(context,list);
		}

		@Override
		public BaseViewHolder getViewHolder(ViewGroup parent, int viewType, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
			return new ConferenceViewHolder(View.inflate(mContext, R.layout.adapter_layout_conference,null),listener,clickListener2);
		}

		@Override
		public void onBindViewHolder(BaseViewHolder holder, int position) {
			// Example with 2 repeating, 3 not started and 1 out of date: positions 0-1 read
			// repeate, 2-4 read notStarted at position-2, and 5 reads outOfDate at 5-2-3=0. Only
			// the first row of each group gets a title.
			if(repeate.size()>0&&position>=0&&position<repeate.size()){
				ConferenceViewHolder conferenceViewHolder= (ConferenceViewHolder) holder;
				MeetingInfoBean meetingInfoBean = repeate.get(position);
				meetingInfoBean.setClassify("repeate");
				if(position==0){
					meetingInfoBean.setClassifyTitle("定期会议");
				}
				conferenceViewHolder.setData(meetingInfoBean);
			}else if(notStarted.size()>0&&position>=repeate.size()&&position<notStarted.size()+repeate.size()){
				ConferenceViewHolder conferenceViewHolder= (ConferenceViewHolder) holder;
				MeetingInfoBean meetingInfoBean = notStarted.get(position-repeate.size());
				meetingInfoBean.setClassify("notStarted");
				if(position==repeate.size()){
					meetingInfoBean.setClassifyTitle("未开始会议");
				}
				conferenceViewHolder.setData(meetingInfoBean);
			}else if(outOfDate.size()>0&&position>=repeate.size()+notStarted.size()&&position<outOfDate.size()+notStarted.size()+repeate.size()){
				ConferenceViewHolder conferenceViewHolder= (ConferenceViewHolder) holder;
				MeetingInfoBean meetingInfoBean = outOfDate.get(position-repeate.size()-notStarted.size());
				meetingInfoBean.setClassify("outOfDate");
				if(position==notStarted.size()+repeate.size()){
					meetingInfoBean.setClassifyTitle("已过期会议");
				}
				conferenceViewHolder.setData(meetingInfoBean);
			}

		}

		@Override
		public int getItemCount() {
			// Adds up the three sizes and counts a null list as zero.
			return (repeate==null?0:repeate.size())+(notStarted==null?0:(notStarted.size()+(outOfDate==null?0:outOfDate.size())));
		}

		/**
		 * Null arguments become empty lists, so the range checks in onBindViewHolder and getData
		 * can call size() without null checks.
		 */
		public void setData(@Nullable List<MeetingInfoBean> repeate, List<MeetingInfoBean> notStarted, List<MeetingInfoBean> outOfDate) {
			if(repeate==null){
				repeate=new ArrayList<MeetingInfoBean>();
			}
			if(notStarted==null){
				notStarted=new ArrayList<MeetingInfoBean>();
			}
			if(outOfDate==null){
				outOfDate=new ArrayList<MeetingInfoBean>();
			}
			this.repeate=repeate;
			this.notStarted=notStarted;
			this.outOfDate=outOfDate;

			notifyDataSetChanged();
		}

		/**
		 * Uses the same position ranges as onBindViewHolder, so a click resolves to the bean bound
		 * at that row.
		 */
		public MeetingInfoBean getData(int position) {
			if(repeate.size()>0&&position>=0&&position<repeate.size()){
				return repeate.get(position);
			}else if(notStarted.size()>0&&position>=repeate.size()&&position<notStarted.size()+repeate.size()){
				return notStarted.get(position-repeate.size());
			}else if(outOfDate.size()>0&&position>=repeate.size()+notStarted.size()&&position<outOfDate.size()+notStarted.size()+repeate.size()){
				return outOfDate.get(position-repeate.size()-notStarted.size());
			}
			return null;

		}
	}

	private class ConferenceViewHolder extends BaseViewHolder<MeetingInfoBean> {
		private TextView tv_classify;
		private TextView tv_meetingName;
		private TextView tv_meetingPersonnel;
		private TextView tv_time;
		private View v_division;
		private ImageView iv_isMe;

		public ConferenceViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
			super(itemView, listener, clickListener2);
			v_division=itemView.findViewById(R.id.v_division);
			tv_classify=(TextView)itemView.findViewById(R.id.tv_classify);
			tv_meetingName=(TextView)itemView.findViewById(R.id.tv_meetingName);
			tv_meetingPersonnel=(TextView)itemView.findViewById(R.id.tv_meetingPersonnel);
			tv_time=(TextView)itemView.findViewById(R.id.tv_time);
			iv_isMe=(ImageView)itemView.findViewById(R.id.iv_isMe);
		}

		@Override
		public void setData(MeetingInfoBean data) {
			int own = data.getOwn();
			if(own==0){
				//自己发起的
				iv_isMe.setVisibility(View.VISIBLE);
			}else {
				iv_isMe.setVisibility(View.GONE);
			}
			String classifyTitle = data.getClassifyTitle();
			// A row that has a group title hides the divider, and a row without one shows the
			// divider instead.
			if(TextUtils.isEmpty(classifyTitle)){
				tv_classify.setVisibility(View.GONE);
				v_division.setVisibility(View.VISIBLE);
			}else{
				tv_classify.setText(classifyTitle);
				tv_classify.setVisibility(View.VISIBLE);
				v_division.setVisibility(View.GONE);
			}

			// Shows the title followed by the head count, e.g. a count of 5 gives "(5人)" after the
			// title.
			tv_meetingName.setText(data.getTitle()+"("+data.getCount()+"人"+")");
			tv_meetingPersonnel.setText(data.getJoinUserName());
			String classify = data.getClassify();
			String startTime = data.getStartTime();
			// If parsing fails, longTime stays 0 and the formatted text is based on epoch time 0.
			long longTime=0;
			try {
				longTime = VTTimeUtil.getLongTime(startTime, "yyyy-MM-dd HH:mm:ss");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String strTime = VTTimeUtil.getStrTime(longTime, "MM-dd HH:mm");
			// A row with an empty classify or in the out-of-date group always shows MM-dd HH:mm in
			// black; for the other groups getIndex gives the day offset.
			if(TextUtils.isEmpty(classify) || classify.equals("outOfDate")){
				//已经过期的
				tv_time.setTextColor(ContextCompat.getColor(mContext,R.color.black));
				tv_time.setText(strTime);
			}else{
				// Starts at -1, so a parse failure falls through to the plain black date below.
				int index=-1;
				try {
					 index = VTTimeUtil.getIndex(startTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Offsets 0, 1 and 2 give a day word plus HH:mm in orange, e.g. offset 1 at 09:30
				// gives "明天 09:30"; any other offset uses the MM-dd HH:mm text in black.
				if(index==0){
					//今天
					tv_time.setText("今天 "+VTTimeUtil.getStrTime(Long.valueOf(longTime),"HH:mm"));
					tv_time.setTextColor(ContextCompat.getColor(mContext,R.color.txt_color_orange));
				}else if(index==1){
					//明天
					tv_time.setText("明天 "+VTTimeUtil.getStrTime(Long.valueOf(longTime),"HH:mm"));
					tv_time.setTextColor(ContextCompat.getColor(mContext,R.color.txt_color_orange));
				}else if(index==2){
					//后天
					tv_time.setText("后天 "+VTTimeUtil.getStrTime(Long.valueOf(longTime),"HH:mm"));
					tv_time.setTextColor(ContextCompat.getColor(mContext,R.color.txt_color_orange));
				}else {
					tv_time.setText(strTime);
					tv_time.setTextColor(ContextCompat.getColor(mContext,R.color.black));
				}

			}

		}
	}
	/**
	 * Does nothing until initContent has created the adapter; it then clears the base list and
	 * requests the meetings again.
	 */
	public void initData(){
		if(mAdatper!=null){
			mAdatper.setList(null);
			getMeetingList();
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			initData();
		}
	}

}
