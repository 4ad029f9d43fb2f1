/*
 * Shows the dialog that follows a successful punch, or a short success toast if the phrase
 * database is unavailable. The dialog shows the current time as HH:mm and a random phrase pair
 * read from a SQLite file that is copied from the app assets into the files directory. Pressing
 * the phrase fades it out, and releasing it fades it back in as the other language. The pair lives
 * in static fields shared by show, the touch listener and the dismiss listener, and dismissal
 * clears them.
 */
package com.ralbelio.cloudoa.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.cloudoa.OApplication;
import com.ralbelio.cloudoa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.security.SecureRandom;

import org.joda.time.DateTime;

public class PunchSuccessDialogWrapper {

    private static final String TAG = PunchSuccessDialogWrapper.class.getSimpleName();


    public static void show(final Context context) {

        Log.i(TAG, "运行数据目录： " + OApplication.getAppContext().getFilesDir());
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_signon_success, null);
        TextView tv_time = (TextView) dialogView.findViewById(R.id.tv_time);
        DateTime dateTime = new DateTime();
        // Each field is zero-padded to two digits, so 9 hours and 5 minutes displays as "09:05".
        tv_time.setText(String.format("%02d", dateTime.getHourOfDay()) + ":" + String.format("%02d", dateTime.getMinuteOfHour()));

        final TextView tv_des = (TextView) dialogView.findViewById(R.id.tv_des);
        // Builds the same path as SOUP_DB_PATH.
        String mDBPath = OApplication.getAppContext().getFilesDir() + File.separator + "soup.db";

        // The database is opened only when copyIfNoExsist reports a regular file longer than one
        // byte at SOUP_DB_PATH.
        if (copyIfNoExsist(context)) {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(mDBPath, null);

            // A value from 0 to 99 picks the row to show.
            int random = new SecureRandom().nextInt(100);

            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM cs", new String[]{});
            if (cursor != null) {
                cursor.moveToFirst();

                // Steps forward up to random-1 rows from the first. With random 5 and a table of 3
                // rows, it reaches row 3 at i=2, moveToNext fails at i=3, and it stays on the last
                // row. A random of 0 or 1 keeps the first row.
                for (int i = 1; i < random; i++) {
                    if (!cursor.moveToNext()) {
                        cursor.moveToLast();
                        break;
                    }
                }
                // The first column is URL-decoded into english and the second into chinese. The
                // chinese text is shown first.
                english = URLDecoder.decode(cursor.getString(0));
                chinese = URLDecoder.decode(cursor.getString(1));
                tv_des.setText(chinese);
                cursor.close();
            }
            sqLiteDatabase.close();
            // Returning true consumes the whole gesture, so the UP event still reaches this
            // listener after DOWN.
            tv_des.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        animationView(tv_des, 1, 0.3f, 70, 26, null);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // On release, if the view currently shows chinese it switches to english,
                        // and otherwise back to chinese. The alpha springs from 0.3 back to 1.
                        animationView(tv_des, 0.3f, 1, 70, 26, tv_des.getText().toString().equals(chinese) ? english : chinese);
                    }
                    return true;
                }
            });

            TextView btnTextView = (TextView) dialogView.findViewById(R.id.tv_btn);


            final MaterialDialog materialDialog = DialogUtil.buildCustomeViewDialog(context, dialogView, false);
            materialDialog.setCancelable(true);
            // Replaces the dialog window's background with a transparent color.
            materialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));

            btnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    materialDialog.dismiss();
                }
            });
            // The phrase fields are static, so they are reset here to avoid carrying a pair into
            // the next dialog.
            materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    english = null;
                    chinese = null;
                }
            });
            materialDialog.show();

        } else {
            // Reached when copyIfNoExsist returns false.
            ToastShow.toastShort("打卡成功!");
        }
    }

    /**
     * These are shared by every dialog shown through this class and are written in show before any
     * listener reads them.
     */
    private static String english = null;
    private static String chinese = null;
    /**
     * Set when the class is first loaded, so OApplication.getAppContext() must already return a
     * context by then.
     */
    private static final String SOUP_DB_PATH;
    static {
        SOUP_DB_PATH = OApplication.getAppContext().getFilesDir() + File.separator + "soup.db";
    }

    /**
     * Copies assets db/soup.db to SOUP_DB_PATH unless a regular file longer than one byte is already
     * there. Anything else at that path is deleted first. Returns true only if a file longer than one byte exists
     * afterwards.
     */
    private static boolean copyIfNoExsist(Context context) {
        String path = SOUP_DB_PATH;
        File file = new File(path);
        if(file.exists()){
            if(file.isFile() && file.length() > 1) {
                return true;
            }else {
                file.delete();
            }
        }
        try {
            InputStream is = context.getAssets().open("db/soup.db");
            FileOutputStream fos = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            int count;
            // Copies the asset in 1024-byte chunks, stopping once read returns -1 at end of
            // stream.
            while ((count = is.read(buffer)) > 0) {
                Log.i("test","得到");
                fos.write(buffer, 0, count);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes any partly written file, so the next call tries the copy again.
            file.delete();
        } finally {
            // The result always comes from the file on disk, whether or not the copy threw.
            return file.isFile() && file.length() > 1;
        }
    }

    /**
     * Animates the view's alpha from start to end on a new rebound spring, using Origami tension
     * and friction values. A null or empty showTxt leaves the text unchanged.
     */
    private static void animationView(final TextView textView, float start, float end, double tension, double friction, final String showTxt) {
        Spring spring = SpringSystem.create().createSpring();
        spring.setCurrentValue(start);
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(tension, friction));
        spring.addListener(new SimpleSpringListener() {

            @Override
            public void onSpringActivate(Spring spring) {
            }

            @Override
            public void onSpringUpdate(Spring spring) {
                // Applies each intermediate spring value as the view's alpha.
                textView.setAlpha((float) spring.getCurrentValue());
                textView.setAlpha((float) spring.getCurrentValue());
            }

            @Override
            public void onSpringAtRest(Spring spring) {
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
            }

        });
        spring.setEndValue(end);
        // The text changes at the moment the spring starts, not when it comes to rest.
        if (!TextUtils.isEmpty(showTxt)) textView.setText(showTxt);
    }


}
