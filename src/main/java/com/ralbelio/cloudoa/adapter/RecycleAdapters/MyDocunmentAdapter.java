/*
 * Lays out the document-centre grid, where each cell shows a title and its look depends only on
 * its position. The holder records the inflated layout's default text colours, image background
 * and visibilities once. Every bind first restores those defaults and then applies the overrides
 * for that position, so a recycled cell never keeps another position's styling.
 */
package com.ralbelio.cloudoa.adapter.RecycleAdapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.base.entity.GroupAppData;
import com.ralbelio.base.ui.adapter.VitoRecycleAdapter;
import com.ralbelio.base.ui.viewholder.VitoViewHolder;
import com.ralbelio.cloudoa.R;

import java.util.ArrayList;

/**
 * **********************************
 *
 * @类描述 文件中心
 * **********************************
 */
public class MyDocunmentAdapter extends VitoRecycleAdapter<GroupAppData, MyDocunmentAdapter.MyDocuViewHolder> {

    /**
     * Takes a raw list; its elements are used as GroupAppData when bound.
     */
    public MyDocunmentAdapter(ArrayList list, Context ctx, View.OnClickListener clickListener) {
        super(list, ctx, clickListener);
    }

    @Override
    public MyDocuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.grid_item_doucunment, parent, false);
        return new MyDocuViewHolder(view);
    }

    public class MyDocuViewHolder extends VitoViewHolder<GroupAppData> {
        TextView mTvTitle;
        ImageView mImageView;
        View view_right;
        View view;
        /**
         * Captured from the freshly inflated layout in the constructor and never changed
         * afterwards.
         */
        private final ColorStateList mDefaultTitleColors;
        private final Drawable mDefaultImageBackground;
        private final int mDefaultImageVisibility;
        private final int mDefaultRightVisibility;
        private final int mDefaultViewVisibility;

        public MyDocuViewHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_image);
            view_right = itemView.findViewById(R.id.view_right);
            view = itemView.findViewById(R.id.view);
            mDefaultTitleColors = mTvTitle.getTextColors();
            mDefaultImageBackground = mImageView.getBackground();
            mDefaultImageVisibility = mImageView.getVisibility();
            mDefaultRightVisibility = view_right.getVisibility();
            mDefaultViewVisibility = view.getVisibility();
        }

        @Override
        public void bindView(GroupAppData groupAppData) {
            mTvTitle.setText(groupAppData.getTitleText());
            // Resets to the layout defaults before the switch; without this, a cell reused at
            // position 1 could keep the highlight set for position 0.
            mTvTitle.setTextColor(mDefaultTitleColors);
            mImageView.setVisibility(mDefaultImageVisibility);
            mImageView.setBackground(mDefaultImageBackground);
            view_right.setVisibility(mDefaultRightVisibility);
            view.setVisibility(mDefaultViewVisibility);
            switch (mPosition) {
                // Position 0 highlights the title and shows the image.
                case 0:
                    mImageView.setVisibility(View.VISIBLE);
                    mTvTitle.setTextColor(mContext.getResources().getColor(R.color.actionbar_normal_bg));
                    break;
                case 2://我的

                    // Position 2 hides view_right only.
                    view_right.setVisibility(View.GONE);
                    break;
                case 3://收文

                    // Position 3 highlights the title like position 0, and also swaps in the
                    // docu_shouwen background and hides view.
                    mTvTitle.setTextColor(mContext.getResources().getColor(R.color.actionbar_normal_bg));
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setBackground(mContext.getResources().getDrawable(R.drawable.docu_shouwen));
                    view.setVisibility(View.GONE);
                    break;
                case 4://发文

                    // Position 4 hides view only.
                    view.setVisibility(View.GONE);
                    break;
                case 5:
                    // Position 5 hides both view and view_right.
                    view.setVisibility(View.GONE);
                    view_right.setVisibility(View.GONE);
                    break;
                // Position 1 and positions 6 and above keep the restored defaults.
                default:
                    break;
            }


        }
    }
}
