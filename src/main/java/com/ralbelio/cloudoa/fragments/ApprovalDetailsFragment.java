/*
 * Shows the details of one approval item in one of three modes: a task waiting for the user, the
 * user's own submission, or an item copied to the user. The startFragment overload that is called
 * sets the "type" argument, and onAttach reads it back into currentType. initContent requests the
 * flow, and doThingsByJsonOk routes every network reply by its request code. The flow reply builds
 * the lower part (reviewer rows, option inputs, action buttons) and then triggers the
 * header-column request and one remark request per row; their replies build the upper form and
 * fill in the row remarks. Action buttons post hang-up, transfer, commit or end requests, and
 * transfer opens a department and person picker whose adapters share the fragment's dialog fields.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.JsonLoaderCallBack;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.OApplication;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.controller.ContactController;
import com.ralbelio.cloudoa.data.ApprovalProcessBean;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.data.DepartmentBean;
import com.ralbelio.cloudoa.data.approval.ApprovalCheckBean;
import com.ralbelio.cloudoa.data.approval.ApprovalMyCommitBean;
import com.ralbelio.cloudoa.data.approval.ApprovalTodoBean;
import com.ralbelio.cloudoa.data.approval.AttachmentBean;
import com.ralbelio.cloudoa.data.approval.ColsBean;
import com.ralbelio.cloudoa.data.approval.SignerBean;
import com.ralbelio.cloudoa.data.approval.dt.ApprovalDetailsColsBean;
import com.ralbelio.cloudoa.data.approval.dt.ApprovalTodoDetailsBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.DensityUtils;
import com.ralbelio.cloudoa.widget.ApprovalSubTableLayout;
import com.ralbelio.cloudoa.widget.ApprovalTxtItemLayout;
import com.ralbelio.cloudoa.widget.ArchivesListPage;
import com.ralbelio.tim.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * 待审批 详情
 * 依据类型不同显示不同的界面
 */

public class ApprovalDetailsFragment extends BaseFragment {

    /**
     * Holds -1 until onAttach reads "type": 0 is a waiting task, 1 is the user's own submission
     * and 2 is a copied item. It picks the header title, which argument bean is read, which flow
     * request initContent sends, and which bean supplies the process key for the column and remark
     * requests.
     */
    private int currentType = -1;
    private static final String UUID = java.util.UUID.randomUUID().toString();

    /**
     * 待处理界面
     */
    public static void startFragment(@NonNull BaseFragment baseFragment, @NonNull ApprovalTodoBean approvalTodoBean) {
        // Waiting-task entry: type 0 with the bean stored as a Serializable under "data", which
        // onAttach casts back. replaceChildContainer shows the new fragment in the caller's child
        // container.
        ApprovalDetailsFragment approvalDetailsFragment = new ApprovalDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putSerializable("data", approvalTodoBean);
        approvalDetailsFragment.setArguments(bundle);
        baseFragment.replaceChildContainer(approvalDetailsFragment);
    }

    /**
     * 我的申请
     */
    public static void startFragment(@NonNull BaseFragment baseFragment, @NonNull ApprovalMyCommitBean approvalMyCommitBean) {
        // Own-submission entry: type 1. The bean's status later decides whether the local withdraw
        // and delete buttons appear when the server sends no buttons.
        ApprovalDetailsFragment approvalDetailsFragment = new ApprovalDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putSerializable("data", approvalMyCommitBean);
        approvalDetailsFragment.setArguments(bundle);
        baseFragment.replaceChildContainer(approvalDetailsFragment);
    }

    /**
     * 我的抄送
     */
    public static void startFragment(@NonNull BaseFragment baseFragment, @NonNull ApprovalCheckBean approvalCheckBean) {
        // Copied-item entry: type 2. It takes the same getProcessStatus2 path as type 1, but the
        // page never adds local buttons for it.
        ApprovalDetailsFragment approvalDetailsFragment = new ApprovalDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putSerializable("data", approvalCheckBean);
        approvalDetailsFragment.setArguments(bundle);
        baseFragment.replaceChildContainer(approvalDetailsFragment);
    }

    private TextView mTvTitle;
    private TextView mCreateTextView;
    private LinearLayout mColsLinearLayout;
    private RecyclerView mRecyclerView;
    /**
     * ll_btns_container starts hidden in findViews and is rebuilt from the flow reply.
     * ll_sub_cols2 receives one block per sub-table row. ll_approval_option receives the editable
     * option inputs that generateCommitObj reads back when the user acts.
     */
    private LinearLayout ll_btns_container;
    private LinearLayout ll_sub_cols2;
    private LinearLayout ll_approval_option;

    /**
     * onAttach sets at most one of these three beans, the one that matches currentType. Later code
     * picks the non-null bean to read the process key and business id.
     */
    private ApprovalTodoBean approvalTodoBean;
    private ApprovalMyCommitBean approvalMyCommitBean;
    private ApprovalCheckBean approvalCheckBean;
    private ADAdapter adAdapter;
    /**
     * Created in initContent with this fragment as the callback, so each load on it returns to
     * doThingsByJsonOk or doThingsByJsonFail along with the code that was passed to load.
     */
    private JsonLoader mJsonLoader;


    /**
     * onAttach fills these only for type 0. They feed the hang-up, un-hang-up, transfer and commit
     * requests, which only the waiting-task buttons send.
     */
    private String taskId;
    private String processInstanceId;
    private String businessId;
    private BroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;

    /**
     * Each code is passed to load and comes back as reqcode. Remark requests use the row index (0,
     * 1, 2, …) as their code and fall into the default branch, which works because these named
     * codes start at 100.
     */
    private static final int REQ_CODE_DEAL_PROGRESS = 100;//获取审批流程
    private static final int REQ_CODE_COLS = 102;//获取顶部信息
    private static final int REQ_CODE_HANG_UP = 103;//审批挂起
    private static final int REQ_CODE_HANG_UP_callback = 104;//取消挂起
    private static final int REQ_CODE_TRANSFER = 105;//转移任务
    private static final int REQ_CODE_COMMIT = 106;//审批提交
    private static final int REQ_CODE_END = 107;//结束流程
    private static final int REQ_CODE_CALL = 108;//撤回
    private static final int REQ_CODE_DELETE = 109;//删除
    private static final int REQ_CODE_ACH = 110;//归档
    private static final int REQ_CODE_CC_USER = 111;//抄送人列表
    private static final int REQEUST_CODE_DPET = 112;//获取部门信息
    private static final int REQUEST_CODE_PEPOLE = 113;//获取人员信息
    private static final int REQUEST_CODE_SIGNER_IMG = 114;//获取印章


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments == null) {
            closePage();
        } else {
            currentType = arguments.getInt("type");
            if (currentType == 0) {
                // The cast relies on "data" having been stored by the startFragment overload that
                // matches this type.
                approvalTodoBean = (ApprovalTodoBean) arguments.getSerializable("data");
                taskId = approvalTodoBean.getTaskId();
                processInstanceId = approvalTodoBean.getProcessInstanceId();
                businessId = approvalTodoBean.getBusinessId();
            } else if (currentType == 1) {
                approvalMyCommitBean = (ApprovalMyCommitBean) arguments.getSerializable("data");
            } else if (currentType == 2) {
                approvalCheckBean = (ApprovalCheckBean) arguments.getSerializable("data");
            } else {
                closePage();
            }
        }
    }

    @Override
    public View getContentView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_approval_detials, null);
        return contentView;
    }

    @Override
    public void findViews() {
        mTvTitle = contentView.findViewById(R.id.tv_title);
        mCreateTextView = contentView.findViewById(R.id.tv_approval_create);
        mColsLinearLayout = contentView.findViewById(R.id.ll_sub_cols);
        mRecyclerView = contentView.findViewById(R.id.recycler_view);
        ll_btns_container = contentView.findViewById(R.id.ll_btns_container);
        ll_sub_cols2 = contentView.findViewById(R.id.ll_sub_cols2);
        // dividerView is looked up here so that createDownPageView can later change its bottom
        // margin.
        dividerView = contentView.findViewById(R.id.divider);
        // The button bar stays hidden and the divider has no bottom margin until the flow reply
        // shows whether there are buttons. createDownPageView then sets a 45dp margin to leave
        // room for the bar.
        ll_btns_container.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) dividerView.getLayoutParams();
        marginLayoutParams.bottomMargin = 0;
        dividerView.setLayoutParams(marginLayoutParams);
        ll_approval_option = contentView.findViewById(R.id.ll_approval_option);
    }

    @Override
    public void initHeader() {
        // The type 0 title reads approvalTodoBean without a null check, which relies on onAttach
        // having set it for type 0.
        if (currentType == 0) {
            header.setTitle("待我审批 - " + approvalTodoBean.getBusinessName());
        } else if (currentType == 1) {
            header.setTitle("我的申请详情");
        } else if (currentType == 2) {
            header.setTitle("我的审核");
        } else {
            header.setTitle("审批详情");
        }
    }

    @Override
    public void initContent() {
        // The adapter starts with no rows. createDownPageView supplies them once the flow reply
        // arrives, and the remarks come later through setRemarkInfo.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        adAdapter = new ADAdapter(mContext, null);
        mRecyclerView.setAdapter(adAdapter);
        // The loader must exist before the flow requests below, because they call mJsonLoader.load
        // at once.
        mJsonLoader = new JsonLoader(mContext, this);

        // Type 0 asks for the flow by process key, instance id and task id. The other types ask by
        // process key and business id. Both replies use REQ_CODE_DEAL_PROGRESS, so one handler
        // builds the page either way.
        if (currentType == 0) {
            if (approvalTodoBean != null) {
                mTvTitle.setText(approvalTodoBean.getCreateUser() + "的" + approvalTodoBean.getBusinessName());
                mCreateTextView.setText(approvalTodoBean.getStartTime());
                getProcessStatus(approvalTodoBean.getProcessKey(), approvalTodoBean.getProcessInstanceId(), approvalTodoBean.getTaskId());
            } else {
                closePage();
            }
        } else {
            // Types 1 and 2 share this branch, so the bean that is non-null decides which getters
            // are used. The two bean classes spell their getters differently (getProcessKey and
            // getBusinessId versus getProcesskey and getBusinessid).
            if (approvalMyCommitBean != null) {
                mTvTitle.setText("我的" + approvalMyCommitBean.getProcessname() + "申请");
                mCreateTextView.setText(approvalMyCommitBean.getStartTime());
                getProcessStatus2(approvalMyCommitBean.getProcessKey(), approvalMyCommitBean.getBusinessId());
            } else if (approvalCheckBean != null) {
                mTvTitle.setText(approvalCheckBean.getUsername() + "的" + approvalCheckBean.getProcessname());
                mCreateTextView.setText(approvalCheckBean.getStarttime());
                getProcessStatus2(approvalCheckBean.getProcesskey(), approvalCheckBean.getBusinessid());
            } else {
                closePage();
            }
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 表单列信息
     *
     * @param processKey
     * @param processNodeId
     */
    private void getTableCols(String processKey, String processNodeId, String bussId, String taskId) {
        // Uses REQ_CODE_COLS, so the reply goes to createUpPageView and fills the header form.
        getTableCols(REQ_CODE_COLS, processKey, processNodeId, bussId, taskId);
    }

    private void getTableCols(int requestCode, String processKey, String processNodeId, String bussId, String taskId) {
        // Posts the four ids as form fields. The Jackson TypeReference decides how the reply is
        // parsed. The requestCode alone decides where the reply goes: 102 builds the header form,
        // and a row index stores that row's remark.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_PROCESS_COMMON_DETAILS_URL;
        HashMap<String, String> map = new HashMap<>();
        map.put("processKey", processKey);
        map.put("processNodeId", processNodeId);
        map.put("bussId", bussId);
        map.put("taskId", taskId);
        requestVo.requestDataMap = map;
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ApprovalDetailsColsBean>>() {
                }
                , JsonLoader.MethodType.MethodType_Post, requestCode);
    }

    /**
     * 获取评语
     *
     * @param processNodeId
     */
    private void getApprovalRemarkInfo(int index, String processNodeId, String taskId) {
        // Takes the process key and business id from the bean that matches currentType and reuses
        // the row index as the request code. The default branch of doThingsByJsonOk then stores
        // the reply at that index. If the matching bean is null, nothing is sent and the row keeps
        // a null remark.
        if (currentType == 0) {
            if (approvalTodoBean != null) {
                getTableCols(index, approvalTodoBean.getProcessKey(), processNodeId, approvalTodoBean.getBusinessId(), taskId);
            }
        } else {
            if (approvalMyCommitBean != null) {
                getTableCols(index, approvalMyCommitBean.getProcessKey(), processNodeId, approvalMyCommitBean.getBusinessId(), taskId);
            } else if (approvalCheckBean != null) {
                getTableCols(index, approvalCheckBean.getProcesskey(), processNodeId, approvalCheckBean.getBusinessid(), taskId);
            }
        }
    }

    /**
     * 获取待处理流程
     *
     * @param key
     * @param processInstanceId
     * @param taskid
     */
    private void getProcessStatus(String key, String processInstanceId, String taskid) {
        // The wait dialog opened here stays up through the follow-up column request. The
        // REQ_CODE_COLS branch closes it, or the flow branch closes it when there are no rows, and
        // any failure closes it too.
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_TODO_DETAILS;
        HashMap<String, String> map = new HashMap<>();
        map.put("key", key);
        map.put("processInstanceId", processInstanceId);
        map.put("taskId", taskid);
        requestVo.requestDataMap = map;
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ApprovalTodoDetailsBean>>() {
                }
                , JsonLoader.MethodType.MethodType_Post, REQ_CODE_DEAL_PROGRESS);
    }

    /**
     * 获取我的申请、我的抄送流程
     *
     * @param key
     * @param bussId
     */
    private void getProcessStatus2(String key, String bussId) {
        // Same reply type and request code as getProcessStatus, but the flow is looked up by
        // process key and business id, because the submission and copied beans carry no task id in
        // this code.
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_DETAILS_2;
        HashMap<String, String> map = new HashMap<>();
        map.put("key", key);
        map.put("bussId", bussId);
        requestVo.requestDataMap = map;
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ApprovalTodoDetailsBean>>() {
                }
                , JsonLoader.MethodType.MethodType_Post, REQ_CODE_DEAL_PROGRESS);
    }

    /**
     * 获取印章
     */
    private void getSignerImg() {
        // Sends no parameters and expects a list of SignerBean. The reply is only stored in
        // imgResultData, and generateCommitObj puts the first entry's path into the commit payload
        // as "seal".
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_GET_SINGER_IMG;
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ArrayList<SignerBean>>>() {
                }
                , JsonLoader.MethodType.MethodType_Post, REQUEST_CODE_SIGNER_IMG);
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        // Every failure, whatever its request code, closes the wait dialog. The page itself stays
        // open, so the user can retry an action button.
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
    }

    /**
     * Set from the flow reply. generateCommitObj reads isSeal and usbs from it, so a commit can
     * only be built after this reply has arrived.
     */
    private ApprovalTodoDetailsBean progressResultData;
    /**
     * Holds the first main table of the header-column reply.
     */
    private ApprovalDetailsColsBean.MainBean mainBean;
    /**
     * Stays null until the seal reply arrives. Until then a commit carries no "seal" entry even
     * when isSeal is 1.
     */
    private ArrayList<SignerBean> imgResultData;//印章图片

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        // Every reply from mJsonLoader and from the picker's loaders ends up in this one switch.
        // Each case casts re_data to the TypeReference that its request used, so a request code
        // must never be reused with a different reply type.
        switch (reqcode) {
            case REQ_CODE_DEAL_PROGRESS:
                VitoJsonTemplateBean<ApprovalTodoDetailsBean> progressResult = (VitoJsonTemplateBean<ApprovalTodoDetailsBean>) re_data;
                // Shows the flow list first, then loads the header columns using the first flow
                // row's node and task. The wait dialog stays open until that column response
                // arrives, or closes here when there is no flow row.
                progressResultData = progressResult.getData();
                //显示下半部分界面
                createDownPageView(progressResultData);
                //如果用印章
                if (1 == progressResultData.getIsSeal()) {
                    // Runs alongside the column request that follows. Its reply only stores the
                    // image list and changes nothing on screen.
                    getSignerImg();
                }
                if (progressResultData.getViews() != null && !progressResultData.getViews().isEmpty()) {
                    // The header form is asked for with the first flow row's node and task. For
                    // example, with rows A(node n1, task t1) and B(n2, t2), the columns are
                    // requested for n1 and t1.
                    ApprovalTodoDetailsBean.ViewBean viewBean = progressResultData.getViews().get(0);
                    if (currentType == 0) {
                        if (approvalTodoBean != null) {
                            getTableCols(approvalTodoBean.getProcessKey(), viewBean.getProcessnodeid(), approvalTodoBean.getBusinessId(), viewBean.getTaskid());
                        }
                    } else {
                        if (approvalMyCommitBean != null) {
                            getTableCols(approvalMyCommitBean.getProcessKey(), viewBean.getProcessnodeid(), approvalMyCommitBean.getBusinessId(), viewBean.getTaskid());
                        } else if (approvalCheckBean != null) {
                            getTableCols(approvalCheckBean.getProcesskey(), viewBean.getProcessnodeid(), approvalCheckBean.getBusinessid(), viewBean.getTaskid());
                        }
                    }
                } else {
                    hideWaitDialog();
                }

                break;
            case REQ_CODE_COLS:
                // Closes the dialog that getProcessStatus or getProcessStatus2 opened, because the
                // header form is the last part of the initial load to arrive.
                hideWaitDialog();
                //显示上半部分界面
                VitoJsonTemplateBean<ApprovalDetailsColsBean> colsBeanResult = (VitoJsonTemplateBean<ApprovalDetailsColsBean>) re_data;
                createUpPageView(colsBeanResult);
                break;
            // Only stores the images. The user-facing effect happens later, when generateCommitObj
            // adds the first image's path.
            case REQUEST_CODE_SIGNER_IMG://盖印章
                VitoJsonTemplateBean<ArrayList<SignerBean>> signerImgResult = (VitoJsonTemplateBean<ArrayList<SignerBean>>) re_data;
                imgResultData = signerImgResult.getData();
                break;
            // Replies to the five to-do actions close the wait dialog, show the server message or
            // a default success text, and close the page.
            case REQ_CODE_HANG_UP:
            case REQ_CODE_HANG_UP_callback:
            case REQ_CODE_TRANSFER:
            case REQ_CODE_COMMIT:
            case REQ_CODE_END:
                hideWaitDialog();
                VitoJsonTemplateBean<String> reData = (VitoJsonTemplateBean<String>) re_data;
                String msg = reData.getMsg();
                if (TextUtils.isEmpty(msg)) {
                    msg = "提交成功";
                }
                ToastShow.toastShort(msg);
                closePage();
                break;
            // Withdraw and delete replies skip hideWaitDialog, because callback and delete never
            // opened one. They then toast and close the page in the same way.
            case REQ_CODE_CALL:
            case REQ_CODE_DELETE:
                VitoJsonTemplateBean<String> reData3 = (VitoJsonTemplateBean<String>) re_data;
                String msg3 = reData3.getMsg();
                if (TextUtils.isEmpty(msg3)) {
                    msg3 = "提交成功";
                }
                ToastShow.toastShort(msg3);
                closePage();
                break;

            // An archive reply shows a toast but leaves the page open, unlike the other action
            // replies.
            case REQ_CODE_ACH:
                VitoJsonTemplateBean<String> reData4 = (VitoJsonTemplateBean<String>) re_data;
                String msg4 = reData4.getMsg();
                if (TextUtils.isEmpty(msg4)) {
                    msg4 = "提交成功";
                }
                ToastShow.toastShort(msg4);
                break;
            // ArchivesListPage.convertList turns the department list into picker nodes. While the
            // dialog is open, the first node's name becomes the dialog title, and the people of
            // that first node are requested. The node list must be set before the people reply
            // arrives, because that handler sorts people into these nodes.
            case REQEUST_CODE_DPET://部门
                Log.i(TAG, "获取到部门信息");
                VitoJsonTemplateBean<ArrayList<DepartmentBean>> result = (VitoJsonTemplateBean<ArrayList<DepartmentBean>>) re_data;
                List<DepartmentBean> deptList = result.getData();
                if (deptList != null && deptList.size() > 0) {
                    nodeList = ArchivesListPage.convertList(deptList);
                    if (nodeList.size() > 0 && materialDialog != null) {
                        mDeptTitle.setText(nodeList.get(0).getName());
                    }
                    //拉取第一个部门的人员信息
                    getPeople(this, nodeList.get(0).getId());
                    if (deptAdapter != null) {
                        deptAdapter.setData(nodeList);
                    }
                } else {
                    if (deptAdapter != null) {
                        deptAdapter.setData(null);
                    }
                }
                break;
            // Only acts while the picker dialog is open, that is, while materialDialog is
            // non-null. It reveals the list and hides the spinner that showPersonSelector turned
            // on.
            case REQUEST_CODE_PEPOLE://人员
                Log.i(TAG, "获取到人员信息");
                if (materialDialog != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>> resultData = (VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>) re_data;
                    ArrayList<ContactPersonBean> rawPepoleList = resultData.getData().getRows();
                    if (rawPepoleList != null && !rawPepoleList.isEmpty()) {
                        // Each node gets the people whose cached contact's first parent id equals
                        // the node id. People missing from ContactController's fast-search map are
                        // left out. For example, a person whose cached pIds are [d3] lands only in
                        // node d3. The reply's deptManager value is copied onto the cached bean.
                        for (ArchivesListPage.Node node : nodeList) {
                            ArrayList<ContactPersonBean> currentPersonList = new ArrayList<>();
                            for (ContactPersonBean contactPersonBean : rawPepoleList) {
                                ContactPersonBean beanInCache = ContactController.getInstance().getFastSearchMap().get(contactPersonBean.getUserId());
                                if (beanInCache != null && beanInCache.getpIds() != null && beanInCache.getpIds().size() > 0 && beanInCache.getpIds().get(0).equals(node.getId())) {
                                    beanInCache.setDeptManager(contactPersonBean.getDeptManager());
                                    currentPersonList.add(beanInCache);
                                }
                            }
                            node.setPepoleList(currentPersonList);
                        }

                        // Logs the resulting nodes. The adapter is then refreshed so each
                        // department shows its people list.
                        for (ArchivesListPage.Node node : nodeList) {
                            Log.i("tag", node.toString());
                        }

                        if (deptAdapter != null) {
                            deptAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;


            default:
                // The default case handles remark replies, whose request code is the row index set
                // in createDownPageView.
                VitoJsonTemplateBean<ApprovalDetailsColsBean> remarkData = (VitoJsonTemplateBean<ApprovalDetailsColsBean>) re_data;
                ApprovalDetailsColsBean data = remarkData.getData();
                List<ApprovalDetailsColsBean.MainBean> subs = data.getSubs();
                if (approvalRemarkInfoList == null) {
                    approvalRemarkInfoList = new ArrayList<>();
                }
                // Pads with nulls so that set(reqcode) stays in range whatever order the replies
                // arrive in. For example, with an empty list and reqcode 2, three nulls are added
                // and index 2 is then set.
                while (approvalRemarkInfoList.size() <= reqcode) {
                    approvalRemarkInfoList.add(null);
                }
                // Row 0 always keeps a null remark, and ADAdapter also forces null at position 0,
                // so the first row never shows a suggestion.
                if (reqcode == 0) {
                    approvalRemarkInfoList.set(0, null);
                } else {
                    if (subs != null && !subs.isEmpty()) {
                        // Stores at the row's own index so list position and adapter position
                        // line up. The first sub-table of the response is the remark for that row.
                        approvalRemarkInfoList.set(reqcode, subs.get(0));
                    } else {
                        approvalRemarkInfoList.set(reqcode, null);
                    }
                }
                // Hands over the same list on each reply. The adapter rebinds every row, so
                // remarks appear one by one as their replies arrive.
                adAdapter.setRemarkInfo(approvalRemarkInfoList);
                break;
        }
    }
    /**
     * createDownPageView recreates this list on each flow reply. Its indices always match adapter
     * positions.
     */
    private List<ApprovalDetailsColsBean.MainBean> approvalRemarkInfoList;

    /**
     * 表单相关信息
     *
     * @param re_data
     */
    private void createUpPageView(VitoJsonTemplateBean<ApprovalDetailsColsBean> re_data) {
        // Builds the upper form from the column reply. The first main table's first data row
        // becomes one ApprovalTxtItemLayout per column in mColsLinearLayout. The first sub-table's
        // data rows each become an ApprovalSubTableLayout in ll_sub_cols2, which is hidden when
        // there is no sub-table.
        VitoJsonTemplateBean<ApprovalDetailsColsBean> colsBeanResult = re_data;
        ApprovalDetailsColsBean data = colsBeanResult.getData();
        if (data != null) {
            if (data.getMain() != null && !data.getMain().isEmpty()) {
                mainBean = data.getMain().get(0);
                List<ColsBean> mainBeanCols = mainBean.getCols();
                if (mainBeanCols != null && !mainBeanCols.isEmpty()) {
                    // Copies name, display name and show type into the column bean type that
                    // ApprovalTxtItemLayout.setShowTypeData takes.
                    List<ApprovalProcessBean.ApprovalProcessColBean> parseCols = new ArrayList<>();
                    for (ColsBean colsBean : mainBeanCols) {
                        ApprovalProcessBean.ApprovalProcessColBean approvalProcessColBean = new ApprovalProcessBean.ApprovalProcessColBean();
                        approvalProcessColBean.setColName(colsBean.getColname());
                        approvalProcessColBean.setColNameCh(colsBean.getColnamech());
                        approvalProcessColBean.setShowType(colsBean.getShowtype());
                        parseCols.add(approvalProcessColBean);
                    }

                    // Returning here when the main table has no data rows also skips the sub-table
                    // section below.
                    if (mainBean.getData() == null || mainBean.getData().isEmpty()) {
                        return;
                    }
                    Map<String, String> stringStringMap = mainBean.getData().get(0);
                    for (ApprovalProcessBean.ApprovalProcessColBean approvalProcessColBean : parseCols) {
                        ApprovalTxtItemLayout approvalTxtItemLayout = new ApprovalTxtItemLayout(mContext);
                        //设置显示类型
                        approvalTxtItemLayout.setShowTypeData(approvalProcessColBean, false);

                        // For "file" columns, the attachment is looked up in dataaddon under the
                        // column name, and only the first attachment is shown.
                        if ("file".equals(approvalProcessColBean.getShowType())) {
                            Map<String, List<AttachmentBean>> dataaddon = mainBean.getDataaddon();
                            if (dataaddon != null && dataaddon.get(approvalProcessColBean.getColName()) != null) {
                                List<AttachmentBean> attachmentBeans = dataaddon.get(approvalProcessColBean.getColName());
                                if (attachmentBeans != null && !attachmentBeans.isEmpty()) {
                                    approvalTxtItemLayout.setAttachmentInfo(attachmentBeans.get(0));
                                }
                            }
                        }

                        //设置输入值
                        if (stringStringMap != null && !stringStringMap.isEmpty()) {
                            approvalTxtItemLayout.setInputData(stringStringMap.get(approvalProcessColBean.getColName()));
                        } else {
                            approvalTxtItemLayout.setInputData("");
                        }
                        mColsLinearLayout.addView(approvalTxtItemLayout);
                    }
                }
            }

            List<ApprovalDetailsColsBean.MainBean> subs = data.getSubs();
            if (subs != null && !subs.isEmpty()) {
                // Only the first sub-table is shown. Each of its data rows becomes a block titled
                // with the table name, or the default title when the name is empty, plus a 1-based
                // number, giving titles such as "Name(1)" and "Name(2)".
                ApprovalDetailsColsBean.MainBean subMainBean = subs.get(0);
                if (subMainBean != null && subMainBean.getData() != null) {
                    for (int i = 0; i < subMainBean.getData().size(); i++) {
                        Map<String, String> stringStringMap = subMainBean.getData().get(i);
                        ApprovalSubTableLayout approvalSubTableLayout = new ApprovalSubTableLayout(mContext);
                        String tablename = null;
                        if (subMainBean.getTab() != null) {
                            tablename = subMainBean.getTab().getTablename();
                        }
                        approvalSubTableLayout.getSubHeader().setTitle((TextUtils.isEmpty(tablename) ? "子表单" : tablename) + "(" + (i + 1) + ")");
                        approvalSubTableLayout.getSubHeader().delete(false, null);
                        for (ColsBean colsBean : subMainBean.getCols()) {
                            ApprovalProcessBean.ApprovalProcessColBean tmpBean = new ApprovalProcessBean.ApprovalProcessColBean();
                            tmpBean.setShowType(colsBean.getShowtype());
                            tmpBean.setColName(colsBean.getColname());
                            tmpBean.setColNameCh(colsBean.getColnamech());
                            ApprovalTxtItemLayout approvalTxtItemLayout = new ApprovalTxtItemLayout(mContext);
                            approvalTxtItemLayout.setShowTypeData(tmpBean);
                            if (colsBean.getColname() != null && stringStringMap != null) {
                                approvalTxtItemLayout.setInputData(stringStringMap.get(colsBean.getColname()));
                            }
                            // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT, so each
                            // column fills the block's width and wraps its own height.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                            approvalSubTableLayout.addColum(approvalTxtItemLayout, layoutParams);
                        }
                        ll_sub_cols2.addView(approvalSubTableLayout);
                    }
                } else {
                    ll_sub_cols2.setVisibility(View.GONE);
                }
            } else {
                ll_sub_cols2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set to true in createDownPageView when any server button's action id is "unHangUp", and
     * nothing in this class sets it back. The assign, end and transfer click handlers check it and
     * show a "suspended" toast instead of acting.
     */
    boolean currnetHangup = false;

    /**
     * 下半部分界面
     *
     * @param progressResultData
     */
    private void createDownPageView(@NonNull ApprovalTodoDetailsBean progressResultData) {
        // Builds the lower part from the flow reply: reviewer rows with remark requests, the
        // option inputs from the first usbs entry, and the button bar. Without server buttons, a
        // type 1 bean with status "0" gets local withdraw and delete buttons.
        List<ApprovalTodoDetailsBean.ViewBean> views = progressResultData.getViews();
        if (views != null && !views.isEmpty()) {
            int size = views.size();
            ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
            // Gives the reviewer list a fixed height of rows × 56dp, so 4 rows get 224dp.
            layoutParams.height = size * DensityUtil.dip2px(56.0f);
        }
        adAdapter.setList(views);
        if (views != null && !views.isEmpty()) {
            // Each flow reply starts a new remark list. A remark request is sent for each row that
            // has a non-empty task id, with the row index as its code. Rows without a task id get
            // no request and show an empty remark.
            approvalRemarkInfoList = new ArrayList<>(views.size());
            int viewsSize = views.size();
            for (int i = 0; i < viewsSize; i++) {
                ApprovalTodoDetailsBean.ViewBean viewBean = views.get(i);
                if (!TextUtils.isEmpty(viewBean.getTaskid())) {
                    getApprovalRemarkInfo(i, viewBean.getProcessnodeid(), viewBean.getTaskid());
                }
            }
        }

        //子表单操作区域
        List<ApprovalTodoDetailsBean.SubBean> usbs = progressResultData.getUsbs();
        // Only the first usbs entry becomes inputs. "sign" columns also receive the seal flag and
        // this fragment before setShowTypeData. These views are the ones generateCommitObj reads
        // and validates.
        if (usbs != null && !usbs.isEmpty()) {
            ApprovalTodoDetailsBean.SubBean subBean = usbs.get(0);
            List<ApprovalProcessBean.ApprovalProcessColBean> cols = subBean.getCols();
            for (ApprovalProcessBean.ApprovalProcessColBean colBean : cols) {
                ApprovalTxtItemLayout approvalTxtItemLayout = new ApprovalTxtItemLayout(mContext);
                if ("sign".equals(colBean.getShowType())) {
                    approvalTxtItemLayout.needSigner(progressResultData.getIsSeal());
                    approvalTxtItemLayout.attachFragment(this);
                }
                approvalTxtItemLayout.setShowTypeData(colBean);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                ll_approval_option.addView(approvalTxtItemLayout, layoutParams);
            }
        }


        //处理按钮区域
        ll_btns_container.removeAllViews();
        // The bar is cleared first, so a repeated flow reply rebuilds the buttons instead of
        // adding more.
        List<ApprovalTodoDetailsBean.BtnBean> btns = progressResultData.getBtns();

        if (btns != null && !btns.isEmpty()) {
            // When buttons are present, the bar is shown and the divider gets a 45dp bottom margin
            // so the list above is not covered by the bar.
            ll_btns_container.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) dividerView.getLayoutParams();
            marginLayoutParams.bottomMargin = DensityUtil.dip2px(45.0f);
            dividerView.setLayoutParams(marginLayoutParams);
            int itemWidth = (int) ((ll_btns_container.getWidth() + 0.0f) / btns.size() + 0.5f);
            //判断是否是挂起状态
            for (ApprovalTodoDetailsBean.BtnBean btnBean : btns) {
                // The action id is clazz when it is non-empty, otherwise id. The same rule is used
                // again below and in addMenuClick.
                String actionID = TextUtils.isEmpty(btnBean.getClazz()) ? btnBean.getId() : btnBean.getClazz();
                // This scan runs before any button is built, so every button's colour and click
                // guard sees the final suspended state.
                if ("unHangUp".equals(actionID)) {//取消挂起
                    currnetHangup = true;
                    break;
                }
            }
            for (ApprovalTodoDetailsBean.BtnBean btnBean : btns) {
                String actionName = btnBean.getName();
                TextView textView = new TextView(mContext);
                textView.setText(actionName);
                textView.setTextSize(11.0f);

                String actionID = TextUtils.isEmpty(btnBean.getClazz()) ? btnBean.getId() : btnBean.getClazz();
                // While the item is suspended, the three actions that the click handlers block are
                // drawn in the common text colour, and every other button keeps the main colour.
                if (currnetHangup) {
                    switch (actionID) {
                        case "assignRoleProcess"://转交下一个流程
                        case "endProcess"://结束流程
                        case "transfer"://转交他人
                            textView.setTextColor(ContextCompat.getColor(mContext, R.color.common_txt_color));
                            break;
                        default:
                            textView.setTextColor(ContextCompat.getColor(mContext, R.color.common_main_color));
                            break;
                    }
                } else {
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.common_main_color));
                }

                textView.setGravity(Gravity.CENTER);
                // Width 0 with weight 1 gives each button an equal share of the bar.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1, 1);
                // addMenuClick reads the button's text as the action name, so it has to run after
                // setText. Buttons with an unknown action id get no click listener.
                addMenuClick(textView, actionID);
                ll_btns_container.addView(textView, layoutParams);
            }
        } else {
            // With no server buttons, only the user's own submission gets a bar. When its status
            // is "0", withdraw and delete buttons are added, each behind a confirm dialog. For any
            // other status the bar is shown empty, with the divider margin set.
            if (approvalMyCommitBean == null) {
                ll_btns_container.setVisibility(View.GONE);
            } else {
                ll_btns_container.setVisibility(View.VISIBLE);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) dividerView.getLayoutParams();
                marginLayoutParams.bottomMargin = DensityUtil.dip2px(45.0f);
                dividerView.setLayoutParams(marginLayoutParams);
                if ("0".equals(approvalMyCommitBean.getStatus())) {
                    TextView textView = new TextView(mContext);
                    textView.setText("撤回");
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.common_main_color));
                    textView.setTextSize(11.0f);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1, 1);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The positive action calls callback with the submission's business
                            // id. The negative callback is null, so cancelling only closes the
                            // dialog.
                            DialogUtil.buildSimpleDialog(mContext, "确定要撤回这个审批吗？", "确定", "取消", true, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    callback(approvalMyCommitBean.getBusinessId());
                                }
                            }, null).show();
                        }
                    });
                    ll_btns_container.addView(textView, layoutParams);

                    TextView textView2 = new TextView(mContext);
                    textView2.setText("删除");
                    textView2.setTextColor(ContextCompat.getColor(mContext, R.color.common_main_color));
                    textView2.setTextSize(11.0f);
                    textView2.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, -1, 1);
                    textView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.buildSimpleDialog(mContext, "确定要删除这个审批吗？", "确定", "取消", true, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    delete(approvalMyCommitBean.getBusinessId());
                                }
                            }, null).show();
                        }
                    });
                    ll_btns_container.addView(textView2, layoutParams2);
                }

            }


        }
    }

    /**
     * 同意
     *
     * @param actionName
     */
    private void agree(@NonNull String actionName) {
        // A null result means validation failed and a toast has already been shown. The request is
        // sent only when login data exists. The body is JSON, and REQ_CODE_COMMIT closes the page
        // on success.
        Object commitObj = generateCommitObj(actionName);
        if (commitObj != null) {
            RequestVo rv = new RequestVo();
            rv.requestUrl = Comments.SAVE_PROCESS_DATA;
            rv.isAsJsonContent = true;
            LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
            if (loginData != null) {
                showWaitDialog("处理中...", true);
                rv.jsonParam = JsonUtils.writeValueAsString(commitObj);
                mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<String>>() {
                        }
                        , JsonLoader.MethodType.MethodType_Post, REQ_CODE_COMMIT);
            }
        }
    }

    private Object generateCommitObj(@NonNull String actionName) {
        // Builds the commit body as nested maps. approverList, main and processData are empty.
        // ccUsers holds a blank "ccUsers". info carries the action name, the ids and an optional
        // seal. subs maps the first usbs table key to its data rows, operType and key. It reads
        // approvalTodoBean and the type 0 id fields, so it needs the waiting-task bean.
        Map<String, Object> baseMap = new HashMap<>();

        /*审批人*/
        Map<String, Object> approverListmap = new HashMap<>();
        baseMap.put("approverList", approverListmap);

        /*抄送人*/
        Map<String, Object> ccuserTabmap = new HashMap<>();
        ccuserTabmap.put("ccUsers", "");
        baseMap.put("ccUsers", ccuserTabmap);


        /*info*/
        HashMap<String, String> infoTabmap = new HashMap<>();
        infoTabmap.put("action", actionName);
        infoTabmap.put("assignUserId", "");
        infoTabmap.put("busenessId", businessId);
        infoTabmap.put("key", approvalTodoBean.getProcessKey());
        infoTabmap.put("processInstanceId", processInstanceId);
        // processNodeId comes from the task definition key of the bean that opened the page, not
        // from the flow rows.
        infoTabmap.put("processNodeId", approvalTodoBean.getTaskDefinitionKey());

        int childCount = ll_approval_option.getChildCount();

        // The seal path is added only when sealing is required and the seal reply has arrived. The
        // first image's path is used.
        if (1 == progressResultData.getIsSeal() && imgResultData != null && !imgResultData.isEmpty()) {
            infoTabmap.put("seal", imgResultData.get(0).getPath());
        }
        infoTabmap.put("taskId", taskId);
        baseMap.put("info", infoTabmap);

        /*main*/
        Map<String, Object> mainTabmap = new HashMap<>();
        baseMap.put("main", mainTabmap);


        /*processData*/
        Map<String, Object> processDatamap = new HashMap<>();
        baseMap.put("processData", processDatamap);


        /*subs*/
        HashMap<String, Object> subTabmap = new HashMap<>();
        if (progressResultData != null && progressResultData.getUsbs() != null && !progressResultData.getUsbs().isEmpty()) {
            //获取表记录
            ApprovalTodoDetailsBean.SubBean subBean = progressResultData.getUsbs().get(0);
            String tablekey = subBean.getTab().getTableKey();

            HashMap<String, Object> hashMap2 = new HashMap<>();

            List<Map<String, String>> mapList1 = new ArrayList<>();
            HashMap<String, String> stringStringHashMap1 = new HashMap<>();
            // Walks the option inputs in order. An item that reports isProcess with an empty value
            // stops the walk, shows a "please fill in" toast naming that column and returns null,
            // so nothing is sent. Values from earlier items are dropped.
            for (int index = 0; index < childCount; index++) {
                View tempView = ll_approval_option.getChildAt(index);
                if (tempView instanceof ApprovalTxtItemLayout) {
                    ApprovalTxtItemLayout itemLayout = (ApprovalTxtItemLayout) tempView;
                    if (itemLayout.isProcess() && TextUtils.isEmpty(itemLayout.getInputData())) {
                        ToastShow.toastShort("请填写" + itemLayout.getColChineseName());
                        return null;
                    }
                    // Keyed by each item's column id. The inputs together form one data row, sent
                    // as a single-element list.
                    stringStringHashMap1.put(itemLayout.getColNameId(), itemLayout.getInputData());
                }
            }

            mapList1.add(stringStringHashMap1);
            hashMap2.put("data", mapList1);
            hashMap2.put("operType", progressResultData.getUsbs().get(0).getTab().getOperType());
            hashMap2.put("tab", tablekey);

            subTabmap.put(tablekey, hashMap2);
        }

        baseMap.put("subs", subTabmap);

        // Serialized here only for the log. The map itself is returned, and the callers serialize
        // it again for the request body.
        String s = JsonUtils.writeValueAsString(baseMap);
        Log.i("XLJX", s);
        return baseMap;
    }

    /**
     * 所有按钮点击事件绑定
     *
     * @param targetView
     */
    private void addMenuClick(TextView targetView, String actionID) {
        // The button's text becomes info.action in the commit body. Assign, end and transfer check
        // the suspended flag when clicked. Hang-up and un-hang-up are always allowed and send
        // their requests directly.
        final String actionName = targetView.getText().toString();
        switch (actionID) {
            case "assignRoleProcess"://转交下一个流程
                targetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currnetHangup) {
                            ToastShow.toastShort("当前审批处于挂起状态");
                        } else {
                            agree(actionName);
                        }
                    }
                });
                break;
            case "endProcess"://结束流程
                targetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currnetHangup) {
                            ToastShow.toastShort("当前审批处于挂起状态");
                        } else {
                            endProcess(actionName);
                        }
                    }
                });
                break;
            case "transfer"://转移
                targetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currnetHangup) {
                            ToastShow.toastShort("当前审批处于挂起状态");
                        } else {
                            showPersonSelector();
                        }
                    }
                });
                break;
            case "hangUp"://挂起
                targetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hangup(processInstanceId, businessId);
                    }
                });

                break;
            case "unHangUp"://取消挂起
                targetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inHangup(processInstanceId, businessId);
                    }
                });
                break;

        }
    }

    /**
     * 挂起
     */
    private void hangup(String processInstanceId, String businessId) {
        // Hang-up and un-hang-up post to the same URL and differ only in isHangUp ("true" here)
        // and in the request code. Both toast and close the page on success.
        showWaitDialog("处理中...", true);
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_HANG_UP;
        HashMap<String, String> map = new HashMap<>();
        map.put("processInstanceId", processInstanceId);
        map.put("businessId", businessId);
        map.put("isHangUp", "true");
        requestVo.requestDataMap = map;
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
                }
                , JsonLoader.MethodType.MethodType_Post, REQ_CODE_HANG_UP);

    }

    /**
     * 取消挂起
     */
    private void inHangup(@NonNull String processInstanceId, @NonNull String businessId) {
        // Same request as hangup, but with isHangUp "false" and code 104, which clears the
        // suspension on the server.
        showWaitDialog("处理中...", true);
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_HANG_UP;
        HashMap<String, String> map = new HashMap<>();
        map.put("processInstanceId", processInstanceId);
        map.put("businessId", businessId);
        map.put("isHangUp", "false");
        requestVo.requestDataMap = map;
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
                }
                , JsonLoader.MethodType.MethodType_Post, REQ_CODE_HANG_UP_callback);
    }

    /**
     * 转移，转交他人
     *
     * @param taskId
     * @param userId
     */
    private void transfer(@NonNull String taskId, @NonNull String userId) {
        // Sends the task id and one user id, so a task goes to exactly one person. Code 105 shows
        // the reply message and closes the page.
        showWaitDialog("处理中...", true);
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_TRANSFER;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("taskId", taskId);
        hashMap.put("userId", userId);
        requestVo.requestDataMap = hashMap;
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
                }
                , JsonLoader.MethodType.MethodType_Post, REQ_CODE_TRANSFER);
    }

    /**
     * 结束流程
     *
     * @param actionName
     */
    private void endProcess(@NonNull String actionName) {
        // Uses the same payload and validation as agree, but a different URL. The TypeReference
        // nests the template twice, while the REQ_CODE_END handler only calls getMsg on the outer
        // object.
        Object commitObj = generateCommitObj(actionName);
        if (commitObj != null) {
            RequestVo rv = new RequestVo();
            rv.requestUrl = Comments.APPROVAL_END_PROCESS;
            rv.isAsJsonContent = true;
            LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
            if (loginData != null) {
                showWaitDialog("处理中...", true);
                rv.jsonParam = JsonUtils.writeValueAsString(commitObj);
                mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<VitoJsonTemplateBean<String>>>() {
                        }
                        , JsonLoader.MethodType.MethodType_Post, REQ_CODE_END);
            }
        }
    }

    /**
     * 撤回
     *
     * @param businessId
     */
    private void callback(String businessId) {
        // Withdraws the user's own submission by business id. No wait dialog is shown. Code 108
        // toasts and closes the page.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_CALLBACK;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", businessId);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
                }
                , JsonLoader.MethodType.MethodType_Post, REQ_CODE_CALL);

    }

    /**
     * 删除
     *
     * @param businessId
     */
    private void delete(String businessId) {
        // Deletes the user's own submission by business id. Like callback, it shows no wait
        // dialog, and code 109 toasts and closes the page.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_DELETE;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", businessId);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
                }
                , JsonLoader.MethodType.MethodType_Post, REQ_CODE_DELETE);
    }

    /**
     * 保存归档
     *
     * @param businessId
     */
    private void savaArchives(String businessId) {
        // Archives by business id. The REQ_CODE_ACH reply shows a toast and keeps the page open.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_ARCH;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", businessId);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
                }
                , JsonLoader.MethodType.MethodType_Post, REQ_CODE_ACH);
    }

    /**
     * 获取抄送人列表
     *
     * @param businessId
     */
    private void getCCUserList(@NonNull String businessId) {
        // Posts the business id and expects a string reply, which comes back under
        // REQ_CODE_CC_USER.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_CC_USER_LIST;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", businessId);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
                }
                , JsonLoader.MethodType.MethodType_Post, REQ_CODE_CC_USER);
    }


    /**
     * These fields belong to the picker dialog. showPersonSelector sets them and its dismiss
     * listeners clear them, and the reply and bind code checks materialDialog or deptAdapter for
     * null to know whether the dialog is still open.
     */
    private RecyclerView recyclerView;
    private DeptAdapter deptAdapter;
    private TextView mDeptTitle;
    private ProgressBar progressBar;
    private MaterialDialog materialDialog;
    private List<ArchivesListPage.Node> nodeList;
    /**
     * Set when the picker is confirmed. It is the adapter's own selection list, and its first
     * entry is the person the task is transferred to.
     */
    private List<ContactPersonBean> selectedList;

    /**
     * 展示转交人
     */
    private void showPersonSelector() {
        // Opens only when login data exists. The dialog is 5/6 of the screen width by 9/10 of its
        // height; for example, 1080×1920 gives 900×1728. A spinner shows while departments and
        // then people load, each through a new JsonLoader that reports to this fragment.
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
        if (loginData != null) {
            //生成contentView层次结构
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_person, null);
            int width = (int) (DensityUtils.getScreenWidth(mContext) * 5.0f / 6.0f + 0.5f);
            int height = (int) (DensityUtils.getScreenHeight(mContext) * 9.0f / 10.0f + 0.5f);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
            contentView.setLayoutParams(layoutParams);

            // An oval drawn in the blue colour becomes the background of the department icon.
            ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
            shapeDrawable.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.blue));
            shapeDrawable.setBounds(70, 250, 150, 280);
            ImageView mDeptLogoView = contentView.findViewById(R.id.dept_img);
            mDeptLogoView.setBackground(shapeDrawable);
            mDeptTitle = contentView.findViewById(R.id.tv_dept_name);
            progressBar = contentView.findViewById(R.id.progress_bar);
            // The request overlay is made clickable but starts hidden.
            FrameLayout frameLayout = contentView.findViewById(R.id.request_overlay);
            frameLayout.setClickable(true);
            frameLayout.setVisibility(View.GONE);

            recyclerView = contentView.findViewById(R.id.recycler_view);
            RecycleViewDivider divider = new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, DensityUtils.dppx(OApplication.getAppContext(), 0.5f), ContextCompat.getColor(OApplication.getAppContext(), R.color.bg_gray_translucence));
            recyclerView.addItemDecoration(divider);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            deptAdapter = new DeptAdapter(mContext, null);
            recyclerView.setAdapter(deptAdapter);
            TextView mTextView = contentView.findViewById(R.id.tv_ok);
            // The builder's dismiss listener clears deptAdapter. The listener set on the dialog
            // further down also clears the other picker fields.
            materialDialog = DialogUtil.buildCustomeViewDialog(getContext(), contentView, false).getBuilder().dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    deptAdapter = null;
                }
            }).build();
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming needs a non-empty selection. Only the first selected person's
                    // user id is passed to transfer, and the dialog is then dismissed. The name
                    // string built before that is not sent anywhere.
                    if (deptAdapter != null && deptAdapter.getSelectedList() != null && !deptAdapter.getSelectedList().isEmpty()) {
                        selectedList = deptAdapter.getSelectedList();
                        StringBuilder sb = new StringBuilder();
                        boolean flag = false;
                        for (ContactPersonBean bean : selectedList) {
                            if (flag) {
                                sb.append("," + bean.getUserName());
                            } else {
                                sb.append(bean.getUserName());
                                flag = true;
                            }
                        }
                        transfer(taskId, selectedList.get(0).getUserId());
                        materialDialog.dismiss();
                    } else {
                        ToastShow.toastShort("您未选择任何人员");
                    }

                }
            });

            // The select-all check box in the picker layout is hidden.
            contentView.findViewById(R.id.check_box).setVisibility(View.GONE);
            materialDialog.getWindow().setLayout(width, height);
            materialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), android.R.color.transparent)));
            materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    materialDialog = null;
                    progressBar = null;
                    recyclerView = null;
                    mDeptTitle = null;
                    deptAdapter = null;
                }
            });
            materialDialog.show();

            // These run after show() so the picker opens with the spinner. The REQUEST_CODE_PEPOLE
            // handler swaps them back once people arrive.
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // Starts the chain: the department reply then requests the first department's people.
            getDepartment(this);
        }
    }


    /**
     * 刷新数据列表
     */
    private void refreashListByClick(int position) {
        // Toggles "select all" for the node at position and for the nodes that follow it with a
        // deeper level, stopping at the next node whose level is the same or shallower. For
        // example, with levels [0,1,2,1,0] and position 1, indices 1 and 2 are toggled. Since
        // addSelectedPersonbean clears before adding, selecting ends with only the last added
        // person.
        if (nodeList != null) {
            ArchivesListPage.Node node = nodeList.get(position);
            if (deptAdapter != null) {
                int size = nodeList.size();
                int maxIndex = position + 1;
                for (; maxIndex < size; maxIndex++) {
                    if (nodeList.get(maxIndex).getLevelId() <= node.getLevelId()) {
                        break;
                    }
                }
                if (node.isSelectAll()) {
                    for (int index = position; index < maxIndex; index++) {
                        ArchivesListPage.Node tempNode = nodeList.get(index);
                        for (ContactPersonBean bean : tempNode.getPepoleList()) {
                            deptAdapter.removePersonBean(bean);
                        }
                        tempNode.setSelectAll(false);
                    }
                } else {
                    for (int index = position; index < maxIndex; index++) {
                        ArchivesListPage.Node tempNode = nodeList.get(index);
                        for (ContactPersonBean bean : tempNode.getPepoleList()) {
                            deptAdapter.addSelectedPersonbean(bean);
                        }
                        tempNode.setSelectAll(true);
                    }
                }
                deptAdapter.notifyDataSetChanged();
                for (ArchivesListPage.Node bean : nodeList) {
                    Log.i(TAG, bean.toString());
                }
            }
        }
    }

    /**
     * 获取部门列表
     *
     * @param callBack
     */
    private void getDepartment(JsonLoaderCallBack callBack) {
        // A GET request with empty parameters, sent through a loader made for this call with the
        // given callback. The reply arrives as REQEUST_CODE_DPET.
        JsonLoader jsonLoader = new JsonLoader(getContext(), callBack);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.CONTACT_DEPARTMENT;
        rv.requestDataMap = new HashMap<String, String>();
        jsonLoader.load(rv, null
                , new TypeReference<VitoJsonTemplateBean<ArrayList<DepartmentBean>>>() {
                }, JsonLoader.MethodType.MethodType_Get, REQEUST_CODE_DPET);
    }

    /**
     * 获取人员列表
     *
     * @param callBack
     * @param deptId
     */
    private void getPeople(@NonNull JsonLoaderCallBack callBack, @NonNull String deptId) {
        // Asks for one page of up to 500 people of one department. The handler then sorts them
        // into nodes by each person's cached first parent id, not by this deptId.
        JsonLoader jsonLoader = new JsonLoader(getContext(), callBack);
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.CONTACT_DATA;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("deptId", deptId);
        requestVo.requestDataMap.put("pageSize", 500 + "");
        requestVo.requestDataMap.put("pageNo", 1 + "");
        jsonLoader.load(requestVo, null
                , new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>>() {
                }, JsonLoader.MethodType.MethodType_Post, REQUEST_CODE_PEPOLE);
    }


    /**
     * Its bottom margin is 0 while the button bar is hidden and 45dp while it is shown. findViews
     * and createDownPageView switch between the two.
     */
    private View dividerView;


    /**
     * Binds one flow row: avatar, name, action text as status, time and an optional seal image.
     * The remark text and signature image come separately through setRemark. Both images start
     * hidden.
     */
    private static final class ADViewHolder extends BaseViewHolder<ApprovalTodoDetailsBean.ViewBean> {

        private AvatarView avatar;
        private TextView tv_nickname;
        private TextView tv_status;
        private TextView tv_time;
        private View indicator_view;
        private TextView tv_suggestion;
        private ImageView content_img;
        private ImageView content_signer;

        public ADViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
            avatar = itemView.findViewById(R.id.avatar);
            tv_nickname = itemView.findViewById(R.id.tv_nickname);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_time = itemView.findViewById(R.id.tv_time);
            indicator_view = itemView.findViewById(R.id.indicator_view);
            tv_suggestion = itemView.findViewById(R.id.tv_suggestion);
            content_img = itemView.findViewById(R.id.content_img);
            content_img.setVisibility(View.GONE);
            content_signer = itemView.findViewById(R.id.content_signer);
            content_signer.setVisibility(View.GONE);
        }

        @Override
        public void setData(ApprovalTodoDetailsBean.ViewBean data) {
            ContactAvatarUtil.setAvatar(avatar, data.getUserid(), data.getUsername(), null, null);
            tv_nickname.setText(data.getUsername());
            tv_status.setText(data.getAction());
            // The time shown is the start time when present, otherwise the deal time, otherwise
            // "".
            tv_time.setText(data.getStarttime() == null ? (data.getDealtime() == null ? "" : data.getDealtime()) : data.getStarttime());
            if (TextUtils.isEmpty(data.getSeal())) {
                content_signer.setVisibility(View.GONE);
            } else {
                content_signer.setVisibility(View.VISIBLE);
                // The host's last character is dropped before the seal path is appended, so a host
                // ending in a slash and a path starting with one join with a single slash.
                Glide.with(itemView.getContext()).asBitmap().load(Comments.getHost().substring(0, Comments.getHost().length() - 1) + data.getSeal()).into(content_signer);
            }
        }

        /**
         * A null remark clears the text and image. A data row with several keys loads the "sign"
         * value as an image and writes every other key's value as text, so the last non-sign key
         * visited wins. A single-key row shows either the signature or its only value. The
         * connector line is then sized to the content.
         */
        public void setRemark(ApprovalDetailsColsBean.MainBean mainBean) {
            if (mainBean == null) {
                tv_suggestion.setText("");
                content_img.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = indicator_view.getLayoutParams();
                layoutParams.height = tv_suggestion.getLayoutParams().height;
            } else {
                List<Map<String, String>> mapList = mainBean.getData();
                if (mapList != null && !mapList.isEmpty()) {
                    Map<String, String> stringStringMap = mapList.get(0);
                    if (stringStringMap == null) {
                        tv_suggestion.setText("");
                        content_img.setVisibility(View.GONE);
                    } else if (stringStringMap.keySet().size() > 1) {
                        tv_suggestion.setText("");
                        content_img.setVisibility(View.GONE);
                        for (String key : stringStringMap.keySet()) {
                            if ("sign".equals(key)) {
                                String sign = stringStringMap.get("sign");
                                if (TextUtils.isEmpty(sign)) {
                                    content_img.setVisibility(View.GONE);
                                } else {
                                    Uri uri = Uri.parse(Comments.getHost().substring(0, Comments.getHost().length() - 1) + sign);
                                    Glide.with(itemView.getContext()).asBitmap().load(uri).into(content_img);
                                    content_img.setVisibility(View.VISIBLE);
                                }
                            } else {
                                String info = stringStringMap.get(key);
                                tv_suggestion.setText(TextUtils.isEmpty(info) ? "" : info);
                            }
                        }
                    } else {
                        if (stringStringMap.keySet().contains("sign")) {
                            String sign = stringStringMap.get("sign");
                            if (TextUtils.isEmpty(sign)) {
                                content_img.setVisibility(View.GONE);
                            } else {
                                Uri uri = Uri.parse(Comments.getHost().substring(0, Comments.getHost().length() - 1) + sign);
                                Glide.with(itemView.getContext()).asBitmap().load(uri).into(content_img);
                                content_img.setVisibility(View.VISIBLE);
                                // With a lone non-empty "sign" key, the text is cleared and only
                                // the signature image shows.
                                tv_suggestion.setText("");
                            }
                        } else {
                            content_img.setVisibility(View.GONE);
                            Collection<String> values = stringStringMap.values();
                            if (values != null && !values.isEmpty()) {
                                tv_suggestion.setText(values.iterator().next());
                            } else {
                                tv_suggestion.setText("");
                            }
                        }
                    }
                } else {
                    tv_suggestion.setText("");
                    content_img.setVisibility(View.GONE);
                }
                ViewGroup.LayoutParams layoutParams = indicator_view.getLayoutParams();
                // The connector line's height is the suggestion height plus the image height when
                // the image is visible. With a hidden image it matches the text alone.
                layoutParams.height = (content_img.getVisibility() == View.VISIBLE ? content_img.getLayoutParams().height : 0) + tv_suggestion.getLayoutParams().height;
            }
        }
    }

    /**
     * Holds the flow rows and a parallel remark list indexed by adapter position. Each bind sets
     * the connector line and, once remarks exist, the row's remark.
     */
    private static final class ADAdapter extends BaseRecyclerViewAdapter<ApprovalTodoDetailsBean.ViewBean, ADViewHolder> {

        private List<ApprovalDetailsColsBean.MainBean> remarkList;

        public ADAdapter(Context context, @Nullable List<ApprovalTodoDetailsBean.ViewBean> list) {
            super(context, list);
        }

        @Override
        public ADViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 clickListener2) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_approval_details_checker_item, parent, false);
            return new ADViewHolder(rootView, listener, clickListener2);
        }

        @Override
        public void onBindViewHolder(ADViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The last row hides its connector line, since no row follows it.
            if (position == getItemCount() - 1) {//最后一个item
                holder.indicator_view.setVisibility(View.GONE);
            } else {
                holder.indicator_view.setVisibility(View.VISIBLE);
            }
            if (remarkList != null) {
                ApprovalDetailsColsBean.MainBean mainBean = null;
                // The remark list can be shorter than the rows while replies are still arriving.
                // The caught IndexOutOfBoundsException leaves mainBean null, so that row shows an
                // empty remark. Position 0 always gets null.
                try {
                    mainBean = remarkList.get(position);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } finally {
                    if (position == 0) {
                        holder.setRemark(null);
                    } else {
                        holder.setRemark(mainBean);
                    }
                }
            }
        }

        public void setRemarkInfo(List<ApprovalDetailsColsBean.MainBean> remarkInfoList) {
            // Stores the caller's list by reference and rebinds every row, so later replies only
            // need to call this again.
            this.remarkList = remarkInfoList;
            notifyDataSetChanged();
        }
    }

    /**
     * Binds one department node: indented by level × 20dp (level 2 gives 40dp), with a nested
     * people list sized people × 40dp and a new PepoleAdapter on every bind. It is an inner class
     * because its click handler works on the fragment's deptAdapter.
     */
    public final class DeptViewHolder extends BaseViewHolder<ArchivesListPage.Node> {

        private LinearLayout mHeaderLayout;
        private ImageView mFlagImagView;
        private ImageView mPotraitImgView;
        private TextView mNameTextView;
        private TextView mLevelCountTextView;
        private ImageView mCheckImgView;
        private RecyclerView mReCyclerView;
        private PepoleAdapter pepoleAdapter;

        public DeptViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
            mHeaderLayout = itemView.findViewById(R.id.ll_header);
            mFlagImagView = itemView.findViewById(R.id.level_top_img);
            mPotraitImgView = itemView.findViewById(R.id.img_protrait);
            mNameTextView = itemView.findViewById(R.id.level_name);
            mLevelCountTextView = itemView.findViewById(R.id.level_count);
            mCheckImgView = itemView.findViewById(R.id.img_check);
            mReCyclerView = itemView.findViewById(R.id.list_pepole);
            mCheckImgView.setVisibility(View.GONE);
        }

        public PepoleAdapter getPepoleAdapter() {
            return pepoleAdapter;
        }

        @Override
        public void setData(ArchivesListPage.Node data) {
            mNameTextView.setText(data.getName());
            mCheckImgView.setVisibility(View.GONE);
            mLevelCountTextView.setText("(" + data.getUserCount() + "人)");

            // Copies the current layout params into margin params, so only the left margin
            // changes.
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(itemView.getLayoutParams());
            layoutParams.leftMargin = data.getLevelId() * DensityUtil.dip2px(20.0f);
            itemView.setLayoutParams(layoutParams);

            int cellHeight = DensityUtil.dip2px(40.0f);
            ViewGroup.LayoutParams layoutParams1 = mReCyclerView.getLayoutParams();
            if (layoutParams1 == null) {
                layoutParams1 = new ViewGroup.LayoutParams(-1, data.getPepoleList().size() * cellHeight);
            } else {
                layoutParams1.height = data.getPepoleList().size() * cellHeight;
            }
            mReCyclerView.setLayoutParams(layoutParams1);
            mReCyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            pepoleAdapter = new PepoleAdapter(itemView.getContext(), data.getPepoleList());
            mReCyclerView.setAdapter(pepoleAdapter);

            if (data.isSelectAll()) {
                mCheckImgView.setImageResource(R.drawable.pic_114);
            } else {
                mCheckImgView.setImageResource(R.drawable.pic_115);
            }

            // Clicking a person removes them when already selected, otherwise adds them, which
            // replaces any earlier pick. The whole department list is then rebound so every check
            // mark updates.
            pepoleAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void itemClick(int position) {
                    ContactPersonBean contactPersonBean = pepoleAdapter.getData().get(position);
                    if (deptAdapter != null) {
                        //如果当前人员存在选择列表 ，则删除
                        if (deptAdapter.has(contactPersonBean)) {
                            deptAdapter.removePersonBean(contactPersonBean);
                        } else {//当前不存在则添加
                            deptAdapter.addSelectedPersonbean(contactPersonBean);
                        }
                        deptAdapter.notifyDataSetChanged();
                    }

                }
            });

        }
    }

    /**
     * Binds one person's avatar, built from the host image URL with a default drawable. The check
     * icon shows whether the picker selection contains this user id, and is left as it is once
     * deptAdapter has been cleared.
     */
    private final class PepoleViewHolder extends BaseViewHolder<ContactPersonBean> {
        private AvatarView avatarView;
        private ImageView mCheckImgView;

        public PepoleViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
            avatarView = itemView.findViewById(R.id.img_protrait);
            mCheckImgView = itemView.findViewById(R.id.img_check);
        }

        @Override
        public void setData(ContactPersonBean data) {
            ContactAvatarUtil.setAvatar(avatarView, data.getUserId(), data.getUserName(), ContactAvatarUtil.getImgUrl(Comments.getHost(), data.getUserImg()), ContextCompat.getDrawable(itemView.getContext(), R.drawable.pic_avatar_default));
            avatarView.setTitle(data.getUserName());
            avatarView.setTitleTextSize(12);
            avatarView.setViewOrientation(0);

            if (deptAdapter != null) {
                if (deptAdapter.has(data)) {
                    mCheckImgView.setVisibility(View.VISIBLE);
                    mCheckImgView.setImageResource(R.drawable.pic_114);
                } else {
                    mCheckImgView.setVisibility(View.VISIBLE);
                    mCheckImgView.setImageResource(R.drawable.pic_115);
                }
            }
        }
    }

    /**
     * Holds the department nodes and the picker's selection. setData replaces the node list, which
     * may be null, and rebinds.
     */
    public final class DeptAdapter extends BaseRecyclerViewAdapter<ArchivesListPage.Node, DeptViewHolder> {
        private List<ContactPersonBean> selectedList;

        public DeptAdapter(Context context, @Nullable List<ArchivesListPage.Node> list) {
            super(context, list);
        }

        @Override
        public DeptViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 clickListener2) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_select_dpt_item, parent, false);

            return new DeptViewHolder(rootView, listener, clickListener2);
        }

        @Override
        public void setData(List<ArchivesListPage.Node> list, Object... objs) {
            this.dataList = list;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(DeptViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The first node's header row is hidden.
            if (position == 0) {
                holder.mHeaderLayout.setVisibility(View.GONE);
            } else {
                holder.mHeaderLayout.setVisibility(View.VISIBLE);
            }
        }

        public List<ContactPersonBean> getSelectedList() {
            return selectedList;
        }


        /**
         * Matches by user id, not object identity, so a cached bean and a reply bean for the same
         * user count as the same person.
         */
        public boolean has(ContactPersonBean selectedPersonbean) {
            boolean hasPerson = false;
            if (selectedList != null) {
                Iterator<ContactPersonBean> iterator = selectedList.iterator();
                while (iterator.hasNext()) {
                    ContactPersonBean personBean = iterator.next();
                    if (selectedPersonbean.getUserId().equals(personBean.getUserId())) {
                        return true;
                    }
                }
            }
            return hasPerson;
        }

        /**
         * Keeps at most one person: the list is cleared before each add, so picking A and then B
         * leaves [B].
         */
        public void addSelectedPersonbean(ContactPersonBean selectedPersonbean) {
            if (selectedList == null) {
                selectedList = new ArrayList<>();
                selectedList.add(selectedPersonbean);
            } else {
                selectedList.clear();
                selectedList.add(selectedPersonbean);
            }
        }

        /**
         * Removes the first entry with the same user id. The loop breaks right after remove, so
         * the iterator is not advanced after the list has changed.
         */
        public void removePersonBean(ContactPersonBean selectedPersonbean) {
            if (selectedList != null && has(selectedPersonbean)) {
                Iterator<ContactPersonBean> iterator = selectedList.iterator();
                while (iterator.hasNext()) {
                    ContactPersonBean personBean = iterator.next();
                    if (personBean.getUserId().equals(selectedPersonbean.getUserId())) {
                        selectedList.remove(personBean);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Lists one department's people. Item clicks are handled through the listener that
     * DeptViewHolder sets on it.
     */
    private final class PepoleAdapter extends BaseRecyclerViewAdapter<ContactPersonBean, PepoleViewHolder> {
        public PepoleAdapter(Context context, @Nullable List<ContactPersonBean> list) {
            super(context, list);
        }

        @Override
        public PepoleViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 clickListener2) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_select_persion_item, parent, false);
            return new PepoleViewHolder(rootView, listener, clickListener2);
        }
    }


}
