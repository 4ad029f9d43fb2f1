package com.ralbelio.base.utils.glidetransform;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads a picture (a URL or a File) into an ImageView with Glide. The placeholder shows while it
 * loads and stays when the load fails (an empty URL fails).
 */
public final class GlideUtil {

    private GlideUtil() {
    }

    public static void load(Context context, Object model, Drawable placeHolder, ImageView imageView) {
        Glide.with(context)
                .load(model)
                .apply(new RequestOptions().placeholder(placeHolder).error(placeHolder))
                .into(imageView);
    }
}
