/*
 * Holds the views of one archives list row and sets up their fixed look once, at creation. The
 * constructor looks up the read tag, the title and number, both times and the department from the
 * item view, then hides the read tag. It also puts a small right arrow at the end of the
 * update-time text, so subclasses only need to fill in text and data.
 */
package com.ralbelio.cloudoa.base.viewholder;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.utils.DensityUtils;

public abstract class BaseListViewHolder<T> extends BaseViewHolder<T> {

    public ImageView img_read_tag;//阅读标记
    public TextView title_name;//标题
    public TextView title_NO;//编号
    public TextView title_update_time;//更新时间
    public TextView title_department;//部门
    public TextView title_create_time;//创建时间

    public BaseListViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener,
                              BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
        super(itemView, listener, clickListener2);
        // All six ids must be present in the inflated layout; img_read_tag and title_update_time
        // are used right away, so a missing one of these throws a NullPointerException.
        img_read_tag = (ImageView) itemView.findViewById(R.id.img_read_tag);
        title_name = (TextView) itemView.findViewById(R.id.title_name);
        title_NO = (TextView) itemView.findViewById(R.id.title_NO);
        title_update_time = (TextView) itemView.findViewById(R.id.title_update_time);
        title_department = (TextView) itemView.findViewById(R.id.title_department);
        title_create_time = (TextView) itemView.findViewById(R.id.title_create_time);
        //阅读标记隐藏
        img_read_tag.setVisibility(View.GONE);
        //更新时间向右箭头drawable
        Drawable rightDrawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_arrow_right_disabled);
        // setCompoundDrawables uses the drawable's own bounds, so they are set first, here 8 by 10
        // sized through DensityUtils.dppx; without bounds the arrow would take no space.
        rightDrawable.setBounds(0, 0, DensityUtils.dppx(itemView.getContext(), 8),
                DensityUtils.dppx(itemView.getContext(), 10));
        title_update_time.setCompoundDrawables(null, null, rightDrawable, null);
    }
}
