/*
 * Builds a CollapseCalendarView in month state on a chosen day, records each listener callback
 * into a list as a tagged string, and checks three things: the six-week grid of March 2019, a
 * click on one day cell, and a vertical drag into week state followed by a horizontal drag into
 * the next month. JUnit makes a new instance for each test method, so events starts empty in every
 * test.
 */
package com.ralbelio.cloudoa.widget.calendar;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralbelio.cloudoa.controller.CalendarManager;
import com.ralbelio.cloudoa.controller.DayBean;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The calendar grid, a tap on a day cell, and collapsing to a week that is swiped into the next month. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CollapseCalendarViewTest {

    private final List<String> events = new ArrayList<>();

    private CollapseCalendarView calendarOn(LocalDate day) {
        CollapseCalendarView view = new CollapseCalendarView(RuntimeEnvironment.getApplication());
        // The bounds day.withYear(50) and day.plusYears(1) span a wide range around the day, from
        // 0050-03-15 to 2020-03-15 for March 15, 2019.
        view.init(new CalendarManager(day, day, CalendarManager.State.MONTH, day.withYear(50), day.plusYears(1), null),
                new ArrayList<String>());
        view.setListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                // Each callback appends a tagged line, so a test compares the whole sequence with
                // one toString.
                events.add("selected " + date);
            }

            @Override
            public void onPreMonth(LocalDate date) {
                events.add("pre " + date);
            }

            @Override
            public void onNextMonth(LocalDate date) {
                events.add("next " + date);
            }
        });
        return view;
    }

    private static void drag(CollapseCalendarView view, float x0, float y0, float x1, float y1) {
        // All three events share one down time, and the move and up are stamped 50 ms and 100 ms
        // after it.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void monthGridRunsFromTheSundayBeforeTheFirstToTheSaturdayAfterTheLast() {
        List<List<DayBean>> weeks = calendarOn(new LocalDate(2019, 3, 15)).getManager().getWeeks();
        // March 1, 2019 is a Friday and March 31 a Sunday, so the grid runs from Sunday, February
        // 24 to Saturday, April 6: 42 days in six rows.
        assertEquals(6, weeks.size());
        assertEquals(new LocalDate(2019, 2, 24), weeks.get(0).get(0).getDate());
        assertEquals(new LocalDate(2019, 4, 6), weeks.get(5).get(6).getDate());
    }

    @Test
    public void tappingADayCellSelectsThatDay() {
        CollapseCalendarView view = calendarOn(new LocalDate(2019, 3, 15));
        // The week rows are the view's last child; each row's children are its seven day cells,
        // Sunday first.
        ViewGroup weeks = (ViewGroup) view.getChildAt(view.getChildCount() - 1);
        // fourth row, Sunday 17 to Saturday 23: Wednesday is the 20th
        ((ViewGroup) weeks.getChildAt(3)).getChildAt(3).performClick();
        assertEquals(new LocalDate(2019, 3, 20), view.getSelectedDate());
        assertEquals("[selected 2019-03-20]", events.toString());
    }

    @Test
    public void collapsedWeekSwipedLeftMovesIntoTheNextMonth() {
        CollapseCalendarView view = calendarOn(new LocalDate(2019, 3, 25));
        // An upward drag of 300 px at a fixed x collapses the month into a week.
        drag(view, 200, 400, 200, 100);
        assertEquals(CalendarManager.State.WEEK, view.getState());
        // A leftward drag of 350 px at a fixed height moves to the following week.
        drag(view, 400, 100, 50, 100);
        // the week of March 31 to April 6 lies mostly in April
        assertEquals(4, view.getCurrentMonth());
        // Only the next-month callback fires, with April 3; no selection event is recorded.
        assertEquals("[next 2019-04-03]", events.toString());
    }
}
