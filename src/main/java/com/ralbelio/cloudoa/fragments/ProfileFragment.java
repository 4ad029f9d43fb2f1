/*
 * Shows the signed-in user's profile from the cached login data and lets the user change sex,
 * birthday, name, address and avatar. Every edit ends in changeUserInfo. It posts a JSON map with
 * the user id under HTTP_REQ_CHANGE. doThingsByJsonOk copies the non-empty fields of the reply
 * into the cached login data and redraws through updateViews. Name and address are edited in a
 * child ChangeUserInfoFragment whose result returns through OnFragmentBackDataEvent. The avatar
 * goes from a gallery pick, through a local broadcast and Luban compression, to an upload on an
 * AsyncTask, and the returned file URL is then sent as "userImg".
 */
package com.ralbelio.cloudoa.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.ui.fragments.GalleryFragment;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.ImgUtils;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.httplibslc.UpLoadFilesCallBack;
import com.ralbelio.base.utils.network.httplibslc.UploadFiles;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.base.utils.network.jsonpaser.UUidUtils;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.UploadImageBean;
import com.ralbelio.cloudoa.data.UserInfoUpdateBean;
import com.ralbelio.cloudoa.helpers.UploadFileHelper;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.dialog.DateSelectDialogWrapper;
import com.ralbelio.encrypt.MD5;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.joda.time.DateTime;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 个人资料
 */
public class ProfileFragment extends BaseFragment implements UpLoadFilesCallBack, BaseFragment.ICustomFragmentBackListener {
    /**
     * The only request code doThingsByJsonOk acts on; replies under any other code are ignored
     * there even when successful.
     */
    private static final int HTTP_REQ_CHANGE = 11;
    private static final int REQUEST_CAMERA_CODE = 10;
    /**
     * Passed with setCustomFragmentBackListener and matched in OnFragmentBackDataEvent to tell a
     * name result from an address result.
     */
    private static final int REQUEST_NAME = 1;
    private static final int REQUEST_ADDRESS = 2;
    private static final int REQUEST_BIRTHDAY = 3;
    private static final int UPLOAD_IMAGE = 12;

    /**
     * Receives the gallery selection; replaced on each avatar tap and unregistered in onDetach.
     */
    private BroadcastReceiver broadcastReceiver;
    DatePickerDialog dpd;
    JsonLoader loader;

    protected TextView mName;
    protected TextView mSex;
    protected TextView mNickname;
    protected TextView mBirthdate;
    protected AvatarView mImageViewHead;
    /**
     * Used only to parse the stored birthday into a Date in change_birthdate.
     */
    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    protected LinearLayout mLayoutUserName;
    protected LinearLayout mLayoutSex;
    protected LinearLayout mLayoutBirthdate;
    protected LinearLayout mLayoutHead;
    protected LinearLayout profile_code;
    protected TextView mEmailView;
    protected TextView mAddressView;

    /**
     * Created in initContent with this fragment as its UpLoadFilesCallBack.
     */
    UploadFileHelper mUploadFileHelper;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_profile, null);
    }

    @Override
    public void findViews() {
        mName = contentView.findViewById(R.id.tv_name);
        mNickname = contentView.findViewById(R.id.tv_nickname);
        mSex = contentView.findViewById(R.id.tv_sex);
        mBirthdate = contentView.findViewById(R.id.tv_birthdate);
        mImageViewHead = contentView.findViewById(R.id.imageView_head);
        mLayoutUserName = contentView.findViewById(R.id.profile_userName);
        mLayoutSex = contentView.findViewById(R.id.profile_sex);
        mLayoutBirthdate = contentView.findViewById(R.id.profile_birthdate);
        mLayoutHead = contentView.findViewById(R.id.profile_head);
        profile_code = contentView.findViewById(R.id.profile_code);
        mEmailView = contentView.findViewById(R.id.tv_email);
        mAddressView = contentView.findViewById(R.id.tv_address);
    }

    @Override
    public void initHeader() {

    }


    @Override
    public void initContent() {
        mUploadFileHelper = new UploadFileHelper(getActivity(), this);
        // Must exist before any edit, because changeUserInfo sends through it.
        loader = new JsonLoader(getActivity(), this);
        // The header title comes from the caller's "Title" argument.
        header.setTitle(getArguments().getString("Title"));
        updateViews();
    }

    @Override
    public void setListener() {
        contentView.findViewById(R.id.profile_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the receiver from an earlier tap so that one selection does not start
                // several uploads.
                if (broadcastReceiver != null) {
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
                }
                broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Only the first selected image is used; an empty selection does nothing.
                        ArrayList<GalleryFragment.Image> list = intent.getParcelableArrayListExtra("select-result");
                        if (list.size() > 0) {
                            updatePortrait(new File(list.get(0).getPath()));
                        }
                    }
                };
                IntentFilter intentFilter = new IntentFilter("select-action");
                LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);
                GalleryFragment.openGallery(ProfileFragment.this, false, -1, true);
            }
        });
        contentView.findViewById(R.id.profile_sex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeSexClick();
            }
        });
        contentView.findViewById(R.id.profile_birthdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored birthday that does not parse as yyyy-MM-dd throws here; it is only
                // printed, so no dialog opens.
                try {
                    change_birthdate();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        contentView.findViewById(R.id.profile_userName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNickName();
            }
        });
        contentView.findViewById(R.id.profile_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAddress();
            }
        });
        profile_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(MyQRCodeFragment.class);
                replaceChildContainer(fg, true);
            }
        });
    }


    void updateViews() {
        LoginInfoBean loginInfo = LoginResult.getInstance().getLoginData();
        // The avatar URL joins the configured host with the stored image path; a default drawable
        // is passed along with it.
        ContactAvatarUtil.setAvatar(mImageViewHead, loginInfo.getUserId(), loginInfo.getUserName(), ContactAvatarUtil.getImgUrl(Comments.getHost(), loginInfo.getUserImg()), ContextCompat.getDrawable(mContext, R.drawable.pic_56));
        mName.setText(loginInfo.getUserName());
        // The second line of the profile shows the mobile number, not a nickname.
        mNickname.setText(loginInfo.getMobile());
        // null maps to sex_null, "MAN" to sex_man and "WOMAN" to sex_woman; any other value also
        // falls through to sex_man, so "UNKNOWN" would show as male.
        mSex.setText(loginInfo.getSex() == null ? R.string.sex_null : loginInfo.getSex().equals("MAN") ? R.string.sex_man : loginInfo.getSex().equals("WOMAN") ? R.string.sex_woman : R.string.sex_man);
        mBirthdate.setText(loginInfo.getBirthday());
        mAddressView.setText(loginInfo.getAddress());
        mEmailView.setText(loginInfo.getEmail());
    }

    private void onChangeSexClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] strarr = null;
        strarr = new String[]{"男", "女"};
        builder.setItems(strarr, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sex;
                // Item 0 ("男") sends "MAN"; the only other item sends "WOMAN".
                if (which == 0) {
                    sex = "MAN";
                } else {
                    sex = "WOMAN";
                }
                Map<String, String> data = new HashMap<>();
                data.put("sex", sex);
                changeUserInfo(data);
            }
        });
        builder.show();
    }


    private void change_birthdate() throws ParseException {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date oldDate;
        // parse throws ParseException for a value not in yyyy-MM-dd form, which ends the method
        // before the dialog is shown.
        if (!TextUtils.isEmpty(LoginResult.getInstance().getLoginData().getBirthday())) {
            oldDate = mSimpleDateFormat.parse(LoginResult.getInstance().getLoginData().getBirthday());
        } else {
            oldDate = calendar.getTime();
        }
        calendar.setTime(oldDate);
        String birthday = LoginResult.getInstance().getLoginData().getBirthday();
        int year, month, day;
        // A stored "1990-05-07" gives year 1990, month 5, day 7; month is 1-based here and in the
        // Joda fallback below, which uses today's date.
        if (!TextUtils.isEmpty(birthday) && birthday.split("-").length == 3) {
            String[] split = birthday.split("-");
            year = Integer.parseInt(split[0]);
            month = Integer.parseInt(split[1]);
            day = Integer.parseInt(split[2]);
        } else {
            DateTime dateTime = new DateTime();
            year = dateTime.getYear();
            month = dateTime.getMonthOfYear();
            day = dateTime.getDayOfMonth();
        }
        DateSelectDialogWrapper.showBirthiday(mContext, year, month, day, new DateSelectDialogWrapper.DateSelectorFinishListener() {
            @Override
            public void finish(int year, int month, int day) {
                // No zero padding is added, so 1990, 5, 7 is sent as "1990-5-7"; the stored value
                // is replaced only from the server's reply.
                String set = year + "-" + month + "-" + day;
                Map<String, String> data = new HashMap<>();
                data.put("birthday", set);
                changeUserInfo(data);
            }
        });
    }

    private void changeNickName() {
        BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(ChangeUserInfoFragment.class);
        Bundle bun = new Bundle();
        bun.putString("old_info", LoginResult.getInstance().getLoginData().getUserName());//老信息
        bun.putString("key_word", getString(R.string.sign_up_nickname));//关键字
        // The bounds, 2 to 4 characters for a name, are handed to the editor fragment.
        bun.putInt("max_length", 4);//最长字符数
        bun.putInt("min_length", 2);//最短字符数
        fg.setArguments(bun);
        // Registers REQUEST_NAME so the edited text comes back through OnFragmentBackDataEvent.
        fg.setCustomFragmentBackListener(REQUEST_NAME, this);
        replaceChildContainer(fg, true);
    }

    private void changeAddress() {
        BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(ChangeUserInfoFragment.class);
        Bundle bun = new Bundle();
        bun.putString("old_info", LoginResult.getInstance().getLoginData().getAddress());//老信息
        bun.putString("key_word", getString(R.string.person_address));//关键字
        // Addresses may be 1 to 64 characters.
        bun.putInt("max_length", 64);//最长字符数
        bun.putInt("min_length", 1);//最短字符数
        fg.setArguments(bun);
        fg.setCustomFragmentBackListener(REQUEST_ADDRESS, this);
        replaceChildContainer(fg, true);
    }


    /**
     * Failed profile requests are dropped without any message.
     */
    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {

    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        super.onJsonDataGetSuccess(re_data, reqcode);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        // Code 0 is success; any other code shows the server's message and leaves the cached data
        // unchanged.
        VitoJsonTemplateBean redata = (VitoJsonTemplateBean) re_data;
        if (redata.getCode() == 0) {
            if (reqcode == HTTP_REQ_CHANGE) {
                UserInfoUpdateBean infoBean = (UserInfoUpdateBean) redata.getData();
                if (infoBean != null) {
                    LoginInfoBean logindata = LoginResult.getInstance().getLoginData();
                    // A field overwrites the cache only when it is non-null and non-empty. A reply
                    // carrying only sex "WOMAN" with other fields empty changes sex alone.
                    if (infoBean.getUserImg() != null && !infoBean.getUserImg().isEmpty()) {
                        logindata.setUserImg(infoBean.getUserImg());
                    }
                    if (infoBean.getBirthday() != null && !infoBean.getBirthday().isEmpty()) {
                        logindata.setBirthday(infoBean.getBirthday());
                    }
                    if (infoBean.getUserName() != null && !infoBean.getUserName().isEmpty()) {
                        logindata.setUserName(infoBean.getUserName());
                    }
                    if (infoBean.getSex() != null && !infoBean.getSex().isEmpty()) {
                        logindata.setSex(infoBean.getSex());
                    }
                    if (infoBean.getAddress() != null && !infoBean.getAddress().isEmpty()) {
                        logindata.setAddress(infoBean.getAddress());
                    }
                    // The updated object is stored back before updateViews reads from it.
                    LoginResult.getInstance().setLoginData(logindata);
                    updateViews();
                }
            }
        } else {
            ToastShow.toastShow(redata.getMsg(), Toast.LENGTH_SHORT);
        }
    }

    private void updatePortrait(File file) {
        Log.v(logTag, "目标图像：" + file.getAbsolutePath());
        // With ignoreBy(100), Luban leaves images under 100 KB uncompressed. The output goes to
        // the thumbnail directory, and the upload starts only from onSuccess.
        Luban.with(mContext).ignoreBy(100).load(file).setTargetDir(ImgUtils.getThumnailDir()).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                Log.v(logTag, "开始压缩");
            }

            @Override
            public void onSuccess(File resultFile) {
                Log.v(logTag, "压缩完成---" + resultFile.getAbsolutePath());
                HashMap<String, String> mHashMap = new HashMap<>();
                // Each upload carries a fresh UUID and the MD5 of the compressed file, not of the
                // original.
                mHashMap.put("msgId", UUidUtils.getUUID());
                mHashMap.put("md5", MD5.getFileMD5(resultFile));
                uploadImage(resultFile, mHashMap, Comments.UPLOAD_IMG_URL);
            }

            @Override
            public void onError(Throwable e) {
                Log.v(logTag, "压缩出错" + e.getMessage());
                ToastShow.toastShort("图片压缩失败");
            }
        }).launch();
    }

    private void uploadImage(final File file, final HashMap<String, String> mHashMap, final String url) {
        // Closed in onPostExecute whatever the outcome.
        showWaitDialog("更新中...");
        AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {

            @Override
            protected String doInBackground(Integer... params) {
                // Runs the blocking upload off the main thread and returns the raw reply text.
                return UploadFiles.UploadFileSync(file, url, mHashMap);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                hideWaitDialog();
                // An empty reply, or a reply that cannot be parsed, asks the user to retry.
                if (TextUtils.isEmpty(s)) {
                    ToastShow.toastShort("请重试");
                } else {
                    Log.i(logTag, s);
                    ObjectMapper objectMapper = JsonUtils.createObjectMapper();
                    VitoJsonTemplateBean<UploadImageBean> resultBean = null;
                    try {
                        // A parse failure leaves resultBean null, so only the retry toast shows
                        // and no profile change is sent.
                        resultBean = objectMapper.readValue(s, new TypeReference<VitoJsonTemplateBean<UploadImageBean>>() {
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastShow.toastShort("请重试");
                    }
                    // The avatar changes only after a second request: the returned fileUrl is sent
                    // as "userImg", and the cache updates when that reply arrives.
                    if (resultBean != null && resultBean.getCode() == 0) {
                        String path = resultBean.getData().getFileUrl();
                        if (path != null && !path.isEmpty()) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("userImg", path);
                            changeUserInfo(data);
                        }
                    } else if (resultBean != null && !TextUtils.isEmpty(resultBean.getMsg())) {
                        ToastShow.toastShow(resultBean.getMsg(), Toast.LENGTH_SHORT);
                    }
                }
            }
        };
        asyncTask.execute(1000);
    }

    /**
     * Adds "userId" to the caller's map and sends the whole map as a JSON body. Without login data
     * nothing is sent and no callback follows.
     */
    void changeUserInfo(Map<String, String> in_map) {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.PERSONAL_INFO_CHANGE;
        rv.isAsJsonContent = true;
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
        if (loginData != null) {
            in_map.put("userId", loginData.getUserId());
            rv.jsonParam = JsonUtils.writeValueAsString(in_map);
            loader.load(rv, null, new TypeReference<VitoJsonTemplateBean<UserInfoUpdateBean>>() {
            }, JsonLoader.MethodType.MethodType_Post, HTTP_REQ_CHANGE);
        }
    }


    @Override
    public void onUpLoadFileOk(ArrayList in_list, int re_code) {
        // The first element is taken as the uploaded file path and sent as "userImg", the same as
        // the AsyncTask path does.
        String path = (String) in_list.get(0);
        if (path != null && !path.isEmpty()) {
            Map<String, String> data = new HashMap<>();
            data.put("userImg", path);
            changeUserInfo(data);
        }
    }

    @Override
    public Object OperReDataInBG(Object in_obj) {
        // Unwraps the upload reply into its data string; the cast assumes the reply is a template
        // bean.
        VitoJsonTemplateBean<String> obj = (VitoJsonTemplateBean<String>) in_obj;
        return obj.getData();
    }

    @Override
    public void onUpLoadFileFaile(int re_code, String re_info) {
        hideWaitDialog();
        ToastShow.toastShort("图片上传失败，请退出重试");
        // Only goes back while attached, since getActivity() returns null once the fragment is
        // detached.
        if (isAdded()) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void OnFragmentBackDataEvent(int requestCode, int resultCode, Object backData) {
        // Only RESULT_OK results are applied, and backData is cast to the edited String.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_NAME) {
                String newName = (String) backData;
                Map<String, String> data = new HashMap<>();
                data.put("userName", newName);
                changeUserInfo(data);
            } else if (requestCode == REQUEST_ADDRESS) {
                String newName = (String) backData;
                Map<String, String> data = new HashMap<>();
                data.put("address", newName);
                changeUserInfo(data);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops gallery results from reaching this fragment after it leaves its activity.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
    }

}
