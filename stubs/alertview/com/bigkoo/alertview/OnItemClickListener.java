package com.bigkoo.alertview;

/**
 * Stand-in for the AlertView library, which no registry here serves: told which button of an
 * AlertView was tapped (AlertView.CANCELPOSITION for the cancel button).
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
