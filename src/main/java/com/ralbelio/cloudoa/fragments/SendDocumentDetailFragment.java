/*
 * Shows one outgoing document's details and lets the signed-in user act on it when they handle the
 * step now open: agree, disagree, or distribute. The details are number, title, department, main
 * and copy recipients, attachments and approval history. initContent reads the MyDocumentBean
 * argument and fires JsonLoader requests. Every reply returns through doThingsByJsonOk, keyed by a
 * request code, which fills views, keeps lists in fields and chooses which operation rows to show.
 * Click listeners fill shared selection fields (scheme, next handler, seal, template, voice
 * recording) that genereateJson later packs into the approval body. Agree and disagree both fetch
 * signature info, open a signature dialog, and send the final request only after that dialog
 * reports success.
 */
package com.ralbelio.cloudoa.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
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
import com.ralbelio.cloudoa.data.CopyMemeberBean;
import com.ralbelio.cloudoa.data.DocumentBean;
import com.ralbelio.cloudoa.data.DocumentFileBean;
import com.ralbelio.cloudoa.data.DocumentPeopBean;
import com.ralbelio.cloudoa.data.MemberDataBean;
import com.ralbelio.cloudoa.data.MyDocumentBean;
import com.ralbelio.cloudoa.data.MyDocumentInfoBean;
import com.ralbelio.cloudoa.data.NextStationBean;
import com.ralbelio.cloudoa.data.OffSealBean;
import com.ralbelio.cloudoa.data.SendDeptBean;
import com.ralbelio.cloudoa.data.SendDocumentInfoBean;
import com.ralbelio.cloudoa.data.SignatureInfoBean;
import com.ralbelio.cloudoa.data.UploadImageBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.UploadFileUtiles;
import com.ralbelio.cloudoa.widget.DashLineView;
import com.ralbelio.cloudoa.widget.dialog.ListSelectDialogWrapper;
import com.ralbelio.tim.utils.DensityUtil;
import com.ralbelio.tim.utils.MediaUtil;
import com.ralbelio.tim.utils.RecorderUtil;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SendDocumentDetailFragment extends BaseFragment implements BaseFragment.ICustomFragmentBackListener {
    /**
     * Request code for the contact picker opened from ll_Member; its result arrives in
     * OnFragmentBackDataEvent, which this fragment implements.
     */
    private static final int REQUEST_RECIVER = 0;
    /**
     * Request codes from here down tag each JsonLoader call, so doThingsByJsonOk can tell which
     * reply it is handling and which bean type to cast to.
     */
    private static final int GETZHUSONGBUMEN = 1000;
    private static final int GETCHAOSONGRENYUAN = 1001;
    private static final int GETSHENPIREN = 1002;
    private static final int GETFUJIAN = 1003;
    private static final int GETSHENPIYIJIAN = 1004;
    private static final int REQUESTSHEIPI = 1005;
    private static final int GETJIEDIANSHENPIREN = 1006;
    private static final int GETOFFICIALSEAL = 1007;
    private static final int GETTEMPLATE = 1008;
    private static final int DISTRIBUTEDOVERCODE = 1009;
    /**
     * Reply code for the signature lookup that agree and disagree both go through before the
     * approval request is sent.
     */
    private static final int ISHAVESIGNINFO = 1010;
    /**
     * Code passed to the signature dialog; its back listener checks both this code and RESULT_OK
     * before continuing with agreeRequest.
     */
    private static final int VERIFICATIONSUCCEED = 1011;

    private TextView tv_doc_no;
    private TextView tv_title;
    private TextView tv_department;
    private TextView tv_time;
    private TextView tv_content_doc;
    private TextView tv_sendDept;
    private TextView tv_copyMember;
    private TextView tv_screat_class;
    private TextView tv_no_attachment;
    private TextView tv_urgent_level;
    private TextView tv_type;
    private LinearLayout ll_shenpiPeople;
    private LinearLayout ll_adjunct;
    private LinearLayout ll_opinion;
    private LinearLayout ll_bottom_bnts;
    private RecyclerView rv_opinion;
    private TextView tv_btn_agree;
    private TextView tv_btn_disagree;
    private LinearLayout ll_dealInfo;
    private LinearLayout ll_next;
    private LinearLayout ll_Member;
    private LinearLayout ll_seal;
    private LinearLayout ll_template;
    private LinearLayout ll_distribute;
    private LinearLayout ll_recording;
    private EditText et_content;
    private TextView tv_nextStation;
    private TextView tv_seal;
    private TextView tv_template;
    private TextView tv_StationMember;
    private ImageView iv_recordIcon;
    private TextView tv_startRecord;
    private TextView tv_recordTime;
    private TextView tv_deleteRecord;
    /**
     * Records the voice note; its getDocumentFilePath() result is the file that is played,
     * uploaded and deleted by the recording controls.
     */
    private RecorderUtil mRecorder = new RecorderUtil();
    /**
     * Drives the one-second recording tick in runnable; onDestroyView clears it and sets it to
     * null.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the string returned by the signature dialog; genereateJson sends it as seal_name only
     * when it is not empty.
     */
    private String mFile_path_url = null;
    private ApproverAdapter approverAdapter;
    private ArrayList<SendDocumentInfoBean> approves = new ArrayList<>();
    /**
     * Raw comma-separated attachment string from the attachment reply, sent unchanged as
     * documentFile, or as an empty string if no reply set it.
     */
    private String mFiles;
    private ArrayList<NextStationBean.CandidateBean> lists = new ArrayList<>();
    /**
     * Remembers which button started the signature flow, because the dialog's result callback runs
     * later and must know whether to send agree or disagree.
     */
    private boolean mIsAgree = false;
    /**
     * Node id of the chosen next-step scheme; empty means none chosen yet. genereateJson uses it
     * to pick the process condition, and ll_Member refuses to open until it is set.
     */
    private String mModeId = "";
    /**
     * Id of the next handler; empty blocks agreeing on the ND3, ND4 and ND5 steps. It is set by a
     * single-candidate scheme, the candidate list, or the contact picker.
     */
    private String mAssignUserId = "";
    /**
     * Scheme list from the node-member reply; stays null until that reply brings at least one
     * entry, and the scheme and handler pickers check for null.
     */
    private ArrayList<NextStationBean> mNextStationBeans;
    private TextView tv_nofenfa;
    private TextView tv_fenfa;
    private ArrayList<OffSealBean> mSeals;
    private String mSealId;
    private String mTemplateId;
    private ArrayList<DocumentBean> mTemplates;
    private JsonLoader mJsonLoader;
    private String mVideoFileUrl;
    /**
     * Elapsed recording seconds shown as a number followed by an apostrophe; reset to 0 only when
     * the recording is deleted.
     */
    private int mRecordTime = 0;
    /**
     * Recording state: 0 idle, 1 recording, 2 stopped with a file available to play.
     */
    private int mCurrentRecordState = 0;
    private MyDocumentBean myDocumentBean;
    private MyDocumentInfoBean data;
    /**
     * True when the current step requires a written opinion before agreeing; set in
     * setIsOperability.
     */
    private boolean mIsOpinion = false;
    /**
     * Recording tick, rescheduled once a second while recording. The first run takes the count
     * from 0 to 1. The run that finds 59 stops the recorder instead of rescheduling, then still
     * increments, so the display ends on 60' and a voice note never runs much beyond a minute.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The stop check comes before the increment, so the tick that shows 60 is the last
            // one.
            if (mRecordTime == 59) {
                mRecorder.stopRecording();
                mCurrentRecordState = 2;
                iv_recordIcon.setImageResource(R.drawable.luyintingzhi);
                tv_deleteRecord.setVisibility(View.VISIBLE);
            } else {
                // Rescheduling only in this branch is what ends the loop; the icon's stop path
                // also removes pending callbacks.
                mHandler.postDelayed(runnable, 1000);
            }
            // Runs on every tick, including the stopping one, so the label always shows the latest
            // count.
            mRecordTime += 1;
            tv_recordTime.setText(mRecordTime + "'");
        }
    };

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_send_document_detail,null);
    }

    @Override
    public void findViews() {
        tv_doc_no = (TextView) ViewFindUtils.find(rootView,R.id.tv_doc_no);
        tv_title = (TextView) ViewFindUtils.find(rootView,R.id.tv_title);
        tv_department = (TextView) ViewFindUtils.find(rootView,R.id.tv_department);
        tv_time = (TextView) ViewFindUtils.find(rootView,R.id.tv_time);
        tv_content_doc = (TextView) ViewFindUtils.find(rootView,R.id.tv_content_doc);
        tv_sendDept = (TextView) ViewFindUtils.find(rootView,R.id.tv_sendDept);
        tv_copyMember = (TextView) ViewFindUtils.find(rootView,R.id.tv_copyMember);
        tv_screat_class = (TextView) ViewFindUtils.find(rootView,R.id.tv_screat_class);
        tv_no_attachment = (TextView) ViewFindUtils.find(rootView,R.id.tv_no_attachment);
        tv_urgent_level = (TextView) ViewFindUtils.find(rootView,R.id.tv_urgent_level);
        tv_type = (TextView) ViewFindUtils.find(rootView,R.id.tv_type);
        ll_shenpiPeople = (LinearLayout) ViewFindUtils.find(rootView,R.id.ll_shenpiPeople);
        ll_adjunct = (LinearLayout) ViewFindUtils.find(rootView,R.id.ll_adjunct);
        ll_opinion = (LinearLayout) ViewFindUtils.find(rootView,R.id.ll_opinion);
        ll_bottom_bnts = (LinearLayout) ViewFindUtils.find(rootView,R.id.ll_bottom_bnts);
        rv_opinion = (RecyclerView) ViewFindUtils.find(rootView,R.id.rv_opinion);
        tv_btn_agree = (TextView) ViewFindUtils.find(rootView,R.id.tv_btn_agree);
        tv_btn_disagree = (TextView) ViewFindUtils.find(rootView,R.id.tv_btn_disagree);
        ll_dealInfo = (LinearLayout) ViewFindUtils.find(rootView,R.id.ll_dealInfo);
        ll_next = (LinearLayout) ViewFindUtils.find(rootView,R.id.ll_next);
        ll_Member = (LinearLayout) ViewFindUtils.find(rootView,R.id.ll_Member);
        ll_seal = (LinearLayout) ViewFindUtils.find(rootView,R.id.ll_seal);
        ll_template = (LinearLayout) ViewFindUtils.find(rootView,R.id.ll_template);
        ll_distribute = (LinearLayout) ViewFindUtils.find(rootView,R.id.ll_distribute);
        ll_recording = (LinearLayout) ViewFindUtils.find(rootView,R.id.ll_recording);
        et_content = (EditText) ViewFindUtils.find(rootView,R.id.et_content);
        tv_nextStation = (TextView) ViewFindUtils.find(rootView,R.id.tv_nextStation);
        tv_seal = (TextView)ViewFindUtils.find(rootView,R.id.tv_seal);
        tv_template = (TextView)ViewFindUtils.find(rootView,R.id.tv_template);
        tv_StationMember = (TextView) ViewFindUtils.find(rootView,R.id.tv_StationMember);
        iv_recordIcon = (ImageView) ViewFindUtils.find(rootView,R.id.iv_recordIcon);
        tv_startRecord = (TextView) ViewFindUtils.find(rootView,R.id.tv_startRecord);
        tv_recordTime = (TextView) ViewFindUtils.find(rootView,R.id.tv_recordTime);
        tv_deleteRecord = (TextView) ViewFindUtils.find(rootView,R.id.tv_deleteRecord);
        tv_nofenfa = (TextView)ViewFindUtils.find(rootView,R.id.tv_nofenfa);
        tv_fenfa = (TextView)ViewFindUtils.find(rootView,R.id.tv_fenfa);
    }

    @Override
    public void initHeader() {
        header.setTitle("公文详情");
    }
    @Override
    public void initContent() {
        // Without arguments, or without the sendInfo bean, no views are filled and no requests are
        // sent.
        Bundle bundle = getArguments();
        if (bundle!=null){
            // The document comes in as a Serializable under the sendInfo key; only the first entry
            // of its data list is shown.
            myDocumentBean = (MyDocumentBean) bundle.getSerializable("sendInfo");
            if (myDocumentBean!=null) {
                // Kept in the field data, which doThingsByJsonOk reaches as this.data because a
                // local variable there shadows the name.
                data = myDocumentBean.getData().get(0);
                if (data!=null) {
                    // The loader is created here with this fragment as its receiver, so each later
                    // request reports back through doThingsByJsonOk and doThingsByJsonFail.
                    mJsonLoader = new JsonLoader(mContext ,this);
                    tv_doc_no.setText(data.getDocument_num());
                    tv_title.setText(data.getDocument_title());
                    tv_department.setText(data.getDocument_dept());
                    tv_time.setText(myDocumentBean.getStartTime());
                    // The document file string is colon-separated: field 1 is the name, 2 the
                    // extension, 3 the server path. For example,
                    // "0:report:pdf:/files/doc/report.pdf" shows "report.pdf".
                    String[] split = TextUtils.isEmpty(data.getDocument_file()) ? new String[0] : data.getDocument_file().split(":");
                    if (!TextUtils.isEmpty(data.getDocument_file())){
                        // With fewer than four fields the label is cleared. When the file string
                        // is empty the label is left untouched.
                        if (split.length>=4) {
                            tv_content_doc.setText(split[1] + "." + split[2]);
                        } else {
                            tv_content_doc.setText("");
                        }
                    }
                    tv_screat_class.setText(getResources().getText(R.string.mTv_Classification) + data.getSecret_level());
                    tv_urgent_level.setText("紧急程度："+ data.getUrgency_level());
                    tv_type.setText("公文种类："+ data.getDocument_type());
                    rv_opinion.setLayoutManager(new LinearLayoutManager(mContext));
                    // The adapter wraps approves directly, so appending to that list plus
                    // notifyDataSetChanged is enough to refresh the history.
                    approverAdapter = new ApproverAdapter(mContext, approves, myDocumentBean.getStatus());
                    rv_opinion.setAdapter(approverAdapter);
                    rv_opinion.setNestedScrollingEnabled(false);
                    rv_opinion.setFocusableInTouchMode(false);
                    // Four requests go out at once. Three of them show the wait dialog, but any
                    // reply or failure hides it, so the dialog closes on whichever answer arrives
                    // first.
                    getZC_Check();
                    getCheck_People();
                    getAttachment();
                    getAllCheckIdea();
                }
            }
        }
    }

    //设置有审批状态时的Ui样式
    private void setIsOperability(String taskDefinitionKey , String assigneId){//参数为任务key:当前环节处理人id
        // Only a step whose handler id equals the logged-in user's id, and which is not
        // PROCESS_START, gets an operation area; every other case falls to the else branch that
        // hides them all.
        String userId = LoginResult.getInstance().getLoginData().getUserId();
        // assigneId is compared with equals, so callers must pass a non-null id.
        if (!TextUtils.isEmpty(taskDefinitionKey)&&assigneId.equals(userId)&&!"PROCESS_START".equals(taskDefinitionKey)){
            switch (taskDefinitionKey){
                // ND1 and ND2 need only an opinion (plus optional recording); no scheme or handler
                // choice is shown, so mAssignUserId stays empty.
                case "FAWEN-ND1":
                case "FAWEN-ND2":
                    ll_bottom_bnts.setVisibility(View.VISIBLE);
                    ll_dealInfo.setVisibility(View.VISIBLE);
                    ll_recording.setVisibility(View.VISIBLE);
                    ll_next.setVisibility(View.GONE);
                    ll_Member.setVisibility(View.GONE);
                    ll_seal.setVisibility(View.GONE);
                    ll_template.setVisibility(View.GONE);
                    ll_distribute.setVisibility(View.GONE);
                    mIsOpinion = true;
                    break;
                // ND3 and ND4 show both the scheme row and the handler row; the schemes are
                // fetched by getNodeMember and arrive under GETJIEDIANSHENPIREN.
                case "FAWEN-ND3":
                case "FAWEN-ND4":
                    ll_bottom_bnts.setVisibility(View.VISIBLE);
                    ll_dealInfo.setVisibility(View.VISIBLE);
                    ll_recording.setVisibility(View.VISIBLE);
                    ll_next.setVisibility(View.VISIBLE);
                    ll_Member.setVisibility(View.VISIBLE);
                    ll_seal.setVisibility(View.GONE);
                    ll_template.setVisibility(View.GONE);
                    ll_distribute.setVisibility(View.GONE);
                    mIsOpinion = true;
                    getNodeMember();
                    break;
                // ND5 hides the scheme row and shows only the handler row. The scheme is
                // auto-selected in the node-member reply when exactly one exists, otherwise
                // ll_Member asks to pick a scheme first.
                case "FAWEN-ND5":
                    ll_bottom_bnts.setVisibility(View.VISIBLE);
                    ll_dealInfo.setVisibility(View.VISIBLE);
                    ll_recording.setVisibility(View.VISIBLE);
                    ll_next.setVisibility(View.GONE);
                    ll_Member.setVisibility(View.VISIBLE);
                    ll_seal.setVisibility(View.GONE);
                    ll_template.setVisibility(View.GONE);
                    ll_distribute.setVisibility(View.GONE);
                    mIsOpinion = true;
                    getNodeMember();
                    break;
                // ND6 replaces the agree and disagree buttons with the distribute row, and no
                // opinion is required by the agree path here. The not-distribute button still
                // checks for an opinion itself.
                case "FAWEN-ND6":
                    ll_bottom_bnts.setVisibility(View.GONE);
                    ll_dealInfo.setVisibility(View.VISIBLE);
                    ll_recording.setVisibility(View.GONE);
                    ll_next.setVisibility(View.GONE);
                    ll_Member.setVisibility(View.GONE);
                    ll_distribute.setVisibility(View.VISIBLE);
                    mIsOpinion = false;
                    break;
            }
        } else {
            //隐藏所有操作区域
            ll_bottom_bnts.setVisibility(View.GONE);
            ll_dealInfo.setVisibility(View.GONE);
            ll_recording.setVisibility(View.GONE);
            ll_next.setVisibility(View.GONE);
            ll_Member.setVisibility(View.GONE);
            ll_seal.setVisibility(View.GONE);
            ll_template.setVisibility(View.GONE);
            ll_distribute.setVisibility(View.GONE);
            mIsOpinion = false;
        }
    }

    /**
     * 加载主送部门
     */
    private void getZC_Check() {
        // Each loader request fills the same shape: target URL, a form map of parameters, the
        // expected reply type, POST, and a request code for routing the reply.
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.MY_DOCUMENT_ZCDEPT_CHECK;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", myDocumentBean.getBusinessId());
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<SendDeptBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, GETZHUSONGBUMEN);
    }

    /**
     * 获取抄送人员
     */
    private void getCheck_People() {
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.MY_DOCUMENT_CSPEOPLE_CHECK;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", myDocumentBean.getBusinessId());
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ArrayList<CopyMemeberBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, GETCHAOSONGRENYUAN);
    }

    /**
     * 获取附件信息
     */
    private void getAttachment(){
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.MY_DOCUMENT_LIST_FILE;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", myDocumentBean.getBusinessId());
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<DocumentFileBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, GETFUJIAN);
    }

    /**
     * 获取所有审批的意见
     */
    private void getAllCheckIdea(){
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.GETDOCUMENTPOSTHANDLE;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", myDocumentBean.getBusinessId());
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ArrayList<SendDocumentInfoBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, GETSHENPIYIJIAN);
    }

    /**
     * 获取公章列表
     */
    private void getOfficialSeal(){
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.MY_DOCUMENT_CHECK_OFF_SEAL;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", myDocumentBean.getBusinessId());
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<OffSealBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, GETOFFICIALSEAL);
    }

    /**
     * 获取模板列表
     */
    private void getTemplate(){
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.MY_DOCUMENT_CHECK_TEMPLATE;
        requestVo.requestDataMap = new HashMap<>();
        // Templates are requested without a businessId; the list is the same for any document.
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ArrayList<DocumentBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, GETTEMPLATE);
    }

    /**
     * 获取该节点的审批人
     */
    private void getNodeMember(){
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.QUERYCONDITIONAPPROVER;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("businessId", myDocumentBean.getBusinessId());
        // The node id comes from the bean's task definition key, not from the approval record that
        // chose the layout.
        requestVo.requestDataMap.put("nodeId", myDocumentBean.getTaskDefinitionKey());
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ArrayList<NextStationBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, GETJIEDIANSHENPIREN);
    }

    /**
     * 按所选印章和模板合成公文成稿
     */
    private void getMergeDoc(){
        // Sends the chosen seal and template ids. Either can be null if its picker was never used,
        // since both fields start unset.
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.MY_DOCUMENT_MERGEDOC;
        requestVo.requestDataMap = new HashMap<>();
        // The document is identified here as documentPostId, although the value is the same
        // businessId used elsewhere.
        requestVo.requestDataMap.put("documentPostId", myDocumentBean.getBusinessId());
        requestVo.requestDataMap.put("sealId", mSealId);
        requestVo.requestDataMap.put("templateId", mTemplateId);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean>() {
        }, JsonLoader.MethodType.MethodType_Post, DISTRIBUTEDOVERCODE);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        // Every reply hides the wait dialog before routing, whatever its code, including replies
        // that never showed it.
        super.doThingsByJsonOk(re_data, reqcode);
        hideWaitDialog();
        switch (reqcode) {
            case GETZHUSONGBUMEN:
                // data here is a local holding the department bean; the fragment's document record
                // is reached as this.data.
                VitoJsonTemplateBean<SendDeptBean> bean = (VitoJsonTemplateBean<SendDeptBean>) re_data;
                SendDeptBean data = bean.getData();
                if (data!=null) {
                    // Example: department name A with outside recipient B shows "主送：A，B"; without
                    // an outside recipient only "主送：A". A null bean leaves the label untouched.
                    if (!TextUtils.isEmpty(this.data.getDocument_dept_out())) {
                        tv_sendDept.setText("主送：" + data.getDeptName() + "，" + this.data.getDocument_dept_out());
                    } else {
                        tv_sendDept.setText("主送：" + data.getDeptName());
                    }
                }
                break;
            case GETCHAOSONGRENYUAN:
                VitoJsonTemplateBean<ArrayList<CopyMemeberBean>> reData = (VitoJsonTemplateBean<ArrayList<CopyMemeberBean>>) re_data;
                ArrayList<CopyMemeberBean> data1 = reData.getData();
                // Names are joined with plain commas and no spaces: users A, B, C give "抄送：A,B,C".
                // An empty or null list hides the label.
                if (data1!=null&&data1.size()>0){
                    StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < data1.size(); i++) {
                            CopyMemeberBean copyMemeberBean = data1.get(i);
                            if (i==0){
                                builder.append(copyMemeberBean.getUserName());
                            } else {
                                builder.append(",").append(copyMemeberBean.getUserName());
                            }
                        }
                    tv_copyMember.setText("抄送："+builder.toString());
                        tv_copyMember.setVisibility(View.VISIBLE);
                    } else {
                        tv_copyMember.setVisibility(View.GONE);
                    }
                    break;
            // Each approver becomes a dynamically added TextView whose prefix is the entry at the
            // same index in R.array.document_fawen. The array must therefore have at least as many
            // entries as the reply has people.
            case GETSHENPIREN:
                VitoJsonTemplateBean<ArrayList<DocumentPeopBean>> arrayListVitoJsonTemplateBean = (VitoJsonTemplateBean<ArrayList<DocumentPeopBean>>) re_data;
                ArrayList<DocumentPeopBean> peopBeans = arrayListVitoJsonTemplateBean.getData();
                if (peopBeans!=null&&peopBeans.size()>0){
                    // Color and padding are read once outside the loop and reused for every added
                    // row.
                    String[] fawenProcessArray = mContext.getResources().getStringArray(R.array.document_fawen);
                    int txtColor = ContextCompat.getColor(mContext,R.color.common_txt_color);
                    int padding = DensityUtil.dip2px(4);
                    for (int i = 0; i < peopBeans.size(); i++) {
                        DocumentPeopBean documentPeopBean = peopBeans.get(i);
                        TextView processTextView = new TextView(mContext);
                        // Rows are appended to ll_shenpiPeople without removing any earlier ones,
                        // so a second reply would add the list again.
                        processTextView.setText(fawenProcessArray[i] + documentPeopBean.getUserName());
                        processTextView.setTextColor(txtColor);
                        processTextView.setTextSize(14);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        processTextView.setLayoutParams(layoutParams);
                        processTextView.setPadding(0 , padding , 0 ,padding);
                        ll_shenpiPeople.addView(processTextView);
                    }
                    ll_shenpiPeople.setVisibility(View.VISIBLE);
                }
                break;
            case GETFUJIAN:
                VitoJsonTemplateBean<DocumentFileBean> data2 = (VitoJsonTemplateBean<DocumentFileBean>) re_data;
                DocumentFileBean data_url_pic = data2.getData();
                // A null bean or an empty path shows the no-attachment label and hides the list.
                if (data_url_pic != null && !TextUtils.isEmpty(data_url_pic.getFilePath())) {
                    // Kept unparsed so genereateJson can send exactly what the server returned.
                    mFiles = data_url_pic.getFilePath(); //保留附件列表转json备用
                    // Entries are comma-separated; each entry uses the same colon layout as the
                    // main document file (name, extension, path at indexes 1 to 3).
                    String[] files = data_url_pic.getFilePath().split(",");
                    if (files!=null&&files.length>0){
                        for (int i = 0;i < files.length;i++) {
                            View inflate = View.inflate(mContext, R.layout.gongwen_fujian_files, null);
                            ImageView iv_image = (ImageView) inflate.findViewById(R.id.iv_image);
                            TextView tv_name = (TextView) inflate.findViewById(R.id.tv_name);
                            final String[] strings = files[i].split(":");
                            // Entries with fewer than four fields get no row. The no-attachment
                            // label is hidden anyway, so a string with only such entries shows an
                            // empty list.
                            if (strings.length>=4) {
                                if (strings.length != 0) {
                                    iv_image.setImageResource(FileUtils.getFileIconRid(strings[2]));
                                } else {
                                    iv_image.setImageResource(FileUtils.getFileIconRid(null));
                                }
                                tv_name.setText(strings[1] + "." + strings[2]);
                                inflate.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The cache key is segment 3 of the path split on "/". For
                                        // "/files/doc/report.pdf" the split is "", "files", "doc",
                                        // "report.pdf", so the key is "report.pdf". A shallower
                                        // path throws here.
                                        String name = strings[3].split("/")[3];
                                        // A download flag under that key means the file was saved
                                        // before; its stored path is opened instead of downloading
                                        // again.
                                        if (SharedPreferenceUtil.getBoolInfoFromSharedPreferences(mContext, "is_file_download", name, false)) {
                                            String stringInfoFromSharedPreferences = SharedPreferenceUtil.getStringInfoFromSharedPreferences(mContext, "download_file_path", name);
                                            openFile(name, stringInfoFromSharedPreferences);
                                        } else {
                                            // The whole server path goes to downloadFile, which
                                            // appends it both to the host URL and to the local
                                            // download folder.
                                            downloadFile(strings[3]);
                                        }
                                    }
                                });
                                ll_adjunct.addView(inflate);
                            }
                        }
                        // Shown after the loop even if no row was added.
                        tv_no_attachment.setVisibility(View.GONE);
                        ll_adjunct.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Reached only when the reply has no path at all.
                    tv_no_attachment.setVisibility(View.VISIBLE);
                    ll_adjunct.setVisibility(View.GONE);
                }
                break;
            case GETSHENPIYIJIAN:
                // The raw VitoJsonTemplateBean is cast and its data cast to the list type; a null
                // list skips both the layout choice and the history update.
                ArrayList<SendDocumentInfoBean> data3 = (ArrayList<SendDocumentInfoBean>) ((VitoJsonTemplateBean) re_data).getData();
                //按第一个未处理的环节设置操作区域
                if (data3!=null){
                    // Records are scanned in reply order; the first one with no deal time is taken
                    // as the step now open, and only it decides the operation layout.
                    for (int i = 0; i < data3.size(); i++) {
                        SendDocumentInfoBean sendDocumentInfoBean = data3.get(i);
                        // If every record has a deal time, setIsOperability is never called and
                        // the operation rows keep whatever visibility the layout file gives them.
                        if (TextUtils.isEmpty(sendDocumentInfoBean.getDealTime())){
                            //设置UI操作区域
                            setIsOperability(sendDocumentInfoBean.getNodeId(),sendDocumentInfoBean.getId());

                            break;
                        }
                    }
                    // Appended to the adapter's list; the whole list is then redrawn rather than
                    // inserted item by item.
                    approves.addAll(data3);
                }
                //控制适配器的数据适配
                if (approves.size()>0){
                    // The history section appears only when at least one record exists.
                    approverAdapter.notifyDataSetChanged();
                    ll_opinion.setVisibility(View.VISIBLE);
                } else {
                    //显示为空
                    ll_opinion.setVisibility(View.GONE);
                }
                break;
            case REQUESTSHEIPI:
                // Every approval reply shows the server's message; only code 0 closes the page, so
                // on any other code the user stays and can retry.
                VitoJsonTemplateBean vitoJsonTemplateBean = (VitoJsonTemplateBean) re_data;
                if (vitoJsonTemplateBean != null){
                    ToastShow.toastShort(vitoJsonTemplateBean.getMsg());
                    // A null reply shows nothing and leaves the page open.
                    if (vitoJsonTemplateBean.getCode() == 0){
                        closePage();
                    }
                }
                break;
            case GETJIEDIANSHENPIREN:
                // An empty or null scheme list leaves mNextStationBeans as it was, so the scheme
                // picker keeps reporting that no handler is set.
                VitoJsonTemplateBean<ArrayList<NextStationBean>> vitoJsonTempBean3 = (VitoJsonTemplateBean<ArrayList<NextStationBean>>) re_data;
                ArrayList<NextStationBean> nextStationBeans = vitoJsonTempBean3.getData();
                if (nextStationBeans!=null&&nextStationBeans.size()>0) {
                    mNextStationBeans = nextStationBeans;
                    //只有一个处理方案时直接选中
                    if ("FAWEN-ND5".equals(myDocumentBean.getTaskDefinitionKey())&&nextStationBeans.size() == 1){
                        mModeId = nextStationBeans.get(0).getNodeId();
                    }
                }
                break;
            case GETOFFICIALSEAL:
                VitoJsonTemplateBean<VitoListJsonTempBean<OffSealBean>> officialSealBeans = (VitoJsonTemplateBean<VitoListJsonTempBean<OffSealBean>>) re_data;
                // Rows are read straight from the paged bean; a null data part would throw here.
                // The list feeds the seal picker in ll_seal.
                mSeals = officialSealBeans.getData().getRows();
                break;
            case GETTEMPLATE:
                VitoJsonTemplateBean<ArrayList<DocumentBean>> templateBeans = (VitoJsonTemplateBean<ArrayList<DocumentBean>>) re_data;
                mTemplates = templateBeans.getData();
                break;
            case DISTRIBUTEDOVERCODE:
                VitoJsonTemplateBean vitoJsonTemplateBean_overCode = (VitoJsonTemplateBean) re_data;
                // After the merged document is built successfully, approval is submitted as agree;
                // any other code does nothing beyond the hidden dialog.
                if (vitoJsonTemplateBean_overCode.getCode() == 0){
                    agreeRequest(true);
                }
                break;
            case ISHAVESIGNINFO:
                VitoJsonTemplateBean<SignatureInfoBean> vitoJsonTemplateBean_sign = (VitoJsonTemplateBean<SignatureInfoBean>) re_data;
                // The signature dialog is created through the fragment factory and shown in the
                // child container; its answer comes back through the listener set below.
                BaseFragment baseFragment = (BaseFragment) FragmentFactory.getInstance().createFragment(SignDialogFragment.class);
                Bundle bundle1 = new Bundle();
                // A total of 0 means the user has no saved signature, so the dialog is told to
                // create one; any other total opens it to use an existing one.
                if (vitoJsonTemplateBean_sign.getData().getTotal()==0){
                    //若没有设置签名，进入创建签名
                    bundle1.putBoolean("isCreateSign",true);
                } else {
                    bundle1.putBoolean("isCreateSign",false);
                }
                baseFragment.setArguments(bundle1);
                // The listener reads mIsAgree when the dialog returns, so the value set by the
                // button that started this flow decides agree or disagree.
                baseFragment.setCustomFragmentBackListener(VERIFICATIONSUCCEED, new ICustomFragmentBackListener() {
                    @Override
                    public void OnFragmentBackDataEvent(int requestCode, int resultCode, Object backData) {
                        // A cancelled or failed signature sends nothing; the approval request goes
                        // out only on RESULT_OK.
                        if (resultCode == Activity.RESULT_OK&&requestCode == VERIFICATIONSUCCEED) {
                            // The back data is cast to a String and kept as the signature
                            // reference that genereateJson sends under seal_name.
                            mFile_path_url = (String) backData;
                            agreeRequest(mIsAgree);
                        }
                    }
                });
                // Passing true here matches how the contact picker is opened in ll_Member.
                replaceChildContainer(baseFragment,true);
                hideWaitDialog();
                break;
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        // Failures only close the wait dialog; no request is retried and nothing is shown beyond
        // what the base class does.
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
    }

    @Override
    public void setListener() {
        // Tapping the document title opens its cached copy if one is recorded, otherwise downloads
        // it, using the same key rule as attachment rows.
        tv_content_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file string is re-read and re-split on each tap; with fewer than four fields
                // the tap does nothing.
                String file = data.getDocument_file();
                if (TextUtils.isEmpty(file) || file.split(":").length < 4) {
                    return;
                }
                // Same key as the attachment rows: path segment 3 after splitting on "/".
                String name = file.split(":")[3].split("/")[3];
                if (SharedPreferenceUtil.getBoolInfoFromSharedPreferences(mContext, "is_file_download", name, false)) {
                    String stringInfoFromSharedPreferences = SharedPreferenceUtil.getStringInfoFromSharedPreferences(mContext, "download_file_path", name);
                    openFile(name ,stringInfoFromSharedPreferences);
                } else {
                    downloadFile(file.split(":")[3]);
                }
            }
        });
        // Agree path: check the required handler and opinion, upload the voice note if one exists,
        // then fetch signature info. The signature dialog's result finally calls agreeRequest.
        tv_btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ND3、ND4、ND5环节需先选择审批人
                String taskDefinitionKey = myDocumentBean.getTaskDefinitionKey();
                // With an empty task key the button does nothing at all.
                if (!TextUtils.isEmpty(taskDefinitionKey)) {
                    // These three steps must have a next handler chosen; the check uses the bean's
                    // task key, matching the steps where setIsOperability shows the handler row.
                    if (taskDefinitionKey.equals("FAWEN-ND3") || taskDefinitionKey.equals("FAWEN-ND4") || taskDefinitionKey.equals("FAWEN-ND5")){
                        if (TextUtils.isEmpty(mAssignUserId)){
                            ToastShow.toastShort("请选择审批人");
                            return;
                        }
                    }
                    // Only steps that set mIsOpinion require text; on ND6 the agree path skips
                    // this check.
                    if (mIsOpinion) {
                        String opinion = et_content.getText().toString().trim();
                        if (TextUtils.isEmpty(opinion)) {
                            ToastShow.toastShort("请填写处理意见");
                            return;
                        }
                    }
                    // isVideo is true only when the recorder's path points to an existing regular
                    // file, so a deleted recording is not uploaded.
                    boolean isVideo = false;
                    String documentFilePath = mRecorder.getDocumentFilePath();
                    if (!TextUtils.isEmpty(documentFilePath)) {
                        File file = new File(documentFilePath);
                        if (file != null && file.exists() && file.isFile()) {
                            isVideo = true;
                        }
                    }
                    // With a recording, the signature lookup waits until the upload returns a
                    // non-empty file URL; without one it starts at once.
                    if (isVideo) {
                        // The upload runs before any wait dialog is shown. A reply with no files
                        // or an empty URL ends silently, and only a null reply or a failure shows
                        // the retry toast.
                        UploadFileUtiles.getInstance().upload(new File(documentFilePath), false, new UploadFileUtiles.InterfaceUpload() {
                            @Override
                            public void uploadSuccess(VitoJsonTemplateBean<List<UploadImageBean>> response) {
                                if (response != null) {
                                    List<UploadImageBean> data1 = response.getData();
                                    if (data1 != null && data1.size() > 0) {
                                        UploadImageBean uploadImageBean = data1.get(0);
                                        mVideoFileUrl = uploadImageBean.getFileUrl();
                                        // The URL is kept in mVideoFileUrl and later sent as
                                        // handle_tape.
                                        if (!TextUtils.isEmpty(mVideoFileUrl)) {
                                            mIsAgree = true;
                                            showWaitDialog();
                                            RequestVo rv = new RequestVo();
                                            rv.requestUrl = Comments.GETSIGNATUREBYUSER;
                                            mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<SignatureInfoBean>>() {
                                            }, JsonLoader.MethodType.MethodType_Post, ISHAVESIGNINFO);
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
                    } else {
                        // Same signature lookup as the upload branch, taken when no recording file
                        // exists.
                        mIsAgree = true;
                        showWaitDialog();
                        RequestVo rv = new RequestVo();
                        rv.requestUrl = Comments.GETSIGNATUREBYUSER;
                        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<SignatureInfoBean>>() {
                        }, JsonLoader.MethodType.MethodType_Post, ISHAVESIGNINFO);
                    }
                }
            }
        });
        tv_btn_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagree skips the handler, opinion and recording checks and goes straight to
                // the signature lookup; the recording is still sent only if an earlier upload set
                // mVideoFileUrl.
                mIsAgree= false;
                showWaitDialog();
                RequestVo rv = new RequestVo();
                rv.requestUrl = Comments.GETSIGNATUREBYUSER;
                mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<SignatureInfoBean>>() {
                }, JsonLoader.MethodType.MethodType_Post, ISHAVESIGNINFO);
            }
        });
        ll_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null list means the node-member reply never brought any scheme.
                if (mNextStationBeans ==null){
                    ToastShow.toastShort("没有设置处理人");
                }else {
                    // Dialog labels are the scheme names in list order, so the chosen index maps
                    // straight back into mNextStationBeans.
                    String[] strings = new String[mNextStationBeans.size()];
                    for (int i = 0 ;i < mNextStationBeans.size() ;i ++){
                        strings[i] = mNextStationBeans.get(i).getNodeName();
                    }
                    ListSelectDialogWrapper.show(mContext, "请选择处理方案", strings, 0, new ListSelectDialogWrapper.DataSelectorFinishListener() {
                        @Override
                        public void finish(int index, String item, boolean is) {
                            // Index -1 means nothing was chosen; the size check guards against the
                            // list having changed while the dialog was open.
                            if (index!=-1){
                                if (mNextStationBeans!=null&&mNextStationBeans.size()>index) {
                                    NextStationBean nextStationBean = mNextStationBeans.get(index);
                                    tv_nextStation.setText(nextStationBean.getNodeName());
                                    mModeId = nextStationBean.getNodeId();
                                    //单个处理人的时候
                                    ArrayList<NextStationBean.CandidateBean> users = nextStationBean.getUsers();
                                    // With exactly one candidate, that person is chosen and the
                                    // handler row is made unclickable. Otherwise the handler is
                                    // cleared to force a new choice and the row is made clickable
                                    // again.
                                    if (users!=null&&users.size()==1){
                                        tv_StationMember.setText(users.get(0).getName());
                                        mAssignUserId = users.get(0).getId();
                                        ll_Member.setClickable(false);
                                    } else {
                                        tv_StationMember.setText("请选择");
                                        mAssignUserId = "";
                                        ll_Member.setClickable(true);
                                    }
                                }
                            }
                        }
                    }, false);
                }
            }
        });
        // Handler picker: finds the chosen scheme's candidates and shows them in a list dialog, or
        // opens the contact picker when there are none. Nothing happens while mNextStationBeans is
        // null.
        ll_Member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNextStationBeans !=null) {
                    // Without a scheme the user is told to pick one first; on ND5 with several
                    // schemes this is what they see, as the scheme row there is hidden.
                    if (!TextUtils.isEmpty(mModeId)) {
                        for (int i = 0; i < mNextStationBeans.size(); i++) {
                            NextStationBean nextStationBean = mNextStationBeans.get(i);
                            if (mModeId.equals(nextStationBean.getNodeId())) {
                                ArrayList<NextStationBean.CandidateBean> users = nextStationBean.getUsers();
                                // lists is a field. A null candidate list becomes empty, and if no
                                // scheme's node id matches, the previous contents stay.
                                lists = users != null ? users : new ArrayList<NextStationBean.CandidateBean>();
                                break;
                            }
                        }
                        // No candidates means any contact may be picked; the picker allows one
                        // selection and answers through OnFragmentBackDataEvent with
                        // REQUEST_RECIVER.
                        if (lists.size() == 0) {
                            final BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(SelectContactFragment.class);
                            Bundle bun = new Bundle();
                            bun.putString("selectEnabled", "true");
                            // selectNum 1 limits the picker to one person, matching the single
                            // assignUserId that is sent.
                            bun.putInt("selectNum", 1);
                            fg.setArguments(bun);
                            fg.setCustomFragmentBackListener(REQUEST_RECIVER, SendDocumentDetailFragment.this);
                            replaceChildContainer(fg, true);
                            return;
                        }
                        // Candidate names are listed in order, so the chosen index reads the same
                        // entry from lists.
                        String[] strings = new String[lists.size()];
                        for (int j = 0; j < lists.size(); j++) {
                            strings[j] = lists.get(j).getName();
                        }
                        ListSelectDialogWrapper.show(mContext, "请选择处理人员", strings, 0, new ListSelectDialogWrapper.DataSelectorFinishListener() {
                            @Override
                            public void finish(int index, String item, boolean is) {
                                if (index != -1) {
                                    if (lists != null && lists.size() > index) {
                                        NextStationBean.CandidateBean candidateBean = lists.get(index);
                                        tv_StationMember.setText(candidateBean.getName());
                                        mAssignUserId = candidateBean.getId();
                                    }
                                }
                            }
                        }, false);
                    } else {
                        ToastShow.toastShort("请先选择处理方案");
                    }
                }
            }
        });
        ll_seal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or not-yet-loaded seal list makes the tap do nothing; the chosen seal's
                // id goes to mSealId for getMergeDoc.
                if (mSeals!=null&&mSeals.size()>0){
                    String[] strings = new String[mSeals.size()];
                    for (int i = 0; i < mSeals.size(); i++) {
                        strings[i] = mSeals.get(i).getSealName();
                    }
                    ListSelectDialogWrapper.show(mContext, "请选择印章", strings, 0, new ListSelectDialogWrapper.DataSelectorFinishListener() {
                        @Override
                        public void finish(int index, String item, boolean is) {
                            if (index != -1) {
                                if (mSeals!=null&&mSeals.size()>index) {
                                    OffSealBean sealBean = mSeals.get(index);
                                    tv_seal.setText(sealBean.getSealName());
                                    mSealId = sealBean.getSealId();
                                }
                            }
                        }
                    }, false);
                }
            }
        });
        ll_template.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the seal picker; the chosen template id goes to mTemplateId.
                if (mTemplates!=null&&mTemplates.size()>0){
                    String[] strings = new String[mTemplates.size()];
                    for (int i = 0; i < mTemplates.size(); i++) {
                        strings[i] = mTemplates.get(i).getTemplateName();
                    }
                    ListSelectDialogWrapper.show(mContext, "请选择模板", strings, 0, new ListSelectDialogWrapper.DataSelectorFinishListener() {
                        @Override
                        public void finish(int index, String item, boolean is) {
                            if (index != -1) {
                                if (mTemplates!=null&&mTemplates.size()>index) {
                                    DocumentBean documentBean = mTemplates.get(index);
                                    tv_template.setText(documentBean.getTemplateName());
                                    mTemplateId = documentBean.getTemplateId();
                                }
                            }
                        }
                    }, false);
                }
            }
        });
        tv_fenfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Distributing submits straight to agreeRequest(true), with no signature step and
                // no opinion check.
                agreeRequest(true);
            }
        });
        tv_nofenfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining to distribute needs an opinion, then submits as disagree, also without
                // the signature step.
                String trim = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(trim)){
                    ToastShow.toastShort("请填写处理意见");
                } else {
                    agreeRequest(false);
                }
            }
        });
        tv_startRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording starts only after RECORD_AUDIO is granted; the success callback
                // switches the UI to recording and schedules the first tick one second later.
                PermissionUtiles.getInstance().request(mContext, Manifest.permission.RECORD_AUDIO, "麦克风", new PermissionUtiles.InterfacePermission() {
                    @Override
                    public void onSuccess() {
                        // The recorder is given the document's post id; the file it writes is
                        // later found again through getDocumentFilePath().
                        mRecorder.startRecording(data.getDocument_post_id());
                        mCurrentRecordState = 1;
                        iv_recordIcon.setImageResource(R.drawable.zhengzailuyin);
                        tv_startRecord.setVisibility(View.GONE);
                        tv_recordTime.setText(mRecordTime+"'");
                        tv_recordTime.setVisibility(View.VISIBLE);
                        // mRecordTime is not reset here, so a fresh start after deletion begins
                        // from 0, the value the delete handler leaves.
                        mHandler.postDelayed(runnable,1000);
                    }
                });

            }
        });
        iv_recordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon acts by state: stop while recording, play when stopped, start when
                // idle.
                if (mCurrentRecordState ==1){
                    mRecorder.stopRecording();
                    // Clearing all callbacks halts the tick before the runnable's own 59-second
                    // stop would fire.
                    mHandler.removeCallbacksAndMessages(null);
                    mCurrentRecordState =2;
                    iv_recordIcon.setImageResource(R.drawable.luyintingzhi);
                    tv_deleteRecord.setVisibility(View.VISIBLE);
                } else if (mCurrentRecordState ==2){
                    // Playback needs the file to still exist; if it is gone the tap does nothing
                    // and the icon is not changed.
                    String filePath = mRecorder.getDocumentFilePath();
                    File file = new File(filePath);
                    if (file!=null&&file.exists()&&file.isFile()){
                        MediaUtil.getInstance().play(filePath);
                        iv_recordIcon.setImageResource(R.drawable.bofangluyin);
                    }
                } else if (mCurrentRecordState ==0){
                    // From idle the icon reuses the start button's click, including its permission
                    // request.
                    tv_startRecord.performClick();
                }
            }
        });
        tv_deleteRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除文件
                String filePath = mRecorder.getDocumentFilePath();
                // Deleting removes the file so the agree path's existence check no longer uploads
                // it, then returns all recording views and state to idle.
                File file = new File(filePath);
                if (file!=null&&file.exists()&&file.isFile()){
                    file.delete();
                }
                // Resetting the counter here means the next recording counts from zero again.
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
     */
    private void openFile(String fileName, String filePath) {
        // A missing file clears its download flag, so the next tap on the same item downloads it
        // again instead of failing.
        File file =new File(filePath);
        // The flag is cleared under the name the caller looked up, the same key the download step
        // sets.
        if (!file.exists()){
            SharedPreferenceUtil.setBoolInfoFromSharedPreferences(mContext,"is_file_download",fileName,false);
            ToastShow.toastShow("文件可能已经被删除或改名",Toast.LENGTH_SHORT);
            return;
        }
        Intent intent =new Intent(Intent.ACTION_VIEW);
        String mime = FileUtils.getMIMEType(file);
        if(Build.VERSION.SDK_INT>=24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri =FileUtils.getFileUri(file);
            intent.setDataAndType(contentUri,mime);
        } else {
            // setFlags replaces flags, so the read grant is set only on API 24 and above, and
            // NEW_TASK only below.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, mime);
        }
        // With no app able to view this MIME type, startActivity throws; the error is caught and
        // an open-failed toast is shown.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastShow.toastShort(R.string.openfile_fail);
        }
    }
    /**
     * 下载文件
     */
    private void downloadFile(final String fileName) {
        // Without mounted external storage, the app's internal files directory is used as the base.
        boolean isSDcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // With storage not mounted, the app's internal files directory is used as the base
        // instead.
        String sdDir = null;
        if (isSDcardExist) {
            sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }else {
            sdDir = mContext.getFilesDir().getAbsolutePath();
        }
        // Files land under vito_download in the chosen base; the directory is created first if
        // missing.
        String targetDir =sdDir+"/vito_download";
        final File file = new File(targetDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The server path is appended whole, keeping its folders: "/files/doc/report.pdf" saves to
        // ".../vito_download//files/doc/report.pdf". The save path and the download URL use the
        // same path string.
        final String target = targetDir+"/"+fileName;
        // The URL is the configured host followed directly by the server path, so the path must
        // supply any leading slash.
        RequestParams params =new RequestParams(Comments.getHost()+fileName);
        params.setSaveFilePath(target);
        showWaitDialog();
        // The xUtils download runs the callbacks below; only onSuccess and onError show results,
        // and the others are left empty.
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                String filePath = result.getAbsolutePath();
                String name = result.getName();
                // The flag and path are stored under the saved file's name, the last path segment.
                // Lookups use path segment 3, so they match only when the server path is three
                // folders deep as in the example above.
                SharedPreferenceUtil.setBoolInfoFromSharedPreferences(mContext,"is_file_download",name,true);
                SharedPreferenceUtil.setStringInfoFromSharedPreferences(mContext,"download_file_path",name,filePath);
                hideWaitDialog();
                ToastShow.toastShow("文件已下载到："+filePath, Toast.LENGTH_SHORT);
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
                // The wait dialog is hidden as soon as the transfer starts, so it covers only the
                // connection phase, not the download itself.
                hideWaitDialog();
            }
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }
        });
    }
    /**
     * 同意、不同意接口调用
     */
    private void agreeRequest(boolean agree){
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        // Agree and disagree go to different endpoints; the body is the same apart from the action
        // value in info.
        if (agree){
            requestVo.requestUrl = Comments.MY_DOCUMENT_Y_CHECK;
        } else {
            requestVo.requestUrl = Comments.MY_DOCUMENT_N_CHECK;
        }
        // The body is sent as JSON content, not as the form map used by the other requests.
        requestVo.isAsJsonContent = true;
        // The body is built at send time, so it picks up whatever opinion text, scheme, handler,
        // signature and recording URL are set at that moment.
        Object jsonObj = genereateJson(agree);
        if (jsonObj == null) {
            hideWaitDialog();
        } else {
            requestVo.jsonParam = JsonUtils.writeValueAsString(jsonObj);
            // If serialization gives null or the text "null", the dialog is closed and no request
            // is sent.
            if (requestVo.jsonParam == null || requestVo.jsonParam.equals("null")) {
                hideWaitDialog();
            } else {
                mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean>() {
                }, JsonLoader.MethodType.MethodType_Post, REQUESTSHEIPI);
            }
        }
    }
    /**
     * 处理审批过程中json数据的组装
     */
    private Object genereateJson(boolean isAgree) {
        // 整体大的Map
        HashMap<String, Object> baseMap = new HashMap<String, Object>();
        // 用于包含对应环节界面所有数据的map（subs）
        HashMap<String, Object> baseMap_sub = new HashMap<String, Object>();
        HashMap<String, Object> baseMap_sub_document_data = new HashMap<String, Object>();
        HashMap<String, Object> baseMap_sub_document = new HashMap<String, Object>();
        //审批人（approverList）
        HashMap<String, Object> baseMap_approverList = new HashMap<String, Object>();
        //附件文件列表
        HashMap<String, Object> baseMap_documentFile = new HashMap<String, Object>();
        //所选处理方案对应的流程条件
        HashMap<String, Object> baseMap_next = new HashMap<String, Object>();
        //流程中一些基本参数（info）
        HashMap<String, Object> baseMap_info = new HashMap<String, Object>();

        // An empty or null attachment string is sent as "", so the key is always present.
        if (TextUtils.isEmpty(mFiles)){
            baseMap_documentFile.put("documentFile", "");
        } else {
            baseMap_documentFile.put("documentFile", mFiles);
        }

        baseMap.put("documentFile", baseMap_documentFile);
        baseMap.put("main", new HashMap<>());
        baseMap.put("zcDept", new HashMap<>());
        // processData holds one entry, the condition key and value of the scheme whose node id
        // equals mModeId. Without a match, or without a scheme list, it is sent as an empty map.
        if (mNextStationBeans!=null){
            for (int i = 0; i < mNextStationBeans.size(); i++) {
                NextStationBean nextStationBean = mNextStationBeans.get(i);
                if (nextStationBean.getNodeId().equals(mModeId)){
                    baseMap_next.put(nextStationBean.getConditionKey(),nextStationBean.getConditionVal());
                    break;
                }
            }
        }
        baseMap.put("processData", baseMap_next);
        baseMap.put("ccUsers", new HashMap<>());

        // approvers is sent as JSON null; the next handler travels in info.assignUserId.
        baseMap_approverList.put("approvers", null);
        baseMap.put("approverList", baseMap_approverList);
        //将界面所有数据加入subs中
        baseMap_sub_document.put("tab", "document_post_info");
        baseMap_sub_document.put("operType", "ins");
        ArrayList<Object> arrayList = new ArrayList<>();
        // The opinion goes in trimmed, as entered, into the single row inserted into
        // document_post_info.
        baseMap_sub_document_data.put("handle",et_content.getText().toString().trim());
        // handle_user carries the current task key, the same value sent as processNodeId below.
        baseMap_sub_document_data.put("handle_user",myDocumentBean.getTaskDefinitionKey());
        // Optional fields are left out entirely, not sent empty, when there is no signature or
        // recording URL.
        if (!TextUtils.isEmpty(mFile_path_url)) baseMap_sub_document_data.put("seal_name",mFile_path_url);
        if (!TextUtils.isEmpty(mVideoFileUrl)) baseMap_sub_document_data.put("handle_tape",mVideoFileUrl);
        arrayList.add(baseMap_sub_document_data);
        baseMap_sub_document.put("data",arrayList);
        baseMap_sub.put("document_post_info",baseMap_sub_document);

        baseMap.put("subs", baseMap_sub);
        //流程的一些信息
        baseMap_info.put("assignUserId" ,mAssignUserId);//下一环节处理人的id
        // Task key, process instance, task id and business id all come from the bean passed in the
        // arguments, tying the action to that exact task.
        baseMap_info.put("processNodeId" , myDocumentBean.getTaskDefinitionKey());//当前任务节点的id
        baseMap_info.put("processInstanceId" , myDocumentBean.getProcessInstanceId());
        baseMap_info.put("taskId" , myDocumentBean.getTaskId());
        baseMap_info.put("busenessId" , myDocumentBean.getBusinessId());
        baseMap_info.put("key", "document_post");
        // The action value is the only part of the body that changes between agree and disagree.
        if (isAgree){
            baseMap_info.put("action", "提交");
        } else {
            baseMap_info.put("action", "终止");
        }
        baseMap.put("info", baseMap_info);
        return baseMap;
    }

    @Override
    public void OnFragmentBackDataEvent(int requestCode, int resultCode, Object backData) {
        // Only the contact picker's result is handled here; a cancelled picker or any other code
        // leaves the handler unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_RECIVER) {
                ArrayList<MemberDataBean> list = (ArrayList<MemberDataBean>) backData;
                if (list!=null&&list.size()>0) {
                    // The picker is limited to one choice, so only the first member is used as the
                    // next handler.
                    MemberDataBean memberDataBean = list.get(0);
                    tv_StationMember.setText(memberDataBean.getUserName());
                    mAssignUserId = memberDataBean.getUserId();
                }
            }
        }
    }
    //适配审批意见的适配器
    private static class ApproverAdapter extends BaseRecyclerViewAdapter<SendDocumentInfoBean,ApprovalStepViewHolder>{
        /**
         * Status of the whole document, handed to every view holder it creates.
         */
        private String mStatus;

        /**
         * Shows the approval records, and marks the last one when it is bound so its row draws no
         * connecting line.
         */
        public ApproverAdapter(Context context, @Nullable List<SendDocumentInfoBean> list,String status) {
            super(context, list);
            this.mStatus = status;
        }

        @Override
        public ApprovalStepViewHolder getViewHolder(ViewGroup parent, int viewType,
                                                    OnItemClickListener listener, OnItemClickListener2 clickListener2) {
            // Items are inflated against the parent without attaching, so RecyclerView manages
            // them and the item layout's params are kept.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.new_layout_item_approver_adv,parent ,false);
            return new ApprovalStepViewHolder(itemView,listener,clickListener2,mStatus);
        }

        @Override
        public void onBindViewHolder(ApprovalStepViewHolder holder, int position) {
            SendDocumentInfoBean documentPeopBean = dataList.get(position);
            // The last-item flag is written into the bean at bind time; when items are added
            // later, the earlier last item keeps its flag.
            if (position == dataList.size() - 1) {
                documentPeopBean.setLast(true);
            }
            holder.setData(documentPeopBean);
        }

    }

    //审批步骤的ViewHolder
    private static class ApprovalStepViewHolder extends BaseViewHolder<SendDocumentInfoBean>{
        private TextView tv_approveName;
        private TextView tv_approveState;
        private TextView tv_time;
        private TextView tv_video;
        private TextView tv_info;
        private ImageView iv_signature;
        private ImageView iv_iconState;
        private DashLineView dash_line;
        private String mStatus;

        /**
         * Binds one approval record: handler name, step name, formatted time, an optional voice
         * note, opinion text and signature image, and a state icon.
         */
        public ApprovalStepViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener itemClickListener, BaseRecyclerViewAdapter.OnItemClickListener2 itemClickListener2, String status) {
            super(itemView, itemClickListener, itemClickListener2);
            tv_approveName = (TextView) itemView.findViewById(R.id.tv_approveName);
            tv_approveState = (TextView) itemView.findViewById(R.id.tv_approveState);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_video = (TextView) itemView.findViewById(R.id.tv_video);
            tv_info = (TextView) itemView.findViewById(R.id.tv_info);
            iv_signature = (ImageView) itemView.findViewById(R.id.iv_signature);
            iv_iconState = (ImageView) itemView.findViewById(R.id.iv_iconState);
            dash_line = (DashLineView) itemView.findViewById(R.id.dash_line);
            this.mStatus = status;
        }

        @Override
        public void setData( final SendDocumentInfoBean data) {
            tv_approveName.setText(data.getName());
            // Deal times are parsed with the pattern yyyy-MM-dd HH:mm:ss and shown as MM-dd HH:mm,
            // dropping year and seconds. A parse failure only logs, leaving the time view's
            // earlier text in place.
            String dealtime = data.getDealTime();
            if (!TextUtils.isEmpty(dealtime)) {
                try {
                    long longTime = VTTimeUtil.getLongTime(dealtime, "yyyy-MM-dd HH:mm:ss");
                    String strTime = VTTimeUtil.getStrTime(longTime, "MM-dd HH:mm");
                    tv_time.setText(strTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                tv_time.setText("");
            }
            // The voice link is shown only when the record has a tape path; playback streams from
            // the host followed by that path.
            if (TextUtils.isEmpty(data.getHandleTape())){
                tv_video.setVisibility(View.GONE);
            } else {
                tv_video.setVisibility(View.VISIBLE);
                tv_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaUtil.getInstance().play(Comments.getHost()+data.getHandleTape());
                    }
                });
            }
            if (TextUtils.isEmpty(data.getHandle())){
                tv_info.setVisibility(View.GONE);
            } else {
                tv_info.setText(data.getHandle());
                tv_info.setVisibility(View.VISIBLE);
            }
            // The signature image loads asynchronously from the host plus the stored path; the
            // view is made visible at once and filled when the bitmap arrives.
            if (TextUtils.isEmpty(data.getSign())){
                iv_signature.setVisibility(View.GONE);
            } else {
                Glide.with(itemView.getContext()).asBitmap().load(Comments.getHost() + data.getSign()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // The bitmap is rotated 270 degrees before display, so a signature stored
                        // sideways appears upright; createBitmap with the matrix returns a new
                        // rotated bitmap.
                        Matrix matrix = new Matrix();
                        matrix.postRotate(270);
                        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        iv_signature.setImageBitmap(bitmap1);
                    }
                });
                iv_signature.setVisibility(View.VISIBLE);
            }
            // Only the exact string "1" counts as approved and gets the selected circle; null or
            // any other value shows the plain one.
            if ("1".equals(data.getApproved())){
                iv_iconState.setImageResource(R.drawable.yuanxuanz);
            } else {
                iv_iconState.setImageResource(R.drawable.yuandi);
            }
            tv_approveState.setText(data.getNodeName());
            // The dashed connector is hidden for the last record only, set each bind because views
            // are recycled.
            if(data.isLast()){
                dash_line.setVisibility(View.GONE);
            }
            else {
                dash_line.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending recording ticks are removed before the handler is dropped, so the runnable
        // cannot touch views that are gone.
        if (mHandler !=null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // A recording still running is stopped so the recorder releases the microphone; a stopped
        // or idle one needs nothing here.
        if (mRecorder != null && mCurrentRecordState == 1) {
            mRecorder.stopRecording();
            mCurrentRecordState = 2;
        }
        // The recorder is dropped after this, so recording controls must not run once the view is
        // destroyed.
        mRecorder = null;
        // Releases the shared MediaUtil player used for local and remote voice-note playback.
        MediaUtil.getInstance().relese();
    }
}
