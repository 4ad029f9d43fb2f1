/*
 * Builds a screen for composing a notification: a title, body, chosen recipients, up to five
 * picked images, an optional voice clip of about a minute and an optional map location, all posted
 * as one form request. Recipients come back from a contact picker through OnFragmentBackDataEvent,
 * images from the media picker through onActivityResult, and the location through a local
 * broadcast. On confirm, the picked images are uploaded one at a time, last first, each upload
 * starting the next from its callback. The voice file is uploaded after them, and only then does
 * sendData post the form with the returned URLs. A successful post broadcasts a refresh action and
 * leaves the screen.
 */
package com.ralbelio.cloudoa.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.ui.widget.AllShowGridView;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.PermissionUtiles;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.httplibslc.UploadFiles;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.base.utils.network.jsonpaser.UUidUtils;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.MemberDataBean;
import com.ralbelio.cloudoa.data.UploadImageBean;
import com.ralbelio.cloudoa.fragments.chat.SendLocationFragment;
import com.ralbelio.cloudoa.helpers.UploadFileHelper;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.UploadFileUtiles;
import com.ralbelio.cloudoa.utils.UploadHelper;
import com.ralbelio.cloudoa.widget.RoundImageView;
import com.ralbelio.encrypt.MD5;
import com.ralbelio.tim.utils.MediaUtil;
import com.ralbelio.tim.utils.RecorderUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GifSizeFilter;
import com.zhihu.matisse.engine.impl.Glide4Engine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 类描述：新建通知
 */

public class NoticeCreateFragment extends BaseFragment implements BaseFragment.ICustomFragmentBackListener {
    /**
     * Request code passed to JsonLoader for the notice post; doThingsByJsonOk switches on it.
     */
    private static final int SEND_DATA = 1001;
    /**
     * Request code under which the contact picker returns its selection to
     * OnFragmentBackDataEvent.
     */
    private static final int REQUEST_RECEIVER = 1002;
    /**
     * Request code for the media picker result handled in onActivityResult.
     */
    private static final int REQUEST_CAMERA_CODE = 1003;
    /**
     * Prefix of the local broadcast action sent after a successful post; doThingsByJsonOk appends
     * the suffix "3".
     */
    private static final String ACTION_PREFIX = "action_notification_";
    private static final int OPEN_FILE_CHOOSER = 4;
    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mLlAttendee;
    private Button mBtnConfirm;
    private AllShowGridView mGridView;

    /**
     * Flags sent as notifySecret and notifyUrgent. Each is "1" while its checkbox is unchecked and
     * turns "0" when it is checked, as set in setListener.
     */
    private String mIsSecret = "1", mIsUrgent = "1";
    private JsonLoader mJsonLoader;
    private CheckBox mCbBcc, mCbUrgent;
    /**
     * Recipients returned by the contact picker. It is null until the first selection, and
     * getUsersName treats null as no recipients.
     */
    private ArrayList<MemberDataBean> mUserList;
    private EditText mEtTitle, mEtContent;
    private MyGridAdapter mGridAdapter;
    private LayoutInflater mInflater;
    /**
     * Paths shown in the image grid; the string "100" is a sentinel that marks the add-photo tile
     * rather than a file.
     */
    private ArrayList<String> mImagePaths = new ArrayList<String>();
    /**
     * Picked paths still to be uploaded. Each upload takes the last entry and removes it when it
     * succeeds, so the list empties from the end.
     */
    private ArrayList<String> mWaitList = new ArrayList<String>();
    /**
     * Server URLs of images already uploaded, later joined into the fileUrl field.
     */
    private ArrayList<String> mPhotoList = new ArrayList<String>();
    /**
     * Files built from the latest picker result, in the same order as mWaitList, so index
     * mWaitList.size() - 1 points at the file still pending at the end of the queue.
     */
    ArrayList<File> files = new ArrayList<>();

    /**
     * Recipients shown in the avatar row, with a trailing null entry that is drawn as the
     * add-member tile.
     */
    private ArrayList<MemberDataBean> mJoins = new ArrayList<>();
    private ImageView mIvRecordIcon;
    private TextView mTvStartRecord;
    private TextView mTvRecordTime;
    private TextView mTvDeleteRecord;

    /**
     * Voice recorder whose document file path is checked on confirm to decide whether a voice clip
     * must be uploaded first.
     */
    private RecorderUtil mRecorder = new RecorderUtil();
    /**
     * Seconds counted by runnable while recording; only the delete action resets it to 0.
     */
    private int mRecordTime = 0;
    private int mCurrentRecordState = 0; // 0->等待录制 1->正在录制 2-> 录制完成
    /**
     * URL of the uploaded voice clip, set by uploadRecord; when non-empty, sendData sends it as
     * voicePath.
     */
    private String mVideoFileUrl;
    /**
     * Main-thread handler that drives the one-second recording ticks.
     */
    private Handler mHandler = new Handler();
    private BroadcastReceiver broadcastReceiver;
    private UploadHelper.UploadInfo mUploadInfo;
    private UploadFileHelper mUploadFileHelper;
    private String mIsImportant;
    private LinearLayout ll_address;
    private TextView tv_address;
    /**
     * Coordinates and label taken from the location broadcast. Both coordinates stay 0 until a
     * location arrives, and sendData leaves the location out when either is 0.
     */
    private double longitude;
    private double latitude;
    private String locationDesc;

    /**
     * Ticks once a second while recording. Each run reposts itself until the count reaches 59, and
     * that run stops the recorder and switches to the finished state instead. The count is
     * incremented after the check, so the display runs 1' through 59' and the stopping run shows
     * 60'.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mRecordTime == 59) {
                mRecorder.stopRecording();
                mCurrentRecordState = 2;
                mIvRecordIcon.setImageResource(R.drawable.luyintingzhi);
                mTvDeleteRecord.setVisibility(View.VISIBLE);
            } else {
                mHandler.postDelayed(runnable, 1000);
            }
            mRecordTime++;
            mTvRecordTime.setText(mRecordTime + "'");
        }
    };


    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_notice_create, null);
    }

    @Override
    public void findViews() {
        mCbBcc = contentView.findViewById(R.id.cb_bcc);
        mCbUrgent = contentView.findViewById(R.id.cb_urgent);
        mHorizontalScrollView = (HorizontalScrollView) ViewFindUtils.find(rootView, R.id.hsv_slide);
        mLlAttendee = (LinearLayout) ViewFindUtils.find(rootView, R.id.ll_attendee);
        mEtTitle = contentView.findViewById(R.id.et_title);
        mEtContent = contentView.findViewById(R.id.et_content);
        mBtnConfirm = contentView.findViewById(R.id.btn_confirm);
        mGridView = (AllShowGridView) ViewFindUtils.find(rootView, R.id.all_show_grid);
        //语音录制
        mIvRecordIcon = (ImageView) ViewFindUtils.find(rootView, R.id.iv_record_icon);
        mTvStartRecord = (TextView) ViewFindUtils.find(rootView, R.id.tv_start_record);
        mTvRecordTime = (TextView) ViewFindUtils.find(rootView, R.id.tv_record_time);
        mTvDeleteRecord = (TextView) ViewFindUtils.find(rootView, R.id.tv_delete_record);
        //位置(地址)
        ll_address = (LinearLayout) ViewFindUtils.find(rootView, R.id.ll_address);
        tv_address = (TextView) ViewFindUtils.find(rootView, R.id.tv_address);
    }

    @Override
    public void initHeader() {
        header.setTitleSize(16, true);
        header.setTitle("新建通知");
    }

    @Override
    public void initContent() {
        mInflater = LayoutInflater.from(getContext());
        mJsonLoader = new JsonLoader(getActivity(), this);
        // Seeds mJoins with only the null entry, so the row first shows just the add-member
        // button; the grid then gets its sentinel tile and a five-item picker limit.
        mJoins.add(null);
        showJoinMember();
        initGridView(5);
        //接收选择地址完成后返回的广播
        IntentFilter intentFilter = new IntentFilter("select_location");
        // Stores the coordinates and label sent back by the location screen and shows the label;
        // onDestroyView unregisters this receiver.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals("select_location")) {
                        longitude = intent.getDoubleExtra("longitude",0);
                        latitude = intent.getDoubleExtra("latitude",0);
                        locationDesc = intent.getStringExtra("locationDesc");
                        tv_address.setText(locationDesc);
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void showJoinMember() {
        // Rebuilds the whole avatar row from mJoins each time. A member entry gets its avatar and
        // a long-press that removes it, while the null entry gets the add button that opens the
        // contact picker.
        mLlAttendee.removeAllViews();
        for (int i = 0; i < mJoins.size(); i++) {
            final MemberDataBean bean = mJoins.get(i);
            View inflate = View.inflate(mContext, R.layout.layout_meeting_member, null);
            AvatarView av_icon = inflate.findViewById(R.id.av_icon);
            TextView tv_name = inflate.findViewById(R.id.tv_name);
            if (bean != null) {
                tv_name.setText(bean.getUserName());
                ContactAvatarUtil.setAvatar(av_icon,bean.getUserId(),bean.getUserName(), ContactAvatarUtil.getImgUrl(Comments.getHost(),""), ContextCompat.getDrawable(mContext,R.drawable.pic_avatar_default));
                av_icon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Removes this member from the recipients and the tiles, then redraws the row.
                        mJoins.remove(bean);
                        // mJoins is a separate copy of the selection, so the member must also
                        // leave mUserList for getUsersName to stop sending it.
                        mUserList.remove(bean);
                        showJoinMember();
                        return true;
                    }
                });
            } else {
                av_icon.setLocalImg(ContextCompat.getDrawable(mContext,R.drawable.add_meeting_member));
                av_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the contact picker with selection enabled; its result comes back
                        // to OnFragmentBackDataEvent under REQUEST_RECEIVER.
                        BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(SelectContactFragment.class);
                        Bundle bun = new Bundle();
                        bun.putString("selectEnabled", "true");
                        fg.setArguments(bun);
                        fg.setCustomFragmentBackListener(REQUEST_RECEIVER, NoticeCreateFragment.this);
                        replaceChildContainer(fg, true);
                    }
                });
            }
            mLlAttendee.addView(inflate);
        }
        // Posted so the scroll runs after the new children are laid out; scrolling right brings
        // the add tile at the end into view.
        mHorizontalScrollView.post(new Runnable() {
            public void run() {
                //将ScrollView滚动到底
                mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Shows the grid in three columns holding only the add tile, and makes that tile open the
     * media picker once camera permission is granted. count caps how many items the picker lets
     * the user select.
     */
    private void initGridView(int count) {
        mGridView.setNumColumns(3);
        mImagePaths.add("100");
        mGridAdapter = new MyGridAdapter();
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the path from mImagePaths. Only the sentinel "100" reacts, so
                // tapping a picked image does nothing.
                String imagePath = (String) parent.getItemAtPosition(position);
                if (mImagePaths.contains("100")) {

                }
                if (imagePath.equals("100")) {
                    PermissionUtiles.getInstance().request(mContext,Manifest.permission.CAMERA,"相机",new PermissionUtiles.InterfacePermission(){
                        @Override
                        public void onSuccess() {
                            // The picker can also capture a photo. Its result returns to
                            // onActivityResult with REQUEST_CAMERA_CODE, where the new selection
                            // replaces the previous one.
                            Matisse.from(NoticeCreateFragment.this)
                                    .choose(MimeType.ofAll(), false)
                                    .showSingleMediaType(true)
                                    .theme(R.style.Matisse_Dracula)
                                    .countable(false)
                                    .capture(true)
                                    .captureStrategy(
                                            new CaptureStrategy(true, "com.zhongkai.cloudoa.fileprovider", "vitooa"))
                                    .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                                    .maxSelectable(count)
                                    .originalEnable(true)
                                    .maxOriginalSize(10)
                                    .thumbnailScale(0.85f)
                                    .autoHideToolbarOnSingleTap(true)
                                    .imageEngine(new Glide4Engine())
                                    .forResult(REQUEST_CAMERA_CODE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the notice as a form. The confirm flow calls it once no upload remains, so mPhotoList
     * and mVideoFileUrl already hold their server URLs.
     */
    private void sendData() {
        // Title, content and at least one recipient are required; otherwise nothing is sent.
        if (!isEveryThingOk()) {
            ToastShow.toastShort("请填写完整数据");
            return;
        }
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.SAVE_NOTICE_PATH;
        rv.requestDataMap = new HashMap<String, String>();
        rv.requestDataMap.put("notifyTitle", mEtTitle.getText().toString());
        rv.requestDataMap.put("targetUsers", getUsersName());
        rv.requestDataMap.put("notifySecret", mIsSecret);
        rv.requestDataMap.put("notifyContent", mEtContent.getText().toString());
        rv.requestDataMap.put("notifyUrgent", mIsUrgent);
        // fileUrl is sent only if some image was uploaded; getFiles also appends the voice URL
        // when one exists.
        if (mPhotoList.size() > 0) {
            rv.requestDataMap.put("fileUrl", getFiles(mPhotoList));
        }
        if (!TextUtils.isEmpty(mVideoFileUrl)) { //录制的语音文件的地址
            rv.requestDataMap.put("voicePath", mVideoFileUrl);
            // voiceRemate carries the recorder's measured interval as text.
            rv.requestDataMap.put("voiceRemate", mRecorder.getTimeInterval()+"");
        }
        // The location is sent only when both coordinates are non-zero, so an unset location of
        // (0, 0) is left out.
        if(!(latitude==0||longitude==0)){
            rv.requestDataMap.put("lat", latitude+"");
            rv.requestDataMap.put("lng", longitude+"");
            rv.requestDataMap.put("addressName", locationDesc);
        }
        // The reply is parsed as a template bean with string data and handled in doThingsByJsonOk
        // under SEND_DATA.
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<String>>() {
                }, JsonLoader.MethodType.MethodType_Post,
                SEND_DATA);
    }

    private boolean isEveryThingOk() {
        // getUsersName is empty before any selection and also after every recipient has been
        // removed by long press.
        return !TextUtils.isEmpty(mEtTitle.getText()) && !TextUtils.isEmpty(mEtContent.getText()) && !TextUtils.isEmpty(getUsersName());
    }

    /**
     * Appends each photo URL followed by a comma, then the voice URL if one is set. For example,
     * photos a and b with voice v give "a,b,v", and without voice they give "a,b,".
     */
    private String getFiles(ArrayList<String> mPhotoList) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mPhotoList.size(); i++) {
            stringBuilder.append(mPhotoList.get(i));
            stringBuilder.append(",");
        }
        if(mVideoFileUrl!=null){
            stringBuilder.append(mVideoFileUrl);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the selected user ids joined by commas with no trailing comma, so ids 7 and 9 give
     * "7,9". It returns an empty string when nothing was selected.
     */
    private String getUsersName() {
        if (mUserList == null) {
            return "";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < mUserList.size(); i++) {
                final MemberDataBean memberDataBean = mUserList.get(i);
                stringBuilder.append(memberDataBean.getUserId());
                if (i < mUserList.size() - 1) {
                    stringBuilder.append(",");
                }
            }
            return stringBuilder.toString();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        VitoJsonTemplateBean reData = (VitoJsonTemplateBean) re_data;
        // Only code 0 counts as success; other codes take no action in this method.
        if (reData.getCode() == 0) {
            switch (reqcode) {
                case SEND_DATA:
                    ToastShow.toastShort("提交成功");
                    //发送通知
                    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(mContext);
                    // The action is ACTION_PREFIX plus "3", so local receivers registered for it
                    // can refresh. The screen is then closed through the activity's back handling.
                    Intent refreshIntent = new Intent(ACTION_PREFIX + "3");
                    instance.sendBroadcast(refreshIntent);
                    getActivity().onBackPressed();
                    break;
            }
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
    }

    @Override
    public void setListener() {
        // Checked gives "0" and unchecked gives "1" for both flags, matching the defaults in
        // mIsSecret and mIsUrgent.
        mCbBcc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mIsSecret = "0";
                } else {
                    mIsSecret = "1";
                }
            }
        });
        mCbUrgent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mIsUrgent = "0";
                } else {
                    mIsUrgent = "1";
                }
            }
        });
        mTvStartRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording starts only after the microphone permission is granted. The first tick
                // is posted one second later and continues the count from mRecordTime.
                PermissionUtiles.getInstance().request(mContext,Manifest.permission.RECORD_AUDIO,"麦克风",new PermissionUtiles.InterfacePermission(){
                    @Override
                    public void onSuccess() {
                        mRecorder.startRecording("test_record");
                        mCurrentRecordState = 1;
                        mIvRecordIcon.setImageResource(R.drawable.zhengzailuyin);
                        mTvStartRecord.setVisibility(View.GONE);
                        mTvRecordTime.setText(mRecordTime + "'");
                        mTvRecordTime.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(runnable, 1000);
                    }
                });
            }
        });
        // Acts by state. While recording, a tap stops early and cancels pending ticks; once
        // finished, it plays the file if it still exists; while idle, it behaves like a tap on the
        // start text.
        mIvRecordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentRecordState == 1) {
                    //录制中
                    mRecorder.stopRecording();
                    // Clearing all callbacks stops runnable from reposting, so the counter freezes
                    // at the current time.
                    mHandler.removeCallbacksAndMessages(null);
                    mCurrentRecordState = 2;
                    mIvRecordIcon.setImageResource(R.drawable.luyintingzhi);
                    mTvDeleteRecord.setVisibility(View.VISIBLE);
                } else if (mCurrentRecordState == 2){
                    //播放
                    String filePath = mRecorder.getDocumentFilePath();
                    File file = new File(filePath);
                    if (file.exists() && file.isFile()) {
                        MediaUtil.getInstance().play(filePath);
                        mIvRecordIcon.setImageResource(R.drawable.bofangluyin);
                    }
                }else if (mCurrentRecordState == 0){
                    mTvStartRecord.performClick();
                }
            }
        });

        // Deletes the recorded file and restores the idle layout. With the file gone, confirm no
        // longer uploads a voice clip, because it checks isFile.
        mTvDeleteRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filePath = mRecorder.getDocumentFilePath();
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                mRecordTime = 0;
                mCurrentRecordState = 0;
                mIvRecordIcon.setImageResource(R.drawable.dengdailuyin);
                mTvRecordTime.setVisibility(View.GONE);
                mTvDeleteRecord.setVisibility(View.GONE);
                mTvStartRecord.setVisibility(View.VISIBLE);
            }
        });
        // Starts the upload chain. With no pending images it either posts straight away or uploads
        // the voice file first; otherwise it uploads the last pending image, whose callback
        // continues with the rest.
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWaitList.isEmpty()) {
                    if (TextUtils.isEmpty(mRecorder.getDocumentFilePath()) || !new File(mRecorder.getDocumentFilePath()).isFile()) {
                        sendData();
                    } else {
                        uploadRecord(mRecorder.getDocumentFilePath());
                    }
                } else {
                    HashMap<String, String> mHashMap = new HashMap<>();
                    // Each image upload carries a fresh id and the file's MD5 as form fields.
                    mHashMap.put("msgId", UUidUtils.getUUID());
                    mHashMap.put("md5", MD5.getFileMD5(files.get(mWaitList.size() - 1)));
                    uploadImage(files.get(mWaitList.size() - 1), mHashMap, Comments.UPLOAD_IMG_PATH);
                }
            }
        });
        ll_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendLocationFragment.showInform(NoticeCreateFragment.this);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled picker leaves the current selection
        // as it was.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> list;

            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    // A new selection replaces files in full, keeping it parallel to the lists
                    // that loadAdapter fills from the same paths.
                    list = (ArrayList<String>) Matisse.obtainPathResult(data);
                    files.clear();
                    for (int j = 0; j < list.size(); j++) {
                        File file = new File(list.get(j));
                        files.add(file);
                    }
                    loadAdapter(list);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces the grid data and the upload queue with the new paths, adding the add tile only
     * while fewer than five are shown. For example, three paths give four tiles with the add tile
     * last, and five paths give five tiles with no add tile.
     */
    private void loadAdapter(ArrayList<String> paths) {
        if (mImagePaths.size() > 0) {
            mImagePaths.clear();
        }
        if (mWaitList.size() > 0) {
            mWaitList.clear();
        }
        mImagePaths.addAll(paths);
        if (mImagePaths.size() < 5) {
            mImagePaths.add("100");
        }
        mWaitList.addAll(paths);
        // A fresh adapter is set rather than notifying the old one; both read the same
        // mImagePaths.
        mGridView.setAdapter(new MyGridAdapter());
    }

    @Override
    public void OnFragmentBackDataEvent(int requestCode, int resultCode, Object backData) {
        // Replaces the recipient list with the picker's result and rebuilds mJoins as those
        // members plus the trailing null add tile. A null result keeps the current recipients.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case REQUEST_RECEIVER:
                    ArrayList<MemberDataBean> backList = (ArrayList<MemberDataBean>) backData;
                    if (backList != null) {
                        mUserList = backList;
                        mJoins.clear();
                        mJoins.addAll(mUserList);
                        mJoins.add(null);
                        showJoinMember();
                    }
                    break;
                default:
            }
        }

    }

    /**
     * Uploads one file off the main thread, then parses the reply on the main thread and records
     * the returned URL. It then uploads the next pending file or, when the queue is empty, moves
     * on to the voice upload or the post.
     */
    private void uploadImage(final File file, final HashMap<String, String> mHashMap, final String url) {
        showWaitDialog();
        AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                // UploadFileSync2 runs here in the background; an empty result is treated as a
                // failed upload in onPostExecute.
                return UploadFiles.UploadFileSync2(file, url, mHashMap);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (TextUtils.isEmpty(s)) {
                    ToastShow.toastShow("上传图片失败，请稍后重试", Toast.LENGTH_SHORT);
                    NoticeCreateFragment.this.hideWaitDialog();
                } else {
                    ObjectMapper objectMapper = JsonUtils.createObjectMapper();
                    VitoJsonTemplateBean<List<UploadImageBean>> resultBean = null;
                    try {
                        // Jackson reads the reply into a template bean holding a list of upload
                        // results; a parse error is only printed to the log.
                        resultBean = objectMapper.readValue(s, new TypeReference<VitoJsonTemplateBean<List<UploadImageBean>>>() {
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (resultBean != null && resultBean.getCode() == 0) {
                        // Only the first returned item's fileUrl is used, and a null or empty URL
                        // is not added to mPhotoList.
                        String path = resultBean.getData().get(0)
                                .getFileUrl();

                        if (path != null) {
                            if (!path.isEmpty())
                                mPhotoList.add(path);
                        }

                        // The queue shrinks by one even when no URL was added, so the chain still
                        // moves on; the next file comes from the new last index.
                        mWaitList.remove(mWaitList.size() - 1);
                        if (mWaitList.size() > 0) {
                            HashMap<String, String> mHashMap = new HashMap<>();
                            mHashMap.put("msgId", UUidUtils.getUUID());
                            mHashMap.put("md5", MD5.getFileMD5(files.get(mWaitList.size() - 1)));
                            uploadImage(files.get(mWaitList.size() - 1), mHashMap, Comments.UPLOAD_IMG_PATH);

                        } else {

                            // With every image done, the dialog is hidden and the flow continues
                            // just as the confirm button does when no images are pending.
                            hideWaitDialog();
                            if (TextUtils.isEmpty(mRecorder.getDocumentFilePath()) || !new File(mRecorder.getDocumentFilePath()).isFile()) {
                                sendData();
                            } else {
                                uploadRecord(mRecorder.getDocumentFilePath());
                            }
                        }
                    } else {
                        // an unparsable response leaves resultBean null
                        ToastShow.toastShow(resultBean != null ? resultBean.getMsg() : "上传图片失败，请稍后重试", Toast.LENGTH_SHORT);
                        NoticeCreateFragment.this.hideWaitDialog();
                    }
                }

            }
        };
        asyncTask.execute(1000);
    }

    /**
     * Feeds mImagePaths to the grid. The sentinel "100" shows the take-photo drawable, and Glide
     * loads any other entry as an image path.
     */
    private class MyGridAdapter extends BaseAdapter {

        class ViewHolder {
            RoundImageView image;
        }

        @Override
        public int getCount() {
            return mImagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mImagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoticeCreateFragment.MyGridAdapter.ViewHolder holder;
            // Reuses recycled rows through the ViewHolder tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new NoticeCreateFragment.MyGridAdapter.ViewHolder();
                convertView = mInflater.inflate(R.layout.item_image, parent, false);
                holder.image = (RoundImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else {
                holder = (NoticeCreateFragment.MyGridAdapter.ViewHolder) convertView.getTag();
            }
            String path = mImagePaths.get(position);
            if (path.equals("100")) {

                Glide.with(holder.image).load(R.drawable.punch_take_photo).apply(new RequestOptions().error(R.mipmap.default_error)
                        .placeholder(R.mipmap.default_error)).into(holder.image);
            } else {
                Glide.with(holder.image).load(path).apply(new RequestOptions().error(R.mipmap.default_error)
                        .placeholder(R.mipmap.default_error)).into(holder.image);
            }
            return convertView;
        }
    }
    /**
     * Uploads the voice file, and once a non-empty URL comes back it stores it in mVideoFileUrl
     * and calls sendData. A failed upload shows a toast and hides the wait dialog.
     */
    private void uploadRecord(String recordFilePath){
        UploadFileUtiles.getInstance().upload(new File(recordFilePath), false, new UploadFileUtiles.InterfaceUpload() {
            @Override
            public void uploadSuccess(VitoJsonTemplateBean<List<UploadImageBean>> response) {
                if(response != null){
                    List<UploadImageBean> data = response.getData();
                    if(data != null && data.size() > 0){
                        mVideoFileUrl = data.get(0).getFileUrl();
                        if (!TextUtils.isEmpty(mVideoFileUrl)) {
                            sendData();
                        } else {
                            ToastShow.toastShort("上传出现出错，请重试");
                        }
                    }
                }else{
                    ToastShow.toastShort("上传出现出错，请重试");
                }
            }

            @Override
            public void uploadFail() {
                ToastShow.toastShort("上传出现出错，请重试");
                NoticeCreateFragment.this.hideWaitDialog();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacks(runnable);
        if (mCurrentRecordState == 1) {
            mRecorder.stopRecording();
            mCurrentRecordState = 2;
        }
        if (broadcastReceiver != null) LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }
}
