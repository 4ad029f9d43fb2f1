/*
 * Shows a list of GroupAppData entries, each row an image loaded through Glide beside a title.
 * getViewHolder inflates the fg_item_my_info layout and passes both click listeners on to the
 * holder. The holder looks up its two views once in its constructor, then fills them in setData
 * each time an item is bound to the row.
 */
package com.ralbelio.cloudoa.adapter.RecycleAdapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.entity.GroupAppData;
import com.ralbelio.cloudoa.R;

import java.util.List;

public class MyInfoAdapter extends BaseRecyclerViewAdapter<GroupAppData, MyInfoAdapter.MyInfoViewHolder> {


    public MyInfoAdapter(Context context, @Nullable List<GroupAppData> data) {
        super(context, data);

    }

    @Override
    public MyInfoViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener onItemClickListener, OnItemClickListener2 onItemClickListener2) {
        return new MyInfoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.fg_item_my_info, parent, false),
                onItemClickListener, onItemClickListener2);
    }

    /**
     * This is a static nested class with no link to the adapter, so it takes the Context for Glide
     * from its own item view.
     */
    public static class MyInfoViewHolder extends BaseViewHolder<GroupAppData> {

        ImageView mImageView;

        TextView mTextView;

        public MyInfoViewHolder(View itemView, OnItemClickListener onItemClickListener, OnItemClickListener2 onItemClickListener2) {
            super(itemView, onItemClickListener, onItemClickListener2);
            // The views are found once here, so each later bind only sets their content.
            mImageView = (ImageView) itemView.findViewById(R.id.item_image);
            mTextView = (TextView) itemView.findViewById(R.id.item_title);
        }

        @Override
        public void setData(GroupAppData data) {
            // centerInside scales the image down to fit inside the view without cropping, and
            // never scales it up.
            RequestOptions options = new RequestOptions().centerInside();

            Glide.with(itemView.getContext()).load(data.getmImageResourceName()).apply(options).into(mImageView);

            mTextView.setText(data.getTitleText());
        }

    }

}
