/*
 * Shows a year/month/day wheel picker in a MaterialDialog and reports the confirmed date through
 * DateSelectorFinishListener. Both full entry points inflate one layout holding three WheelViews.
 * Each wheel opens on the requested value, or on today's value when that is missing. The year and
 * month wheels are wired to rebuild the day wheel through setDayItems, so its length follows the
 * chosen month. The birthday variant offers only past years, the other a window around the current
 * year. The listener hears nothing until the confirm text is tapped, and the dialog is dismissed
 * after that.
 */
package com.ralbelio.cloudoa.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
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
 * use: for dateSelectDialog;
 */

public class DateSelectDialogWrapper {

    /**
     * Half-width of the year range in show: the list runs from now-20 to now+20, 41 entries, so
     * index 20 is the current year.
     */
    private static final int DIFF_YEAR = 20;
    /**
     * Depth of the birthday year range: the list runs from now-150 to now, 151 entries, so index
     * 150, the last one, is the current year.
     */
    private static final int DIFF_YEAR_BIRTHDAY = 150;

    /**
     * Receives the confirmed date with month and day counted from 1, as parsed from the wheel
     * labels.
     */
    public interface DateSelectorFinishListener {
        void finish(int year, int month, int day);
    }

    /**
     * 生日
     */
    public static void showBirthiday(@NonNull Context context,
                             final int setYear, final int setMonth, final int setDay, final DateSelectorFinishListener listener) {

        // Birthday picker: it opens on the requested date when it falls within the last 150 years,
        // otherwise on today's year, month and day.
        final DateTime now = new DateTime();
        View detailView = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_select_month, null);

        final WheelView yearWheel = (WheelView) detailView.findViewById(R.id.year_wheel);
        final WheelView monthWheel = (WheelView)detailView.findViewById(R.id.month_wheel);
        final WheelView dayWheel = (WheelView)detailView.findViewById(R.id.day_wheel);

        List<String> yearItems = new ArrayList<String>();
        // Years are zero-padded to four digits so the lookup below compares formatted strings,
        // e.g. setYear 1990 becomes "1990".
        for (int i = now.getYear() - DIFF_YEAR_BIRTHDAY; i <= now.getYear(); i++) {
            yearItems.add(String.format("%04d", i));
        }

        String yearStr = String.format("%04d", setYear);
        int yearSel = 0;
        // A year outside the range, such as 0 or a future one, selects the current year at the
        // last index.
        if (yearItems.contains(yearStr)) {
            yearSel = yearItems.indexOf(yearStr);
        } else {
            yearSel = DIFF_YEAR_BIRTHDAY;
        }

        yearWheel.setItems(yearItems, yearSel);
        yearWheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                // Changing the year rebuilds the day list, since February's length depends on it;
                // the current day is kept when the new month still has it.
                setDayItems(dayWheel, Integer.parseInt(item), Integer.parseInt(monthWheel.getSelectedItem()), Integer.parseInt(dayWheel.getSelectedItem()));
            }
        });


        //月份
        List<String> monthItems = new ArrayList<String>();
        // Months appear as "01".."12", so index = month - 1; an out-of-range setMonth such as 0 or
        // 13 falls back to the current month.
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
                // A month change rebuilds the day list for the new length, e.g. moving from
                // January 31 to a 30-day month resets the day to 1 in setDayItems.
                setDayItems(dayWheel, Integer.parseInt(yearWheel.getSelectedItem()), Integer.parseInt(item), Integer.parseInt(dayWheel.getSelectedItem()));
            }
        });

        List<String> dayItems = new ArrayList<String>();
        // The initial day count comes from the preselected year and month via Joda's dayOfMonth
        // maximum for the first of that month, e.g. 29 for February 2024 and 28 for February 2023.
        for (int i = 1; i <= new DateTime(Integer.parseInt(yearItems.get(yearSel)), monthSel + 1, 1, 0, 0).dayOfMonth().getMaximumValue(); i++) {
            dayItems.add(String.format("%02d", i));
        }
        String dayString = String.format("%02d", setDay);
        int daySel = 0;
        if (dayItems.contains(dayString)){
            daySel = dayItems.indexOf(dayString);
        }else {
            // Day d sits at index d - 1, and an unmatched day falls back to today, capped at the month's last day.
            daySel = Math.min(now.getDayOfMonth(), dayItems.size()) - 1;
        }

        dayWheel.setItems(dayItems, daySel);


        // The inflated view is the dialog's content; the confirm handler below captures this
        // dialog so it can dismiss it.
        final MaterialDialog materialDialog = DialogUtil.buildCustomeViewDialog(context, detailView, false);

        TextView comfirmTextView = (TextView) detailView.findViewById(R.id.tv_comfirm);
        comfirmTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Labels are parsed back to ints at confirm time, so the reported date is whatever
                // the three wheels show now; with no listener the dialog just closes.
                if (listener != null) {
                    listener.finish(Integer.parseInt(yearWheel.getSelectedItem()),
                            Integer.parseInt(monthWheel.getSelectedItem()),
                            Integer.parseInt(dayWheel.getSelectedItem()));
                }
                materialDialog.dismiss();

            }
        });

        // A dim amount of 0 and a transparent background leave the screen behind the custom layout
        // undimmed and unframed.
        Window dialogWindow = materialDialog.getWindow();
        dialogWindow.setDimAmount(0f);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        materialDialog.show();
    }

    /**
     * Same flow as the birthday picker, but years run from 20 before to 20 after the current one;
     * a setYear outside that window opens on the current year.
     */
    public static void show(@NonNull Context context,
                             final int setYear, final int setMonth, final int setDay, final DateSelectorFinishListener listener) {

        final DateTime now = new DateTime();
        View detailView = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_select_month, null);

        final WheelView yearWheel = (WheelView) detailView.findViewById(R.id.year_wheel);
        final WheelView monthWheel = (WheelView)detailView.findViewById(R.id.month_wheel);
        final WheelView dayWheel = (WheelView)detailView.findViewById(R.id.day_wheel);

        List<String> yearItems = new ArrayList<String>();
        for (int i = now.getYear() - DIFF_YEAR; i <= now.getYear() + DIFF_YEAR; i++) {
            yearItems.add(String.format("%04d", i));
        }

        String yearStr = String.format("%04d", setYear);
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

        List<String> dayItems = new ArrayList<String>();
        for (int i = 1; i <= new DateTime(Integer.parseInt(yearItems.get(yearSel)), monthSel + 1, 1, 0, 0).dayOfMonth().getMaximumValue(); i++) {
            dayItems.add(String.format("%02d", i));
        }
        String dayString = String.format("%02d", setDay);
        int daySel = 0;
        if (dayItems.contains(dayString)){
            daySel = dayItems.indexOf(dayString);
        }else {
            daySel = Math.min(now.getDayOfMonth(), dayItems.size()) - 1;
        }

        dayWheel.setItems(dayItems, daySel);


        final MaterialDialog materialDialog = DialogUtil.buildCustomeViewDialog(context, detailView, false);

        TextView comfirmTextView = (TextView) detailView.findViewById(R.id.tv_comfirm);
        comfirmTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.finish(Integer.parseInt(yearWheel.getSelectedItem()),
                            Integer.parseInt(monthWheel.getSelectedItem()),
                            Integer.parseInt(dayWheel.getSelectedItem()));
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
     * Opens the picker on today's date by passing the current year, month and day to the full
     * overload.
     */
    public static void show(@NonNull Context context, DateSelectorFinishListener listener){

        DateTime now = new DateTime();
        show(context, now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), listener);
    }

    /**
     * Rebuilds a wheel with days 1 to the last day of the given month and keeps setDay selected
     * when that day exists. A day past the month's end resets to 1 rather than clamping, e.g. year
     * 2023, month 2, setDay 30 gives 28 items with index 0 selected. These labels are unpadded
     * ("1".."31") and are read back with Integer.parseInt just like the padded initial ones.
     */
    private static final void setDayItems(WheelView wheelView, int year, int month, int setDay){
        List<String> list = new ArrayList<String>();
        DateTime dt = new DateTime(year, month, 1, 0, 0);
        int dayOfMonth = dt.dayOfMonth().getMaximumValue();
        for (int i = 1; i <= dayOfMonth; i++) {
            list.add("" + i);
        }
        if (setDay > dayOfMonth){
            setDay = 1;
        }
        wheelView.setItems(list, setDay-1);
    }


}
