/*
 * Adds nothing to ScrollView: its three constructors pass their arguments straight to the matching
 * super constructors, so it behaves as a plain ScrollView.
 */
package com.ralbelio.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling container of the home page.
 */
public class VitoOnChangeScrollView extends ScrollView {

    public VitoOnChangeScrollView(Context context) {
        super(context);
    }

    public VitoOnChangeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VitoOnChangeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
