/*
 * Lets the user pick a payee from one of two paged server lists, suppliers and individuals,
 * switched by a two-tab bar, and passes the chosen name back to the caller. Each request posts
 * pageNo with a page size of 15 through JsonLoader and puts the tab and page into the request code
 * as tab + page * 10. doThingsByJsonOk() decodes that code, drops responses for a tab that is no
 * longer shown, and replaces or extends the single shared list mlist that the adapter draws.
 * Loading more depends on two listeners: a touch listener records an upward drag, and a scroll
 * listener then requests the next page once the last row is fully visible. Pull-to-refresh and tab
 * switches reset pageNo, isHasMore and the spinner.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.entity.TabEntity;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.PayeeBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Description : 收款单位选择
 */
public class PayeeFragment extends BaseFragment {
    /**
     * Tab order matters: index 0 is suppliers and index 1 is people, matching request codes 1 and
     * 2 (tab index + 1).
     */
    private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private CommonTabLayout tl_tab;

    private LinearLayout ll_supplier, ll_person;
    private SwipeRefreshLayout srl_refresh;
    private RecyclerView rv_list;

    private PayeeAdapter mAdapter;
    /**
     * One list serves both tabs and is shared by reference with PayeeAdapter.
     */
    private ArrayList<PayeeBean.RowsBean> mlist = new ArrayList<>();
    /**
     * Pages are 1-based. Refresh and tab switch reset this to 1, and a request sent with a value
     * above 1 makes its response append instead of replace.
     */
    private int pageNo = 1;
    /**
     * 0 means "not yet recorded"; ACTION_MOVE fills it in when no ACTION_DOWN was seen.
     */
    private float startY = 0;
    /**
     * Set by an upward drag on ACTION_UP and used up by the next scroll-state change, so one drag
     * can trigger at most one page load.
     */
    private boolean waitShouldLoadMore = false ;
    /**
     * True while the last page held a full 15 rows; load-more requests a page only while this is
     * true.
     */
    private boolean isHasMore = true ;

    private JsonLoader mJsonLoader ;


    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_payee, null);
    }

    @Override
    public void findViews() {
        tl_tab = (CommonTabLayout) ViewFindUtils.find(rootView, R.id.tl_tab);
        ll_supplier = (LinearLayout) ViewFindUtils.find(rootView, R.id.ll_supplier);
        ll_person = (LinearLayout) ViewFindUtils.find(rootView, R.id.ll_person);
        srl_refresh = (SwipeRefreshLayout) ViewFindUtils.find(rootView, R.id.srl_refresh);
        rv_list = (RecyclerView) ViewFindUtils.find(rootView, R.id.rv_list);

    }

    @Override
    public void initHeader() {
        header.setTitle("选择收款单位");
    }

    @Override
    public void initContent() {
        tabs.add(new TabEntity("供应商"));
        tabs.add(new TabEntity("个人"));
        tl_tab.setTabData(tabs);

        mJsonLoader = new JsonLoader(mContext, this) ;

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rv_list.setLayoutManager(layoutManager);
        mAdapter = new PayeeAdapter(mContext, mlist);
        mAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                // The returned text follows the current tab, not the row's view type: the company
                // for suppliers, the user name for people.
                String data = null ;

                if ( tl_tab.getCurrentTab() == 0 ){ //供应商
                    data = mlist.get(position).getContactsCompany() ;
                } else {
                    data = mlist.get(position).getUserName() ;
                }
                if (mCustomDialogEventListener != null) {
                    // Result code 1111 and -1 go to the caller's listener; the page closes only
                    // when such a listener exists.
                    mCustomDialogEventListener.OnFragmentBackDataEvent(1111, -1, data);
                    closePage();
                }

            }
        });
        rv_list.setAdapter(mAdapter);

        // The spinner shows before the first load and is turned off when the request finishes.
        srl_refresh.setRefreshing(true);

        // The first load always fetches suppliers, because tab 0 is shown first.
        getSupplier();
    }

    @Override
    public void setListener() {
        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from page 1, so its response replaces the list
                // instead of extending it.
                pageNo = 1;
                isHasMore = true ;
                refresh();
            }
        });


        rv_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (startY <= 0) {
                            startY = event.getY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        // A negative delta means the finger moved up. For example, down at y=800
                        // and up at y=500 gives -300, which sets the flag; a tap with no movement
                        // gives 0 and clears it.
                        if (event.getY() - startY < 0) {
                            waitShouldLoadMore = true;
                        } else {
                            waitShouldLoadMore = false;
                        }
                        startY = 0;
                        break;
                }
                // Returning false leaves the touch to the RecyclerView, so normal scrolling still
                // works.
                return false;
            }
        });

        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked on any state change after an upward drag. visibleItemCount > 0 stops an
                // empty list from paging. With 15 rows, a fully visible last index of 14 meets 14
                // >= 15 - 1, so page 2 is requested.
                if (waitShouldLoadMore) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                    if (visibleItemCount > 0 && lastVisibleItemPosition >= totalItemCount - 1) {
                        //分页处理
                        if ( isHasMore ){
                            // pageNo moves forward before the request; doThingsByJsonFail() moves
                            // it back if this page fails.
                            pageNo++;
                            refresh();
                        } else {
                            ToastShow.toastShort(R.string.datanfo_nomore) ;
                        }

                    }
                    // Cleared even when nothing loaded, so the next load-more needs a new upward
                    // drag.
                    waitShouldLoadMore = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        tl_tab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The old rows stay on screen until the page-1 response replaces them.
                pageNo = 1;
                isHasMore = true ;

                srl_refresh.setRefreshing(true);

                if (position == 0) {//供应商
                    ll_supplier.setVisibility(View.VISIBLE);
                    ll_person.setVisibility(View.GONE);

                    getSupplier();

                } else {//个人
                    ll_supplier.setVisibility(View.GONE);
                    ll_person.setVisibility(View.VISIBLE);

                    getPerson();
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * Reloads the current tab at the current pageNo; any other tab index sends nothing.
     */
    private void refresh() {
        int currentTab = tl_tab.getCurrentTab();
        if (currentTab == 0) {
            getSupplier();
        } else if (currentTab == 1) {
            getPerson();
        }
    }

    private void getSupplier() {
        RequestVo requestVo = new RequestVo() ;
        requestVo.requestUrl = Comments.QUERYCONTACTS ;
        requestVo.requestDataMap = new HashMap<>() ;
        // The server receives the 1-based page number as a string.
        requestVo.requestDataMap.put("pageNo", ""+pageNo);
        requestVo.requestDataMap.put("pageSize", "15");

        // Request code ending in 1 routes the response to the supplier branch of doThingsByJsonOk();
        // the tens carry the requested page.
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<PayeeBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, 1 + pageNo * 10);
    }

    private void getPerson() {
        RequestVo requestVo = new RequestVo() ;
        requestVo.requestUrl = Comments.QUERYBYPAGE ;
        requestVo.requestDataMap = new HashMap<>() ;
        requestVo.requestDataMap.put("pageNo", ""+pageNo);
        requestVo.requestDataMap.put("pageSize", "15");

        // Request code ending in 2 routes the response to the person branch.
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<PayeeBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, 2 + pageNo * 10);

    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        // Decodes the code: for example, 31 gives page 3 with tab code 1 (suppliers). A response
        // for a tab that is not shown returns early and leaves the list and the spinner to the
        // request that is current.
        int page = reqcode / 10;
        reqcode = reqcode % 10;
        if (reqcode != tl_tab.getCurrentTab() + 1) {
            return;
        }

        if ( srl_refresh.isRefreshing() ){
            srl_refresh.setRefreshing(false);
        }

        if (reqcode == 1) {//供应商
            VitoJsonTemplateBean<PayeeBean> bean = (VitoJsonTemplateBean<PayeeBean>) re_data;
            // Rows may arrive as null, which is treated as an empty page; getData() itself must be
            // non-null.
            List<PayeeBean.RowsBean> rows = bean.getData().getRows();
            if ( rows == null ){
                rows = new ArrayList<>() ;
            }
            // A full page of 15 keeps paging on. If the last page holds exactly 15 rows, the next
            // request returns none, which appends nothing and turns paging off.
            if ( rows.size() == 15 ){
                isHasMore = true ;
            } else {
                isHasMore = false ;
            }
            // Pages after the first extend the list; page 1 replaces it, whether it came from the
            // first load, a refresh or a tab switch.
            if ( page > 1 ){
                mlist.addAll(rows) ;
            } else {
                mlist.clear();
                mlist.addAll(rows);
            }
            mAdapter.notifyDataSetChanged();

        } else if (reqcode == 2) {//个人
            // Same handling as suppliers; only the request code differs.
            VitoJsonTemplateBean<PayeeBean> bean = (VitoJsonTemplateBean<PayeeBean>) re_data;
            List<PayeeBean.RowsBean> rows = bean.getData().getRows();
            if ( rows == null ){
                rows = new ArrayList<>() ;
            }
            if ( rows.size() == 15 ){
                isHasMore = true ;
            } else {
                isHasMore = false ;
            }
            if ( page > 1 ){
                mlist.addAll(rows) ;
            } else {
                mlist.clear();
                mlist.addAll(rows);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
        // Handles only failures for the current tab. A failed later page is stepped back: for
        // example, pageNo 3 failing with code 31 sets pageNo to 2, so the next load-more asks for
        // page 3 again.
        if (reqcode % 10 == tl_tab.getCurrentTab() + 1) {
            srl_refresh.setRefreshing(false);
            if (reqcode / 10 == pageNo && pageNo > 1) {
                pageNo--;
            }
        }
    }

    /*************************************************************\
     *                  供应商和个人列表的adapter
     ************************************************************/

    private static final class PayeeAdapter extends BaseRecyclerViewAdapter<PayeeBean.RowsBean, PayeeViewHolder> {
        /**
         * Holds the fragment's mlist itself, so getItemViewType() sees rows that the fragment adds
         * or clears.
         */
        private List<PayeeBean.RowsBean> list ;

        public PayeeAdapter(Context mContext, @Nullable List<PayeeBean.RowsBean> mlist) {
            super(mContext, mlist);
            list = mlist ;
        }

        @Override
        public int getItemViewType(int position) {
            String contactsCompany = list.get(position).getContactsCompany();
            // The view type is chosen per row: an empty company gives type 1 (department and
            // user), and any company gives type 0.
            return TextUtils.isEmpty( contactsCompany ) ? 1 : 0 ;
        }

        @Override
        public PayeeViewHolder getViewHolder(ViewGroup parent, int viewType, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            // Both view types use one layout; the holder keeps viewType to decide which fields to
            // fill.
            return new PayeeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_payee_view, parent, false), listener, clickListener2, viewType);
        }
    }

    /**************************************************\
     *                      ViewHolder
     *************************************************/

    private static final class PayeeViewHolder extends BaseViewHolder<PayeeBean.RowsBean> {
        private TextView tv_txt1, tv_txt2;
        private int type;

        public PayeeViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2, int viewType) {
            super(itemView, listener, clickListener2);
            type = viewType;
            tv_txt1 = (TextView) itemView.findViewById(R.id.tv_txt1);
            tv_txt2 = (TextView) itemView.findViewById(R.id.tv_txt2);
        }

        @Override
        public void setData(PayeeBean.RowsBean data) {
            // Type 0 shows the company and contact name; type 1 shows the department and user name
            // in the same two text views.
            if ( type == 0 ){
                tv_txt1.setText(data.getContactsCompany());
                tv_txt2.setText(data.getContactsName());
            } else {
                tv_txt1.setText(data.getDeptName());
                tv_txt2.setText(data.getUserName());
            }
        }
    }

}
