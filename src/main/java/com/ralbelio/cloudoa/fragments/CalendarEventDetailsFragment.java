/*
 * Shows one calendar event or meeting, passed in the arguments as an EventDataBean and a
 * ConferenceCalendarFragment.TYPE, and lets the user follow or delete it. initHeader reads bean
 * and type, which initContent and the listeners then use. The follow switch and the delete icon
 * each send a GET through jsonLoader, guarded by the shared hasRequest flag so only one request
 * runs at a time. Results come back through onJsonDataGetSuccess and onJsonDataGetFailed, told
 * apart by request code. When the event is editable, the header's right image opens
 * CalendarNewEventFragment and registers a local receiver for ACTION_POP that pops this page;
 * onDetach unregisters it.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.EventDataBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 事件、会议详情
 *
 */

public class CalendarEventDetailsFragment extends BaseFragment {

	private static final String TAG = CalendarEventDetailsFragment.class
			.getSimpleName();

	/**
	 * Argument keys read in initHeader: the caller must put an EventDataBean under "bean" and a
	 * TYPE under "TYPE".
	 */
	public static final String PARAM_KEY_BEAN = "bean";
	public static final String PARMA_KEY_TYPE = "TYPE";
	/**
	 * Local broadcast action that, once the edit page has been opened, makes this page pop itself
	 * off the back stack.
	 */
	public static final String ACTION_POP = "POP";
	private EventDataBean bean;
	private TextView mTitleTextView;
	private TextView mSubTitleTextView;
	private TextView mStartTextView;
	private TextView mEndTextView;
	private TextView mDescriptionTextView;
	private TextView mJoinNumTextView;
	private RecyclerView mRecyclerView;
	private ImageView mApprovaImageView;
	private SwitchCompat mSwitch;
	private ImageView mDelImagView;

	private JsonLoader jsonLoader;
	/**
	 * True while a follow or delete request is in flight. Both click handlers refuse to start
	 * another, and every success or failure path clears it.
	 */
	private boolean hasRequest = false;
	/**
	 * Request codes echoed back to the result callbacks to tell the two requests apart.
	 */
	private static final int REQUEST_CODE_ATTENTION = 0x430;
	private static final int REQUEST_CODE_DELETE = 0x431;
	private ConferenceCalendarFragment.TYPE type;

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public View getContentView() {
		return LayoutInflater.from(mContext).inflate(R.layout.layout_calendar_details, null);
	}

	private TextView mRemindText;

	@Override
	public void findViews() {
		mTitleTextView = (TextView) contentView.findViewById(R.id.tv_title);
		mSubTitleTextView = (TextView) contentView
				.findViewById(R.id.tv_sub_name);
		mStartTextView = (TextView) contentView.findViewById(R.id.tv_start_date);
		mEndTextView = (TextView) contentView.findViewById(R.id.tv_end_date);
		mDescriptionTextView = (TextView) contentView.findViewById(R.id.tv_description);
		mJoinNumTextView = (TextView) contentView.findViewById(R.id.tv_join_num);
		mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_join_list);
		mRemindText = (TextView) contentView.findViewById(R.id.tv_remind);
		mApprovaImageView = (ImageView) contentView.findViewById(R.id.img_approve);
		mSwitch = (SwitchCompat) contentView.findViewById(R.id.switch_attetion);
		mDelImagView = (ImageView) contentView.findViewById(R.id.img_del);
		if (type == ConferenceCalendarFragment.TYPE.CONFERENCE){
		}
	}

	@Override
	public void initHeader() {
		Bundle arguments = getArguments();
		if(null != arguments){
			// The arguments are required here: bean is dereferenced a few lines below and
			// throughout initContent.
			bean = (EventDataBean)arguments.getSerializable(PARAM_KEY_BEAN);
			type = (ConferenceCalendarFragment.TYPE) arguments.getSerializable(PARMA_KEY_TYPE);
			// Any type other than CALENDAR, including null, gets the meeting title.
			if(ConferenceCalendarFragment.TYPE.CALENDAR.equals(type)){
				header.setTitle("事件详情");
			}else{
				header.setTitle("会议详情");
			}
			// canEdit equal to 1 is the only value that shows the edit icon.
			if(bean.getCanEdit() ==  1) {
				header.mRightImage.setVisibility(View.VISIBLE);
				header.mRightImage.setImageResource(R.drawable.action_modif);
				header.mRightImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The receiver is created and registered on the first tap only, so
						// repeated taps do not register duplicates.
						if(broadcastReceiver == null) {
							broadcastReceiver = new BroadcastReceiver() {
								@Override
								public void onReceive(Context context, Intent intent) {
									((FragmentActivity) mContext).getSupportFragmentManager().popBackStackImmediate();
								}
							};
							IntentFilter intentFilter = new IntentFilter(ACTION_POP);
							LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);
						}

						// The edit page gets the same bean and type plus modification=true.
						Fragment fg = FragmentFactory.getInstance().createFragment(CalendarNewEventFragment.class);
						Bundle b = new Bundle();
						b.putSerializable("type", type);
						b.putBoolean("modification", true);
						b.putSerializable("bean", bean);
						fg.setArguments(b);
						replaceChildContainer(fg, true);
					}
				});
			}
		}
	}

	private BroadcastReceiver broadcastReceiver;
	@Override
	public void onDetach() {
		super.onDetach();
		// Unregisters only if the edit page was opened, because registration happens lazily in the
		// header click handler.
		if(broadcastReceiver != null)
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void initContent() {
		mTitleTextView.setText(bean.getEventName());
		mSubTitleTextView.setText(bean.getEventBaseName());
		mStartTextView.setText(String.format(mContext.getString(R.string.start_date), TimeUtil.TimeStamp2Date(bean.getStartTime(), "yyyy-MM-dd HH:mm:ss")));
		mEndTextView.setText(String.format(mContext.getString(R.string.end_date), TimeUtil.TimeStamp2Date(bean.getEndTime(), "yyyy-MM-dd HH:mm:ss")));
		mDescriptionTextView.setText(bean.getDescription());
		// isFocus equal to 1 checks the switch; any other value leaves it off.
		if(bean.getIsFocus() == 1)
			mSwitch.setChecked(true);
		else
			mSwitch.setChecked(false);
		jsonLoader = new JsonLoader(mContext, this);

		// The joiner count comes from the list size, so getJoinerUser() must not be null; the same
		// list feeds the adapter below.
		mJoinNumTextView.setText(String.format(mContext.getString(R.string.join_tile), bean.getJoinerUser().size()));
		// Joiner avatars are laid out five per row.
		GridLayoutManager layoutManager = new GridLayoutManager(mContext, 5);
		mRecyclerView.setLayoutManager(layoutManager);
		UserAdapter adapter = new UserAdapter(mContext, bean.getJoinerUser());
		mRecyclerView.setAdapter(adapter);
	}

	@Override
	public void setListener() {
		mSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap has already flipped the switch, so while a request is busy it is flipped
				// back to stay in step with the server.
				if(hasRequest){
					ToastShow.toastShort("请稍后重试");
					mSwitch.setChecked(!mSwitch.isChecked());
				}else{
					// attention reads the switch's new checked state as the value to send.
					attention();
				}

			}
		});
		mDelImagView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasRequest){
					ToastShow.toastShort("请稍后重试");
				}else{
					String title;
					if(type == ConferenceCalendarFragment.TYPE.CALENDAR)
						title = "确定要删除这个事件吗？";
					else
						title = "确定要删除这个会议吗？";
					// Confirmation dialog, worded for an event or a meeting by type; only the
					// positive button calls delete.
					MaterialDialog materialDialog =  new MaterialDialog.Builder(mContext)
							.title(title)
							.positiveText("删除")
							.negativeText("取消")
							.canceledOnTouchOutside(true)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
									materialDialog.show();
									delete();
								}
							})
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
									materialDialog.show();
								}
							})
							.build();
					materialDialog.show();
				}
			}
		});
	}


	/**
	 * Sends "1" when the switch is now checked and "0" when unchecked, for this eventId, under
	 * REQUEST_CODE_ATTENTION.
	 */
	private void attention(){
		hasRequest = true;
		RequestVo requesetVo = new RequestVo();
		requesetVo.requestUrl = Comments.FOCUS_EVENT_UPDATE_URL;

		Map<String, String> params = new HashMap<>();
		params.put("eventId", bean.getEventId());
		params.put("type", mSwitch.isChecked()?"1":"0");

		requesetVo.requestDataMap = params;
		jsonLoader.load(requesetVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
		}, JsonLoader.MethodType.MethodType_Get, REQUEST_CODE_ATTENTION);
	}

	private void delete(){
		hasRequest = true;
		RequestVo requesetVo = new RequestVo();
		requesetVo.requestUrl = Comments.DELETE_EVENT_URL;

		Map<String, String> params = new HashMap<>();
		params.put("eventId", bean.getEventId());
		params.put("type", type.t + "");
		LoginInfoBean mLoginInfoBean = LoginResult.getInstance().getLoginData();
		if(mLoginInfoBean != null) {
			// The event's creator sends deleteType "0" and anyone else sends "2"; for example, a
			// participant who did not create the event sends "2".
			if(bean.getCreateUser().equals(mLoginInfoBean.getUserId())){
			    params.put("deleteType", "0");
			}else{
			    params.put("deleteType", "2");
			}
			requesetVo.requestDataMap = params;
			jsonLoader.load(requesetVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
			}, JsonLoader.MethodType.MethodType_Get, REQUEST_CODE_DELETE);
		}else{
			// Without login data nothing is sent, so the flag is cleared here; otherwise both
			// controls would stay blocked.
			hasRequest = false;
		}
	}



	@Override
	public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
		super.onJsonDataGetFailed(re_code, re_info, reqcode);
		switch (reqcode){
			case REQUEST_CODE_ATTENTION:
				// A failed follow request flips the switch back to its state before the tap.
				mSwitch.setChecked(!mSwitch.isChecked());
				hasRequest = false;
				break;
			case REQUEST_CODE_DELETE:
				hasRequest = false;
				break;
			default:
				// Every request code clears the flag, so a failure never leaves the page locked.
				hasRequest = false;break;

		}
	}

	@Override
	public void onJsonDataGetSuccess(Object re_data, int reqcode) {
		super.onJsonDataGetSuccess(re_data, reqcode);
		switch (reqcode){
			case REQUEST_CODE_ATTENTION:
				hasRequest = false;
				break;
			// A successful delete pops this page through the activity's fragment manager.
			case REQUEST_CODE_DELETE:
				((FragmentActivity)mContext).getSupportFragmentManager().popBackStackImmediate();
				hasRequest = false;
				break;

			default:
				hasRequest = false;break;

		}
	}

	/**
	 * Binds one joiner to its item view, which is cast directly, so the item layout's root must be
	 * an AvatarView.
	 */
	private static final class UserViewHolder extends BaseViewHolder<EventDataBean.JoinerUserBean> {

		private AvatarView mTvCircle;

		public UserViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {

			super(itemView, listener, clickListener2);
			mTvCircle = (AvatarView) itemView;
		}

		@Override
		public void setData(EventDataBean.JoinerUserBean data) {
			ContactAvatarUtil.setAvatar(mTvCircle, data.getUserId(), data.getUserName(), "", null);
			mTvCircle.setTitleTextSize(12);
			// The current user is matched by user name and shown as "我" in blue; others show their
			// name in black. This needs login data, or it throws.
			if(data.getUserName().equals(LoginResult.getInstance().getLoginData().getUserName())){
				mTvCircle.setTitle("我");
				mTvCircle.setTitleTxtColor(ContextCompat.getColor(itemView.getContext(), R.color.blue));
			}else{
				mTvCircle.setTitle(data.getUserName());
				mTvCircle.setTitleTxtColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
			}
		}
	}

	private static final class UserAdapter extends BaseRecyclerViewAdapter<EventDataBean.JoinerUserBean, UserViewHolder> {
		public UserAdapter(Context context, @Nullable List<EventDataBean.JoinerUserBean> lists) {
			super(context, lists);
		}

		@Override
		public UserViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 clickListener2) {
			// Inflates against the parent without attaching, so the RecyclerView handles adding
			// the view.
			return new UserViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_item_event_user, parent , false), listener, clickListener2);
		}
	}
}
