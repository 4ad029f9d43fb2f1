/*
 * Shows a department-and-people tree for picking contacts, built from two chained requests.
 * initContent reads the arguments and asks for the manager list, and that response handler then
 * asks for the flat department/user list. initDeptData nests that list under mRootNode by matching
 * each item's pid against parent ids, and only then is the tree view created. Tapping a person
 * either opens a detail page or, in selection mode, toggles the selection within the limit given
 * by selectNum. Confirm turns the selected people into MemberDataBean results for a registered
 * listener, and a person id sent back from the search page is replayed as a tap on the matching
 * node.
 */
package com.ralbelio.cloudoa.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnkil.print.PrintButton;
import com.unnamed.b.atv.model.TreeNode;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.DeptAndUserBean;
import com.ralbelio.cloudoa.data.ManageUserBean;
import com.ralbelio.cloudoa.data.MemberDataBean;
import com.ralbelio.cloudoa.holder.SelectableHeaderHolder;
import com.ralbelio.cloudoa.holder.SelectableItemHolder;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.SelectAndroidTreeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 此类功能就是 普通的选择联系人
 *
 */
public class SelectContactFragment extends BaseFragment implements BaseFragment.ICustomFragmentBackListener {

    /**
     * Request codes passed to the loader and to the search page, so doThingsByJsonOk and
     * OnFragmentBackDataEvent can tell the department, manager and search replies apart.
     */
    private static final int DEPARTMENT = 1001;
    private static final int MANAGE_USER = 1002;
    private static final int SEARCH_USER = 1003;
    private ViewGroup mContainerView;
    private SelectAndroidTreeView mTreeView;
    private PrintButton mSelectionModeButton;
    /**
     * When true, taps on people select them; when false, they open a detail page. Seeded from the
     * "selectEnabled" argument and flipped by the toggle button.
     */
    private boolean selectionModeEnabled = false;

    private Button mCheckButton;
    /**
     * Flat list of every department and person. initDeptData rescans it for each node to find that
     * node's children, so it must be set before the tree is built.
     */
    private ArrayList<DeptAndUserBean> mDeptAndPersonData;
    /**
     * Users from the manager request; a tapped person whose id is in this list gets
     * "hasPermission" in the detail page's arguments. It is filled before the department request
     * is sent.
     */
    private ArrayList<ManageUserBean> mUserManageList;
    private Button mSelectAllBtn;
    private Button mDeselectAll;
    /**
     * Root of the contact tree, created in initContent and filled in place by initDeptData before
     * the tree view wraps it.
     */
    private TreeNode mRootNode;
    private LinearLayout mSelectionLayout;
    /**
     * Raw "selectEnabled" argument, kept so the search button can decide whether to ask for a
     * result back.
     */
    private String mSelectEnabled;
    private TextView mTvClear;
    private TextView mTvConfirm;
    /**
     * Selection limit from the "selectNum" argument: -1 allows no selection, 0 has no limit, 1
     * allows a single person, and any n above 1 caps the selected count at n. Also handed to every
     * node's view holder.
     */
    private int mSelectNum;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_select_contact, null);
    }

    @Override
    public void findViews() {
        mContainerView = (ViewGroup) contentView.findViewById(R.id.container);
        mSelectionModeButton = (PrintButton) contentView.findViewById(R.id.btn_toggleSelection);
        mSelectAllBtn = (Button) contentView.findViewById(R.id.btn_selectAll);
        mDeselectAll = (Button) contentView.findViewById(R.id.btn_deselectAll);
        mCheckButton = (Button) contentView.findViewById(R.id.btn_checkSelection);

        mTvClear = (TextView) contentView.findViewById(R.id.tv_clear);
        mTvConfirm = (TextView) contentView.findViewById(R.id.tv_confirm);
        mSelectionLayout = (LinearLayout) contentView.findViewById(R.id.ll_selection);
    }


    @Override
    public void initHeader() {
        header.setTitleSize(16, true);
        // This right header image is the search entry; its click handler is set in setListener.
        header.loadImgRight01("", R.drawable.search);
    }

    @Override
    public void initContent() {
        Bundle bundle = getArguments();
        // Missing keys fall back to "false" and 0, but the Bundle itself is dereferenced, so the
        // fragment must be given arguments.
        this.mSelectEnabled = bundle.getString("selectEnabled", "false");
        this.mSelectNum = bundle.getInt("selectNum", 0);
        // Both branches show the search icon; only the selection bar's visibility depends on the
        // flag.
        if (mSelectEnabled.equals("true")) {
            selectionModeEnabled = true;
            mSelectionLayout.setVisibility(View.VISIBLE);
            header.mRightImage.setVisibility(View.VISIBLE);
        } else {
            selectionModeEnabled = false;
            mSelectionLayout.setVisibility(View.GONE);
            header.mRightImage.setVisibility(View.VISIBLE);
        }
        // The root exists before any request is sent, so the DEPARTMENT handler has something to
        // fill.
        mRootNode = TreeNode.root();
        // Starts the chain: getDepartment runs only after the manager list arrives, so
        // mUserManageList is set before any node can be tapped.
        getManageUsers();
    }

    /**
     * Posts an empty-parameter request to the manager URL. The reply reaches doThingsByJsonOk
     * under MANAGE_USER, parsed as a template bean that wraps an ArrayList<ManageUserBean>.
     */
    private void getManageUsers() {
        JsonLoader jsonLoader = new JsonLoader(getActivity(), this);
        com.ralbelio.base.utils.network.httplibslc.RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.MANAGE_PERSON_URL;
        rv.requestDataMap = new HashMap<>();
        jsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ArrayList<ManageUserBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, MANAGE_USER);
    }

    /**
     * Same pattern as getManageUsers, but the reply is parsed into DeptAndUserBean items and
     * routed under DEPARTMENT.
     */
    private void getDepartment() {
        JsonLoader jsonLoader = new JsonLoader(getActivity(), this);
        com.ralbelio.base.utils.network.httplibslc.RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.MY_DOCUMENT_CSPEOPLE;
        rv.requestDataMap = new HashMap<>();
        jsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ArrayList<DeptAndUserBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, DEPARTMENT);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        switch (reqcode) {
            case DEPARTMENT:
                VitoJsonTemplateBean<ArrayList<DeptAndUserBean>> templateBean = (VitoJsonTemplateBean<ArrayList<DeptAndUserBean>>) re_data;
                mDeptAndPersonData = templateBean.getData();

                ArrayList<DeptAndUserBean> firstDeptList = new ArrayList<DeptAndUserBean>();
                // Top-level items are those with an empty pid or pid "0". The title is set once
                // for each such item, so with several roots the header keeps the last one's name.
                for (DeptAndUserBean departmentBean : mDeptAndPersonData
                        ) {
                    if (TextUtils.isEmpty(departmentBean.getPid()) || departmentBean.getPid().equals("0")) {
                        firstDeptList.add(departmentBean);
                        header.setTitle(departmentBean.getName());
                    }
                }
                // The whole tree is built recursively from these roots before the view is created,
                // so the view starts with every node present.
                initDeptData(firstDeptList, mRootNode);

                mTreeView = new SelectAndroidTreeView(getActivity(), mRootNode);
                mTreeView.setDefaultAnimation(true);
                mTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                mTreeView.setDefaultNodeClickListener(mNodeClickListener);
                // Applies the current flag, including any toggle made while the request was
                // pending.
                mTreeView.setSelectionModeEnabled(selectionModeEnabled);

                mContainerView.addView(mTreeView.getView());

                mTreeView.expandLevel(1);
                break;

            case MANAGE_USER:
                VitoJsonTemplateBean<ArrayList<ManageUserBean>> manageTemplateBean = (VitoJsonTemplateBean<ArrayList<ManageUserBean>>) re_data;
                mUserManageList = manageTemplateBean.getData();
                // The department request is sent only from here, after a successful manager reply;
                // a failed manager request leaves the tree unbuilt.
                getDepartment();
                break;
        }
    }

    /**
     * 转化成tree数据
     *
     * @param deptList
     */
    private void initDeptData(ArrayList<DeptAndUserBean> deptList, TreeNode node) {
        // For each item, creates a node and attaches it to the given parent. It then gathers the
        // items in mDeptAndPersonData whose pid equals this item's id and recurses into them.
        // Example: root A (id "1") with B (DEPT, pid "1") and C (USER, pid "1") gives A the
        // children B and C, and B is then scanned for its own children.
        for (DeptAndUserBean itemBean :
                deptList) {
            TreeNode treeNode = null;
            // "DEPT" items get the header holder and every other type gets the item holder. Both
            // carry the same DeptTreeItem value, so later code tells them apart by its type field.
            if (itemBean.getType().equals("DEPT")) {
                treeNode = new TreeNode(new SelectableHeaderHolder.DeptTreeItem(R.string.ic_folder, itemBean.getName(), itemBean.getId(), itemBean.getPid(), itemBean.getType(), itemBean.getUser_img(), itemBean.getIs_manager())).setViewHolder(new SelectableHeaderHolder(getActivity(), mSelectNum));
            } else { // 如果是人
                treeNode = new TreeNode(new SelectableHeaderHolder.DeptTreeItem(R.string.ic_folder, itemBean.getName(), itemBean.getId(), itemBean.getPid(), itemBean.getType(), itemBean.getUser_img(), itemBean.getIs_manager())).setViewHolder(new SelectableItemHolder(getActivity(), mSelectNum));
            }
            node.addChildren(treeNode);

            String deptId = itemBean.getId();
            ArrayList<DeptAndUserBean> childrenList = new ArrayList<DeptAndUserBean>();
            for (DeptAndUserBean childItem :
                    mDeptAndPersonData) {
                // Items with a null pid never match here; they can only enter the tree as roots.
                if (childItem.getPid() != null && childItem.getPid().equals(deptId)) {
                    childrenList.add(childItem);
                }
            }
            if (childrenList.size() != 0) { // 递归判断是否包含子节点
                initDeptData(childrenList, treeNode);
            }
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
    }

    private TreeNode.TreeNodeClickListener mNodeClickListener = new TreeNode.TreeNodeClickListener() {
        @Override
        public void onClick(TreeNode node, Object value) {
            // Every node value is a DeptTreeItem, as built by initDeptData. Only "USER" nodes are
            // acted on, so taps on any other type do nothing here.
            SelectableHeaderHolder.DeptTreeItem treeItem = (SelectableHeaderHolder.DeptTreeItem) value;
            if (treeItem.type.equals("USER")) {
                seleteOnClickListener(treeItem, node);
            }
        }
    };

    @Override
    public void setListener() {
        mSelectionModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the tree exists only the flag changes; it is applied when the tree is
                // built.
                selectionModeEnabled = !selectionModeEnabled;
                if (mTreeView != null) {
                    mTreeView.setSelectionModeEnabled(selectionModeEnabled);
                }
            }
        });
        mSelectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectionModeEnabled) {
                    Toast.makeText(getActivity(), "Enable selection mode first", Toast.LENGTH_SHORT).show();
                }
                if (mTreeView == null) {
                    return;
                }
                mTreeView.selectAll(false);
            }
        });
        mDeselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectionModeEnabled) {
                    Toast.makeText(getActivity(), "Enable selection mode first", Toast.LENGTH_SHORT).show();
                }
                if (mTreeView == null) {
                    return;
                }
                mTreeView.deselectAll();
            }
        });
        mCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check returns after the toast, so the count is shown only in selection mode
                // with a loaded tree.
                if (!selectionModeEnabled) {
                    Toast.makeText(getActivity(), "Enable selection mode first", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mTreeView == null) {
                    return;
                }
                Toast.makeText(getActivity(), mTreeView.getSelected().size() + " selected", Toast.LENGTH_SHORT).show();
            }
        });

        // 清除按钮
        mTvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectionModeEnabled) {
                    Toast.makeText(getActivity(), "Enable selection mode first", Toast.LENGTH_SHORT).show();
                }
                if (mTreeView == null) {
                    return;
                }
                mTreeView.deselectAll();
            }
        });

        // 确定返回按钮
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSelectPerson();
            }
        });

        // 右侧 搜索按钮
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only in multi-select mode is this fragment registered for the search result
                // under SEARCH_USER; otherwise nothing comes back here.
                Fragment fg = FragmentFactory.getInstance().createFragment(SearchContactFragment.class);
                BaseFragment fg2 = (BaseFragment) fg;
                if (mSelectEnabled.equals("true")) { // 多选时 返回数据
                    fg2.setCustomFragmentBackListener(SEARCH_USER, SelectContactFragment.this);
                }
                replaceChildContainer(fg2, true);
            }
        });
    }

    /**
     * Single entry point for acting on a person, used both for real taps and for ids replayed from
     * the search page.
     */
    private void seleteOnClickListener(SelectableHeaderHolder.DeptTreeItem treeItem, TreeNode node) {
        if (!selectionModeEnabled) { // 单击状态下  跳转详情界面
            Fragment fg = FragmentFactory.getInstance().createFragment(ContactDetailFragment.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", treeItem.id);
            bundle.putString("name", treeItem.name);
            // Scans the whole manager list. Any id match adds "hasPermission" = "true"; with no
            // match the key is left out.
            for (ManageUserBean manageBean :
                    mUserManageList) {
                if (manageBean.getUserId().equals(treeItem.id)) {
                    bundle.putString("hasPermission", "true");
                }
            }
            fg.setArguments(bundle);

            replaceChildContainer(fg, true);
        } else { // 多选状态下 选中
            // 如果为0 为任选
            if (mSelectNum == -1) { // 为不能选择任何人 过滤单选 全选功能
                mTreeView.deselectAll();
            } else if (mSelectNum == 0) { // 任选
                // The cast holds because every non-"DEPT" node got a SelectableItemHolder in
                // initDeptData.
                SelectableItemHolder holder = (SelectableItemHolder) node.getViewHolder();
                holder.setSelect(!node.isSelected());
            } else if (mSelectNum == 1) { // 单选框 先清空所有 在发送状态
                // 清空
                mTreeView.deselectAll();
                SelectableItemHolder holder = (SelectableItemHolder) node.getViewHolder();
                holder.setSelect(!node.isSelected());
            } else if (mSelectNum > 1) { // 多选框
                SelectableItemHolder holder = (SelectableItemHolder) node.getViewHolder();
                // Only adding a selection is checked against the limit; deselecting always goes
                // through. Example with a limit of 3 and 3 selected: tapping an unselected person
                // shows the toast and returns, and tapping a selected one unselects it.
                if (!node.isSelected()) {
                    int size = mTreeView.getSelected().size();
                    if (size >= mSelectNum) {
                        ToastShow.toastShort("已达到选择人数上限");
                        return;
                    }
                }
                holder.setSelect(!node.isSelected());
            }
        }
    }

    /**
     * 以MemberDataBean对象格式 返回选择的联系人对象
     */
    private void getSelectPerson() {
        // Results are built only if a caller registered for them and the tree has loaded. The
        // page is closed in either case.
        if (mCustomDialogEventListener != null && mTreeView != null) {
            List<MemberDataBean> redata = new ArrayList<MemberDataBean>();
            // Takes the values of every selected node; only "USER" entries become results.
            List<SelectableHeaderHolder.DeptTreeItem> allNodes = mTreeView.getSelectedValues(SelectableHeaderHolder.DeptTreeItem.class);
            for (int i = 0; i < allNodes.size(); i++) {
                // 只要人 不包括 部门
                if (allNodes.get(i).type.equals("USER")) {
                    //抽选新数据
                    MemberDataBean eb = new MemberDataBean();
                    eb.setUserId(allNodes.get(i).id);
                    eb.setUserName(allNodes.get(i).name);
                    eb.setUserImg(allNodes.get(i).pic);
                    // 去掉重复值
                    if (redata.size() == 0) {
                        redata.add(eb);
                    } else {
                        for (int j = 0; j < redata.size(); j++) {
                            if (eb.getUserId().equals(redata.get(j).getUserId())) { // 如果相同 跳出
                                break;
                            } else { // 最后一个跟最后一个相比
                                if (j == redata.size() - 1) {
                                    redata.add(eb);
                                }
                            }
                        }
                    }
                }
            }
            // 回掉返回指定数据
            mCustomDialogEventListener.OnFragmentBackDataEvent(mRequestCode, -1, redata);
        }
        // Leaves through the activity's back handling, whether or not results were sent.
        getActivity().onBackPressed();
    }

    /**
     * 获取所有树节点中的元素
     *
     * @param parent
     * @return
     */
    private List<TreeNode> getAllNodes(TreeNode parent) {
        // Depth-first pre-order: each child is listed before its descendants, and the parent
        // itself is left out.
        List<TreeNode> result = new ArrayList<>();
        for (TreeNode n :
                parent.getChildren()) {
            result.add(n);
            result.addAll(getAllNodes(n));
        }
        return result;
    }

    @Override
    public void OnFragmentBackDataEvent(int requestCode, int resultCode,
                                        Object backData) {
        // Only result code -1 is handled, and for SEARCH_USER the returned data is cast to a
        // String id.
        if (resultCode == -1) {
            switch (requestCode) {
                case SEARCH_USER:  // 模拟点击
                    String selectId = (String) backData;
                    if (mTreeView == null) {
                        break;
                    }
                    // Expands the whole tree before the matching node is acted on.
                    mTreeView.expandAll();

                    List<TreeNode> allNodes = getAllNodes(mRootNode);
                    for (int i = 0; i < allNodes.size(); i++) {
                        SelectableHeaderHolder.DeptTreeItem treeItem = (SelectableHeaderHolder.DeptTreeItem) allNodes.get(i).getValue();
                        // The first node whose id matches is passed to seleteOnClickListener as if
                        // tapped, so the same mode and limit rules apply.
                        if (selectId.equals(treeItem.id)) { // 模拟点击事件
                            final TreeNode node = allNodes.get(i);
                            seleteOnClickListener(treeItem, node);
                            break;
                        }
                    }
                    break;
            }
        }
    }
}
