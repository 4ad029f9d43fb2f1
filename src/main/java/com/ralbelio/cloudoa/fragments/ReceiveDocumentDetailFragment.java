/*
 * Shows one received official document and lets the signed-in user act on it when they are the
 * pending handler. initContent fills the header from the "receiveInfo" argument, then starts two
 * asynchronous requests, one for approval opinions and one for attachments. Both replies arrive in
 * doThingsByJsonOk and are told apart by request code. The opinions reply calls setIsOperability,
 * which sets the mIsNextApprover, mIsSignature and mIsOpinion flags that the agree button checks
 * later. Agreeing may upload a voice recording, then open a signature dialog, and finally posts
 * the JSON body built by genereateJson; downloaded files are remembered in shared preferences and
 * opened from disk on later clicks.
 */
package com.ralbelio.cloudoa.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.PermissionUtiles;
import com.ralbelio.base.utils.SharedPreferenceUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.VTTimeUtil;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.ApproveDetailsBean;
import com.ralbelio.cloudoa.data.DocumentFileBean;
import com.ralbelio.cloudoa.data.DocumentPeopBean;
import com.ralbelio.cloudoa.data.MemberDataBean;
import com.ralbelio.cloudoa.data.MyDocumentBean;
import com.ralbelio.cloudoa.data.MyDocumentInfoBean;
import com.ralbelio.cloudoa.data.SignatureInfoBean;
import com.ralbelio.cloudoa.data.UploadImageBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.UploadFileUtiles;
import com.ralbelio.cloudoa.widget.DashLineView;
import com.ralbelio.tim.utils.DensityUtil;
import com.ralbelio.tim.utils.MediaUtil;
import com.ralbelio.tim.utils.RecorderUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements the back-listener interface so that the contact picker opened from ll_next can return
 * its selection through OnFragmentBackDataEvent.
 */
public class ReceiveDocumentDetailFragment extends BaseFragment implements BaseFragment.ICustomFragmentBackListener {

    /**
     * Request codes passed to JsonLoader.load and to child fragments. Replies and callbacks switch
     * on them, so each value must stay distinct. REQUEST_RECIVER and VERIFICATIONSUCCEED label
     * fragment callbacks; the rest label network replies.
     */
    private static final int REQUEST_RECIVER = 0,
            GETSHENPIREN = 1000,
            GETFUJIAN = 1001,
            GETSHENPIYIJIAN = 1002,
            REQUESTSHEIPI = 1003,
            ISHAVESIGNINFO = 1004,
            VERIFICATIONSUCCEED = 1005;
    private TextView tv_doc_no, tv_title, tv_department, tv_time, tv_content_doc, tv_screat_class, tv_no_attachment,
            tv_urgent_level, tv_type, tv_btn_agree, tv_btn_disagree, tv_nextApprover, tv_recordTime, tv_startRecord, tv_deleteRecord;
    private LinearLayout ll_shenpiPeople, ll_adjunct, ll_opinion, ll_bottom_bnts, ll_dealInfo, ll_next,ll_recording;
    private RecyclerView rv_opinion;
    /**
     * The argument bean. Its first data element becomes data, while the task id, process instance
     * id, business id and task definition key are read from the bean itself.
     */
    private MyDocumentBean myDocumentBean;
    private MyDocumentInfoBean data;
    private JsonLoader mJsonLoader;
    /**
     * mFile_path_url holds the string returned by the signature dialog and is sent as seal_name.
     * mFiles keeps the raw comma-separated attachment string from the attachment reply so that
     * genereateJson can send it back unchanged.
     */
    private String mFile_path_url = null,mFiles;
    private ApproverAdapter approverAdapter;
    /**
     * Flattened list of every assignee from every approval stage. It is shared with
     * approverAdapter, and entries are only ever appended, in stage order.
     */
    private ArrayList<ApproveDetailsBean.ApproveMemberInfo> approves = new ArrayList<>();
    private EditText et_content;
    /**
     * Records the optional voice note. The agree button uploads the file at its path, and
     * onDestroyView sets this field to null.
     */
    private RecorderUtil mRecorder = new RecorderUtil();
    private ImageView iv_recordIcon;
    /**
     * Posts the one-second recording ticks of runnable. onDestroyView clears its pending ticks and
     * sets it to null.
     */
    private Handler mHandler = new Handler();
    /**
     * mAssignUserId starts as an empty string, so at stages that require a next approver the agree
     * check fails until the picker returns someone.
     */
    private String mAssignUserId="",mVideoFileUrl;//下一审批人ID、视频录音文件url
    /**
     * setIsOperability sets the approver, signature and opinion flags from the current stage.
     * mIsAgree is set to true only just before a signature request, so that the dialog callback
     * can pass it on to agreeRequest.
     */
    private boolean mIsNextApprover = false,//是否要选择下一审批人
            mIsSignature = false,//是否需要电子签名
            mIsAgree = false,//是否同意
            mIsOpinion = false;//是否需要输入意见

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_receive_document_detail, null);
    }

    @Override
    public void findViews() {
        // Each lookup needs rootView to already hold the inflated layout. Every view cached here
        // is used later by the listeners and the reply handlers.
        tv_doc_no = ViewFindUtils.find(rootView, R.id.tv_doc_no);
        tv_title = ViewFindUtils.find(rootView, R.id.tv_title);
        tv_department = ViewFindUtils.find(rootView, R.id.tv_department);
        tv_time = ViewFindUtils.find(rootView, R.id.tv_time);
        tv_content_doc = ViewFindUtils.find(rootView, R.id.tv_content_doc);
        tv_screat_class = ViewFindUtils.find(rootView, R.id.tv_screat_class);
        tv_no_attachment = ViewFindUtils.find(rootView, R.id.tv_no_attachment);
        tv_urgent_level = ViewFindUtils.find(rootView, R.id.tv_urgent_level);
        tv_type = ViewFindUtils.find(rootView, R.id.tv_type);
        ll_shenpiPeople = ViewFindUtils.find(rootView, R.id.ll_shenpiPeople);
        ll_adjunct = ViewFindUtils.find(rootView, R.id.ll_adjunct);
        ll_opinion = ViewFindUtils.find(rootView, R.id.ll_opinion);
        ll_bottom_bnts = ViewFindUtils.find(rootView, R.id.ll_bottom_bnts);
        rv_opinion = ViewFindUtils.find(rootView, R.id.rv_opinion);
        tv_btn_agree = ViewFindUtils.find(rootView, R.id.tv_btn_agree);
        tv_btn_disagree = ViewFindUtils.find(rootView, R.id.tv_btn_disagree);
        tv_nextApprover = ViewFindUtils.find(rootView, R.id.tv_nextApprover);
        ll_dealInfo = ViewFindUtils.find(rootView, R.id.ll_dealInfo);
        ll_next = ViewFindUtils.find(rootView, R.id.ll_next);
        ll_recording = ViewFindUtils.find(rootView, R.id.ll_recording);
        et_content = ViewFindUtils.find(rootView, R.id.et_content);
        iv_recordIcon = ViewFindUtils.find(rootView, R.id.iv_recordIcon);
        tv_startRecord = ViewFindUtils.find(rootView, R.id.tv_startRecord);
        tv_recordTime = ViewFindUtils.find(rootView, R.id.tv_recordTime);
        tv_deleteRecord = ViewFindUtils.find(rootView, R.id.tv_deleteRecord);
    }

    @Override
    public void initHeader() {
        header.setTitle("公文详情");
    }

    @Override
    public void initContent() {
        // Nothing is shown or requested unless the arguments carry a non-null receiveInfo bean
        // whose first data element is non-null. mJsonLoader is created only on that path, and both
        // loaders below depend on it.
        Bundle arguments = getArguments();
        if (arguments != null) {
            myDocumentBean = (MyDocumentBean) arguments.getSerializable("receiveInfo");
            if (myDocumentBean != null) {
                //获取对象
                data = myDocumentBean.getData().get(0);
                if (data != null) {
                    mJsonLoader = new JsonLoader(mContext, this);
                    tv_doc_no.setText(data.getDocument_num());
                    tv_title.setText(data.getDocument_title());
                    tv_department.setText(data.getDocument_dept());
                    tv_time.setText(myDocumentBean.getStartTime());
                    // document_file is a colon-separated record. With at least four parts, parts 1
                    // and 2 form the shown name and extension: "a:report:pdf:/x/y/report.pdf"
                    // shows "report.pdf". With fewer parts the text is cleared, and an empty value
                    // leaves the layout's own text.
                    if (!TextUtils.isEmpty(data.getDocument_file())) {
                        String[] split = data.getDocument_file().split(":");
                        if (split.length >= 4) {
                            tv_content_doc.setText(split[1] + "." + split[2]);
                        } else {
                            tv_content_doc.setText("");
                        }
                    }
                    // The classification label comes from a string resource and is followed
                    // directly by the secret level value.
                    tv_screat_class.setText(getResources().getText(R.string.mTv_Classification) + data.getSecret_level());
                    tv_urgent_level.setText("紧急程度：" + data.getUrgency_level());
                    tv_type.setText("公文种类：" + data.getDocument_type());
                    //初始化审批意见
                    rv_opinion.setLayoutManager(new LinearLayoutManager(mContext));
                    // The adapter wraps the same approves list that the opinions reply fills
                    // later, so a single notifyDataSetChanged call is enough to show the rows.
                    approverAdapter = new ApproverAdapter(mContext, approves, myDocumentBean.getStatus());
                    rv_opinion.setAdapter(approverAdapter);
                    rv_opinion.setNestedScrollingEnabled(false);
                    //获取收文审批意见
                    getAllCheckIdea();
                    //获取待我处理中的附件
                    getAttachment();
                }
            }

        }
    }

    //是否可处理
    private void setIsOperability(String key, String id) {
        // Grants controls only when the stage key is non-empty and the assignee id equals the
        // signed-in user's id; otherwise every action area and flag is switched off. A key that
        // matches no case leaves the current flags and visibility untouched.
        String userId = LoginResult.getInstance().getLoginData().getUserId();
        if (!TextUtils.isEmpty(key) && id.equals(userId)) {
            //分析状态
            switch (key) {
                // Every case sets the same views and three flags. Only SHOUWEN-ND3 shows the
                // disagree button. The opinion and recording areas are shown exactly when
                // mIsOpinion is true, and ll_next is shown exactly when mIsNextApprover is true.
                case "SHOUWEN-ND1"://选择下一审批人，填写处理意见和录音，电子签名
                    mIsNextApprover = true;
                    mIsSignature = true;
                    ll_bottom_bnts.setVisibility(View.VISIBLE);
                    tv_btn_disagree.setVisibility(View.GONE);
                    ll_dealInfo.setVisibility(View.VISIBLE);
                    ll_recording.setVisibility(View.VISIBLE);
                    ll_recording.setVisibility(View.VISIBLE);
                    ll_next.setVisibility(View.VISIBLE);
                    mIsOpinion = true;
                    break;
                case "SHOUWEN-ND2"://填写处理意见，电子签名
                    mIsNextApprover = false;
                    mIsSignature = true;
                    ll_bottom_bnts.setVisibility(View.VISIBLE);
                    tv_btn_disagree.setVisibility(View.GONE);
                    ll_dealInfo.setVisibility(View.VISIBLE);
                    ll_recording.setVisibility(View.VISIBLE);
                    ll_recording.setVisibility(View.VISIBLE);
                    ll_next.setVisibility(View.GONE);
                    mIsOpinion = true;
                    break;
                case "SHOUWEN-ND3"://选择下一审批人，可不同意
                    mIsNextApprover = true;
                    mIsSignature = false;
                    ll_bottom_bnts.setVisibility(View.VISIBLE);
                    tv_btn_disagree.setVisibility(View.VISIBLE);
                    ll_dealInfo.setVisibility(View.GONE);
                    ll_recording.setVisibility(View.GONE);
                    ll_recording.setVisibility(View.GONE);
                    ll_next.setVisibility(View.VISIBLE);
                    mIsOpinion = false;
                    break;
                case "SHOUWEN-ND4"://填写处理意见，电子签名
                case "SHOUWEN-ND6"://填写处理意见，电子签名
                    mIsNextApprover = false;
                    mIsSignature = true;
                    ll_bottom_bnts.setVisibility(View.VISIBLE);
                    tv_btn_disagree.setVisibility(View.GONE);
                    ll_dealInfo.setVisibility(View.VISIBLE);
                    ll_recording.setVisibility(View.VISIBLE);
                    ll_recording.setVisibility(View.VISIBLE);
                    ll_next.setVisibility(View.GONE);
                    mIsOpinion = true;
                    break;
                case "SHOUWEN-ND5"://选择下一审批人
                    mIsNextApprover = true;
                    mIsSignature = false;
                    ll_bottom_bnts.setVisibility(View.VISIBLE);
                    tv_btn_disagree.setVisibility(View.GONE);
                    ll_dealInfo.setVisibility(View.GONE);
                    ll_recording.setVisibility(View.GONE);
                    ll_recording.setVisibility(View.GONE);
                    ll_next.setVisibility(View.VISIBLE);
                    mIsOpinion = false;
                    break;
                // With every flag false, the agree button skips the approver and opinion checks.
                // Unless a recording file exists, it posts agreeRequest(true) directly.
                case "SHOUWEN-ND7"://仅确认
                    mIsNextApprover = false;
                    mIsSignature = false;
                    ll_bottom_bnts.setVisibility(View.VISIBLE);
                    tv_btn_disagree.setVisibility(View.GONE);
                    ll_dealInfo.setVisibility(View.GONE);
                    ll_recording.setVisibility(View.GONE);
                    ll_recording.setVisibility(View.GONE);
                    ll_next.setVisibility(View.GONE);
                    mIsOpinion = false;
                    break;
            }
        } else {
            // Users who are not the pending assignee get a read-only page, with no bottom buttons,
            // opinion box, recorder or approver picker.
            mIsNextApprover = false;
            mIsSignature = false;
            ll_bottom_bnts.setVisibility(View.GONE);
            ll_dealInfo.setVisibility(View.GONE);
            ll_recording.setVisibility(View.GONE);
            ll_next.setVisibility(View.GONE);
            mIsOpinion = false;
        }
    }

    /**
     * 得到附件列表
     */
    private void getAttachment() {
        // Shows the wait dialog. doThingsByJsonOk and doThingsByJsonFail both hide it on whichever
        // reply arrives first, including the opinions reply.
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.MY_DOCUMENT_LIST_FILE;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", myDocumentBean.getBusinessId());
        // The reply is parsed as a single DocumentFileBean and handled under GETFUJIAN.
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<DocumentFileBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, GETFUJIAN);
    }

    /**
     * 获取审批所有意见
     */
    private void getAllCheckIdea() {
        // Sent without its own wait dialog. The reply is a list of approval stages, handled under
        // GETSHENPIYIJIAN, which also decides the user's controls.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.GETDOCUMENTRECEHANDLE;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", myDocumentBean.getBusinessId());
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ArrayList<ApproveDetailsBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, GETSHENPIYIJIAN);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        // Every successful reply hides the wait dialog first, whatever its request code.
        super.doThingsByJsonOk(re_data, reqcode);
        hideWaitDialog();
        switch (reqcode) {
            // Adds one text row per approver, labelled with the R.array.document_shouwen entry at
            // the same index. That array therefore needs at least as many entries as the reply has
            // people.
            case GETSHENPIREN://审批人
                @SuppressWarnings("unchecked")
                VitoJsonTemplateBean<ArrayList<DocumentPeopBean>> peopResponse = (VitoJsonTemplateBean) re_data;
                ArrayList<DocumentPeopBean> peopBeans = peopResponse.getData();
                if (peopBeans != null && peopBeans.size() > 0) {
                    String[] fawenProcessArray = mContext.getResources().getStringArray(R.array.document_shouwen);
                    int txtColor = ContextCompat.getColor(mContext, R.color.common_txt_color);
                    // The 4dp vertical padding is converted to pixels once and reused for every
                    // row.
                    int padding = DensityUtil.dip2px(4);
                    for (int i = 0; i < peopBeans.size(); i++) {
                        DocumentPeopBean documentPeopBean = peopBeans.get(i);
                        TextView processTextView = new TextView(mContext);
                        processTextView.setText(fawenProcessArray[i] + documentPeopBean.getUserName());
                        processTextView.setTextColor(txtColor);
                        processTextView.setTextSize(14);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        processTextView.setLayoutParams(layoutParams);
                        processTextView.setPadding(0, padding, 0, padding);
                        ll_shenpiPeople.addView(processTextView);
                    }
                    ll_shenpiPeople.setVisibility(View.VISIBLE);
                }
                break;
            // filePath is a comma-separated list of colon records in the same form as
            // document_file. Entries with fewer than four parts are skipped and get no row.
            case GETFUJIAN://附件
                @SuppressWarnings("unchecked")
                VitoJsonTemplateBean<DocumentFileBean> fileRespond = (VitoJsonTemplateBean<DocumentFileBean>) re_data;
                DocumentFileBean fileBean = fileRespond.getData();
                if (fileBean != null && !TextUtils.isEmpty(fileBean.getFilePath())) {
                    // Kept raw so that genereateJson can send the same attachment string back with
                    // the decision.
                    mFiles = fileBean.getFilePath();
                    String filePath = fileBean.getFilePath();
                    String[] files = filePath.split(",");
                    if (files != null && files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            View inflate1 = View.inflate(mContext, R.layout.gongwen_fujian_files, null);
                            ImageView iv_image = inflate1.findViewById(R.id.iv_image);
                            TextView tv_name = inflate1.findViewById(R.id.tv_name);
                            final String[] strings = files[i].split(":");
                            if (strings.length >= 4) {
                                if (strings.length > 2) {
                                    iv_image.setImageResource(FileUtils.getFileIconRid(strings[2]));
                                    tv_name.setText(strings[1] + "." + strings[2]);
                                } else {
                                    iv_image.setImageResource(FileUtils.getFileIconRid(null));
                                }
                                inflate1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The preference key is the fourth "/"-separated segment
                                        // of the record's path part: "/x/y/report.pdf" splits into
                                        // "", "x", "y", "report.pdf" and gives "report.pdf". A
                                        // file already recorded as downloaded is opened; otherwise
                                        // the whole path part is downloaded.
                                        String name = strings[3].split("/")[3];
                                        if (SharedPreferenceUtil.getBoolInfoFromSharedPreferences(mContext, "is_file_download", name, false)) {
                                            openFile(name, SharedPreferenceUtil.getStringInfoFromSharedPreferences(mContext, "download_file_path", name));
                                        } else {
                                            downloadFile(strings[3]);
                                        }
                                    }
                                });
                                ll_adjunct.addView(inflate1);
                            }
                        }
                        // The empty-state text is hidden whenever filePath is non-empty, even if
                        // every entry was skipped.
                        tv_no_attachment.setVisibility(View.GONE);
                        ll_adjunct.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Reached when the bean is null or its path is empty.
                    tv_no_attachment.setVisibility(View.VISIBLE);
                    ll_adjunct.setVisibility(View.GONE);
                }
                break;
            case GETSHENPIYIJIAN:
                @SuppressWarnings("unchecked")
                VitoJsonTemplateBean<ArrayList<ApproveDetailsBean>> ideaBean = (VitoJsonTemplateBean<ArrayList<ApproveDetailsBean>>) re_data;
                ArrayList<ApproveDetailsBean> approveList = ideaBean.getData();
                if (approveList != null) {

                    // The last stage in the list is treated as the current one. Its first assignee
                    // without a dealTime is the pending handler, and only that assignee decides
                    // the controls. If every assignee has a dealTime, setIsOperability is not
                    // called and the controls keep their layout state.
                    ApproveDetailsBean bean = approveList.isEmpty() ? null : approveList.get(approveList.size() - 1);
                    ArrayList<ApproveDetailsBean.ApproveMemberInfo> assign1 = bean == null ? null : bean.getAssign();
                    //分析按钮是否需要显示
                    for (int i1 = 0; assign1 != null && i1 < assign1.size(); i1++) {
                        ApproveDetailsBean.ApproveMemberInfo approveMemberInfo = assign1.get(i1);
                        String dealTime = approveMemberInfo.getDealTime();
                        if (TextUtils.isEmpty(dealTime)) {
                            setIsOperability(bean.getNodeId(), approveMemberInfo.getId());
                            break;
                        }
                    }
                    //数据显示
                    for (int i = 0; i < approveList.size(); i++) {
                        ApproveDetailsBean approveDetailsBean = approveList.get(i);
                        ArrayList<ApproveDetailsBean.ApproveMemberInfo> assign = approveDetailsBean.getAssign();
                        if (assign != null) {
                            String nodeName = approveDetailsBean.getNodeName();
                            for (int i2 = 0; i2 < assign.size(); i2++) {
                                ApproveDetailsBean.ApproveMemberInfo approveMemberInfo = assign.get(i2);
                                approveMemberInfo.setNodeName(nodeName);
                                approves.add(approveMemberInfo);
                            }
                        }
                    }
                }
                // approves only grows here, so the opinion section appears as soon as any stage
                // has an assignee.
                if (approves.size() > 0) {
                    approverAdapter.notifyDataSetChanged();
                    ll_opinion.setVisibility(View.VISIBLE);
                } else {
                    ll_opinion.setVisibility(View.GONE);
                }
                break;
            // The server message is shown in either case, and only code 0 closes the page.
            case REQUESTSHEIPI:
                VitoJsonTemplateBean vitoJsonTemplateBean = (VitoJsonTemplateBean) re_data;
                if (vitoJsonTemplateBean != null) {
                    ToastShow.toastShort(vitoJsonTemplateBean.getMsg());
                    if (vitoJsonTemplateBean.getCode() == 0) {
                        closePage();
                    }
                }
                break;
            // A total of 0 means the user has no stored signature, so the dialog is opened with
            // isCreateSign true; otherwise it opens with isCreateSign false.
            case ISHAVESIGNINFO:
                VitoJsonTemplateBean<SignatureInfoBean> sign = (VitoJsonTemplateBean<SignatureInfoBean>) re_data;
                BaseFragment fragment = (BaseFragment) FragmentFactory.getInstance().createFragment(SignDialogFragment.class);
                Bundle bundle = new Bundle();
                if (sign.getData().getTotal() == 0) {
                    bundle.putBoolean("isCreateSign", true);
                } else {
                    SignatureInfoBean.SignInfo info = sign.getData().getRows().get(0);
                    bundle.putBoolean("isCreateSign", false);
                }
                fragment.setArguments(bundle);
                //设置回调
                fragment.setCustomFragmentBackListener(VERIFICATIONSUCCEED, new ICustomFragmentBackListener() {
                    @Override
                    public void OnFragmentBackDataEvent(int requestCode, int resultCode, Object backData) {
                        // -1 is the value of Activity.RESULT_OK. The returned string becomes
                        // seal_name, and the decision is posted using the mIsAgree value set
                        // before the dialog was opened.
                        if (resultCode == -1 && requestCode == VERIFICATIONSUCCEED) {
                            mFile_path_url = (String) backData;
                            agreeRequest(mIsAgree);
                        }
                    }
                });
                //替换页面
                replaceChildContainer(fragment, true);
                hideWaitDialog();
                break;
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        // In this class, a failure of any request only hides the wait dialog, so a failed approval
        // post leaves the page open for another try.
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
    }

    @Override
    public void setListener() {
        // Uses the same colon record as initContent. A record with fewer than four parts does
        // nothing on click.
        tv_content_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String file = data.getDocument_file();
                if (TextUtils.isEmpty(file) || file.split(":").length < 4) {
                    return;
                }
                // The preference key is the fourth segment of the path part, while a download
                // request receives the whole path part, as in the attachment rows.
                String name = file.split(":")[3].split("/")[3];
                if (SharedPreferenceUtil.getBoolInfoFromSharedPreferences(mContext, "is_file_download", name, false)) {
                    openFile(name, SharedPreferenceUtil.getStringInfoFromSharedPreferences(mContext, "download_file_path", name));
                } else {
                    downloadFile(file.split(":")[3]);
                }
            }
        });
        /**
         * 同意
         * 1，判断是否允许选择下一个审批人
         * 2，判断是否允许填写处理意见，如果是，则非空判断
         * 3，判断是否需要上传录音
         * 4，判断是否需要生成电子签名
         */
        tv_btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a task definition key, the click does nothing at all.
                String taskDefinitionKey = myDocumentBean.getTaskDefinitionKey();
                if (!TextUtils.isEmpty(taskDefinitionKey)) {
                    if (mIsNextApprover) {//允许选择下一审批人
                        if (TextUtils.isEmpty(mAssignUserId)) {//空白提示选择人员
                            ToastShow.toastShort("请选择审批人");
                            return;
                        }
                    }
                    if (mIsOpinion) {//是否允许填写处理意见，如果是，则非空判断
                        String opinion = et_content.getText().toString().trim();
                        if (TextUtils.isEmpty(opinion)) {
                            ToastShow.toastShort("请填写处理意见");
                            return;
                        }
                    }
                    //是否需要上传录音
                    boolean isVideo = false;
                    // A recording counts only if the recorder's path names an existing regular
                    // file. A deleted recording, or one never made, is therefore not uploaded.
                    String documentFilePath = mRecorder.getDocumentFilePath();
                    if (!TextUtils.isEmpty(documentFilePath)) {
                        File file = new File(documentFilePath);
                        if (file.exists() && file.isFile()) {
                            isVideo = true;
                        }
                    }
                    if (isVideo) {
                        // The upload runs first. The signature request or the approval post
                        // follows only after a non-empty file URL comes back, and genereateJson
                        // sends that URL as handle_tape.
                        UploadFileUtiles.getInstance().upload(new File(documentFilePath), false, new UploadFileUtiles.InterfaceUpload() {
                            @Override
                            public void uploadSuccess(VitoJsonTemplateBean<List<UploadImageBean>> response) {
                                if (response != null) {
                                    List<UploadImageBean> data = response.getData();
                                    if (data != null && data.size() > 0) {
                                        mVideoFileUrl = data.get(0).getFileUrl();
                                        // If the reply has no data or an empty URL, nothing
                                        // further happens after the upload.
                                        if (!TextUtils.isEmpty(mVideoFileUrl)){
                                            //判断是否需要生成电子签名
                                            if (mIsSignature) {//电子签名
                                                // Set before the request so that the signature
                                                // callback posts an approval rather than a
                                                // rejection.
                                                mIsAgree = true;
                                                showWaitDialog();
                                                RequestVo rv = new RequestVo();
                                                rv.requestUrl = Comments.GETSIGNATUREBYUSER;
                                                mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<SignatureInfoBean>>() {
                                                }, JsonLoader.MethodType.MethodType_Post, ISHAVESIGNINFO);
                                            } else {//不需要
                                                agreeRequest(true);
                                            }
                                        }
                                    }
                                } else {
                                    ToastShow.toastShort("上传出现出错，请重试");
                                }
                            }

                            @Override
                            public void uploadFail() {
                                ToastShow.toastShort("上传出现出错，请重试");
                                hideWaitDialog();
                            }
                        });
                    } else if (mIsSignature) {//电子签名
                        // The same signature lookup as after an upload, used when there is no
                        // recording to send first.
                        mIsAgree = true;
                        showWaitDialog();
                        RequestVo rv = new RequestVo();
                        rv.requestUrl = Comments.GETSIGNATUREBYUSER;
                        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<SignatureInfoBean>>() {
                        }, JsonLoader.MethodType.MethodType_Post, ISHAVESIGNINFO);
                    } else {//不需要
                        agreeRequest(true);
                    }
                }
            }
        });
        /**
         * 不同意
         */
        tv_btn_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rejection is posted at once, without the approver, opinion or recording steps
                // used for agreeing.
                agreeRequest(false);
            }
        });
        //选择下一审批人
        ll_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the contact picker for one selection. The result returns through
                // OnFragmentBackDataEvent under REQUEST_RECIVER.
                BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(SelectContactFragment.class);
                Bundle bun = new Bundle();
                bun.putString("selectEnabled", "true");
                bun.putInt("selectNum", 1);
                fg.setArguments(bun);
                fg.setCustomFragmentBackListener(REQUEST_RECIVER, ReceiveDocumentDetailFragment.this);
                replaceChildContainer(fg, true);
            }
        });
        tv_startRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording starts only after the microphone permission is granted. The receive id
                // is passed to the recorder, and the first timer tick fires one second later.
                PermissionUtiles.getInstance().request(mContext, Manifest.permission.RECORD_AUDIO, "麦克风", new PermissionUtiles.InterfacePermission() {
                    //如果允许
                    @Override
                    public void onSuccess() {
                        mRecorder.startRecording(data.getDocument_receive_id());
                        mCurrentRecordState = 1;
                        iv_recordIcon.setImageResource(R.drawable.zhengzailuyin);
                        tv_startRecord.setVisibility(View.GONE);
                        // The counter is shown as seconds, starting from its current value, which
                        // is 0 on first use or after a delete.
                        tv_recordTime.setText(mRecordTime + "'");
                        tv_recordTime.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(runnable, 1000);
                    }
                });
            }
        });
        //停止、播放或开始录音
        iv_recordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCurrentRecordState is 0 for no recording, 1 while recording and 2 once
                // recorded. A tap while recording stops the recorder and cancels the timer; a tap
                // on a finished recording plays it if the file exists; a tap in state 0 runs the
                // start button's permission flow.
                if (mCurrentRecordState == 1) {
                    mRecorder.stopRecording();
                    mHandler.removeCallbacksAndMessages(null);
                    mCurrentRecordState = 2;
                    iv_recordIcon.setImageResource(R.drawable.luyintingzhi);
                    tv_deleteRecord.setVisibility(View.VISIBLE);
                }else if (mCurrentRecordState==2){
                    String filePath = mRecorder.getDocumentFilePath();
                    File file = new File(filePath);
                    if (file.exists()&&file.isFile()){
                        MediaUtil.getInstance().play(filePath);
                        iv_recordIcon.setImageResource(R.drawable.bofangluyin);
                    }
                }else if (mCurrentRecordState==0){
                    tv_startRecord.performClick();
                }

            }
        });
        tv_deleteRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the file, but the recorder keeps its path, so the agree check later
                // finds no file and skips the upload. The counter and state are reset, so the next
                // recording starts from 0 seconds.
                String filePath = mRecorder.getDocumentFilePath();
                File file = new File(filePath);
                if (file.exists()&&file.isFile()){
                    file.delete();
                }
                mRecordTime = 0;
                mCurrentRecordState = 0;
                iv_recordIcon.setImageResource(R.drawable.dengdailuyin);
                tv_recordTime.setVisibility(View.GONE);
                tv_deleteRecord.setVisibility(View.GONE);
                tv_startRecord.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 打开文件
     *
     * @param fileName
     * @param filePath
     */
    private void openFile(String fileName, String filePath) {
        // If the remembered path no longer exists, the downloaded flag is cleared so that the next
        // click downloads the file again.
        File file = new File(filePath);
        if (!file.exists()) {
            SharedPreferenceUtil.setBoolInfoFromSharedPreferences(mContext, "is_file_download", fileName, false);
            ToastShow.toastShow("文件可能已经被删除或改名", Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type = FileUtils.getMIMEType(file);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileUtils.getFileUri(file);
                intent.setDataAndType(contentUri, type);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), type);
            }
            // If no app handles the MIME type, or the start fails for any other reason, the user
            // sees a toast instead of a crash.
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastShow.toastShort(R.string.openfile_fail);
            }
        }
    }

    /**
     * name is the path part of a colon record. It is appended both to the server host for the URL
     * and to the download folder for the save path.
     */
    private void downloadFile(String name) {
        // Files go under vito_download on external storage when it is mounted, otherwise under the
        // app's internal files directory.
        boolean isSDcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        String sdDir;
        if (isSDcardExist) {
            sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            sdDir = mContext.getFilesDir().getAbsolutePath() + "";
        }
        String targetDir = sdDir + "/vito_download";
        File file = new File(targetDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The path part is appended unchanged: "/x/y/r.pdf" gives targetDir + "//x/y/r.pdf", which
        // canonicalization resolves to a file under targetDir.
        final String target = targetDir + "/" + name;
        // A target whose resolved path leaves targetDir, for example one climbing out with "..",
        // is dropped without a download or a message.
        if (!isInsideDir(file, new File(target))) {
            return;
        }
        // Comments.getHost() is joined directly to the path part with no separator added between
        // them.
        RequestParams params = new RequestParams(Comments.getHost() + name);
        params.setSaveFilePath(target);
        showWaitDialog();
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                String filePath = result.getAbsolutePath();
                String name = result.getName();
                // Stored under the saved file's name. This matches the click handlers' key when
                // the path's fourth segment is its last one, so later clicks open the file from
                // disk.
                SharedPreferenceUtil.setBoolInfoFromSharedPreferences(mContext, "is_file_download", name, true);
                SharedPreferenceUtil.setStringInfoFromSharedPreferences(mContext, "download_file_path", name, filePath);
                hideWaitDialog();
                ToastShow.toastShow("文件已下载到：" + filePath, Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                hideWaitDialog();
                ToastShow.toastShort("文件下载失败，请重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                // The wait dialog closes as soon as the transfer starts, so the rest of the
                // download runs without it; the success toast reports where the file was saved.
                hideWaitDialog();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }
        });
    }

    /**
     * Compares canonical paths, which resolve "." and ".." and symbolic links. The separator added
     * to the base stops a sibling such as vito_download2 from matching, and the folder itself does
     * not count as inside. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Picks the approve or reject URL, serializes the map from genereateJson as the JSON body and
     * posts it. The REQUESTSHEIPI reply decides whether the page closes.
     */
    private void agreeRequest(boolean isAgree) {
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        if (isAgree) {
            requestVo.requestUrl = Comments.MY_DOCUMENT_Y_CHECK;
        } else {
            requestVo.requestUrl = Comments.MY_DOCUMENT_N_CHECK;
        }
        requestVo.isAsJsonContent = true;
        Object jsonObj = genereateJson(isAgree);


        if (jsonObj == null) {
            hideWaitDialog();
            return;
        }
        requestVo.jsonParam = JsonUtils.writeValueAsString(jsonObj);
        // If the serializer returns null or the text "null", the post is abandoned and the dialog
        // is hidden.
        if (requestVo.jsonParam == null || requestVo.jsonParam.equals("null")) {
            hideWaitDialog();
            return;
        }
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean>() {
        }, JsonLoader.MethodType.MethodType_Post, REQUESTSHEIPI);
    }

    /**
     * 填充JSON包
     */
    private Object genereateJson(boolean isAgree) {
        // Builds the submission body. It holds the fixed empty sections main, zcDept and ccUsers;
        // an approverList with null approvers; the attachment string under documentFile; one
        // inserted document_rece_info row under subs; and the workflow data under info.
        // processData is included but left empty.
        HashMap<String, Object> baseMap = new HashMap<>();
        HashMap<String, Object> baseMap_sub = new HashMap<>();
        HashMap<String, Object> baseMap_sub_document_data = new HashMap<>();
        HashMap<String, Object> baseMap_sub_document = new HashMap<>();
        HashMap<String, Object> baseMap_approverList = new HashMap<>();
        HashMap<String, Object> baseMap_documentFile = new HashMap<>();
        HashMap<String, Object> baseMap_next = new HashMap<>();
        HashMap<String, Object> baseMap_info = new HashMap<>();

        //填充JSON包         documentFile
        if (TextUtils.isEmpty(mFiles)) {
            // A missing attachment list is sent as an empty string rather than left out.
            baseMap_documentFile.put("documentFile", "");
        } else {
            baseMap_documentFile.put("documentFile", mFiles);
        }
        baseMap.put("documentFile", baseMap_documentFile);
        baseMap.put("main", new HashMap<>());
        baseMap.put("zcDept", new HashMap<>());
        baseMap.put("processData", baseMap_next);
        baseMap.put("ccUsers", new HashMap<>());
        baseMap_approverList.put("approvers", null);
        baseMap.put("approverList", baseMap_approverList);

        baseMap_sub_document.put("tab", "document_rece_info");
        baseMap_sub_document.put("operType", "ins");
        ArrayList<Object> arrayList = new ArrayList<>();
        // The opinion is sent trimmed and may be empty at stages that need none. handle_user
        // carries the task definition key.
        baseMap_sub_document_data.put("handle", et_content.getText().toString().trim());//查办意见
        baseMap_sub_document_data.put("handle_user", myDocumentBean.getTaskDefinitionKey());//查办人
        // seal_name and handle_tape are added only when a signature or recording URL was obtained,
        // so a plain confirmation sends neither.
        if (!TextUtils.isEmpty(mFile_path_url)) {
            baseMap_sub_document_data.put("seal_name", mFile_path_url);//图片路径
        }
        if (!TextUtils.isEmpty(mVideoFileUrl)) {
            baseMap_sub_document_data.put("handle_tape", mVideoFileUrl);//录音录像路径
        }
        arrayList.add(baseMap_sub_document_data);
        baseMap_sub_document.put("data", arrayList);
        baseMap_sub.put("document_rece_info", baseMap_sub_document);
        baseMap.put("subs", baseMap_sub);

        //是否同意的结构
        baseMap_info.put("assignUserId", mAssignUserId);//处理员id
        // The info block identifies the task. assignUserId goes out as an empty string at stages
        // without a next approver, and the business id is sent under the key busenessId exactly as
        // spelled.
        baseMap_info.put("processNodeId", myDocumentBean.getTaskDefinitionKey());//节点id
        baseMap_info.put("processInstanceId", myDocumentBean.getProcessInstanceId());//业务流程id
        baseMap_info.put("taskId", myDocumentBean.getTaskId());
        baseMap_info.put("busenessId", myDocumentBean.getBusinessId());//业务数据id
        baseMap_info.put("key", "document_receive");
        // The action text marks submit or stop, matching the approve or reject URL that
        // agreeRequest chose.
        if (isAgree) {
            baseMap_info.put("action", "提交");
        } else {
            baseMap_info.put("action", "终止");
        }
        baseMap.put("info", baseMap_info);
        return baseMap;
    }

    /**
     * Only REQUEST_RECIVER with result -1 and a non-empty list changes the chosen approver. A
     * cancelled or empty pick keeps the previous choice.
     */
    @Override
    public void OnFragmentBackDataEvent(int requestCode, int resultCode, Object backData) {
        //选择审批人
        switch (requestCode) {
            case REQUEST_RECIVER:
                if (resultCode == -1) {
                    @SuppressWarnings("unchecked")
                    ArrayList<MemberDataBean> list = (ArrayList<MemberDataBean>) backData;
                    if (list != null && list.size() > 0) {
                        // At SHOUWEN-ND1 only the first picked user is kept. Elsewhere, ids and
                        // names are joined with commas: picking users u1 and u2 gives
                        // mAssignUserId "u1,u2".
                        if ("SHOUWEN-ND1".equals(myDocumentBean.getTaskDefinitionKey())) {//只取第一个人员
                            String userName = list.get(0).getUserName();
                            tv_nextApprover.setText(userName);
                            mAssignUserId = list.get(0).getUserId();
                        } else {//其他节点拼接成逗号分隔的串
                            StringBuilder stringId = new StringBuilder();
                            StringBuilder stringName = new StringBuilder();
                            for (int i = 0; i < list.size(); i++) {
                                if (i == 0) {
                                    stringId.append(list.get(i).getUserId());
                                    stringName.append(list.get(i).getUserName());
                                } else {
                                    stringId.append("," + list.get(i).getUserId());
                                    stringName.append("," + list.get(i).getUserName());
                                }
                            }
                            tv_nextApprover.setText(stringName.toString());
                            mAssignUserId = stringId.toString();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Runs once a second while recording. Each tick adds one to mRecordTime and shows it. The tick
     * that finds 59 stops the recorder, switches to the recorded state and does not reschedule, so
     * recording ends after sixty ticks with 60' on screen.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mRecordTime == 59) {
                mRecorder.stopRecording();
                mCurrentRecordState = 2;
                iv_recordIcon.setImageResource(R.drawable.luyintingzhi);
                tv_deleteRecord.setVisibility(View.VISIBLE);
            } else {
                mHandler.postDelayed(runnable, 1000);
            }
            mRecordTime++;
            tv_recordTime.setText(mRecordTime + "'");
        }
    };
    /**
     * Seconds recorded so far. Only the delete button resets it to 0.
     */
    private int mRecordTime = 0;

    @Override
    public void onDestroyView() {
        // Pending timer ticks are removed before the handler is dropped, so runnable no longer
        // fires after the view is gone. The player shared through MediaUtil is released.
        super.onDestroyView();
        if (mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler=null;
        }
        mRecorder=null;
        MediaUtil.getInstance().relese();
    }

    /**
     * Recording state read by the record icon: 0 idle, 1 recording, 2 recorded.
     */
    private int mCurrentRecordState = 0;

    /**
     * Binds one assignee row: name, stage name, handled time, optional voice note, opinion text
     * and signature image.
     */
    private static class ApprovalStepViewHolder extends BaseViewHolder<ApproveDetailsBean.ApproveMemberInfo> {
        private TextView tv_approveName, tv_approveState, tv_time,tv_video,tv_info;
        private ImageView iv_signature, iv_iconState;
        private DashLineView dash_line;
        private String mStatus;

        public ApprovalStepViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener itemClickListener, BaseRecyclerViewAdapter.OnItemClickListener2 itemClickListener2, String state) {
            super(itemView, itemClickListener, itemClickListener2);
            this.tv_approveName = itemView.findViewById(R.id.tv_approveName);
            this.tv_approveState = itemView.findViewById(R.id.tv_approveState);
            this.tv_time = itemView.findViewById(R.id.tv_time);
            this.tv_video = itemView.findViewById(R.id.tv_video);
            this.tv_info = itemView.findViewById(R.id.tv_info);
            this.iv_signature = itemView.findViewById(R.id.iv_signature);
            this.iv_iconState = itemView.findViewById(R.id.iv_iconState);
            this.dash_line = itemView.findViewById(R.id.dash_line);
            this.mStatus = state;
        }

        @Override
        public void setData(final ApproveDetailsBean.ApproveMemberInfo data) {
            tv_approveName.setText(data.getName());
            // A non-empty dealTime marks the step as handled. The value is parsed as yyyy-MM-dd
            // HH:mm:ss and shown as MM-dd HH:mm; if parsing fails, the time text keeps whatever it
            // held before.
            String dealtime = data.getDealTime();
            if (!TextUtils.isEmpty(dealtime)) {
                iv_iconState.setImageResource(R.drawable.yuanxuanz);
                try {
                    long longTime = VTTimeUtil.getLongTime(dealtime, "yyyy-MM-dd HH:mm:ss");
                    String strTime = VTTimeUtil.getStrTime(longTime, "MM-dd HH:mm");
                    tv_time.setText(strTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                iv_iconState.setImageResource(R.drawable.yuandi);
                tv_time.setText("");
            }
            tv_approveState.setText(data.getNodeName());
            // Voice notes and signatures are stored as server paths, so each is prefixed with
            // Comments.getHost() before it is played or loaded.
            if (TextUtils.isEmpty(data.getHandleTape())) {
                tv_video.setVisibility(View.GONE);
            }else {
                tv_video.setVisibility(View.VISIBLE);
                tv_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaUtil.getInstance().play(Comments.getHost() + data.getHandleTape());
                    }
                });

            }
            if (TextUtils.isEmpty(data.getHandle())) {
                tv_info.setVisibility(View.GONE);
            }else {
                tv_info.setText(data.getHandle());
                tv_info.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(data.getSign())) {
                iv_signature.setVisibility(View.GONE);
            }else {
                // The signature bitmap is rotated by 270 degrees into a new bitmap before display.
                // The view is made visible at once and filled when Glide delivers the image.
                Glide.with(itemView.getContext())
                        .asBitmap()
                        .load(Comments.getHost()+data.getSign())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(270F);
                                Bitmap rotateBitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, true);
                                iv_signature.setImageBitmap(rotateBitmap);
                            }

                        });

                iv_signature.setVisibility(View.VISIBLE);

            }
            // isLast hides the connecting dash line under the final step.
            if (data.isLast()) {
                dash_line.setVisibility(View.GONE);
            } else {
                dash_line.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates ApprovalStepViewHolder rows for the shared approves list and passes the status
     * string on to each holder.
     */
    private static class ApproverAdapter extends BaseRecyclerViewAdapter<ApproveDetailsBean.ApproveMemberInfo, ApprovalStepViewHolder> {
        private String mStatus;

        public ApproverAdapter(Context context, @Nullable List<ApproveDetailsBean.ApproveMemberInfo> list, String state) {
            super(context, list);
            mStatus = state;
        }

        @Override
        public ApprovalStepViewHolder getViewHolder(ViewGroup parent, int viewType, @Nullable OnItemClickListener listener, @Nullable OnItemClickListener2 clickListener2) {
            // Inflated against the parent without attaching, so the row's layout parameters come
            // from the RecyclerView.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.new_receive_item_approver_adv, parent, false);
            return new ApprovalStepViewHolder(itemView, listener, clickListener2, mStatus);
        }

        @Override
        public void onBindViewHolder(ApprovalStepViewHolder holder, int position) {
            // Marks the item at the final position as last before binding, so that its dash line
            // is hidden.
            ApproveDetailsBean.ApproveMemberInfo documentPeopBean = dataList.get(position);
            if (position == dataList.size() - 1) {
                //最后一个，不显示横线
                documentPeopBean.setLast(true);
            }
            holder.setData(documentPeopBean);
        }
    }
}
