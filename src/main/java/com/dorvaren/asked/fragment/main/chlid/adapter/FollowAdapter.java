/*
 * Shows a member's friend relations in a RecyclerView, with a header row at position 0, one row
 * per relation, and a trailing footer in normal mode. A search mode switches rows, counts and
 * edits to a separate searchItems list. loadItems fetches pages from FriendManager's
 * searchFriendList, takes the last relation's id as baseId for the next request, and appends
 * results through addItems. Binding a row near the end calls loadMore. onDataLoadStart and
 * onDataLoadComplete toggle isDataLoading so a second request cannot start while one is pending,
 * and the notifyDataSetChanged in onDataLoadComplete redraws the list after each page. Because of
 * the header, list index i appears at adapter position i + 1.
 */
package com.dorvaren.asked.fragment.main.chlid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.asked.R;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.friend.FriendRelationDTO;
import com.dorvaren.asked.fragment.main.chlid.view.FriendHeaderView;
import com.dorvaren.asked.fragment.main.chlid.view.FriendView;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.FriendManager;
import com.dorvaren.asked.view.custom.AKRecyclerAdapter;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;
import com.dorvaren.asked.view.custom.FooterView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class FollowAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> implements AKRecyclerAdapter<FriendRelationDTO, Long>, OnDataLoadListener {
    /**
     * Unlike the answer list, here the header type is 2 and appears at position 0 in both modes.
     */
    public static final int VIEW_TYPE_LIST = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    public static final int VIEW_TYPE_HEADER = 2;
    private List<FriendRelationDTO> items;
    /**
     * Filled only through addItem and replaceItem while in search mode. Network pages always go to
     * items.
     */
    private List<FriendRelationDTO> searchItems = new ArrayList<>();

    private Long baseId = null;
    private int pageSize = 15;
    private boolean isDataLoading = false;
    private boolean hasMoreData = true;
    private boolean isFooterVisible = true;
    private boolean isSearch = false;
    private boolean isFirst = true;

    private Context context;
    private Long memberId;
    private ItemClickListener itemClickListener;
    private OnDataLoadListener listener;

    public FollowAdapter(Context context, Long memberId, boolean isSearch, ItemClickListener itemClickListener, OnDataLoadListener listener) {
        this.context = context;
        this.memberId = memberId;
        this.isSearch = isSearch;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
    }

    public FriendRelationDTO getItem(int position) {
        if (isSearch) {
            // Adapter position p maps to list index p - 1 because of the header row. Example:
            // position 1 returns the first relation.
            return searchItems != null && searchItems.size() >= position && position >= 0 ? searchItems.get(position - 1) : null;
        } else
            return items != null && items.size() >= position && position >= 0 ? items.get(position - 1) : null;
    }

    @Override
    public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerRowView view;
        if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_header_content, parent, false);
            view = new FriendHeaderView(v, itemClickListener);
        } else if (viewType == VIEW_TYPE_LIST) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_content, parent, false);
            view = new FriendView(v, context, memberId, itemClickListener);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
            view = new FooterView(v, true);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
        // The header row binds no data, and the footer row binds only its visibility flag.
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            holder.dataBind(null);
        } else if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
            holder.dataBind(isFooterVisible);
        } else {
            FriendRelationDTO friend = getItem(position);
            if (friend != null) {
                holder.dataBind(friend);
                // Prefetch runs only when a real row was bound at the trigger position.
                if (isEnded(position)) loadMore();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at position items.size() + 1. Example: with 10 items the footer is at
        // 11. Search mode has no footer row.
        return position == 0 ? VIEW_TYPE_HEADER : !isSearch && position - 1 == items.size() ? VIEW_TYPE_FOOTER : VIEW_TYPE_LIST;
    }

    @Override
    public int getItemCount() {
        if (isSearch) {
            // Search mode counts searchItems plus the header row, with no footer row.
            return searchItems != null ? searchItems.size() + 1 : 0;
        } else
            // Row 0 stays the header, empty while both banners are dismissed, so the footer still
            // gets its row.
            return items != null ? 1 + items.size() + 1 : 0;
    }

    @Override
    public void onDataLoadStart() {
        isDataLoading = true;
        if (listener != null) listener.onDataLoadStart();
    }

    @Override
    public void onDataLoadComplete() {
        // The flag is cleared before notifying, so rebound rows can pass isEnded and load the next
        // page.
        isDataLoading = false;
        notifyDataSetChanged();
        if (listener != null) listener.onDataLoadComplete();
    }

    @Override
    public void addItems(Collection<FriendRelationDTO> items) {
        addItems(-1, items);
    }

    /**
     * Writes only to items, never to searchItems, and does not notify the view.
     */
    public void addItems(int index, Collection<FriendRelationDTO> items) {
        if (items != null) {
            if (this.items == null) {
                this.items = new ArrayList<FriendRelationDTO>(items);
            } else {
                if (index > 0) {
                    this.items.addAll(index, items);
                } else {
                    this.items.addAll(items);
                }
            }
        }
    }

    @Override
    public void addItems(boolean isRefresh, Collection<FriendRelationDTO> items) {
        // A refresh empties the list first, so the new page replaces the old one.
        if (isRefresh && this.items != null) this.items.clear();
        addItems(items);
    }

    public void replaceItem(FriendRelationDTO friend) {
        // Rows sit one position below their list index because of the header. In search mode, the
        // changed row is notified with the friend as a payload.
        if (isSearch) {
            if (searchItems != null) {
                if (searchItems.contains(friend)) {
                    int index = searchItems.indexOf(friend);
                    searchItems.set(index, friend);
                    notifyItemChanged(index + 1, friend);
                } else {
                    addItem(0, friend);
                    notifyDataSetChanged();
                }
            }
        } else {
            if (items != null) {
                if (items.contains(friend)) {
                    int index = items.indexOf(friend);
                    items.set(index, friend);
                    notifyItemChanged(index + 1);

                } else {
                    // A new friend goes to list index 0, which is adapter position 1, just under
                    // the header.
                    addItem(0, friend);
                    notifyItemInserted(1);
                }
            }
        }
    }

    /**
     * Switching modes does not notify the view, so the rows change only on the next notify.
     */
    public void setMode(boolean isSearch) {
        this.isSearch = isSearch;
    }

    /**
     * Removes from items only, and notifies at index + 1 to account for the header.
     */
    public void removeItem(FriendRelationDTO friend) {
        if (items != null) {
            int index = items.indexOf(friend);
            boolean result = items.remove(friend);
            if (result) notifyItemRemoved(index + 1);
        }
    }

    /**
     * The target list follows the current mode. When that list is null, the index is ignored.
     */
    public void addItem(int index, FriendRelationDTO friend) {
        if (isSearch) {
            if (friend != null) {
                if (searchItems == null) {
                    searchItems = new ArrayList<FriendRelationDTO>();
                    searchItems.add(friend);
                } else {
                    searchItems.add(index, friend);
                }
            }
        } else {
            if (friend != null) {
                if (items == null) {
                    items = new ArrayList<FriendRelationDTO>();
                    items.add(friend);
                } else {
                    items.add(index, friend);
                }
            }
        }
    }

    @Override
    public void refresh() {
        // The flags are reset before loading so the footer shows again while the first page is
        // fetched.
        hasMoreData = true;
        isFooterVisible = true;
        if (!isDataLoading) loadItems(true, null, pageSize, this);
    }

    @Override
    public void loadMore() {
        loadMore(baseId, pageSize);
    }

    @Override
    public void loadMore(Long baseId, int size) {
        if (!isDataLoading) loadItems(false, baseId, size, this);
    }

    @Override
    public void loadItems(final boolean isRefresh, final Long baseId, int size, final OnDataLoadListener listener) {
        if (!isDataLoading) {
            Map<String, Object> requestMap = new HashMap<>();

            // Later pages send the last seen relation id as baseId together with direction 100. A
            // first page or a refresh sends neither.
            if (baseId != null) {
                requestMap.put("baseId", baseId);
                requestMap.put("direction", 100);
            }
            requestMap.put("pageSize", size);
            requestMap.put("memberId", memberId);
            listener.onDataLoadStart();

            Call<RetroResponse<List<FriendRelationDTO>>> request = FriendManager.api(context).searchFriendList(requestMap);
            request.enqueue(new RetryableCallback<RetroResponse<List<FriendRelationDTO>>>(request, context) {

                @Override
                public void onFinalResponse(Call<RetroResponse<List<FriendRelationDTO>>> call, Response<RetroResponse<List<FriendRelationDTO>>> response) {
                    List<FriendRelationDTO> result = response.body().getResult();

                    // With an empty result, a refresh still clears the old rows, while a later
                    // page leaves the list unchanged.
                    if (CollectionUtil.isEmpty(result)) {
                        hasMoreData = false;
                        isFooterVisible = false;
                        addItems(isRefresh, result);
                    } else {
                        isFirst = false;
                        // A page shorter than pageSize is taken as the last page, so the footer is
                        // hidden.
                        if (result.size() < pageSize) {
                            hasMoreData = false;
                            isFooterVisible = false;
                        }
                        // Example: if the page's last relation has id 812, the next loadMore sends
                        // baseId 812.
                        setBaseId(result.get(result.size() - 1).getId());
                        addItems(isRefresh, result);
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<List<FriendRelationDTO>>> call, Throwable t) {
                    super.onFinalFailure(call, t);
                    // Any failure stops further paging until refresh sets hasMoreData again.
                    hasMoreData = false;
                    isFooterVisible = false;
                }

                @Override
                public void onAKFailure(AKException exception) {
                    super.onAKFailure(exception);
                    hasMoreData = false;
                    isFooterVisible = false;
                }

                @Override
                public void onLoadComplete() {
                    super.onLoadComplete();
                    // Forwards completion to the listener, which, when it is this adapter, clears
                    // isDataLoading and redraws.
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
        // Example: with 20 items, binding adapter position 15, which is list index 14, starts the
        // next load.
        return !isDataLoading && hasMoreData && items != null && position == items.size() - 5;
    }

    @Override
    public void updateView(int position) {

    }

    public boolean isFooterVisible() {
        return isFooterVisible;
    }

    /**
     * Returns the normal-mode list as held, without copying it. Search results are not included.
     */
    public List<FriendRelationDTO> getFriends() {
        return items;
    }
}
