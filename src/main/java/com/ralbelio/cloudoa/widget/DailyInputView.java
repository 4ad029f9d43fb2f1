/*
 * A vertical LinearLayout that inflates a title label and a text input into itself, so screens can
 * set the title and read back both the title and whatever the user typed.
 */
package com.ralbelio.cloudoa.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.utils.DeviceConfig;
import com.ralbelio.cloudoa.R;

/**
 * 填写日志控件
 */

public class DailyInputView extends LinearLayout {

    private View contentView;
    private TextView mTitle;
    private EditText mInputLayout;
    private Context mContext;

    public DailyInputView(Context context) {
        this(context, null);
    }

    public DailyInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain into this one, while the API 21 constructor
     * below calls intView itself, so every path ends with the child views inflated.
     */
    public DailyInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        intView();
    }

    @TargetApi(21)
    public DailyInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        intView();
    }

    private void intView() {
        // Inflating with this as root attaches the layout's views directly as children; the
        // inflater is built from DeviceConfig.context, not the constructor's context.
        contentView = LayoutInflater.from(DeviceConfig.context).inflate(R.layout.layout_widget_daily_input, this);
        mTitle = (TextView) contentView.findViewById(R.id.tv_tile);
        mInputLayout = (EditText) contentView.findViewById(R.id.ed_input);
        this.setOrientation(VERTICAL);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Takes a string resource id, which the TextView resolves itself.
     */
    public void setTitle(@StringRes int titleId) {
        mTitle.setText(titleId);
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    /**
     * Reads the current text at call time, so an untouched field yields an empty string.
     */
    public String getInputContent(){
        return mInputLayout.getText().toString();
    }

}
