package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.analytics.MobclickAgent;
import com.ralbelio.base.entity.TabEntity;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class NotificationFragment extends BaseFragment {

    private CommonTabLayout mCommonTabLayout;
    private ArrayList<Fragment> mFragments;
    private int unreadCount;

    private JsonLoader mJsonLoader;
    private boolean isFirst = true;

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_notification, null);
    }

    @Override
    public void findViews() {
        mCommonTabLayout = (CommonTabLayout) contentView.findViewById(R.id.common_tl);
    }

    @Override
    public void initHeader() {
        header.setTitle("公告通知");
        header.mRightImage.setVisibility(View.GONE);
        header.mRightImage.setImageResource(R.drawable.action_add);
    }

    @Override
    public void initContent() {
        mJsonLoader = new JsonLoader(getActivity(), this);

        initView();
    }

    @Override
    public void setListener() {
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment fg = (BaseFragment) FragmentFactory.getInstance().createFragment(NoticeCreateFragment.class);
                replaceChildContainer(fg, true);
            }
        });
    }

    void getUnreadCount() {
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.NOTICECOUNT_PATH;
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("read", "false");
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<Integer>>() {
        }, JsonLoader.MethodType.MethodType_Post, 1);
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        if (!TextUtils.isEmpty(re_info)) {
            ToastShow.toastShow(re_info, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        showUnreadCount(re_data);
    }

    private void showUnreadCount(Object re_data) {
        VitoJsonTemplateBean<Integer> in_data = (VitoJsonTemplateBean<Integer>) re_data;
        unreadCount = in_data.getData();

        header.mBagTextView.setVisibility(View.VISIBLE);
        if (mCommonTabLayout.getCurrentTab() != 1) {
            header.mBagTextView.setVisibility(View.GONE);
        } else if (unreadCount > 99) {
            header.mBagTextView.setText("99+");
        } else {
            header.mBagTextView.setText(unreadCount + "");
        }
    }

    private void initView() {
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        mFragments = new ArrayList<>();

        String[] type = new String[]{"公告", "通知"};
        tabEntities.add(new TabEntity(type[0], R.drawable.dctb_icon_20, R.drawable.dctb_icon_20));
        Fragment fg1 = FragmentFactory.getInstance().createFragment("com.ralbelio.cloudoa.fragments", "MyNoticeListFragment");
        Bundle bun = new Bundle();
        bun.putInt("status", 0);
        fg1.setArguments(bun);
        mFragments.add(fg1);

        tabEntities.add(new TabEntity(type[1], R.drawable.dctb_icon_20, R.drawable.dctb_icon_20));
        Fragment fg2 = FragmentFactory.getInstance().createFragment("com.ralbelio.cloudoa.fragments", "MyNotificationListFragment");
        Bundle bun2 = new Bundle();
        bun2.putInt("status", 3);
        fg2.setArguments(bun2);
        mFragments.add(fg2);

        mCommonTabLayout.setTabData(tabEntities, getActivity(), R.id.realtabcontent, mFragments);
        mCommonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                if (i == 1) {
                    header.mRightImage.setVisibility(View.VISIBLE);
                } else {
                    header.mRightImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselect(int i) {

            }
        });

        // 跳转到通知页面
        Bundle arguments = getArguments();
        if (arguments != null) {
            String noticeType = arguments.getString("noticeType");
            if ("notification".equals(noticeType)) {
                switchPage(1);
                header.mRightImage.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCommonTabLayout.getCurrentTab() == 1) {
            getUnreadCount();
        }
        if (mFragments != null && mFragments.size() > 0){
            for (Fragment fg : mFragments){
                fg.onResume();
            }
        }
    }


    private void showMenu() {
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.layout_notification_menu, null);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        TextView defaultTextView = (TextView) popupView.findViewById(R.id.tv_default);
        TextView unreadTextView = (TextView) popupView.findViewById(R.id.tv_unread);
        TextView readTextView = (TextView) popupView.findViewById(R.id.tv_read);

        defaultTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage(0);
                popupWindow.dismiss();
            }
        });

        unreadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage(1);
                popupWindow.dismiss();
            }
        });

        readTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchPage(2);
                popupWindow.dismiss();
            }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(header.mRightImage, DensityUtils.dppx(mContext, -40),
                DensityUtils.dppx(mContext, 16));
    }

    private void switchPage(int index) {
        mCommonTabLayout.setCurrentTab(index);
        if (index != 1) {
            header.mBagTextView.setVisibility(View.GONE);
        }
        if (mFragments != null && index < 0 && index >= mFragments.size()) {
            return;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MobclickAgent.onEvent(mContext, "gonggao");
        Intent intent = new Intent();
        intent.setAction(ConversationFragment.UUID);
        intent.putExtra("extra_life_circle", "onPause");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Intent intent = new Intent();
        intent.setAction(ConversationFragment.UUID);
        intent.putExtra("extra_life_circle", "onResume");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}
