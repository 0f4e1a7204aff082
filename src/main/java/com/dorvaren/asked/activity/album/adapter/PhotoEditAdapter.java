/*
 * Shows a list of EditImageModel rows in a RecyclerView. Each row is inflated from
 * photo_edit_content and bound by a PhotoEditView that gets this adapter's context and click
 * listener. The constructor and setItems keep the caller's list itself rather than a copy, so
 * edits made through this adapter or by the caller share one list. No add or set method notifies
 * the view, so call refresh() after changing the list. refresh() renumbers positions and redraws.
 */
package com.dorvaren.asked.activity.album.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.model.EditImageModel;
import com.dorvaren.asked.activity.album.view.PhotoEditView;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PhotoEditAdapter extends RecyclerView.Adapter<PhotoEditView> {
    private Context context;
    private List<EditImageModel> items;
    private ItemClickListener itemClickListener;

    public PhotoEditAdapter(Context context, List<EditImageModel> itemList, ItemClickListener itemClickListener) {
        this.context = context;
        this.items = itemList;
        this.itemClickListener = itemClickListener;
    }

    public EditImageModel getItem(int position) {
        // Returns null for a null list or for any index outside 0..size-1, so callers can pass any
        // int.
        return items != null && items.size() > position && position >= 0 ? items.get(position) : null;
    }

    @Override
    public PhotoEditView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_edit_content, parent, false);
        PhotoEditView view = new PhotoEditView(v, context, itemClickListener);
        return view;
    }


    @Override
    public void onBindViewHolder(PhotoEditView holder, int position) {
        EditImageModel item = getItem(position);
        // A null item leaves the recycled holder showing whatever it was last bound to.
        if (item != null) {
            holder.dataBind(item);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void addItems(Collection<EditImageModel> items) {
        addItems(-1, items);
    }

    /**
     * index < 0 을 넘겨주면 List 마지막에 추가한다.
     */
    public void addItems(int index, Collection<EditImageModel> items) {
        if (items == null) {
            return;
        }
        // With no list yet, the items are copied into a new ArrayList, so later additions never
        // write into the collection passed here.
        if (this.items == null) {
            this.items = new ArrayList<>(items);
        } else {
            /** 0보다 크면 해당 index 위치에 추가하고 아니면 item 마지막에 추가 */
            if (index > 0) {
                this.items.addAll(index, items);
            } else {
                this.items.addAll(items);
            }
        }
    }

    public void addItems(boolean isRefresh, Collection<EditImageModel> items) {
        // Clearing happens in place, so it also empties the list handed to the constructor or to
        // setItems.
        if (isRefresh && this.items != null) {
            this.items.clear();
        }
        addItems(items);
    }

    public void setItems(List<EditImageModel> items) {
        this.items = items;
    }

    /**
     * Renumbers each model's position to its list index, which PhotoEditView uses for the top
     * margin. An empty or null list skips the renumbering but still notifies.
     */
    public void refresh() {
        if (CollectionUtil.notEmpty(items)) {
            EditImageModel model = null;
            for (int i = 0; i < items.size(); i++) {
                model = items.get(i);
                model.setPosition(i);
            }
        }
        notifyDataSetChanged();
    }

}
