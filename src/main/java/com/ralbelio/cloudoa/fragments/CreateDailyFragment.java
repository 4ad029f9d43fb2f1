/*
 * Builds a screen for writing a new daily log from a form template. initContent reads the tableId
 * argument and asks the server for that form's columns, and doThingsByJsonOk then adds one
 * DailyFormDetailView per column to ll_content. A four-column grid of recipients starts with one
 * entry whose userId is empty; it is drawn as an add button that opens SelectContactFragment, and
 * the picker's result returns through OnFragmentBackDataEvent. The confirm button collects each
 * form view's data and every non-empty recipient id, then posts them. Both requests share
 * mJsonLoader, and the callbacks tell them apart by request code.
 */
package com.ralbelio.cloudoa.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.utils.ContactAvatarUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.base.utils.network.jsonpaser.JsonUtils;
import com.ralbelio.base.widget.AvatarView;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.DailyTableBean;
import com.ralbelio.cloudoa.data.DailyTableData;
import com.ralbelio.cloudoa.data.MemberDataBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.DailyFormDetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class CreateDailyFragment extends BaseFragment implements BaseFragment.ICustomFragmentBackListener {

    /**
     * Holds only DailyFormDetailView children, because the confirm handler casts every child to
     * that type and any other view added here would throw ClassCastException.
     */
    private LinearLayout ll_content;
    private TextView tv_confirm;
    private RecyclerView rv_view;

    private JsonLoader mJsonLoader;
    private String tableId;//点击的表单id
    /**
     * REQUEST_RECIVER tags the contact picker's result, while the other two codes tag the two
     * network loads that come back through doThingsByJsonOk.
     */
    private static final int REQUEST_RECIVER = 0;
    private static final int REQ_CODE_FORM_DETAIL = 1;
    private static final int REQ_CODE_CREATE_DAILY = 2;
    /**
     * Refilled on each confirm tap and sent as the dailyDataModelList value of the post body.
     */
    private ArrayList<DailyTableData> dailyDataModelList = new ArrayList<>();
    public BroadcastReceiver broadcastReceiver;
    /**
     * Backs the grid adapter; entries with an empty userId act as the add-person button and are
     * skipped when receiveUserId is built.
     */
    private ArrayList<MemberDataBean> mUserList = new ArrayList<>();
    private ItemListAdapter mAdapter;

    @Override
    public View getContentView() {
        return View.inflate(mContext, R.layout.fg_create_daily, null);
    }

    @Override
    public void findViews() {
        ll_content = rootView.findViewById(R.id.ll_content);
        rv_view = rootView.findViewById(R.id.rv_view);
        tv_confirm = rootView.findViewById(R.id.tv_confirm);
    }


    @Override
    public void initHeader() {
        header.setTitle("新建日志");
    }

    @Override
    public void initContent() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            tableId = arguments.getString("tableId");
            // With no arguments or an empty tableId, the method returns before mJsonLoader and the
            // adapter exist, so the grid stays empty and a confirm tap stops at the mJsonLoader
            // null check.
            if (TextUtils.isEmpty(tableId)) {
                return;
            }
            mJsonLoader = new JsonLoader(mContext, this);
            // Starts the asynchronous load; its response arrives in doThingsByJsonOk with
            // REQ_CODE_FORM_DETAIL.
            queryFormDetail();
            MemberDataBean memberDataBean = new MemberDataBean();
            memberDataBean.setUserId("");//首位默认一个添加人员按钮
            mUserList.add(memberDataBean);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
            rv_view.setLayoutManager(gridLayoutManager);
            mAdapter = new ItemListAdapter(mContext, mUserList);
            mAdapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void itemClick(int position) {
                    // Only the placeholder entry, the one with an empty userId, reacts to a tap;
                    // tapping a chosen member does nothing.
                    List<MemberDataBean> data = mAdapter.getData();
                    MemberDataBean bean = data.get(position);
                    String userId = bean.getUserId();
                    if (TextUtils.isEmpty(userId)) {
                        //选择联系人
                        BaseFragment fg = (BaseFragment) FragmentFactory.getInstance()
                                .createFragment(SelectContactFragment.class);
                        Bundle bun = new Bundle();
                        bun.putString("selectEnabled", "true");
                        bun.putInt("selectNum", 0);
                        fg.setArguments(bun);
                        // Registers this fragment as the result target, so the picker's selection
                        // is delivered to OnFragmentBackDataEvent under REQUEST_RECIVER.
                        fg.setCustomFragmentBackListener(REQUEST_RECIVER, CreateDailyFragment.this);
                        replaceChildContainer(fg, true);
                    }
                }
            });
            rv_view.setAdapter(mAdapter);
        }
    }

    /**
     * 查询表单详情
     */
    private void queryFormDetail() {
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.QUERYFORMDETAIL;
        requestVo.requestDataMap = new HashMap<>();
        requestVo.requestDataMap.put("tableId", tableId);
        // The response type given here lets the success callback cast re_data to
        // VitoJsonTemplateBean<DailyTableBean>; the request is a GET carrying tableId in
        // requestDataMap.
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean<DailyTableBean>>() {
        }, JsonLoader.MethodType.MethodType_Get, REQ_CODE_FORM_DETAIL);
    }

    /**
     * 提交日志
     */
    private void addDaily(HashMap<String, Object> json) {
        showWaitDialog();
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = Comments.ADDMOBILEDAILY;
        // The map is serialized to a JSON string and sent as the request content, which
        // isAsJsonContent marks.
        requestVo.isAsJsonContent = true;
        requestVo.jsonParam = JsonUtils.writeValueAsString(json);
        mJsonLoader.load(requestVo, null, new TypeReference<VitoJsonTemplateBean>() {
        }, JsonLoader.MethodType.MethodType_Post, REQ_CODE_CREATE_DAILY);
    }

    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        // The wait dialog opened by either request is hidden here and again in the failure
        // callback, so it closes however the load ends.
        hideWaitDialog();
        switch (reqcode) {
            case REQ_CODE_FORM_DETAIL:
                //查询表单详情
                VitoJsonTemplateBean<DailyTableBean> bean = (VitoJsonTemplateBean<DailyTableBean>) re_data;
                DailyTableBean data = bean.getData();
                ArrayList<DailyTableBean.DailyModelCol> modelCol = data.getModelCol();
                // A null or empty column list leaves the form area blank, but data itself is used
                // without a null check.
                if (modelCol != null && modelCol.size() > 0) {
                    addView(modelCol);
                }
                break;
            case REQ_CODE_CREATE_DAILY:
                //新建日志
                VitoJsonTemplateBean vitoJsonTemplateBean = (VitoJsonTemplateBean) re_data;
                // A code of 0 closes the page; the server message is toasted in every case,
                // whether or not the code is 0.
                if (vitoJsonTemplateBean.getCode() == 0) {
                    closePage();
                }
                ToastShow.toastShort(vitoJsonTemplateBean.getMsg());
                break;
        }

    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        hideWaitDialog();
    }

    //遍历构造视图
    private void addView(ArrayList<DailyTableBean.DailyModelCol> modelCol) {
        // Views are added in the server's column order, and confirm reads them back in that same
        // order, so dailyDataModelList lines up with modelCol.
        for (int i = 0; i < modelCol.size(); i++) {
            DailyTableBean.DailyModelCol dailyModelCol = modelCol.get(i);
            DailyFormDetailView detailView = new DailyFormDetailView(mContext, dailyModelCol);
            detailView.setCurrentFragment(this);
            ll_content.addView(detailView);
        }
    }

    @Override
    public void setListener() {
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取每个控件中的数据
                dailyDataModelList.clear();
                int childCount = ll_content.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    DailyFormDetailView detailView = (DailyFormDetailView) ll_content.getChildAt(i);
                    DailyTableData tableData = detailView.getTableData();
                    // A null from any one view stops the whole submission with nothing sent;
                    // entries already added stay in the list until the next tap clears it.
                    if (tableData == null) {
                        return;
                    }
                    dailyDataModelList.add(tableData);
                }
                //获取日志接收人员
                ArrayList<String> userIds = new ArrayList<>();
                // For example, a list of [A, B, placeholder] gives userIds [A, B], while the
                // initial list holding only the placeholder gives an empty list.
                for (int i = 0; i < mUserList.size(); i++) {
                    MemberDataBean memberDataBean = mUserList.get(i);
                    if (!TextUtils.isEmpty(memberDataBean.getUserId())) {
                        userIds.add(memberDataBean.getUserId());
                    }
                }
                if (mJsonLoader == null) {
                    return;
                }
                //构造参数
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("tableId", tableId);
                hashMap.put("receiveUserId", userIds);
                hashMap.put("dailyDataModelList", dailyDataModelList);
                addDaily(hashMap);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void OnFragmentBackDataEvent(int requestCode, int resultCode, Object backData) {

        // Only an OK result with the REQUEST_RECIVER code changes the list, and a null list leaves
        // the current recipients untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_RECIVER:
                    //选择人员回调
                    ArrayList<MemberDataBean> list = (ArrayList<MemberDataBean>) backData;
                    if (list == null) {
                        return;
                    }
                    // The picked list replaces the current recipients instead of merging with
                    // them, and the placeholder is appended at the end, so after a pick the add
                    // button moves from first to last position.
                    mUserList.clear();
                    mUserList.addAll(list);
                    MemberDataBean memberDataBean = new MemberDataBean();
                    memberDataBean.setUserId("");
                    mUserList.add(memberDataBean);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Binds one grid cell: the placeholder shows the add_person drawable with the label 添加人员, and
     * a real member gets an avatar from its id, name and image, with head_other passed as the
     * drawable.
     */
    private class ItemListViewHolder extends BaseViewHolder<MemberDataBean> {
        private AvatarView avatar_view;
        private TextView tv_sub_name;

        public ItemListViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener,
                                  BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
            avatar_view = itemView.findViewById(R.id.avatar_view);
            tv_sub_name = itemView.findViewById(R.id.tv_sub_name);
        }

        @Override
        public void setData(MemberDataBean data) {
            String userId = data.getUserId();
            // Uses the same empty-userId test as the click handler and the confirm handler to
            // recognize the placeholder.
            if (TextUtils.isEmpty(userId)) {
                Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.add_person);
                ContactAvatarUtil.setAvatar(avatar_view, "", drawable,drawable);
                tv_sub_name.setText("添加人员");
            } else {
                Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.head_other);
                ContactAvatarUtil.setAvatar(avatar_view, data.getUserId(), data.getUserName(), data.getUserImg(),drawable);
                tv_sub_name.setText(data.getUserName());
            }

        }
    }

    /**
     * Constructed with mUserList; OnFragmentBackDataEvent edits that list and then calls
     * notifyDataSetChanged to redraw the grid.
     */
    private class ItemListAdapter extends BaseRecyclerViewAdapter<MemberDataBean, ItemListViewHolder> {

        public ItemListAdapter(Context context, @Nullable List<MemberDataBean> list) {
            super(context, list);
        }

        @Override
        public ItemListViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener listener, OnItemClickListener2 clickListener2) {
            // Passes parent with false, so the layout params come from the RecyclerView while
            // leaving the attaching of the view to the RecyclerView.
            return new ItemListViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.adapter_daily_user_item, parent, false), listener, clickListener2);
        }

        @Override
        public void onBindViewHolder(ItemListViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除广播
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }
}
