/*
 * Shows a one-to-one (C2C) chat: it loads local history for the peer in pages of 15, keeps it
 * oldest-first in msgList and binds that list to a RecyclerView through TC2ChatAdapter.
 * Pull-to-refresh fetches the next older page and prepends it, while live messages from the
 * TMessageEvent observer are appended. Scrolling to the bottom runs in two phases: scrollToBottom
 * brings the last item into view, then the onScrolled listener calls accurateMove2oBottomItemView
 * to align that item's top or bottom, coordinated through the shared isAccurateMove, smoothMove
 * and showLastItemTopPartContent fields. Send methods pass media to TChatManager and only log
 * failures.
 */
package com.ralbelio.cloudoa.fragments.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.widget.InputBar;
import com.ralbelio.tim.ContactManagerImpl;
import com.ralbelio.tim.EnterContactBean;
import com.ralbelio.tim.TChatManager;
import com.ralbelio.tim.TConversationManager;
import com.ralbelio.tim.TFriendshipManager;
import com.ralbelio.tim.UidSufixRef;
import com.ralbelio.tim.adapter.TC2ChatAdapter;
import com.ralbelio.tim.event.TMessageEvent;
import com.ralbelio.tim.model.msg.Message;
import com.ralbelio.tim.model.msg.MessageFactory;
import com.ralbelio.tim.ui.TFriendProfileFragment;
import com.ralbelio.tim.utils.DensityUtil;
import com.ralbelio.tim.vh.TChatViewholder;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class TC2ChatFragment extends TBaseChatFragment implements TMessageEvent.MessageListener {


    /**
     * Paging cursor: the oldest message of the last loaded page, passed as the anchor for the next
     * history request. Null means no page is loaded yet, so the next load clears msgList and
     * starts from the newest message.
     */
    private TIMMessage firstTimMessage;
    /**
     * Oldest message first; the adapter is built over this same list, so every change here must be
     * followed by a matching notify call on tc2ChatAdapter.
     */
    private List<Message> msgList = new LinkedList<>();
    private TC2ChatAdapter tc2ChatAdapter;
    private LinearLayoutManager layoutManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set after super.onAttach so that setReadMessage looks up a C2C conversation for
        // peerIdentifier.
        type = TIMConversationType.C2C;
    }

    @Override
    public void findViews() {
        super.findViews();
        //等待后续加载
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void initHeader() {
        header.setTitle(peerIdentifier);
        header.mRightImage.setVisibility(View.VISIBLE);
        EnterContactBean enterContactBean = null;
        // The contact is looked up by the OA form of the peer's IM identifier; a null contact
        // manager is handled the same as an unknown contact.
        ContactManagerImpl contactManager = TFriendshipManager.getInstatnce().getContactManager();
        if (contactManager != null) {
            enterContactBean = contactManager.search(UidSufixRef.convertUID2OA(peerIdentifier));
        }

        // Unknown contact: default avatar and an empty peerName.
        if (enterContactBean == null) {
            header.loadImgRight01("", R.drawable.head_other);
            peerName = "";
        } else {
            // No stored image URL, so a generated avatar file built from the user name is used
            // instead.
            if (TextUtils.isEmpty(enterContactBean.getUserImg())) {
                File file = ContactAvatarUtil.getShapeDrawable(mContext, UidSufixRef.convertUID2OA(peerIdentifier), enterContactBean.getUsername());
                header.loadImgRight01(file, R.drawable.head_other);
            } else {
                header.loadImgRight01(enterContactBean.getUserImg(), R.drawable.head_other);
            }
            peerName = enterContactBean.getUsername();
        }


        // 4 dp converted to pixels and used as equal padding around the avatar.
        int padding = DensityUtil.dip2px(4);
        header.mRightImage.setPadding(padding, padding, padding, padding);
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceChildContainer(TFriendProfileFragment.class);
            }
        });
    }

    @Override
    public void initContent() {
        super.initContent();
        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        tc2ChatAdapter = new TC2ChatAdapter(mContext, msgList);
        // Both handlers are empty, so tapping or long-pressing a message row does nothing here.
        tc2ChatAdapter.setItemClickListener(new
                                                    BaseRecyclerViewAdapter.OnItemClickListener2() {
                                                        @Override
                                                        public void itemClick(int position) {
                                                        }

                                                        @Override
                                                        public void itemLongClick(int position) {

                                                        }
                                                    });


        recyclerView.setAdapter(tc2ChatAdapter);
        // The first page is requested only after the adapter is attached, because the load
        // callback notifies tc2ChatAdapter.
        getHistoryMsgList();
    }

    @Override
    public void setListener() {
        super.setListener();
        newMsgScrollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the top part of the last item, without smooth scrolling.
                scrollToBottom(true, false);
            }
        });
        // Paired with removeObserver in onDestroyView; keep both if either is moved.
        TMessageEvent.getInstance().addObserver(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Second phase of scrollToBottom: while an accurate move is pending, each scroll
                // frame retries the alignment. accurateMove2oBottomItemView clears the flag once
                // the last item is visible, or keeps it set so the next frame tries again.
                if (isAccurateMove) {
                    accurateMove2oBottomItemView(smoothMove);
                } else {
                    smoothMove = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Pull-down loads the next older page through the same guarded loader.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHistoryMsgList();
            }
        });
        inputBar.registerActionChangedListener(new InputBar.OnInputBarAction() {
            @Override
            public void action(InputBar.InputBarState actionType) {
                // Any input bar state change except entering RECORD scrolls to the last message so
                // it stays visible above the bar.
                if (actionType != InputBar.InputBarState.RECORD) {
                    scrollToBottom(false, false);
                }
            }
        });
    }


    private void getHistoryMsgList() {
        // Only one load at a time, and only while the previous page was full; otherwise the
        // spinner is stopped and a "no more history" toast is shown.
        if (!isLoading && canLoadMore) {
            isLoading = true;
            // A null cursor means a fresh start, so old rows are dropped to avoid showing them
            // twice.
            if (firstTimMessage == null) {
                msgList.clear();
            }
            // Page size 15 must match the threshold in setLoadField, which treats a full page as a
            // sign that more history exists.
            TConversationManager.getLocalMessageForC2c(peerIdentifier, 15, firstTimMessage,
                    new TIMValueCallBack<List<TIMMessage>>() {
                        @Override
                        public void onError(int code, String desc) {
                            // Only the loading flag and the spinner are reset; the cursor and
                            // canLoadMore stay as they were, so another pull retries the same
                            // page.
                            isLoading = false;
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onSuccess(List<TIMMessage> timMessages) {
                            boolean isFirst = false;
                            tc2ChatAdapter.getItemCount();
                            if (firstTimMessage == null) {
                                // Runs before the reverse below: the code treats the returned list
                                // as newest-first, so its last element is the oldest message and
                                // becomes the cursor.
                                setLoadField(timMessages);
                                isFirst = true;
                                // Reversed to oldest-first so that appending keeps msgList in
                                // display order.
                                Collections.reverse(timMessages);
                                for (TIMMessage timMessage : timMessages) {
                                    Log.i(logTag, timMessage.getMsgId());
                                    msgList.add(MessageFactory.getMessage(timMessage));
                                }
                            } else {
                                setLoadField(timMessages);
                                isFirst = false;
                                for (TIMMessage timMessage : timMessages) {
                                    Log.i(logTag, timMessage.getMsgId());
                                    // Each message is inserted at index 0 in newest-first order,
                                    // so the oldest ends up on top; e.g. a page m30..m16 puts
                                    // m16..m30 in front of the rows already shown.
                                    msgList.add(0, MessageFactory.getMessage(timMessage));
                                }
                            }
                            isLoading = false;
                            swipeRefreshLayout.setRefreshing(false);
                            Log.i(logTag, "uid:" + peerIdentifier + "  msg-size:" + timMessages.size());
                            if (isFirst) {
                                // First page: the whole list is rebuilt, then the view jumps to
                                // the top of the last message.
                                tc2ChatAdapter.notifyDataSetChanged();
                                scrollToBottom(true, false);
                            } else {
                                // After n rows are prepended, index n-1 is the newest of them,
                                // just above the row that was at the top before; e.g. 15 inserted
                                // gives position 14. An empty page gives -1, which
                                // scrollToPosition clamps to 0.
                                int newInsertPostion = timMessages.size() - 1;
                                tc2ChatAdapter.notifyItemRangeInserted(0, timMessages.size());
                                scrollToPosition(newInsertPostion, false);
                            }
                        }
                    });
        } else {
            swipeRefreshLayout.setRefreshing(false);
            ToastShow.toastShort("没有更多历史消息了");
        }
    }


    /**
     * 设置分页数据加载变量参数
     *
     * @param timMessages
     */
    private void setLoadField(@NonNull List<TIMMessage> timMessages) {
        // A full page (15 or more) leaves paging open; a shorter page marks history as exhausted.
        if (timMessages.size() > 0) {
            firstTimMessage = timMessages.get(timMessages.size() - 1);
            if (timMessages.size() >= 15) {
                canLoadMore = true;
            } else {
                canLoadMore = false;
            }
        } else {
            // Empty page: cursor null and no more loads, so later refreshes only show the toast
            // and do not clear the list.
            firstTimMessage = null;
            canLoadMore = false;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are not consumed by this fragment.
        return false;
    }


    /**
     * 设置已读消息
     */
    @Override
    protected void setReadMessage() {
        // Uses the type set in onAttach; the outcome is only logged.
        TIMConversation conversation = TIMManager.getInstance().getConversation(type, peerIdentifier);
        TIMConversationExt conExt = new TIMConversationExt(conversation);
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
    public void sendVideo(String videoPath, String coverPath, long duration) {
        Log.i(logTag, "videoPath:" + videoPath + "  coverPath:" + coverPath + "  duration:" + duration);
        // The SDK wrapper takes the cover path before the video path, the reverse of this method's
        // parameter order. The success callback adds nothing to the list.
        TChatManager.sendVideo(TIMConversationType.C2C, peerIdentifier, coverPath, videoPath, duration, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                Log.d(logTag, "sendVideo --- send message failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }
        });
    }

    @Override
    public void sendEmoji() {

    }

    @Override
    public void setPhoto(String path) {
        Log.i(logTag, "发送照片：" + path);
        TChatManager.setImg(TIMConversationType.C2C, peerIdentifier, path, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                Log.d(logTag, "setPhoto --- send message failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }
        });
    }

    @Override
    public void sendImg(List<File> files) {
        // Each file is sent as its own image message with its own callback; a null or empty list
        // sends nothing.
        if (files != null && files.size() > 0) {
            for (File file : files) {
                TChatManager.setImg(TIMConversationType.C2C, peerIdentifier, file.getAbsolutePath(), new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int i, String s) {
                        Log.d(logTag, "sendImg --- send message failed. code: " + i + " errmsg: " + s);
                    }

                    @Override
                    public void onSuccess(TIMMessage timMessage) {

                    }
                });
            }
        }
    }

    @Override
    public void setFile(String fileName, String filePath) {
        // The wrapper takes the path before the display name, the reverse of this method's
        // parameter order.
        TChatManager.setFile(TIMConversationType.C2C, peerIdentifier, filePath, fileName, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                Log.d(logTag, "setFile --- send message failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }
        });

    }

    @Override
    public void setVioce(long time, String path) {
        TChatManager.sendVoice(TIMConversationType.C2C, peerIdentifier, path, time, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                Log.d(logTag, "setVioce --- send message failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

            }
        });
    }

    @Override
    public void setLocation(double latitude, double longitude, String des) {
        TChatManager.setLocation(TIMConversationType.C2C, peerIdentifier, latitude, longitude, des, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                Log.d(logTag, "setLocation --- send message failed. code: " + i + " errmsg: " + s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                Log.e(logTag, "setLocation --- onSuccess ");
            }
        });
    }


    private void scrollToPosition(int position, final boolean smooth) {
        // Does nothing when the view is not set up or the list is empty.
        if (tc2ChatAdapter == null || recyclerView == null || tc2ChatAdapter.getItemCount() <= 0) {
            return;
        }

        // Clamps into [0, count-1]; e.g. with 10 items, -1 becomes 0 and 12 becomes 9.
        if (position < 0) {
            position = 0;
        }
        int count = tc2ChatAdapter.getItemCount();
        if (position >= count) {
            position = count - 1;
        }
        recyclerView.requestFocus();
        final int index = position;
        // Posted so the scroll runs after the layout triggered by the preceding notify call.
        recyclerView.post(new Runnable() {

            @Override
            public void run() {
                if (smooth) {
                    recyclerView.smoothScrollToPosition(index);
                } else {
                    recyclerView.scrollToPosition(index);
                }
            }
        });
    }

    /**
     * 移动到底部
     *
     * @param showViewTop 显示最底部item的某个部分的内容，true：顶部内容;false:底部内容
     * @param isSmooth    是否平滑滚动
     */
    private void scrollToBottom(final boolean showViewTop, final boolean isSmooth) {
        // Posted so the item count and visible range reflect rows inserted just before this call.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Kept in a field because the alignment may happen in a later scroll frame, where
                // this argument is no longer available.
                showLastItemTopPartContent = showViewTop;
                //重置状态,只有等待item绑定完数据以后再精准移动到底部
                isAccurateMove = false;
                smoothMove = isSmooth;
                int itemCount = tc2ChatAdapter.getItemCount();
                // Zero items falls through both branches and does nothing.
                if (1 == itemCount) {
                    //只有一条数据的时候，可以直接精准移动
                    accurateMove2oBottomItemView(smoothMove);
                } else if (itemCount > 1) {
                    int lastPosition = itemCount - 1;
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    // The last item is already on screen, so it can be aligned at once.
                    if (lastPosition >= firstVisibleItemPosition && lastPosition <= lastVisibleItemPosition) {
                        accurateMove2oBottomItemView(smoothMove);
                    } else {
                        //最后一个Item不可见时先滚动到该位置，滚动过程中再精准定位
                        isAccurateMove = true;
                        // The last item is off screen: flag a pending move, scroll it into view,
                        // and let onScrolled finish the alignment.
                        if (smoothMove) {
                            recyclerView.smoothScrollToPosition(itemCount - 1);
                        } else {
                            recyclerView.scrollToPosition(itemCount - 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * 精准移动到底部,只在最后一个Item可见时移动
     */
    private void accurateMove2oBottomItemView(boolean isSmooth) {
        int itemCount = tc2ChatAdapter.getItemCount();
        int lastPosition = itemCount - 1;
        // Empty adapter: drop any pending request so onScrolled stops retrying.
        if (lastPosition < 0) {
            isAccurateMove = false;
            smoothMove = false;
            return;
        }
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (lastPosition >= firstVisibleItemPosition && lastPosition <= lastVisibleItemPosition) {
            RecyclerView.ViewHolder lastViewHolder = recyclerView.findViewHolderForLayoutPosition(lastPosition);
            // Only TChatViewholder rows are adjusted; any other holder, or none, skips the scroll,
            // but the pending state is still cleared below.
            if (lastViewHolder instanceof TChatViewholder) {
                View lastItemView = lastViewHolder.itemView;
                //获取最后一个Item的top值,
                int lastViewTop = lastItemView.getTop();
                //top的值是负数表示最后一个Item有部分内容被隐藏或者内容过多的显示并未到全屏显示
                if (showLastItemTopPartContent) {
                    //滚动最后一个Item的top值到recyclerView的顶部
                    if (isSmooth) {
                        // Scrolling by the item's top moves that top to the list's top edge; e.g.
                        // top 300 scrolls 300 px up, and a negative top scrolls back down.
                        recyclerView.smoothScrollBy(0, lastViewTop);
                    } else {
                        recyclerView.scrollBy(0, lastViewTop);
                    }
                } else {
                    int lastItemHeight = lastItemView.getHeight();
                    int containerHeight = recyclerView.getHeight();
                    // An item no taller than the list is shown whole once visible, so no extra
                    // scroll is made.
                    if (lastItemHeight <= containerHeight) {
                        isAccurateMove = false;
                        smoothMove = false;
                        return;
                    }
                    // Both branches give top + height - containerHeight, the distance that brings
                    // the item's bottom to the list's bottom; e.g. top 200, height 1500, container
                    // 1000 gives 700, and top -300 gives 200.
                    int shouldScrollDistance = 0;
                    if (lastViewTop >= 0) {
                        shouldScrollDistance = lastItemHeight - (containerHeight - lastViewTop);
                    } else {
                        shouldScrollDistance = lastItemHeight - containerHeight + lastViewTop;
                    }
                    //滚动最后一个Item的bottom值到recyclerView的全屏显示
                    if (isSmooth) {
                        recyclerView.smoothScrollBy(0, shouldScrollDistance);
                    } else {
                        recyclerView.scrollBy(0, shouldScrollDistance);
                    }
                }
            }

            // One alignment attempt per request; the flags are cleared so later user scrolls are
            // not adjusted.
            isAccurateMove = false;
            smoothMove = false;
        } else {
            // The last item is not on screen yet: keep the request pending so the next scroll
            // frame retries.
            isAccurateMove = true;
            smoothMove = isSmooth;
        }
    }


    /**
     * 判断当前是否位于最底部
     *
     * @return
     */
    private boolean canScrollBottom() {
        return !ViewCompat.canScrollVertically(recyclerView, 1);
    }

    /**
     * Subclasses handle revoking the message at a given list position.
     */
    public abstract void revokeMessage(int pos, Message message);

    @Override
    public void onNewMessage(Message message) {

        // Unlike onNewMessages, this appends without comparing the sender to peerIdentifier, then
        // shows the bottom part of the new last item with smooth scrolling.
        msgList.add(message);
        tc2ChatAdapter.notifyItemInserted(msgList.size() - 1);
        Log.i(logTag, "lastVisibleItemPosition: " + layoutManager.findLastVisibleItemPosition());

        scrollToBottom(false, true);
    }

    @Override
    public void onNewMessages(List<Message> msgs) {
        // Only messages whose sender is the peer are appended; e.g. 20 rows and 3 messages with 2
        // from the peer notify the range (20, 2). With no match, a zero-length range is notified
        // and the scroll still runs.
        int startInsert = msgList.size();
        for (Message message : msgs) {
            if (peerIdentifier.equals(message.getSender())) {
                msgList.add(message);
            }
        }
        tc2ChatAdapter.notifyItemRangeInserted(startInsert, msgList.size() - startInsert);
        Log.i(logTag, "lastVisibleItemPosition: " + layoutManager.findLastVisibleItemPosition() + "     list.size():" + msgs.size());

        // Scrolls smoothly to the top of the last message.
        scrollToBottom(true, true);
    }

    @Override
    public void onMessageRevoked(TIMMessageLocator timMessageLocator) {
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops event delivery to this fragment once its views are gone.
        TMessageEvent.getInstance().removeObserver(this);
    }
}
