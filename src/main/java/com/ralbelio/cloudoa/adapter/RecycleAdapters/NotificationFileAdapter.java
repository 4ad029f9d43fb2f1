/*
 * Fills an attachment list row with a file's name, an icon chosen from that name and its formatted
 * size. It uses the ListView-style getView pattern of the base adapter and reuses recycled rows.
 */
package com.ralbelio.cloudoa.adapter.RecycleAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.base.ui.adapter.BaseViewAdapter;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.ViewFindUtils;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.data.email.EmailFileItemBean;

public class NotificationFileAdapter extends BaseViewAdapter<EmailFileItemBean> {

    public NotificationFileAdapter(final Context context, final int itemResId) {
        super(context, itemResId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The base class builds a new row only when none is
        // offered.
        if (convertView == null) {
            convertView = super.getView(position, convertView, parent);
        }

        EmailFileItemBean data = getItem(position);
        TextView name = ViewFindUtils.hold(convertView, R.id.text);
        name.setText(data.getFileName());

        ImageView baseImage = ViewFindUtils.hold(convertView, R.id.image);
        // The icon resource is looked up from the file name alone, not from the size or any other
        // field.
        baseImage.setImageResource(FileUtils.getFileIconRid(data.getFileName()));

        // a size of -1 means unknown, so the size view is hidden
        TextView filesize = ViewFindUtils.hold(convertView, R.id.size);
        if ( data.getFileSize()!=-1 ) {
            filesize.setText(FileUtils.formatFileLength(data.getFileSize()));
            // Visibility is restored here because a reused row may have been hidden by an earlier
            // item whose size was -1.
            filesize.setVisibility(View.VISIBLE);
        } else {
            filesize.setVisibility(View.GONE);
        }

        return convertView;
    }
}
