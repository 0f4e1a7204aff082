/*
 * Callback interface that a loader calls when a data load starts and when it completes.
 */
package com.dorvaren.asked.common.app;

public interface OnDataLoadListener {
    void onDataLoadStart();
    void onDataLoadComplete();
}
