/*
 * Builds outgoing IM messages and sends them through one shared path. Each public method makes a
 * TIMMessage holding one element (text, image, file, video, voice or location) and looks up the
 * conversation by type and peer id. If the SDK rejects the element, it logs and stops. Otherwise
 * sendMessage switches on offline push for the message, sends it, passes the result to the
 * caller's callback, and then hands the message to TMessageEvent so that listeners see both sent
 * and failed messages.
 */
package com.ralbelio.tim;

import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.util.Log;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.ugc.TIMUGCCover;
import com.tencent.imsdk.ext.ugc.TIMUGCElem;
import com.tencent.imsdk.ext.ugc.TIMUGCVideo;
import com.ralbelio.tim.event.TMessageEvent;
import com.ralbelio.tim.model.msg.MessageFactory;
import com.ralbelio.tim.model.msg.TextMessage;

import java.io.File;

public class TChatManager {

    private static final String TAG = TChatManager.class.getSimpleName();
    /**
     * 发送文本信息
     */
    public static void senText(@NonNull TIMConversationType type, @NonNull String identifier, @NonNull String msgTxt,
                               @NonNull final TIMValueCallBack<TIMMessage> callBack){
        //获取此会话
        TIMConversation timConversation = TIMManager.getInstance().getConversation(
                type,   //会话类型
                identifier);  //会话的对方Id

        //消息的内容是文本消息
        TIMMessage msg = new TIMMessage();
        //构造一条消息
        TIMTextElem elem = new TIMTextElem();
        elem.setText(msgTxt);
        //将elem添加到消息
        if(msg.addElement(elem) != 0) {
            // A non-zero addElement result means the element was rejected; the message is not sent
            // and callBack is never called, so the caller receives no result.
            Log.d(TAG, "addElement failed");
        } else {
            //发送消息
            sendMessage(timConversation, msg, callBack);

        }

    }

    /**
     * 发送信息，从editable中解析各种元素
     * @param type
     * @param identifier
     * @param editable
     * @param callBack
     */
    public static void senText(@NonNull TIMConversationType type, @NonNull String identifier, @NonNull Editable editable,
                               @NonNull final TIMValueCallBack<TIMMessage> callBack){
        //获取此会话
        TIMConversation timConversation = TIMManager.getInstance().getConversation(
                type,   //会话类型
                identifier);  //会话的对方Id

        // TextMessage builds the message from the editable's content, and this path has no
        // addElement check of its own, so it always reaches sendMessage.
        TIMMessage msg = new TextMessage(editable).getMessage();
        //发送消息
        sendMessage(timConversation, msg, callBack);
    }

    /**
     * 发送图片消息
     * @param type
     * @param identifier
     * @param imgPath
     * @param callBack
     */
    public static void setImg(@NonNull TIMConversationType type, @NonNull String identifier, @NonNull String imgPath
                               , @NonNull final TIMValueCallBack<TIMMessage> callBack){
        //获取此会话
        TIMConversation timConversation = TIMManager.getInstance().getConversation(
                type,   //会话类型
                identifier);  //会话的对方Id


        TIMMessage msg = new TIMMessage();
        //构造一条消息
        //添加图片消息
        TIMImageElem  elem = new TIMImageElem();
        // Only the local path is set; the SDK reads the image from there when sending.
        elem.setPath(imgPath);
        //将elem添加到消息
        if(msg.addElement(elem) != 0) {
            Log.d(TAG, "addElement failed");
        } else {
            //发送消息
            sendMessage(timConversation, msg, callBack);
        }
    }

    /**
     * 发送文件消息
     * @param type
     * @param identifier
     * @param filePath
     * @param fileName
     * @param callBack
     */
    public static void setFile(@NonNull TIMConversationType type, @NonNull String identifier
            , @NonNull String filePath, @NonNull String fileName, @NonNull final TIMValueCallBack<TIMMessage> callBack){
        //获取此会话
        TIMConversation timConversation = TIMManager.getInstance().getConversation(
                type,   //会话类型
                identifier);  //会话的对方Id


        TIMMessage msg = new TIMMessage();
        //构造一条消息
        //添加文件消息
        TIMFileElem elem = new TIMFileElem();
        elem.setPath(filePath);
        // The display name is set separately from the path, so the receiver sees fileName rather
        // than the last part of filePath.
        elem.setFileName(fileName);
        //将elem添加到消息
        if(msg.addElement(elem) != 0) {
            Log.d(TAG, "addElement failed");
        } else {
            //发送消息
            sendMessage(timConversation, msg, callBack);
        }
    }

    /**
     * 发送视频消息
     */
    public static void sendVideo(@NonNull TIMConversationType type, @NonNull String identifier, @NonNull String coverPath,
                                 @NonNull String filePath, @NonNull long duration, @NonNull final TIMValueCallBack<TIMMessage> callBack) {

        //消息的内容是视频消息
        TIMUGCCover cover =  new TIMUGCCover();
        // The dimensions stay 0 x 0 when no cover file exists at coverPath.
        int height = 0;
        int width = 0;

        File coverFile = new File(coverPath);
        if (coverFile.exists()) {
            //只读取封面尺寸，不解码图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills in only the size and returns no
            // bitmap. Example: a 720x1280 cover gives width 720 and height 1280. If decoding
            // fails, BitmapFactory reports -1 for both values.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(coverPath, options);
            height = options.outHeight;
            width = options.outWidth;
        }

        cover.setHeight(height);
        cover.setWidth(width);
        // The cover is always labelled PNG and the video MP4, whatever the files really contain.
        cover.setType("PNG");

        TIMUGCVideo video = new TIMUGCVideo();
        video.setType("MP4");
        // The duration is passed through unchanged, in whatever unit the caller uses.
        video.setDuration(duration);

        TIMUGCElem elem = new TIMUGCElem();
        elem.setCover(cover);
        elem.setVideo(video);
        elem.setCoverPath(coverPath); //封面图片本地文件位置
        elem.setVideoPath(filePath); //录制视频文件位置

        TIMMessage message = new TIMMessage();
        //将elem添加到消息
        if(message.addElement(elem) != 0){
            // The failure is logged at error level, unlike the other senders, and callBack is
            // again never called.
            Log.e(TAG, "addElement failed.");
        }else{
            // The conversation is looked up only after the element has been accepted.
            TIMConversation con = TIMManager.getInstance().getConversation(type, identifier);
            sendMessage(con, message, callBack);
        }



    }

    /**
     * 发送声音文件
     * @param type
     * @param identifier
     * @param filePath
     * @param duration
     * @param callBack
     */
    public static void sendVoice(@NonNull TIMConversationType type, @NonNull String identifier, @NonNull String filePath,
                                 @NonNull long duration, @NonNull final TIMValueCallBack<TIMMessage> callBack){
        TIMMessage msg = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();

        //填写语音的路径
        elem.setPath(filePath);
        // The duration is stored as given, with no check on its value.
        elem.setDuration(duration);  //填写时长
        //将elem添加到消息
        if(msg.addElement(elem) != 0){
            Log.d(TAG, "addElement failed");
        }else {
            TIMConversation timConversation = TIMManager.getInstance().getConversation(
                    type,   //会话类型
                    identifier);  //会话的对方Id
            //发送消息
            sendMessage(timConversation, msg, callBack);
        }

    }

    /**
     * 发送地图位置
     * @param type
     * @param identifier
     * @param latitude
     * @param longitude
     * @param desc
     * @param callBack
     */
    public static void setLocation(@NonNull  TIMConversationType type, @NonNull String identifier, @NonNull double latitude,
                                   @NonNull double longitude, String desc, @NonNull final TIMValueCallBack<TIMMessage> callBack){

        TIMMessage msg = new TIMMessage();
        TIMLocationElem elem = new TIMLocationElem();

        elem.setLatitude(latitude);
        elem.setLongitude(longitude);
        // desc carries no NonNull annotation and is stored as passed.
        elem.setDesc(desc);
        //将 elem 添加到消息
        if(msg.addElement(elem) != 0){
            Log.d(TAG, "addElement failed");
        }else {
            TIMConversation timConversation = TIMManager.getInstance().getConversation(
                    type,   //会话类型
                    identifier);  //会话的对方Id
            //发送消息
            sendMessage(timConversation, msg, callBack);
        }

    }


    /**
     * All senders converge here. The caller's callback is wrapped so that the event bus hears
     * about every outcome after the caller has been told.
     */
    private static void sendMessage(@NonNull TIMConversation conversation, @NonNull final TIMMessage message, @NonNull final TIMValueCallBack<TIMMessage> callBack){
        Log.i(TAG, "发送消息 peer_id:" + conversation.getPeer());
        // Every message sent through this class gets per-message offline push switched on, with
        // the custom title and sound.
        OfflinePushManager.setSingleMsgOfflinePush(message, true);//设置单条消息的推送
        TIMValueCallBack<TIMMessage> innerCallback = new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                // Checks for null even though the parameter is annotated NonNull, so a null
                // callback only skips the forwarding step.
                if(callBack != null){
                    callBack.onError(i, s);
                }
                // On failure the original unsent message is posted, so that listeners can show it
                // in its failed state.
                TMessageEvent.getInstance().onNewMessage(MessageFactory.getMessage(message));//消息发送失败
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                if(callBack != null){
                    callBack.onSuccess(timMessage);
                }
                // On success the SDK-returned message is posted instead of the local one.
                TMessageEvent.getInstance().onNewMessage(MessageFactory.getMessage(timMessage));
            }
        };
        // The send runs asynchronously; results come back only through innerCallback.
        conversation.sendMessage(message, innerCallback);
    }




}
