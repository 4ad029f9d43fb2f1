/*
 * Shows three warehouse sections, each tied to a URL constant from Comments, and keeps one web
 * fragment in fl_web that loads the selected section's URL. Clicks and initContent all go through
 * setNavigation, which highlights the new section's label and indicator, dims the previous one,
 * and swaps in a new EntrepotWebFragment. currentShow is the only state shared between these
 * calls. The web fragment is added through the activity's fragment manager, so onDestroy removes
 * it there explicitly.
 */
package com.ralbelio.cloudoa.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.utils.Comments;

public class StoreManagementFragment extends BaseFragment {

    private LinearLayout ll_kucun;
    private LinearLayout ll_ruku;
    private LinearLayout ll_chuku;

    private TextView tv_text1;
    private TextView tv_text2;
    private TextView tv_text3;

    private View v1;
    private View v2;
    private View v3;
    private FrameLayout fl_web;
    /**
     * Index of the highlighted section, 1 to 3. The starting 0 means nothing is shown yet, so the
     * first setNavigation(1) passes the early-return check and the reset switch matches no case.
     */
    private int currentShow = 0;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_store_management, null);
    }

    @Override
    public void findViews() {
        ll_kucun = (LinearLayout) contentView.findViewById(R.id.ll_kucun);
        ll_ruku = (LinearLayout) contentView.findViewById(R.id.ll_ruku);
        ll_chuku = (LinearLayout) contentView.findViewById(R.id.ll_chuku);

        tv_text1 = (TextView) contentView.findViewById(R.id.tv_text1);
        tv_text2 = (TextView) contentView.findViewById(R.id.tv_text2);
        tv_text3 = (TextView) contentView.findViewById(R.id.tv_text3);

        v1 = contentView.findViewById(R.id.v1);
        v2 = contentView.findViewById(R.id.v2);
        v3 = contentView.findViewById(R.id.v3);
        fl_web = (FrameLayout) contentView.findViewById(R.id.fl_web);
    }

    @Override
    public void initHeader() {
        header.setTitle("仓储管理");
    }

    @Override
    public void initContent() {
        // Opens the first section on entry, using the label and indicator views assigned in
        // findViews.
        setNavigation(1);
    }

    @Override
    public void setListener() {
        // Each section only calls setNavigation with its index, so clicking the section already
        // selected is ignored there.
        ll_kucun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNavigation(1);
            }
        });

        ll_ruku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNavigation(2);
            }
        });

        ll_chuku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNavigation(3);
            }
        });
    }

    /**
     * Switches the visible section to i. For example, moving from 1 to 3 gives tv_text3 the main
     * colour, shows v3 and picks OUTSTORAGE. It then returns tv_text1 to txt_color2, hides v1 and
     * replaces the web fragment with one built for the new URL.
     */
    private  void setNavigation(int i){
        // Reselecting the current section stops here, so the web page is not rebuilt and reloaded.
        if (currentShow == i) {
            return;
        }
        String url = "";
        switch (i){
            case 1:
                tv_text1.setTextColor(ContextCompat.getColor(mContext,R.color.common_main_color));
                v1.setVisibility(View.VISIBLE);

                url = Comments.STORAGE;
                break;
            case 2:
                tv_text2.setTextColor(ContextCompat.getColor(mContext,R.color.common_main_color));
                v2.setVisibility(View.VISIBLE);

                url = Comments.ENTERSTORAGE;
                break;
            case 3:
                tv_text3.setTextColor(ContextCompat.getColor(mContext,R.color.common_main_color));
                v3.setVisibility(View.VISIBLE);
                url = Comments.OUTSTORAGE;
                break;
        }

        // currentShow still holds the previous index here, so this switch dims the section being
        // left.
        switch (currentShow){
            case 1:
                tv_text1.setTextColor(ContextCompat.getColor(mContext,R.color.txt_color2));
                v1.setVisibility(View.GONE);
                break;
            case 2:
                tv_text2.setTextColor(ContextCompat.getColor(mContext,R.color.txt_color2));
                v2.setVisibility(View.GONE);
                break;
            case 3:
                tv_text3.setTextColor(ContextCompat.getColor(mContext,R.color.txt_color2));
                v3.setVisibility(View.GONE);
                break;
        }

        // A new web fragment is created on every switch, and the URL reaches it only through the
        // "WholeUrl" argument.
        Fragment webFragment = FragmentFactory.getInstance().createFragment(com.ralbelio.cloudoa.fragments.EntrepotWebFragment.class);
        Bundle bun = new Bundle();
        bun.putString("WholeUrl", url);
        webFragment.setArguments(bun);
        // This is the activity's fragment manager rather than a child manager, so the hosted
        // fragment is owned by the activity.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fl_web);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Removing whatever occupies fl_web in the same transaction keeps only one web fragment in
        // the container.
        if(fragment != null)
            transaction.remove(fragment);

        // commitAllowingStateLoss lets the switch proceed even after the activity state is saved,
        // though that change may then not be restored.
        transaction.add(R.id.fl_web, webFragment).commitAllowingStateLoss();
        // Updated last so both switches above saw the old value.
        currentShow = i;
    }

    @Override
    public void onDestroy() {

        // The web fragment belongs to the activity's manager, so without this removal it would
        // stay attached to fl_web after this fragment is gone.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fl_web);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(fragment != null)
            transaction.remove(fragment);
        transaction.commitAllowingStateLoss();

        // Clears any views left in the container before the base class tears down.
        fl_web.removeAllViews();
        super.onDestroy();
    }
}
