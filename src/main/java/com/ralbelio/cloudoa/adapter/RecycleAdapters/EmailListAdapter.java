/*
 * Binds email list rows for one of three mailboxes, chosen by the type passed to the constructor:
 * 1 for inbox, 2 for outbox and 3 for drafts. Each bind works out a display name and a short
 * avatar label from the first sender (inbox) or the first recipient (outbox and drafts). It tints
 * the avatar with a colour picked from the row's tag, marks unread inbox mail with a dot, and
 * wires a selection checkbox. Checkbox changes are written back into the item bean and reported
 * through the optional select-changed callback, and the two counting methods read those flags
 * across the whole data list.
 */
package com.ralbelio.cloudoa.adapter.RecycleAdapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralbelio.base.ui.adapter.VitoRecycleAdapter;
import com.ralbelio.base.ui.viewholder.VitoViewHolder;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.email.EmailConsigneeBean;
import com.ralbelio.cloudoa.data.email.EmailListItemBean;

import java.util.ArrayList;

public class EmailListAdapter extends VitoRecycleAdapter<EmailListItemBean,EmailListAdapter.MyInfoViewHolder> {
    /**
     * bindView compares mType against these values; a type outside 1..3 matches no branch, so the
     * sender and header keep their starting text.
     */
    private int EMAILLIST_TYPE_INBOX = 1;
    private int EMAILLIST_TYPE_OUTBOX = 2;
    private int EMAILLIST_TYPE_DRAFT = 3;



    int mType ;//1代表收件箱 2代表发件箱 3代表草稿箱
    /**
     * Optional callback, notified after any row's checkbox changes; it is skipped when null.
     */
    EmailListAdapterNotifySelectChanged mEmailListAdapterNotifySelectChanged;
    public void setEmailListAdapterNotifySelectChanged(EmailListAdapterNotifySelectChanged mEmailListAdapterNotifySelectChanged){
        this.mEmailListAdapterNotifySelectChanged = mEmailListAdapterNotifySelectChanged;
    }

    /**
     * in_type fixes the mailbox mode for the adapter's whole life, since no setter changes mType.
     */
    public EmailListAdapter(ArrayList<EmailListItemBean> mList, Context ctx, View.OnClickListener clickListener, int in_type) {
        super(mList, ctx, clickListener);
        this.mType = in_type;
    }

    @Override
    public MyInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_email_list, parent, false);
        return new MyInfoViewHolder(view);
    }

    /**
     * Looks up the row's views once in its constructor; bindView then sets text, background or
     * visibility on each of them, so a recycled row carries nothing over from its previous item.
     */
    public class MyInfoViewHolder extends VitoViewHolder<EmailListItemBean> {
        TextView firstCharsView;//name
        TextView sendersView;//发送 发送人ss
        TextView brifView;//详细
        TextView dateView;//时间
        TextView tittleView;//标题
        CheckBox editBox;

        public MyInfoViewHolder(View itemView) {
            super(itemView);
            firstCharsView = (TextView) itemView.findViewById(R.id.tv_first_chars);
            sendersView = (TextView) itemView.findViewById(R.id.tv_sender);
            tittleView = (TextView) itemView.findViewById(R.id.tv_tittle);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            brifView = (TextView) itemView.findViewById(R.id.tv_brif);
            editBox = (CheckBox)itemView.findViewById(R.id.cb_edit);
        }

        @Override
        public void bindView(final EmailListItemBean itemBean) {
            // Both start as the literal text "null" and are shown as-is when no branch assigns
            // them, for example for an outbox item whose recipient list is empty.
            String sender = "null";
            String header = "null";
            TypedArray ta =  mContext.getResources().obtainTypedArray(R.array.email_list_colors);
            // The item view's tag must hold an int; taking it modulo the array length cycles
            // through the colours, so with 5 entries a tag of 7 picks index 2.
            int index = ((int) itemView.getTag()) % ta.length();
            Drawable colorToUse = ta.getDrawable(index);
            // The drawable is read before recycling because a TypedArray cannot be used after
            // recycle().
            ta.recycle();
            if (mType == EMAILLIST_TYPE_INBOX){
                //收件箱
                sender = itemBean.getFromAddressList().get(0).getPersonal();
                // Falls back to the email address when the personal name is null or empty.
                if (sender == null || sender.length() == 0){
                    sender  = itemBean.getFromAddressList().get(0).getEmail();
                }
                // The label is the first two characters when the name is longer than two,
                // otherwise the first one: "Wang" gives "Wa" and "Li" gives "L".
                if (sender.length() > 2){
                    header = sender.substring(0,2);
                }else{
                    header = sender.substring(0,1);
                }

            }else if (mType == EMAILLIST_TYPE_OUTBOX){
                //发件箱
                if (itemBean.getToAddressList() != null && itemBean.getToAddressList().size() > 0){
                    sender = itemBean.getToAddressList().get(0).getPersonal();
                    if (sender == null || sender.length() == 0){
                        sender  = itemBean.getToAddressList().get(0).getEmail();
                    }
                    if (sender.length() > 2){
                        header = sender.substring(0,2);
                    }else{
                        header = sender.substring(0,1);
                    }
                }
            }else if (mType == EMAILLIST_TYPE_DRAFT){
                //草稿箱

                if (itemBean.getToAddressList() != null && itemBean.getToAddressList().size() > 0){
                    sender = itemBean.getToAddressList().get(0).getPersonal();
                    if (sender == null || sender.length() == 0){
                        sender  = itemBean.getToAddressList().get(0).getEmail();
                    }
                    if (sender.length() > 2){
                        header = sender.substring(0,2);
                    }else{
                        header = sender.substring(0,1);
                    }
                }else{
                    // A draft with no recipients shows a no-recipient text as its name and the
                    // draft label in the avatar.
                    sender = mContext.getString(R.string.email_no_reciver);
                    header = mContext.getString(R.string.email_draft);
                }

            }

            firstCharsView.setText(header);
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                firstCharsView.setBackground(colorToUse);
            } else {
                firstCharsView.setBackgroundDrawable(colorToUse);
            }
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.circle);
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
            // first or the dot would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Only unread inbox mail gets the leading dot; the else branch clears a dot left over
            // from a previous bind.
            if (mType == EMAILLIST_TYPE_INBOX  && !itemBean.isSeenFlag()){
                sendersView.setCompoundDrawables(drawable,null,null,null);
            }else{
                sendersView.setCompoundDrawables(null,null,null,null);
            }

            sendersView.setText(sender);

             tittleView.setText(itemBean.getSubject());
            dateView.setText(itemBean.getSendDate());
            brifView.setText(itemBean.getSubject());

            // The brief text is filled in but always hidden.
            brifView.setVisibility(View.GONE);
            if (itemBean.isEdit()){
                editBox.setVisibility(View.VISIBLE);
            }else{
                editBox.setVisibility(View.GONE);
            }
            // Detaching the old listener first stops setChecked from firing the listener left by
            // this holder's previous item, which would write the state into that other item's
            // bean.
            editBox.setOnCheckedChangeListener(null);
            editBox.setChecked(itemBean.iseditChecked());

            editBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    itemBean.setIseditChecked(isChecked);
                    if (mEmailListAdapterNotifySelectChanged != null){
                        mEmailListAdapterNotifySelectChanged.EmailListAdapterNotifySelectChanged();
                    }
                }
            });

        }
    }

    /**
     * Stops at the first checked item; returns false when the data list is null or nothing is
     * checked.
     */
    public boolean isHasCheckedItem(){
        if (getData() != null){
            for (EmailListItemBean temp : getData()){
                if (temp.iseditChecked())return true;
            }
        }
        return  false;
    }

    /**
     * Counts every checked item; returns 0 when the data list is null.
     */
    public int getHasCheckedItemCount(){
        int i = 0;
        if (getData() != null){
            for (EmailListItemBean temp : getData()){
                if (temp.iseditChecked())i++;
            }
        }
        return i;
    }

    public interface  EmailListAdapterNotifySelectChanged{
        void EmailListAdapterNotifySelectChanged();
    }
}
