/*
 * Builds a new chat group: the user picks a type, an avatar and members, enters a name, and the
 * group is created through TIMGroupManager. Members come back from SelectContactFragment through
 * OnFragmentBackDataEvent. reshowSelectedContactList then rebuilds the adapter list, which starts
 * with the logged-in user and ends with a "-1" placeholder that acts as the add button. Avatar
 * images, from the camera or from a local broadcast, are compressed with Luban and uploaded
 * through UploadFileHelper. onUpLoadFileOk stores the returned URL in mGroupImg, which the create
 * button reads later.
 */
package com.ralbelio.cloudoa.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupMemberRoleType;
import com.tencent.imsdk.TIMValueCallBack;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.ui.fragments.GalleryFragment;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.ImgUtils;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.UpLoadFilesCallBack;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.adapter.GroupMemberAdapter;
import com.ralbelio.cloudoa.controller.ContactController;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.data.GroupInfoBean;
import com.ralbelio.cloudoa.data.MemberDataBean;
import com.ralbelio.cloudoa.data.UpLoadReBean;
import com.ralbelio.cloudoa.helpers.UploadFileHelper;
import com.ralbelio.cloudoa.utils.Comments;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Describe:创建群聊天天
 */
@SuppressWarnings("all")
public class CreateGroupFragment extends BaseFragment
        implements UpLoadFilesCallBack, BaseFragment.ICustomFragmentBackListener {
    /**
     * 创建本地群
     */
    private final static int CREATE_GROUP = 0;
    /**
     * Request code passed to ImgUtils.takePic for the camera capture; onActivityResult acts only
     * on this code.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_CAMERA_CODE = 10;//拍照
    /**
     * Request code given to UploadFileHelper.doUpload on both the camera path and the gallery
     * path.
     */
    private static final int REQUEST_IMG = 2;

    private RecyclerView mRecyclerView;
    private LinearLayout mRlGroupType;
    private GroupMemberAdapter groupMemberAdapter;
    private TextView mGroupType;
    private AvatarView mGroupAvatar;
    private Button mBtnCreateGroup;
    private EditText mEtGroupName;
    private TextView mTvMemberCount;
    private AlertView groupTypeAlertView;
    /**
     * Generated once when the class loads, so every instance shares it. It is the first action of
     * the broadcast filter built in setListener, though onReceive acts only on "select-action".
     */
    private final static String UUID = java.util.UUID.randomUUID().toString();
    private AlertView cameraAlertView;
    private UploadFileHelper mUploadFileHelper;
    /**
     * URL of the uploaded avatar. It stays empty until an upload succeeds; while empty, the create
     * button falls back to the logged-in user's image.
     */
    private String mGroupImg = "";
    /**
     * File the camera is asked to write to; onActivityResult reads it back, so it must be set
     * before the capture result arrives.
     */
    private File destination;
    private BroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;
    /**
     * Label sent as the group introduction if the user never picks from the type sheet.
     */
    private String groupType = "普通群";

    /**
     * Request code that tags results from SelectContactFragment so OnFragmentBackDataEvent can
     * recognise them.
     */
    private final static int REQUEST_RECIVER = 5;
    /**
     * 群类型选择
     */
    private String[] groupTypes;
    /**
     * Avatar action-sheet entries; avatarOnclickListener treats index 0 as camera and index 1 as
     * gallery.
     */
    private String[] choosePhoto;

    private void onPicEditClick() {
        // The picked image is not returned here; it arrives through the "select-action" broadcast
        // handled in setListener, as a GalleryFragment.Image.
        GalleryFragment.openGallery(this, false, -1, false);
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext)
                .inflate(R.layout.fg_new_group, null);
    }

    @Override
    public void findViews() {
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        mRlGroupType = (LinearLayout) contentView.findViewById(R.id.rl_group_type);
        mGroupType = (TextView) contentView.findViewById(R.id.group_type);
        mGroupAvatar = (AvatarView) contentView.findViewById(R.id.iv_group_avatar);
        mTvMemberCount = (TextView) contentView.findViewById(R.id.member_count);
        mBtnCreateGroup = (Button) contentView.findViewById(R.id.btn_create_group);
        mEtGroupName = (EditText) contentView.findViewById(R.id.et_group_name);
    }

    @Override
    public void initHeader() {
        header.setTitle(R.string.create_group);
    }

    @Override
    public void initContent() {
        // The helper reports back through this fragment's UpLoadFilesCallBack methods:
        // OperReDataInBG, onUpLoadFileOk and onUpLoadFileFaile.
        mUploadFileHelper = new UploadFileHelper(getActivity(), this);
        groupTypes = getResources().getStringArray(R.array.group_type);
        choosePhoto = getResources().getStringArray(R.array.choose_photo);

        mGroupAvatar.setOnClickListener(avatarOnclickListener);
        // Six member avatars per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 6));
        // Seeds the adapter with only the "-1" placeholder so it has data before
        // reshowSelectedContactList replaces the list.
        List<ContactPersonBean> contactPersonBeanList = new ArrayList<>();
        ContactPersonBean personBean = new ContactPersonBean();
        personBean.setUserId("-1");
        contactPersonBeanList.add(personBean);
        groupMemberAdapter = new GroupMemberAdapter(mContext, contactPersonBeanList);
        groupMemberAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                List<ContactPersonBean> data = groupMemberAdapter.getData();
                // reshowSelectedContactList always appends the "-1" placeholder last, so the last
                // position is the add button; clicks on real members do nothing.
                if (!data.isEmpty()) {
                    if (position == data.size() - 1) {  //添加按钮被点击
                        startSelectPerson();
                    }
                }
            }
        });

        mRecyclerView.setAdapter(groupMemberAdapter);
        mRlGroupType.setOnClickListener(groupTypeOnclickListener);
        mBtnCreateGroup.setOnClickListener(createGroupOnclickListener);

        // A null selection shows only the current user and the placeholder, so the count reads
        // "1人".
        reshowSelectedContactList(null);
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
        // Until a custom avatar is uploaded, the preview shows the logged-in user's image, the
        // same fallback used when the group is created.
        ContactAvatarUtil.setAvatar(mGroupAvatar,
                ContactAvatarUtil.getImgUrl(Comments.getHost(), loginData.getUserImg()),
                ContextCompat.getDrawable(mContext, R.drawable.pic_avatar_default),
                ContextCompat.getDrawable(mContext, R.drawable.pic_avatar_default));
    }

    private void startSelectPerson() {
        BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().
                createFragment(SelectContactFragment.class);
        Bundle bun = new Bundle();
        // Options for the contact picker; selectEnabled is passed as the string "true", not as a
        // boolean.
        bun.putString("selectEnabled", "true");
        bun.putInt("selectNum", 0);
        fg.setArguments(bun);
        // Registers this fragment so the picker's result comes back to OnFragmentBackDataEvent
        // under REQUEST_RECIVER.
        fg.setCustomFragmentBackListener(REQUEST_RECIVER, this);
        replaceChildContainer(fg, true);
    }

    @Override
    public void OnFragmentBackDataEvent(int requestCode, int resultCode, Object backData) {
        //覆盖父类方法
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_RECIVER) {
                // backData is cast to an ArrayList of MemberDataBean. Only the id and name are
                // copied, so picked members carry no image.
                ArrayList<MemberDataBean> list = (ArrayList<MemberDataBean>) backData;
                if (list == null) {
                    return;
                }

                ArrayList<ContactPersonBean> selects = new ArrayList<>();

                for (MemberDataBean temp : list) {
                    ContactPersonBean contactPersonBean = new ContactPersonBean();
                    contactPersonBean.setUserId(temp.getUserId());
                    contactPersonBean.setUserName(temp.getUserName());
                    selects.add(contactPersonBean);
                }
                // The list is rebuilt from this selection alone, so picking again replaces the
                // earlier members rather than adding to them.
                reshowSelectedContactList(selects);
            }
        }
    }

    /**
     * 显示被选中的联系人信息
     */
    private void reshowSelectedContactList(List<ContactPersonBean> selects) {
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
        // Without login data the adapter list is left as it is.
        if (loginData == null) {
            ToastShow.toastShort("请重新登录");
            return;
        }

        // Order of the list: the current user first, then each selected contact not already
        // present, then the placeholder.
        List<ContactPersonBean> list = new ArrayList<>();
        ContactPersonBean bean1 = new ContactPersonBean();
        bean1.setUserId(loginData.getUserId());
        bean1.setUserName(loginData.getUserName());
        bean1.setUserImg(loginData.getUserImg());
        list.add(bean1);

        if (selects != null && selects.size() > 0) {
            for (ContactPersonBean bean : selects) {
                if (0 == list.size()) {
                    list.add(bean);
                }
                // Linear scan for a duplicate. A matching userId breaks the loop; otherwise the
                // bean is added once the last element has been compared. After an add, the loop
                // reaches the new bean, matches it and stops. Example: current user U with selects
                // [A, U, A] gives [U, A].
                for (int i = 0; i < list.size(); i++) {
                    ContactPersonBean contactPersonBean = list.get(i);
                    if (contactPersonBean != null) {
                        String userId = contactPersonBean.getUserId();
                        if (!userId.equals(bean.getUserId())) {
                            if (i == list.size() - 1) {
                                list.add(bean) ;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        ContactPersonBean personBean = new ContactPersonBean();
        personBean.setUserId("-1");
        // The placeholder goes last so the click handler's last-position check finds it.
        list.add(list.size(), personBean);
        groupMemberAdapter.setList(list);
        // The one subtracted leaves out the placeholder: U plus two contacts makes a list of four
        // and shows "3人".
        mTvMemberCount.setText(groupMemberAdapter.getItemCount() - 1 + "人");
    }

    @Override
    public void setListener() {
        intentFilter = new IntentFilter(UUID);
        intentFilter.addAction("select-action");

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only gallery results are handled, and only the first item of the result list is
                // used.
                if (intent.getAction().equals("select-action")) {
                    ArrayList result = intent.getParcelableArrayListExtra("select-result");
                    if (result.size() > 0) {
                        GalleryFragment.Image image = (GalleryFragment.Image) result.get(0);
                        File orgFile = new File(image.getPath());
                        Log.v(logTag, "目标图像：" + orgFile.getAbsolutePath());

                        // Luban leaves files under 100 KB uncompressed (ignoreBy is in kilobytes)
                        // and writes its output to the thumbnail directory.
                        Luban.with(mContext)
                                .load(orgFile)
                                .ignoreBy(100)
                                .setTargetDir(ImgUtils.getThumnailDir())
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        Log.v(logTag, "压缩完成---" + file.getAbsolutePath());
                                        ArrayList<File> fileList = new ArrayList<File>();
                                        // The compressed file is uploaded with response type
                                        // VitoJsonTemplateBean<UpLoadReBean>, which OperReDataInBG
                                        // unwraps.
                                        fileList.add(file);
                                        //执行上传
                                        mUploadFileHelper.doUpload(fileList,
                                                new TypeReference<VitoJsonTemplateBean<UpLoadReBean>>() {
                                                },
                                                REQUEST_IMG,
                                                Comments.UPLOAD_IMG_URL
                                        );
                                        // The wait dialog shown here is hidden by onUpLoadFileOk
                                        // or onUpLoadFileFaile.
                                        showWaitDialog();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.v(logTag, "压缩出错" + e.getMessage());
                                        ToastShow.toastShort("图片压缩失败");
                                    }
                                }).launch();
                    }
                }
            }
        };
        // Registered only with the local broadcast manager; onDetach unregisters it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open action sheet, the type sheet before the avatar sheet.
        // Returning false leaves back handling to the caller.
        boolean handled = true;
        if (groupTypeAlertView != null && groupTypeAlertView.isShowing()) {
            groupTypeAlertView.dismiss();
        } else if (cameraAlertView != null && cameraAlertView.isShowing()) {
            cameraAlertView.dismiss();
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 选择群类别监听
     */
    private View.OnClickListener groupTypeOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sheet is built on the first click and reused after that.
            if (groupTypeAlertView == null) {
                groupTypeAlertView = new AlertView.Builder()
                        .setContext(getActivity())
                        .setStyle(AlertView.Style.ActionSheet)
                        .setTitle(getString(R.string.group_type))
                        .setMessage(null)
                        .setCancelText(getString(R.string.str_cancel))
                        .setOthers(groupTypes)
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Negative positions are ignored, so only array entries change the
                                // type. The position indexes the same group_type array that filled
                                // the sheet.
                                if (position >= 0) {
                                    String[] array = getResources().getStringArray(R.array.group_type);
                                    String s = array[position];
                                    // groupType is sent later as the group introduction.
                                    groupType = s;
                                    mGroupType.setText(s);
                                }
                            }
                        })
                        .build();
            }
            groupTypeAlertView.show();
        }
    };
    /**
     * 创建群点击
     */
    private View.OnClickListener createGroupOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String name = mEtGroupName.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastShow.toastLong("请输入群名称");
            } else if (groupMemberAdapter.getData().size() < 4) {
                ToastShow.toastLong("请添加至少三名群成员");
            } else {
                showWaitDialog();
                // "Private" is the IM group type string; the user's chosen label goes into the
                // introduction instead.
                TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("Private", name);

                param.setIntroduction(groupType);
                // With no uploaded avatar, the current user's image becomes the group face and is
                // also kept in mGroupImg.
                if (TextUtils.isEmpty(mGroupImg)) {
                    LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
                    if (loginData == null) {
                        hideWaitDialog();
                        ToastShow.toastShort("请重新登录");
                        return;
                    }
                    mGroupImg = loginData.getUserImg();
                }
                String imgUrl = ContactAvatarUtil.getImgUrl(Comments.getHost(), mGroupImg);
                param.setFaceUrl(imgUrl);

                List<ContactPersonBean> data = groupMemberAdapter.getData();
                List<TIMGroupMemberInfo> list = new ArrayList<>();
                // Stops before the last entry so the "-1" placeholder is not sent as a member; the
                // current user at index 0 is included.
                for (int i = 0; i < data.size() - 1; i++) {
                    ContactPersonBean contactPersonBean = data.get(i);
                    LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
                    String txType = loginData.getTxType();
                    String userId = contactPersonBean.getUserId();
                    // The IM identifier is the app user id with the login's txType appended; for
                    // example, id "42" with txType "_t" gives "42_t".
                    userId = userId + txType;
                    TIMGroupMemberInfo member = new TIMGroupMemberInfo(userId);
                    if (i == data.size() - 1) {
                        member.setRoleType(TIMGroupMemberRoleType.Owner);
                    } else {
                        member.setRoleType(TIMGroupMemberRoleType.Normal);
                    }
                    list.add(member);
                }
                param.setMembers(list);

                TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {

                    @Override
                    public void onError(int i, String s) {
                        // On failure the dialog is closed and the SDK's error text is only logged.
                        hideWaitDialog();
                        ToastShow.toastShow("创建失败",Toast.LENGTH_SHORT);
                        Log.e("onError===========", s);
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.e("onSuccess===========", s);
                        // The success toast and closing the page wait 500 ms, and the dialog stays
                        // up until then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideWaitDialog();
                                ToastShow.toastShow("创建成功",Toast.LENGTH_SHORT);
                                closePage();
                            }
                        },500);
                    }
                });
            }
        }
    };

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        hideWaitDialog();
        VitoJsonTemplateBean templateBean = (VitoJsonTemplateBean) re_data;
        // Only CREATE_GROUP is handled; for any other request code the method just hides the
        // dialog after the base class call.
        switch (reqcode) {
            case CREATE_GROUP:
                // On code 0 the shared selection list in ContactController is cleared and the view
                // moves to MyGroupsFragment; otherwise the server's message is shown.
                if (templateBean.getCode() == 0) {
                    ContactController.getInstance().getSelectList().clear();
                    GroupInfoBean groupInfoBean = (GroupInfoBean) templateBean.getData();
                    ArrayList<ContactPersonBean> users = groupInfoBean.getUsers();
                    String[] userIds = new String[users.size()];
                    for (int i = 0; i < users.size(); i++) {
                        userIds[i] = users.get(i).getUserId();
                    }
                    replaceChildContainer(MyGroupsFragment.class);
                } else {
                    ToastShow.toastShort(templateBean.getMsg());
                }
                break;
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
        ToastShow.toastShort(re_info);
    }

    /**
     * 拼接当前群组用户信息
     *
     * @return
     */
    private String genUsers() {
        // Builds a JSON array of {"userId":...} objects from every adapter entry, placeholder
        // included. The last character removed is the trailing comma. Example: entries 7 and -1
        // give [{"userId":"7"},{"userId":"-1"}].
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        List<ContactPersonBean> data = groupMemberAdapter.getData();
        for (ContactPersonBean personBean : data) {
            sb.append("{");
            sb.append("\"userId\":\"");
            sb.append(personBean.getUserId());
            sb.append("\"},");
        }
        String result = sb.substring(0, sb.length() - 1);
        return result + "]";
    }

    private View.OnClickListener avatarOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Built on the first click and reused after that.
            if (cameraAlertView == null) {
                cameraAlertView = new AlertView.Builder()
                        .setContext(getActivity())
                        .setStyle(AlertView.Style.ActionSheet)
                        .setTitle(getString(R.string.set_group_avatar))
                        .setMessage(null)
                        .setCancelText(getString(R.string.str_cancel))
                        .setOthers(choosePhoto)
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                switch (position) {
                                    case 0: //拍照上传
                                        // The returned path is kept in destination so
                                        // onActivityResult can compress the photo the camera
                                        // writes there.
                                        String picPath = ImgUtils.takePic(CreateGroupFragment.this, REQUEST_IMAGE);
                                        destination = new File(picPath);
                                        break;
                                    case 1: //从图库选择
                                        onPicEditClick();
                                        break;
                                }
                            }
                        })
                        .build();
            }
            cameraAlertView.show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures are ignored. The camera path mirrors the gallery path, but a
        // compression error here is only logged, with no toast.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE:
                    Luban.with(mContext)
                            .load(this.destination)
                            .ignoreBy(100)
                            .setTargetDir(ImgUtils.getThumnailDir())
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {
                                    ArrayList<File> files = new ArrayList<File>();
                                    files.add(file);
                                    //上传图像信息
                                    mUploadFileHelper.doUpload(files,
                                            new TypeReference<VitoJsonTemplateBean<UpLoadReBean>>() {
                                            }, REQUEST_IMG, Comments.UPLOAD_IMG_URL);
                                    // Hidden again by onUpLoadFileOk or onUpLoadFileFaile.
                                    showWaitDialog();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.e(logTag, "压缩出错" + e.getMessage());
                                }
                            }).launch(); //启动压缩
                    break;
            }
        }
    }

    /**
     * 头像上传完成
     *
     * @param in_list
     * @param re_code
     */
    @Override
    public void onUpLoadFileOk(ArrayList in_list, int re_code) {
        hideWaitDialog();
        //头像上传完成
        if (null != in_list && in_list.size() > 0) {
            // The first item's file URL becomes mGroupImg, which the create button reads. An empty
            // or null list leaves the previous avatar in place.
            UpLoadReBean obj = (UpLoadReBean) in_list.get(0);
            mGroupImg = obj.getFileUrl();
            //刷新头像
            LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
            // Refreshes the preview so it shows the uploaded image.
            ContactAvatarUtil.setAvatar(mGroupAvatar, loginData.getUserId(),
                    loginData.getUserName(), ContactAvatarUtil.getImgUrl(Comments.getHost(), mGroupImg),
                    ContextCompat.getDrawable(mContext, R.drawable.pic_avatar_default)
            );
        }
    }

    @Override
    public Object OperReDataInBG(Object in_obj) {
        // Runs before onUpLoadFileOk and strips the template wrapper, keeping only its data part.
        VitoJsonTemplateBean<UpLoadReBean> obj =
                (VitoJsonTemplateBean<UpLoadReBean>) in_obj;
        //需要只解析出需要的信息
        return obj.getData();
    }

    @Override
    public void onUpLoadFileFaile(int re_code, String re_info) {
        hideWaitDialog();
        // mGroupImg is left unchanged, so creation still falls back to the user's image.
        ToastShow.toastShow("图片上传失败，请退出重试",Toast.LENGTH_SHORT);
        Log.d("qh", "re_info  :  " + re_info);
        Log.d("qh", "re_code  :  " + re_code);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the shared selection list so a later picker starts empty, and removes the
        // receiver registered in setListener.
        ContactController.getInstance().getSelectList().clear();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }
}
