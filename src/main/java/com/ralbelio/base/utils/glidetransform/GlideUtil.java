package com.ralbelio.base.utils.glidetransform;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;

/**
 * TEMPORARY in branch base-core (only what CustomeHeader needs), so that CustomeHeader and
 * BaseFragment build here; the base-rest branch writes the real class, which replaces this one when
 * the branches are merged.
 */
public final class GlideUtil {

    private GlideUtil() {
    }

    public static void load(Context context, Serializable model, Drawable placeHolder, ImageView imageView) {
        Glide.with(context).load(model).apply(RequestOptions.placeholderOf(placeHolder)).into(imageView);
    }
}
