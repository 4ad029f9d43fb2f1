/*
 * Shows the user's logs in two tabs, sent and received, as a paged RecyclerView with
 * pull-to-refresh and swipe-up-to-load-more, and fills a popup of log forms for the header's add
 * button. mySend and myReceive build GET requests from the shared pageNo and date fields.
 * Responses come back through doThingsByJsonOk keyed by the request code passed to load, which
 * replaces or appends to the adapter list and updates isHasMore. Tab changes, pull-to-refresh and
 * refreashPage reset pageNo to 1 before loading, while the touch and scroll listeners raise it
 * only after an upward swipe that leaves the last item fully visible. Tapping an item marks it
 * read and opens its detail page in a URLFragment, and so does tapping a form entry in the popup.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.entity.TabEntity;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.DailyFormBean;
import com.ralbelio.cloudoa.data.DailyListBean;
import com.ralbelio.cloudoa.data.DailyListInfoBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 查看日志
 */
public class LookDailyFragment extends BaseFragment {

    /**
     * Request codes passed to JsonLoader.load and matched again in doThingsByJsonOk and
     * doThingsByJsonFail; each must stay distinct so a response reaches the right branch.
     */
    private static final int REQ_CODE_MY_SEND = 0;
    private static final int REQ_CODE_MY_RECEIVE = 1;
    private static final int REQ_CODE_FORM = 2;

    private CommonTabLayout tl_tab;
    private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private SwipeRefreshLayout srl_refresh;
    private RecyclerView rv_view;
    private DailyAdapter mAdapter;
    private JsonLoader mJsonLoader;
    private PopupWindow mPopupWindow;
    /**
     * Form list from the last form response; the popup is built from it only when it is non-empty.
     */
    private ArrayList<DailyFormBean> mDailyForms;

    /**
     * Both dates start empty and are sent unchanged as startDate and endDate with every list
     * request.
     */
    private String mEndDate = "";
    private String mStartDate = "";
    /**
     * One-based page index shared by both tabs; any reset to 1 makes the next response replace the
     * list instead of appending to it.
     */
    private int pageNo = 1;
    /**
     * True while the last page came back full (10 rows); once false, reaching the bottom shows a
     * "no more" toast instead of loading.
     */
    private boolean isHasMore = true;
    private TextView tv_noData;
    /**
     * Y position where the current touch began; 0 means "not yet recorded" for the move handler.
     */
    private float startY = 0;
    /**
     * Set on a finger-up that moved upward and consumed by the next scroll-state change, so each
     * upward swipe can trigger at most one page load.
     */
    private boolean waitShouldLoadMore = false;


    @Override
    public View getContentView() {
        return View.inflate(mContext, R.layout.fg_look_daily, null);
    }

    @Override
    public void findViews() {
        tl_tab = ViewFindUtils.find(rootView, R.id.tl_tab);
        srl_refresh = ViewFindUtils.find(rootView, R.id.srl_refresh);
        rv_view = ViewFindUtils.find(rootView, R.id.rv_view);
        tv_noData = ViewFindUtils.find(rootView, R.id.tv_noData);
    }

    @Override
    public void initHeader() {
        header.setTitle("日志");
        header.mRightImage.setImageResource(R.drawable.action_add);
        header.mRightImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void initContent() {
        // Tab order matters: index 0 is "sent" and index 1 is "received", matching the checks in
        // refresh and onTabSelect.
        tabs.add(new TabEntity("我发出的"));
        tabs.add(new TabEntity("我收到的"));
        tl_tab.setTabData(tabs);

        mJsonLoader = new JsonLoader(mContext, this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        rv_view.setLayoutManager(layoutManager);
        mAdapter = new DailyAdapter(mContext, null);
        // Position indexes the adapter's current data, which holds every page appended so far.
        mAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                List<DailyListInfoBean> data = mAdapter.getData();
                String dailyId = data.get(position).getDailyId();
                // The read-state request is sent before navigating, and the local list is not
                // changed, so the unread icon remains until the list is reloaded.
                updateDailyRead(dailyId);
                Fragment fg = FragmentFactory.getInstance().createFragment(URLFragment.class);
                Bundle bun = new Bundle();
                bun.putString("WholeUrl", Comments.DAILY_DETAILS + "?dailyId=" + dailyId);
                fg.setArguments(bun);
                replaceChildContainer(fg, true);
            }
        });
        rv_view.setAdapter(mAdapter);

        // The spinner is shown up front because the first load is the "sent" list; its response
        // turns the spinner off.
        srl_refresh.setRefreshing(true);
        mySend();
        // The form query runs in parallel with the first list load; until it answers with at least
        // one form, mPopupWindow stays null and the add button does nothing.
        queryAllForm();
    }

    @Override
    public void setListener() {
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both paging fields before refresh makes the response replace the list
                // rather than append to page 1 again.
                pageNo = 1;
                isHasMore = true;
                srl_refresh.setRefreshing(true);
                refresh();//数据刷新
            }
        });

        // Only records the swipe direction; the scroll listener below decides whether to load.
        rv_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float currentY = event.getY();
                        // A finger moving up the screen lowers Y, so a negative difference marks
                        // an upward swipe, e.g. down at 800 and up at 500 gives -300.
                        if (currentY - startY < 0) { //上滑
                            waitShouldLoadMore = true;
                        } else { //下滑
                            waitShouldLoadMore = false;
                        }
                        startY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Refills startY when a gesture's down event was missed or startY was
                        // reset to 0 by the previous finger-up.
                        if (startY <= 0) {
                            startY = event.getY();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed so the RecyclerView still scrolls
                // normally.
                return false;
            }
        });
        //利用recycleView 监听滑动到底部
        rv_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked on every scroll-state change, but only acts after an upward swipe, so a
                // downward fling or a tap never pages.
                if (waitShouldLoadMore) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                    // With 25 rows loaded, the check passes once the row at position 24 is fully
                    // visible; requiring child views also skips an empty list.
                    if (visibleItemCount > 0 && lastVisibleItemPosition >= totalItemCount - 1) {
                        if (isHasMore) {
                            // Incremented before the request; doThingsByJsonFail steps it back if
                            // the request fails, so the same page is retried next time.
                            pageNo++;
                            refresh();//数据刷新
                        } else {
                            ToastShow.toastShort(R.string.datanfo_nomore);
                        }
                    }
                    // Cleared whether or not a page was loaded, so one swipe cannot load twice.
                    waitShouldLoadMore = false;
                }
            }
        });
        tl_tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                // Switching tabs starts from page 1 of the chosen list; its response replaces the
                // other tab's rows in the shared adapter.
                pageNo = 1;
                isHasMore = true;
                if (i == 0) {
                    mySend();
                } else if (i == 1) {
                    myReceive();
                }
            }

            @Override
            public void onTabReselect(int i) {

            }
        });
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    // Opens the popup below the add icon, lifted by 10dp.
                    mPopupWindow.showAsDropDown(header.mRightImage, DensityUtils.dppx(mContext, 0), DensityUtils.dppx(mContext, -10));
                }
            }
        });
    }

    /**
     * Its response is handled by the REQ_CODE_FORM case, which builds the popup.
     */
    private void queryAllForm() {
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.QUERYALLFORM;
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<ArrayList<DailyFormBean>>>() {
        }, JsonLoader.MethodType.MethodType_Get, REQ_CODE_FORM);
    }

    /**
     * 修改日志查看状态
     *
     * @param dailyId
     */
    private void updateDailyRead(String dailyId) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.UPDATEMOBILEDAILYREAD;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("dailyId", dailyId);
        // Uses request code 56, which matches no case in doThingsByJsonOk, so a reply only runs
        // the base handling and hides the wait dialog.
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean>() {
        }, JsonLoader.MethodType.MethodType_Get, 56);
    }

    /**
     * Requests page pageNo of the user's sent logs, 10 per page; the "10" must match the full-page
     * check in doThingsByJsonOk.
     */
    private void mySend() {
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.GETSENDDAILYLIST;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("startDate", mStartDate);
        requestVo.requestDataMap.put("endDate", mEndDate);
        requestVo.requestDataMap.put("pageNo", pageNo + "");
        requestVo.requestDataMap.put("pageSize", "10");
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<DailyListBean>>() {
        }, JsonLoader.MethodType.MethodType_Get, REQ_CODE_MY_SEND);
    }

    /**
     * Same paging as mySend, but the reply wraps the rows in a VitoListJsonTempBean, so it is
     * parsed with a different type and read through getRows.
     */
    private void myReceive() {
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.GETRECEIVERDAILYLIST;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("startDate", mStartDate);
        requestVo.requestDataMap.put("endDate", mEndDate);
        requestVo.requestDataMap.put("pageNo", pageNo + "");
        requestVo.requestDataMap.put("pageSize", "10");
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<DailyListInfoBean>>>() {
        }, JsonLoader.MethodType.MethodType_Get, REQ_CODE_MY_RECEIVE);
    }

    /**
     * Loads the current tab with whatever pageNo and isHasMore the caller has set; it does not
     * reset them itself.
     */
    private void refresh() {
        int currentTab = tl_tab.getCurrentTab();
        if (currentTab == 0) {
            mySend();
        } else if (currentTab == 1) {
            myReceive();
        }
    }

    @Override
    public void refreashPage() {
        super.refreashPage();
        pageNo = 1;
        isHasMore = true;
        refresh();
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        hideWaitDialog();
        switch (reqcode) {
            case REQ_CODE_MY_SEND: //我发出的
                // The spinner is stopped first so it also clears when the page is empty.
                if (srl_refresh.isRefreshing()) {
                    srl_refresh.setRefreshing(false);
                }
                VitoJsonTemplateBean<DailyListBean> bean = (VitoJsonTemplateBean<DailyListBean>) re_data;
                DailyListBean data = bean.getData();
                ArrayList<DailyListInfoBean> dailyList = data.getDailyList();
                if (dailyList != null && dailyList.size() > 0) {
                    tv_noData.setVisibility(View.GONE);
                    rv_view.setVisibility(View.VISIBLE);
                    // A full page of 10 means more may exist. For example, 25 logs come back as
                    // 10, 10 and 5, and only the third page sets isHasMore to false.
                    if (dailyList.size() == 10) {
                        isHasMore = true;
                    } else {
                        isHasMore = false;
                    }
                    if (pageNo > 1) {
                        // Appending copies the old rows into a new list with the new page after
                        // them, then hands the whole list back to the adapter.
                        ArrayList<DailyListInfoBean> dailyListInfoBeans = new ArrayList<>();
                        dailyListInfoBeans.addAll(mAdapter.getData());
                        dailyListInfoBeans.addAll(dailyList);
                        mAdapter.setList(dailyListInfoBeans);
                    } else {
                        mAdapter.setList(dailyList);
                    }
                } else if (pageNo > 1) {
                    isHasMore = false;
                } else {
                    tv_noData.setVisibility(View.VISIBLE);
                    rv_view.setVisibility(View.GONE);
                }
                break;
            case REQ_CODE_FORM:
                VitoJsonTemplateBean<ArrayList<DailyFormBean>> bean2 = (VitoJsonTemplateBean<ArrayList<DailyFormBean>>) re_data;
                mDailyForms = bean2.getData();
                if (mDailyForms != null && mDailyForms.size() > 0) {
                    // A new popup is built on each form response; each form becomes one clickable
                    // row in ll_add.
                    View inflate = View.inflate(mContext, R.layout.layout_popu_item, null);
                    LinearLayout ll_add = inflate.findViewById(R.id.ll_add);
                    for (int i = 0; i < mDailyForms.size(); i++) {
                        final DailyFormBean dailyFormBean = mDailyForms.get(i);
                        TextView textView = new TextView(mContext);
                        textView.setPadding(DensityUtils.dppx(mContext, 10), DensityUtils.dppx(mContext, 7),
                                DensityUtils.dppx(mContext, 10), DensityUtils.dppx(mContext, 7));
                        textView.setText(dailyFormBean.getTableName());
                        textView.setTextColor(ContextCompat.getColor(mContext, R.color.txt_color1));
                        textView.setTextSize(16);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                    mPopupWindow.dismiss();
                                }
                                Fragment fg = FragmentFactory.getInstance().createFragment(URLFragment.class);
                                Bundle bun = new Bundle();
                                // The form page URL is the host, plus the form's relative URL,
                                // plus its tableId as the query string.
                                bun.putString("WholeUrl", Comments.getHost() + dailyFormBean.getTableUrl() + "?tableId=" + dailyFormBean.getTableId());
                                fg.setArguments(bun);
                                replaceChildContainer(fg, true);
                            }
                        });
                        ll_add.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    // The transparent background, outside-touchable and focusable settings let a
                    // tap outside the popup dismiss it.
                    mPopupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mPopupWindow.setContentView(inflate);
                    mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setFocusable(true);
                    mPopupWindow.setAnimationStyle(R.style.anim_photo_select);
                }
                break;
            case REQ_CODE_MY_RECEIVE: //我收到的
                if (srl_refresh.isRefreshing()) {
                    srl_refresh.setRefreshing(false);
                }
                VitoJsonTemplateBean<VitoListJsonTempBean<DailyListInfoBean>> bean1 = (VitoJsonTemplateBean<VitoListJsonTempBean<DailyListInfoBean>>) re_data;
                VitoListJsonTempBean<DailyListInfoBean> data1 = bean1.getData();
                // Same replace, append and empty handling as the "sent" branch, but reading the
                // rows from getRows.
                ArrayList<DailyListInfoBean> list = data1.getRows();
                if (list != null && list.size() > 0) {
                    tv_noData.setVisibility(View.GONE);
                    rv_view.setVisibility(View.VISIBLE);
                    if (list.size() == 10) {
                        isHasMore = true;
                    } else {
                        isHasMore = false;
                    }
                    if (pageNo > 1) {
                        ArrayList<DailyListInfoBean> dailyListInfoBeans = new ArrayList<>();
                        dailyListInfoBeans.addAll(mAdapter.getData());
                        dailyListInfoBeans.addAll(list);
                        mAdapter.setList(dailyListInfoBeans);
                    } else {
                        mAdapter.setList(list);
                    }
                } else if (pageNo > 1) {
                    isHasMore = false;
                } else {
                    tv_noData.setVisibility(View.VISIBLE);
                    rv_view.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
        // Only the list requests touch the spinner and paging; a failed form or read-state request
        // just hides the wait dialog.
        if (reqcode == REQ_CODE_MY_SEND || reqcode == REQ_CODE_MY_RECEIVE) {
            srl_refresh.setRefreshing(false);
            // Undoes the increment made for load-more, so a failed page 3 leaves pageNo at 2 and
            // the next swipe asks for page 3 again.
            if (pageNo > 1) {
                pageNo--;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Binds DailyListInfoBean rows to adapter_daily_item views; item clicks reach the listener set
     * in initContent through the base adapter.
     */
    private final static class DailyAdapter extends BaseRecyclerViewAdapter<DailyListInfoBean, DailyViewHolder> {

        public DailyAdapter(Context context, @Nullable List<DailyListInfoBean> list) {
            super(context, list);
        }

        @Override
        public DailyViewHolder getViewHolder(ViewGroup parent, int viewType, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            return new DailyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_daily_item, parent, false), listener, clickListener2);
        }
    }

    private final static class DailyViewHolder extends BaseViewHolder<DailyListInfoBean> {

        private ImageView iv_iconState;
        private TextView tv_tableName;
        private TextView tv_dailyTime;
        private TextView tv_dailyDetails;

        public DailyViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
            iv_iconState = itemView.findViewById(R.id.iv_iconState);
            tv_tableName = itemView.findViewById(R.id.tv_tableName);
            tv_dailyTime = itemView.findViewById(R.id.tv_dailyTime);
            tv_dailyDetails = itemView.findViewById(R.id.tv_dailyDetails);
        }

        @Override
        public void setData(DailyListInfoBean data) {
            // The unread icon shows only when isRead is exactly "0"; a null, empty or any other
            // value hides it.
            String isRead = data.getIsRead();
            if (TextUtils.isEmpty(isRead)) {
                iv_iconState.setVisibility(View.GONE);
            } else {
                if ("0".equals(isRead)) {
                    iv_iconState.setVisibility(View.VISIBLE);
                } else {
                    iv_iconState.setVisibility(View.GONE);
                }
            }
            tv_dailyDetails.setText(data.getDailyData());
            // Shows the user name, the Chinese possessive "的", then the form's table name.
            tv_tableName.setText(data.getUserName() + "的" + data.getTableName());
            // Keeps only the text before the first space of dailyTime; a value with no space is
            // shown whole.
            tv_dailyTime.setText(data.getDailyTime().split(" ")[0]);
        }
    }
}
