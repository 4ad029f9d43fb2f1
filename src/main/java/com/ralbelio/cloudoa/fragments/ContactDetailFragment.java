/*
 * Shows one contact's detail page. initContent reads the contact id, name and flags from the
 * fragment arguments, sets the friend button from the cached friend list, and sends two POST
 * requests through JsonLoader tagged BASE_INFO and MANAGE_USER. Both responses come back through
 * onJsonDataGetSuccess, which uses the request code to either fill the profile views or reveal the
 * personnel-archives entry. The friend button, the dial listener and the send-message listener all
 * act on the shared mId, mName and mTxType fields. findViews has to run before initContent and
 * setListener, because they use the view fields it assigns.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMAddFriendRequest;
import com.tencent.imsdk.ext.sns.TIMDelFriendType;
import com.tencent.imsdk.ext.sns.TIMFriendResult;
import com.tencent.imsdk.ext.sns.TIMFriendStatus;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;
import com.umeng.analytics.MobclickAgent;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.data.ManageUserBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.tim.UidSufixRef;
import com.ralbelio.tim.model.inf.TFriendshipInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * @desc 联系人详情
 */

public class ContactDetailFragment extends BaseFragment {

    private static final String TAG = ContactDetailFragment.class.getSimpleName();
    /**
     * Request codes passed to JsonLoader.load and returned as reqcode, so onJsonDataGetSuccess can
     * tell the two responses apart.
     */
    private static final int BASE_INFO = 0;
    private static final int MANAGE_USER = 1;
    /**
     * Filled from the BASE_INFO response, except mSendMsgView and mAddFriendView; mAddFriendView
     * works as an add/delete toggle whose label is switched between the two texts.
     */
    private TextView mMobileView,
            mDutyView,
            mPhoneView,
            mEmailView,
            mSendMsgView,
            mAddFriendView;
    private TextView tv_nick;
    private TextView tv_department;
    private CircleImageView civ_touxiang;
    private ImageView img_left_back;

    private LinearLayout ll_personnelArchives;
    //拨打电话的权限
    private static final int REQUEST_CODE_PREM_CALL = 0xA2;
    /**
     * The last dial intent built by the number click listener, kept so onRequestPermissionsResult
     * can start it again.
     */
    private Intent callIntent;
    private ImageView iv_dianhua;
    private LinearLayout ll_botView;
    /**
     * Contact id from the "id" argument, used as is for the friend-list key and converted by
     * UidSufixRef before server and chat calls.
     */
    private String mId;
    private String mName;
    /**
     * Holds the "hasPermission" argument as a string; only the exact value "true" shows the
     * archives entry.
     */
    private String mHasPermission;
    /**
     * Account-type suffix from the login data, appended to mId to build the IM account id for
     * friend-list lookups and SDK calls.
     */
    private String mTxType;

    /**
     * Puts only "id" and "name" into the arguments, so a page opened this way reads the defaults
     * "false" for hasPermission and false for isRelate in initContent.
     */
    public static void show(@NonNull BaseFragment baseFragment, String uid, String usename) {
        Bundle bundle = new Bundle();
        bundle.putString("id", uid);
        bundle.putString("name", usename);
        Fragment fg = FragmentFactory.getInstance().createFragment(ContactDetailFragment.class);
        fg.setArguments(bundle);
        baseFragment.replaceChildContainer(fg, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Records an analytics event each time the fragment attaches.
        MobclickAgent.onEvent(mContext, "lianxirenxiangqing");
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_contact_detail, null);
    }

    @Override
    public void findViews() {
        mMobileView = (TextView) contentView.findViewById(R.id.tv_mobile);
        mDutyView = (TextView) contentView.findViewById(R.id.tv_duty);
        mPhoneView = (TextView) contentView.findViewById(R.id.tv_phone);
        mEmailView = (TextView) contentView.findViewById(R.id.tv_email);
        mSendMsgView = (TextView) contentView.findViewById(R.id.tv_send_msg);
        mAddFriendView = (TextView) contentView.findViewById(R.id.tv_add_friend);
        ll_personnelArchives = (LinearLayout) contentView.findViewById(R.id.ll_personnelArchives);
        tv_nick = (TextView) contentView.findViewById(R.id.tv_nick);
        tv_department = (TextView) contentView.findViewById(R.id.tv_department);
        civ_touxiang = (CircleImageView) contentView.findViewById(R.id.civ_touxiang);
        img_left_back = (ImageView) contentView.findViewById(R.id.img_left_back);
        iv_dianhua = (ImageView) contentView.findViewById(R.id.iv_dianhua);
        ll_botView = (LinearLayout) contentView.findViewById(R.id.ll_botView);
    }

    @Override
    public void initHeader() {
        // Hides the shared header; the layout has its own back button, img_left_back, which is
        // wired in setListener.
        header.setVisibility(View.GONE);
    }

    /**
     * Sends a POST with an empty parameter map; the reply is parsed as a list of ManageUserBean
     * and delivered with MANAGE_USER.
     */
    private void getManageUsers() {
        JsonLoader jsonLoader = new JsonLoader(getActivity(), this);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.MANAGE_PERSON_URL;
        rv.requestDataMap = new HashMap<>();
        jsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ArrayList<ManageUserBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, MANAGE_USER);
    }

    @Override
    public void initContent() {
        // Expects arguments to be set, as show does; an empty id or name leaves mId or mName
        // unchanged.
        Bundle bundle = this.getArguments();
        if (!TextUtils.isEmpty(bundle.getString("id"))) {
            mId = bundle.getString("id");
        }
        if (!TextUtils.isEmpty(bundle.getString("name"))) {
            mName = bundle.getString("name");
        }
        // When true, the bottom action bar (send message and add friend) is hidden at the end of
        // this method.
        final boolean isRelate = bundle.getBoolean("isRelate", false);
        // Sent before the hasPermission check because either path can reveal the archives entry:
        // the argument flag now, or a matching manage-user id when the response arrives.
        getManageUsers();
        mHasPermission = bundle.getString("hasPermission", "false");
        if (mHasPermission.equals("true")) {
            ll_personnelArchives.setVisibility(View.VISIBLE);
            ll_personnelArchives.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(PersonalArchivesFragment.class);
                    Bundle bun = new Bundle();
                    bun.putString("userId", mId);
                    fg.setArguments(bun);
                    ContactDetailFragment.this.replaceChildContainer(fg, true);
                }
            });
        }

        // Without login data the friend button keeps the state set in the layout.
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
        if (loginData != null) {
            String userId = loginData.getUserId();
            mTxType = loginData.getTxType();
            // The key is mId followed by mTxType; for example, id "u1" with type "A" is looked up
            // as "u1A".
            boolean isFriend = TFriendshipInfo.getInstance().isFriend(mId + mTxType);
            // Checked before the self check, so a contact found in the friend list gets "删好友" even
            // when it is the current user.
            if (isFriend) {
                mAddFriendView.setText("删好友");
                mAddFriendView.setVisibility(View.VISIBLE);
            } else if (mId.equals(userId)) {
                mAddFriendView.setVisibility(View.GONE);
            } else {
                mAddFriendView.setText("加好友");
                mAddFriendView.setVisibility(View.VISIBLE);
            }
        }
        mSendMsgView.setOnClickListener(sendMsgClickListener);
        mAddFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend();
            }
        });
        // The dialog is shown after both requests are sent; onJsonDataGetSuccess and
        // onJsonDataGetFailed each hide it, so whichever response arrives first closes it.
        requestBaseInfo();
        showWaitDialog();
        if (isRelate) {
            ll_botView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the friend list again at tap time instead of using the button label. Contacts who are
     * friends, and the user's own id, go to the delete branch; everyone else gets an add request
     * for the id mId + mTxType.
     */
    private void addFriend() {
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
        if (loginData != null) {
            String userId = loginData.getUserId();
            mTxType = loginData.getTxType();
            boolean isFriend = TFriendshipInfo.getInstance().isFriend(mId + mTxType);
            if (isFriend || mId.equals(userId)) {
                TIMFriendshipManagerExt.DeleteFriendParam param = new TIMFriendshipManagerExt.DeleteFriendParam();
                // TIM_FRIEND_DEL_BOTH removes the relation on both sides, not only from the
                // current user's list.
                param.setType(TIMDelFriendType.TIM_FRIEND_DEL_BOTH)
                        .setUsers(Collections.singletonList(mId + mTxType));

                TIMFriendshipManagerExt.getInstance().delFriend(param, new TIMValueCallBack<List<TIMFriendResult>>() {
                    @Override
                    public void onError(int code, String desc) {
                        //错误码code和错误描述desc，可用于定位请求失败原因
                        //错误码code列表请参见错误码表
                        Log.e("leihe=======", "delFriend failed: " + code + " " + desc);
                        ToastShow.toastShort("删除失败");
                    }

                    @Override
                    public void onSuccess(List<TIMFriendResult> timFriendResults) {
                        Log.e("leihe=======", "delFriend succ");
                        ToastShow.toastShort("删除成功");
                        // Only the label changes here; the next tap decides again from the
                        // friend-list cache.
                        mAddFriendView.setText("加好友");
                    }
                });
            } else {
                List<TIMAddFriendRequest> reqList = new ArrayList<>();
                TIMAddFriendRequest req = new TIMAddFriendRequest(mId + mTxType);
                reqList.add(req);
                TIMFriendshipManagerExt.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.e(TAG, "addFriend failed: " + code + " " + desc);
                        ToastShow.toastShort("添加失败");
                    }

                    @Override
                    public void onSuccess(List<TIMFriendResult> result) {
                        // Only the first result is checked, because the request list holds a
                        // single entry.
                        if (null != result && result.size() > 0) {
                            TIMFriendResult friendResult = result.get(0);
                            TIMFriendStatus status = friendResult.getStatus();
                            if (status == TIMFriendStatus.TIM_ADD_FRIEND_STATUS_PENDING) {
                                ToastShow.toastShort("等待对方同意");
                            } else if (status == TIMFriendStatus.TIM_ADD_FRIEND_STATUS_IN_SELF_BLACK_LIST) {
                                ArrayList<String> strings = new ArrayList<>();
                                strings.add(mId + mTxType);
                                TIMFriendshipManagerExt.getInstance().delBlackList(strings, new TIMValueCallBack<List<TIMFriendResult>>() {
                                    @Override
                                    public void onError(int i, String s) {

                                    }

                                    @Override
                                    public void onSuccess(List<TIMFriendResult> timFriendResults) {

                                    }
                                });

                            } else if (status == TIMFriendStatus.TIM_FRIEND_STATUS_SUCC) {
                                // The label flips to delete only on immediate success; a pending
                                // request leaves it as "加好友".
                                ToastShow.toastShort("添加成功");
                                mAddFriendView.setText("删好友");

                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setListener() {
        img_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closePage is provided by BaseFragment.
                closePage();
            }
        });
        // One listener serves both number views and picks the text to dial by the view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phonenumber = null;
                if (v.getId() == R.id.tv_phone) {
                    phonenumber = mPhoneView.getText().toString();

                } else if (v.getId() == R.id.tv_mobile) {

                    phonenumber = mMobileView.getText().toString();
                }

                // Empty text, such as a mobile field never filled because the server sent no
                // mobile number, shows a toast instead of dialing.
                if (TextUtils.isEmpty(phonenumber)) {
                    ToastShow.toastShort("号码为空！");
                } else {

                    callIntent = new Intent();
                    // The action string equals Intent.ACTION_DIAL. It opens the dialer with the
                    // number filled in and does not place the call, so it needs no call
                    // permission.
                    Uri uri = Uri.parse("tel:" + phonenumber);
                    callIntent.setData(uri);
                    callIntent.setAction("android.intent.action.DIAL");
                    startActivity(callIntent);

                }
            }
        };
        mMobileView.setOnClickListener(onClickListener);
        mPhoneView.setOnClickListener(onClickListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any single granted entry counts as granted. The stored intent is started again, and its
        // action is set to ACTION_DIAL when nothing was granted.
        if (REQUEST_CODE_PREM_CALL == requestCode) {
            boolean permissionsGranted = false;
            for (int index = 0; index < grantResults.length; index++) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = true;
                }
            }
            if (callIntent != null) {
                if (!permissionsGranted) {
                    callIntent.setAction(Intent.ACTION_DIAL);
                }
                startActivity(callIntent);
            }
        }
    }

    /**
     * Scans the activity's back stack from the bottom. If an entry named after FriendChatFragment
     * exists, it pops back to that entry (flag 0 keeps it on top). Otherwise, on the last index,
     * it opens a new chat with the contact's IM id. With an empty back stack the loop never runs
     * and nothing opens.
     */
    private View.OnClickListener sendMsgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            int count = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < count; i++) {
                FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);
                String name = backStackEntry.getName();
                if (FriendChatFragment.class.getSimpleName().equals(name)) {
                    getActivity().getSupportFragmentManager().popBackStack(FriendChatFragment.class.getSimpleName(), 0);
                    break;
                } else {
                    if (i == count - 1) {
                        FriendChatFragment.show(ContactDetailFragment.this, UidSufixRef.convertOA2IM(mId), mName);
                        break;
                    }
                }
            }
        }
    };

    private void requestBaseInfo() {
        JsonLoader loader = new JsonLoader(getContext(), ContactDetailFragment.this);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.CONTACT_DETAIL;
        rv.requestDataMap = new HashMap<>();
        // The server expects the id in the form produced by convertUID2OA, not the raw mId.
        rv.requestDataMap.put("detailUserId", UidSufixRef.convertUID2OA(mId));
        loader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ArrayList<ContactPersonBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, BASE_INFO);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true (back press handled) only when a back-stack entry named after ScanFragment
        // is found. That entry and everything above it are popped together because of
        // POP_BACK_STACK_INCLUSIVE.
        boolean flag = false;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);
            String name = backStackEntry.getName();
            if (!TextUtils.isEmpty(name) && name.equals(ScanFragment.class.getSimpleName())) {
                fragmentManager.popBackStack(ScanFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        super.onJsonDataGetSuccess(re_data, reqcode);
        hideWaitDialog();
        // Both request codes share the template wrapper, so it is cast before dispatch;
        // MANAGE_USER casts it again with its element type.
        VitoJsonTemplateBean templateBean = (VitoJsonTemplateBean) re_data;
        switch (reqcode) {
            case BASE_INFO:
                // Only code 0 is treated as success; other codes leave the views unchanged and
                // show nothing.
                if (templateBean.getCode() == 0) {
                    ArrayList<ContactPersonBean> contactPersonBeenList = (ArrayList<ContactPersonBean>) templateBean.getData();
                    // An empty list means the server returned no record for the id.
                    if (contactPersonBeenList.size() == 0) {
                        ToastShow.toastLong("联系人信息异常");
                    } else {
                        ContactPersonBean contactPersonBean = contactPersonBeenList.get(0);
                        String mobile = contactPersonBean.getMobile();
                        // The call icon is shown only when a mobile number exists.
                        if (!TextUtils.isEmpty(mobile)) {
                            mMobileView.setText(contactPersonBean.getMobile());
                            iv_dianhua.setVisibility(View.VISIBLE);
                        }
                        // Only the first role and the first department are shown when there are
                        // several.
                        if (contactPersonBean.getRoles().size() > 0) {
                            mDutyView.setText(contactPersonBean.getRoles().get(0).getRoleName());
                        }
                        if (contactPersonBean.getDepts().size() > 0) {
                            tv_department.setText(contactPersonBean.getDepts().get(0).getDeptName());
                        }
                        mPhoneView.setText(contactPersonBean.getTelphone());
                        mEmailView.setText(contactPersonBean.getEmail());
                        tv_nick.setText(contactPersonBean.getUserName().trim());
                        // The avatar URL is the host joined with the relative image path; the
                        // default drawable is shown while loading and if loading fails.
                        Glide.with(civ_touxiang)
                                .load(Comments.getHost() + contactPersonBean.getUserImg())
                                .apply(new RequestOptions().placeholder(R.drawable.touxiang).error(R.drawable.touxiang))
                                .into(civ_touxiang);
                    }
                }
                break;
            case MANAGE_USER:
                // Reveals the archives entry when any manage-user id equals mId. The listener
                // matches the hasPermission path in initContent, and the loop stops at the first
                // match.
                VitoJsonTemplateBean<ArrayList<ManageUserBean>> manageTemplateBean = (VitoJsonTemplateBean<ArrayList<ManageUserBean>>) re_data;
                ArrayList<ManageUserBean> data = manageTemplateBean.getData();
                if (data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        ManageUserBean manageUserBean = data.get(i);
                        if (manageUserBean.getUserId().equals(mId)) {
                            ll_personnelArchives.setVisibility(View.VISIBLE);
                            ll_personnelArchives.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(PersonalArchivesFragment.class);
                                    Bundle bun = new Bundle();
                                    bun.putString("userId", mId);
                                    fg.setArguments(bun);
                                    ContactDetailFragment.this.replaceChildContainer(fg, true);
                                }
                            });
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
        // Hiding the dialog here keeps a failed request from leaving it on screen.
        hideWaitDialog();
    }
}
