package me.zhouzhuo.zzletterssidebar.interf;

/**
 * Stand-in for the zz-letters-sidebar library (not served): told when a letter of the side bar is
 * touched (with the adapter position of its first row, -1 if none) and when the finger lifts.
 */
public interface OnLetterTouchListener {
    void onLetterTouch(String letter, int position);

    void onActionUp();
}
