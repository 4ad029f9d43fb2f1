/*
 * Base for chat screens. It reads the peer name and id from the arguments on attach, inflates the
 * chat layout, wires the input bar, and sends typed text to that peer, as a C2C conversation by
 * default. Subclasses must implement setReadMessage, which onDestroyView calls before stopping
 * media playback. The input bar is attached in findViews and released and detached in onDetach, so
 * its use spans from view creation to detach.
 */
package com.ralbelio.cloudoa.fragments.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.widget.InputBar;
import com.ralbelio.tim.TChatManager;
import com.ralbelio.tim.utils.MediaUtil;

/**
 * 聊天界面基类
 */

public abstract class TBaseChatFragment extends BaseFragment implements InputBar.OnSendInfoListener {

    /**
     * Argument keys; onAttach reads the same literal strings, so keys and literals must change
     * together.
     */
    protected static final String EXTRA_ID = "peerIdentifier";
    protected static final String EXTRA_NAME = "name";
    public static final int MSG_COUNT = 15;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected TextView newMsgScrollBtn;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected boolean isLoading;
    protected boolean isAccurateMove;
    protected boolean smoothMove;
    protected InputBar inputBar;
    protected BottomSheetBehavior behavior;
    protected String peerIdentifier = "";  //会话对象id
    protected String peerName = ""; //会话对象用户名称
    /**
     * Conversation type passed to sendText; it starts as one-to-one and subclasses can reassign
     * it.
     */
    protected TIMConversationType type = TIMConversationType.C2C;//会话类型
    protected boolean canLoadMore = true;//是否加载更多
    protected boolean showLastItemTopPartContent = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments the peer fields keep their empty defaults. If a key is absent,
        // Bundle.getString returns null and that null replaces the default.
        Bundle bundle = getArguments();
        if (bundle != null) {
            peerName = bundle.getString("name");
            peerIdentifier = bundle.getString("peerIdentifier");
        }
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_chat,null);
    }

    @Override
    public void findViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        newMsgScrollBtn = (TextView) contentView.findViewById(R.id.tv_unread_msg);
        newMsgScrollBtn.setVisibility(View.GONE);
        inputBar = (InputBar) contentView.findViewById(R.id.input_bar);
        inputBar.attach(this);
        View bottomSheet = contentView.findViewById(R.id.design_bottom_sheet);
        // The bottom sheet starts hidden and is toggled by taps on the input bar.
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void initHeader() {
        header.setTitle("聊天界面");
    }

    @Override
    public void initContent() {
        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void setListener() {
        // Touching the message list resets the input bar; returning false leaves the touch to the
        // list, so it still scrolls.
        recyclerView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputBar.reset();
                return false;
            }
        });
        inputBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheet(behavior);
            }
        });
        inputBar.registerListener(this);

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 展开图标布局
     * @param behavior
     */
    private void showBottomSheet(@NonNull BottomSheetBehavior behavior) {
        // Hidden becomes collapsed; any other state, such as collapsed, expanded or dragging,
        // becomes hidden.
        int state = behavior.getState();
        if(state == BottomSheetBehavior.STATE_HIDDEN){
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * 发送文字
     */
    @Override
    public void sendText(Editable editable){
        // Errors are shown as a toast with code and message. Success only logs the conversation
        // peer, so nothing in the list changes here.
        TChatManager.senText(type, peerIdentifier, editable, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                ToastShow.toastShort("code:" + i+" "+ s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                TIMConversation conversation = timMessage.getConversation();
                String peer = conversation.getPeer();
                Log.e("消息发送成功=======peer=====",peer);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the bar before detaching it, undoing the attach made in findViews.
        inputBar.realse();
        inputBar.detach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the conversation read and stops any playback from MediaUtil when the chat view is
        // destroyed.
        setReadMessage();
        MediaUtil.getInstance().stop();
    }

    /**
     * Called once from each onDestroyView, after the superclass teardown.
     */
    protected abstract void setReadMessage();

}
