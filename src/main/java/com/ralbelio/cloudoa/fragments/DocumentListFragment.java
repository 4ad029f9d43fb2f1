/*
 * Shows a paged, pull-to-refresh list of documents fetched by POST, using the open or the closed
 * list endpoint depending on the "checkOver" argument. onAttach reads the arguments, initContent
 * builds the adapter over datalist and loads the first page, and setListener wires
 * swipe-to-refresh plus a touch and scroll pair that asks for the next page only after an upward
 * gesture ends on the last item. getDocumentData tags each request by page number. The JSON
 * callbacks merge the returned rows into datalist, update hasMoreData, and step mPageIndex back
 * when a request fails. Tapping a row opens a send or a receive detail fragment depending on
 * gwType.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.DocumentAdapter;
import com.ralbelio.cloudoa.data.MyDocumentBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.tim.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class DocumentListFragment extends BaseFragment {

    /**
     * Header visibility and title from the arguments; initHeader applies them.
     */
    private boolean showHeader;
    private String tText;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DocumentAdapter mDocumentAdapter;

    /**
     * Request codes that tell doThingsByJsonOk whether the response is the first page or a later
     * one.
     */
    private static final int REQ_CODE_REFREASH = 10;
    private static final int REQ_CODE_LOAD_MORE = 11;

    /**
     * 1-based page last requested: loadMore raises it before sending, a failure lowers it again,
     * and refresh resets it to 1.
     */
    private int mPageIndex = 1;
    private List<MyDocumentBean> datalist; // 数据集合
    private TextView mTextView;
    private String mGwType;
    private String mType;
    private String mProcessKey;
    private String mUrl;

    /**
     * When true, requests go to the closed-document list URL instead of the open one.
     */
    private boolean mCheckOver;

    /**
     * True for every processKey except "document_receive"; it is passed to the adapter and, when
     * false, makes responses drop "document_post" rows.
     */
    private boolean isStatus = false;

    /**
     * Set by the touch listener on ACTION_UP and consumed by the next scroll-state change, which
     * resets it.
     */
    private boolean shouldLoadMore = false;
    private float startY = 0; //触摸事件发生时Y轴的位置
    /**
     * True while the last page came back with a full 20 rows, meaning another page may exist.
     */
    private boolean hasMoreData = true;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // showHeader defaults to true and the title defaults to an empty string when the keys
            // are absent.
            showHeader = bundle.getBoolean("showHeader", true);
            tText = bundle.getString("tText", "");

            mGwType = bundle.getString("gwType");
            mType = bundle.getString("type");
            mProcessKey = bundle.getString("processKey");
            mUrl = bundle.getString("url");

            mCheckOver = bundle.getBoolean("checkOver",false);

            // isStatus is read when the adapter is built in initContent and again each time rows
            // arrive.
            if(!mProcessKey.equals("document_receive")){
                isStatus = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAddToCurrentFragment(false);
        setSwipeBackEnable(false);
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_document_list, null);
    }

    @Override
    public void findViews() {
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.can_content_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refreash_layout);
        // Empty-state text, shown when the first page yields no rows.
        mTextView = (TextView) contentView.findViewById(R.id.tv_no_data);
    }

    @Override
    public void initHeader() {
        if (showHeader) {
            header.setVisibility(View.VISIBLE);
            header.setTitle(tText);
        } else header.setVisibility(View.GONE);
    }

    @Override
    public void initContent() {
        // Vertical divider 0.5dp thick in the common divider colour, inset 6dp on both sides.
        RecycleViewDivider divider = new RecycleViewDivider(mContext,LinearLayoutManager.VERTICAL,DensityUtil.dip2px(0.5f),
                ContextCompat.getColor(mContext, R.color.common_divider_color));
        int margin = DensityUtil.dip2px(6f);
        divider.setMargin(margin,margin);
        mRecyclerView.addItemDecoration(divider);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);

        // datalist is handed to the adapter, then changed in place by refresh and showData, each
        // change followed by an adapter notify call.
        datalist = new ArrayList<>();
        mDocumentAdapter = new DocumentAdapter(mContext,datalist,isStatus);

        mDocumentAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {

                // The click position indexes datalist directly.
                MyDocumentBean documentBean = datalist.get(position);

                // gwType "0" opens the send detail with the row under "sendInfo", "1" opens the
                // receive detail under "receiveInfo", and any other value does nothing.
                if(mGwType.equals("0")){
                    Fragment fg = new SendDocumentDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("sendInfo",documentBean);
                    fg.setArguments(bundle);
                    replaceChildContainer(fg,true);
                }else if(mGwType.equals("1")){
                    Fragment fg = new ReceiveDocumentDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("receiveInfo",documentBean);
                    fg.setArguments(bundle);
                    replaceChildContainer(fg,true);
                }



            }
        });

        mRecyclerView.setAdapter(mDocumentAdapter);

        // Loads page 1 as soon as the list exists and shows the refresh spinner.
        refresh();

    }

    @Override
    public void setListener() {

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records where the gesture starts and, on release, flags a load-more only for
                // upward movement; e.g. down at y=800 and up at y=500 gives -300 < 0, so
                // shouldLoadMore becomes true.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 向上滑动时才加载更多
                        if (event.getY() - startY < 0) {
                            shouldLoadMore = true;
                        } else {
                            shouldLoadMore = false;
                        }
                        startY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // startY is 0 after the previous ACTION_UP reset it, so if no ACTION_DOWN
                        // arrived, the first move position is used as the start.
                        if (startY <= 0) {
                            startY = event.getY();
                        }
                        break;
                }
                // Returning false leaves the event to RecyclerView, so scrolling still works.
                return false;
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView list, int newState) {
                // After an upward gesture, the first state change checks once whether the last
                // item is fully visible; e.g. with 20 items, lastVisible 19 >= 19 triggers
                // loadMore when hasMoreData is true, otherwise the no-more toast.
                if (shouldLoadMore) {
                    RecyclerView.LayoutManager manager = list.getLayoutManager();
                    int sum = manager.getChildCount();

                    int count = manager.getItemCount();

                    int lastVisible = ((LinearLayoutManager)manager).findLastCompletelyVisibleItemPosition();
                    // sum > 0 guards the empty list: there count - 1 is -1 and
                    // findLastCompletelyVisibleItemPosition returns -1, which would otherwise pass
                    // the >= test.
                    if ((sum > 0) && (lastVisible >= count - 1)) {
                        if (hasMoreData) {
                            ToastShow.toastShort("加载更多");
                            loadMore();
                        } else ToastShow.toastShort(R.string.datanfo_nomore);
                    }
                    // Cleared so further state changes from the same fling do not request another
                    // page.
                    shouldLoadMore = false;
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing until initContent has created datalist; otherwise it empties the list, hides
     * the empty text, and requests page 1 with the spinner showing.
     */
    private void refresh(){
        if (datalist != null) {
            datalist.clear();
            mDocumentAdapter.notifyDataSetChanged();
            mTextView.setVisibility(View.GONE);
            mPageIndex = 1;
            getDocumentData(mPageIndex);
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    private void loadMore(){
        // Pre-increment so the request asks for the next page and mPageIndex already names it;
        // doThingsByJsonFail undoes it on failure.
        getDocumentData(++mPageIndex);
    }

    private void getDocumentData(int pageNo){

        // A new loader per request, with this fragment receiving its callbacks.
        JsonLoader mJsonLoader = new JsonLoader(mContext, this);

        RequestVo requestVo = new RequestVo();
        requestVo.requestDataMap = new HashMap<>();

        if(mCheckOver){
            requestVo.requestUrl = Comments.MY_DOCUMENT_LIST_CLOSE;
        }else{
            requestVo.requestUrl = Comments.MY_DOCUMENT_LIST;
        }

        requestVo.requestDataMap.put("processKey",mProcessKey);
        requestVo.requestDataMap.put("gwType",mGwType);
        requestVo.requestDataMap.put("pageNo",String.valueOf(pageNo));
        // Page size is fixed at 20 and matches the rawCount >= 20 test in doThingsByJsonOk;
        // changing one means changing the other.
        requestVo.requestDataMap.put("pageSize","20");

        int reqCode ;
        // Page 1 uses the refresh code so the response stops the spinner and replaces the list;
        // later pages append.
        if (pageNo <=1){
            reqCode = REQ_CODE_REFREASH;
        }else{
            reqCode = REQ_CODE_LOAD_MORE;
        }

        mJsonLoader.load(requestVo,
                null,
                new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<MyDocumentBean>>> () {},
                JsonLoader.MethodType.MethodType_Post,
                reqCode);

    }

    @SuppressWarnings("all")
    @Override
    public void doThingsByJsonOk(Object re_dataObject, int reqcode) {
        super.doThingsByJsonOk(re_dataObject, reqcode);
        switch (reqcode) {
            // The refresh case stops the spinner and has no break, so it falls through into the
            // shared row handling below.
            case REQ_CODE_REFREASH:
                mSwipeRefreshLayout.setRefreshing(false);
            case REQ_CODE_LOAD_MORE:
                VitoJsonTemplateBean<VitoListJsonTempBean> jsonTemplateBean = (VitoJsonTemplateBean)re_dataObject;
                VitoListJsonTempBean<MyDocumentBean> beanResult = jsonTemplateBean.getData();
                // A missing data object shows the empty text on the first page; on later pages the
                // list is left as it is.
                if (beanResult == null) {
                    if (mPageIndex <= 1)
                        mTextView.setVisibility(View.VISIBLE);
                } else {
                    ArrayList<MyDocumentBean> invoiceRecrods = beanResult.getRows();
                    // Counted before filtering so hasMoreData follows the server page size; e.g.
                    // 20 rows with 5 "document_post" rows removed still sets hasMoreData to true.
                    int rawCount = invoiceRecrods == null ? 0 : invoiceRecrods.size();

                    // For the receive list (isStatus false), rows whose processKey is
                    // "document_post" are removed through the iterator while looping.
                    if(!isStatus && invoiceRecrods != null){
                        Iterator<MyDocumentBean> it = invoiceRecrods.iterator();
                        while(it.hasNext()){
                            MyDocumentBean documentBean = it.next();
                            String processKey = documentBean.getProcessKey();
                            if ("document_post".equals(processKey)) {   //去掉发文
                                it.remove();
                            }
                        }
                    }

                    if (invoiceRecrods == null) {
                        if (mPageIndex <= 1)
                            mTextView.setVisibility(View.VISIBLE);
                    } else {

                        if (rawCount >= 20) {
                            hasMoreData = true;
                        } else hasMoreData = false;

                        // The empty text is judged on the rows left after filtering, and the list
                        // is cleared before appending so a refresh replaces old rows instead of
                        // extending them.
                        if (mPageIndex <= 1) {//重新刷数据
                            if (invoiceRecrods.isEmpty()) {
                                mTextView.setVisibility(View.VISIBLE);
                            }
                            datalist.clear();
                        }
                        showData(invoiceRecrods);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        // Leaves hasMoreData true so the user can try again, and steps the page back to undo
        // loadMore's increment; page 1 never drops below 1.
        hasMoreData = true;
        if (mPageIndex > 1) mPageIndex--;
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void showData(List<MyDocumentBean> data) {
        // pos is the size before appending: a first fill notifies the whole data set, later pages
        // only the inserted range; e.g. 20 existing rows plus 15 new gives
        // notifyItemRangeInserted(20, 15).
        int pos = datalist.size();
        datalist.addAll(data);
        if (pos == 0) {
            mDocumentAdapter.notifyDataSetChanged();
        } else {
            mDocumentAdapter.notifyItemRangeInserted(pos, data.size());
        }

    }

    @Override
    public void refreashPage() {
        // An external page refresh reloads from page 1 through refresh.
        super.refreashPage();
        refresh();
    }

}
