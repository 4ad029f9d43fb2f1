/*
 * Lists pending friend requests from the Tencent IM SDK's friendship extension and lets the user
 * accept one. getFriendshipMessage fetches the pending items into the lists field, which the
 * adapter reads directly. Accepting sends an AgreeAndAdd response, and on success it fetches the
 * list again. On back press, the add time of the first item is reported to the SDK through
 * pendencyReport.
 */
package com.ralbelio.cloudoa.fragments;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMFriendAddResponse;
import com.tencent.imsdk.ext.sns.TIMFriendFutureItem;
import com.tencent.imsdk.ext.sns.TIMFriendFutureMeta;
import com.tencent.imsdk.ext.sns.TIMFriendResponseType;
import com.tencent.imsdk.ext.sns.TIMFriendResult;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;
import com.tencent.imsdk.ext.sns.TIMGetFriendFutureListSucc;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.NewFriendsAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsFragment extends BaseFragment {

    private ListView lv_futureMsg;
    /**
     * The adapter is built over this same list, so it is cleared and refilled in place, never
     * replaced.
     */
    private ArrayList<TIMFriendFutureItem> lists = new ArrayList<>();
    private static final String TAG = NewFriendsFragment.class.getSimpleName();
    private NewFriendsAdapter mAdapter;

    @Override
    public View getContentView() {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.fg_new_friends, null);
        return convertView;
    }

    @Override
    public void findViews() {
        lv_futureMsg = (ListView) contentView.findViewById(R.id.lv_futureMsg);

    }

    @Override
    public void initHeader() {
        header.setTitle("新朋友");
    }

    @Override
    public void initContent() {
        mAdapter = new NewFriendsAdapter(mContext, lists);
        lv_futureMsg.setAdapter(mAdapter);
        mAdapter.setmOnClickListener(new NewFriendsAdapter.OnClickListener() {
            @Override
            public void setReciveClick(String identifier) {
                // The identifier passed in from the adapter's row is what the response is keyed
                // on.
                TIMFriendAddResponse response = new TIMFriendAddResponse(identifier);
                response.setType(TIMFriendResponseType.AgreeAndAdd);
                TIMFriendshipManagerExt.getInstance().addFriendResponse(response, new TIMValueCallBack<TIMFriendResult>() {
                    @Override
                    public void onError(int i, String s) {
                        // Errors are only logged, and the list stays as it is.
                        Log.e("friendreq========", i + "-------------" + s);
                    }

                    @Override
                    public void onSuccess(TIMFriendResult timFriendResult) {
                        // A successful response triggers a fresh fetch, so the list shows the
                        // state after the response.
                        Log.e("friendreq========", timFriendResult.getStatus().toString());
                        // 再执行刷新操作
                        getFriendshipMessage();
                    }
                });
            }
        });
        // This is the first fetch; the adapter shows nothing until it returns.
        getFriendshipMessage();
    }

    public void getFriendshipMessage() {
        TIMFriendFutureMeta meta = new TIMFriendFutureMeta();
        // 请求的未决类型标志位
        long pendencyType = 0;
        // OR-ing 1, 8 and 2 gives 11, the same value as the mask on the next line.
        pendencyType |= (1L | 8L | 2L);
        long pendencyTypeMask = 11L;
        // A null argument and an empty meta are passed. The callbacks arrive asynchronously, and
        // only the success callback changes the list.
        TIMFriendshipManagerExt.getInstance().getFutureFriends(pendencyType, pendencyTypeMask, null, meta, new TIMValueCallBack<TIMGetFriendFutureListSucc>() {
            @Override
            public void onError(int arg0, String arg1) {
                Log.e(TAG, "onError code" + arg0 + " msg " + arg1);
            }

            @Override
            public void onSuccess(TIMGetFriendFutureListSucc arg0) {
                List<TIMFriendFutureItem> items = arg0.getItems();
                // A null item list keeps the old rows, while a non-null empty list clears them.
                if (items != null) {
                    lists.clear();
                    lists.addAll(items);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public boolean onBackPressed() {
        if (lists != null && lists.size() != 0) {
            // Only the add time of the first item in the list is reported.
            long addTime = lists.get(0).getAddTime();
            TIMFriendshipManagerExt.getInstance().pendencyReport(addTime, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "===========" + i + "--------------" + s);
                }

                @Override
                public void onSuccess() {
                    Log.e(TAG, "===========onSuccess--------------");
                }
            });
        }
        // The report runs through its callback without holding up the back press, and false is
        // returned either way.
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
