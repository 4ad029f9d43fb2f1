/*
 * Holds the same chat-row views as TChatViewholder, except the two avatars. Unlike
 * TChatViewholder, it does not hide the sender label. Its setData changes nothing, so the row only
 * shows what other code sets through the public fields.
 */
package com.ralbelio.tim.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.tim.R;
import com.ralbelio.tim.model.msg.Message;

public final class TChatViewholder2 extends BaseViewHolder<Message> {
    public RelativeLayout leftPanel;
    public RelativeLayout leftMessage;
    public RelativeLayout rightPanel;
    public RelativeLayout rightMessage;
    public TextView sender;
    public TextView systemMessage;
    public ProgressBar sending;
    public ImageView error;
    public TextView rightDesc;

    /**
     * Each field comes from one findViewById call on the row; an id absent from the layout leaves
     * that field null.
     */
    public TChatViewholder2(View itemView, BaseRecyclerViewAdapter.OnItemClickListener onItemCLickListener, BaseRecyclerViewAdapter.OnItemClickListener2 onItemClickListener2) {
        super(itemView, onItemCLickListener, onItemClickListener2);

        leftMessage = (RelativeLayout) itemView.findViewById(R.id.leftMessage);
        rightMessage = (RelativeLayout) itemView.findViewById(R.id.rightMessage);
        leftPanel = (RelativeLayout) itemView.findViewById(R.id.leftPanel);
        rightPanel = (RelativeLayout) itemView.findViewById(R.id.rightPanel);
        sending = (ProgressBar) itemView.findViewById(R.id.sending);
        error = (ImageView) itemView.findViewById(R.id.sendError);
        sender = (TextView) itemView.findViewById(R.id.sender);
        rightDesc = (TextView) itemView.findViewById(R.id.rightDesc);

        systemMessage = (TextView) itemView.findViewById(R.id.systemMessage);
    }

    @Override
    public void setData(Message data) {

    }
}
