/*
 * Notifies the listener with the wheel's selected position and item, but only when that position
 * is non-negative and differs from the last one reported.
 */
package com.ralbelio.cloudoa.widget.wheelview;

final class OnItemSelectedRunnable implements Runnable {
    final WheelView wheelView;
    /**
     * Starting at -1 means the first valid selection is always reported.
     */
    public int oldIndex = -1;

    OnItemSelectedRunnable(WheelView wheelView){
        this.wheelView = wheelView;
    }

    @Override
    public final void run() {
        if (wheelView.getSelectedPosition() >= 0 && wheelView.getSelectedPosition() != oldIndex) {
            oldIndex = wheelView.getSelectedPosition();
            wheelView.onItemSelectedListener.onItemSelected(wheelView.getSelectedPosition(), wheelView.getSelectedItem());
        }
    }
}
