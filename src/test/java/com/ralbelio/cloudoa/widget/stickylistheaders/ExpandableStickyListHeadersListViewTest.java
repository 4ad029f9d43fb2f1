/*
 * Fills an ExpandableStickyListHeadersListView with three items grouped by first letter. It then
 * checks how many rows the wrapped ListView's adapter reports while group 'a' is collapsed and
 * expanded, and which position an item click reports in each state. GroupAdapter gives each item a
 * header id equal to its first character, and a header view that shows that id as a number.
 */
package com.ralbelio.cloudoa.widget.stickylistheaders;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A collapsed group keeps only its header, and item taps report the adapter's own position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExpandableStickyListHeadersListViewTest {

    private static final class GroupAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter {
        GroupAdapter() {
            super(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
                    new String[]{"a1", "a2", "b1"});
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView header = new TextView(getContext());
            header.setText(String.valueOf(getHeaderId(position)));
            return header;
        }

        @Override
        public long getHeaderId(int position) {
            // The char widens to long, so a1 and a2 share id 97 and b1 gets 98; collapse and
            // expand take the same char value.
            return getItem(position).charAt(0);
        }
    }

    @Test
    public void collapsedGroupHidesItsItemsAndTapsGiveAdapterPositions() {
        ExpandableStickyListHeadersListView view = new ExpandableStickyListHeadersListView(RuntimeEnvironment.getApplication());
        final List<Integer> taps = new ArrayList<>();
        view.setAdapter(new GroupAdapter());
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                taps.add(position);
            }
        });
        // The inner ListView is the first child, and its adapter counts header rows and item rows
        // together.
        ListView list = (ListView) view.getChildAt(0);
        assertEquals(5, list.getAdapter().getCount()); // header a, a1, a2, header b, b1

        view.collapse('a');
        assertEquals(3, list.getAdapter().getCount()); // header a, header b, b1
        // With a collapsed, list row 2 is b1, the adapter's item 2; after expanding, row 2 is a2,
        // item 1, so the listener records 2 and then 1, not the list rows.
        list.performItemClick(null, 2, 0);
        view.expand('a');
        list.performItemClick(null, 2, 0);
        assertEquals("[2, 1]", taps.toString());
    }
}
