/*
 * Message tab that sets up a vertical RecyclerView with a divider and listens for local broadcasts
 * that name lifecycle events. A receiver registered in onAttach reacts to intents whose action
 * equals UUID and reads the event name from the EXTRA_LIFE extra. It is removed in onDetach
 * through the same LocalBroadcastManager. Senders must use these two constants, because the action
 * is random for each process.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.tim.utils.DensityUtil;

public class ConversationFragment extends BaseFragment {

    private RecyclerView recyclerView;

    public final static String EXTRA_LIFE = "extra_life_circle";
    /**
     * Generated once when the class loads, so the action string differs on every app run and can
     * only be matched through this constant.
     */
    public final static String UUID = java.util.UUID.randomUUID().toString();
    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The value "onPause" calls this fragment's onPause directly, and "onResume" does
                // nothing; any other value is ignored.
                if (intent.getAction().equals(UUID)) {
                    String lifeCircle = intent.getStringExtra(EXTRA_LIFE);
                    switch (lifeCircle) {
                        case "onPause":
                            onPause();
                            break;
                        case "onResume":
                            break;
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UUID);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setWindowBackgound(android.R.color.white);
    }

    @Override
    public boolean onBackPressed() {
        // False leaves the back press to the hosting activity.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the base fragment's swipe-back gesture for this tab.
        setSwipeBackEnable(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (broadcastReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_fg_conversation, null);
    }

    @Override
    public void findViews() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.conversation_list);
    }

    @Override
    public void initHeader() {
        header.onlyShowTitle(9);
        header.setTitle("消息");
        header.setTitleSize(18, true);
    }

    @Override
    public void initContent() {
        // The divider is 1 dp, converted to pixels, drawn in the shared divider color between
        // vertical items.
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtil.dip2px(1), ContextCompat.getColor(mContext, R.color.common_divider_color));
        recyclerView.addItemDecoration(divider);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void setListener() {
    }

    @Override
    public void refreashPage() {

    }
}
