/*
 * Feeds a RecyclerView with one answer post as the header row, a paged list of its comments, and a
 * footer row. Position 0 binds the answer post, positions 1..n bind items.get(position - 1), and
 * position n + 1 binds the footer flag; getItemViewType and getItemCount use the same layout, so
 * list indexes are offset by one throughout. refresh and loadMore both go through loadItems, which
 * sends a paged search keyed on the answer post id and stores the last id of each page in baseSort
 * for the next request. Both pass the adapter itself as the load listener, so isDataLoading is set
 * when a request starts and cleared, with a full redraw, when it completes, and each step is
 * forwarded to the outer listener.
 */
package com.dorvaren.asked.activity.qna.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.qna.view.QnaAnswerView;
import com.dorvaren.asked.activity.qna.view.QnaCommentView;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.AnswerCommentDTO;
import com.dorvaren.asked.dto.qna.AnswerPostDTO;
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

public class CommentDetailAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> implements AKRecyclerAdapter<AnswerCommentDTO, Long>, OnDataLoadListener {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_LIST = 1;
    public static final int VIEW_TYPE_BOTTOM = 2;

    /**
     * Id of the last comment in the most recent non-empty page, used by loadMore as the paging
     * base; null until the first page arrives.
     */
    private Long baseSort = null;
    /**
     * Requested page size, and also the end-of-data threshold: a response with fewer comments than
     * this stops further paging.
     */
    private int pageSize = 15;
    private boolean isDataLoading = false;
    /**
     * Gates isEnded, so automatic paging stops once an empty or short page or a failure clears it;
     * refresh sets it back to true.
     */
    private boolean hasMoreData = true;
    /**
     * Passed to the footer row on bind; it is cleared and reset together with hasMoreData.
     */
    private boolean isFooterVisible = true;
    private Context context;
    private MemberDTO owner;
    private AnswerPostDTO answerPost;
    private List<AnswerCommentDTO> items;
    private ItemClickListener itemClickListener;
    private OnDataLoadListener listener;

    public CommentDetailAdapter(Context context,
                                MemberDTO owner,
                                AnswerPostDTO answerPost,
                                ItemClickListener itemClickListener,
                                OnDataLoadListener listener) {
        this.context = context;
        this.owner = owner;
        this.answerPost = answerPost;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
    }

    /**
     * Converts an adapter position to a list index by subtracting one for the header row, e.g.
     * position 3 returns items.get(2). Returns null before the first load, while items is null.
     */
    public AnswerCommentDTO getItem(int position) {
        if (items != null && items.size() >= position && position >= 0) {
            return items.get(position - 1);
        }
        return null;
    }

    @Override
    public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerRowView view = null;
        // The header reuses the answer-post row view, built here with its boolean argument set to
        // true, while comment rows use QnaCommentView.
        if (viewType == VIEW_TYPE_HEADER) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.qna_answer_content, parent, false);
            view = new QnaAnswerView(headerView, context, true, itemClickListener);
        } else if (viewType == VIEW_TYPE_BOTTOM) {
            View footView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.footer, parent, false);
            view = new FooterView(footView, true);
        } else {
            View newView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.qna_answer_comment_content, parent, false);
            view = new QnaCommentView(newView, context, itemClickListener);

        }
        return view;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
        // Relies on VIEW_TYPE_HEADER being 0, which is also the header's position.
        if (position == VIEW_TYPE_HEADER) {
            holder.dataBind(answerPost);
        } else if (position - 1 == items.size()) {
            holder.dataBind(isFooterVisible);
        } else {
            final AnswerCommentDTO answerComment = getItem(position);
            if (answerComment != null) {
                holder.dataBind(answerComment);
            }
            // Binding a row near the end of the list starts the next page fetch, so scrolling down
            // drives pagination.
            if (isEnded(position)) {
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
        // While items is null, getItemCount reports 1, so only position 0 is asked for and
        // items.size() is not reached.
        return position == 0 ? VIEW_TYPE_HEADER : position - 1 == items.size() ? VIEW_TYPE_BOTTOM : VIEW_TYPE_LIST;
    }

    @Override
    public int getItemCount() {
        // Header and footer add two rows to the comment count, e.g. 15 comments give 17 rows;
        // before the first load only the header row exists.
        return items != null ? items.size() + 2 : 1;
    }

    @Override
    public void onDataLoadStart() {
        // When this adapter is the listener passed to loadItems, this is set before the request is
        // enqueued, and refresh, loadMore and loadItems all skip a new request while it is true.
        this.isDataLoading = true;
        if(listener != null) {
            listener.onDataLoadStart();
        }
    }

    @Override
    public void onDataLoadComplete() {
        this.isDataLoading = false;
        // A full redraw is needed because addItems and the response callback change items and the
        // footer flags without sending any change notification.
        notifyDataSetChanged();
        if(listener != null) {
            listener.onDataLoadComplete();
        }
    }

    @Override
    public void addItems(Collection<AnswerCommentDTO> newItems) {
        addItems(-1, newItems);
    }

    /**
     * An index of 0 or below appends, which is why the one-argument overload passes -1; a positive
     * index inserts at that list index. The first batch creates the list as a copy regardless of
     * index, and null input is ignored.
     */
    public void addItems(int index, Collection<AnswerCommentDTO> newItems) {
        if (newItems != null) {
            if (this.items == null) {
                this.items = new ArrayList<>(newItems);
            } else if (index > 0) {
                this.items.addAll(index, newItems);
            } else {
                this.items.addAll(newItems);
            }
        }
    }

    @Override
    public void addItems(boolean isRefresh, Collection<AnswerCommentDTO> newItems) {
        // A refresh clears the current comments first, so the new first page replaces the list
        // instead of being appended to it.
        if (isRefresh) {
            if (this.items != null) {
                this.items.clear();
            }
        }
        addItems(newItems);
    }

    /**
     * Matches by the element's equals; a match is replaced in place and its row (index + 1, for
     * the header) updated, otherwise the comment is prepended and shown at row 1. Does nothing
     * while items is null.
     */
    public void replaceItem(AnswerCommentDTO newItem) {
        if (items != null) {
            if (items.contains(newItem)) {
                int index = items.indexOf(newItem);
                items.set(index, newItem);
                notifyItemChanged(index + 1, newItem);
            } else {
                addItem(0, newItem);
                notifyItemInserted(1);

            }
        }
    }

    public void replaceTopItem(AnswerPostDTO newItem) {
        answerPost = newItem;
        notifyItemChanged(0, answerPost);
    }

    /**
     * The index is read before remove so the matching row (index + 1) can be reported after the
     * element is gone.
     */
    public void removeItem(AnswerCommentDTO deleteItem) {
        if (items != null) {
            int index = items.indexOf(deleteItem);
            boolean result = items.remove(deleteItem);
            if (result) {
                notifyItemRemoved(index + 1);
            }
        }
    }

    /**
     * Null is ignored; when the list does not exist yet it is created with this item and the index
     * is not used.
     */
    public void addItem(int index, AnswerCommentDTO newItem) {
        if (newItem != null) {
            if (items == null) {
                items = new ArrayList<>();
                items.add(newItem);
            } else {
                items.add(index, newItem);
            }
        }
    }

    @Override
    public void refresh() {
        // The end-of-data flags are reset before fetching so an earlier short page or failure no
        // longer blocks isEnded.
        hasMoreData = true;
        isFooterVisible = true;
        if (!isDataLoading) {
            // A null base id leaves out the paging keys, and the refresh flag makes the response
            // replace the list.
            loadItems(true, null, pageSize, this);
        }
    }

    @Override
    public void loadMore() {
        // Continues from the id of the last comment received.
        loadMore(baseSort, pageSize);
    }

    @Override
    public void loadMore(Long baseSort, int size) {
        if (!isDataLoading) {
            loadItems(false, baseSort, size, this);
        }
    }

    @Override
    public void loadItems(final boolean isRefresh, final Long baseSort, int size, final OnDataLoadListener listener) {
        if (!isDataLoading) {
            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("pageSize", size);
            // Comments are selected by the id of the answer post shown in the header.
            requestMap.put("answerComment.answerPost.id", answerPost.getId());

            // The paging keys are added only when a base id is given; a first-page request has
            // neither key.
            if (baseSort != null) {
                requestMap.put("baseId", baseSort);
                requestMap.put("direction", 100);
            }

            // The listener is told before the request is enqueued; with this adapter as listener
            // that sets isDataLoading and forwards the start.
            listener.onDataLoadStart();

            final Call<RetroResponse<List<AnswerCommentDTO>>> request = QnaManager.api(context).searchAnswerCommentList(requestMap);
            request.enqueue(new RetryableCallback<RetroResponse<List<AnswerCommentDTO>>>(request, context) {
                @Override
                public void onFinalResponse(Call<RetroResponse<List<AnswerCommentDTO>>> call, Response<RetroResponse<List<AnswerCommentDTO>>> response) {
                    List<AnswerCommentDTO> result = response.body().getResult();
                    // An empty page ends paging and hides the footer; on a refresh it also clears
                    // the list through addItems, and baseSort is left unchanged.
                    if (CollectionUtil.isEmpty(result)) {
                        hasMoreData = false;
                        isFooterVisible = false;
                        if (isRefresh) {
                            addItems(isRefresh, result);
                        }
                        return;
                    }

                    // With pageSize 15, a page of 9 comments clears both flags, while a full page
                    // of 15 leaves paging on. The comparison uses the pageSize field, not the size
                    // argument.
                    if (result.size() < pageSize) {
                        hasMoreData = false;
                        isFooterVisible = false;
                    }
                    // The last comment's id becomes the base for the next loadMore request.
                    setBaseSort(result.get(result.size() - 1).getId());
                    addItems(isRefresh, result);
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<List<AnswerCommentDTO>>> call, Throwable t) {
                    // A failed request stops automatic paging until refresh resets the flags.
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
                    // For refresh and loadMore this listener is the adapter, so this clears
                    // isDataLoading, redraws all rows and notifies the outer listener.
                    listener.onDataLoadComplete();
                }
            });
        }
    }

    private void setBaseSort(Long baseSort) {
        this.baseSort = baseSort;
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isEnded(int position) {
        // True when no load is pending, more data is expected and position equals items.size() -
        // 5, e.g. with 15 comments binding position 10 triggers the next fetch. The argument is
        // the adapter position, one higher than the list index.
        return !isDataLoading && hasMoreData && position == items.size() - 5;
    }

    @Override
    public void updateView(int position) {

    }

    public boolean isFooterVisible() {
        return isFooterVisible;
    }
}
