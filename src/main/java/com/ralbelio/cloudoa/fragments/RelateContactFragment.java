/*
 * Loads a flat list of departments and users with one POST and turns it into a tree that the user
 * can expand and browse. Top-level entries have an empty or "0" pid, and each entry's children are
 * the entries whose pid equals its id; at every level only entries with getIm() equal to 0 are
 * kept. mDeptAndPersonData holds the flat list and is shared between the response handler and the
 * recursive initDeptData. Tapping a user node opens ContactDetailFragment for that user. If there
 * is no top-level entry, the page shows a toast and closes.
 */
package com.ralbelio.cloudoa.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.unnamed.b.atv.model.TreeNode;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.DeptAndUserBean;
import com.ralbelio.cloudoa.holder.SelectableHeaderHolder;
import com.ralbelio.cloudoa.holder.SelectableItemHolder;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.SelectAndroidTreeView;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * 已关联的组织机构页面
 */
public class RelateContactFragment  extends BaseFragment {

    private ViewGroup mContainerView;
    /**
     * Created only after a successful reply that has at least one top-level entry.
     */
    private SelectAndroidTreeView mTreeView;
    /**
     * Created in initContent before the request is sent, so the response handler has a parent node
     * to attach to.
     */
    private TreeNode mRootNode;

    /**
     * The server's flat list, kept so initDeptData can rescan it for the children of every node it
     * builds.
     */
    private ArrayList<DeptAndUserBean> mDeptAndPersonData;
    /**
     * Request code passed to the loader and matched in doThingsByJsonOk.
     */
    private static final int DEPARTMENT = 1001;

    @Override
    public View getContentView() {

        return LayoutInflater.from(mContext).inflate(R.layout.fg_relate_contact, null);
    }

    @Override
    public void findViews() {
        mContainerView = (ViewGroup) contentView.findViewById(R.id.container);

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void initHeader() {
        header.setTitle("关联组织架构");
    }

    @Override
    public void initContent() {
        mRootNode = TreeNode.root();
        getDepartment();
    }

    /**
     * 查询公司组织架构
     */
    private void getDepartment(){

        // POST to Comments.GETDEPTUSERLIST with an empty parameter map; the dialog is hidden in
        // both doThingsByJsonOk and doThingsByJsonFail.
        showWaitDialog();
        JsonLoader jsonLoader = new JsonLoader(getActivity(), this);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.GETDEPTUSERLIST;
        rv.requestDataMap = new HashMap<>();
        jsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ArrayList<DeptAndUserBean>>>(){}, JsonLoader.MethodType.MethodType_Post, DEPARTMENT);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        hideWaitDialog();
        switch (reqcode){
            case DEPARTMENT:
                VitoJsonTemplateBean<ArrayList<DeptAndUserBean>> templateBean = (VitoJsonTemplateBean<ArrayList<DeptAndUserBean>>) re_data;
                mDeptAndPersonData = templateBean.getData();
                ArrayList<DeptAndUserBean> firstDeptList = new ArrayList<>();

                // Top-level entries are those whose pid is null, empty or "0" and whose getIm() is
                // 0. Entries with any other im value are dropped here and in initDeptData.
                for(DeptAndUserBean departmentBean : mDeptAndPersonData){
                    if (TextUtils.isEmpty(departmentBean.getPid()) || departmentBean.getPid().equals("0")){
                        if(departmentBean.getIm() == 0){
                            firstDeptList.add(departmentBean);
                        }
                    }
                }

                // With no top-level entry there is nothing to show, so the page shows a toast and
                // closes; the return skips building the tree view.
                if(firstDeptList.size() == 0){
                    ToastShow.toastShort("没有关联的组织");
                    closePage();
                    return;
                }

                // The whole tree under mRootNode is filled before the tree view wraps it. The view
                // is then configured and added to mContainerView, and with selection mode off,
                // taps go to mNodeClickListener.
                initDeptData(firstDeptList, mRootNode);
                mTreeView = new SelectAndroidTreeView(getActivity(), mRootNode);
                mTreeView.setDefaultAnimation(true);
                mTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                mTreeView.setDefaultNodeClickListener(mNodeClickListener);
                mTreeView.setSelectionModeEnabled(false);
                mContainerView.addView(mTreeView.getView());
                break;
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
    }

    /**
     * 组装部门和用户的树形结构
     * @param deptList 要添加的部门List
     * @param node 对应父节点的TreeNode
     */
    private void initDeptData(ArrayList<DeptAndUserBean> deptList, TreeNode node){

        // Each entry becomes a child of node, then the whole flat list is scanned for entries
        // whose pid equals its id and whose im is 0, and those are attached recursively. Example:
        // A(id 1, pid 0), B(id 2, pid 1, im 0) and C(id 3, pid 1, im 1) give A with the single
        // child B. C is dropped, and B ends the recursion because no entry has pid 2.
        for(DeptAndUserBean itemBean : deptList){
            TreeNode treeNode;
            // Both branches build the same DeptTreeItem. Only the view holder differs:
            // SelectableHeaderHolder for type "DEPT", SelectableItemHolder for every other type.
            if(itemBean.getType().equals("DEPT")){
                treeNode = new TreeNode(
                        new SelectableHeaderHolder.DeptTreeItem(R.string.ic_folder,
                                itemBean.getName(),
                                itemBean.getId(),
                                itemBean.getPid(),
                                itemBean.getType(),
                                itemBean.getUser_img(),
                                itemBean.getIs_manager()))
                        .setViewHolder(new SelectableHeaderHolder(getActivity(), -1));
            }else{
                treeNode = new TreeNode(
                        new SelectableHeaderHolder.DeptTreeItem(R.string.ic_folder,
                                itemBean.getName(),
                                itemBean.getId(),
                                itemBean.getPid(),
                                itemBean.getType(),
                                itemBean.getUser_img(),
                                itemBean.getIs_manager()))
                        .setViewHolder(new SelectableItemHolder(getActivity(), -1));
            }
            node.addChildren(treeNode);

            String deptId = itemBean.getId();
            ArrayList<DeptAndUserBean> childrenList = new ArrayList<>();
            for(DeptAndUserBean childItem : mDeptAndPersonData){
                // A null pid never matches, so an entry without a parent can appear only as a
                // top-level node.
                if(childItem.getPid() != null && childItem.getPid().equals(deptId)){
                    if(childItem.getIm() == 0){
                        childrenList.add(childItem);
                    }
                }
            }
            if(childrenList.size() != 0) {
                initDeptData(childrenList, treeNode);
            }
        }
    }

    /**
     * Every node built by initDeptData carries a DeptTreeItem, so the cast holds for them. Only
     * items of type "USER" react; taps on department items are ignored here.
     */
    private TreeNode.TreeNodeClickListener mNodeClickListener = new TreeNode.TreeNodeClickListener(){
        @Override
        public void onClick(TreeNode node, Object value) {

            SelectableHeaderHolder.DeptTreeItem treeItem = (SelectableHeaderHolder.DeptTreeItem) value;
            if(treeItem.type.equals("USER")){
                seleteOnClickListener(treeItem, node);
            }
        }
    };

    @Override
    public void setListener() {

    }

    /**
     * 用户点击用户后的操作-进入通讯录详情页面
     */
    private void seleteOnClickListener(SelectableHeaderHolder.DeptTreeItem treeItem, TreeNode node){

        // Passes the tapped user's id and name, with isRelate set to true, to a new
        // ContactDetailFragment, which then replaces the child container.
        Fragment fg = FragmentFactory.getInstance().createFragment(ContactDetailFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", treeItem.id);
        bundle.putString("name", treeItem.name);
        bundle.putBoolean("isRelate", true);
        fg.setArguments(bundle);
        replaceChildContainer(fg, true);
    }
}
