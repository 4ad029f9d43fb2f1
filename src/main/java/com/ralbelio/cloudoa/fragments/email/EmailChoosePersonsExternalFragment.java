/*
 * Shows the external email contacts as a collapsible two-level list of departments and their
 * members, and tracks which members the user has ticked. initContent reads the preselected
 * consignees from the "selected_item" argument and calls startGetDw, which sends a GET with
 * request code 0 and shows a spinner. onJsonDataGetSuccess flattens the reply through operDataList
 * into mDataList, pre-ticking members whose mail is already chosen, and hands every row to the
 * adapter. onItemClick then either toggles a member, keeping mSelectedData in step and reporting
 * it through the callback, or opens and closes a department through addOrDelShowItem; findViews
 * must have run before initContent, since startGetDw uses mEmptyLayout.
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
import com.ralbelio.cloudoa.adapter.treeview.DepartExternalPersonAdapter;
import com.ralbelio.cloudoa.adapter.treeview.ListElement;
import com.ralbelio.cloudoa.data.email.EmailConsigneeBean;
import com.ralbelio.cloudoa.data.email.EmailExternalItemBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class EmailChoosePersonsExternalFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    protected static final String TAG = "ChoosePersonsActivity";

    private boolean m_IsSigleSelect;

    private ListView treeview;
    JsonLoader mJsonLoader;

    DepartExternalPersonAdapter mListAdapter;
    /**
     * Flat copy of every element built by operDataList, each department followed by its members;
     * the adapter shows a subset of it, and addOrDelShowItem copies rows back from here when a
     * department is opened.
     */
    List<ListElement> mDataList;

    NoticeSelectedListCallBack mNoticeSelectedListCallBack;

    /**
     * Beans of the members currently ticked; this same list instance is passed to the callback, so
     * the receiver holds a live reference rather than a snapshot.
     */
    List<EmailExternalItemBean> mSelectedData;

    /**
     * Consignees chosen before this screen opened, read from the "selected_item" argument; it
     * stays null when the argument is absent, which isInSelectedList treats as nothing
     * preselected.
     */
    ArrayList<EmailConsigneeBean> mSelectedList;

    private LinearLayout mEmptyLayout;

    public EmailChoosePersonsExternalFragment() {
        mDataList = new ArrayList<ListElement>();
    }

    public void setmNoticeSelectedListCallBack(
            NoticeSelectedListCallBack mNoticeSelectedListCallBack) {
        this.mNoticeSelectedListCallBack = mNoticeSelectedListCallBack;
    }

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
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initContent() {
        if (getArguments() != null && getArguments().get("selected_item") != null) {
            mSelectedList = (ArrayList<EmailConsigneeBean>) getArguments().get(
                    "selected_item");
        }

        treeview = (ListView) rootView.findViewById(R.id.roundList);

        // Both lists are recreated here because operDataList only appends, so a repeated
        // initContent starts from an empty tree and an empty selection instead of adding to the
        // old rows.
        mDataList = new ArrayList<ListElement>();
        mSelectedData = new ArrayList<EmailExternalItemBean>();

        mJsonLoader = new JsonLoader(getActivity(), this);
        startGetDw("", -1);
    }

    @Override
    public void setListener() {

    }

    /**
     * Requests the external contact tree; request code 0 is the code onJsonDataGetSuccess checks,
     * and the reply is typed as a template bean holding a list of EmailExternalItemBean. While the
     * request runs, the empty layout is shown with its text hidden and its progress view visible;
     * both result handlers switch this back.
     */
    public void startGetDw(String str_dwlsh, int pos) {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.EMAIL_EXTERNAL_TREE;
        rv.requestDataMap = new HashMap<String, String>();
        mJsonLoader.load(rv, null,
                new TypeReference<VitoJsonTemplateBean<ArrayList<EmailExternalItemBean>>>() {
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
        // The position counts the adapter's visible rows, not mDataList, so rows hidden by a
        // collapsed department are never returned here.
        ListElement clickdata = mListAdapter.getItem(position);

        if (!clickdata.hasChildren) {
            // 如果是叶子结点
            clickdata.isSelected = !clickdata.isSelected;
            mListAdapter.notifyDataSetChanged();

            // The contains checks keep each bean in mSelectedData at most once: it is added only
            // when newly ticked and absent, and removed only when unticked and present.
            if (clickdata.isSelected
                    && !mSelectedData.contains(clickdata.mUserData)) {
                mSelectedData.add((EmailExternalItemBean) clickdata.mUserData);
            } else if (!clickdata.isSelected
                    && mSelectedData.contains(clickdata.mUserData)) {
                mSelectedData.remove(clickdata.mUserData);
            }

            // The callback is cleared in onDestroyView, so this check keeps a tap from calling
            // into the parent after the view is gone.
            if (mNoticeSelectedListCallBack != null) {
                mNoticeSelectedListCallBack
                        .noticeSelectedListExternal(mSelectedData);
            }
        } else if (clickdata.hasChildren) {
            // 如果是部门
            clickdata.setExpanded(!clickdata.isExpanded());
            // Opened children are inserted from the row just below the tapped one; on close the
            // position is not used, because removal searches the adapter by parent id.
            addOrDelShowItem(clickdata.isExpanded(), clickdata.getId(),
                    position + 1);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens or closes the subtree under in_pid in the adapter. Adding walks mDataList in order and
     * inserts each element whose parent id equals in_pid at consecutive positions from in_pos,
     * then recurses into it. Members built by operDataList are never parents, so the recursion
     * normally inserts nothing and in_pos moves by one per row: a department at row 2 with three
     * members puts them at rows 3, 4 and 5.
     */
    void addOrDelShowItem(boolean isadd, String in_pid, int in_pos) {
        if (isadd) {
            // 添加显示项
            for (ListElement tempdata : mDataList) {
                if (tempdata.getParendId().equals(in_pid)) {
                    mListAdapter.addData(in_pos++, tempdata);
                    // 去展开下一层级的
                    addOrDelShowItem(isadd, tempdata.getId(), in_pos);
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
        // Rows are built only from a reply whose code is 0 and whose request code is 0; any other
        // reply falls through to the empty-state check below.
        if (((VitoJsonTemplateBean<?>) re_data).getCode() == 0) {
            if (reqcode == 0) {
                List<EmailExternalItemBean> orignData = ((VitoJsonTemplateBean<List<EmailExternalItemBean>>) re_data)
                        .getData();
                // Level 0 is the department level; operDataList gives each department an empty
                // parent id and each member its department's id.
                operDataList(orignData, 0, "");
                // The adapter is created only when the reply produced rows, so after an empty
                // reply mListAdapter stays null and the check below shows the empty text.
                if (mDataList.size() > 0) {
                    mListAdapter = new DepartExternalPersonAdapter(getActivity(),
                            R.layout.listitem_departperson);
                    treeview.setAdapter(mListAdapter);
                    treeview.setOnItemClickListener(this);
                    // Every element, members included, is handed over at once, so the list starts
                    // with all member rows shown.
                    mListAdapter.addData(mDataList);
                    mListAdapter.notifyDataSetChanged();
                }
            }
        }

        // Runs for every successful reply: with no rows the spinner is replaced by the empty text,
        // otherwise the whole empty layout is hidden.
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
        // A failed request keeps any rows already shown; the empty text replaces the spinner only
        // when there is no adapter or it holds no rows.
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
     * Linear scan of the preselected consignees by exact, case-sensitive email match, returning on
     * the first hit; a null or empty list gives false.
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
     * Flattens the reply into mDataList in display order, each department row followed straight by
     * its members. A department element carries the passed level and an empty parent id; each
     * member gets level + 1 and the department's id as parent, which is what addOrDelShowItem
     * matches. Members whose contact mail is preselected are created ticked and added to
     * mSelectedData once.
     */
    void operDataList(List<EmailExternalItemBean> in_bean, int in_level,
            String in_str) {
        for (EmailExternalItemBean tempbean : in_bean) {
            ListElement departele = new ListElement("", in_level,
                    tempbean.getId(), "", true, in_level == 0);
            departele.mUserData = tempbean;
            mDataList.add(departele);

            if (tempbean.getChildren() != null
                    && tempbean.getChildren().size() > 0) {
                // 部门下面的具体成员,外部邮箱的成员只有一层,所以没有递归表现了
                for (EmailExternalItemBean tempitem : tempbean.getChildren()) {
                    ListElement itemchild = new ListElement("", in_level + 1,
                            tempitem.getId(), tempbean.getId(), false, true);
                    // Matching uses getContactsMail, the same field the root fragment sends as the
                    // consignee email for external contacts.
                    if (isInSelectedList(tempitem.getContactsMail())) {
                        itemchild.isSelected = true;
                        if (!mSelectedData.contains(tempitem)) {
                            mSelectedData.add(tempitem);
                        }
                    }
                    itemchild.mUserData = tempitem;
                    mDataList.add(itemchild);
                }
            }

        }
    }
}
