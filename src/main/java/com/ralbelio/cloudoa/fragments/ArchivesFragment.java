/*
 * Loads and shows personnel archive records on a list page and a single-record detail page, both
 * in one layout and swapped by visibility. On setup it asks the server whether the user may see
 * the archives permission uri. The answer decides whether the user's whole department list is
 * loaded, with search and the header's right button enabled, or only the user's own record. Every
 * request reports back through onJsonDataGetSuccess or onJsonDataGetFailed, keyed by its request
 * code. The fields hasPermission, isRequestByNet and the cached archivesBean decide how later
 * taps, queries and back presses behave.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.UUidUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.ArchivesBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.ArchivesListPage;
import com.ralbelio.cloudoa.widget.BaseListPage;
import com.ralbelio.cloudoa.widget.SingleArchivesPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * * Description:人事档案
 */
public class ArchivesFragment extends BaseFragment {
    //获取我自己的档案信息
    private static final int REQUEST_CODE_MYSELF_ARCHIVES = 1002;

    //获取我所在部门的档案信息
    private static final int REQUEST_CODE_MY_DEPT_ACHIVES = 1003;

    //获取其他部门的档案信息（列表）
    private static final int REQUEST_CODE_DEPT = 1004;

    //请求权限
    private static final int REQEUST_CODE_PERMISSION = 1005;

    private static final String TAG = ArchivesFragment.class.getSimpleName();
    /**
     * Only one of these two pages is visible at a time; showDetailsPage and showListPage flip both
     * visibilities together.
     */
    private SingleArchivesPage singleArchivesPage;
    private ArchivesListPage listArchivesPage;

    //缓存所有的人的信息
    private ArchivesBean archivesBean;

    //缓存其他部门的人列表信息
    private ArchivesBean deptArchivesBean;

    //缓存个人的基本信息
    private ArchivesBean.BaseBean userBaseBean;

    //用以记录当前是否正在网络请求数据，若未请求则可以响应别的操作
    private boolean isRequestByNet = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MobclickAgent.onEvent(mContext, "renshidangan");
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListener();


    }

    @Override
    public boolean onBackPressed() {
        // The header title marks which page is showing. On the list page back is not consumed
        // (false); on the detail page it returns to the list and reports it handled (true).
        if (header.getTilteStr().equals(mContext.getText(R.string.archives_title_all))) {
            return false;
        } else {
            showListPage();
            return true;
        }
    }


    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_archives, null);
    }

    @Override
    public void findViews() {
        singleArchivesPage = (SingleArchivesPage) contentView.findViewById(R.id.page_single);
        listArchivesPage = (ArchivesListPage) contentView.findViewById(R.id.page_list);
    }

    @Override
    public void initHeader() {
        header.setTitle("人事档案");
    }

    @Override
    public void initContent() {
        // The right button stays hidden and the search bar closed until the permission answer
        // arrives; requestPermission starts the whole loading chain.
        listArchivesPage.init(this);
        listArchivesPage.setVisibility(View.VISIBLE);
        singleArchivesPage.setVisibility(View.GONE);
        header.setTitle(R.string.archives_title_all);
        header.mRightImage.setVisibility(View.GONE);
        header.mRightImage.setImageResource(R.drawable.action_add);
        listArchivesPage.setSearchLayoutVisible(false);
        requestPermission();


    }

    private void requestPermission() {
        // A GET with a fresh UUID as msgId and the archives permission uri; the reply is parsed as
        // a string payload and comes back under REQEUST_CODE_PERMISSION.
        JsonLoader loader = new JsonLoader(mContext, this);
        RequestVo vo = new RequestVo();
        vo.requestUrl = Comments.COMMON_PERMISSION_URL;
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("msgId", UUidUtils.getUUID());
        dataMap.put("uri", Comments.ARCHIVES_DEPT_PERMISSION);
        vo.requestDataMap = dataMap;
        TypeReference<VitoJsonTemplateBean<String>> tr = new TypeReference<VitoJsonTemplateBean<String>>() {
        };
        loader.load(vo, null, tr, JsonLoader.MethodType.MethodType_Get, REQEUST_CODE_PERMISSION);
    }

    //权限信息
    boolean hasPermission = false;


    @Override
    public void setListener() {
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the logged-in user's own record by searching the cached archivesBean, not
                // by a new request.
                showMySelfInfoPageWithPermission(archivesBean);
            }
        });
        listArchivesPage.setItemshowListener(new BaseListPage.OnItemShowListener<ArchivesBean.BaseBean>() {
            @Override
            public void show(ArchivesBean.BaseBean itemBean) {
                showDetailsPage(itemBean);
            }
        });
        listArchivesPage.setQueryListener(new ArchivesListPage.IQueryListener() {
            @Override
            public void query(String inputStr, List<String> deptList) {
                // isRequestByNet starts as true and is set again by each request, so queries made
                // before the first reply or while a request is pending only show a toast. Without
                // permission a query is dropped with no feedback.
                if (isRequestByNet) {
                    ToastShow.toastShort("请稍后重试！");
                } else {
                    if (hasPermission)
                        requestInfoForQuery(deptList);
                }
            }
        });

    }


    /**
     * 请求部门员工数据
     */
    private void requestDepartmentInfo(String name, @NonNull List<String> deptIdList, int requestCode) {
        // The URL depends on hasPermission at call time. Department ids are joined with commas,
        // e.g. ["12","15"] gives "12,15"; an empty list gives "". userName is sent for every code
        // except REQUEST_CODE_MY_DEPT_ACHIVES, so the own-record request carries the login name
        // while the department listing does not.
        showWaitDialog();
        isRequestByNet = true;
        //获取数据,并转存为ArchivesBean
        JsonLoader loader = new JsonLoader(mContext, ArchivesFragment.this);
        RequestVo rv = new RequestVo();
        if (hasPermission) {
            rv.requestUrl = Comments.ARCHIVES_DEPARTMENT_URL;
        } else {
            rv.requestUrl = Comments.ARCHIVES_PERSONAL_URL;
        }
        HashMap<String, String> requestParams = new HashMap<>();
        StringBuilder deptBuilder = new StringBuilder();
        boolean isAdded = false;
        for (String deptStr : deptIdList) {
            if (isAdded) {
                deptBuilder.append("," + deptStr);
            } else {
                deptBuilder.append(deptStr);
                isAdded = true;
            }
        }
        //... ,加上查询的姓名
        requestParams.put("deptId", deptBuilder.toString());
        if (REQUEST_CODE_MY_DEPT_ACHIVES != requestCode) {
            requestParams.put("userName", name);
        }
        rv.requestDataMap = requestParams;
        TypeReference<VitoJsonTemplateBean<ArchivesBean>> tr = new TypeReference<VitoJsonTemplateBean<ArchivesBean>>() {
        };
        // POST; the reply is parsed as an ArchivesBean and handled under the given request code.
        loader.load(rv, null, tr, JsonLoader.MethodType.MethodType_Post, requestCode);
    }

    /**
     * 内层的查询请求
     */
    private void requestInfoForQuery(@NonNull List<String> deptIdList) {
        // Uses the same comma joining as requestDepartmentInfo, but sends the result under the key
        // userid to the multi-query URL. The reply is parsed as a plain list of records and
        // handled as REQUEST_CODE_DEPT.
        showWaitDialog();
        isRequestByNet = true;
        //获取数据,并转存为ArchivesBean
        JsonLoader loader = new JsonLoader(mContext, ArchivesFragment.this);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.ARCHIVES_MULTI_QUERY_URL;
        HashMap<String, String> requestParams = new HashMap<>();
        StringBuilder deptBuilder = new StringBuilder();
        boolean isAdded = false;
        for (String deptStr : deptIdList) {
            if (isAdded) {
                deptBuilder.append("," + deptStr);
            } else {
                deptBuilder.append(deptStr);
                isAdded = true;
            }
        }
        requestParams.put("userid", deptBuilder.toString());
        rv.requestDataMap = requestParams;
        TypeReference<VitoJsonTemplateBean<List<ArchivesBean.BaseBean>>> tr =
                new TypeReference<VitoJsonTemplateBean<List<ArchivesBean.BaseBean>>>() {
                };
        loader.load(rv, null, tr, JsonLoader.MethodType.MethodType_Post, REQUEST_CODE_DEPT);

    }


    /**
     * 网络请求失败时
     */
    @Override
    public void onJsonDataGetFailed(int resultCode, String errorInfo, int requestCode) {
        // Any failure clears the busy flag and the wait dialog. Only a failed permission check has
        // a fallback: it is treated as no permission, and the user's own record is requested if
        // login data exists. For other codes the current list stays as it was.
        super.onJsonDataGetFailed(resultCode, errorInfo, requestCode);
        isRequestByNet = false;
        hideWaitDialog();
        if (requestCode == REQEUST_CODE_PERMISSION) {
            hasPermission = false;
            listArchivesPage.setSearchLayoutVisible(false);
            LoginInfoBean userBaseBean = LoginResult.getInstance().getLoginData();
            if (userBaseBean != null) {
                header.mRightImage.setVisibility(View.GONE);
                List<String> deptIds = new ArrayList<>();
                deptIds.add(userBaseBean.getDeptId());
                requestDepartmentInfo(userBaseBean.getUserName(), deptIds, REQUEST_CODE_MYSELF_ARCHIVES);
            }
        }

    }

    /**
     * 网络请求成功时
     */
    @Override
    public void onJsonDataGetSuccess(Object data, int requestCode) {
        // The busy flag is cleared before the switch, because the permission branches can start a
        // new request that sets it again.
        super.onJsonDataGetSuccess(data, requestCode);
        hideWaitDialog();
        isRequestByNet = false;
        switch (requestCode) {
            case REQUEST_CODE_DEPT: {
                VitoJsonTemplateBean<List<ArchivesBean.BaseBean>> archivesBean =
                        (VitoJsonTemplateBean<List<ArchivesBean.BaseBean>>) data;
                if (null != archivesBean) {
                    // Query results go into deptArchivesBean, so archivesBean, which the right
                    // button searches, keeps the department list. A null or empty result shows an
                    // empty list.
                    deptArchivesBean = new ArchivesBean();
                    deptArchivesBean.setRows(archivesBean.getData());
                    if (archivesBean.getData() != null && !archivesBean.getData().isEmpty()) {
                        showListPage(archivesBean.getData());
                    } else {
                        showListPage(null);
                    }
                }
                break;
            }
            case REQUEST_CODE_MYSELF_ARCHIVES:
            case REQUEST_CODE_MY_DEPT_ACHIVES: {
                VitoJsonTemplateBean<ArchivesBean> bean = (VitoJsonTemplateBean<ArchivesBean>) data;
                if (null != bean) {
                    // A department or own-record reply replaces the cache the right button
                    // searches.
                    archivesBean = bean.getData();
                    deptArchivesBean = null;     //为减少内存占用，当请求部门信息时，数据存储赋值为null
                    if (bean.getData() != null && bean.getData().getRows() != null && !bean.getData().getRows().isEmpty()) {
                        showListPage(bean.getData().getRows());
                    } else {
                        showListPage(null);
                    }
                }
                break;
            }
            case REQEUST_CODE_PERMISSION: {
                VitoJsonTemplateBean<String> permission = (VitoJsonTemplateBean<String>) data;
                Log.i(logTag, permission.getData());
                // Only the exact string "true" grants permission. hasPermission is set before
                // requestDepartmentInfo runs, which makes that call use the department URL rather
                // than the personal one.
                if (permission.getData().equals("true")) {
                    hasPermission = true;
                    listArchivesPage.setSearchLayoutVisible(true);
                    LoginInfoBean userBaseBean = LoginResult.getInstance().getLoginData();
                    if (userBaseBean != null) {
                        header.mRightImage.setVisibility(View.VISIBLE);
                        List<String> deptIds = new ArrayList<>();
                        deptIds.add(userBaseBean.getDeptId());
                        requestDepartmentInfo(userBaseBean.getUserName(), deptIds,
                                REQUEST_CODE_MY_DEPT_ACHIVES);
                    }
                } else {
                    hasPermission = false;
                    listArchivesPage.setSearchLayoutVisible(false);
                    // without the permission the user's own record is shown, as when the check fails
                    LoginInfoBean userBaseBean = LoginResult.getInstance().getLoginData();
                    if (userBaseBean != null) {
                        List<String> deptIds = new ArrayList<>();
                        deptIds.add(userBaseBean.getDeptId());
                        requestDepartmentInfo(userBaseBean.getUserName(), deptIds, REQUEST_CODE_MYSELF_ARCHIVES);
                    }
                }
                break;
            }

        }
    }


    /**
     * 显示单个档案信息
     */
    private void showDetailsPage(ArchivesBean.BaseBean detailsBean) {
        singleArchivesPage.setVisibility(View.VISIBLE);
        // As an int, 0xC0000000 is -1073741824, so a large negative vertical offset is passed.
        singleArchivesPage.scrollBy(0, 0xC0000000);
        listArchivesPage.setVisibility(View.GONE);
        singleArchivesPage.showInfo(detailsBean);
        // The right button is hidden on the detail page, and the title change is what
        // onBackPressed checks.
        header.mRightImage.setVisibility(View.GONE);
        header.setTitle(R.string.archives_title_details);
    }

    /**
     * 显示列表页面
     */
    private void showListPage(@Nullable List<ArchivesBean.BaseBean> listBean) {
        // A null list is passed straight on to the page for an empty result.
        listArchivesPage.showInfo(listBean);
        showListPage();
    }

    private void showListPage() {
        listArchivesPage.setVisibility(View.VISIBLE);
        singleArchivesPage.setVisibility(View.GONE);
        header.setTitle(R.string.archives_title_all);
        // The right button comes back only when permission is held; otherwise it stays hidden.
        if (hasPermission) header.mRightImage.setVisibility(View.VISIBLE);
    }

    /**
     * 显示我个人的信息
     */
    private void showMySelfInfoPageWithPermission(ArchivesBean archivesBean) {
        // There are three outcomes. While a request is pending, only a log line is written. With
        // no cached rows, a toast is shown. Otherwise the rows are scanned for the login user's
        // id, and the first match opens the detail page; with no match or no login data nothing
        // happens.
        if (isRequestByNet) {
            Log.i(TAG, "正在请求数据，please wait...");
        } else if (archivesBean == null || archivesBean.getRows() == null || archivesBean.getRows().size() <= 0) {
            ToastShow.toastShort("未找到相关记录");
        } else {
            LoginInfoBean userBaseBean = LoginResult.getInstance().getLoginData();
            if (userBaseBean != null) {
                String userId = userBaseBean.getUserId();
                for (ArchivesBean.BaseBean baseBean : archivesBean.getRows()) {
                    if (baseBean.getUserId().equals(userId)) {
                        showDetailsPage(baseBean);
                        return;
                    }
                }
            }
        }

    }


}
