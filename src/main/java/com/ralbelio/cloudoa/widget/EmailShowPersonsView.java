/*
 * Shows a category label followed by a list of contacts, one row each with a name and its value
 * shown in angle brackets. setData clears and rebuilds every row from the given maps on each call,
 * reading the "name" and "value" keys. The name colour comes from setNameColorRid and is read only
 * while rows are built, so it must be set before setData to apply.
 */
package com.ralbelio.cloudoa.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbelio.cloudoa.R;

import java.util.List;
import java.util.Map;

/**
 * 显示邮件联系人的View
 */

public class EmailShowPersonsView extends RelativeLayout {
    private LinearLayout mPersonsLayout;
    private View mRootView;
    private TextView mCatelogNameView;

    /**
     * A colour resource id; the default 0 leaves names in the TextView's default colour.
     */
    private int mNameColorRid;

    /**
     * Already-built rows keep their colour; only rows created by a later setData call use the new
     * one.
     */
    public void setNameColorRid(int mNameColorid) {
        this.mNameColorRid = mNameColorid;
    }

    public EmailShowPersonsView(Context context) {
        super(context);
        bindLinearLayout();
    }

    public EmailShowPersonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindLinearLayout();
    }

    public EmailShowPersonsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindLinearLayout();
    }

    /**
     * Called from every constructor; attaches view_email_persons directly to this layout and
     * caches the label and the row container.
     */
    protected void bindLinearLayout() {
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.view_email_persons, this);
        mCatelogNameView = (TextView) mRootView.findViewById(R.id.tv_catelog_name);
        mPersonsLayout = (LinearLayout) mRootView.findViewById(R.id.ll_persons);
    }

    public void setData(String in_catelogname, List<Map<String, String>> in_list) {

        mCatelogNameView.setText(in_catelogname);
        // Clearing first keeps repeated setData calls from stacking duplicate rows.
        mPersonsLayout.removeAllViews();

        // in_list must be non-null; an empty list leaves only the category label with no rows.
        for (int i = 0; i < in_list.size(); i++) {
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.HORIZONTAL);

            TextView name = new TextView(getContext());
            // getDimension already returns pixels, so the PX unit stops the size being scaled a
            // second time.
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_middle));
            name.setText(in_list.get(i).get("name"));

            if(mNameColorRid > 0) {
                name.setTextColor(ContextCompat.getColor(getContext(), mNameColorRid));
            }
            ll.addView(name);

            TextView value = new TextView(getContext());
            // A 5-pixel left padding separates the value from the name in the same row.
            value.setPadding(5, 0, 0, 0);
            value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_middle));
            value.setTextColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));

            value.setText("<" + in_list.get(i).get("value") + ">");

            // Kept to one line and cut with an ellipsis at the end, so a long value cannot make
            // its row taller.
            value.setMaxLines(1);
            value.setEllipsize(TextUtils.TruncateAt.END);

            ll.addView(value);

            mPersonsLayout.addView(ll);
        }
    }

}
