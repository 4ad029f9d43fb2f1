/*
 * Adapts one Tencent IM conversation for the conversation list. It derives the display name,
 * default avatar, last-message summary, sort time and unread count. The caller supplies the newest
 * message through setLastMessage and contact details through setContactBean. The summary and the
 * sort time both weigh that message against any saved draft from TIMConversationExt, with the
 * later timestamp winning and the message winning ties. Fixed single-chat identifiers get built-in
 * names and avatars, groups take names from TGroupInfo, and other peers use the contact bean,
 * falling back to the peer identifier.
 */
package com.ralbelio.tim.model;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.ralbelio.base.utils.ContextRefUtil;
import com.ralbelio.tim.EnterContactBean;
import com.ralbelio.tim.IMPageJumpHelper;
import com.ralbelio.tim.R;
import com.ralbelio.tim.model.inf.TGroupInfo;
import com.ralbelio.tim.model.msg.Message;
import com.ralbelio.tim.model.msg.TextMessage;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class NormalConversation extends Conversation {

    private TIMConversation conversation;//会话
    /**
     * Set only through setLastMessage. While it is null, the summary and the time fall back to the
     * draft or to empty values.
     */
    private Message lastMessage;//最新一条消息
    private ArrayList<String> mGroupIds;//群ID
    /**
     * Supplies the avatar URL and the username. When it is null, getAvatar returns "" and getName
     * uses the peer identifier.
     */
    private EnterContactBean contactBean;


    /**
     * Function: 本地会话的的初始化
     * Params：IM原来的会话对象
     * Return: 无
     * Attention: 根据IM原来的会话对象获取对应的对象
     * */
    public NormalConversation(TIMConversation conversation) {
        mGroupIds = new ArrayList<>();
        this.conversation = conversation;
        // The type and peer are copied into base-class fields here. getType, by contrast, reads
        // the type from the wrapped conversation on every call.
        this.type = conversation.getType();
        this.identify = conversation.getPeer();
    }

    /**
     * Function: 设置最后一条消息
     * Params：自定义的消息对象
     * Return: 无
     * Attention: 主要是为了获取会话最新的一条消息
     * */
    public void setLastMessage(Message message) {
        this.lastMessage = message;
    }

    /**
     * Function: 获取会话默认头像
     * Params：无
     * Return: int 头像对应的资源ID
     * Attention: 无
     * */
    @Override
    public int getDefaultAvatar() {
        int defaultResId;
        // Two steps: the peer identifier picks an index, then the index picks a drawable. Example:
        // "10009" gives index 8, which gives icon_cloud_storage. "10008" is not listed, so it
        // falls to -1 and then to head_other.
        switch (type){
            case C2C:
                switch (identify) {
                    case "10000":
                        defaultResId = 0;
                        break;
                    case "10001":
                        defaultResId = 1;
                        break;
                    case "10002":
                        defaultResId = 2;
                        break;
                    case "10003":
                        defaultResId = 3;
                        break;
                    case "10004":
                        defaultResId = 4;
                        break;
                    case "10005":
                        defaultResId = 5;
                        break;
                    case "10006":
                        defaultResId = 6;
                        break;
                    case "10007":
                        defaultResId = 7;
                        break;
                    case "10009":
                        defaultResId = 8;
                        break;
                    case "10010":
                        defaultResId = 9;
                        break;
                    case "10011":
                        defaultResId = 10;
                        break;
                    default:
                        defaultResId = -1;
                }

                // Indexes 7, 8 and 9 all share icon_cloud_storage.
                switch (defaultResId){
                    case 0:defaultResId = R.drawable.icon_approval;break;
                    case 1:defaultResId = R.drawable.icon_notify;break;
                    case 2:defaultResId = R.drawable.icon_conference;break;
                    case 3:defaultResId = R.drawable.icon_email;break;
                    case 4:defaultResId = R.drawable.icon_canlendar;break;
                    case 5:defaultResId = R.drawable.icon_attendance;break;
                    case 6:defaultResId = R.drawable.icon_gongwen;break;
                    case 7:defaultResId = R.drawable.icon_cloud_storage;break;
                    case 8:defaultResId = R.drawable.icon_cloud_storage;break;
                    case 9:defaultResId = R.drawable.icon_cloud_storage;break;
                    case 10:defaultResId = R.drawable.remaid_im;break;
                    default:defaultResId = R.drawable.head_other;
                }
                break;
            case Group:
                defaultResId = R.drawable.head_group;
                break;
             // Conversation types other than C2C and Group return 0, not a drawable ID.
             default:
                 defaultResId = 0;
        }
        return defaultResId;
    }

    /**
     * Function: 获取头像地址
     * Params：无
     * Return: String 头像的地址
     * Attention: 无
     * */
    public String getAvatar(){
        // Returns an empty string, never null, when no contact is set.
        return contactBean == null ? "" : contactBean.getUserImg();
    }

    /**
     * Function: 进入会话详情
     * Params：上下文
     * Return: 无
     * Attention: 进入会话详情
     * */
    @Override
    public void navToDetail(Context context) {
        IMPageJumpHelper.jumpChatPage(context,this.identify, this.type);
    }

    /**
     * Function: 获取会话摘要
     * Params：无
     * Return: String 会话摘要
     * Attention: 会话摘要为最新一条消息的summary 或者草稿的summary
     * */
    @Override
    public String getLastMessageSummary() {
        String draftSummary = "";
        TIMConversationExt  ext = new TIMConversationExt(conversation);
        // A draft only replaces the last message when it is strictly newer. Example: a draft at
        // 100 and a message at 90 give the draft-prefix string plus the draft text; a message at
        // 100 gives the message summary.
        if (ext.hasDraft()){
            TextMessage message = new TextMessage(ext.getDraft());
            if (lastMessage != null
                    && lastMessage.getMessage().timestamp()
                    >= ext.getDraft().getTimestamp()){
                draftSummary = lastMessage.getSummary();
            } else draftSummary = ContextRefUtil.getAppContext().getString(R.string.conversation_draft)
                                    + message.getSummary();
        } else
            draftSummary = lastMessage == null ? "" : lastMessage.getSummary();
        return draftSummary;
    }

    /**
     * Function: 获取会话名称
     * Params：无
     * Return: 会话名称
     * Attention: 群聊取群名称，为空时取会话ID；系统通知账号取固定名称；
     *            普通单聊取联系人名称，为空时取会话ID
     * */
    @Override
    public String getName() {
        // Groups use TGroupInfo's name, and an empty name falls back to the group identifier.
        if (type == TIMConversationType.Group){
            name = TGroupInfo.getInstance().getGroupName(identify);
            if (name.equals("")) name = identify;
        } else {
            // The fixed identifiers here are the same ones getDefaultAvatar maps; "10010" and
            // "10011" share one name.
            switch (identify) {
                case "10000":
                    name = "审批";
                    break;
                case "10001":
                    name = "公告";
                    break;
                case "10002":
                    name = "会议";
                    break;
                case "10003":
                    name = "邮件";
                    break;
                case "10004":
                    name = "日历";
                    break;
                case "10005":
                    name = "考勤";
                    break;
                case "10006":
                    name = "公文";
                    break;
                case "10007":
                    name = "云盘";
                    break;
                case "10009":
                    name = "日志";
                    break;
                case "10010":
                    name = "提醒";
                    break;
                case "10011":
                    name = "提醒";
                    break;
                default:
                    // Other peers use the trimmed contact username. Example: "  abc " becomes
                    // "abc", while a null or empty username falls back to the identifier.
                    if (contactBean != null) {
                        name = contactBean.getUsername();
                        if (!TextUtils.isEmpty(name)){
                            name = name.trim();
                        } else name = identify;
                    } else name = identify;
            }
        }
        return name;
    }

    /**
     * Function: 获取未读消息数
     * Params：无
     * Return: long 消息数
     * Attention: 无
     * */
    @Override
    public long getUnreadNum(){
        // Without a wrapped conversation, the count is 0 instead of querying the SDK.
        if (conversation == null)return 0;
        TIMConversationExt  ext = new TIMConversationExt(conversation);
        return ext.getUnreadMessageNum();
    }

    /**
     * Function: 将会话消息标记已读
     * Params：无
     * Return: 无
     * Attention: 将所有消息置成已读取
     * */
    @Override
    public void readAllMessage() {
        if (conversation != null){
            TIMConversationExt ext = new TIMConversationExt(conversation);
            ext.setReadMessage(null,null);
        }
    }

    /**
     * Function: 获取最后一条消息的时间
     * Params：无
     * Return: long 时间
     * Attention: 可用于会话排序
     * */
    @Override
    public long getLastMessageTime() {
        // Gives the same draft-or-message choice as getLastMessageSummary, so the ordering matches
        // what the summary shows. Example: a message at 120 and a draft at 100 give 120; with
        // neither present the result is 0.
        TIMConversationExt  ext = new TIMConversationExt(conversation);
        return ext.hasDraft() ?
                lastMessage != null && lastMessage.getMessage().timestamp()
                        >= ext.getDraft().getTimestamp()
                        ? lastMessage.getMessage().timestamp() : ext.getDraft().getTimestamp()
                : lastMessage == null ? 0 : lastMessage.getMessage().timestamp();
    }

    /**
     * Function: 获取会话类型
     * Params：无
     * Return: Group为群会话；C2C为单聊
     * Attention: 无
     * */
    @Override
    public TIMConversationType getType(){
        return conversation.getType();
    }

    /**
     * Function: 获取获取会话对应的联系人信息
     * Params：无
     * Return: EnterContactBean实体类
     * Attention: 无
     * */
    @Override
    public EnterContactBean getContactBean() {
        return contactBean;
    }

    /**
     * Function: 设置会话对应的联系人信息
     * Params：EnterContactBean实体类
     * Return: 无
     * Attention: getName，getAvatar依赖此信息
     * */
    @Override
    public void setContactBean(EnterContactBean contactBean) {
        // getName and getAvatar read this on each call, so changing it changes the next result.
        this.contactBean = contactBean;
    }

}
