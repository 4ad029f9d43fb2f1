package com.ralbelio.tim.model.msg;

import android.text.Editable;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMMessageDraft;

/**
 * Function : 文本消息
 * Usage : 从输入框的内容或草稿构造一条待发送的消息，或包装收到的文本消息
 */
public class TextMessage extends Message {

    TextMessage(TIMMessage message) {
        super(message);
    }

    /**
     * 以输入框的全部文字构造一条文本消息
     */
    public TextMessage(Editable s) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s.toString());
        message.addElement(elem);
    }

    /**
     * 以草稿中的文本元素构造一条文本消息
     */
    public TextMessage(TIMMessageDraft draft) {
        message = new TIMMessage();
        for (TIMElem elem : draft.getElems()) {
            if (elem instanceof TIMTextElem) {
                message.addElement(elem);
            }
        }
    }
}
