/*
 * Full-screen photo page built on CameraView, where taking, compressing and returning a picture
 * run as a chain of callbacks. A tap on the shutter calls capturePicture, and onPictureTaken then
 * stops the preview, swaps the buttons and decodes the bytes into a bitmap. onBitmapReady picks a
 * timestamped path, creates a worker HandlerThread and two handlers on first use, and posts the
 * bitmap and file to the worker. The worker writes a JPEG and reports back to the main-thread
 * handler, which closes the wait dialog. OK sends the path in a synchronous local broadcast and
 * closes the page, Cancel restarts the preview and drops queued work, and the lifecycle methods
 * start, stop and destroy the camera.
 */
package com.ralbelio.tim.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ImgUtils;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.tim.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Des: 拍照Fragment
 */

public class CameraFragment extends BaseFragment {
    /**
     * Key under which the OK button stores the JPEG path in the ACTION_CAMERA broadcast, so
     * receivers must read the path with this same key.
     */
    public static final String EXTRA_IMG_PATH = "img_path";
    /**
     * Receivers must register with LocalBroadcastManager for this action. Because the intent goes
     * out through sendBroadcastSync, their onReceive runs before closePage is called.
     */
    public static final String ACTION_CAMERA = "action-camera";//采用本地广播来进行数据传递
    private CameraView cameraView;
    private ImageView takePhotoBtn;
    private TextView cancleTextView;
    private TextView okTextView;
    /**
     * Set in onBitmapReady before compression is queued, so it holds the new path even while the
     * file is still being written. It stays null until the first picture is decoded.
     */
    private String filePath;
    /**
     * Worker thread for JPEG encoding, created on the first decoded bitmap and reused for later
     * captures. onDestroy quits it.
     */
    private HandlerThread handlerThread;
    /**
     * Bound to the main looper, so result messages from the worker can touch views. what 0 means
     * the file was written and 2 means the write failed.
     */
    private Handler mainHandler;
    /**
     * Bound to the worker thread's looper and handles only what 1, whose obj is an {Bitmap, File}
     * array.
     */
    private Handler compressHandler;

    /**
     * Passes uuid to the new fragment under the argument key "UUID", which this class never reads,
     * and swaps it into the host fragment's child container. A null host does nothing.
     */
    public static void show(@NonNull BaseFragment fragment, String uuid) {
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("UUID", uuid);
            CameraFragment cameraFragment = new CameraFragment();
            cameraFragment.setArguments(bundle);
            fragment.replaceChildContainer(cameraFragment);
        }

    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_camera, null);
    }

    @Override
    public void findViews() {
        cameraView = (CameraView) contentView.findViewById(R.id.camera_view);
        cancleTextView = (TextView) contentView.findViewById(R.id.tv_cancel);
        takePhotoBtn = (ImageView) contentView.findViewById(R.id.img_take);
        okTextView = (TextView) contentView.findViewById(R.id.tv_ok);

    }

    @Override
    public void initHeader() {
        // The header is hidden so the camera view fills the page.
        header.setVisibility(View.GONE);
    }

    @Override
    public void initContent() {

    }

    @Override
    public void setListener() {
        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives asynchronously in onPictureTaken below.
                cameraView.capturePicture();
            }
        });

        cancleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the preview that onPictureTaken stopped and removes any compression
                // message still queued. A compression already running keeps going and still posts
                // its result. The shutter layout is restored, but filePath keeps the previous
                // path.
                cameraView.start();
                if (compressHandler != null) {
                    compressHandler.removeCallbacksAndMessages(null);
                }
                takePhotoBtn.setVisibility(View.VISIBLE);
                cancleTextView.setVisibility(View.GONE);
                okTextView.setVisibility(View.GONE);
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(ACTION_CAMERA);
                intent.putExtra(EXTRA_IMG_PATH, filePath);
                // The broadcast goes out synchronously, so receivers have handled the path before
                // the page closes.
                LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
                closePage();
            }
        });

        cameraView.addCameraListener(new CameraListener() {

            @Override
            public void onCameraError(@NonNull CameraException exception) {
                super.onCameraError(exception);
                // Camera errors are only shown as a short toast with the exception message, and
                // the preview state is not changed.
                ToastShow.toastShort(exception.getMessage());
            }

            @Override
            public void onPictureTaken(byte[] picture) {
                super.onPictureTaken(picture);
                // Stops the camera while the shot is reviewed. Cancel or the next onResume starts
                // it again.
                cameraView.stop();
                ToastShow.toastShort("已拍照");
                // The dialog stays up until mainHandler receives what 0 or 2 from the worker.
                showWaitDialog("压缩中...");
                takePhotoBtn.setVisibility(View.GONE);
                cancleTextView.setVisibility(View.VISIBLE);
                okTextView.setVisibility(View.VISIBLE);

                //压缩图片
                CameraUtils.decodeBitmap(picture,
                        new CameraUtils.BitmapCallback() {
                            @Override
                            public void onBitmapReady(final Bitmap bitmap) {
                                // The name is the prefix, the current milliseconds and ".jpg", so
                                // a capture at millisecond 1234 gives the prefix followed by
                                // "1234.jpg". Two captures in the same millisecond would share a
                                // file.
                                filePath = ImgUtils.TAKE_PHOTO_PREFIX + System.currentTimeMillis() + ".jpg";
                                final File imgFile = new File(filePath);


                                // The thread must be started before getLooper is called at the
                                // compressHandler setup, because an unstarted HandlerThread has no
                                // looper to give.
                                if (handlerThread == null) {
                                    handlerThread = new HandlerThread("img-compress");
                                    handlerThread.start();
                                }

                                if (mainHandler == null) {
                                    mainHandler = new Handler(Looper.getMainLooper()) {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            if (msg.what == 0) {//压缩完成
                                                hideWaitDialog();
                                                ToastShow.toastShort("压缩完成");
                                            } else if (msg.what == 2) {
                                                hideWaitDialog();
                                                okTextView.setVisibility(View.GONE);
                                            }
                                        }
                                    };
                                }

                                if (compressHandler == null) {
                                    // Binding to the worker looper keeps JPEG encoding and file
                                    // writes off the UI thread.
                                    compressHandler = new Handler(handlerThread.getLooper()) {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            if (msg.what == 1) {//进行压缩
                                                // 当前图片与目标文件随消息传入
                                                Object[] args = (Object[]) msg.obj;
                                                FileOutputStream out = null;
                                                try {
                                                    out = new FileOutputStream((File) args[1]);
                                                    ((Bitmap) args[0]).compress(Bitmap.CompressFormat.JPEG, 50, out);
                                                    out.close();
                                                    // Success is reported only after the stream is
                                                    // closed. An IOException while opening, writing or
                                                    // closing sends 2 instead.
                                                    mainHandler.sendEmptyMessage(0);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    mainHandler.sendEmptyMessage(2);
                                                } finally {
                                                    // Runs after both paths. A second close on an
                                                    // already closed FileOutputStream has no further
                                                    // effect, and a close error here is swallowed.
                                                    if (out != null) {
                                                        try {
                                                            out.close();
                                                        } catch (IOException ignored) {
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    };
                                }


                                // Drops any compression still queued for an earlier picture, so
                                // only the latest bitmap is written.
                                compressHandler.removeCallbacksAndMessages(null);
                                compressHandler.sendMessage(compressHandler.obtainMessage(1, new Object[]{bitmap, imgFile}));

                            }
                        });
            }

            @Override
            public void onFocusStart(PointF point) {
                super.onFocusStart(point);
            }

            @Override
            public void onFocusEnd(boolean successful, PointF point) {
                super.onFocusEnd(successful, point);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview runs only while the fragment is resumed. onPause stops it to match.
        cameraView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The camera is released before the worker quits. HandlerThread.quit discards messages not
        // yet processed, so a queued compression never runs.
        cameraView.destroy();
        if (handlerThread != null)
            handlerThread.quit();
    }
}
