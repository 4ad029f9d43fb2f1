/*
 * Shows the full details of one approval item, either one the user submitted or one the user is
 * reviewing. startFragment puts the item bean into the arguments. onAttach reads it, records which
 * kind it is and builds the download URL from the bean's path. initContent fills the header from
 * the bean and downloads a JSON file into the cache directory. dealJson parses that file: its
 * first record's main section fills the upper list of fields, and every record becomes a row in
 * the lower RecyclerView of processing steps. For submitted items whose status is not "1", a
 * button bar is added whose confirmed click posts the businessId to the archive endpoint; loader
 * replies come back through doThingsByJsonOk, keyed by request code.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.ApprovalProcessBean;
import com.ralbelio.cloudoa.data.approval.ApprovalCheckBean;
import com.ralbelio.cloudoa.data.approval.ApprovalMyCommitBean;
import com.ralbelio.cloudoa.data.approval.AttachmentBean;
import com.ralbelio.cloudoa.data.approval.ColsBean;
import com.ralbelio.cloudoa.data.approval.dt.ApprovalDetailsColsBean;
import com.ralbelio.cloudoa.data.approval.dt.ApprovalOverBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.ApprovalTxtItemLayout;
import com.ralbelio.tim.utils.DensityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Expects findViews to run before initContent, because initContent and the download callbacks use
 * the views and adapter that those methods assign.
 */
public class ApprovalFinalDetailsFragment extends BaseFragment {

    /**
     * Bundle key shared by both startFragment overloads and onAttach; the stored value's class
     * decides which bean field gets set.
     */
    public static final String PARAMS_KEY_BEAN = "bean";

    /*1，我的申请；2，我的审核*/
    public int currentType = -1;

    /**
     * Holds one ApprovalTxtItemLayout per column, built by createUpPageView; dealJson later scans
     * these children to attach files to "file" rows.
     */
    private LinearLayout mColsLinearLayout;
    private TextView mTvTitle;
    private LinearLayout ll_sub_cols2;
    private TextView mCreateTextView;

    /**
     * onAttach sets at most one of these two beans, depending on the argument's class, and the
     * other stays null; initContent and createUpPageView branch on which one is non-null.
     */
    private ApprovalCheckBean approvalCheckBean;
    private ApprovalMyCommitBean approvalMyCommitBean;

    /**
     * Lists each processing step from the downloaded JSON; the adapter starts empty and is filled
     * by createDownPageView.
     */
    private RecyclerView mRecyclerView;
    private ADAdapter adAdapter;

    /**
     * Hidden by findViews and made visible only for submitted items in initContent.
     */
    private LinearLayout ll_btns_container;
    /**
     * Its bottom margin is 0 by default and is raised to 45dp in initContent when the button bar
     * is shown.
     */
    private View dividerView;

    /**
     * Opens the details for an item under review; onAttach maps this bean type to currentType 2.
     */
    public static final void startFragment(@NonNull BaseFragment parentFragment, @NonNull ApprovalCheckBean bean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAMS_KEY_BEAN, bean);

        ApprovalFinalDetailsFragment fragment = new ApprovalFinalDetailsFragment();
        fragment.setArguments(bundle);
        parentFragment.replaceChildContainer(fragment);
    }

    /**
     * Opens the details for one of the user's own submissions; the overloads differ only in bean
     * type, which onAttach tells apart with isInstance.
     */
    public static final void startFragment(@NonNull BaseFragment parentFragment, @NonNull ApprovalMyCommitBean bean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAMS_KEY_BEAN, bean);

        ApprovalFinalDetailsFragment fragment = new ApprovalFinalDetailsFragment();
        fragment.setArguments(bundle);
        parentFragment.replaceChildContainer(fragment);
    }

    /**
     * Created in initContent with this fragment as receiver, so every request sent through it
     * reports back to doThingsByJsonOk or doThingsByJsonFail with its request code.
     */
    private JsonLoader mJsonLoader;
    /**
     * Holds the bean's raw path at first, then the full download URL that downloadJson requests.
     */
    private String jsonPath;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle == null) {
            closePage();
        } else {
            Class<ApprovalCheckBean> approvalCheckBeanClass = ApprovalCheckBean.class;
            Serializable serializable = bundle.getSerializable(PARAMS_KEY_BEAN);
            // isInstance is false for null, so a missing bean drops through to the final else and
            // closes the page.
            if (approvalCheckBeanClass.isInstance(serializable)) {
                approvalCheckBean = (ApprovalCheckBean) serializable;
                jsonPath = approvalCheckBean.getPath();
                currentType = 2;
            } else if (ApprovalMyCommitBean.class.isInstance(serializable)) {
                approvalMyCommitBean = (ApprovalMyCommitBean) serializable;
                jsonPath = approvalMyCommitBean.getPath();
                currentType = 1;
            } else {
                // jsonPath stays null on this branch, so the emptiness check below takes its close
                // branch as well.
                closePage();
            }
            if (TextUtils.isEmpty(jsonPath)) {
                closePage();
            } else {
                // The first character of the bean path is dropped before it is appended; for
                // example, a path "/x/y" gives APPROVAL_DETAIL_URL + "?path=x/y". Empty paths
                // never reach here, so substring(1) has at least one character to skip.
                jsonPath = Comments.APPROVAL_DETAIL_URL + "?path=" + jsonPath.substring(1);
            }
        }
    }

    @Override
    public View getContentView() {
        // Inflated without a parent, so the root's layout params come from whatever container
        // BaseFragment later places it in.
        return LayoutInflater.from(mContext).inflate(R.layout.layout_approval_detials, null);
    }

    @Override
    public void findViews() {
        mTvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        mCreateTextView = (TextView) contentView.findViewById(R.id.tv_approval_create);
        mColsLinearLayout = (LinearLayout) contentView.findViewById(R.id.ll_sub_cols);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        ll_btns_container = (LinearLayout) contentView.findViewById(R.id.ll_btns_container);
        ll_sub_cols2 = (LinearLayout) contentView.findViewById(R.id.ll_sub_cols2);
        // Kept hidden until initContent knows the item is a submission that needs the bar.
        ll_btns_container.setVisibility(View.GONE);

        dividerView = contentView.findViewById(R.id.divider);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dividerView.getLayoutParams();
        // Resets the divider's bottom margin to 0; initContent sets it to 45dp when it shows the
        // button bar.
        params.bottomMargin = DensityUtil.dip2px(0);
        dividerView.setLayoutParams(params);
    }

    @Override
    public void initHeader() {
        // Chooses the title from currentType as set in onAttach: 1 for a submission, 2 for a
        // review, and the general title when onAttach found neither bean.
        if (currentType == 1) {
            header.setTitle("我的申请详情");
        } else if (currentType == 2) {
            header.setTitle("我的审核");
        } else {
            header.setTitle("审批详情");
        }
    }

    @Override
    public void initContent() {
        mJsonLoader = new JsonLoader(mContext, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with a null list; rows appear only after the download succeeds and
        // createDownPageView passes the parsed list.
        adAdapter = new ADAdapter(mContext, null);
        mRecyclerView.setAdapter(adAdapter);

        //设置头部数据
        if (approvalMyCommitBean != null) {
            // Submissions use the process name and start time from the submission bean; reviews
            // also prefix the applicant's user name.
            mTvTitle.setText("我的" + approvalMyCommitBean.getProcessname() + "申请");
            mCreateTextView.setText(approvalMyCommitBean.getStartTime());
        } else if (approvalCheckBean != null) {
            mTvTitle.setText(approvalCheckBean.getUsername() + "的" + approvalCheckBean.getProcessname());
            mCreateTextView.setText(approvalCheckBean.getStarttime());
        } else {
            closePage();
        }

        // The download is asynchronous, so the header text above shows first and the two lists
        // fill in later from dealJson.
        downloadJson();

        // Only submissions get the button bar. Reviews keep it hidden and keep the divider margin
        // at 0.
        if (approvalMyCommitBean != null) {
            ll_btns_container.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dividerView.getLayoutParams();
            params.bottomMargin = DensityUtil.dip2px(45);
            dividerView.setLayoutParams(params);
            // Status "1" gets no button; any other status adds a single button to the bar.
            if (!approvalMyCommitBean.getStatus().equals("1")) {
                //归档
                LinearLayout.LayoutParams signParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                // Zero width with weight 1 lets this button take the whole bar, and buttons added
                // the same way would share it equally.
                TextView signTv = new TextView(mContext);
                signTv.setText("删除");
                signTv.setTextColor(ContextCompat.getColor(mContext, R.color.common_main_color));
                signTv.setTextSize(11);
                signTv.setGravity(Gravity.CENTER);
                signTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation first. Only the positive action has a callback, so
                        // cancelling sends no request.
                        DialogUtil.buildSimpleDialog(
                                mContext,
                                "确定要删除这个审批吗？",
                                "确定",
                                "取消",
                                true,
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        //请求归档数据
                                        savaArchives(approvalMyCommitBean.getBusinessId());
                                    }
                                },
                                null)
                                .show();

                    }
                });
                // Each call to initContent adds one more button to the bar if it runs again on the
                // same views.
                ll_btns_container.addView(signTv, signParams);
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
     * Builds one read-only row per column in the upper section. Columns and values come from the
     * downloaded main section when given, else from the review bean's own data; a submission with
     * no main section leaves the section empty. Old rows are removed first, so calling it again
     * does not stack duplicates.
     */
    private void createUpPageView(ApprovalDetailsColsBean.MainBean bean) {
        mColsLinearLayout.removeAllViews();

        List<Map<String, String>> col_datas;
        List<ColsBean> cols;

        if (bean != null) {
            col_datas = bean.getData();
            cols = bean.getCols();
        } else if (approvalCheckBean != null) {
            col_datas = approvalCheckBean.getCol_datas();
            cols = approvalCheckBean.getCols();
        } else {
            return;
        }

        // With no columns no rows are built, even if data rows exist.
        if (cols == null || cols.isEmpty()) {
            return;
        }

        // Copies each ColsBean into the col type that ApprovalTxtItemLayout.setShowTypeData
        // accepts, keeping the column's name, display name and show type.
        List<ApprovalProcessBean.ApprovalProcessColBean> colsList = new ArrayList<>();
        for (ColsBean colsBean : cols) {
            ApprovalProcessBean.ApprovalProcessColBean colBean = new ApprovalProcessBean.ApprovalProcessColBean();
            colBean.setColName(colsBean.getColname());
            colBean.setColNameCh(colsBean.getColnamech());
            colBean.setShowType(colsBean.getShowtype());
            colsList.add(colBean);
        }

        // Only the first data row is shown. If there are no data rows at all, no field rows are
        // added, even though columns exist.
        if (col_datas != null && !col_datas.isEmpty()) {
            Map<String, String> rowData = col_datas.get(0);

            for (ApprovalProcessBean.ApprovalProcessColBean colBean : colsList) {
                ApprovalTxtItemLayout txtItemLayout = new ApprovalTxtItemLayout(mContext);
                txtItemLayout.setShowTypeData(colBean, false);

                // An empty first row gives every field an empty string; in a non-empty row, a
                // column with no entry gets the map's null value.
                if (rowData == null || rowData.isEmpty()) {
                    txtItemLayout.setInputData("");
                } else {
                    txtItemLayout.setInputData(rowData.get(colBean.getColName()));
                }

                // Rows are added in column order, which is the order dealJson walks them in when
                // attaching files.
                mColsLinearLayout.addView(txtItemLayout);
            }
        }
    }

    private void createDownPageView(@NonNull List<ApprovalOverBean> dataList) {
        // Replaces the adapter's list; position 0 is treated by ADAdapter as the applicant's step.
        adAdapter.setList(dataList);
    }

    /**
     * Downloads the details JSON to a fixed cache file and hands the file to dealJson. The wait
     * dialog is hidden on success and on error.
     */
    private void downloadJson() {
        showWaitDialog();


        String jsonName = "final.json";

        String jsonFolderName = mContext.getCacheDir().getAbsolutePath();
        String filePaht = jsonFolderName + File.separator + jsonName;

        File file = new File(filePaht);
        // Auto-resume is switched on below, so a leftover file from an earlier download would be
        // treated as a partial one; deleting it makes each download start from an empty file.
        if (file.exists())
            file.delete();

        // A new executor is created on every call rather than shared between downloads.
        Executor executor = new PriorityExecutor(2, true);//启动两个子线程
        RequestParams params = new RequestParams(jsonPath);

        // 设置断点续传
        params.setAutoResume(true);
        //是否根据头信息自动命名文件
        params.setAutoRename(false);
        //保存文件路径
        params.setSaveFilePath(filePaht);
        params.setExecutor(executor);
        //设置可快速取消
        params.setCancelFast(true);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onSuccess(File result) {
                hideWaitDialog();
                // Parsing runs after the dialog is hidden, so a parse failure leaves no dialog on
                // screen.
                dealJson(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Download failures only show a short toast; both lists stay as they were.
                ToastShow.toastShort("数据下载失败！");
                hideWaitDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Reads the downloaded file into one string and parses it as an envelope whose data is a
     * second envelope whose data is the list of steps. The whole list fills the lower list, and
     * the first step's first main section fills the upper fields and their attachments.
     */
    private void dealJson(File result) {
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(result));
            String str;
            while (true) {
                str = bufferedReader.readLine();
                if (str == null)
                    break;
                // Lines are joined without separators; for JSON this only removes line breaks
                // between tokens.
                builder.append(str);
            }
            bufferedReader.close();
            ObjectMapper mapper = JsonUtils.createObjectMapper();
            Object obj = mapper.readValue(builder.toString().trim(), new TypeReference<VitoJsonTemplateBean<VitoJsonTemplateBean<List<ApprovalOverBean>>>>() {
            });
            if (obj != null) {
                VitoJsonTemplateBean<VitoJsonTemplateBean<List<ApprovalOverBean>>> mResultBean1 = (VitoJsonTemplateBean<VitoJsonTemplateBean<List<ApprovalOverBean>>>) obj;

                VitoJsonTemplateBean<List<ApprovalOverBean>> mResultBean = mResultBean1.getData();
                // If either envelope level or the list is null or empty, a toast is shown and
                // neither section is filled.
                if (mResultBean == null || mResultBean.getData() == null || mResultBean.getData().isEmpty()) {
                    ToastShow.toastShort("数据为空");
                    return;
                }

                List<ApprovalOverBean> approvalOverBeanList = mResultBean.getData();
                createDownPageView(approvalOverBeanList);

                // The upper section always comes from the first step's main list; later steps only
                // appear in the lower list.
                List<ApprovalDetailsColsBean.MainBean> subList = approvalOverBeanList.get(0).getMain();
                if (subList == null || subList.isEmpty()) {
                    return;
                }
                ApprovalDetailsColsBean.MainBean main = subList.get(0);

                // createUpPageView must run before the loop below, which reads the rows it has
                // just created.
                createUpPageView(main);

                // Maps a column name to its attachments. Without this map the fields keep their
                // text values only.
                Map<String, List<AttachmentBean>> attachList = main.getDataaddon();
                if (attachList == null || attachList.isEmpty()) return;

                if (approvalOverBeanList == null || approvalOverBeanList.isEmpty())
                    return;

                // For each row whose show type is "file", the first attachment listed under that
                // row's column name is shown. Rows of other types, and file rows with no
                // attachments, are left unchanged.
                for (int i = 0; i < mColsLinearLayout.getChildCount(); i++) {
                    View view = mColsLinearLayout.getChildAt(i);
                    if (view instanceof ApprovalTxtItemLayout) {
                        ApprovalTxtItemLayout txtItemLayout = (ApprovalTxtItemLayout) view;
                        String showType = txtItemLayout.getShowType();
                        if ("file".equals(showType)) {
                            List<AttachmentBean> attachmentBeen = attachList.get(txtItemLayout.getColName());
                            if (attachmentBeen != null && !attachmentBeen.isEmpty()) {
                                AttachmentBean attachmentBean = attachmentBeen.get(0);
                                txtItemLayout.setAttachmentInfo(attachmentBean);
                            }
                        }
                    }
                }
            }

        } catch (IOException e) {
            // Jackson's parse errors are IOExceptions too, so malformed JSON ends here: the trace
            // is printed and both sections stay empty.
            e.printStackTrace();
        }
    }

    /**
     * Posts the businessId to the CC user list endpoint under request code 12; doThingsByJsonOk
     * has no case for that code, so the reply only reaches the base class handler.
     */
    private void getCCUserList(@NonNull String businessId) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_CC_USER_LIST;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", businessId);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_CC_USER);
    }

    /**
     * Request codes let doThingsByJsonOk tell apart replies to the loader requests made by this
     * fragment.
     */
    private static final int REQ_CODE_CC_USER = 12;
    private static final int REQ_CODE_DELETE = 13;
    private static final int REQ_CODE_ACH = 14;

    /**
     * Posts the businessId to the delete endpoint. A successful reply shows the server message and
     * closes this page.
     */
    private void delete(String businessId) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_DELETE;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", businessId);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_DELETE);
    }

    /**
     * Posts the businessId to the archive endpoint. It is called from the confirmed button dialog,
     * and the reply's message is shown as a toast while the page stays open.
     */
    private void savaArchives(String businessId) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_ARCH;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", businessId);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
        }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_ACH);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        // Codes without a case, such as REQ_CODE_CC_USER, get only the base class handling above.
        switch (reqcode) {
            case REQ_CODE_DELETE: {
                VitoJsonTemplateBean<String> deleteBean = (VitoJsonTemplateBean<String>) re_data;
                String msg = deleteBean.getMsg();
                // An empty server message is replaced by a fixed confirmation text before the
                // toast.
                if (TextUtils.isEmpty(msg)) {
                    msg = "操作已完成";
                }
                ToastShow.toastShort(msg);
                closePage();
                break;
            }
            case REQ_CODE_ACH: {
                //请求归档数据显示
                VitoJsonTemplateBean<String> doneBean = (VitoJsonTemplateBean<String>) re_data;
                String msg = doneBean.getMsg();
                // Unlike the delete case, the message is shown as-is, even when it is empty.
                ToastShow.toastShort(msg);
                break;
            }
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
    }

    /**
     * Adapter for the processing steps in the lower list, using the item layout bound by
     * ADViewHolder.
     */
    private static final class ADAdapter extends BaseRecyclerViewAdapter<ApprovalOverBean, ADViewHolder> {

        public ADAdapter(Context context, @Nullable List<ApprovalOverBean> list) {
            super(context, list);
        }

        @Override
        public ADViewHolder getViewHolder(ViewGroup parent, int viewType, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            return new ADViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_approval_details_checker_item, parent, false),
                    listener,
                    clickListener2);
        }

        @Override
        public void onBindViewHolder(ADViewHolder holder, int position) {
            // Runs after the base binding, so the visibility choices below override anything set
            // while binding the data.
            super.onBindViewHolder(holder, position);
            // With three steps, the connector line shows at positions 0 and 1 and is hidden at 2.
            // The suggestion is hidden at 0 and shown at 1 and 2. A single step hides both.
            if (position == getItemCount() - 1) {//最后一个无线条
                holder.indicator_view.setVisibility(View.GONE);
            } else {
                holder.indicator_view.setVisibility(View.VISIBLE);
            }
            if (position == 0) {//第一项为申请人，不显示意见
                holder.tv_suggestion.setVisibility(View.GONE);
            } else {
                holder.tv_suggestion.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds one processing step: avatar, name, action, time, the step's comment text and signature
     * image, and an optional seal image.
     */
    private static final class ADViewHolder extends BaseViewHolder<ApprovalOverBean> {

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
            avatar = (AvatarView) itemView.findViewById(R.id.avatar);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            indicator_view = itemView.findViewById(R.id.indicator_view);
            tv_suggestion = (TextView) itemView.findViewById(R.id.tv_suggestion);
            content_img = (ImageView) itemView.findViewById(R.id.content_img);
            // Both images start hidden; setData shows them only when their URL is non-empty.
            content_img.setVisibility(View.GONE);
            content_signer = (ImageView) itemView.findViewById(R.id.content_signer);
            content_signer.setVisibility(View.GONE);
        }

        @Override
        public void setData(ApprovalOverBean data) {
            ContactAvatarUtil.setAvatar(avatar, data.getUserid(), data.getUsername(), null, null);
            tv_nickname.setText(data.getUsername());
            tv_status.setText(data.getAction());
            tv_time.setText(data.getDealtime());
            // The comment comes from the first data row of the step's first sub-section. Whenever
            // a level is missing or empty, the text is cleared and the signature image is hidden.
            List<ApprovalDetailsColsBean.MainBean> subList = data.getSubs();
            if (subList == null || subList.isEmpty()) {
                tv_suggestion.setText("");
                content_img.setVisibility(View.GONE);
            } else {
                List<Map<String, String>> listMap = subList.get(0).getData();
                if (listMap == null || listMap.isEmpty()) {
                    tv_suggestion.setText("");
                    content_img.setVisibility(View.GONE);
                } else {
                    Map<String, String> innerMap = listMap.get(0);
                    if (innerMap == null) {
                        tv_suggestion.setText("");
                        content_img.setVisibility(View.GONE);
                    } else {
                        // With several keys, "sign" supplies the image and each other key writes
                        // its value to the text in turn, so with several text keys the last one in
                        // the map's iteration order wins.
                        if (innerMap.keySet().size() > 1) {//说明与图片同时显示
                            tv_suggestion.setText("");
                            content_img.setVisibility(View.GONE);

                            for (String key : innerMap.keySet()) {
                                if ("sign".equals(key)) {
                                    String imgUrl = innerMap.get("sign");
                                    if (TextUtils.isEmpty(imgUrl)) {
                                        content_img.setVisibility(View.GONE);
                                        continue;
                                    }
                                    content_img.setVisibility(View.VISIBLE);
                                    // Drops the last character of the host and appends the
                                    // relative image path; for example, host "H/" and path
                                    // "/p.png" give "H/p.png".
                                    Uri uri = Uri.parse(Comments.getHost().substring(0, Comments.getHost().length() - 1) + imgUrl);
                                    Glide.with(itemView.getContext())
                                            .asBitmap()
                                            .load(uri)
                                            .into(content_img);
                                } else {
                                    String txt = innerMap.get(key);
                                    tv_suggestion.setText(TextUtils.isEmpty(txt) ? "" : txt);
                                }
                            }

                        } else {//只有一个数据
                            // With at most one key, the row is either only a "sign" image, only
                            // one text value, or, with no keys, empty text and no image.
                            if (innerMap.keySet().contains("sign")) {//只是图片
                                String imgUrl = innerMap.get("sign");
                                if (TextUtils.isEmpty(imgUrl)) {
                                    content_img.setVisibility(View.GONE);
                                } else {
                                    content_img.setVisibility(View.VISIBLE);
                                    Uri uri = Uri.parse(Comments.getHost().substring(0, Comments.getHost().length() - 1) + imgUrl);
                                    Glide.with(itemView.getContext())
                                            .asBitmap()
                                            .load(uri)
                                            .into(content_img);
                                }
                                tv_suggestion.setText("");
                            } else {//只是说明
                                content_img.setVisibility(View.GONE);
                                Collection<String> values = innerMap.values();
                                // A map with zero keys reaches here with no values, so the text is
                                // cleared; otherwise its single value is shown.
                                if (values == null || values.isEmpty()) {
                                    tv_suggestion.setText("");
                                } else {
                                    String txt = values.iterator().next();
                                    tv_suggestion.setText(txt);
                                }
                            }
                        }
                    }
                }
            }
            // The connector line is sized to the suggestion's layout height plus the signature
            // image's height when that image is visible, so it spans both.
            int height = tv_suggestion.getLayoutParams().height;
            height += content_img.getVisibility() == View.VISIBLE ? content_img.getLayoutParams().height : 0;
            indicator_view.getLayoutParams().height = height;

            // The seal is a separate image from the signature. An empty seal hides it, and
            // otherwise it is loaded from the host, less its last character, plus the seal path.
            if (TextUtils.isEmpty(data.getSeal())) {
                content_signer.setVisibility(View.GONE);
            } else {
                content_signer.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext())
                        .asBitmap()
                        .load(Comments.getHost().substring(0, Comments.getHost().length() - 1) + data.getSeal())
                        .into(content_signer);
            }
        }
    }
}
