/*
 * Shows a RecyclerView list of documents, each card with a title, department, start date and
 * status label. The holder compares the document's assignee with the logged-in user's name to
 * choose the label. It shows the server's status text when there is no assignee, a "待审批" label in
 * orange when the user must act, and a "查看详情" label in blue otherwise. View creation goes through
 * getViewHolder, which passes both click listeners into each holder.
 */
package com.ralbelio.cloudoa.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.base.BaseViewHolder;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.data.MyDocumentBean;
import com.ralbelio.cloudoa.data.MyDocumentInfoBean;

import java.util.List;

public class DocumentAdapter extends BaseRecyclerViewAdapter<MyDocumentBean, DocumentAdapter.DocuViewHolder> {

    boolean isStatus;

    public DocumentAdapter(Context context, List<MyDocumentBean> datas, boolean mIsStatus) {
        super(context, datas);
        this.isStatus = mIsStatus;
    }

    @Override
    public DocuViewHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener itemClickListener, OnItemClickListener2 itemClickListener2) {
        // Inflated without attaching to the parent, because RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_view_document, parent, false);
        return new DocuViewHolder(view, itemClickListener, itemClickListener2);
    }


    public class DocuViewHolder extends BaseViewHolder<MyDocumentBean> {
        TextView mTvTitle, mTvDept, mTvStatus, mTvTime;
        /**
         * The status view's original colors are captured once, so a recycled holder can undo the
         * blue or orange set for an earlier item.
         */
        private final ColorStateList mStatusDefaultColors;

        public DocuViewHolder(View itemView, OnItemClickListener itemClickListener, OnItemClickListener2 itemClickListener2) {
            super(itemView, itemClickListener, itemClickListener2);
            mTvTitle = (TextView) itemView.findViewById(R.id.document_tv_title);
            mTvDept = (TextView) itemView.findViewById(R.id.document_tv_dept);
            mTvStatus = (TextView) itemView.findViewById(R.id.document_tv_status);
            mTvTime = (TextView) itemView.findViewById(R.id.document_tv_time);
            mStatusDefaultColors = mTvStatus.getTextColors();
        }

        @Override
        public void setData(MyDocumentBean bean) {
            if (bean != null) {
                // Only the first ten characters are shown, so "YYYY-MM-DD hh:mm" becomes
                // "YYYY-MM-DD"; a non-null start time must therefore have at least ten characters.
                if (bean.getStartTime() != null) {
                    mTvTime.setText(bean.getStartTime().substring(0, 10));
                } else if (bean.getStartTime() != null) {
                    mTvTime.setText(bean.getStartTime().substring(0, 10));
                    mTvTime.setTextColor(mContext.getResources().getColor(R.color.gray02));
                } else {
                    // Cleared so a recycled holder does not keep an earlier item's date.
                    mTvTime.setText("");
                }

                String assignee = bean.getAssigneename();
                // Login data must be present here, and the assignee is compared by display name,
                // not by user id.
                String currentUserName = LoginResult.getInstance().getLoginData().getUserName();
                // With no assignee, whether empty or null, the bean's own status text is shown
                // with the default colors.
                if (TextUtils.isEmpty(assignee)) {
                    mTvStatus.setText(bean.getStatusText());
                    mTvStatus.setTextColor(mStatusDefaultColors);
                } else {
                    if (!assignee.equals(currentUserName)) {
                        mTvStatus.setText("查看详情");
                        mTvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.txt_color_blue));
                    } else {
                        mTvStatus.setText("待审批");
                        mTvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.txt_color_orange));
                    }
                }
            }
            // Title and department come only from the first entry of the data list.
            if (bean != null && bean.getData() != null && !bean.getData().isEmpty() && bean.getData().get(0) != null) {
                MyDocumentInfoBean dbBean = bean.getData().get(0);
                if (dbBean != null) {
                    mTvTitle.setText(dbBean.getDocument_title());
                    mTvDept.setText(dbBean.getDocument_dept());
                }
            }
        }
    }
}
