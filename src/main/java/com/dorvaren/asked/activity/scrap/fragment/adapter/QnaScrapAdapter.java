/*
 * Lists the question posts a member has stored, in a RecyclerView of paged rows plus one trailing
 * footer row. The server returns storage records, and each reply is unwrapped into the question
 * posts they hold before being added to items. refresh and loadMore funnel into loadItems, passing
 * the adapter as its own load listener: onDataLoadStart raises isDataLoading, the response
 * callback updates items, baseId and the paging flags, and onDataLoadComplete lowers the flag,
 * redraws all rows and forwards to the outer listener. Binding the row five from the end fetches
 * the next page; until refresh or loadMore is first called items stays null and no rows are drawn.
 */
package com.dorvaren.asked.activity.scrap.fragment.adapter;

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
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.dto.qna.QuestionPostStorageDTO;
import com.dorvaren.asked.fragment.main.chlid.view.QnaViewDetail;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.QnaManager;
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

public class QnaScrapAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> implements AKRecyclerAdapter<QuestionPostDTO, Long>, OnDataLoadListener {
    public static final int VIEW_TYPE_LIST = 0;
    public static final int VIEW_TYPE_FOOTER = 1;

    private Context context;
    /**
     * Supplies the member id for both request filters; loadItems reads it on every call, so it
     * must be non-null by then.
     */
    private MemberDTO owner;
    private ItemClickListener itemClickListener;
    private List<QuestionPostDTO> items;
    private OnDataLoadListener listener;

    /**
     * Id of the last storage record received, not of its question post; sent as baseId to fetch
     * the following page.
     */
    private Long baseId = null;
    /**
     * Requested page size and the last-page threshold: a reply shorter than 15 ends paging.
     */
    private int pageSize = 15;
    /**
     * Set in onDataLoadStart and cleared in onDataLoadComplete; refresh, loadMore and loadItems
     * all skip their request while it is set.
     */
    private boolean isDataLoading = false;
    private boolean hasMoreData = true;
    private boolean isFooterVisible = true;

    public QnaScrapAdapter(Context context, MemberDTO owner, ItemClickListener itemClickListener, OnDataLoadListener listener) {
        this.context = context;
        this.owner = owner;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
    }

    /**
     * Returns null instead of throwing for any position outside the list, including the footer
     * position equal to items.size().
     */
    public QuestionPostDTO getItem(int position) {
        return (items != null && items.size() > position && position >= 0) ? items.get(position) : null;
    }

    @Override
    public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseRecyclerRowView view;
        if (viewType == VIEW_TYPE_LIST) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.qna_content_detail, parent, false);

            view = new QnaViewDetail(v, context, itemClickListener);

        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer, parent, false);

            view = new FooterView(v, true);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
        // Index items.size() is the footer, bound with the visibility flag instead of a question
        // post.
        if (position == items.size()) {
            holder.dataBind(isFooterVisible);
        } else {
            QuestionPostDTO holderItem = getItem(position);

            if (holderItem != null) {
                holder.dataBind(holderItem);

                // Prefetch: with 15 items, binding position 10 calls loadMore, so the next page
                // usually arrives before the footer comes into view.
                if (isEnded(position))
                    loadMore();
            }
        }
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
        // Null items means nothing has loaded yet, so not even the footer is drawn; otherwise the
        // extra 1 is the footer row.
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
    public void addItems(Collection<QuestionPostDTO> srcItems) {
        addItems(-1, srcItems);
    }

    /**
     * The first batch creates the list; a position above 0 inserts there, while 0 or a negative
     * position appends.
     */
    public void addItems(int position, Collection<QuestionPostDTO> srcItems) {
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
    public void addItems(boolean isRefresh, Collection<QuestionPostDTO> newItems) {
        // A refresh empties the current list first so the new first page replaces it instead of
        // being appended.
        if (isRefresh && items != null) {
            items.clear();
        }

        addItems(newItems);
    }

    public void replaceItem(QuestionPostDTO srcPost) {
        if (items != null) {
            // Matching uses the DTO's equals; a known post is swapped in place with the post as
            // payload, an unknown one is inserted at the top and only that row is announced.
            if (items.contains(srcPost)) {
                int position = items.indexOf(srcPost);
                items.set(position, srcPost);
                notifyItemChanged(position, srcPost);
            } else {
                addItem(0, srcPost);
                notifyItemInserted(0);
            }
        }
    }

    public void modifyItem(QuestionPostDTO srcPost) {
        // Unlike replaceItem, a post not already listed is ignored rather than added.
        if (items != null && items.contains(srcPost)) {
            int position = items.indexOf(srcPost);
            items.set(position, srcPost);
            notifyItemChanged(position, srcPost);
        }
    }

    public void removeItem(QuestionPostDTO srcPost) {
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
    public void addItem(int position, QuestionPostDTO srcPost) {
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
            // The owner's id is sent under two keys, as a plain parameter and as the storage
            // registrant filter.
            requestMap.put("memberId", owner.getId());
            requestMap.put("questionPostStorage.registrant.id", owner.getId());

            // Marks the load as started before enqueueing so a bind reaching isEnded meanwhile
            // does not fire a second request.
            listener.onDataLoadStart();
            Call<RetroResponse<List<QuestionPostStorageDTO>>> request = QnaManager.api(context).searchMyStoragePostList(requestMap);
            request.enqueue(new RetryableCallback<RetroResponse<List<QuestionPostStorageDTO>>>(request, context) {
                @Override
                public void onFinalResponse(Call<RetroResponse<List<QuestionPostStorageDTO>>> call, Response<RetroResponse<List<QuestionPostStorageDTO>>> response) {
                    List<QuestionPostStorageDTO> result = response.body().getResult();

                    if (CollectionUtil.isEmpty(result)) {
                        hasMoreData = false;
                        isFooterVisible = false;

                        if (isRefresh) {
                            // Passing null clears the old list and adds nothing; the check below
                            // then guarantees a list exists, so an empty first refresh still
                            // yields a count of 1 and the footer is drawn.
                            addItems(isRefresh, null);

                            if (items == null)
                                items = new ArrayList<>();
                        }
                    } else {
                        // Compares with the field, not the pageSize argument: with 15, a reply of
                        // 10 marks the last page and hides the footer.
                        if (result.size() < QnaScrapAdapter.this.pageSize) {
                            hasMoreData = false;
                            isFooterVisible = false;
                        }

                        // The cursor is taken from the last storage record before unwrapping,
                        // since the question posts carry their own ids.
                        QnaScrapAdapter.this.setBaseId(result.get(result.size() - 1).getId());

                        List<QuestionPostDTO> questionPosts = new ArrayList<>();

                        // Order is kept, so the rows follow the server's storage order.
                        for (QuestionPostStorageDTO questionPostStorage : result) {
                            questionPosts.add(questionPostStorage.getQuestionPost());
                        }

                        addItems(isRefresh, questionPosts);
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<List<QuestionPostStorageDTO>>> call, Throwable t) {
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
                    // is this adapter, clearing isDataLoading and redrawing.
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
