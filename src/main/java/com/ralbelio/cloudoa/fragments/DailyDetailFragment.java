/*
 * Loads one daily log by the id given in the fragment arguments and shows it. initContent sends
 * the request only when a non-empty "dailyId" argument exists. The loader then calls
 * doThingsByJsonOk or doThingsByJsonFail with request code 0, and both hide the wait dialog shown
 * before the request. On success, the first info entry fills the header fields and every entry
 * becomes a DailyDetailsView appended to ll_content.
 */
package com.ralbelio.cloudoa.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.DailyDetailsBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.DailyDetailsView;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * 日志详情
 */
public class DailyDetailFragment extends BaseFragment {

	/**
	 * Read from the "dailyId" argument and sent as the only request parameter.
	 */
	private String dailyId;
	private TextView tv_senderName;// 发送人
	private TextView tv_sendDate;// 发送的日期
	private TextView tv_dailyType;// 日志类型
	private TextView tv_sendTime;// 发送的日期，全
	private LinearLayout ll_content;// 具体的每个日志内容

	/**
	 * Created only when a dailyId is present, so getDailyDetail relies on initContent having
	 * created it first.
	 */
	private JsonLoader mJsonLoader;
	/**
	 * Marks the detail request in the loader callbacks; doThingsByJsonOk handles only this code.
	 */
	private static final int REQ_CODE_DAILY_DETAIL = 0;

	@Override
	public View getContentView() {
		return View.inflate(mContext, R.layout.fg_daily_detail, null);
	}

	@Override
	public void findViews() {
		tv_senderName = (TextView) rootView.findViewById(R.id.tv_senderName);
		tv_sendDate = (TextView) rootView.findViewById(R.id.tv_sendDate);
		tv_dailyType = (TextView) rootView.findViewById(R.id.tv_dailyType);
		tv_sendTime = (TextView) rootView.findViewById(R.id.tv_sendTime);
		ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
	}

	@Override
	public void initHeader() {
		header.setTitle("日志详情");
	}

	@Override
	public void initContent() {
		Bundle arguments = getArguments();
		// With no arguments or an empty dailyId, no request is sent and the layout keeps its
		// initial state.
		if (arguments != null) {
			dailyId = arguments.getString("dailyId");

			if (!TextUtils.isEmpty(dailyId)) {
				mJsonLoader = new JsonLoader(mContext, this);
				getDailyDetail();
			}

		}

	}

	/**
	 * 获取日志详情
	 */
	private void getDailyDetail() {
		// Both the success and the failure callback hide this dialog.
		showWaitDialog();
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = Comments.FINDDAILYINFOBYDAILYID;
		requestVo.requestDataMap = new HashMap<String, Object>();
		requestVo.requestDataMap.put("dailyId", dailyId);
		// GET request; the TypeReference makes the loader parse the response into a
		// VitoJsonTemplateBean wrapping DailyDetailsBean, which comes back as re_data.
		mJsonLoader.load(requestVo, null,
				new TypeReference<VitoJsonTemplateBean<DailyDetailsBean>>() {
				}, JsonLoader.MethodType.MethodType_Get, REQ_CODE_DAILY_DETAIL);
	}

	@Override
	public void doThingsByJsonOk(Object re_data, int reqcode) {
		super.doThingsByJsonOk(re_data, reqcode);
		hideWaitDialog();
		switch (reqcode) {
		case REQ_CODE_DAILY_DETAIL:
			@SuppressWarnings("unchecked")
			VitoJsonTemplateBean<DailyDetailsBean> bean = (VitoJsonTemplateBean<DailyDetailsBean>) re_data;

			DailyDetailsBean data = bean.getData();
			ArrayList<DailyDetailsBean.DailyDetailsInfo> dailyInfo = data
					.getDailyInfo();// 日志的内容数据
			// A null or empty list leaves the header fields and ll_content untouched.
			if (dailyInfo != null && dailyInfo.size() > 0) {
				ll_content.setVisibility(View.VISIBLE);

				DailyDetailsBean.DailyDetailsInfo dailyDetailsInfo = dailyInfo
						.get(0);
				// 设置头部显示的内容
				tv_senderName.setText(dailyDetailsInfo.getUserName());
				// Keeps only the text before the first space of the time string; a time with no
				// space is shown whole.
				tv_sendDate.setText(dailyDetailsInfo.getDailyTime().split(" ")[0]);
				tv_dailyType.setText(dailyDetailsInfo.getTabName());
				tv_sendTime.setText(dailyDetailsInfo.getDailyTime());

				// 显示日志内容
				for (int i = 0; i < dailyInfo.size(); i++) {
					DailyDetailsBean.DailyDetailsInfo info = dailyInfo.get(i);
					DailyDetailsView dailyDetailsView = new DailyDetailsView(
							mContext, info);
					ll_content.addView(dailyDetailsView);
				}
			}

			data.getUserList();// 评论的用户列表
			
			break;

		}
	}

	@Override
	public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
		super.doThingsByJsonFail(re_code, re_info, reqcode);
		hideWaitDialog();
	}

	@Override
	public void setListener() {
	}

	@Override
	public boolean onBackPressed() {
		// Always returns false; this fragment does no back navigation of its own.
		return false;
	}

}
