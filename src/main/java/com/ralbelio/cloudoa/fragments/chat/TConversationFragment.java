/*
 * Keeps conversationList in step with TConversationManager, and the unread badge in step with that
 * list. initContent builds the adapter over conversationList and makes the first getData call;
 * setListener registers two listeners on the TMessageEvent and TRefreshEvent singletons, and
 * onDestroy removes them. Every event goes through getData, which fetches and sorts the
 * conversations, refills the shared list in place, toggles the empty view and broadcasts the
 * total. deleteConversationByUI and updateConversationByUI patch a single row and rebroadcast the
 * total without a full reload.
 */
package com.ralbelio.cloudoa.fragments.chat;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.TConversationAdapter;
import com.ralbelio.tim.TConversationManager;
import com.ralbelio.tim.event.TMessageEvent;
import com.ralbelio.tim.event.TRefreshEvent;
import com.ralbelio.tim.model.Conversation;
import com.ralbelio.tim.model.msg.Message;
import com.ralbelio.tim.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话列表的基类：列出IM会话（最近的在前），收到新消息或会话同步后重新加载，
 * 并以本地广播ACTION_UNREAD_NUM_CHANGED（unread_count）通知未读总数。
 * 点击单聊、群聊会话和长按会话由子类处理。
 */
public abstract class TConversationFragment extends BaseFragment {

    /**
     * Receivers must register through LocalBroadcastManager, because the intent is sent only
     * inside this app's process and never through the system-wide broadcast.
     */
    public static final String ACTION_UNREAD_NUM_CHANGED = "ACTION_UNREAD_NUM_CHANGED";

    private RecyclerView recyclerView;
    private TextView emptyView;
    private TConversationAdapter adapter;
    /**
     * The adapter shows this same list; it is refilled in place.
     */
    private List<Conversation> conversationList = new ArrayList<>();

    /**
     * Every message event, whether single, batch or revoke, triggers a full reload instead of
     * patching one row, so order and unread counts are recomputed from TConversationManager each
     * time.
     */
    private TMessageEvent.MessageListener messageListener = new TMessageEvent.MessageListener() {
        @Override
        public void onNewMessage(Message message) {
            getData();
        }

        @Override
        public void onNewMessages(List<Message> messages) {
            getData();
        }

        @Override
        public void onMessageRevoked(TIMMessageLocator timMessageLocator) {
            getData();
        }
    };

    /**
     * Both refresh callbacks ignore their arguments; the passed conversations are not used, and
     * the list is rebuilt from TConversationManager.
     */
    private TRefreshEvent.ReFreshListener refreshListener = new TRefreshEvent.ReFreshListener() {
        @Override
        public void onRefresh() {
            getData();
        }

        @Override
        public void onRefreshConversation(List<TIMConversation> conversations) {
            getData();
        }
    };

    /**
     * 进入单聊
     */
    public abstract void enterC2cPage(String indetifier, String name);

    /**
     * 进入群聊
     */
    public abstract void enterGroupChatPage(String indetifier, String name);

    /**
     * 长按会话
     */
    public abstract void longClickItem(int position, Conversation conversation);

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_conversation, null);
    }

    @Override
    public void findViews() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.conversation_list);
        emptyView = (TextView) contentView.findViewById(R.id.tv_empty);
    }

    @Override
    public void initHeader() {
        header.onlyShowTitle(9);
        header.setTitle("消息");
        header.setTitleSize(18, true);
    }

    @Override
    public void initContent() {
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL,
                DensityUtil.dip2px(1), ContextCompat.getColor(mContext, R.color.common_divider_color));
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter gets the very list object that getData and deleteConversationByUI change, so
        // each change must be followed by a notify call on the adapter.
        adapter = new TConversationAdapter(mContext, conversationList);
        adapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener2() {
            @Override
            public void itemClick(int position) {
                // position indexes conversationList, the list the adapter shows, so the tapped row
                // maps straight to its conversation.
                Conversation conversation = conversationList.get(position);
                if (conversation.getType() == TIMConversationType.C2C) {
                    enterC2cPage(conversation.getIdentify(), conversation.getName());
                } else if (conversation.getType() == TIMConversationType.Group) {
                    enterGroupChatPage(conversation.getIdentify(), conversation.getName());
                }
            }

            @Override
            public void itemLongClick(int position) {
                longClickItem(position, conversationList.get(position));
            }
        });
        recyclerView.setAdapter(adapter);
        // The first load happens only here, once the adapter exists; getData returns early while
        // the adapter is null, so events that arrive before this point are dropped.
        getData();
    }

    @Override
    public void setListener() {
        // These are process-wide singletons holding listeners that reference this fragment. The
        // removals in onDestroy are required, or the fragment stays reachable and keeps reloading
        // after its views are gone.
        TMessageEvent.getInstance().addObserver(messageListener);
        TRefreshEvent.getInstance().addObserver(refreshListener);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void refreashPage() {
        super.refreashPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TMessageEvent.getInstance().removeObserver(messageListener);
        TRefreshEvent.getInstance().removeObserver(refreshListener);
    }

    /**
     * 重新加载会话列表，最近有消息的在前，并通知未读总数
     */
    public void getData() {
        // Guards against events that come before initContent has built the adapter; without it,
        // notifyDataSetChanged would throw on a null adapter.
        if (adapter == null) {
            return;
        }
        List<Conversation> conversations = TConversationManager.getConversation();
        // Sorts by last message time, newest first. Times 500 and 300 compare to -1, so 500 goes
        // first. Equal times give 0 and keep their order, because Collections.sort is stable.
        // Comparing explicitly avoids casting a long difference to int.
        Collections.sort(conversations, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation c1, Conversation c2) {
                long t1 = c1.getLastMessageTime();
                long t2 = c2.getLastMessageTime();
                return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
            }
        });
        // Clearing and refilling, rather than assigning a new list, keeps the adapter's reference
        // pointing at the data it shows.
        conversationList.clear();
        conversationList.addAll(conversations);
        adapter.notifyDataSetChanged();
        showEmpty();
        // Broadcasts on every reload, even when the total has not changed.
        notifyUnreadNum();
    }

    /**
     * 从列表中删除一个会话
     */
    public void deleteConversationByUI(int position, Conversation conversation) {
        // position must be the row's current index; an out-of-range value throws
        // IndexOutOfBoundsException. Only the shown list changes, so the conversation comes back
        // on the next getData if TConversationManager still returns it.
        conversationList.remove(position);
        adapter.notifyItemRemoved(position);
        showEmpty();
        notifyUnreadNum();
    }

    /**
     * 刷新列表中的一个会话（如置为已读后）
     */
    public void updateConversationByUI(int position, Conversation conversation) {
        // Redraws the row from the Conversation object already in the list, so that object must
        // already hold the new state. The list is not re-sorted.
        adapter.notifyItemChanged(position);
        notifyUnreadNum();
    }

    private void showEmpty() {
        boolean empty = conversationList.isEmpty();
        // Both views are set each time, so exactly one of the empty text and the list is visible.
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void notifyUnreadNum() {
        // The total is summed as a long and cast to int for the extra; a sum above
        // Integer.MAX_VALUE would wrap around.
        long unreadTotal = 0;
        for (Conversation conversation : conversationList) {
            unreadTotal += conversation.getUnreadNum();
        }
        Intent intent = new Intent(ACTION_UNREAD_NUM_CHANGED);
        intent.putExtra("unread_count", (int) unreadTotal);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
