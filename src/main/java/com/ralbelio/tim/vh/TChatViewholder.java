/*
 * Binds a chat Message to a row with a left panel for other users, a right panel for the logged-in
 * user and a system-message text. setData first lets the message fill the row through
 * Message.showMessage. It then picks the avatar side by comparing the sender with
 * TAccountManager's login user. showAvatar finds the user in the contact manager after converting
 * the id with UidSufixRef.convertUID2OA, and falls back to the head_other drawable when there is
 * no manager or no match.
 */
package com.ralbelio.tim.vh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.tim.ContactManagerImpl;
import com.ralbelio.tim.EnterContactBean;
import com.ralbelio.tim.R;
import com.ralbelio.tim.TAccountManager;
import com.ralbelio.tim.TFriendshipManager;
import com.ralbelio.tim.UidSufixRef;
import com.ralbelio.tim.model.msg.Message;

public class TChatViewholder extends BaseViewHolder<Message> {
    /**
     * Public so that code handed this holder, such as Message.showMessage in setData, can reach
     * the views; each is set once in the constructor.
     */
    public RelativeLayout leftPanel;
    public AvatarView leftAvatarView;
    public TextView sender;
    public RelativeLayout leftMessage;
    public RelativeLayout rightPanel;
    public RelativeLayout rightMessage;
    public ProgressBar sending;
    public ImageView error;
    public AvatarView rightAvatarView;
    public TextView systemMessage;
    public TextView rightDesc;

    public TChatViewholder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener onItemCLickListener, BaseRecyclerViewAdapter.OnItemClickListener2 onItemClickListener2) {
        super(itemView, onItemCLickListener, onItemClickListener2);
        systemMessage = (TextView) itemView.findViewById(R.id.systemMessage);
        leftPanel = (RelativeLayout) itemView.findViewById(R.id.leftPanel);
        leftAvatarView = (AvatarView) itemView.findViewById(R.id.leftAvatar);
        sender = (TextView) itemView.findViewById(R.id.sender);
        // The sender label starts hidden on every row, and nothing in this class shows it again.
        sender.setVisibility(View.GONE);

        leftMessage = (RelativeLayout) itemView.findViewById(R.id.leftMessage);

        rightAvatarView = (AvatarView) itemView.findViewById(R.id.rightAvatar);
        rightMessage = (RelativeLayout) itemView.findViewById(R.id.rightMessage);
        rightPanel = (RelativeLayout) itemView.findViewById(R.id.rightPanel);
        rightDesc = (TextView) itemView.findViewById(R.id.rightDesc);

        sending = (ProgressBar) itemView.findViewById(R.id.sending);
        error = (ImageView) itemView.findViewById(R.id.sendError);
    }

    @Override
    public void setData(Message data) {
        data.showMessage(TChatViewholder.this, itemView.getContext());

        String sender = data.getSender();
        // A null login user makes this test false, so the else branch runs, but showAvatar then
        // returns early on the same null and leaves both avatars unchanged.
        if (TAccountManager.getLoginUser() != null && TAccountManager.getLoginUser().equals(sender)) {
            showAvatar(itemView.getContext(), true, null);
        } else {
            showAvatar(itemView.getContext(), true, sender);
        }

        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * When showMe is false nothing happens. A null peerIndetifier selects the logged-in user's
     * avatar on the right, and any other value selects that peer's avatar on the left.
     */
    public void showAvatar(Context context, boolean showMe, String peerIndetifier) {
        if (!showMe) {
            return;
        }
        // The same drawable serves as both the placeholder and the fallback image in every
        // setAvatar call below.
        Drawable imageAvatarDrawable = ContextCompat.getDrawable(context, R.drawable.head_other);

        String identifier = TAccountManager.getLoginUser();
        if (identifier == null) {
            return;
        }
        // If the manager is null, both branches skip the search and show the default avatar.
        ContactManagerImpl manager = TFriendshipManager.getInstatnce().getContactManager();

        if (peerIndetifier == null) {
            EnterContactBean myInfo = null;
            if (manager != null) {
                myInfo = manager.search(UidSufixRef.convertUID2OA(TAccountManager.getLoginUser()));
            }

            if (myInfo == null) {
                // With no contact found, the name is null and only the default drawable is shown;
                // the return skips the contact-based call.
                ContactAvatarUtil.setAvatar(rightAvatarView, null, imageAvatarDrawable, imageAvatarDrawable);
                return;
            }
            ContactAvatarUtil.setAvatar(rightAvatarView, myInfo.getIndetifier(), myInfo.getUsername(), myInfo.getUserImg(), imageAvatarDrawable);
        } else {
            EnterContactBean peerInfo = null;
            if (manager != null) {
                peerInfo = manager.search(UidSufixRef.convertUID2OA(peerIndetifier));
            }

            if (peerInfo == null) {
                ContactAvatarUtil.setAvatar(leftAvatarView, null, imageAvatarDrawable, imageAvatarDrawable);
                return;
            }

            ContactAvatarUtil.setAvatar(leftAvatarView, peerInfo.getIndetifier(), peerInfo.getUsername(), peerInfo.getUserImg(), imageAvatarDrawable);
        }
    }
}
