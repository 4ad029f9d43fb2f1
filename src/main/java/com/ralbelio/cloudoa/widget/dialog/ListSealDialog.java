/*
 * Shows a titled list of seals and returns the chosen one through ListSealCallback. Each row has a
 * name, an image fetched from the server and a checkbox. The four-argument constructor stores the
 * caller's list, and SealAdapter toggles the isCheck flag directly on those OffSealBean objects.
 * Checkbox clicks allow one ticked entry at a time, and the confirm button scans the flags to find
 * what to report.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.OffSealBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;

public class ListSealDialog extends Dialog {

    private Context mContext;
    private ListView mListView;
    private TextView mBtnOk;
    private TextView mTv_title;


    ArrayList<OffSealBean> mOffSealBeans;
    ListSealCallback mCallback;

    String mTitle;

    /**
     * This constructor leaves the context, list, title and callback null. onCreate and the adapter
     * use all of them, so only the four-argument constructor yields a usable dialog.
     */
    public ListSealDialog(@NonNull Context context) {
        super(context);
    }

    public ListSealDialog(Context context, String title, ArrayList<OffSealBean> list, ListSealCallback listSealCallback) {
        super(context);
        this.mContext = context;
        this.mCallback = listSealCallback;
        this.mOffSealBeans = list;
        this.mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature requests must precede setContentView, which is why the title bar is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list_seal);
        mListView = findViewById(R.id.lv_seal);
        mBtnOk = findViewById(R.id.tv_confirm);
        mTv_title = findViewById(R.id.tv_title);
        mTv_title.setText(mTitle);
        SealAdapter seal = new SealAdapter();
        mListView.setAdapter(seal);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each checked seal is passed to the callback, followed by dismiss. With no
                // checked seal, nothing happens and the dialog stays open.
                for (int i = 0; i < mOffSealBeans.size(); i++) {
                    if (mOffSealBeans.get(i).isCheck) {
                        mCallback.getSela(mOffSealBeans.get(i));
                        dismiss();
                    }
                }
            }
        });

    }


    /**
     * Called with the seal whose isCheck flag is set when the user confirms.
     */
    public interface ListSealCallback {
        void getSela(OffSealBean seal);
    }

    private class SealAdapter extends BaseAdapter {

        public int[] first;

        public SealAdapter() {
        }

        @Override
        public int getCount() {
            return mOffSealBeans.size();
        }

        @Override
        public OffSealBean getItem(int i) {
            return mOffSealBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // The holder is created only for a fresh row. A recycled row brings its old holder, so
            // the name, image and checkbox must all be reset below.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(mContext, R.layout.list_item_dialog_seal, null);
                holder.tvName = (TextView) view.findViewById(R.id.tv_name);
                holder.ivChecked = view.findViewById(R.id.check_box);
                holder.ivImg = view.findViewById(R.id.iv_img);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tvName.setText(getItem(i).getSealName());
            if (getItem(i).getFilePath() != null) {
                // The text after the last colon is appended to Comments.getHost(): "a:b:seal.png"
                // splits into three parts and loads host + "seal.png". With no colon the full path
                // is used, and load errors show R.drawable.tupian.
                String[] path = getItem(i).getFilePath().split(":");
                Glide.with(mContext).load(Comments.getHost() + path[path.length - 1]).apply(new RequestOptions().error(R.drawable.tupian)).into(holder.ivImg);
            } else {
                // With no path, the pending Glide request is cancelled and the drawable removed,
                // so a recycled row does not keep the previous seal's image.
                Glide.with(mContext).clear(holder.ivImg);
                holder.ivImg.setImageDrawable(null);
            }
            final OffSealBean bean = mOffSealBeans.get(i);
            if (bean.isCheck()) {
                holder.ivChecked.setChecked(true);
            } else {
                holder.ivChecked.setChecked(false);
            }
            // Rebinding replaces the listener so it acts on the current bean. The CheckBox has
            // already toggled when this runs. A tick clears all other flags, and
            // notifyDataSetChanged refreshes the rows to one ticked box; an untick just clears
            // this flag.
            holder.ivChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.ivChecked.isChecked()) {
                        for (int i = 0; i < mOffSealBeans.size(); i++) {
                            mOffSealBeans.get(i).setCheck(false);
                        }
                        bean.setCheck(true);
                        notifyDataSetChanged();
                    } else {
                        bean.setCheck(false);
                        notifyDataSetChanged();
                    }
                }
            });

            return view;
        }

    }

    /**
     * Caches a row's views in its tag for reuse when the row is recycled.
     */
    class ViewHolder {
        TextView tvName;
        CheckBox ivChecked;
        ImageView ivImg;
    }
}
