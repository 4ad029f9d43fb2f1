/*
 * Draws a single dashed vertical line down the horizontal centre of the view, using a paint
 * configured once in the constructor and reused on every draw.
 */
package com.ralbelio.cloudoa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralbelio.cloudoa.R;

/**
 * 虚线
 */
public class DashLineView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.common_main_color));
        mPaint.setStrokeWidth(3);
        // Intervals of 5 on and 5 off in pixels with phase 0, so each dash starts right at the top
        // edge.
        mPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 关闭硬件加速

        int centreY = getHeight() / 2;//获取View宽高
        int centreX = getWidth() / 2;
        // Integer division places the line: a width of 11 gives x = 5, drawn from y = 0 to the
        // full height.
        canvas.drawLine(centreX, 0, centreX, getHeight(), mPaint);//垂直
    }
}
