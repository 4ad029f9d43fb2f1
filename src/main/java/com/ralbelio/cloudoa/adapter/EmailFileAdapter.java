package com.ralbelio.cloudoa.adapter;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The attachments of a mail in a grid: an icon for the file type, the name and the size. A file
 * picked on the device (local) shows the size of the local file; one already on the server shows
 * the size the server gave, or none when it gave none. Changing the list does not refresh the
 * grid: callers call notifyDataSetChanged.
 */
public class EmailFileAdapter extends BaseViewAdapter<EmailFileItemBean> {

    public EmailFileAdapter(Context context, int itemResId) {
        super(context, itemResId);
    }

    /** Keeps the given list itself; null leaves the grid empty. */
    public void setData(List<EmailFileItemBean> data) {
        mData = data != null ? data : new ArrayList<EmailFileItemBean>();
    }

    public List<EmailFileItemBean> getData() {
        return mData;
    }

    public void addData(EmailFileItemBean data) {
        mData.add(data);
    }

    public void removeData(int position) {
        mData.remove(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = super.getView(position, convertView, parent);
        }
        EmailFileItemBean data = getItem(position);

        ImageView image = ViewFindUtils.hold(convertView, R.id.image);
        image.setImageResource(FileUtils.getFileIconRid(data.getFileName()));

        TextView name = ViewFindUtils.hold(convertView, R.id.text);
        name.setText(data.getFileName());

        TextView size = ViewFindUtils.hold(convertView, R.id.size);
        long length = data.isLocal() ? new File(data.getLocalpath()).length() : data.getFileSize();
        if (length >= 0) {
            size.setText(FileUtils.formatFileLength(length));
            size.setVisibility(View.VISIBLE);
        } else {
            size.setVisibility(View.GONE);
        }
        return convertView;
    }
}
