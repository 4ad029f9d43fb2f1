/*
 * Builds a table-like block: it inflates a fixed layout into itself, holding a sub header and a
 * horizontal-or-vertical container for columns. Callers then fill it by appending column views,
 * and can read the header, the column count or the container itself. Every constructor ends in
 * init, so both child references exist before any public method can run.
 */
package com.ralbelio.cloudoa.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralbelio.cloudoa.R;

public class ApprovalSubTableLayout extends LinearLayout {

    private ApprovalSubHeader approvalSubHeader;
    private LinearLayout ll_colums;

    public ApprovalSubTableLayout(Context context) {
        this(context, null);
    }

    public ApprovalSubTableLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApprovalSubTableLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ApprovalSubTableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        // With attachToRoot set to true, inflate returns this view itself, so the lookups below
        // search the freshly attached children.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_approval_sub_table,this,true);
        approvalSubHeader = (ApprovalSubHeader) contentView.findViewById(R.id.sub_header);
        ll_colums = (LinearLayout) contentView.findViewById(R.id.ll_colums);
    }

    public ApprovalSubHeader getSubHeader() { return approvalSubHeader; }

    public void addColum(View colum){
        ll_colums.addView(colum);
    }

    public void addColum(View colum, LayoutParams layoutParams){
        ll_colums.addView(colum, layoutParams);
    }

    /**
     * Counts every child of the column container, including views added straight through
     * getColumRootLayout rather than addColum.
     */
    public int getColumCount(){
        return ll_colums.getChildCount();
    }

    public LinearLayout getColumRootLayout(){
        return ll_colums;
    }
}
