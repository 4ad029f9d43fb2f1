/*
 * Inflates the loading layout into a dialog styled by the library's loading theme and keeps the
 * message view for later text changes. Instances come only from Builder.create, which applies the
 * default message.
 */
package com.ralbelio.base.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralbelio.base.R;

/**
 * The wait dialog: a spinner with a short message, on a transparent window.
 */
public class CustomLoadingDialog extends Dialog {

    private final TextView mMessageView;

    private CustomLoadingDialog(Context context) {
        super(context, R.style.BaseLoadingDialog);
        // The content view must be set before findViewById can find the message view.
        setContentView(R.layout.base_loading_dialog);
        mMessageView = (TextView) findViewById(R.id.base_tv_loading_msg);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
    }

    public static class Builder {

        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        /** A dialog showing the default message ("加载中..."). */
        public CustomLoadingDialog create() {
            CustomLoadingDialog dialog = new CustomLoadingDialog(mContext);
            // The message is set after construction, so a caller can still replace it through
            // setMessage.
            dialog.setMessage(mContext.getString(R.string.base_loading));
            return dialog;
        }
    }
}
