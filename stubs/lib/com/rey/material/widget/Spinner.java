// Stand-in for rey5137 material's Spinner, which is not served here: a small replacement written
// for this project.
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.SpinnerAdapter;

/**
 * Shows the selected item's view as its only child, so getChildAt(0) is that view. A tap opens
 * the adapter's drop-down views in a popup list below it.
 */
public class Spinner extends FrameLayout {
    private SpinnerAdapter adapter;
    private int selectedPosition;
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(Spinner parent, View view, int position, long id);
    }

    public Spinner(Context context) {
        super(context);
        init();
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    /**
     * Selects the first item and adds its view at once.
     */
    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        selectedPosition = 0;
        removeAllViews();
        if (adapter != null && adapter.getCount() > 0) {
            addView(adapter.getView(0, null, this));
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void showPopup() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setWidth(Math.max(getWidth(), getResources().getDisplayMetrics().widthPixels / 2));
        popup.setAdapter(new DropDownAdapter());
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                select(position);
            }
        });
        popup.show();
    }

    /**
     * Rebinds the shown view, reusing it so styling set on it stays, and tells the listener
     * when the position changed.
     */
    private void select(int position) {
        View old = getChildAt(0);
        View view = adapter.getView(position, old, this);
        if (view != old) {
            removeAllViews();
            addView(view);
        }
        if (position != selectedPosition) {
            selectedPosition = position;
            if (listener != null) {
                listener.onItemSelected(this, view, position, adapter.getItemId(position));
            }
        }
    }

    private class DropDownAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return adapter.getDropDownView(position, convertView, parent);
        }
    }
}
