/*
 * Lists the fixed peer ids used by system senders such as approvals, notices, meetings and
 * attendance, and tells whether a given peer id belongs to one of them.
 */
package com.ralbelio.tim;

import android.support.annotation.NonNull;

public class ParticularMessages {

    public static final String SENDER_APPROVAL = "10000";//审批消息
    public static final String SENDER_NOTICE = "10001";//通知消息
    public static final String SENDER_MEETING = "10002";//会议消息
    public static final String SENDER_EMAIL = "10003";//邮件消息
    public static final String SENDER_CALENDAR = "10004";//日程消息
    public static final String SENDER_ATTENDANCE = "10005";//考勤消息
    public static final String SENDER_DOCUMENT = "10006";//文档消息
    public static final String SENDER_CLOUD = "10007";//云盘消息
    public static final String SENDER_DAYLY = "10009";//日报消息
    public static final String SENDER_BELATE = "10010";//迟到消息
    public static final String SENDER_OTHER = "10011";//其他消息

    /**
     * Matches the string exactly through a string switch over all eleven constants. A null peerId
     * throws NullPointerException, because switching on a null String does so. Example: "10010"
     * returns true, while "10010 " with a trailing space returns false.
     */
    public static boolean isparticularPeer(@NonNull String peerId){
        switch (peerId){
            case  SENDER_APPROVAL:
            case  SENDER_BELATE:
            case  SENDER_NOTICE:
            case  SENDER_MEETING:
            case  SENDER_EMAIL:
            case  SENDER_CALENDAR:
            case  SENDER_ATTENDANCE:
            case  SENDER_DOCUMENT:
            case  SENDER_DAYLY:
            case  SENDER_CLOUD:
            case  SENDER_OTHER:
                return true;
            default:
                return false;
        }
    }
}
