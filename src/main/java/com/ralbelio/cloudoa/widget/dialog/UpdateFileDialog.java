/*
 * Shows a dialog pinned to the bottom of the screen with rename, download, delete and cancel
 * entries for one list position. Rename, download and delete each pass the stored position to the
 * callback and then dismiss. Cancel only dismisses. Only the constructor taking a DialogCallback
 * sets the callback and position that onClick uses.
 */
package com.ralbelio.cloudoa.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralbelio.cloudoa.R;

public class UpdateFileDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private DialogCallback mCallback;
    /**
     * The item index handed back unchanged to whichever callback method is chosen.
     */
    private int mPosition;

    /**
     * 回调接口
     */
    public interface DialogCallback {
        void renameFile(int position);
        /**
         * 删除内容
         */
        void deleteFile(int position);

        void downLoadFile(int position);
    }

    /**
     * 必须带的参数
     * @param context 上下文
     * @param callback 回调
     */
    public UpdateFileDialog(Context context, int position, DialogCallback callback) {
        super(context);
        this.mContext = context;
        this.mCallback = callback;
        this.mPosition = position;
    }

    /**
     * Leaves mCallback null and mPosition at 0.
     */
    public UpdateFileDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UpdateFileDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above has to run before content is set, so this call must stay
        // after it.
        setContentView(R.layout.bg_delete_dialog);
        // bottom
        Window w = getWindow();
        w.setBackgroundDrawableResource(R.drawable.bg_delete_dialog_window);
        // Anchors the window to the bottom of the screen, with full width and a height that fits
        // the content.
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);

        TextView rename = (TextView) findViewById(R.id.tv_rename);
        TextView delete = (TextView) findViewById(R.id.tv_delete);
        TextView update = (TextView) findViewById(R.id.tv_down);
        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        rename.setOnClickListener(this);
        delete.setOnClickListener(this);
        update.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rename:
                mCallback.renameFile(mPosition);
                dismiss();
                break;
            // The view referenced as update triggers downLoadFile.
            case R.id.tv_down:
                mCallback.downLoadFile(mPosition);
                dismiss();
                break;
            case R.id.tv_delete:
                mCallback.deleteFile(mPosition);
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }
}
