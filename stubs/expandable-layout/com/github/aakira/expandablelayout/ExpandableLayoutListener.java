package com.github.aakira.expandablelayout;

/**
 * Stand-in for the expandable-layout library, which no registry here serves: told when an
 * ExpandableLinearLayout starts to open or to close.
 */
public interface ExpandableLayoutListener {
    void onPreOpen();

    void onPreClose();
}
