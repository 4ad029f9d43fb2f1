/*
 * Wraps a grid of strings in a linear layout. Every constructor inflates item_custom and adds it
 * as the only child, keeping that layout's AllShowGridView. setData hands the list to the grid's
 * adapter, which is built on the first call and refilled on later calls. setOnItemClickListener
 * passes clicks straight to that grid.
 */
package com.ralbelio.cloudoa.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.base.ui.widget.AllShowGridView;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.adapter.BaseViewAdapter;

import java.util.List;

public class MycustomView extends LinearLayout {
    private View scrollTitleView;
    AllShowGridView mGridView;
    BaseViewAdapter mGridadapter;
    AdapterView.OnItemClickListener mOnItemClickListener;

    public MycustomView(Context context) {
        super(context);
        init();
    }

    public MycustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public MycustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        bindLinearLayout();
    }
    public void bindLinearLayout() {
        // With a null parent, the inflated root's layout_ attributes are not applied; addView then
        // gives it this layout's default params.
        scrollTitleView = LayoutInflater.from(getContext()).inflate(R.layout.item_custom, null);
        this.addView(scrollTitleView);
        mGridView=(AllShowGridView)scrollTitleView.findViewById(R.id.gird_view_navigation);
    }
    /**
     * The first call builds an adapter that puts each string into the row's text view and sets it
     * on the grid. Later calls reuse that adapter: they swap in the new list, notify it and
     * request a new layout pass on the grid.
     */
    void initViews(List<String> in_bean){
        if(mGridadapter==null){
            mGridadapter=new BaseViewAdapter<String>(getContext(),R.layout.grid_name_layout) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v=super.getView(position, convertView, parent);
                    String in_bean=getItem(position);
                    TextView tvName = ViewFindUtils.hold(v, R.id.text);
                    tvName.setText(in_bean);
                    return v;
                }
            };
            mGridadapter.setData(in_bean);
            mGridView.setAdapter(mGridadapter);
        }else {
            mGridadapter.setData(in_bean);
            mGridadapter.notifyDataSetChanged();
            mGridView.requestLayout();
        }
    }
    public void setData(List<String> arrayList){
        initViews(arrayList);

    }

    /**
     * The grid exists from construction, so this works any time after it. The listener is also
     * kept in mOnItemClickListener.
     */
    public void setOnItemClickListener(@Nullable AdapterView.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        mGridView.setOnItemClickListener(mOnItemClickListener);
    }
}
