package com.ralbelio.tim.model.msg;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

/**
 * Function : 根据IM消息的第一个元素的类型创建对应的消息对象
 */
public class MessageFactory {

    private MessageFactory() {
    }

    /**
     * 文本为TextMessage，自定义数据为CustomMessage，其它类型为Message；null得到null
     */
    public static Message getMessage(TIMMessage message) {
        if (message == null) return null;
        TIMElem elem = message.getElement(0);
        if (elem != null) {
            switch (elem.getType()) {
                case Text:
                    return new TextMessage(message);
                case Custom:
                    return new CustomMessage(message);
                default:
                    break;
            }
        }
        return new Message(message);
    }
}
