/*
 * Shows a year, month, day, hour and minute wheel picker in a MaterialDialog and hands the
 * confirmed values to DateSelectorFinishListener. The main show builds each wheel from one layout,
 * selecting the requested value or falling back to the current time. The year and month wheels
 * rebuild the day wheel through setDayItems so it matches the month length. Minutes are listed in
 * steps of minuteStep. The listener is called only when the confirm text is tapped, and the dialog
 * is then dismissed.
 */
package com.ralbelio.cloudoa.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * 日期时间选择
 */

public class DateTimeSelectDialogWrapper {

    private static final String TAG = DateTimeSelectDialogWrapper.class.getSimpleName();

    /**
     * The year list runs from now-20 to now+20, 41 entries, so index 20 is the current year.
     */
    private static final int DIFF_YEAR = 20;

    /**
     * Reports the confirmed values with month and day counted from 1, hour 0–23 and minute 0–59.
     */
    public interface DateSelectorFinishListener {
        void finish(int year, int month, int day, int hour, int minute);
    }

    /**
     * minuteStep sets the minute spacing and is replaced by 1 when it cannot evenly divide the
     * hour; any requested field missing from its list falls back to the current time's field.
     */
    public static void show(@NonNull Context context,
                            final int setYear, final int setMonth, final int setDay,
                            final int setHour, final int setMinute,
                            int minuteStep, final DateSelectorFinishListener listener) {

        final DateTime now = new DateTime();
        View detailView = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_select_time, null);

        final WheelView yearWheel = (WheelView) detailView.findViewById(R.id.year_wheel);
        final WheelView monthWheel = (WheelView) detailView.findViewById(R.id.month_wheel);
        final WheelView dayWheel = (WheelView) detailView.findViewById(R.id.day_wheel);
        final WheelView hourWheel = (WheelView) detailView.findViewById(R.id.hour_wheel);
        final WheelView minuteWheel = (WheelView) detailView.findViewById(R.id.minute_wheel);

        //年
        List<String> yearItems = new ArrayList<String>();
        for (int i = now.getYear() - DIFF_YEAR; i <= now.getYear() + DIFF_YEAR; i++) {
            yearItems.add(String.format("%04d", i));
        }

        // Formatted with %02d, which for any four-digit year gives the same string as the %04d
        // list labels, e.g. 2024 gives "2024"; other years miss and select the current year.
        String yearStr = String.format("%02d", setYear);
        int yearSel = 0;
        if (yearItems.contains(yearStr)) {
            yearSel = yearItems.indexOf(yearStr);
        } else {
            yearSel = DIFF_YEAR;
        }

        yearWheel.setItems(yearItems, yearSel);
        yearWheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                setDayItems(dayWheel, Integer.parseInt(item), Integer.parseInt(monthWheel.getSelectedItem()), Integer.parseInt(dayWheel.getSelectedItem()));
            }
        });

        //月份
        List<String> monthItems = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            monthItems.add(String.format("%02d", i));
        }
        String monthString = String.format("%02d", setMonth);
        int monthSel = 0;
        if (monthItems.contains(monthString)){
            monthSel = monthItems.indexOf(monthString);
        }else {
            monthSel = now.getMonthOfYear() - 1;
        }

        monthWheel.setItems(monthItems, monthSel);
        monthWheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                setDayItems(dayWheel, Integer.parseInt(yearWheel.getSelectedItem()), Integer.parseInt(item), Integer.parseInt(dayWheel.getSelectedItem()));
            }
        });

        //默认天
        List<String> dayItems = new ArrayList<String>();
        // Days for the preselected year and month; an unmatched setDay opens on today's day capped
        // at dayMax, e.g. the 31st in a 30-day month gives index 29.
        int dayMax = new DateTime(Integer.parseInt(yearItems.get(yearSel)), monthSel + 1, 1, 0, 0)
                .dayOfMonth().getMaximumValue();
        for (int i = 1; i <= dayMax; i++) {
            dayItems.add(String.format("%02d", i));
        }
        String dayString = String.format("%02d", setDay);
        int daySel = 0;
        if (dayItems.contains(dayString)){
            daySel = dayItems.indexOf(dayString);
        }else {
            daySel = Math.min(now.getDayOfMonth(), dayMax) - 1;
        }

        dayWheel.setItems(dayItems, daySel);

        //小时
        List<String> hourItems = new ArrayList<String>();
        // Hours "00".."23" sit at the index equal to the hour, so the fallback can use
        // getHourOfDay directly.
        for (int i = 0; i < 24; i++) {
            hourItems.add(String.format("%02d", i));
        }
        String hourString = String.format("%02d", setHour);
        int hourSel = 0;
        if (hourItems.contains(hourString)){
            hourSel = hourItems.indexOf(hourString);
        }else {
            hourSel = now.getHourOfDay();
        }

        hourWheel.setItems(hourItems, hourSel);

        //分钟
        if (minuteStep <= 0 || minuteStep > 20 || 60 % minuteStep != 0) {
            // Accepted steps are 1–20 and divide 60 evenly (1, 2, 3, 4, 5, 6, 10, 12, 15, 20), so
            // the list ends exactly one step before 60; e.g. 7 or 0 become 1.
            minuteStep = 1;
        }
        List<String> minuteItems = new ArrayList<String>();
        // With step 15 this yields "00", "15", "30", "45".
        for (int i = 0; i < 60; i += minuteStep) {
            minuteItems.add(String.format("%02d", i));
        }
        String minuteString = String.format("%02d", setMinute);
        int minuteSel = 0;

        if (minuteItems.contains(minuteString)){
            minuteSel = minuteItems.indexOf(minuteString);
        } else {
            if (setMinute >= 0 && setMinute < 60) {
                // pick the nearest step below the requested minute
                for (String minuteStr : minuteItems) {
                    // The scan runs in ascending order and takes the first label within minuteStep
                    // of setMinute, e.g. step 15 and setMinute 37: 00 (37 away) and 15 (22 away)
                    // miss, and 30 (7 away) matches at index 2.
                    Integer minuteMatch = Integer.parseInt(minuteStr);
                    if (Math.abs(minuteMatch - setMinute) < minuteStep) {
                        minuteSel = minuteItems.indexOf(minuteStr);
                        break;
                    }
                }
                // This checks the index rather than a found flag, so it also logs when the match
                // is "00" at index 0, e.g. setMinute 7 with step 15.
                if (minuteSel == 0) {
                    Log.i(TAG, "未匹配到合适的分钟数");
                }
            } else {
                // A minute outside 0–59 keeps index 0, i.e. "00".
                Log.i(TAG, "未匹配到合适的分钟数");
            }
        }
        minuteWheel.setItems(minuteItems, minuteSel);

        final MaterialDialog materialDialog = DialogUtil.buildCustomeViewDialog(context, detailView, false);

        TextView comfirmTextView = (TextView) detailView.findViewById(R.id.tv_comfirm);
        comfirmTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // A label that fails to parse is only printed, and the listener is not called;
                    // the dialog is dismissed below either way.
                    try {
                        listener.finish(Integer.parseInt(yearWheel.getSelectedItem()),
                                Integer.parseInt(monthWheel.getSelectedItem()),
                                Integer.parseInt(dayWheel.getSelectedItem()),
                                Integer.parseInt(hourWheel.getSelectedItem()),
                                Integer.parseInt(minuteWheel.getSelectedItem()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                materialDialog.dismiss();

            }
        });

        Window dialogWindow = materialDialog.getWindow();
        dialogWindow.setDimAmount(0f);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        materialDialog.show();
    }

    /**
     * Opens on the current date and time with the given minute step.
     */
    public static void show(@NonNull Context context, int minuteStep, DateSelectorFinishListener listener) {

        DateTime now = new DateTime();

        show(context, now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(),
                now.getHourOfDay(), now.getMinuteOfHour(), minuteStep, listener);
    }


    /**
     * Same day-list rebuild as the date-only picker: days 1 to the month's last day, unpadded,
     * with a day beyond the end resetting to index 0.
     */
    private static final void setDayItems(WheelView wheelView, int year, int month, int setDay) {
        List<String> list = new ArrayList<String>();
        DateTime dt = new DateTime(year, month, 1, 0, 0);
        int dayOfMonth = dt.dayOfMonth().getMaximumValue();
        for (int i = 1; i <= dayOfMonth; i++) {
            list.add("" + i);
        }
        if (setDay > dayOfMonth) {
            setDay = 1;
        }
        wheelView.setItems(list, setDay - 1);
    }

}
