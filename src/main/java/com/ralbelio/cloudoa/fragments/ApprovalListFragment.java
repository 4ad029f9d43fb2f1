/*
 * Shows a paged approval list, filtered by the "status" argument, with pull-to-refresh and
 * load-more. mPageIndex is a zero-based counter, and each request asks for page mPageIndex + 1
 * with ten rows. A refresh resets the counter and replaces the data; a load-more advances it and
 * appends. Responses go through initView, which branches on the request code. Server errors and
 * transport failures both step the counter back after a failed load-more and stop both indicators.
 */
package com.ralbelio.cloudoa.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.RecycleAdapters.MyApprovalAdapter;
import com.ralbelio.cloudoa.data.ApprovalBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.codehaus.jackson.type.TypeReference;

public class ApprovalListFragment extends BaseFragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {

  private static final int READNOTICE = 0;
  private static final int INIT_LIST = 1;
  /**
   * Request codes passed to getData and matched in initView; only REFREASH and LOAD_MORE have
   * branches there.
   */
  private static final int REFREASH = 2;
  private static final int LOAD_MORE = 3;
  RecyclerView mRecyclerView;
  ArrayList<ApprovalBean> mData = new ArrayList<>();

  JsonLoader mJsonLoader;

  TextView tv_empty;
  CanRefreshLayout refresh;

  @Override public boolean onBackPressed() {
    return false;
  }

  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  String mType;


  @Override public View getContentView() {
    return LayoutInflater.from(mContext).inflate(R.layout.fg_notice_list, null);
  }

  String isRread;

  @Override public void findViews() {
    mRecyclerView = (RecyclerView) contentView.findViewById(R.id.can_content_view);
    refresh = (CanRefreshLayout) contentView.findViewById(R.id.refresh);
    tv_empty = (TextView) contentView.findViewById(R.id.tv_empty);
  }

  @Override public void initHeader() {
    header.setVisibility(View.GONE);
  }

  @Override public void initContent() {
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecyclerView.addItemDecoration(new SpaceItemDecoration(15));
    mJsonLoader = new JsonLoader(getActivity(), this);
    // Starts a refresh as soon as the content is built; onResume asks for another each time the
    // fragment resumes.
    refresh.autoRefresh();
    refresh.setOnLoadMoreListener(this);
    refresh.setOnRefreshListener(this);
  }

  @Override public void setListener() {

  }

  MyApprovalAdapter adapter;

  @Override public void onResume() {
    super.onResume();
    // refresh and adapter can still be unassigned here, hence the null checks.
    if (refresh != null) {
      refresh.autoRefresh();
    }
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * After a refresh it is 0, which requests page 1. The first load-more makes it 1 and asks for
   * page 2; the next makes it 2 and asks for page 3.
   */
  int mPageIndex = 0;

  @Override public void onLoadMore() {
    // Advanced before the request is sent; rolled back on a failed page but not on an empty one.
    mPageIndex++;
    // The runnable reads mPageIndex when it runs, not when it is posted.
    refresh.post(new Runnable() {
      @Override public void run() {
        getData(mPageIndex + 1, 10, LOAD_MORE);
      }
    });
  }

  @Override public void onRefresh() {
    refresh.post(new Runnable() {
      @Override public void run() {
        // The reset happens inside the posted runnable. The adapter is emptied before page 1 is
        // requested, so stale rows vanish even if the reply is empty.
        mPageIndex = 0;
        Log.i("ch", "adapter.........");
        if (adapter != null) {
          adapter.clearData();
          adapter.notifyDataSetChanged();
        }
        getData(mPageIndex + 1, 10, REFREASH);
      }
    });
  }

  /**
   * 按审批状态分页获取审批列表
   */
  void getData(int in_page, int in_size, int reqcode) {
    RequestVo rv = new RequestVo();
    rv.requestUrl = Comments.APPROVAL_MEETING_PATH;
    rv.requestDataMap = new HashMap<>();
    rv.requestDataMap.put("pageNo", String.valueOf(in_page));
    rv.requestDataMap.put("pageSize", String.valueOf(in_size));
    // Requires the fragment's arguments to be set and to hold a "status" entry; that value becomes
    // the checkStatus filter.
    rv.requestDataMap.put("checkStatus", getArguments().getString("status"));
    mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<ApprovalBean>>>() {
    }, JsonLoader.MethodType.MethodType_Post, reqcode);
  }

  @Override public void doThingsByJsonOk(Object re_data, int reqcode) {
    super.doThingsByJsonOk(re_data, reqcode);
    initView(re_data, reqcode);
  }

  private void initView(final Object re_data, int reqcode) {
    VitoJsonTemplateBean in_data = (VitoJsonTemplateBean) re_data;
    // Rows are handled only while the fragment is attached and the server code is 0. Any other
    // case goes to the error branch below.
    if (isAdded() && in_data.getCode() == 0) {
      switch (reqcode) {
        case REFREASH:
          final VitoListJsonTempBean<ApprovalBean> data =
              (VitoListJsonTempBean<ApprovalBean>) in_data.getData();
          refresh.refreshComplete();
          // An empty first page shows the empty-state text. The adapter cleared in onRefresh stays
          // attached, still empty.
          if (data == null || data.getRows() == null || data.getRows().size() == 0) {
            tv_empty.setVisibility(View.VISIBLE);
          } else {
            tv_empty.setVisibility(View.GONE);
            // Every non-empty refresh builds a new adapter around the returned row list, replacing
            // the previous one.
            mData = data.getRows();
            adapter = new MyApprovalAdapter(mData, getContext(), null);
            adapter.setData(mData);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setItemAnimator(new SlideInUpAnimator(new OvershootInterpolator(1f)));
            // Whenever the adapter invokes this listener, the list reloads from page 1.
            adapter.setApprovalListener(new MyApprovalAdapter.ApprovalListener() {
              @Override public void onListener() {
                if (refresh != null) {
                  refresh.autoRefresh();
                }
                if (adapter != null) {
                  adapter.notifyDataSetChanged();
                }
              }
            });
          }
          break;
        case LOAD_MORE:

          final VitoListJsonTempBean<ApprovalBean> data1 =
              (VitoListJsonTempBean<ApprovalBean>) in_data.getData();
          // No rows is taken as the end of the list: a short toast is shown and the load-more
          // indicator stops.
          if (data1 == null || data1.getRows() == null || data1.getRows().size() == 0) {
            ToastShow.toastShow(R.string.datanfo_nomore, Toast.LENGTH_SHORT);
            refresh.loadMoreComplete();
          } else {
            // Load-more creates the adapter if no earlier refresh returned rows.
            if (adapter == null) {
              adapter = new MyApprovalAdapter(mData, getContext(), null);
              adapter.setData(mData);
              mRecyclerView.setAdapter(adapter);
              adapter.setApprovalListener(new MyApprovalAdapter.ApprovalListener() {
                @Override public void onListener() {
                  if (refresh != null) {
                    refresh.autoRefresh();
                  }
                  if (adapter != null) {
                    adapter.notifyDataSetChanged();
                  }
                }
              });
            }
            tv_empty.setVisibility(View.GONE);
            adapter.addMoreList(data1.getRows());
            // Scrolls to the last row so the newly appended page is in view.
            mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
            refresh.loadMoreComplete();
          }
          break;
        default:

          break;
      }
    } else {
      // Undoes the advance made in onLoadMore, so the next load-more asks for the same page again.
      // The check keeps the counter from going below zero.
      if (reqcode == LOAD_MORE && mPageIndex > 0) {
        mPageIndex--;
      }
      // Shows the server's message, then stops both indicators, since either kind of request can
      // end here.
      ToastShow.toastShow(in_data.getMsg(), Toast.LENGTH_LONG);
      refresh.refreshComplete();
      refresh.loadMoreComplete();
    }
  }

  @Override public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
    super.doThingsByJsonFail(re_code, re_info, reqcode);
    // Same rollback as the server-error branch in initView, but no message is shown.
    if (reqcode == LOAD_MORE && mPageIndex > 0) {
      mPageIndex--;
    }
    // Both indicators are stopped because the failed request may have been a refresh or a
    // load-more.
    refresh.refreshComplete();
    refresh.loadMoreComplete();
  }
}
