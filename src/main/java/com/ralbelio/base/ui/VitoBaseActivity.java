package com.ralbelio.base.ui;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbelio.base.R;

/**
 * Activity that hosts the pages: its layout holds the main container (main_container inside
 * fl_main_wrappper), the child container above it (common_child_container) where pages are pushed,
 * a layer for an extra view above both, and the splash on top.
 */
public abstract class VitoBaseActivity extends AppCompatActivity {

    private ImageView mSplashView;
    private LinearLayout mMoreViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_main);
        mSplashView = (ImageView) findViewById(R.id.base_iv_splash);
        mMoreViewLayout = (LinearLayout) findViewById(R.id.base_ll_more_view);
        initActionBar();
    }

    /** The pages draw their own title bar, so the activity's action bar stays hidden. */
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /** Covers the screen with the image on the colour until hideSplash. */
    public void showSplashInfo(@DrawableRes int drawableRes, @ColorInt int bgColor) {
        mSplashView.setImageResource(drawableRes);
        mSplashView.setBackgroundColor(bgColor);
        mSplashView.setVisibility(View.VISIBLE);
    }

    public void hideSplash() {
        mSplashView.setVisibility(View.GONE);
        mSplashView.setImageDrawable(null);
    }

    /** Shows the view above the pages (it takes the touches), replacing any view shown before. */
    public void addMoreView(View view, LinearLayout.LayoutParams params) {
        mMoreViewLayout.removeAllViews();
        mMoreViewLayout.addView(view, params);
        mMoreViewLayout.setVisibility(View.VISIBLE);
    }

    public void removeMoreView() {
        mMoreViewLayout.removeAllViews();
        mMoreViewLayout.setVisibility(View.GONE);
    }

    /** @return whether a view added with addMoreView is showing */
    public boolean isShowExternelView() {
        return mMoreViewLayout.getVisibility() == View.VISIBLE && mMoreViewLayout.getChildCount() > 0;
    }
}
