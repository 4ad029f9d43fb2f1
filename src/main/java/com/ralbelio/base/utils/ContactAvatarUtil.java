package com.ralbelio.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralbelio.base.widget.AvatarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Fills a contact's {@link AvatarView}. With a picture path the picture is loaded; without one (or
 * when it fails to load) the avatar is a coloured disc with the name's short form on it: a name of
 * one or two characters as it is, a longer Chinese name by its last two characters (王小明 → 小明),
 * any other longer name by its first letter, upper-cased (alice → A). The disc's colour comes from
 * the user id, so one person keeps one colour.
 * <p>
 * Picture paths from the server are relative to the OA host: {@link #attachHost(String)} (at login)
 * sets the host used when a caller passes a path that is not yet a URL.
 */
public final class ContactAvatarUtil {

    private static final int AVATAR_SIZE = 120;
    private static final int[] COLORS = {
            0xFF4A90E2, 0xFF50B7C1, 0xFF7ED321, 0xFFF5A623, 0xFFE86D5A, 0xFF9B59B6, 0xFF3FB37F, 0xFFF08A4B
    };

    private static String sHost;

    private ContactAvatarUtil() {
    }

    public static void attachHost(String host) {
        sHost = host;
    }

    /**
     * The picture's URL: "" for an empty path, the path itself when it already is a URL, otherwise
     * host and path joined with one slash.
     */
    public static String getImgUrl(String host, String imgPath) {
        if (TextUtils.isEmpty(imgPath)) {
            return "";
        }
        if (imgPath.contains("://") || TextUtils.isEmpty(host)) {
            return imgPath;
        }
        boolean hostSlash = host.endsWith("/");
        boolean pathSlash = imgPath.startsWith("/");
        if (hostSlash && pathSlash) {
            return host + imgPath.substring(1);
        }
        if (!hostSlash && !pathSlash) {
            return host + "/" + imgPath;
        }
        return host + imgPath;
    }

    /**
     * A picture without a name: while loading the placeholder shows; an empty URL or a failed load
     * shows the error drawable.
     */
    public static void setAvatar(AvatarView avatarView, String imgUrl, Drawable placeHolder, Drawable error) {
        String url = getImgUrl(sHost, imgUrl);
        if (TextUtils.isEmpty(url)) {
            cancel(avatarView);
            avatarView.setLocalImg(error);
            return;
        }
        load(avatarView, url, placeHolder, error);
    }

    /**
     * A person's avatar: the picture at imgUrl, or the name disc when there is none or it fails to
     * load. defDrawable shows while the picture loads, and stands in for the disc when the name is
     * empty.
     */
    public static void setAvatar(AvatarView avatarView, String userId, String userName, String imgUrl,
                                 Drawable defDrawable) {
        Drawable nameDrawable = TextUtils.isEmpty(userName) ? defDrawable
                : new BitmapDrawable(avatarView.getResources(), createAvatarBitmap(userId, userName));
        String url = getImgUrl(sHost, imgUrl);
        if (TextUtils.isEmpty(url)) {
            cancel(avatarView);
            avatarView.setLocalImg(nameDrawable);
            return;
        }
        load(avatarView, url, defDrawable != null ? defDrawable : nameDrawable, nameDrawable);
    }

    /**
     * The name disc written as a PNG file in the cache folder, for views that load files (the chat
     * title bar). Null when the file cannot be written.
     */
    public static File getShapeDrawable(Context context, String userId, String userName) {
        File dir = new File(context.getCacheDir(), "avatar");
        File file = new File(dir, "avatar_" + Integer.toHexString((userId + "|" + userName).hashCode()) + ".png");
        if (file.exists()) {
            return file;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        Bitmap bitmap = createAvatarBitmap(userId, userName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The short form of a name shown on the disc (see the class comment).
     */
    static String avatarText(String userName) {
        String name = userName == null ? "" : userName.trim();
        if (name.length() <= 2) {
            return name;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fff') {
                return name.substring(name.length() - 2);
            }
        }
        return name.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    private static int avatarColor(String userId, String userName) {
        String key = TextUtils.isEmpty(userId) ? String.valueOf(userName) : userId;
        return COLORS[Math.abs(key.hashCode() % COLORS.length)];
    }

    private static Bitmap createAvatarBitmap(String userId, String userName) {
        Bitmap bitmap = Bitmap.createBitmap(AVATAR_SIZE, AVATAR_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(avatarColor(userId, userName));
        canvas.drawCircle(AVATAR_SIZE / 2f, AVATAR_SIZE / 2f, AVATAR_SIZE / 2f, paint);

        String text = avatarText(userName);
        paint.setColor(0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(text.length() > 1 ? AVATAR_SIZE / 3f : AVATAR_SIZE / 2f);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = AVATAR_SIZE / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, AVATAR_SIZE / 2f, baseline, paint);
        return bitmap;
    }

    private static void load(AvatarView avatarView, String url, Drawable placeHolder, Drawable error) {
        Glide.with(avatarView.getContext())
                .load(url)
                .apply(new RequestOptions().placeholder(placeHolder).error(error))
                .into(new AvatarTarget(avatarView));
    }

    /**
     * Stops a load still running for this view, so it cannot replace what is set now (rows are
     * recycled).
     */
    private static void cancel(AvatarView avatarView) {
        Glide.with(avatarView.getContext()).clear(new AvatarTarget(avatarView));
    }

    private static final class AvatarTarget extends CustomViewTarget<AvatarView, Drawable> {

        AvatarTarget(AvatarView view) {
            super(view);
        }

        @Override
        protected void onResourceLoading(@Nullable Drawable placeholder) {
            view.setLocalImg(placeholder);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            view.setLocalImg(errorDrawable);
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            view.setLocalImg(resource);
        }

        @Override
        protected void onResourceCleared(@Nullable Drawable placeholder) {
            view.setLocalImg(placeholder);
        }
    }
}
