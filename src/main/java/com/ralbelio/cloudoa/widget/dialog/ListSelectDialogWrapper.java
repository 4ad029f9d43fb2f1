/*
 * Shows a list of strings on a non-looping WheelView inside a MaterialDialog. When confirm is
 * tapped, it reports the position and text picked. The array overload copies the items into a list
 * and defers to the list overload. That overload corrects the start index, builds the dialog and
 * wires the confirm button. isAutoLogin is passed through unchanged to the listener.
 */
package com.ralbelio.cloudoa.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbelio.base.utils.DialogUtil;
import com.ralbelio.cloudoa.R;
import com.ralbelio.cloudoa.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class ListSelectDialogWrapper {
    public ListSelectDialogWrapper() {
    }


    /**
     * A null or empty array shows nothing; otherwise the items are copied in order into a list for
     * the other overload.
     */
    public static final void show(@NonNull Context context, @NonNull String title, @NonNull String[] items, int selectIndex, DataSelectorFinishListener dateSelectorFinishListener, boolean isAutoLogin) {
        if (items != null && items.length > 0) {
            List<String> dataList = new ArrayList<>();
            for (String str : items) {
                dataList.add(str);
            }
            show(context, title, dataList, selectIndex, dateSelectorFinishListener, isAutoLogin);
        }
    }

    public static final void show(@NonNull final Context context, @NonNull String title, @NonNull List<String> items, int selectIndex, final DataSelectorFinishListener dateSelectorFinishListener, final boolean isAutoLogin) {
        if (items != null && items.size() > 0) {
            // fall back to a default position when the given index is out of range
            if (selectIndex < 0 || selectIndex >= items.size()) {
                if (items.size() > 3) {
                    selectIndex = 2;
                }else {
                    selectIndex = 0;
                }
            }
            if (TextUtils.isEmpty(title)) {

            }
            View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_select_list, null);

            final  MaterialDialog materialDialog = DialogUtil.buildCustomeViewDialog(context, view, false);
            // The window background is made transparent so only the inflated layout's own drawing
            // is visible.
            materialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));


            final WheelView wheelView = view.findViewById(R.id.list_wheel);
            wheelView.setIsLoop(false);
            wheelView.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index, String item) {

                }
            });

            TextView tv_comfirm = view.findViewById(R.id.tv_comfirm);

            wheelView.setItems(items, selectIndex);

            tv_comfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The wheel's current position and item are read at tap time. If no listener
                    // was given, the tap does nothing and the dialog stays open.
                    if (dateSelectorFinishListener != null) {
                        dateSelectorFinishListener.finish(wheelView.getSelectedPosition(), wheelView.getSelectedItem(), isAutoLogin);
                        if (materialDialog != null && materialDialog.isShowing()) {
                            materialDialog.dismiss();
                        }
                    }
                }
            });

            materialDialog.show();
        }
    }


    /**
     * Receives the picked position, its text and the isAutoLogin flag that was given to show.
     */
    public interface DataSelectorFinishListener {
        void finish(int position, String item, boolean isAutoLogin);
    }

}
