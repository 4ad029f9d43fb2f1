/*
 * Lists one folder of external storage at a time, starting at its root; tapping a folder goes down
 * into it and Back goes up. showDir is the one place that changes the folder on screen: it updates
 * mCurrentDir, the path label and the shared mFiles list, which both FileAdapter and the click
 * listener read by position. initContent needs the views from findViews and sets the adapter
 * before the first showDir. Tapping a file hands it to deliver, which broadcasts it and closes the
 * page.
 */
package com.ralbelio.base.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.base.R;
import com.ralbelio.base.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks a file from the device's storage, folder by folder. The choice goes out as the local
 * broadcast "SELCE_FILE" with the caller's "extra_key_id" (from the arguments) and a "file" bundle
 * holding "path" and "name", and the page closes.
 */
public class FileChooserFragment extends BaseFragment {

    public static final String ACTION_SELECT_FILE = "SELCE_FILE";
    public static final String EXTRA_KEY_ID = "extra_key_id";

    /**
     * Backing list for the adapter and the click handler, both of which read it by list position,
     * so it should change only inside showDir, followed by notifyDataSetChanged.
     */
    private final List<File> mFiles = new ArrayList<>();
    /**
     * Top folder; Back stops here even if it has a parent.
     */
    private File mRoot;
    /**
     * Folder now shown; it stays null until initContent calls showDir.
     */
    private File mCurrentDir;
    private TextView mPathView;
    private ListView mListView;
    private FileAdapter mAdapter;

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.base_fg_file_chooser, null);
    }

    @Override
    public void findViews() {
        mPathView = (TextView) contentView.findViewById(R.id.base_tv_path);
        mListView = (ListView) contentView.findViewById(R.id.base_lv_files);
    }

    @Override
    public void initHeader() {
        header.setTitle(R.string.base_select_file);
    }

    @Override
    public void initContent() {
        mRoot = Environment.getExternalStorageDirectory();
        mAdapter = new FileAdapter();
        mListView.setAdapter(mAdapter);
        // The adapter must already be set here, because showDir ends by calling
        // notifyDataSetChanged on it.
        showDir(mRoot);
    }

    @Override
    public void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = mFiles.get(position);
                // A folder opens in place, and anything else ends the pick.
                if (file.isDirectory()) {
                    showDir(file);
                } else {
                    deliver(file);
                }
            }
        });
    }

    /** Back goes up one folder, and leaves the page at the top folder. */
    @Override
    public boolean onBackPressed() {
        // Climbs only while below mRoot and a parent exists; for example, in root/Download Back
        // shows root and returns true, while at root it returns false and leaves the press to the
        // caller.
        if (mCurrentDir != null && !mCurrentDir.equals(mRoot) && mCurrentDir.getParentFile() != null) {
            showDir(mCurrentDir.getParentFile());
            return true;
        }
        return false;
    }

    private void showDir(File dir) {
        mCurrentDir = dir;
        mPathView.setText(dir.getAbsolutePath());
        mFiles.clear();
        // listFiles gives null when the folder can't be read, which leaves the list empty instead
        // of failing.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Hidden entries are skipped.
                if (!child.isHidden()) {
                    mFiles.add(child);
                }
            }
        }
        // folders first, then by name
        Collections.sort(mFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // For a folder "b" and files "a2.txt" and "A.txt", the order is b, A.txt, a2.txt:
                // folders come first, then names compare ignoring case.
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        mAdapter.notifyDataSetChanged();
    }

    private void deliver(File file) {
        Bundle fileBundle = new Bundle();
        fileBundle.putString("path", file.getAbsolutePath());
        fileBundle.putString("name", file.getName());
        Intent intent = new Intent(ACTION_SELECT_FILE);
        Bundle args = getArguments();
        // The id goes back as read from the arguments, so the receiver can tell which request this
        // answers; with no arguments or no id, the extra is a null string.
        CharSequence keyId = args == null ? null : args.getCharSequence(EXTRA_KEY_ID);
        intent.putExtra(EXTRA_KEY_ID, keyId == null ? null : keyId.toString());
        intent.putExtra("file", fileBundle);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        // The page closes only after the broadcast has been sent.
        closePage();
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is given; the icon and name are set
                // on every call, so a reused row never keeps the previous file's values.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.base_item_file, parent, false);
            }
            // Folders pass a null name to FileUtils.getFileIconRid and files pass their name, so
            // that method picks the icon.
            File file = mFiles.get(position);
            ((ImageView) convertView.findViewById(R.id.base_iv_file_icon))
                    .setImageResource(FileUtils.getFileIconRid(file.isDirectory() ? null : file.getName()));
            ((TextView) convertView.findViewById(R.id.base_tv_file_name)).setText(file.getName());
            return convertView;
        }
    }
}
