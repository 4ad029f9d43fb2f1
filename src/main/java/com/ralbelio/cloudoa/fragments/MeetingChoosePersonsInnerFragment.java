/*
 * Lets the user pick meeting participants from a department tree that expands and collapses inside
 * a flat list. initContent reads any pre-selected consignees from the "selected_item" argument,
 * resets the working lists and calls startGetDw. operDataList flattens the response into mDataList
 * in depth-first order, and a DepartPersonAdapter shows it. onItemClick either toggles a leaf
 * row's selection in mSelectedData, reporting each change to the optional SelectedListCallBack, or
 * expands and collapses a parent row through addOrDelShowItem. rightMenuClick converts
 * mSelectedData into MemberDataBean results for the caller.
 */
package com.ralbelio.cloudoa.fragments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.SimpleTreeAdapter;
import com.ralbelio.cloudoa.adapter.treeview.DepartPersonAdapter;
import com.ralbelio.cloudoa.adapter.treeview.ListElement;
import com.ralbelio.cloudoa.data.MemberDataBean;
import com.ralbelio.cloudoa.data.email.EmailConsigneeBean;
import com.ralbelio.cloudoa.data.email.EmailInnerItemBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class MeetingChoosePersonsInnerFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	protected static final String TAG = "ChoosePersonsActivity";

	ListView treeview;
	SimpleTreeAdapter mAdapter;
	LinearLayout mEmptyLayout;
	DepartPersonAdapter mListAdapter;
	/**
	 * Holds the full flattened tree that addOrDelShowItem searches for children to insert, while
	 * the adapter holds the rows currently shown.
	 */
	List<ListElement> mDataList = new ArrayList<ListElement>();
	private List<HashMap<String, String>> m_ReDataList;
	private boolean m_IsSigleSelect;

	private ArrayList<ListElement> elementsData;
	List<EmailInnerItemBean> mOrignData;
	List<EmailInnerItemBean> mSelectedData;

	/**
	 * Pre-selected consignees from the "selected_item" argument, matched against loaded items by
	 * email in isInSelectedList.
	 */
	ArrayList<EmailConsigneeBean> mSelectedList;

	JsonLoader mJsonLoader;

	SelectedListCallBack mSelectedListCallBack;

	/**
	 * Receives the live mSelectedData instance after every leaf toggle, so a receiver that keeps
	 * it sees later changes too.
	 */
	public interface SelectedListCallBack {
		public void selectedListInner(List<EmailInnerItemBean> selectedData);
	}

	public void setmSelectedListCallBack(
			SelectedListCallBack mSelectedListCallBack) {
		this.mSelectedListCallBack = mSelectedListCallBack;
	}

	/**
	 * 防止内存泄漏。
	 */
	@Override
	public void onDestroyView() {
		// A caller must set the callback again through setmSelectedListCallBack if the view is
		// recreated.
		mSelectedListCallBack = null;
		super.onDestroyView();
	}

	/**
	 * Converts each selected item, in selection order, into a MemberDataBean with name and id. It
	 * sends them with mRequestCode and result code -1, then closes through the activity's back
	 * handling even when no listener is set.
	 */
	private void rightMenuClick() {
		if (mCustomDialogEventListener != null) {
			List<MemberDataBean> redata = new ArrayList<MemberDataBean>();
			if (mSelectedData != null) {
				for (EmailInnerItemBean temp : mSelectedData) {
					MemberDataBean eb = new MemberDataBean();
					eb.setUserName(temp.getName());
					eb.setUserId(temp.getId());

					redata.add(eb);
				}
			}
			mCustomDialogEventListener.OnFragmentBackDataEvent(
					mRequestCode, -1, redata);
		}
		getActivity().onBackPressed();
	}

	@Override
	public View getContentView() {
		return LayoutInflater.from(mContext).inflate(
				R.layout.fg_meeting_choose_person, null);
	}

	@Override
	public void findViews() {
		treeview = (ListView) contentView.findViewById(R.id.roundList);
		mEmptyLayout = (LinearLayout) contentView.findViewById(R.id.ll_empty);
	}

	@Override
	public void initHeader() {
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

	@Override
	public void initContent() {

		// This is read before the load starts because operDataList consults mSelectedList while
		// building rows.
		if (getArguments() != null) {
			if (getArguments().get("selected_item") != null) {
				mSelectedList = (ArrayList<EmailConsigneeBean>) getArguments()
						.get("selected_item");
			}
		}

		treeview = (ListView) rootView.findViewById(R.id.roundList);
		mDataList = new ArrayList<ListElement>();
		// Starts empty on every initContent. Rows pre-marked from "selected_item" are added to this
		// list when the data loads.
		mSelectedData = new ArrayList<EmailInnerItemBean>();
		// Created before startGetDw, which uses it at once. This fragment receives the success and
		// failure callbacks.
		mJsonLoader = new JsonLoader(this.getActivity(), this);

		startGetDw("", -1);

	}

	@Override
	public void setListener() {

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

		// While loading, the empty layout shows only the progress indicator.
		mEmptyLayout.setVisibility(View.VISIBLE);
		ViewFindUtils.find(mEmptyLayout, R.id.tv_empty).setVisibility(View.GONE);
		ViewFindUtils.find(mEmptyLayout, R.id.progress).setVisibility(
				View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Rows without children are selectable; rows with children only expand or collapse.
		ListElement clickdata = mListAdapter.getItem(position);
		if (clickdata.hasChildren == false) {
			clickdata.isSelected = !clickdata.isSelected;
			mListAdapter.notifyDataSetChanged();
			// The contains checks keep mSelectedData free of duplicates and make removal a no-op
			// when the item was never recorded.
			if (clickdata.isSelected == true
					&& (!mSelectedData.contains(clickdata.mUserData))) {
				mSelectedData.add((EmailInnerItemBean) clickdata.mUserData);
			} else if (clickdata.isSelected == false
					&& mSelectedData.contains(clickdata.mUserData)) {
				mSelectedData.remove(clickdata.mUserData);
			}

			if (mSelectedListCallBack != null) {
				mSelectedListCallBack.selectedListInner(mSelectedData);
			}
		} else {
			if (clickdata.hasChildren == true) {
				// Children are inserted starting right after the clicked row; collapsing removes
				// them wherever they sit.
				clickdata.setExpanded(!clickdata.isExpanded());

				addOrDelShowItem(clickdata.isExpanded(), clickdata.getId(),
						position + 1);
				mListAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Adding walks mDataList for rows whose parent id is in_pid and inserts each at in_pos. It
	 * then recurses so that row's own descendants follow it directly. Removing scans the visible
	 * rows and removes each child together with its subtree; in_pos is not used there.
	 */
	void addOrDelShowItem(boolean isadd, String in_pid, int in_pos) {
		if (isadd) {
			for (ListElement tempdata : mDataList) {
				if (tempdata.getParendId().equals(in_pid)) {
					mListAdapter.addData(in_pos++, tempdata);
					int countBefore = mListAdapter.getCount();
					addOrDelShowItem(isadd, tempdata.getId(), in_pos);
					// Pushes in_pos past every row the recursion inserted. Example: clicking row 2
					// inserts child A at 3, A's two children land at 4 and 5, and the count grew
					// by 2, so the next sibling goes to 6.
					in_pos += mListAdapter.getCount() - countBefore;
				}
			}
		} else {
			for (int i = 0; i < mListAdapter.getCount(); i++) {
				ListElement tempdata = mListAdapter.getItem(i);
				if (tempdata.getParendId().equals(in_pid)) {
					mListAdapter.removeData(tempdata);
					addOrDelShowItem(isadd, tempdata.getId(), in_pos);
					// The next row has slid into slot i, so stepping back makes the loop check it
					// too.
					i--;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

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
		// Rows are built only for response code 0 and request code 0. The List cast matches the
		// requested ArrayList because generics are erased.
		if (((VitoJsonTemplateBean<List<EmailInnerItemBean>>) re_data).getCode() == 0) {
			if (reqcode == 0) {
				mOrignData = ((VitoJsonTemplateBean<List<EmailInnerItemBean>>) re_data)
						.getData();
				operDataList(mOrignData, 0, "");

				// If nothing was flattened, no adapter is created and the empty text shows below.
				if (mDataList.size() > 0) {
					mListAdapter = new DepartPersonAdapter(getActivity(),
							R.layout.listitem_departperson);

					treeview.setAdapter(mListAdapter);
					treeview.setOnItemClickListener(this);

					// The adapter starts with every row of the flattened tree, not only the roots.
					mListAdapter.addData(mDataList);
					mListAdapter.notifyDataSetChanged();

				}
			}
		}

		// The failure path uses the same rule. Rows hide the empty layout; otherwise the empty
		// text replaces the spinner, which also covers a non-zero response code.
		if (mListAdapter != null && (mListAdapter.getCount() != 0)) {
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
		if (mListAdapter != null && (mListAdapter.getCount() != 0)) {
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
	 * Linear scan comparing each pre-selected consignee's email with in_email. It returns false
	 * when there is no argument list, when the list is empty, or when nothing matches.
	 */
	public boolean isInSelectedList(String in_email) {
		if ((mSelectedList != null) && mSelectedList.size() > 0) {
			for (int i = 0; i < mSelectedList.size(); i++) {
				if (mSelectedList.get(i).getEmail().equals(in_email)) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * At level 0 this takes items whose pid is "0" or empty; deeper levels take items whose pid
	 * equals in_str. Each DEPT item recurses with level + 1 and its own id before the loop moves
	 * on, and every call rescans the whole input. Example: for D1 (pid 0, DEPT), U1 (pid D1) and
	 * U2 (pid 0) the order is D1 at level 0, U1 at level 1, then U2 at level 0.
	 */
	void operDataList(List<EmailInnerItemBean> in_bean, int in_level,
			String in_str) {
		for (EmailInnerItemBean tempbean : in_bean) {
			if ((in_level == 0)
					&& (("0".equals(tempbean.getPid()) || TextUtils
							.isEmpty(tempbean.getPid())))) {

				// isUser is true only for DEPT items. It is passed as the fifth ListElement
				// argument and decides whether to recurse.
				boolean isUser = false;
				if (tempbean.getType().equals("DEPT")) {
					isUser = true;

				}
				ListElement departele = new ListElement("", in_level,
						tempbean.getId(), in_str, isUser, true);
				// Pre-selected items are also recorded in mSelectedData, so confirming without
				// touching them still returns them.
				if (isInSelectedList(tempbean.getEmail())) {
					departele.isSelected = true;
					mSelectedData.add(tempbean);
				}
				departele.mUserData = tempbean;

				mDataList.add(departele);

				if (isUser) {
					operDataList(in_bean, in_level + 1, tempbean.getId());
				}

			} else if ((in_level != 0) && (tempbean.getPid() != null)) {
				// Items with a null pid are skipped at non-zero levels. This comparison ties the
				// row to the department whose id started this recursion.
				if (tempbean.getPid().equals(in_str)) {

					boolean isUser = false;

					if (tempbean.getType().equals("DEPT")) {
						isUser = true;
					}
					ListElement departele = new ListElement("", in_level,
							tempbean.getId(), in_str, isUser, true);
					if (isInSelectedList(tempbean.getEmail())) {
						departele.isSelected = true;
						mSelectedData.add(tempbean);
					}
					departele.mUserData = tempbean;

					mDataList.add(departele);

					if (isUser) {
						operDataList(in_bean, in_level + 1, tempbean.getId());
					}

				}
			}
		}
	}
}
