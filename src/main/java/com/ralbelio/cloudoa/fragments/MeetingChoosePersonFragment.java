/*
 * Shows a tree of people fetched from the meeting-person endpoint and returns the checked users to
 * the screen that opened it. initHeader creates the JSON loader and wires the header's right image
 * to rightMenuClick. initContent then calls startGetDw, which issues a GET with request code 0 and
 * shows a spinner. onJsonDataGetSuccess turns each returned item into a ChooseNode and gives the
 * node list to a SimpleTreeAdapter. Both result callbacks switch between the list and the
 * empty-state layout, and rightMenuClick later reads the checked nodes back from the adapter.
 */
package com.ralbelio.cloudoa.fragments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.SimpleTreeAdapter;
import com.ralbelio.cloudoa.data.ChooseNode;
import com.ralbelio.cloudoa.data.MemberDataBean;
import com.ralbelio.cloudoa.data.email.EmailInnerItemBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class MeetingChoosePersonFragment extends BaseFragment {

	ListView mListView;
	SimpleTreeAdapter mAdapter;
	LinearLayout mEmptyLayout;
	ArrayList<EmailInnerItemBean> mOrignData;

	/**
	 * This fragment only ever appends to this list, once per item of each successful load, and the
	 * adapter is built from this same list instance.
	 */
	List<ChooseNode> mChooseNodes = new ArrayList<ChooseNode>();
	JsonLoader mJsonLoader;

	@Override
	public View getContentView() {
		return LayoutInflater.from(mContext).inflate(
				R.layout.fg_meeting_choose_person, null);
	}

	@Override
	public void findViews() {
		mListView = (ListView) contentView.findViewById(R.id.roundList);
		mEmptyLayout = (LinearLayout) contentView.findViewById(R.id.ll_empty);
	}

	@Override
	public void initHeader() {

		// The loader is created here and not in initContent, so startGetDw only works after
		// initHeader has run. This fragment is passed in and receives the success and failure
		// callbacks below.
		mJsonLoader = new JsonLoader(this.getActivity(), this);

		header.setTitle("请选择人员");
		header.mRightImage.setImageResource(R.drawable.action_ok);
		header.mRightImage.setVisibility(View.VISIBLE);
		header.mRightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightMenuClick();
			}
		});
	}

	/**
	 * Builds one MemberDataBean with id and name for every checked node whose bean is "USER". It
	 * reports the list with mRequestCode and result code -1, then closes through the activity's
	 * back handling even when no listener is set. Before data arrives mAdapter is null, so an
	 * empty list is sent.
	 */
	private void rightMenuClick() {
		if (mCustomDialogEventListener != null) {
			List<MemberDataBean> redata = new ArrayList<MemberDataBean>();
			StringBuilder sb = new StringBuilder();
			List<ChooseNode> allNodes = mAdapter != null ? mAdapter
					.getAllNodes() : new ArrayList<ChooseNode>();
			for (int i = 0; i < allNodes.size(); i++) {
				if (allNodes.get(i).isChecked()
						&& allNodes.get(i).bean.equals("USER")) {
					sb.append(allNodes.get(i).getName() + ",");
					MemberDataBean eb = new MemberDataBean();
					eb.setUserId(allNodes.get(i).getId());
					eb.setUserName(allNodes.get(i).getName());
					redata.add(eb);
				}
			}
			mCustomDialogEventListener.OnFragmentBackDataEvent(
					mRequestCode, -1, redata);
		}
		getActivity().onBackPressed();
	}

	public void startGetDw(String str_dwlsh, int pos) {

		RequestVo rv = new RequestVo();
		rv.requestUrl = Comments.MEETING_PERSON_URL;

		rv.requestDataMap = new HashMap<String, String>();

		mJsonLoader
				.load(rv,
						null,
						new TypeReference<VitoJsonTemplateBean<ArrayList<EmailInnerItemBean>>>() {
						}, JsonLoader.MethodType.MethodType_Get, 0);

		// Until a callback arrives, the empty layout acts as a loading indicator: the text is
		// hidden and the progress is shown.
		mEmptyLayout.setVisibility(View.VISIBLE);
		ViewFindUtils.find(mEmptyLayout, R.id.tv_empty).setVisibility(View.GONE);
		ViewFindUtils.find(mEmptyLayout, R.id.progress).setVisibility(
				View.VISIBLE);
	}

	@Override
	public void initContent() {

		startGetDw("", -1);

	}

	@Override
	public void setListener() {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * !重写获取VO数据
	 *
	 */
	@Override
	public void onJsonDataGetSuccess(Object re_data, int reqcode) {
		super.onJsonDataGetSuccess(re_data, reqcode);
		// The tree is built only for response code 0 and request code 0, the code startGetDw
		// passes. Casting to List matches the requested ArrayList type because generics are
		// erased.
		if (((VitoJsonTemplateBean<List<EmailInnerItemBean>>) re_data).getCode() == 0) {
			if (reqcode == 0) {
				mOrignData = (ArrayList<EmailInnerItemBean>) ((VitoJsonTemplateBean<List<EmailInnerItemBean>>) re_data)
						.getData();
				for (int i = 0; i < mOrignData.size(); i++) {
					// Unlike operDataList, these nodes also carry the item's type.
					mChooseNodes.add(new ChooseNode(mOrignData.get(i).getId(),
							mOrignData.get(i).getPid(), mOrignData.get(i)
									.getName(), mOrignData.get(i).getType()));
				}
				mAdapter = new SimpleTreeAdapter(mListView, mContext,
						mChooseNodes, 1, R.drawable.open, R.drawable.close);
				mListView.setAdapter(mAdapter);
			}
		}

		// The failure path uses the same rule. A non-empty adapter hides the empty layout;
		// otherwise the empty text replaces the spinner. This includes a non-zero response code,
		// where no adapter is built.
		if (mAdapter != null && (mAdapter.getCount() != 0)) {
			mEmptyLayout.setVisibility(View.GONE);
		} else {
			mEmptyLayout.setVisibility(View.VISIBLE);
			ViewFindUtils.find(mEmptyLayout, R.id.tv_empty).setVisibility(
					View.VISIBLE);
			ViewFindUtils.find(mEmptyLayout, R.id.progress).setVisibility(
					View.GONE);
		}
	}

	@Override
	public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
		super.onJsonDataGetFailed(re_code, re_info, reqcode);
		if (mAdapter != null && (mAdapter.getCount() != 0)) {
			mEmptyLayout.setVisibility(View.GONE);
		} else {
			mEmptyLayout.setVisibility(View.VISIBLE);
			ViewFindUtils.find(mEmptyLayout, R.id.tv_empty).setVisibility(
					View.VISIBLE);
			ViewFindUtils.find(mEmptyLayout, R.id.progress).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Appends the items of one level without recursing. At level 0 it takes items whose pid is "0"
	 * or empty; at any other level it takes items whose pid equals in_str. Items with a null pid
	 * are skipped at non-zero levels, and the nodes are built without a type.
	 */
	void operDataList(List<EmailInnerItemBean> in_bean, int in_level,
			String in_str) {
		for (EmailInnerItemBean tempbean : in_bean) {
			if ((in_level == 0)
					&& (("0".equals(tempbean.getPid()) || TextUtils
							.isEmpty(tempbean.getPid())))) {

				mChooseNodes.add(new ChooseNode(tempbean.getId(), tempbean
						.getPid(), tempbean.getName()));

			} else if ((in_level != 0) && (tempbean.getPid() != null)) {
				if (tempbean.getPid().equals(in_str)) {

					mChooseNodes.add(new ChooseNode(tempbean.getId(), tempbean
							.getPid(), tempbean.getName()));
				}
			}
		}
	}
}
