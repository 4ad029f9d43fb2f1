/*
 * A horizontal row pairing a title TextView with a content TextView, both taken from the inflated
 * layout_txt_info layout. Callers set both texts through the setTitleAndContent overloads. Each
 * overload delegates to the next shorter one and then applies one more style, so colour and sizes
 * are always applied after the text is set. setSeparete switches the row to a two-column look,
 * title on the left and content on the right, and returns the params it applied.
 */
package com.ralbelio.cloudoa.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.cloudoa.R;

public class TxtInfoLayout extends LinearLayout {
    private static final String TAG = TxtInfoLayout.class.getSimpleName();

    private Context mContext;

    private TextView mLeftTitle;
    private TextView mRightContent;
    public TxtInfoLayout(Context context) {
        this(context, null);
    }

    public TxtInfoLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here, so every construction path inflates the
     * child views once.
     */
    public TxtInfoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TxtInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;

        initView();
    }

    private void initView(){
        // Inflating with this view as root attaches the layout's children to it, which is why the
        // lookups below can find them.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_txt_info, this);

        mLeftTitle = (TextView)contentView.findViewById(R.id.tv_title);
        mRightContent = (TextView)contentView.findViewById(R.id.tv_content);

        setOrientation(HORIZONTAL);
        // Tagged with the simple class name, "TxtInfoLayout", so code holding a parent can find
        // these rows by tag.
        setTag(TAG);
    }

    public void setTitleAndContent(String title, String content){
        String titleTxt = title;
        // two-character titles are padded so they line up with four-character ones
        if(title.length() == 2){
            // For example, "姓名" becomes the first character, eight spaces, the second character
            // and a colon. A null title throws a NullPointerException on length() above.
            StringBuilder builder = new StringBuilder();
            builder.append(title.substring(0,1))
                    .append("  ")
                    .append("  ")
                    .append("  ")
                    .append("  ")
                    .append(title.subSequence(1, title.length()))
                    .append(":");
            titleTxt = builder.toString();
        }else{
            // Titles of any other length, including empty, just get a trailing colon, so "发放日期"
            // becomes "发放日期:".
            StringBuilder builder = new StringBuilder(title);
            builder.append(":");
            titleTxt = builder.toString();

        }

        mLeftTitle.setText(titleTxt);

        mRightContent.setText(content);
    }


    public void setTitleAndContent(String title, String content, @ColorInt int contentColor){
        setTitleAndContent(title, content);
        mRightContent.setTextColor(contentColor);
    }

    public void setTitleAndContent(String title, String content, @ColorInt int contentColor, float contentSP){
        setTitleAndContent(title, content, contentColor);

        // contentSP is read in scaled pixels, so it follows the user's font-size setting.
        mRightContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSP);
    }


    public void setTitleAndContent(String title, String content, @ColorInt int contentColor, float contentSP, float titleSP){
        setTitleAndContent(title, content, contentColor, contentSP);

        mLeftTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSP);
    }





    /**
     * 左右分离对齐
     */
    public LinearLayout.LayoutParams setSeparete(){
        LinearLayout.LayoutParams lparams;
        LinearLayout.LayoutParams rparams;
        // Width 0 with weight 1 on both children gives each one half of the row. Gravity then
        // pushes the title to the left edge and the content to the right.
        lparams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lparams.weight = 1;
        mLeftTitle.setLayoutParams(lparams);
        mLeftTitle.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);

        rparams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rparams.weight = 1;
        mRightContent.setGravity(Gravity.CENTER_VERTICAL| Gravity.RIGHT);
        mRightContent.setLayoutParams(rparams);

        LinearLayout.LayoutParams allparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Padding is cleared so the two halves reach the row's edges.
        this.setPadding(0, 0, 0, 0);
        this.setLayoutParams(allparams);
        this.setOrientation(LinearLayout.HORIZONTAL);

        this.invalidate();
        // Returns the same params object that was set on this view, so a caller can copy it when
        // adding the row to a parent.
        return allparams;
    }

    public void setContentStyle(int txtSize, int color){
        // Without a unit argument, setTextSize treats txtSize as scaled pixels.
        mRightContent.setTextSize(txtSize);
        mRightContent.setTextColor(color);
    }

    public void setContentStyle(@ColorInt int color){
        mRightContent.setTextColor(color);
    }

    public void setTitleStyle(int txtSize, int color){
        mLeftTitle.setTextSize(txtSize);
        mLeftTitle.setTextColor(color);
    }

    public void setTitleStyle(@ColorInt int color){
        mLeftTitle.setTextColor(color);
    }
}
