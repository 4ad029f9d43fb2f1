/*
 * Unlike the RichText library, whose from gives a builder with options such as image click
 * handlers, from here offers no options: into parses the text as HTML with Android's
 * Html.fromHtml, loads each picture with Glide, shrinks it to the view's inner width and sets the
 * text again once it arrives.
 */
package com.zzhoujay.richtext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Stand-in for the RichText library, which no registry here serves: renders an HTML text into a
 * TextView, links clickable. Pictures are loaded with Glide and appear, at most as wide as the
 * view, once they have arrived.
 */
public class RichText {
    private final String mSource;

    private RichText(String source) {
        mSource = source;
    }

    public static RichText from(String source) {
        return new RichText(source);
    }

    public void into(final TextView textView) {
        String html = mSource != null ? mSource : "";
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                final PictureDrawable picture = new PictureDrawable();
                Glide.with(textView.getContext()).asBitmap().load(source).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                        if (maxWidth > 0 && width > maxWidth) {
                            height = height * maxWidth / width;
                            width = maxWidth;
                        }
                        picture.mPicture = new BitmapDrawable(textView.getResources(), resource);
                        picture.mPicture.setBounds(0, 0, width, height);
                        picture.setBounds(0, 0, width, height);
                        textView.setText(textView.getText());
                    }
                });
                return picture;
            }
        };
        Spanned text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        } else {
            text = Html.fromHtml(html, imageGetter, null);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Holds the place of a picture in the text: empty until the picture has loaded. */
    private static final class PictureDrawable extends Drawable {
        Drawable mPicture;

        @Override
        public void draw(Canvas canvas) {
            if (mPicture != null) {
                mPicture.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
