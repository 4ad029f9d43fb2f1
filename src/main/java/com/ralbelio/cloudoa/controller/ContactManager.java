/*
 * Keeps one shared in-memory list of contacts fetched from the server and lets other code look a
 * contact up by user id. syncContactInfo sends one form POST for page 1 with a page size of 1000,
 * filtered by the logged-in user's department parent id. The reply arrives asynchronously: a good
 * reply clears and refills the list, sets the status code, and passes the new count to every
 * registered SyncListener; any failure passes a message instead. search and findContactPerson read
 * only what that list currently holds. release drops the list, while listeners stay registered
 * until they are removed.
 */
package com.ralbelio.cloudoa.controller;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ralbelio.base.RetrofitCenter;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.tim.ContactManagerImpl;
import com.ralbelio.tim.EnterContactBean;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * <p><b>描述：</b>联系人管理器
 */
public class ContactManager implements ContactManagerImpl, Serializable {
    private static final String TAG = ContactManager.class.getSimpleName();

    /**
     * Created by the first getInstance call and then returned to every later caller.
     */
    private static ContactManager manager;
    /**
     * Null until getContactList or a successful sync creates it. CopyOnWriteArrayList lets lookups
     * and listeners iterate over a snapshot while a sync clears and refills the list.
     */
    private List<ContactPersonBean> contactList = null;
    /**
     * Static and written only by a successful reply; it stays -1 until then.
     */
    private static int state = -1;//1获取联系人数据失败;2服务器无联系人信息;0成功
    private String deptParentId;
    // 监听
    private List<SyncListener> listeners;

    private ContactManager() {
    }

    public static ContactManager getInstance() {
        if (manager == null) {
            manager = new ContactManager();
        }
        return manager;
    }

    /**
     * Creates an empty list on first use so callers never get null. Until release runs, a sync
     * refills this same object in place.
     */
    public List<ContactPersonBean> getContactList() {
        if (contactList == null) {
            contactList = new CopyOnWriteArrayList<>();
        }
        return contactList;
    }

    /**
     * The host is only logged here; the request goes to whatever base URL RetrofitCenter's
     * Retrofit instance carries.
     */
    public void syncContactInfo(@NonNull String host) {
        getContactFromServer(host);
    }

    /**
     * 同步联系人数据
     *
     * @param host
     */
    private void getContactFromServer(@NonNull final String host) {
        final Retrofit retrofit = RetrofitCenter.getInstance();
        Log.i(TAG, "开始同步联系人数据...");

        Log.i(TAG, "domain:" + host);
        // An empty deptId is sent when there is no login data.
        String deptParentId = "";
        LoginInfoBean bean = LoginResult.getInstance().getLoginData();
        if (bean != null) {
            deptParentId = LoginResult.getInstance().getLoginData().getDeptParentId();
        }
        // Only page 1 is requested and nothing asks for further pages, so at most one page of rows
        // is cached.
        retrofit.create(SearchFriendInfoService.class)
                .search(1000, 1, deptParentId)
                .enqueue(new Callback<VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>>() {

                    @Override
                    public void onResponse(Call<VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>> call,
                                           Response<VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>>
                                                   response) {
                        // Only a successful HTTP reply with a body, code 0 and non-null data
                        // replaces the list; any other reply leaves the list and state unchanged
                        // and tells the listeners of the failure.
                        if (response != null && response.isSuccessful() && response.body() != null
                                && response.body().getCode() == 0 && response.body().getData() != null) {
                            VitoListJsonTempBean<ContactPersonBean> contactTempBean = response.body().getData();
                            List<ContactPersonBean> tempList = contactTempBean.getRows();
                            // After release the list is null and gets recreated here. Otherwise it
                            // is cleared, so any reference returned earlier by getContactList sees
                            // the new rows.
                            if (contactList == null) {
                                contactList = new CopyOnWriteArrayList<>();
                            } else {
                                contactList.clear();
                            }
                            // Rows null gives state 1 and rows [] gives state 2. Both still reach
                            // the success branch below with a count of 0, because the list was
                            // cleared above.
                            if (tempList == null) {
                                state = 1;
                            } else if (tempList.isEmpty()) {
                                state = 2;
                            } else {
                                contactList.addAll(tempList);
                                state = 0;
                            }
                            Log.i(TAG, "同步联系人成功！");
                            if (contactList.size() != 0) {
                                for (int i = 0; i < contactList.size(); i++) {
                                    ContactPersonBean bean = contactList.get(i);
                                }
                            }

                            // after success,noisfy listeners
                            if (listeners != null) {
                                // Each listener receives the size of the refilled list, for
                                // example 0 when the server sent no rows.
                                for (SyncListener listener : listeners) {
                                    listener.success(contactList.size());
                                }
                            }
                        } else {
                            Log.i(TAG, "同步联系人失败!");
                            notifyFail("同步联系人失败");
                        }
                    }

                    // Network failures leave the list and state untouched and tell the listeners.
                    @Override
                    public void onFailure(Call<VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>> call,
                                          Throwable t) {
                        // Throwable.getMessage may be null, so listeners can receive a null
                        // message.
                        Log.i(TAG, "同步联系人失败:" + t.getMessage());
                        notifyFail(t.getMessage());
                    }
                });

    }

    /**
     * Retrofit resolves this relative path against the base URL of the instance that creates it
     * and sends the three values as form fields.
     */
    public interface SearchFriendInfoService {
        @FormUrlEncoded
        @POST("oa/oauser/queryUser.htm")
        Call<VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>> search(
                @Field("pageSize") int pageSize, @Field("pageNo") int pageNum, @Field("deptId")
                String deptParentId);
    }

    /**
     * Returns null when findContactPerson finds no contact with this id.
     */
    @Override
    public EnterContactBean search(@NonNull String indetifier) {
        // Looks the id up in the cached list and copies the contact's id, name and avatar into the
        // bean the interface expects.
        ContactPersonBean result = findContactPerson(indetifier);
        if (result == null) {
            return null;
        }
        EnterContactBean bean = new EnterContactBean();
        bean.setIndetifier(result.getUserId());
        bean.setUsername(result.getUserName());
        String userImg = result.getUserImg();
        String avatar = null;
        // An empty or null userImg leaves the avatar null.
        if (!TextUtils.isEmpty(userImg)) {
            // If userImg does not contain the host string, the host is prefixed and the first
            // character of userImg is dropped. For example, host "base/" and userImg "/img/p.png"
            // give "base/img/p.png". A path that already contains the host is used as it is.
            if (userImg.indexOf(Comments.getHost()) < 0) {//modify ip
                avatar = Comments.getHost() + userImg.substring(1, userImg.length());
            }else {
                avatar = userImg;
            }
        }
        bean.setUserImg(avatar);
        return bean;
    }


    /**
     * Linear scan that returns the first contact whose userId equals the identifier exactly. It
     * returns null when the list is null, the id is empty, or nothing matches.
     */
    public ContactPersonBean findContactPerson(@NonNull String indetifier) {
        if (contactList == null || TextUtils.isEmpty(indetifier)) {
            return null;
        }
        ContactPersonBean result = null;
        Iterator<ContactPersonBean> iterator = contactList.iterator();
        while (iterator.hasNext()) {
            ContactPersonBean contactPersonBean = iterator.next();
            if (contactPersonBean.getUserId().equals(indetifier)) {
                result = contactPersonBean;
                break;
            }
        }
        return result;
    }

    /**
     * A listener already present by equals is not added twice, so it is notified only once per
     * sync.
     */
    public void addListener(SyncListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Does nothing for a null listener or one that was never added.
     */
    public void removeLisener(SyncListener listener) {
        if (listener != null && listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Sends the same message to every registered listener; with none registered the failure is
     * only logged by the caller.
     */
    private void notifyFail(String msg) {
        if (listeners != null) {
            for (SyncListener listener : listeners) {
                listener.fail(msg);
            }
        }
    }

    /**
     * Removes every listener but leaves the contact list and state as they are.
     */
    public void removeAllListener() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Listeners and state are kept. The next getContactList call or successful sync creates a
     * fresh empty list.
     */
    public void release() {
        if (contactList != null) {
            contactList.clear();
            contactList = null;
        }
    }

    public interface SyncListener {
        void success(int total);

        void fail(String msg);
    }
}
