/*
 * Shows a three-page guide banner and hands control back to the host through a local broadcast.
 * Skipping or reaching the end of the countdown sends a main_execute broadcast with TYPE
 * showLoginPage and sets shouldChanged. onResume repeats that broadcast whenever the flag is set.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;

import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.transform.DepthTransformer;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.widget.banner.SimpleGuideBanner;
import com.ralbelio.cloudoa.R;

import java.util.ArrayList;

public class GuideFragment extends BaseFragment  {

    /**
     * Set once the login page has been requested; onResume resends the request while it is true,
     * and nothing here resets it.
     */
    boolean shouldChanged = false;

    SimpleGuideBanner sgb;

    /**
     * Drawable ids in display order, one per guide page.
     */
    public static ArrayList<Integer> getUserGuides() {
        ArrayList<Integer> guides = new ArrayList<>();
        guides.add(R.drawable.yindaoye1);
        guides.add(R.drawable.yindaoye2);
        guides.add(R.drawable.yindaoye3);
        return guides;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAddToCurrentFragment(false);
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_guide, null);
    }

    @Override
    public void findViews() {
        sgb = (SimpleGuideBanner) contentView.findViewById(R.id.sgb);

    }

    @Override
    public void initHeader() {
        header.setVisibility(View.GONE);
    }

    @Override
    public void initContent() {
        setWindowBackgound();
        contentView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.common_bg_color));

        // Both indicator colours are transparent, so the page dots take up space but are not
        // visible.
        sgb
                .setIndicatorWidth(6)
                .setIndicatorHeight(6)
                .setIndicatorGap(12)
                .setIndicatorCornerRadius(3.5f)
                .setSelectAnimClass(ZoomInEnter.class)
                .setTransformerClass(DepthTransformer.class)
                .barPadding(0, 10, 0, 10)
                .setIndicatorUnselectColor(ContextCompat.getColor(mContext, android.R.color.transparent))
                .setIndicatorSelectColor(ContextCompat.getColor(mContext, android.R.color.transparent))
                .setSource(getUserGuides())
                .startScroll();

        // The skip button and the end of the countdown lead to the same request.
        sgb.setOnJumpClickL(new SimpleGuideBanner.OnJumpClickL() {
            @Override
            public void onJumpClick() {
                startMainActivity();
            }

            @Override
            public void onCountDownEnd() {
                startMainActivity();
            }
        });
    }





    @Override
    public void setListener() {

    }

    /**
     * Synchronized on the fragment, so only one call runs at a time; sendBroadcastSync delivers to
     * the receivers before the flag is set.
     */
    private synchronized void startMainActivity() {
        Intent i = new Intent("main_execute");
        i.putExtra("TYPE", "showLoginPage");
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(i);
        shouldChanged = true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldChanged) {
            startMainActivity();
        }
    }
}
