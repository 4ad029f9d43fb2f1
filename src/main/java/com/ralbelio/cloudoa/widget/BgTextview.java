/*
 * Draws a title banner as a filled four-sided shape behind white 16dp text, with 9dp left padding
 * and vertical centring. On each draw the shape is computed from the layout params height and
 * bgWidth, and the layout params width is overwritten. The setTitle overloads replace the text,
 * and optionally the fill colour, then invalidate to redraw.
 */
package com.ralbelio.cloudoa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import com.ralbelio.cloudoa.utils.DensityUtils;

public class BgTextview extends AppCompatTextView {
    private Canvas mCanvas;
    private String contentStr;

    private int bgColor = Color.parseColor("#55A1FF");
    /**
     * Field initialisers run after the super constructor, so getContext is already available here.
     */
    private int bgWidth = DensityUtils.dppx(getContext(), 90);

    public BgTextview(Context context) {
        this(context, null);
    }

    public BgTextview(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BgTextview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setPadding(DensityUtils.dppx(getContext(), 9), 0, 0, 0);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(0xffffffff);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Caches the trimmed initial text; onDraw refills the cache whenever it is empty.
        contentStr = getText().toString().trim();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if (TextUtils.isEmpty(contentStr)) {
            contentStr = getText().toString().trim();
        }

        mCanvas = canvas;

        drawBackground();

        super.onDraw(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The path runs (0,0), (bgWidth+h+20dp, 0), (bgWidth, h+20dp), (0,h), where h is the layout
     * params height. With 1 px per dp, bgWidth 90 and h 40, the points are (0,0), (150,0), (90,60)
     * and (0,40), and the width becomes 90+40+40 = 170.
     */
    private void drawBackground() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(bgColor);
        mPaint.setStyle(Paint.Style.FILL);

        Path mPath = new Path();
        mPath.moveTo(0, 0);
        mPath.lineTo(bgWidth + layoutParams.height + DensityUtils.dppx(getContext(), 20), 0);
        mPath.lineTo(bgWidth, layoutParams.height + DensityUtils.dppx(getContext(), 20));
        mPath.lineTo(0, layoutParams.height);
        mPath.close();
        // The width is written into the params during drawing, so it only affects a later layout
        // pass, not the current draw.
        layoutParams.width = bgWidth + layoutParams.height + DensityUtils.dppx(getContext(), 40);
        mCanvas.drawPath(mPath, mPaint);
    }

    public void setTitle(String title) {
        contentStr = title;
        setText(contentStr);
        invalidate();
    }

    public void setTitle(@StringRes int strId){
        setTitle(getContext().getString(strId));
    }

    /**
     * Takes an already resolved colour value; the resource-id overload below converts through
     * ContextCompat first.
     */
    public void setTitle(String title, int color){
        contentStr = title;
        bgColor = color;
        setText(contentStr);
        invalidate();
    }

    public void setTitle(@StringRes int strId, @ColorRes int colorId){
        setTitle(getContext().getString(strId), ContextCompat.getColor(getContext(), colorId));
    }

}
