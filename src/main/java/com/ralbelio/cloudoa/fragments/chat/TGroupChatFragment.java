/*
 * Shows one group conversation as a scrolling message list, pages older local history into it, and
 * appends live messages from the shared message event source. History arrives through
 * getHistoryMsgList in pages of 15: the first page is reversed and appended, and later pages are
 * prepended. firstTimMessage marks the oldest loaded message and is the cursor for the next
 * request. msgList is the adapter's own backing list, so every change to it is followed by the
 * matching notify call. scrollToBottom, the onScrolled listener and accurateMove2oBottomItemView
 * pass a pending bottom alignment between them through the isAccurateMove and smoothMove flags, so
 * alignment can finish after a scroll completes.
 */
package com.ralbelio.cloudoa.fragments.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.fragments.GroupSettingFragment;
import com.ralbelio.cloudoa.widget.InputBar;
import com.ralbelio.tim.TChatManager;
import com.ralbelio.tim.TConversationManager;
import com.ralbelio.tim.adapter.TC2ChatAdapter;
import com.ralbelio.tim.event.TMessageEvent;
import com.ralbelio.tim.model.msg.Message;
import com.ralbelio.tim.model.msg.MessageFactory;
import com.ralbelio.tim.utils.MediaUtil;
import com.ralbelio.tim.vh.TChatViewholder;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TGroupChatFragment extends TBaseChatFragment implements TMessageEvent.MessageListener {

    /**
     * Created in initContent; the broadcast receiver and the message callbacks all use it, so they
     * depend on initContent having run first.
     */
    private TC2ChatAdapter tc2ChatAdapter;
    /**
     * Oldest message first, newest last; the adapter reads this same list, so any change here must
     * be followed by a notify call on tc2ChatAdapter.
     */
    private List<Message> msgList = new LinkedList<>();
    /**
     * Paging cursor: null means the next load is the first page and starts from an empty list;
     * otherwise it holds the oldest message loaded so far.
     */
    private TIMMessage firstTimMessage;
    private BroadcastReceiver mBroadcastReceiver =null;



    /**
     * Pushes a new group chat onto the back stack inside R.id.common_child_container, passing the
     * group id and display name as the arguments "peerIdentifier" and "name".
     */
    public static final void show(@NonNull BaseFragment baseFragment, @NonNull String identifier, @NonNull String name){
        Bundle bundle =new Bundle();
        bundle.putString("peerIdentifier",identifier);
        bundle.putString("name",name);
        TGroupChatFragment tGroupChatFragment =new TGroupChatFragment();
        tGroupChatFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = baseFragment.getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in,R.anim.fade_out,R.anim.pop_in,R.anim.pop_out);
        fragmentTransaction
                .add(R.id.common_child_container,tGroupChatFragment)
                .addToBackStack(TGroupChatFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Marks this chat as a group conversation; setReadMessage later looks up the conversation
        // with this type.
        type=TIMConversationType.Group;

        // 注册广播接收器
         mBroadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only EMPTY_CHAT_LOGS is handled: the loaded messages are dropped and the whole
                // list is redrawn. The paging cursor is left as it was.
                if (intent.getAction().equals("EMPTY_CHAT_LOGS")){
                    msgList.clear();
                    tc2ChatAdapter.notifyDataSetChanged();

                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("EMPTY_CHAT_LOGS");
        // The broadcast is local to this app process. It is unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver,intentFilter);


    }


    @Override
    public void findViews() {
        super.findViews();
        // Hides the pull-to-refresh spinner so the first load does not start out showing it.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void initHeader() {

        header.setTitle("群聊："+peerName);

        header.mRightImage.setVisibility(View.VISIBLE);
        header.mRightImage.setImageResource(R.drawable.default_group_icon);
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's right icon opens group settings for this group id.
                GroupSettingFragment.show(TGroupChatFragment.this,peerIdentifier);
            }
        });
    }

    @Override
    public void initContent() {
        super.initContent();

        // Uses the nested manager below, which swallows IndexOutOfBoundsException during layout
        // instead of crashing.
        layoutManager=new WrapContentLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        //创建adapter
        tc2ChatAdapter=new TC2ChatAdapter(mContext,msgList);
        tc2ChatAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener2() {
            @Override
            public void itemClick(int position) {

            }

            @Override
            public void itemLongClick(int position) {

            }
        });

        // After the adapter is attached, the first history page is requested. firstTimMessage is
        // still null at that point, so getHistoryMsgList treats it as the first load.
        recyclerView.setAdapter(tc2ChatAdapter);
        //获取消息
        getHistoryMsgList();
    }

    @Override
    public void setListener() {
        super.setListener();

        //回到底部方法
        newMsgScrollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom(true, false);
            }
        });

        // Registers for live messages through onNewMessage and onNewMessages; onDestroyView
        // removes this observer.
        TMessageEvent.getInstance().addObserver(this);

        //监听滚动事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // When scrollToBottom could not align the last item because it was off screen,
                // each scroll step retries the alignment until it succeeds.
                if (isAccurateMove) {   // 需要精确移动到最后一条item
                    accurateMove2oBottomItemView(smoothMove);
                } else {
                    // No alignment is pending, so a later alignment started from here will not be
                    // animated.
                    smoothMove = false;
                }


            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });

        //下拉获取数据监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down loads the next older page. The guard in getHistoryMsgList stops the
                // spinner if nothing more can be loaded.
                getHistoryMsgList();
            }
        });

        //监听inputBar变化
        inputBar.registerActionChangedListener(new InputBar.OnInputBarAction() {
            @Override
            public void action(InputBar.InputBarState actionType) {
                // Any input bar change except entering voice recording can resize the list, so the
                // view is snapped to the bottom without animation.
                if (actionType != InputBar.InputBarState.RECORD) {
                    // inputbar变化时，保证recycleview滚动到底部
                    scrollToBottom(false, false);
                }
            }
        });
    }

    /**
     * 获取历史消息
     */


    private void getHistoryMsgList() {
        // A request already in flight, or the last page coming back with fewer than 15 messages,
        // stops the request here. The user gets a "no more history" toast and the spinner stops.
        if (isLoading || !canLoadMore) {
            swipeRefreshLayout.setRefreshing(false);
            ToastShow.toastShort("没有更多历史消息了");
            return;
        }
        isLoading = true;

        // A first load begins with an empty list, so nothing is duplicated when it is repeated.
        if (firstTimMessage == null) {
            msgList.clear();
        }
        // Asks for up to 15 local messages older than firstTimMessage; with a null cursor, the
        // request starts from the newest end.
        TConversationManager.getLocalMessageForGroup(peerIdentifier, 15, firstTimMessage, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {

                int oldListSize = tc2ChatAdapter.getItemCount();
                int newListSize = 0;
                boolean isFirst = false;

                // setLoadField runs before the reversal, so the cursor is taken from the end of
                // the list as returned by the SDK. That element is the oldest message, because the
                // code treats the returned list as newest first.
                if (firstTimMessage == null) {
                    setLoadField(timMessages);
                    isFirst = true;
                    // The page is reversed so it reads oldest to newest before being appended. For
                    // example, [m9, m8, m7] becomes [m7, m8, m9].
                    Collections.reverse(timMessages);//逆向列表
                    for (TIMMessage timMessage : timMessages) {
                        Log.i(logTag,timMessage.getMsgId());
                        msgList.add(MessageFactory.getMessage(timMessage));
                    }
                } else {
                    setLoadField(timMessages);
                    isFirst = false;
                    // Each message goes in at index 0 in newest-first order, so the oldest ends up
                    // on top. For example, [m6, m5, m4] inserted ahead of [m7..] gives [m4, m5,
                    // m6, m7..].
                    for (TIMMessage timMessage : timMessages) {
                        Log.i(logTag,timMessage.getMsgId());
                        msgList.add(0, MessageFactory.getMessage(timMessage));
                    }
                }

                newListSize = timMessages.size();
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                Log.i(logTag,"uid:"+peerIdentifier+"  msg-size:"+timMessages.size());
                //数据更新到新的界面
                if (isFirst) {
                    // A first page replaces everything, so the full list is redrawn and the view
                    // jumps to the bottom, showing the top of the last message.
                    tc2ChatAdapter.notifyDataSetChanged();
                    scrollToBottom(true, false);
                } else {
                    // This is the newest message of the prepended page, just above the messages
                    // that were already shown, so the reader stays near the same place. With 15
                    // new items it is index 14. With 0 it is -1, which scrollToPosition clamps to
                    // 0.
                    int newInsertPostion = newListSize - 1;
                    tc2ChatAdapter.notifyItemRangeInserted(0, newListSize);
                    scrollToPosition(newInsertPostion, false);
                }
            }
        });
    }


    @Override
    public boolean onBackPressed() {
        // do noting.
        return false;
    }

    @Override
    public void sendVideo(String file, String coverPath, long duration) {
        Log.i(logTag,"videoPath:"+file+"  coverPath:"+coverPath+"  duration:"+duration);
        // The result is reported only through the callback. Failures are logged and success does
        // nothing here, so msgList is not changed by this call.
        TChatManager.sendVideo(TIMConversationType.Group, peerIdentifier, coverPath, file, duration, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.d(logTag, "sendVideo --- send message failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }
        });
    }

    @Override
    public void setPhoto(String photo) {
        Log.i(logTag,"发送照片："+photo);
        // Sends a single image by path to this group; on failure only a log line is written.
        TChatManager.setImg(TIMConversationType.Group, peerIdentifier, photo, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.d(logTag, "setPhoto --- send message failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(TIMMessage message) {

            }
        });
    }

    @Override
    public void sendImg(List <File> pathList) {
        // Each file is sent as its own message with its own callback, in list order; a null or
        // empty list sends nothing.
        if (pathList!=null&&pathList.size()>0){
            for (File imgFile:pathList) {
                TChatManager.setImg(TIMConversationType.Group, peerIdentifier, imgFile.getAbsolutePath(), new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.d(logTag, "sendImg --- send message failed. code: " + code + " errmsg: " + desc);
                    }

                    @Override
                    public void onSuccess(TIMMessage message) {

                    }
                });
            }

        }

    }

    @Override
    public void sendEmoji() {

    }
    @Override
    public void setFile(String fileName,String filePath){
        // Sends one file with its display name; the callback only logs failures.
        TChatManager.setFile(TIMConversationType.Group, peerIdentifier,filePath,fileName, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.d(logTag, "setFile --- send message failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(TIMMessage message) {

            }
        });
    }

    @Override
    public void setVioce(long duration, String voicePath) {
        // Sends a recorded voice clip with its duration; failures are only logged.
        TChatManager.sendVoice(TIMConversationType.Group, peerIdentifier, voicePath, duration, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.d(logTag, "setVioce --- send message failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }
        });
    }

    @Override
    public void setLocation(double latitude, double longitude, String desc) {
        // Sends a location with latitude, longitude and a description; both results are only
        // logged.
        TChatManager.setLocation(TIMConversationType.Group, peerIdentifier, latitude, longitude, desc, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.d(logTag, "setLocation --- send message failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

                Log.e(logTag,"setLocation --- onSuccess ");
            }



        });
    }

    @Override
    public void onNewMessage(Message message) {
        // The new message goes at the end of the list with no check of which conversation it
        // belongs to. The notify call passes its new index, which is size − 1.
        msgList.add(message);
        tc2ChatAdapter.notifyItemInserted(msgList.size()-1);
        Log.i(logTag, "lastVisibleItemPosition: " + layoutManager.findLastVisibleItemPosition());
        // Smooth scroll with the bottom of the last item aligned.
        scrollToBottom(false, true);
    }

    @Override
    public void onNewMessages(List<Message> list) {
        // The old size is recorded first so that only the matching messages added below are
        // reported as inserted.
        int tc2ChatAdapterItemCount = msgList.size();
        for (Message msg:list) {
            TIMConversation timConversation = msg.getMessage().getConversation();
            String identify = timConversation.getPeer();
            // Only messages whose conversation peer equals this group's id are kept.
            if (peerIdentifier.equals(identify)){
                msgList.add(msg);
            }
        }
        // For example, with 20 items before and 3 of 5 incoming messages matching, this reports 3
        // items inserted at 20. If none match, the count is 0.
        tc2ChatAdapter.notifyItemRangeInserted(tc2ChatAdapterItemCount, msgList.size() - tc2ChatAdapterItemCount);
        Log.i(logTag, "lastVisibleItemPosition: " + layoutManager.findLastVisibleItemPosition() + "     list.size():" + list.size());
        // Smoothly scrolls so the top of the last message is in view.
        scrollToBottom(true, true);

    }

    @Override
    public void onMessageRevoked(TIMMessageLocator timMessageLocator) {

    }

    /**
     * 记录最早一条消息并判断是否还能加载更多
     */
    private void setLoadField(@NonNull List<TIMMessage> timMessages) {
        // The cursor is the last element of the returned page, the oldest one. A full page of 15
        // means more may exist. For example, 15 messages allow another load while 7 do not.
        if (timMessages.size() > 0) {
            firstTimMessage = timMessages.get(timMessages.size() - 1);
            if (timMessages.size() >= 15)
                canLoadMore = true;
            else
                canLoadMore = false;
        } else {
            // An empty page clears the cursor and stops further paging, so the guard in
            // getHistoryMsgList blocks the next pull.
            firstTimMessage = null;
            canLoadMore = false;
        }
    }



    /**
     * The work is posted so it runs after pending layout and uses current visible positions.
     * showViewTop chooses whether to show the last item's top or its bottom; isSmooth chooses
     * animation.
     */
    private void scrollToBottom(final boolean showViewTop, final boolean isSmooth) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                showLastItemTopPartContent = showViewTop;
                isAccurateMove = false;
                smoothMove = isSmooth;
                int count = tc2ChatAdapter.getItemCount();
                // With a single item, it is aligned directly. With an empty adapter, nothing
                // happens.
                if (1 == count) {
                    accurateMove2oBottomItemView(smoothMove);
                } else if (count > 1) {
                    int lastPosition = count - 1;
                    int lastVisibleItemPostion = layoutManager.findLastVisibleItemPosition();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    // If the last item is already on screen, it can be aligned by pixel offset at
                    // once.
                    if (lastPosition >= firstVisibleItemPosition && lastPosition <= lastVisibleItemPostion) {
                        accurateMove2oBottomItemView(smoothMove);
                    } else {
                        // Off screen: scroll toward the last position first and leave the flag
                        // set, so onScrolled finishes the alignment once the item is laid out.
                        isAccurateMove = true;
                        // 如果不在范围内，直接使用scrollToPostion
                        if (smoothMove){
                            recyclerView.smoothScrollToPosition(count - 1); // 移动到那个条目
                        }else {
                            recyclerView.scrollToPosition(count - 1); // 移动到那个条目
                        }

                    }
                }
            }
        });
    }

    /**
     * 跳转指定position
     *
     * @param position
     * @param smoothMove
     */
    private void scrollToPosition(int position, final boolean smoothMove) {
        if (tc2ChatAdapter == null || recyclerView == null) {
            return;
        }
        if (tc2ChatAdapter.getItemCount() <= 0)
            return;
        // Clamps the index to [0, count − 1]. For example, -1 becomes 0, and 30 becomes 19 when
        // there are 20 items.
        final int index = position < 0 ? 0 : (position >= tc2ChatAdapter.getItemCount() ? tc2ChatAdapter.getItemCount() - 1 : position);
        recyclerView.requestFocus();
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (smoothMove)
                    recyclerView.smoothScrollToPosition(index);
                else
                    recyclerView.scrollToPosition(index);
            }
        });
    }
    /**
     * 精确移动最后一条item
     *
     * @param smoothMove
     */
    private void accurateMove2oBottomItemView(boolean smoothMove) {
        // With no items there is nothing to align, so any pending alignment is cancelled.
        int lastPosition = tc2ChatAdapter.getItemCount() - 1;
        if (lastPosition < 0) {
            isAccurateMove = false;
            this.smoothMove = false;
            return;
        }
        int lastVisibleItemPostion = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (lastPosition >= firstVisibleItemPosition && lastPosition <= lastVisibleItemPostion) { // 在可见区域的话移动指定距离
            // Only a chat view holder is measured. For any other holder, or none, the flags are
            // still cleared below without scrolling.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(lastPosition);
            if (holder != null && holder instanceof TChatViewholder) {
                View lastItemView = holder.itemView;
                int lastViewTop = lastItemView.getTop();

                if (showLastItemTopPartContent) {  // 把最后一条item的顶部移到recyclerview顶部
                    if (smoothMove) {
                        recyclerView.smoothScrollBy(0, lastViewTop); // 相对移动一段距离即可，上正下负
                    } else {
                        recyclerView.scrollBy(0, lastViewTop); // 相对移动一段距离即可，上正下负
                    }
                } else {
                    // 先判断该item的高度是否大于recyclerview的高度
                    // 如果大于，则移动使item底部对齐recyclerview底部
                    // 不然则不移动
                    int lastItemViewHeight = lastItemView.getHeight();
                    int recyclerViewHeight = recyclerView.getHeight();
                    // A last item no taller than the list already fits, so nothing moves and the
                    // pending alignment ends.
                    if (lastItemViewHeight > recyclerViewHeight) {
                        int dy = 0;
                        if (lastViewTop >= 0) {
                            // Scrolls until the item's bottom meets the list's bottom. For
                            // example, height 1200, list 800 and top 100 give 1200 − 700 = 500, so
                            // the bottom moves from 1300 to 800.
                            dy = lastItemViewHeight - (recyclerViewHeight - lastViewTop);
                        } else {
                            // With the top above the list, for example top −200, height 1200 and
                            // list 800, the result is 1200 − 800 − 200 = 200, and the bottom moves
                            // from 1000 to 800.
                            dy = lastItemViewHeight - recyclerViewHeight + lastViewTop;
                        }
                        if (smoothMove) {
                            recyclerView.smoothScrollBy(0, dy); // 相对移动一段距离即可，上正下负
                        } else {
                            recyclerView.scrollBy(0, dy); // 相对移动一段距离即可，上正下负
                        }
                    } else {
                        isAccurateMove = false;
                        this.smoothMove = false;
                        return;
                    }
                }

            }
            // Alignment was attempted once, so the pending state is cleared and onScrolled stops
            // retrying.
            isAccurateMove = false;
            this.smoothMove = false;
        } else { // 不在可见区域的话就不移动，当增加数据或者滚动recyclerview的时候再检查是否移动
            // Remembers the request so the next scroll callback repeats it once the last item is
            // visible.
            isAccurateMove = true;
            this.smoothMove = smoothMove;
        }
    }

    /**
     * Reports messages as read for this group conversation, looked up with the type set in
     * onAttach; the outcome is only logged.
     */
    @Override
    protected void setReadMessage() {

        //消息设置为已读
        TIMConversation conversation = TIMManager.getInstance().getConversation(type, peerIdentifier);
        //获取会话扩展实例
        TIMConversationExt conExt = new TIMConversationExt(conversation);

        //设置会话扩展的已读上报
        conExt.setReadMessage(null, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "setReadMessage failed, code: " + code + "|desc: " + desc);
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "setReadMessage succ");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the observer added in setListener and the receiver registered in onAttach, so no
        // further callbacks reach this fragment's views.
        TMessageEvent.getInstance().removeObserver(this);
        if(mBroadcastReceiver!=null){
            // 解除注册广播接收器
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }
        // Calls relese on the shared MediaUtil instance when this view is destroyed.
        MediaUtil.getInstance().relese();
    }

    /**
     * 忽略布局时的IndexOutOfBoundsException
     */

    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * Any IndexOutOfBoundsException from the normal layout is printed and not rethrown; other
         * exceptions still propagate.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

    }
}
