/*
 * Shows the full detail page of one approval item and lets the user act on it. The item comes from
 * one of four lists, and a startFragment overload records which one as a type code from 0 to 3.
 * onAttach reads the type and the matching bean into fields that the rest of the fragment uses.
 * Every request goes through a JsonLoader whose callback is this fragment, so each response comes
 * back to doThingsByJsonOk or doThingsByJsonFail and is told apart only by its integer request
 * code. The process-status response drives the page: it fills the timeline, sends one remark
 * request per timeline row with the row index as request code, asks for the form columns, and
 * builds the action buttons. Those buttons commit, end, transfer or hang up the process, and each
 * of those responses closes the page.
 */
package com.ralbelio.cloudoa.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.Util;
import com.ralbelio.base.utils.VTTimeUtil;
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
import com.ralbelio.cloudoa.data.CarbonUserBean;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.data.DepartmentBean;
import com.ralbelio.cloudoa.data.SignatureInfoBean;
import com.ralbelio.cloudoa.data.approval.ApprovalCheckBean;
import com.ralbelio.cloudoa.data.approval.ApprovalCopyToBean;
import com.ralbelio.cloudoa.data.approval.ApprovalMyCommitBean;
import com.ralbelio.cloudoa.data.approval.ApprovalTodoBean;
import com.ralbelio.cloudoa.data.approval.AttachmentBean;
import com.ralbelio.cloudoa.data.approval.ColsBean;
import com.ralbelio.cloudoa.data.approval.SignerBean;
import com.ralbelio.cloudoa.data.approval.dt.ApprovalDetailsColsBean;
import com.ralbelio.cloudoa.data.approval.dt.ApprovalTodoDetailsBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.DensityUtils;
import com.ralbelio.cloudoa.widget.ArchivesListPage;
import com.ralbelio.encrypt.MD5;
import com.ralbelio.tim.utils.DensityUtil;

import java.io.File;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.type.TypeReference;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Fragment that keeps most of its state in instance fields filled as responses arrive. Any code
 * that reads progressResultData, mainBean or the remark list has to run after the response that
 * sets it.
 */
public class NewsApprovalDetailsFragment extends BaseFragment {

    /**
     * Opens the details for an item waiting on the current user (type 0). Only this type makes
     * onAttach fill taskId, processInstanceId and businessId, and the commit, end, hang-up and
     * transfer requests send those values.
     */
    public static void startFragment(@NonNull BaseFragment currFragment, @NonNull ApprovalTodoBean todoBean) {
        NewsApprovalDetailsFragment fragment = new NewsApprovalDetailsFragment();
        // The keys "type" and "data" must match the ones onAttach reads back. The bean is passed
        // as a Serializable under "data".
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        bundle.putSerializable("data", todoBean);
        fragment.setArguments(bundle);
        currFragment.replaceChildContainer(fragment);
    }

    /**
     * Opens the details for an item the current user submitted (type 1). When the server sends no
     * buttons, only this type can get the local withdraw and delete buttons in createDownPageView,
     * because that branch checks approvalMyCommitBean.
     */
    public static void startFragment(@NonNull BaseFragment currFragment, @NonNull ApprovalMyCommitBean todoBean) {
        NewsApprovalDetailsFragment fragment = new NewsApprovalDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putSerializable("data", todoBean);
        fragment.setArguments(bundle);
        currFragment.replaceChildContainer(fragment);
    }

    /**
     * Opens the details for an item from the checked list (type 2). onAttach keeps only the bean
     * and its process key, so the detail requests use the bean's business id.
     */
    public static void startFragment(@NonNull BaseFragment currFragment, @NonNull ApprovalCheckBean todoBean) {
        NewsApprovalDetailsFragment fragment = new NewsApprovalDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putSerializable("data", todoBean);
        fragment.setArguments(bundle);
        currFragment.replaceChildContainer(fragment);
    }

    /**
     * Opens the details for an item copied to the current user (type 3). Like types 1 and 2, it
     * loads status by process key and business id rather than by task.
     */
    public static void startFragment(@NonNull BaseFragment currFragment, @NonNull ApprovalCopyToBean todoBean) {
        NewsApprovalDetailsFragment fragment = new NewsApprovalDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 3);
        bundle.putSerializable("data", todoBean);
        fragment.setArguments(bundle);
        currFragment.replaceChildContainer(fragment);
    }
    /**
     * Turns the arguments into fields before any view work runs. Each type stores exactly one
     * bean, so only one of the four bean fields is non-null, and later code picks the type by
     * checking which bean exists. The cast assumes "data" holds the bean class that matches
     * "type". A missing bundle or a type outside 0 to 3 closes the page, and currentType then
     * stays at its initial -1.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle == null) {
            closePage();
        } else {
            currentType = bundle.getInt("type");
            if (currentType == 0) {
                approvalTodoBean = (ApprovalTodoBean) bundle.getSerializable("data");
                taskId = approvalTodoBean.getTaskId();
                processInstanceId = approvalTodoBean.getProcessInstanceId();
                businessId = approvalTodoBean.getBusinessId();
                processKey = approvalTodoBean.getProcessKey();
            } else if (currentType == 1) {
                approvalMyCommitBean = (ApprovalMyCommitBean) bundle.getSerializable("data");
                // The other three types store only processKey, which initContent uses to decide
                // whether the history link is visible.
                processKey = approvalMyCommitBean.getProcessKey();
            } else if (currentType == 2) {
                approvalCheckBean = (ApprovalCheckBean) bundle.getSerializable("data");
                processKey = approvalCheckBean.getProcesskey();
            } else if (currentType == 3) {
                approvalCopyToBean = (ApprovalCopyToBean) bundle.getSerializable("data");
                processKey = approvalCopyToBean.getProcesskey();
            } else {
                closePage();
            }
        }
    }
    /**
     * Inflates the page layout with no parent. The base fragment then uses the returned view as
     * contentView, which findViews searches.
     */
    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_approval_detials_new, null);
    }

    /**
     * Caches every view the other methods touch. The bottom button bar starts hidden and
     * createDownPageView shows it only once buttons are known.
     */
    @Override
    public void findViews() {
        mTvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        tv_histories = (TextView) contentView.findViewById(R.id.tv_histories);
        tv_shenpiState = (TextView) contentView.findViewById(R.id.tv_shenpiState);
        mCreateTextView = (TextView) contentView.findViewById(R.id.tv_approval_create);
        mColsLinearLayout = (LinearLayout) contentView.findViewById(R.id.ll_sub_cols);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        rv_copyUser = (RecyclerView) contentView.findViewById(R.id.rv_copyUser);
        // Turns off nested scrolling on the timeline list so it does not handle scroll gestures on
        // its own.
        mRecyclerView.setNestedScrollingEnabled(false);
        ll_btns_container = (LinearLayout) contentView.findViewById(R.id.ll_btns_container);
        ll_bottomView = (LinearLayout) contentView.findViewById(R.id.ll_bottomView);
        ll_copy = (LinearLayout) contentView.findViewById(R.id.ll_copy);
        ll_bottomView.setVisibility(View.GONE);
        ll_approval_option = (LinearLayout) contentView.findViewById(R.id.ll_approval_option);
    }

    /**
     * Picks the header title from the type. Type 0 appends the item's business name and adjusts
     * the title margin; type 3 and any other value use the last fixed title.
     */
    @Override
    public void initHeader() {
        if (currentType == 0) {
            header.setTitle("待我审批" + " - " + approvalTodoBean.getBusinessName());
            header.setTitleMargin();
        } else if (currentType == 1) {
            header.setTitle("我的申请详情");
        } else if (currentType == 2) {
            header.setTitle("我的审核");
        } else {
            header.setTitle("审批详情");
        }

    }

    /**
     * Creates the empty timeline adapter and the shared JsonLoader, then fills the summary fields
     * from whichever bean onAttach stored and starts the first requests. The status request and
     * the CC-user request both go out here, so their responses can arrive in either order. Type 0
     * loads status by process instance and task; every other type loads it by business id. Both
     * use REQ_CODE_DEAL_PROGRESS, so one handler branch serves both.
     */
    @Override
    public void initContent() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with no items; createDownPageView gives it the timeline rows when the
        // status response arrives.
        adAdapter = new ADAdapter(mContext, null);
        mRecyclerView.setAdapter(adAdapter);
        // Passing this as the callback routes every response from mJsonLoader to doThingsByJsonOk
        // or doThingsByJsonFail.
        mJsonLoader = new JsonLoader(mContext, this);
        if (currentType == 0) {
            if (approvalTodoBean != null) {
                mTvTitle.setText(approvalTodoBean.getCreateUser() + "的" + approvalTodoBean.getBusinessName());
                String startTime = approvalTodoBean.getStartTime();
                // Drops the last three characters of the start time, which removes the seconds
                // from a value ending in ":ss"; for example "09:15:30" becomes "09:15". The string
                // must have at least three characters.
                mCreateTextView.setText(startTime.substring(0, startTime.length() - 3));
                String statuscode = approvalTodoBean.getStatus();
                // The text starts as a fixed one-character prefix plus the status text. Code "0"
                // then replaces it with the bare status text and yellow; "1" keeps the prefix in
                // green, "2" in violet, and any other code in red.
                tv_shenpiState.setText("已" + approvalTodoBean.getStatustext());
                if (statuscode.equals("0")) {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.yellow02));
                    tv_shenpiState.setText(approvalTodoBean.getStatustext());
                } else if (statuscode.equals("1")) {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.green));
                } else if (statuscode.equals("2")) {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.violet01));
                } else {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.red02));
                }
                getProcessStatus(approvalTodoBean.getProcessKey(), approvalTodoBean.getProcessInstanceId(), approvalTodoBean.getTaskId());
                getCCUserList(approvalTodoBean.getBusinessId());
            } else {
                closePage();
            }
        } else {
            // Types 1 to 3 are told apart by which bean is non-null, checked in the order
            // my-commit, checked, copied-to. The same status colouring as type 0 is repeated for
            // each.
            if (approvalMyCommitBean != null) {
                mTvTitle.setText("我的" + approvalMyCommitBean.getProcessname() +"申请");
                String startTime = approvalMyCommitBean.getStartTime();
                mCreateTextView.setText(startTime.substring(0, startTime.length() - 3));
                String statuscode = approvalMyCommitBean.getStatus();
                tv_shenpiState.setText("已" + approvalMyCommitBean.getStatustext());
                if (statuscode.equals("0")) {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.yellow02));
                    tv_shenpiState.setText(approvalMyCommitBean.getStatustext());
                } else if (statuscode.equals("1")) {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.green));
                } else if (statuscode.equals("2")) {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.violet01));
                } else {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.red02));
                }
                // Submitted, checked and copied-to items load status by process key and business
                // id, because onAttach stored no task or process instance for them.
                getProcessStatus2(approvalMyCommitBean.getProcessKey(), approvalMyCommitBean.getBusinessId());
                getCCUserList(approvalMyCommitBean.getBusinessId());
            } else if (approvalCheckBean != null) {
                mTvTitle.setText(approvalCheckBean.getUsername() + "的" + approvalCheckBean.getProcessname());
                String starttime = approvalCheckBean.getStarttime();
                mCreateTextView.setText(starttime.substring(0, starttime.length() - 3));
                String statuscode = approvalCheckBean.getStatus();
                tv_shenpiState.setText("已" + approvalCheckBean.getStatustext());
                if (statuscode.equals("0")) {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.yellow02));
                    tv_shenpiState.setText(approvalCheckBean.getStatustext());
                } else if (statuscode.equals("1")) {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.green));
                } else if (statuscode.equals("2")) {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.violet01));
                } else {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.red02));
                }
                getProcessStatus2(approvalCheckBean.getProcesskey(), approvalCheckBean.getBusinessid());
                getCCUserList(approvalCheckBean.getBusinessid());
            } else if (approvalCopyToBean != null) {
                mTvTitle.setText(approvalCopyToBean.getStartuser() + "的" + approvalCopyToBean.getProcessname());
                String starttime = approvalCopyToBean.getStarttime();
                mCreateTextView.setText(starttime.substring(0, starttime.length() - 3));
                String statuscode = approvalCopyToBean.getStatus();
                tv_shenpiState.setText("已" + approvalCopyToBean.getStatustext());
                if (statuscode.equals("0")) {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.yellow02));
                    tv_shenpiState.setText(approvalCopyToBean.getStatustext());
                } else if (statuscode.equals("1")) {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.green));
                } else if (statuscode.equals("2")) {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.violet01));
                } else {
                    tv_shenpiState.setTextColor(ContextCompat.getColor(mContext,R.color.red02));
                }
                getProcessStatus2(approvalCopyToBean.getProcesskey(), approvalCopyToBean.getBusinessid());
                getCCUserList(approvalCopyToBean.getBusinessid());
            } else {
                // Reached when no bean was stored, for example when the type was valid but the
                // cast bean is null.
                closePage();
            }

        }
        // The history link shows only for the process keys "leave", "overtime" and "goOut". Even
        // when visible, it does nothing until the column response has set beQueryId and
        // beQueryName.
        if (TextUtils.isEmpty(processKey)) {
            tv_histories.setVisibility(View.GONE);
        } else if (processKey.equals("leave") || processKey.equals("overtime") || processKey.equals("goOut")) {
            tv_histories.setVisibility(View.VISIBLE);
        } else {
            tv_histories.setVisibility(View.GONE);
        }
    }
    /**
     * Only the history link needs a listener here; the action buttons get theirs in addMenuClick
     * when they are built.
     */
    @Override
    public void setListener() {
        tv_histories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three values must be non-empty. beQueryId and beQueryName are null before
                // the REQ_CODE_COLS response and "" when that response lacked a main table, and in
                // both cases the click is ignored.
                if (!TextUtils.isEmpty(beQueryId) && !TextUtils.isEmpty(processKey) && !TextUtils.isEmpty(beQueryName)) {
                    BaseFragment fragment = (BaseFragment) FragmentFactory.getInstance().createFragment(LeaveHistoryFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("processKey", processKey);
                    bundle.putString("beQueryId", beQueryId);
                    bundle.putString("beQueryName", beQueryName);
                    fragment.setArguments(bundle);
                    // Hands the query to LeaveHistoryFragment through its arguments under the keys
                    // it reads.
                    replaceChildContainer(fragment, true);
                }
            }
        });
    }



    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Shortcut that tags the request with REQ_CODE_COLS. Its response fills the upper form and the
     * history query fields.
     */
    private void getTableCols(String key, String processNodeId, String bussid, String taskId) {
        getTableCols(REQ_CODE_COLS, key, processNodeId, bussid, taskId);
    }

    /**
     * Posts the common-details request with the caller's request code. A row index from
     * createDownPageView reaches the default branch of doThingsByJsonOk only while it differs from
     * every named code (100 to 114, 1010 and 1011). All responses are parsed as
     * ApprovalDetailsColsBean whatever the code.
     */
    private void getTableCols(int requestFrom, String key, String processNodeId, String bussid, String taskId) {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.APPROVAL_PROCESS_COMMON_DETAILS_URL;
        HashMap<String, String> params = new HashMap<>();
        params.put("processKey", key);
        params.put("processNodeId", processNodeId);
        params.put("bussId", bussid);
        params.put("taskId", taskId);
        rv.requestDataMap = params;
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ApprovalDetailsColsBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, requestFrom);
    }

    private void getApprovalRemarkInfo(int requestFrom, String processNodeId, String taskId) {
        if (currentType == 0) {
            if (approvalTodoBean != null) {
                getTableCols(
                        requestFrom,
                        approvalTodoBean.getProcessKey(),
                        processNodeId,
                        approvalTodoBean.getBusinessId(),
                        taskId
                );
            }
        } else {
            if (approvalMyCommitBean != null) {
                getTableCols(
                        requestFrom,
                        approvalMyCommitBean.getProcessKey(),
                        processNodeId,
                        approvalMyCommitBean.getBusinessId(),
                        taskId
                );
            } else {
                if (approvalCheckBean != null) {
                    getTableCols(
                            requestFrom,
                            approvalCheckBean.getProcesskey(),
                            processNodeId,
                            approvalCheckBean.getBusinessid(),
                            taskId
                    );
                } else {
                    if (approvalCopyToBean != null) {
                        getTableCols(
                                requestFrom,
                                approvalCopyToBean.getProcesskey(),
                                processNodeId,
                                approvalCopyToBean.getBusinessid(),
                                taskId
                        );
                    }
                }
            }
        }
    }

    private void getProcessStatus(String key, String processInstanceId, String taskId) {
        showWaitDialog();
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.APPROVAL_TODO_DETAILS;
        HashMap<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("processInstanceId", processInstanceId);
        params.put("taskId", taskId);
        rv.requestDataMap = params;
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ApprovalTodoDetailsBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_DEAL_PROGRESS);
    }

    /**
     * Status request for the other three types, keyed by process key and business id. Both status
     * requests parse into ApprovalTodoDetailsBean, so the handler does not need to know which one
     * was sent.
     */
    private void getProcessStatus2(String key, String busid) {
        showWaitDialog();
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.APPROVAL_DETAILS_2;
        HashMap<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("bussId", busid);
        rv.requestDataMap = params;
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ApprovalTodoDetailsBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_DEAL_PROGRESS);
    }

    /**
     * Loads the seal images, but only when the status response has isSeal equal to 1. The result
     * is kept in imgResultData, and generateCommitObj sends the first entry's path as "seal".
     */
    private void getSignerImg() {
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_GET_SINGER_IMG;
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ArrayList<SignerBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQUEST_CODE_SIGNER_IMG);
    }

    /**
     * Any failed request closes the wait dialog whatever its request code, so a failed status or
     * column request does not leave the page blocked.
     */
    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
    }

    /**
     * Central dispatcher for every response. Each case casts re_data to the type given by the
     * TypeReference of the request that used that code, so the two must be kept in step when
     * either changes. Any code not named here is treated as a timeline row index.
     */
    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        switch (reqcode) {
            case REQ_CODE_DEAL_PROGRESS:
                // When a timeline exists, this response does not hide the wait dialog. The dialog
                // stays up through the follow-up getTableCols request and is hidden in the
                // REQ_CODE_COLS case or in doThingsByJsonFail.
                VitoJsonTemplateBean<ApprovalTodoDetailsBean> progressResult = (VitoJsonTemplateBean<ApprovalTodoDetailsBean>) re_data;
                // Stores the status result before anything else, because generateCommitObj and the
                // button listeners read progressResultData later.
                this.progressResultData = progressResult.getData();
                createDownPageView(progressResultData);
                // Signing with a seal needs the seal images, so they are fetched alongside the
                // page data.
                if (1 == progressResultData.getIsSeal()) {//判断签章
                    getSignerImg();
                }
                if (progressResultData.getViews() != null && !progressResultData.getViews().isEmpty()) {
                    // The main form columns are requested with the node and task of the first
                    // timeline row, which is the submission step.
                    ApprovalTodoDetailsBean.ViewBean viewBean = progressResultData.getViews().get(0);
                    if (currentType == 0) {
                        if (approvalTodoBean != null) {
                            getTableCols(approvalTodoBean.getProcessKey(), viewBean.getProcessnodeid(), approvalTodoBean.getBusinessId(), viewBean.getTaskid());
                        }
                    } else {
                        if (approvalMyCommitBean != null) {
                            getTableCols(approvalMyCommitBean.getProcessKey(), viewBean.getProcessnodeid(), approvalMyCommitBean.getBusinessId(), viewBean.getTaskid());
                        } else {
                            if (approvalCheckBean != null) {
                                getTableCols(approvalCheckBean.getProcesskey(), viewBean.getProcessnodeid(), approvalCheckBean.getBusinessid(), viewBean.getTaskid());
                            } else {
                                if (approvalCopyToBean != null) {
                                    getTableCols(approvalCopyToBean.getProcesskey(), viewBean.getProcessnodeid(), approvalCopyToBean.getBusinessid(), viewBean.getTaskid());
                                }
                            }
                        }
                    }
                } else {
                    hideWaitDialog();
                }
                break;
            // Main form columns have arrived. This is where the wait dialog opened by the status
            // request is finally closed when a timeline exists.
            case REQ_CODE_COLS:
                hideWaitDialog();
                VitoJsonTemplateBean<ApprovalDetailsColsBean> re_data2 = (VitoJsonTemplateBean<ApprovalDetailsColsBean>) re_data;
                ApprovalDetailsColsBean data1 = re_data2.getData();
                try {
                    // The person behind the history link is the user of the first main table's
                    // tab. If the main list is empty or any part is null, the exception resets
                    // both values to "", which keeps the history click inactive.
                    beQueryId = data1.getMain().get(0).getTab().getUserid();
                    beQueryName = data1.getMain().get(0).getTab().getUsername();
                } catch (Exception e) {
                    e.printStackTrace();
                    beQueryId = "";
                    beQueryName = "";
                }
                createUpPageView((VitoJsonTemplateBean<ApprovalDetailsColsBean>) re_data);
                break;
            // Commit, end, transfer and both hang-up requests share one ending: close the dialog,
            // toast the server message or a fixed default, and close the page.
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
            // Withdraw and delete are sent without a wait dialog, so this branch does not hide
            // one. Like the actions above, it closes the page.
            case REQ_CODE_CALL://撤回成功
            case REQ_CODE_DELETE://删除成功
                VitoJsonTemplateBean<String> reData3 = (VitoJsonTemplateBean<String>) re_data;
                String msg3 = reData3.getMsg();
                if (TextUtils.isEmpty(msg3)) {
                    msg3 = "提交成功";
                }
                ToastShow.toastShort(msg3);
                closePage();
                break;
            // The archive response shows its message but keeps the page open.
            case REQ_CODE_ACH://保存成功
                VitoJsonTemplateBean<String> reData2 = (VitoJsonTemplateBean<String>) re_data;
                String msg2 = reData2.getMsg();
                if (TextUtils.isEmpty(msg2)) {
                    msg2 = "提交成功";
                }
                ToastShow.toastShort(msg2);
                break;
            // The copied-to section is hidden when the list is null or empty. Otherwise the users
            // are shown in a four-column grid through a local ItemListAdapter, separate from the
            // adAdapter field.
            case REQ_CODE_CC_USER:
                VitoJsonTemplateBean<ArrayList<CarbonUserBean>> re_data1 = (VitoJsonTemplateBean<ArrayList<CarbonUserBean>>) re_data;
                ArrayList<CarbonUserBean> userBeans = re_data1.getData();
                if (userBeans == null || userBeans.size() == 0) {
                    ll_copy.setVisibility(View.GONE);
                } else {
                    rv_copyUser.setLayoutManager(new GridLayoutManager(mContext, 4));
                    ItemListAdapter adAdapter = new ItemListAdapter(mContext, userBeans);
                    rv_copyUser.setAdapter(adAdapter);
                    ll_copy.setVisibility(View.VISIBLE);
                }
                break;
            // Department list for the transfer selector. convertList flattens it into the node
            // list that DeptAdapter shows, and the title is set only while the selector dialog is
            // still open. The people of the first node are requested next, so people arrive after
            // departments.
            case REQEUST_CODE_DPET:
                Log.i(TAG, "获取到部门信息");
                VitoJsonTemplateBean<ArrayList<DepartmentBean>> result = (VitoJsonTemplateBean<ArrayList<DepartmentBean>>) re_data;
                List<DepartmentBean> deptList = result.getData();
                if (deptList != null && deptList.size() > 0) {
                    nodeList = ArchivesListPage.convertList(deptList);
                    if (nodeList.size() > 0) {
                        if (materialDialog != null) {
                            mDeptTitle.setText(nodeList.get(0).getName());
                        }
                    }
                    getPeople(NewsApprovalDetailsFragment.this, nodeList.get(0).getId());
                    if (deptAdapter != null) {
                        deptAdapter.setData(nodeList);
                    }
                } else {
                    // An empty department list clears the adapter, and no people request is sent.
                    if (deptAdapter != null) {
                        deptAdapter.setData(null);
                    }
                }
                break;
            // People for the selector, used only while the dialog is open. For each department
            // node, a person is taken from ContactController's fast search map, but only if it
            // exists there and its first parent id equals the node id. For example, a person whose
            // cached pIds start with D2 lands only in node D2. The cached bean takes the
            // dept-manager flag from the response, and nodes with no match get an empty list.
            case REQUEST_CODE_PEPOLE:
                Log.i(TAG, "获取到人员信息");
                if (materialDialog != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>> resultData = (VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>) re_data;
                    ArrayList<ContactPersonBean> rawPepoleList = resultData.getData().getRows();
                    if (rawPepoleList != null && !rawPepoleList.isEmpty()) {
                        for (ArchivesListPage.Node node : nodeList) {
                            ArrayList<ContactPersonBean> currentPersonList = new ArrayList<>();
                            for (ContactPersonBean contactPersonBean : rawPepoleList) {
                                ContactPersonBean beanInCache = ContactController.getInstance().getFastSearchMap().get(contactPersonBean.getUserId());
                                if (beanInCache == null) {
                                    continue;
                                }
                                if (beanInCache.getpIds() != null && beanInCache.getpIds().size() > 0 && beanInCache.getpIds().get(0).equals(node.getId())) {
                                    beanInCache.setDeptManager(contactPersonBean.getDeptManager());
                                    currentPersonList.add(beanInCache);
                                }
                            }
                            node.setPepoleList(currentPersonList);
                        }
                        // Logs each node after the people have been assigned to it.
                        for (ArchivesListPage.Node node : nodeList) {
                            Log.i("tag", node.toString());
                        }
                        if (deptAdapter != null) {
                            deptAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // The seal images are only stored here; they are used when the user commits.
            case REQUEST_CODE_SIGNER_IMG:
                VitoJsonTemplateBean<ArrayList<SignerBean>> signerImgResult = (VitoJsonTemplateBean<ArrayList<SignerBean>>) re_data;
                imgResultData = signerImgResult.getData();
                break;
            // Signature check for an item that needs a signature. A total of 0 opens the sign
            // dialog in create mode, and any other total opens it in verify mode. After the dialog
            // returns RESULT_OK with VERIFICATIONSUCCEED, the string it returns becomes
            // mFile_path_url, sent as "sign", and the item is committed with a fixed action label.
            case ISHAVESIGNINFO:
                VitoJsonTemplateBean<SignatureInfoBean> sign = (VitoJsonTemplateBean<SignatureInfoBean>) re_data;
                BaseFragment fragment = (BaseFragment) FragmentFactory.getInstance().createFragment(SignDialogFragment.class);
                Bundle bundle = new Bundle();
                if (sign.getData().getTotal() == 0) {
                    bundle.putBoolean("isCreateSign", true);
                } else {
                    bundle.putBoolean("isCreateSign", false);
                }
                fragment.setArguments(bundle);
                fragment.setCustomFragmentBackListener(VERIFICATIONSUCCEED, new ICustomFragmentBackListener() {
                    @Override
                    public void OnFragmentBackDataEvent(int reqCode, int resultCode, Object data) {
                        if (resultCode == Activity.RESULT_OK && reqCode == VERIFICATIONSUCCEED) {
                            mFile_path_url = (String) data;
                            agree("同意");
                        }
                    }
                });
                replaceChildContainer(fragment, true);
                hideWaitDialog();
                break;
            // Any other code is a timeline row index sent by createDownPageView. Row 0 is always
            // stored as null, so the submission step never shows a remark. Other rows store the
            // first sub table of their response, or null when there is none.
            default:
                VitoJsonTemplateBean<ApprovalDetailsColsBean> remarkData = (VitoJsonTemplateBean<ApprovalDetailsColsBean>) re_data;
                ApprovalDetailsColsBean data = remarkData.getData();
                List<ApprovalDetailsColsBean.MainBean> subs = data.getSubs();
                if (approvalRemarkInfoList == null) {
                    approvalRemarkInfoList = new ArrayList<>();
                }
                while (approvalRemarkInfoList.size() <= reqcode) {
                    approvalRemarkInfoList.add(null);
                }
                if (reqcode == 0) {
                    approvalRemarkInfoList.set(0, null);
                } else {
                    if (subs == null || subs.isEmpty()) {
                        // The list is padded with nulls up to the row index, so each response is
                        // stored at its own row index whatever order the responses arrive in.
                        approvalRemarkInfoList.set(reqcode, null);
                    } else {
                        approvalRemarkInfoList.set(reqcode, subs.get(0));
                    }
                }
                // Each response hands the whole list to the adapter, which redraws every row, so
                // rows whose remark has not arrived yet show empty remarks.
                this.adAdapter.setRemarkInfo(approvalRemarkInfoList);
                break;
        }
    }

    /**
     * Exactly one of the four item beans is set, chosen by the type in onAttach. Later methods
     * test them in a fixed order to find it.
     */
    private ApprovalMyCommitBean approvalMyCommitBean;
    private ApprovalTodoBean approvalTodoBean;
    private ApprovalCheckBean approvalCheckBean;
    private ApprovalCopyToBean approvalCopyToBean;
    /**
     * User id and name for the leave-history query, filled from the main table of the
     * REQ_CODE_COLS response.
     */
    private String beQueryId;
    private String beQueryName;
    /**
     * Process key of the item, used to show or hide the history link and passed on to the history
     * page.
     */
    private String processKey;
    private TextView mTvTitle;
    private TextView tv_histories;
    private TextView tv_shenpiState;
    private TextView mCreateTextView;
    private LinearLayout mColsLinearLayout;
    private RecyclerView mRecyclerView;
    private LinearLayout ll_btns_container;
    private LinearLayout ll_bottomView;
    private RecyclerView rv_copyUser;
    private LinearLayout ll_copy;
    /**
     * Timeline adapter, created in initContent and fed by createDownPageView and the remark
     * responses.
     */
    private ADAdapter adAdapter;
    private JsonLoader mJsonLoader;
    /**
     * -1 until onAttach reads a type from 0 to 3.
     */
    private int currentType = -1;
    /**
     * Remark per timeline row, indexed by row position and padded with nulls so it stays aligned
     * with the adapter's rows.
     */
    private List<ApprovalDetailsColsBean.MainBean> approvalRemarkInfoList;
    /**
     * Non-null only while the transfer selector is open. The department and people handlers check
     * it to drop responses that arrive after the dialog is closed.
     */
    private MaterialDialog materialDialog;
    /**
     * Cleared when the selector is dismissed, so view-holder callbacks and handlers test it before
     * use.
     */
    private DeptAdapter deptAdapter;
    /**
     * Request codes that route responses in doThingsByJsonOk. Timeline row indices share the same
     * int space and must not equal any of these values.
     */
    private static final int REQEUST_CODE_DPET = 112;
    private static final int REQUEST_CODE_PEPOLE = 113;
    private static final int REQ_CODE_COLS = 102;
    private static final int REQ_CODE_DEAL_PROGRESS = 100;
    private static final int REQ_CODE_HANG_UP = 103;
    private static final int REQ_CODE_HANG_UP_callback = 104;
    private static final int REQ_CODE_TRANSFER = 105;
    private static final int REQ_CODE_COMMIT = 106;
    private static final int REQ_CODE_END = 107;
    private static final int REQ_CODE_CALL = 108;
    private static final int REQ_CODE_DELETE = 109;
    private static final int REQ_CODE_ACH = 110;
    private static final int REQ_CODE_CC_USER = 111;

    private static final String UUID = java.util.UUID.randomUUID().toString();
    private String processInstanceId;
    private String businessId;
    private TextView tv_btn;
    /**
     * Seal images from REQUEST_CODE_SIGNER_IMG; only the first entry's path is sent.
     */
    private ArrayList<SignerBean> imgResultData;
    private static final int REQUEST_CODE_SIGNER_IMG = 114;
    private RecyclerView recyclerView;
    private FrameLayout mLoadingView;
    private ProgressBar progressBar;
    private TextView mDeptTitle;
    /**
     * Departments flattened in tree order, where levelId gives the depth. A node's subtree is the
     * run of following nodes with a larger levelId.
     */
    private List<ArchivesListPage.Node> nodeList;
    private List<ContactPersonBean> selectedList;
    /**
     * Signature path returned by the sign dialog, sent as "sign" in the commit payload. It stays
     * null when no signing step took place.
     */
    private String mFile_path_url;//签章路径
    private String taskId;
    /**
     * Handle of the running attachment download. While it is non-null, another download request
     * only shows a toast.
     */
    private Callback.Cancelable cancelable;

    /**
     * First main table of the form. The file-click listeners read its attachment map, including
     * those built for sub-table rows.
     */
    private ApprovalDetailsColsBean.MainBean mainBean;
    /**
     * Request code of the signature check and the reply code expected back from the sign dialog.
     */
    private static final int ISHAVESIGNINFO = 1010;
    private static final int VERIFICATIONSUCCEED = 1011;
    private ImageView iv_signIcon;
    /**
     * Latest status response, read by generateCommitObj (sub-table key, seal flag) and by the
     * assign button (isSign).
     */
    private ApprovalTodoDetailsBean progressResultData;
    /**
     * Holds one input row per visible column of the first usbs table. Each row's tag is its column
     * bean, which generateCommitObj reads back.
     */
    private LinearLayout ll_approval_option;
    /**
     * Points at the input of the last inflated option row only; generateCommitObj reads every row
     * through ll_approval_option instead.
     */
    private EditText et_content;
    private String mUploadFileUrl;
    private BroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;
    /**
     * True once any server button's action id is "unHangUp". It greys out the assign, end and
     * transfer buttons, and their click handlers refuse with a toast.
     */
    boolean currnetHangup = false;

    /**
     * Grid adapter for the copied-to users, built only when that list is non-empty.
     */
    private class ItemListAdapter extends BaseRecyclerViewAdapter<CarbonUserBean, ItemListViewHolder> {

        public ItemListAdapter(Context context, @Nullable List<CarbonUserBean> list) {
            super(context, list);
        }

        @Override
        public ItemListViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener,
                OnItemClickListener2 listener2) {
            return new ItemListViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.adapter_copy_iteml, parent, false), listener, listener2);
        }

        @Override
        public void onBindViewHolder(ItemListViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }
    }

    private class ItemListViewHolder extends BaseViewHolder<CarbonUserBean> {
        private AvatarView avatar_view;
        private TextView tv_sub_name;

        public ItemListViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener,
                BaseRecyclerViewAdapter.OnItemClickListener2 listener2) {
            super(itemView, listener, listener2);
            avatar_view = (AvatarView) itemView.findViewById(R.id.avatar_view);
            tv_sub_name = (TextView) itemView.findViewById(R.id.tv_sub_name);
        }

        /**
         * Shows the user's name and avatar, falling back to the head_other drawable when
         * ContactAvatarUtil has no image to show.
         */
        @Override
        public void setData(CarbonUserBean data) {
            tv_sub_name.setText(data.getUserName());
            Drawable defDrawable = ContextCompat.getDrawable(mContext, R.drawable.head_other);
            ContactAvatarUtil.setAvatar(avatar_view, data.getUserId(), data.getUserName(), data.getUserImg(),
                    defDrawable);
        }
    }

    /**
     * Timeline adapter. Rows come from the status response, and remarkList is a parallel list by
     * position that fills in as remark responses arrive.
     */
    private static final class ADAdapter extends BaseRecyclerViewAdapter<ApprovalTodoDetailsBean.ViewBean, ADViewHolder> {
        private List<ApprovalDetailsColsBean.MainBean> remarkList;

        public ADAdapter(Context context, @Nullable List<ApprovalTodoDetailsBean.ViewBean> list) {
            super(context, list);
        }

        @Override
        public ADViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener,
                OnItemClickListener2 listener2) {
            return new ADViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.layout_approval_details_checker_item, parent, false),
                    listener, listener2);
        }

        /**
         * The last row hides its indicator, so the connector line stops at the final step.
         */
        @Override
        public void onBindViewHolder(ADViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (position == getItemCount() - 1) {
                holder.indicator_view.setVisibility(View.GONE);
            } else {
                holder.indicator_view.setVisibility(View.VISIBLE);
            }
            // An index past the end of the remark list is caught, and the finally block then
            // passes null, which clears the row's remark. Position 0 always gets null.
            if (remarkList != null) {
                ApprovalDetailsColsBean.MainBean mainBean = null;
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

        /**
         * Keeps the list it is given, not a copy, and redraws every row, so later changes to that
         * list show up on the next bind.
         */
        public void setRemarkInfo(List<ApprovalDetailsColsBean.MainBean> remarkInfoList) {
            this.remarkList = remarkInfoList;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the views of one timeline step: person, action, time, remark text, remark image and
     * signature image.
     */
    private static final class ADViewHolder extends BaseViewHolder<ApprovalTodoDetailsBean.ViewBean> {
        private AvatarView avatar;
        private TextView tv_nickname;
        private TextView tv_status;
        private TextView tv_time;
        private View indicator_view;
        private TextView tv_suggestion;
        private ImageView content_img;
        private ImageView content_signer;//签字图片

        public ADViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener,
                BaseRecyclerViewAdapter.OnItemClickListener2 listener2) {
            super(itemView, listener, listener2);
            avatar = (AvatarView) itemView.findViewById(R.id.avatar);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            indicator_view = itemView.findViewById(R.id.indicator_view);
            tv_suggestion = (TextView) itemView.findViewById(R.id.tv_suggestion);
            content_img = (ImageView) itemView.findViewById(R.id.content_img);
            content_img.setVisibility(View.GONE);
            content_signer = (ImageView) itemView.findViewById(R.id.content_signer);
            content_signer.setVisibility(View.VISIBLE);
        }

        /**
         * Fills the person, the action and a short time, then the signature image when the row has
         * one.
         */
        @Override
        public void setData(ApprovalTodoDetailsBean.ViewBean data) {
            ContactAvatarUtil.setAvatar(avatar, data.getUserid(), data.getUsername(), null, null);
            tv_nickname.setText(data.getUsername());
            tv_status.setText(data.getAction());
            String starttime = data.getStarttime();
            String dealtime = data.getDealtime();
            // Prefers starttime and falls back to dealtime. The time is parsed as "yyyy-MM-dd
            // HH:mm:ss" and shown as "M.dd HH:mm", so the year and seconds are dropped and the
            // month loses its leading zero. A parse failure leaves tv_time unchanged.
            if (starttime != null) {
                try {
                    long longTime = VTTimeUtil.getLongTime(starttime, "yyyy-MM-dd HH:mm:ss");
                    String strTime = VTTimeUtil.getStrTime(longTime, "M.dd HH:mm");
                    tv_time.setText(strTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                if (dealtime != null) {
                    try {
                        long longTime = VTTimeUtil.getLongTime(dealtime, "yyyy-MM-dd HH:mm:ss");
                        String strTime = VTTimeUtil.getStrTime(longTime, "M.dd HH:mm");
                        tv_time.setText(strTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    tv_time.setText("");
                }
            }
            if (TextUtils.isEmpty(data.getSign())) {
                content_signer.setVisibility(View.GONE);
            } else {
                content_signer.setVisibility(View.VISIBLE);
                // The host's last character is dropped before the sign path is appended, so a host
                // ending in "/" and a path starting with "/" join with one slash; for example host
                // "H/" and path "/s.png" give "H/s.png".
                Glide.with(itemView.getContext()).asBitmap().load(Comments.getHost().substring(0,Comments.getHost().length() - 1) + data.getSign()).into(content_signer);
            }

        }

        /**
         * Shows the remark of one row from the first data map of its table. A map with several
         * keys loads the "sign" key as an image and writes any other key as text, and the last
         * non-sign key met in the map's iteration order wins. A single-key map is either the
         * "sign" image or a text value. In every case the indicator's height is then set to cover
         * the remark.
         */
        public void setRemark(ApprovalDetailsColsBean.MainBean mainBean) {
            if (mainBean == null) {
                tv_suggestion.setText("");
                content_img.setVisibility(View.GONE);
                // With no remark, the indicator is sized to the text view alone, since the image
                // is hidden.
                indicator_view.getLayoutParams().height = tv_suggestion.getLayoutParams().height;
            } else {
                List<Map<String, String>> mapList = mainBean.getData();
                if (mapList != null && !mapList.isEmpty()) {
                    Map<String, String> stringStringMap = mapList.get(0);
                    if (stringStringMap == null) {//没有数据
                        tv_suggestion.setText("");
                        content_img.setVisibility(View.GONE);
                    } else {
                        // Text and image are cleared first so that a recycled row does not keep
                        // the previous row's remark when a key is missing.
                        if (stringStringMap.keySet().size() > 1) {//意见和签字都有
                            tv_suggestion.setText("");
                            content_img.setVisibility(View.GONE);
                            Set<String> stringSet = stringStringMap.keySet();
                            for (String key : stringSet) {
                                if ("sign".equals(key)) {//签字
                                    String sign = stringStringMap.get("sign");
                                    if (TextUtils.isEmpty(sign)) {
                                        content_img.setVisibility(View.GONE);
                                    } else {
                                        String baseUrl = Comments.getHost();//初始化签字背景图片
                                        String userImageUrl = sign;
                                        Uri uri = Uri.parse(baseUrl.substring(0,baseUrl.length() - 1) + userImageUrl);
                                        Glide.with(itemView.getContext()).asBitmap().load(uri).into(content_img);
                                        content_img.setVisibility(View.VISIBLE);
                                    }
                                } else {//意见
                                    String info = stringStringMap.get(key);
                                    tv_suggestion.setText(TextUtils.isEmpty(info) ? "":info);
                                }
                            }
                        } else {//只有签字和意见中的一个
                            if (stringStringMap.keySet().contains("sign")) {//只有签字
                                String sign = stringStringMap.get("sign");
                                if (TextUtils.isEmpty(sign)) {
                                    content_img.setVisibility(View.GONE);
                                } else {
                                    String baseUrl = Comments.getHost();//初始化签字背景图片
                                    String userImageUrl = sign;
                                    Uri uri = Uri.parse(baseUrl.substring(0,baseUrl.length() - 1) + userImageUrl);
                                    Glide.with(itemView.getContext()).asBitmap().load(uri).into(content_img);
                                    content_img.setVisibility(View.VISIBLE);
                                    tv_suggestion.setText("");
                                }
                            } else {//只有意见
                                content_img.setVisibility(View.GONE);
                                Collection<String> values = stringStringMap.values();
                                // A single non-sign key becomes the remark text whatever its name.
                                if (values != null && !values.isEmpty()) {
                                    String next = values.iterator().next();
                                    tv_suggestion.setText(next);
                                }else {
                                    tv_suggestion.setText("");
                                }
                            }
                        }
                    }
                } else {
                    tv_suggestion.setText("");
                    content_img.setVisibility(View.GONE);
                }
                // Sets the connector height to the text height plus the image height when the
                // image is visible. The new height is written into the existing layout params
                // without a requestLayout call here.
                indicator_view.getLayoutParams().height = tv_suggestion.getLayoutParams().height + (content_img.getVisibility() == View.VISIBLE ? content_img.getLayoutParams().height : 0);
            }
        }
    }

    /**
     * Builds the upper form from the first main table. Each non-hidden column with a non-empty
     * value becomes a key/value row appended to mColsLinearLayout, and then each row of the first
     * sub table follows under a numbered heading. Views are appended without clearing, so the
     * container is expected to be filled once per page. A response without main data leaves the
     * form empty.
     */
    private void createUpPageView(VitoJsonTemplateBean<ApprovalDetailsColsBean> re_data) {
        VitoJsonTemplateBean<ApprovalDetailsColsBean> colsBeanResult = re_data;
        ApprovalDetailsColsBean data = colsBeanResult.getData();
        // No main table means nothing to show, and the sub tables below are skipped as well.
        if (data == null || data.getMain() == null || data.getMain().isEmpty()) {
            //主表无数据
            return;
        }
        // Kept in a field because the file-click listeners read its attachment map when tapped.
        mainBean = data.getMain().get(0);
        List<ColsBean> mainBeanCols = mainBean.getCols();
        if (mainBeanCols == null || mainBeanCols.isEmpty()) {
            //主表没有内容，子表数据
        }else {
            for (final ColsBean colsBean : mainBeanCols) {
                // A main table with columns but no data returns from the whole method on the first
                // column, so the sub-table section below is skipped too.
                if (!(mainBean.getData() != null && !mainBean.getData().isEmpty())) {
                    return;
                }
                final Map<String, String> stringStringMap = mainBean.getData().get(0);
                if (!"hidden".equals(colsBean.getShowtype())) {//如果类型为hidden 就不显示
                    String content = stringStringMap.get(colsBean.getColname());//获取当前控件返回的数据
                    // Empty values add no row, so the form shows only filled fields.
                    if (!TextUtils.isEmpty(content)) {//数据为空的时候，不要插入到View中
                        View inflate = View.inflate(mContext, R.layout.shenpi_details_layout, null);
                        TextView tv_key = (TextView) inflate.findViewById(R.id.tv_key);
                        TextView tv_data = (TextView) inflate.findViewById(R.id.tv_data);
                        tv_key.setText(colsBean.getColnamech());
                        String s = stringStringMap.get(colsBean.getColname());
                        // Date-time columns drop their last three characters, the seconds; for
                        // example "10:20:30" shows as "10:20".
                        if (colsBean.getShowtype().equals("datetimebox")) {//类型为时间
                            tv_data.setText(s.substring(0, s.length() - 3));
                        } else {//其他情况
                            tv_data.setText(s);
                        }
                        // File columns are tinted and open the first attachment listed for that
                        // column name in mainBean's attachment map. A column with no attachments
                        // does nothing on tap.
                        if ("file".equals(colsBean.getShowtype())) {
                            //说明是文件
                            tv_data.setTextColor(ContextCompat.getColor(mContext,R.color.common_txt_color));
                            tv_data.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Map<String, List<AttachmentBean>> dataaddon = mainBean.getDataaddon();
                                    if (dataaddon != null && dataaddon.get(colsBean.getColname()) != null) {
                                        List<AttachmentBean> attachmentBeans = dataaddon.get(colsBean.getColname());
                                        if (attachmentBeans != null && !attachmentBeans.isEmpty()) {
                                            AttachmentBean attachmentBean = attachmentBeans.get(0);
                                            downloadFile(attachmentBean);
                                        }
                                    }
                                }
                            });
                        }
                        mColsLinearLayout.addView(inflate);
                    }
                }
            }
        }
        List<ApprovalDetailsColsBean.MainBean> subs = data.getSubs();
        if (subs!=null&&!subs.isEmpty()) {//有子表
            ApprovalDetailsColsBean.MainBean subMainBean = subs.get(0);
            if (subMainBean!=null&&subMainBean.getData()!=null) {
                // One heading per sub-table row, numbered from 1; the third row's heading ends in
                // "3". An empty row keeps its heading but gets no fields.
                for (int i = 0; i < subMainBean.getData().size(); i++) {
                    TextView textView = new TextView(mContext);
                    textView.setText("申请明细" + (i + 1));
                    textView.setTextColor(ContextCompat.getColor(mContext,R.color.txt_color_blue));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Margins are converted from dp, so the headings keep the same spacing on
                    // every screen density.
                    layoutParams.setMargins(DensityUtils.dppx(mContext,15), DensityUtils.dppx(mContext,5), DensityUtils.dppx(mContext,15), DensityUtils.dppx(mContext,5));
                    mColsLinearLayout.addView(textView, layoutParams);
                    Map<String, String> stringStringMap = subMainBean.getData().get(i);
                    if (stringStringMap == null || stringStringMap.isEmpty()) {
                        continue;
                    }
                    List<ColsBean> subCols = subMainBean.getCols();
                    // Sub-table fields follow the same hidden, empty and date-time rules as the
                    // main table.
                    for (final ColsBean colsBean : subCols) {
                        if (!"hidden".equals(colsBean.getShowtype())) {
                            String content = stringStringMap.get(colsBean.getColname());
                            if (!TextUtils.isEmpty(content)) {
                                View inflate = View.inflate(mContext, R.layout.shenpi_details_layout, null);
                                TextView tv_key = (TextView) inflate.findViewById(R.id.tv_key);
                                TextView tv_data = (TextView) inflate.findViewById(R.id.tv_data);
                                tv_key.setText(colsBean.getColnamech());
                                String s = stringStringMap.get(colsBean.getColname());
                                if (colsBean.getShowtype().equals("datetimebox")) {//去掉秒
                                    tv_data.setText(s.substring(0, s.length() - 3));
                                } else {
                                    tv_data.setText(s);
                                }
                                if ("file".equals(colsBean.getShowtype())) {
                                    //说明是文件
                                    tv_data.setTextColor(ContextCompat.getColor(mContext,R.color.common_txt_color));
                                    tv_data.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Sub-table attachments are looked up in the main
                                            // table's attachment map by column name.
                                            Map<String, List<AttachmentBean>> dataaddon = mainBean.getDataaddon();
                                            if (dataaddon != null && dataaddon.get(colsBean.getColname()) != null) {
                                                List<AttachmentBean> attachmentBeans = dataaddon.get(colsBean.getColname());
                                                if (attachmentBeans != null && !attachmentBeans.isEmpty()) {
                                                    AttachmentBean attachmentBean = attachmentBeans.get(0);
                                                    downloadFile(attachmentBean);
                                                }
                                            }
                                        }
                                    });
                                }
                                mColsLinearLayout.addView(inflate);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens an attachment, downloading it when needed. The file is stored in the Download folder
     * of external storage as the URL-encoded file name plus its extension, so a space in the name
     * becomes "+". A local copy whose MD5 matches the server's is opened directly. A copy that
     * does not match is deleted and downloaded again.
     */
    private void downloadFile(AttachmentBean attachmentBean) {
        if (attachmentBean != null) {
            String path = attachmentBean.getFileUrl();
            String attachmentFilePath;
            // One leading slash is stripped because the host is joined directly to the path; for
            // example "/files/a.pdf" and "files/a.pdf" both become host plus "files/a.pdf".
            if (path.startsWith("/")) {
                attachmentFilePath = Comments.getHost() + path.substring(1);
            } else {
                attachmentFilePath = Comments.getHost() + path;
            }
            String fileName = URLEncoder.encode(attachmentBean.getFileName());
            String suffix = attachmentBean.getFileExt();
            // Only one download may run at a time; while one is active the tap is answered with a
            // toast only.
            if (cancelable != null) {
                ToastShow.toastShort("正在下载附件");
            } else {
                File file = new File(Environment.getExternalStorageDirectory(), "Download" + File.separator + fileName + "." + suffix);
                if (file.exists()) {
                    if (attachmentBean != null) {
                        if (MD5.getFileMD5(file).equals(attachmentBean.getFileMd5())) {
                            //cacheFile
                            openFile(file);
                            return;
                        } else {
                            file.delete();
                        }
                    }
                }
                ToastShow.toastShort("开始下载文件...");
                // xUtils writes the response straight to the target file and returns that file to
                // onSuccess.
                RequestParams requestParams = new RequestParams(attachmentFilePath);
                requestParams.setSaveFilePath(file.getAbsolutePath());
                cancelable = x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        openFile(result);
                        ToastShow.toastShort("附件下载完成");
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        cancelable = null;
                        ToastShow.toastShort("文件下载失败或者文件丢失!");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        cancelable = null;
                    }

                    @Override
                    public void onFinished() {
                        cancelable = null;
                    }

                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {

                    }
                });
            }
        }
    }

    /**
     * Asks the system to view the file with the MIME type chosen by FileUtils. NEW_TASK is set
     * because the intent is started from mContext rather than from an activity, and the read grant
     * lets the receiving app read the file URI. When no app can handle the type, nothing happens.
     */
    private void openFile(File result) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = FileUtils.getMIMEType(result);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 读取权限
        intent.setDataAndType(FileUtils.getFileUri(result), type);
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {//防止没有能够打开文件的软件出现Crash
            mContext.startActivity(intent);
        }
    }

    /**
     * Builds the lower page from the status response in three steps. It gives the timeline rows to
     * the adapter and requests one remark per row. It adds an input row for each visible column of
     * the first usbs table. Then it rebuilds the bottom buttons.
     */
    private void createDownPageView(@NonNull ApprovalTodoDetailsBean progressResultData) {
        List<ApprovalTodoDetailsBean.ViewBean> views = progressResultData.getViews();

        if (views != null && !views.isEmpty()) {

        }
        adAdapter.setList(views);
        if (views == null || views.isEmpty()) {
        } else {
            // Starts a fresh remark list for this timeline. A row without a task id sends no
            // request, so its slot is only filled by padding.
            this.approvalRemarkInfoList = new ArrayList<>(views.size());
            int viewsSize = views.size();
            for (int i = 0; i < viewsSize; i++) {
                ApprovalTodoDetailsBean.ViewBean viewBean = views.get(i);
                if (!TextUtils.isEmpty(viewBean.getTaskid())) {
                    // The row index is passed as request code so the default branch of
                    // doThingsByJsonOk knows which row the remark belongs to.
                    getApprovalRemarkInfo(i, viewBean.getProcessnodeid(), viewBean.getTaskid());
                }
            }
        }

        List<ApprovalTodoDetailsBean.SubBean> usbs = progressResultData.getUsbs();
        if (usbs != null && !usbs.isEmpty()) {
            List<ApprovalProcessBean.ApprovalProcessColBean> cols = usbs.get(0).getCols();
            for (final ApprovalProcessBean.ApprovalProcessColBean colBean : cols) {
                // Hidden columns get no input row and so are left out of the commit payload.
                if (colBean.getShowType().equals("hidden")) {
                    continue;
                }
                View inflate = View.inflate(mContext, R.layout.layout_sheipi_chulixinxi, null);
                LinearLayout ll_dealInfo = (LinearLayout) inflate.findViewById(R.id.ll_dealInfo);
                LinearLayout ll_sign = (LinearLayout) inflate.findViewById(R.id.ll_sign);

                // The column bean is stored as the view's tag, which is how generateCommitObj maps
                // each input back to its column name.
                inflate.setTag(colBean);
                ll_sign.setVisibility(View.GONE);
                ll_dealInfo.setVisibility(View.VISIBLE);

                TextView tv_title = (TextView) inflate.findViewById(R.id.tv_title);
                et_content = (EditText) inflate.findViewById(R.id.et_content);

                tv_title.setText(colBean.getColNameCh());
                et_content.setHint("请输入" + colBean.getColNameCh());

                ll_approval_option.addView(inflate);

            }
            ll_approval_option.setVisibility(View.VISIBLE);
        } else {
            ll_approval_option.setVisibility(View.GONE);
        }
        // Clears old buttons so that a repeated status response does not stack them.
        ll_btns_container.removeAllViews();
        List<ApprovalTodoDetailsBean.BtnBean> btns = progressResultData.getBtns();
        // With no server buttons, only a submitted item still at status "0" gets the two local
        // buttons. The first withdraws and the second deletes, each after a confirm dialog; every
        // other case hides the bar.
        if (btns == null || btns.isEmpty()) {
            if (approvalMyCommitBean == null) {
                ll_bottomView.setVisibility(View.GONE);
            } else {
                if ("0".equals(approvalMyCommitBean.getStatus())) {
                    ll_bottomView.setVisibility(View.VISIBLE);
                    TextView textView = new TextView(mContext);
                    textView.setText("撤回");
                    textView.setTextColor(ContextCompat.getColor(mContext,R.color.common_main_color));
                    textView.setTextSize(14);
                    textView.setGravity(Gravity.CENTER);
                    // Width 0 with weight 1 makes all buttons in the bar share its width equally.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUtil.buildSimpleDialog(mContext, "确定要撤回这个审批吗？", "确定", "取消", true, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    callback(approvalMyCommitBean.getBusinessId());
                                }
                            }, null).show();
                        }
                    });
                    ll_btns_container.addView(textView, layoutParams);

                    View view = new View(mContext);
                    view.setBackgroundColor(ContextCompat.getColor(mContext,R.color.common_divider_color));
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                            Util.dpToPx(getResources(), 1),
                            Util.dpToPx(getResources(), 20)
                    );
                    ll_btns_container.addView(view, lineParams);

                    TextView textView2 = new TextView(mContext);
                    textView2.setText("删除");
                    textView2.setTextColor(ContextCompat.getColor(mContext,R.color.common_main_color));
                    textView2.setTextSize(14);
                    textView2.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    textView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUtil.buildSimpleDialog(mContext, "确定要删除这个审批吗？", "确定", "取消", true, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    delete(approvalMyCommitBean.getBusinessId());
                                }
                            }, null).show();
                        }
                    });
                    ll_btns_container.addView(textView2, layoutParams2);
                } else {//不显示任何按钮
                    ll_bottomView.setVisibility(View.GONE);
                }

            }
        } else {
            ll_bottomView.setVisibility(View.VISIBLE);
            // Divides the bar width evenly among the buttons, rounding to the nearest pixel; for
            // example 1000 px for 3 buttons gives 333.
            int avgWidth = (int) ((ll_btns_container.getWidth() + 0.0f) / btns.size() + 0.5f);

            // The action id is the button's clazz, or its id when clazz is empty; a button with
            // empty clazz and id "transfer" maps to "transfer". Finding "unHangUp" means the
            // process is hung up.
            for (ApprovalTodoDetailsBean.BtnBean btnBean : btns) {
                if ("unHangUp".equals(TextUtils.isEmpty(btnBean.getClazz()) ? btnBean.getId() : btnBean.getClazz())) {
                    currnetHangup = true;
                    break;
                }
            }

//            hangUp  unHangUp   endProcess  分别代表 挂起按钮 取消挂起按钮  终止按钮
            for (int i = 0; i < btns.size(); i++) {
                ApprovalTodoDetailsBean.BtnBean btnBean = btns.get(i);
                TextView textView = new TextView(mContext);
                textView.setText(btnBean.getName());
                textView.setTextSize(14);
                final String actionID;
                if (TextUtils.isEmpty(btnBean.getClazz())) {
                    actionID = btnBean.getId();
                } else {
                    actionID = btnBean.getClazz();
                }
                // While hung up, the three actions that are blocked are drawn in the plain text
                // colour; every other button keeps the main colour.
                if (currnetHangup) {
                    switch (actionID) {
                        case "assignRoleProcess":
                        case "endProcess":
                        case "transfer":
                            textView.setTextColor(ContextCompat.getColor(mContext,R.color.common_txt_color));
                            break;
                        default:
                            textView.setTextColor(ContextCompat.getColor(mContext,R.color.common_main_color));
                            break;
                    }
                } else {
                    textView.setTextColor(ContextCompat.getColor(mContext,R.color.common_main_color));
                }
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                addMenuClick(textView, actionID);
                ll_btns_container.addView(textView, layoutParams);
                // A divider goes between neighbouring buttons only, so 3 buttons get 2 dividers.
                if (i != btns.size() - 1) {
                    View view = new View(mContext);
                    view.setBackgroundColor(ContextCompat.getColor(mContext,R.color.common_divider_color));
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                            Util.dpToPx(getResources(), 1),
                            Util.dpToPx(getResources(), 20)
                    );
                    ll_btns_container.addView(view, lineParams);
                }
            }
        }

    }

    /**
     * Commits the item with the given action label as a JSON body to SAVE_PROCESS_DATA under
     * REQ_CODE_COMMIT. Nothing is sent and no dialog is shown when there is no login data. A
     * successful response closes the page.
     */
    private void agree(@NonNull String action) {
        Object jsonBean = generateCommitObj(action);
        if (jsonBean != null) {
            RequestVo rv = new RequestVo();
            rv.requestUrl = Comments.SAVE_PROCESS_DATA;
            rv.isAsJsonContent = true;
            LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
            if (loginData != null) {
                showWaitDialog("处理中...", true);
                rv.jsonParam = JsonUtils.writeValueAsString(jsonBean);
                mJsonLoader.load(rv, null,
                        new TypeReference<VitoJsonTemplateBean<String>>() {
                        },
                        JsonLoader.MethodType.MethodType_Post,
                        REQ_CODE_COMMIT);
            }
        }
    }

    private Object generateCommitObj(@NonNull String action) {
        Map<String, Object> baseMap = new HashMap<>();

        Map<String, Object> approverListMap = new HashMap<>();
        baseMap.put("approverList", approverListMap);

        Map<String, Object> ccUserMap = new HashMap<>();
        ccUserMap.put("ccUsers", "");
        baseMap.put("ccUsers", ccUserMap);

        HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("action", action);
        infoMap.put("assignUserId", "");
        // Holds the signature path from the sign dialog, or null when no signing step took place.
        infoMap.put("sign", mFile_path_url);
        infoMap.put("busenessId", businessId);
        infoMap.put("key", approvalTodoBean.getProcessKey());
        infoMap.put("processInstanceId", processInstanceId);
        infoMap.put("processNodeId", approvalTodoBean.getTaskDefinitionKey());
        // The seal path is added only when sealing is required and the seal images have already
        // loaded; otherwise the key is left out.
        if (1 == progressResultData.getIsSeal()) {
            if (imgResultData != null && !imgResultData.isEmpty()) {
                infoMap.put("seal", imgResultData.get(0).getPath());
            }
        }
        infoMap.put("taskId", taskId);
        baseMap.put("info", infoMap);

        Map<String, Object> mainMap = new HashMap<>();
        baseMap.put("main", mainMap);

        Map<String, Object> processDataMap = new HashMap<>();
        // processData gets isok "1" only when the action equals the one fixed label compared here;
        // every other action sends an empty map.
        if ("驳回".equals(action)) {
            processDataMap.put("isok", "1");
        }
        baseMap.put("processData", processDataMap);

        HashMap<String, Object> subHashMap = new HashMap<>();
        if (progressResultData != null) {//子表
            if (progressResultData.getUsbs() != null && !progressResultData.getUsbs().isEmpty()) {
                String subTableKey = progressResultData.getUsbs().get(0).getTab().getTableKey();
                HashMap<String, Object> subCommonsHashMap = new HashMap<>();
                List<Map<String, String>> subDataList = new ArrayList<>();

                HashMap<String, String> subColDataMap = new HashMap<>();

                // Reads each option row's input back through its tag, producing one data row keyed
                // by column name. For example, columns "a" and "b" with inputs " ok " and "" give
                // {"a":"ok","b":""}.
                int childCount = ll_approval_option.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    View tempView = ll_approval_option.getChildAt(i);
                    final ApprovalProcessBean.ApprovalProcessColBean colBean = (ApprovalProcessBean.ApprovalProcessColBean) tempView.getTag();

                    EditText itemContent = (EditText) tempView.findViewById(R.id.et_content);
                    String trim = itemContent.getText().toString().trim();
                    subColDataMap.put(colBean.getColName(), trim);

                }
                subDataList.add(subColDataMap);
                subCommonsHashMap.put("data", subDataList);
                // The sub-table entry is keyed by its table key and carries the operation type and
                // table key expected with the data.
                subCommonsHashMap.put("operType", progressResultData.getUsbs().get(0).getTab().getOperType());
                subCommonsHashMap.put("tab", subTableKey);
                subHashMap.put(subTableKey, subCommonsHashMap);
            }
        }
        baseMap.put("subs", subHashMap);

        String json = JsonUtils.writeValueAsString(baseMap);
        Log.i("XLJX", json);
        return baseMap;
    }

    /**
     * Attaches the click action for one server button. The button's label is captured as the
     * action text sent with commit or end. An action id not listed here gets no listener, so that
     * button does nothing.
     */
    private void addMenuClick(TextView targetView, final String actionID) {

        final String action = targetView.getText().toString();

        switch (actionID) {
            //处理
            case "assignRoleProcess":
                targetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (currnetHangup) {
                            ToastShow.toastShort("当前审批处于挂起状态");
                        } else {
                            // When a signature is required, commit waits for the signature check
                            // (ISHAVESIGNINFO) and the sign dialog; otherwise it commits right
                            // away.
                            if (progressResultData.getIsSign() == 1) {
                                showWaitDialog();
                                RequestVo rv = new RequestVo();
                                rv.requestUrl = Comments.GETSIGNATUREBYUSER;
                                mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<SignatureInfoBean>>() {
                                }, JsonLoader.MethodType.MethodType_Post, ISHAVESIGNINFO);
                            } else {
                                agree(action);
                            }
                        }
                    }
                });
                break;
            // 终结
            case "endProcess":
                targetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (currnetHangup) {
                            ToastShow.toastShort("当前审批处于挂起状态");
                        } else {
                            endProcess(action);
                        }
                    }
                });
                break;
            // 转交
            case "transfer": {
                targetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (currnetHangup) {
                            ToastShow.toastShort("当前审批处于挂起状态");
                        } else {
                            showPersonSelector();
                        }
                    }
                });
            }
            break;
            // 挂起
            case "hangUp": {
                targetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hangup(processInstanceId, businessId);
                    }
                });
            }
            break;
            // 取消挂起
            case "unHangUp": {
                targetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inHangup(processInstanceId, businessId);
                    }
                });
            }
            break;
        }


    }

    /**
     * Suspends the process; it shares its URL with inHangup and differs only in the isHangUp flag
     * and the request code. Both responses take the same close-page branch.
     */
    private void hangup(String processInstanceId, String busid) {
        showWaitDialog("处理中...", true);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.APPROVAL_HANG_UP;
        HashMap<String, String> params = new HashMap<>();
        params.put("processInstanceId", processInstanceId);
        params.put("businessId", busid);
        params.put("isHangUp", "true");
        rv.requestDataMap = params;
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_HANG_UP);
    }

    /**
     * Resumes a hung-up process by sending isHangUp "false" to the same endpoint.
     */
    private void inHangup(@NonNull String processInstanceId, @NonNull String busid) {
        showWaitDialog("处理中...", true);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.APPROVAL_HANG_UP;
        HashMap<String, String> params = new HashMap<>();
        params.put("processInstanceId", processInstanceId);
        params.put("businessId", busid);
        params.put("isHangUp", "false");
        rv.requestDataMap = params;
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_HANG_UP_callback);
    }

    /**
     * Hands the task to another user; the response closes the page.
     */
    private void transfer(@NonNull String taskId, @NonNull String userId) {
        showWaitDialog("处理中...", true);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.APPROVAL_TRANSFER;
        HashMap<String, String> params = new HashMap<>();
        params.put("taskId", taskId);
        params.put("userId", userId);
        rv.requestDataMap = params;
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_TRANSFER);
    }


    /**
     * Ends the process, sending the same payload as agree to APPROVAL_END_PROCESS under
     * REQ_CODE_END.
     */
    private void endProcess(@NonNull String action) {
        Object jsonBean = generateCommitObj(action);
        if (jsonBean != null) {
            RequestVo rv = new RequestVo();
            rv.requestUrl = Comments.APPROVAL_END_PROCESS;
            rv.isAsJsonContent = true;
            LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
            if (loginData != null) {
                showWaitDialog("处理中...", true);
                rv.jsonParam = JsonUtils.writeValueAsString(jsonBean);
                mJsonLoader.load(rv, null,
                        new TypeReference<VitoJsonTemplateBean<VitoJsonTemplateBean<String>>>() {
                        },
                        JsonLoader.MethodType.MethodType_Post,
                        REQ_CODE_END);
            }
        }
    }

    /**
     * Withdraws a submitted item. No wait dialog is shown, and the response toasts and closes the
     * page.
     */
    private void callback(String businessId) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_CALLBACK;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", businessId);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_CALL);
    }

    /**
     * Deletes a submitted item by business id; the REQ_CODE_DELETE response toasts and closes the
     * page.
     */
    private void delete(String businessId) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_ARCH;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", businessId);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_DELETE);
    }

    /**
     * Archives an item; the REQ_CODE_ACH response toasts but leaves the page open.
     */
    private void savaArchives(String businessId) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_ARCH;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", businessId);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_ACH);
    }

    /**
     * Loads the users the item was copied to; an empty result hides the section.
     */
    private void getCCUserList(@NonNull String businessId) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_CC_USER_LIST;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", businessId);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ArrayList<CarbonUserBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_CC_USER);
    }

    /**
     * Opens the transfer dialog, but only for a logged-in user. The dialog shows departments with
     * their people and starts the department request. The confirm button transfers the task to the
     * first selected person and closes the dialog. Dismissing clears the dialog's view and adapter
     * fields, so late department or people responses are ignored.
     */
    private void showPersonSelector() {
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
        if (loginData != null) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_select_person, null);
            // The dialog takes 5/6 of the screen width and 9/10 of the height, rounded to the
            // nearest pixel; for example a 1080 px width gives 900 and a 1920 px height gives
            // 1728.
            int width = (int) ((DensityUtils.getScreenWidth(mContext) * 5f / 6f) + 0.5f);
            int height = (int) ((DensityUtils.getScreenHeight(mContext) * 9f / 10f) + 0.5f);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    width,
                    height);
            contentView.setLayoutParams(layoutParams);
            ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
            shapeDrawable.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.blue));
            shapeDrawable.setBounds(70, 250, 150, 280);
            ImageView mDeptLogoView = (ImageView) contentView.findViewById(R.id.dept_img);
            mDeptLogoView.setBackground(shapeDrawable);
            mDeptTitle = (TextView) contentView.findViewById(R.id.tv_dept_name);
            progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
            mLoadingView = (FrameLayout) contentView.findViewById(R.id.request_overlay);
            mLoadingView.setClickable(true);
            mLoadingView.setVisibility(View.GONE);
            recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
            RecycleViewDivider divider = new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL, DensityUtils.dppx(OApplication.getAppContext(),0.5f), ContextCompat.getColor(OApplication.getAppContext(), R.color.bg_gray_translucence));
            recyclerView.addItemDecoration(divider);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            deptAdapter = new DeptAdapter(mContext, null);
            recyclerView.setAdapter(deptAdapter);
            TextView mTextView = (TextView) contentView.findViewById(R.id.tv_ok);
            materialDialog = DialogUtil.buildCustomeViewDialog(getContext(), contentView, false).getBuilder().dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    deptAdapter = null;
                }
            }).build();
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // At least one person must be selected. Only the first selected user is sent,
                    // and addSelectedPersonbean keeps a single person anyway.
                    if (deptAdapter != null && deptAdapter.getSelectedList() != null
                            && !deptAdapter.getSelectedList().isEmpty()) {
                        selectedList =  deptAdapter.getSelectedList();
                        StringBuilder sb = new StringBuilder();
                        boolean flag = false;
                        for (ContactPersonBean bean : selectedList) {
                            if (flag) {
                                sb.append("," + bean.getUserName());
                            }else{
                                sb.append(bean.getUserName());
                                flag = true;
                            }
                        }
                        transfer(taskId,
                                selectedList.get(0).getUserId());
                        materialDialog.dismiss();
                    }else {
                        ToastShow.toastShort("您未选择任何人员");
                    }
                }
            });
            contentView.findViewById(R.id.check_box).setVisibility(View.GONE);
            materialDialog.getWindow().setLayout(width,height);
            materialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), android.R.color.transparent)));
            // Clears the dialog-bound fields on dismiss, so handlers that check materialDialog or
            // deptAdapter skip their work afterwards.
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
            // The list stays hidden behind the progress bar until the people response arrives.
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Uses this fragment as the callback, so the department response reaches
            // doThingsByJsonOk under REQEUST_CODE_DPET.
            getDepartment(NewsApprovalDetailsFragment.this);
        }
    }

    /**
     * Toggles a whole department subtree. The subtree runs from position up to the next node at
     * the same or a shallower level. For example, levels [0,1,2,1,0] at position 1 give the range
     * [1,3), which is nodes 1 and 2. Each node in the range is switched to the opposite of the
     * clicked node's select-all state, and its people are added to or removed from the selection.
     */
    private void refreashListByClick(int position) {
        if (nodeList != null) {
            ArchivesListPage.Node node = nodeList.get(position);
            if (deptAdapter != null) {
                int size = nodeList.size();
                int maxIndex = position + 1;
                // Advances maxIndex while the following nodes are deeper than the clicked one, and
                // stops at the list end.
                while (true) {
                    if (maxIndex < size)
                        if (nodeList.get(maxIndex).getLevelId() <= node.getLevelId()) {
                            break;
                        } else {
                            maxIndex++;
                        }
                    else {
                        break;
                    }
                }
                if (node.isSelectAll()) {
                    for (int i = position; i < maxIndex; i++) {
                        ArchivesListPage.Node tempNode = nodeList.get(i);
                        for (ContactPersonBean bean : tempNode.getPepoleList()) {
                            deptAdapter.removePersonBean(bean);
                        }
                        tempNode.setSelectAll(false);
                    }
                } else {
                    for (int i = position; i < maxIndex; i++) {
                        ArchivesListPage.Node tempNode = nodeList.get(i);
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
     * Department list of the transfer selector. selectedList holds at most one person, since
     * adding always replaces the earlier choice.
     */
    public final class DeptAdapter extends BaseRecyclerViewAdapter<ArchivesListPage.Node, DeptViewHolder> {
        private List<ContactPersonBean> selectedList;

        public DeptAdapter(Context context, @Nullable List<ArchivesListPage.Node> list) {
            super(context, list);
        }

        @Override
        public DeptViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 listener2) {
            return new DeptViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_select_dpt_item, parent, false), listener, listener2);
        }

        /**
         * Replaces the node list wholesale and redraws it.
         */
        @Override
        public void setData(List<ArchivesListPage.Node> list, Object... objs) {
            this.dataList = list;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(DeptViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The first department hides its header row.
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
         * Matches by user id, not by object identity, because the same person can appear as
         * different bean instances.
         */
        public boolean has(ContactPersonBean selectedPersonbean) {
            boolean hasPerson = false;
            if (selectedList != null) {
                for (ContactPersonBean personBean : selectedList) {
                    if (selectedPersonbean.getUserId().equals(personBean.getUserId())) {
                        hasPerson = true;
                        break;
                    }
                }
            }
            return hasPerson;
        }

        /**
         * Clears any earlier choice before adding, so the selection is single-person.
         */
        public void addSelectedPersonbean(ContactPersonBean selectedPersonbean) {
            if (selectedList == null) {
                selectedList = new ArrayList<>();
                selectedList.add(selectedPersonbean);
            }else {
                selectedList.clear();
                selectedList.add(selectedPersonbean);
            }
        }

        /**
         * Removes the first bean with the same user id. The loop breaks right after the removal,
         * before iterating the changed list again.
         */
        public void removePersonBean(ContactPersonBean selectedPersonbean) {
            if (selectedList != null) {
                if (has(selectedPersonbean)) {
                    for (ContactPersonBean bean : selectedList) {
                        if (bean.getUserId().equals(selectedPersonbean.getUserId())) {
                            selectedList.remove(bean);
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * One department row with its own inner list of people. The check image is always hidden,
     * though its select-all image is still set.
     */
    public final class DeptViewHolder extends BaseViewHolder<ArchivesListPage.Node> {
        private LinearLayout mHeaderLayout;
        private ImageView mFlagImagView;
        private ImageView mPotraitImgView;
        private TextView mNameTextView;
        private TextView mLevelCountTextView;
        private ImageView mCheckImgView;
        private PepoleAdapter pepoleAdapter;
        private RecyclerView mReCyclerView;

        public DeptViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener,
                BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
            mHeaderLayout = (LinearLayout) itemView.findViewById(R.id.ll_header);
            mFlagImagView = (ImageView) itemView.findViewById(R.id.level_top_img);
            mPotraitImgView = (ImageView) itemView.findViewById(R.id.img_protrait);
            mNameTextView = (TextView) itemView.findViewById(R.id.level_name);
            mLevelCountTextView = (TextView) itemView.findViewById(R.id.level_count);
            mCheckImgView = (ImageView) itemView.findViewById(R.id.img_check);
            mReCyclerView = (RecyclerView) itemView.findViewById(R.id.list_pepole);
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
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(itemView.getLayoutParams());
            // Indents each department by 20 dp per level; level 2 is indented 40 dp.
            layoutParams.leftMargin = data.getLevelId() * DensityUtil.dip2px(20);
            itemView.setLayoutParams(layoutParams);
            int cellHeight = DensityUtil.dip2px(40);
            ViewGroup.LayoutParams recyclerLayoutParams = mReCyclerView.getLayoutParams();
            if (recyclerLayoutParams == null) {
                // Gives the inner list a fixed height of 40 dp per person, so all people are laid
                // out inside the outer list; for example 3 people take 120 dp.
                recyclerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (cellHeight) * data.getPepoleList().size());
            } else {
                recyclerLayoutParams.height = (cellHeight) * data.getPepoleList().size();
            }
            mReCyclerView.setLayoutParams(recyclerLayoutParams);
            mReCyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            // A new people adapter is created on every bind, which replaces the one from the
            // recycled row.
            pepoleAdapter = new PepoleAdapter(itemView.getContext(), data.getPepoleList());
            mReCyclerView.setAdapter(pepoleAdapter);
            if (data.isSelectAll()) {
                mCheckImgView.setImageResource(R.drawable.pic_114);
            } else {
                mCheckImgView.setImageResource(R.drawable.pic_115);
            }
            // Tapping a person toggles them in the shared selection, then redraws the whole
            // department list so that check marks in every department reflect the single
            // selection.
            pepoleAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void itemClick(int position) {
                    ContactPersonBean contactPersonBean = pepoleAdapter.getData().get(position);
                    if (deptAdapter != null) {
                        if (deptAdapter.has(contactPersonBean)) {
                            deptAdapter.removePersonBean(contactPersonBean);
                        } else {
                            deptAdapter.addSelectedPersonbean(contactPersonBean);
                        }
                        deptAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }

    /**
     * Adapter for the people inside one department row.
     */
    private final class PepoleAdapter extends BaseRecyclerViewAdapter<ContactPersonBean, PepoleViewHolder> {

        public PepoleAdapter(Context context, @Nullable List<ContactPersonBean> list) {
            super(context, list);
        }

        @Override
        public PepoleViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 listener2) {
            return new PepoleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_select_persion_item, parent, false), listener, listener2);
        }
    }

    /**
     * One selectable person in the transfer selector.
     */
    private final class PepoleViewHolder extends BaseViewHolder<ContactPersonBean> {
        private ImageView mCheckImgView;

        private AvatarView avatarView;

        public PepoleViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener,
                BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
            avatarView = (AvatarView) itemView.findViewById(R.id.img_protrait);
            mCheckImgView = (ImageView) itemView.findViewById(R.id.img_check);
        }

        @Override
        public void setData(ContactPersonBean data) {
            ContactAvatarUtil.setAvatar(avatarView, data.getUserId(),
                    data.getUserName(), ContactAvatarUtil.getImgUrl(Comments.getHost(), data.getUserImg()),
                    ContextCompat.getDrawable(itemView.getContext(), R.drawable.pic_avatar_default));
            avatarView.setTitle(data.getUserName());
            avatarView.setTitleTextSize(12);
            avatarView.setViewOrientation(0);
            // The check mark is drawn only while the selector's adapter exists; after dismissal
            // the icon is left as it was.
            if (deptAdapter!=null){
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
     * Fetches all departments with a GET request and no parameters, using a new JsonLoader that
     * reports to the given callback.
     */
    private void getDepartment(JsonLoaderCallBack callBack) {
        JsonLoader jsonLoader = new JsonLoader(getContext(), callBack);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.CONTACT_DEPARTMENT;
        rv.requestDataMap = new HashMap<>();
        jsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ArrayList<DepartmentBean>>>() {
        }, JsonLoader.MethodType.MethodType_Get, REQEUST_CODE_DPET);
    }

    /**
     * Fetches the first page of up to 500 people of a department, so a larger department shows
     * only that first page. The response is handled under REQUEST_CODE_PEPOLE.
     */
    private void getPeople(@NonNull JsonLoaderCallBack callBack, @NonNull String deptId) {
        JsonLoader jsonLoader = new JsonLoader(getContext(), callBack);
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.CONTACT_DATA;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("deptId", deptId);
        requestVo.requestDataMap.put("pageSize", "500");
        requestVo.requestDataMap.put("pageNo", "1");
        jsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQUEST_CODE_PEPOLE);
    }

}
