/*
 * Shows a titled list of people and returns the checked ones to a callback. Entries typed "DEPT"
 * are removed from the list. Each constructor fixes the selection mode: single choice through
 * IsOnly, or multiple choice capped by maxCount. SealAdapter draws each row and updates the
 * isCheck flag on the DeptBean objects passed in. The confirm button then reads those flags to
 * build the result.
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

import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.DeptBean;

import java.util.ArrayList;

public class ListPeopleDialog extends Dialog {

    private Context mContext;
    private ListView mListView;
    private TextView mBtnOk;
    private TextView mTv_title;

    ArrayList<DeptBean> mPeopleBeans = new ArrayList<>();
    ListSealCallback mCallback;

    String mTitle;
    /**
     * True means single choice. The constructors set it together with maxCount, which is 1 in that
     * mode.
     */
    private boolean IsOnly = true;
    private int maxCount = Integer.MIN_VALUE;

    public ListPeopleDialog(@NonNull Context context) {
        super(context);
    }

    public ListPeopleDialog(Context context, String title, ArrayList<DeptBean> list, ListSealCallback listSealCallback, int maxCount) {
        super(context);
        this.mContext = context;
        this.mCallback = listSealCallback;
        // A negative count becomes 0, and 0 or 1 both select single choice with maxCount 1. For
        // example, 3 gives multiple choice capped at 3, and -5 gives single choice.
        this.maxCount = maxCount < 0 ? 0 : maxCount;
        if (this.maxCount <= 1) {
            this.IsOnly = true;
            this.maxCount = 1;
        } else {
            this.IsOnly = false;
        }
        // Only non-"DEPT" entries are copied into mPeopleBeans, so adapter positions index this
        // filtered list rather than the caller's list. The bean objects are shared, so check flags
        // also change on the caller's beans.
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getType().equals("DEPT")) {
                mPeopleBeans.add(list.get(i));
            }
        }
        this.mTitle = title;
    }

    /**
     * Single choice gives maxCount 1; otherwise maxCount is Integer.MAX_VALUE, so the adapter's
     * limit check can never trigger.
     */
    public ListPeopleDialog(Context context, String title, ArrayList<DeptBean> list, ListSealCallback listSealCallback, boolean IsOnly) {
        super(context);
        this.mContext = context;
        this.mCallback = listSealCallback;
        this.IsOnly = IsOnly;
        if (IsOnly) {
            this.maxCount = 1;
        } else {
            this.maxCount = Integer.MAX_VALUE;
        }
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getType().equals("DEPT")) {
                mPeopleBeans.add(list.get(i));
            }
        }
        this.mTitle = title;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
                // mPeopleBeans is created at declaration and never reassigned, so this branch
                // always runs. The callback gets a list that may be empty, and the dialog closes
                // even when nothing is checked.
                if (mPeopleBeans != null) {
                    ArrayList<DeptBean> arrayList = new ArrayList<>();
                    for (int i = 0; i < mPeopleBeans.size(); i++) {
                        if (mPeopleBeans.get(i).isCheck) {
                            // The result holds new DeptBean objects that carry only the name and
                            // id, not the entries shown in the list.
                            DeptBean bean = new DeptBean();
                            bean.setName(mPeopleBeans.get(i).getName());
                            bean.setId(mPeopleBeans.get(i).getId());
                            arrayList.add(bean);
                        }
                    }
                    if (mCallback != null) mCallback.getSela(arrayList);
                    dismiss();
                }
            }
        });

    }


    /**
     * Receives the checked people in list order, as copies holding only name and id.
     */
    public interface ListSealCallback {
        void getSela(ArrayList<DeptBean> seal);
    }

    private class SealAdapter extends BaseAdapter {

        public SealAdapter() {
        }

        @Override
        public int getCount() {
            return mPeopleBeans == null ? 0 : mPeopleBeans.size();
        }

        @Override
        public DeptBean getItem(int i) {
            return mPeopleBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // New rows are inflated and their views cached in the tag. Recycled rows reuse the
            // holder, so the name and checkbox are rebound every time.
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
            final DeptBean bean = mPeopleBeans.get(i);

            holder.tvName.setText(bean.getName());

            if (bean.isCheck()) {
                holder.ivChecked.setChecked(true);
            } else {
                holder.ivChecked.setChecked(false);
            }

            // CheckBox toggles before calling its listener, so isChecked is the state just chosen.
            // The listener is replaced on each bind so it updates the bean now shown.
            holder.ivChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (IsOnly) {
                        if (holder.ivChecked.isChecked()) {
                            // In single choice, every flag is cleared and this one set, then the
                            // list is redrawn so other rows lose their tick.
                            for (int i = 0; i < mPeopleBeans.size(); i++) {
                                mPeopleBeans.get(i).setCheck(false);
                            }
                            bean.setCheck(true);
                            notifyDataSetChanged();
                        } else {
                            bean.setCheck(false);
                            notifyDataSetChanged();
                        }
                    } else {
                        // Multiple choice leaves the other rows untouched and skips the redraw,
                        // because the tapped box already shows its own state.
                        if (holder.ivChecked.isChecked()) {
                            bean.setCheck(true);
                            if (mPeopleBeans == null) return;
                            // The count includes the bean just checked. For example, with maxCount
                            // 2 and two people already checked, a third tap gives count 3, so the
                            // box and flag are reset and a toast states the limit.
                            int count = 0;
                            for (DeptBean deptBean : mPeopleBeans) {
                                if (deptBean.isCheck()) {
                                    count++;
                                }
                            }
                            // undo the selection when it exceeds the allowed number
                            if (count > maxCount) {
                                holder.ivChecked.setChecked(false);
                                bean.setCheck(false);
                                ToastShow.toastShort("最多可选择" + maxCount + "个人");
                            }
                        } else {
                            bean.setCheck(false);
                        }
                    }
                }
            });

            return view;
        }

    }

    /**
     * Keeps a row's views in its tag so a rebind skips the findViewById lookups.
     */
    class ViewHolder {
        TextView tvName;
        CheckBox ivChecked;
        ImageView ivImg;
    }
}
