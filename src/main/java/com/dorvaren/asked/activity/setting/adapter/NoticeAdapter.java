/*
 * Feeds a RecyclerView with the member's notices, one row each with no footer, paging them in 20
 * at a time by cursor. refresh and loadMore go through loadItems with the adapter itself as the
 * load listener, so isDataLoading is set before the request and cleared, with
 * notifyDataSetChanged, when it finishes, and the outer listener is told of both. Binding the row
 * five from the end calls loadMore, and a short, empty or failed page stops further paging until
 * refresh() runs again.
 */
package com.dorvaren.asked.activity.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.setting.view.NoticeView;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.setting.MemberNoticeDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.view.custom.AKRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeView> implements AKRecyclerAdapter<MemberNoticeDTO, Long>, OnDataLoadListener {

    /**
     * Null until the first page arrives; getItemCount returns 0 meanwhile.
     */
    private List<MemberNoticeDTO> items;

    /**
     * Id of the last notice on the latest page, used as the paging cursor; null on a refresh so
     * the first page is fetched.
     */
    private Long baseId = null;
    private int pageSize = 20;

    /**
     * Guards refresh, loadMore and loadItems against overlapping requests.
     */
    private boolean isDataLoading = false;
    /**
     * Once cleared, isEnded never triggers loadMore again until refresh() sets it back.
     */
    private boolean hasMoreData = true;
    private boolean isFooterVisible = true;

    private Context context;
    private OnDataLoadListener listener;

    private ItemClickListener itemClickListener;

    public NoticeAdapter(Context context, ItemClickListener itemClickListener, OnDataLoadListener listener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
    }

    public MemberNoticeDTO getItem(int position) {
        // Out-of-range positions give null, which onBindViewHolder skips.
        return items != null && items.size() > position && position >= 0 ? items.get(position) : null;
    }

    @Override
    public NoticeView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_content, parent, false);
        NoticeView view = new NoticeView(v, itemClickListener);
        return view;
    }

    @Override
    public void onBindViewHolder(NoticeView holder, int position) {
        MemberNoticeDTO notice = getItem(position);

        if (notice != null) {
            holder.dataBind(notice);

            // With 20 notices loaded, binding position 15 requests the next page; with fewer than
            // 5 the target position is negative and nothing triggers.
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
    public int getItemCount() {
        return items != null ? items.size() : 0;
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

        // Redraws all rows, since a page may have appended notices or a refresh may have cleared
        // them.
        notifyDataSetChanged();

        if (listener != null) {
            listener.onDataLoadComplete();
        }
    }

    @Override
    public void addItems(Collection<MemberNoticeDTO> items) {
        addItems(-1, items);
    }

    public void addItems(int index, Collection<MemberNoticeDTO> items) {
        if (items != null) {
            if (this.items == null) {
                this.items = new ArrayList<>(items);
            } else {
                // Only a positive index inserts; 0 and -1 append.
                if (index > 0) {
                    this.items.addAll(index, items);
                } else {
                    this.items.addAll(items);
                }
            }
        }
    }

    @Override
    public void addItems(boolean isRefresh, Collection<MemberNoticeDTO> items) {
        // Clearing before adding means a refresh that returns nothing leaves an empty list.
        if (isRefresh && this.items != null) {
            this.items.clear();
        }

        addItems(items);
    }

    public void replaceItem(MemberNoticeDTO item) {
        if (items != null) {
            // Relies on the DTO's equals; an existing notice is replaced in place, a new one is
            // placed at the top, and both redraw the whole list.
            if (items.contains(item)) {
                int index = items.indexOf(item);

                items.set(index, item);

                notifyDataSetChanged();
            } else {
                addItem(0, item);
                notifyDataSetChanged();
            }
        }
    }

    public void removeItem(MemberNoticeDTO item) {
        if (items != null) {
            // Position is read before removal so the removal animation targets the old row; absent
            // items cause no notification.
            int index = items.indexOf(item);
            boolean result = items.remove(item);

            if (result) {
                notifyItemRemoved(index);
            }
        }
    }


    public void addItem(int index, MemberNoticeDTO item) {
        if (item != null) {
            // A null list is created with the item as its only entry, ignoring the index.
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
        // Flags reset even while loading, so once that load ends, paging can resume.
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
        return !isDataLoading && hasMoreData && (position == items.size() - 5);
    }

    @Override
    public void updateView(int position) {

    }

    @Override
    public void loadItems(boolean isRefresh, Long baseId, final int size, final OnDataLoadListener listener) {
        if (!isDataLoading) {
            Map<String, Object> requestMap = new HashMap<String, Object>();

            // Paging parameters are sent only with a cursor; the first page goes out with just
            // pageSize.
            if (baseId != null) {
                requestMap.put("basePoint", baseId);
                requestMap.put("direction", 100);
            }

            requestMap.put("pageSize", size);

            listener.onDataLoadStart();
            Call<RetroResponse<List<MemberNoticeDTO>>> request = MemberManager.api(context).searchNoticeList(requestMap);

            request.enqueue(new RetryableCallback<RetroResponse<List<MemberNoticeDTO>>>(request, context) {
                @Override
                public void onFinalResponse(Call<RetroResponse<List<MemberNoticeDTO>>> call, Response<RetroResponse<List<MemberNoticeDTO>>> response) {
                    List<MemberNoticeDTO> result = response.body().getResult();

                    if (CollectionUtil.isEmpty(result)) {
                        hasMoreData = false;
                        isFooterVisible = false;

                        if (isRefresh) {
                            addItems(isRefresh, result);
                        }
                    } else {
                        // Compared with the pageSize field: a page of 7 notices against 20 marks
                        // the end, and the last notice's id becomes the next cursor.
                        if (result.size() < pageSize) {
                            hasMoreData = false;
                            isFooterVisible = false;
                        }
                        setBaseId(result.get(result.size() - 1).getId());
                        addItems(isRefresh, result);
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<List<MemberNoticeDTO>>> call, Throwable t) {

                    // Failure stops paging, so a broken request isn't retried by scrolling;
                    // refresh() re-enables it.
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

                    // Called after success or failure, so isDataLoading is cleared and the list
                    // redrawn either way.
                    listener.onDataLoadComplete();
                }
            });
        }
    }

    private void setBaseId(Long baseId) {
        this.baseId = baseId;
    }

    public boolean isFooterVisible() {
        // False once a short, empty or failed page has ended paging; refresh() sets it true again.
        return isFooterVisible;
    }
}
