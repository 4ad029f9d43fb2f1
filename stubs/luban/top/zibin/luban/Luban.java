package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the Luban library, which no registry here serves: compresses one image file on a
 * background thread. A file of at most ignoreBy KB is returned as it is; a larger one is scaled
 * down by powers of two until its longer side is at most 1280 pixels and written as a JPEG
 * (quality 75) into the target folder. The listener hears of it on the main thread.
 */
public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 75;

    private final Context mContext;
    private File mFile;
    private int mIgnoreBy = 100;
    private String mTargetDir;
    private OnCompressListener mListener;

    private Luban(Context context) {
        mContext = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        mFile = file;
        return this;
    }

    public Luban load(String path) {
        mFile = new File(path);
        return this;
    }

    /** Files of at most this many KB are not compressed. */
    public Luban ignoreBy(int sizeKb) {
        mIgnoreBy = sizeKb;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        mTargetDir = targetDir;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    /** Starts the compression; the listener hears onStart, then onSuccess or onError. */
    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onStart();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onSuccess(result);
                            }
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onError(e);
                            }
                        }
                    });
                }
            }
        }, "Luban").start();
    }

    private File compress() throws IOException {
        if (mFile.length() <= mIgnoreBy * 1024L) {
            return mFile;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + mFile);
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + mFile);
        }
        File dir = mTargetDir != null ? new File(mTargetDir) : mContext.getCacheDir();
        dir.mkdirs();
        File target = new File(dir, "luban_" + System.nanoTime() + ".jpg");
        OutputStream out = new FileOutputStream(target);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                throw new IOException("cannot write " + target);
            }
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }
}
