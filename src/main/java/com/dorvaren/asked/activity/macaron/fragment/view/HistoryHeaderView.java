/*
 * Row holder that finds no child views and ignores its bound string, so the row keeps its inflated
 * layout unchanged.
 */
package com.dorvaren.asked.activity.macaron.fragment.view;

import android.view.View;

import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

public class HistoryHeaderView extends BaseRecyclerRowView<String> {

    public HistoryHeaderView(View itemView) {
        super(itemView);
    }

    @Override
    public void setWidget() {
    }

    @Override
    public void dataBind(String obj) {
        // nothing
    }
}
