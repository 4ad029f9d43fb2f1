/*
 * Provides a search-and-list page with two text fields, a query button, a full list and a
 * query-result list, leaving adapter creation and the actual search to subclasses. Typing in a
 * field makes it the active source (edMode) and highlights it. The button passes that field's
 * trimmed text to query. Subclasses push data back through showInfo for the full list and
 * showQueryResult for the search list. Each of these rebuilds its adapter through getAdapter, and
 * item clicks reach the listener given to setItemshowListener.
 */
package com.ralbelio.cloudoa.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.base.widget.RecycleViewDivider;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.base.adapter.BaseArchivesAdpter;
import com.ralbelio.cloudoa.utils.DensityUtils;

import java.util.List;

public abstract class BaseListPage<T, VH, AD extends BaseArchivesAdpter> extends LinearLayout implements View.OnClickListener {

    private static final String TAG = BaseListPage.class.getSimpleName();
    private View contentView;
    protected LinearLayout ll_search_layout;

    protected EditText inputView;

    protected EditText edSelectOrg;
    /**
     * The text watchers set this in beforeTextChanged, so whichever field was edited last decides
     * where getKey reads from.
     */
    protected int edMode = 1;// 1=inputView;2=ed_org
    private Button queryBtn;
    private RecyclerView allRecyclerView;
    private RecyclerView queryRecyclerView;
    private TextView mEmptyView;
    private Context mContext;
    protected List<T> dataList;
    private List<T> queryList;

    public BaseListPage(Context context) {
        this(context, null);
    }

    public BaseListPage(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseListPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // initViews must run first, because setListener attaches handlers to the views that
        // initViews looks up.
        initViews();
        setListener();

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseListPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initViews();
        setListener();
    }

    private void initViews() {
        setOrientation(VERTICAL);

        contentView = LayoutInflater.from(mContext).inflate(R.layout.fg_archives_list, this);
        inputView = (EditText) contentView.findViewById(R.id.ed_input);
        inputView.setBackgroundResource(R.drawable.bg_et_gray);
        edSelectOrg = (EditText) contentView.findViewById(R.id.ed_org);
        edSelectOrg.setBackgroundResource(R.drawable.bg_et_gray);
        queryBtn = (Button) contentView.findViewById(R.id.btn_query);
        allRecyclerView = (RecyclerView) contentView.findViewById(R.id.data_list_all);
        queryRecyclerView = (RecyclerView) contentView.findViewById(R.id.data_list_query_result);
        mEmptyView = (TextView) contentView.findViewById(R.id.tv_empty);
        // The empty view starts visible, and the full list gets an adapter built on a null list,
        // so getAdapter must cope with null; the result list stays hidden until showQueryResult.
        mEmptyView.setVisibility(VISIBLE);
        comAdapter = initRecyclerView(allRecyclerView, null);
        queryRecyclerView.setVisibility(GONE);
        ll_search_layout = (LinearLayout) contentView.findViewById(R.id.ll_search_layout);
    }

    /**
     * Each call builds a new layout manager and adapter for the given RecyclerView and toggles the
     * single shared empty view. Whichever list was refreshed last decides whether the empty text
     * shows.
     */
    private AD initRecyclerView(RecyclerView recyclerView, @Nullable List<T> list) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtils.dppx(mContext, 0.5f), ContextCompat.getColor(mContext, R.color.bg_gray_translucence));
        // The tag marks that a divider has already been added. Without this check, every showInfo
        // or showQueryResult would stack another decoration and thicken the lines.
        if (recyclerView.getTag() == null) {
            recyclerView.addItemDecoration(divider);
            recyclerView.setTag(divider);
        }
        recyclerView.setLayoutManager(layoutManager);
        AD adapter = getAdapter(list, mContext);
        adapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                if (showListener != null) {
                    // Looks up the item in the list captured when this adapter was built, so a
                    // later showInfo call does not change what an old adapter reports.
                    showListener.show(list.get(position));
                }
            }
        });
        recyclerView.setAdapter(adapter);

        if (list == null || list.size() == 0) {
            mEmptyView.setVisibility(VISIBLE);
        } else {
            mEmptyView.setVisibility(GONE);
        }
        return adapter;
    }

    /**
     * These hold the most recent adapters and are replaced on every refresh of their list.
     */
    private AD comAdapter;
    private AD queryAdapter;

    public interface OnItemShowListener<T> {
        public void show(T info);
    }

    private OnItemShowListener showListener;

    /**
     * Called with null during construction and with the supplied list on each refresh; a new
     * adapter is expected each time.
     */
    public abstract AD getAdapter(List<T> data, Context context);

    public void setItemshowListener(OnItemShowListener<T> showListener) {
        this.showListener = showListener;
    }

    private void setListener() {
        queryBtn.setOnClickListener(this);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged fires ahead of every edit, so any keystroke here switches the
                // source to this field and swaps the blue and gray backgrounds.
                edMode = 1;
                inputView.setBackgroundResource(R.drawable.bg_et_blue);
                edSelectOrg.setBackgroundResource(R.drawable.bg_et_gray);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the field is blank, or holds only spaces, the result list and empty text
                // are hidden, leaving the full list in view.
                if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
                    mEmptyView.setVisibility(GONE);
                    queryRecyclerView.setVisibility(GONE);
                }
            }
        });
        edSelectOrg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                edMode = 2;
                edSelectOrg.setBackgroundResource(R.drawable.bg_et_blue);
                inputView.setBackgroundResource(R.drawable.bg_et_gray);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(edSelectOrg.getText().toString().trim())) {
                    mEmptyView.setVisibility(GONE);
                    queryRecyclerView.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * queryKey is always non-empty trimmed text from the active field; from onClick, queryId
     * arrives as an empty string.
     */
    public abstract void query(@Nullable String queryId, @NonNull String queryKey);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_query:
                String queryKey = getKey();
                String queryId = getKeyId();
                // Blank input only shows a short toast and returns without querying.
                if (TextUtils.isEmpty(queryKey)) {
                    ToastShow.toastShort("请检查输入");
                    return;
                }
                query(queryId, queryKey);
                break;
        }
    }

    /**
     * An edMode other than 1 or 2 yields an empty string, which onClick treats as missing input.
     */
    private String getKey() {
        if (1 == edMode) {
            return inputView.getText().toString().trim();
        } else if (2 == edMode) {
            return edSelectOrg.getText().toString().trim();
        }
        return "";
    }

    private String getKeyId() {
        if (1 == edMode) {

        } else if (2 == edMode) {

        }
        return "";
    }

    /**
     * Keeps the list in the protected dataList for subclasses, then rebuilds the full-list adapter
     * on it.
     */
    public void showInfo(List<T> list) {
        dataList = list;
        comAdapter = initRecyclerView(allRecyclerView, dataList);
    }

    public void showQueryResult(List<T> list) {
        Log.i(TAG, "查询结果" + (list == null ? "" : list.toString()));
        // The toast reports the result count, using 0 for a null list; for example, a list of 3
        // items reports 3.
        ToastShow.toastShort("找到" + (list == null ? 0 : list.size()) + "条相关记录");
        queryList = list;
        queryRecyclerView.setVisibility(VISIBLE);
        queryAdapter = initRecyclerView(queryRecyclerView, queryList);
    }

    public void setInputViewHint(String hint) {
        inputView.setHint(hint);
    }

    /**
     * The colour is applied before the hint text; the one-argument overload leaves the current
     * hint colour unchanged.
     */
    public void setInputViewHint(String hint, int color) {
        inputView.setHintTextColor(color);
        inputView.setHint(hint);
    }
}
