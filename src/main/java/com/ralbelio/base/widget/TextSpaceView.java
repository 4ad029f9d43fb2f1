package com.ralbelio.base.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TEMPORARY in branch base-core, so that CustomeHeader and BaseFragment build here; the base-rest
 * branch writes the real class, which replaces this one when the branches are merged.
 */
public class TextSpaceView extends TextView {

    public TextSpaceView(Context context) {
        super(context);
    }

    public TextSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpacing(float spacing) {
        if (Build.VERSION.SDK_INT >= 21) {
            setLetterSpacing(spacing);
        }
    }
}
