/*
 * Friend-list page that fetches profiles through TFriendshipManager and fetches again whenever the
 * TFriendshipEvent singleton notifies its observers. The fragment registers as an observer in
 * setListener and removes itself in onDestroy. Each fetch rebuilds friendProfileList in place; the
 * adapter holds that same list, so notifyDataSetChanged is enough to show the new rows. After each
 * successful fetch, either the list or the empty-state text is shown, depending on whether any
 * friends came back.
 */
package com.ralbelio.tim.ui;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.tim.R;
import com.ralbelio.tim.TFriendshipManager;
import com.ralbelio.tim.adapter.TFriendAdapter;
import com.ralbelio.tim.event.TFriendshipEvent;
import com.ralbelio.tim.model.inf.TFriendProfile;
import com.ralbelio.tim.utils.DensityUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * DES: 好友列表Fragment
 */

public class TContactListFragment extends BaseFragment implements Observer {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private TFriendAdapter friendAdapter;

    /**
     * The adapter receives this exact instance, so it must be mutated in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<TFriendProfile> friendProfileList = new LinkedList<>();

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_conversation, null);
    }

    @Override
    public void findViews() {
        recyclerView = contentView.findViewById(R.id.conversation_list);
        emptyView = contentView.findViewById(R.id.tv_empty);
        // Until the first fetch returns, the list is shown and the empty text is hidden.
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setText("您目前没有任何好友");
    }

    @Override
    public void initHeader() {
        header.setVisibility(View.VISIBLE);
        // INVISIBLE hides the left icon but keeps its space, so the title does not shift.
        header.mLeftImage.setVisibility(View.INVISIBLE);
        header.setTitle("好友列表");
    }

    @Override
    public void initContent() {
        // A 1dp divider, converted to pixels, using the shared divider colour.
        RecycleViewDivider divider = new RecycleViewDivider(mContext,
                LinearLayoutManager.VERTICAL, DensityUtil.dip2px(1), ContextCompat.getColor(mContext, R.color.common_divider_color));
        recyclerView.addItemDecoration(divider);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);

        friendAdapter = new TFriendAdapter(mContext, friendProfileList);
        recyclerView.setAdapter(friendAdapter);

        // The first load happens here. Later reloads come only from update.
        getContactList();

    }

    @Override
    public void setListener() {
        // Paired with deleteObserver in onDestroy. Without that removal, the singleton would keep
        // calling update on a destroyed fragment and touch its views.
        TFriendshipEvent.getInstance().addObserver(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        TFriendshipEvent.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only friendship events trigger a reload, and the Object argument is ignored.
        if(observable instanceof TFriendshipEvent){
            Log.i(logTag,"好友列表发生变化");
            getContactList();
        }
    }

    /**
     * 获取好友列表
     */
    private void getContactList() {
        TFriendshipManager.getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
                // On error only a toast is shown, and the current list and visibility stay
                // unchanged.
                ToastShow.toastShort(s);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                ToastShow.toastShort("您目前共有好友"+ timUserProfiles.size() +"个");
                // Clearing first means a reload replaces the rows instead of appending. For
                // example, 3 returned profiles give 3 rows, the list is shown and the empty text
                // is hidden, while 0 profiles show the empty text instead.
                friendProfileList.clear();
                for(TIMUserProfile userProfile : timUserProfiles){
                    friendProfileList.add(new TFriendProfile(userProfile));
                }
                friendAdapter.notifyDataSetChanged();
                emptyView.setVisibility(friendProfileList.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(friendProfileList.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });

    }

}
