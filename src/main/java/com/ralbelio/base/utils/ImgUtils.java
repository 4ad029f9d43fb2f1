package com.ralbelio.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Where the app keeps photos: taken photos under vitooa/photo and compressed copies under
 * vitooa/thumbnail on the external storage.
 */
public final class ImgUtils {

    private static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "vitooa";
    private static final String PHOTO_DIR = APP_DIR + File.separator + "photo";
    private static final String THUMBNAIL_DIR = APP_DIR + File.separator + "thumbnail";

    /**
     * Start of a taken photo's path; callers add a unique name and the extension.
     */
    public static final String TAKE_PHOTO_PREFIX = PHOTO_DIR + File.separator + "IMG_";

    static {
        // callers write to TAKE_PHOTO_PREFIX + name directly
        new File(PHOTO_DIR).mkdirs();
    }

    private ImgUtils() {
    }

    public static String getThumnailDir() {
        File dir = new File(THUMBNAIL_DIR);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Starts the camera for a photo into a new file; the result comes to the fragment with
     * requestCode. Returns the file's path.
     */
    public static String takePic(Fragment fragment, int requestCode) {
        return startCamera(fragment, requestCode, false);
    }

    /**
     * As takePic, asking the camera app for the front camera.
     */
    public static String takeFrontPic(Fragment fragment, int requestCode) {
        return startCamera(fragment, requestCode, true);
    }

    /**
     * The camera app writes into the file through the app's FileProvider (authority
     * "(package).fileprovider", manifest): a file: Uri may not leave the app.
     */
    private static String startCamera(Fragment fragment, int requestCode, boolean front) {
        new File(PHOTO_DIR).mkdirs();
        File file = new File(TAKE_PHOTO_PREFIX + System.currentTimeMillis() + ".jpg");
        Context context = fragment.getActivity();
        Uri output = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (front) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        }
        fragment.startActivityForResult(intent, requestCode);
        return file.getAbsolutePath();
    }
}
