/*
 * Draws an alert or action sheet as an overlay on the activity's content view, so the context must
 * be an Activity. show builds a dimmed FrameLayout, fills it with white rounded cards of header
 * text and buttons, and fades it in. A button tap passes its position to the listener, then
 * dismiss fades the overlay out and removes it. Positions count destructive buttons from 0, then
 * the others; cancel reports CANCELPOSITION. isShowing checks whether the overlay still has a
 * parent, and the dismissing flag stops a second dismiss from starting another fade.
 */
package com.bigkoo.alertview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the AlertView library, which no registry here serves: an iOS-like alert (centred)
 * or action sheet (at the bottom) drawn over the activity's content. Buttons are numbered
 * destructive first, then the others; the cancel button reports CANCELPOSITION. A tap on a button
 * reports it and closes the view; a tap outside closes it without a report.
 */
public class AlertView {
    public static final int CANCELPOSITION = -1;

    private static final int COLOR_BUTTON = 0xFF007AFF;
    private static final int COLOR_DESTRUCTIVE = 0xFFFF3B30;
    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_LINE = 0xFFDDDDDD;

    public enum Style {
        ActionSheet,
        Alert
    }

    private final Context context;
    private final String title;
    private final String msg;
    private final String cancel;
    private final String[] destructive;
    private final String[] others;
    private final Style style;
    private final OnItemClickListener onItemClickListener;
    private FrameLayout overlay;
    private boolean dismissing;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        this.destructive = destructive != null ? destructive : new String[0];
        this.others = others != null ? others : new String[0];
        this.context = context;
        this.style = style;
        this.onItemClickListener = onItemClickListener;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        ViewGroup root = (ViewGroup) ((Activity) context).getWindow().getDecorView()
                .findViewById(android.R.id.content);
        overlay = new FrameLayout(context);
        overlay.setBackgroundColor(0x66000000);
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (style == Style.ActionSheet) {
            buildActionSheet();
        } else {
            buildAlert();
        }
        dismissing = false;
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setAlpha(0f);
        overlay.animate().alpha(1f).setDuration(200).start();
    }

    public boolean isShowing() {
        return overlay != null && overlay.getParent() != null;
    }

    /** Fades the view out, then removes it. */
    public void dismiss() {
        if (!isShowing() || dismissing) {
            return;
        }
        dismissing = true;
        final FrameLayout closing = overlay;
        closing.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                remove(closing);
            }
        }).start();
    }

    /** Removes the view at once. */
    public void dismissImmediately() {
        if (isShowing()) {
            overlay.animate().cancel();
            remove(overlay);
        }
    }

    private void remove(FrameLayout view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        dismissing = false;
    }

    private void buildActionSheet() {
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setPadding(dp(10), 0, dp(10), dp(10));

        LinearLayout group = card();
        addHeader(group);
        addItems(group);
        if (group.getChildCount() > 0) {
            sheet.addView(group, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if (cancel != null) {
            LinearLayout cancelCard = card();
            TextView button = button(cancel, COLOR_BUTTON, CANCELPOSITION);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            cancelCard.addView(button);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(8);
            sheet.addView(cancelCard, lp);
        }
        overlay.addView(sheet, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private void buildAlert() {
        LinearLayout box = card();
        addHeader(box);
        int buttons = destructive.length + others.length + (cancel != null ? 1 : 0);
        if (buttons <= 2) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            if (cancel != null) {
                TextView button = button(cancel, COLOR_BUTTON, CANCELPOSITION);
                button.setTypeface(Typeface.DEFAULT_BOLD);
                row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
            LinearLayout items = new LinearLayout(context);
            addItems(items);
            while (items.getChildCount() > 0) {
                View item = items.getChildAt(0);
                items.removeViewAt(0);
                if (item instanceof TextView) {
                    row.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                }
            }
            box.addView(line());
            box.addView(row);
        } else {
            addItems(box);
            if (cancel != null) {
                box.addView(line());
                TextView button = button(cancel, COLOR_BUTTON, CANCELPOSITION);
                button.setTypeface(Typeface.DEFAULT_BOLD);
                box.addView(button);
            }
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(270), FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        overlay.addView(box, lp);
    }

    private void addHeader(LinearLayout parent) {
        if (title != null) {
            TextView view = text(title, 17, COLOR_TEXT);
            view.setTypeface(Typeface.DEFAULT_BOLD);
            parent.addView(view);
        }
        if (msg != null) {
            parent.addView(text(msg, 14, COLOR_TEXT));
        }
    }

    private void addItems(LinearLayout parent) {
        int position = 0;
        for (String item : destructive) {
            if (parent.getChildCount() > 0) {
                parent.addView(line());
            }
            parent.addView(button(item, COLOR_DESTRUCTIVE, position++));
        }
        for (String item : others) {
            if (parent.getChildCount() > 0) {
                parent.addView(line());
            }
            parent.addView(button(item, COLOR_BUTTON, position++));
        }
    }

    private LinearLayout card() {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(10));
        card.setBackgroundDrawable(background);
        card.setClickable(true);
        return card;
    }

    private TextView text(String value, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), dp(12), dp(16), dp(6));
        return view;
    }

    private TextView button(String value, int color, final int position) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(dp(48));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
                dismiss();
            }
        });
        return view;
    }

    private View line() {
        View line = new View(context);
        line.setBackgroundColor(COLOR_LINE);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    private int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Builds an AlertView step by step. */
    public static class Builder {
        private Context context;
        private Style style = Style.Alert;
        private String title;
        private String message;
        private String cancelText;
        private String[] others;
        private OnItemClickListener onItemClickListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setOthers(String[] others) {
            this.others = others;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public AlertView build() {
            return new AlertView(title, message, cancelText, null, others, context, style, onItemClickListener);
        }
    }
}
