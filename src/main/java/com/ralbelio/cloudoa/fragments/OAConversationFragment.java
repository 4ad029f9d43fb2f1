/*
 * Shows the IM conversation list for the OA app and decides what a tap or long press on a row
 * does. A tap opens a friend chat or a group chat, or, for peers that ParticularMessages
 * recognises, runs an app function found by tag through HomeMoreFunHelper and ActionParser. A long
 * press shows a single-choice dialog whose entries depend on the peer and its unread count, and
 * leads to deletion, mark-as-read or the message history. The list reloads through getData() on a
 * local DELETE_AND_QUIT_GROUP broadcast, on a successful contact sync and on refreashPage().
 * Receivers and listeners are added in onAttach() and setListener() and removed in onDestroy().
 */
package com.ralbelio.cloudoa.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.ralbelio.base.action.Action;
import com.ralbelio.base.action.ActionParser;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.cloudoa.NotificationHelper;
import com.ralbelio.cloudoa.controller.ContactManager;
import com.ralbelio.cloudoa.fragments.chat.TConversationFragment;
import com.ralbelio.cloudoa.fragments.chat.TGroupChatFragment;
import com.ralbelio.cloudoa.helpers.HomeMoreFunHelper;
import com.ralbelio.tim.ParticularMessages;
import com.ralbelio.tim.TConversationManager;
import com.ralbelio.tim.event.TMessageEvent;
import com.ralbelio.tim.model.Conversation;
import com.ralbelio.tim.model.msg.Message;

import java.util.List;

public class OAConversationFragment extends TConversationFragment {
    /**
     * Created and registered in onAttach(); onDestroy() unregisters it only when it is non-null.
     */
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSwipeBackEnable(false);

        TIMManager.getInstance().getVersion();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //注册广播监听
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("DELETE_AND_QUIT_GROUP")) {
                    getData();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DELETE_AND_QUIT_GROUP");
        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // process reach it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void enterC2cPage(String indetifier, String name) {
        // mContext must be an Activity here, or the cast fails; peers not recognised by
        // ParticularMessages open FriendChatFragment with their identifier and name.
        if (ParticularMessages.isparticularPeer(indetifier)) {
            gotoCustomSysMsgPage((Activity) mContext, indetifier, name);
        } else {
            FriendChatFragment.show(this, indetifier, name);
        }

    }

    /**
     * Does nothing unless ParticularMessages recognises userId. Each listed identifier maps to one
     * action tag: HomeMoreFunHelper turns the tag into an Action and ActionParser runs it with the
     * given Activity. For example, "10002" looks up the tag "huiyi". A recognised identifier that
     * matches no branch opens nothing but is still marked read below.
     */
    public static void gotoCustomSysMsgPage(@NonNull Activity context, String userId, @Nullable String name) {
        if (ParticularMessages.isparticularPeer(userId)) {
            if ("10000".equals(userId)) {
                Action action = HomeMoreFunHelper.getInstance().getActionByTag("daiwoshenpi");
                ActionParser.getInstance().parseAction(context, action, true);
            } else if ("10001".equals(userId)) {//通知公告
                Action action = HomeMoreFunHelper.getInstance().getActionByTag("gonggao");
                ActionParser.getInstance().parseAction(context, action, true);
            } else if ("10002".equals(userId)) {//我的会议
                Action action = HomeMoreFunHelper.getInstance().getActionByTag("huiyi");
                ActionParser.getInstance().parseAction(context, action, true);
            } else if ("10003".equals(userId)) {//收件箱
                Action action = HomeMoreFunHelper.getInstance().getActionByTag("shoujianxiang");
                ActionParser.getInstance().parseAction(context, action, true);
            } else if ("10004".equals(userId)) {//日历
                Action action = HomeMoreFunHelper.getInstance().getActionByTag("rili");
                ActionParser.getInstance().parseAction(context, action, true);
            } else if ("10005".equals(userId)) {//考勤打卡
                Action action = HomeMoreFunHelper.getInstance().getActionByTag("kaoqin");
                ActionParser.getInstance().parseAction(context, action, true);
            } else if ("10006".equals(userId)) {//公文流转
                Action action = HomeMoreFunHelper.getInstance().getActionByTag("gongwenliuzhuan");
                ActionParser.getInstance().parseAction(context, action, true);
            } else if ("10007".equals(userId)) {//云盘
                Action action = HomeMoreFunHelper.getInstance().getActionByTag("yunpan");
                ActionParser.getInstance().parseAction(context, action, true);
            } else if ("10009".equals(userId)) {//OA日志
                Action action = HomeMoreFunHelper.getInstance().getActionByTag("rizhi");
                ActionParser.getInstance().parseAction(context, action, true);
            } else if ("10010".equals(userId)) {//签到
                Action action = HomeMoreFunHelper.getInstance().getActionByTag("qiandao");
                ActionParser.getInstance().parseAction(context, action, true);
            } else if ("10011".equals(userId)) {
                // This peer has no page of its own; its history is reached through the long-press
                // menu in longClickItem().
                ToastShow.toastShort("请长按查看消息");
            }

            // Runs after every branch, so the whole C2C conversation is marked read with no
            // message and no callback once the page has been dispatched.
            TConversationManager.setReadMessage(TIMConversationType.C2C, userId, null, null);
        }

    }

    @Override
    public void enterGroupChatPage(String indetifier, String name) {
        // Group conversations have no special identifiers and always open the group chat page.
        TGroupChatFragment.show(this, indetifier, name);
    }


    @Override
    public void longClickItem(int position, Conversation conversation) {
        // A switch on a String throws NullPointerException on null, so the identifier must be set.
        final String indetifier = conversation.getIdentify();
        switch (indetifier) {
            case "10000":
            case "10001"://通知公告
            case "10002"://我的会议
            case "10003"://收件箱
            case "10004"://日历
            case "10005"://考勤打卡
            case "10006"://公文流转
            case "10007"://云盘
            case "10009"://OA  日志
            case "10010"://签到
            case "10011": {
                // With no unread messages only the history entry is offered; otherwise mark-read
                // comes first and history second.
                String[] menuItem = null;
                if (conversation.getUnreadNum() <= 0) {
                    menuItem = new String[]{"查看历史消息"};
                } else {
                    menuItem = new String[]{"置为已读", "查看历史提醒"};
                }

                //通知消息查看历史消息
                DialogUtil.buildSingleChoiceDialog(mContext, "", menuItem, -1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Dispatch is by label, not index, so the one-item and two-item menus
                        // share this code. Any label other than the mark-read one opens
                        // FriendChatFragment, with the identifier also used as the title.
                        if (text.equals("置为已读")) {//置为已读
                            String identify = conversation.getIdentify();
                            // Only the newest message is fetched; it is passed as the point up to
                            // which the conversation counts as read.
                            List<TIMMessage> lastMessages = TConversationManager.getLastMessages(TIMConversationType.C2C, identify, 1);
                            if (lastMessages.size() > 0) {
                                TConversationManager.setReadMessage(TIMConversationType.C2C, identify, lastMessages.get(lastMessages.size() - 1), null);

                            } else {
                                ToastShow.toastShort("未查询到当前会话的聊天记录！");
                            }
                        } else {
                            // 进入会话
                            FriendChatFragment.show(OAConversationFragment.this, indetifier, indetifier);
                        }
                        return true;
                    }
                }).show();
                break;
            }
            // Friends and groups: delete is always offered, while mark-read is offered only when
            // there are unread messages.
            default: {
                //好友或群组的消息
                String[] menuItem = {"删除会话", "置为已读"};
                String[] menuItem2 = {"删除会话"};
                long unreadNum = conversation.getUnreadNum();
                // One callback serves both arrays because it compares the chosen text, so the
                // entry's position in each menu does not matter.
                MaterialDialog.ListCallbackSingleChoice singleChoiceCallback = new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (text.equals("删除会话")) {//删除会话
                            delConversationItem(position, conversation);
                        } else {//置为已读
                            setRead(position, conversation);
                        }
                        return true;
                    }
                };

                if (unreadNum <= 0) {
                    DialogUtil.buildSingleChoiceDialog(mContext, "", menuItem2, -1, singleChoiceCallback).show();
                } else {
                    DialogUtil.buildSingleChoiceDialog(mContext, "", menuItem, -1, singleChoiceCallback).show();
                }
                break;
            }
        }
    }

    //删除会话的执行方法
    private void delConversationItem(final int position, final Conversation conversation) {
        // Asks for confirmation first. C2C and Group conversations are deleted in the IM SDK; for
        // any other type only the row is removed, through deleteConversationByUI() at the same
        // position.
        DialogUtil.buildSimpleDialog(mContext, "确定要删除这个会话吗？", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                String identify = conversation.getIdentify();
                TIMConversationType type = conversation.getType();
                if (type == TIMConversationType.C2C) {//C2C
                    TConversationManager.deleteConversationForC2C(identify, false);
                } else if (type == TIMConversationType.Group) {//Group
                    TConversationManager.deleteConversaationForGroup(identify, false);
                }
                deleteConversationByUI(position, conversation);
            }
        }).show();

    }

    //置为已读的执行方法
    private void setRead(final int position, final Conversation conversation) {
        // The row is refreshed only from onSuccess(). An error leaves it unchanged, and an empty
        // history shows a toast without calling the SDK.
        String identify = conversation.getIdentify();

        // C2C or Group is chosen by conversation.getType(). Any type other than C2C is marked read
        // as a group.
        if (conversation.getType() == TIMConversationType.C2C) {//单聊会话

            List<TIMMessage> lastMessages = TConversationManager.getLastMessages(TIMConversationType.C2C, identify, 1);

            if (lastMessages.size() > 0) {
                TConversationManager.setReadMessage(TIMConversationType.C2C, identify, lastMessages.get(lastMessages.size() - 1), new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onSuccess() {
                        updateConversationByUI(position, conversation);
                    }
                });
            } else {
                ToastShow.toastShort("未查询到当前会话的聊天记录！");
            }

        } else {//群聊会话
            List<TIMMessage> lastMessages = TConversationManager.getLastMessages(TIMConversationType.Group, identify, 1);
            if (lastMessages.size() > 0) {
                TConversationManager.setReadMessage(TIMConversationType.Group, identify, lastMessages.get(lastMessages.size() - 1), new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onSuccess() {
                        updateConversationByUI(position, conversation);
                    }
                });
            } else {
                ToastShow.toastShort("未查询到当前会话的聊天记录！");
            }


        }
    }

    @Override
    public void setListener() {
        super.setListener();

        // Any successful contact sync reloads the list, whatever the count; a failed sync is
        // ignored.
        syncListener = new ContactManager.SyncListener() {
            @Override
            public void success(int count) {
                getData();
            }

            @Override
            public void fail(String msg) {
            }
        };
        // The same instance is kept in syncListener so that onDestroy() removes exactly this
        // listener.
        ContactManager.getInstance().addListener(syncListener);


        // Kept in a field too, so onDestroy() can remove it.
        notifyListener = new TMessageEvent.MessageListener() {
            @Override
            public void onNewMessage(Message message) {

            }

            @Override
            public void onNewMessages(List<Message> list) {

                // A null message or one with an empty sender is skipped, and later messages in the
                // batch are still notified.
                for (Message message : list) {
                    if (message == null) {
                        continue;
                    }
                    String sender = message.getSender();
                    if (TextUtils.isEmpty(sender)) {
                        continue;
                    }
                    // Only whole batches raise notifications; single new messages and revokes are
                    // ignored by this listener.
                    NotificationHelper.getInstance().notificationShow(message.getMessage());
                }

            }

            @Override
            public void onMessageRevoked(TIMMessageLocator timMessageLocator) {

            }
        };
        TMessageEvent.getInstance().addObserver(notifyListener);
    }


    /**
     * Both fields are set in setListener() and read in onDestroy() to remove the same listener
     * instances.
     */
    private ContactManager.SyncListener syncListener;
    private TMessageEvent.MessageListener notifyListener;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared contact manager and message event source, so this fragment
        // stops receiving updates after it is destroyed.
        ContactManager.getInstance().removeLisener(syncListener);
        TMessageEvent.getInstance().removeObserver(notifyListener);

        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void refreashPage() {
        // Reloads the list after the parent's own refresh work.
        super.refreashPage();
        getData();
    }
}
