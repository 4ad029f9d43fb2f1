/*
 * Shows the device's pictures in a grid, with an optional camera cell in front, and either returns
 * one picture on a tap or collects several until the header's done button is pressed. openGallery
 * packs the mode into arguments, which initContent reads before it loads images from MediaStore
 * and attaches the adapter. The adapter and the click handlers share mImages and mSelected; when
 * the camera cell is shown, grid positions are one ahead of mImages indexes. A camera shot is
 * saved to a cache file and comes back through onActivityResult. All of these paths end in
 * deliver, which broadcasts the list and closes the page.
 */
package com.ralbelio.base.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralbelio.base.R;
import com.ralbelio.base.utils.FileUtils;
import com.ralbelio.base.utils.ToastShow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's images (newest first), or takes one with the camera. The
 * choice goes out as the local broadcast "select-action" with the list of Image under
 * "select-result", and the page closes.
 */
public class GalleryFragment extends BaseFragment {

    public static final String ACTION_SELECT = "select-action";
    public static final String EXTRA_RESULT = "select-result";
    private static final String ARG_MULTI = "multi";
    private static final String ARG_MAX = "max";
    private static final String ARG_CAMERA = "camera";
    /**
     * Request code that onActivityResult matches to recognize the camera's reply.
     */
    private static final int REQUEST_CAMERA = 1;

    private boolean mMulti;
    /**
     * Read from the arguments; it is -1 when missing, and any value of 0 or less means no limit.
     */
    private int mMax;
    private boolean mShowCamera;
    private final List<Image> mImages = new ArrayList<>();
    /**
     * Selected pictures in tap order; it is an ArrayList so it can go into the intent as a
     * parcelable list.
     */
    private final ArrayList<Image> mSelected = new ArrayList<>();
    private GridView mGridView;
    private TextView mDoneView;
    /**
     * Target file of the last camera request, kept so onActivityResult can find the shot.
     */
    private File mCameraFile;

    /**
     * A picture on the device.
     */
    public static class Image implements Parcelable {

        /**
         * writeToParcel and createFromParcel handle the fields in the same order; changing one
         * order without the other swaps path and name.
         */
        private final String path;
        private final String name;

        public Image(String path, String name) {
            this.path = path;
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeString(name);
        }

        public static final Creator<Image> CREATOR = new Creator<Image>() {
            @Override
            public Image createFromParcel(Parcel in) {
                // The first string read is the path, because writeToParcel writes it first.
                return new Image(in.readString(), in.readString());
            }

            @Override
            public Image[] newArray(int size) {
                return new Image[size];
            }
        };
    }

    /**
     * Opens the gallery above the page.
     *
     * @param multi      several pictures (confirmed with the header's button) or one (picked by a tap)
     * @param maxCount   most pictures in multi mode; 0 or less for no limit
     * @param showCamera whether the first cell takes a picture with the camera
     */
    public static void openGallery(BaseFragment from, boolean multi, int maxCount, boolean showCamera) {
        GalleryFragment gallery = new GalleryFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_MULTI, multi);
        args.putInt(ARG_MAX, maxCount);
        args.putBoolean(ARG_CAMERA, showCamera);
        gallery.setArguments(args);
        // The gallery is shown through the caller's replaceChildContainer.
        from.replaceChildContainer(gallery);
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.base_fg_gallery, null);
    }

    @Override
    public void findViews() {
        mGridView = (GridView) contentView.findViewById(R.id.base_gv_images);
    }

    @Override
    public void initHeader() {
        header.setTitle(R.string.base_select_picture);
    }

    @Override
    public void initContent() {
        Bundle args = getArguments();
        // Missing arguments mean a single pick, no limit and no camera cell.
        mMulti = args != null && args.getBoolean(ARG_MULTI);
        mMax = args == null ? -1 : args.getInt(ARG_MAX, -1);
        mShowCamera = args != null && args.getBoolean(ARG_CAMERA);
        if (mMulti) {
            // The done button exists only in multi mode, so otherwise mDoneView stays null and
            // setListener skips it.
            mDoneView = header.setRightText(getString(R.string.base_done));
            updateDoneText();
        }
        // Images are loaded before the adapter is attached, so the first layout already sees them.
        loadImages();
        mGridView.setAdapter(new ImageAdapter());
    }

    @Override
    public void setListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the camera cell on, position 0 takes a picture instead of selecting one.
                if (mShowCamera && position == 0) {
                    takePicture();
                    return;
                }
                // Shifts past the camera cell: when it is shown, grid position 5 is mImages index
                // 4.
                Image image = mImages.get(mShowCamera ? position - 1 : position);
                if (!mMulti) {
                    ArrayList<Image> result = new ArrayList<>();
                    result.add(image);
                    deliver(result);
                } else if (mSelected.contains(image)) {
                    mSelected.remove(image);
                } else if (mMax > 0 && mSelected.size() >= mMax) {
                    ToastShow.toastShort(getString(R.string.base_select_at_most, mMax));
                } else {
                    mSelected.add(image);
                }
                // Runs after every multi-mode tap, so the count label and check marks follow the
                // selection.
                updateDoneText();
                ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
            }
        });
        if (mDoneView != null) {
            mDoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty selection sends nothing and keeps the page open.
                    if (!mSelected.isEmpty()) {
                        // A copy of the selection is sent, not the live list.
                        deliver(new ArrayList<>(mSelected));
                    }
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Delivers only when the camera reported success and the file exists at mCameraFile;
        // otherwise the page stays open.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && mCameraFile != null
                && mCameraFile.isFile()) {
            ArrayList<Image> result = new ArrayList<>();
            result.add(new Image(mCameraFile.getAbsolutePath(), mCameraFile.getName()));
            deliver(result);
        }
    }

    private void loadImages() {
        mImages.clear();
        // Asks MediaStore for each picture's file path and display name, newest first by date
        // added.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path, or whose file no longer exists, are skipped.
                if (path != null && new File(path).isFile()) {
                    mImages.add(new Image(path, cursor.getString(1)));
                }
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
    }

    private void takePicture() {
        // Falls back to the internal cache when the external cache is unavailable.
        File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
        // A name based on the current time gives each shot its own file.
        mCameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(mCameraFile));
        // Starts the camera only if some activity handles the intent, and shows a toast otherwise.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            ToastShow.toastShort(R.string.base_no_camera);
        }
    }

    private void updateDoneText() {
        if (mDoneView != null) {
            // With a limit, the text shows the count and the limit, for example 2 and 9; without
            // one, it shows the plain done text.
            mDoneView.setText(mMax > 0
                    ? getString(R.string.base_done_count, mSelected.size(), mMax)
                    : getString(R.string.base_done));
        }
    }

    private void deliver(ArrayList<Image> images) {
        Intent intent = new Intent(ACTION_SELECT);
        intent.putParcelableArrayListExtra(EXTRA_RESULT, images);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        closePage();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Adds one cell at the front for the camera when it is shown.
            return mImages.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Null marks the camera cell, and getView relies on this to draw the camera icon.
            return mShowCamera && position == 0 ? null : mImages.get(mShowCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.base_item_gallery, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.base_iv_image);
            View checkView = convertView.findViewById(R.id.base_tv_check);
            Image image = (Image) getItem(position);
            if (image == null) {
                // Clearing Glide first stops a pending load for a recycled cell from overwriting
                // the camera icon.
                Glide.with(mContext).clear(imageView);
                imageView.setImageResource(R.drawable.base_ic_camera);
                checkView.setVisibility(View.GONE);
            } else {
                Glide.with(mContext).load(new File(image.getPath())).into(imageView);
                // The check mark is set on every bind, so a recycled cell never shows another
                // picture's state.
                checkView.setVisibility(mSelected.contains(image) ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
    }
}
