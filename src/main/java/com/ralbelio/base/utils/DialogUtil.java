package com.ralbelio.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbelio.base.R;

/**
 * The app's material dialogs. The build methods return the dialog without showing it; the caller
 * shows it (and may still change it through getBuilder()). buildInputDilog shows its dialog itself.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    /**
     * A dialog that shows the given view. wrapInScrollView puts the view in a ScrollView.
     */
    public static MaterialDialog buildCustomeViewDialog(Context context, View view, boolean wrapInScrollView) {
        return new MaterialDialog.Builder(context)
                .customView(view, wrapInScrollView)
                .build();
    }

    /**
     * A text input dialog, shown at once. The input callback follows every change of the text, so
     * it already holds the final text when the positive button's callback runs.
     */
    public static void buildInputDilog(Context context, String title, String prefill, String hint,
                                       boolean allowEmptyInput, int maxLength, int inputType,
                                       MaterialDialog.InputCallback inputCallback,
                                       MaterialDialog.SingleButtonCallback positiveCallback) {
        new MaterialDialog.Builder(context)
                .title(title)
                .inputType(inputType)
                .inputRange(0, maxLength)
                .input(hint, prefill, allowEmptyInput, inputCallback)
                .alwaysCallInputCallback()
                .positiveText(R.string.baserest_ok)
                .negativeText(R.string.baserest_cancel)
                .onPositive(positiveCallback)
                .show();
    }

    /**
     * A waiting dialog: an endless spinner beside the text.
     */
    public static MaterialDialog buildProgressDialog2(Context context, String content) {
        return new MaterialDialog.Builder(context)
                .content(content)
                .progress(true, 0)
                .build();
    }

    /**
     * A question with 确定 and 取消; 确定 runs the callback.
     */
    public static MaterialDialog buildSimpleDialog(Context context, String content,
                                                   MaterialDialog.SingleButtonCallback positiveCallback) {
        return buildSimpleDialog(context, content, context.getString(R.string.baserest_ok),
                context.getString(R.string.baserest_cancel), true, positiveCallback, null);
    }

    /**
     * A question with two buttons. Either callback may be null; the dialog closes on either button.
     */
    public static MaterialDialog buildSimpleDialog(Context context, String content, String positiveText,
                                                   String negativeText, boolean cancelable,
                                                   MaterialDialog.SingleButtonCallback positiveCallback,
                                                   MaterialDialog.SingleButtonCallback negativeCallback) {
        return buildSimpleDialog(context, null, content, positiveText, negativeText, cancelable,
                positiveCallback, negativeCallback);
    }

    /**
     * As above with a title; an empty title or content is left out.
     */
    public static MaterialDialog buildSimpleDialog(Context context, String title, String content,
                                                   String positiveText, String negativeText, boolean cancelable,
                                                   MaterialDialog.SingleButtonCallback positiveCallback,
                                                   MaterialDialog.SingleButtonCallback negativeCallback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .positiveText(positiveText)
                .negativeText(negativeText)
                .cancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.title(title);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.content(content);
        }
        if (positiveCallback != null) {
            builder.onPositive(positiveCallback);
        }
        if (negativeCallback != null) {
            builder.onNegative(negativeCallback);
        }
        return builder.build();
    }

    /**
     * A list of choices; selectedIndex -1 pre-selects none. A tap on an item closes the dialog and
     * reports the item to the callback.
     */
    public static MaterialDialog buildSingleChoiceDialog(Context context, String title, String[] items,
                                                         int selectedIndex,
                                                         MaterialDialog.ListCallbackSingleChoice callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .items(items)
                .itemsCallbackSingleChoice(selectedIndex, callback);
        if (!TextUtils.isEmpty(title)) {
            builder.title(title);
        }
        return builder.build();
    }
}
