/*
 * Shows a member's scrapped posts in a RecyclerView as paged rows followed by one footer row,
 * fetching pages from the post API. refresh and loadMore both go through loadItems, which passes
 * the adapter itself as load listener: onDataLoadStart raises isDataLoading, the response callback
 * fills items, advances baseId and may clear hasMoreData and isFooterVisible, and
 * onDataLoadComplete lowers the flag, redraws all rows and forwards to the outer listener. Binding
 * the row five from the end fetches the next page. Items stay null, so nothing is drawn and no
 * prefetch fires, until refresh or loadMore is first called from outside.
 */
package com.dorvaren.asked.activity.scrap.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.scrap.fragment.view.NewsScrapView;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.post.ScrapPostDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.PostManager;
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

public class NewsScrapAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> implements AKRecyclerAdapter<ScrapPostDTO, Long>, OnDataLoadListener {

    public static final int VIEW_TYPE_LIST = 0;
    public static final int VIEW_TYPE_FOOTER = 1;

    private Context context;
    private Long memberId;
    private ItemClickListener itemClickListener;
    private List<ScrapPostDTO> items;
    private OnDataLoadListener listener;

    /**
     * Id of the last scrap received, sent as baseId so the server returns the page after it; null
     * until the first page arrives.
     */
    private Long baseId = null;
    /**
     * Requested page size and also the last-page threshold: a reply shorter than 15 ends paging.
     */
    private int pageSize = 15;
    /**
     * Set in onDataLoadStart and cleared in onDataLoadComplete; refresh, loadMore and loadItems
     * all skip their request while it is set.
     */
    private boolean isDataLoading = false;
    /**
     * Cleared once a short, empty or failed reply shows there is no further page; refresh sets it
     * again.
     */
    private boolean hasMoreData = true;
    private boolean isFooterVisible = true;

    public NewsScrapAdapter(Context context, Long memberId, ItemClickListener itemClickListener, OnDataLoadListener listener) {
        this.context = context;
        this.memberId = memberId;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
    }

    /**
     * Returns null instead of throwing for any position outside the list, including the footer
     * position equal to items.size().
     */
    public ScrapPostDTO getItem(int position) {
        return items != null && items.size() > position && position >= 0 ? items.get(position) : null;
    }

    @Override
    public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseRecyclerRowView view;
        if (viewType == VIEW_TYPE_LIST) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.answer_content, parent, false);

            view = new NewsScrapView(v, context, memberId, 100, itemClickListener);

        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer, parent, false);

            view = new FooterView(v, true);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
        // The footer sits at index items.size(), one past the last scrap, and is bound with the
        // visibility flag instead of a DTO.
        if (position == items.size()) {
            holder.dataBind(isFooterVisible);
        } else {
            ScrapPostDTO holderItem = getItem(position);

            if (holderItem != null) {
                holder.dataBind(holderItem);

                // Prefetch: with 15 items, binding position 10 calls loadMore, so the next page
                // usually arrives before the user reaches the footer.
                if (isEnded(position))
                    loadMore();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position == items.size() ? VIEW_TYPE_FOOTER : VIEW_TYPE_LIST;
    }

    @Override
    public int getItemCount() {
        // Null items means nothing has loaded yet, so not even the footer is drawn; once loaded,
        // the extra 1 is the footer row.
        return items != null ? items.size() + 1 : 0;
    }

    @Override
    public void onDataLoadStart() {
        isDataLoading = true;

        if (listener != null) {
            listener.onDataLoadStart();
        }
    }

    @Override
    public void onDataLoadComplete() {
        isDataLoading = false;
        // Redraws every row, since the reply may have cleared the list, appended a page or hidden
        // the footer.
        notifyDataSetChanged();

        if (listener != null) {
            listener.onDataLoadComplete();
        }
    }

    @Override
    public void addItems(Collection<ScrapPostDTO> srcItems) {
        // -1 selects the append branch.
        addItems(-1, srcItems);
    }

    /**
     * The first batch creates the list; a position above 0 inserts there, while 0 or a negative
     * position appends to the end.
     */
    public void addItems(int position, Collection<ScrapPostDTO> srcItems) {
        if (srcItems != null) {
            if (items == null) {
                items = new ArrayList<>(srcItems);
            } else if (position > 0) {
                items.addAll(position, srcItems);
            } else {
                items.addAll(srcItems);
            }
        }
    }

    @Override
    public void addItems(boolean isRefresh, Collection<ScrapPostDTO> newItems) {
        // A refresh empties the current list first so the new first page replaces it instead of
        // being appended.
        if (isRefresh && items != null) {
            items.clear();
        }

        addItems(newItems);
    }

    public void replaceItem(ScrapPostDTO srcPost) {
        if (items != null) {
            // Matching uses the DTO's equals; a known scrap is swapped in place and redrawn with
            // the post as payload, an unknown one goes to the top.
            if (items.contains(srcPost)) {
                int position = items.indexOf(srcPost);
                items.set(position, srcPost);
                notifyItemChanged(position, srcPost);
            } else {
                addItem(0, srcPost);
                notifyDataSetChanged();
            }
        }
    }

    public void removeItem(ScrapPostDTO srcPost) {
        if (items != null) {
            // The index is read before removal because remove(Object) only reports success, while
            // notifyItemRemoved needs the old position.
            int position = items.indexOf(srcPost);
            boolean isSuccess = items.remove(srcPost);

            if (isSuccess) {
                notifyItemRemoved(position);
            }
        }
    }


    /**
     * When no list exists yet a new one is created and position is ignored.
     */
    public void addItem(int position, ScrapPostDTO srcPost) {
        if (srcPost != null) {
            if (items == null) {
                items = new ArrayList<>();
                items.add(srcPost);
            } else {
                items.add(position, srcPost);
            }
        }
    }

    @Override
    public void refresh() {
        // Reopens paging and the footer, then reloads from the first page; the null baseId leaves
        // the baseId key out of the request.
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
    public void loadMore(Long baseId, int pageSize) {
        if (!isDataLoading) {
            loadItems(false, baseId, pageSize, this);
        }
    }

    @Override
    public void loadItems(boolean isRefresh, Long baseId, int pageSize, OnDataLoadListener listener) {
        if (!isDataLoading) {
            Map<String, Object> requestMap = new HashMap<>();

            if (baseId != null) {
                requestMap.put("baseId", baseId);
            }

            requestMap.put("pageSize", pageSize);
            // The member id is sent under two keys, as a plain parameter and as the scrap
            // registrant filter.
            requestMap.put("memberId", memberId);
            requestMap.put("scrapPost.registrant.id", memberId);

            // Marks the load as started before enqueueing so a bind reaching isEnded meanwhile
            // does not fire a second request.
            listener.onDataLoadStart();
            Call<RetroResponse<List<ScrapPostDTO>>> request = PostManager.api(context).searchScrapPostList(requestMap);
            request.enqueue(new RetryableCallback<RetroResponse<List<ScrapPostDTO>>>(request, context) {
                @Override
                public void onFinalResponse(Call<RetroResponse<List<ScrapPostDTO>>> call, Response<RetroResponse<List<ScrapPostDTO>>> response) {
                    List<ScrapPostDTO> result = response.body().getResult();

                    if (CollectionUtil.isEmpty(result)) {
                        hasMoreData = false;
                        isFooterVisible = false;

                        // Only a refresh clears the list on an empty reply, so an empty refresh
                        // shows no scraps while an empty loadMore keeps what is shown.
                        if (isRefresh) {
                            addItems(isRefresh, result);
                        }
                    } else {
                        // Compares with the field, not the pageSize argument: with 15, a reply of
                        // 10 marks the last page and hides the footer.
                        if (result.size() < NewsScrapAdapter.this.pageSize) {
                            hasMoreData = false;
                            isFooterVisible = false;
                        }

                        for(ScrapPostDTO scrapPost : result){
                            // Each post in a scrap list is marked as scrapped before it is shown.
                            scrapPost.getPost().setCheckScrap(true);
                        }

                        // The last scrap's id becomes the cursor for the next loadMore.
                        NewsScrapAdapter.this.setBaseId(result.get(result.size() - 1).getId());
                        addItems(isRefresh, result);
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<List<ScrapPostDTO>>> call, Throwable t) {
                    // A failed load stops automatic paging and hides the footer until refresh.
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
                    // Hands completion to the listener passed in, which for refresh and loadMore
                    // is this adapter, so isDataLoading is cleared and rows are redrawn.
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
        // Only the exact position five from the end triggers; with fewer than five items no
        // position matches, so no prefetch happens.
        return !isDataLoading && hasMoreData && position == items.size() - 5;
    }

    @Override
    public void updateView(int position) {

    }

    public boolean isFooterVisible() {
        return isFooterVisible;
    }
}
