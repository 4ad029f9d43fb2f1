package com.flyco.tablayout.listener;

/**
 * Stand-in for the FlycoTabLayout library, which no registry here serves: told when the user taps
 * a tab of a CommonTabLayout.
 */
public interface OnTabSelectListener {
    /** Another tab than the current one was tapped; it is now the current tab. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
