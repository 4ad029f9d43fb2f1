package com.ralbelio.tim.model.msg;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMTextElem;
import com.ralbelio.base.utils.ContextRefUtil;
import com.ralbelio.tim.R;
import com.ralbelio.tim.utils.TimeUtil;
import com.ralbelio.tim.vh.TChatViewholder;

/**
 * Function : 聊天消息，包装一条IM消息
 * Usage : 由MessageFactory根据IM消息的元素类型创建；文本、自定义消息有各自的子类，其它类型（图片、语音、
 * 文件、位置、视频）由本类以类型标签作为摘要显示
 */
public class Message {

    protected TIMMessage message;

    protected Message() {
    }

    Message(TIMMessage message) {
        this.message = message;
    }

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 发送者的IM ID，自己发出的消息为当前登录用户
     */
    public String getSender() {
        return message.getSender();
    }

    /**
     * 消息摘要：文本元素为其文字，其它元素为其类型标签，如"[图片]"
     */
    public String getSummary() {
        StringBuilder summary = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); i++) {
            summary.append(getElemSummary(message.getElement(i)));
        }
        return summary.toString();
    }

    private static String getElemSummary(TIMElem elem) {
        Context context = ContextRefUtil.getAppContext();
        switch (elem.getType()) {
            case Text:
                return ((TIMTextElem) elem).getText();
            case Image:
                return context.getString(R.string.summary_image);
            case Sound:
                return context.getString(R.string.summary_voice);
            case File:
                return context.getString(R.string.summary_file);
            case Location:
                return context.getString(R.string.summary_location);
            case UGC:
                return context.getString(R.string.summary_video);
            case Custom:
                String desc = ((TIMCustomElem) elem).getDesc();
                return desc == null ? "" : desc;
            default:
                return "";
        }
    }

    /**
     * 在聊天行中显示消息：时间显示在系统行，自己的消息在右侧（带发送状态），对方的消息在左侧
     */
    public void showMessage(TChatViewholder viewHolder, Context context) {
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
        viewHolder.systemMessage.setText(TimeUtil.getTimeStr(message.timestamp()));
        viewHolder.leftMessage.removeAllViews();
        viewHolder.rightMessage.removeAllViews();

        TextView content = new TextView(context);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        content.setTextColor(0xFF333333);
        content.setText(getSummary());

        if (message.isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            viewHolder.rightMessage.addView(content);
            TIMMessageStatus status = message.status();
            viewHolder.sending.setVisibility(status == TIMMessageStatus.Sending ? View.VISIBLE : View.GONE);
            viewHolder.error.setVisibility(status == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
        } else {
            viewHolder.rightPanel.setVisibility(View.GONE);
            viewHolder.leftPanel.setVisibility(View.VISIBLE);
            viewHolder.leftMessage.addView(content);
        }
    }
}
