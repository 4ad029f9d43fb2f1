/*
 * Shows one column of a saved daily report read-only: the column name as a label, then either a
 * grid of remote images or the column text. When the name is the picture title, the
 * comma-separated column data becomes the grid's item list, and each cell loads its image with
 * Glide from the host string plus the item path. The attachment title shows no content, and any
 * other name shows the text. addPicView keeps paired name and value lists in step with a row list,
 * and setCurrentFragment expects a CreateDailyFragment.
 */
package com.ralbelio.cloudoa.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.DailyDetailsBean;
import com.ralbelio.cloudoa.fragments.CreateDailyFragment;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.List;

public class DailyDetailsView extends RelativeLayout {

    private Context mContext;
    /**
     * picPath holds display names and picList the matching values at the same index; filePath and
     * fileList pair the same way, and addPicView removes from both lists of a pair together.
     */
    private ArrayList<String> picList = new ArrayList<>();
    private ArrayList<String> picPath = new ArrayList<>();
    private ArrayList<String> fileList = new ArrayList<>();
    private ArrayList<String> filePath = new ArrayList<>();
    private LinearLayout ll_addFile;
    private DailyDetailsBean.DailyDetailsInfo mData;
    private CreateDailyFragment mFragment;
    /**
     * Image paths split from the column data; this list backs the grid adapter.
     */
    private ArrayList<String> mList = new ArrayList<>();

    public DailyDetailsView(Context context, DailyDetailsBean.DailyDetailsInfo data) {
        this(context, null, data);
    }

    public DailyDetailsView(Context context, AttributeSet attrs, DailyDetailsBean.DailyDetailsInfo data) {
        this(context, attrs, 0, data);
    }

    /**
     * The data is stored before initView because inflation and binding happen inside the
     * constructor.
     */
    public DailyDetailsView(Context context, AttributeSet attrs, int defStyleAttr, DailyDetailsBean.DailyDetailsInfo data) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mData = data;
        initView();
    }

    private void initView() {
        // Inflates directly into this layout, so every view found below is a child of this view.
        View view = View.inflate(mContext, R.layout.layout_daily_details, this);
        ll_addFile = (LinearLayout) view.findViewById(R.id.ll_addFile);
        TextView tv_colName = (TextView) view.findViewById(R.id.tv_colName);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        RecyclerView rv_view = (RecyclerView) view.findViewById(R.id.rv_view);

        String colName = mData.getColName();
        tv_colName.setText(colName);
        if ("图片".equals(colName)) {
            rv_view.setVisibility(View.VISIBLE);
            // String.split drops trailing empty pieces, so "a,b," gives two items, while an empty
            // string still gives one empty item and therefore one grid cell.
            String[] split = mData.getColData().split(",");
            for (int i = 0; i < split.length; i++) {
                mList.add(split[i]);
            }
            // Three images per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
            rv_view.setLayoutManager(gridLayoutManager);
            ItemListAdapter mAdapter = new ItemListAdapter(mContext, mList);
            mAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void itemClick(int position) {
                }
            });
            rv_view.setAdapter(mAdapter);
        } else if (!"附件".equals(colName)) {
            // attachments show no text content
            tv_content.setText(mData.getColData());
            tv_content.setVisibility(VISIBLE);
        }
    }

    /**
     * Rebuilds the row list from scratch for either images or files; each row shows a name and a
     * delete button.
     */
    private void addPicView(final boolean isImage) {
        ll_addFile.removeAllViews();
        ArrayList<String> list = isImage ? picPath : filePath;
        for (int i = 0; i < list.size(); i++) {
            final int currentI = i;
            String name = list.get(i);
            View inflate = View.inflate(mContext, R.layout.layout_add_daily_pic, null);
            TextView tv_picName = (TextView) inflate.findViewById(R.id.tv_picName);
            ImageView iv_delete = (ImageView) inflate.findViewById(R.id.iv_delete);
            tv_picName.setText(name);
            iv_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentI was fixed when the rows were built, so the rows are rebuilt right
                    // after each removal to renumber them; deleting index 1 of three moves the old
                    // third row to index 1.
                    if (isImage) {
                        picPath.remove(currentI);
                        picList.remove(currentI);
                    } else {
                        filePath.remove(currentI);
                        fileList.remove(currentI);
                    }
                    addPicView(isImage);
                }
            });
            ll_addFile.addView(inflate);
        }
    }

    /**
     * A fragment of any other BaseFragment type makes this cast throw ClassCastException.
     */
    public void setCurrentFragment(BaseFragment fragment) {
        mFragment = (CreateDailyFragment) fragment;
    }

    private class ItemListAdapter extends BaseRecyclerViewAdapter<String, ItemListViewHolder> {

        public ItemListAdapter(Context context, @Nullable List<String> data) {
            super(context, data);
        }

        @Override
        public ItemListViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener itemClickListener, OnItemClickListener2 itemClickListener2) {
            // Each cell is a bare ImageView created in code rather than inflated from a layout.
            ImageView imageView = new ImageView(mContext);
            return new ItemListViewHolder(imageView, itemClickListener, itemClickListener2);
        }

        @Override
        public void onBindViewHolder(ItemListViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }
    }


    private class ItemListViewHolder extends BaseViewHolder<String> {
        private ImageView imageView;

        public ItemListViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener itemClickListener, BaseRecyclerViewAdapter.OnItemClickListener2 itemClickListener2) {
            super(itemView, itemClickListener, itemClickListener2);
            this.imageView = (ImageView) itemView;
        }

        @Override
        public void setData(String data) {
            // The URL is the host string without its last character, followed by the item path; a
            // host "h/" and an item "/p.png" give "h/p.png".
            Glide.with(itemView.getContext()).asBitmap().load(Comments.getHost().substring(0, Comments.getHost().length() - 1) + data).into(imageView);
        }
    }

}
