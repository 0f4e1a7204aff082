/*
 * Shows a member's point-accumulation history as a paged list, with a header row at position 0,
 * one row per entry and a footer row after the last entry. refresh and loadMore both go through
 * loadItems, which sends a paging request through PaymentManager's searchPointAccumulateList call.
 * The callback appends the page, moves the baseDate cursor to the last entry and clears the
 * more-data flags on an empty, short or failed page. Completion reaches onDataLoadComplete, which
 * clears the shared isDataLoading flag and redraws the list. Binding a row near the end calls
 * loadMore again.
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

public class MyAccumulateAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> implements AKRecyclerAdapter<MemberPointHistoryDTO,Date>, OnDataLoadListener {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_LIST = 1;
    public static final int VIEW_TYPE_BOTTOM = 2;

    /**
     * Backing list; entry i sits at adapter position i+1 because of the header. It stays null
     * until the first load or add, and while null the adapter reports no rows at all.
     */
    private List<MemberPointHistoryDTO> items;

    private Context context;

    private Long memberId;

    private Long languageCode;
    private ItemClickListener itemClickListener;
    /**
     * Outer listener that receives the start and complete events this adapter forwards; may be
     * null.
     */
    private OnDataLoadListener listener;
    /**
     * Paging cursor: the registration date of the last entry of the latest non-empty page, which
     * loadMore sends as "baseDate".
     */
    private Date baseDate = null;
    private int pageSize = 15;
    /**
     * True between onDataLoadStart and onDataLoadComplete; refresh, loadMore, loadItems and
     * isEnded check it so only one request runs at a time.
     */
    private boolean isDataLoading = false;
    /**
     * Cleared when a page comes back empty or short or the request fails; refresh sets it again.
     */
    private boolean hasMoreData = true;
    private boolean isFooterVisible = true;

    public MyAccumulateAdapter(Context context, Long memberId, Long languageCode, ItemClickListener itemClickListener, OnDataLoadListener listener) {
        this.context = context;
        this.memberId = memberId;
        this.languageCode = languageCode;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
    }

    /**
     * Subtracts the header row, so position 1 returns items.get(0); returns null when the list is
     * null or the position is past the last entry.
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
            // The row view receives 100 here, where MyUseAdapter passes 200 for the same layout.
            holder = new MacaronHistoryView(v, context, 100, itemClickListener);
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
            // The footer is bound with the isFooterVisible flag rather than an entry.
            holder.dataBind(isFooterVisible);
        }else {
            MemberPointHistoryDTO dto = getItem(position);
            if(dto != null) {
                holder.dataBind(dto);
                // Binding the row five positions before the last entry starts the next page
                // request before the user reaches the end.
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
     * Two extra rows for header and footer, so 3 entries give 5 rows; a null list gives 0, so
     * nothing shows before the first load.
     */
    @Override
    public int getItemCount() {
        return (items != null)? items.size()+2: 0;
    }

    /**
     * loadItems is handed this adapter as its listener, so this marks the load as running and
     * forwards the event.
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
        // Redraws every row because the callback has already changed the list.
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
     * A positive index inserts at that list index (not adapter position); 0 or a negative index
     * appends; the first call copies the collection into a new list.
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
        // Clearing first makes a refreshed page replace the old entries instead of following them.
        if(isRefresh && this.items!= null) {
            this.items.clear();
        }
        addItems(items);
    }

    /**
     * Matching uses equals: a found entry is replaced in place and row index+1 redrawn; otherwise
     * the entry goes to the top, which is row 1 under the header. Does nothing while the list is
     * null.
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
            // The index is read before removal because indexOf would no longer find the entry
            // afterwards; +1 skips the header row.
            int index = this.items.indexOf(item);
            boolean result = this.items.remove(item);
            if(result) {
                this.notifyItemRemoved(index+1);
            }
        }
    }

    /**
     * A null item is ignored and an out-of-range index appends.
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
        // Resets the end-of-data flags, then reloads with no baseDate so the cursor is left out of
        // the request and the result replaces the list.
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
            // baseDate is sent as epoch milliseconds and only when present.
            Map<String, Object> requestMap = new HashMap<>();
            if (baseDate != null)
                requestMap.put("baseDate", baseDate.getTime());
            requestMap.put("pageSize", size);
            requestMap.put("memberId", memberId);
            requestMap.put("languageCode", languageCode);

            // Called before enqueueing so that, with this adapter as listener, isDataLoading is
            // set and further load calls are refused until completion.
            listener.onDataLoadStart();

            Call<RetroResponse<List<MemberPointHistoryDTO>>> request = PaymentManager.api(context).searchPointAccumulateList(requestMap);

            request.enqueue(new RetryableCallback<RetroResponse<List<MemberPointHistoryDTO>>>(request, context) {
                @Override
                public void onFinalResponse(Call<RetroResponse<List<MemberPointHistoryDTO>>> call, Response<RetroResponse<List<MemberPointHistoryDTO>>> response) {
                    List<MemberPointHistoryDTO> result =  response.body().getResult();
                    if(CollectionUtil.isEmpty(result)) {
                        // An empty page ends paging; on refresh the old entries are cleared as
                        // well.
                        hasMoreData = false;
                        isFooterVisible = false;
                        if(isRefresh) {
                            addItems(isRefresh, result);
                        }
                    }else {
                        // A page shorter than the pageSize field is the last one: with 15, a page
                        // of 10 ends paging. The comparison uses the field, not the size argument.
                        if(result.size() < pageSize) {
                            hasMoreData = false;
                            isFooterVisible = false;
                        }
                        // The next loadMore asks for entries relative to this last entry's
                        // registration date.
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
        // With 15 entries this is true when position 10, the tenth entry, is bound, five rows
        // before the last entry at position 15.
        return (!isDataLoading && hasMoreData && (position == (items.size()-5)));
    }

    @Override
    public void updateView(int position) {

    }

    /**
     * Exposes the same flag that is bound into the footer row.
     */
    public boolean isFooterVisible() {
        return isFooterVisible;
    }
}
