/*
 * Shows the owner's notification history as a paged list with a footer row after the items.
 * Binding a row near the end calls loadMore, which calls loadItems. loadItems sends one request
 * with a page size, the receiver id and an optional baseId cursor. The response callback appends
 * the page, and onDataLoadComplete then redraws the list. The adapter passes itself as the load
 * listener, so isDataLoading blocks overlapping requests. An empty or short page, a failure, or
 * reaching 100 items clears hasMoreData and the footer flag, and refresh sets both flags again.
 */
package com.dorvaren.asked.activity.notification.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.notification.view.NotificationView;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.notification.NotificationDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.NotificationsManager;
import com.dorvaren.asked.view.custom.AKRecyclerAdapter;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;
import com.dorvaren.asked.view.custom.FooterView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> implements AKRecyclerAdapter<NotificationDTO, Long>, OnDataLoadListener {

    public static final int VIEW_TYPE_LIST = 1;
    public static final int VIEW_TYPE_FOOTER = 2;
    /**
     * Id of the last item in the most recent non-empty page, used as the cursor for the next
     * loadMore; refresh ignores it and requests the first page.
     */
    private Long baseId = null;
    private int pageSize = 10;
    /**
     * Set by onDataLoadStart and cleared by onDataLoadComplete, which only happens when the
     * adapter itself is the listener given to loadItems.
     */
    private boolean isDataLoading = false;
    private boolean hasMoreData = true;
    private boolean isFooterVisible = true;

    private Context context;
    private MemberDTO owner;
    private ItemClickListener itemClickListener;
    private OnDataLoadListener listener;
    /**
     * Null until the first batch arrives; getItemCount then returns 0, so no row is bound and
     * getItemViewType and isEnded never see a null list.
     */
    private List<NotificationDTO> items;

    public NotificationAdapter(Context context, MemberDTO owner, ItemClickListener itemClickListener, OnDataLoadListener listener) {
        this.context = context;
        this.owner = owner;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
    }

    /**
     * Out-of-range positions, including the footer position, give null instead of throwing.
     */
    public NotificationDTO getItem(int position) {
        return (this.items != null && this.items.size() > position && position >= 0) ? this.items.get(position) : null;
    }

    @Override
    public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerRowView view;


        if (viewType == VIEW_TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
            view = new FooterView(v, true);

        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_content, parent, false);
            view = new NotificationView(v, context, itemClickListener);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
        // The footer row is bound with the visibility flag instead of a notification.
        if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
            holder.dataBind(this.isFooterVisible);
        } else {
            NotificationDTO notification = getItem(position);
            if (notification != null)
                holder.dataBind(notification);
        }
        // Every bind is a chance to start the next page, so scrolling alone drives paging.
        if (this.isEnded(position))
            this.loadMore();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits one past the last item; with 10 items, position 10 is the footer.
        return position == this.items.size() ? VIEW_TYPE_FOOTER : VIEW_TYPE_LIST;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer.
        return (this.items != null) ? this.items.size() + 1 : 0;
    }


    @Override
    public void onDataLoadStart() {
        this.isDataLoading = true;
        if (this.listener != null)
            this.listener.onDataLoadStart();
    }

    @Override
    public void onDataLoadComplete() {
        this.isDataLoading = false;
        // The addItems methods do not notify the view, so the full redraw here is what makes a
        // loaded page appear.
        notifyDataSetChanged();
        if (this.listener != null)
            this.listener.onDataLoadComplete();
    }

    @Override
    public void addItems(Collection<NotificationDTO> items) {
        addItems(-1, items);
    }

    /**
     * Only a positive index inserts; 0 or a negative index appends, so index 0 does not put items
     * at the front. The first batch is copied into a new list.
     */
    public void addItems(int index, Collection<NotificationDTO> items) {
        if (items != null) {
            if (this.items == null) {
                this.items = new ArrayList<NotificationDTO>(items);
            } else if (index > 0) {
                this.items.addAll(index, items);
            } else {
                this.items.addAll(items);
            }

            // Paging stops when the list holds 100 or more items, e.g. after ten full pages of 10.
            if (this.items.size() >= 100) {
                this.hasMoreData = false;
                this.isFooterVisible = false;
            }
        }
    }

    @Override
    public void addItems(boolean isRefresh, Collection<NotificationDTO> items) {
        // On refresh the old items are dropped before the new page is appended.
        if (isRefresh && this.items != null) {
            this.items.clear();
        }
        addItems(items);
    }

    /**
     * Matching uses equals. A match is overwritten in place, and anything else goes on top.
     * Nothing happens while the list is still null.
     */
    public void replaceItem(NotificationDTO item) {
        if (this.items != null) {
            if (this.items.contains(item)) {
                int index = this.items.indexOf(item);
                this.items.set(index, item);
                notifyItemChanged(index);
            } else {
                addItem(0, item);
                notifyItemInserted(0);
            }
        }
    }

    public void removeItem(NotificationDTO item) {
        if (this.items != null) {
            // The index is read before removal because it is needed for the notification; nothing
            // is notified when the item was not in the list.
            int index = this.items.indexOf(item);
            boolean result = this.items.remove(item);
            if (result)
                notifyItemRemoved(index);
        }
    }

    /**
     * An index outside 0..size appends at the end. This method does not notify; callers such as
     * replaceItem do.
     */
    public void addItem(int index, NotificationDTO item) {
        if (item != null) {
            if (this.items == null) {
                this.items = new ArrayList<>();
                this.items.add(item);
            } else if (index >= 0 && index <= this.items.size()) {
                this.items.add(index, item);
            } else {
                this.items.add(item);
            }
        }
    }

    @Override
    public void refresh() {
        // The flags are reset even when a load is already running, but a new request is only
        // started when none is.
        this.hasMoreData = true;
        this.isFooterVisible = true;
        if (!this.isDataLoading) {
            this.loadItems(true, null, this.pageSize, this);
        }
    }

    @Override
    public void loadMore() {
        this.loadMore(this.baseId, this.pageSize);
    }

    @Override
    public void loadMore(Long baseId, int size) {
        if (!this.isDataLoading)
            this.loadItems(false, baseId, size, this);
    }

    @Override
    public void loadItems(boolean isRefresh, Long baseId, int size, OnDataLoadListener listener) {
        if (!this.isDataLoading) {
            // Every request carries the page size and the owner as receiver.
            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("pageSize", size);
            requestMap.put("notification.receiver.id", this.owner.getId());
            // Only paging requests add the cursor, together with a fixed direction value of 100.
            if (baseId != null) {
                requestMap.put("baseId", baseId);
                requestMap.put("direction", 100);
            }

            // Marks loading before the asynchronous call is queued, so a bind that happens
            // meanwhile cannot start a second request.
            listener.onDataLoadStart();
            Call<RetroResponse<List<NotificationDTO>>> request = NotificationsManager.api(this.context).searchNotificationHistory(requestMap);
            request.enqueue(new RetryableCallback<RetroResponse<List<NotificationDTO>>>(request, this.context) {
                @Override
                public void onFinalResponse(Call<RetroResponse<List<NotificationDTO>>> call, Response<RetroResponse<List<NotificationDTO>>> response) {
                    List<NotificationDTO> result = response.body().getResult();

                    // An empty page ends paging. It only changes the list on refresh, where the
                    // old items are cleared and nothing new is added.
                    if (CollectionUtil.isEmpty(result)) {
                        hasMoreData = false;
                        isFooterVisible = false;

                        if (isRefresh)
                            addItems(isRefresh, result);
                    } else {
                        // Compared with the adapter's page size, not the size argument; with
                        // pageSize 10, a page of 7 ends paging.
                        if (result.size() < pageSize) {
                            hasMoreData = false;
                            isFooterVisible = false;
                        }
                        setBaseId(result.get(result.size() - 1).getId());

                        // For content types 2001 and 2012 with a positive decreaseTime,
                        // remainderTime becomes an absolute time in milliseconds; for example, a
                        // decreaseTime of 60000 gives one minute after the page arrived.
                        Calendar now = Calendar.getInstance(Locale.KOREA);
                        for (NotificationDTO notification : result) {
                            if ((notification.getContentsType().intValue() == 2001 || notification.getContentsType().intValue() == 2012)
                                    && notification.getDecreaseTime() > 0) {
                                notification.setRemainderTime(notification.getDecreaseTime() + now.getTimeInMillis());
                            }
                        }
                        addItems(isRefresh, result);
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<List<NotificationDTO>>> call, Throwable t) {
                    // A failed request also stops further paging.
                    hasMoreData = false;
                    isFooterVisible = false;
                    super.onFinalFailure(call, t);
                }

                @Override
                public void onAKFailure(AKException exception) {
                    hasMoreData = false;
                    isFooterVisible = false;
                    super.onAKFailure(exception);
                }

                @Override
                public void onLoadComplete() {
                    // Completion goes to the listener passed in, which for the adapter's own loads
                    // clears isDataLoading and redraws.
                    super.onLoadComplete();
                    listener.onDataLoadComplete();
                }
            });
        }
    }

    private void setBaseId(Long baseId) {
        this.baseId = baseId;
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isEnded(int position) {
        // Loading starts once the row five before the last item is bound
        return (!isDataLoading && hasMoreData && position == this.items.size() - 5);
    }

    @Override
    public void updateView(int position) {

    }

    public boolean isFooterVisible() {
        return isFooterVisible;
    }

}
