/*
 * Shows a page of labelled icon buttons and loads the daily record template from the server when
 * the write button is tapped. initContent wires every button to onClick and sizes its icons, with
 * the first four buttons also squared to a quarter of the screen width. onClick starts
 * requestTemplate, which sends request code 100 and shows a wait dialog. The loader then calls
 * back into onJsonDataGetSuccess or onJsonDataGetFailed, and each of these closes the dialog.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.base.jsonbean.VitoJsonTemplateBean;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.network.httplibslc.RequestVo;
import com.ralbelio.base.utils.network.jsonpaser.JsonLoader;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.RecordBean;
import com.ralbelio.cloudoa.utils.Comments;
import com.ralbelio.cloudoa.utils.DensityUtils;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class RecordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The seven labelled buttons all use this fragment as their click listener, but onClick acts
     * only on mWriteTextview (tv_write).
     */
    private TextView mDailyTextView;
    private TextView mWeekTextView;
    private TextView mOnthTextView;
    private TextView mYearTextView;
    private TextView mSumTextView;
    private TextView mReadTextView;
    private TextView mWriteTextview;

    private View backView;

    static {
        // Runs once when the class is first loaded, not once per instance, so the message is
        // logged once per process however many of these fragments are created.
        Log.i(RecordFragment.class.getSimpleName(), "loading ....");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_record, null);
    }

    @Override
    public void findViews() {
        // Reads from contentView, so the view built from fg_record by getContentView must already
        // be in place when this runs.
        backView = contentView.findViewById(R.id.img_back);
        mDailyTextView = (TextView) contentView.findViewById(R.id.tv_type_daily);
        mWeekTextView = (TextView) contentView.findViewById(R.id.tv_type_week);
        mOnthTextView = (TextView) contentView.findViewById(R.id.tv_type_month);
        mYearTextView = (TextView) contentView.findViewById(R.id.tv_type_year);
        mSumTextView = (TextView) contentView.findViewById(R.id.tv_type_sum);
        mReadTextView = (TextView) contentView.findViewById(R.id.tv_read);
        mWriteTextview = (TextView) contentView.findViewById(R.id.tv_write);
    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initContent() {
        mDailyTextView.setOnClickListener(this);
        mWeekTextView.setOnClickListener(this);
        mOnthTextView.setOnClickListener(this);
        mYearTextView.setOnClickListener(this);
        mSumTextView.setOnClickListener(this);
        mReadTextView.setOnClickListener(this);
        mWriteTextview.setOnClickListener(this);
        // The first four calls use the boolean overload, which also resizes the view to a square;
        // the last three keep their layout size. All seven show the same pic_daily drawable at
        // 30dp.
        setAvgViewArgments(getContext(), mDailyTextView, R.drawable.pic_daily, 30f, true);
        setAvgViewArgments(getContext(), mWeekTextView, R.drawable.pic_daily, 30f, true);
        setAvgViewArgments(getContext(), mOnthTextView, R.drawable.pic_daily, 30f, true );
        setAvgViewArgments(getContext(), mYearTextView, R.drawable.pic_daily, 30f, true);
        setAvgViewArgments(getContext(), mSumTextView, R.drawable.pic_daily, 30f);
        setAvgViewArgments(getContext(), mReadTextView, R.drawable.pic_daily, 30f);
        setAvgViewArgments(getContext(), mWriteTextview, R.drawable.pic_daily, 30f);
    }

    @Override
    public void setListener() {

    }

    /**
     * 设置textView的图片
     *
     * @param context
     * @param textView
     * @param drawableId
     * @param dpFloat
     */
    private static void setAvgViewArgments(Context context,
                                           TextView textView,
                                           @DrawableRes int drawableId,
                                           float dpFloat) {
        // setCompoundDrawables draws with the drawable's current bounds, unlike
        // setCompoundDrawablesWithIntrinsicBounds, so the setBounds call below is needed or the
        // icon keeps empty bounds and does not appear.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // dpFloat is converted to pixels through DensityUtils.dppx and used for both width and
        // height, so the icon is always square.
        final int imgSize = DensityUtils.dppx(context, dpFloat);
        drawable.setBounds(0, 0, imgSize, imgSize);
        // Only the top slot is filled; passing null for the others clears any left, right or
        // bottom drawable.
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setGravity(Gravity.CENTER);
        // A 2dp gap between icon and text, also converted to pixels.
        textView.setCompoundDrawablePadding(DensityUtils.dppx(context, 2f));
    }

    /**
     * Applies the icon first, then, if changeLayout is true, sets width and height to a quarter of
     * the screen width. For example, a 1080px-wide screen gives 270x270, and integer division
     * drops any remainder. The view must already have layout params, because getLayoutParams() is
     * dereferenced without a check.
     */
    private static void setAvgViewArgments(Context context,
                                           TextView textView,
                                           @DrawableRes int drawableId,
                                           float dpFloat,
                                           boolean changeLayout) {
        setAvgViewArgments(context, textView, drawableId, dpFloat);
        if (changeLayout) {
            int argWidth = DensityUtils.getScreenWidth(context) / 4;
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            // params and getLayoutParams() return the same object, so both assignments edit the
            // view's own params in place.
            textView.getLayoutParams().width = argWidth;
            params.height = argWidth;
        }
    }

    /**
     * Sends a GET to Comments.DAILY_RECORD_TEMPLATE. Code 100 is how onJsonDataGetSuccess
     * recognises the reply, and the TypeReference makes the loader parse the body as a
     * VitoJsonTemplateBean wrapping a list of RecordBean.
     */
    private void requestTemplate() {
        JsonLoader loader = new JsonLoader(getContext(), this);
        RequestVo rv = new RequestVo();
        rv.requestUrl = Comments.DAILY_RECORD_TEMPLATE;
        loader.load(rv, null, new TypeReference<VitoJsonTemplateBean<List<RecordBean>>>() {
        }, JsonLoader.MethodType.MethodType_Get, 100);
        // hideWaitDialog in the success and failure callbacks dismisses this dialog.
        showWaitDialog();
    }

    private void addRecord() {
    }

    @Override
    public void onJsonDataGetFailed(int re_code, String re_info, int reqcode) {
        // Base handling runs first, then the dialog opened by requestTemplate is closed.
        super.onJsonDataGetFailed(re_code, re_info, reqcode);
        hideWaitDialog();
    }

    @Override
    public void onJsonDataGetSuccess(Object re_data, int reqcode) {
        super.onJsonDataGetSuccess(re_data, reqcode);
        hideWaitDialog();
        // Only code 100 is handled. The cast matches the TypeReference passed in requestTemplate,
        // and the list is used only to log its size.
        switch (reqcode) {
            case 100:
                VitoJsonTemplateBean<List<RecordBean>> _re_data = (VitoJsonTemplateBean<List<RecordBean>>) re_data;
                List<RecordBean> data = _re_data.getData();
                Log.i(RecordFragment.class.getSimpleName(), "" + data.size());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the other six registered views fall through this switch without effect.
        switch (v.getId()) {
            case R.id.tv_write:
                requestTemplate();
                break;
        }
    }
}
