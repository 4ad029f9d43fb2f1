/*
 * Builds the dialog's whole layout in code: the Builder only records string resource ids, colours
 * and listeners, and create hands it to the private constructor, which turns each recorded part
 * into views once. Zero means "not set" in every int field, so a message or button id of 0 drops
 * that view and a colour of 0 falls back to the blue resource. The layout is fixed at
 * construction, so Builder calls made after create do not change a dialog already made.
 */
package com.ralbelio.cloudoa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbelio.cloudoa.R;

/**
 * Confirmation dialog: a message above a row of cancel and confirm buttons whose text colours the
 * caller chooses. A button tap runs its listener, which dismisses the dialog itself. A part that
 * was not set is left out.
 */
public class AlertDialog extends Dialog {

    private AlertDialog(Builder builder) {
        super(builder.context);
        // Must run before setContentView below; Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;
        int padding = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // Keeps a short message or a single button from shrinking the dialog to its text width.
        root.setMinimumWidth(dp(context, 280));

        if (builder.messageRes != 0) {
            TextView messageView = new TextView(context);
            messageView.setText(builder.messageRes);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            messageView.setTextColor(ContextCompat.getColor(context, R.color.black));
            messageView.setPadding(padding, padding, padding, padding);
            root.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The negative button is added first, so cancel sits on the left and confirm on the right.
        addButton(buttons, builder.negativeRes, builder.negativeColor, builder.negativeListener, BUTTON_NEGATIVE);
        addButton(buttons, builder.positiveRes, builder.positiveColor, builder.positiveListener, BUTTON_POSITIVE);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void addButton(LinearLayout buttons, int textRes, int color,
                           final DialogInterface.OnClickListener listener, final int which) {
        // An unset button adds no view, and the remaining button takes the whole row.
        if (textRes == 0) {
            return;
        }
        Context context = getContext();
        TextView button = new TextView(context);
        button.setText(textRes);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A colour of 0 (fully transparent) cannot be chosen as a text colour; it always means the
        // blue default.
        button.setTextColor(color != 0 ? color : ContextCompat.getColor(context, R.color.blue));
        int padding = dp(context, 12);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener the dialog stays open unless the listener dismisses it; without
                // one, a tap just dismisses. The which value lets one listener tell the two
                // buttons apart.
                if (listener != null) {
                    listener.onClick(AlertDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
        // Zero width with weight 1 splits the row evenly among the buttons present: two get half
        // each, one gets all of it.
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    private static int dp(Context context, float value) {
        // The float is truncated, not rounded: 20dp at density 1.33 is 26.6 and gives 26, where
        // DensityUtils.dppx would give 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context context;
        private int messageRes;
        private int positiveRes;
        private int negativeRes;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private int positiveColor;
        private int negativeColor;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setMessage(@StringRes int messageRes) {
            this.messageRes = messageRes;
            return this;
        }

        public Builder setPositiveButton(@StringRes int textRes, DialogInterface.OnClickListener listener) {
            this.positiveRes = textRes;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textRes, DialogInterface.OnClickListener listener) {
            this.negativeRes = textRes;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveTextColor(@ColorInt int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder setNegativeTextColor(@ColorInt int color) {
            this.negativeColor = color;
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(this);
        }
    }
}
