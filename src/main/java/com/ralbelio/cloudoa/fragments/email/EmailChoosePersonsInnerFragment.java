/*
 * Shows the internal organisation as a collapsible tree of departments and people, and tracks
 * which people the user has ticked. initContent reads the preselected consignees from
 * "selected_item" and calls startGetDw, which sends a GET with request code 0 and shows a spinner.
 * onJsonDataGetSuccess keeps the flat reply in mOrignData, and operDataList rebuilds it depth
 * first into mDataList, pre-ticking entries whose email is already chosen. onItemClick toggles a
 * person, keeping mSelectedData in step and reporting it through the callback, or opens and closes
 * a department through addOrDelShowItem; findViews must have run before initContent, because
 * startGetDw uses mEmptyLayout.
 */
package com.ralbelio.cloudoa.fragments.email;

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
import com.ralbelio.cloudoa.adapter.treeview.DepartPersonAdapter;
import com.ralbelio.cloudoa.adapter.treeview.ListElement;
import com.ralbelio.cloudoa.data.email.EmailConsigneeBean;
import com.ralbelio.cloudoa.data.email.EmailInnerItemBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class EmailChoosePersonsInnerFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    protected static final String TAG = "ChoosePersonsActivity";

    private boolean m_IsSigleSelect;

    ListView treeview;
    JsonLoader mJsonLoader;

    DepartPersonAdapter mListAdapter;
    /**
     * Every element built by operDataList in depth-first order; the adapter shows a subset, and
     * addOrDelShowItem copies rows from here when a department is opened.
     */
    List<ListElement> mDataList;

    NoticeSelectedListCallBack mNoticeSelectedListCallBack;

    private List<HashMap<String, String>> m_ReDataList;

    /**
     * The reply as received, one flat list in which each entry points to its parent through
     * getPid, with "0" marking top-level entries.
     */
    List<EmailInnerItemBean> mOrignData;
    /**
     * Beans of the ticked entries; this same instance is handed to the callback, so the root
     * fragment sees later changes without another call.
     */
    List<EmailInnerItemBean> mSelectedData;

    ArrayList<EmailConsigneeBean> mSelectedList;

    LinearLayout mEmptyLayout;

    public EmailChoosePersonsInnerFragment() {

        mDataList = new ArrayList<>();

    }

    public void setmNoticeSelectedListCallBack(
            NoticeSelectedListCallBack mNoticeSelectedListCallBack) {
        this.mNoticeSelectedListCallBack = mNoticeSelectedListCallBack;
    }

    private ArrayList<ListElement> elementsData;

    @Override
    public void onDestroyView() {
        // 立刻释放掉本页面的外部访问
        mNoticeSelectedListCallBack = null;

        super.onDestroyView();
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(
                R.layout.fg_email_choose_person, null);
    }

    @Override
    public void findViews() {
        treeview = (ListView) contentView.findViewById(R.id.roundList);
        mEmptyLayout = (LinearLayout) contentView.findViewById(R.id.ll_empty);
    }

    @Override
    public void initHeader() {
        header.setVisibility(View.GONE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initContent() {
        if (getArguments() != null && getArguments().get("selected_item") != null) {
            mSelectedList = (ArrayList<EmailConsigneeBean>) getArguments().get(
                    "selected_item");
        }

        treeview = (ListView) rootView.findViewById(R.id.roundList);
        // The lists are recreated because operDataList only appends, so a repeated initContent
        // builds the tree from scratch rather than adding to the old rows.
        mDataList = new ArrayList<>();
        elementsData = new ArrayList<>();
        m_ReDataList = new ArrayList<>();
        mSelectedData = new ArrayList<>();

        mJsonLoader = new JsonLoader(getActivity(), this);
        startGetDw("", -1);
    }

    @Override
    public void setListener() {

    }

    @SuppressWarnings("rawtypes")
    public void startGetDw(String str_dwlsh, int pos) {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.EMAIL_INNER_TREE;
        rv.requestDataMap = new HashMap<>();
        mJsonLoader.load(rv, null,
                new TypeReference<VitoJsonTemplateBean<ArrayList<EmailInnerItemBean>>>() {
                }, JsonLoader.MethodType.MethodType_Get, 0);
        mEmptyLayout.setVisibility(View.VISIBLE);
        ViewFindUtils.find(mEmptyLayout, R.id.tv_empty)
                .setVisibility(View.GONE);
        ViewFindUtils.find(mEmptyLayout, R.id.progress).setVisibility(
                View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position counts visible adapter rows only, so it indexes the adapter, not mDataList.
        ListElement clickdata = mListAdapter.getItem(position);

        if (!clickdata.hasChildren) {
            // 如果是叶子结点
            clickdata.isSelected = !clickdata.isSelected;
            mListAdapter.notifyDataSetChanged();

            // The contains guards keep each bean at most once: added only when newly ticked and
            // absent, removed only when unticked and present.
            if (clickdata.isSelected
                    && !mSelectedData.contains(clickdata.mUserData)) {
                mSelectedData.add((EmailInnerItemBean) clickdata.mUserData);
            } else if (!clickdata.isSelected
                    && mSelectedData.contains(clickdata.mUserData)) {
                mSelectedData.remove(clickdata.mUserData);
            }

            // Reports the live list after every tap on a person; the root adds its size to the
            // external list's size for the selected-count tip.
            if (mNoticeSelectedListCallBack != null) {
                mNoticeSelectedListCallBack
                        .noticeSelectedListInner(mSelectedData);
            }

        } else if (clickdata.hasChildren) {
            // 如果是部门
            clickdata.setExpanded(!clickdata.isExpanded());
            // Opened children go right below the tapped row; closing ignores the position and
            // removes rows by parent id.
            addOrDelShowItem(clickdata.isExpanded(), clickdata.getId(),
                    position + 1);
            mListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Opens or closes the subtree under in_pid in the adapter. Adding walks mDataList in order,
     * inserts each child of in_pid at in_pos, then recurses so that the child's own children
     * follow it directly.
     */
    void addOrDelShowItem(boolean isadd, String in_pid, int in_pos) {
        if (isadd) {
            // 添加显示项
            for (ListElement tempdata : mDataList) {
                if (tempdata.getParendId().equals(in_pid)) {
                    mListAdapter.addData(in_pos++, tempdata);
                    int countBefore = mListAdapter.getCount();
                    // 去展开下一层级的
                    addOrDelShowItem(isadd, tempdata.getId(), in_pos);
                    // Moves in_pos past the rows the recursion inserted, so the next sibling lands
                    // after the whole subtree. Example: opening a department at row 0 whose
                    // children are department B with two people and person C: B goes to row 1, its
                    // people to rows 2 and 3, the count grows by 2 so in_pos goes from 2 to 4, and
                    // C goes to row 4.
                    in_pos += mListAdapter.getCount() - countBefore;
                }
            }
        } else {
            // 删除显示项
            for (int i = 0; i < mListAdapter.getCount(); i++) {
                ListElement tempdata = mListAdapter.getItem(i);
                if (tempdata.getParendId().equals(in_pid)) {
                    mListAdapter.removeData(tempdata);
                    // 去关闭下一层级的
                    addOrDelShowItem(isadd, tempdata.getId(), in_pos);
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

    @Override
    @SuppressWarnings("unchecked")
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        super.onJsonDataGetSuccess(re_data, reqcode);
        // Rows are built only for code 0 on request code 0; any other reply goes straight to the
        // empty-state check.
        if (((VitoJsonTemplateBean<?>) re_data).getCode() == 0) {
            if (reqcode == 0) {
                mOrignData = ((VitoJsonTemplateBean<List<EmailInnerItemBean>>) re_data)
                        .getData();
                // Level 0 picks entries whose pid is "0", and the empty string passed here becomes
                // the parent id of those top rows.
                operDataList(mOrignData, 0, "");
                // With no rows the adapter is never created, so mListAdapter stays null and the
                // empty text is shown below.
                if (mDataList.size() > 0) {
                    mListAdapter = new DepartPersonAdapter(getActivity(),
                            R.layout.listitem_departperson);
                    treeview.setAdapter(mListAdapter);
                    treeview.setOnItemClickListener(this);
                    // All rows are handed over at once, so the tree starts with every department's
                    // contents shown.
                    mListAdapter.addData(mDataList);
                    mListAdapter.notifyDataSetChanged();
                }
            }
        }
        if (mListAdapter == null || mListAdapter.getCount() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            ViewFindUtils.find(mEmptyLayout, R.id.tv_empty).setVisibility(
                    View.VISIBLE);
            ViewFindUtils.find(mEmptyLayout, R.id.progress).setVisibility(
                    View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
        // After a failure, rows already in the adapter stay visible; only when there are none does
        // the spinner give way to the empty text.
        if (mListAdapter == null || mListAdapter.getCount() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            ViewFindUtils.find(mEmptyLayout, R.id.tv_empty).setVisibility(
                    View.VISIBLE);
            ViewFindUtils.find(mEmptyLayout, R.id.progress).setVisibility(
                    View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Exact, case-sensitive linear match against the preselected consignees' emails, stopping at
     * the first hit; a null or empty list means nothing is preselected.
     */
    public boolean isInSelectedList(String in_email) {
        if (mSelectedList != null && mSelectedList.size() > 0) {
            for (int i = 0; i < mSelectedList.size(); i++) {
                if (mSelectedList.get(i).getEmail().equals(in_email)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds mDataList depth first from the flat list: at level 0 it takes entries whose pid is
     * "0", and deeper it takes entries whose pid equals in_str, the id of the enclosing
     * department. Each department is followed at once by its whole subtree, because the method
     * recurses into it before moving on to the next sibling. Every level rescans the full list, so
     * the work grows with the number of departments times the list size.
     */
    void operDataList(List<EmailInnerItemBean> in_bean, int in_level,
            String in_str) {
        for (EmailInnerItemBean tempbean : in_bean) {
            if ((in_level == 0 && "0".equals(tempbean.getPid()))
                    || (in_level != 0 && tempbean.getPid() != null && tempbean
                            .getPid().equals(in_str))) {
                boolean isdept;
                // Only the type "DEPT" makes a row expandable; any other type becomes a leaf that
                // a tap ticks or unticks.
                if (tempbean.getType().equals("DEPT")) {
                    isdept = true;
                } else {
                    isdept = false;
                }
                ListElement departele = new ListElement("", in_level,
                        tempbean.getId(), in_str, isdept, true);
                // Pre-ticks the row when its email is among the preselected consignees and records
                // its bean in mSelectedData.
                if (isInSelectedList(tempbean.getEmail())) {
                    departele.isSelected = true;
                    mSelectedData.add(tempbean);
                }
                departele.mUserData = tempbean;
                mDataList.add(departele);
                // 部门则继续加入其下一层级
                if (isdept) {
                    operDataList(in_bean, in_level + 1, tempbean.getId());
                }
            }
        }
    }
}
