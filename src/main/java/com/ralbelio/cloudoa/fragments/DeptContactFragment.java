/*
 * Shows one department of the contact directory: a breadcrumb of its ancestor departments, its
 * direct sub-departments taken from ContactController's cached department list, and its own
 * members loaded from the server. Tapping a breadcrumb entry or a sub-department opens a new
 * instance of this fragment for that department. The new page receives the mode, the selection
 * flags and this page's identification through its arguments. In mode 0 the page only browses and
 * opens person details, while in mode -1 it adds a select bar and records checked people. Each
 * page listens for a local broadcast named by its own random identification, so confirming on a
 * deep page closes it and every page above it in turn.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.MainActivity;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.DeptAdapter;
import com.ralbelio.cloudoa.adapter.DeptPeopleAdapter;
import com.ralbelio.cloudoa.controller.ContactController;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.data.DepartmentBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.codehaus.jackson.type.TypeReference;

/**
 * Registers with ContactController as a select listener only in mode -1. MainActivity passes it
 * window focus changes so the breadcrumb can stay scrolled to the end.
 */
public class DeptContactFragment extends BaseFragment implements ContactController.ContactSelectListener, MainActivity.IOnFocusListenable {

    @Override
    public void onSelectChanged() {

    }

    /**
     * Argument keys shared between the page that opens a department and the new page. "Mode",
     * "hasSelf" and "multiSelect" are passed as literal keys beside these.
     */
    public final static String EXTAR_BEFORE_COUNT = "before_count";
    public final static String EXTAR_DEPT_NAME = "deptName";
    public final static String EXTRA_DEPT_ID = "deptId";
    public final static String EXTAR_PARAM_IDENTI = "identification";
    public final static String EXTRA_DEPT_CODE ="deptCode";
    private LinearLayout mGuildView;
    private RelativeLayout mSelectAllLayout;
    private ListView mPeopleListView;
    private ListView mDeptListView;
    private HorizontalScrollView mHorizontalScrollView;
    private RelativeLayout mContentArea;

    private String mDeptId;
    private String mDept;
    private String mDeptCode;
    private int mMode;
    private boolean canSelectSelf = false;

    /**
     * Filled by findParentDept starting at the current department, so index 0 is this department
     * and the last entry is the topmost ancestor found.
     */
    private ArrayList<DepartmentBean> mParentDeptList = new ArrayList<DepartmentBean>();
    /**
     * Departments whose parent id equals mDeptId, shown in mDeptListView.
     */
    private ArrayList<DepartmentBean> mSubDeptList = new ArrayList<DepartmentBean>();

    /**
     * Unique to each page instance. It is the local broadcast action this page listens on, and it
     * is handed to child pages, which store it as their beforeIdentification.
     */
    private String identification = UUID.randomUUID().toString();

    private Button mSelectBtn;
    private TextView mSelectTV;
    private RelativeLayout mSelectView;

    /**
     * Forwarded to child pages under EXTAR_BEFORE_COUNT.
     */
    private int currentSelectCount = 0;


    private boolean multiSelect;

    private DeptPeopleAdapter deptPeopleAdapter;

    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fires when a child page opened from here confirms its selection. Saving and closing here
        // then broadcasts to this page's own parent, which unwinds the whole chain of department
        // pages.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                saveSelectAndExit();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(identification);//注册监听
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver,intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach, so a detached page no longer reacts to its
        // children's broadcasts. The listener removal below undoes the add in handleSelectMode.
        if(broadcastReceiver != null){
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
        }
        ContactController.getInstance().getSelectListeners().remove(this);
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_dept_contact, null);
    }

    @Override
    public void findViews() {
        mGuildView = (LinearLayout) contentView.findViewById(R.id.dept_guild);
        mSelectAllLayout = (RelativeLayout) contentView.findViewById(R.id.select_all);
        mPeopleListView = (ListView) contentView.findViewById(R.id.dept_people);
        mDeptListView = (ListView) contentView.findViewById(R.id.dept_list);
        mHorizontalScrollView = (HorizontalScrollView)contentView.findViewById(R.id.dept_scroll_view);
        mContentArea = (RelativeLayout) contentView.findViewById(R.id.content_area);
    }

    @Override
    public void initHeader() {
        Bundle bundle = getArguments();
        if(bundle!=null){
            // Reads the same key that changeOtherDept writes as EXTAR_DEPT_NAME. With no name, the
            // header title is left as it was.
            if (!TextUtils.isEmpty(bundle.getString("deptName"))){
                header.setTitle(bundle.getString("deptName"));
            }
        }
    }

    @Override
    public void initContent() {
        // initData must run first: initView builds the breadcrumb and sub-department list from the
        // lists initData fills, and both initView and handleSelectMode read mMode and multiSelect.
        initData();
        initView();
        handleSelectMode();
    }

    @Override
    public void setListener() {

    }

    private void initView() {
        {
            // The first breadcrumb entry is the directory title. In browse mode, tapping it pops
            // the entire activity back stack, removing every department page at once.
            TextView textView = new TextView(getContext());
            textView.setText(R.string.contact_title);
            textView.setTextAppearance(getActivity(), R.style.myDeptGuide);
            if(mMode == 0) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                });
            }
            mGuildView.addView(textView);
        }

        // Walks mParentDeptList backwards so the breadcrumb reads from the topmost ancestor down
        // to this department. For C under B under A, the list is [C, B, A] and the row shows title
        // > A > B > C, with an arrow before each department.
        for (int i = mParentDeptList.size() - 1; i >= 0; i--) {
            TextView arrow = new TextView(getContext());
            arrow.setBackgroundResource(R.drawable.click_indicator);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dept_guide_arrow_width), getResources().getDimensionPixelSize(R.dimen.dept_guide_arrow_height));
            lp.setMargins(20, 0, 20, 0);
            arrow.setLayoutParams(lp);
            mGuildView.addView(arrow);

            TextView tv = new TextView(getContext());
            tv.setText(mParentDeptList.get(i).getName());
            tv.setTextAppearance(getActivity(), R.style.myDeptGuide);
            // Captured as final for the click listener. Tapping an ancestor opens a new page for
            // it rather than returning to an existing one.
            final DepartmentBean departmentBean = mParentDeptList.get(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeOtherDept(departmentBean);
                }
            });
            // Index 0 is the current department, drawn gray to mark the user's position.
            if (i == 0)
                tv.setTextColor(getResources().getColor(R.color.dept_text_gray));
            mGuildView.addView(tv);
        }


        // The adapter's own click listener reads the DepartmentBean stored as the clicked view's
        // tag, and it is passed in both modes. The whole-row item click below is attached only in
        // browse mode.
        final DeptAdapter adapter = new DeptAdapter(getContext(), R.layout.listitem_dept, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //部门跳转
                if(v.getTag() instanceof DepartmentBean){
                    DepartmentBean department = (DepartmentBean) v.getTag();
                    changeOtherDept(department);
                }
            }
        });
        adapter.setMode(mMode);
        adapter.setData(mSubDeptList);
        mDeptListView.setAdapter(adapter);
        if (mMode == 0) {
            mDeptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DepartmentBean departmentBean = adapter.getItem(position);
                    changeOtherDept(departmentBean);
                }
            });
        } else {
            // In selection mode, tapping a row does not navigate, and any earlier item listener is
            // cleared.
            mDeptListView.setOnItemClickListener(null);
        }
    }

    // 获得焦点时滚动到部门导航的最右端
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        if(hasFocus) {
            // Scrolling fully right keeps the last breadcrumb entry, the current department,
            // visible when the path is wider than the screen.
            mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
        }
    }


    private void changeOtherDept(DepartmentBean departmentBean) {
        // Saves this page's checked people through the adapter before the child page is opened on
        // top.
        if(deptPeopleAdapter!=null){
            deptPeopleAdapter.saveSelected();
        }

        Fragment deptFragment = FragmentFactory.getInstance().createFragment(DeptContactFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_DEPT_ID, departmentBean.getId());
        bundle.putString(EXTAR_DEPT_NAME, departmentBean.getName());
        bundle.putString(EXTRA_DEPT_CODE, departmentBean.getText());
        bundle.putInt("Mode",mMode);
        bundle.putBoolean("hasSelf",canSelectSelf);
        // The child stores this as beforeIdentification and broadcasts to it when the user
        // confirms, which is how this page closes together with the child.
        bundle.putString(EXTAR_PARAM_IDENTI,identification);
        bundle.putBoolean("multiSelect", multiSelect);
        bundle.putInt(EXTAR_BEFORE_COUNT,currentSelectCount);
        deptFragment.setArguments(bundle);
        replaceChildContainer(deptFragment, true);
    }

    private void initData() {
        Bundle bundle = getArguments();
        // An empty or missing id leaves mDeptId unset.
        if(!TextUtils.isEmpty(bundle.getString(EXTRA_DEPT_ID))) {
            mDeptId = bundle.getString(EXTRA_DEPT_ID);
        }
        mDeptCode = bundle.getString(EXTRA_DEPT_CODE);

        mMode = bundle.getInt("Mode");
        // multiSelect defaults to true when the caller doesn't set it, while canSelectSelf below
        // defaults to false.
        multiSelect = bundle.getBoolean("multiSelect", true);

        // Collects direct children only; deeper departments are reached by opening a
        // sub-department's page.
        for (DepartmentBean dept : ContactController.getInstance().getDeptList()) {
            if (dept.getpId().equals(mDeptId)) {
                mSubDeptList.add(dept);
                Log.d("qh", "sub dept " + dept.getName());
            }
        }
        findParentDept(mDeptId);
        // Starts the people request; the result comes back through onJsonDataGetSuccess and
        // doThingsByJsonOk.
        getPeople();

        beforeIdentification = bundle.getString(EXTAR_PARAM_IDENTI);
        canSelectSelf = bundle.getBoolean("hasSelf",false);
    }

    /**
     * Climbs the hierarchy recursively: each department whose id matches pid is added, and then
     * its own parent id is searched. The walk ends when no department has the requested id.
     */
    private void findParentDept(String pid) {
        for (DepartmentBean dept : ContactController.getInstance().getDeptList()) {
            if (dept.getId().equals(pid)) {
                mParentDeptList.add(dept);
                findParentDept(dept.getpId());
                Log.d("qh", "par dept " + dept.getName());
            }
        }
    }


    /**
     * Posts deptId with page 1 of at most 1000 rows under request code 0. The wait dialog shown
     * here is hidden in both the success and the failure callbacks.
     */
    private void getPeople() {
        this.showWaitDialog();

        JsonLoader mJsonLoader = new JsonLoader(getContext(), this);
        RequestVo mRequestVo = new RequestVo();
        mRequestVo.requestUrl = Comments.CONTACT_DATA;
        mRequestVo.requestDataMap = new HashMap<String, String>();
        mRequestVo.requestDataMap.put("deptId", mDeptId);
        mRequestVo.requestDataMap.put("pageSize", "1000");
        mRequestVo.requestDataMap.put("pageNo", "1");

        mJsonLoader.load(mRequestVo, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, 0);
    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        super.onJsonDataGetSuccess(re_data, reqcode);
        this.hideWaitDialog();
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
        this.hideWaitDialog();
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);

        VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>> result = (VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>) re_data;

        // Only result code 0 builds the people list. Any other code leaves the list view and
        // deptPeopleAdapter as they were.
        if (result.getCode() == 0) {

            VitoListJsonTempBean<ContactPersonBean> data = result.getData();

            ArrayList<ContactPersonBean> personListWithSubDept = data.getRows();
            deptPeopleAdapter = new DeptPeopleAdapter(getContext(), R.layout.listitem_dept,multiSelect);

            deptPeopleAdapter.setMode(mMode,canSelectSelf);

            // The label adds the people already held in ContactController's select list to the
            // count checked on this page; with 3 held and 2 checked here it shows 5.
            deptPeopleAdapter.setSelectChanged(new DeptPeopleAdapter.ISelectChanged() {
                @Override
                public void selectChanged(int selectCount) {
                    if (mSelectTV != null) {
                        mSelectTV.setText("选择其他人员数量： " + (ContactController.getInstance().getSelectList().size()+selectCount));
                        Log.i(logTag,"onResume() --- 当前页面选择数量:" + selectCount + "  列表中数量："+ ContactController.getInstance().getSelectList().size() );
                    }
                }
            });


            // The server rows include people from sub-departments. Each row is therefore replaced
            // by the cached person from the fast search map and kept only when that person's first
            // parent id is this department. People missing from the cache are dropped.
            ArrayList<ContactPersonBean> currentPersonList = new ArrayList<>();
            for(ContactPersonBean person:personListWithSubDept){
                ContactPersonBean match = ContactController.getInstance().getFastSearchMap().get(person.getUserId());
                if(match!=null && match.getpIds()!=null && match.getpIds().size()>0 && match.getpIds().get(0).equals(mDeptId)){
                    // The manager flag comes from the server row and is copied onto the cached
                    // bean, which is the object the adapter displays.
                    match.setDeptManager(person.getDeptManager());
                    currentPersonList.add(match);
                }
            }

            deptPeopleAdapter.setData(currentPersonList);

            mPeopleListView.setAdapter(deptPeopleAdapter);
            // Opening person details is wired only in browse mode.
            if (mMode == 0) {
                mPeopleListView.setOnItemClickListener(mOnPeopleClickListener);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        {
            // Saves this page's checked people before going back, then returns false.
            if(deptPeopleAdapter!=null){
                deptPeopleAdapter.saveSelected();
            }
        }
        return  false;
    }


    /**
     * Browse-mode row click: opens the contact detail page for the tapped person by user id and
     * name.
     */
    private AdapterView.OnItemClickListener mOnPeopleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ContactPersonBean bean = (ContactPersonBean) parent.getAdapter().getItem(position);
            ContactDetailFragment.show(DeptContactFragment.this,bean.getUserId(),bean.getUserName());
        }
    };

    private void handleSelectMode() {
        {
            // Mode -1 is selection mode: the page registers for selection changes and adds the
            // select bar to the bottom of the content area.
            if (mMode == -1) {
                ContactController.getInstance().getSelectListeners().add(this);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPeopleListView.getLayoutParams();
                // Leaves space at the bottom of the people list for the select bar added to
                // mContentArea below.
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.ccp_icontext_item_height);
                mPeopleListView.setLayoutParams(params);
                //添加选择按钮
                mSelectView =  (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.ll_contact_select,null);

                mSelectTV = (TextView) mSelectView.findViewById(R.id.tv_selected);
                // The running count label appears only when several people can be picked.
                if(multiSelect){
                    mSelectTV.setVisibility(View.VISIBLE);
                }else{
                    mSelectTV.setVisibility(View.GONE);
                }


                mSelectBtn = (Button) mSelectView.findViewById(R.id.btn_select);
                mSelectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveSelectAndExit();
                    }
                });
                mContentArea.addView(mSelectView);

                ContactController.getInstance().notifyListeners();
            } else {
                // Outside selection mode, any earlier registration is removed.
                ContactController.getInstance().getSelectListeners().remove(this);
            }
        }
    }

    private static final List<ContactPersonBean> selectedList = new ArrayList<ContactPersonBean>();

    /**
     * Confirm path: saves this page's checked people, then broadcasts to the parent page's
     * identification with state "0" and closes this page. sendBroadcastSync runs the parent's
     * receiver before returning, so the parent saves and closes in the same call chain.
     */
    private void saveSelectAndExit() {
        if (deptPeopleAdapter != null) {
            deptPeopleAdapter.saveSelected();
        }

        Intent intent = new Intent();
        intent.setAction(beforeIdentification);
        intent.putExtra("state","0");
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
        closePage();
    }

    /**
     * Identification of the page that opened this one, read from EXTAR_PARAM_IDENTI in initData.
     */
    private String beforeIdentification;


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void refreashPage() {
        super.refreashPage();
        int selectCurrentTemp = 0;
        // Setting the adapter's own data again and reattaching it redraws the rows, picking up
        // selections changed elsewhere. The label then repeats the calculation used in the
        // selectChanged callback.
        if(deptPeopleAdapter!=null) {
            deptPeopleAdapter.setData(deptPeopleAdapter.getData());
            mPeopleListView.setAdapter(deptPeopleAdapter);

            selectCurrentTemp = deptPeopleAdapter.getCurrentSelectCount();
        }

        if(mSelectTV!=null) {
            mSelectTV.setText("选择其他人员数量： "+(ContactController.getInstance().getSelectList().size()+selectCurrentTemp));
            Log.i(logTag,"onResume() --- 当前页面选择数量:" + selectCurrentTemp + "  列表中数量："+ ContactController.getInstance().getSelectList().size() );

        }

    }
}
