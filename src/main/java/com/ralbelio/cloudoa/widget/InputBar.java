/*
 * Implements a chat input bar as a LinearLayout that switches among text entry, an emoji grid,
 * hold-to-talk voice recording and a panel of extra actions, and hands finished content to an
 * OnSendInfoListener. The listeners wired in setListener move inputBarState among the four
 * InputBarState values. They toggle which rows and panels are visible, open or close the soft
 * keyboard, and report each new mode to OnInputBarAction. The panel buttons open other screens
 * through the attached fragment or the context, and a local broadcast receiver turns the results
 * that come back into listener calls. attach must run before the panel buttons are used, and
 * realse unregisters the receiver and removes any recording overlay.
 */
package com.ralbelio.cloudoa.widget;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FileChooserFragment;
import com.ralbelio.base.ui.fragments.GalleryFragment;
import com.ralbelio.base.utils.ImgUtils;
import com.ralbelio.base.utils.PermissionUtiles;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.fragments.chat.SendLocationFragment;
import com.ralbelio.tim.ui.CameraFragment;
import com.ralbelio.tim.ui.TCVideoRecordActivity;
import com.ralbelio.tim.ui.widegt.VoiceSendingView;
import com.ralbelio.tim.utils.DensityUtil;
import com.ralbelio.tim.utils.RecorderUtil;
import com.ralbelio.tim.utils.SoftInputUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Expects its Context to be an Activity, because reset and the mode switches cast mContext to
 * Activity to close the keyboard, and the recording overlay is an application window.
 */
public class InputBar extends LinearLayout {

    /**
     * Static, so every InputBar in the process shares one random id. It is passed to the camera
     * and video screens and to the file chooser, it is added to the receiver's filter as an
     * action, and the file branch compares it with the returned extra_key_id.
     */
    private static String UUID=java.util.UUID.randomUUID().toString();
    private String TAG = InputBar.class.getSimpleName();

    // 底部输入栏标识
    public enum InputBarState {
        /**
         * INPUT and EMOJI let the right-hand button send typed text, RECORD swaps the text row for
         * the hold-to-talk button, and MORE shows the extra action panel.
         */
        INPUT, EMOJI, RECORD, MORE
    }

    // 底部输入栏更多标识
    public enum MoreActionType {
        INPUT, MORE
    }

    // 底部ext标识
    public enum InputBarStateExt {
        CAMERA, GALLERY, FILE, VIDEO
    }


    //录音工具
    private RecorderUtil recorder = new RecorderUtil();
    /**
     * Host for the camera, gallery, location and file screens; it is null until attach and again
     * after detach, so those buttons need attach first.
     */
    private BaseFragment attachedFragment;
    //左侧切换按钮
    private ImageView leftSwitchImg;
    //表情按钮
    private View emojiBtn;
    //更多按钮
    private ImageView moreBtn;

    //聊天布局
    private LinearLayout inputWrapper;
    //输入布局
    private EditText inputView;
    /**
     * Starts as INPUT and is set back to INPUT by reset, which also runs during construction.
     */
    private InputBarState inputBarState = InputBarState.INPUT;
    private InputBarStateExt inputBarStateExt;
    //录音按钮
    private TextView recordBtn;

    /**
     * When null, sends are skipped, typed text is not cleared and recordings and picked media are
     * dropped.
     */
    private OnSendInfoListener sendListener;

    /**
     * Still null while the constructor runs, so the first report from initPutBarState goes
     * nowhere; only later mode changes reach a registered listener.
     */
    private OnInputBarAction actionListener;

    /**
     * True from ACTION_DOWN until ACTION_UP or cancel on the record button; refreashRecordBtn
     * reads it to decide between starting and ending a recording.
     */
    private boolean isHoldVoiceBtn;


    /**
     * A new container and window are created on each press by addOverlay; they are kept in fields
     * so the release branch and realse can remove the window.
     */
    private LinearLayout animContainer;
    private WindowManager mWm;
    private WindowManager.LayoutParams mParams;

    // The size of recording animation(dp)
    //录音动画大小
    private int pxLen = DensityUtil.dip2px(140);
    // The container Layout object of Recording animation
    //录音动画的容器布局对象
    private VoiceSendingView voiceSendingView;


    // 更多布局
    private LinearLayout extLayout;
    // 表情布局
    private LinearLayout emojiContainerView;
    // 更多页面按钮布局
    private View moreActionWrapper;

    //拍照
    private ImageView photoImg;
    //图片
    private ImageView picImg;
    //文件
    private ImageView fileImg;
    //视频
    private ImageView videoImg;
    //位置
    private ImageView locationImg;

    /**
     * Set once prepareEmoticon has filled the grid, so the grid is built only on the first switch
     * to EMOJI.
     */
    private boolean isEmoticonReady;


    private Context mContext;


    /**
     * Built in registerReceiver and kept, together with the receiver, so that realse can
     * unregister the same receiver instance.
     */
    private IntentFilter intentFilter;

    private BroadcastReceiver broadcastReceiver;

    public InputBar(Context context) {
        this(context, null);
    }

    public InputBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends in initView, so the layout is inflated and the listeners are wired
     * whichever constructor the inflater picks.
     */
    public InputBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Only for API 21 and later, where the four-argument LinearLayout constructor exists.
     */
    @TargetApi(21)
    public InputBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflates layout_input_bar into this view so the findViewById calls that follow search inside
     * it, and the action icons are looked up within moreActionWrapper. All views must be found
     * before initPutBarState and setListener run, because both use them.
     */
    private void initView(Context context) {
        mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.layout_input_bar, this);
        // 转型
        leftSwitchImg = (ImageView) findViewById(R.id.img_voice_keybord);
        // 发送
        moreBtn = (ImageView) findViewById(R.id.img_action_send);
        // 输入框
        inputView = (EditText) findViewById(R.id.ed_action_input);
        // 录音按钮
        recordBtn = (TextView) findViewById(R.id.btn_action_vioce);
        // 更多页面布局
        extLayout = (LinearLayout) findViewById(R.id.ext_layout);
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)}); // 限制文本长度
        // 输入布局
        inputWrapper = (LinearLayout) findViewById(R.id.ll_input_emoji);
        // 表情按钮
        emojiBtn = findViewById(R.id.img_emoji);
        // 表情布局
        emojiContainerView = (LinearLayout) findViewById(R.id.sub_more_action_list);
        // 更多页面
        moreActionWrapper = findViewById(R.id.layout_more_aciton);
        // 拍照
        photoImg = (ImageView) moreActionWrapper.findViewById(R.id.img_aciton_photo);
        // 图片
        picImg = (ImageView) moreActionWrapper.findViewById(R.id.img_aciton_pic);
        // 文件
        fileImg = (ImageView) moreActionWrapper.findViewById(R.id.img_aciton_file);
        // 视频
        videoImg = (ImageView) moreActionWrapper.findViewById(R.id.img_action_video);
        // 位置
        locationImg = (ImageView) moreActionWrapper.findViewById(R.id.img_aciton_location);

        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)}); // 限制文本长度
        // Caps the box at five visible lines; longer text scrolls inside it.
        inputView.setMaxLines(5);

        //初始化底部栏
        initPutBarState();

        setListener();
    }

    /**
     * Call with the hosting fragment before any camera, gallery, file or location tap, because
     * those screens are opened through it.
     */
    public void attach(BaseFragment baseFragment) {
        this.attachedFragment = baseFragment;
    }

    /**
     * Only drops the fragment reference; the broadcast receiver stays registered until realse.
     */
    public void detach() {
        this.attachedFragment = null;
    }

    /**
     * Also registers the broadcast receiver, so each constructed bar registers exactly one
     * receiver.
     */
    private void setListener() {

        // A touch on the text box opens the keyboard and hides every panel but leaves
        // inputBarState unchanged, so the mode reported here can still be EMOJI or MORE. Returning
        // false lets the EditText handle the touch itself, for example to place the cursor.
        inputView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SoftInputUtil.showSoftInput(mContext, v);

                extLayout.setVisibility(View.GONE);
                emojiContainerView.setVisibility(View.GONE);
                moreActionWrapper.setVisibility(View.GONE);

                //纪录状态
                if (actionListener != null) {
                    actionListener.action(inputBarState);
                }
                return false;
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // The right-hand button doubles as more and send. An empty box shows the add icon,
                // and any character, even a space, shows the send icon.
                if (TextUtils.isEmpty(s)) {
                    moreBtn.setImageResource(R.drawable.ic_add_input);
                } else {

                    moreBtn.setImageResource(R.drawable.btn_send);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 转型
        leftSwitchImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // RECORD toggles back to INPUT; from INPUT, EMOJI or MORE the tap goes to RECORD.
                // Entering RECORD hides the text row and closes the keyboard, and leaving it shows
                // the row and opens the keyboard.
                if (inputBarState.equals(InputBarState.RECORD)) {
                    inputBarState = InputBarState.INPUT;
                    leftSwitchImg.setImageResource(R.drawable.ic_voice_input);
                    inputWrapper.setVisibility(View.VISIBLE);
                    recordBtn.setVisibility(View.GONE);

                    SoftInputUtil.showSoftInput(mContext, inputView);

                    extLayout.setVisibility(View.GONE);
                    emojiContainerView.setVisibility(View.GONE);
                    moreActionWrapper.setVisibility(View.GONE);

                } else {
                    inputBarState = InputBarState.RECORD;
                    leftSwitchImg.setImageResource(R.drawable.ic_keyboard_input);
                    inputWrapper.setVisibility(View.GONE);
                    recordBtn.setVisibility(View.VISIBLE);

                    SoftInputUtil.closeSoftInput((Activity) mContext);

                    extLayout.setVisibility(View.GONE);
                    emojiContainerView.setVisibility(View.GONE);
                    moreActionWrapper.setVisibility(View.GONE);
                }

                //纪录状态
                if (actionListener != null) {
                    actionListener.action(inputBarState);
                }
            }
        });

        // 录音
        recordBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes the whole gesture, so the click listener below never
                // receives it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //弹出界面
                        addOverlay();
                        isHoldVoiceBtn = true;
                        refreashRecordBtn();
                        break;

                    // Release and cancel end the recording first, then empty and remove the
                    // window. Emptying the container detaches voiceSendingView, so the next press
                    // can add it to a new container.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isHoldVoiceBtn = false;
                        refreashRecordBtn();
                        animContainer.removeAllViews();
                        mWm.removeViewImmediate(animContainer);

                        break;

                    // Dragging is ignored; the recording is judged on release wherever the finger
                    // ends up.
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        recordBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        //更多按钮
        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends only in INPUT or EMOJI with a non-empty box; every other case toggles the
                // MORE panel. For example, "  " is not empty and passes the first test, but it
                // trims to "" and only shows a toast.
                String inputData = inputView.getText().toString();


                if ((inputBarState == InputBarState.INPUT || inputBarState == InputBarState.EMOJI)
                        && !TextUtils.isEmpty(inputData)) {
                    if (TextUtils.isEmpty(inputData.trim())) {
                        ToastShow.toastShort("请输入内容");
                    } else {
                        if (sendListener != null) {
                            // Passes the Editable itself, so emoji ImageSpans reach the listener
                            // along with the text, and then clears the box.
                            sendListener.sendText(inputView.getEditableText());
                            inputView.setText("");
                        }
                    }
                } else {

                    // From MORE the tap returns to INPUT with the keyboard. From any other mode,
                    // including RECORD with the text row hidden, it opens the action panel and
                    // shows the text row again.
                    if (inputBarState.equals(InputBarState.MORE)) {
                        inputBarState = InputBarState.INPUT;
                        leftSwitchImg.setImageResource(R.drawable.ic_voice_input);
                        inputWrapper.setVisibility(View.VISIBLE);
                        recordBtn.setVisibility(View.GONE);

                        extLayout.setVisibility(View.GONE);
                        emojiContainerView.setVisibility(View.GONE);
                        moreActionWrapper.setVisibility(View.GONE);

                        SoftInputUtil.showSoftInput(mContext, inputView);

                    } else {
                        inputBarState = InputBarState.MORE;
                        leftSwitchImg.setImageResource(R.drawable.ic_voice_input);
                        inputWrapper.setVisibility(View.VISIBLE);
                        recordBtn.setVisibility(View.GONE);

                        SoftInputUtil.closeSoftInput((Activity) mContext);

                        extLayout.setVisibility(View.VISIBLE);
                        emojiContainerView.setVisibility(View.GONE);
                        moreActionWrapper.setVisibility(View.VISIBLE);

                    }

                    //纪录状态
                    if (actionListener != null) {
                        actionListener.action(inputBarState);
                    }
                }
            }
        });


        //表情按钮
        emojiBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // EMOJI toggles with INPUT. Entering it closes the keyboard and shows extLayout
                // holding the emoji grid instead of the action panel, and the grid is built on
                // first use.
                if (inputBarState.equals(InputBarState.EMOJI)) {

                    inputBarState = InputBarState.INPUT;
                    leftSwitchImg.setImageResource(R.drawable.ic_voice_input);
                    recordBtn.setVisibility(View.GONE);
                    inputWrapper.setVisibility(View.VISIBLE);

                    extLayout.setVisibility(View.GONE);
                    emojiContainerView.setVisibility(View.GONE);
                    moreActionWrapper.setVisibility(View.GONE);

                    SoftInputUtil.showSoftInput(mContext, inputView);

                } else {
                    inputBarState = InputBarState.EMOJI;
                    leftSwitchImg.setImageResource(R.drawable.ic_voice_input);
                    inputWrapper.setVisibility(View.VISIBLE);
                    recordBtn.setVisibility(View.GONE);

                    SoftInputUtil.closeSoftInput((Activity) mContext);

                    extLayout.setVisibility(View.VISIBLE);
                    emojiContainerView.setVisibility(View.VISIBLE);
                    moreActionWrapper.setVisibility(View.GONE);

                    if (!isEmoticonReady) {
                        prepareEmoticon();
                    }
                }

                //纪录状态
                if (actionListener != null) {
                    actionListener.action(inputBarState);
                }
            }
        });

        // The receiver stays registered for the bar's whole life; realse is the only place it is
        // unregistered.
        registerReceiver();
        // Each panel button opens another screen, and what comes back is handled by the receiver's
        // branch for the matching action name.
        photoImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraFragment.show(attachedFragment, UUID);
            }
        });

        picImg.setOnClickListener(new OnClickListener() {

            @Override

            public void onClick(View v) {

                GalleryFragment.openGallery(attachedFragment, true, 6, false);

            }

        });

        fileImg.setOnClickListener(new OnClickListener() {

            @Override

            public void onClick(View v) {

                selectFile();

            }

        });


        locationImg.setOnClickListener(new OnClickListener() {

            @Override

            public void onClick(View v) {
                SendLocationFragment.show(attachedFragment);

            }

        });

        videoImg.setOnClickListener(new OnClickListener() {

            @Override

            public void onClick(View v) {

                // Uses mContext rather than attachedFragment, so this button does not depend on
                // attach.
                TCVideoRecordActivity.show(mContext, UUID);

            }

        });


    }


    /**
     * Sets the button text and background, then starts or ends the recording, so each press and
     * release drives exactly one start and one end.
     */
    private void refreashRecordBtn() {
        if (isHoldVoiceBtn) {
            recordBtn.setText(this.getResources().getString(R.string.chat_release_send));
            recordBtn.setBackground(this.getResources().getDrawable(R.drawable.btn_voice_pressed));
            startSendVoice();
        } else {
            recordBtn.setText(this.getResources().getString(R.string.chat_press_talk));
            recordBtn.setBackground(this.getResources().getDrawable(R.drawable.btn_voice_normal));
            endSendVoice();
        }
    }


    private void registerReceiver() {

        // The filter matches the UUID string as an action plus five named actions, and onReceive
        // handles only the five. LocalBroadcastManager delivers them within this app's process.
        intentFilter = new IntentFilter(UUID);
        intentFilter.addAction("select-action");
        intentFilter.addAction("action-camera");
        intentFilter.addAction("VIDEO");
        intentFilter.addAction("SELCE_FILE");
        intentFilter.addAction("select_location");

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                // Each picked image is compressed on its own and sent as a one-element list, so
                // picking three images gives three sendImg calls.
                if (action.equals("select-action")) {
                    ArrayList<GalleryFragment.Image> images = intent.getParcelableArrayListExtra("select-result");
                    if (images.size() > 0) {
                        for (int i = 0; i < images.size(); i++) {
                            // Kept final so the error callback can fall back to the original file.
                            final File orgFile = new File(images.get(i).getPath());
                            Log.v(TAG, "目标图像：" + orgFile.getAbsolutePath());

                            // ignoreBy sets Luban's size threshold in kilobytes, so smaller files
                            // are not compressed, and output goes to the thumbnail directory.
                            Luban.with(mContext)
                                    .load(orgFile)
                                    .ignoreBy(100)
                                    .setTargetDir(ImgUtils.getThumnailDir())
                                    .setCompressListener(new OnCompressListener() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess(File file) {
                                            Log.v(TAG, "压缩完成---" + file.getAbsolutePath());

                                            // The listener is read when compression finishes, so
                                            // if realse has run by then the image is dropped.
                                            if (sendListener != null) {


                                                List<File> fileList=new ArrayList<File>();

                                                fileList.add(file);

                                                sendListener.sendImg(fileList);


                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Log.v(TAG, "压缩出错" + e.getMessage());

                                            // 压缩失败时发送原图
                                            if (sendListener != null) {
                                                List<File> fileList=new ArrayList<File>();

                                                fileList.add(orgFile);
                                                sendListener.sendImg(fileList);


                                            }

                                        }
                                    }).launch();

                        }
                    }
                } else if (action.equals("VIDEO")) {
                    String videoPath = intent.getStringExtra("videoPath");
                    String coverPath = intent.getStringExtra("coverPath");
                    // Duration falls back to 0 when the extra is missing, and unlike the file
                    // branch this one checks no id.
                    long duration = intent.getLongExtra("duration", 0);
                    if (sendListener != null) {
                        sendListener.sendVideo(videoPath, coverPath, duration);
                    }
                } else if (action.equals("SELCE_FILE")) {
                    // Only file results tagged with this bar's UUID are accepted, with the path
                    // and name read from the Bundle stored under file. setFile takes the name
                    // before the path.
                    if (UUID.equals(intent.getStringExtra("extra_key_id"))) {
                        Bundle bundle = intent.getBundleExtra("file");
                        String filePath = bundle.getString("path");
                        String fileName = bundle.getString("name");

                        if (sendListener != null) {
                            sendListener.setFile(fileName, filePath);
                        }

                    }
                } else if (action.equals("action-camera")) {
                    String imgPath = intent.getStringExtra("img_path");
                    if (sendListener != null) {
                        sendListener.setPhoto(imgPath);
                    }
                } else if (action.equals("select_location")) {
                    // The extras are read longitude first, but setLocation takes latitude before
                    // longitude.
                    double longitude = intent.getDoubleExtra("longitude", 113.93);
                    double latitude = intent.getDoubleExtra("latitude", 22.54);
                    String locationDesc = intent.getStringExtra("locationDesc");

                    if (sendListener != null) {

                        sendListener.setLocation(latitude, longitude, locationDesc);
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Tags the chooser with UUID under extra_key_id so its result passes the SELCE_FILE check. The
     * chooser replaces the attached fragment's child container, so attach is required.
     */
    private void selectFile() {

        BaseFragment fragment = new FileChooserFragment();// 显示文件选择界面
        Bundle b = new Bundle();
        b.putCharSequence("extra_key_id", UUID);
        fragment.setArguments(b);
        attachedFragment.replaceChildContainer(fragment);
    }

    /**
     * Runs during construction, while actionListener is still null, so in practice only reset
     * takes effect.
     */
    private void initPutBarState() {

        reset();

        if (actionListener != null) {
            actionListener.action(inputBarState);
        }

    }

    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    public void registerListener(OnSendInfoListener listener) {
        sendListener = listener;
    }

    public void registerActionChangedListener(OnInputBarAction listener) {
        actionListener = listener;
    }


    /**
     * Returns to plain text mode with every panel hidden and the keyboard closed. It does not
     * notify actionListener, so a caller that tracks the mode must update it itself.
     */
    public void reset() {
        inputBarState = InputBarState.INPUT;
        leftSwitchImg.setImageResource(R.drawable.ic_voice_input);
        inputWrapper.setVisibility(View.VISIBLE);
        recordBtn.setVisibility(View.GONE);

        extLayout.setVisibility(View.GONE);
        emojiContainerView.setVisibility(View.GONE);
        moreActionWrapper.setVisibility(View.GONE);

        SoftInputUtil.closeSoftInput((Activity) mContext);
    }

    /**
     * Call when the host goes away. It clears both listeners so late callbacks such as compression
     * results are dropped, unregisters the receiver and removes the overlay window if it is still
     * attached. The receiver is never registered again, so results from other screens stop
     * arriving.
     */
    public void realse() {
        sendListener = null;
        actionListener = null;
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
        if (animContainer != null && animContainer.getParent() != null) {
            if (mWm!=null) {
                mWm.removeView(animContainer);
            }
        }
        mParams=null;
    }

    /**
     * Shows the recording animation at once, but the recorder starts only in the RECORD_AUDIO
     * success callback, so a press without the permission records nothing.
     */
    public void startSendVoice() {

        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.showRecording();

        PermissionUtiles.getInstance().request(mContext, Manifest.permission.RECORD_AUDIO, "麦克风", new PermissionUtiles.InterfacePermission() {
            @Override
            public void onSuccess() {
                recorder.startRecording();
            }
        });


    }

    /**
     * Stops the recorder and sends only recordings whose getTimeInterval is between 1 and 60
     * inclusive. For example, 0 shows the too-short toast and 61 the too-long toast, while 1 or 60
     * go to setVioce with the recorder's file path.
     */
    public void endSendVoice() {
        voiceSendingView.release();
        voiceSendingView.setVisibility(View.GONE);
        recorder.stopRecording();
        if (recorder.getTimeInterval() < 1) {
            ToastShow.toastShort(R.string.chat_audio_too_short);
        } else if (recorder.getTimeInterval() > 60) {
            ToastShow.toastShort(R.string.chat_audio_too_long);
        } else {
            if (sendListener != null) {
                sendListener.setVioce(recorder.getTimeInterval(), recorder.getFilePath());
            }
        }
    }


    /**
     * Reuses one VoiceSendingView across presses but builds a fresh container window each time.
     * The view must already be detached from the previous container, which the UP and cancel
     * branch does, because a view can have only one parent. The window is TYPE_APPLICATION and
     * non-focusable, so mContext must be an Activity and touches and the keyboard stay with the
     * activity.
     */
    private void addOverlay() {
        if (null == voiceSendingView) {

            voiceSendingView = new VoiceSendingView(mContext);
            voiceSendingView.setGravity(Gravity.CENTER);
        }

        // pxLen is 140 dp converted to pixels, and both the container and the animation view are
        // sized with it.
        animContainer = new LinearLayout(mContext);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(pxLen, pxLen);
        linearParams.gravity = Gravity.CENTER;
        animContainer.setLayoutParams(linearParams);
        mWm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        // 悬浮窗不可获得焦点
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 普通应用窗口
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // 窗口半透明
        mParams.format = PixelFormat.TRANSLUCENT;
        // 窗口高度自适应
        mParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // 窗口宽度自适应
        mParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        // 窗口居中
        mParams.gravity = Gravity.CENTER;
        // 窗口新位置x坐标
        mParams.x = 0;
        // 窗口新位置y坐标
        mParams.y = 0;
        mParams.windowAnimations = 0;
        mParams.flags |= 0x01000000; // 硬件加速

        // The window is added while the container is still empty, and the view is attached
        // afterward.
        mWm.addView(animContainer, mParams);
        animContainer.removeAllViews();
        // The window wraps its content, so it takes the pxLen by pxLen size of voiceSendingView
        // and sits in the centre of the screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pxLen, pxLen);
        layoutParams.gravity = Gravity.CENTER;
        voiceSendingView.setLayoutParams(layoutParams);
        animContainer.addView(voiceSendingView);

    }

    /**
     * Builds a 5 by 7 grid from assets named emoticon/0.gif to emoticon/34.gif, where row i and
     * column j load index i*7+j, so row 2, column 3 is 17. Each bitmap is scaled 3.5 times, so a
     * 20 by 20 source becomes 70 by 70. Nothing is built if emojiContainerView is null.
     */
    private void prepareEmoticon() {

        if (emojiContainerView != null) {
            for (int i = 0; i < 5; i++) {

                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                for (int j = 0; j < 7; j++) {
                    // A missing or unreadable asset raises an IOException that is swallowed, so
                    // that cell is left out and its row has fewer images.
                    try {
                        AssetManager am = getContext().getAssets();
                        final int index = i * 7 + j;

                        InputStream is = am.open(String.format("emoticon/%d.gif", index));

                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        Matrix matrix = new Matrix();

                        final int width = bitmap.getWidth();
                        final int height = bitmap.getHeight();

                        final float scaleWidth = 3.5f;
                        final float scaleHeight = 3.5f;

                        matrix.postScale(scaleWidth, scaleHeight);
                        final Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);


                        ImageView imageView = new ImageView(getContext());
                        imageView.setImageBitmap(resizedBitmap);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                        linearLayout.addView(imageView);

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Appends the index digits with an ImageSpan over them, so the box
                                // shows the picture while its text holds the number. For example,
                                // index 17 adds "17" and counts as two characters toward the
                                // 120-character limit.
                                String text = String.valueOf(index);

                                SpannableString spannableText = new SpannableString(String.valueOf(index));

                                ImageSpan imageSpan = new ImageSpan(getContext(), resizedBitmap, 1);
                                spannableText.setSpan(imageSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                inputView.append(spannableText);

                            }
                        });


                        is.close();
                    } catch (IOException e) {
                    }

                }

                emojiContainerView.addView(linearLayout);

            }

            // Set even when some cells failed, so the grid is never rebuilt.
            isEmoticonReady = true;
        }
    }


    /**
     * Called with the new mode after taps that switch modes.
     */
    public interface OnInputBarAction {
        void action(InputBarState barState);
    }

    /**
     * Called from the send button, the end of a recording and the receiver's branches. setVioce
     * gets the recorder's interval and file path, setFile gets the name before the path, and
     * setLocation gets latitude before longitude.
     */
    public interface OnSendInfoListener {
        void sendText(Editable content);

        void sendVideo(String videoPath, String coverPath, long duration);

        void sendImg(List<File> fileList);

        void sendEmoji();

        void setLocation(double latitude, double longitude, String locationDesc);

        void setFile(String fileName, String filePath);

        void setPhoto(String imgPath);

        void setVioce(long duration, String filePath);
    }

}
