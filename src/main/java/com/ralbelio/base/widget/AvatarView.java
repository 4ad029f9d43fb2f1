/*
 * Puts a CircleImageView and a TextView into this LinearLayout in the constructor, and the public
 * setters forward to one child or the other. The picture is square at baserest_avatar_size, and it
 * has a ring whose width and colour come from resources. titleParams picks the title's gap from
 * the current orientation: setOrientation must run before titleParams is called, and
 * setViewOrientation must set the title's params again after any change of orientation.
 */
package com.ralbelio.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.base.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A round avatar picture with an optional title (usually the person's name). The title sits below
 * the picture, or beside it after setViewOrientation(LinearLayout.HORIZONTAL), and is hidden while
 * empty. {@link com.ralbelio.base.utils.ContactAvatarUtil} fills the picture from a URL or the name.
 */
public class AvatarView extends LinearLayout {

    private CircleImageView mImageView;
    private TextView mTitleView;

    public AvatarView(Context context) {
        this(context, null);
    }

    /**
     * Both shorter constructors lead to the three-argument one, so all of the child setup is done
     * in one place.
     */
    public AvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This must come before titleParams at the end of the constructor, because titleParams
        // reads the orientation to place its gap.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        int size = getResources().getDimensionPixelSize(R.dimen.baserest_avatar_size);
        mImageView = new CircleImageView(context);
        mImageView.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.baserest_avatar_border));
        mImageView.setBorderColor(ContextCompat.getColor(context, R.color.baserest_avatar_border));
        addView(mImageView, new LayoutParams(size, size));

        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setTextColor(ContextCompat.getColor(context, R.color.baserest_avatar_title));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The title starts hidden, so a view that is never given a title shows only the picture.
        mTitleView.setVisibility(View.GONE);
        addView(mTitleView, titleParams());
    }

    /**
     * With a gap of 8 px, a vertical layout gets topMargin 8; any other orientation gets
     * leftMargin 8. New params are built each time, so no margin is left over from the other
     * orientation.
     */
    private LayoutParams titleParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int gap = getResources().getDimensionPixelSize(R.dimen.baserest_avatar_title_gap);
        if (getOrientation() == VERTICAL) {
            params.topMargin = gap;
        } else {
            params.leftMargin = gap;
        }
        return params;
    }

    public void setLocalImg(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setLocalImg(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
        // Both null and "" hide the title, so it takes no space under the picture.
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * Size in sp.
     */
    public void setTitleTextSize(int size) {
        // Sp units scale with the user's font size setting, as the constructor's default of 12
        // does.
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTitleTxtColor(int color) {
        mTitleView.setTextColor(color);
    }

    /**
     * LinearLayout.HORIZONTAL (0) puts the title beside the picture, VERTICAL (1) below it.
     */
    public void setViewOrientation(int orientation) {
        setOrientation(orientation);
        // The title's margin was fixed for the old orientation, so it has to be worked out again
        // here.
        mTitleView.setLayoutParams(titleParams());
    }

    /**
     * Width in pixels of the ring around the picture; 0 removes it.
     */
    public void setImgBorderWidth(int width) {
        mImageView.setBorderWidth(width);
    }
}
