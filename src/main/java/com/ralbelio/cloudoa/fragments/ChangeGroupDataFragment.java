/*
 * Edits a group's name or notice through the IM SDK's TIMGroupManagerExt. The static show method
 * puts the group id and a change type into the arguments, and onAttach reads them into fields. The
 * confirm button sends the trimmed text as the new name or notification. On success it sends a
 * synchronous local broadcast (CHANGE_NAME with "newName", or CHANGE_NOTICE with "newNotice") and
 * closes the page.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.ext.group.TIMGroupManagerExt;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.cloudoa.R;

/**
 * 更改群Page
 */
public class ChangeGroupDataFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Broadcast actions other pages can register for to pick up the new value after a successful
     * change.
     */
    public static final String CHANGE_NAME = "change_name";
    public static final String CHANGE_NOTICE = "change_notice";

    private static final String TAG = ChangeGroupDataFragment.class.getSimpleName();

    private EditText et_content;

    private static final String CHANGE_TYPE = "changeType";
    private static final String GROUP_ID = "groupID";
    private String mGroupID;
    private String mChangeType;

    /**
     * changeType is expected to be "groupName" or "groupNotice"; any other value gets no header
     * title, and the confirm button does nothing past the empty check.
     */
    public static final void show(@NonNull BaseFragment baseFragment, @NonNull String identifier, @NonNull String changeType) {
        Bundle bundle = new Bundle();
        bundle.putString(GROUP_ID, identifier);
        //groupName表示更改群名称，groupNotice表示更改群公告
        bundle.putString(CHANGE_TYPE, changeType);
        ChangeGroupDataFragment groupSettingFragment = new ChangeGroupDataFragment();
        groupSettingFragment.setArguments(bundle);
        baseFragment.replaceChildContainer(groupSettingFragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if(bundle != null){
            // Without arguments both fields stay null, and initHeader and onClick call equals on
            // mChangeType.
            mGroupID = bundle.getString(GROUP_ID);
            mChangeType = bundle.getString(CHANGE_TYPE);
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_change_group_data, null);
    }

    @Override
    public void findViews() {
        et_content = (EditText) contentView.findViewById(R.id.et_content);
        Button btn_select = (Button) contentView.findViewById(R.id.btn_select);
        btn_select.setOnClickListener(this);
    }

    @Override
    public void initHeader() {
        // Only the two known change types set a title.
        if (mChangeType.equals("groupName")){
            header.setTitle("修改群名称");
        } else if (mChangeType.equals("groupNotice")){
            header.setTitle("修改群公告");
        }
    }

    @Override
    public void initContent() {
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);//require focus
        et_content.requestFocus();
        // Focus plus a keyboard toggle opens the input method; because it toggles, a keyboard
        // already showing would be hidden instead.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        //SHOW_FORCED表示强制显示
        imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_select:
                // Trimmed first, so whitespace-only input counts as empty and shows the prompt.
                final String content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)){
                    ToastShow.toastShort("请输入内容");
                } else {
                    if (mChangeType.equals("groupName")){
                        // The parameter carries the group id and only the one field being changed.
                        TIMGroupManagerExt.ModifyGroupInfoParam param = new TIMGroupManagerExt.ModifyGroupInfoParam(mGroupID);
                        param.setGroupName(content);
                        TIMGroupManagerExt.getInstance().modifyGroupInfo(param, new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                // Failures are logged and shown to the user, and the page stays open.
                                Log.e(TAG,"=====onError=====" + i + "=====" + s);
                                ToastShow.toastShort("修改失败");
                            }

                            @Override
                            public void onSuccess() {
                                Log.e(TAG,"====onSuccess");
                                Intent intent = new Intent();
                                intent.setAction(CHANGE_NAME);
                                intent.putExtra("newName", content);
                                // sendBroadcastSync runs the receivers before returning, so
                                // listeners have the new name before closePage runs.
                                android.support.v4.content.LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
                                closePage();
                            }
                        });
                    } else if (mChangeType.equals("groupNotice")){
                        // Same flow as the name branch, but sets the notification and broadcasts
                        // under CHANGE_NOTICE with "newNotice".
                        TIMGroupManagerExt.ModifyGroupInfoParam param = new TIMGroupManagerExt.ModifyGroupInfoParam(mGroupID);
                        param.setNotification(content);
                        TIMGroupManagerExt.getInstance().modifyGroupInfo(param, new TIMCallBack() {
                            @Override
                            public void onError(int i, String s) {
                                Log.e(TAG,"=====onError=====" + i + "=====" + s);
                                ToastShow.toastShort("修改失败");
                            }

                            @Override
                            public void onSuccess() {
                                Log.e(TAG,"====onSuccess");
                                Intent intent = new Intent();
                                intent.setAction(CHANGE_NOTICE);
                                intent.putExtra("newNotice", content);
                                android.support.v4.content.LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
                                closePage();
                            }
                        });
                    }
                }
                break;
        }
    }
}
