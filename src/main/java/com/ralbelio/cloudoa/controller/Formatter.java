package com.ralbelio.cloudoa.controller;

import android.support.annotation.NonNull;

import org.joda.time.LocalDate;

/**
 * <p><b>描述：</b>日历格式
 */

public interface Formatter {
    /**
     * Displays a header for the days
     *
     * @param headerPosition position of header
     * @param startDate      first day
     * @param endDate        last day
     * @return header text
     */
    String getHeaderText(int headerPosition, @NonNull LocalDate startDate,
                         @NonNull LocalDate endDate);

    /**
     * Displays day name in (multiday) week header
     *
     * @param date The date to return a name for
     * @return Name of day in week-view
     */
    String getDayName(@NonNull LocalDate date);
}
