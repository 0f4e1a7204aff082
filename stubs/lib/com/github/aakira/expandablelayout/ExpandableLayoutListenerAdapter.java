// Stand-in for aakira expandable-layout's ExpandableLayoutListenerAdapter, which is not served
// here: a small replacement written for this project.
package com.github.aakira.expandablelayout;

/**
 * Callbacks of an ExpandableLinearLayout. Override only the ones needed.
 */
public abstract class ExpandableLayoutListenerAdapter {
    /** Called when an animated expand is about to start. */
    public void onPreOpen() {
    }

    /** Called when an animated collapse is about to start. */
    public void onPreClose() {
    }
}
