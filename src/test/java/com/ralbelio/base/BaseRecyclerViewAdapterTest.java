/*
 * Runs a real RecyclerView over a four-row adapter under Robolectric and checks that taps and long
 * presses reach both registered listener kinds with the row's position. RowAdapter builds one
 * TextView per row and RowHolder fills it with the row's string. The test lays the list out at a
 * fixed size, because no window draws here and rows exist as children only after measure and
 * layout. It then taps rows by child index.
 */
package com.ralbelio.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tap or long press on a row reaches the listeners with that row's position in the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseRecyclerViewAdapterTest {

    /**
     * Smallest concrete adapter. getViewHolder hands both listeners to the holder, so the clicks
     * the test expects must be wired through BaseViewHolder.
     */
    private static final class RowAdapter extends BaseRecyclerViewAdapter<String, RowHolder> {
        RowAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public RowHolder getViewHolder(ViewGroup parent, int viewType, OnItemClickListener l1, OnItemClickListener2 l2) {
            TextView view = new TextView(mContext);
            // Rows are 60 px tall, so all four (240 px) fit in the 800 px list. Each child index
            // then equals its adapter position, and getChildAt(2) is the row for "c".
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
            return new RowHolder(view, l1, l2);
        }
    }

    private static final class RowHolder extends BaseViewHolder<String> {
        RowHolder(View itemView, OnItemClickListener l1, OnItemClickListener2 l2) {
            super(itemView, l1, l2);
        }

        /**
         * The text check on child 2 depends on this being called when a row is bound.
         */
        @Override
        public void setData(String data) {
            ((TextView) itemView).setText(data);
        }
    }

    @Test
    public void rowTapsReportTheRowsPosition() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        RowAdapter adapter = new RowAdapter(context, new ArrayList<>(Arrays.asList("a", "b", "c", "d")));
        // Two setItemClickListener overloads register separate listeners. All three callbacks log
        // to events, so the assertion fixes which ones run and in what order.
        adapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int position) {
                events.add("click " + position);
            }
        });
        adapter.setItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener2() {
            @Override
            public void itemClick(int position) {
                events.add("click2 " + position);
            }

            @Override
            public void itemLongClick(int position) {
                events.add("long " + position);
            }
        });
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // measure and layout give the list its 480 by 800 size; without them it has no children to
        // tap.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);

        assertEquals("c", ((TextView) recyclerView.getChildAt(2)).getText().toString());
        // The tap on row 2 is expected to call the first listener, then the second's itemClick.
        // The long press on row 1 is expected to reach only itemLongClick.
        recyclerView.getChildAt(2).performClick();
        recyclerView.getChildAt(1).performLongClick();

        assertEquals(Arrays.asList("click 2", "click2 2", "long 1"), events);
    }
}
