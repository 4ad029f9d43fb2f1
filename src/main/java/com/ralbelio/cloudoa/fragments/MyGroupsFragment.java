/*
 * Lists the user's IM groups under two tabs: groups the user owns and groups where the user has
 * any other role. getGroupList runs from refreashPage and when a local "DELETE_AND_QUIT_GROUP"
 * broadcast arrives. It fetches the groups through TGroupManager, splits them into
 * createGrouplists and joinGrouplists, and copies the active tab's list into lists, which the
 * adapter displays. The active tab is known only from v_line1's visibility, and onClick switches
 * tabs by toggling the underlines and recopying the cached list without a new fetch. The header's
 * add icon pushes CreateGroupFragment onto the back stack, and onBackPressed pops it.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.GroupListAdapter;
import com.ralbelio.cloudoa.data.CloudDiskGroupInfo;
import com.ralbelio.cloudoa.fragments.chat.TGroupChatFragment;
import com.ralbelio.tim.TGroupManager;
import com.ralbelio.tim.utils.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 导航栏Tab 我的 群组
 */

public class MyGroupsFragment extends BaseFragment implements View.OnClickListener {

    private static final int GET_CUSTOM_GROUPS = 0;
    private static final int GET_GROUP_RELATION = 1;

    HashMap<String, CloudDiskGroupInfo> mGroupHashMap = new HashMap<>();

    private RecyclerView rv_group_list;
    private TextView tv_empty;
    private RelativeLayout rl_btn_create;
    private RelativeLayout rl_btn_join;

    private TextView tv_my_create;
    private TextView tv_my_join;
    private View v_line1;
    private View v_line2;

    /**
     * lists is the adapter's backing list and always holds a copy of one tab's cache.
     * createGrouplists and joinGrouplists hold the split from the most recent successful fetch.
     */
    private List<TIMGroupBaseInfo> lists = new CopyOnWriteArrayList<>();
    private List<TIMGroupBaseInfo> createGrouplists = new CopyOnWriteArrayList<>();
    private List<TIMGroupBaseInfo> joinGrouplists = new CopyOnWriteArrayList<>();

    private GroupListAdapter mAdapter;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The receiver is registered here in onAttach and unregistered in onDestroy, so a group
        // deletion or exit that is broadcast while the fragment exists triggers a fresh fetch.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("DELETE_AND_QUIT_GROUP")) {
                    getGroupList();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DELETE_AND_QUIT_GROUP");
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_group_list, null);
    }

    @Override
    public void findViews() {
        rv_group_list = (RecyclerView) contentView.findViewById(R.id.rv_group_list);
        tv_empty = (TextView) contentView.findViewById(R.id.tv_empty);
        rl_btn_create = (RelativeLayout) contentView.findViewById(R.id.rl_btn_create);
        rl_btn_join = (RelativeLayout) contentView.findViewById(R.id.rl_btn_join);
        tv_my_create = (TextView) contentView.findViewById(R.id.tv_my_create);
        tv_my_join = (TextView) contentView.findViewById(R.id.tv_my_join);
        v_line1 = contentView.findViewById(R.id.v_line1);
        v_line2 = contentView.findViewById(R.id.v_line2);
    }

    @Override
    public void initHeader() {
        header.setTitle(R.string.my_groups);
        // Only the icon is set here; its click handler, which opens CreateGroupFragment, is
        // attached in setListener.
        header.mRightImage.setImageResource(R.drawable.action_add);
        header.mRightImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void initContent() {
        // A divider 0.5dp tall in the common divider colour, inset 44dp on the left via setMargin.
        RecycleViewDivider divider = new RecycleViewDivider(
                mContext, LinearLayoutManager.VERTICAL, DensityUtil.dip2px(0.5f), ContextCompat.getColor(mContext, R.color.common_divider_color));
        divider.setMargin(DensityUtil.dip2px(44), 0);
        rv_group_list.addItemDecoration(divider);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv_group_list.setLayoutManager(linearLayoutManager);
        mAdapter = new GroupListAdapter(mContext, lists);

        rv_group_list.setAdapter(mAdapter);

        mAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener2() {
            @Override
            public void itemClick(int position) {
                // The position indexes lists, the same list instance the adapter was built with,
                // so the row and the opened group agree.
                TIMGroupBaseInfo timGroupBaseInfo = lists.get(position);
                String groupName = timGroupBaseInfo.getGroupName();
                String groupId = timGroupBaseInfo.getGroupId();

                TGroupChatFragment.show(MyGroupsFragment.this, groupId, groupName);
            }

            @Override
            public void itemLongClick(int position) {

            }
        });
    }

    @Override
    public void refreashPage() {
        super.refreashPage();

        getGroupList();
    }

    private void getGroupList() {

        showWaitDialog();

        TGroupManager.getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int i, String s) {
                hideWaitDialog();
            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> timGroupBaseInfos) {

                hideWaitDialog();

                // Both caches are cleared before the new result is split, so a refresh replaces
                // the groups rather than appending duplicates.
                createGrouplists.clear();
                joinGrouplists.clear();
                // With no groups, the placeholder replaces the list view. lists is not cleared and
                // the adapter is not notified in this branch.
                if (timGroupBaseInfos == null || timGroupBaseInfos.size() <= 0) {
                    rv_group_list.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                } else {
                    for (TIMGroupBaseInfo groupBaseInfo : timGroupBaseInfos) {
                        // Only Owner groups go to the "created" tab and groups with any other role
                        // go to the "joined" tab.
                        TIMGroupMemberRoleType role = groupBaseInfo.getSelfInfo().getRole();
                        if (role == TIMGroupMemberRoleType.Owner) {
                            createGrouplists.add(groupBaseInfo);
                        } else {
                            joinGrouplists.add(groupBaseInfo);
                        }
                    }

                    lists.clear();
                    // A visible v_line1 means the created tab is active; otherwise the joined
                    // tab's cache is shown.
                    if (v_line1.getVisibility() == View.VISIBLE) {
                        if (createGrouplists.size() <= 0) {
                            rv_group_list.setVisibility(View.GONE);
                            tv_empty.setVisibility(View.VISIBLE);
                            // Returning here skips the notify call, because the RecyclerView has
                            // just been hidden behind the empty text.
                            return;
                        } else {
                            rv_group_list.setVisibility(View.VISIBLE);
                            tv_empty.setVisibility(View.GONE);
                            lists.addAll(createGrouplists);
                        }
                    } else {
                        if (joinGrouplists.size() <= 0) {
                            rv_group_list.setVisibility(View.GONE);
                            tv_empty.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            rv_group_list.setVisibility(View.VISIBLE);
                            tv_empty.setVisibility(View.GONE);
                            lists.addAll(joinGrouplists);
                        }
                    }

                    // Reached only when the active tab has groups, after lists has been refilled
                    // from its cache.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setListener() {
        rl_btn_create.setOnClickListener(this);
        rl_btn_join.setOnClickListener(this);
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fg = FragmentFactory.getInstance().createFragment(CreateGroupFragment.class);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The four animations are for enter, exit, pop-enter and pop-exit, in that order.
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.pop_in, R.anim.pop_out);
                // The back-stack name is the simple class name, which onBackPressed searches for.
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // has saved its state.
                transaction.add(R.id.common_child_container, fg).addToBackStack(CreateGroupFragment.class.getSimpleName()).commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            // Pairs with the registration in onAttach; the null check covers a receiver that was
            // never created.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public boolean onBackPressed() {

        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        int backStackEntryCount = supportFragmentManager.getBackStackEntryCount();
        // Scans every back-stack entry by name, because CreateGroupFragment may not be the top
        // entry.
        for (int i = 0; i < backStackEntryCount; i++) {
            FragmentManager.BackStackEntry backStackEntryAt = supportFragmentManager.getBackStackEntryAt(i);
            String name = backStackEntryAt.getName();
            if (!TextUtils.isEmpty(name) && name.equals(CreateGroupFragment.class.getSimpleName())) {
                // POP_BACK_STACK_INCLUSIVE removes the CreateGroupFragment entry and everything
                // above it. Returning true tells the caller that the back press was consumed.
                supportFragmentManager.popBackStack(CreateGroupFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return true;
            }
        }

        // With no CreateGroupFragment on the stack, returning false leaves the back press to the
        // caller.
        return false;

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_btn_create) {
            // The tab switch runs only if the created tab is not already active, so tapping the
            // active tab does nothing.
            if (v_line1.getVisibility() != View.VISIBLE) {
                tv_my_create.setTextColor(ContextCompat.getColor(mContext, R.color.change_title_cl));
                tv_my_join.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                v_line1.setVisibility(View.VISIBLE);
                v_line2.setVisibility(View.GONE);

                // Uses the cached split from the last fetch; no network request is made when
                // switching tabs.
                if (createGrouplists.size() > 0) {
                    rv_group_list.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                    lists.clear();
                    lists.addAll(createGrouplists);
                    mAdapter.notifyDataSetChanged();
                } else {
                    rv_group_list.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                }
            }

        } else if (id == R.id.rl_btn_join) {
            // Mirrors the created-tab branch, this time showing joinGrouplists and moving the
            // underline to v_line2.
            if (v_line2.getVisibility() != View.VISIBLE) {
                tv_my_join.setTextColor(ContextCompat.getColor(mContext, R.color.change_title_cl));
                tv_my_create.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                v_line2.setVisibility(View.VISIBLE);
                v_line1.setVisibility(View.GONE);

                if (joinGrouplists.size() > 0) {
                    rv_group_list.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                    lists.clear();
                    lists.addAll(joinGrouplists);
                    mAdapter.notifyDataSetChanged();
                } else {
                    rv_group_list.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
