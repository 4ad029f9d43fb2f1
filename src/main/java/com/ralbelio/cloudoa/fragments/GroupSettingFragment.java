/*
 * Shows and edits the settings of one group chat, identified by the groupID argument: name,
 * notice, member grid, do-not-disturb, pin-to-top, clearing local history and quitting. onAttach
 * reads the group id that show stores in the arguments. initContent fills the screen first from
 * the locally cached group profile and then from the server detail, and loads the members into a
 * six-column grid that ends in an empty entry. Clicking that entry opens a multi-select contact
 * picker; a local broadcast handled in setListener then invites the chosen users and reloads the
 * list. onDetach clears the shared selection and unregisters the receiver.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.SharedPreferenceUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.controller.ContactController;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.fragments.chat.TGroupChatFragment;
import com.ralbelio.tim.ContactManagerImpl;
import com.ralbelio.tim.EnterContactBean;
import com.ralbelio.tim.TFriendshipManager;
import com.ralbelio.tim.UidSufixRef;
import com.ralbelio.tim.adapter.GroupMemberListAdapter;
import com.ralbelio.tim.model.inf.TGroupInfo;
import com.ralbelio.tim.model.inf.TGroupProfile;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Bundle key under which show stores the group id and onAttach reads it back.
     */
    private static final String GROUP_ID = "groupID"; //群id
    private RecyclerView rv_mumber_list; //群列表
    private TextView tv_member_count; //群成员数量
    private TextView tv_groupName; //群名称
    private TextView tv_groupNotice; //群公告
    private BroadcastReceiver broadcastReceiver; //广播接收器
    private GroupMemberListAdapter mAdapter; //群列表适配器
    /**
     * Backing list handed to mAdapter; after each successful load it holds one entry per member
     * followed by one empty EnterContactBean, so the last index is that empty entry.
     */
    private ArrayList<EnterContactBean> memberLists = new ArrayList<EnterContactBean>(); //群成员列表
    private Switch s_disturb; //群消息免打拓
    private Switch s_isTop; //群消息置顶
    /**
     * Assigned in initContent and joined with mGroupID to form the pin-to-top preference key, so
     * the pin branch of onClick relies on initContent having run.
     */
    private String mUserId; //用户Id
    private String mGroupID; //群组id
    private LinearLayout ll_disturb; //免打扰
    private LinearLayout ll_top; //置顶
    private TextView tv_empty_chat_logs; //聊天记录清空
    /**
     * Action of the synchronous local broadcast sent once quitting the group succeeds.
     */
    public static final String DELETEANDQUIT = "DELETE_AND_QUIT_GROUP"; //删除并退出群
    /**
     * Action of the synchronous local broadcast sent once the group's local messages are deleted.
     */
    public static final String EMPTY_CHAT_LOGS = "EMPTY_CHAT_LOGS"; //清空聊天记录

    /**
     * Creates the fragment with the group id in its arguments and swaps it in through the previous
     * fragment's child container; a fragment created without these arguments leaves mGroupID null.
     */
    public static final void show(@NonNull BaseFragment prev, @NonNull String groupID) {
        Bundle args = new Bundle();
        args.putString(GROUP_ID, groupID);
        GroupSettingFragment fragment = new GroupSettingFragment();
        fragment.setArguments(args);
        prev.replaceChildContainer(fragment);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reading the id here, before the views are built, makes it available to initContent, the
        // broadcast handlers and onClick.
        Bundle args = getArguments();
        if (null != args) {
            mGroupID = args.getString(GROUP_ID);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_group_setting, null);
    }


    @Override
    public void findViews() {
        // Every view assigned here is used by initContent and onClick, so this must run before
        // them.
        rv_mumber_list = (RecyclerView) contentView.findViewById(R.id.rv_mumber_list);
        tv_member_count = (TextView) contentView.findViewById(R.id.tv_member_count);
        tv_groupName = (TextView) contentView.findViewById(R.id.tv_groupName);
        tv_groupNotice = (TextView) contentView.findViewById(R.id.tv_groupNotice);
        s_disturb = (Switch) contentView.findViewById(R.id.s_disturb);
        s_isTop = (Switch) contentView.findViewById(R.id.s_isTop);
        ll_top = (LinearLayout) contentView.findViewById(R.id.ll_top);
        ll_disturb = (LinearLayout) contentView.findViewById(R.id.ll_disturb);

        // The name and notice rows are only click targets, so they stay local; their clicks open
        // ChangeGroupDataFragment in onClick.
        LinearLayout ll_groupName = (LinearLayout) contentView.findViewById(R.id.ll_groupName);
        LinearLayout ll_groupNotice = (LinearLayout) contentView.findViewById(R.id.ll_groupNotice);

        s_disturb.setOnClickListener(this);
        s_isTop.setOnClickListener(this);
        ll_groupName.setOnClickListener(this);
        ll_groupNotice.setOnClickListener(this);

        // Kept as a field because initContent toggles its visibility, while the quit button is
        // only a click target.
        tv_empty_chat_logs = (TextView) contentView.findViewById(R.id.tv_empty_chat_logs);
        TextView tv_deleteAndQuit = (TextView) contentView.findViewById(R.id.tv_deleteAndQuit);
        tv_empty_chat_logs.setOnClickListener(this);
        tv_deleteAndQuit.setOnClickListener(this);
    }

    @Override
    public void initHeader() {
        header.setTitle("群设置");
    }

    @Override
    public void initContent() {
        // The do-not-disturb switch starts checked only when the cached receive option is
        // ReceiveNotNotify; any other option leaves the layout's default state.
        TIMGroupReceiveMessageOpt messageOpt = TGroupInfo.getInstance().getMessageOpt(mGroupID);
        if (messageOpt == TIMGroupReceiveMessageOpt.ReceiveNotNotify) {
            s_disturb.setChecked(true);
        }

        mUserId = LoginResult.getInstance().getLoginData().getUserId();
        // Pin state is a local preference, not server data: the key joins user id and group id,
        // e.g. user u1 and group g9 give u1g9, and it defaults to false.
        boolean is_group_stick = SharedPreferenceUtil.getBoolInfoFromSharedPreferences(mContext, "is_group_stick", mUserId + mGroupID, false);
        if (is_group_stick) {
            s_isTop.setChecked(true);
        }

        // Six columns per row; the custom manager catches IndexOutOfBoundsException during layout.
        rv_mumber_list.setLayoutManager(new WrapContentLinearLayoutManager(mContext, 6));
        // Seeds the list with only the empty trailing entry, so the grid has its selectable last
        // item before the member request returns.
        memberLists.add(new EnterContactBean());
        mAdapter = new GroupMemberListAdapter(mContext, memberLists);
        rv_mumber_list.setAdapter(mAdapter);

        // Fills name, notice and row visibility from the locally held profile first, so the screen
        // is populated without waiting; the server detail below overwrites the same views when it
        // arrives.
        TGroupProfile groupProfile = TGroupInfo.getInstance().getGroupProfile(mGroupID);
        if (groupProfile != null) {
            tv_groupName.setText(groupProfile.getName());
            tv_groupNotice.setText(groupProfile.getGroupNotification());

            String groupIntroduction = groupProfile.getGroupIntroduction();
            // The group introduction serves as a group type: 普通群 shows the do-not-disturb, pin and
            // clear-history rows, 讨论组 hides them, and an empty or any other value leaves their
            // visibility as it was.
            if (!TextUtils.isEmpty(groupIntroduction)) {
                if ("普通群".equals(groupIntroduction)) {
                    ll_disturb.setVisibility(View.VISIBLE);
                    ll_top.setVisibility(View.VISIBLE);
                    tv_empty_chat_logs.setVisibility(View.VISIBLE);
                } else if ("讨论组".equals(groupIntroduction)) {
                    ll_disturb.setVisibility(View.GONE);
                    ll_top.setVisibility(View.GONE);
                    tv_empty_chat_logs.setVisibility(View.GONE);
                }
            }
        }

        // getGroupDetailInfo takes a list of ids, so the single id is wrapped; only the first
        // result is read, and an error changes nothing on screen.
        ArrayList<String> strings = new ArrayList<String>();
        strings.add(mGroupID);
        TIMGroupManagerExt.getInstance().getGroupDetailInfo(strings, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {
                if (timGroupDetailInfos != null && timGroupDetailInfos.size() > 0) {
                    TIMGroupDetailInfo timGroupDetailInfo = timGroupDetailInfos.get(0);
                    if (timGroupDetailInfo != null) {
                        tv_groupName.setText(timGroupDetailInfo.getGroupName());
                        tv_groupNotice.setText(timGroupDetailInfo.getGroupNotification());

                        // Same type rule as for the cached profile above, applied again so the
                        // server value wins.
                        String groupIntroduction = timGroupDetailInfo.getGroupIntroduction();
                        if (!TextUtils.isEmpty(groupIntroduction)) {
                            if ("普通群".equals(groupIntroduction)) {
                                ll_disturb.setVisibility(View.VISIBLE);
                                ll_top.setVisibility(View.VISIBLE);
                                tv_empty_chat_logs.setVisibility(View.VISIBLE);
                            } else if ("讨论组".equals(groupIntroduction)) {
                                ll_disturb.setVisibility(View.GONE);
                                ll_top.setVisibility(View.GONE);
                                tv_empty_chat_logs.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });

        // Loads the members asynchronously; on success it replaces memberLists and the adapter
        // data.
        getGroupMumberList();

        // Only the trailing empty entry reacts: an item opens the contact picker when its
        // identifier is empty and it sits at the last position, e.g. position 3 with three members
        // plus the empty entry. Clicks on members do nothing.
        mAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                List<EnterContactBean> list = mAdapter.getData();
                EnterContactBean enterContactBean = list.get(position);
                if (TextUtils.isEmpty(enterContactBean.getIndetifier())) {
                    if (position == list.size() - 1) {
                        startSelectPerson();
                    }
                }
            }
        });

    }

    /**
     * Shows a wait dialog and fetches the members; on success each member id is converted with
     * UidSufixRef.convertUID2OA and looked up among the contacts, falling back to a bean holding
     * only that identifier, then an empty entry is appended. For 3 members the count reads 3人 and
     * the list holds 4 entries. The dialog is hidden on both success and error; selectedMumber
     * calls this again after an invite.
     */
    private void getGroupMumberList() {
        showWaitDialog();
        TIMGroupManagerExt.getInstance().getGroupMembers(mGroupID, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String s) {
                hideWaitDialog();
                ToastShow.toastShort("获取群成员失败");
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                if (timGroupMemberInfos != null) {
                    tv_member_count.setText(timGroupMemberInfos.size() + "人");
                    memberLists.clear();
                }
                for (int i = 0; i < timGroupMemberInfos.size(); i++) {
                    TIMGroupMemberInfo timGroupMemberInfo = timGroupMemberInfos.get(i);
                    String user = timGroupMemberInfo.getUser();
                    ContactManagerImpl contactManager = TFriendshipManager.getInstatnce().getContactManager();
                    EnterContactBean search = contactManager.search(UidSufixRef.convertUID2OA(user));
                    if (search == null) {
                        search = new EnterContactBean();
                        search.setIndetifier(UidSufixRef.convertUID2OA(user));
                    }
                    memberLists.add(search);
                }
                memberLists.add(new EnterContactBean());
                mAdapter.setNewList(memberLists);
                hideWaitDialog();
            }
        });
    }

    private void startSelectPerson() {
        // Clears the shared selection before opening ContactFragment, so only picks made from here
        // reach selectedMumber; the identification value is the same string the receiver in
        // setListener uses as an action.
        ContactController.getInstance().getSelectList().clear();
        Fragment fragment = FragmentFactory.getInstance().createFragment(ContactFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Mode", -1);
        bundle.putBoolean("multiSelect", true);
        bundle.putBoolean("hasSelf", false);
        bundle.putString("identification", ConversationFragment.UUID);
        fragment.setArguments(bundle);
        replaceChildContainer(fragment, true);
    }

    @Override
    public void setListener() {
        // 接收广播
        IntentFilter intentFilter = new IntentFilter(ConversationFragment.UUID);
        // One receiver handles three actions: the picker result, and new name or notice text
        // carried in the newName or newNotice extras.
        intentFilter.addAction("change_name");
        intentFilter.addAction("change_notice");

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ConversationFragment.UUID)) {
                    Log.i(logTag, "创建群组page ");
                    selectedMumber();
                } else if (action.equals("change_name")) {
                    String newName = intent.getStringExtra("newName");
                    tv_groupName.setText(newName);
                } else if (action.equals("change_notice")) {
                    String newNotice = intent.getStringExtra("newNotice");
                    tv_groupNotice.setText(newNotice);
                }
            }
        };
        // Registered with the local broadcast manager and unregistered in onDetach; the
        // synchronous broadcasts sent from onClick go through the same manager.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);

    }

    //已选群成员
    private void selectedMumber() {
        // Builds the invite list from the shared selection: each selected user is compared with
        // every adapter entry except the trailing empty one, and is added with the login txType
        // appended only when no identifier matches. The contains check drops duplicates.
        ArrayList<String> addGroups = new ArrayList<String>();
        List<EnterContactBean> data = mAdapter.getData();
        List<ContactPersonBean> selectList = ContactController.getInstance().getSelectList();
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
        String txType = loginData.getTxType();

        for (int i = 0; i < selectList.size(); i++) {
            ContactPersonBean contactPersonBean = selectList.get(i);
            String userId = contactPersonBean.getUserId();
            // j stops before the last entry because that is the empty trailing bean, and reaching
            // j == size - 2 without a break means no match. With entries A, B, empty, size is 3
            // and j runs 0 and 1: user C misses both and is queued at j = 1 as C plus txType,
            // while user A breaks at j = 0. With only the empty entry the body never runs and
            // nothing is queued.
            for (int j = 0; j < data.size() - 1; j++) {
                EnterContactBean enterContactBean = data.get(j);
                String indetifier = enterContactBean.getIndetifier();
                if (userId.equals(indetifier)) {
                    break;
                }
                if (j == data.size() - 2) {
                    if (!addGroups.contains(userId + txType)) {
                        addGroups.add(userId + txType);
                    }
                }
            }
        }

        //邀请群成员
        if (addGroups.size() > 0) {
            // Nothing is sent when every selected user is already listed; on success the member
            // list is fetched again to show the new members.
            TIMGroupManagerExt.getInstance().inviteGroupMember(mGroupID, addGroups, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
                @Override
                public void onError(int i, String s) {
                    ToastShow.toastShort("邀请失败");
                }

                @Override
                public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                    getGroupMumberList();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_empty_chat_logs) {
            //清空聊天记录
            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, mGroupID);
            // Deletes only the locally stored messages of the group conversation; the synchronous
            // broadcast reaches its receivers before the callback returns, and errors are ignored.
            TIMConversationExt timConversationExt = new TIMConversationExt(conversation);
            timConversationExt.deleteLocalMessage(new TIMCallBack() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess() {
                    ToastShow.toastShort("已清空");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(new Intent(EMPTY_CHAT_LOGS));
                }
            });

        } else if (id == R.id.tv_deleteAndQuit) {
            //删除并退出
            TIMGroupManager.getInstance().quitGroup(mGroupID, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    Log.e("onError------", i + "==========" + s);
                    ToastShow.toastShort("退出失败");

                }

                @Override
                public void onSuccess() {
                    // After leaving on the server, the local conversation is removed, receivers
                    // are notified synchronously, and the back stack is popped down to and
                    // including the entry named after TGroupChatFragment.
                    TIMManagerExt.getInstance().deleteConversation(TIMConversationType.Group, mGroupID);
                    ToastShow.toastShort("删除成功");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(new Intent(DELETEANDQUIT));
                    getActivity().getSupportFragmentManager().popBackStack(TGroupChatFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            });
        } else if (id == R.id.s_disturb) {
            //消息免打拓
            final boolean checked = s_disturb.isChecked();
            // A Switch toggles before its click listener runs, so checked is the requested state;
            // the member id is user id plus txType, the same form used for invites. On failure the
            // switch is set back to the previous state.
            LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
            String memberId = loginData.getUserId() + loginData.getTxType();
            TIMGroupManagerExt.ModifyMemberInfoParam param = new TIMGroupManagerExt.ModifyMemberInfoParam(mGroupID, memberId);
            if (!checked) {
                param.setReceiveMessageOpt(TIMGroupReceiveMessageOpt.ReceiveAndNotify);
            } else {
                param.setReceiveMessageOpt(TIMGroupReceiveMessageOpt.ReceiveNotNotify);
            }

            TIMGroupManagerExt.getInstance().modifyMemberInfo(param, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    s_disturb.setChecked(!checked);
                    ToastShow.toastShort("设置失败");
                }

                @Override
                public void onSuccess() {
                }
            });

        } else if (id == R.id.s_isTop) {
            //消息置顶
            boolean isTop = s_isTop.isChecked();
            // Pinning only writes the local preference read in initContent; nothing is sent to the
            // server.
            if (isTop) {
                SharedPreferenceUtil.setBoolInfoFromSharedPreferences(mContext, "is_group_stick", mUserId + mGroupID, true);
            } else {
                SharedPreferenceUtil.setBoolInfoFromSharedPreferences(mContext, "is_group_stick", mUserId + mGroupID, false);
            }

        } else if (id == R.id.ll_groupName) {
            // Opens the editor with the field name; the text shown here changes when a change_name
            // or change_notice broadcast arrives.
            ChangeGroupDataFragment.show(this, mGroupID, "groupName");
        } else if (id == R.id.ll_groupNotice) {
            ChangeGroupDataFragment.show(this, mGroupID, "groupNotice");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the shared contact selection so a later picker starts empty, and unregisters the
        // receiver registered in setListener.
        ContactController.getInstance().getSelectList().clear();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Grid layout manager that catches and prints any IndexOutOfBoundsException thrown during a
     * layout pass instead of letting it propagate.
     */
    public class WrapContentLinearLayoutManager extends GridLayoutManager {
        public WrapContentLinearLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public WrapContentLinearLayoutManager(Context context, int spanCount, int orientation,
                                              boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        /**
         * Only onLayoutChildren is guarded; every other GridLayoutManager behaviour is unchanged.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
