/*
 * Shows a member's point-use history as a paged list, with a header row at position 0, one row per
 * entry and a footer row after the last entry. refresh and loadMore both call loadItems, which
 * sends a paging request through PaymentManager's searchPointUseList call. The callback adds the
 * page, moves the baseDate cursor to the last entry and clears the more-data flags on an empty,
 * short or failed page. Completion reaches onDataLoadComplete, which clears the shared
 * isDataLoading flag and redraws. Binding a row near the end calls loadMore again.
 */
package com.dorvaren.asked.activity.macaron.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.macaron.fragment.view.HistoryHeaderView;
import com.dorvaren.asked.activity.macaron.fragment.view.MacaronHistoryView;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.member.MemberPointHistoryDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.PaymentManager;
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

public class MyUseAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> implements AKRecyclerAdapter<MemberPointHistoryDTO,Date>, OnDataLoadListener {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_LIST = 1;
    public static final int VIEW_TYPE_BOTTOM = 2;

    /**
     * Backing list; entry i is shown at adapter position i+1 because of the header. It is null
     * until the first load or add, and while null no rows are reported.
     */
    private List<MemberPointHistoryDTO> items;
    private Context context;
    private Long memberId;
    private Long languageCode;
    private ItemClickListener itemClickListener;
    /**
     * Outer listener that receives forwarded start and complete events; may be null.
     */
    private OnDataLoadListener listener;
    /**
     * Paging cursor: the registration date of the last entry of the latest non-empty page, sent by
     * loadMore as "baseDate".
     */
    private Date baseDate = null;
    private int pageSize = 15;
    /**
     * Set from onDataLoadStart until onDataLoadComplete; refresh, loadMore, loadItems and isEnded
     * check it so requests never overlap.
     */
    private boolean isDataLoading = false;
    /**
     * Cleared on an empty or short page or a failed request; refresh sets it again.
     */
    private boolean hasMoreData = true;
    private boolean isFooterVisible = true;

    public MyUseAdapter(Context context, Long memberId, Long languageCode, ItemClickListener itemClickListener, OnDataLoadListener listener) {
        this.context = context;
        this.memberId = memberId;
        this.languageCode = languageCode;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
    }

    /**
     * Position 1 maps to items.get(0) because of the header; null is returned when the list is
     * null or the position lies past the last entry.
     */
    public MemberPointHistoryDTO getItem(int position) {
        if(items == null || (items.size() < position) || position < 0) {
            return null;
        }else {
            return items.get(position - 1);
        }
    }

    @Override
    public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerRowView holder;
        if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_header_content, parent, false);
            holder = new HistoryHeaderView(v);
        } else if (viewType == VIEW_TYPE_LIST) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mcaron_history_content, parent, false);
            // The row view receives 200 here, where MyAccumulateAdapter passes 100 for the same
            // layout.
            holder = new MacaronHistoryView(v, context, 200, itemClickListener);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer, parent, false);
            holder = new FooterView(v, true);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
        final int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER) {
            holder.dataBind(null);
        }else if(viewType == VIEW_TYPE_BOTTOM) {
            // The footer is bound with the isFooterVisible flag, not an entry.
            holder.dataBind(isFooterVisible);
        }else {
            MemberPointHistoryDTO dto = getItem(position);
            if(dto != null) {
                holder.dataBind(dto);
                // The row five positions before the last entry triggers the next page request
                // ahead of the end of the list.
                if(isEnded(position)) {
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
        // Position 0 is the header, the position after the last item is the footer.
        return (position == 0)? VIEW_TYPE_HEADER : ((position - 1) == items.size())? VIEW_TYPE_BOTTOM : VIEW_TYPE_LIST;
    }

    /**
     * Header and footer add two rows, so 4 entries give 6; a null list gives 0 and nothing is
     * shown before the first load.
     */
    @Override
    public int getItemCount() {
        return (items != null)? items.size()+2: 0;
    }

    /**
     * This adapter is the listener loadItems receives, so this marks the load as running before
     * forwarding.
     */
    @Override
    public void onDataLoadStart() {
        this.isDataLoading = true;
        if(this.listener != null) {
            this.listener.onDataLoadStart();
        }
    }

    @Override
    public void onDataLoadComplete() {
        this.isDataLoading = false;
        // Redraws all rows since the callback has already changed the list.
        this.notifyDataSetChanged();
        if(this.listener != null) {
            this.listener.onDataLoadComplete();
        }
    }

    @Override
    public void addItems(Collection<MemberPointHistoryDTO> items) {
        addItems(-1,items);
    }

    /**
     * A positive index inserts at that list index; 0 or a negative index appends; the first call
     * copies the collection into a new list.
     */
    public void addItems(int index, Collection<MemberPointHistoryDTO> items) {

        if(items != null) {
            if(this.items == null) {
                this.items = new ArrayList<>(items);
            }else if(index > 0){
                this.items.addAll(index,items);
            }else {
                this.items.addAll(items);
            }
        }
    }

    @Override
    public void addItems(boolean isRefresh, Collection<MemberPointHistoryDTO> items) {
        // On refresh the old entries are cleared so the new page replaces them.
        if(isRefresh && this.items!= null) {
            this.items.clear();
        }
        addItems(items);
    }

    /**
     * Matching uses equals: a found entry is replaced and row index+1 redrawn, otherwise it is
     * inserted at the top, row 1 under the header. Does nothing while the list is null.
     */
    public void replaceItem(MemberPointHistoryDTO item) {
        if(this.items != null) {
            if(this.items.contains(item)) {
                int index = this.items.indexOf(item);
                this.items.set(index, item);
                notifyItemChanged(index + 1);
            }else {
                addItem(0,item);
                notifyItemInserted(1);
            }
        }
    }

    public void removeItem(MemberPointHistoryDTO item) {
        if(this.items != null) {
            // The index must be taken before removal, after which indexOf would not find the
            // entry; +1 accounts for the header.
            int index = this.items.indexOf(item);
            boolean result = this.items.remove(item);
            if(result) {
                this.notifyItemRemoved(index+1);
            }
        }
    }

    /**
     * A null item is ignored; an index outside 0 to size appends.
     */
    public void addItem(int index, MemberPointHistoryDTO item) {
        if(item != null) {
            if(this.items == null) {
                this.items = new ArrayList<>();
                this.items.add(item);
            }else if(index >= 0 && index <= this.items.size()) {
                this.items.add(index, item);
            }else {
                this.items.add(item);
            }
        }
    }

    @Override
    public void refresh() {
        // Resets the end-of-data flags and reloads with no cursor, so the result replaces the
        // list.
        hasMoreData = true;
        isFooterVisible = true;
        if(!isDataLoading) {
            loadItems(true,null,pageSize,this);
        }
    }

    @Override
    public void loadMore() {
        loadMore(baseDate,pageSize);
    }

    @Override
    public void loadMore(Date baseDate, int size) {
        if(!isDataLoading) {
            loadItems(false, baseDate, size, this);
        }
    }

    @Override
    public void loadItems(final boolean isRefresh, Date baseDate, int size, final OnDataLoadListener listener) {
        if (!isDataLoading) {
            // baseDate travels as epoch milliseconds and only when set.
            Map<String, Object> requestMap = new HashMap<>();
            if (baseDate != null)
                requestMap.put("baseDate", baseDate.getTime());
            requestMap.put("pageSize", size);
            requestMap.put("memberId", memberId);
            requestMap.put("languageCode", languageCode);

            // Runs before enqueueing so isDataLoading is already true and further load calls are
            // refused until the request finishes.
            listener.onDataLoadStart();

            Call<RetroResponse<List<MemberPointHistoryDTO>>> request = PaymentManager.api(context).searchPointUseList(requestMap);

            request.enqueue(new RetryableCallback<RetroResponse<List<MemberPointHistoryDTO>>>(request, context) {
                @Override
                public void onFinalResponse(Call<RetroResponse<List<MemberPointHistoryDTO>>> call, Response<RetroResponse<List<MemberPointHistoryDTO>>> response) {
                    List<MemberPointHistoryDTO> result =  response.body().getResult();
                    if(CollectionUtil.isEmpty(result)) {
                        // An empty page ends paging and, on refresh, leaves the list cleared.
                        hasMoreData = false;
                        isFooterVisible = false;
                        if(isRefresh) {
                            addItems(isRefresh, result);
                        }
                    }else {
                        // With a pageSize field of 15, a page of 10 is treated as the last one;
                        // the size argument is not used here.
                        if(result.size() < pageSize) {
                            hasMoreData = false;
                            isFooterVisible = false;
                        }
                        // Moves the cursor to the registration date of the last entry received.
                        setBaseDate(new Date(result.get(result.size() - 1).getRegistrationDate()));
                        addItems(isRefresh,result);
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<List<MemberPointHistoryDTO>>> call, Throwable t) {
                    // A failed request stops automatic paging until refresh.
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
                    // Forwards completion to the listener given to loadItems; for this adapter
                    // that clears isDataLoading and redraws.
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
        // With 20 entries this is true when position 15 is bound, five rows before the last entry
        // at position 20.
        return (!isDataLoading && hasMoreData && (position == (items.size()-5)));
    }

    @Override
    public void updateView(int position) {

    }

    /**
     * Exposes the flag bound into the footer row.
     */
    public boolean isFooterVisible() {
        return isFooterVisible;
    }
}
