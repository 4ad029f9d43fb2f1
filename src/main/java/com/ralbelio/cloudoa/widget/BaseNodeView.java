/*
 * Forms one titled section of a detail page: it inflates a banner-style BgTextview title and an
 * item container into itself. Title setters are forwarded to the banner, and added children go
 * into the item container. BaseSinglePage's addNode fills these sections and attaches them to its
 * page.
 */
package com.ralbelio.cloudoa.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralbelio.cloudoa.R;

public class BaseNodeView extends LinearLayout {

    private static final String TAG = BaseNodeView.class.getSimpleName();

    private View contentView;
    private Context mContext;
    private BgTextview bgTextView;
    private LinearLayout mItemParentLayout;

    public BaseNodeView(Context context) {
        this(context, null);
    }

    public BaseNodeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseNodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseNodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_node_base, this);
        bgTextView = (BgTextview) contentView.findViewById(R.id.content_title);
        mItemParentLayout = (LinearLayout) contentView.findViewById(R.id.item_parent);
        // The tag is the string "BaseNodeView", the simple class name.
        setTag(TAG);
    }

    public void setTitle(String title){
        bgTextView.setTitle(title);
    }

    public void setTitle(@StringRes int strResId){
        bgTextView.setTitle(strResId);
    }

    /**
     * This overload resolves the colour resource to a colour value before passing it on, whereas
     * the resource-id overload below lets BgTextview resolve both ids.
     */
    public void setTitle(String title, @ColorRes int colorId){
        bgTextView.setTitle(title, ContextCompat.getColor(mContext, colorId));
    }

    public void setTitle(@StringRes int strResId, @ColorRes int colorId){
        bgTextView.setTitle(strResId, colorId);
    }

    public void addItem(View child) {
        // Children go into the inner item container, below the title, not directly into this
        // LinearLayout.
        mItemParentLayout.addView(child);
    }

    public void addItem(View child, LayoutParams layoutParams ){
        mItemParentLayout.addView(child, layoutParams);
    }
}
