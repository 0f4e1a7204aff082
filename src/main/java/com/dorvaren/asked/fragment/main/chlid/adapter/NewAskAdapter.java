/*
 * Feeds a RecyclerView with the owner's new-ask posts followed by one footer row, and pages them
 * in from the server as the user scrolls. Binding a post row near the end of the list calls
 * loadMore, which goes through loadItems to the post search API using the cursor kept in baseId.
 * The callback marks time-limited posts, appends or replaces the items, and stops paging when a
 * short or empty page arrives. onDataLoadStart sets isDataLoading and onDataLoadComplete clears it
 * and redraws, so only one request runs at a time; the outer listener is told of both events.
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
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.fragment.main.chlid.view.NewAskView;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.PostManager;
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

/**
 * Row layout: positions 0 to size-1 are posts and position size is the footer; there are no rows
 * at all while items is still null.
 */
public class NewAskAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> implements AKRecyclerAdapter<PostDTO, Long>, OnDataLoadListener {
    public static final int VIEW_TYPE_LIST = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    /**
     * Paging cursor sent as baseId. It is null until the first page arrives, so the first request
     * carries no cursor, and after that it is the list size, e.g. 15 after one full page.
     */
    private Long baseId = null;
    private List<PostDTO> items;
    /**
     * Page size asked for; a page returning fewer posts than this ends paging.
     */
    private int pageSize = 15;
    private boolean isDataLoading = false;
    private boolean hasMoreData = true;
    /**
     * Handed to the footer row's dataBind; cleared together with hasMoreData on the last page, on
     * an empty page or on a failure.
     */
    private boolean isFooterVisible = true;

    private Context context;
    private MemberDTO owner;
    private ItemClickListener itemClickListener;
    private OnDataLoadListener listener;

    public NewAskAdapter(Context context, MemberDTO owner, final ItemClickListener itemClickListener, OnDataLoadListener listener) {
        this.context = context;
        this.owner = owner;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
    }

    public PostDTO getItem(int position) {
        // Bounds-checked lookup: returns null for a null list or any position outside 0 to size-1,
        // including the footer position.
        return (items != null && items.size() > position && position >= 0)? items.get(position) : null;
    }

    public void setMember(MemberDTO owner) {
        this.owner = owner;
    }

    @Override
    public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerRowView view;
        if(viewType == VIEW_TYPE_LIST) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_ask_content, parent, false);
            view = new NewAskView(v, context, itemClickListener);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer, parent, false);
            view = new FooterView(v, true);
        }

        return view;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
        // The footer sits one past the last post, at index items.size(), matching getItemViewType
        // and getItemCount.
        if(position == items.size()) {
            holder.dataBind(isFooterVisible);
        } else {
            PostDTO post = getItem(position);
            if (post != null) {
                holder.dataBind(post);

                // Prefetch: binding the row five from the end starts the next page before the user
                // reaches the footer.
                if (isEnded(position)) {
                    loadMore();
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // getItemCount is 0 while items is null, so this is only reached once a list exists.
        return position == items.size()? VIEW_TYPE_FOOTER : VIEW_TYPE_LIST;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer.
        return items!= null? items.size() + 1 : 0;
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isEnded(int position) {
        // Fires for exactly one position, size minus five: with 15 posts only position 10
        // qualifies, and with fewer than five posts none does. It is also blocked while a request
        // runs and after the last page.
        return !isDataLoading && hasMoreData && position == items.size() - 5;
    }

    @Override
    public void updateView(int position) {

    }

    @Override
    public void onDataLoadStart() {
        // Set before the request is enqueued so further refresh or loadMore calls are ignored
        // while it is in flight.
        isDataLoading = true;

        if(listener != null)
            listener.onDataLoadStart();
    }

    @Override
    public void onDataLoadComplete() {
        isDataLoading = false;
        // Full redraw, because addItems changes the list without notifying the RecyclerView.
        notifyDataSetChanged();

        if(listener != null)
            listener.onDataLoadComplete();
    }

    @Override
    public void addItems(Collection<PostDTO> items) {
        addItems(-1, items);
    }

    public void addItems(int index, Collection<PostDTO> items) {
        if(items != null) {
        if(this.items == null) {
                this.items = new ArrayList<>(items);
        } else {
                // An index above 0 inserts there; 0 or a negative index, including the -1 from
                // addItems(Collection), appends to the end.
                if(index > 0) {
                    this.items.addAll(index, items);
                } else {
                this.items.addAll(items);
            }
        }

            // The cursor becomes the new item count, e.g. 15 and then 30 after two full pages.
            setBaseId((long) this.items.size());
        }
    }

    @Override
    public void addItems(boolean isRefresh, Collection<PostDTO> items) {
        // A refresh empties the list in place before appending, so the new page replaces the old
        // one instead of adding to it.
        if (isRefresh && this.items != null) {
            this.items.clear();
        }

        addItems(items);
    }

    public void replaceItem(PostDTO item) {
        if(items != null) {
            // Matching uses PostDTO equality. A match is swapped in place and redrawn with the
            // item as payload; otherwise the post goes to the top and the whole list is redrawn.
            if(items.contains(item)) {
                int index = items.indexOf(item);
                items.set(index, item);

                notifyItemChanged(index, item);
            } else {
                addItem(0, item);
                notifyDataSetChanged();
            }
        }
    }

    public void removeItem(PostDTO item) {
        if(items != null) {
            // The index is read before removal because the item can no longer be found afterwards;
            // it is -1 when absent, but nothing is notified then.
            int index = items.indexOf(item);
            boolean result = items.remove(item);

            if(result) {
                notifyItemRemoved(index);
            }
        }
    }

    public void addItem(int index, PostDTO item) {
        if(item != null) {
            // The first item starts a new list and the index is ignored.
            if (this.items == null) {
                this.items = new ArrayList<>();
                this.items.add(item);
            } else {
                this.items.add(index, item);
            }
        }
    }

    @Override
    public void refresh() {
        // Resets the paging flags so a refresh after the last page can load again; the null cursor
        // asks for the first page.
        hasMoreData = true;
        isFooterVisible = true;

        if(!isDataLoading)
            loadItems(true, null, pageSize, this);
    }

    @Override
    public void loadMore() {
        // Continues from the stored cursor with the default page size.
        loadMore(baseId, pageSize);
    }

    @Override
    public void loadMore(Long baseId, int size) {
        if(!isDataLoading)
            loadItems(false, baseId, size, this);
    }

    @Override
    public void loadItems(final boolean isRefresh, final Long baseId, int size, final OnDataLoadListener listener) {
        // Repeats the guard because loadItems is public and can be called directly.
        if(!isDataLoading) {
            Map<String, Object> requestMap = new HashMap<>();

            // The cursor and direction 100 are sent only for follow-up pages; a refresh sends
            // neither.
            if (baseId != null) {
                requestMap.put("baseId", baseId);
                requestMap.put("direction", 100);
            }

            requestMap.put("pageSize", size);
            requestMap.put("memberId", owner.getId());
            // The owner's id is sent both as memberId and as the answer-registrant filter.
            requestMap.put("post.answerRegistrant.id", owner.getId());
            // When this adapter is the listener, this sets isDataLoading and notifies the outer
            // listener before the call is enqueued.
            listener.onDataLoadStart();

            Call<RetroResponse<List<PostDTO>>> request = PostManager.api(context).searchNewAskList(requestMap);
            request.enqueue(new RetryableCallback<RetroResponse<List<PostDTO>>>(request, context) {
                @Override
                public void onFinalResponse(Call<RetroResponse<List<PostDTO>>> call, Response<RetroResponse<List<PostDTO>>> response) {
                    List<PostDTO> result = response.body().getResult();
                    // Empty page: paging stops; a refresh clears the list, while a loadMore leaves
                    // it as it is.
                    if (CollectionUtil.isEmpty(result)) {
                        hasMoreData = false;
                        isFooterVisible = false;

                        if (isRefresh) {
                            addItems(isRefresh, result);
                        }
                    } else {
                        // e.g. 12 posts with pageSize 15 means this is the last page.
                        if(result.size() < pageSize) {
                            hasMoreData = false;
                            isFooterVisible = false;
                        }

                        Calendar now = Calendar.getInstance(Locale.KOREA);

                        for(PostDTO post : result) {
                            // Only post types 200 and 400 with a pending countdown get a remainder time
                            if((post.getType() == 200
                                    || post.getType() == 400)
                                    && post.getDecreaseTime() > 0) {
                                // Turns the relative countdown into an absolute epoch-millisecond
                                // time; the Calendar's millis do not depend on its Locale, so a
                                // decreaseTime of 60000 yields a moment one minute from now.
                                post.setRemainderTime(post.getDecreaseTime() + now.getTimeInMillis());
                            }
                        }

                        addItems(isRefresh, result);
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<List<PostDTO>>> call, Throwable t) {
                    // A failure ends paging and hides the footer so the list stops asking for
                    // more.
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
                    super.onLoadComplete();

                    // Runs the given listener's completion, which for this adapter clears
                    // isDataLoading and redraws.
                    listener.onDataLoadComplete();
                }
            });
        }
    }

    private void setBaseId(Long id) {
        this.baseId = id;
    }

    /**
     * Same value the footer row is bound with.
     */
    public boolean isFooterVisible() { return isFooterVisible; }
}
