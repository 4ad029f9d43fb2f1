/*
 * Builds a three-column grid of approval types, grouped under full-width headers, from data
 * fetched once when the content is set up. getTypeList posts the query with request code 100.
 * doThingsByJsonOk flattens each returned group into a header entry followed by its process
 * entries, all in the shared mLists. The adapter, the span lookup and the click listener all index
 * that list by position. An entry counts as a header when its group id is non-empty and as a
 * process tile when it is empty; tapping a tile opens ApprovalInitialFragment in the child
 * container.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.analytics.MobclickAgent;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.NewApprovalBean;
import com.ralbelio.cloudoa.data.VTApprovalBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 审批
 */
public class ApprovalFragment extends BaseFragment {
	private JsonLoader mJsonLoader;
	private GridLayoutManager mLayoutManager;
	/**
	 * Flat list that mixes header entries (non-empty group id) and process entries (empty group
	 * id) in server order. It is the same object handed to the adapter, so a position means the
	 * same entry everywhere.
	 */
	private ArrayList<VTApprovalBean> mLists = new ArrayList<>();


	private ApprovalItemAdapter mAdapter;
	private RecyclerView rv_item;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Records an analytics event each time the fragment is attached.
		MobclickAgent.onEvent(mContext, "shenpi");
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public View getContentView() {
		return LayoutInflater.from(mContext).inflate(R.layout.fg_layout_approval_home, null);
	}

	@Override
	public void findViews() {
		rv_item = (RecyclerView) contentView.findViewById(R.id.rv_item);
	}

	@Override
	public void initHeader() {
		header.setTitle("审批");
	}

	@Override
	public void initContent() {
		mJsonLoader = new JsonLoader(mContext, this);
		// Three spans per row: process tiles take one span each, so three fit on a row, while
		// headers take all three.
		mLayoutManager = new GridLayoutManager(mContext, 3);
		rv_item.setLayoutManager(mLayoutManager);
		mAdapter = new ApprovalItemAdapter(mContext, mLists);
		mAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void itemClick(int position) {
				VTApprovalBean bean = mLists.get(position);
				// Only process entries react to taps; taps on header rows do nothing.
				if (TextUtils.isEmpty(bean.getGroupId())) {
					String bisName = bean.getBusinessName();
					String processKey = bean.getProcessKey();
					ApprovalInitialFragment approvalInitialFragment = new ApprovalInitialFragment();
					Bundle bundle = new Bundle();
					bundle.putString("tText",bisName);
					bundle.putString("param",processKey);
					approvalInitialFragment.setArguments(bundle);
					replaceChildContainer(approvalInitialFragment);
				}
			}
		});
		rv_item.setAdapter(mAdapter);
		mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {

				// Must agree with getItemViewType. An empty group id gives a one-span process
				// tile; anything else gives a full-width header.
				return TextUtils.isEmpty(mLists.get(position).getGroupId()) ? 1 : 3;
			}
		});
		// The request is sent only after the adapter and span lookup are attached, so the response
		// can notify an adapter that is already in place.
		getTypeList();
	}

	@Override
	public void setListener() {

	}

	private void getTypeList() {
		showWaitDialog();
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = Comments.QUERYGROUPSANDPROCESS;
		requestVo.requestDataMap = new HashMap<>();
		requestVo.requestDataMap.put("processStatus", "0");
		requestVo.requestDataMap.put("status", "0");
		// Request code 100 is how doThingsByJsonOk recognises this response; the list is not
		// cached, so the data comes only from this call.
		mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ArrayList<NewApprovalBean>>>() {
		}, JsonLoader.MethodType.MethodType_Post, 100);
	}

	@Override
	public void doThingsByJsonOk(Object re_data, int reqcode) {
		super.doThingsByJsonOk(re_data, reqcode);
		hideWaitDialog();
		if (reqcode == 100) {
			VitoJsonTemplateBean<ArrayList<NewApprovalBean>> resultData = (VitoJsonTemplateBean<ArrayList<NewApprovalBean>>) re_data;
			ArrayList<NewApprovalBean> datas = resultData.getData();
			if (datas != null && datas.size() > 0) {
				for (int i = 0; i < datas.size(); i++) {
					NewApprovalBean bean = datas.get(i);
					// Synthetic header entry that carries only the group id and name. While the
					// server's group id is non-empty, it renders full-width and ignores taps.
					VTApprovalBean vtApprovalBean = new VTApprovalBean();
					vtApprovalBean.setGroupId(bean.getGroupId());
					vtApprovalBean.setGroupName(bean.getGroupName());
					// Appends to whatever mLists already holds. Example: group A with processes a1
					// and a2, then group B with b1, gives A, a1, a2, B, b1. That is five
					// positions, with headers at 0 and 3.
					mLists.add(vtApprovalBean);
					List<VTApprovalBean> processModel = bean.getProcessModel();
					for (int j = 0; j < processModel.size(); j++) {
						mLists.add(processModel.get(j));
					}
				}
				// The grid is redrawn only when at least one group came back; an empty or null
				// result leaves it unchanged.
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
		super.doThingsByJsonFail(re_code, re_info, reqcode);
		// A failed request only closes the wait dialog; the grid keeps its current entries.
		hideWaitDialog();
	}

	private class ApprovalItemAdapter extends BaseRecyclerViewAdapter<VTApprovalBean, BaseViewHolder> {

		public ApprovalItemAdapter(Context context, @Nullable List<VTApprovalBean> list) {
			super(context, list);
		}

		@Override
		public BaseViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 clickListener2) {
			BaseViewHolder holder;
			// View type 3 means a process tile and any other type means a group header. These
			// numbers are unrelated to the span sizes used by the layout manager.
			if (viewType == 3) {
				holder = new ApprovalItemHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_item_img, parent, false), listener, clickListener2);
			} else {
				holder = new ApprovalHeaderHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_header_appoval, parent, false), listener, clickListener2);
			}
			return holder;
		}

		@Override
		public int getItemViewType(int position) {
			return TextUtils.isEmpty(mLists.get(position).getGroupId()) ? 3 : 1;
		}
	}

	private class ApprovalItemHolder extends BaseViewHolder<VTApprovalBean> {

		private ImageView content_img;
		private TextView txt_name;

		public ApprovalItemHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener itemClickListener, BaseRecyclerViewAdapter.OnItemClickListener2 itemClickListener2) {
			super(itemView, itemClickListener, itemClickListener2);
			content_img = (ImageView) itemView.findViewById(R.id.content_img);
			txt_name = (TextView) itemView.findViewById(R.id.txt_name);
		}

		@Override
		public void setData(VTApprovalBean data) {
			Glide.with(itemView.getContext())
					.asBitmap()
					.apply(new RequestOptions()
							.placeholder(R.mipmap.ic_launcher)
							.error(R.mipmap.ic_launcher))
					.load(Comments.getHost().substring(0, Comments.getHost().length() - 1) +
							data.getIconUrl())
					.into(content_img);
			txt_name.setText(data.getBusinessName());
		}
	}

	private class ApprovalHeaderHolder extends BaseViewHolder<VTApprovalBean> {

		private TextView tv_groupName;

		public ApprovalHeaderHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener itemClickListener, BaseRecyclerViewAdapter.OnItemClickListener2 itemClickListener2) {
			super(itemView, itemClickListener, itemClickListener2);
			tv_groupName = (TextView) itemView.findViewById(R.id.tv_groupName);
		}

		@Override
		public void setData(VTApprovalBean data) {
			tv_groupName.setText(data.getGroupName());
		}
	}
}
