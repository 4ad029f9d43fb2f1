/*
 * Cloud disk home screen showing personal used space, total quota, the latest change message, and
 * an expandable list of the user's departments with their space. initContent issues three
 * requests, and every reply is dispatched by request code in onJsonDataGetSuccess. The company
 * reply starts a chain: COMPANY_FILE calls requestGroupSpaceSize, GROUP_SPACE calls
 * requestDefaultSpaceSize, and DEFAULT_SPACE is the only place the adapter is attached to the
 * list. Each request method creates a fresh JsonLoader in mJsonLoader and shows the wait dialog,
 * and both callbacks hide it.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.adapter.CompanyExpandAdapter;
import com.ralbelio.cloudoa.data.ChangeDetailBean;
import com.ralbelio.cloudoa.data.ChangeListBean;
import com.ralbelio.cloudoa.data.ContactDept;
import com.ralbelio.cloudoa.data.DefaultSpaceBean;
import com.ralbelio.cloudoa.data.DepartmentBean;
import com.ralbelio.cloudoa.data.SpaceUsedSizeBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class CloudDiskFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes passed to JsonLoader.load and switched on in onJsonDataGetSuccess; each must
     * stay unique.
     */
    private static final int MY_FILE = 0;
    private static final int COMPANY_FILE = 1;
    private static final int PUBLIC_FILE = 2;
    private static final int DEFAULT_SPACE = 3;
    private static final int GROUP_SPACE = 4;
    private static final int CHANGE_INFO = 5;
    LinearLayout mChangesLayout;
    LinearLayout mFilesLayout;
    ExpandableListView mExpandableFiles;
    TextView mTvUsedSpace;
    TextView mTvTotalSpace;
    TextView mTvChangesContent;
    private JsonLoader mJsonLoader;
    private CompanyExpandAdapter mAdapter;
    /**
     * Null until the company reply succeeds. After that it holds only the departments matching the
     * user's own departments, and may be empty.
     */
    private ArrayList<DepartmentBean> mGroupList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Records a single analytics event each time the fragment is attached.
        MobclickAgent.onEvent(mContext, "yunpan");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_cloud_disk, null);
    }

    @Override
    public void findViews() {
        mChangesLayout = (LinearLayout) contentView.findViewById(R.id.ll_changes);
        mFilesLayout = (LinearLayout) contentView.findViewById(R.id.ll_my_files);
        mExpandableFiles = (ExpandableListView) contentView.findViewById(R.id.company_files);
        mTvUsedSpace = (TextView) contentView.findViewById(R.id.tv_used_size);
        mTvTotalSpace = (TextView) contentView.findViewById(R.id.tv_total_size);
        mTvChangesContent = (TextView) contentView.findViewById(R.id.tv_changes_content);
    }

    @Override
    public void initHeader() {
        header.setTitle("云盘首页");
    }

    @Override
    public void initContent() {
        mFilesLayout.setOnClickListener(this);
        mAdapter = new CompanyExpandAdapter(getActivity(), R.layout.parent_listitem_cloud_disk, R.layout.child_listitem_cloud_disk);
        mExpandableFiles.setGroupIndicator(null); //去掉组界面自己的指示图标
        mExpandableFiles.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                // Returning true consumes the click, so a group cannot expand before department
                // data has arrived. Returning false keeps the default expand and collapse.
                if (mGroupList == null) {
                    ToastShow.toastShow("没有数据", 0);
                    return true;
                }
                return false;
            }
        });

        mExpandableFiles.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                // Opens the file list under the company_files title with a department id taken
                // from mGroupList. Returning false leaves the click unconsumed.
                Fragment fg = FragmentFactory.getInstance().createFragment(CloudDiskMyFilesFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", getResources().getString(R.string.company_files));
                bundle.putString("groupId", mGroupList.get(childPosition).getId());
                fg.setArguments(bundle);
                replaceChildContainer(fg, true);
                return false;
            }
        });
        // The three requests are issued back to back; only the company request chains further
        // requests from its reply handler.
        requestGroupInfo();
        requestPersonalSpaceSize();
        requestChangesInfo();

    }

    @Override
    public void setListener() {
        contentView.findViewById(R.id.ll_changes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filesChangeHistory();
            }
        });
    }

    private void requestChangesInfo() {
        // Each request method replaces mJsonLoader, so the field always refers to the most
        // recently created loader.
        mJsonLoader = new JsonLoader(getActivity(), this);
        RequestVo rv = new RequestVo();
        // Unlike CONTACT_DEPARTMENT, this URL is built through FileUtils.getDataPathDefaultHttp.
        rv.requestUrl = FileUtils.getDataPathDefaultHttp(getActivity(), Comments.CHANGE_INFO_URL);
        rv.requestDataMap = new HashMap<>();
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ChangeListBean>>() {
                }, JsonLoader.MethodType.MethodType_Get,
                CHANGE_INFO);
        showWaitDialog();
    }

    private void requestDefaultSpaceSize() {
        mJsonLoader = new JsonLoader(getActivity(), this);
        RequestVo rv = new RequestVo();
        rv.requestUrl = FileUtils.getDataPathDefaultHttp(getActivity(), Comments.GET_DEFAULT_SPACE_URL);
        rv.requestDataMap = new HashMap<>();
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<DefaultSpaceBean>>() {
                }, JsonLoader.MethodType.MethodType_Get,
                DEFAULT_SPACE);
        showWaitDialog();
    }

    private void requestGroupInfo() {
        mJsonLoader = new JsonLoader(getActivity(), this);
        RequestVo rv = new RequestVo();
        // The department list is posted to the constant URL as it stands, with an empty data map.
        rv.requestUrl = Comments.CONTACT_DEPARTMENT;
        rv.requestDataMap = new HashMap<>();
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ArrayList<DepartmentBean>>>() {
                }, JsonLoader.MethodType.MethodType_Post,
                COMPANY_FILE);
        showWaitDialog();
    }


    private void requestPersonalSpaceSize() {
        mJsonLoader = new JsonLoader(getActivity(), this);
        RequestVo rv = new RequestVo();
        rv.requestUrl = FileUtils.getDataPathDefaultHttp(getActivity(), Comments.USED_SPACE_SIZE);
        rv.requestDataMap = new HashMap<>();
        // Same endpoint and reply type as requestGroupSpaceSize; only the type value ("0" here,
        // "2" there) and the routing request code differ.
        rv.requestDataMap.put("type", "0");
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ArrayList<SpaceUsedSizeBean>>>() {
                }, JsonLoader.MethodType.MethodType_Get,
                MY_FILE);
        showWaitDialog();
    }

    private void requestGroupSpaceSize() {
        mJsonLoader = new JsonLoader(getActivity(), this);
        RequestVo rv = new RequestVo();
        rv.requestUrl = FileUtils.getDataPathDefaultHttp(getActivity(), Comments.USED_SPACE_SIZE);
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("type", "2");
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ArrayList<SpaceUsedSizeBean>>>() {
                }, JsonLoader.MethodType.MethodType_Get,
                GROUP_SPACE);
        showWaitDialog();
    }

    /**
     * An empty Bundle is still set, so the history fragment receives non-null arguments.
     */
    private void filesChangeHistory() {
        Fragment fg = FragmentFactory.getInstance().createFragment(FilesChangeHistoryFragment.class);
        Bundle bundle = new Bundle();
        fg.setArguments(bundle);
        replaceChildContainer(fg, true);
    }

    @Override
    public void onClick(View view) {
        // Only ll_my_files uses this listener; ll_changes gets its own listener in setListener.
        switch (view.getId()) {
            case R.id.ll_my_files:
                Fragment fg = FragmentFactory.getInstance().createFragment(CloudDiskMyFilesFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", getResources().getString(R.string.my_files));
                // An empty groupId, unlike the department id passed from the company list, opens
                // the file list without a group.
                bundle.putString("groupId", "");
                fg.setArguments(bundle);
                replaceChildContainer(fg, true);
                break;
        }
    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        super.onJsonDataGetSuccess(re_data, reqcode);
        hideWaitDialog();
        switch (reqcode) {
            case MY_FILE:
                VitoJsonTemplateBean<ArrayList<SpaceUsedSizeBean>> bean = (VitoJsonTemplateBean) re_data;
                if (bean.getCode() == 0) {
                    // A missing or empty list shows a formatted zero size; otherwise only the
                    // first entry's usedSize is displayed.
                    if (bean.getData() == null || bean.getData().size() == 0) {
                        mTvUsedSpace.setText(Formatter.formatFileSize(mContext, 0L));
                        return;
                    }
                    long size = bean.getData().get(0).getUsedSize();
                    mTvUsedSpace.setText(Formatter.formatFileSize(mContext, size));
                } else {
                    ToastShow.toastShow(bean.getMsg(), 0);
                }
                break;
            case COMPANY_FILE:
                VitoJsonTemplateBean<ArrayList<DepartmentBean>> groupData = (VitoJsonTemplateBean) re_data;
                if (groupData.getCode() == 0) {
                    mGroupList = groupData.getData();
                    ArrayList<DepartmentBean> deptsToShow = new ArrayList<>();
                    ArrayList<ContactDept> ownDepts = LoginResult.getInstance().getLoginData().getDepts();
                    // Keeps each department whose id equals one of the user's deptId or deptTop
                    // values, with no duplicates. Example: own depts (A, top T) and (B, top T)
                    // against list [T, A, C]. The first pass adds T and then A; the second pass
                    // matches T again, which contains skips. The result is [T, A].
                    if(ownDepts!= null && ownDepts.size()>0 && mGroupList != null){
                        for(ContactDept contactDept : ownDepts){
                            for(DepartmentBean departmentBean : mGroupList){
                                if((departmentBean.getId().equals(contactDept.getDeptId()) || departmentBean.getId().equals(contactDept.getDeptTop()))){
                                    if(!deptsToShow.contains(departmentBean)){
                                        deptsToShow.add(departmentBean);
                                    }
                                }
                            }
                        }
                    }
                   // If the user has no departments or the server list was null, this becomes an
                   // empty, non-null list, so the "no data" guard in onGroupClick no longer fires.
                   mGroupList = deptsToShow;
                    mAdapter.setData(mGroupList);
                    // Group space is requested only after the department list is in the adapter,
                    // and default space only after group space succeeds.
                    requestGroupSpaceSize();
                } else {
                    ToastShow.toastShow(groupData.getMsg(), 0);
                }
                break;
            case DEFAULT_SPACE:
                VitoJsonTemplateBean<DefaultSpaceBean> defaultSpaceBean = (VitoJsonTemplateBean) re_data;
                if (defaultSpaceBean.getCode() == 0) {
                    Long personSize = defaultSpaceBean.getData().getSpacePerson();
                    Long groupSize = defaultSpaceBean.getData().getSpaceOrg();
                    Long comSize = defaultSpaceBean.getData().getSpaceCom();
                    // The person quota goes to the total label, while the group and company quotas
                    // are formatted and handed to the adapter.
                    mTvTotalSpace.setText(Formatter.formatFileSize(mContext, personSize));
                    mAdapter.setDefaultSpaceData(Formatter.formatFileSize(mContext, groupSize), Formatter.formatFileSize(mContext, comSize));
                    // The list gets its adapter only here, so a failed or non-zero reply anywhere
                    // in the chain leaves the department list without an adapter.
                    mExpandableFiles.setAdapter(mAdapter);
                } else {
                    ToastShow.toastShow(defaultSpaceBean.getMsg(), 0);
                }
                break;
            case GROUP_SPACE:
                VitoJsonTemplateBean<ArrayList<SpaceUsedSizeBean>> groupSpaceBean = (VitoJsonTemplateBean) re_data;
                if (groupSpaceBean.getCode() == 0) {
                    ArrayList<SpaceUsedSizeBean> spaceList = groupSpaceBean.getData();
                    mAdapter.setUsedSpaceData(spaceList);
                    requestDefaultSpaceSize();
                } else {
                    ToastShow.toastShow(groupSpaceBean.getMsg(), 0);
                }
                break;
            case CHANGE_INFO:
                VitoJsonTemplateBean<ChangeListBean> changeBean = (VitoJsonTemplateBean) re_data;
                if (changeBean.getCode() == 0) {
                    ChangeListBean changeListBean = changeBean.getData();
                    // With no rows, the change label keeps its current text; otherwise it shows
                    // the message of the first row.
                    if (changeListBean == null || changeListBean.getRows() == null || changeListBean.getRows().size() == 0) {
                        return;
                    }
                    mTvChangesContent.setText(changeBean.getData().getRows().get(0).getMessage());
                } else {
                    ToastShow.toastShow(changeBean.getMsg(), 0);
                }
                break;
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
        // A failure only closes the dialog, so a failure inside the company chain stops the later
        // requests.
        hideWaitDialog();
    }
}
