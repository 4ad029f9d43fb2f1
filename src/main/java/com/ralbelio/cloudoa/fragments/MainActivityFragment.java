package com.ralbelio.cloudoa.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.imsdk.TIMCallBack;
import com.ralbelio.base.AuthenticationInterceptor;
import com.ralbelio.base.entity.GroupAppData;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.base.utils.JumpPermissionManagement;
import com.ralbelio.base.utils.PermissonUtil;
import com.ralbelio.base.utils.ResourceUtils;
import com.ralbelio.base.utils.SharedPreferenceUtil;
import com.ralbelio.base.utils.network.httplibslc.HttpRequest;
import com.ralbelio.base.utils.network.httplibslc.JsonLoaderCallBack;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.cloudoa.NotificationHelper;
import com.ralbelio.cloudoa.PluginManager;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginCtrller;
import com.ralbelio.cloudoa.account.LoginInfoBean;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.controller.ContactController;
import com.ralbelio.cloudoa.controller.ContactManager;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.data.DepartmentBean;
import com.ralbelio.cloudoa.data.GroupRelation;
import com.ralbelio.cloudoa.net.GetDeptList;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.BottomNavigationWrapper;
import com.ralbelio.tim.OfflinePushManager;
import com.ralbelio.tim.TAccountManager;
import com.ralbelio.tim.TFriendshipManager;
import com.ralbelio.tim.model.inf.TFriendshipInfo;
import com.ralbelio.tim.model.inf.TGroupInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivityFragment extends BaseFragment implements JsonLoaderCallBack {


    private static final int CONTACT_LIST = 3;
    private static final int GET_HOME_DATA = 0;
    private static final int CONNECT = 4;
    private static final String TAG = MainActivityFragment.class.getSimpleName();
    private static final int GET_GROUP_RELATION = 1;
    private BottomNavigationWrapper bottomNavigationLayout;
    private ViewPager viewPager;
    private GroupAppData mHomeData;
    private BroadcastReceiver receiver;
    private TextView newDotView;
    private QuickFragmentPageAdapter quickFragmentPageAdapter;
    private boolean mInitActionFlag;
    private MaterialDialog materialDialog = null;
    private BroadcastReceiver connectReceiver;
    private boolean longining = false;

    public MainActivityFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setAddToCurrentFragment(false);

        PluginManager.initOfflinePushSdk((Activity) mContext);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);

    }

    @Override
    public void onStart() {
        super.onStart();

        getContactFromServer();
    }

    private void showNotificationBlockedDialog() {
        int type = SharedPreferenceUtil.getIntInfoFromSharedPreferences(mContext, "PERM_FILE", "notif_perm_type");
        //通知权限类型为1时表示不再提示
        if (!PermissonUtil.notificationEnabled(mContext)) {
            if (type == 1) {
                return;
            }
            if (materialDialog != null && materialDialog.isShowing()) {
                return;
            }

            View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_notification_perm_tips, null);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_go_to_setting:
                            JumpPermissionManagement.GoToSetting((FragmentActivity) mContext);
                            SharedPreferenceUtil.setIntInfoFromSharedPreferences(mContext, "PERM_FILE", "notif_perm_type", 0);
                            break;
                        case R.id.tv_no_disturb:
                            SharedPreferenceUtil.setIntInfoFromSharedPreferences(mContext, "PERM_FILE", "notif_perm_type", 1);
                            break;
                        case R.id.tv_delay_notif:
                            SharedPreferenceUtil.setIntInfoFromSharedPreferences(mContext, "PERM_FILE", "notif_perm_type", 2);
                            break;
                    }

                    if (materialDialog != null) {
                        materialDialog.dismiss();
                    }
                }
            };

            View gotoView = contentView.findViewById(R.id.tv_go_to_setting);
            View nodisturbView = contentView.findViewById(R.id.tv_no_disturb);
            View delayView = contentView.findViewById(R.id.tv_delay_notif);
            gotoView.setOnClickListener(onClickListener);
            nodisturbView.setOnClickListener(onClickListener);
            delayView.setOnClickListener(onClickListener);

            materialDialog = DialogUtil.buildCustomeViewDialog(mContext, contentView, false);
            // 弹出提示框，让用户设置通知权限
            materialDialog.show();


        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_main, null);
    }

    @Override
    public void findViews() {
        viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
        RelativeLayout rl_sign = (RelativeLayout) contentView.findViewById(R.id.rl_sign);
        bottomNavigationLayout = (BottomNavigationWrapper) contentView.findViewById(R.id.bottom_navigation_layout);
        bottomNavigationLayout.attachViewPager(viewPager);
        newDotView = (TextView) contentView.findViewById(R.id.news_dot);
        newDotView.setVisibility(View.GONE);
        rl_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fg = FragmentFactory.getInstance().createFragment(PunchSignFragment.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("automaticPunch", true);
                fg.setArguments(bundle);
                replaceChildContainer(fg, true);
            }
        });
    }

    @Override
    public void initHeader() {
        header.setVisibility(View.GONE);
    }

    @Override
    public void initContent() {

        try {
            InputStream inputStream = mContext.getAssets().open("json/vito_home_tab_data.json");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            //10K字符的临时缓冲区
            char[] chars = new char[10 * 1024];
            int length = 0;
            StringBuilder stringBuilder = new StringBuilder();
            try {
                while (-1 != (length = bufferedReader.read(chars))) {
                    stringBuilder.append(chars, 0, length);
                }
            } finally {
                bufferedReader.close();
            }
            ObjectMapper mapper = JsonUtils.createObjectMapper();
            mHomeData = mapper.readValue(stringBuilder.toString(), GroupAppData.class);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //不管文件是否读取成功，都要将视图展示出来
            if (mHomeData != null) {
                List<BaseFragment> fragmentList = new ArrayList<>();
                List<BottomNavigationWrapper.TabEntity> tabList = new ArrayList<>();
                BaseFragment baseFragment;
                for (GroupAppData pageDate : mHomeData.getGroupItemData()) {

                    baseFragment = null;
                    try {
                        baseFragment = (BaseFragment) (Class.forName(pageDate.getmAction().getFragmentName())).newInstance();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    fragmentList.add(baseFragment);
                    //创建底部菜单实体
                    BottomNavigationWrapper.TabEntity tabEntity = new BottomNavigationWrapper.TabEntity();
                    tabEntity.setTabName(pageDate.getTitleText());
                    tabEntity.setNormalDrawable(ResourceUtils.getResourceID(getActivity().getResources(), pageDate.getmImageResourceName_nor(), "drawable", getActivity().getApplication().getPackageName()));
                    tabEntity.setSelectedDrawable(ResourceUtils.getResourceID(getActivity().getResources(), pageDate.getmImageResourceName(), "drawable", getActivity().getApplication().getPackageName()));
                    tabList.add(tabEntity);


                }

                viewPager.setOffscreenPageLimit(fragmentList.size());
                FragmentManager supportFragmentManager = getChildFragmentManager();
                quickFragmentPageAdapter = new QuickFragmentPageAdapter(supportFragmentManager, fragmentList);
                viewPager.setAdapter(quickFragmentPageAdapter);
                bottomNavigationLayout.initTabLayout(tabList);
            }
        }
        if (ContactController.getInstance().getGroupRelationMap().size() == 0) {
            getGroupRelation();
        }
        ContactManager.getInstance().syncContactInfo(Comments.getHost());

    }


    @Override
    public void setListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                bottomNavigationLayout.setmCurrentPosition(viewPager.getCurrentItem());

            }
        });

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                int unreadTotal = intent.getIntExtra("unread_count", 0);
                SharedPreferenceUtil.setIntInfoFromSharedPreferences(mContext, "download_file_path", "noRead", unreadTotal);
                if (unreadTotal <= 0) {
                    newDotView.setVisibility(View.GONE);
                    newDotView.setText("");

                } else {
                    newDotView.setVisibility(View.GONE);
                    newDotView.setText(unreadTotal + "");
                }

            }
        };


        IntentFilter intentFilter = new IntentFilter("ACTION_UNREAD_NUM_CHANGED");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);

        connectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, intent.toString());
                Log.d(TAG, "网络状态已经改变");
                //获得当前网络状态
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
                if (info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    Log.d(TAG, "当前网络名称：" + name);
                    //检查是否登录腾讯通信服务器
                    String user = TAccountManager.getLoginUser();
                    if (TextUtils.isEmpty(user)) {
                        Log.i(TAG, "IM未登录");
                        if (longining) {
                            return;
                        }
                        //获取登录信息
                        final LoginInfoBean loginData = LoginResult.getInstance().getLoginData();
                        if (loginData == null) {
                            return;
                        }
                        longining = true;
                        TAccountManager.login(loginData.getUserId() + loginData.getTxType(), loginData.getTxSig(), new TIMCallBack() {
                            @Override
                            public void onError(int code, String msg) {
                                Log.i(TAG, "登录失败：" + code + ",msg:" + msg);
                                longining = false;
                            }

                            @Override
                            public void onSuccess() {
                                Log.i("login-id", "登录后" + loginData.getUserId());
                                Log.i("TIM2", "登录成功");
                                NotificationHelper.getInstance().clearAll();
                                OfflinePushManager.setOfflinePushEnable(mContext);

                                // 把联系人监听器绑定上
                                TFriendshipManager.getInstatnce().attach(ContactManager.getInstance());
                                longining = false;
                                //设置添加好友的验证方式
                                LoginCtrller.getInstance().setAddFriendVerify();

                                TGroupInfo.getInstance().setInstance(null);
                                TFriendshipInfo.getInstance().setInstance(null);
                                //本地刷新
                                LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(new Intent("refresh"));

                            }
                        });


                    } else {
                        Log.i(TAG, "IM已登录");
                        return;
                    }


                } else {
                    //没有网络连接
                    Log.d(TAG, "没有可用网络");
                }


            }
        };
        IntentFilter connectIntentFilter = new IntentFilter();
        connectIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(connectReceiver, connectIntentFilter);


    }


    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        switch (reqcode) {
            case GET_HOME_DATA:

                break;

            case CONTACT_LIST:

                VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>> listJsonTempBean = (VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>) re_data;
                if (listJsonTempBean.getCode() != 0 || listJsonTempBean.getData() == null)
                    break;
                VitoListJsonTempBean<ContactPersonBean> contactTempBean = listJsonTempBean.getData();
                ArrayList<ContactPersonBean> contactList = contactTempBean.getRows();
                if (ContactController.getInstance().getALLContactList().size() == 0)
                    ContactController.getInstance().setALLContactList(contactList);
                if (!ContactController.getInstance().isConnected())
                    getDeptInfo();

                break;

            case CONNECT:
                VitoJsonTemplateBean<ArrayList<DepartmentBean>> templateBean = (VitoJsonTemplateBean) re_data;
                if (templateBean.getCode() == 0) {
                    ArrayList<DepartmentBean> departmentBeanArrayList = templateBean.getData();
                    ContactController.getInstance().connectUserAndDept(departmentBeanArrayList);
                }
                break;
            case GET_GROUP_RELATION: {
                ArrayList<GroupRelation> relationList;
                VitoJsonTemplateBean<ArrayList<GroupRelation>> jsonBean = (VitoJsonTemplateBean<ArrayList<GroupRelation>>) re_data;
                if (jsonBean.getCode() == 0) {
                    relationList = jsonBean.getData();
                    for (GroupRelation relation : relationList) {
                        ContactController.getInstance().getGroupRelationMap().put(relation.getGroupId(), relation.getLocalId());
                    }
                }
            }
            break;


            default:
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        Log.i(MainActivityFragment.class.getSimpleName(), re_code + ":" + re_info);
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
    }


    private void doInitAction() {

        if (LoginResult.getInstance().getLoginData() != null) {
            JsonLoader jsonLoader = new JsonLoader(getActivity(), new JsonLoaderCallBack() {
                @Override
                public void onJsonDataGetSuccess(Object re_data, int reqcode) {
                    VitoJsonTemplateBean templateBean = (VitoJsonTemplateBean) re_data;
                    if (templateBean.getCode() == 0) {
                        Log.d("qh", "YTX_LOGIN_SUCCESS");

                    } else {
                        Log.d("qh", "YTX_LOGIN" + templateBean.getCode() + templateBean.getMsg());
                    }
                }

                @Override
                public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
                    Log.d("qh", "YTX_LOGIN_SUCCESS BUT UPDATE FAIL" + re_code + re_info);
                }
            });
            RequestVo requestVo = new RequestVo();
            requestVo.requestUrl = Comments.YTX_LOGIN_SUCCESS;
            requestVo.requestDataMap = new HashMap<>();
            requestVo.requestDataMap.put("userId", LoginResult.getInstance().getLoginData().getUserId());


            jsonLoader.load(requestVo, VitoJsonTemplateBean.class, null, JsonLoader.MethodType.MethodType_Post, 0);

        }
    }

    private void getGroupRelation() {

        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.GROUP_RELATION;
        JsonLoader loader = new JsonLoader(getContext(), this);
        loader.load(rv, null, new TypeReference<VitoJsonTemplateBean<ArrayList<GroupRelation>>>() {
        }, JsonLoader.MethodType.MethodType_Post, GET_GROUP_RELATION);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (receiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
            receiver = null;
        }
        if (connectReceiver != null) {
            mContext.unregisterReceiver(connectReceiver);
            connectReceiver = null;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void getDeptInfo() {

        if (ContactController.getInstance().isConnected()) return;

        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.CONTACT_AND_DEPT_DATA;

        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("queryAll", "true");
        JsonLoader jsonLoader = new JsonLoader(getContext(), this);
        jsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ArrayList<DepartmentBean>>>() {
        }, JsonLoader.MethodType.MethodType_Post, CONNECT);

    }

    private void getContactFromServer() {

        JsonLoader jsonLoader = new JsonLoader(getActivity(), this);

        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.CONTACT_DATA;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("pageSize", "1000");
        rv.requestDataMap.put("pageNo", "1");
        if (LoginResult.getInstance().getLoginData() != null && LoginResult.getInstance().getLoginData().getDeptParentId() != null)
            rv.requestDataMap.put("deptId", LoginResult.getInstance().getLoginData().getDeptParentId());
        jsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<ContactPersonBean>>>() {

        }, JsonLoader.MethodType.MethodType_Post, CONTACT_LIST);


    }

    @Override
    public void refreashMainPage() {
        if (quickFragmentPageAdapter != null) {
            Class<BaseFragment> c = BaseFragment.class;
            Fragment currentFragment = quickFragmentPageAdapter.getItem(viewPager.getCurrentItem());
            if (c.isInstance(currentFragment)) {
                ((BaseFragment) currentFragment).refreashPage();
            }
        }


    }

    private void getDeptList() {

        Retrofit.Builder builder = new Retrofit.Builder();
        AuthenticationInterceptor interceptor =
                new AuthenticationInterceptor(HttpRequest.JSESSIONID);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        if (!httpClient.interceptors().contains(interceptor)) {
            httpClient.addInterceptor(interceptor);

            builder.client(httpClient.build());
        }

        Retrofit retrofit = builder.baseUrl(Comments.getHost())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        GetDeptList deptlist = retrofit.create(GetDeptList.class);
        Call<String> call = deptlist.getList();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });

    }

    private static class QuickFragmentPageAdapter<T extends BaseFragment> extends FragmentPagerAdapter {

        private List<T> mList;

        public QuickFragmentPageAdapter(FragmentManager fm, List<T> list) {
            super(fm);
            this.mList = list;
        }

        @Override
        public Fragment getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }
    }
}
