package com.ralbelio.cloudoa.controller;

import android.support.annotation.NonNull;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of the collapsible calendar: the selected day, today, and either a month grid or a single
 * week row. Weeks run Sunday to Saturday. Days outside [minDate, maxDate] can be neither selected
 * nor navigated to.
 */
public class CalendarManager {

    public enum State {
        MONTH, WEEK
    }

    private static final int DAYS_IN_WEEK = 7;

    private final LocalDate today;
    private final LocalDate minDate;
    private final LocalDate maxDate;
    private final Formatter formatter;

    private State state;
    private LocalDate selected;
    /** First day of the month shown in MONTH state. */
    private LocalDate activeMonth;
    /** Sunday of the week shown in WEEK state. */
    private LocalDate activeWeek;

    /**
     * A null formatter gives headers like "2019年3月" and day names 日, 一, ... 六.
     */
    public CalendarManager(@NonNull LocalDate selected, @NonNull LocalDate today, @NonNull State state,
                           @NonNull LocalDate minDate, @NonNull LocalDate maxDate, Formatter formatter) {
        this.selected = selected;
        this.today = today;
        this.state = state;
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.formatter = formatter != null ? formatter : new DefaultFormatter();
        this.activeMonth = selected.withDayOfMonth(1);
        this.activeWeek = weekStart(selected);
    }

    public State getState() {
        return state;
    }

    public LocalDate getSelectedDay() {
        return selected;
    }

    /**
     * A day of the month the calendar shows. In MONTH state it is that month's first day. In WEEK
     * state it is the selected day when the week holds it, otherwise the Wednesday, which lies in
     * the month that holds most of the week.
     */
    public LocalDate getCurrentShowDate() {
        if (state == State.MONTH) {
            return activeMonth;
        }
        if (!selected.isBefore(activeWeek) && selected.isBefore(activeWeek.plusDays(DAYS_IN_WEEK))) {
            return selected;
        }
        return activeWeek.plusDays(3);
    }

    /**
     * Selects date. Returns false, changing nothing, when it is already selected or out of range.
     */
    public boolean selectDay(@NonNull LocalDate date) {
        if (date.equals(selected) || !isInRange(date)) {
            return false;
        }
        selected = date;
        return true;
    }

    /**
     * Switches between MONTH and WEEK. The week shown is the selected day's when that day is in the
     * month shown, otherwise the month's first week; the month shown is that of
     * {@link #getCurrentShowDate()} in the week.
     */
    public void toggleView() {
        if (state == State.MONTH) {
            boolean selectedInMonth = selected.getYear() == activeMonth.getYear()
                    && selected.getMonthOfYear() == activeMonth.getMonthOfYear();
            activeWeek = weekStart(selectedInMonth ? selected : activeMonth);
            state = State.WEEK;
        } else {
            activeMonth = getCurrentShowDate().withDayOfMonth(1);
            state = State.MONTH;
        }
    }

    public boolean hasNext() {
        if (state == State.MONTH) {
            return !activeMonth.plusMonths(1).isAfter(maxDate);
        }
        return !activeWeek.plusDays(DAYS_IN_WEEK).isAfter(maxDate);
    }

    public boolean hasPrev() {
        return !(state == State.MONTH ? activeMonth : activeWeek).minusDays(1).isBefore(minDate);
    }

    /** Moves one month or one week on; false when that leaves the range. */
    public boolean next() {
        if (!hasNext()) {
            return false;
        }
        if (state == State.MONTH) {
            activeMonth = activeMonth.plusMonths(1);
        } else {
            activeWeek = activeWeek.plusWeeks(1);
        }
        return true;
    }

    /** Moves one month or one week back; false when that leaves the range. */
    public boolean prev() {
        if (!hasPrev()) {
            return false;
        }
        if (state == State.MONTH) {
            activeMonth = activeMonth.minusMonths(1);
        } else {
            activeWeek = activeWeek.minusWeeks(1);
        }
        return true;
    }

    /**
     * The rows to show, Sunday first: every week that touches the month (four to six rows), or the
     * one week.
     */
    public List<List<DayBean>> getWeeks() {
        List<List<DayBean>> weeks = new ArrayList<>();
        if (state == State.WEEK) {
            weeks.add(buildWeek(activeWeek));
            return weeks;
        }
        LocalDate monthEnd = activeMonth.dayOfMonth().withMaximumValue();
        for (LocalDate start = weekStart(activeMonth); !start.isAfter(monthEnd); start = start.plusWeeks(1)) {
            weeks.add(buildWeek(start));
        }
        return weeks;
    }

    /** Header text for the month of {@link #getCurrentShowDate()}. */
    public String getHeaderText() {
        LocalDate monthStart = getCurrentShowDate().withDayOfMonth(1);
        return formatter.getHeaderText(state.ordinal(), monthStart, monthStart.dayOfMonth().withMaximumValue());
    }

    public String getDayName(@NonNull LocalDate date) {
        return formatter.getDayName(date);
    }

    private List<DayBean> buildWeek(LocalDate start) {
        List<DayBean> week = new ArrayList<>(DAYS_IN_WEEK);
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            LocalDate date = start.plusDays(i);
            DayBean day = new DayBean(date, date.equals(today));
            day.setSelected(date.equals(selected));
            day.setEnabled(isInRange(date));
            week.add(day);
        }
        return week;
    }

    private boolean isInRange(LocalDate date) {
        return !date.isBefore(minDate) && !date.isAfter(maxDate);
    }

    /** Sunday on or before date (joda numbers Monday 1 to Sunday 7). */
    private static LocalDate weekStart(LocalDate date) {
        return date.minusDays(date.getDayOfWeek() % DAYS_IN_WEEK);
    }

    private static final class DefaultFormatter implements Formatter {
        private static final String DAY_NAMES = "日一二三四五六";

        @Override
        public String getHeaderText(int headerPosition, @NonNull LocalDate startDate, @NonNull LocalDate endDate) {
            return startDate.toString("yyyy年M月");
        }

        @Override
        public String getDayName(@NonNull LocalDate date) {
            return String.valueOf(DAY_NAMES.charAt(date.getDayOfWeek() % DAYS_IN_WEEK));
        }
    }
}
