/*
 * Header row for the search list: it finds no widgets and ignores the bound Boolean, so it only
 * shows its inflated layout.
 */
package com.dorvaren.asked.activity.search.view;

import android.view.View;

import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

public class SearchHeaderView extends BaseRecyclerRowView<Boolean> {

    public SearchHeaderView(View view) {
        super(view);
    }

    @Override
    public void setWidget() {

    }

    @Override
    public void dataBind(Boolean data) {

    }
}
