/*
 * Searches the emails of one folder and pages the matches into a list, showing recent search terms
 * before the first result arrives. The recycler view starts on the history adapter, and the first
 * successful reply puts the email list adapter in its place and turns on pull-to-refresh and
 * load-more. A search starts from the keyboard search action, a spinner change or a history tap,
 * each of which calls autoRefresh on the refresh layout, whose refresh listener here is onRefresh.
 * onRefresh resets the page counter and, after a one-second delay, calls getData, which records
 * the term in history and posts it under the field the spinner picks. The reply reaches
 * doThingsByJsonOk, which clears the list for a first page and appends rows through addViews,
 * while history is kept newest first in mHistoryList and in shared preferences, capped at ten.
 */
package com.ralbelio.cloudoa.fragments.email;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.ui.viewholder.VitoSpaceItemDecoration;
import com.ralbelio.base.utils.SharedPreferenceUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.Util;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.RecycleAdapters.EmailListAdapter;
import com.ralbelio.cloudoa.adapter.RecycleAdapters.EmailSearchAdapter;
import com.ralbelio.cloudoa.data.email.EmailListItemBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * <p/>
 * 邮箱搜索
 */
public class EmailSearchFragments extends BaseFragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
	protected Spinner mSearchType;
	protected EditText mSearchInput;
	protected CanRefreshLayout mRefreshLayout;
	protected RecyclerView mRecyclerView;
	JsonLoader mJsonLoader;
	EmailListAdapter mEmailListAdapter;
	EmailSearchAdapter mEmailSearchAdapter;
	int mFolderType;
	private static int EMAIL_LIST_TYPE_INBOX = 0, EMAIL_LIST_TYPE_OUTBOX = 1, EMAIL_LIST_TYPE_DRAFTBOX = 2;
	private String PREFRENCEFILE = "PREFRENCEFILE";
	public static final String SEARCH_HISTROY = "email_search_histroy";
	/**
	 * Indexed by folder_type minus one, so folder types 1, 2 and 3 pick the inbox, sent and draft
	 * URLs, and any other value throws ArrayIndexOutOfBoundsException in getData.
	 */
	String[] REQUEST_URLS = {Comments.GET_EMAIL_INBOX_URL, Comments.GET_EMAIL_SENDBOX_URL, Comments.GET_EMAIL_DRAFTBOX_URL};
	List<String> mHistoryList = new ArrayList<>();
	private static final int MAX_HISTORY_COUNT = 10;
	/**
	 * Counts the non-empty pages appended since the last reset. The next load-more asks for
	 * mPageIndex + 1, and a value of 0 when a reply arrives makes it replace the list instead of
	 * appending to it.
	 */
	int mPageIndex = 0;

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public View getContentView() {
		return LayoutInflater.from(mContext).inflate(R.layout.fg_email_search, null);
	}

	@Override
	public void findViews() {
		mSearchType = (Spinner) contentView.findViewById(R.id.sp_month);
		mSearchInput = (EditText) contentView.findViewById(R.id.et_search);
		mRefreshLayout = (CanRefreshLayout) contentView.findViewById(R.id.refresh);
		mRecyclerView = (RecyclerView) contentView.findViewById(R.id.can_content_view);
	}

	@Override
	public void initHeader() {

	}

	@Override
	public void initContent() {

		// Both arguments are read without a null check, so the fragment must be created with a
		// Bundle holding folder_type and tText. tText fills the placeholder in the hint string.
		mFolderType = getArguments().getInt("folder_type");
		mSearchInput.setHint(String.format(getString(R.string.email_search_hint), getArguments().getString("tText")));
		mSearchInput.setOnEditorActionListener(mOnEditorSearchListener);

		mJsonLoader = new JsonLoader(getActivity(), this);
		//设置加载监听
		mRefreshLayout.setOnLoadMoreListener(this);
		mRefreshLayout.setOnRefreshListener(this);
		mSearchType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// isCommon skips the first selection callback, which a Spinner delivers for its
				// initial item when first laid out, so only later changes of search type rerun the
				// search.
				if (!isCommon) {
					isCommon = true;
				} else {
					if (mSearchInput.getText().toString() != null && mSearchInput.getText().toString().length() != 0) {
						mPageIndex = 0;
						mRefreshLayout.autoRefresh();
						hideKeyboard(mSearchInput);
					} else {
						ToastShow.toastShort(R.string.key_input);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		mRecyclerView.addItemDecoration(new VitoSpaceItemDecoration(R.color.content_cutoff_color, Util.dpToPx(getResources(), 1)));

		initSearchHistory();
	}

	@Override
	public void setListener() {

	}

	void getData(int in_page, int in_size) {

		// Every request, including load-more, moves the current term to the front of the history.
		saveSearchHistory(mSearchInput.getText().toString());
		RequestVo rv = new RequestVo();
		rv.requestUrl = REQUEST_URLS[mFolderType - 1];
		rv.requestDataMap = new HashMap<>();
		rv.requestDataMap.put("pageNo", String.valueOf(in_page));
		rv.requestDataMap.put("pageSize", String.valueOf(in_size));
		// Spinner positions 0 to 5 choose which field receives the term: subject, body text,
		// recipient name, recipient address, sender name and sender address. Any other position
		// sends only the paging parameters.
		if (mSearchType.getSelectedItemPosition() == 0) {
			rv.requestDataMap.put("subject", mSearchInput.getText().toString());
		}
		if (mSearchType.getSelectedItemPosition() == 1) {
			rv.requestDataMap.put("emailText", mSearchInput.getText().toString());
		}
		if (mSearchType.getSelectedItemPosition() == 2) {
			rv.requestDataMap.put("recipientPersonal", mSearchInput.getText().toString());
		}
		if (mSearchType.getSelectedItemPosition() == 3) {
			rv.requestDataMap.put("recipientAddress", mSearchInput.getText().toString());
		}
		if (mSearchType.getSelectedItemPosition() == 4) {
			rv.requestDataMap.put("fromPersonal", mSearchInput.getText().toString());
		}
		if (mSearchType.getSelectedItemPosition() == 5) {
			rv.requestDataMap.put("fromAddress", mSearchInput.getText().toString());
		}

		// The trailing 0 is the request code that doThingsByJsonOk checks before it handles rows.
		mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<EmailListItemBean>>>() {
		}, JsonLoader.MethodType.MethodType_Post, 0);

	}

	@Override
	public void doThingsByJsonOk(Object re_data, int reqcode) {
		super.doThingsByJsonOk(re_data, reqcode);
		// Both indicators are stopped on every reply, whether it came from a refresh or a
		// load-more.
		mRefreshLayout.refreshComplete();
		mRefreshLayout.loadMoreComplete();
		hideWaitDialog();
		if (((VitoJsonTemplateBean) re_data).getCode() == 0) {
			if (reqcode == 0) {
				// mPageIndex is still 0 only after a refresh or after a first page that came back
				// empty, so the old rows are dropped before the new ones are appended.
				if (mEmailListAdapter != null && mPageIndex == 0) {
					mEmailListAdapter.clearData();
					mEmailListAdapter.notifyDataSetChanged();
				}
				ArrayList<EmailListItemBean> data = ((VitoListJsonTempBean<EmailListItemBean>) ((VitoJsonTemplateBean) re_data).getData()).getRows();
				// Missing rows become an empty list so addViews still runs, which installs the
				// list adapter and shows the empty-result text.
				addViews(data != null ? data : new ArrayList<EmailListItemBean>());
			}
		}
	}

	@Override
	public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
		// On failure only the indicators stop. The current list and mPageIndex are kept, so the
		// next load-more asks for the same page again.
		super.doThingsByJsonFail(re_code, re_info, reqcode);
		mRefreshLayout.refreshComplete();
		mRefreshLayout.loadMoreComplete();
	}

	@Override
	public void onLoadMore() {
		mRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page size is MAX_HISTORY_COUNT, so each page holds 10 items. After one page
				// has loaded, mPageIndex is 1 and this asks for page 2.
				getData(mPageIndex + 1, MAX_HISTORY_COUNT);
			}
		}, 1000);
	}

	@Override
	public void onRefresh() {
		mRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The counter is reset before the request so that doThingsByJsonOk clears the list
				// when the reply comes. Page numbers sent to the server start at 1.
				mPageIndex = 0;
				getData(mPageIndex + 1, MAX_HISTORY_COUNT);
			}
		}, 1000);

	}

	private boolean mIsEditState = false;

	private void onEditClick() {
		if (isAdded()) {
			getActivity().onBackPressed();
		}
	}

	boolean isCommon = false;

	private void addViews(ArrayList<EmailListItemBean> in_data) {
		// Pull gestures were turned off while history was shown. They are turned on once results
		// arrive.
		mRefreshLayout.setRefreshEnabled(true);
		mRefreshLayout.setLoadMoreEnabled(true);
		// Only a non-empty page advances the counter, so after an empty page the next load-more
		// requests the same page again.
		if (in_data.size() > 0) {
			mPageIndex++;
		}
		for (int i = 0; i < in_data.size(); i++) {
			in_data.get(i).setEdit(mIsEditState);
		}
		// The first result replaces the history adapter on the recycler view, and later results
		// append to the same list adapter.
		if (mEmailListAdapter == null) {
			mEmailListAdapter = new EmailListAdapter(in_data, getActivity(), mItemClick, mFolderType);
			mRecyclerView.setAdapter(mEmailListAdapter);
		} else {
			mEmailListAdapter.addData(in_data);
			mEmailListAdapter.notifyDataSetChanged();
		}
		// tv_no_attachment in rootView serves as the empty-result message and is shown when the
		// accumulated list has no rows.
		if (mEmailListAdapter != null && mEmailListAdapter.getData().size() > 0) {
			ViewFindUtils.find(rootView, R.id.tv_no_attachment).setVisibility(View.GONE);
		} else {
			ViewFindUtils.find(rootView, R.id.tv_no_attachment).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 监听搜索
	 */
	private TextView.OnEditorActionListener mOnEditorSearchListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			if (EditorInfo.IME_ACTION_SEARCH == actionId) {
				if (mSearchInput.getText().toString() != null && mSearchInput.getText().toString().length() != 0) {
					// The rows are cleared without a notify, and the view updates when the reply
					// is handled.
					if (mEmailListAdapter != null) {
						mEmailListAdapter.clearData();
					}
					mPageIndex = 0;
					mRefreshLayout.autoRefresh();
					hideKeyboard(v);
				} else {
					ToastShow.toastShort(R.string.key_input);
				}
			}
			// Returning false leaves the event unconsumed, so the editor's default handling still
			// runs.
			return false;
		}
	};
	/**
	 * adapter点击，点击过后进入下个页面
	 */
	View.OnClickListener mItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's tag carries the adapter position of its row.
			EmailListItemBean temp = mEmailListAdapter.getItem((Integer) v.getTag());
			// Folder type 3, the draft box, opens the editor. The other folders open the display
			// fragment, and both receive the email id and the folder type.
			Fragment fg = FragmentFactory.getInstance().createFragment(mFolderType != 3 ? EmailShowFragment.class : EmailEditFragment.class);

			Bundle bun = new Bundle();
			bun.putLong("email_id", temp.getNumber());
			bun.putInt("folder_type", mFolderType);
			fg.setArguments(bun);
			replaceChildContainer(fg, true);
		}
	};
	/**
	 * 搜索历史点击：删除该条记录，或用其内容重新搜索
	 */
	View.OnClickListener mSearchItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mHistoryList.size() > 0) {
				// The iv_right icon deletes the entry. A tap anywhere else copies the entry into
				// the input and reruns the search from page one.
				if (v.getId() == R.id.iv_right) {
					removeSearchHistory(mEmailSearchAdapter.getItem((Integer) v.getTag()));
				} else {
					String temp = mEmailSearchAdapter.getItem((Integer) v.getTag());
					mSearchInput.setText(temp);
					mPageIndex = 0;
					if (mSearchInput.getText().toString() != null && mSearchInput.getText().toString().length() != 0) {
						mRefreshLayout.autoRefresh();
					} else {
						ToastShow.toastShort(R.string.key_input);
					}
				}
			}
		}
	};

	void removeSearchHistory(String in_Str) {
		// The copy is written back even when the term is absent, so storage is rewritten with the
		// current list either way.
		ArrayList<String> saveList = new ArrayList<>();
		for (String temp : mHistoryList) {
			saveList.add(temp);

		}
		if (mHistoryList.contains(in_Str)) {
			mHistoryList.remove(in_Str);
			saveList.remove(in_Str);
			if (mEmailSearchAdapter != null) {
				mEmailSearchAdapter.notifyDataSetChanged();
			}
		}
		SharedPreferenceUtil.setStringListFromSharedPreferences(getActivity(), PREFRENCEFILE, SEARCH_HISTROY, saveList);
	}

	void saveSearchHistory(String in_str) {
		ArrayList<String> saveList = new ArrayList<>();
		// The term goes first and any earlier copy of it is removed, so each term appears once,
		// newest first.
		if (mHistoryList.contains(in_str)) {
			saveList.add(in_str);
			mHistoryList.remove(in_str);
		} else {
			saveList.add(in_str);
		}
		// More than 8 older entries means at least 9 remain, and the first 9 are kept for a total
		// of 10. For example, 10 stored terms plus a new one keeps the new term and the nine
		// newest, dropping the oldest.
		if (mHistoryList.size() > MAX_HISTORY_COUNT - 2) {
			for (int i = 0; i < MAX_HISTORY_COUNT - 1; i++) {
				saveList.add(mHistoryList.get(i));
			}
		} else {
			saveList.addAll(mHistoryList);
		}
		// The shown list follows the store, so a second term searched on the same visit keeps the first.
		mHistoryList.clear();
		mHistoryList.addAll(saveList);
		mEmailSearchAdapter.notifyDataSetChanged();
		SharedPreferenceUtil.setStringListFromSharedPreferences(getActivity(), PREFRENCEFILE, SEARCH_HISTROY, saveList);
	}

	private void initSearchHistory() {
		mHistoryList.clear();
		loadHistory();
		// Pull-to-refresh and load-more stay off while history is listed, so a search starts only
		// from the keyboard, the spinner or a history tap.
		mRefreshLayout.setRefreshEnabled(false);
		mRefreshLayout.setLoadMoreEnabled(false);
		if (mEmailSearchAdapter == null) {
			// The cast holds because mHistoryList is created as an ArrayList. The adapter is
			// handed this same list object, which saveSearchHistory and removeSearchHistory change
			// in place before they notify it.
			mEmailSearchAdapter = new EmailSearchAdapter((ArrayList<String>) mHistoryList, getActivity(), mSearchItemClick);
			mRecyclerView.setAdapter(mEmailSearchAdapter);
		} else {
			mEmailSearchAdapter.addData((ArrayList<String>) mHistoryList);
			mEmailSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 读取
	 */
	private void loadHistory() {
		String oldstr = SharedPreferenceUtil.getStringInfoFromSharedPreferences(getActivity(), PREFRENCEFILE, SEARCH_HISTROY);

		//当有搜索历史缓存
		if (!TextUtils.isEmpty(oldstr)) {
			// The stored value is split on commas and empty pieces are dropped, and an empty or
			// absent value leaves the list empty.
			String[] oldstrs = oldstr.split(",");
			for (String str : oldstrs) {
				if (!TextUtils.isEmpty(str)) {
					mHistoryList.add(str);
				}
			}
		}
	}
}
