/*
 * Wraps the IM SDK's offline push setup. It turns on account-wide push with the app's own
 * ringtone, attaches push options to single outgoing messages, registers the SDK's offline push
 * listener, and uploads vendor push tokens. Each upload pairs one of the two certificate ids below
 * with the device token. Every method is static and goes through the TIMManager singleton, so it
 * only takes effect once the SDK has been initialised.
 */
package com.ralbelio.tim;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.ralbelio.base.utils.ContextRefUtil;

public class OfflinePushManager {

    /**
     * Certificate id sent with Xiaomi push tokens in UploadMipushRegId.
     */
    public static final long MIPUSH_REG_ID = 6275L;//小米推送的证书 id
    /**
     * Certificate id sent with Huawei push tokens in UploadHuwPushRegId.
     */
    public static final long HUWPUSH_REG_ID = 5423;//华为推送的证书 id


    private void OfflinePushManager(){

    }

    /**
     * 开启离线推送，1v1 / 群组消息的提示音使用 APP 内部的铃声资源
     * @param context context
     *
     */
    public static void setOfflinePushEnable(@NonNull Context context){
        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        settings.setEnabled(true);
        // Builds an android.resource URI from the package name and the raw resource id of new_msg,
        // so the notification plays the sound bundled in the APK.
        Uri voiceUri = Uri.parse("android.resource://"+ context.getPackageName() +"/"+ R.raw.new_msg);
        settings.setC2cMsgRemindSound(voiceUri);
        // One-to-one and group messages share the same sound.
        settings.setGroupMsgRemindSound(voiceUri);
        TIMManager.getInstance().setOfflinePushSettings(settings);
    }

    /**
     * 单条消息的推送设置。
     *
     * @param timMessage 消息体
     * @param offlinePush 是否离线推送 true= 推送，false=不推
     */
    public static void setSingleMsgOfflinePush(@NonNull TIMMessage timMessage, boolean offlinePush){

        // These settings belong to one message and override the account-wide defaults for that
        // message only.
        TIMMessageOfflinePushSettings offlinePushSettings = new TIMMessageOfflinePushSettings();
        if (offlinePush){
            offlinePushSettings.setEnabled(true);
            TIMMessageOfflinePushSettings.AndroidSettings androidSettings = new TIMMessageOfflinePushSettings.AndroidSettings();
            // Custom notify mode is what lets the title and sound below take effect on Android.
            androidSettings.setNotifyMode(TIMMessageOfflinePushSettings.NotifyMode.Custom);
            androidSettings.setTitle("三维云办公新消息");
            // Unlike setOfflinePushEnable, this takes its package name from ContextRefUtil's
            // application context, so that context must already be set before any message is sent.
            Uri voiceUri = Uri.parse("android.resource://"+ ContextRefUtil.getAppContext().getPackageName()+"/"+ R.raw.new_msg);
            androidSettings.setSound(voiceUri);
            offlinePushSettings.setAndroidSettings(androidSettings);
            TIMMessageOfflinePushSettings.IOSSettings iosSettings = new TIMMessageOfflinePushSettings.IOSSettings();
            // On iOS only the badge is switched on; no title or sound is given there.
            iosSettings.setBadgeEnabled(true);
            offlinePushSettings.setIosSettings(iosSettings);
        }else {
            // Disabling push for this message stops it from producing an offline notification even
            // when account-wide push is on.
            offlinePushSettings.setEnabled(false);
        }
       timMessage.setOfflinePushSettings(offlinePushSettings);
    }


    /**
     * 注册 TIM SDK 离线推送监听
     * @param listener
     */
    public static void setOfflinePushListener(@NonNull TIMOfflinePushListener listener){
        // The listener is handed straight to the SDK singleton, and a later call replaces it.
        TIMManager.getInstance().setOfflinePushListener(listener);
    }

    //======================小米推送 token 上传=========================//

    /**
     * 上传小米推送的token
     * @param regId ：String token
     * @param callBack ：上传的回调
     */
    public static void UploadMipushRegId(String regId, TIMCallBack callBack){
        // The token is tied to the Xiaomi certificate id; the result is reported only through
        // callBack.
        TIMOfflinePushToken param = new TIMOfflinePushToken(MIPUSH_REG_ID, regId);
        TIMManager.getInstance().setOfflinePushToken(param, callBack);
    }

    //======================华为推送 token 上传=========================//
    /**
     * 上传华为推送的token
     * @param regId ：String token
     * @param callBack ：上传的回调
     */
    public static void UploadHuwPushRegId(String regId, TIMCallBack callBack){
        // Same upload path as the Xiaomi variant, differing only in the certificate id.
        TIMOfflinePushToken param = new TIMOfflinePushToken(HUWPUSH_REG_ID, regId);
        TIMManager.getInstance().setOfflinePushToken(param, callBack);
    }


}
