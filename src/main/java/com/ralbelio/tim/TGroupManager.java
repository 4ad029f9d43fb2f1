/*
 * Static wrapper around the Tencent IM SDK's group APIs. Most calls are forwarded unchanged to the
 * singleton TIMGroupManager, TIMGroupManagerExt or TIMGroupAssistant instance, while pending join
 * requests are accepted or refused on the request item itself. The cached-group lookup is the only
 * method that returns a value directly; every other method is void and reports through the
 * caller's callback. Convenience overloads of createGroup, deleteGroupMember and setSlienceAll
 * turn plain arguments into SDK parameter objects and pass them to the matching parameter-taking
 * method, so each SDK operation is reached through one place. The class keeps no state of its own,
 * and group types come from the nested GroupType enum.
 */
package com.ralbelio.tim;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupAddOpt;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupAssistant;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;
import com.tencent.imsdk.ext.group.TIMGroupMemberRoleFilter;
import com.tencent.imsdk.ext.group.TIMGroupMemberSucc;
import com.tencent.imsdk.ext.group.TIMGroupPendencyGetParam;
import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;
import com.tencent.imsdk.ext.group.TIMGroupPendencyListGetSucc;
import com.tencent.imsdk.ext.group.TIMGroupSearchSucc;
import com.tencent.imsdk.ext.group.TIMGroupSelfInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 腾讯IM群操作类
 */

public class TGroupManager {
    /**
     * Every member is static, so no instance is ever created.
     */
    private TGroupManager(){}

    @Retention(RetentionPolicy.SOURCE)
    public @interface GetGroupMemberInfoType{

    }

    /**
     * 获取当前用户加入的群列表
     */
    public static void getGroupList(@NonNull TIMValueCallBack<List<TIMGroupBaseInfo>> callBack){
        // Overloaded with the cache lookup below; the argument type, a callback or a list of ids,
        // decides which one runs.
        TIMGroupManagerExt.getInstance().getGroupList(callBack);
    }

    /**
     * 获取本地缓存的群信息
     * @param ids {@link TGroupManager#getGroupList(TIMValueCallBack)}已获取缓存到本地的群
     */
    public static List<TIMGroupCacheInfo> getGroupList(@NonNull List<String> ids){
        // Returns at once from TIMGroupAssistant rather than reporting through a callback.
        return TIMGroupAssistant.getInstance().getGroups(ids);
    }

    /**
     * 获取群成员列表
     * @param groupId 群组ID
     */
    public static void getGroupMembers(@NonNull String groupId,@NonNull TIMValueCallBack<List<TIMGroupMemberInfo>> callBack){
        TIMGroupManagerExt.getInstance().getGroupMembers(groupId, callBack);
    }

    /**
     * 创建群
     */
    public static void createGroup(@NonNull TIMGroupManager.CreateGroupParam param,@NonNull TIMValueCallBack<String> callBack){
        TIMGroupManager.getInstance().createGroup(param, callBack);
    }

    /**
     * 创建群
     * @param groupType {@link GroupType} 群组类型
     * @param gName 群名称
     * @param introduction 群简介
     * @param notification 群公告
     * @param imgUrl 群头像URL
     * @param opt {@link TIMGroupAddOpt} 加群方式
     * @param maxMemberNum 最大群成员数，对于Private、Public、ChatRoom类型的群，超过10000按10000处理
     * @param memberInfoList 群成员，不能为空
     */
    public static void createGroup(@NonNull GroupType groupType,@NonNull String gName,
                                   String introduction,String notification,String imgUrl,
                                   TIMGroupAddOpt opt, int maxMemberNum,
                                   @NonNull List<TIMGroupMemberInfo> memberInfoList,
                                   @NonNull TIMValueCallBack<String> callBack){
        // An empty member list fails fast with an unchecked exception before any parameter object
        // is built, so callBack is never invoked in that case.
        if(memberInfoList.size()<=0){
            throw new UnsupportedOperationException("创建的群的人数不能为空");
        }

        // The enum's string, such as "ChatRoom" for CHAT_ROOM, is what the SDK receives as the
        // group type.
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam(groupType.type, gName);
        // Null or empty introduction, notification and face URL are skipped, which leaves those
        // fields unset on the parameter object instead of setting them to empty strings.
        if(!TextUtils.isEmpty(introduction)){
            param.setIntroduction(introduction);
        }

        if(!TextUtils.isEmpty(notification)){
            param.setNotification(notification);
        }

        if(!TextUtils.isEmpty(imgUrl)){
            param.setFaceUrl(imgUrl);
        }

        // opt is passed through unchanged, even when it is null.
        param.setAddOption(opt);
        // Only Private, Public and ChatRoom groups are capped. For these types a request for 20000
        // becomes 10000 and 500 stays 500. AVChatRoom and BChatRoom keep whatever number was
        // given.
        if((groupType == GroupType.PRIVATE ||
                groupType == GroupType.PUBLIC ||
                groupType == GroupType.CHAT_ROOM)){
            param.setMaxMemberNum(maxMemberNum>10000?10000:maxMemberNum);
        }else {
            param.setMaxMemberNum(maxMemberNum);
        }

        // Ends in the parameter overload, so both createGroup paths make the same SDK call.
        createGroup(param, callBack);
    }

    /**
     * 邀请群成员
     */
    public static void inviteGroupMember(@NonNull String groupId,
                                         @NonNull List<String> userIds,
                                         @NonNull TIMValueCallBack<List<TIMGroupMemberResult>> callBack){
        TIMGroupManagerExt.getInstance().inviteGroupMember(groupId, userIds, callBack);
    }

    /**
     * 申请加入群
     */
    public static void applyJoinGroup(@NonNull String groupId, String reson, @NonNull TIMCallBack callBack){
        // The reason is forwarded as given, with no empty check, unlike in deleteGroupMember.
        TIMGroupManager.getInstance().applyJoinGroup(groupId, reson, callBack);
    }

    /**
     * 退出群
     */
    public static void quitGroup(@NonNull String groupId,@NonNull TIMCallBack callBack){
        TIMGroupManager.getInstance().quitGroup(groupId, callBack);
    }

    /**
     * 删除群成员
     */
    public static void deleteGroupMember(@NonNull TIMGroupManagerExt.DeleteMemberParam param,
                                         @NonNull TIMValueCallBack<List<TIMGroupMemberResult>> callBack){
        TIMGroupManagerExt.getInstance().deleteGroupMember(param, callBack);
    }

    /**
     * 删除群成员
     * @param reson 删除原因，为空时不设置
     */
    public static void deleteGroupMember(@NonNull String groupId, String reson,@NonNull List<String> users,
                                         @NonNull TIMValueCallBack<List<TIMGroupMemberResult>> callBack){
        // Builds the same parameter object the other overload takes, so callers without a prebuilt
        // param reach the same SDK call.
        TIMGroupManagerExt.DeleteMemberParam param = new TIMGroupManagerExt.DeleteMemberParam(groupId,users);
        if(!TextUtils.isEmpty(reson)){
            param.setReason(reson);
        }
        deleteGroupMember(param, callBack);
    }

    /**
     * 解散群
     */
    public static void deleteGroup(@NonNull String groupId, @NonNull TIMCallBack callBack){
        TIMGroupManager.getInstance().deleteGroup(groupId, callBack);
    }

    /**
     * 修改群主
     */
    public static void modifyGroupOwner(@NonNull String groupId, @NonNull String newOwnerId,@NonNull TIMCallBack callBack){
        TIMGroupManagerExt.getInstance().modifyGroupOwner(groupId, newOwnerId, callBack);
    }

    /**
     * 按条件查询群成员
     * @param groupId 群组ID
     * @param flag 要获取的资料标志
     * @param roleFilter 角色过滤
     * @param customFilter 自定义字段过滤
     * @param nextSeq 分页拉取的起始序号，获取下一页时使用上次回包中的nextSeq
     * @param callBack
     */
    public static void getGroupMembersByFilter(@NonNull String groupId,
                                               long flag,
                                               @NonNull TIMGroupMemberRoleFilter roleFilter,
                                               List<String> customFilter,
                                               long nextSeq,
                                               TIMValueCallBack<TIMGroupMemberSucc> callBack){
        // customFilter and callBack carry no non-null annotation and are forwarded exactly as
        // received.
        TIMGroupManagerExt.getInstance().getGroupMembersByFilter(groupId, flag, roleFilter, customFilter, nextSeq, callBack);
    }

    /**
     * 获取群详细信息
     */
    public static void getGroupDetailInfo(@NonNull List<String> groupIds, @NonNull TIMValueCallBack<List<TIMGroupDetailInfo>> callBack){
        TIMGroupManagerExt.getInstance().getGroupDetailInfo(groupIds, callBack);
    }

    /**
     * 获取公开群信息
     */
    public static void getGroupPublicDetailInfo(@NonNull List<String> groups, @NonNull TIMValueCallBack<List<TIMGroupDetailInfo>> callBack){
        // Calls the SDK's public-info query, whereas getGroupDetailInfo calls the detail query.
        TIMGroupManagerExt.getInstance().getGroupPublicInfo(groups, callBack);
    }

    /**
     * 获取自己的群内信息
     */
    public static void getSelfInfo(@NonNull String groupId, @NonNull TIMValueCallBack<TIMGroupSelfInfo> callBack){
        TIMGroupManagerExt.getInstance().getSelfInfo(groupId, callBack);
    }

    /**
     * 获取指定群内指定用户的信息
     */
    public static void getGroupMemberInfo(@NonNull String groupId, @NonNull List<String> userIds, @NonNull TIMValueCallBack<List<TIMGroupMemberInfo>> callBack){
        TIMGroupManagerExt.getInstance().getGroupMembersInfo(groupId, userIds, callBack);
    }

    /**
     * 修改群成员信息
     */
    public static void modifyMemberInfo(@NonNull TIMGroupManagerExt.ModifyMemberInfoParam param
            , @NonNull TIMCallBack callBack){
        TIMGroupManagerExt.getInstance().modifyMemberInfo(param, callBack);
    }

    /**
     * 修改群信息
     */
    public static void modifyGroupInfo(@NonNull TIMGroupManagerExt.ModifyGroupInfoParam param,
                                       @NonNull TIMCallBack callBack){
        TIMGroupManagerExt.getInstance().modifyGroupInfo(param, callBack);
    }

    /**
     * 全员禁言
     */
    public static void setSlienceAll(@NonNull String groupId, boolean slienceAll,@NonNull  TIMCallBack callBack){
        // The request has only the silence flag set. true silences every member and false lifts
        // it. The request is then sent through modifyGroupInfo like any other group change.
        TIMGroupManagerExt.ModifyGroupInfoParam param = new TIMGroupManagerExt.ModifyGroupInfoParam(groupId);
        param.setSilenceAll(slienceAll);
        modifyGroupInfo(param,callBack);
    }

    /**
     * 拉取申请信息
     */
    public static void getGroupPendencyList(@NonNull TIMGroupPendencyGetParam param,
                                            @NonNull TIMValueCallBack<TIMGroupPendencyListGetSucc> callBack){
        TIMGroupManagerExt.getInstance().getGroupPendencyList(param, callBack);
    }

    /**
     * 将指定时间戳之前的群申请上报为已读
     * @param time 时间戳
     */
    public static void reportGroupPendency(long time,@NonNull TIMCallBack callBack){
        TIMGroupManagerExt.getInstance().reportGroupPendency(time, callBack);
    }

    /**
     * 处理群申请
     * @param item 拉取群申请信息时候的返回item
     * @param reson ...
     * @param accept 是否允许
     * @param callBack ...
     */
    public static void dealGroupPendency(@NonNull TIMGroupPendencyItem item ,@NonNull String reson,
                                         boolean accept,@NonNull TIMCallBack callBack){
        // The same reason and callback go to whichever of accept or refuse runs, and the decision
        // is made directly on the fetched item.
        if(accept){
            item.accept(reson, callBack);
        }else {
            item.refuse(reson, callBack);
        }
    }

    /**
     * 搜索群组
     * @param content 群名称
     * @param callBack
     */
    public static void searchGroup(@NonNull String content,long field,List<String> customFilter,
                                   int pageIndex,int pageSize,@NonNull TIMValueCallBack<TIMGroupSearchSucc> callBack){
        TIMGroupManagerExt.getInstance().searchGroup(content, field, customFilter, pageIndex, pageSize, callBack);
    }


    /**
     * 群类型
     */
    public enum GroupType{
        /**
         * Each constant carries the exact group type string that createGroup passes to the SDK.
         */
        PUBLIC("Public"),
        PRIVATE("Private"),
        CHAT_ROOM("ChatRoom"),
        AV_CHAT_ROOM("AVChatRoom"),
        B_Chat_ROOM("BChatRoom"),
        ;

        /**
         * Private, yet createGroup can read it because the enum is nested inside TGroupManager.
         */
        private String type;
        GroupType(String type){
            this.type = type;
        }
    }

}
