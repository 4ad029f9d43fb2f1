/*
 * Lets the user pick one preset signature image from a list passed in the arguments, and reports
 * the choice by local broadcast. initContent reads the SignerBean list under EXTRA_SIGNER and
 * builds an adapter that keeps one selected index, which row taps toggle. The header save icon
 * reads that index, broadcasts the bean under ACTION_SELECT_SINGER, then closes the page. Each row
 * loads its image from the host joined to the bean's path.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.approval.SignerBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.tim.utils.DensityUtil;

import java.util.List;

/**
 * Package com.ralbelio.cloudoa.fragments
 * Description: 签章选择页面
 */
public class SelectSignerFragment extends BaseFragment {
    /**
     * Broadcast action for the chosen signer. EXTRA_SIGNER keys both the outgoing bean and the
     * incoming argument list.
     */
    public static final String ACTION_SELECT_SINGER = "action_select_singer";
    public static final String EXTRA_SIGNER = "extra_singer";

    private RecyclerView mRecyclerView;
    private SelectAdapter selectAdapter;
    private List<SignerBean> dataList;


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_list, null);
    }

    @Override
    public void findViews() {
        // The root view of the inflated layout is itself the RecyclerView.
        mRecyclerView = (RecyclerView) contentView;
    }

    @Override
    public void initHeader() {
        header.setTitle("请选择预置签章");
        header.mRightImage.setVisibility(View.VISIBLE);
        header.mRightImage.setImageResource(R.drawable.action_sava);
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before initContent creates the adapter are ignored, and with no row chosen
                // a toast asks for a choice.
                if (selectAdapter != null) {
                    SignerBean signerBean = selectAdapter.getSelect();
                    if (signerBean == null) {
                        ToastShow.toastShort("请选择签章");
                    } else {
                        Intent intent = new Intent(ACTION_SELECT_SINGER);
                        intent.putExtra(EXTRA_SIGNER, signerBean);
                        // The synchronous send runs the registered receivers before it returns, so
                        // they have the bean before closePage runs.
                        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
                        closePage();
                    }
                }
            }
        });
    }

    @Override
    public void initContent() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtil.dip2px(0.5f), ContextCompat.getColor(mContext, R.color.common_divider_color));
        mRecyclerView.addItemDecoration(divider);
        // The argument must be a serializable List of SignerBean stored under EXTRA_SIGNER.
        dataList = (List<SignerBean>) getArguments().getSerializable(EXTRA_SIGNER);
        selectAdapter = new SelectAdapter(mContext, dataList);
        selectAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                // A tap toggles the row through selectPosition rather than only selecting it.
                selectAdapter.selectPosition(position);
            }
        });
        mRecyclerView.setAdapter(selectAdapter);
    }

    @Override
    public void setListener() {

    }

    private static class SelectAdapter extends BaseRecyclerViewAdapter<SignerBean, SelectViewholder> {
        /**
         * Index of the chosen row, with -1 meaning none, so at most one row is marked.
         */
        private int selected = -1;

        public SelectAdapter(Context context, @Nullable List<SignerBean> list) {
            super(context, list);
        }

        @Override
        public SelectViewholder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 clickListener2) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_signer, parent, false);
            return new SelectViewholder(itemView, listener, clickListener2);
        }

        @Override
        public void onBindViewHolder(SelectViewholder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (selected == position) {
                holder.img_indicator.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps each row's layout the same whether or not it is
                // chosen.
                holder.img_indicator.setVisibility(View.INVISIBLE);
            }
        }

        public void selectPosition(int position) {
            // Out-of-range positions are only logged, leaving the selection unchanged. Example:
            // with row 2 chosen, tapping 2 sets -1, while tapping 4 sets 4 and redraws rows 2 and
            // 4.
            if (position >= 0 && position < dataList.size()) {
                int previous = selected;
                if (selected == position) {// 取消选择
                    selected = -1;
                } else {
                    selected = position;
                }

                notifyItemChanged(previous);
                notifyItemChanged(selected);
            } else {
                Log.e("SelectAdapter", "位置错误：" + position);
            }
        }

        public SignerBean getSelect() {
            // Returns null when nothing is chosen; the save handler relies on this to show its
            // toast.
            return selected == -1 ? null : dataList.get(selected);
        }
    }

    private static class SelectViewholder extends BaseViewHolder<SignerBean> {
        private ImageView img_content;
        private ImageView img_indicator;

        public SelectViewholder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener itemClickListener, BaseRecyclerViewAdapter.OnItemClickListener2 itemClickListener2) {
            super(itemView, itemClickListener, itemClickListener2);
            img_content = itemView.findViewById(R.id.img_content);
            img_indicator = itemView.findViewById(R.id.img_select);
        }

        @Override
        public void setData(SignerBean data) {
            // Drops the path's first character before appending it to the host, so "/a.png"
            // becomes host + "a.png". An empty or null path loads the host alone.
            String s = TextUtils.isEmpty(data.getPath()) ? "" : data.getPath().substring(1);
            String url = Comments.getHost() + s;
            Glide.with(itemView.getContext()).asBitmap().load(url).into(img_content);
        }
    }
}
