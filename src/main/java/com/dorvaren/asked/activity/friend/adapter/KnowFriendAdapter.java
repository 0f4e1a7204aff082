/*
 * Shows recommended friends for a member in a RecyclerView. loadItems asks MemberManager's
 * searchRecommendFriendList for the member id, and its callback stores the rows in items and their
 * ids in friendIds for a bulk follow. Passing the adapter itself as the load listener routes start
 * and completion through onDataLoadStart and onDataLoadComplete, which set and clear
 * isDataLoading, redraw the list and notify the caller's listener. Binding near the end can
 * request more, but any response or failure turns paging off again.
 */
package com.dorvaren.asked.activity.friend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.friend.view.FbFriendView;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.view.custom.AKRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class KnowFriendAdapter extends RecyclerView.Adapter<FbFriendView> implements AKRecyclerAdapter<MemberDTO, Date>, OnDataLoadListener {
    /**
     * Left null until something is loaded or added; getItem and getItemCount report an empty list
     * in that state.
     */
    private List<MemberDTO> items;
    private Date baseDate = null;
    private int pageSize = 15;
    /**
     * Guards refresh, loadMore and loadItems so a second request is not started while one is in
     * flight.
     */
    private boolean isDataLoading = false;
    /**
     * Set true only by refresh; each response and failure of loadItems sets it false.
     */
    private boolean hasMoreData = true;
    private boolean isFooterVisible = true;

    private Context context;
    private Long memberId;
    /**
     * Built from the ids of every non-empty response; emptied on refresh, and null until the first
     * non-empty list.
     */
    private ArrayList<Long> friendIds;
    private ItemClickListener itemClickListener;
    private OnDataLoadListener listener;

    public KnowFriendAdapter(Context context, Long memberId, ItemClickListener itemClickListener, OnDataLoadListener listener) {
        this.context = context;
        this.memberId = memberId;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
    }

    public MemberDTO getItem(int position) {
        // Out-of-range positions and a missing list both yield null, so onBindViewHolder skips
        // those rows.
        return this.items != null && this.items.size() > position && position >= 0 ? this.items.get(position) : null;
    }

    @Override
    public FbFriendView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_content, parent, false);
        FbFriendView view = new FbFriendView(v, context, memberId, itemClickListener);
        return view;
    }

    @Override
    public void onBindViewHolder(FbFriendView holder, int position) {
        MemberDTO friend = getItem(position);
        if(friend != null) {
            holder.dataBind(friend);

            // items cannot be null here because getItem returned a row, and isEnded needs
            // items.size().
            if (isEnded(position)) {
                loadMore();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public void onDataLoadStart() {
        isDataLoading = true;
        if(listener != null) {
            listener.onDataLoadStart();
        }
    }

    @Override
    public void onDataLoadComplete() {
        isDataLoading = false;
        // Rows added by the load callback are shown only after this call, since the add methods do
        // not notify.
        notifyDataSetChanged();
        if(listener != null) {
            listener.onDataLoadComplete();
        }
    }

    @Override
    public void addItems(Collection<MemberDTO> items) {
        addItems(-1, items);
    }

    public void addItems(int index, Collection<MemberDTO> items) {
        if (items != null) {
            if (this.items == null) {
                this.items = new ArrayList(items);
            } else {
                // An index of 0 or below appends to the end; only a positive index inserts at that
                // spot.
                if(index > 0) {
                    this.items.addAll(index, items);
                } else {
                    this.items.addAll(items);
                }
            }
        }
    }

    /**
     * Clears any existing rows, then copies in the given ones and redraws; a null collection
     * changes nothing.
     */
    public void addAllFriendNoti(Collection<MemberDTO> items) {
        if(items != null) {
            if(this.items != null && this.items.size() > 0) {
                this.items.clear();
            }
            if(this.items == null) {
                this.items = new ArrayList<>(items);
            } else {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void addItems(boolean isRefresh, Collection<MemberDTO> items) {
        // Refresh empties the current rows before appending; the caller still has to trigger a
        // redraw.
        if(isRefresh) {
            if(this.items != null) {
                this.items.clear();
            }
        }

        addItems(items);
    }

    public void replaceItem(MemberDTO item) {
        if (this.items != null) {
            // Lookup goes through MemberDTO.equals. A matching entry is swapped in place with a
            // single-row notify; any other item is put at position 0 and the whole list redrawn.
            // Nothing happens while items is null.
            if(items.contains(item)) {
                int index = items.indexOf(item);
                this.items.set(index, item);
                notifyItemChanged(index, item);
            } else {
                addItem(0, item);
                notifyDataSetChanged();
            }
        }
    }

    public void removeItem(MemberDTO item) {
        if (this.items != null) {
            // The position is read first, since after removal indexOf can no longer find the item;
            // only a successful remove notifies that row.
            int index = items.indexOf(item);
            boolean result = this.items.remove(item);
            if(result) {
                notifyItemRemoved(index);
            }
        }
    }

    public void addItem(int index, MemberDTO item) {
        if (item != null) {
            // When no list exists yet, the index is disregarded and a new list holding only this
            // item is made.
            if (this.items == null) {
                this.items = new ArrayList();
                this.items.add(item);
            } else {
                this.items.add(index, item);
            }
        }
    }

    @Override
    public void refresh() {
        // The paging flags reset even while a load is running, in which case no request is sent.
        this.hasMoreData = true;
        this.isFooterVisible = true;
        if (!this.isDataLoading) {
            this.loadItems(true, null, this.pageSize, this);
        }
    }

    @Override
    public void loadMore() {
        loadMore(this.baseDate, this.pageSize);
    }

    @Override
    public void loadMore(Date baseDate, int size) {
        if (!this.isDataLoading) {
            this.loadItems(false, baseDate, size, this);
        }
    }

    @Override
    public void loadItems(boolean isRefresh, Date baseDate, int size, OnDataLoadListener listener) {
        if (!this.isDataLoading) {
            // refresh and loadMore pass the adapter as listener, so this marks loading and
            // forwards the start to the caller.
            listener.onDataLoadStart();
            Call<RetroResponse<List<MemberDTO>>> request = MemberManager.api(context).searchRecommendFriendList(this.memberId);
            request.enqueue(new RetryableCallback<RetroResponse<List<MemberDTO>>>(request, context, true) {
                @Override
                public void onFinalResponse(Call<RetroResponse<List<MemberDTO>>> call, Response<RetroResponse<List<MemberDTO>>> response) {
                    List<MemberDTO> list = response.body().getResult();
                    // The whole list arrives in one response, so paging stops either way.
                    if (isRefresh && KnowFriendAdapter.this.friendIds != null) {
                        KnowFriendAdapter.this.friendIds.clear();
                    }
                    if (CollectionUtil.isEmpty(list)) {
                        KnowFriendAdapter.this.hasMoreData = false;
                        KnowFriendAdapter.this.isFooterVisible = false;
                        // On refresh with an empty result this clears the rows; otherwise an empty
                        // or null list adds nothing.
                        KnowFriendAdapter.this.addItems(isRefresh, list);
                    } else {
                        KnowFriendAdapter.this.hasMoreData = false;
                        KnowFriendAdapter.this.isFooterVisible = false;
                        KnowFriendAdapter.this.addItems(isRefresh, list);
                        // friendIds is cleared on refresh, so each non-empty response appends its
                        // ids to those of earlier loads only when not refreshing.
                        if(KnowFriendAdapter.this.friendIds == null) {
                            KnowFriendAdapter.this.friendIds = new ArrayList<>();
                        }
                        for(MemberDTO friend : list) {
                            KnowFriendAdapter.this.friendIds.add(friend.getId());
                        }
                    }
                }

                @Override
                public void onAKFailure(AKException exception) {
                    // A failed request also stops paging and hides the footer until refresh is
                    // called.
                    KnowFriendAdapter.this.hasMoreData = false;
                    KnowFriendAdapter.this.isFooterVisible = false;
                    super.onAKFailure(exception);
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<List<MemberDTO>>> call, Throwable t) {
                    KnowFriendAdapter.this.hasMoreData = false;
                    KnowFriendAdapter.this.isFooterVisible = false;
                    super.onFinalFailure(call, t);
                }

                @Override
                public void onLoadComplete() {
                    // Forwarding completion lets onDataLoadComplete clear isDataLoading; without
                    // it every later load request is skipped.
                    super.onLoadComplete();
                    listener.onDataLoadComplete();
                }
            });
        }
    }

    private void setBaseDate(Date baseDate) {
        this.baseDate = baseDate;
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isEnded(int position) {
        // True when the row five from the end is bound while idle and more data is expected. For
        // example, 30 items make position 25 trigger loadMore; lists under 5 items never match.
        return !isDataLoading && hasMoreData && position == items.size() - 5;
    }

    @Override
    public void updateView(int position) {

    }

    public ArrayList<Long> getFriendIds() {
        return friendIds;
    }

    public List<MemberDTO> getFriends() {
        return items;
    }

    /**
     * A null or empty list counts as all followed. One friend whose isMyFriends is false makes the
     * result false; for example, 4 friends with 1 unfollowed returns false.
     */
    public boolean isAllFollow() {
        boolean isAllFollow = true;
        if(CollectionUtil.notEmpty(items)) {
            for(MemberDTO friend : items) {
                if(!friend.isMyFriends()) {
                    isAllFollow = false;
                }
            }
        }
        return isAllFollow;
    }
}
