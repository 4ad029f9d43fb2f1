/*
 * Shows a drawing pad. When the pad reports a saved file, the activity broadcasts the file path
 * locally under ACTION_WRITE_PAD and closes. A failed save shows a toast and leaves the pad open
 * for another try.
 */
package com.ralbelio.cloudoa;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.ralbelio.base.utils.ToastShow;

import me.panavtec.drawableview.BlankPadView;

public class WritePadActivity extends AppCompatActivity {

    public static final String ACTION_WRITE_PAD = "action_write_pad";
    public static final String EXTRA_FILE_PATH = "extraFilePath";

    private BlankPadView padView;

    private BlankPadView.IDrawOverListener drawOverListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fg_write_pad);
        padView = (BlankPadView) findViewById(R.id.write_pad);

        setListener();
    }

    public  void setListener(){
        drawOverListener = new BlankPadView.IDrawOverListener() {
            @Override
            public void drawSucess(String filePath) {
                finish(filePath);
            }

            @Override
            public void saveFail() {
                ToastShow.toastShort("保存失败，请重试！");
            }
        };
        padView.setListener(drawOverListener);
    }

    /**
     * sendBroadcastSync runs the matching local receivers before returning, so they get the path
     * before the activity finishes.
     */
    private void finish(String filePath){
        Intent intent = new Intent(ACTION_WRITE_PAD);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops the pad from calling back into a destroyed activity.
        padView.removeListener();
        drawOverListener = null;
    }
}
