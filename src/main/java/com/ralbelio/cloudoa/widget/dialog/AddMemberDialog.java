/*
 * Dialog that loads the users for an event, shows them as a checkable list, and returns the chosen
 * ones through AddMemberCallback when the confirm view is tapped. onCreate sends a GET to
 * USER_LIST_URL with eventBaseId. On success it stores the list and builds the adapter; when the
 * response code is nonzero it toasts the server message instead. Tapping a row flips the adapter's
 * flag for that position and adds the user to, or removes it from, checkedMemberList. Members
 * passed earlier through setData are checked the first time their row is drawn. That preselected
 * list is static, so every instance shares it until clearData empties it.
 */
package com.ralbelio.cloudoa.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.JsonLoaderCallBack;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.EventDataBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class AddMemberDialog extends Dialog implements View.OnClickListener, JsonLoaderCallBack, AdapterView.OnItemClickListener {
	private Context mContext;
	ListView mLvMember;
	TextView mBtnOk;

	private JsonLoader mJsonLoader;

	private ListAdapter mListAdapter;
	private List<EventDataBean.JoinerUserBean> memberList;
	/**
	 * Users ticked so far; it starts empty and is rebuilt as a deduplicated copy on each row tap.
	 */
	private List<EventDataBean.JoinerUserBean> checkedMemberList = new ArrayList<>();
	private String mEventBaseId;
	private AddMemberCallback mCallback;
	/**
	 * Preselected members shared by all instances; getView only reads it, and it is written by
	 * setData and clearData.
	 */
	private static List<EventDataBean.JoinerUserBean> list;

	public AddMemberDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * The only constructor that stores the context, event id and callback that requestMemberList,
	 * getView and onClick use.
	 */
	public AddMemberDialog(Context context, String eventBaseId, AddMemberCallback callback) {
		super(context);
		mContext = context;
		mEventBaseId = eventBaseId;
		mCallback = callback;
	}

	protected AddMemberDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bg_add_member_dialog);

		mLvMember = (ListView) findViewById(R.id.lv_content);
		mBtnOk = (TextView) findViewById(R.id.tv_confirm);
		mBtnOk.setOnClickListener(this);
		mLvMember.setOnItemClickListener(this);

		// A fresh request goes out on every onCreate, and the list stays empty until the callback
		// arrives.
		requestMemberList();
	}


	private void requestMemberList() {
		mJsonLoader = new JsonLoader(mContext, this);
		RequestVo rv = new RequestVo();
		rv.requestUrl = Comments.USER_LIST_URL;
		rv.requestDataMap = new HashMap<>();
		rv.requestDataMap.put("eventBaseId", mEventBaseId);
		// reqcode 0 identifies this request, and the response is parsed as a template bean
		// wrapping a list of JoinerUserBean.
		mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<List<EventDataBean.JoinerUserBean>>>() {
		}, JsonLoader.MethodType.MethodType_Get, 0);
	}

	@Override
	public void onClick(View v) {
		if (mCallback != null) {
			// Hands over a deduplicated copy, so duplicates from preselection seeding are dropped.
			mCallback.getMember(getList(checkedMemberList));
		}
		this.dismiss();
	}

	// 去除arr集合中的重复元素
	public ArrayList getList(List arr) {

		// Keeps the first occurrence of each element in order, comparing with equals; [a, b, a]
		// becomes [a, b]. Each contains call is a linear scan, so this is quadratic in the input
		// size.
		List list = new ArrayList();
		Iterator it = arr.iterator();

		while (it.hasNext()) {
			Object obj = it.next();
			if (!list.contains(obj)) {
				list.add(obj);
			}
		}
		return (ArrayList) list;
	}


	@Override
	public void onJsonDataGetSuccess(Object re_data, int reqcode) {
		VitoJsonTemplateBean<List<EventDataBean.JoinerUserBean>> infoBean = (VitoJsonTemplateBean<List<EventDataBean.JoinerUserBean>>) re_data;
		if (infoBean.getCode() == 0) {
			// getData must return an ArrayList here, or the cast throws ClassCastException.
			memberList = (ArrayList<EventDataBean.JoinerUserBean>) infoBean.getData();
			// The adapter sizes its flag arrays from memberList when it is built, so each loaded
			// list needs a new adapter.
			mListAdapter = new ListAdapter();
			mLvMember.setAdapter(mListAdapter);

		} else {
			ToastShow.toastShow(infoBean.getMsg(), 0);
		}
	}

	@Override
	public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
		ToastShow.toastShow(re_info, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EventDataBean.JoinerUserBean bean = memberList.get(position);
		// Uses the ViewHolder that getView stored as the row's tag.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		ImageView imageView = viewHolder.ivChecked;

		// Flips the stored flag so the row redraws in the same state after its view is recycled.
		if (mListAdapter.first[position] == 0) {
			mListAdapter.first[position] = 1;
		} else {
			mListAdapter.first[position] = 0;
		}

		ArrayList<EventDataBean.JoinerUserBean> list = getList(checkedMemberList);

		// Membership uses equals; a preselected row was seeded with this same memberList object,
		// so a tap on it removes it.
		if (!list.contains(bean)) {
			list.add(bean);
			checkedMemberList = list;
			imageView.setBackgroundResource(R.drawable.pic_68);
		} else {
			list.remove(bean);
			checkedMemberList = list;
			imageView.setBackgroundResource(R.drawable.zc_36);
		}

	}

	private class ListAdapter extends BaseAdapter {

		/**
		 * Per-position check flag, 0 for unchecked and 1 for checked; both arrays are fixed to the
		 * list size at construction.
		 */
		public int[] first = new int[memberList.size()];
		/**
		 * Marks positions already compared with the preselected list, so seeding happens at most
		 * once per position.
		 */
		private boolean[] seeded = new boolean[memberList.size()];

		public ListAdapter() {
			for (int i = 0; i < memberList.size(); i++) {
				first[i] = 0;
			}

		}

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public EventDataBean.JoinerUserBean getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.listitem_add_member_dialog, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.ivChecked = (ImageView) convertView.findViewById(R.id.iv_checked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvName.setText(getItem(position).getUserName());

			EventDataBean.JoinerUserBean bean = memberList.get(position);
			// Rows are always drawn from the flag first, because convertView may carry another
			// row's image.
			if (first[position] == 0) {
				holder.ivChecked.setBackgroundResource(R.drawable.zc_36);
			} else {
				holder.ivChecked.setBackgroundResource(R.drawable.pic_68);
			}
			// Rows whose userId matches a preselected member are drawn checked and added to
			// checkedMemberList the first time they are drawn; later draws follow the flag.
			if (list != null && !seeded[position]) {
				seeded[position] = true;

				for (int i = 0; i < list.size(); i++) {
					// Preselected members are matched by userId, and a match adds the memberList
					// bean itself, which later taps compare with equals.
					if (list.get(i).getUserId().equals(bean.getUserId())) {
						checkedMemberList.add(bean);
						first[position] = 1;
						holder.ivChecked.setBackgroundResource(R.drawable.pic_68);
						// Stops at the first match so the checked image is not overwritten by
						// later non-matching entries.
						return convertView;
					} else {
						holder.ivChecked.setBackgroundResource(R.drawable.zc_36);
					}
				}
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView tvName;
		ImageView ivChecked;
	}


	public interface AddMemberCallback {
		void getMember(ArrayList<EventDataBean.JoinerUserBean> memberList);
	}

	//传递参数
	public void setData(List<EventDataBean.JoinerUserBean> arrayList) {
		// Stores the caller's list reference in the static field, so it applies to any dialog
		// built afterwards.
		list = arrayList;
	}

	public static void clearData() {
		// Empties the stored list in place, which also empties the list the caller passed to
		// setData.
		if (list != null && list.size() > 0) {
			list.clear();
		}

	}
}
