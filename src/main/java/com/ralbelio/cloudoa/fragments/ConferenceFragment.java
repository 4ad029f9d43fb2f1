/*
 * Hosts the conference screen as three tabs: the user's meeting list in ConferenceWaitDoFragment,
 * then two URLFragment web pages for approvals with checkStatus 0 and 1. initContent builds the
 * fragments and the tab entities in the same order, so tab index i maps to mFragments.get(i), and
 * setListener and refreashPage rely on that. A broadcast receiver is registered in onCreate and
 * removed in onDestroy, and it calls getDataCount, as refreashPage does too. A count response with
 * request code REQ_CODE_COUNT sets or clears a badge on tab 1. Flags in shared preferences decide
 * whether an approval tab reloads its page when it is selected.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ralbelio.base.entity.TabEntity;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.SharedPreferenceUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.UUidUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class ConferenceFragment extends BaseFragment {
	private CommonTabLayout tl_tab; //tab
	private ArrayList<Fragment> mFragments=new ArrayList<>();//fragment页面
	private JsonLoader mJsonLoader;
	private boolean hasCreatePermission=false;
	/**
	 * Request code matched in doThingsByJsonOk; requesetPermission also passes the literal 1, so
	 * its reply takes the same branch.
	 */
	private static  final int REQ_CODE_COUNT=1;
	private boolean isSendConferenceSuccess=false;
	/**
	 * The receiver reacts only to intents with this action.
	 */
	private String BRO_ACTION="CONFERENCE_OK";
	private MyReceiver receiver ;
	@Override
	public View getContentView() {
		return View.inflate(mContext, R.layout.fg_conference,null);
	}

	@Override
	public void findViews() {
		tl_tab= (CommonTabLayout) contentView.findViewById(R.id.tl_tab);
	}

	@Override
	public void initHeader() {
		header.setTitle("会议");
		// The right icon opens the calendar; setListener shows it only while tab 0 is selected.
		header.mRightImage.setImageResource(R.drawable.huiyi);
		header.mRightImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void initContent() {
		// The fragment order here must match the tab titles added below, because tabs are looked
		// up by index into mFragments.
		Fragment fg1 = FragmentFactory.getInstance().createFragment(ConferenceWaitDoFragment.class);
		Fragment fg2 = FragmentFactory.getInstance().createFragment(URLFragment.class);
		Bundle bundle=new Bundle();
		bundle.putString("tText","待审批");
		bundle.putString("BaseUrl","oa/approval/app/approvals.html?checkStatus=0");
		fg2.setArguments(bundle);
		Fragment fg3 = FragmentFactory.getInstance().createFragment(URLFragment.class);
		Bundle bundle3=new Bundle();
		bundle3.putString("tText","已审批");
		bundle3.putString("BaseUrl","oa/approval/app/approvals.html?checkStatus=1");
		fg3.setArguments(bundle3);
		mFragments.add(fg1);
		mFragments.add(fg2);
		mFragments.add(fg3);
		ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
		tabEntities.add(new TabEntity("会议"));
		tabEntities.add(new TabEntity("待审核"));
		tabEntities.add(new TabEntity("已审核"));
		// The tab list and the fragment list are parallel; the selected fragment is hosted in the
		// fl_placeholder container of the activity.
		tl_tab.setTabData(tabEntities, getActivity(), R.id.fl_placeholder, mFragments);
		mJsonLoader=new JsonLoader(mContext,this);
		URLFragment urlFragment=new URLFragment();
		urlFragment.setPageChangedListener(new URLFragment.IPageChangedListener() {
			@Override
			public void pageChanged(String url) {
				ToastShow.toastShort("11111");
				getDataCount();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BRO_ACTION);
		// The receiver is registered on the activity, so onDestroy has to unregister it from the
		// same activity or it leaks past this fragment.
		getActivity().registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	public void getDataCount(){
     }
	@Override
	public void doThingsByJsonOk(Object re_data, int reqcode) {
		super.doThingsByJsonOk(re_data, reqcode);
		switch (reqcode){
			case REQ_CODE_COUNT:
				VitoJsonTemplateBean countResult= (VitoJsonTemplateBean) re_data;
				String data= (String) countResult.getData();
				int count= Integer.parseInt(data);
				if(count<=0){
					tl_tab.hideMsg(1);
				}else {
					tl_tab.showMsg(1,count);
				}
				break;
		}
	}

	@Override
	public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
		super.doThingsByJsonFail(re_code, re_info, reqcode);
	}

	/**
	 * Posts a fresh UUID as msgId together with the calendar-add permission URI; the reply is
	 * typed as VitoJsonTemplateBean<String>.
	 */
	private void requesetPermission() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = Comments.COMMON_PERMISSION_URL;
		requestVo.requestDataMap = new HashMap<>();
		requestVo.requestDataMap.put("msgId", UUidUtils.getUUID());
		requestVo.requestDataMap.put("uri", Comments.CALENDR_ADD_PERMISSION);
		mJsonLoader.load(requestVo, null,new TypeReference<VitoJsonTemplateBean<String>>(){}, JsonLoader.MethodType.MethodType_Post ,1);
	}

	@Override
	public void setListener() {
		header.mRightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Fragment fragment=FragmentFactory.getInstance().createFragment(ConferenceCalendarFragment.class);
				replaceChildContainer(fragment,true);
			}
		});
		tl_tab.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int i) {
				// Tab 0 shows the calendar icon; tabs 1 and 2 hide it and reload their web page
				// only when their stored flag is true, then reset the flag so one flag causes one
				// reload.
				if(i==0){
					//会议
					header.mRightImage.setVisibility(View.VISIBLE);
				}else if(i==1){
					//待审批
					boolean isSendConferenceSuccess= SharedPreferenceUtil.getBoolInfoFromSharedPreferences(getContext(),"","sendSuccess",false);
					if(isSendConferenceSuccess){
						//刷新
						Fragment fragment = mFragments.get(1);
						// This cast holds because index 1 was built as a URLFragment in
						// initContent.
						URLFragment urlFragment= (URLFragment) fragment;
						urlFragment.reloadUrl();
						SharedPreferenceUtil.setBoolInfoFromSharedPreferences(getContext(),"","sendSuccess",false);
					}
					header.mRightImage.setVisibility(View.GONE);
				}else if (i==2){
					//已审批
					boolean iswaitConference= SharedPreferenceUtil.getBoolInfoFromSharedPreferences(getContext(),"","waitConference",false);
					if(iswaitConference){
						Fragment fragment = mFragments.get(2);
						URLFragment urlFragment= (URLFragment) fragment;
						urlFragment.reloadUrl();
						SharedPreferenceUtil.setBoolInfoFromSharedPreferences(getContext(),"","waitConference",false);
					}
					header.mRightImage.setVisibility(View.GONE);
				}
			}

			@Override
			public void onTabReselect(int i) {

			}
		});
	}


	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void refreashPage() {
		super.refreashPage();
		// Only the meeting list on tab 0 reloads its data here; the approval tabs are left as they
		// are, and the count is requested afterwards.
		int currentTab = tl_tab.getCurrentTab();
		Fragment fragment = mFragments.get(currentTab);
		if(fragment instanceof ConferenceWaitDoFragment){
			((ConferenceWaitDoFragment) fragment).initData();
		}
		getDataCount();
	}

	/**
	 * Inner class, so it can call getDataCount on the enclosing fragment when the matching
	 * broadcast arrives.
	 */
	public class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BRO_ACTION)) {
				getDataCount();
			}
		}
	}
}
