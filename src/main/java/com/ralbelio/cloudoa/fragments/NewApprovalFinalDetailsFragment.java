/*
 * Shows one approval record for one of three entry kinds: the user's own submission, an item the
 * user must check, or a copy sent to the user. It also lets the user open attachments, see the
 * copied users and, for their own submissions that are not in status "1", confirm an archive
 * request. A startFragment overload stores the bean under one key, and onAttach reads the kind
 * from the bean's runtime class and builds the detail JSON URL. initContent fills the header
 * fields, requests the copied users and calls downloadJson. That download saves final.json, which
 * dealJson parses into the step list and the upper field rows; JsonLoader replies return through
 * doThingsByJsonOk, matched by request code.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.VTTimeUtil;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.CarbonUserBean;
import com.ralbelio.cloudoa.data.approval.ApprovalCheckBean;
import com.ralbelio.cloudoa.data.approval.ApprovalCopyToBean;
import com.ralbelio.cloudoa.data.approval.ApprovalMyCommitBean;
import com.ralbelio.cloudoa.data.approval.AttachmentBean;
import com.ralbelio.cloudoa.data.approval.ColsBean;
import com.ralbelio.cloudoa.data.approval.dt.ApprovalDetailsColsBean;
import com.ralbelio.cloudoa.data.approval.dt.ApprovalOverBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.encrypt.MD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.ParseException;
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

public class NewApprovalFinalDetailsFragment extends BaseFragment {

    /**
     * All three startFragment overloads store their bean under this one key, so onAttach tells the
     * kinds apart by the class of the stored object rather than by the key.
     */
    public static final String PARAMS_KEY_BEAN = "bean";

    /**
     * Holds the bean's relative path after onAttach reads it, then is replaced by the full detail
     * URL that downloadJson requests.
     */
    private String jsonPath;
    private String processKey;
    /**
     * Set in onAttach to 1 for ApprovalMyCommitBean, 2 for ApprovalCheckBean and 3 for
     * ApprovalCopyToBean; it stays -1 when none matched, and initHeader then falls to its last
     * title branch.
     */
    public int currentType = -1;

    private TextView mTvTitle;
    private TextView mCreateTextView;
    private LinearLayout mColsLinearLayout;
    private RecyclerView mRecyclerView;
    private ADAdapter adAdapter;

    /**
     * Filled by dealJson from the first main record's tab; the history link only opens when this,
     * beQueryName and processKey are all non-empty.
     */
    private String beQueryId;
    private String beQueryName;

    /**
     * Created in initContent, so getCCUserList and the archive request can only run after that
     * point; replies arrive in doThingsByJsonOk or doThingsByJsonFail.
     */
    private JsonLoader mJsonLoader;

    /**
     * At most one of these three beans is set by onAttach, and initContent chooses its branch by
     * which one is non-null, checking my-commit first.
     */
    private ApprovalCheckBean approvalCheckBean;
    private ApprovalMyCommitBean approvalMyCommitBean;
    private ApprovalCopyToBean approvalCopyToBean;

    private LinearLayout ll_btns_container;
    private LinearLayout ll_bottomView;//底部view

    private RecyclerView rv_copyUser;

    /**
     * Request codes passed to mJsonLoader.load and matched again in doThingsByJsonOk to route each
     * reply to its handler.
     */
    private static final int REQ_CODE_CC_USER = 12;
    private static final int REQ_CODE_DELETE = 13;
    private static final int REQ_CODE_ACH = 14;

    private LinearLayout ll_copy;


    private TextView tv_shenpiState;
    private TextView tv_shenpiState1;

    public NewApprovalFinalDetailsFragment() {
    }

    /**
     * Builds a new instance with the bean as its argument and swaps it into the caller's child
     * container; the two overloads below differ only in the bean type.
     */
    public static final void startFragment(@NonNull BaseFragment fragment, @NonNull ApprovalCheckBean bean) {
        Bundle args = new Bundle();
        args.putSerializable(PARAMS_KEY_BEAN, bean);
        NewApprovalFinalDetailsFragment fg = new NewApprovalFinalDetailsFragment();
        fg.setArguments(args);
        fragment.replaceChildContainer(fg);
    }

    public static final void startFragment(@NonNull BaseFragment fragment, @NonNull ApprovalMyCommitBean bean) {
        Bundle args = new Bundle();
        args.putSerializable(PARAMS_KEY_BEAN, bean);
        NewApprovalFinalDetailsFragment fg = new NewApprovalFinalDetailsFragment();
        fg.setArguments(args);
        fragment.replaceChildContainer(fg);
    }

    public static final void startFragment(@NonNull BaseFragment fragment, @NonNull ApprovalCopyToBean bean) {
        Bundle args = new Bundle();
        args.putSerializable(PARAMS_KEY_BEAN, bean);
        NewApprovalFinalDetailsFragment fg = new NewApprovalFinalDetailsFragment();
        fg.setArguments(args);
        fragment.replaceChildContainer(fg);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Arguments are read here in onAttach, so currentType and processKey are already set when
        // initHeader and initContent run.
        Bundle args = getArguments();

        if (args == null) {
            closePage();
        } else {
            Class<ApprovalCheckBean> checkBeanClass = ApprovalCheckBean.class;
            Serializable serializable = args.getSerializable(PARAMS_KEY_BEAN);
            // The runtime class decides the kind. Each branch copies the path and process key, but
            // the getters differ in spelling between bean types (getProcesskey versus
            // getProcessKey).
            if (checkBeanClass.isInstance(serializable)) {
                this.approvalCheckBean = (ApprovalCheckBean) serializable;
                jsonPath = approvalCheckBean.getPath();
                currentType = 2;
                processKey = approvalCheckBean.getProcesskey();

            } else if (ApprovalMyCommitBean.class.isInstance(serializable)) {
                this.approvalMyCommitBean = (ApprovalMyCommitBean) serializable;
                jsonPath = approvalMyCommitBean.getPath();
                currentType = 1;
                processKey = approvalMyCommitBean.getProcessKey();
            } else if (ApprovalCopyToBean.class.isInstance(serializable)) {
                this.approvalCopyToBean = (ApprovalCopyToBean) serializable;
                jsonPath = approvalCopyToBean.getPath();
                currentType = 3;
                processKey = approvalCopyToBean.getProcesskey();
            } else {
                closePage();
            }
            // The stored path loses its first character before being appended to the detail URL.
            // For example, a path "/x/y.json" becomes APPROVAL_DETAIL_URL + "?path=x/y.json".
            if (TextUtils.isEmpty(jsonPath)) {
                closePage();
            } else {
                jsonPath = Comments.APPROVAL_DETAIL_URL + "?path=" + jsonPath.substring(1);
            }
        }
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_approval_detials_new, null);
    }

    @Override
    public void findViews() {
        mTvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        tv_histories = (TextView) contentView.findViewById(R.id.tv_histories);// 休假记录
        tv_shenpiState = (TextView) contentView.findViewById(R.id.tv_shenpiState);//审批状态

        mCreateTextView = (TextView) contentView.findViewById(R.id.tv_approval_create);
        mColsLinearLayout = (LinearLayout) contentView.findViewById(R.id.ll_sub_cols);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);

        ll_btns_container = (LinearLayout) contentView.findViewById(R.id.ll_btns_container);
        ll_bottomView = (LinearLayout) contentView.findViewById(R.id.ll_bottomView);
        ll_copy = (LinearLayout) contentView.findViewById(R.id.ll_copy);

        // The bottom bar starts hidden. initContent only shows it after adding the delete button
        // for the user's own submission whose status is not "1".
        ll_bottomView.setVisibility(View.GONE);

        rv_copyUser = (RecyclerView) contentView.findViewById(R.id.rv_copyUser);

    }

    private TextView tv_histories;


    @Override
    public void initHeader() {
        // Title follows currentType: 1 and 2 each get their own title, and 3 or the unset -1 share
        // the last one.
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
        // The adapter starts with a null list; createDownPageView fills it once dealJson has
        // parsed the downloaded steps.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        adAdapter = new ADAdapter(mContext, null);
        mRecyclerView.setAdapter(adAdapter);

        if (approvalMyCommitBean != null) {//我的申请
            mTvTitle.setText("我的" + approvalMyCommitBean.getProcessname() + "申请");
            String startTime = approvalMyCommitBean.getStartTime();
            // Drops the last three characters of the start time, which turns a value ending
            // "HH:mm:ss" into one ending "HH:mm".
            mCreateTextView.setText(startTime.substring(0, startTime.length() - 3));
            String status = approvalMyCommitBean.getStatus();
            // Status text is first shown with a prefix. Status "0" replaces it with the bare
            // status text in yellow; "1" turns it green, "2" violet, and any other value red.
            tv_shenpiState.setText("已" + approvalMyCommitBean.getStatustext());

            if (status.equals("0")) {
                tv_shenpiState.setTextColor(ContextCompat.getColor(mContext, R.color.yellow02));
                tv_shenpiState.setText(approvalMyCommitBean.getStatustext());
            } else if (status.equals("1")) {// 审批通过
                tv_shenpiState.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (status.equals("2")) {// 审批退回
                tv_shenpiState.setTextColor(ContextCompat.getColor(mContext, R.color.violet01));
            } else {  // 未通过
                tv_shenpiState.setTextColor(ContextCompat.getColor(mContext, R.color.red02));
            }
            // Copied users are requested by business id in parallel with the detail JSON; the
            // reply fills rv_copyUser in doThingsByJsonOk.
            getCCUserList(approvalMyCommitBean.getBusinessId());
        } else if (approvalCheckBean != null) {//被审核
            mTvTitle.setText(approvalCheckBean.getUsername() + "的" + approvalCheckBean.getProcessname());
            String starttime = approvalCheckBean.getStarttime();
            mCreateTextView.setText(starttime.substring(0, starttime.length() - 3));

            String status = approvalCheckBean.getStatus();
            tv_shenpiState.setText("已" + approvalCheckBean.getStatustext());
            if (status.equals("0")) {
                tv_shenpiState.setTextColor(ContextCompat.getColor(mContext, R.color.yellow02));
                tv_shenpiState.setText(approvalCheckBean.getStatustext());
            } else if (status.equals("1")) {// 审批通过
                tv_shenpiState.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (status.equals("2")) {// 审批退回
                tv_shenpiState.setTextColor(ContextCompat.getColor(mContext, R.color.violet01));
            } else {  // 未通过
                tv_shenpiState.setTextColor(ContextCompat.getColor(mContext, R.color.red02));
            }
            getCCUserList(approvalCheckBean.getBusinessid());
        } else if (approvalCopyToBean != null) {
            mTvTitle.setText(approvalCopyToBean.getStartuser() + "的" + approvalCopyToBean.getProcessname());
            String starttime = approvalCopyToBean.getStarttime();
            mCreateTextView.setText(starttime.substring(0, starttime.length() - 3));

            String status = approvalCopyToBean.getStatus();
            tv_shenpiState.setText("已" + approvalCopyToBean.getStatustext());
            if (status.equals("0")) {
                tv_shenpiState.setTextColor(ContextCompat.getColor(mContext, R.color.yellow02));
                tv_shenpiState.setText(approvalCopyToBean.getStatustext());
            } else if (status.equals("1")) {// 审批通过
                tv_shenpiState.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if (status.equals("2")) {// 审批退回
                tv_shenpiState.setTextColor(ContextCompat.getColor(mContext, R.color.violet01));
            } else {  // 未通过
                tv_shenpiState.setTextColor(ContextCompat.getColor(mContext, R.color.red02));
            }
            getCCUserList(approvalCopyToBean.getBusinessid());

        } else {
            closePage();
        }

        // Runs after the bean branch so the wait dialog and detail download start for every kind
        // that did not close the page.
        downloadJson();

        // Only the user's own submission gets the button, and only while its status is anything
        // other than "1".
        if (approvalMyCommitBean != null && !approvalMyCommitBean.getStatus().equals("1")) {
            TextView textView = new TextView(mContext);
            textView.setText("删除");
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.common_main_color));
            textView.setTextSize(14f);
            textView.setGravity(Gravity.CENTER);
            // Zero width with weight 1 lets this button share the bottom bar equally with any
            // other weighted children of ll_btns_container.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtil.buildSimpleDialog(mContext, "确定要删除这个审批吗？", "确定", "取消", true, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Confirming sends the business id through savaArchives, whose
                            // REQ_CODE_ACH reply shows the server message and closes the page.
                            savaArchives(approvalMyCommitBean.getBusinessId());
                        }
                    }, null).show();
                }
            });
            ll_btns_container.addView(textView, params);


            ll_bottomView.setVisibility(View.VISIBLE);
        }

        // The history link is shown only for the process keys "leave", "overtime" and "goOut"; an
        // empty or other key hides it.
        if (TextUtils.isEmpty(processKey)) {
            tv_histories.setVisibility(View.GONE);
        } else {
            if (processKey.equals("leave") || processKey.equals("overtime")
                    || processKey.equals("goOut")) {
                tv_histories.setVisibility(View.VISIBLE);
            } else {
                tv_histories.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void setListener() {
        tv_histories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // beQueryId and beQueryName are only set after dealJson succeeds, so tapping
                // before the detail has loaded does nothing.
                if (!TextUtils.isEmpty(beQueryId) && !TextUtils.isEmpty(processKey)
                        && !TextUtils.isEmpty(beQueryName)) {
                    BaseFragment mFragment = (BaseFragment) FragmentFactory.getInstance()
                            .createFragment(LeaveHistoryFragment.class);
                    Bundle args = new Bundle();
                    args.putString("processKey", processKey);
                    args.putString("beQueryId", beQueryId);
                    args.putString("beQueryName", beQueryName);
                    mFragment.setArguments(args);
                    replaceChildContainer(mFragment, true);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Builds one label/value row per visible column. It uses the main record from the detail JSON,
     * or, when that is null, the columns and data carried by an ApprovalCheckBean; with neither it
     * leaves the area empty.
     */
    private void createUpPageView(ApprovalDetailsColsBean.MainBean mainBean) {
        mColsLinearLayout.removeAllViews();

        List<Map<String, String>> col_datas;
        List<ColsBean> cols;

        if (mainBean != null) {
            col_datas = mainBean.getData();
            cols = mainBean.getCols();
        } else {
            if (approvalCheckBean == null) {
                return;
            }
            col_datas = approvalCheckBean.getCol_datas();
            cols = approvalCheckBean.getCols();
        }

        if (cols == null || cols.isEmpty()) {
            return;
        }

        // Only the first data row is shown; each column name is a key into that row's map.
        Map<String, String> rowMap = col_datas.get(0);
        for (ColsBean colsBean : cols) {
            // Columns whose showtype is "hidden" and columns with an empty value in the row are
            // skipped, so no blank rows appear.
            if ("hidden".equals(colsBean.getShowtype())) {
                continue;
            }
            if (TextUtils.isEmpty(rowMap.get(colsBean.getColname()))) {
                continue;
            }

            View detailView = View.inflate(mContext, R.layout.shenpi_details_layout, null);

            TextView tv_key = (TextView) detailView.findViewById(R.id.tv_key);
            TextView tv_data = (TextView) detailView.findViewById(R.id.tv_data);

            tv_key.setText(colsBean.getColnamech());

            String value = rowMap.get(colsBean.getColname());
            // "datetimebox" values lose their last three characters, the same seconds trim applied
            // to the start time above.
            if (colsBean.getShowtype().equals("datetimebox")) {
                tv_data.setText(value.substring(0, value.length() - 3));
            } else {
                tv_data.setText(value);
            }

            //设置文件下载
            if ("file".equals(colsBean.getShowtype())) {
                final Map<String, List<AttachmentBean>> dataaddon = mainBean.getDataaddon();
                tv_data.setTextColor(ContextCompat.getColor(mContext, R.color.common_txt_color));
                tv_data.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dataaddon == null || dataaddon.get(colsBean.getColname()) == null) {
                            return;
                        }
                        List<AttachmentBean> attachmentBeans = dataaddon.get(colsBean.getColname());
                        if (attachmentBeans == null || attachmentBeans.isEmpty()) {
                            return;
                        }
                        AttachmentBean attachmentBean = attachmentBeans.get(0);
                        downloadFile(attachmentBean);
                    }
                });
            }

            mColsLinearLayout.addView(detailView);
        }
    }

    /**
     * Opens an attachment from the public Download directory, fetching it first when needed. A
     * local copy whose MD5 matches getFileMd5 is opened at once, a mismatching copy is deleted and
     * fetched again, and only one download runs at a time.
     */
    private void downloadFile(AttachmentBean attachmentBean) {
        if (attachmentBean != null) {
            String path = attachmentBean.getFileUrl();
            String attachmentFilePath;
            // Removes a leading slash from the server path before joining it to the host, so
            // "/f/a.pdf" and "f/a.pdf" give the same URL.
            if (path.startsWith("/")) {
                attachmentFilePath = Comments.getHost() + path.substring(1);
            } else {
                attachmentFilePath = Comments.getHost() + path;
            }
            // The file name is URL-encoded before being used as a local file name, then joined to
            // the extension as name + "." + ext.
            String fileName = URLEncoder.encode(attachmentBean.getFileName());
            String suffix = attachmentBean.getFileExt();
            // A non-null cancelable means an earlier download is still running, so a second tap
            // only shows a toast.
            if (cancelable != null) {
                ToastShow.toastShort("正在下载附件");
            } else {
                File downloadDir = new File(Environment.getExternalStorageDirectory(), "Download");
                File file = new File(downloadDir, fileName + "." + suffix);
                // Refuses any target whose canonical path falls outside the Download directory and
                // reports it as a failed download instead.
                if (!isInsideDirectory(downloadDir, file)) {
                    ToastShow.toastShort("文件下载失败或者文件丢失!");
                    return;
                }

                if (file.exists()) {
                    if (attachmentBean != null && MD5.getFileMD5(file).equals(attachmentBean.getFileMd5())) {
                        openFile(file);
                        return;
                    }
                    file.delete();
                }

                ToastShow.toastShort("开始下载文件...");

                RequestParams requestParams = new RequestParams(attachmentFilePath);
                requestParams.setSaveFilePath(file.getAbsolutePath());
                // Keeping the returned handle is what blocks parallel downloads. onError,
                // onCancelled and onFinished all reset it to null so the next tap can start again.
                cancelable = x.http().get(requestParams, new Callback.ProgressCallback<File>() {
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
                        // The saved file is opened as soon as it arrives; its MD5 is only compared
                        // on a later tap, when the file already exists.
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
                });
            }
        }
    }

    /**
     * Handle of the attachment download in progress, or null when none is running.
     */
    private Callback.Cancelable cancelable;

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The separator
     * appended to the directory stops a sibling such as ".../Download2/a" from counting as inside
     * ".../Download".
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            // Any failure to resolve a path counts as outside, so the caller refuses the file.
            return false;
        }
    }

    /**
     * Asks the system to view the file using its MIME type and a URI from FileUtils. It grants
     * read access to the receiving app and starts nothing when no activity can handle the intent.
     */
    private void openFile(File result) {
        Intent intent = new Intent();
        // NEW_TASK is added because the intent is started from mContext rather than from an
        // activity's own startActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        //获取文件file的MIME类型
        String type = FileUtils.getMIMEType(result);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //设置intent的data和Type属性。
        intent.setDataAndType(FileUtils.getFileUri(result), type);
        //跳转
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {//确认有可以打开该文件的activity
            mContext.startActivity(intent);
        }
    }

    private void createDownPageView(@NonNull List<ApprovalOverBean> approvalOverBeanList) {
        adAdapter.setList(approvalOverBeanList);
    }

    /**
     * Downloads the detail JSON for jsonPath into final.json, in external storage when it is
     * mounted and otherwise in the app's files directory. On success dealJson parses it; on error
     * a toast is shown.
     */
    private void downloadJson() {
        showWaitDialog();
        String sdDir;
        boolean isSDcardExist;
        // 判断sd卡是否存在
        isSDcardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (isSDcardExist) {
            // 获取根目录
            sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            sdDir = mContext.getFilesDir().getAbsolutePath();
        }
        String jsonFile = sdDir + File.separator + "final.json";

        File file = new File(jsonFile);
        // Removes any earlier final.json first; with auto-resume on and auto-rename off, a
        // leftover file at this path would otherwise be resumed into instead of replaced.
        if (file.exists()) {
            file.delete();
        }

        // Each call builds its own two-thread executor for this single request.
        Executor executor = new PriorityExecutor(2, true);
        RequestParams params = new RequestParams(jsonPath);
        params.setAutoResume(true);
        params.setAutoRename(false);
        params.setSaveFilePath(jsonFile);
        params.setExecutor(executor);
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
                // The wait dialog is hidden on success and on error. Parsing then runs in dealJson
                // right after the dialog closes.
                hideWaitDialog();
                dealJson(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastShow.toastShort("数据下载失败！");
                hideWaitDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }

        });
    }

    /**
     * Reads the saved file line by line into one string, with line breaks dropped, and parses it
     * as a wrapper whose data is another wrapper holding the list of approval steps.
     */
    private void dealJson(File result) {
        BufferedReader bufferedReader;
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        try {
            bufferedReader = new BufferedReader(new FileReader(result));
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            ObjectMapper mapper = JsonUtils.createObjectMapper();
            Object resultObj = mapper.readValue(stringBuilder.toString().trim(),
                    new TypeReference<VitoJsonTemplateBean<VitoJsonTemplateBean<List<ApprovalOverBean>>>>() {
                    });
            if (resultObj != null) {
                VitoJsonTemplateBean<VitoJsonTemplateBean<List<ApprovalOverBean>>> wrapperBean =
                        (VitoJsonTemplateBean<VitoJsonTemplateBean<List<ApprovalOverBean>>>) resultObj;

                VitoJsonTemplateBean<List<ApprovalOverBean>> resultBean = wrapperBean.getData();
                // A missing inner wrapper, a null list or an empty list all end with the same
                // empty-data toast, and neither area of the page is filled.
                if (resultBean == null || resultBean.getData() == null || resultBean.getData().isEmpty()) {
                    ToastShow.toastShort("数据为空");
                } else {
                    List<ApprovalOverBean> data = resultBean.getData();
                    // The whole step list feeds the lower recycler. Only the first step's first
                    // main record supplies the user id and name for the history link and the upper
                    // field rows.
                    createDownPageView(data);
                    ApprovalOverBean approvalOverBean = data.get(0);
                    List<ApprovalDetailsColsBean.MainBean> mainBeans = approvalOverBean.getMain();
                    if (mainBeans != null && !mainBeans.isEmpty()) {
                        ApprovalDetailsColsBean.MainBean mainBean = mainBeans.get(0);
                        beQueryId = mainBean.getTab().getUserid();
                        beQueryName = mainBean.getTab().getUsername();
                        createUpPageView(mainBean);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            beQueryId = "";
            beQueryName = "";
        }
    }

    /**
     * Posts the business id to the copied-user endpoint. The reply arrives as a list of
     * CarbonUserBean under REQ_CODE_CC_USER.
     */
    private void getCCUserList(@NonNull String businessId) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_CC_USER_LIST;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", businessId);

        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ArrayList<CarbonUserBean>>>() {
                },
                JsonLoader.MethodType.MethodType_Post, REQ_CODE_CC_USER);

    }

    /**
     * Posts the business id to APPROVAL_DELETE, and the reply is handled under REQ_CODE_DELETE.
     */
    private void delete(String businessId) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_DELETE;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", businessId);

        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
                },
                JsonLoader.MethodType.MethodType_Post, REQ_CODE_DELETE);
    }

    /**
     * Posts the business id to APPROVAL_ARCH, and the reply is handled under REQ_CODE_ACH.
     */
    private void savaArchives(String businessId) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.APPROVAL_ARCH;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", businessId);

        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<String>>() {
                },
                JsonLoader.MethodType.MethodType_Post, REQ_CODE_ACH);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        // re_data is already parsed into the TypeReference given to load for the same request
        // code, which is why each case can cast it directly.
        super.doThingsByJsonOk(re_data, reqcode);

        switch (reqcode) {
            case REQ_CODE_CC_USER: {
                VitoJsonTemplateBean<ArrayList<CarbonUserBean>> userResult =
                        (VitoJsonTemplateBean<ArrayList<CarbonUserBean>>) re_data;
                ArrayList<CarbonUserBean> userBeans = userResult.getData();

                // With no copied users the whole copy section is hidden; otherwise they appear in
                // a four-column grid with their own adapter.
                if (userBeans == null || userBeans.size() == 0) {
                    ll_copy.setVisibility(View.GONE);
                } else {
                    rv_copyUser.setLayoutManager(new GridLayoutManager(mContext, 4));
                    ItemListAdapter adAdapter = new ItemListAdapter(mContext, userBeans);
                    rv_copyUser.setAdapter(adAdapter);
                    ll_copy.setVisibility(View.VISIBLE);
                }
            }
            break;
            case REQ_CODE_DELETE: {
                VitoJsonTemplateBean<String> deleteResult =
                        (VitoJsonTemplateBean<String>) re_data;
                String msg = deleteResult.getMsg();
                // An empty server message falls back to a fixed completion text before the page
                // closes.
                if (TextUtils.isEmpty(msg)) {
                    msg = "操作已完成";
                }
                ToastShow.toastShort(msg);
                closePage();
            }
            break;
            case REQ_CODE_ACH: {
                VitoJsonTemplateBean<String> archResult =
                        (VitoJsonTemplateBean<String>) re_data;
                String msg = archResult.getMsg();
                // The archive reply's message is shown as sent, with no fallback, and the page
                // closes.
                ToastShow.toastShort(msg);
                closePage();
            }
            break;
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
    }

    /**
     * Lists the approval steps from the detail JSON, one item per ApprovalOverBean, using
     * BaseRecyclerViewAdapter for binding and clicks.
     */
    private static final class ADAdapter
            extends BaseRecyclerViewAdapter<ApprovalOverBean, ADViewHolder> {

        public ADAdapter(Context context, @Nullable List<ApprovalOverBean> list) {
            super(context, list);
        }

        @Override
        public ADViewHolder getViewHolder(ViewGroup parent,
                                          int viewType,
                                          BaseRecyclerViewAdapter.OnItemClickListener listener,
                                          BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            return new ADViewHolder(LayoutInflater.from(mContext).inflate(
                    R.layout.layout_approval_details_checker_item, parent, false),
                    listener, clickListener2);
        }

        @Override
        public void onBindViewHolder(ADViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The last item hides indicator_view and the first item hides tv_suggestion; a
            // single-item list hides both on that one item.
            if (position == getItemCount() - 1) {
                holder.indicator_view.setVisibility(View.GONE);
            } else {
                holder.indicator_view.setVisibility(View.VISIBLE);
            }

            if (position == 0) {
                holder.tv_suggestion.setVisibility(View.GONE);
            } else {
                holder.tv_suggestion.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Binds one approval step: user avatar, name, action, formatted time, an optional comment or
     * sign image from the step's subs, and the step's own signature.
     */
    private static final class ADViewHolder
            extends BaseViewHolder<ApprovalOverBean> {

        private AvatarView avatar;
        private TextView tv_nickname;
        private TextView tv_status;
        private TextView tv_time;
        private ImageView content_img;
        private ImageView content_signer;
        private View indicator_view;
        private TextView tv_suggestion;

        public ADViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener,
                            BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
            avatar = (AvatarView) itemView.findViewById(R.id.avatar);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);

            indicator_view = itemView.findViewById(R.id.indicator_view);
            tv_suggestion = (TextView) itemView.findViewById(R.id.tv_suggestion);
            content_img = (ImageView) itemView.findViewById(R.id.content_img);
            // The comment image starts hidden and the signer image visible; setData then sets both
            // for each bound step.
            content_img.setVisibility(View.GONE);

            content_signer = (ImageView) itemView.findViewById(R.id.content_signer);
            content_signer.setVisibility(View.VISIBLE);
        }

        @Override
        public void setData(ApprovalOverBean data) {
            ContactAvatarUtil.setAvatar(avatar, data.getUserid(), data.getUsername(), null, null);
            tv_nickname.setText(data.getUsername());
            tv_status.setText(data.getAction());
            String dealtime = data.getDealtime();
            if (dealtime != null) {
                try {
                    // Reads the deal time as "yyyy-MM-dd HH:mm:ss" and shows it as "M.dd HH:mm".
                    // On a parse failure the old text stays, because the catch only logs.
                    long longTime = VTTimeUtil.getLongTime(dealtime, "yyyy-MM-dd HH:mm:ss");
                    String strTime = VTTimeUtil.getStrTime(longTime, "M.dd HH:mm");
                    tv_time.setText(strTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                tv_time.setText("");
            }

            // Only the first row of the first sub is read. A missing sub, an empty data list or a
            // null row clears the comment and hides the image.
            List<ApprovalDetailsColsBean.MainBean> subs = data.getSubs();
            if (subs == null || subs.isEmpty()) {
                tv_suggestion.setText("");
                content_img.setVisibility(View.GONE);
            } else {
                List<Map<String, String>> mapList = subs.get(0).getData();
                if (mapList == null || mapList.isEmpty()) {
                    tv_suggestion.setText("");
                    content_img.setVisibility(View.GONE);
                } else {
                    Map<String, String> rowMap = mapList.get(0);
                    if (rowMap == null) {
                        tv_suggestion.setText("");
                        content_img.setVisibility(View.GONE);
                    } else {
                        // With several keys, a "sign" value is loaded as the image, and every
                        // other key overwrites the comment in map iteration order, so with more
                        // than one such key the last one visited wins.
                        if (rowMap.keySet().size() > 1) {
                            tv_suggestion.setText("");
                            content_img.setVisibility(View.GONE);
                            for (String key : rowMap.keySet()) {
                                if ("sign".equals(key)) {
                                    String sign = rowMap.get("sign");
                                    if (TextUtils.isEmpty(sign)) {
                                        content_img.setVisibility(View.GONE);
                                    } else {
                                        content_img.setVisibility(View.VISIBLE);
                                        // Drops the host's last character before appending the
                                        // relative sign path; downloadFile joins host and path the
                                        // other way round, by trimming the path's first character.
                                        Uri uri = Uri.parse(Comments.getHost().substring(0, Comments.getHost().length() - 1) + sign);
                                        Glide.with(itemView.getContext()).asBitmap().load(uri).into(content_img);
                                    }
                                } else {
                                    String sign = rowMap.get(key);
                                    tv_suggestion.setText(TextUtils.isEmpty(sign) ? "" : sign);
                                }
                            }
                        } else {
                            // With a single key, "sign" gives only an image and an empty comment.
                            // Any other key shows its one value as the comment with no image.
                            if (rowMap.keySet().contains("sign")) {
                                String sign = rowMap.get("sign");
                                if (TextUtils.isEmpty(sign)) {
                                    content_img.setVisibility(View.GONE);
                                } else {
                                    content_img.setVisibility(View.VISIBLE);
                                    Uri uri = Uri.parse(Comments.getHost().substring(0, Comments.getHost().length() - 1) + sign);
                                    Glide.with(itemView.getContext()).asBitmap().load(uri).into(content_img);
                                }
                                tv_suggestion.setText("");
                            } else {
                                content_img.setVisibility(View.GONE);
                                Collection<String> values = rowMap.values();
                                if (values == null || values.isEmpty()) {
                                    tv_suggestion.setText("");
                                } else {
                                    tv_suggestion.setText(values.iterator().next());
                                }
                            }

                        }


                    }
                }
            }

            // The connector line's height follows the content beside it: the suggestion height
            // plus the image height, the latter counted only when the image is visible.
            indicator_view.getLayoutParams().height = (content_img.getVisibility() == View.VISIBLE ? content_img.getLayoutParams().height : 0) + tv_suggestion.getLayoutParams().height;

            // The step's own signature is shown in content_signer only when non-empty, loaded with
            // the same host-joining rule as the sign image above.
            if (TextUtils.isEmpty(data.getSign())) {//签名
                content_signer.setVisibility(View.GONE);
            } else {
                content_signer.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext()).asBitmap().load(Comments.getHost().substring(0, Comments.getHost().length() - 1) + data.getSign()).
                        into(content_signer);
            }

        }
    }

    //抄送人员列表的适配器
    private class ItemListAdapter extends BaseRecyclerViewAdapter<CarbonUserBean, ItemListViewHolder> {
        /**
         * An inner class rather than static so its view holder can reach the fragment's mContext
         * for the default avatar drawable.
         */
        public ItemListAdapter(Context context, @Nullable List<CarbonUserBean> list) {
            super(context, list);
        }

        @Override
        public ItemListViewHolder getViewHolder(ViewGroup parent,
                                                int viewType,
                                                BaseRecyclerViewAdapter.OnItemClickListener listener,
                                                BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            return new ItemListViewHolder(LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_copy_iteml, parent, false),
                    listener, clickListener2);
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
                                  BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
            avatar_view = (AvatarView) itemView.findViewById(R.id.avatar_view);
            tv_sub_name = (TextView) itemView.findViewById(R.id.tv_sub_name);
        }

        @Override
        public void setData(CarbonUserBean data) {
            tv_sub_name.setText(data.getUserName());

            Drawable defDrawable = ContextCompat.getDrawable(NewApprovalFinalDetailsFragment.this.mContext, R.drawable.head_other);
            // head_other is passed as the default drawable, together with the user's id, name and
            // image value.
            ContactAvatarUtil.setAvatar(avatar_view, data.getUserId(), data.getUserName(), data.getUserImg(), defDrawable);
        }
    }
}
