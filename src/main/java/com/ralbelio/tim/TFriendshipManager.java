/*
 * Wraps the SDK's friendship APIs in static helpers. Own-profile reads and writes go through
 * TIMFriendshipManager, while friend lists, remarks, adding, deleting and answering requests go
 * through TIMFriendshipManagerExt, all returning results only through the callbacks passed in.
 * getFriends and get instead read friend data synchronously from TIMFriendshipProxy. Apart from
 * these stateless helpers, a lazily created singleton holds one ContactManagerImpl reference that
 * attach sets and dettach or release clears.
 */
package com.ralbelio.tim;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendAllowType;
import com.tencent.imsdk.TIMFriendGenderType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMAddFriendRequest;
import com.tencent.imsdk.ext.sns.TIMDelFriendType;
import com.tencent.imsdk.ext.sns.TIMFriendAddResponse;
import com.tencent.imsdk.ext.sns.TIMFriendResponseType;
import com.tencent.imsdk.ext.sns.TIMFriendResult;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;
import com.tencent.imsdk.ext.sns.TIMFriendshipProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 资料关系链管理：
 *
 */
public class TFriendshipManager {
    /**
     * Shared instance, created on the first getInstatnce call and set back to null by release, so
     * the next getInstatnce after a release builds a new instance.
     */
    private static TFriendshipManager manager;
    /**
     * Set only by attach and reset to null by dettach or release, so callers of getContactManager
     * must expect null before attach and after either of those calls.
     */
    private ContactManagerImpl contactManager;

    /**
     * Private, so instances are obtained only through getInstatnce.
     */
    private TFriendshipManager() {

    }

    /**
     * 获取自己的资料
     *
     * @param callBack
     */
    public static void getSelfProfile(@NonNull TIMValueCallBack<TIMUserProfile> callBack) {
        TIMFriendshipManager.getInstance().getSelfProfile(callBack);
    }

    /**
     * 修改个人资料
     *
     * @param param
     * @param callBack
     */
    private static void modifySelfProfile(@NonNull TIMFriendshipManager.ModifyUserProfileParam param, @NonNull TIMCallBack callBack) {
        // Common path for every self-profile setter below; each one hands in a freshly built param
        // with exactly one field set, so a single call changes a single profile field.
        TIMFriendshipManager.getInstance().modifyProfile(param, callBack);
    }

    /**
     * 设置自己的验证类型
     *
     * @param allowType
     * @param callBack
     */
    public static void setSelfAllowType(TIMFriendAllowType allowType, @NonNull TIMCallBack callBack) {
        // A new param per call means only the allow type is filled in this request; no values
        // carry over from earlier setter calls.
        TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
        param.setAllowType(allowType);
        modifySelfProfile(param, callBack);
    }

    /**
     * 设置头像地址
     *
     * @param faceUrl
     * @param callBack
     * @deprecated
     */
    @Deprecated
    public static void setSelfFaceUrl(@NonNull String faceUrl, @NonNull TIMCallBack callBack) {
        TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
        param.setFaceUrl(faceUrl);
        modifySelfProfile(param, callBack);
    }

    /**
     * 设置个性签名
     *
     * @param signature
     * @param callBack
     */
    public static void setSelfSignature(@NonNull String signature, @NonNull TIMCallBack callBack) {
        TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
        param.setSelfSignature(signature);
        modifySelfProfile(param, callBack);
    }

    /**
     * 设置性别
     *
     * @param gender
     * @param callBack
     */
    public static void setSelfGender(@NonNull TIMFriendGenderType gender, @NonNull TIMCallBack callBack) {
        TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
        param.setGender(gender);
        modifySelfProfile(param, callBack);
    }

    /**
     * 设置生日
     *
     * @param birthday
     * @param callBack
     */
    public static void setSelfBirthday(@NonNull long birthday, @NonNull TIMCallBack callBack) {
        TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
        param.setBirthday(birthday);
        modifySelfProfile(param, callBack);
    }

    /**
     * 设置位置
     *
     * @param location
     * @param callBack
     */
    public static void setSelfLocation(@NonNull String location, @NonNull TIMCallBack callBack) {
        TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
        param.setLocation(location);
        modifySelfProfile(param, callBack);
    }

    /**
     * 获取给定用户列表对应的个人资料
     *
     * @param users
     * @param callBack
     */
    public static void getUsersProfile(@NonNull List<String> users, @NonNull TIMValueCallBack<List<TIMUserProfile>> callBack) {
        TIMFriendshipManager.getInstance().getUsersProfile(users, callBack);
    }

    /**
     * 获取指定好友列表对应的个人资料
     *
     * @param users
     * @param callBack
     */
    public static void getFriendshipProfile(@NonNull List<String> users, @NonNull TIMValueCallBack<List<TIMUserProfile>> callBack) {
        // Unlike getUsersProfile, which asks the base manager about any users, this asks the Ext
        // manager and is meant for users already in the friend list.
        TIMFriendshipManagerExt.getInstance().getFriendsProfile(users, callBack);
    }

    /**
     * 获取好友列表
     * @param valueCallBack
     */
    public static void getFriendList(@NonNull TIMValueCallBack<List<TIMUserProfile>> valueCallBack) {
        // Asynchronous; the list arrives in valueCallBack, whereas getFriends below returns the
        // proxy's data directly.
        TIMFriendshipManagerExt.getInstance().getFriendList(valueCallBack);

    }

    /**
     * 修改好友信息
     *  @param param
     * @param callBack
     */
    private static void modifySnsProfile(@NonNull TIMFriendshipManagerExt.ModifySnsProfileParam param, @NonNull TIMCallBack callBack) {
        TIMFriendshipManagerExt.getInstance().modifySnsProfile(param, callBack);
    }

    /**
     * 修改好友备注信息
     * @param identify
     * @param remark
     * @param callBack
     */
    public static void modifyFirendshipRemark(@NonNull String identify, @NonNull String remark, @NonNull TIMCallBack callBack) {
        // The param is keyed by the friend's identify, and only the remark is set on it, so no
        // other friend field is included in this request.
        TIMFriendshipManagerExt.ModifySnsProfileParam param = new TIMFriendshipManagerExt.ModifySnsProfileParam(identify);
        param.setRemark(remark);
        // Calls the Ext manager directly instead of going through modifySnsProfile; the request
        // sent is the same.
        TIMFriendshipManagerExt.getInstance().modifySnsProfile(param, callBack);
    }



    /**
     * 添加好友
     *
     * @param requestList
     * @param callBack
     */
    public static void addFriend(@NonNull List<TIMAddFriendRequest> requestList,
            @NonNull TIMValueCallBack<List<TIMFriendResult>> callBack) {
        // Each TIMAddFriendRequest targets one user, and the callback receives a list of
        // TIMFriendResult for the batch.
        TIMFriendshipManagerExt.getInstance().addFriend(requestList, callBack);
    }

    /**
     * @param identify     好友ID
     * @param remark  好友备注
     * @param applyStr 好友申请信息
     * @param callBack 回调
     */
    public static void addFriend(@NonNull String identify, @NonNull String remark, String applyStr,
            @NonNull TIMValueCallBack<List<TIMFriendResult>> callBack) {
        List<TIMAddFriendRequest> requestList = new ArrayList<>();

        // Builds a batch of exactly one request, so the callback's result list is for this single
        // friend.
        TIMAddFriendRequest request = new TIMAddFriendRequest(identify);
        request.setRemark(remark);

        // TextUtils.isEmpty is true for both null and "", so in either case no add wording is set;
        // the three-argument overload relies on this by passing "".
        if(!TextUtils.isEmpty(applyStr)) {
            request.setAddWording(applyStr);
        }

        requestList.add(request);

        // Example: addFriend("u1", "work", null, cb) sends one request for u1 with remark "work"
        // and no wording, and cb receives that request's result.
        addFriend(requestList, callBack);
    }

    /**
     * @param identify   好友ID
     * @param remark     好友备注
     * @param callBack   回调里包含对方反馈,请参考TimValueCallBack
     */
    public static void addFriend(@NonNull String identify, @NonNull String remark, @NonNull TIMValueCallBack<List<TIMFriendResult>> callBack) {
        // Delegates with an empty apply string so the wording check above skips setAddWording.
        addFriend(identify, remark, "", callBack);
    }

    /**
     * 删除好友
     *
     * @param param
     * @param callBack
     */
    private static void deleteFriend(@NonNull TIMFriendshipManagerExt.DeleteFriendParam param,
            @NonNull TIMValueCallBack<List<TIMFriendResult>> callBack) {
        TIMFriendshipManagerExt.getInstance().delFriend(param, callBack);
    }

    private static void deleteFriend(@NonNull String identify, TIMDelFriendType delFriendType,
            @NonNull TIMValueCallBack<List<TIMFriendResult>> callBack) {
        // Targets exactly one user; the list comes from Collections.singletonList, so it cannot be
        // resized.
        TIMFriendshipManagerExt.DeleteFriendParam param = new TIMFriendshipManagerExt.DeleteFriendParam();
        // The delete type decides how the friendship is removed; the two-argument overload below
        // fixes it to TIM_FRIEND_DEL_SINGLE.
        param.setType(delFriendType);
        param.setUsers(Collections.singletonList(identify));
        deleteFriend(param, callBack);
    }

    /**
     * 单向删除好友
     *
     * @param identify
     * @param callBack
     */
    private static void deleteFriend(@NonNull String identify, @NonNull TIMValueCallBack<List<TIMFriendResult>> callBack) {
        // Shorthand that always uses the single-direction delete type.
        deleteFriend(identify, TIMDelFriendType.TIM_FRIEND_DEL_SINGLE, callBack);
    }

    /**
     * 处理好友请求
     *
     * @param response
     * @param callBack
     */
    public static void setAddFriendResponce(@NonNull TIMFriendAddResponse response,
            @NonNull TIMValueCallBack<TIMFriendResult> callBack) {
        // Takes a fully built response, so the caller chooses the type and remark; the two helpers
        // below fill in common cases.
        TIMFriendshipManagerExt.getInstance().addFriendResponse(response, callBack);
    }

    /**
     * 同意好友请求
     *  @param identify
     * @param remark
     * @param callBack
     */
    public static void setAddFriendResponceAgree(@NonNull String identify, @NonNull String remark,
            @NonNull TIMValueCallBack<TIMFriendResult> callBack) {
        // Agreeing sets the remark this side will use for the new friend, with type AgreeAndAdd.
        TIMFriendAddResponse response = new TIMFriendAddResponse(identify);
        response.setRemark(remark);
        response.setType(TIMFriendResponseType.AgreeAndAdd);
        TIMFriendshipManagerExt.getInstance().addFriendResponse(response, callBack);
    }

    /**
     * 拒绝好友请求
     *
     * @param identify
     * @param callBack
     */
    public static void setAddFriendResponceReject(@NonNull String identify, @NonNull TIMValueCallBack<TIMFriendResult> callBack) {
        // Rejecting sets only the Reject type; no remark is attached.
        TIMFriendAddResponse response = new TIMFriendAddResponse(identify);
        response.setType(TIMFriendResponseType.Reject);
        TIMFriendshipManagerExt.getInstance().addFriendResponse(response, callBack);
    }


    public static List<TIMUserProfile> getFriends() {
        // Returns immediately from the proxy instead of through a callback.
        return TIMFriendshipProxy.getInstance().getFriends();
    }

    public static List<TIMUserProfile> get(List<String> identifiers) {
        // Same synchronous proxy read, limited to the given identifiers.
        return TIMFriendshipProxy.getInstance().getFriendsById(identifiers);
    }


    public static TFriendshipManager getInstatnce() {
        // Creates the instance on the first call and returns that same instance on later calls
        // until release clears it.
        if (manager == null) {
            manager = new TFriendshipManager();
        }

        return manager;
    }

    public void release() {
        // Clears the contact manager before dropping the shared slot, so an instance still held
        // elsewhere no longer points to it.
        dettach();
        this.manager = null;
    }

    /**
     * 绑定ContactManager
     * @param contactManager
     */
    public void attach(ContactManagerImpl contactManager) {
        // Replaces any manager attached earlier; only one ContactManagerImpl is held at a time.
        this.contactManager = contactManager;
    }

    /**
     * 解绑ContactManager
     */
    public void dettach() {
        this.contactManager = null;
    }

    public ContactManagerImpl getContactManager() {
        return contactManager;
    }
}
