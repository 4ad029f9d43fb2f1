package com.umeng.socialize.shareboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Part of the stand-in for the Umeng share SDK, which no registry here serves (not an SDK class):
 * the share board that ShareAction.open shows, a plain dialog listing the platforms. Picking one
 * hands it to the listener, if there is one.
 */
public final class ShareBoard {

    private ShareBoard() {
    }

    public static AlertDialog show(Activity activity, final SHARE_MEDIA[] platforms, ShareBoardConfig config,
                                   final ShareBoardlistener listener) {
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].name();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onclick(new SnsPlatform(platforms[which]), platforms[which]);
                        }
                    }
                });
        if (config == null || config.titleVisible) {
            builder.setTitle("分享到");
        }
        if (config == null || config.cancelButtonVisible) {
            builder.setNegativeButton("取消", null);
        }
        return builder.show();
    }
}
