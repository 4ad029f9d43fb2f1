/*
 * Help page listing steps that keep message notifications from being blocked. Each step button
 * either checks a setting and reports the result in a toast, or hands off to a helper that opens a
 * system or device-specific settings screen. Android version and device-manufacturer checks gate
 * some steps. The notification step shows a two-button dialog held in materialDialog and cleared
 * when either button dismisses it.
 */
package com.ralbelio.tim.ui;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ContextRefUtil;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.base.utils.JumpPermissionManagement;
import com.ralbelio.base.utils.PermissonUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.tim.R;
import com.ralbelio.tim.utils.PushUtil;

import java.util.Locale;

/**
 * DES: 系统消息提醒设置检查所有Fragment
 */

public class ChatMessageCheckFragment extends BaseFragment {

    /**
     * Set only in showNotificationBlockedDialog. Both button callbacks dismiss it and reset it to
     * null, so it refers only to a dialog that is showing.
     */
    private MaterialDialog materialDialog = null;

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_msg_check, null);
    }

    @Override
    public void findViews() {

    }

    @Override
    public void initHeader() {
        header.setTitle("关于消息提醒的设置");
    }

    @Override
    public void initContent() {
        // The test uses the app's targetSdkVersion, not the device version, so the channel hint is
        // hidden even on an 8.0+ device when the app targets below 26.
        if(ContextRefUtil.getAppContext().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O){// 当app的targetSdkVersion 小于26时，NotificationChannel设置无效，不影响app 采用原通知栏模式
            contentView.findViewById(R.id.tv_notification_channel).setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        // The notification step goes through showNotificationBlockedDialog, which checks the state
        // before offering the settings screen.
        contentView.findViewById(R.id.btn_step_notification_permission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotificationBlockedDialog();
            }
        });

        /**
         * 忽略电池优化
         */
        contentView.findViewById(R.id.btn_step_battery_saver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The battery-optimisation allow-list exists only from API 23. Below it a toast is
                // shown, and on 23+ the request is made only if the app is not already exempt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissonUtil.isIgnoreBatterySaver(mContext)) {
                        ToastShow.toastShort("当前应用已在省电白名单中");
                    } else {
                        PermissonUtil.requestIgnoreBatterySaver(mContext);
                    }
                } else {
                    ToastShow.toastShort("此操作只支持android6.0以上系统");
                }
            }
        });

        /**
         * 取消限制应用后台数据使用
         */
        contentView.findViewById(R.id.btn_step_data_saver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissonUtil.requesBackgroundtDataSaver(mContext);
            }
        });

        /**
         * 应用自启动权限
         */
        contentView.findViewById(R.id.btn_step_auto_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts mContext to FragmentActivity, so the host must be a FragmentActivity or a
                // ClassCastException is thrown.
                JumpPermissionManagement.GoToSetting((FragmentActivity) mContext);
            }
        });

        /**
         * 华为消息过滤保护
         */
        contentView.findViewById(R.id.btn_step_emui_hws).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower-casing with Locale.ENGLISH keeps the device's locale casing rules, such as
                // the Turkish dotless i, from breaking the match. On other manufacturers the step
                // only shows a toast.
                if (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("huawei")) {
                    PushUtil.checkHuwStatus(mContext);
                } else {
                    ToastShow.toastShort("此操作只对部分华为手机有效！");
                }
            }
        });

        /**
         * MIUI省电白名单设置
         */
        contentView.findViewById(R.id.btn_step_mui_battery_saver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the previous step, this runs without a manufacturer check and leaves the
                // device handling to PushUtil.
                PushUtil.openGodModeForMIUI(mContext);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Works only on API 19 and up. If notifications are off, it builds a dialog whose first button
     * opens the settings screen and then dismisses, while the second button only dismisses. If
     * they are on, a toast says so.
     */
    private void showNotificationBlockedDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!PermissonUtil.notificationEnabled(mContext)) {//then decide to dialog or not
                materialDialog = DialogUtil.buildSimpleDialog(mContext, "检测到您关闭了通知栏的权限"
                        , "去查看", "我已了解", false, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                JumpPermissionManagement.GoToSetting((FragmentActivity) mContext);
                                if (materialDialog != null) {
                                    materialDialog.dismiss();
                                    materialDialog = null;
                                }
                            }
                        }, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (materialDialog != null) {
                                    materialDialog.dismiss();
                                    materialDialog = null;
                                }
                            }
                        });
                // materialDialog is assigned before show, so the button callbacks find it non-null
                // when they dismiss it.
                materialDialog.show();
            } else {
                ToastShow.toastShort("检测到您已经开启了通知栏权限");
            }
        } else {
            ToastShow.toastShort("此操作只针对Android4.4以上系统");
        }
    }
}
