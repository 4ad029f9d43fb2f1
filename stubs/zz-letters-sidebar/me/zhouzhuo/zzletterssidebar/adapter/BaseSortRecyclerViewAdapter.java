package me.zhouzhuo.zzletterssidebar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import me.zhouzhuo.zzletterssidebar.R;
import me.zhouzhuo.zzletterssidebar.viewholder.BaseRecyclerViewHolder;

/**
 * Stand-in for the zz-letters-sidebar library, which no registry here serves: a RecyclerView
 * adapter over rows sorted by letter, with an optional header and footer row (layout id 0 for
 * none). Each row item tells its letter through a public getSortLetters() method, as the app's
 * beans do; the letter side bar scrolls to the first row of a letter.
 */
public abstract class BaseSortRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_FOOTER = 3;

    protected Context mContext;
    protected List<T> mDatas;
    private OnRecyclerViewClickListener mRecyclerViewClickListener;

    public BaseSortRecyclerViewAdapter(Context ctx, List<T> datas) {
        mContext = ctx;
        mDatas = datas;
    }

    public abstract int getItemLayoutId();

    public abstract int getHeaderLayoutId();

    public abstract int getFooterLayoutId();

    public abstract BaseRecyclerViewHolder getViewHolder(View itemView, int type);

    public void setRecyclerViewClickListener(OnRecyclerViewClickListener listener) {
        mRecyclerViewClickListener = listener;
    }

    public int getHeadViewSize() {
        return getHeaderLayoutId() != 0 ? 1 : 0;
    }

    public int getFootViewSize() {
        return getFooterLayoutId() != 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getHeadViewSize() + mDatas.size() + getFootViewSize();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeadViewSize()) {
            return TYPE_HEADER;
        }
        if (position >= getHeadViewSize() + mDatas.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = viewType == TYPE_HEADER ? getHeaderLayoutId()
                : viewType == TYPE_FOOTER ? getFooterLayoutId() : getItemLayoutId();
        View itemView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return getViewHolder(itemView, viewType);
    }

    /** Shows the row's letter in its R.id.tv_letter view when the row opens a group of its letter. */
    protected void initLetter(BaseRecyclerViewHolder holder, int pos) {
        TextView letterView = (TextView) holder.itemView.findViewById(R.id.tv_letter);
        if (letterView == null) {
            return;
        }
        String letter = letterOf(mDatas.get(pos));
        if (pos == 0 || !letter.equals(letterOf(mDatas.get(pos - 1)))) {
            letterView.setText(letter);
            letterView.setVisibility(View.VISIBLE);
        } else {
            letterView.setVisibility(View.GONE);
        }
    }

    /** Tags the row view with its item and reports taps on it to the click listener. */
    protected void initClickListener(BaseRecyclerViewHolder holder, final int pos) {
        holder.itemView.setTag(mDatas.get(pos));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecyclerViewClickListener != null) {
                    mRecyclerViewClickListener.onClick(v, pos);
                }
            }
        });
    }

    /** The adapter position of the first row with this letter, or -1 when there is none. */
    public int getPositionForLetter(String letter) {
        for (int i = 0; i < mDatas.size(); i++) {
            if (letter.equals(letterOf(mDatas.get(i)))) {
                return i + getHeadViewSize();
            }
        }
        return -1;
    }

    private static String letterOf(Object item) {
        try {
            return String.valueOf(item.getClass().getMethod("getSortLetters").invoke(item));
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(item.getClass().getName() + " has no public getSortLetters()", e);
        }
    }

    public interface OnRecyclerViewClickListener {
        void onClick(View itemView, int pos);
    }
}
