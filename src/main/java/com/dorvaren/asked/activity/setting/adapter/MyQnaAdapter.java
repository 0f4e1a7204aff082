/*
 * Feeds a RecyclerView with one member's question posts, paging them in from the server by cursor
 * and showing a footer row after the last item. refresh and loadMore both go through loadItems,
 * which passes the adapter itself as the load listener, so isDataLoading is set before each
 * request and cleared, with notifyDataSetChanged, when it finishes. The outer listener hears of
 * each start and completion. Binding the item five rows from the end calls loadMore, so scrolling
 * pulls in the next page. listType picks whether the owner's questions or the owner's answers are
 * searched; answers are mapped to their question posts before they are stored.
 */
package com.dorvaren.asked.activity.setting.adapter;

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
import com.dorvaren.asked.dto.qna.AnswerPostDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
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

public class MyQnaAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> implements AKRecyclerAdapter<QuestionPostDTO, Long>, OnDataLoadListener {

    public static final int VIEW_TYPE_LIST = 0;
    public static final int VIEW_TYPE_FOOTER = 1;

    /**
     * Stays null until the first page arrives, and getItemCount reports 0 while it is null, so the
     * footer only appears once a load has filled it.
     */
    private List<QuestionPostDTO> items;
    /**
     * Id of the last row of the most recent page, sent as the cursor by loadMore(); a refresh
     * always starts with no cursor.
     */
    private Long baseId = null;
    private int pageSize = 15;

    /**
     * Set by onDataLoadStart and cleared by onDataLoadComplete; it blocks refresh, loadMore and
     * loadItems from starting a second request while one is in flight.
     */
    private boolean isDataLoading = false;
    /**
     * Cleared by a short, empty or failed page, which stops isEnded from ever triggering loadMore;
     * only refresh() sets it back.
     */
    private boolean hasMoreData = true;
    private boolean isFooterVisible = true;

    private Context context;
    private OnDataLoadListener listener;

    private ItemClickListener itemClickListener;
    private MemberDTO owner;
    /**
     * 100 selects the owner's own questions in loadItems; any other value selects the questions
     * the owner answered.
     */
    private int listType = 100;

    public MyQnaAdapter(Context context, MemberDTO owner, int listType, ItemClickListener itemClickListener, OnDataLoadListener listener) {
        this.context = context;
        this.owner = owner;
        this.listType = listType;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
    }

    public QuestionPostDTO getItem(int position) {
        // Returns null for any position outside the list, including the footer position, instead
        // of throwing.
        return items != null && items.size() > position && position >= 0 ? items.get(position) : null;
    }

    /**
     * Only affects later requests, since loadItems reads the owner's id each time it builds a
     * query.
     */
    public void setMember(MemberDTO owner) {
        this.owner = owner;
    }

    @Override
    public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerRowView view;

        if (viewType == VIEW_TYPE_LIST) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.qna_content_detail, parent, false);
            view = new QnaViewDetail(v, context, itemClickListener);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
            FooterView footerView = new FooterView(v, true);

            view = footerView;
        }

        return view;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
        // The footer sits one past the last item, so with 15 items position 15 is the footer and
        // gets the visibility flag instead of a post.
        if (position == items.size()) {
            holder.dataBind(isFooterVisible);
        } else {
            QuestionPostDTO post = getItem(position);

            if (post != null) {
                holder.dataBind(post);

                // Loading is started from binding, so the next page is requested while a few rows
                // are still left to scroll.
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
        // Reached only when getItemCount is above 0, which means items is not null here.
        return position == items.size() ? VIEW_TYPE_FOOTER : VIEW_TYPE_LIST;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer row.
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

        // Redraws every row, since a page may have appended items, cleared the list on refresh, or
        // hidden the footer.
        notifyDataSetChanged();

        if (listener != null) {
            listener.onDataLoadComplete();
        }
    }

    @Override
    public void addItems(Collection<QuestionPostDTO> items) {
        addItems(-1, items);
    }

    public void addItems(int index, Collection<QuestionPostDTO> items) {
        if (items != null) {
            if (this.items == null) {
                this.items = new ArrayList<>(items);
            } else {
                // Only a positive index inserts; 0 and the -1 used by addItems(Collection) both
                // append to the end.
                if (index > 0) {
                    this.items.addAll(index, items);
                } else {
                    this.items.addAll(items);
                }
            }
        }
    }

    @Override
    public void addItems(boolean isRefresh, Collection<QuestionPostDTO> items) {
        // A refresh empties the list first, so even an empty or null result leaves the list
        // cleared.
        if (isRefresh && this.items != null) {
            this.items.clear();
        }

        addItems(items);
    }

    public void replaceItem(QuestionPostDTO item) {
        if (items != null) {
            // Matching relies on the DTO's equals; a match is swapped in place and redrawn with
            // the item as payload, and a new item goes to the top.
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

    public void removeItem(QuestionPostDTO item) {
        if (items != null) {
            // The index is taken before removal so notifyItemRemoved gets the row's old position;
            // an absent item returns false and nothing is notified.
            int index = items.indexOf(item);
            boolean result = items.remove(item);

            if (result) {
                notifyItemRemoved(index);
            }
        }
    }


    public void addItem(int index, QuestionPostDTO item) {
        if (item != null) {
            // When the list does not exist yet, the index is ignored and the item becomes the only
            // entry.
            if (items == null) {
                items = new ArrayList<>();
                items.add(item);
            } else {
                items.add(index, item);
            }
        }

    }

    @Override
    public void refresh() {
        // Flags are reset even when a load is running, so after that load ends, scrolling can page
        // again.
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
    public void cancel() {

    }

    @Override
    public boolean isEnded(int position) {
        // With 15 items, binding position 10 triggers; with fewer than 5 items the target is
        // negative and paging never triggers from binding.
        return !isDataLoading && hasMoreData && (position == items.size() - 5);
    }

    @Override
    public void updateView(int position) {

    }

    @Override
    public void loadItems(boolean isRefresh, Long baseId, final int size, final OnDataLoadListener listener) {
        if (!isDataLoading) {
            Map<String, Object> requestMap = new HashMap<String, Object>();

            if (baseId != null) {
                requestMap.put("baseId", baseId);
            }

            requestMap.put("pageSize", size);
            // owner must be set here, since its id is read for every request.
            requestMap.put("memberId", owner.getId());

            listener.onDataLoadStart();
            // listType 100 lists the owner's questions; any other type lists the questions the owner answered
            if(listType == 100){
                requestMap.put("questionPost.registrant.id", owner.getId());
                Call<RetroResponse<List<QuestionPostDTO>>> request = QnaManager.api(context).searchMyQuestionPostList(requestMap);

                request.enqueue(new RetryableCallback<RetroResponse<List<QuestionPostDTO>>>(request, context) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<List<QuestionPostDTO>>> call, Response<RetroResponse<List<QuestionPostDTO>>> response) {
                        // A short page ends paging: the check uses the pageSize field, so 12
                        // results against 15 marks the last page. The last result's id becomes the
                        // next cursor.
                        List<QuestionPostDTO> result = response.body().getResult();

                        if (CollectionUtil.isEmpty(result)) {
                            hasMoreData = false;
                            isFooterVisible = false;

                            if (isRefresh) {
                                addItems(isRefresh, result);
                            }
                        } else {
                            if (result.size() < pageSize) {
                                hasMoreData = false;
                                isFooterVisible = false;
                            }
                            setBaseId(result.get(result.size() - 1).getId());
                            addItems(isRefresh, result);
                        }
                    }

                    @Override
                    public void onFinalFailure(Call<RetroResponse<List<QuestionPostDTO>>> call, Throwable t) {

                        // A failed request stops further paging and hides the footer until
                        // refresh() is called.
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

                        // Runs after both success and failure paths, so isDataLoading is always
                        // cleared through onDataLoadComplete.
                        listener.onDataLoadComplete();
                    }
                });
            }else{
                requestMap.put("answerPost.registrant.id", owner.getId());
                Call<RetroResponse<List<AnswerPostDTO>>> request = QnaManager.api(context).searchMyAnswerPostList(requestMap);

                request.enqueue(new RetryableCallback<RetroResponse<List<AnswerPostDTO>>>(request, context) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<List<AnswerPostDTO>>> call, Response<RetroResponse<List<AnswerPostDTO>>> response) {
                        List<AnswerPostDTO> result = response.body().getResult();

                        if (CollectionUtil.isEmpty(result)) {
                            hasMoreData = false;
                            isFooterVisible = false;

                            if (isRefresh) {
                                // Clears the list; if it was still null, an empty list is created
                                // so getItemCount returns 1 and only the footer row shows.
                                addItems(isRefresh, null);
                                if(items == null) {
                                    items = new ArrayList<QuestionPostDTO>();
                                }
                            }
                        } else {
                            if (result.size() < pageSize) {
                                hasMoreData = false;
                                isFooterVisible = false;
                            }
                            // The cursor here is the answer post's id, not the question's id.
                            setBaseId(result.get(result.size() - 1).getId());

                            List<QuestionPostDTO> questionPosts = new ArrayList<>();

                            // Each answer contributes its question, so a member answering one
                            // question twice would show that question twice.
                            for(AnswerPostDTO answerPost: result){
                                questionPosts.add(answerPost.getQuestionPost());
                            }
                            addItems(isRefresh, questionPosts);
                        }
                    }

                    @Override
                    public void onFinalFailure(Call<RetroResponse<List<AnswerPostDTO>>> call, Throwable t) {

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

                        listener.onDataLoadComplete();
                    }
                });
            }
        }
    }

    private void setBaseId(Long baseId) {
        this.baseId = baseId;
    }

    public boolean isFooterVisible() {
        return isFooterVisible;
    }
}
