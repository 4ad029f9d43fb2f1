/*
 * Shows the signed-in user's IM friends in a list sorted by pinyin, with an alphabet side bar for
 * jumping to an initial and a tap that opens a chat with that friend. initContent binds the
 * adapter to the shared friendLists and then calls getFriendList. The IM SDK callback fills that
 * same list in place, sorts it and notifies the adapter, so the adapter and the side-bar lookup
 * always read one list. A friend's name and avatar come from ContactManager's contact cache when
 * it has a match; otherwise they come from the IM profile, which is then added to that cache.
 */
package com.ralbelio.cloudoa.fragments;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.adapter.FriendListAdapter;
import com.ralbelio.cloudoa.controller.ContactManager;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.data.FriendInfoBean;
import com.ralbelio.cloudoa.widget.CharacterParser;
import com.ralbelio.cloudoa.widget.PinyinComparator;
import com.ralbelio.cloudoa.widget.WaveSideBar;
import com.ralbelio.tim.EnterContactBean;
import com.ralbelio.tim.UidSufixRef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的 好友
 */

public class MyFriendListFragment extends BaseFragment {
    private static final String TAG = MyFriendListFragment.class.getSimpleName();
    private ListView lv_friends;
    private TextView tv_noFriend;
    /**
     * Backing list shared by reference with mAdapter and the side-bar lookup, so changes made in
     * the SDK callback appear only after notifyDataSetChanged.
     */
    private ArrayList<FriendInfoBean> friendLists = new ArrayList<>();//初始化好友列表数据
    private FriendListAdapter mAdapter;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    private WaveSideBar ws_sideBar;
    /**
     * Suffix appended to a friend's OA identifier to build the chat target; it stays unset when
     * LoginResult has no login data.
     */
    private String mTxType;

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_my_friend_list, null);
    }

    @Override
    public void findViews() {
        tv_noFriend = (TextView) contentView.findViewById(R.id.tv_noFriend);
        lv_friends = (ListView) contentView.findViewById(R.id.lv_friends);
        ws_sideBar = (WaveSideBar) contentView.findViewById(R.id.ws_sideBar);
    }

    @Override
    public void initHeader() {
        header.setTitle("我的好友");
    }

    @Override
    public void initContent() {
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
        if (loginData != null) mTxType = loginData.getTxType();

        // The adapter is bound before the fetch starts, so the callback only has to fill
        // friendLists and notify it.
        mAdapter = new FriendListAdapter(mContext, friendLists);
        lv_friends.setAdapter(mAdapter);

        characterParser = CharacterParser.getInstance();//实例化汉字转拼音类
        pinyinComparator = new PinyinComparator();//实例化PinyinComparator

        // Called after characterParser and pinyinComparator are assigned, because the success
        // callback uses both to derive initials and to sort.
        getFriendList();

        ws_sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnSelectIndexItemListener() {
            @Override
            public void onSelectIndexItem(String index) {
                // A linear scan that selects the first row whose initial equals the touched index;
                // an index with no matching friend leaves the list where it is.
                for (int i = 0; i < friendLists.size(); i++) {
                    if (friendLists.get(i).getInitial().equals(index)) {
                        lv_friends.setSelection(i);
                        return;
                    }
                }
            }
        });

        lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendInfoBean item = (FriendInfoBean) mAdapter.getItem(position);
                String identifier = item.getIdentifier();
                String nick = item.getNick();
                // The chat target is the converted identifier with mTxType appended, for example
                // "u1" and "A" give "u1A"; the nick is passed as the title.
                FriendChatFragment.show(MyFriendListFragment.this, identifier + mTxType, nick);
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 获取好友列表
     */
    private void getFriendList() {

        showWaitDialog();

        TIMFriendshipManagerExt.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // On failure only the wait dialog is closed, and the views keep whatever
                // visibility they already had.
                Log.e(TAG, "getFriendList failed: " + errorCode + " desc");
                hideWaitDialog();
            }

            @Override
            public void onSuccess(List<TIMUserProfile> friends) {
                // A null or empty result shows the no-friend text and hides both the list and the
                // side bar.
                if (friends == null || friends.size() == 0) {
                    tv_noFriend.setVisibility(View.VISIBLE);
                    lv_friends.setVisibility(View.GONE);
                    ws_sideBar.setVisibility(View.GONE);
                } else {
                    tv_noFriend.setVisibility(View.GONE);
                    lv_friends.setVisibility(View.VISIBLE);
                    ws_sideBar.setVisibility(View.VISIBLE);

                    for (TIMUserProfile timUserProfile : friends) {
                        FriendInfoBean friendInfoBean = new FriendInfoBean();
                        String identifier = timUserProfile.getIdentifier();
                        // The same convertUID2OA form is stored on the bean, used for the contact
                        // lookup and written into the cache, so later lookups match it.
                        friendInfoBean.setIdentifier(UidSufixRef.convertUID2OA(identifier));

                        EnterContactBean contact = ContactManager.getInstance().search(UidSufixRef.convertUID2OA(identifier));
                        if (contact != null) {
                            friendInfoBean.setNick(contact.getUsername());
                            friendInfoBean.setAvatarUrl(contact.getUserImg());
                        } else {
                            friendInfoBean.setNick(timUserProfile.getNickName());
                            friendInfoBean.setAvatarUrl(timUserProfile.getFaceUrl());

                            //如果查询不到，那么保存在通讯录
                            ContactPersonBean data = new ContactPersonBean();
                            data.setUserId(UidSufixRef.convertUID2OA(identifier));
                            data.setUserName(timUserProfile.getNickName());
                            data.setUserImg(timUserProfile.getFaceUrl());
                            ContactManager.getInstance().getContactList().add(data);
                        }
                        // The initial is the first character of the uppercased pinyin of the
                        // chosen nick: pinyin "zhangsan" gives "ZHANGSAN" and initial "Z". An
                        // empty result or one starting with a digit or symbol gets "#".
                        String pinyin = characterParser.getSelling(friendInfoBean.getNick());
                        String sortString = pinyin.toUpperCase();
                        if (sortString.length() > 0 && sortString.substring(0, 1).matches("[A-Z]")) {
                            friendInfoBean.setInitial(sortString.substring(0, 1).toUpperCase());
                        } else {
                            friendInfoBean.setInitial("#");
                        }
                        friendLists.add(friendInfoBean);
                    }
                    // The list is sorted once, after every friend has been added, and only then is
                    // the adapter notified. The side bar's first-match scan relies on this order.
                    Collections.sort(friendLists, pinyinComparator);
                    mAdapter.notifyDataSetChanged();
                }

                // The dialog is closed in both the empty and the filled branch.
                hideWaitDialog();
            }
        });
    }
}
