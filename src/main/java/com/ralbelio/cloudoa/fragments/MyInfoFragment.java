/*
 * Shows the signed-in user's profile page: name, department, company and avatar taken from the
 * shared login data, a menu list loaded from a bundled JSON file, and a share board. Two requests
 * go through one JsonLoader, and both come back to onJsonDataGetSuccess, where their request codes
 * tell them apart. Changing the avatar is a chain of steps: a tap opens the gallery, a local
 * broadcast returns the chosen image, Luban compresses it, an AsyncTask uploads it, and the
 * returned file URL is posted as the new userImg. The reply to that post updates both the image
 * view and the shared login data. The login update listener and the gallery receiver are
 * registered here and released in onDestroyView.
 */
package com.ralbelio.cloudoa.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.action.Action;
import com.ralbelio.base.action.ActionParser;
import com.ralbelio.base.entity.GroupAppData;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.ui.fragments.GalleryFragment;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.ImgUtils;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.httplibslc.UploadFiles;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.base.utils.network.jsonpaser.UUidUtils;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.adapter.RecycleAdapters.MyInfoAdapter;
import com.ralbelio.cloudoa.data.UploadImageBean;
import com.ralbelio.cloudoa.data.UserInfoUpdateBean;
import com.ralbelio.cloudoa.helpers.Defaultcontent;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.encrypt.MD5;
import com.ralbelio.tim.utils.DensityUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/*
 * "我的"界面
 */
public class MyInfoFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private MyInfoAdapter myInfoAdapter;
    /**
     * Shared by the menu-list load and the profile-change post. It is created in initContent, so
     * changeUserInfo relies on initContent having run first.
     */
    private JsonLoader mJsonLoader;

    private TextView tv_nick;
    private TextView tv_title;
    private TextView tv_department;
    private TextView tv_companyName;
    private CircleImageView civ_touxiang;
    private ImageView img_left_back;
    private ImageView iv_erweima;
    /**
     * Both codes are passed to mJsonLoader.load and come back as reqcode in onJsonDataGetSuccess,
     * which is how the shared callback tells the menu list apart from the avatar-change reply.
     */
    private final static int REQUEST_CODE_PAGE = 119;
    private final static int HTTP_REQ_CHANGE = 104;

    // 监听图库选择结果
    private BroadcastReceiver broadcastReceiver;

    /**
     * Kept in a field so that onDestroyView can remove the same instance from the LoginResult
     * singleton.
     */
    private LoginResult.UpdateInfoListener updateListener;


    private ShareAction mShareAction;
    /**
     * Created once in initContent and reused as the callback of every share started from the share
     * board.
     */
    private UMShareListener mShareListener;


    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setAddToCurrentFragment(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setWindowBackgound(android.R.color.white);
    }

    /**
     * 显示界面
     */
    @Override
    public View getContentView() {
        // Inflated with no parent, so the root's layout parameters are not applied here.
        return LayoutInflater.from(mContext).inflate(R.layout.fg_myinfo, null);
    }

    /**
     * 查找界面资源
     */
    @Override
    public void findViews() {
        // The views looked up here are used by showCurrentInfo, setListener and showListInfo, so
        // they must be assigned before any of those run.
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recycler);
        tv_nick = (TextView) contentView.findViewById(R.id.tv_nick);
        tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_department = (TextView) contentView.findViewById(R.id.tv_department);
        tv_companyName = (TextView) contentView.findViewById(R.id.tv_companyName);
        civ_touxiang = (CircleImageView) contentView.findViewById(R.id.civ_touxiang);
        img_left_back = (ImageView) contentView.findViewById(R.id.img_left_back);
        iv_erweima = (ImageView) contentView.findViewById(R.id.iv_erweima);

        tv_title.getPaint().setFakeBoldText(true);
    }

    /**
     * 初始化标题栏
     */
    @Override
    public void initHeader() {
        header.setVisibility(View.GONE);
    }

    /**
     * 初始化内容
     */
    @Override
    public void initContent() {
        // Fills the header from cached login data straight away, without waiting on the JSON load
        // below.
        showCurrentInfo();
        mJsonLoader = new JsonLoader(getActivity(), this);
        RequestVo rv = new RequestVo();
        // The request URL is a path to a bundled asset file, not a network address. Its contents
        // are parsed as a list of GroupAppData and arrive in onJsonDataGetSuccess under
        // REQUEST_CODE_PAGE.
        rv.requestUrl = FileUtils.getDataPathDefaultAssets(getActivity(), "/json/vito_my_info.json");
        mJsonLoader.load(rv, null, new TypeReference<ArrayList<GroupAppData>>() {
        }, null, REQUEST_CODE_PAGE);

        mShareListener = new CustomShareListener(getActivity());
        mShareAction = new ShareAction(getActivity())
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ
                        , SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The two copy entries only show a toast. Every other entry shares a fixed
                        // web page to the platform that was tapped.
                        if (snsPlatform.mShowWord.equals("umeng_sharebutton_copy")) {
                            Toast.makeText(getActivity(), "复制文本按钮", Toast.LENGTH_LONG).show();
                        } else if (snsPlatform.mShowWord.equals("umeng_sharebutton_copyurl")) {
                            Toast.makeText(getActivity(), "复制链接按钮", Toast.LENGTH_LONG).show();
                        } else {
                            UMWeb web = new UMWeb(Defaultcontent.url);
                            web.setTitle("来自分享面板标题");//标题
                            web.setDescription("来自分享面板内容");//描述
                            web.setThumb(new UMImage(getActivity(), R.drawable.logo));//缩略图
                            // A new ShareAction is built for each tap, with the chosen platform,
                            // while mShareAction only drives the board itself. Results go to
                            // mShareListener.
                            new ShareAction(getActivity()).withMedia(web)
                                    .setPlatform(share_media)
                                    .setCallback(mShareListener)
                                    .share();
                        }
                    }
                });
    }


    /**
     * 设置事件监听
     */
    @Override
    public void setListener() {
        img_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        iv_erweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入我的二维码界面
                Fragment fg = FragmentFactory.getInstance().createFragment(MyQRCodeFragment.class);
                // The QR-code page replaces this page's child container, and the true flag is
                // passed through to replaceChildContainer.
                replaceChildContainer(fg, true);
            }
        });
        //设置点击头像监听
        civ_touxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPicEditClick();
            }
        });

        //个人信息更新监听
        updateListener = new LoginResult.UpdateInfoListener() {
            @Override
            public void updateInfo(@Nullable LoginInfoBean loginInfoBean) {
                // A null bean is ignored, so the header keeps showing what it already had.
                if (loginInfoBean != null) {
                    showCurrentInfo();
                }
            }
        };
        // Registered on a process-wide singleton; onDestroyView removes it again so the singleton
        // does not keep calling into a destroyed view.
        LoginResult.getInstance().addUpdateListener(updateListener);
    }

    /**
     * 点击头像编辑按钮
     */
    private void onPicEditClick() {
        // 初始化监听获取图片路径
        if (broadcastReceiver != null) {
            // Each tap replaces the receiver, so at most one is registered at a time and a single
            // pick triggers a single upload.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<GalleryFragment.Image> list = intent.getParcelableArrayListExtra("select-result");
                // Only the first selected image is used; an empty list leaves the avatar
                // unchanged.
                if (list.size() > 0) {
                    GalleryFragment.Image image = list.get(0);
                    File file = new File(image.getPath());
                    updatePortrait(file);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("select-action");
        // The receiver must be registered before the gallery opens, so the "select-action"
        // broadcast sent on selection is not missed.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, intentFilter);
        GalleryFragment.openGallery(this, false, -1, true);
    }

    /**
     * 更新头像
     */
    private void updatePortrait(File file) {
        Log.v(logTag, "目标图像：" + file.getAbsolutePath());

        // Luban leaves images under 100 KB uncompressed. On a compression error no upload happens
        // and the user is told.
        Luban.with(mContext).ignoreBy(100).load(file)
                .setTargetDir(ImgUtils.getThumnailDir())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.v(logTag, "开始压缩");
                    }

                    @Override
                    public void onSuccess(File file) {
                        Log.v(logTag, "压缩完成---" + file.getAbsolutePath());
                        HashMap<String, String> mHashMap = new HashMap<String, String>();
                        // Every upload gets a fresh UUID as msgId, and the file's MD5 is computed
                        // from the compressed file, which is the file that is actually sent.
                        mHashMap.put("msgId", UUidUtils.getUUID());
                        mHashMap.put("md5", MD5.getFileMD5(file));
                        uploadImage(file, mHashMap, Comments.UPLOAD_IMG_URL);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.v(logTag, "压缩出错" + e.getMessage());
                        ToastShow.toastShort("图片压缩失败");
                    }
                }).launch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadImage(final File file, final HashMap<String, String> mHashMap, final String url) {
        // The wait dialog is hidden in onPostExecute, which runs on the main thread after the
        // upload finishes, whatever the outcome.
        showWaitDialog("更新中...");
        AsyncTask<Integer, Integer, String> asyncTask = new AsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... params) {

                // Runs on a background thread; the upload is synchronous and returns the raw
                // response body as a string.
                return UploadFiles.UploadFileSync(file, url, mHashMap);
            }


            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                hideWaitDialog();
                // An empty or null body counts as a failed upload and only asks the user to retry.
                if (TextUtils.isEmpty(s)) {
                    ToastShow.toastShort("请重试");
                } else {
                    Log.i(logTag, s);
                    ObjectMapper objectMapper = JsonUtils.createObjectMapper();
                    VitoJsonTemplateBean<UploadImageBean> resultBean = null;
                    try {
                        // On any parse exception resultBean stays null, and the finally block
                        // below turns that into the retry toast.
                        resultBean = objectMapper.readValue(s, new TypeReference<VitoJsonTemplateBean<UploadImageBean>>() {
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // A code of 0 is treated as success. Only a non-empty fileUrl leads on to
                        // the profile update; an empty one ends quietly.
                        if (resultBean != null && resultBean.getCode() == 0) {
                            String path = resultBean.getData().getFileUrl();
                            if (path != null && !path.isEmpty()) {
                                //如果上传成功
                                HashMap<String, String> _mHashMap = new HashMap<String, String>();
                                _mHashMap.put("userImg", path);
                                // The uploaded file's URL becomes the new userImg value, posted
                                // through changeUserInfo. Its reply is handled under
                                // HTTP_REQ_CHANGE.
                                changeUserInfo(_mHashMap);
                            }
                        } else {
                            // A reply that cannot be parsed asks the user to retry. Otherwise the
                            // server message is shown only when it is non-empty.
                            if (resultBean == null)
                                ToastShow.toastShort("请重试");
                            else if (!TextUtils.isEmpty(resultBean.getMsg()))
                                ToastShow.toastShow(resultBean.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        };
        asyncTask.execute(1000);
    }

    /**
     * Adds userId to the caller's map, so the map passed in is changed. It then sends the map as a
     * JSON body by POST. With no login data nothing is sent and nothing is shown.
     */
    void changeUserInfo(Map<String, String> in_map) {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.PERSONAL_INFO_CHANGE;
        rv.isAsJsonContent = true;
        LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
        if (loginData != null) {
            in_map.put("userId", loginData.getUserId());
            // For example, {userImg: p} becomes a JSON object holding both userImg and userId.
            // isAsJsonContent marks the body as JSON.
            rv.jsonParam = JsonUtils.writeValueAsString(in_map);
            mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<UserInfoUpdateBean>>() {
            }, JsonLoader.MethodType.MethodType_Post, HTTP_REQ_CHANGE);
        }
    }

    /**
     * 显示当前用户信息
     */
    private void showCurrentInfo() {
        LoginInfoBean mLoginData = LoginResult.getInstance().getLoginData();
        if (mLoginData != null) {
            // Names are trimmed before display. The avatar URL is the host followed by the stored
            // relative userImg path, and the default avatar shows both while loading and on error.
            tv_nick.setText(mLoginData.getUserName().trim());
            tv_department.setText(mLoginData.getDeptName().trim());
            Glide.with(civ_touxiang).load(Comments.getHost() + mLoginData.getUserImg()).apply(new RequestOptions().placeholder(R.drawable.touxiang).error(R.drawable.touxiang)).into(civ_touxiang);
            tv_companyName.setText(mLoginData.getDeptParentName().trim());

        } else {
            // Without login data only the nickname changes, so the department, company and avatar
            // keep their current contents.
            tv_nick.setText(R.string.my_username_tip);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        // Replies can arrive after the fragment has left its activity; touching the views or the
        // context then would be unsafe, so such replies are dropped.
        if (!isAdded()) {
            return;
        }
        switch (reqcode) {
            //头像更新结果
            case HTTP_REQ_CHANGE:
                VitoJsonTemplateBean<UserInfoUpdateBean> result = (VitoJsonTemplateBean<UserInfoUpdateBean>) re_data;
                UserInfoUpdateBean infoBean = result.getData();
                // Shows the new avatar at once and writes its path back into the shared login
                // data, so later calls to showCurrentInfo, such as in onResume, keep showing it.
                Glide.with(civ_touxiang).load(Comments.getHost() + infoBean.getUserImg()).apply(new RequestOptions().placeholder(R.drawable.touxiang).error(R.drawable.touxiang)).into(civ_touxiang);
                LoginResult.getInstance().getLoginData().setUserImg(infoBean.getUserImg());
                break;
            //显示列表数据
            case REQUEST_CODE_PAGE:
                // The list came from the bundled menu JSON requested in initContent.
                showListInfo((ArrayList<GroupAppData>) re_data);
                break;
        }
    }

    private void showListInfo(ArrayList<GroupAppData> re_data) {
        final ArrayList<GroupAppData> dataList = re_data;
        myInfoAdapter = new MyInfoAdapter(mContext, dataList);
        myInfoAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                // The item is read from the adapter's own data, so the position and the list
                // always refer to the same data.
                GroupAppData temp = myInfoAdapter.getData().get(position);
                Action ac = temp.getmAction();
                // Any non-null action other than "ShareTo" is handed to ActionParser. "ShareTo"
                // opens the share board, and an item with no action only shows a toast.
                if (ac != null && !(ac.getmActionType().equals("ShareTo"))) {
                    ActionParser.getInstance().parseAction(getActivity(), ac, true);
                } else if (ac != null && ac.getmActionType().equals("ShareTo")) {
                    ShareBoardConfig config = new ShareBoardConfig();
                    config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE);
                    config.setTitleVisibility(false);
                    config.setCancelButtonVisibility(false);
                    // Opens the board with rounded-square items and no title or cancel button,
                    // listing the four platforms set up in initContent.
                    mShareAction.open(config);
                } else {
                    ToastShow.toastShort(R.string.empty_fun);
                }
            }
        });
        // A divider 0.5 dp thick drawn in the common divider colour, with the margins given in dp
        // on the next line.
        RecycleViewDivider divider = new RecycleViewDivider(
                mContext,
                LinearLayoutManager.VERTICAL,
                DensityUtil.dip2px(0.5f),
                ContextCompat.getColor(mContext, R.color.common_divider_color2));
        divider.setMargin(DensityUtil.dip2px(70), DensityUtil.dip2px(37));
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(myInfoAdapter);
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        // The same generic toast covers both request codes.
        ToastShow.toastShow("load json error", Toast.LENGTH_SHORT);
    }

    /**
     * Static, so it holds no reference to the fragment. The activity is held only through a
     * WeakReference, so a share that is still pending does not keep the activity reachable.
     */
    private static class CustomShareListener implements UMShareListener {

        private WeakReference<Activity> mActivity;

        private CustomShareListener(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            // The favourite target is matched by enum name. Every other platform gets a success
            // toast unless it is in the list of platforms excluded below.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), convertToastStr(platform + " 收藏成功啦"), Toast.LENGTH_SHORT).show();
            } else {
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(mActivity.get(), convertToastStr(platform + " 分享成功啦"), Toast.LENGTH_SHORT).show();

                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The same platforms as in onResult get no toast. For the others, the throwable's
            // message, when present, is added on a second line of the failure toast and also
            // logged.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                if (t == null) {
                    ToastShow.toastLong(convertToastStr(platform + " 分享失败啦"));
                } else {
                    com.umeng.socialize.utils.Log.d("throw", "throw:" + t.getMessage());
                    ToastShow.toastLong(convertToastStr(platform + " 分享失败啦" + "\r\n" + t.getMessage()));
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancel always shows a toast, whatever the platform.
            Toast.makeText(mActivity.get(), convertToastStr(platform + " 分享取消了"), Toast.LENGTH_SHORT).show();
        }
    }

    private static String convertToastStr(String orgStr) {
        // Order matters here. WEIXIN_CIRCLE must be replaced before WEIXIN; otherwise
        // "WEIXIN_CIRCLE" would become the replacement for WEIXIN followed by "_CIRCLE", and the
        // circle name would never match.
        String replace = orgStr.replaceAll("WEIXIN_CIRCLE", "微信朋友圈")
                .replaceAll("WEIXIN", "微信")
                .replaceAll("QZONE", "QQ空间");
        return replace;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header from the shared login data, which may have changed while another
        // page was showing.
        showCurrentInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in setListener, so the destroyed view stops getting updates.
        LoginResult.getInstance().removeUpdateListener(updateListener);
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
            // Set to null so that a later onPicEditClick does not try to unregister the same
            // receiver a second time.
            broadcastReceiver = null;
        }
    }
}
