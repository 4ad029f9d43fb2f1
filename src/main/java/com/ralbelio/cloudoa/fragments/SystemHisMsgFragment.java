/*
 * Lists the locally stored messages of one one-to-one conversation, chosen by the peer id passed
 * under EXTRA_ID, with each row showing the message's sender. show() creates the fragment with
 * that id and pushes it into the caller's child container. onAttach reads the id back and closes
 * the page when it is empty. initHeader picks a fixed title for known peer ids. initContent
 * installs the list, asks TConversationManager for up to 15 local messages, and in the callback
 * switches between the empty view and the list.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.tim.TConversationManager;
import com.ralbelio.tim.utils.DensityUtil;

import java.util.List;

public class SystemHisMsgFragment extends BaseFragment {
    /**
     * Argument key shared by show() and onAttach; both sides must use this constant for the id to
     * arrive.
     */
    private static final String EXTRA_ID = "indetifier";

    private RecyclerView recyclerView;
    private View emptyView;
    private String peerId;
    /**
     * Null until the message query succeeds, so the adapter is first built with a null list.
     */
    private List<TIMMessage> msgList;

    /**
     * Static entry point: callers supply only the id, and the new fragment replaces the content of
     * baseFragment's child container.
     */
    public static final void show(BaseFragment baseFragment, String id) {
        SystemHisMsgFragment targetFragment = new SystemHisMsgFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ID, id);
        targetFragment.setArguments(bundle);
        baseFragment.replaceChildContainer(targetFragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            peerId = args.getString(EXTRA_ID);
            // Checked only when arguments exist; an id that is null or empty closes the page at
            // once.
            if (TextUtils.isEmpty(peerId)) {
                closePage();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_conversation, null);
    }

    @Override
    public void findViews() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.conversation_list);
        emptyView = contentView.findViewById(R.id.tv_empty);
        // The empty view stays up until the query reports at least one message.
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void initHeader() {
        // Maps each known peer id to its own fixed title; any other id leaves the header title
        // untouched.
        switch (peerId) {
            case "10000":
                header.setTitle("审批");
                break;
            case "10001":
                header.setTitle("公告");
                break;
            case "10002":
                header.setTitle("会议");
                break;
            case "10003":
                header.setTitle("邮件");
                break;
            case "10004":
                header.setTitle("日历");
                break;
            case "10005":
                header.setTitle("考勤");
                break;
            case "10006":
                header.setTitle("公文");
                break;
            case "10007":
                header.setTitle("云盘");
                break;
            case "10009":
                header.setTitle("日志");
                break;
            case "10010":
                header.setTitle("提醒");
            case "10011":
                header.setTitle("提醒");
                break;
            default:
                break;
        }
    }

    @Override
    public void initContent() {
        // Rows are separated by a divider 0.5 dp thick, converted to pixels, in the common divider
        // colour.
        RecycleViewDivider recycleViewDivider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtil.dip2px(0.5f), ContextCompat.getColor(mContext, R.color.common_divider_color));
        recyclerView.addItemDecoration(recycleViewDivider);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Final so the callback below can fill it when the messages arrive.
        final SysHisMsgAdapter adapter = new SysHisMsgAdapter(mContext, msgList);
        recyclerView.setAdapter(adapter);

        // The wait dialog stays up until one of the two callbacks hides it.
        showWaitDialog();
        // Requests at most 15 locally stored messages of the conversation with peerId; the third
        // argument is passed as null.
        TConversationManager.getLocalMessageForC2c(peerId, 15, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
                // On error the page falls back to the empty view.
                hideWaitDialog();
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                hideWaitDialog();
                // The fetched list replaces the adapter's data, and notifyDataSetChanged then
                // redraws every row.
                msgList = timMessages;
                adapter.setList(msgList);
                adapter.notifyDataSetChanged();
                // Zero messages keeps the empty view, while one or more swaps to the list.
                if (timMessages.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setListener() {

    }

    /**
     * Adapter whose item views are built in code rather than inflated from a layout.
     */
    private static final class SysHisMsgAdapter extends BaseRecyclerViewAdapter<TIMMessage, SysHisMsgViewholder> {
        public SysHisMsgAdapter(Context context, @Nullable List<TIMMessage> list) {
            super(context, list);
        }

        @Override
        public SysHisMsgViewholder getViewHolder(ViewGroup parent, int viewType, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            // Each row is a bare TextView with a white background, and both click listeners pass
            // straight through to the holder.
            TextView textView = new TextView(mContext);
            textView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
            return new SysHisMsgViewholder(textView, listener, clickListener2);
        }
    }

    private static final class SysHisMsgViewholder extends BaseViewHolder<TIMMessage> {
        public SysHisMsgViewholder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener itemClickListener, BaseRecyclerViewAdapter.OnItemClickListener2 itemClickListener2) {
            super(itemView, itemClickListener, itemClickListener2);
        }

        @Override
        public void setData(TIMMessage data) {
            // Only TextView rows receive text, which matches what getViewHolder creates.
            if (itemView instanceof TextView) {
                TextView textView = (TextView) itemView;
                // The row shows the sender of the message, not its content.
                textView.setText(data.getMsg().getSender());
            }
        }
    }
}
