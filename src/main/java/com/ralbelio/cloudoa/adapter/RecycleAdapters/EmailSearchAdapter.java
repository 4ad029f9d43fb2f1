/*
 * Shows search-history strings, one per row, each with an icon on the right. The icon's tag is set
 * to the row position and the icon reuses the click listener given to the constructor, so that one
 * listener can tell which entry was tapped.
 */
package com.ralbelio.cloudoa.adapter.RecycleAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.base.ui.adapter.VitoRecycleAdapter;
import com.ralbelio.base.ui.viewholder.VitoViewHolder;
import com.ralbelio.cloudoa.R;

import java.util.ArrayList;

public class EmailSearchAdapter extends VitoRecycleAdapter<String,EmailSearchAdapter.EmailSearchViewHolder>{
    EmailListAdapterNotifySelectChanged mEmailListAdapterNotifySelectChanged;
    public void setEmailListAdapterNotifySelectChanged(EmailListAdapterNotifySelectChanged mEmailListAdapterNotifySelectChanged){
        this.mEmailListAdapterNotifySelectChanged = mEmailListAdapterNotifySelectChanged;
    }
    public EmailSearchAdapter(ArrayList<String> mList, Context ctx, View.OnClickListener clickListener) {
        super(mList, ctx, clickListener);
    }

    @Override
    public EmailSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_email_search_history, parent, false);
        return new EmailSearchViewHolder(view);
    }
    public class EmailSearchViewHolder extends VitoViewHolder<String>{
        TextView stringView;
        ImageView rightView;
        public EmailSearchViewHolder(View itemView) {
            super(itemView);
            stringView = (TextView)itemView.findViewById(R.id.tv_tittle);
            rightView = (ImageView)itemView.findViewById(R.id.iv_right);
        }

        @Override
        public void bindView(String itemBean) {
            stringView.setText(itemBean);
            // The tag is reset on every bind so that a recycled row reports its current position
            // rather than an old one.
            rightView.setTag(mPosition);
            // The same listener object is shared by all rows; only the tag tells them apart.
            rightView.setOnClickListener(mOnClickListener);
        }
    }
    /**
     * Has the same shape as the email list adapter's callback but is declared separately, so the
     * two types are not interchangeable.
     */
    public interface  EmailListAdapterNotifySelectChanged{
        void EmailListAdapterNotifySelectChanged();
    }
}
