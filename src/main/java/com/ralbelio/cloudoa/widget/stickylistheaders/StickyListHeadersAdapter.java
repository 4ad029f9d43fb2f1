/*
 * A ListAdapter that also provides a header view for each item position and an id that groups
 * items under headers.
 */
package com.ralbelio.cloudoa.widget.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
