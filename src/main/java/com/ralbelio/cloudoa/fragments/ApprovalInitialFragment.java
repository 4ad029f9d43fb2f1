/*
 * Builds and submits a server-defined approval form for the process key passed in the fragment
 * arguments: its fields, detail rows, buttons and approver lists all come from the server. Loading
 * is a chain of JsonLoader requests whose responses reach doThingsByJsonOk keyed by request code:
 * process detail (100), then preset approvers (101), then custom approvers (102) only when no
 * preset exists, after which createPageItem builds the views. Drop-down option requests use the
 * column's position as their request code, so the default branch maps each response back to a view
 * by index. Submitting runs commitData's required-field checks, then the isGo confirmation, then
 * validation, which posts the map from mapConvert2Json as JSON (103). When the process has a
 * listened branch column, the buttons first re-query the approvers (104) and compare the result
 * with the list on screen before any of that runs.
 */
package com.ralbelio.cloudoa.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.ApprovalProcessBean;
import com.ralbelio.cloudoa.data.ApproversInfoBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.NumberUtil;
import com.ralbelio.cloudoa.widget.ApprovalListItemLayout;
import com.ralbelio.cloudoa.widget.ApprovalSubAddLayout;
import com.ralbelio.cloudoa.widget.ApprovalSubHeader;
import com.ralbelio.cloudoa.widget.ApprovalSubTableLayout;
import com.ralbelio.cloudoa.widget.ApprovalTxtItemLayout;
import com.ralbelio.tim.utils.DensityUtil;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * State is shared across network callbacks: approvalProcessBean must be set by response 100 before
 * any view building or drop-down response, and mainLayout, subTableRoot and the list layouts exist
 * only after createPageItem has run.
 */
public class ApprovalInitialFragment extends BaseFragment {

    /**
     * Created in initContent; every request goes through it and reports back to doThingsByJsonOk
     * or doThingsByJsonFail of this fragment.
     */
    private JsonLoader mJsonLoader;
    /**
     * Process key sent as key or processKey in each request and handed to the cc list as its data.
     */
    private String actionKey;
    private String titleStr;
    /**
     * Codes 100 to 104 share doThingsByJsonOk with drop-down requests, whose codes are column
     * positions counted from 0; any code not listed here falls to the default branch.
     */
    private static final int GET_MOBILE_PROCESS_PAGE = 100;//查询查询流程详情
    private static final int QUERY_PROCESS_APPROVERS_INFO = 101;//查询预设审批人
    private static final int QUERY_PROCESS_APPROVERS_CUSTOM_INFO = 102;//查询运营自定义审批人
    private static final int REQ_CODE_COMMIT = 103;      //提交审批信息
    private static final int QUERY_PROCESS_APPROVERS_INFO_OVER = 104;  //监听事件请求审批人
    /**
     * mapConvert2Json writes each outgoing request map to this file, replacing any earlier one,
     * before the map is posted.
     */
    private static final String JSON_PATH = "data/data/com.zhongkai.cloudoa/approval-commit.json";//提交测试
    /**
     * Broadcast action used by onActivityResult to pass the first picked media path in the "path"
     * extra.
     */
    public final static String PICTURE_VIDEO_CODE = "picture_video_code";//图片视频库
    private ApprovalProcessBean approvalProcessBean;//审批流程信息
    private LinearLayout mainLayout;//主布局
    private LinearLayout childViewContainer;//模块容器
    private ApproversInfoBean approversInfoBean;//审批信息
    /**
     * Set by resetData when STORE_TYPE_ONE changes; sent as param when the STORE_TYPE options are
     * loaded.
     */
    private String firstId;//区值ID
    /**
     * Set by resetData when STORE_TYPE changes; sent as param when the STORE_NAME options are
     * loaded.
     */
    private String secondId;//店值ID
    /**
     * Set by checkListenedColName to the table key of the listened column.
     */
    private String tableKey;//用以门店联动
    /**
     * Used as userType for the extra entry that mapConvert2Json appends for the current user.
     */
    private final static String NODE_ID = "userId";//预设审批默认值的字段
    /**
     * Filled by response 102; shown in the approval list only when no non-empty preset list came
     * back.
     */
    private List<ApproversInfoBean.ApproverBean> customApproverList;//运营自定义审批人列表
    private LinearLayout subTableRoot;//子表布局父类
    /**
     * Raised on each 101 response: the first response (value 1) builds the page, and later ones,
     * sent after the listened column changes, only refresh the approval list.
     */
    private int requestApprovalUserCount = 0;//用来控制了几个接口已经返回
    /**
     * Column name taken from branchCol; null or empty means nothing is listened to, so the buttons
     * submit without the 104 re-check.
     */
    private String listenedColNameKey;//监听的字段名称
    /**
     * Last value picked in the listened column; getPresetApprovalList sends it as des.
     */
    private String mListenedStr;//监听的内容;
    private boolean delayCommit = false;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The "param" argument becomes actionKey, which every request sends, and "tText" becomes
        // the header title and the prefix of the detail row titles; with no bundle both stay null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            actionKey = bundle.getString("param");
            titleStr = bundle.getString("tText");
        }
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_approval_initial, null);
    }

    @Override
    public void findViews() {
        childViewContainer = (LinearLayout) contentView.findViewById(R.id.ll_content);
    }

    @Override
    public void initHeader() {
        header.setTitle(titleStr);
    }

    @Override
    public void initContent() {
        // The loader must exist before getPageData starts the request chain. The wait dialog shown
        // here is hidden by the first 101 response or by any failure.
        mJsonLoader = new JsonLoader(getContext(), this);
        showWaitDialog();
        getPageData();
    }

    /**
     * 【begin】数据网络请求处理区域 *
     **/

    /**
     * 查询流程详情
     **/
    private void getPageData() {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.GET_MOBILE_PROCESS_PAGE;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("key", actionKey);
        // Posts the process detail query with code 100; the data is parsed as ApprovalProcessBean.
        mJsonLoader.load(rv, null,
                new TypeReference<VitoJsonTemplateBean<ApprovalProcessBean>>() {
                }, JsonLoader.MethodType.MethodType_Post, GET_MOBILE_PROCESS_PAGE);
    }

    /**
     * 查询审批人员信息
     **/
    private void getApproverData(@Nullable String des) {

        // A null or empty des is left out, so the call from response 100 asks for the default
        // approvers, while the listened column's select listener passes its new value to get the
        // approvers for that branch. Both calls use code 101, and the response handler tells them
        // apart only through requestApprovalUserCount.
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.QUERY_PROCESS_APPROVERS_INFO;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("processKey", actionKey);
        if (!TextUtils.isEmpty(des)) {
            rv.requestDataMap.put("des", des);
        }

        mJsonLoader.load(rv, null,
                new TypeReference<VitoJsonTemplateBean<ApproversInfoBean>>() {
                }, JsonLoader.MethodType.MethodType_Post, QUERY_PROCESS_APPROVERS_INFO);

    }

    /**
     * 查询运营自定义审批人员信息
     **/
    private void getApprovalCustomData() {
        // Called only when response 101 holds no non-empty preset list and the page is not built
        // yet; its response (102) builds the page.
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.APPROVAL_CUSTOM_USER;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("processKey", actionKey);
        // The data here is a bare list of approver nodes, not wrapped in ApproversInfoBean.
        mJsonLoader.load(rv, null,
                new TypeReference<VitoJsonTemplateBean<List<ApproversInfoBean.ApproverBean>>>() {
                }, JsonLoader.MethodType.MethodType_Post, QUERY_PROCESS_APPROVERS_CUSTOM_INFO);
    }

    /**
     * 下拉框选择网路请求
     **/
    private void getDropDownData(ApprovalProcessBean.ApprovalProcessColBean bean, int index) {
        // A column with no dataId sends no request. index becomes the request code, and it must
        // equal the item's position in mainLayout, or mainLayout's child count plus the column
        // index for a detail row, or the default branch will fill the wrong view.
        String dataId = bean.getDataId();
        if (TextUtils.isEmpty(dataId)) {
            return;
        }
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_DROP_LIST_URL;
        requestVo.requestDataMap = new HashMap<>();


        // dataId is tested in this order: a "UC" prefix, then "basecode", then "link", then any
        // other value.
        if (dataId.startsWith("UC")) {
            /** 优先dataId 再dataSource **/
            requestVo.requestDataMap.put("queryId", "actcode");
            requestVo.requestDataMap.put("param", dataId);
        } else if ("basecode".equals(dataId)) {
            requestVo.requestDataMap.put("queryId", "basecode");
            requestVo.requestDataMap.put("param", bean.getDataSource());
        } else if ("link".equals(dataId)) {
            String dataSource = bean.getDataSource();
            // The leading slash is dropped before the path is appended to getHost(), so
            // "/api/list" is sent as getHost() plus "api/list".
            if (dataSource.startsWith("/")) {
                dataSource = dataSource.substring(1);
            }
            requestVo.requestUrl = Comments.getHost() + dataSource;
        } else {
            // For any other dataId, parameters are added only when dataSource is set and the table
            // key is one of the three order or plan keys. The cascade columns STORE_TYPE and
            // STORE_NAME then send the parent id stored earlier by resetData. In every other case
            // the request goes out with an empty map.
            if (!TextUtils.isEmpty(bean.getDataSource())) {
                String tableKey = bean.getTableKey();
                if ("inputorder".equals(tableKey) || "outputorder".equals(tableKey) ||
                        "procurePlanBase".equals(tableKey)) {
                    requestVo.requestDataMap.put("queryId", bean.getDataId());

                    if (bean.getColName().equals("STORE_TYPE")) {

                        requestVo.requestDataMap.put("param", firstId);
                    } else if (bean.getColName().equals("STORE_NAME")) {
                        requestVo.requestDataMap.put("param", secondId);
                    }
                }
            }

        }
        // Every dataId kind, "link" URLs included, has its options parsed as a list of drop-down
        // beans.
        mJsonLoader.load(requestVo, null,
                new TypeReference<VitoJsonTemplateBean<List<ApproversInfoBean.ApprovalDropDownBean>>>() {
                }, JsonLoader.MethodType.MethodType_Post, index);
    }

    /**
     * 门店联动数据
     **/
    public void resetData(String parentId, String colName) {

        // Cascading store choice: picking STORE_TYPE_ONE stores firstId and reloads both
        // STORE_TYPE and STORE_NAME, while picking STORE_TYPE stores secondId and reloads only
        // STORE_NAME. Any other colName reloads nothing. mainLayout must already be built.
        if (colName.equals("STORE_TYPE_ONE")) {
            firstId = parentId;
        } else if (colName.equals("STORE_TYPE")) {
            secondId = parentId;
        }
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            View view = mainLayout.getChildAt(i);
            if (view instanceof ApprovalTxtItemLayout) {
                ApprovalTxtItemLayout item = (ApprovalTxtItemLayout) view;
                ApprovalProcessBean.ApprovalProcessColBean bean = item.getBean();
                if (colName.equals("STORE_TYPE_ONE")) {
                    if (bean.getColName().equals("STORE_TYPE") || bean.getColName().equals("STORE_NAME")) {
                        item.setItemType("main");
                        item.setShowTypeData(bean);
                        // A reloaded select column requests its options again, with its position i
                        // as the request code, which matches its column index because each main
                        // column adds exactly one view.
                        if (bean.getShowType().equals("select")) {
                            getDropDownData(bean, i);
                        }
                        // attachFragment comes after setShowTypeData here, in the same order
                        // createPageItem uses.
                        item.attachFragment(this);
                    }
                }
                if (colName.equals("STORE_TYPE")) {
                    if (bean.getColName().equals("STORE_NAME")) {
                        item.setItemType("main");
                        item.setShowTypeData(bean);
                        if (bean.getShowType().equals("select")) {
                            getDropDownData(bean, i);
                        }
                        item.attachFragment(this);
                    }
                }
            }
        }
    }

    /**
     * 【end】数据网络请求处理区域 *
     **/

    @Override
    public void setListener() {

    }

    private void commitData() {
        // Three stages run in turn, each reached only if the one before found no problem: required
        // main columns, then required detail-row columns, then isGo. A required column fails when
        // its value is empty or only whitespace; a main column also fails when checkInputOk
        // rejects it.
        boolean hasEmpy = false;
        /** 第一遍遍历主布局 **/
        if (mainLayout != null) {
            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                View view = mainLayout.getChildAt(i);
                if (view instanceof ApprovalTxtItemLayout) {
                    ApprovalTxtItemLayout inputLayout = (ApprovalTxtItemLayout) view;
                    if (inputLayout.noNull()) {

                        if (TextUtils.isEmpty(inputLayout.getInputData()) ||
                                TextUtils.isEmpty(inputLayout.getInputData().toString().trim())) {
                            hasEmpy = true;
                            // Attachment columns (Chinese name containing 附件) and non-text columns
                            // get the select prompt, other text columns the input prompt; the
                            // first failing main column gets one toast and ends the scan.
                            boolean isAttachment = inputLayout.getColChineseName().contains("附件");
                            boolean isInputText = inputLayout.isInputText();
                            Log.e("test", "类:ApprovalInitialFragment.方法:commitData.行:259:  " + inputLayout.getColChineseName());
                            ToastShow.toastShort((isAttachment ? "请选择: " : (isInputText ? "请输入： " : "请选择: ")) + inputLayout.getColChineseName());
                            break;
                        } else {
                            /** 补充一些特殊配置的数据验证 **/

                            if (!inputLayout.checkInputOk()) {
                                // Reached when the value is present but checkInputOk rejects it;
                                // the prompt names the column the same way as for an empty value.
                                boolean isAttachment = inputLayout.getColChineseName().contains("附件");
                                boolean isInputText = inputLayout.isInputText();
                                hasEmpy = true;
                                ToastShow.toastShort((isAttachment ? "请选择: " : (isInputText ? "请输入： " : "请选择: ")) + inputLayout.getColChineseName());
                                break;
                            }

                        }
                    }
                }
            }

        }

        if (!hasEmpy) {
            /** 剩余的子表验证 **/
            if (subTableRoot != null) {
                // Each ApprovalSubTableLayout in subTableRoot is one detail row, and the
                // instanceof check skips the add control. The break below leaves only the column
                // loop of the current row, so the remaining rows are still scanned.
                for (int i = 0; i < subTableRoot.getChildCount(); i++) {

                    View childView = subTableRoot.getChildAt(i);
                    if (childView instanceof ApprovalSubTableLayout) {
                        ApprovalSubTableLayout tableLayout = (ApprovalSubTableLayout) childView;
                        LinearLayout columRootLayout = tableLayout.getColumRootLayout();
                        for (int j = 0; j < columRootLayout.getChildCount(); j++) {
                            View tempColum = columRootLayout.getChildAt(j);
                            if (tempColum instanceof ApprovalTxtItemLayout) {
                                ApprovalTxtItemLayout tempColumInputLayout = (ApprovalTxtItemLayout) tempColum;
                                if (tempColumInputLayout.noNull()) {
                                    if (TextUtils.isEmpty(tempColumInputLayout.getInputData()) || TextUtils.isEmpty(tempColumInputLayout.getInputData().toString().trim())) {
                                        hasEmpy = true;
                                        boolean isAttachment = tempColumInputLayout.getColChineseName().contains("附件");
                                        boolean isInputText = tempColumInputLayout.isInputText();
                                        ToastShow.toastShort((isAttachment ? "请选择: " : (isInputText ? "请输入： " : "请选择: ")) + tempColumInputLayout.getColChineseName());
                                        break;
                                    }
                                }

                            }
                        }
                    }
                }
            }
            if (!hasEmpy) {
                /** 第三步为空验证完毕，开始判断点选的流程**/
                isGo();
            }

        }
    }

    /**
     * 提交网络请求
     **/
    private void validation() {
        // Posts the form as a JSON body to SAVE_PROCESS_DATA with code 103, and only while
        // LoginResult holds login data. Response 103 hides the dialog, closes the page and shows
        // the success toast.
        showWaitDialog("提交中");
        Object jsonBean = mapConvert2Json();
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.SAVE_PROCESS_DATA;
        rv.isAsJsonContent = true;
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
        if (loginData != null) {

            rv.jsonParam = JsonUtils.writeValueAsString(jsonBean);
            mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<String>>() {
            }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_COMMIT);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void doThingsByJsonOk(final Object re_data, final int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        // Every response arrives as a VitoJsonTemplateBean; the request code decides how its data
        // is cast.
        VitoJsonTemplateBean templateBean = (VitoJsonTemplateBean) re_data;
        switch (reqcode) {

            case GET_MOBILE_PROCESS_PAGE:
                /** 流程详情 **/
                approvalProcessBean = (ApprovalProcessBean) templateBean.getData();
                checkListenedColName();
                // An empty des makes this the first, unfiltered approver query.
                getApproverData("");
                break;
            case QUERY_PROCESS_APPROVERS_INFO:
                // The counter is raised before the checks below: 1 marks the initial query, and 2
                // or more marks a re-query from the listened column.
                requestApprovalUserCount++;
                /** 默认的审批人员 **/
                hideWaitDialog();
                approversInfoBean = (ApproversInfoBean) templateBean.getData();
                // The condition holds exactly when hasSet is true and the preset list is non-null
                // and non-empty. For example, a first response with two preset nodes gives count 1
                // and builds the page; after the user changes the listened column, the next
                // response gives count 2 and only replaces the approval list's data.
                if (approversInfoBean.isHasSet() && (!approversInfoBean.isHasSet() || (approversInfoBean.getApprovers() != null && !approversInfoBean.getApprovers().isEmpty()))) {
                    if (requestApprovalUserCount >= 2 && !TextUtils.isEmpty(listenedColNameKey)) {

                        resetPresetApprovalList();
                    } else {
                        createPageItem();

                    }
                } else {
                    // With no preset list, the first response fetches the custom list, whose
                    // response then builds the page; a later listened re-query leaves the approval
                    // list as it was.
                    if (requestApprovalUserCount >= 2 && !TextUtils.isEmpty(listenedColNameKey)) {
                        /** 为空直接不操作油客户自定义排查 **/

                    } else {
                        getApprovalCustomData();
                    }

                }
                break;
            case QUERY_PROCESS_APPROVERS_CUSTOM_INFO:
                /** 运营自定义的列表 **/
                customApproverList = (List<ApproversInfoBean.ApproverBean>) templateBean.getData();
                createPageItem();
                break;
            case REQ_CODE_COMMIT: {
                /** 提交 **/
                hideWaitDialog();
                // closePage runs before the toast, and the form is not rebuilt after a successful
                // submit.
                closePage();
                ToastShow.toastShort("提交成功");
                break;
            }
            case QUERY_PROCESS_APPROVERS_INFO_OVER: {
                /** 监听联动查询审批人员 **/
                ApproversInfoBean approversInfoBeanFinal = (ApproversInfoBean) templateBean.getData();
                ApprovalListItemLayout childLayout = null;
                // Finds the first ApprovalListItemLayout of type "approval"; childLayout is
                // cleared for other list layouts so that the cc list is never used. If none is
                // found, nothing happens.
                for (int i = 0; i < childViewContainer.getChildCount(); i++) {
                    View chidView = childViewContainer.getChildAt(i);
                    if (chidView instanceof ApprovalListItemLayout) {
                        childLayout = (ApprovalListItemLayout) chidView;
                        if (childLayout.getType().equals("approval")) {
                            break;
                        } else {
                            childLayout = null;
                        }
                    }
                }
                if (childLayout != null) {
                    if (approversInfoBeanFinal.isHasSet() && approversInfoBeanFinal.getApprovers() != null && !approversInfoBeanFinal.getApprovers().isEmpty()) {
                        ArrayList<ApproversInfoBean.ApproverBean> approversFinal = approversInfoBeanFinal.getApprovers();
                        /** 如果是非空，需要检查是否符合自定义设定的路线 **/
                        if (!childLayout.hasPersetUserInfo()) {
                            ToastShow.toastShort("请检查审批人员信息");
                            approversInfoBean = approversInfoBeanFinal;
                            resetPresetApprovalList();
                        } else {
                            List<ApproversInfoBean.ApproverBean> ruleData = childLayout.getRuleData();
                            if (ruleData == null) {
                                ToastShow.toastShort("请检查审批人员信息");
                                approversInfoBean = approversInfoBeanFinal;
                                resetPresetApprovalList();
                            } else {
                                // Compared node by node in order. The node counts must match, each
                                // pair of user lists must both be null or have the same size, and
                                // every user id in a fresh node must appear in the on-screen node,
                                // in any order. Example: fresh [a,b] against shown [b,a] passes;
                                // fresh [a,c] against shown [a,b] fails on c.
                                if (ruleData.size() != approversFinal.size()) {
                                    ToastShow.toastShort("请检查审批人员信息");
                                    approversInfoBean = approversInfoBeanFinal;
                                    resetPresetApprovalList();
                                } else {
                                    boolean warn = false;
                                    for (int y = 0; y < approversFinal.size(); y++) {
                                        ArrayList<ApproversInfoBean.ApproverUserBean> usersFinal = approversFinal.get(y).getUsers();
                                        ArrayList<ApproversInfoBean.ApproverUserBean> usersRule = ruleData.get(y).getUsers();
                                        if ((usersFinal == null) != (usersRule == null) || usersFinal != null && usersFinal.size() != usersRule.size()) {
                                            warn = true;
                                            ToastShow.toastShort("请检查审批人员信息");
                                            approversInfoBean = approversInfoBeanFinal;
                                            resetPresetApprovalList();
                                            break;
                                        } else if (usersFinal != null) {
                                            for (int d = 0; d < usersFinal.size(); d++) {
                                                // A fresh user that is null or has no id counts as a
                                                // mismatch.
                                                if (usersFinal.get(d) != null && usersFinal.get(d).getId() != null) {
                                                    boolean has = false;
                                                    // The sizes were checked equal above, so x stays
                                                    // within usersRule.
                                                    for (int x = 0; x < usersFinal.size(); x++) {
                                                        if (usersRule.get(x) != null) {

                                                            if (usersFinal.get(d).getId().equals(usersRule.get(x).getId())) {
                                                                has = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if (!has) {
                                                        ToastShow.toastShort("请检查审批人员信息");
                                                        approversInfoBean = approversInfoBeanFinal;
                                                        resetPresetApprovalList();
                                                        warn = true;
                                                        break;
                                                    }
                                                } else {
                                                    ToastShow.toastShort("请检查审批人员信息");
                                                    approversInfoBean = approversInfoBeanFinal;
                                                    resetPresetApprovalList();
                                                    warn = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (warn) {
                                            break;
                                        }

                                    }
                                    // Only a full match goes on to the normal required-field
                                    // checks and submit.
                                    if (!warn) {
                                        commitData();
                                    }
                                }

                            }


                        }
                    } else {

                        /** 为空需要检查是否自定义设定的路线 **/
                        if (childLayout.hasPersetUserInfo()) {
                            // An empty fresh list matches only a screen that shows no preset;
                            // otherwise the screen is reset to the fresh, empty preset data.
                            ToastShow.toastShort("请检查审批人员信息");
                            approversInfoBean = approversInfoBeanFinal;
                            resetPresetApprovalList();
                        } else {
                            commitData();
                        }
                    }

                }


                break;
            }
            default: {
                // Drop-down options: reqcode is a column position. Any exception in the lookup,
                // such as a failed cast or an index out of range, is printed and the response is
                // dropped.
                try {
                    VitoJsonTemplateBean<List<ApproversInfoBean.ApprovalDropDownBean>> re_data1 =
                            (VitoJsonTemplateBean<List<ApproversInfoBean.ApprovalDropDownBean>>) re_data;
                    // Only the first main area and the first detail area are consulted, the same
                    // ones createPageItem and AddClickListener build from.
                    ArrayList<ApprovalProcessBean.ApprovalProcessColBean> cols = approvalProcessBean.getMain().get(0).getCols();
                    ArrayList<ApprovalProcessBean.ApprovalProcessColBean> subs = null;
                    if (approvalProcessBean.getSubs() != null && approvalProcessBean.getSubs().size() > 0) {
                        subs = approvalProcessBean.getSubs().get(0).getCols();
                    }
                    Log.i(logTag, reqcode + "");
                    // Codes below the main column count pick a main column; higher codes pick
                    // detail column reqcode minus that count. For example, with 5 main columns,
                    // code 6 looks up detail column 1.
                    ApprovalProcessBean.ApprovalProcessColBean approvalProcessColBean = (reqcode >= cols.size() ? subs.get(reqcode - cols.size()) : cols.get(reqcode));
                    if (approvalProcessColBean != null) {
                        View childView;
                        // Request codes at or beyond the main row count belong to the newest
                        // sub-table row, the one just above the add control. Its columns sit in
                        // the second child of its first child, at offset reqcode minus the main
                        // row count. This only works while every main column adds exactly one row
                        // to mainLayout.
                        if (reqcode >= mainLayout.getChildCount()) {
                            ApprovalSubTableLayout at = (ApprovalSubTableLayout) subTableRoot.getChildAt(subTableRoot.getChildCount() - 2);
                            LinearLayout parent = (LinearLayout) at.getChildAt(0);
                            LinearLayout layout = (LinearLayout) parent.getChildAt(1);
                            childView = layout.getChildAt(reqcode - mainLayout.getChildCount());
                        } else {
                            childView = mainLayout.getChildAt(reqcode);
                        }
                        // Only an ApprovalTxtItemLayout receives the options; any other view at
                        // that position is skipped.
                        if (childView != null && childView instanceof ApprovalTxtItemLayout) {
                            ((ApprovalTxtItemLayout) childView).setDropDownData(re_data1.getData());
                        }
                    } /** end if (approvalProcessColBean != null)**/
                } catch (Exception e) {
                    e.printStackTrace();
                } // try - catch 模块区域
                break;
            }
        }

    }

    /**
     * Pushes approversInfoBean's preset list, with the preset flag set, into the first "approval"
     * list layout and leaves the cc list untouched. Callers assign approversInfoBean first.
     */
    private void resetPresetApprovalList() {
        int count = childViewContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = childViewContainer.getChildAt(i);
            if (childView instanceof ApprovalListItemLayout) {
                ApprovalListItemLayout approvalListItemLayout = (ApprovalListItemLayout) childView;
                if ("approval".equals(approvalListItemLayout.getType())) {
                    approvalListItemLayout.setData(true, approversInfoBean.getApprovers());
                    break;
                }
            }
        }
    }

    /**
     * 根据监听条例再次获取当前审批人列表
     **/
    private void getPresetApprovalList() {

        // Same query as getApproverData but with code 104, so the response runs the submit-time
        // comparison instead of the page-building logic. des carries the last value picked in the
        // listened column and is left out if none was picked.
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.QUERY_PROCESS_APPROVERS_INFO;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("processKey", actionKey);
        if (!TextUtils.isEmpty(mListenedStr)) {
            rv.requestDataMap.put("des", mListenedStr);
        }

        mJsonLoader.load(rv, null,
                new TypeReference<VitoJsonTemplateBean<ApproversInfoBean>>() {
                }, JsonLoader.MethodType.MethodType_Post, QUERY_PROCESS_APPROVERS_INFO_OVER);

    }

    /**
     * 监听条例查询
     */
    private void checkListenedColName() {


        // branchCol has the form tableKey-colName. For example, "inputorder-STORE_TYPE" sets
        // listenedColNameKey to STORE_TYPE when a main column has that table key and column name.
        // Any other number of parts, or no matching column, leaves listening off. This runs before
        // createPageItem, which attaches the select listener to the column with this name.
        if (approvalProcessBean != null) {

            String branchCol = approvalProcessBean.getBranchCol();
            if (!TextUtils.isEmpty(branchCol)) {
                ArrayList<ApprovalProcessBean.ApprovalProcessAreaBean> main = approvalProcessBean.getMain();
                if (main != null && !main.isEmpty()) {
                    ArrayList<ApprovalProcessBean.ApprovalProcessColBean> cols = main.get(0).getCols();
                    if (cols != null && !cols.isEmpty()) {
                        // Cleared here so that a failed match leaves no earlier key; it is not
                        // cleared when branchCol is empty or there are no main columns.
                        listenedColNameKey = null;
                        String[] splits = branchCol.split("-");
                        //是两个的时候
                        if (splits.length == 2) {
                            String tempTableKey = splits[0];
                            String tempColName = splits[1];
                            for (ApprovalProcessBean.ApprovalProcessColBean colBean : cols) {
                                String tableKey = colBean.getTableKey();
                                String colName = colBean.getColName();
                                if (tableKey.equals(tempTableKey) && colName.equals(tempColName)) {
                                    this.tableKey = tableKey;
                                    listenedColNameKey = splits[1];
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        }


    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        // Every failure hides the wait dialog, but only a failed submit-time re-query (104) shows
        // a message from this class.
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
        if (QUERY_PROCESS_APPROVERS_INFO_OVER == reqcode) {
            ToastShow.toastShort("提交失败，请重试!");
        }

    }

    /**
     * 【begin】页面生成区域 *
     **/

    private void createPageItem() {
        // Rebuilds the whole page on each call and needs approvalProcessBean and approversInfoBean
        // to be set. The children of childViewContainer end up in this order: mainLayout,
        // subTableRoot, divider, approval list, divider, cc list, button row. Other methods find
        // the lists by their type, not their position.
        childViewContainer.removeAllViews();
        mainLayout = new LinearLayout(mContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        /** 1 ## 主栏目内容 **/
        if (!approvalProcessBean.getMain().isEmpty() && !approvalProcessBean.getMain().get(0).getCols().isEmpty()) {
            ArrayList<ApprovalProcessBean.ApprovalProcessColBean> cols = approvalProcessBean.getMain().get(0).getCols();
            // One view is added per main column, in order, so a column's index equals its view's
            // position in mainLayout; the drop-down request codes and the detail-row offset rely
            // on this.
            for (int index = 0; index < cols.size(); index++) {
                ApprovalProcessBean.ApprovalProcessColBean colBean = cols.get(index);
                ApprovalTxtItemLayout approalTxtItemLayout = new ApprovalTxtItemLayout(mContext);
                /** 选择监听 **/

                if (colBean.getColName().equals(listenedColNameKey)) {
                    // Only the listened column reports selection changes. Each change stores the
                    // value and re-queries the approvers with code 101, whose response then
                    // refreshes the approval list.
                    approalTxtItemLayout.registerSelectListener(new ApprovalTxtItemLayout.SelectChangedListener() {
                        @Override
                        public void onChanged(String data) {

                            mListenedStr = data;
                            getApproverData(data);

                        }
                    });
                }
                approalTxtItemLayout.setItemType("main");
                approalTxtItemLayout.setShowTypeData(colBean);
                if (colBean.getShowType().equals("select")) {

                    getDropDownData(colBean, index);
                }
                approalTxtItemLayout.attachFragment(this);
                // Attached to every main item. On each number change, every item flagged as
                // needing a capital amount shows the number in Chinese form, or is cleared when
                // the number is empty.
                approalTxtItemLayout.setNumberChangeListerer(new ApprovalTxtItemLayout.numberChangeListerer() {
                    @Override
                    public void numberChange(String number) {
                        for (int index = 0; index < mainLayout.getChildCount(); index++) {
                            View tempView = mainLayout.getChildAt(index);
                            if (tempView instanceof ApprovalTxtItemLayout) {
                                ApprovalTxtItemLayout itemLayout = (ApprovalTxtItemLayout) tempView;
                                if (itemLayout.isNeedToCapital()) {
                                    if (TextUtils.isEmpty(number)) {
                                        itemLayout.setChineseNumber("");
                                    } else {
                                        itemLayout.setChineseNumber(NumberUtil.doubleToChinese(number));
                                    }
                                }
                            }
                        }
                    }
                });
                mainLayout.addView(approalTxtItemLayout);

            }
        }

        /** main layout 2. **/
        LinearLayout.LayoutParams mainContainerLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        childViewContainer.addView(mainLayout, mainContainerLayoutParam);

        /** #2 明细**/
        subTableRoot = new LinearLayout(mContext);
        subTableRoot.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams subContainerLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        childViewContainer.addView(subTableRoot, subContainerLayoutParam);

        // With a detail table, the add control is the last child of subTableRoot, and
        // AddClickListener inserts each new row just before it. performClickWrapper is called
        // once, right after the control has been added.
        if (!approvalProcessBean.getSubs().isEmpty()) {
            ApprovalSubAddLayout approvalSubAddLayout = new ApprovalSubAddLayout(mContext);

            approvalSubAddLayout.setClickListener(new AddClickListener(this,
                    subTableRoot, titleStr, approvalProcessBean, mainLayout));
            subTableRoot.addView(approvalSubAddLayout);
            approvalSubAddLayout.performClickWrapper();


        }

        /** 3. 添加分割线**/
        View dividerView = new View(mContext);
        dividerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.common_divider_color));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(0.5f));
        childViewContainer.addView(dividerView, layoutParams);
        /** 添加审批人控件**/
        ApprovalListItemLayout approalListItemLayout = new ApprovalListItemLayout(mContext);
        approalListItemLayout.attachFragment(this);
        // When hasSet is true and the preset list is not empty the preset approvers are shown,
        // otherwise the custom list from request code 102.
        boolean hasPreset = approversInfoBean.isHasSet() && approversInfoBean.getApprovers() != null && !approversInfoBean.getApprovers().isEmpty();
        approalListItemLayout.setData(hasPreset, hasPreset ? approversInfoBean.getApprovers() : customApproverList);

        approalListItemLayout.setType("approval");

        childViewContainer.addView(approalListItemLayout);
        /** 添加分割线**/
        View dividerView2 = new View(mContext);
        dividerView2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.common_divider_color));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(0.5f));
        childViewContainer.addView(dividerView2, layoutParams2);
        /** 4. 抄送控件 **/
        ApprovalListItemLayout approalListItemLayout2 = new ApprovalListItemLayout(mContext);
        approalListItemLayout2.attachFragment(this);
        // The cc list is given the process key rather than an approver list.
        approalListItemLayout2.setData(actionKey);
        approalListItemLayout2.setType("ccUser");
        childViewContainer.addView(approalListItemLayout2);

        /** 5. 按钮 **/

        /** 提交 - 撤回**/
        LinearLayout btnLayout = new LinearLayout(mContext);
        int padding = DensityUtil.dip2px(20f);
        btnLayout.setPadding(padding, padding, padding, 0);
        // One full-width button is built per server button, and every button runs the same click
        // logic.
        for (ApprovalProcessBean.ApprovalProcessButtonBean btnBean : approvalProcessBean.getBtns()) {
            TextView btnText = new TextView(mContext);
            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnText.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_round_btn));
            btnText.setText(btnBean.getName());
            btnText.setGravity(Gravity.CENTER);
            btnText.setTextSize(14);
            btnLayoutParams.setMargins(DensityUtil.dip2px(10f), 0, DensityUtil.dip2px(10f), 0);
            btnText.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
            btnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With a listened column, the click only sends the 104 re-query; the submit
                    // continues from its response if the on-screen approvers still match.
                    if (!TextUtils.isEmpty(listenedColNameKey)) {
                        /** 如果有监听事件，需要在监听接口结算后执行commit**/
                        delayCommit = true;
                        getPresetApprovalList();
                    } else {
                        commitData();
                    }

                }
            });
            btnLayout.addView(btnText, btnLayoutParams);
        }
        LinearLayout.LayoutParams btnRootLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        childViewContainer.addView(btnLayout, btnRootLayoutParams);
    }

    /* 判断是否有审批不选 **/
    private void isGo() {

        // Checks only the first "approval" list layout. If it reports isPreset, the user must
        // confirm in a dialog before validation runs; otherwise validation runs at once. With no
        // approval list, nothing is submitted.
        for (int i = 0; i < childViewContainer.getChildCount(); i++) {
            View childView = childViewContainer.getChildAt(i);
            if (ApprovalListItemLayout.class.isInstance(childView)) {
                ApprovalListItemLayout childLayout = (ApprovalListItemLayout) childView;
                if (childLayout.getType().equals("approval")) {
                    boolean isPreset = childLayout.isPreset();
                    if (isPreset) {
                        DialogUtil.buildSimpleDialog(mContext, "有审批人员未选择，是否继续？", "", mContext.getString(R.string.str_ok), mContext.getString(R.string.str_cancel), true, new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                validation();
                            }
                        }, null).show();
                        return;
                    } else {
                        /** pass 提交**/
                        validation();
                        return;
                    }
                }
            }
        }


    }


    /**
     * 上传生成Json格式请求*
     */
    private Object mapConvert2Json() {

        // Builds the request body as nested maps for JSON: approverList.approvers,
        // ccUsers.ccUsers, info, main keyed by the main table key, subs keyed by the detail table
        // key, and an empty processData.
        HashMap<String, Object> baseMap = new HashMap<>();

        /**
         * 首先填充最里层的数据
         **/
        HashMap<String, Object> approverListWrapperMap = new HashMap<>();
        /** 1.审批人员 **/
        for (int i = 0; i < childViewContainer.getChildCount(); i++) {
            View childView = childViewContainer.getChildAt(i);
            if (ApprovalListItemLayout.class.isInstance(childView)) {
                ApprovalListItemLayout childLayout = (ApprovalListItemLayout) childView;
                if (childLayout.getType().equals("approval")) {
                    List<ApproverBean> selectData = childLayout.getSelectData();
                    if (selectData != null) {
                        // The current user is appended as an extra approver with status 0, order
                        // 0, the process node id and userType "userId". When getSelectData returns
                        // null, no approvers key is written.
                        ApproverBean tempBean = new ApproverBean(0, approvalProcessBean.getProcessNodeId(), 0, approvalProcessBean.getCurrentUser(), NODE_ID);
                        selectData.add(tempBean);
                        approverListWrapperMap.put("approvers", selectData);
                    }
                } else if (childLayout.getType().equals("ccUser")) {
                    HashMap<String, Object> ccUserHashMap = new HashMap<>();
                    /** 2.抄送**/
                    ccUserHashMap.put("ccUsers", childLayout.getSelectCcData());
                    baseMap.put("ccUsers", ccUserHashMap);
                }
            }
        }
        baseMap.put("approverList", approverListWrapperMap);
        HashMap<String, String> infoMap = new HashMap<>();
        // The action is always the first button's name, whichever button was pressed, and the id
        // fields are sent as empty strings.
        infoMap.put("action", approvalProcessBean.getBtns().get(0).getName());
        infoMap.put("assignUserId", "");
        infoMap.put("busenessId", "");
        infoMap.put("key", approvalProcessBean.getKey());
        infoMap.put("processInstanceId", "");
        infoMap.put("processNodeId", approvalProcessBean.getProcessNodeId());
        infoMap.put("taskId", "");
        baseMap.put("info", infoMap);
        HashMap<String, Object> mainHashMap = new HashMap<>();
        String tableKey = approvalProcessBean.getMain().get(0).getTab().getTableKey();
        HashMap<String, Object> commonsHashMap = new HashMap<>();
        ArrayList<String> colArrayList = new ArrayList<>();
        HashMap<String, String> colDataMap = new HashMap<>();
        // cols lists only the items whose isProcess is true, while data holds every main item's
        // value keyed by its column id.
        for (int index = 0; index < mainLayout.getChildCount(); index++) {
            View tempView = mainLayout.getChildAt(index);
            if (tempView instanceof ApprovalTxtItemLayout) {
                ApprovalTxtItemLayout itemLayout = (ApprovalTxtItemLayout) tempView;
                if (itemLayout.isProcess()) {
                    colArrayList.add(itemLayout.getColNameId());
                }
                colDataMap.put(itemLayout.getColNameId(), itemLayout.getInputData());
            }
        }
        commonsHashMap.put("cols", colArrayList);
        commonsHashMap.put("data", colDataMap);
        commonsHashMap.put("operType", approvalProcessBean.getMain().get(0).getTab().getOperType());
        commonsHashMap.put("tab", tableKey);
        mainHashMap.put(tableKey, commonsHashMap);
        baseMap.put("main", mainHashMap);
        HashMap<String, Object> subHashMap = new HashMap<>();

        if (!approvalProcessBean.getSubs().isEmpty()) {
            String subTableKey = approvalProcessBean.getSubs().get(0).getTab().getTableKey();
            HashMap<String, Object> subCommonsHashMap = new HashMap<>();
            ArrayList<HashMap> subColDataArrayList = new ArrayList<>();
            // Each detail row becomes one map from column id to value, in screen order; the add
            // control is skipped.
            for (int i = 0; i < subTableRoot.getChildCount(); i++) {
                View childAt = subTableRoot.getChildAt(i);
                if (childAt instanceof ApprovalSubTableLayout) {
                    ApprovalSubTableLayout approvalSubTableLayout = (ApprovalSubTableLayout) childAt;
                    LinearLayout columRootLayout = approvalSubTableLayout.getColumRootLayout();
                    HashMap<String, String> subColDataMap = new HashMap<>();
                    for (int j = 0; j < columRootLayout.getChildCount(); j++) {
                        View columView = columRootLayout.getChildAt(j);
                        if (columView instanceof ApprovalTxtItemLayout) {
                            ApprovalTxtItemLayout itemLayout = (ApprovalTxtItemLayout) columView;
                            subColDataMap.put(itemLayout.getColNameId(), itemLayout.getInputData());
                        }
                    }
                    subColDataArrayList.add(subColDataMap);
                }
            }
            subCommonsHashMap.put("data", subColDataArrayList);
            subCommonsHashMap.put("operType", approvalProcessBean.getSubs().get(0).getTab().getOperType());
            subCommonsHashMap.put("tab", subTableKey);
            subHashMap.put(subTableKey, subCommonsHashMap);
        }

        baseMap.put("subs", subHashMap);
        HashMap<String, Object> processDataMap = new HashMap<>();
        baseMap.put("processData", processDataMap);

        // The file is deleted and then written with the same map; a write failure is printed and
        // does not stop the submit.
        File file = new File(JSON_PATH);
        if (file.exists()) {
            file.delete();
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.writeValue(file, baseMap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return baseMap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is read as the picker result. Only the first picked path is broadcast,
        // synchronously, to local receivers of PICTURE_VIDEO_CODE.
        if (data != null) {
            if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
                List<String> strings = Matisse.obtainPathResult(data);
                if (strings != null && strings.size() > 0) {

                    Intent intent = new Intent(PICTURE_VIDEO_CODE);
                    intent.putExtra("path", strings.get(0));
                    LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
                }
            }
        }
    }

    /**
     * 审批人bean
     */
    public final static class ApproverBean {

        /**
         * The fields are read through the getters when the map holding these beans is serialized.
         */
        private int approveStatus;
        private String nodeId;
        private int orderNum;
        private String userId;
        private String userType;

        /**
         * Argument order is status, node id, order number, user id, user type; mapConvert2Json
         * passes them by position.
         */
        public ApproverBean(int approveStatus, String nodeId, int orderNum, String userId, String userType) {
            this.approveStatus = approveStatus;
            this.nodeId = nodeId;
            this.orderNum = orderNum;
            this.userId = userId;
            this.userType = userType;
        }

        public int getApproveStatus() {
            return approveStatus;
        }

        public void setApproveStatus(int approveStatus) {
            this.approveStatus = approveStatus;
        }

        public String getNodeId() {
            return nodeId;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public int getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(int orderNum) {
            this.orderNum = orderNum;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        @Override
        public String toString() {
            return "ApproverBean{" +
                    "approveStatus=" + approveStatus +
                    ", nodeId='" + nodeId + '\'' +
                    ", orderNum=" + orderNum +
                    ", userId='" + userId + '\'' +
                    ", userType='" + userType + '\'' +
                    '}';
        }
    }

    /**
     * Adds one detail row per click. It keeps the fragment in order to send drop-down requests,
     * and mainLayout in order to offset their request codes.
     */
    private static class AddClickListener implements View.OnClickListener {
        private ApprovalInitialFragment fragment;
        private LinearLayout subLayout;
        private String titleStr;

        private ApprovalProcessBean approvalProcessBean;
        private LinearLayout mainLayout;

        public AddClickListener(ApprovalInitialFragment fragment,
                                LinearLayout subLayout,
                                String titleStr,
                                ApprovalProcessBean approvalProcessBean,
                                LinearLayout mainLayout) {
            this.fragment = fragment;
            this.subLayout = subLayout;
            this.titleStr = titleStr;
            this.approvalProcessBean = approvalProcessBean;
            this.mainLayout = mainLayout;
        }

        @Override
        public void onClick(View view) {

            Context mContext = view.getContext();
            // Counting the existing rows gives the new row's number; for example, with two rows
            // present the new title ends in 明细（3).
            int subTableCount = 0;
            for (int i = 0; i < subLayout.getChildCount(); i++) {
                View childView = subLayout.getChildAt(i);
                if (childView instanceof ApprovalSubTableLayout) {
                    subTableCount++;
                }
            }

            ApprovalSubTableLayout approvalSubTableLayout = new ApprovalSubTableLayout(mContext);
            // Inserting at childCount minus 1 keeps the add control last, which the default branch
            // of doThingsByJsonOk relies on when it takes the row at childCount minus 2.
            subLayout.addView(approvalSubTableLayout, subLayout.getChildCount() - 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            ApprovalSubHeader approvalSubHeader = approvalSubTableLayout.getSubHeader();
            approvalSubHeader.setTitle(titleStr + "明细（" + (subTableCount + 1) + ")");
            // The first row gets no delete action. Later rows can be removed, and after a removal
            // every remaining row is renumbered from 1.
            if (subTableCount == 0) {
                approvalSubHeader.delete(false, null);
            } else {
                approvalSubHeader.delete(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // removeView uses the captured row, so the right row is deleted whatever
                        // its current position.
                        subLayout.removeView(approvalSubTableLayout);
                        int count = 1;
                        for (int i = 0; i < subLayout.getChildCount(); i++) {
                            View childView = subLayout.getChildAt(i);
                            if (childView instanceof ApprovalSubTableLayout) {
                                ApprovalSubTableLayout tempTable = (ApprovalSubTableLayout) childView;
                                ApprovalSubHeader subHeader = tempTable.getSubHeader();
                                subHeader.setTitle(titleStr + "明细（" + count + "）");
                                count++;
                            }
                        }
                    }
                });
            }

            // Columns come from the first detail table definition only.
            ArrayList<ApprovalProcessBean.ApprovalProcessColBean> cols2 = approvalProcessBean.getSubs().get(0).getCols();

            for (int index = 0; index < cols2.size(); index++) {
                ApprovalProcessBean.ApprovalProcessColBean colBean = cols2.get(index);
                ApprovalTxtItemLayout approalTxtItemLayout = new ApprovalTxtItemLayout(mContext);
                approalTxtItemLayout.setItemType("sub");
                /** 跳转付款或收款 **/
                if ((colBean.getColName().equals("gatheringUser") && colBean.getTableKey().equals("fundExpend_items"))
                        || (colBean.getColName().equals("payee") && colBean.getTableKey().equals("fundPlan_items"))) {
                    // This changes the shared column bean, so the skipSelect type stays for every
                    // later row and for anything else that reads the process data.
                    colBean.setShowType("skipSelect");
                }
                approalTxtItemLayout.setShowTypeData(colBean);
                if (colBean.getShowType().equals("select")) {
                    // The request code is mainLayout's child count plus the column index; for
                    // example, 4 main items and detail column 2 give code 6, and the response
                    // fills that column in the newest row.
                    fragment.getDropDownData(colBean, mainLayout.getChildCount() + index);
                }

                approalTxtItemLayout.attachFragment(fragment);
                approvalSubTableLayout.addColum(approalTxtItemLayout);
            }

        }

    }

    /**
     * For each child of subLayout tagged "sub_block", it checks the header of tableLayout. When
     * that header has exactly two children and the right child's tag equals tag, child i is
     * removed and the first pass stops.
     */
    private static class DeleteClickListener implements View.OnClickListener {
        private LinearLayout subLayout;
        private ApprovalProcessBean approvalProcessBean;
        private String titleStr;
        private LinearLayout tableLayout;
        private String tag;

        public DeleteClickListener(ApprovalProcessBean approvalProcessBean, LinearLayout subLayout, LinearLayout table, String tableName, String tag) {
            this.approvalProcessBean = approvalProcessBean;
            this.subLayout = subLayout;
            this.tableLayout = table;
            this.titleStr = tableName;
            this.tag = tag;
            Log.i("tag", tag);
        }

        @Override
        public void onClick(View v) {
            Log.i("tag", v.getTag() == null ? "" : v.getTag().toString());
            for (int i = 0; i < subLayout.getChildCount(); i++) {
                View childView = subLayout.getChildAt(i);
                if (childView instanceof LinearLayout && "sub_block".equals(childView.getTag())) {
                    LinearLayout layout = (LinearLayout) childView;
                    if (tableLayout.getChildCount() > 1) {
                        View tempSubHeader = tableLayout.getChildAt(0);
                        if (tempSubHeader instanceof LinearLayout) {
                            LinearLayout tempHeader = (LinearLayout) tempSubHeader;
                            if (tempHeader.getChildCount() == 2) {

                                View tempHeaderRightView = tempHeader.getChildAt(1);
                                Log.i("tag", tempHeaderRightView.getTag() == null ? "" : tempHeaderRightView.getTag().toString());
                                if (tag.equals(tempHeaderRightView.getTag())) {
                                    Log.i("tag", i + "");
                                    subLayout.removeViewAt(i);
                                    break;
                                }
                            }
                        }
                    }

                }
            }

            // The second pass sets numbered 明细 titles, counting from 1, on the header's left
            // TextView tagged "sub_tiltle", once for each remaining "sub_block" child.
            int count = 1;
            for (int i = 0; i < subLayout.getChildCount(); i++) {
                View childView = subLayout.getChildAt(i);
                if (childView instanceof LinearLayout && "sub_block".equals(childView.getTag())) {
                    LinearLayout layout = (LinearLayout) childView;
                    if (tableLayout.getChildCount() > 1) {
                        View tempSubHeader = tableLayout.getChildAt(0);
                        if (tempSubHeader instanceof LinearLayout) {
                            LinearLayout tempHeader = (LinearLayout) tempSubHeader;
                            if (tempHeader.getChildCount() == 2) {

                                View tempHeaderLeftView = tempHeader.getChildAt(0);
                                if (tempHeaderLeftView instanceof TextView && "sub_tiltle".equals(tempHeaderLeftView.getTag())) {
                                    TextView leftView = (TextView) tempHeaderLeftView;
                                    leftView.setText(titleStr + "明细（" + count + "）");
                                    count++;
                                }

                            }
                        }
                    }

                }
            }


        }
    }
}
