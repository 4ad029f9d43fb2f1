package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Stand-in for the Matisse library, which no registry here serves: loads the picker's thumbnails.
 */
public interface ImageEngine {
    /** Shows the picture at uri in imageView, as a square thumbnail of resize pixels. */
    void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri);
}
