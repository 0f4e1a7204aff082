/*
 * Base holder for RecyclerView rows. The constructor calls setWidget before subclass field
 * initializers run, so a subclass field with an initializer would overwrite what setWidget
 * assigned.
 */
package com.dorvaren.asked.view.custom;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseRecyclerRowView<T> extends RecyclerView.ViewHolder {

    public BaseRecyclerRowView(View itemView) {
        super(itemView);
        init();
    }

    public void init() {
        setWidget();
    }

    public abstract void setWidget();

    /**
     * RecyclerView bind 할때 뷰의 최신화 작업
     */
    public abstract void dataBind(T data);


    /**
     * Looks the view up by id only while the field is still null.
     */
    protected <V extends View> V setView (V view, int id) {
        return view == null ? (V) finView(id) : view;
    }

    protected View finView (int id) {
        return itemView.findViewById(id);
    }


}
