/*
 * Root of the daily-log tabs. It shows a write-report button in the header only on tab 0, and only
 * when the server grants permission. initContent sends the permission request before the base
 * setup. Both the permission result and tab changes update the button, each reading the other's
 * state, so the visibility is right whichever happens last. Tapping the button opens a
 * URLFragment, and back presses go to the current URLFragment.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.UUidUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class DailyRootFragment extends TabsRootFragment {

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Records a Umeng analytics event each time the fragment attaches.
		MobclickAgent.onEvent(mContext, "rizhi");
	}

	@Override
	public boolean onBackPressed() {

		// Treats the current child page as a URLFragment; with no child, the back press is not
		// consumed.
		URLFragment currentUrlFragment = (URLFragment) getCurrentFragment();
		if (currentUrlFragment == null) {
			return false;
		} else {
			return currentUrlFragment.goback();
		}
	}

	/**
	 * Reset to false on each permission request and set only when the server answers "true".
	 */
	private boolean hasPermission = false;

	@Override
	public void onTabSelect(int i) {
		super.onTabSelect(i);
		// Hidden first, so tabs other than 0 also end up without the button.
		header.mRightImage.setVisibility(View.GONE);
		if (i == 0) {
			if (hasPermission){
				header.mRightImage.setImageResource(R.drawable.action_report);
				header.mRightImage.setVisibility(View.VISIBLE);
			}
			else{
				header.mRightImage.setVisibility(View.GONE);
			}
			
		}else if(i == 1){
			header.mRightImage.setVisibility(View.GONE);
		}

	}

	@Override
	public void initHeader() {
		super.initHeader();
		header.mRightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rightMenuClick();
			}
		});
	}

	/**
	 * 右上角菜单的点击事件
	 */
	private void rightMenuClick() {

		// Only tab 0 opens the report page; clicks on other tabs do nothing.
		if (getTabSelectedPageIndex() == 0) {
			// 写日志
			Fragment fg = new URLFragment();
			Bundle bundle = new Bundle();
			bundle.putString("WholeUrl", Comments.DAILY_REPORT);
			bundle.putString("Title", mContext.getString(R.string.daily_report));
			fg.setArguments(bundle);
			replaceChildContainer(fg, true);
		}
	}

	@Override
	public void initContent() {
		// Sent before the base content setup, so the answer can arrive while the tabs are being
		// built.
		requestReportPermission();
		super.initContent();
	}

	/**
	 * 是否拥有写日志的权限
	 */
	private void requestReportPermission() {
		// The loader field is inherited and may already exist, so it is created only once.
		if (mJsonLoader == null)
			mJsonLoader = new JsonLoader(mContext, this);
		
		hasPermission = false;
		
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = Comments.COMMON_PERMISSION_URL;
		requestVo.requestDataMap = new HashMap<String, Object>();
		requestVo.requestDataMap.put("msgId", UUidUtils.getUUID());
		requestVo.requestDataMap.put("uri",
				Comments.DAILY_RECORD_TABLE_PERMISION);
		mJsonLoader.load(requestVo, null,
				new TypeReference<VitoJsonTemplateBean<String>>() {
				}, JsonLoader.MethodType.MethodType_Get, REQUEST_PERMISSION_CODE);
	}

	private final static int REQUEST_PERMISSION_CODE = 1026;

	@Override
	public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
		// Failures of the permission request skip the base handler; hasPermission stays false from
		// the reset.
		if (reqcode != REQUEST_PERMISSION_CODE) {
			super.onJsonDataGetFailed(re_code, re_info, reqcode);
		}
	}

	@Override
	public void onJsonDataGetSuccess(Object re_data, int reqcode) {
		super.onJsonDataGetSuccess(re_data, reqcode);
		if (reqcode == REQUEST_PERMISSION_CODE) {
			@SuppressWarnings("unchecked")
			VitoJsonTemplateBean<String> result = (VitoJsonTemplateBean<String>) re_data;
			// Any data other than the exact string "true" counts as no permission.
			if (result.getData().equals("true")){
				hasPermission = true;
				header.mRightImage.setImageResource(R.drawable.action_report);
				// Checks the current tab because the answer may arrive after the user has left tab
				// 0.
				header.mRightImage.setVisibility(getTabSelectedPageIndex() == 0 ? View.VISIBLE : View.GONE);
			}else{
				hasPermission = false;
				header.mRightImage.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//禁用手势滑动
		setSwipeBackEnable(false);
	}

}
