/*
 * Salary list page built on BaseListPage. The input field becomes a year-month picker, and rows
 * are rendered by the nested adapter and view holder. A click opens a wheel dialog once
 * setCurrentDate has given a year. A long click clears the field and calls the attached
 * SalaryFragment, and query hands the organisation to that fragment. The nested date picker
 * dialogs and DateUtil are helpers for date titles and formatting.
 */
package com.ralbelio.cloudoa.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import com.ralbelio.base.BaseRecyclerViewAdapter;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.account.LoginResult;
import com.ralbelio.cloudoa.base.adapter.BaseArchivesAdpter;
import com.ralbelio.cloudoa.base.viewholder.BaseListViewHolder;
import com.ralbelio.cloudoa.data.SalaryBean;
import com.ralbelio.cloudoa.fragments.SalaryFragment;
import com.ralbelio.cloudoa.widget.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SalaryListPage extends BaseListPage<SalaryBean.RowsBean, SalaryListPage.SalaryViewHodler, SalaryListPage.SalaryAdapter> {
    private static final String TAG = SalaryListPage.class.getSimpleName();
    /**
     * Stays -1 until setCurrentDate runs; the click handler opens no dialog while currentYear is
     * not positive.
     */
    private int currentYear = -1;
    private int currentMonth = -1;
    private int currentDay = -1;
    private SalaryFragment fragment;
    /**
     * Lower bound of the year wheel. Left at -1, it is set to currentYear - 50 the first time the
     * dialog opens and is kept from then on.
     */
    private int minYear = -1;
    private int minMonth = -1;
    private int minDay = -1;

    public SalaryListPage(Context context) {
        this(context, null);
    }

    public SalaryListPage(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SalaryListPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SalaryListPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setInputViewHint("日期");
        // Not focusable by touch, so a tap does not focus the field for typing and its text comes
        // from the dialog.
        inputView.setFocusableInTouchMode(false);
        inputView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentYear > 0) createDialog();
            }

            private void createDialog() {
                List<String> yearList = new ArrayList<>();
                // Years run from minYear to currentYear inclusive. With the default bound that is
                // 51 entries: currentYear Y gives Y-50 through Y.
                if (minYear == -1) minYear = currentYear - 50;
                for (int index = minYear; index <= currentYear; index++) {
                    yearList.add(String.valueOf(index));
                }
                List<String> monthList = new ArrayList<>();
                if (minMonth == -1) minMonth = 1;
                // Months run from 1 to currentMonth, zero-padded by %02d, so currentMonth 3 gives
                // "01", "02", "03". The same list is offered whichever year is picked.
                for (int index = 1; index <= currentMonth; index++) {
                    monthList.add(String.format("%02d", index));
                }
                final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
                // show() runs before the window's content is set, so the inflated wheel layout
                // replaces the content the dialog built while showing.
                alertDialog.show();
                Window window = alertDialog.getWindow();
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_select_month, null);
                final WheelView yearWheel = (WheelView) dialogView.findViewById(R.id.year_wheel);
                final WheelView monthWheel = (WheelView) dialogView.findViewById(R.id.month_wheel);
                // The wheels start at the current year and month; 确定 puts the pick into the field
                // as the query takes it, yyyy-MM.
                yearWheel.setItems(yearList, yearList.size() - 1);
                monthWheel.setItems(monthList, monthList.size() - 1);
                // Only year and month are picked, so the day wheel in the shared layout is hidden.
                dialogView.findViewById(R.id.day_wheel).setVisibility(GONE);
                dialogView.findViewById(R.id.tv_comfirm).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputView.setText(yearWheel.getSelectedItem() + "-" + monthWheel.getSelectedItem());
                        alertDialog.dismiss();
                    }
                });
                window.setContentView(dialogView);
            }
        });
        inputView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Requires an attached fragment, because this calls it directly.
                inputView.setText("");
                fragment.showInfo();
                return true;
            }
        });
        // The organisation selector from the base page is hidden on this page.
        edSelectOrg.setVisibility(GONE);
    }

    @Override
    public SalaryAdapter getAdapter(List<SalaryBean.RowsBean> list, Context context) {
        return new SalaryAdapter(context, list);
    }

    public void attachFragment(SalaryFragment fragment) {
        this.fragment = fragment;
    }

    public void dettachFragment() {
        this.fragment = null;
    }

    @Override
    public void query(@Nullable String time, @NonNull String org) {
        if (fragment != null) {
            fragment.executeQuery(org);
        }
    }

    /**
     * month is taken as 1-based: the month wheel lists 01 up to this value.
     */
    public void setCurrentDate(int year, int month, int day) {
        this.currentYear = year;
        this.currentMonth = month;
        this.currentDay = day;
    }

    public void setMinDate(int year, int month, int day) {

    }

    public final static class SalaryViewHodler extends BaseListViewHolder<SalaryBean.RowsBean> {

        public SalaryViewHodler(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            super(itemView, listener, clickListener2);
        }

        @Override
        public void setData(SalaryBean.RowsBean data) {
            String date = data.getSALARY_DATE_STR();
            // A missing date becomes an empty string so the title and date lines still format.
            if (date == null) {
                date = "";
            }
            // The title format gets the row's date directly followed by the logged-in user's name,
            // not a name taken from the row.
            title_name.setText(String.format(itemView.getContext().getString(R.string.salary_item_title), date + LoginResult.getInstance().getLoginData().getUserName()));
            title_update_time.setText(date + "-10");
            title_department.setText(data.getOPERATOR_DEPT_NAME() + "-" + data.getOPERATOR_NAME());
            title_create_time.setText("如有疑问请于11号前到财务部咨询核对");
        }
    }

    /**
     * getViewHolder supplies a SalaryViewHodler for each row view, passing both click listeners
     * through.
     */
    public final static class SalaryAdapter extends BaseArchivesAdpter<SalaryBean.RowsBean, SalaryViewHodler> {

        public SalaryAdapter(Context context, List<SalaryBean.RowsBean> list) {
            super(context, list);
        }

        @Override
        public SalaryViewHodler getViewHolder(View itemView, BaseRecyclerViewAdapter.OnItemClickListener listener, BaseRecyclerViewAdapter.OnItemClickListener2 clickListener2) {
            return new SalaryViewHodler(itemView, listener, clickListener2);
        }
    }

    /**
     * A DatePickerDialog whose title tracks year and month. DatePicker months are 0-based, so
     * monthOfYear 0 shows as 1月.
     */
    public final class YearMonthDatePickerDialog extends DatePickerDialog {

        public YearMonthDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            // Only this themed constructor also hides the third child of the picker's first nested
            // view group; the other constructor leaves the picker whole.
            super(context, theme, callBack, year, monthOfYear, dayOfMonth);
            setTitle(year + "年" + (monthOfYear + 1) + "月");
            ((ViewGroup) ((ViewGroup) getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        }

        public YearMonthDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
                                         int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            setTitle(year + "年" + (month + 1) + "月");
        }
    }

    /**
     * A DatePickerDialog whose title shows only the year once the date changes. Both constructors
     * hide the third child of the picker's first nested view group.
     */
    public class MonPickerDialog extends DatePickerDialog {

        public MonPickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
                               int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
            ((ViewGroup) ((ViewGroup) getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(
                    View.GONE);
        }

        public MonPickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
            super(context, theme, listener, year, monthOfYear, dayOfMonth);
            ((ViewGroup) ((ViewGroup) getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(
                    View.GONE);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            setTitle(year + "年");
        }
    }

    /**
     * Static formatting helpers. Each call builds its own SimpleDateFormat from the pattern, using
     * the default locale and time zone.
     */
    public static class DateUtil {


        /**
         * 将字符串转换为Date
         *
         * @param pattern 输入参数格式
         * @param datestr 输入参数
         */
        @SuppressLint("SimpleDateFormat")
        public static Date strToDate(String pattern, String datestr) {
            Date mydate = null;
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            try {
                // On a ParseException the stack trace is printed and the current time is returned
                // in place of a parsed date.
                mydate = formatter.parse(datestr);
            } catch (ParseException e) {
                e.printStackTrace();
                mydate = new Date();
            }
            return mydate;
        }

        /**
         * 将Date转换为字符串
         *
         * @param pattern 输入参数格式
         * @param date    输入日期
         */
        @SuppressLint("SimpleDateFormat")
        public static String dateToStr(String pattern, Date date) {
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            return formatter.format(date);
        }

        /**
         * 将一个Calendar转换成指定格式的日期字符串
         */
        @SuppressLint("SimpleDateFormat")
        public static String clanderTodatetime(Calendar time,
                                               String calanderFormat) {
            SimpleDateFormat sf = new SimpleDateFormat(calanderFormat);
            return sf.format(time.getTime());
        }

        @SuppressLint("SimpleDateFormat")
        public static String DateTotime(long time, String format) {

            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // format(Object) takes the long as epoch milliseconds, so 0 formats as the epoch
            // instant in the default time zone.
            return sdf.format(time);
        }
    }
}
