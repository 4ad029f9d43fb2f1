/*
 * Shows a signature pad. Once the pad reports a saved drawing, it broadcasts the file path locally
 * under ACTION_WRITE_PAD and closes the page. The pad's listener is attached in setListener and
 * dropped in onDestroyView, so the pad stops calling into this fragment after its views are gone.
 */
package com.ralbelio.cloudoa.fragments;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;

import com.ralbelio.base.ui.fragments.BaseFragment;
import com.ralbelio.base.utils.ToastShow;
import com.ralbelio.cloudoa.R;

import me.panavtec.drawableview.BlankPadView;

/**
 * 手写签名窗口
 */
public class WritePadFragment extends BaseFragment {
    /**
     * A receiver must register for this action and read EXTRA_FILE_PATH to get the signature file
     * path.
     */
    public static final String ACTION_WRITE_PAD = "action_write_pad";
    public static final String EXTRA_FILE_PATH = "extraFilePath";

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private BlankPadView padView;

    private BlankPadView.IDrawOverListener drawOverListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View getContentView() {
        return LayoutInflater.from(mContext).inflate(R.layout.fg_write_pad, null);
    }

    @Override
    public void findViews() {
        padView = (BlankPadView) contentView.findViewById(R.id.write_pad);
    }

    @Override
    public void initHeader() {
        header.setTitle("手写签名");
    }

    @Override
    public void initContent() {
    }

    @Override
    public void setListener() {
        drawOverListener = new BlankPadView.IDrawOverListener() {
            @Override
            public void drawSucess(String filePath) {
                finish(filePath);
            }

            @Override
            public void saveFail() {
                // A failed save only shows a toast, leaving the pad open for another try.
                ToastShow.toastShort("保存失败，请重试！");
            }
        };
        padView.setListener(drawOverListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the pad's callback so a late result cannot reach this fragment once its views
        // are destroyed.
        padView.removeListener();
        drawOverListener = null;
    }

    private void finish(String filePath) {
        Intent intent = new Intent(ACTION_WRITE_PAD);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        // sendBroadcastSync delivers to registered receivers before returning, so they get the
        // path before closePage runs.
        localBroadcastManager.sendBroadcastSync(intent);
        closePage();
    }
}
