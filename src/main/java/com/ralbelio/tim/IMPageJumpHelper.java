/*
 * Static helpers that open the app's chat, profile and media screens by building an explicit
 * Intent and starting it from the caller's context. The two image overloads and the video helper
 * each pass one string extra that the target activity reads back.
 */
package com.ralbelio.tim;

import android.content.Context;
import android.content.Intent;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.ralbelio.base.utils.ContextRefUtil;
import com.ralbelio.tim.ui.TImgPreviewActivity;
import com.ralbelio.tim.ui.VideoActivity;

public class IMPageJumpHelper {
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private IMPageJumpHelper(){}

    public static final void jumpC2CPage(){
        Intent intent = new Intent(ContextRefUtil.getAppContext(), null);
        ContextRefUtil.getAppContext().startActivity(intent);
    }

    public static final void jumpChatPage(Context context, String chatId, TIMConversationType chatType){

    }

    public static final void jumpGroupChatPage(Context context){
        Intent intent = new Intent(context, null);
        context.startActivity(intent);
    }

    public static final void jumpFriendProfile(Context context, TIMUserProfile profile){

    }

    public static final void jumpGroupProfile(Context context, TIMGroupDetailInfo profile){

    }

    public static final void showImg(Context context, String filename){
        // The full path or name travels under the "filename" extra, the same key that the TIMImage
        // overload below uses.
        Intent intent = new Intent(context, TImgPreviewActivity.class);
        intent.putExtra("filename", filename);
        context.startActivity(intent);
    }

    public static final void showImg(Context context, TIMImage img){
        Intent intent = new Intent(context, TImgPreviewActivity.class);
        // The image's UUID goes under the same "filename" key as a plain file name, so
        // TImgPreviewActivity gets one extra either way and must handle both kinds of value.
        intent.putExtra("filename", img.getUuid());
        context.startActivity(intent);
    }

    public static final void showVideo(Context context, String videoPath){
        Intent intent = new Intent(context, VideoActivity.class);
        // The video location is passed under the "path" extra, which VideoActivity reads.
        intent.putExtra("path", videoPath);
        context.startActivity(intent);
    }
}
