package com.ralbelio.tim.model.msg;

import com.tencent.imsdk.TIMMessage;

/**
 * Function : 自定义消息，携带应用自己的数据，不作为聊天内容提醒
 */
public class CustomMessage extends Message {

    CustomMessage(TIMMessage message) {
        super(message);
    }
}
