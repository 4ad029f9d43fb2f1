/*
 * Presents a titled dialog that lists DeptBean entries, each with a checkbox. The user ticks a
 * single entry, and on confirm it is handed to ListSealCallback. The selection lives in each
 * bean's check flag, which the adapter's checkbox handlers set and the confirm handler reads. With
 * the one-argument constructor the list is null, so no rows show and confirm returns at once.
 */
package com.ralbelio.cloudoa.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.DeptBean;

import java.util.ArrayList;

public class ListDeptDialog extends Dialog {


    private Context mContext;
    private ListView mListView;
    private TextView mBtnOk;

    /**
     * Receives the checked bean from the confirm handler.
     */
    ListSealCallback mCallback;
    private TextView mTv_title;

    public interface ListSealCallback{

        void getSela(DeptBean deptBean);
    }

    /**
     * Shared selection state: the checkbox handlers set each bean's isCheck flag, and confirm
     * reads it.
     */
    ArrayList<DeptBean> mDeptBeans;
    String mTitle;

    public ListDeptDialog(@NonNull Context context) {
        super(context);
    }

    public ListDeptDialog(Context context, String title, ArrayList<DeptBean> deptBeans,ListSealCallback callback) {
        super(context);

        mContext = context;
        mCallback = callback;
        mDeptBeans = deptBeans;
        mTitle = title;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, since Android requires window features to be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list_seal);
        mListView = (ListView)findViewById(R.id.lv_seal);
        mBtnOk = (TextView)findViewById(R.id.tv_confirm);
        mTv_title = (TextView)findViewById(R.id.tv_title);
        mTv_title.setText(mTitle);

        SealAdapter mSealAdapter = new SealAdapter();
        mListView.setAdapter(mSealAdapter);

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mDeptBeans == null){
                    return;
                }
                // Every checked bean is passed to the callback, and each match dismisses the
                // dialog; with nothing checked the tap does nothing and the dialog stays open.
                for(int i = 0; i < mDeptBeans.size(); i++){
                    if(mDeptBeans.get(i).isCheck()){
                        mCallback.getSela(mDeptBeans.get(i));
                        ListDeptDialog.this.dismiss();
                    }
                }
            }
        });
    }


    /**
     * Binds mDeptBeans to rows, recycling views through ViewHolder tags.
     */
    private class SealAdapter extends BaseAdapter{

        public int[] first;

        public SealAdapter() {}

        @Override
        public int getCount() {
            return mDeptBeans == null ? 0 : mDeptBeans.size();
        }

        @Override
        public DeptBean getItem(int i) {
            return mDeptBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {

            final ViewHolder holder;

            if (v == null) {
                holder = new ViewHolder();
                v = View.inflate(mContext, R.layout.list_item_dialog_seal, null);

                holder.tvName = (TextView) v.findViewById(R.id.tv_name);
                holder.ivChecked = (CheckBox) v.findViewById(R.id.check_box);
                holder.ivImg = (ImageView) v.findViewById(R.id.iv_img);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            final DeptBean bean = mDeptBeans.get(i);
            holder.tvName.setText(bean.getName());

            // The checkbox is set from the bean on every bind, so a recycled row never keeps the
            // previous item's state.
            if (bean.isCheck()){

                holder.ivChecked.setChecked(true);
            }else {

                holder.ivChecked.setChecked(false);
            }

            // The listener is reattached on each bind so it captures this row's bean and holder,
            // not those of the view's earlier position.
            holder.ivChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // single selection: checking one item clears all others
                    if (holder.ivChecked.isChecked()){

                        // Clears every flag first so at most one bean stays checked, e.g. ticking
                        // row 2 while row 0 is checked leaves only row 2.
                        for(int i = 0; i < mDeptBeans.size(); i++){
                            mDeptBeans.get(i).setCheck(false);
                        }

                        bean.setCheck(true);
                        // Rebinds all visible rows so the cleared checkboxes redraw.
                        notifyDataSetChanged();
                    }else {

                        // Unticking leaves no bean selected, so confirm then does nothing.
                        bean.setCheck(false);
                        notifyDataSetChanged();

                    }
                 }
            });

            return v;
        }
    }

    /**
     * Caches a row's views so getView skips findViewById on recycled rows.
     */
    class ViewHolder{

        TextView tvName;
        CheckBox ivChecked;
        ImageView ivImg;
    }
}
