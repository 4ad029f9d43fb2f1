package com.github.aakira.expandablelayout;

/**
 * Stand-in for the expandable-layout library, which no registry here serves: an
 * ExpandableLayoutListener whose methods do nothing, to override the ones wanted.
 */
public abstract class ExpandableLayoutListenerAdapter implements ExpandableLayoutListener {
    @Override
    public void onPreOpen() {
    }

    @Override
    public void onPreClose() {
    }
}
