/*
 * Shows a contact list read as JSON through JsonLoader, in a letter-indexed RecyclerView with a
 * side bar. initContent sends a GET request tagged CONTACT_LIST. JsonLoader then calls
 * onJsonDataGetSuccess with the parsed bean and that tag, and there the adapter is built from the
 * rows and the side bar gets the distinct sort letters. Tapping a row only shows the person's name
 * in a toast.
 */
package com.ralbelio.cloudoa.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.RecycleAdapters.MyFriendsAdapter;
import com.ralbelio.cloudoa.data.ContactPersonBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;
import java.util.Collections;

import me.zhouzhuo.zzletterssidebar.ZzLetterSideBar;
import me.zhouzhuo.zzletterssidebar.adapter.BaseSortRecyclerViewAdapter;
import me.zhouzhuo.zzletterssidebar.interf.OnLetterTouchListener;
import me.zhouzhuo.zzletterssidebar.widget.ZzRecyclerView;

import org.codehaus.jackson.type.TypeReference;

public class MyFriendsFragment extends BaseFragment {
    /**
     * Request code passed to JsonLoader and matched in onJsonDataGetSuccess to route the parsed
     * result.
     */
    private static final int CONTACT_LIST = 0;
    private ZzRecyclerView mContactRecyclerView;
    private ZzLetterSideBar mLetterSideBar;
    private TextView mRvDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_my_friends, null);
    }

    @Override
    public void findViews() {
        mContactRecyclerView = (ZzRecyclerView) contentView.findViewById(R.id.rv);
        mRvDialog = (TextView) contentView.findViewById(R.id.tv_dialog);
        mLetterSideBar = (ZzLetterSideBar) contentView.findViewById(R.id.sidebar);

    }

    @Override
    public void initHeader() {
        header.setTitle(R.string.my_friends);
    }

    @Override
    public void initContent() {
        // The fragment itself is the callback target, so results come back through
        // onJsonDataGetSuccess and onJsonDataGetFailed.
        JsonLoader jsonLoader = new JsonLoader(getActivity(), this);
        RequestVo rv = new RequestVo();
        // The request URL is a local data path that FileUtils resolves for Comments.CONTACT_DATA,
        // not a network address.
        rv.requestUrl = FileUtils.getDataPathDefaultAssets(getActivity(), Comments.CONTACT_DATA);//从assets读取json文件;
        // The anonymous TypeReference subclass keeps the generic type at runtime, so the parser
        // produces VitoListJsonTempBean<ContactPersonBean>, which is the type the success handler
        // casts to.
        jsonLoader.load(rv, null, new TypeReference<VitoListJsonTempBean<ContactPersonBean>>() {

        }, JsonLoader.MethodType.MethodType_Get, CONTACT_LIST);

    }

    @Override
    public void setListener() {

    }

    @Override
    @SuppressWarnings("unchecked")
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        switch (reqcode) {
            case CONTACT_LIST:
                // This unchecked cast is valid only because the CONTACT_LIST request was made with
                // the matching TypeReference.
                VitoListJsonTempBean<ContactPersonBean> tempBean = (VitoListJsonTempBean<ContactPersonBean>) re_data;
                // With a total of 0, no adapter is set and the side bar is not configured, so the
                // list stays blank.
                if (tempBean.getTotal() != 0) {
                    MyFriendsAdapter contactPersonAdapter = new MyFriendsAdapter(getActivity(), tempBean.getRows());
                    mContactRecyclerView.setAdapter(contactPersonAdapter);
                    contactPersonAdapter.setRecyclerViewClickListener(new BaseSortRecyclerViewAdapter.OnRecyclerViewClickListener() {
                        @Override
                        public void onClick(View itemView, int pos) {
                            // This relies on MyFriendsAdapter storing each row's ContactPersonBean
                            // as the item view's tag.
                            ContactPersonBean personBean = (ContactPersonBean) itemView.getTag();

                            ToastShow.toastShort(personBean.getUserName());
                        }
                    });
                    // Collects each sort letter once, in order of first appearance; for example,
                    // rows lettered B, A, B give [B, A].
                    ArrayList<String> sortLetterList = new ArrayList<>();
                    for (ContactPersonBean contactPerson : tempBean.getRows()) {
                        if (!sortLetterList.contains(contactPerson.getSortLetters())) {
                            sortLetterList.add(contactPerson.getSortLetters());
                        }
                    }
                    // Uses natural String order, so [B, A] becomes [A, B], and "#" sorts before
                    // the letters because its character code is lower.
                    Collections.sort(sortLetterList);//对字母列表进行升序排列
                    mLetterSideBar.setShowString(sortLetterList.toArray(new String[0]));
                    // The library does the scrolling and shows the letter in mRvDialog, so both
                    // listener callbacks are left empty.
                    mLetterSideBar.setLetterTouchListener(mContactRecyclerView, contactPersonAdapter, mRvDialog, new OnLetterTouchListener() {
                        @Override
                        public void onLetterTouch(String letter, int position) {
                        }

                        @Override
                        public void onActionUp() {
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        // Failures are passed straight to the base class's handling.
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


}
