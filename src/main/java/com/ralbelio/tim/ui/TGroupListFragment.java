/*
 * Group-list page that reuses the conversation layout, binds its list and empty-text views, and
 * sets the header title. No adapter or data source is attached here, and the listener and content
 * hooks are empty.
 */
package com.ralbelio.tim.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.tim.R;

/**
 * DES: 群组列表Fragment
 */

public class TGroupListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private TextView emptyView;

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_conversation, null);
    }

    @Override
    public void findViews() {
        recyclerView = contentView.findViewById(R.id.conversation_list);
        emptyView = contentView.findViewById(R.id.tv_empty);
        // The list starts visible and the empty text hidden, with the empty text already set to
        // say no groups have been joined.
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setText("您目前没有加入任何群组");
    }

    @Override
    public void initHeader() {
        header.setTitle("群组");
    }

    @Override
    public void initContent() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
