/*
 * Stand-in for the FlycoBanner library (com.flyco.banner), which no registry here serves: a page
 * transition where the leaving page fades and shrinks into the background. Written from the app's
 * callers.
 */
package com.flyco.banner.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            // the page moving to the left slides normally
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // the page on the right fades out and shrinks, held in place against the scroll
            page.setAlpha(1f - position);
            page.setTranslationX(width * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
