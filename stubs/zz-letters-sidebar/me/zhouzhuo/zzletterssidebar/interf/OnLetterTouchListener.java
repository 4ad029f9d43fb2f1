package me.zhouzhuo.zzletterssidebar.interf;

/** Stand-in for the zz-letters-sidebar library (not served): called when a letter of the side bar is touched. */
public interface OnLetterTouchListener {
    void onLetterTouch(String letter, int position);

    void onActionUp();
}
