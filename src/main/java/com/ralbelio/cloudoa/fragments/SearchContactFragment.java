/*
 * Searches the contacts held by ContactManager by name or mobile number. Matching rows either open
 * the contact's detail page or, when a result listener is set, hand the chosen user id back to the
 * caller. On start it fetches the TIM friend list and appends friends not yet known to
 * ContactManager's shared list, so later searches include them. Filtering runs on every text
 * change and again on the keyboard search action, and both rebuild the result rows in
 * ll_search_result from scratch.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.controller.ContactManager;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.tim.EnterContactBean;
import com.ralbelio.tim.UidSufixRef;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联系人
 */
public class SearchContactFragment extends BaseFragment {

    private EditText et_search;
    private TextView tv_cancel;
    private LinearLayout ll_search_result;
    private NestedScrollView sv_scroll;

    /**
     * Holds the matches of the most recent filter pass and is cleared at the start of each pass.
     */
    private List<ContactPersonBean> mList = new ArrayList<>();

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return View.inflate(mContext, R.layout.fg_search_contact, null);
    }

    @Override
    public void findViews() {
        et_search = ViewFindUtils.find(rootView, R.id.et_search);
        tv_cancel = ViewFindUtils.find(rootView, R.id.tv_cancel);
        ll_search_result = ViewFindUtils.find(rootView, R.id.ll_search_result);
        sv_scroll = ViewFindUtils.find(rootView, R.id.sv_scroll);

    }

    @Override
    public void initHeader() {
        header.setVisibility(View.GONE);
    }

    @Override
    public void initContent() {
        showWaitDialog();
        // This call is asynchronous, so searches typed before the callback returns see only the
        // contacts already in ContactManager.
        TIMFriendshipManagerExt.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {

            @Override
            public void onSuccess(List<TIMUserProfile> timFriendList) {
                if (timFriendList != null && timFriendList.size() != 0) {
                    for (TIMUserProfile timFriend : timFriendList) {
                        String id = timFriend.getIdentifier();
                        // Friend ids are converted to the OA form before the lookup, and the same
                        // converted id is stored, so a friend already in the cache is not added a
                        // second time.
                        EnterContactBean cache = ContactManager.getInstance().search(UidSufixRef.convertUID2OA(id));
                        if (cache == null) {
                            ContactPersonBean contactBean = new ContactPersonBean();
                            contactBean.setUserId(UidSufixRef.convertUID2OA(id));
                            contactBean.setUserName(timFriend.getNickName());
                            contactBean.setUserImg(timFriend.getFaceUrl());
                            // Appends directly into the list returned by ContactManager, so the
                            // new entries are visible to everything else that reads that list, not
                            // just this page.
                            ContactManager.getInstance().getContactList().add(contactBean);
                        }
                    }

                }
                // The dialog is hidden on success even when the list is null or empty; onError
                // hides it as well.
                hideWaitDialog();
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "getFriendList failed: " + code + " desc: " + desc);
                hideWaitDialog();
            }
        });
        // Focus is requested here so that the keyboard toggled in onResume targets the search box.
        et_search.setFocusable(true);
        et_search.setFocusableInTouchMode(true);
        et_search.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        //自动 弹出键盘
        et_search.postDelayed(new Runnable() {
            @Override
            public void run() {
                //切换键盘 的 状体！要么 原来的状态 要么 切换屏蔽法 界面
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    @Override
    public void setListener() {

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showWaitDialog();
                String key = et_search.getText().toString();
                ll_search_result.removeAllViews();
                mList.clear();

                if (!TextUtils.isEmpty(key)) {
                    List<ContactPersonBean> contactList = ContactManager.getInstance().getContactList();
                    for (int i = 0; i < contactList.size(); i++) {
                        ContactPersonBean contactPersonBean = contactList.get(i);
                        //判断名字是否包含
                        if (!TextUtils.isEmpty(contactPersonBean.getUserName()) && contactPersonBean.getUserName().indexOf(key) >= 0) {
                            mList.add(contactPersonBean);
                        } else
                            //判断手机号是否包含
                            if (!TextUtils.isEmpty(contactPersonBean.getMobile()) && contactPersonBean.getMobile().indexOf(key) >= 0) {
                                mList.add(contactPersonBean);
                            }

                    }
                    if (mList.size() == 0) {
                        ToastShow.toastShort("搜索无结果");
                    } else {
                        for (int i = 0; i < mList.size(); i++) {
                            final ContactPersonBean contactPersonBean = mList.get(i);
                            // Each match gets its own inflated row, with the avatar loaded from
                            // its URL and falling back to head_other.
                            View view = View.inflate(mContext, R.layout.layout_search_contact, null);
                            AvatarView iv_avatar = view.findViewById(R.id.iv_avatar);
                            TextView tv_name = view.findViewById(R.id.tv_name);
                            LinearLayout ll_item = view.findViewById(R.id.ll_item);


                            String imgUrl = contactPersonBean.getUserImg();


                            Drawable defImg = ContextCompat.getDrawable(mContext, R.drawable.head_other);
                            ContactAvatarUtil.setAvatar(iv_avatar, contactPersonBean.getUserId(),
                                    contactPersonBean.getUserName(), imgUrl, defImg);

                            tv_name.setText(contactPersonBean.getUserName());
                            ll_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // When a result listener is set, the picked user id goes back
                                    // through OnFragmentBackDataEvent with result code -1 and the
                                    // page closes via the activity's back. Otherwise the detail
                                    // page opens.
                                    if (mCustomDialogEventListener != null) {
                                        mCustomDialogEventListener.OnFragmentBackDataEvent(mRequestCode, -1, contactPersonBean.getUserId());
                                        getActivity().onBackPressed();
                                    } else {
                                        ContactDetailFragment.show(SearchContactFragment.this, contactPersonBean.getUserId(), contactPersonBean.getUserName());
                                    }
                                }
                            });
                            ll_search_result.addView(view);
                        }
                    }
                }
                hideWaitDialog();
            }
        });
        // Repeats the filtering for the keyboard search action. Rows built here always open the
        // detail page, and an empty key toasts "请输入关键字".
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                showWaitDialog();
                boolean flag = false;
                // Only the search action is consumed (returns true). Other actions return false,
                // though the wait dialog is still shown and hidden for them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    flag = true;
                    String key = et_search.getText().toString();
                    ll_search_result.removeAllViews();
                    mList.clear();
                    if (!TextUtils.isEmpty(key)) {
                        List<ContactPersonBean> contactList = ContactManager.getInstance().getContactList();
                        for (int i = 0; i < contactList.size(); i++) {
                            ContactPersonBean contactPersonBean = contactList.get(i);
                            //判断名字是否包含
                            if (!TextUtils.isEmpty(contactPersonBean.getUserName()) && contactPersonBean.getUserName().indexOf(key) >= 0) {
                                mList.add(contactPersonBean);
                            } else
                                //判断手机号是否包含
                                if (!TextUtils.isEmpty(contactPersonBean.getMobile()) && contactPersonBean.getMobile().indexOf(key) >= 0) {
                                    mList.add(contactPersonBean);
                                }

                        }
                        if (mList.size() == 0) {
                            ToastShow.toastShort("搜索无结果");
                        } else {
                            for (int i = 0; i < mList.size(); i++) {
                                final ContactPersonBean contactPersonBean = mList.get(i);
                                View view = View.inflate(mContext, R.layout.layout_search_contact, null);
                                AvatarView iv_avatar = view.findViewById(R.id.iv_avatar);
                                TextView tv_name = view.findViewById(R.id.tv_name);
                                LinearLayout ll_item = view.findViewById(R.id.ll_item);

                                String imgUrl = contactPersonBean.getUserImg();


                                Drawable defImg = ContextCompat.getDrawable(mContext, R.drawable.head_other);
                                ContactAvatarUtil.setAvatar(iv_avatar, contactPersonBean.getUserId(),
                                        contactPersonBean.getUserName(), imgUrl, defImg);

                                tv_name.setText(contactPersonBean.getUserName());
                                ll_item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Unlike the rows built on text change, these ignore
                                        // mCustomDialogEventListener.
                                        ContactDetailFragment.show(SearchContactFragment.this, contactPersonBean.getUserId(), contactPersonBean.getUserName());
                                    }
                                });
                                ll_search_result.addView(view);
                            }
                        }

                    } else {
                        ToastShow.toastShort("请输入关键字");
                    }
                }
                hideWaitDialog();
                return flag;
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes this page.
                closePage();
            }
        });
    }
}
