/*
 * Shows one mail folder as a paged list, chosen by the "folder_type" argument, with
 * pull-to-refresh, load-more and a multi-select edit mode for batch deletion. Refresh and
 * load-more post a delayed getData call through mJsonLoader, and the reply comes back to
 * doThingsByJsonOk tagged with its request code. That method either passes the rows to addViews,
 * which builds or extends the adapter, or, after a delete, leaves edit mode and refreshes.
 * mPageIndex counts pages that returned rows and is reset by refresh, so each request asks for
 * page mPageIndex + 1. Edit mode flags every item, shows the header confirm icon and blocks
 * refresh and load-more until it ends.
 */
package com.ralbelio.cloudoa.fragments.email;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.jsonbean.VitoListJsonTempBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.ui.fragments.FragmentFactory;
import com.ralbelio.base.ui.viewholder.VitoSpaceItemDecoration;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.utils.Util;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.adapter.RecycleAdapters.EmailListAdapter;
import com.ralbelio.cloudoa.data.email.EmailListItemBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class EmailListFragments extends BaseFragment implements CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
    protected RecyclerView mRecyclerView;
    protected EditText mSearchInput;
    protected CheckBox mAllCheckBox;
    protected TextView tv_statement;
    protected CanRefreshLayout mRefreshLayout;
    EmailListAdapter mEmailListAdapter;
    int mFolderType;
    JsonLoader mJsonLoader;


    /**
     * Select-all handler: it darkens the delete label when checked, then copies the checked state
     * onto every loaded item and redraws. The adapter callback in addViews detaches this listener
     * before it sets the box, so a partial selection does not clear or fill every item.
     */
    CheckBox.OnCheckedChangeListener mCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked)
                tv_statement.setTextColor(getResources().getColor(R.color.black));
            else
                tv_statement.setTextColor(getResources().getColor(R.color.darkGrey));
            // Before the first page arrives there is no adapter, so only the label colour changes.
            if (mEmailListAdapter != null) {
                for (EmailListItemBean temp : mEmailListAdapter.getData()) {
                    temp.setIseditChecked(isChecked);
                }
                mEmailListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MobclickAgent.onEvent(mContext, "shoujianxiang");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_email_list, null);
    }

    @Override
    public void findViews() {
        mSearchInput = (EditText) contentView.findViewById(R.id.et_search);
        mRefreshLayout = (CanRefreshLayout) contentView.findViewById(R.id.refresh);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.can_content_view);
        mAllCheckBox = (CheckBox) contentView.findViewById(R.id.cb_all);
        tv_statement = (TextView) contentView.findViewById(R.id.tv_statement);
    }

    @Override
    public void initHeader() {
        // The title is set only when a "tText" argument is present.
        if (getArguments().getString("tText") != null)
            header.setTitle(getArguments().getString("tText"));
        // The confirm icon stays hidden until changeEditStatus(true) shows it; tapping it ends
        // edit mode through rightMenuClick.
        header.mRightImage.setImageResource(R.drawable.action_ok);
        header.mRightImage.setVisibility(View.INVISIBLE);
        header.mRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightMenuClick();
            }
        });
    }

    @Override
    public void initContent() {
        // The argument must be a numeric string; null or non-numeric text throws
        // NumberFormatException. The value is later used as a 1-based index into REQUEST_URLS.
        mFolderType = Integer.valueOf(getArguments().getString("folder_type"));// 1收件箱;2:已发送、3草稿箱
        mJsonLoader = new JsonLoader(getActivity(), this);
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mAllCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
        // With no email on the login data, the registration fragment replaces this list.
        checkEmailAddress();
    }

    @Override
    public void setListener() {
        // The statement label acts as the delete button, and tapping the search field opens a
        // separate search fragment instead of filtering here.
        contentView.findViewById(R.id.tv_statement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });
        contentView.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClick();
            }
        });
        contentView.findViewById(R.id.et_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClick();
            }
        });
        contentView.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClick();
            }
        });
    }

    void checkEmailAddress() {
        if (LoginResult.getInstance().getLoginData().getEmail() == null)
            replaceChildContainer(RegisterEmailFragments.class, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the first page, so returning from a detail, edit or search
        // screen shows fresh data.
        mRefreshLayout.autoRefresh();
    }

    /**
     * Number of pages that have returned at least one row since the last refresh; 0 means the list
     * is empty or about to be cleared.
     */
    int mPageIndex = 0;
    boolean mIsEditState = false;
    private static int EMAIL_LIST_TYPE_INBOX = 0;
    private static int EMAIL_LIST_TYPE_OUTBOX = 1;
    private static int EMAIL_LIST_TYPE_DRAFTBOX = 2;

    /**
     * Request codes that doThingsByJsonOk and doThingsByJsonFail use to tell replies apart.
     */
    private static final int DELEMAILS = 1;
    private static final int REFREASH = 2;
    private static final int LOAD_MORE = 3;
    /**
     * Indexed by mFolderType - 1: folder type 1 picks the first URL and 3 the third; any value
     * outside 1..3 throws ArrayIndexOutOfBoundsException.
     */
    String[] REQUEST_URLS = {Comments.GET_EMAIL_INBOX_URL, Comments.GET_EMAIL_SENDBOX_URL, Comments.GET_EMAIL_DRAFTBOX_URL};

    /**
     * Posts pageNo and pageSize as strings. The reply is parsed as a template bean wrapping a list
     * bean of EmailListItemBean and delivered asynchronously with reqcode.
     */
    void getData(int in_page, int in_size, int reqcode) {
        RequestVo rv = new RequestVo();
        rv.requestUrl = REQUEST_URLS[mFolderType - 1];
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("pageNo", String.valueOf(in_page));
        rv.requestDataMap.put("pageSize", String.valueOf(in_size));
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean<EmailListItemBean>>>() {
                }
                , JsonLoader.MethodType.MethodType_Post, reqcode);
    }

    private void addViews(ArrayList<EmailListItemBean> in_data) {
        // Only a non-empty batch advances the page counter, so an empty page is not counted and
        // load-more asks for the same page again.
        if (in_data.size() > 0)
            ++mPageIndex;
        for (int i = 0; i < in_data.size(); i++) {
            // New rows take the current edit flag so they draw the same as rows already shown.
            in_data.get(i).setEdit(mIsEditState);
        }
        // The adapter, layout manager and 0.5dp divider are set up once. Later batches are
        // appended, so the divider decoration is not added a second time.
        if (mEmailListAdapter == null) {
            mEmailListAdapter = new EmailListAdapter(in_data, getActivity(), mItemClick, mFolderType);
            mEmailListAdapter.setEmailListAdapterNotifySelectChanged(new EmailListAdapter.EmailListAdapterNotifySelectChanged() {
                @Override
                public void EmailListAdapterNotifySelectChanged() {
                    // The listener is removed while the box is set so mCheckedChangeListener does
                    // not rewrite every item's selection. The box is checked only when all rows
                    // are selected: with 10 rows, 10 selected checks it and 9 unchecks it.
                    mAllCheckBox.setOnCheckedChangeListener(null);
                    if (mEmailListAdapter.getHasCheckedItemCount() != 0)
                        tv_statement.setTextColor(getResources().getColor(R.color.black));
                    else
                        tv_statement.setTextColor(getResources().getColor(R.color.darkGrey));
                    if (mEmailListAdapter.getItemCount() == mEmailListAdapter.getHasCheckedItemCount())
                        mAllCheckBox.setChecked(true);
                    else
                        mAllCheckBox.setChecked(false);
                    mAllCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);
                }
            });
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new VitoSpaceItemDecoration(R.color.content_cutoff_color,
                    Util.dpToPx(getResources(), 0.5F)));
            mRecyclerView.setAdapter(mEmailListAdapter);
        } else {
            mEmailListAdapter.addData(in_data);
            mEmailListAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void doThingsByJsonOk(Object re_data, int reqcode) {
        super.doThingsByJsonOk(re_data, reqcode);
        hideWaitDialog();
        // Both indicators are stopped on every reply, whichever action started it.
        mRefreshLayout.refreshComplete();//刷新结束
        mRefreshLayout.loadMoreComplete();//加载更多
        // A reply with a nonzero code changes no data; only the empty-state views below are
        // updated.
        if (((VitoJsonTemplateBean) re_data).getCode() == 0) {
            if (reqcode == REFREASH || reqcode == LOAD_MORE) {
                // With mPageIndex still 0, this is the first page since a refresh, so any rows
                // left from before are dropped before the new ones are appended.
                if (mEmailListAdapter != null && mPageIndex == 0) {
                    mEmailListAdapter.clearData();
                    mEmailListAdapter.notifyDataSetChanged();
                }
                ArrayList<EmailListItemBean> data = ((VitoListJsonTempBean<EmailListItemBean>) ((VitoJsonTemplateBean) re_data).getData()).getRows();
                // An early return here skips the empty-state update at the end of this method.
                if (reqcode == REFREASH && data == null) {
                    ToastShow.toastShort(R.string.search_no_data);
                    return;
                }
                if (reqcode == LOAD_MORE && data == null) {
                    ToastShow.toastShort(R.string.datanfo_nomore);
                    return;
                }
                if (data != null && data.size() > 0) {
                    addViews(data);
                }
            } else if (reqcode == DELEMAILS) {
                ToastShow.toastShort(R.string.email_delete_tip);
                changeEditStatus(false);
                mRefreshLayout.autoRefresh();
            }
        }
        // With no adapter or no rows, the empty message is shown and the search bar is hidden.
        if (mEmailListAdapter != null && mEmailListAdapter.getData().size() > 0) {
            ViewFindUtils.find(rootView, R.id.tv_no_attachment).setVisibility(View.GONE);
            ViewFindUtils.find(rootView, R.id.rl_search).setVisibility(View.VISIBLE);

        } else {
            ViewFindUtils.find(rootView, R.id.tv_no_attachment).setVisibility(View.VISIBLE);
            ViewFindUtils.find(rootView, R.id.rl_search).setVisibility(View.GONE);
        }
    }

    @Override
    public void doThingsByJsonFail(int re_code, String re_info, int reqcode) {
        super.doThingsByJsonFail(re_code, re_info, reqcode);
        mRefreshLayout.refreshComplete();//刷新结束
        mRefreshLayout.loadMoreComplete();//加载更多
    }

    ////////////////////////////////刷新，加载更多
    @Override
    public void onLoadMore() {
        // After a one-second delay, the next page of 10 is requested: after two non-empty pages,
        // mPageIndex is 2 and page 3 is fetched.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData(mPageIndex + 1, 10, LOAD_MORE);
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        // After a one-second delay, the counter is reset and the list is cleared before page 1 of
        // 10 is requested, so the reply starts from an empty adapter.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageIndex = 0;
                if (mEmailListAdapter != null) {
                    mEmailListAdapter.clearData();
                    mEmailListAdapter.notifyDataSetChanged();
                }
                getData(mPageIndex + 1, 10, REFREASH);
            }
        }, 1000);
    }

    /**
     * The clicked view's tag is read as an Integer position into the adapter. Folder type 3 opens
     * the editor and every other type opens the viewer, each given the item's number as "email_id"
     * and the folder type as an int.
     */
    View.OnClickListener mItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EmailListItemBean temp = mEmailListAdapter.getItem((Integer) v.getTag());
            Fragment fg = FragmentFactory.getInstance().createFragment(mFolderType == 3 ? EmailEditFragment.class : EmailShowFragment.class);
            Bundle bun = new Bundle();
            bun.putLong("email_id", temp.getNumber());
            bun.putInt("folder_type", mFolderType);
            fg.setArguments(bun);
            replaceChildContainer(fg, true);
        }
    };


    /**
     * Only enters edit mode; leaving is done by the header confirm icon, a delete or an empty
     * selection.
     */
    private void onEditClick() {
        if (!mIsEditState) {
            changeEditStatus(true);
        }
    }

    /**
     * Here the folder type is passed as an int, whereas this fragment reads its own folder type as
     * a string argument.
     */
    private void onSearchClick() {
        Fragment fg = FragmentFactory.getInstance().createFragment(EmailSearchFragments.class);
        Bundle bun = new Bundle();
        bun.putString("tText", getArguments().getString("tText"));
        bun.putInt("folder_type", mFolderType);// 1收件箱;2:已发送、3草稿箱
        fg.setArguments(bun);
        replaceChildContainer(fg, true);
    }

    private void onDeleteClick() {
        // With nothing selected, the user is told so and edit mode ends without a dialog.
        if (mEmailListAdapter == null || !mEmailListAdapter.isHasCheckedItem()) {
            ToastShow.toastShort(R.string.email_no_delete);
            changeEditStatus(false);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Folder type 3 gets its own confirmation text; the positive button starts the delete
        // request.
        builder.setMessage(mFolderType == 3 ? R.string.emaildraft_delete_request : R.string.email_delete_request);
        builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delEmails();
                dialog.dismiss();
            }
        });
        builder.setNegativeTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_light));
        builder.setPositiveTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        builder.create().show();
    }


    /**
     * Deletion uses all items whose edit-check flag is set, not just the visible ones.
     */
    void delEmails() {
        if (mEmailListAdapter == null || mEmailListAdapter.getItemCount() == 0) {
            changeEditStatus(false);
            return;
        }
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.DELETE_EMAIL_BATCH_URL;
        String values = null;
        // The selected item numbers are joined with commas: checked items 12, 15 and 20 give
        // "12,15,20".
        for (EmailListItemBean tempbean : mEmailListAdapter.getData()) {
            if (tempbean.iseditChecked()) {
                if (values != null)
                    values += "," + tempbean.getNumber();
                else values = String.valueOf(tempbean.getNumber());
            }
        }
        // If no item is selected, edit mode ends and no request is sent.
        if (values == null || values.length() == 0) {
            changeEditStatus(false);
            return;
        }
        // doThingsByJsonOk hides this wait dialog.
        showWaitDialog();
        rv.requestDataMap = new HashMap<>();
        rv.requestDataMap.put("numbers", values);
        rv.requestDataMap.put("folderType", String.valueOf(mFolderType));
        mJsonLoader.load(rv, null, new TypeReference<VitoJsonTemplateBean<VitoListJsonTempBean>>() {
        }, JsonLoader.MethodType.MethodType_Post, DELEMAILS);
    }

    private void rightMenuClick() {
        // Does nothing outside edit mode.
        if (mIsEditState)
            changeEditStatus(false);
    }

    ////////////////////编辑
    void changeEditStatus(boolean in_isedit) {
        // Without an adapter, only a toast appears and the edit state stays as it was.
        if (mEmailListAdapter == null) {
            ToastShow.toastShow("暂无可选对象", 1);
            return;
        }
        mIsEditState = in_isedit;
        editInOutAni(mIsEditState);
        // Every item gets the new edit flag and loses its selection, so entering or leaving edit
        // mode always starts with nothing selected.
        for (int i = 0; i < mEmailListAdapter.getItemCount(); i++) {
            mEmailListAdapter.getItem(i).setEdit(mIsEditState);
            mEmailListAdapter.getItem(i).setIseditChecked(false);
        }
        mEmailListAdapter.notifyDataSetChanged();
        header.mRightImage.setVisibility(mIsEditState ? View.VISIBLE : View.INVISIBLE);
        // Refresh and load-more are disabled while editing, so the list cannot be reloaded while
        // rows are selected.
        mRefreshLayout.setRefreshEnabled(!mIsEditState);

        mRefreshLayout.setLoadMoreEnabled(!mIsEditState);

    }

    /**
     * Animates the edit bar ll_edit and the search bar rl_search in opposite directions. Both are
     * made visible when their animation starts, and only the view that is leaving is set GONE when
     * it ends. With is_in true, ll_edit slides in and stays, while rl_search animates out and is
     * then hidden.
     */
    void editInOutAni(final boolean is_in) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                is_in ? R.anim.email_del_in : R.anim.email_del_out);
        ViewFindUtils.find(rootView, R.id.ll_edit).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                ViewFindUtils.find(rootView, R.id.ll_edit).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (!is_in)
                    ViewFindUtils.find(rootView, R.id.ll_edit).setVisibility(View.GONE);
            }
        });
        Animation animation_top = AnimationUtils.loadAnimation(getActivity(),
                is_in ? R.anim.email_edit_out : R.anim.email_edit_in);
        ViewFindUtils.find(rootView, R.id.rl_search).startAnimation(animation_top);
        animation_top.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                ViewFindUtils.find(rootView, R.id.rl_search).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (is_in)
                    ViewFindUtils.find(rootView, R.id.rl_search).setVisibility(View.GONE);
            }
        });
    }
}
