package com.ralbelio.cloudoa.controller;

import org.joda.time.LocalDate;

/**
 * One day cell of the calendar. The calendar manager creates it and sets whether it is selected
 * and whether it can be picked; the text is the day of the month.
 */
public class DayBean {

    private final LocalDate date;
    private final boolean today;
    private boolean selected;
    private boolean enabled = true;

    public DayBean(LocalDate date, boolean today) {
        this.date = date;
        this.today = today;
    }

    public LocalDate getDate() {
        return date;
    }

    public String getText() {
        return String.valueOf(date.getDayOfMonth());
    }

    public boolean isToday() {
        return today;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
