/*
 * Provides a scrolling detail page: a fixed title block above a vertical container that subclasses
 * fill in showInfo. Subclasses call settitleInfo, then append sections with addNode and separators
 * with addDivider. removeAllNode strips those sections, TxtInfoLayout rows and dividers so the
 * page can be refilled for another record.
 */
package com.ralbelio.cloudoa.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSinglePage<T> extends ScrollView {

    protected Context mContext;
    protected View contentView;

    protected LinearLayout  mContainerLayout;

    public BaseSinglePage(Context context) {
        this(context, null);
    }

    public BaseSinglePage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSinglePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseSinglePage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initView();
    }

    private void initView() {

        // Requests match-parent size on itself at construction; a parent that adds this view with
        // its own params replaces these.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_single_base, this);
        mContainerLayout = (LinearLayout) contentView.findViewById(R.id.ll_container);
        mContainerLayout.setOrientation(LinearLayout.VERTICAL);
    }
    public abstract void showInfo(T info);

    /**
     * Looks up the four title views on every call and fills them in argument order: main title,
     * number, hr into the admin field, and hint into the create-time field.
     */
    public void settitleInfo(String mainTitle,String NO,String hr,String hint){
        TextView mTitleView= (TextView) contentView.findViewById(R.id.title_name);
        mTitleView.setText(mainTitle);
        TextView mNOTextView= (TextView) contentView.findViewById(R.id.title_NO);
        mNOTextView.setText(NO);
        TextView infoAdminTextView= (TextView) contentView.findViewById(R.id.title_admin);
        infoAdminTextView.setText(hr);
        TextView mCreateTextView= (TextView) contentView.findViewById(R.id.title_create_time);
        mCreateTextView.setText(hint);
    }

    /**
     * Children are appended in argument order at full width and wrapped height. The node joins the
     * container only if it is not already a direct child, so repeat calls extend an existing
     * section. For example, calling with 2 children and then 1 leaves one node holding 3 items.
     */
    public void addNode(BaseNodeView baseNodeView, View... childViews) {

        for (int i = 0; i < childViews.length; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            baseNodeView.addItem(childViews[i], layoutParams);
            baseNodeView.invalidate();
        }

        boolean hasView = false;
        for (int i = 0; i < mContainerLayout.getChildCount(); i++) {
            if (mContainerLayout.getChildAt(i) == baseNodeView) {
                hasView = true;
                break;
            }
        }
        if (!hasView) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mContainerLayout.addView(baseNodeView, layoutParams);
        }
    }

    /**
     * Adds a 0.5dp gray line with 10dp margins above and below, tagged "divider" so that
     * removeAllNode can find it later.
     */
    public View addDivider(){
        View view = new View(mContext);
        view.setTag("divider");
        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = DensityUtils.dppx(mContext, 0.5f);
        layoutParams.topMargin = layoutParams.bottomMargin = DensityUtils.dppx(mContext, 10);
        mContainerLayout.addView(view, layoutParams);
        return view;
    }

    /**
     * Matches are collected first and removed afterwards, because removing by index during the
     * scan would shift later children down and skip the one after each removal. Children of other
     * kinds stay in place.
     */
    public void removeAllNode(){
        List<View> removedViews = new ArrayList<>();
        for (int i=0; i<mContainerLayout.getChildCount(); i++){
            View tempView = mContainerLayout.getChildAt(i);
            if (tempView instanceof BaseNodeView){
                removedViews.add(tempView);
            } else if (TxtInfoLayout.class.isInstance(tempView)){
                removedViews.add(tempView);
            } else if (tempView.getTag() instanceof String){
                if (((String) tempView.getTag()).equals("divider")) {
                    removedViews.add(tempView);
                }
            }

        }

        for (View view : removedViews) {
            mContainerLayout.removeView(view);
        }
    }
}
