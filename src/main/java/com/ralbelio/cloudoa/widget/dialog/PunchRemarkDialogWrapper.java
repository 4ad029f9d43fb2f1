/*
 * Builds and shows a MaterialDialog with a punch record's time, address, optional remark and
 * photo, closed by its close view. All views come from one inflated layout. The text fields are
 * filled and Glide loads the photo. The dialog is then built around that view, given a
 * transparent, undimmed window and shown.
 */
package com.ralbelio.cloudoa.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.cloudoa.R;

public class PunchRemarkDialogWrapper {
    public PunchRemarkDialogWrapper() {
    }

    public static final void show(@NonNull Context context, String time, String address, @Nullable String remark, @NonNull String imgUrl) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_punch_remark, null);
        final TextView tv_time = dialogView.findViewById(R.id.tv_time);
        TextView tv_address = dialogView.findViewById(R.id.tv_address);
        final TextView tv_remark = dialogView.findViewById(R.id.tv_remark);
        ImageView img_photo = dialogView.findViewById(R.id.img_photo);

        View tv_close = dialogView.findViewById(R.id.tv_close);


        tv_time.setText(time);
        tv_address.setText(address);

        // A null or empty remark leaves the remark view with whatever text the layout defines.
        if (!TextUtils.isEmpty(remark)) {
            tv_remark.setText(remark);
        }

        // centerCrop makes Glide scale the photo to fill the image view, keeping its aspect ratio
        // and cropping the overflow.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop();

        Glide.with(context)
                .load(imgUrl)
                .apply(requestOptions)
                .into(img_photo);

        final MaterialDialog materialDialog = DialogUtil.buildCustomeViewDialog(context, dialogView, false);
        // The close view needs the dialog instance, so its listener is attached only after the
        // dialog is built.
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDialog.dismiss();
            }
        });
        // A transparent background lets the layout's own shape show, and a dim amount of 0 keeps
        // the screen behind from being darkened.
        materialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        materialDialog.getWindow().setDimAmount(0f);
        materialDialog.show();
    }
}
