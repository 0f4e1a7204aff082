/*
 * Feeds a RecyclerView with member search results laid out as one header row, the member rows,
 * then one footer row. Searches are paged: loadItems sends the keyword, the owner's id, a page
 * size and an optional baseDate cursor through MemberManager, and its callback appends the results
 * and moves the cursor to the last member's last sign-in time. refresh and loadMore pass the
 * adapter itself as listener, so the start and complete callbacks toggle isDataLoading, redraw the
 * list and then forward to the screen's listener. Binding a member row near the end of the list
 * requests the next page. The keyword from setKeyword is read when a request is built, so set it
 * before calling refresh.
 */
package com.dorvaren.asked.activity.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.search.view.SearchFriendView;
import com.dorvaren.asked.activity.search.view.SearchHeaderView;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.view.custom.AKRecyclerAdapter;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;
import com.dorvaren.asked.view.custom.FooterView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SearchAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> implements AKRecyclerAdapter<MemberDTO, Date>, OnDataLoadListener {

    /**
     * Row kinds returned by getItemViewType: position 0 is the header, the last position is the
     * footer and everything between is a member.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_LIST = 1;
    public static final int VIEW_TYPE_BOTTOM = 2;

    private Context context;
    private MemberDTO owner;
    private ItemClickListener itemClickListener;
    private OnDataLoadListener listener;
    private List<MemberDTO> items;
    /**
     * Paging cursor: null means the first page; after each non-empty page it holds the last
     * returned member's last sign-in time.
     */
    private Date baseDate = null;
    private String keyword;
    private int pageSize = 15;
    /**
     * Guards against overlapping requests; onDataLoadStart sets it and onDataLoadComplete or
     * cancel clear it.
     */
    private boolean isDataLoading = false;
    /**
     * hasMoreData gates isEnded and isFooterVisible gates the footer; refresh sets both, and
     * short, empty or failed pages clear both.
     */
    private boolean hasMoreData = true;
    private boolean isFooterVisible = true;

    /**
     * Last enqueued call, kept so cancel can stop it.
     */
    Call<RetroResponse<List<MemberDTO>>> request;

    public SearchAdapter(Context context, MemberDTO owner, ItemClickListener itemClickListener, OnDataLoadListener listener) {
        super();
        this.context = context;
        this.owner = owner;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public MemberDTO getItem(int position) {
        // Adapter positions are shifted by one for the header, so position p reads items index p -
        // 1; position 1 gives the first member.
        return items != null && items.size() >= position && position >= 0 ? items.get(position - 1) : null;
    }

    @Override
    public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerRowView view;
        if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_header_content, parent, false);
            view = new SearchHeaderView(v);
        } else if (viewType == VIEW_TYPE_BOTTOM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
            FooterView footerView = new FooterView(v, true);
            view = footerView;
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_friend_content, parent, false);
            // Each row gets the owner's id so it can hide the follow button on the owner's own
            // entry.
            SearchFriendView friendView = new SearchFriendView(v, context, owner.getId(), itemClickListener);
            view = friendView;
        }

        return view;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
        int viewType = getItemViewType(position);
        if(viewType == VIEW_TYPE_HEADER) {
            holder.dataBind(false);
        } else if (viewType == VIEW_TYPE_BOTTOM) {
            // The footer shows only once there are results; an empty list keeps it hidden even
            // while more data may come.
            if (CollectionUtil.notEmpty(items)) {
                holder.dataBind(isFooterVisible);
            } else {
                holder.dataBind(false);
            }
        }
        else {
            MemberDTO friend = getItem(position);
            if(friend != null) {
                holder.dataBind(friend);
                // Binding the trigger row chosen by isEnded prefetches the next page before the
                // user reaches the footer.
                if (isEnded(position)) {
                    loadMore();
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, position 0 is the header, positions 1 to 3 are members and position 4
        // (items.size() + 1) is the footer.
        return position == 0 ? VIEW_TYPE_HEADER : position - 1 == items.size() ? VIEW_TYPE_BOTTOM : VIEW_TYPE_LIST;
    }

    @Override
    public int getItemCount() {
        // Header and footer add two rows; while items is still null the count is 0, so not even
        // the header is shown.
        return items != null ? items.size() + 2 : 0;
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
        // Redraws the whole list because the addItems methods never notify the adapter themselves.
        notifyDataSetChanged();
        if (listener != null) {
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
                this.items = new ArrayList<>(items);
            } else {
                // Only a positive index inserts; 0 and -1 append, so addItems(Collection) always
                // appends at the end.
                if (index > 0) {
                    this.items.addAll(index, items);
                } else {
                    this.items.addAll(items);
                }
            }
        }
    }

    @Override
    public void addItems(boolean isRefresh, Collection<MemberDTO> items) {
        // On refresh the old results are dropped first; if the list is still null, the new
        // collection becomes the list.
        if (isRefresh && this.items != null) {
            this.items.clear();
        }
        addItems(items);
    }

    public void itemClear() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public void replaceItem(MemberDTO item) {
        if (items != null) {
            // Matching uses MemberDTO equality. A found entry is replaced in place at adapter
            // position index + 1 to skip the header; otherwise the member goes to the top at
            // adapter position 1. Nothing happens while items is null.
            if (items.contains(item)) {
                int index = items.indexOf(item);
                items.set(index, item);
                notifyItemChanged(index + 1);
            } else {
                addItem(0, item);
                notifyItemInserted(1);
            }
        }
    }

    public void addItem(int index, MemberDTO item) {
        if (item != null) {
            if (items == null) {
                items = new ArrayList<>();
                items.add(item);
            } else {
                items.add(index, item);
            }
        }
    }

    public void removeItem(QuestionPostDTO item) {
        if (items != null) {
            int index = items.indexOf(item);
            boolean result = items.remove(item);
            if(result) {
                notifyItemRemoved(index);
            }
        }
    }

    @Override
    public void updateView(int position) {

    }

    @Override
    public void refresh() {
        // Refresh reopens paging, then asks for the first page with a null baseDate; it does
        // nothing while a request is running.
        this.hasMoreData = true;
        this.isFooterVisible = true;

        if(!isDataLoading) {
            loadItems(true, null, pageSize, this);
        }
    }

    @Override
    public void loadMore() {
        // Continues from the cursor saved after the previous page.
        loadMore(baseDate, pageSize);
    }

    @Override
    public void loadMore(Date baseDate, int size) {
        if (!isDataLoading) {
            loadItems(false, baseDate, size, this);
        }
    }

    @Override
    public void loadItems(final boolean isRefresh, final Date baseDate, int size, final OnDataLoadListener listener) {
        if(!isDataLoading) {
            Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("pageSize", size);
            requestMap.put("memberId", owner.getId());
            requestMap.put("name", keyword);
            // baseDate is sent as epoch milliseconds and is left out for the first page.
            if (baseDate != null) {
                requestMap.put("baseDate", baseDate.getTime());
            }

            this.request = MemberManager.api(context).searchNameMember(requestMap);
            // When the listener is this adapter, this sets isDataLoading before enqueueing, so
            // binding the trigger row again cannot start a second request.
            listener.onDataLoadStart();
            request.enqueue(new RetryableCallback<RetroResponse<List<MemberDTO>>>(request, context, 1) {

                @Override
                public void onFinalResponse(Call<RetroResponse<List<MemberDTO>>> call, Response<RetroResponse<List<MemberDTO>>> response) {
                    List<MemberDTO> result = response.body().getResult();
                    // An empty page ends paging; on refresh it also clears the old results,
                    // because addItems(true, empty) clears the list and adds nothing.
                    if (CollectionUtil.isEmpty(result)) {
                        hasMoreData = false;
                        isFooterVisible = false;
                        if (isRefresh) {
                            addItems(isRefresh, result);
                        }
                    } else {
                        // A page shorter than the pageSize field is treated as the last one: 15
                        // asked and 9 returned ends paging. The size argument is not used in this
                        // check.
                        if (result.size() < pageSize) {
                            hasMoreData = false;
                            isFooterVisible = false;
                        }
                        // The next page starts from the last member's last sign-in time.
                        setBaseDate(new Date(result.get(result.size() - 1).getLastSigninDate()));
                        addItems(isRefresh, result);
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<List<MemberDTO>>> call, Throwable t) {
                    // A cancelled call does not count as the end of data, so paging can resume
                    // after cancel.
                    if (!call.isCanceled()) {
                        hasMoreData = false;
                        isFooterVisible = false;
                    }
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
                    // Closes the cycle through the given listener; for this adapter that clears
                    // isDataLoading, redraws the list and informs the screen.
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
        // Clears the flag at once, so a new request can start even before the cancelled call
        // reports back.
        this.isDataLoading = false;
        if(this.request != null) {
            this.request.cancel();
        }
    }

    @Override
    public boolean isEnded(int position) {
        // Matches a single position: with 15 items it is position 10, the member at index 9. Short
        // or failed pages stop it through hasMoreData.
        return !isDataLoading && hasMoreData && position == items.size() - 5 ;
    }
}
