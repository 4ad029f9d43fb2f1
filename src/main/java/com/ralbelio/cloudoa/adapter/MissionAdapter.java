package com.ralbelio.cloudoa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.MissionDetailsBean;

import java.util.ArrayList;

/**
 * The task list: one row per task showing its title. A tap on a row goes to the listener given to
 * the constructor, with the row's position (an Integer) as the tag of the clicked view.
 */
public class MissionAdapter extends RecyclerView.Adapter<MissionAdapter.MissionViewHolder> {

    private ArrayList<MissionDetailsBean> mData;
    private Context mContext;
    private View.OnClickListener mOnClickListener;

    public MissionAdapter(ArrayList<MissionDetailsBean> data, Context context, View.OnClickListener onClickListener) {
        this.mData = data;
        this.mContext = context;
        this.mOnClickListener = onClickListener;
    }

    /** Replaces the list; the caller calls notifyDataSetChanged. */
    public void setData(ArrayList<MissionDetailsBean> data) {
        this.mData = data;
    }

    public MissionDetailsBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public MissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_mission, parent, false);
        return new MissionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MissionViewHolder holder, int position) {
        holder.mTitleView.setText(mData.get(position).getMissionTitle());
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(mOnClickListener);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class MissionViewHolder extends RecyclerView.ViewHolder {

        TextView mTitleView;

        MissionViewHolder(View itemView) {
            super(itemView);
            mTitleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
