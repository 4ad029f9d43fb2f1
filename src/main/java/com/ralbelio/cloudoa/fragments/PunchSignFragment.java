/*
 * Runs the attendance punch screen. It shows the signed-in user, loads the punch rules for today
 * or for a chosen past day, keeps Baidu location running in the background, and submits punches.
 * initContent builds the list adapter and calls requestPermission, which starts persistent
 * location and the REQUEST_INFO load. doThingsByJsonOk fills mSignData and the adapter, and
 * mListener stores mLocation and recomputes mDiffData, the nearest rule address. A punch click
 * goes signOnData → punchCard. punchCard either sends the punch directly or opens
 * OutWorkerFragment when the fix lies outside every address radius. The flags needShowTips,
 * isGoSettingsBack and needRequesetRefresh carry pending work from dialogs and child screens into
 * onResume.
 */
package com.ralbelio.cloudoa.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.umeng.analytics.MobclickAgent;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.JumpPermissionManagement;
import com.ralbelio.base.utils.NetworkUtil;
import com.ralbelio.base.utils.PermissonUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.VTTimeUtil;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.OApplication;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.adapter.PunchAdapter;
import com.ralbelio.cloudoa.data.SignOnRuleData;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.TimeUtil;
import com.ralbelio.cloudoa.widget.dialog.DateSelectDialogWrapper;
import com.ralbelio.cloudoa.widget.dialog.PunchRemarkDialogWrapper;
import com.ralbelio.cloudoa.widget.dialog.PunchSuccessDialogWrapper;
import com.ralbelio.tim.utils.DensityUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.codehaus.jackson.type.TypeReference;
import org.joda.time.DateTime;

public class PunchSignFragment extends BaseFragment {

    /**
     * Request codes handed to JsonLoader and echoed back to doThingsByJsonOk and
     * doThingsByJsonFail. The two sign-on codes and REQUEST_UPDATE all go through punch.
     * REQUEST_INFO is the live load for today and REQUEST_HISTORY_INFO the load for a past day.
     */
    private static final int REQUEST_INFO_START_SIGN_ON = 1;
    private static final int REQUEST_INFO_END_SIGN_ON = 2;
    private static final int REQUEST_HISTORY_INFO = 3;
    private static final int REQUEST_UPDATE = 5;
    private static final int REQUEST_INFO = 0;

    /**
     * Used when requestPermissionForM asks for runtime permissions; onRequestPermissionsResult
     * inspects grant results only for this code.
     */
    private static final int REQUEST_PERMISSION_CODE = 120;

    /**
     * Checked in mListener: callbacks 1 to 3 are handled, callback 4 exceeds the limit, resets the
     * count to 0 and is ignored. So with the 10 s scan span every fourth result is dropped.
     * requestLocation also resets the count for each new client.
     */
    private static final int MAX_PERSISTENT_COUNT = 3; //持续定位的计数上限，超过后重置计数
    /**
     * Counts type-62 results in mListener. The first two are tolerated; the third gives 3 > 2,
     * which stops the client and shows the permission dialog. Only a GPS or network fix resets the
     * count.
     */
    private static final int MAX_INTERRUPT_COUNT = 2;//打卡能忍受的最大中断次数 后显示权限提示
    /**
     * onActivityResult acts on ACTIVITY_REQUEST_CODE_GPS only, and only when the result is
     * RESULT_OK.
     */
    private static final int ACTIVITY_REQUEST_CODE_GPS = 12;
    private static final int ACTIVITY_REQUEST_CODE_NET_WIFI = 13;
    private static final String TAG = PunchSignFragment.class.getSimpleName();
    private AvatarView mTvNameTitle;
    private TextView mTvName;
    private TextView mTvDepartment;
    private TextView mTcClock;
    private RecyclerView recyclerView;
    private LinearLayout mTipsLayout;
    private TextView mTipContentView;
    private ImageView mTipsCloseImgView;

    private PunchAdapter mPunchAdapter;
    private JsonLoader mJsonLoader;
    private LocationClient mLocClient;
    /**
     * Last GPS or network fix. refreshLocInfo rewrites its address string, and that rewritten
     * string is what punch sends as addressName.
     */
    private BDLocation mLocation;

    @Nullable
    private OutWorkerFragment.LocaitonDiffData mDiffData;
    /**
     * Rule data from the last successful REQUEST_INFO. A history load does not replace it; it only
     * overwrites its current check id.
     */
    private SignOnRuleData mSignData;
    private int getLocationError_62 = 0;//连续定位失败数
    private int requestPermissionGrantedAll = 0;//权限全部授予的次数
    private int perstentRequestLocationCount = 0;//请求定位的次数
    private boolean isFirstRequestPermission = true;//是否是首次请求权限，用来出来最初请求一次定位，当用户拒绝后，就不在处理
    /**
     * Set by the "view in settings" button of the permission dialog; onResume clears it and reruns
     * requestPermission once.
     */
    private boolean isGoSettingsBack = false;
    /**
     * Set by requestPermissionTips when the app is not in the foreground, so the dialog is shown
     * on the next onResume instead.
     */
    private boolean needShowTips = false;
    /**
     * Set before opening the appeal page or the out-of-office screen, so the next onResume reloads
     * today's data.
     */
    private boolean needRequesetRefresh = false;
    private TextView tv_no_work_day;

    /**
     * Derived in doThingsByJsonOk from the first rule bean. It switches operAdapterData,
     * startAutomaticPunch and signOnData to their rest-day branches.
     */
    private boolean isOffDay = false;//是否为休息日
    private boolean isLocing;//是否请求定位中

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Records one analytics event each time the fragment attaches.
        MobclickAgent.onEvent(mContext, "qiandao");
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_sign_on, null);
    }

    @Override
    public void findViews() {
        mTvNameTitle = (AvatarView) contentView.findViewById(R.id.tv_name_title);
        mTvName = (TextView) contentView.findViewById(R.id.tv_name);
        mTvDepartment = (TextView) contentView.findViewById(R.id.tv_department);
        mTcClock = (TextView) contentView.findViewById(R.id.tv_clock);
        this.mTipsLayout = (LinearLayout) contentView.findViewById(R.id.ll_floating_tips);
        this.mTipContentView = (TextView) contentView.findViewById(R.id.tv_content);
        this.mTipsCloseImgView = (ImageView) contentView.findViewById(R.id.img_close);
        // The tips banner starts hidden; only the type-63 branch of mListener makes it visible.
        mTipsLayout.setVisibility(View.GONE);
        this.mTipsCloseImgView.setVisibility(View.GONE);

        this.recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        this.tv_no_work_day = (TextView) contentView.findViewById(R.id.tv_no_work_day);


    }

    @Override
    public void initHeader() {
        this.header.setTitle("打卡签到");
        this.header.setTitleSize(16, true);
    }

    /**
     * Set by the re-locate click so that the next handled location callback dismisses the
     * "relocating" wait dialog.
     */
    boolean requestOneLocation = false;//是否请求单次定位

    @Override
    public void initContent() {
        // Without login data none of the setup below runs, so no adapter, loader or location
        // request is created.
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();

        if (loginData != null) {
            ContactAvatarUtil.setAvatar(
                    mTvNameTitle,
                    loginData.getUserId(),
                    loginData.getUserName(),
                    ContactAvatarUtil.getImgUrl(Comments.getHost(), loginData.getUserImg()),
                    ContextCompat.getDrawable(mContext, R.drawable.pic_avatar_default)
            );
            this.mTvName.setText(loginData.getUserName());
            DateTime now = new DateTime();
            // The label is zero-padded year-month-day. refreashPage splits it on '-' to decide
            // between a live and a history load, so it must stay three dash-separated numbers.
            mTcClock.setText(String.format("%04d", now.getYear()) + "-" + String.format("%02d", now.getMonthOfYear()) + "-" + String.format("%02d", now.getDayOfMonth()));

            this.mPunchAdapter = new PunchAdapter(mContext, null);
            // Maps adapter clicks to actions. befere selects the start-of-work side of a rule
            // (true) or the end-of-work side (false).
            this.mPunchAdapter.setItemClickListener(new PunchAdapter.IPunchClickListener() {
                @Override
                public void onClick(int type, SignOnRuleData.AttRuleBean data, boolean befere) {
                    switch (type) {
                        case PunchAdapter.PunchViewHolder.TYPE_CLICK_UPDTE:
                            signOnData(REQUEST_UPDATE);
                            break;
                        case PunchAdapter.PunchViewHolder.TYPE_CLICK_PUNCH:
                            signOnData(befere ? REQUEST_INFO_START_SIGN_ON : REQUEST_INFO_END_SIGN_ON);
                            break;
                        case PunchAdapter.PunchViewHolder.TYPE_CLICK_APPLY:
                            // Passes inorout 0 for the before side and 1 for the after side. The
                            // refresh flag makes the return from the appeal page reload the data.
                            appeal(data, befere ? 0 : 1);
                            needRequesetRefresh = true;
                            break;
                        case PunchAdapter.PunchViewHolder.TYPE_CLICK_REMARK:
                            if (befere) {
                                // Drops the first character of the stored attachment path before
                                // appending it to the host, so the path must be non-empty.
                                String imgUrl = Comments.getHost() + data.getBeforePunchAttachment().substring(1);
                                PunchRemarkDialogWrapper.show(mContext, TimeUtil.getDayTime(data.getPunchBeforeTime()), data.getBeforeAddressName(), data.getBeforePunchComment(), imgUrl);
                            } else {
                                String imgUrl = Comments.getHost() + data.getAfterPunchAttachment().substring(1);
                                PunchRemarkDialogWrapper.show(mContext, TimeUtil.getDayTime(data.getPunchAfterTime()), data.getAfterAddressName(), data.getAfterPunchComment(), imgUrl);
                            }
                            break;
                        case PunchAdapter.PunchViewHolder.TYPE_CLICK_RE_LOCATION:
                            // Restarts persistent location from scratch; mListener closes the wait
                            // dialog on the next callback it handles.
                            requestOneLocation = true;
                            showWaitDialog("正在重新定位...");
                            requestLocation(true);
                            break;
                        default:
                            break;
                    }
                }
            });

            // Spaces rows with a 23 dp white divider.
            RecycleViewDivider recycleViewDivider = new RecycleViewDivider(mContext, 1, DensityUtil.dip2px(23), ContextCompat.getColor(mContext, android.R.color.white));
            this.recyclerView.addItemDecoration(recycleViewDivider);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            this.recyclerView.setAdapter(mPunchAdapter);

            // The fragment is the loader's callback target, so every response arrives in
            // doThingsByJsonOk or doThingsByJsonFail with its request code.
            mJsonLoader = new JsonLoader(getActivity(), this);

            //请求定位
            isFirstRequestPermission = true;
            // Despite its name, requestPermission only starts persistent location and the rule
            // load.
            requestPermission();
        }
    }

    //取得最近的考勤地点
    @Nullable
    public static OutWorkerFragment.LocaitonDiffData getProperLocationDiff(SignOnRuleData signOnRuleData, BDLocation location) {
        OutWorkerFragment.LocaitonDiffData outBean = null;
        if (signOnRuleData != null && location != null && (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
            List<SignOnRuleData.RuleAddress> addressList = signOnRuleData.getAddressList();
            if (addressList != null && addressList.size() > 0) {
                SignOnRuleData.RuleAddress firstBean = addressList.get(0);
                String addressId = addressList.get(0).getAddrId();
                double minDistance = DistanceUtil.getDistance(new LatLng(firstBean.getAddrLat(), firstBean.getAddrLng()), new LatLng(location.getLatitude(), location.getLongitude()));
                boolean isInner;
                // A distance exactly equal to the radius counts as inside.
                if (minDistance > firstBean.getAddrRadius()) {
                    isInner = false;
                } else {
                    isInner = true;
                }
                for (int i = 1; i < addressList.size(); i++) {
                    SignOnRuleData.RuleAddress bean = addressList.get(i);
                    double distance = DistanceUtil.getDistance(new LatLng(bean.getAddrLat(), bean.getAddrLng()), new LatLng(location.getLatitude(), location.getLongitude()));
                    // The strict < keeps the earlier address when two distances tie.
                    if (distance < minDistance) {
                        minDistance = distance;
                        addressId = bean.getAddrId();
                        if (minDistance > bean.getAddrRadius()) {
                            isInner = false;
                        } else {
                            isInner = true;
                        }
                    }
                }
                outBean = new OutWorkerFragment.LocaitonDiffData(addressId, minDistance, isInner);
            }
            return outBean;
        } else {
            return null;
        }
    }

    /**
     * Prepares the rule beans for the adapter. On a rest day every bean is punchable, with the
     * side taken from currentCheckBeforeOrAfter. On a working day only the bean whose id equals
     * currentCheckTimeId is punchable, and update flags come from updateCheckTimeId. The
     * no-work-day label is toggled inside the loop, so it changes only when the list has at least
     * one bean.
     */
    public void operAdapterData(@NonNull SignOnRuleData in_data) {
        for (int i = 0; i < in_data.getAttRule().size(); i++) {
            SignOnRuleData.AttRuleBean attRuleBean = in_data.getAttRule().get(i);
            if (isOffDay) {
                Log.i(logTag, "休息日打卡");
                tv_no_work_day.setVisibility(View.VISIBLE);
                attRuleBean.setCanCheckBanci(true);
                // "0" selects the start side; any other value, null included, selects the end side
                // (1).
                if ("0".equals(in_data.getCurrentCheckBeforeOrAfter())) {
                    //上班打卡
                    attRuleBean.setCanCheckBeforeOrAfter(0);
                } else {
                    attRuleBean.setCanCheckBeforeOrAfter(1);
                }
            } else {
                tv_no_work_day.setVisibility(View.GONE);
                if (attRuleBean.getId().equals(in_data.getCurrentCheckTimeId())) {
                    //可以打卡
                    attRuleBean.setCanCheckBanci(true);
                    if ("0".equals(in_data.getCurrentCheckBeforeOrAfter())) {
                        //上班打卡
                        attRuleBean.setCanCheckBeforeOrAfter(0);
                    } else {
                        attRuleBean.setCanCheckBeforeOrAfter(1);
                    }
                } else {
                    attRuleBean.setCanCheckBanci(false);
                }
                if (attRuleBean.getId().equals(in_data.getUpdateCheckTimeId())) {
                    attRuleBean.setCanUpdateBanCi(true);
                    // Integer.valueOf requires updateCheckBeforeOrAfter to be a numeric string
                    // when an update id matches.
                    attRuleBean.setCanUpdateCheckBeforeOrAfter(Integer.valueOf(in_data.getUpdateCheckBeforeOrAfter()));
                } else {
                    attRuleBean.setCanUpdateBanCi(false);
                }
            }

        }
    }

    /**
     * 执行打卡方案
     */
    public void startAutomaticPunch(@NonNull SignOnRuleData in_data) {
        if (in_data == null)
            return;
        if (in_data.getAttRule() == null)
            return;
        boolean automaticPunch = false;
        Bundle b = getArguments();
        if (b != null) {
            automaticPunch = b.getBoolean("automaticPunch", false);
        }
        for (int i = 0; i < in_data.getAttRule().size(); i++) {
            SignOnRuleData.AttRuleBean attRuleBean = in_data.getAttRule().get(i);
            if (isOffDay) {
                if (b != null) {
                    b.putBoolean("automaticPunch", false);
                }
                Log.i(logTag, "休息日打卡");
                if ("0".equals(in_data.getCurrentCheckBeforeOrAfter())) {
                    //上班打卡
                    if (automaticPunch && in_data.getAttRule().size() == 1) {
                        signOnData(REQUEST_INFO_START_SIGN_ON);
                    }
                } else {
                    if (automaticPunch && in_data.getAttRule().size() == 1) {
                        signOnData(REQUEST_INFO_END_SIGN_ON);
                    }

                }
            } else {
                // On a working day the first bean matching the current check id ends the method,
                // whether or not a punch was sent.
                if (attRuleBean.getId().equals(in_data.getCurrentCheckTimeId())) {
                    if (b != null) {
                        b.putBoolean("automaticPunch", false);
                    }
                    //可以打卡
                    if ("0".equals(in_data.getCurrentCheckBeforeOrAfter())) {
                        //上班打卡
                        if (automaticPunch && in_data.getAttRule().size() == 1) {
                            signOnData(REQUEST_INFO_START_SIGN_ON);
                        }
                        return;
                    } else {
                        if (automaticPunch && in_data.getAttRule().size() == 1) {
                            signOnData(REQUEST_INFO_END_SIGN_ON);
                        }
                        return;
                    }

                } else {
                    // The update punch fires only for the bean matching updateCheckTimeId, and
                    // only then is the argument cleared.
                    if (attRuleBean.getId().equals(in_data.getUpdateCheckTimeId())) {
                        if (automaticPunch && in_data.getAttRule().size() == 1) {
                            b.putBoolean("automaticPunch", false);
                            signOnData(REQUEST_UPDATE);
                        }
                    }
                }
            }
        }
    }

    //打卡申诉
    private void appeal(SignOnRuleData.AttRuleBean tempdata, int inorout) {

        Fragment fg = FragmentFactory.getInstance().createFragment("com.ralbelio.cloudoa.fragments", "URLFragment");
        Bundle bundle = new Bundle();
        bundle.putString("BaseUrl", "quarter/attendanceStatistics/askfor.HTML");
        bundle.putString("fromStr", "protogenic");
        if (inorout == 1) {
            bundle.putString("preResult", String.valueOf(tempdata.getAfterResult()));
        } else {
            bundle.putString("preResult", String.valueOf(tempdata.getBeforeResult()));
        }
        bundle.putString("inorout", String.valueOf(inorout));
        if (TextUtils.isEmpty(tempdata.getAttId())) {
            bundle.putString("timeId", tempdata.getId());
            bundle.putString("yesterday", mSignData.getYesterday());
        } else {
            bundle.putString("attId", tempdata.getAttId());
        }
        fg.setArguments(bundle);

        replaceChildContainer(fg, true);
    }

    @Override
    public void setListener() {
        this.mTcClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDateSelectClick();
            }
        });

        // Default banner action opens GPS settings. The type-63 branch of mListener replaces this
        // listener with network-setting actions.
        this.mTipContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissonUtil.gotoGPSSetting((Activity) mContext, REQUEST_INFO);//请求成功后不处理
            }
        });

        this.mTipsCloseImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipsLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pending tips are shown before any reload, so a dialog deferred while the app was in the
        // background appears first.
        if (needShowTips) {
            needShowTips = false;
            Log.i(logTag, "显示提示信息");
            requestPermissionTips();
        }
        // The settings-return reload takes precedence. needRequesetRefresh is left untouched in
        // that case and will trigger on a later resume.
        if (isGoSettingsBack) {
            isGoSettingsBack = false;
            requestPermission();
        } else {           //需要刷新界面
            if (needRequesetRefresh) {
                needRequesetRefresh = false;
                isFirstRequestPermission = true;
                requestPermission();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Stops any previous client and builds a new one with the listener and options each time,
     * resetting the skip counter. persistent true gives a 10 s scan span, false a single fix;
     * every shown caller passes true.
     */
    private void requestLocation(boolean persistent) {
        if (mLocClient != null)
            mLocClient.stop();

        perstentRequestLocationCount = 0;
        mLocClient = new LocationClient(mContext);
        mLocClient.registerLocationListener(mListener);
        mLocClient.setLocOption(getLocationClientOption(persistent));
        mLocClient.start();

    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        hideWaitDialog();
        Calendar c = Calendar.getInstance();
        VitoJsonTemplateBean bean;
        switch (reqcode) {
            case REQUEST_INFO:
                bean = (VitoJsonTemplateBean) re_data;
                // A non-zero server code shows the server message and keeps whatever list is
                // already displayed.
                if (bean.getCode() != 0) {
                    ToastShow.toastShort(bean.getMsg());
                    return;
                }
                if (bean.getData() != null) {
                    // Unchecked cast that relies on the TypeReference given in requestSignOnInfo.
                    mSignData = ((VitoJsonTemplateBean<SignOnRuleData>) bean).getData();
                    mTvDepartment.setText(mSignData.getGroupName());
                    // Recomputed here because a fix that arrived before the rules were loaded
                    // produced a null mDiffData.
                    mDiffData = getProperLocationDiff(mSignData, mLocation);
                    // No address list means no punch rules: the list is cleared and the method
                    // returns before rest-day detection.
                    if (mSignData.getAddressList() == null) {
                        if (!TextUtils.isEmpty(bean.getMsg())) {
                            ToastShow.toastShort(bean.getMsg());
                        }
                        mPunchAdapter.setList(null);

                        isOffDay = false;
                        tv_no_work_day.setVisibility(View.GONE);
                        return;
                    }

                    List<SignOnRuleData.AttRuleBean> ruleList;
                    // It is a working day only if a first rule exists, its beforeResult is not
                    // "1024" and its id is non-empty. Every other case, including an empty rule
                    // list, is treated as a rest day.
                    if (mSignData.getAttRule() != null && mSignData.getAttRule().size() > 0 &&
                            (!"1024".equals(mSignData.getAttRule().get(0).getBeforeResult())
                                    && !TextUtils.isEmpty(mSignData.getAttRule().get(0).getId()))) {
                        isOffDay = false;
                    } else {
                        isOffDay = true;
                    }
                    // An empty rule list gets one placeholder bean with both results "1024", so
                    // the adapter still shows a row.
                    if (mSignData.getAttRule() == null || mSignData.getAttRule().size() <= 0) {
                        ruleList = new ArrayList<>();
                        SignOnRuleData.AttRuleBean attRuleBean = new SignOnRuleData.AttRuleBean();
                        attRuleBean.setBeforeResult("1024");
                        attRuleBean.setAfterResult("1024");
                        ruleList.add(attRuleBean);
                        mSignData.setAttRule(ruleList);
                    }
                    operAdapterData(mSignData);
                    ruleList = mSignData.getAttRule();
                    mPunchAdapter.setList(ruleList);

                    // Restarts location when it was stopped, for example after three type-62
                    // results, so the fix is matched against the freshly loaded addresses.
                    if (mLocClient != null && !mLocClient.isStarted()) {
                        mLocClient.start();//请求数据成功后再次定位，得到最近的地址
                    }

                } else {
                    // A response without data clears the list and stops location until another
                    // load or requestLocation starts it.
                    ToastShow.toastShort("未查找到相关记录");
                    mPunchAdapter.setList(null);
                    if (mLocClient != null) {
                        mLocClient.stop();
                    }
                    isOffDay = false;
                    tv_no_work_day.setVisibility(View.GONE);
                }
                break;
            case REQUEST_UPDATE:
                bean = (VitoJsonTemplateBean) re_data;
                if (bean.getCode() != 0) {
                    ToastShow.toastShort(bean.getMsg());
                    return;
                }
                // A successful punch or update reloads today's rules so the new punch state shows,
                // then opens the success dialog.
                requestSignOnInfo();
                PunchSuccessDialogWrapper.show(mContext);
                break;
            case REQUEST_INFO_START_SIGN_ON:
            case REQUEST_INFO_END_SIGN_ON:
                bean = (VitoJsonTemplateBean) re_data;
                hideWaitDialog();
                if (bean.getCode() != 0) {
                    ToastShow.toastShort(bean.getMsg());
                    return;
                }
                requestSignOnInfo();
                PunchSuccessDialogWrapper.show(mContext);
                break;
            case REQUEST_HISTORY_INFO:
                VitoJsonTemplateBean<SignOnRuleData> historyBean = (VitoJsonTemplateBean<SignOnRuleData>) re_data;

                if (historyBean != null && historyBean.getData() != null && historyBean.getData().getAttRule() != null && historyBean.getData().getAttRule().size() > 0) {
                    List<SignOnRuleData.AttRuleBean> datalist = historyBean.getData().getAttRule();
                    // While a past day is shown, the current check id becomes "-1", so later
                    // comparisons against it no longer match today's current rule.
                    if (mSignData != null)
                        mSignData.setCurrentCheckTimeId("-1");
                    mPunchAdapter.setList(datalist);
                } else {
                    if (mPunchAdapter != null) {
                        mPunchAdapter.setList(null);
                    }
                    ToastShow.toastShow(TextUtils.isEmpty(historyBean.getMsg()) ? "未查找到相关记录" : historyBean.getMsg(), Toast.LENGTH_SHORT);
                }
                tv_no_work_day.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The picker opens on today's date. The chosen day is compared with today in the Asia/Shanghai
     * zone; a match reloads live data and any other day loads history.
     */
    private void onDateSelectClick() {
        DateTime now = new DateTime();
        int year = now.getYear();
        int month = now.getMonthOfYear();
        int day = now.getDayOfMonth();
        DateSelectDialogWrapper.showBirthiday(mContext, year, month, day, new DateSelectDialogWrapper.DateSelectorFinishListener() {
            @Override
            public void finish(int year, int month, int day) {
                String clockDate = String.format("%04d", year) + "-" + String.format("%02d", month) + "-" + String.format("%02d", day);
                mTcClock.setText(clockDate);
                Calendar cal = Calendar.getInstance();
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
                cal.setTimeZone(timeZone);
                // Calendar.MONTH is zero-based, so January is 0 and needs +1 to compare with the
                // picker's month.
                if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) + 1 == month && cal.get(Calendar.DAY_OF_MONTH) == day) {
                    requestSignOnInfo();
                } else {
                    requestHistorySignInfo(year, month, day);

                }

            }
        });

    }

    private void signOnData(final int reqcode) {

        // refreshLocInfo stores the unknown-address placeholder when no address is available, so
        // this check also rejects fixes without an address.
        if (mLocation == null || mLocation.getAddrStr() == null || mLocation.getAddrStr().equals("未知的地址")) {
            ToastShow.toastShort("请重新定位！");
            return;
        }

        // A rest-day end punch must come more than two minutes after the last punch. That is the
        // after-side time if set, else the before-side time, parsed as a unix value. Example: last
        // punch at 10:00:00 with now at 10:01:30 is rejected; at 10:02:01 it passes.
        if (REQUEST_INFO_END_SIGN_ON == reqcode && isOffDay) {//休息日且是下班打卡
            SignOnRuleData.AttRuleBean attRuleBean = mSignData.getAttRule().get(0);
            String lastPunchTime = attRuleBean.getPunchAfterTime();//最后一次打卡时间
            if (TextUtils.isEmpty(lastPunchTime)) {
                lastPunchTime = attRuleBean.getPunchBeforeTime();
            }
            DateTime punchTime = TextUtils.isEmpty(lastPunchTime) ? null : TimeUtil.unixLong2DateTime(Long.parseLong(lastPunchTime));
            DateTime currentDateTime = new DateTime();
            if(punchTime != null && !currentDateTime.isAfter(punchTime.plusMinutes(2))){
                ToastShow.toastLong("打卡时间间隔太短啦! 休息日打卡间隔时间为2分钟");
                return;
            }
        }


        // Rules, the nearest-address result and a GPS or network fix must all be present before
        // punchCard, which relies on mDiffData.
        if (mSignData == null || mDiffData == null || mLocation == null || (mLocation.getLocType() != BDLocation.TypeGpsLocation && mLocation.getLocType() != BDLocation.TypeNetWorkLocation)) {
            ToastShow.toastShort("请稍后打卡");
            return;
        }
        // A working-day end punch before the rule's after time asks for confirmation. The after
        // time is today's date plus afterTime (HH:mm), pushed one day later when isSameDay is not
        // "0". Example: afterTime 18:00 on the same day with now at 17:30 shows the dialog;
        // confirming calls punchCard.
        if (REQUEST_INFO_END_SIGN_ON == reqcode && !isOffDay) {
            // 以下为离开工作时间打卡，若没有到关闭时间 就要提示
            List<SignOnRuleData.AttRuleBean> attRule = mSignData.getAttRule();
            String currentCheckTimeId = mSignData.getCurrentCheckTimeId();
            SignOnRuleData.AttRuleBean attRuleBean;
            for (int i = 0; i < attRule.size(); i++) {
                attRuleBean = attRule.get(i);
                if (currentCheckTimeId.equals(attRuleBean.getId())) {
                    String afterTime = attRuleBean.getAfterTime();
                    String isSameDay = attRuleBean.getIsSameDay();
                    String strTime = VTTimeUtil.getStrTime(System.currentTimeMillis(), "yyyy-MM-dd");

                    long longTime = 0;
                    // If parsing fails, longTime stays 0 (or one day), so the current time is
                    // always later and no warning appears.
                    try {
                        longTime = VTTimeUtil.getLongTime(strTime + " " + afterTime, "yyyy-MM-dd HH:mm");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (!"0".equals(isSameDay)) {
                        // 下班时间在次日，顺延一天
                        longTime += 24 * 60 * 60 * 1000L;
                    }
                    if (System.currentTimeMillis() < longTime) {
                        DialogUtil.buildSimpleDialog(mContext, "当前为早退状态，是否打卡?", "确定", "取消", true, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                punchCard(reqcode);
                            }
                        }, null).show();
                        return;
                    }
                }
            }

        }
        punchCard(reqcode);
    }

    /**
     * Inside the nearest address radius, the punch is sent directly. Outside it, OutWorkerFragment
     * receives the rules, coordinates, rewritten address and distance result, and the update flag
     * tells it whether this is an update punch.
     */
    private void punchCard(final int reqcode) {
        if (mDiffData.isInner()) {
            Log.i(getLogTag(), "正常/更新打卡");
            punch(reqcode);
        } else {
            Log.i(getLogTag(), "外勤打卡");
            needRequesetRefresh = true;
            Fragment fg = FragmentFactory.getInstance().createFragment(OutWorkerFragment.class);
            Bundle b = new Bundle();
            b.putSerializable("ruleData", mSignData);
            b.putDouble("longitude", mLocation.getLongitude());
            b.putDouble("latitude", mLocation.getLatitude());
            b.putString("real_address", mLocation.getAddrStr());
            b.putSerializable("DiffBean", mDiffData);
            b.putBoolean("update", reqcode == REQUEST_UPDATE);
            fg.setArguments(b);
            replaceChildContainer(fg, true);
        }
    }

    /**
     * Sends the punch as a GET with the fix coordinates, rewritten address and nearest address id.
     * The response returns under the same request code.
     */
    private void punch(int reqcode) {
        showWaitDialog("打卡中...");
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.SIGN_ON_REQUEST_NEW_URL;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("yesterday", String.valueOf(mSignData.getYesterday()));
        rv.requestDataMap.put("timeId", mSignData.getCurrentCheckTimeId());
        // timeId and checkBeforeOrAfter come from the update pair for REQUEST_UPDATE and from the
        // current pair otherwise; the HashMap keeps the last put value.
        if (REQUEST_UPDATE == reqcode) {
            rv.requestDataMap.put("timeId", mSignData.getUpdateCheckTimeId());
            rv.requestDataMap.put("checkBeforeOrAfter", mSignData.getUpdateCheckBeforeOrAfter());
        } else {
            rv.requestDataMap.put("timeId", mSignData.getCurrentCheckTimeId());
            rv.requestDataMap.put("checkBeforeOrAfter", mSignData.getCurrentCheckBeforeOrAfter());
        }
        rv.requestDataMap.put("lng", Double.toString(mLocation.getLongitude()));
        rv.requestDataMap.put("lat", Double.toString(mLocation.getLatitude()));
        rv.requestDataMap.put("addressName", mLocation.getAddrStr());
        rv.requestDataMap.put("addressId", mDiffData.getLocaitonId());
        rv.requestDataMap.put("punchType", String.valueOf(0));
        mJsonLoader.load(rv, null,
                new TypeReference<VitoJsonTemplateBean>() {
                },
                JsonLoader.MethodType.MethodType_Get, reqcode);
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        hideWaitDialog();
        switch (reqcode) {
            case REQUEST_INFO:
            case REQUEST_HISTORY_INFO:
                if (mPunchAdapter != null) {
                    mPunchAdapter.setList(null);
                }
                ToastShow.toastShort("未查找到相关记录");
                break;
            case REQUEST_INFO_END_SIGN_ON:
            case REQUEST_INFO_START_SIGN_ON:
            case REQUEST_UPDATE:
                ToastShow.toastShort(re_info);
                break;
            default:
                ToastShow.toastShort(R.string.datainfo_load_fail);
                break;
        }
    }

    /**
     * Loads today's rules with no parameters under REQUEST_INFO. The wait dialog is closed by
     * hideWaitDialog in either callback.
     */
    public void requestSignOnInfo() {
        RequestVo rv = new RequestVo();
        Log.i("punchsign", Comments.SIGN_ON_USER_INFO_URL + "----------------------");
        rv.requestUrl = FileUtils.getDataPathDefaultHttp(getActivity(), Comments.SIGN_ON_USER_INFO_URL);
        rv.requestDataMap = new HashMap<>();
        mJsonLoader.load(rv, null,
                new TypeReference<VitoJsonTemplateBean<SignOnRuleData>>() {
                },
                JsonLoader.MethodType.MethodType_Get, REQUEST_INFO);
        showWaitDialog("努力加载中");
    }

    private void requestHistorySignInfo(int year, int month, int day) {
        RequestVo rv = new RequestVo();
        rv.requestUrl = FileUtils.getDataPathDefaultHttp(mContext, Comments.SIGN_ON_HISTORY_URL);
        rv.requestDataMap = new HashMap<>();
        // The date is sent without zero padding (month 3, day 5 become "-3-5"), unlike the label
        // format.
        rv.requestDataMap.put("date", year + "-" + month + "-" + day);
        mJsonLoader.load(rv, null,
                new TypeReference<VitoJsonTemplateBean<SignOnRuleData>>() {
                },
                JsonLoader.MethodType.MethodType_Get, REQUEST_HISTORY_INFO);
        showWaitDialog("努力加载中...");
    }

    /**
     * Chooses the display address: the first POI name if any, else the full address string. A null
     * becomes the unknown-address placeholder, which signOnData rejects. A leading country prefix
     * is stripped. The result is written back into the BDLocation, so punch and the out-of-office
     * screen use this string.
     */
    private void refreshLocInfo(BDLocation location) {
        if (location != null && mPunchAdapter != null) {
            printLocationResult(location);
            String addStr;
            List<Poi> poiList = location.getPoiList();
            if (poiList == null || poiList.isEmpty()) {
                addStr = location.getAddrStr();
            } else {
                addStr = poiList.get(0).getName();
            }

            if (addStr == null)
                addStr = "未知的地址";
            else {
                if (addStr.startsWith("中国")) {
                    addStr = addStr.substring("中国".length());
                }
            }
            location.setAddrStr(addStr);
            mPunchAdapter.updateCurrentLocation(addStr);

        }
    }

    /**
     * 不足两位时前补0
     */
    public static String getMinute(int minute) {
        String result = "";
        if (minute < 10) {
            result += "0" + minute;
        } else {
            result += minute;
        }

        return result;
    }


    /**
     * 获取百度定位的参数
     *
     * @param persistent 是否持续请求定位信息
     */
    private LocationClientOption getLocationClientOption(boolean persistent) {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
        if (persistent)
            option.setScanSpan(10000);//持续返回结果
        else
            option.setScanSpan(0);// 只定位一次
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 打开gps
        option.setLocationNotify(true);// 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIsNeedLocationDescribe(true); // 可选，设置是否需要地址描述
        option.setIsNeedLocationPoiList(true); // 可选，设置是否需要POI列表
        option.setIgnoreKillProcess(false);
        // 可选，默认false，设置是否收集CRASH信息，默认收集
        option.SetIgnoreCacheException(false);
        // 可选，设置是否需要过滤GPS仿真结果，默认需要
        option.setEnableSimulateGps(false);
        option.disableCache(true);// 关闭缓存
        return option;
    }

    /**
     * Handles every location callback on the shared counters. A GPS or network fix updates
     * mLocation and mDiffData, rewrites the address, resets both error counters and may trigger an
     * automatic punch. Types 63 and 62 drive the network banner and the interruption limit.
     */
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            perstentRequestLocationCount++;
            if (perstentRequestLocationCount > MAX_PERSISTENT_COUNT) {//超过次数后重置计数，本次结果不处理
                if (mLocClient != null) {
                    perstentRequestLocationCount = 0;
                }
            } else {
                if (requestOneLocation) {
                    hideWaitDialog();
                    requestOneLocation = false;
                }
                isLocing = false;
                switch (location.getLocType()) {
                    case BDLocation.TypeGpsLocation:
                    case BDLocation.TypeNetWorkLocation:
                        mLocation = location;
                        mDiffData = getProperLocationDiff(mSignData, location);
                        refreshLocInfo(mLocation);
                        requestPermissionGrantedAll = 0;
                        getLocationError_62 = 0;
                        startAutomaticPunch(mSignData);
                        break;
                    case 63://网络断开
                        // The banner is set up only when it is not already visible, so repeated
                        // type-63 results do not rebuild its click action.
                        if (mTipsLayout.getVisibility() != View.VISIBLE) {
                            mTipsLayout.setVisibility(View.VISIBLE);
                            mTipContentView.setText(R.string.network_disconnnect_tips);
                            // The click action depends on connectivity: connected over Wi-Fi opens
                            // Wi-Fi settings; connected otherwise opens Wi-Fi and then network
                            // settings; disconnected opens Wi-Fi settings. Each variant also hides
                            // the banner.
                            if (NetworkUtil.isConnected(mContext)) {
                                if (NetworkUtil.isWifiState(mContext)) {
                                    mTipContentView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NetworkUtil.gotoWifiSetting((FragmentActivity) mContext, ACTIVITY_REQUEST_CODE_NET_WIFI);
                                            mTipsLayout.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    mTipContentView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            NetworkUtil.gotoWifiSetting((FragmentActivity) mContext, ACTIVITY_REQUEST_CODE_NET_WIFI);
                                            NetworkUtil.gotoNetWorkSetting(mContext);
                                            mTipsLayout.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            } else {
                                mTipContentView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NetworkUtil.gotoWifiSetting((FragmentActivity) mContext, ACTIVITY_REQUEST_CODE_NET_WIFI);
                                        mTipsLayout.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                        break;
                    case 62://定位等待连续中断
                        getLocationError_62++;
                        if (getLocationError_62 > MAX_INTERRUPT_COUNT) {
                            // Stops location and resets the counters before the permission dialog.
                            // It starts again from the dialog buttons, onResume or a successful
                            // rule load.
                            mLocClient.stop();
                            getLocationError_62 = 0;
                            requestPermissionGrantedAll = 0;
                            requestPermissionTips();
                        }
                        break;
                    default:
                        break;
                }
                Log.i(TAG, "type: " + location.getLocType() + " longitude:" + location.getLongitude() + "latitude:" + location.getLatitude());
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    /**
     * Starts location before the rule load so a fix may already exist when the rules arrive;
     * doThingsByJsonOk recomputes mDiffData either way.
     */
    private void requestPermission() {
        requestLocation(true);
        requestSignOnInfo();
    }

    /**
     * Requests only the permissions among coarse location, fine location and internet that are
     * currently denied. If none are denied, it starts location and the rule load directly.
     */
    private void requestPermissionForM() {
        String[] locationPermissons = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET};
        List<String> tempPermission = new ArrayList<>();
        for (String permission : locationPermissons) {
            if (ActivityCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
                tempPermission.add(permission);
            }
        }

        if (tempPermission.size() > 0) {
            String reqPermission[] = new String[tempPermission.size()];
            tempPermission.toArray(reqPermission);
            Log.i(getLogTag(), "第一次请求权限");
            requestPermissions(reqPermission, REQUEST_PERMISSION_CODE);
        } else {
            requestLocation(true);
            requestSignOnInfo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean isAllRequestOk = true;
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isAllRequestOk = false;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        if (isAllRequestOk) {//被允许
            requestPermissionGrantedAll++;

            if (isFirstRequestPermission) {
                requestLocation(true);
                requestSignOnInfo();
            }
        } else {//被拒绝
            requestPermissionGrantedAll = 0;
            requestPermissionTips();
            if (mLocClient != null) {
                mLocClient.stop();
            }
        }
        isFirstRequestPermission = false;
    }

    /**
     * When the app is not in the foreground, it stops location and defers the dialog to onResume
     * via needShowTips. Otherwise it shows a non-cancelable dialog: the positive button reruns
     * requestPermission, and the other button marks isGoSettingsBack and opens the permission
     * settings. The host context must be an Activity for the cast.
     */
    private void requestPermissionTips() {
        Activity mContext = (Activity) this.mContext;
        boolean appOnForeground = OApplication.isResume();
        if (!appOnForeground) {
            if (mLocClient != null) {
                mLocClient.stop();
            }
            needShowTips = true;
        } else {
            DialogUtil.buildSimpleDialog(this.mContext, "请授予必要的权限以保证App正常运行", "确定", "在设置中查看", false, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    requestPermission();
                }
            }, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    isGoSettingsBack = true;
                    isFirstRequestPermission = true;
                    JumpPermissionManagement.GoToSetting((Activity) PunchSignFragment.this.mContext);
                }
            }).show();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    /**
     * On API 19 to 22 it calls AppOpsManager.checkOp reflectively with the op, the calling uid and
     * the package name, and returns its mode. Outside an incoming binder call,
     * Binder.getCallingUid is the app's own uid. Other API levels and any reflection failure
     * return -1.
     */
    private static int checkOp(Context context, int op) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19 && version < 23) {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            Class c = object.getClass();
            try {
                Class[] arg = new Class[3];
                arg[0] = Integer.TYPE;
                arg[1] = Integer.TYPE;
                arg[2] = String.class;
                Method method = c.getDeclaredMethod("checkOp", arg);
                return (Integer) method.invoke(object, op, Binder.getCallingUid(), context.getPackageName());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Log.e("permission", "permission:: NoSuchMethodException" + e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Log.e("permission", "permission:: IllegalAccessException" + e.getMessage());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e("permission", "permission:: IllegalArgumentException" + e.getMessage());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Log.e("permission", "permission:: InvocationTargetException" + e.getMessage());
            }
        }
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only ACTIVITY_REQUEST_CODE_GPS with RESULT_OK reruns location and the rule load.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_REQUEST_CODE_GPS:
                    requestPermission();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void refreashPage() {
        super.refreashPage();

        String dateString = this.mTcClock.getText().toString();
        if (!TextUtils.isEmpty(dateString)) {
            String dateArray[] = dateString.trim().split("\\-");

            if (dateArray.length == 3) {
                int year = Integer.parseInt(dateArray[0]);
                int month = Integer.parseInt(dateArray[1]);
                int day = Integer.parseInt(dateArray[2]);

                Calendar cal = Calendar.getInstance();
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
                cal.setTimeZone(timeZone);
                if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) + 1 == month && cal.get(Calendar.DAY_OF_MONTH) == day) {
                    requestSignOnInfo();
                } else {
                    requestHistorySignInfo(year, month, day);
                }
            }

        }
    }

    /**
     * Logs the address string and the names of all POIs for diagnosis; it changes nothing.
     */
    private void printLocationResult(BDLocation location) {
        String address = location.getAddrStr();
        StringBuilder stringBuilder = new StringBuilder();
        List<Poi> poiList = location.getPoiList();
        if (poiList != null && !poiList.isEmpty()) {
            stringBuilder.append("poiList:|");
            for (Poi poi : poiList) {
                stringBuilder.append("-" + poi.getName() + "-   ");
            }
            stringBuilder.append("   |");
        }
        Log.i(logTag, "address:" + address + "     " + stringBuilder.toString());

    }
}
