/*
 * Builds a tabbed attendance screen whose tabs are web pages, each held in its own URLFragment
 * inside one container. At setup it fetches the tab list from the server, sorts it by numeric tab
 * id and creates one fragment and one bottom-bar label per tab. It shows the "我的考勤" tab first, or
 * the first tab if there is none. Taps on a label switch the shown fragment, and back presses are
 * passed to the current tab's page. fragmentList, buttonList and currentPageKey are shared by
 * recreateView, showCurrentPage and onBackPressed and are keyed by sorted tab index. A permission
 * reply either fetches the tabs or falls back to a single personal page.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.UUidUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.utils.Comments;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.type.TypeReference;

/**
 * * Description: 考勤
 */
public class AttendanceManagementFragment extends BaseFragment {
    private LinearLayout mRadioGroup;
    /**
     * Keys run from 0 to size-1 in sorted tab order. clearUrlFragment and showCurrentPage rely on
     * that, because they iterate by index and use size() as the bound.
     */
    private SparseArray<URLFragment> fragmentList = new SparseArray<>(3);
    private SparseArray<TextView> buttonList = new SparseArray<>(3);
    private FragmentManager mFragmentManager;
    /**
     * Is true while recreateView builds the tabs, so label taps in that window are ignored.
     */
    private boolean isCreateView = false;
    /**
     * The index of the tab now shown, which onBackPressed uses to find the page that should handle
     * back.
     */
    private int currentPageKey = 0;
    private View.OnClickListener checkedListener;
    private int tabNormalColor;
    private int tabCheckedColor;
    private static final int REQUEST_CODE_TAB = 1112;
    private static final int REQUEST_PREMISSION = 0x000008AD;
    private JsonLoader mJsonLoader;
    private final HashMap<String, String> tabMap = new HashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MobclickAgent.onEvent(mContext, "kaoqin");
        // tabMap turns server tab ids into labels; an id missing from it is labelled "考勤" in
        // recreateView.
        mFragmentManager = getChildFragmentManager();
        tabMap.put("001", "统计");
        tabMap.put("002", "申诉");
        tabMap.put("003", "设置");
        tabMap.put("004", "我的考勤");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }

    @Override
    public View getContentView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fg_attendance_manager, null);
        return view;
    }

    @Override
    public void findViews() {
        mRadioGroup = (LinearLayout) contentView.findViewById(R.id.bottom_tabs);
    }

    @Override
    public void initHeader() {
        header.setVisibility(View.VISIBLE);
        header.setTitle("考勤");
    }

    @Override
    public void initContent() {
        tabNormalColor = ContextCompat.getColor(mContext, R.color.gray03);
        tabCheckedColor = ContextCompat.getColor(mContext, R.color.blue);
        mJsonLoader = new JsonLoader(mContext, this);

        // The tab list is requested as soon as content is set up; the layout is built when the
        // reply arrives.
        getTabData();
    }

    private void requesetPermission() {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.COMMON_PERMISSION_URL;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("msgId", UUidUtils.getUUID());
        requestVo.requestDataMap.put("uri", Comments.ATTENDANCE_PERM);
        TypeReference<VitoJsonTemplateBean<String>> tr =
                new TypeReference<VitoJsonTemplateBean<String>>() {
                };
        mJsonLoader.load(requestVo, null, tr, JsonLoader.MethodType.MethodType_Get, REQUEST_PREMISSION);
    }

    @Override
    public void setListener() {
        checkedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each label's tag holds its sorted index as an Integer, and that index is read
                // back here.
                if (!isCreateView)
                    showCurrentPage((int) v.getTag());
            }
        };
    }

    @Override
    public boolean onBackPressed() {
        boolean value = false;
        if (null != mFragmentManager) {
            Fragment fragment = mFragmentManager
                    .findFragmentById(R.id.url_container);
            // Back is consumed only if the current tab's page can go back itself; with no tabs
            // this returns false.
            URLFragment currentFragment = fragmentList.get(currentPageKey);
            if (currentFragment != null)
                value = currentFragment.goback();
        }
        return value;
    }

    private void getTabData() {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.ATTENDANCE_PAGE_TAB;
        TypeReference<VitoJsonTemplateBean<List<TabBean>>> tr =
                new TypeReference<VitoJsonTemplateBean<List<TabBean>>>() {
                };
        // The reply is a list of tab id and URL pairs, handled under REQUEST_CODE_TAB.
        mJsonLoader.load(requestVo, null, tr, JsonLoader.MethodType.MethodType_Get, REQUEST_CODE_TAB);
    }

    @Override
    public void onJsonDataGetFailed(int resultCode, String errorInfo, int requestCode) {
        super.onJsonDataGetFailed(resultCode, errorInfo, requestCode);
        // isAdded() skips replies that arrive after the fragment has been detached, since the
        // views and manager may be gone then.
        if (isAdded()) {
            // A failed permission check hides the tab bar and falls back to the single personal
            // page; any other failure only shows the server's error text.
            if (requestCode == REQUEST_PREMISSION) {
                mRadioGroup.setVisibility(View.GONE);
                showPersonalPage();
            } else {
                ToastShow.toastShort(errorInfo);
            }
        }


    }


    @Override
    public void onJsonDataGetSuccess(Object data, int requestCode) {
        super.onJsonDataGetSuccess(data, requestCode);
        if (isAdded()) {
            switch (requestCode) {
                case REQUEST_CODE_TAB:
                    VitoJsonTemplateBean<List<TabBean>> bean = (VitoJsonTemplateBean<List<TabBean>>) data;
                    List<TabBean> tabBeanList = bean.getData();
                    recreateView(tabBeanList);
                    // The header stays visible if the tab request fails, but is hidden once the
                    // tab pages take over the screen.
                    header.setVisibility(View.GONE);
                    break;
                case REQUEST_PREMISSION:
                    VitoJsonTemplateBean<String> permission = (VitoJsonTemplateBean<String>) data;
                    Log.i("Attendance", permission.getData());
                    // Tabs are fetched only when the reply code is 0 and the payload is exactly
                    // "true"; any other answer leaves the screen unchanged.
                    if (permission.getCode() == 0 && permission.getData().equals("true")) {
                        getTabData();
                    }
                    break;
            }
        }
    }

    private void showPersonalPage() {
        header.setVisibility(View.GONE);
        // The single page is stored at key 0 so that onBackPressed, which reads currentPageKey,
        // reaches it.
        final URLFragment urlFragment = new URLFragment();
        Bundle bundle = new Bundle();
        String tabName = "我的考勤";
        bundle.putString("tText", tabName);
        bundle.putBoolean("delay", true);
        bundle.putString("WholeUrl", Comments.getHost() + Comments.ATTENDANCE_PERSONAL);
        urlFragment.setArguments(bundle);
        urlFragment.setAddToCurrentFragment(false);
        fragmentList.put(0, urlFragment);
        mFragmentManager.beginTransaction().replace(R.id.url_container, urlFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Empties the tab bar and removes every tab fragment in one transaction. It runs before each
     * rebuild and on detach, and commitAllowingStateLoss lets it commit even after state has been
     * saved.
     */
    private void clearUrlFragment() {
        mRadioGroup.removeAllViews();
        buttonList.clear();
        if (fragmentList.size() > 0) {
            android.support.v4.app.FragmentManager fragmentManager = mFragmentManager;
            FragmentTransaction trans = fragmentManager.beginTransaction();
            for (int i = 0, size = fragmentList.size(); i < size; i++) {
                trans.remove(fragmentList.get(i));
            }
            trans.commitAllowingStateLoss();
            fragmentList.clear();
        }
    }

    /**
     * 根据tab数据重建页面和底部tab
     */
    private void recreateView(final List<TabBean> list) {
        // Old tabs are removed first, so repeated tab replies do not stack fragments in the
        // container.
        clearUrlFragment();
        if (list != null && list.size() > 0) {
            if (list.size() <= 1) {
                mRadioGroup.setVisibility(View.GONE);
            } else {
                mRadioGroup.setVisibility(View.VISIBLE);
            }
            // The list is sorted by numeric tab id (TabBean.compareTo), and that index becomes
            // each tab's key.
            Collections.sort(list);
            isCreateView = true;
            int taBLen = list.size();
            int width = mRadioGroup.getWidth();
            // Each label gets an equal share of the bar's current width, e.g. 1080 px over 4 tabs
            // gives 270 px.
            int avg = width / taBLen;
            FragmentTransaction trans = mFragmentManager
                    .beginTransaction();
            int shownKey = 0;
            for (int j = 0; j < taBLen; j++) {
                // Finds the sorted index of the tab labelled "我的考勤". For example, ids 001, 002 and
                // 004 put "004" at index 2, so shownKey is 2; if that label is absent, shownKey
                // stays 0.
                if ("我的考勤".equals(tabMap.get(list.get(j).getTabId()))) {
                    shownKey = j;
                    break;
                }
            }
            for (int i = 0, size = list.size(); i < size; i++) {
                final TabBean tabBean = list.get(i);
                final URLFragment urlFragment = new URLFragment();
                Bundle bundle = new Bundle();
                String tabName = tabMap.get(tabBean.getTabId());
                if (tabName == null) {
                    tabName = "考勤";
                }
                bundle.putString("tText", tabName);
                bundle.putBoolean("delay", true);

                // The first character of tabUrl is dropped before the host is prepended, e.g.
                // "/x/y" gives host + "x/y", so tabUrl must have at least one character.
                bundle.putString("WholeUrl", Comments.getHost() + tabBean.getTabUrl().substring(1));
                urlFragment.setAddToCurrentFragment(false);
                urlFragment.setPageChangedListener(new URLFragment.IPageChangedListener() {
                    @Override
                    public void pageChanged(String nowUrl) {
                        // The tab bar shows only while this tab is on its start URL and there is
                        // more than one tab; it hides once the page navigates elsewhere.
                        String urlTmp = urlFragment.getArguments().getString("WholeUrl");
                        if (list.size() <= 1) {
                            mRadioGroup.setVisibility(View.GONE);
                        } else if (nowUrl.equals(urlTmp)) {
                            mRadioGroup.setVisibility(View.VISIBLE);
                        } else {
                            mRadioGroup.setVisibility(View.GONE);
                        }
                    }
                });
                urlFragment.setArguments(bundle);
                urlFragment.setTag("url" + i);


                TextView tv = new TextView(mContext);
                tv.setTag(i);
                tv.setText(tabName);

                tv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        avg, ViewGroup.LayoutParams.MATCH_PARENT);
                // The "我的考勤" tab (or the first tab if there is none) is the one shown first and
                // styled as checked. The "我的考勤" button is placed leftmost. Its tag still holds
                // its sorted index.
                if (i == shownKey) {
                    // All fragments are added to the same container, and hide/show decides which
                    // one is visible.
                    trans.add(R.id.url_container, urlFragment)
                            .show(urlFragment);
                    tv.setTextColor(tabCheckedColor);
                    tv.setTextSize(16f);
                } else {
                    trans.add(R.id.url_container, urlFragment)
                            .hide(urlFragment);
                    tv.setTextColor(tabNormalColor);
                    tv.setTextSize(14f);
                }
                tv.setOnClickListener(checkedListener);
                if (tabName.equals("我的考勤")) {
                    // Insertion at position 0 affects only the bar's order; buttonList and the tag
                    // keep the sorted index, so taps and styling still line up.
                    mRadioGroup.addView(tv, 0, lp);
                } else {
                    mRadioGroup.addView(tv, lp);
                }
                fragmentList.put(i, urlFragment);
                buttonList.put(i, tv);
            }
            trans.commitAllowingStateLoss();
            // Set after the commit, so that back presses reach the tab shown first.
            currentPageKey = shownKey;
            isCreateView = false;
        } else {
            ToastShow.toastShort("未查找到相关记录");
        }
    }

    private void showCurrentPage(int key) {
        // The key must fall within 0 to size-1. Because the keys are contiguous, this equals a
        // valid tab index.
        if (fragmentList != null && fragmentList.size() > 0 && key >= 0 && key < fragmentList.size()) {
            Fragment currentFragment = mFragmentManager
                    .findFragmentById(R.id.url_container);
            FragmentTransaction trans = mFragmentManager
                    .beginTransaction();
            // A missing fragment only shows a toast; the switch still goes ahead.
            if (currentFragment == null) {
                ToastShow.toastShort("switch error");
            }
            for (int i = 0; i < fragmentList.size(); i++) {
                if (key == i) {
                    currentPageKey = key;
                    URLFragment urlFragment = fragmentList.get(i);
                    trans.show(urlFragment);
                    String nowUrl = urlFragment.getCurrentPageUrl();
                    String wholeUrl = urlFragment.getArguments().getString("WholeUrl");
                    // Like the page-change listener, the bar is visible only when the selected tab
                    // sits on its start URL.
                    if (nowUrl.equals(wholeUrl)) {
                        mRadioGroup.setVisibility(View.VISIBLE);
                    } else {
                        mRadioGroup.setVisibility(View.GONE);
                    }

                } else {
                    trans.hide(fragmentList.get(i));
                }
            }
            trans.commitAllowingStateLoss();
            // Restyles every label: the chosen one is blue at 16sp and the rest are gray at 14sp.
            for (int i = 0; i < buttonList.size(); i++) {
                TextView textView = buttonList.get(i);
                if (key == i) {
                    textView.setTextColor(tabCheckedColor);
                    textView.setTextSize(16f);
                } else {
                    textView.setTextColor(tabNormalColor);
                    textView.setTextSize(14f);

                }

            }
        } else {
            ToastShow.toastShort("switch error");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        //清理数据
        clearUrlFragment();
        // The manager and listener are released after the fragments are removed, because
        // clearUrlFragment still needs the manager.
        mFragmentManager = null;
        checkedListener = null;

    }

    /**
     * One tab as sent by the server, read from the JSON fields tabUrl and tabId; its order comes
     * from compareTo.
     */
    private static final class TabBean implements Serializable, Comparable<TabBean> {
        @JsonProperty("tabUrl")
        private String tabUrl;  //页面的url地址

        @JsonProperty("tabId")
        private String tabId; //页面的id,按照id大小显示tab的顺序

        public TabBean() {
        }

        public String getTabUrl() {
            return tabUrl;
        }

        public void setTabUrl(String tabUrl) {
            this.tabUrl = tabUrl;
        }

        public String getTabId() {
            return tabId;
        }

        public void setTabId(String tabId) {
            this.tabId = tabId;
        }

        @Override
        public String toString() {
            return "TabBean{" +
                    "tabUrl='" + tabUrl + '\'' +
                    ", tabId='" + tabId + '\'' +
                    '}';
        }

        @Override
        public int compareTo(@NonNull TabBean another) {
            // tabId must be integer text, or parseInt throws. Comparing as numbers puts "10" after
            // "9", and "004" compares as 4.
            int id1 = Integer.parseInt(tabId);
            int id2 = Integer.parseInt(another.getTabId());
            return id1 > id2 ? 1 : (id1 == id2 ? 0 : -1);
        }
    }
}
