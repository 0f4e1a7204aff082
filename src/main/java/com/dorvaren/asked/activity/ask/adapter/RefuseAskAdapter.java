/*
 * A RecyclerView adapter that lists posts fetched page by page through PostManager's
 * searchNegativeAskList call, followed by one footer row. Binding a row five from the end calls
 * loadMore, which sends baseId (the number of posts held) and pageSize. The response callback
 * gives posts of type 200 or 400 an absolute remainder time, then appends the page, or replaces
 * the list on refresh. isDataLoading is set in onDataLoadStart and cleared in onDataLoadComplete,
 * and it blocks overlapping requests. hasMoreData and isFooterVisible turn off once a page comes
 * back short or empty, or the request fails.
 */
package com.dorvaren.asked.activity.ask.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.view.RefuseAskView;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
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

public class RefuseAskAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> implements AKRecyclerAdapter<PostDTO, Long>, OnDataLoadListener {

    /**
     * View types: post rows use VIEW_TYPE_LIST, and the single footer at index items.size() uses
     * VIEW_TYPE_FOOTER.
     */
    public static final int VIEW_TYPE_LIST = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    private Context context;
    private List<PostDTO> items;
    /**
     * Stays null until the first page is added, so the first request carries no baseId. After that
     * it equals the number of posts held: after two full pages of 15 it is 30.
     */
    private Long baseId = null;
    private int pageSize = 15;
    /**
     * Guards refresh, loadMore and loadItems against sending a second request while one is in
     * flight.
     */
    private boolean isDataLoading = false;
    private boolean hasMoreData = true;
    private boolean isFooterVisible = true;
    private MemberDTO owner;
    private ItemClickListener itemClickListener;
    private OnDataLoadListener listener;

    public RefuseAskAdapter(Context context, MemberDTO member, ItemClickListener itemClickListener, OnDataLoadListener listener) {
        this.context = context;
        this.owner = member;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
    }

    /**
     * Returns null for a negative or too-large index, or when no list exists yet.
     */
    public PostDTO getItem(int i) {
        return (items != null && items.size() > i && i >= 0 ? items.get(i) : null);
    }

    public void setMember(MemberDTO member) {
        this.owner = member;
    }

    @Override
    public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerRowView itemView = null;

        if (viewType == VIEW_TYPE_LIST) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_ask_content, parent, false);
            itemView = new RefuseAskView(view, context, itemClickListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
            itemView = new FooterView(view);
        }

        return itemView;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
        // The index one past the last post is the footer, which binds the boolean isFooterVisible
        // instead of a post. items is non-null here, because getItemCount returns 0 until a list
        // exists.
        if (position == items.size()) {
            holder.dataBind(isFooterVisible);
        } else {
            PostDTO item = getItem(position);
            if (item != null) {
                holder.dataBind(item);
                // Binding the post five from the end starts the next page early. With 15 posts,
                // binding position 10 calls loadMore.
                if (isEnded(position)) {
                    loadMore();
                }
            }
        }
    }

    @Override
    public void updateView(int position) {
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position == items.size() ? VIEW_TYPE_FOOTER : VIEW_TYPE_LIST;
    }

    @Override
    public int getItemCount() {
        // The post count plus one footer. Zero before the first load, so neither rows nor footer
        // appear.
        return (items != null ? items.size() + 1 : 0);
    }

    public boolean isFooterVisible() {
        return isFooterVisible;
    }


    @Override
    public void onDataLoadStart() {
        isDataLoading = true;
        if (listener != null) listener.onDataLoadStart();
    }

    @Override
    public void onDataLoadComplete() {
        // Clears the loading flag before redrawing, so binds during notifyDataSetChanged can
        // trigger the next page.
        isDataLoading = false;
        notifyDataSetChanged();
        if (listener != null) listener.onDataLoadComplete();
    }

    @Override
    public void addItems(Collection<PostDTO> items) {
        addItems(-1, items);
    }

    /**
     * A positive position inserts the page there, while 0 or a negative position appends. The
     * first call copies the collection into a new list. A null collection changes nothing,
     * including baseId.
     */
    public void addItems(int position, Collection<PostDTO> items) {
        if (items != null) {
            if (this.items == null) {
                this.items = new ArrayList<>(items);
            } else {
                if (position > 0) {
                    this.items.addAll(position, items);
                } else {
                    this.items.addAll(items);
                }
            }

            // baseId follows the list size, so the next loadMore asks for posts after the ones
            // already held.
            setBaseId((long) this.items.size());
        }
    }

    @Override
    public void addItems(boolean isRefresh, Collection<PostDTO> items) {
        // On refresh the old rows are cleared first, so the page that follows becomes the whole
        // list and baseId drops to its size.
        if (isRefresh && this.items != null) {
            this.items.clear();
        }

        addItems(items);
    }

    public void replaceItem(PostDTO item) {
        if (items != null) {
            // Matching uses PostDTO's equals. A post that isn't found is inserted at the top and
            // the whole list is redrawn.
            if (items.contains(item)) {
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
        if (items != null) {
            // The index is read before removal, because remove shifts the later posts down.
            int index = items.indexOf(item);
            boolean result = items.remove(item);
            if (result) {
                notifyItemRemoved(index);
            }
        }
    }

    /**
     * A null post is ignored. When no list exists yet, the post becomes its only element whatever
     * the position.
     */
    public void addItem(int position, PostDTO postDTO) {
        if (postDTO != null) {
            if (items == null) {
                items = new ArrayList<>();
                items.add(postDTO);
            } else {
                items.add(position, postDTO);
            }
        }
    }

    @Override
    public void refresh() {
        // Re-enables paging and the footer, then reloads with a null baseId so the request starts
        // from the first page.
        hasMoreData = true;
        isFooterVisible = true;
        if (!isDataLoading) {
            loadItems(true, null, pageSize, this);
        }
    }

    @Override
    public void loadMore() {
        loadMore(baseId, pageSize);
    }

    @Override
    public void loadMore(Long baseId, int size) {
        if (!isDataLoading) {
            loadItems(false, baseId, size, this);
        }
    }

    @Override
    public void loadItems(final boolean isRefresh, Long baseId, int size, final OnDataLoadListener listener) {
        if (!isDataLoading) {
            Map<String, Object> requestMap = new HashMap<>();
            // Without a baseId, neither baseId nor direction is sent.
            if (baseId != null) {
                requestMap.put("baseId", baseId);
                requestMap.put("direction", 100);
            }
            requestMap.put("pageSize", size);
            requestMap.put("memberId", owner.getId());
            requestMap.put("post.answerRegistrant.id", owner.getId());

            // Marks loading before the request is enqueued, so binds that happen meanwhile do not
            // send duplicates.
            listener.onDataLoadStart();

            Call<RetroResponse<List<PostDTO>>> request = PostManager.api(context).searchNegativeAskList(requestMap);
            request.enqueue(new RetryableCallback<RetroResponse<List<PostDTO>>>(request, context) {
                @Override
                public void onFinalResponse(Call<RetroResponse<List<PostDTO>>> call, Response<RetroResponse<List<PostDTO>>> response) {
                    List<PostDTO> result = response.body().getResult();
                    // An empty page ends paging. On refresh it still goes through addItems so the
                    // old rows are cleared.
                    if (CollectionUtil.isEmpty(result)) {
                        hasMoreData = isFooterVisible = false;
                        if (isRefresh) {
                            addItems(isRefresh, result);
                        }
                    } else {
                        // Compares against the pageSize field, not the size argument. A page of 10
                        // when 15 were asked for means no more data.
                        if (result.size() < pageSize) {
                            hasMoreData = isFooterVisible = false;
                        }


                        Calendar now = Calendar.getInstance(Locale.KOREA);
                        for (PostDTO postDTO : result) {

                            // Turns the relative decreaseTime into an absolute deadline. Fetched
                            // at time T with decreaseTime 60000, remainderTime becomes T + 60000,
                            // and the row later counts down from it.
                            if (postDTO.getType() == 200 || postDTO.getType() == 400 ) {
                                if (postDTO.getDecreaseTime() > 0) {
                                    postDTO.setRemainderTime(postDTO.getDecreaseTime() + now.getTimeInMillis());
                                }
                            }

                        }



                        addItems(isRefresh, result);
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<List<PostDTO>>> call, Throwable t) {
                    // A failed request stops further paging and hides the footer, so loadMore
                    // won't retry on each bind.
                    hasMoreData = isFooterVisible = false;
                    super.onFinalFailure(call, t);
                }

                @Override
                public void onAKFailure(AKException e) {
                    hasMoreData = isFooterVisible = false;
                    super.onAKFailure(e);
                }

                @Override
                public void onLoadComplete() {
                    super.onLoadComplete();
                    // Tells the listener passed to loadItems that the request finished. refresh
                    // and loadMore pass this adapter, so this clears isDataLoading and redraws.
                    listener.onDataLoadComplete();
                }
            });
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isEnded(int position) {
        // True only when idle, more data exists, and the position is exactly size - 5. A list of
        // fewer than five posts never matches any position.
        return !isDataLoading && hasMoreData && position == items.size() - 5;
    }

    private void setBaseId(Long id) {
        this.baseId = id;
    }
}
