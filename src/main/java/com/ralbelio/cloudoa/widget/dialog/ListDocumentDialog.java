/*
 * Shows a titled list of documents and hands the chosen one to a callback. Each row has a name, an
 * optional image loaded from the server and a checkbox. The four-argument constructor stores the
 * list, title and callback, and onCreate builds the views and attaches SealAdapter. The adapter
 * reads and writes the isCheck flag on the caller's own DocumentBean objects. Checkbox clicks
 * leave at most one entry ticked, and the confirm button reads those flags back to choose what to
 * report.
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
import com.ralbelio.cloudoa.data.DocumentBean;
import com.ralbelio.cloudoa.utils.Comments;

import java.util.ArrayList;

public class ListDocumentDialog extends Dialog {

    private Context mContext;
    private ListView mListView;
    private TextView mBtnOk;
    private TextView mTv_title;


    ArrayList<DocumentBean> mDocumentBeans;
    ListDocumentCallback mCallback;

    String mTitle;

    /**
     * This constructor leaves the context, list, title and callback null. onCreate and the adapter
     * read all of them, so only the four-argument constructor yields a working dialog.
     */
    public ListDocumentDialog(@NonNull Context context) {
        super(context);
    }

    public ListDocumentDialog(Context context, String title, ArrayList<DocumentBean> list, ListDocumentCallback listDocumentCallback) {
        super(context);
        this.mContext = context;
        this.mCallback = listDocumentCallback;
        this.mDocumentBeans = list;
        this.mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature request comes before setContentView because Android accepts feature
        // requests only before content is set.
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
                // Each checked entry is passed to the callback, and dismiss is called for it. If
                // no entry is checked, no callback fires and the dialog stays open.
                for (int i = 0; i < mDocumentBeans.size(); i++) {
                    if (mDocumentBeans.get(i).isCheck) {
                        mCallback.getDocument(mDocumentBeans.get(i));
                        dismiss();
                    }
                }
            }
        });

    }


    /**
     * Receives the DocumentBean whose isCheck flag is set when the confirm button is pressed.
     */
    public interface ListDocumentCallback {
        void getDocument(DocumentBean seal);
    }

    private class SealAdapter extends BaseAdapter {

        public int[] first;

        public SealAdapter() {
        }

        @Override
        public int getCount() {
            return mDocumentBeans.size();
        }

        @Override
        public DocumentBean getItem(int i) {
            return mDocumentBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Row views are inflated and cached in a ViewHolder only for a new row. A recycled row
            // reuses its tag, so every field below must be reset on each bind.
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
            holder.tvName.setText(getItem(i).getTemplateName());
            if (getItem(i).getFilePath() != null) {
                // Only the part after the last colon is appended to the host: "x:docs/a.png" gives
                // Comments.getHost() + "docs/a.png", and a path with no colon is used whole. A
                // failed load shows R.drawable.tupian.
                String[] path = getItem(i).getFilePath().split(":");
                Glide.with(mContext).load(Comments.getHost() + path[path.length - 1]).apply(new RequestOptions().error(R.drawable.tupian)).into(holder.ivImg);
            } else {
                // Clearing the Glide request keeps a recycled row from finishing a load that was
                // started for another document.
                Glide.with(mContext).clear(holder.ivImg);
            }
            final DocumentBean bean = mDocumentBeans.get(i);
            if (bean.isCheck()) {
                holder.ivChecked.setChecked(true);
            } else {
                holder.ivChecked.setChecked(false);
            }
            // The listener is replaced on each bind so it refers to the bean now shown. CheckBox
            // toggles itself before calling the listener, so isChecked already holds the new
            // state. Checking clears every other flag, and notifyDataSetChanged redraws the rows
            // so only this box stays ticked.
            holder.ivChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.ivChecked.isChecked()) {
                        for (int i = 0; i < mDocumentBeans.size(); i++) {
                            mDocumentBeans.get(i).setCheck(false);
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
     * Holds a row's views in its tag so a rebind skips the findViewById lookups.
     */
    class ViewHolder {
        TextView tvName;
        CheckBox ivChecked;
        ImageView ivImg;
    }
}
