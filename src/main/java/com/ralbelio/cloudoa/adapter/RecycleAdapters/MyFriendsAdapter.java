/*
 * Shows contacts in a letter-indexed list built on the library's BaseSortRecyclerViewAdapter. The
 * adapter supplies the row layout and holder. onBindViewHolder maps the adapter position to a data
 * index by subtracting the header count, fills in the name, and hands letter display and click
 * wiring to the base class's initLetter and initClickListener.
 */
package com.ralbelio.cloudoa.adapter.RecycleAdapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.ContactPersonBean;

import java.util.List;

import me.zhouzhuo.zzletterssidebar.adapter.BaseSortRecyclerViewAdapter;
import me.zhouzhuo.zzletterssidebar.viewholder.BaseRecyclerViewHolder;

public class MyFriendsAdapter extends BaseSortRecyclerViewAdapter {
    private Context mContext;

    public MyFriendsAdapter(Context ctx, List<ContactPersonBean> mDatas) {
        super(ctx, mDatas);
        mContext = ctx;

    }
    @Override
    public int getItemLayoutId() {
        return R.layout.layout_contact_expand;
    }

    @Override
    public int getHeaderLayoutId() {
        // Returns 0 instead of a layout resource for the header, and likewise for the footer
        // below.
        return 0;
    }

    @Override
    public int getFooterLayoutId() {
        return 0;
    }

    @Override
    public BaseRecyclerViewHolder getViewHolder(View itemView, int type) {
        return new MyFriendsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyFriendsViewHolder) {
            MyFriendsViewHolder viewHolder = (MyFriendsViewHolder) holder;
            // Adapter positions include header rows; for example, with one header, position 3 maps
            // to contact index 2.
            int mPos = position - getHeadViewSize();
            // Skips positions past the end of the data, so rows after the last contact are not
            // bound.
            if (mPos < mDatas.size()) {
                // mDatas holds untyped elements, so each one must be a ContactPersonBean for this
                // cast to succeed.
                ContactPersonBean personBean = (ContactPersonBean) mDatas.get(mPos);

                initLetter(viewHolder, mPos);
                viewHolder.getTvName().setText(personBean.getUserName());
                initClickListener(viewHolder, mPos);
            }
        }

    }

    private class MyFriendsViewHolder extends BaseRecyclerViewHolder {
        TextView mTvName;
        ImageView mIvAvatar;
        ImageView mArrowView;

        MyFriendsViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.item_name);
            mIvAvatar = (ImageView) itemView.findViewById(R.id.item_image);
            mArrowView = (ImageView)itemView.findViewById(R.id.item_arrow);
            // The arrow is hidden once here and never shown again, so no row displays it.
            mArrowView.setVisibility(View.GONE);
        }

        ImageView getIvAvatar() {
            return mIvAvatar;
        }

        TextView getTvName() {
            return mTvName;
        }

    }
}
