/*
 * Drives a check-in page: the caller passes the punch rule, the current coordinates and address,
 * and a precomputed in-range result as arguments, and the page draws the user's position and the
 * matched rule area on a map. Tapping punch sends a plain GET punch when inside the range. Outside
 * the range it requires a front photo, which updateInfo compresses and sends for face comparison
 * before remotePunch posts the punch with the returned file URL and the remark. Relocating
 * replaces the shared coordinates, address and diffData fields, and both punch requests read those
 * fields. Both punch requests report back through JsonLoader to doThingsByJsonOk or
 * doThingsByJsonFail.
 */
package com.ralbelio.cloudoa.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralbelio.base.BaseLoginCtrller;
import com.ralbelio.base.LoginCtrllerRef;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.CookieHelper;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.base.utils.ImgUtils;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.HttpRequest;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.httplibslc.UploadFiles;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.FaceCompareBean;
import com.ralbelio.cloudoa.data.SignOnHistoryData;
import com.ralbelio.cloudoa.data.SignOnRuleData;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.LocationMapView;
import com.ralbelio.cloudoa.widget.dialog.PunchSuccessDialogWrapper;
import com.ralbelio.encrypt.MD5;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class OutWorkerFragment extends BaseFragment {

    /**
     * Bundle keys read in initContent; the update flag makes both punch requests send the update
     * time id and before/after value instead of the current ones.
     */
    public static final String EXTRA_KEY_NEW_UPTATE = "update";
    public static final String EXTRA_KEY_RULE = "ruleData";
    public static final String EXTRA_KEY_DIFF_BEAN = "DiffBean";
    public static final String RXTRA_KEY_LONG = "longitude";
    public static final String EXTRA_KEY_LAT = "latitude";
    public static final String EXTRA_KEY_ADDRESS = "real_address";
    /**
     * Matched in onActivityResult to pick out the camera result started by the photo button.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 1212;
    private LocationMapView mLoactionMapView;
    private TextView mDistanceTextView;
    private TextView mPunchTypeTextView;
    private TextView mLocationTextView;
    private TextView mRemarkTextView;
    private ImageView mTakePhotoImg;
    private RelativeLayout mPunchLayout;
    /**
     * Assigned when the photo button is tapped, before the camera returns, so it can name a file
     * that does not exist yet; the punch click checks the file exists before uploading.
     */
    private String photoPath;
    /**
     * Copy of the remark kept in step with mRemarkTextView by its text watcher; it prefills the
     * editor dialog each time it opens.
     */
    private StringBuilder sb = new StringBuilder();
    private TextView mLocationTitleView;
    /**
     * Start from the arguments and are replaced by every GPS or network fix; both punch requests
     * send whatever values they hold at the time.
     */
    private String currentAddress;
    private double longitude;
    private double latitude;
    private SignOnRuleData ruleData;
    private LocationClient mLocClient;
    /**
     * Nearest rule-address result; while null the punch button only asks the user to relocate.
     */
    private LocaitonDiffData diffData;
    /**
     * File URL from the face-compare response, set just before remotePunch reads it as the
     * attachment.
     */
    private String imgUrl;
    private LinearLayout remarkContainerView;
    private View view_divier02;
    private boolean isUpdate;
    /**
     * Created in initHeader, so that step must run before any punch; results return through
     * doThingsByJsonOk and doThingsByJsonFail with the reqcode passed to load.
     */
    private JsonLoader mJsonLoader;



    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_outwoker_check, null);
    }

    @Override
    public void findViews() {
        mLoactionMapView = (LocationMapView) contentView.findViewById(R.id.map_view);
        mDistanceTextView = (TextView) contentView.findViewById(R.id.tv_distance);
        mPunchTypeTextView = (TextView) contentView.findViewById(R.id.tv_punch_type);
        mLocationTextView = (TextView) contentView.findViewById(R.id.tv_real_location);
        mRemarkTextView = (TextView) contentView.findViewById(R.id.tv_remark);
        mTakePhotoImg = (ImageView) contentView.findViewById(R.id.img_take_photo);
        // The photo button starts visible and is only hidden after a successful punch.
        mTakePhotoImg.setVisibility(View.VISIBLE);
        mPunchLayout = (RelativeLayout) contentView.findViewById(R.id.rl_punch_now);
        mLocationTitleView = (TextView) contentView.findViewById(R.id.tv_location_title);
        remarkContainerView = (LinearLayout) contentView.findViewById(R.id.ll_remark);
        view_divier02 = contentView.findViewById(R.id.view_divier02);
    }
    @Override
    public void initHeader() {
        header.setTitle("打卡签到");
        mJsonLoader =new JsonLoader(mContext,this);
    }

    @Override
    public void initContent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Absent doubles read as 0.0 and an absent flag as false, so a partial bundle still
            // loads but punches with those defaults.
            ruleData = (SignOnRuleData) bundle.getSerializable(EXTRA_KEY_RULE);
            longitude = bundle.getDouble(RXTRA_KEY_LONG);
            latitude = bundle.getDouble(EXTRA_KEY_LAT);
            currentAddress = bundle.getString(EXTRA_KEY_ADDRESS);
            // Centres the map first; the two overlay calls below then draw on the same map.
            mLoactionMapView.showLocation(longitude,latitude);
            diffData = (LocaitonDiffData) bundle.getSerializable(EXTRA_KEY_DIFF_BEAN);
            mLocationTextView.setText(currentAddress);
            isUpdate = bundle.getBoolean(EXTRA_KEY_NEW_UPTATE);

            // addOverlayForRuleLocation dereferences ruleData and diffData, so a bundle given here
            // must carry both.
            addOverlayForMyLocation();
            addOverlayForRuleLocation();
        }

    }

    @Override
    public void setListener() {
        mRemarkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditor();
            }
        });

        mRemarkTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Replaces the whole buffer on every change, including the setText done by the
                // editor's confirm button.
                sb.delete(0,sb.length()).append(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mLoactionMapView.getResetLocation().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh one-shot location request; the result arrives in mListener.
                requestLocation();
            }
        });

        mPunchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A punch needs an address and a range result; the placeholder check rejects an
                // address that was passed in as that same text.
                if (currentAddress == null || currentAddress.equals("未知的地址") || diffData == null) {
                    ToastShow.toastShort("请重新定位！");
                } else {
                    // Inside the range punches without a photo; outside, an existing photo file is
                    // required and the out-of-range path starts in updateInfo.
                    if (diffData.isInner()) {
                        punch();
                    } else {
                            if (!TextUtils.isEmpty(photoPath) && (new File(photoPath)).exists()) {
                                updateInfo();
                            } else {
                                ToastShow.toastShort("请进行拍照");
                            }
                    }
                }
            }
        });
        mTakePhotoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the returned path; the image view is only filled once onActivityResult
                // reports success.
                photoPath = ImgUtils.takeFrontPic(OutWorkerFragment.this, REQUEST_CODE_TAKE_PHOTO);
            }
        });

    }


    private void punch() {
        showWaitDialog();
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.SIGN_ON_REQUEST_NEW_URL;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("yesterday",String.valueOf(ruleData.getYesterday()));
        rv.requestDataMap.put("timeId",ruleData.getCurrentCheckTimeId());
        // Replaces the timeId put just above with the one for the update or the current check,
        // paired with the matching before/after value.
        if (isUpdate) {
            rv.requestDataMap.put("timeId",ruleData.getUpdateCheckTimeId());
            rv.requestDataMap.put("checkBeforeOrAfter", ruleData.getUpdateCheckBeforeOrAfter());
        } else {
            rv.requestDataMap.put("timeId",ruleData.getCurrentCheckTimeId());
            rv.requestDataMap.put("checkBeforeOrAfter", ruleData.getCurrentCheckBeforeOrAfter());
        }
        // Concatenation gives the same text as Double.toString, which remotePunch uses.
        rv.requestDataMap.put("lng", longitude+"");
        rv.requestDataMap.put("lat", latitude+"");
        rv.requestDataMap.put("addressName", currentAddress == null ? "未知的地址" : currentAddress);
        // Sends the id of the matched rule address; remotePunch sends an empty id instead.
        rv.requestDataMap.put("addressId", diffData.getLocaitonId());
        rv.requestDataMap.put("punchType", String.valueOf(0));
        // Request code 1 marks the in-range punch in the callbacks.
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<SignOnHistoryData>>() {
        }, JsonLoader.MethodType.MethodType_Get, 1);
    }

    /**
     * Out-of-range punch: punch type 1, the uploaded photo URL as attachment and the remark text
     * as comment, posted with request code 0.
     */
    private void remotePunch() {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.SIGN_ON_REQUEST_NEW_URL;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("yesterday",String.valueOf(ruleData.getYesterday()));
        rv.requestDataMap.put("timeId",ruleData.getCurrentCheckTimeId());
        if (isUpdate) {
            rv.requestDataMap.put("timeId",ruleData.getUpdateCheckTimeId());
            rv.requestDataMap.put("checkBeforeOrAfter", ruleData.getUpdateCheckBeforeOrAfter());
        } else {
            rv.requestDataMap.put("timeId",ruleData.getCurrentCheckTimeId());
            rv.requestDataMap.put("checkBeforeOrAfter", ruleData.getCurrentCheckBeforeOrAfter());
        }
        rv.requestDataMap.put("lng", Double.toString(longitude));
        rv.requestDataMap.put("lat", Double.toString(latitude));
        rv.requestDataMap.put("addressName", currentAddress == null ? "未知的地址" : currentAddress);
        rv.requestDataMap.put("addressId", "");
        rv.requestDataMap.put("punchType", String.valueOf(1));
        rv.requestDataMap.put("punchAttachment", imgUrl);
        rv.requestDataMap.put("punchComment",  mRemarkTextView.getText().toString());
        // Typed with an Object payload since doThingsByJsonOk reads only code and message.
        mJsonLoader.load(rv,null,new TypeReference<VitoJsonTemplateBean<Object>>(){}, JsonLoader.MethodType.MethodType_Post,0);
    }

    private void addOverlayForMyLocation() {
        // LatLng takes latitude first, the reverse of the order in the fields' names.
        LatLng point = new LatLng(latitude, longitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_nav);
        OverlayOptions option = new MarkerOptions()
                .title("我的位置")
                .position(point)
                .icon(bitmap);
        //在地图上添加Marke，并显示
        mLoactionMapView.getmBaiduMap().addOverlay(option);
    }

    private void addOverlayForRuleLocation() {
        double longitude = 0;
        double latitude = 0;
        int radius = 0;
        // Takes the first rule address whose id equals diffData's id; with no match the centre
        // stays at 0,0 with radius 0.
        for (SignOnRuleData.RuleAddress bean : ruleData.getAddressList()) {
            if (bean.getAddrId().equals(diffData.getLocaitonId())) {
                longitude = bean.getAddrLng();
                latitude = bean.getAddrLat();
                radius = bean.getAddrRadius();
                bean.getAddrName();
                break;
            }
        }
        if (diffData.isInner()) {
            Spanned spanned = Html.fromHtml("在<font color=\"#51A6FF\">考勤范围</font>内");
            mDistanceTextView.setText(spanned);
        } else {
            // One decimal place in the default locale, e.g. a distance of 123.456 shows as 123.5.
            Spanned spanned = Html.fromHtml("距最近的考勤范围<font color=\"#51A6FF\">" + String.format("%.1f", diffData.getDistance()) + "</font>米");
            mDistanceTextView.setText(spanned);
        }
        LatLng latLng = new LatLng(latitude, longitude);

        // Draws the rule area as a filled circle around the matched address with a zero-width
        // stroke, then its marker on top.
        OverlayOptions overlayOptions = new CircleOptions()
                .center(latLng)
                .stroke(new Stroke(0, Color.parseColor("#1A3688FF")))
                .radius(radius)
                .fillColor(Color.parseColor("#4400B7F9"));
        mLoactionMapView.getmBaiduMap().addOverlay(overlayOptions);

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_enterprise);
        OverlayOptions option = new MarkerOptions()
                .position(latLng)
                .icon(bitmap);
        mLoactionMapView.getmBaiduMap().addOverlay(option);
    }

    /**
     * Both the normal punch (reqcode 1) and the remote punch (reqcode 0) end here and are treated
     * the same way. A refused punch shows the server's message; otherwise the punch controls are
     * hidden and the page closes before the success dialog shows.
     */
    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        hideWaitDialog();
        // Both load calls request a VitoJsonTemplateBean type, so this cast holds for either
        // request code.
        VitoJsonTemplateBean bean = (VitoJsonTemplateBean) re_data;
        if (bean.getCode() != 0) {
            ToastShow.toastShort(bean.getMsg());
            return;
        }
        // Hides and disables the punch controls before closing; the success dialog is shown
        // afterwards on mContext.
        mPunchLayout.setVisibility(View.GONE);
        mRemarkTextView.setEnabled(false);
        mTakePhotoImg.setVisibility(View.GONE);
        closePage();
        PunchSuccessDialogWrapper.show(mContext);
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        hideWaitDialog();
        // An empty error text falls back to a generic failure message.
        ToastShow.toastShort(TextUtils.isEmpty(re_info) ? "请求失败" : re_info);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture from the photo button loads the picture; a cancelled capture
        // leaves the button as it was.
        if (REQUEST_CODE_TAKE_PHOTO == requestCode && resultCode == Activity.RESULT_OK) {
            // Clears the button background so the loaded photo replaces it; the take_photo
            // drawable returns if Glide cannot load the file.
            mTakePhotoImg.setBackground(null);
            RequestOptions requestOptions = new RequestOptions()
                    .error(R.drawable.take_photo);
            Glide.with(mContext).load(photoPath).apply(requestOptions).into(mTakePhotoImg);
        }

    }



    /**
     * Compresses the photo taken for an out-of-range punch, uploads it for face comparison, and on
     * acceptance sends remotePunch with the returned file URL. The wait dialog is only shown after
     * compression succeeds, so a compression error logs, shows a message and leaves no dialog to close.
     */
    private void updateInfo() {
        Log.v(logTag, "目标图像：" + photoPath);
        Luban.with(mContext)
                .load(photoPath)                                             // input image file
                .ignoreBy(100)                                                          // skip compression when image size less than 100 kb
                .setTargetDir(ImgUtils.getThumnailDir())                 // set compresse files store path
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.v(logTag, "开始压缩");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        Log.v(logTag, "压缩完成---" + file.getAbsolutePath());
                        RequestOptions requestOptions = new RequestOptions()
                                .error(R.drawable.take_photo);
                        // Shows the uncompressed photo again while the compressed copy is
                        // uploaded.
                        Glide.with(mContext).load(photoPath).apply(requestOptions).into(mTakePhotoImg);
                        showWaitDialog();
                        RequestParams params = new RequestParams(Comments.FACE_COMPARE);

                        //重新设置sessionID
                        CookieHelper.clearHttpCookie();
                        //设置两个Cookie头
                        params.addHeader("Cookie",HttpRequest.SESSIONID_name + "=" + HttpRequest.JSESSIONID);
                        params.addHeader("Cookie",HttpRequest.JSESSIONID_NAME + "=" + HttpRequest.JSESSIONID);
                        params.addHeader("Content-Type", "application/json;charset=UTF-8");
                        //设置多文件为true
                        params.setMultipart(true);
                        //加入文件
                        params.addBodyParameter("files",file);
                        //文件md5
                        params.addBodyParameter("md5", MD5.getFileMD5(file));


                        x.http().post(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                //解析数据
                                ObjectMapper objectMapper = JsonUtils.createObjectMapper();
                                // Stays null when parsing fails, so every branch below is skipped
                                // and the failure toast is the only feedback.
                                VitoJsonTemplateBean<FaceCompareBean> resultBean = null;
                                try {
                                    resultBean = objectMapper.readValue(result, new TypeReference<VitoJsonTemplateBean<FaceCompareBean>>() {});
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ToastShow.toastShort("打卡失败");
                                }


                                // Code 11 first tries a synchronous re-login, on a worker thread as
                                // it goes over the network, and only falls back to notifyRelogin
                                // when that fails or no controller is registered. It does not
                                // return, so code 11 still reaches the final else below and shows
                                // the server message.
                                if (resultBean != null && resultBean.getCode() == 11) {
                                    final BaseLoginCtrller loginCtrller = LoginCtrllerRef.getCtrller();
                                    if (loginCtrller != null) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (!loginCtrller.reLoginSync()) {
                                                        BaseLoginCtrller.notifyRelogin();
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    } else {
                                        BaseLoginCtrller.notifyRelogin();
                                    }
                                }

                                // Code 0 punches only with a score of at least 80 (80 passes, 79
                                // shows the face failure message); code 4 skips the score and
                                // punches with the file URL.
                                if(resultBean != null){
                                    if(resultBean.getCode() == 0){
                                        //得到分值，不低于80才去打卡
                                        if (resultBean.getData().getMatchData().getScore() >= 80) {
                                            //得到路径
                                            String path = resultBean.getData().getFileData().get(0).getFileUrl();
                                            if(path == null || path.isEmpty()){
                                                ToastShow.toastShort("请重试！");
                                            }else{
                                                //设置全局的路径
                                                imgUrl = path;
                                                remotePunch();
                                            }
                                        }else{
                                            ToastShow.toastShort("人脸认证失败");
                                        }
                                    }else if(resultBean.getCode() == 4){
                                        //得到路径
                                        String path = resultBean.getData().getFileData().get(0).getFileUrl();
                                        if(path == null || path.isEmpty()){
                                            ToastShow.toastShort("请重试！");
                                        }else{
                                            //设置全局的路径
                                            imgUrl = path;
                                            remotePunch();
                                        }
                                    }else{
                                        ToastShow.toastShow(resultBean.getMsg(),Toast.LENGTH_SHORT);
                                    }
                                }

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                ToastShow.toastShort("打卡失败");
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {
                                // Runs after success, error or cancel, so the dialog shown after
                                // compression is always closed.
                                hideWaitDialog();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.v(logTag, "压缩出错" + e.getMessage());
                        // The photo file is kept, so tapping punch again retries the compression.
                        ToastShow.toastShort("打卡失败");
                    }
                }).launch();
    }

    /**
     * Shows the photo, then uploads file with the given fields to url on an AsyncTask worker
     * thread; only an empty reply is reported, as a network message, and a non-empty reply is not
     * parsed.
     */
    private void uploadImage(File file, HashMap<String, String> mHashMap, String url) {
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.take_photo);
        Glide.with(mContext).load(photoPath).apply(requestOptions).into(mTakePhotoImg);
        showWaitDialog();
        AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                return UploadFiles.UploadFileSync(file, url, mHashMap);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                hideWaitDialog();
                if (TextUtils.isEmpty(s)) {
                    ToastShow.toastShort("请检查网络状态");
                }

            }
        };
        // The argument is not read by doInBackground.
        asyncTask.execute(1000);
    }

    private void showEditor() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_et_remark, null);
        final EditText editText = (EditText) contentView.findViewById(R.id.edit_view);
        // Caps the remark at 140 characters, the same limit shown in the counter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        TextView commitBtn = (TextView) contentView.findViewById(R.id.tv_comfirm);
        TextView cancelBtn = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView countTextView = (TextView) contentView.findViewById(R.id.tv_count);
        // Prefills from sb so reopening the editor shows the last confirmed remark and its length,
        // e.g. 12/140.
        editText.setText(sb.toString());
        countTextView.setText(Html.fromHtml("<font color='#19BEF3'>" + sb.toString().length() + "</font>/140"));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                countTextView.setText(Html.fromHtml("<font color='#19BEF3'>" + s.toString().length() + "</font>/140"));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final MaterialDialog materialDialog = DialogUtil.buildCustomeViewDialog(mContext, contentView, false).getBuilder()
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                })
                .build();

        materialDialog.setCancelable(true);
        // Transparent window background, so only the custom layout draws the dialog's look.
        materialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String string = editText.getText().toString();
                // Confirm copies the text to sb and the remark view; cancel dismisses and leaves
                // both unchanged.
                sb.delete(0, sb.length()).append(string);
                mRemarkTextView.setText(sb.toString());
                materialDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDialog.dismiss();
            }
        });
        materialDialog.show();
    }

    /**
     * 监听函数，有新位置的时候，格式化成字符串，输出到屏幕中
     */
    private BDLocationListener mListener = new BDLocationListener() {

        // The client is configured for a single fix, so each call hides the wait dialog and stops
        // the client before handling the result.
        @Override
        public void onReceiveLocation(BDLocation location) {
            hideWaitDialog();
            stopRequestLocation();
            switch (location.getLocType()) {
                case BDLocation.TypeGpsLocation:
                case BDLocation.TypeNetWorkLocation:
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    // Removes every overlay before recentring; the markers and circle are drawn
                    // again below once a range result exists.
                    mLoactionMapView.getmBaiduMap().clear();
                    mLoactionMapView.showLocation(longitude, latitude);
                    List<Poi> poiList = location.getPoiList();
                    // Prefers the first nearby POI name and falls back to the full address string
                    // when there are no POIs.
                    if (poiList == null || (poiList != null && poiList.isEmpty())) {
                        currentAddress = location.getAddrStr();
                    } else {
                        currentAddress = poiList.get(0).getName();
                    }
                    mLocationTextView.setText(currentAddress == null ? "未知的地址" : currentAddress);
                    // Recomputes the in-range result from the rule and this fix; it decides both
                    // the label and whether the remark section shows.
                    diffData = PunchSignFragment.getProperLocationDiff(ruleData, location);
                    if (diffData != null) {

                        if (diffData.isInner()) {
                            remarkContainerView.setVisibility(View.GONE);
                            view_divier02.setVisibility(View.GONE);
                            mPunchTypeTextView.setText("正常打卡");
                        } else {
                            remarkContainerView.setVisibility(View.VISIBLE);
                            view_divier02.setVisibility(View.VISIBLE);
                            mPunchTypeTextView.setText("外勤打卡");
                        }

                        // addOverlayForRuleLocation iterates ruleData's addresses, so it only runs
                        // when a rule was passed in.
                        if (ruleData != null) {
                            addOverlayForMyLocation();
                            addOverlayForRuleLocation();
                        }
                    } else {
                        // Returns before the log line, leaving the previous diffData cleared to
                        // null, so punching is blocked until a later fix.
                        return;
                    }
                    break;

                // These error types show their number; any other type only reaches the log line
                // below.
                case 62:
                    ToastShow.toastShort("定位错误：62");
                    break;
                case 63:
                    ToastShow.toastShort("定位错误：63");
                    break;
                case 66:
                    ToastShow.toastShort("定位错误：66");
                    break;
                case 167:
                    ToastShow.toastShort("定位错误：167");
                    break;
            }
            Log.i(logTag, "type: " + location.getLocType() + " longitude:" + location.getLongitude() + "latitude:" + location.getLatitude());
        }
    };

    /**
     * Serializable so the caller can place it in the arguments under EXTRA_KEY_DIFF_BEAN; it holds
     * the matched rule address id, the distance shown in meters and whether the fix is inside the
     * range.
     */
    public static final class LocaitonDiffData implements Serializable {
        private String locaitonId;
        private double distance;
        private boolean isInner;

        public LocaitonDiffData(String locaitonId, double distance, boolean isInner) {
            this.locaitonId = locaitonId;
            this.distance = distance;
            this.isInner = isInner;
        }

        public String getLocaitonId() {
            return locaitonId;
        }

        public void setLocaitonId(String locaitonId) {
            this.locaitonId = locaitonId;
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public boolean isInner() {
            return isInner;
        }

        public void setInner(boolean inner) {
            isInner = inner;
        }
    }


    /**
     * Stops any earlier client and builds a new one each time, so only one client is running and
     * sending results to mListener.
     */
    private void requestLocation() {
        showWaitDialog();
        stopRequestLocation();
        mLocClient = new LocationClient(mContext);
        mLocClient.registerLocationListener(mListener);
        mLocClient.setLocOption(getLocationClientOption());
        mLocClient.start();
    }

    private void stopRequestLocation() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops location updates when the view goes away, so no result reaches views that are
        // gone.
        stopRequestLocation();
    }

    private LocationClientOption getLocationClientOption() {
        // Requests one high-accuracy fix in bd09ll coordinates with address and POI data, which
        // mListener uses to fill currentAddress.
        LocationClientOption mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        mOption.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        mOption.setScanSpan(0);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        mOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        mOption.setOpenGps(true);//可选，默认false,设置是否使用gps
        mOption.setLocationNotify(true);//可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        mOption.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        mOption.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        mOption.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认不杀死
        mOption.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        mOption.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        mOption.disableCache(true);//禁止启用缓存定位
        return mOption;
    }
}
