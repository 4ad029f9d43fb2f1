/*
 * Chat screen for one peer, built on TC2ChatFragment, which changes its behaviour when the peer is
 * one of a fixed set of system ids. onAttach flags those ids. For a flagged id, initHeader shows a
 * fixed reminder-history title and hides the contact-detail button, and findViews hides the input
 * bar so no message can be typed. For other peers the title comes from the passed name, then from
 * the contact directory, then from the raw id. A contact-sync listener is registered in
 * setListener and removed in onDestroyView, where MediaUtil's relese is also called.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.controller.ContactManager;
import com.ralbelio.cloudoa.fragments.chat.TC2ChatFragment;
import com.ralbelio.tim.EnterContactBean;
import com.ralbelio.tim.UidSufixRef;
import com.ralbelio.tim.model.msg.Message;
import com.ralbelio.tim.utils.MediaUtil;

public class FriendChatFragment extends TC2ChatFragment
{
    /**
     * Kept so the same instance can be removed from ContactManager in onDestroyView; both of its
     * callbacks are empty.
     */
    private ContactManager.SyncListener syncListener;
    // 是否是预设的系统id
    private boolean isPresetSysId = false;

    /**
     * Opens a chat with identifier over the parent's activity. The id and display name travel as
     * arguments under the keys peerIdentifier and name. The fragment is added to
     * common_child_container with fade and pop animations and put on the back stack under its
     * class name, so Back removes it. commitAllowingStateLoss lets the commit go through even
     * after the activity's state is saved, at the cost that the transaction may be lost on
     * restore.
     */
    public static void show(@NonNull BaseFragment parentFragment, @NonNull String identifier, String name)
    {
        Bundle bundle = new Bundle();
        bundle.putString("peerIdentifier", identifier);
        bundle.putString("name", name);
        FriendChatFragment fragment = new FriendChatFragment();
        fragment.setArguments(bundle);

        FragmentTransaction transaction = parentFragment.getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                R.anim.pop_in, R.anim.pop_out);
        transaction
                .add(R.id.common_child_container, fragment)
                .addToBackStack(FriendChatFragment.class.
                        getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // onAttach comes before the fragment's views exist, so the flag is settled before they are
        // built. The ids here must match the title cases in initHeader; for example, 10003 is
        // flagged here and titled as mail reminder history there.
        switch (peerIdentifier)
        {
            case "10000":
            case "10001":
            case "10002":
            case "10003":
            case "10004":
            case "10005":
            case "10006":
            case "10007":
            case "10009":
            case "10010":
            case "10011":
                this.isPresetSysId = true;
        }
    }

    @Override
    public void initHeader()
    {
        super.initHeader();
        // Title fallback: the passed name, else the directory entry found after converting the id
        // with UidSufixRef.convertUID2OA, else the raw id; for example, an unnamed peer absent
        // from the directory shows its identifier.
        if(!TextUtils.isEmpty(peerName))
        {
            header.setTitle(peerName);
        } else
        {
            EnterContactBean bean = ContactManager.getInstance().search(UidSufixRef.convertUID2OA(peerIdentifier));
            if(bean == null)
            {
                header.setTitle(peerIdentifier);
            } else
            {
                header.setTitle(bean.getUsername());
            }
        }
        // Opens the contact detail for the converted id; for flagged system ids the image is
        // hidden below, so this click cannot happen there.
        header.mRightImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ContactDetailFragment.show(FriendChatFragment.this, UidSufixRef.convertUID2OA(peerIdentifier), peerName);
            }
        });

        // For flagged ids this switch overrides whatever title was set above.
        if(isPresetSysId)
        {
            switch (peerIdentifier)
            {
                case "10000":
                    header.setTitle("审批提醒历史消息");
                    break;
                case "10001":
                    header.setTitle("公告提醒历史消息");
                    break;
                case "10002":
                    header.setTitle("会议提醒历史消息");
                    break;
                case "10003":
                    header.setTitle("邮件提醒历史消息");
                    break;
                case "10004":
                    header.setTitle("日历事件提醒历史消息");
                    break;
                case "10005":
                    header.setTitle("考勤提醒历史消息");
                    break;
                case "10006":
                    header.setTitle("公文提醒历史消息");
                    break;
                case "10007":
                    header.setTitle("云盘提醒历史消息");
                    break;
                case "10009":
                    header.setTitle("日志提醒历史消息");
                    break;
                case "10010":
                    header.setTitle("提醒历史消息");
                    break;
                case "10011":
                    header.setTitle("提醒消息");
                    break;
            }
            header.mRightImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void findViews()
    {
        super.findViews();
        if(isPresetSysId)
        {
            // System conversations only display messages, so the input bar is removed from the
            // layout.
            inputBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener()
    {
        super.setListener();
        syncListener = new ContactManager.SyncListener()
        {
            @Override
            public void success(int size)
            {
            }

            @Override
            public void fail(String s)
            {
            }
        };
        ContactManager.getInstance().addListener(syncListener);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with the registration in setListener, so the ContactManager singleton keeps no
        // listener from a destroyed view.
        ContactManager.getInstance().removeLisener(syncListener);
        MediaUtil.getInstance().relese();

    }

    /**
     * Left empty, so revoking a message does nothing on this screen.
     */
    @Override
    public void revokeMessage(int postion, Message msg)
    {
    }
}
