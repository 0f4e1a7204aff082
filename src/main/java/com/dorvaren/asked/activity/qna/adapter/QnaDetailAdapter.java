/*
 * Feeds a RecyclerView with a question post as the header row, a paged list of its answer posts,
 * and a footer row: position 0 is the question, positions 1..n map to items.get(position - 1), and
 * n + 1 is the footer. Alongside items it keeps expandState, one ExpandedModel per answer at the
 * same index, handed to each answer row before binding. refresh may re-read the question post and
 * then reloads the first page; loadMore asks for the page after the last received id, and both go
 * through loadItems with the adapter as its own listener, so isDataLoading and a full redraw
 * follow each request. A banner AdView is created and loaded in the constructor and attached to
 * the header row on bind, and the host is expected to forward onResume, onPause and onDestroy to
 * it.
 */
package com.dorvaren.asked.activity.qna.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.qna.view.QnaAnswerView;
import com.dorvaren.asked.activity.qna.view.QnaDetailTopView;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.ExpandedModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.AnswerPostDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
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

public class QnaDetailAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> implements AKRecyclerAdapter<AnswerPostDTO, Long>, OnDataLoadListener {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_LIST = 1;
    public static final int VIEW_TYPE_BOTTOM = 2;

    /**
     * Id of the last answer in the most recent non-empty page, used by loadMore as the paging
     * base; null until the first page arrives.
     */
    private Long baseSort = null;
    /**
     * Requested page size, and also the end-of-data threshold: a response with fewer answers than
     * this stops further paging.
     */
    private int pageSize = 15;
    private boolean isDataLoading = false;
    /**
     * Gates isEnded; cleared by an empty or short page or a failure, and set back to true by
     * refresh.
     */
    private boolean hasMoreData = true;
    private boolean isFooterVisible = true;
    /**
     * Counts answers received since the last refresh: reset to 0 in refresh, raised by one per
     * answer in each page, and used as the first argument of the ExpandedModel that replaceItem
     * prepends.
     */
    private int count = 0;
    private Context context;
    private MemberDTO owner;
    /**
     * While true and a question post is set, refresh also re-reads the question post; a successful
     * read sets it to false, so later refreshes skip that request unless setFirst turns it back
     * on.
     */
    private boolean isFirst;
    private Tracker tracker;
    private QuestionPostDTO questionPost;
    private List<AnswerPostDTO> items;
    private ItemClickListener itemClickListener;
    private OnDataLoadListener listener;
    /**
     * Kept in step with items: expandState.get(i) belongs to items.get(i). Every add, prepend,
     * remove and clear on items is matched here.
     */
    private List<ExpandedModel> expandState;
    /**
     * Created once per adapter and handed to the header row on each header bind; onDestroy
     * destroys it and sets it to null.
     */
    private AdView topAdView;

    public QnaDetailAdapter(Context context,
                            MemberDTO owner,
                            boolean isFirst,
                            Tracker tracker,
                            QuestionPostDTO questionPost,
                            ItemClickListener itemClickListener,
                            OnDataLoadListener listener) {
        this.context = context;
        this.owner = owner;
        this.isFirst = isFirst;
        this.tracker = tracker;
        this.questionPost = questionPost;
        this.itemClickListener = itemClickListener;
        this.listener = listener;

        // Created empty here, unlike items, so loadItems and replaceItem can add to it without a
        // null check.
        expandState = new ArrayList<>();

        // Create the top banner AdView and load a request.
        topAdView = new AdView(this.context);
        // The ad request is sent at construction, before any header row exists.
        topAdView.setAdUnitId(context.getString(R.string.adMobQnaDetailClientId));
        topAdView.setAdSize(AdSize.SMART_BANNER);
        topAdView.loadAd(new AdRequest.Builder().build());
    }

    public void setFirst(boolean value) {
        this.isFirst = value;
    }

    /**
     * Subtracts one for the header row, e.g. position 3 returns items.get(2); returns null while
     * items is null.
     */
    public AnswerPostDTO getItem(int position) {
        if (items != null && items.size() >= position && position >= 0) {
            return items.get(position - 1);
        }

        return null;
    }

    @Override
    public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerRowView view = null;
        // The header uses QnaDetailTopView with the tracker, and answer rows use QnaAnswerView
        // with its boolean argument set to false.
        if (viewType == VIEW_TYPE_HEADER) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.qna_detail_top_content, parent, false);
            view = new QnaDetailTopView(headerView, context, this.tracker, itemClickListener);
        } else if (viewType == VIEW_TYPE_BOTTOM) {
            View footView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.footer, parent, false);
            view = new FooterView(footView, true);
        } else {
            View newView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.qna_answer_content, parent, false);
            view = new QnaAnswerView(newView, context, false, itemClickListener);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
        // Relies on VIEW_TYPE_HEADER being 0, the header's position; after binding the question
        // post, the shared AdView is passed to the header view.
        if (position == VIEW_TYPE_HEADER) {
            holder.dataBind(questionPost);
            if(holder != null && holder instanceof QnaDetailTopView) {
                ((QnaDetailTopView) holder).initAdFit(this.topAdView);
            }
        } else if (position - 1 == items.size()) {
            holder.dataBind(isFooterVisible);
        } else {
            final AnswerPostDTO answerPost = getItem(position);
            if (answerPost != null) {
                if (holder instanceof QnaAnswerView) {
                    // The model at the same list index is set before dataBind; the size check
                    // leaves the view's model unset when expandState has no entry at that index.
                    if (position - 1 < expandState.size()) {
                        ((QnaAnswerView) holder).setExpandedModel(expandState.get(position - 1));
                    }
                }
                holder.dataBind(answerPost);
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
        // Header and footer add two rows, e.g. 15 answers give 17 rows; before the first load only
        // the header exists.
        return items != null ? items.size() + 2 : 1;
    }

    @Override
    public void onDataLoadStart() {
        // When this adapter is the listener passed to loadItems, this is set before the request is
        // enqueued and blocks new requests until completion.
        this.isDataLoading = true;
        if(listener != null) {
            listener.onDataLoadStart();
        }
    }

    @Override
    public void onDataLoadComplete() {
        this.isDataLoading = false;
        // A full redraw is needed because the response callback changes items, expandState and the
        // footer flags without change notifications.
        notifyDataSetChanged();
        if(listener != null) {
            listener.onDataLoadComplete();
        }
    }

    @Override
    public void addItems(Collection<AnswerPostDTO> newItems) {
        addItems(-1, newItems);
    }

    /**
     * Changes items only; loadItems appends the matching expand models after calling this. An
     * index of 0 or below appends, and the first batch creates the list as a copy.
     */
    public void addItems(int index, Collection<AnswerPostDTO> newItems) {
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
    public void addItems(boolean isRefresh, Collection<AnswerPostDTO> newItems) {
        // Both lists are cleared together on a refresh so the new page's answers and models start
        // again at index 0.
        if (isRefresh) {
            if (this.items != null) {
                this.items.clear();
            }

            if (this.expandState != null) {
                this.expandState.clear();
            }
        }
        addItems(newItems);
    }

    /**
     * An existing answer is replaced in place and keeps its expand model; a new one is prepended
     * to both items and expandState, with count as the model's first argument, and shown at row 1.
     * Does nothing while items is null.
     */
    public void replaceItem(AnswerPostDTO newItem) {
        if (items != null) {
            if (items.contains(newItem)) {
                int index = items.indexOf(newItem);
                items.set(index, newItem);
                notifyItemChanged(index + 1, newItem);
            } else {
                addItem(0, newItem);
                ExpandedModel newExpendItem = new ExpandedModel(count, true);
                expandState.add(0, newExpendItem);
                notifyItemInserted(1);

            }
        }
    }

    public void replaceTopItem(QuestionPostDTO newItem) {
        questionPost = newItem;
        notifyItemChanged(0, questionPost);
    }

    /**
     * The index is read before remove so the expand model at the same index can be dropped and the
     * row (index + 1) reported.
     */
    public void removeItem(AnswerPostDTO deleteItem) {
        if (items != null) {
            int index = items.indexOf(deleteItem);
            boolean result = items.remove(deleteItem);
            if (result) {
                expandState.remove(index);
                notifyItemRemoved(index + 1);
            }
        }
    }

    /**
     * Changes items only; replaceItem adds the matching expand model itself.
     */
    public void addItem(int index, AnswerPostDTO newItem) {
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
        // The question request and the answer reload below are enqueued independently, so either
        // response may arrive first.
        if (questionPost != null && isFirst) {
            Call<RetroResponse<QuestionPostDTO>> request = QnaManager.api(context).readQuestionPost(questionPost.getId(), this.owner.getId());
            request.enqueue(new RetryableCallback<RetroResponse<QuestionPostDTO>>(request, context) {
                @Override
                public void onFinalResponse(Call<RetroResponse<QuestionPostDTO>> call, Response<RetroResponse<QuestionPostDTO>> response) {
                    QuestionPostDTO result = response.body().getResult();
                    if (result != null) {
                        questionPost = result;
                        // A fresh question post replaces the header data and is reported to
                        // itemClickListener with the code 22, and isFirst is cleared so later
                        // refreshes skip this read.
                        itemClickListener.onClick(questionPost, 22);
                        isFirst = false;
                    }
                }
            });
        }
        // count restarts here because the refresh response replaces both items and expandState.
        count = 0;
        hasMoreData = true;
        isFooterVisible = true;
        if (!isDataLoading) {
            loadItems(true, null, pageSize, this);
        }
    }

    @Override
    public void loadMore() {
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
            // Answers are selected by the question post id and the request also carries the
            // owner's member id.
            requestMap.put("memberId", this.owner.getId());
            requestMap.put("answerPost.questionPost.id", questionPost.getId());

            // The paging keys are added only when a base id is given; a first-page request has
            // neither key.
            if (baseSort != null) {
                requestMap.put("baseId", baseSort);
                requestMap.put("direction", 100);
            }

            listener.onDataLoadStart();
            final Call<RetroResponse<List<AnswerPostDTO>>> request = QnaManager.api(context).searchAnswerPostNewList(requestMap);
            request.enqueue(new RetryableCallback<RetroResponse<List<AnswerPostDTO>>>(request, context) {
                @Override
                public void onFinalResponse(Call<RetroResponse<List<AnswerPostDTO>>> call, Response<RetroResponse<List<AnswerPostDTO>>> response) {
                    List<AnswerPostDTO> result = response.body().getResult();
                    // An empty page ends paging and hides the footer; on a refresh it also clears
                    // both lists through addItems.
                    if (CollectionUtil.isEmpty(result)) {
                        hasMoreData = false;
                        isFooterVisible = false;
                        if (isRefresh) {
                            addItems(isRefresh, result);
                        }
                        return;
                    }

                    // With pageSize 15, a page of 9 answers clears both flags while a full page
                    // leaves paging on; the comparison uses the pageSize field, not the size
                    // argument.
                    if (result.size() < pageSize) {
                        hasMoreData = false;
                        isFooterVisible = false;
                    }
                    // The last answer's id becomes the base for the next loadMore request.
                    setBaseSort(result.get(result.size() - 1).getId());
                    addItems(isRefresh, result);
                    // Models are appended after addItems, so on a refresh, with both lists already
                    // cleared, model i lines up with answer i. Each model's first argument is the
                    // index within this page, e.g. 0 to 14 for a full page, while count keeps
                    // growing across pages.
                    for (int i = 0; i < result.size(); i++) {
                        count += 1;
                        ExpandedModel newExpendItem = new ExpandedModel(i, true);
                        expandState.add(newExpendItem);
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<List<AnswerPostDTO>>> call, Throwable t) {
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
        // 5, e.g. with 15 answers binding position 10 triggers the next fetch.
        return !isDataLoading && hasMoreData && position == items.size() - 5;
    }

    @Override
    public void updateView(int position) {

    }

    public boolean isFooterVisible() {
        return isFooterVisible;
    }

    // Called when the activity resumes
    public void onResume() {
        if (this.topAdView != null) {
            this.topAdView.resume();
        }
    }

    // Called when leaving the activity
    public void onPause() {
        if (this.topAdView != null) {
            this.topAdView.pause();
        }
    }

    // Called before the activity is destroyed
    public void onDestroy() {
        if (this.topAdView != null) {
            this.topAdView.destroy();
            // Setting the field to null makes the later null checks in onResume and onPause skip
            // the destroyed view.
            this.topAdView = null;
        }
    }
}
