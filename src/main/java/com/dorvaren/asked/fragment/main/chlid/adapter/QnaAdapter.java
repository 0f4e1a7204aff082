/*
 * Adapts a paged list of questions into RecyclerView rows: adapter position 0 is a header bound to
 * headerDTO, the last position is a loading footer, and every position between maps to items at
 * index position minus one. Pages come from QnaManager; each response's QuestionPostDTO entries
 * are wrapped in QnaAdvertiseDTO objects, and ad rows holding AdView instances are mixed in before
 * the page is appended. The flags isDataLoading, hasMoreData, isFooterVisible and isRefreshPending
 * are shared between the load callback and the binding code, and baseId carries the paging cursor
 * from one page to the next. Loads start from refresh() or from binding near the end of the list,
 * and each one reports back through onDataLoadStart and onDataLoadComplete. The host must forward
 * onResume, onPause and onDestroy so the ad views follow its lifecycle.
 */
package com.dorvaren.asked.fragment.main.chlid.adapter;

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
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.QnaAdvertiseDTO;
import com.dorvaren.asked.dto.qna.QnaHeaderDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.fragment.main.chlid.view.AdvertiseIntegrationView;
import com.dorvaren.asked.fragment.main.chlid.view.AdvertiseListIntegrationView;
import com.dorvaren.asked.fragment.main.chlid.view.QnaHeaderView;
import com.dorvaren.asked.fragment.main.chlid.view.QnaViewDetail;
import com.dorvaren.asked.fragment.main.chlid.view.QnaViewList;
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

/**
 * The adapter acts as its own OnDataLoadListener, so its load flags change before the outer
 * listener hears of a load.
 */
public class QnaAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> implements AKRecyclerAdapter<QnaAdvertiseDTO, Long>, OnDataLoadListener {

    /**
     * Header and footer types are fixed by position; the other four are chosen by
     * headerDTO.getViewType(), where 100 selects the list layouts and any other value selects the
     * detail layouts.
     */
    public final static int VIEW_TYPE_HEADER = 0;
    public final static int VIEW_TYPE_LIST = 1;
    public final static int VIEW_TYPE_DETAIL = 2;
    public final static int VIEW_TYPE_BOTTOM = 3;
    public final static int VIEW_TYPE_DETAIL_ADVERTISE = 4;
    public final static int VIEW_TYPE_LIST_ADVERTISE = 5;

    private Context context;
    private MemberDTO owner;
    private Tracker tracker;
    private List<QnaAdvertiseDTO> items;
    private QnaHeaderDTO headerDTO;
    /**
     * Cursor for the next page: the last post's point for sort type 100, otherwise its id; null
     * asks for the first page.
     */
    private Long baseId = null;
    /**
     * Used both as the request size and as the threshold below which a page is taken as the last
     * one.
     */
    private int pageSize = 15;
    /**
     * Set through onDataLoadStart and cleared in onDataLoadComplete; while true, refresh, loadMore
     * and loadItems start no request.
     */
    private boolean isDataLoading = false;
    private boolean hasMoreData = true;
    /**
     * Bound to the footer row, so a finished or failed load hides the loading indicator.
     */
    private boolean isFooterVisible = true;
    private ItemClickListener itemClickListener;
    private OnDataLoadListener listener;
    /**
     * Size and ad unit are set on the first load after construction or after replaceHeaderItem;
     * the ad appears after the third post of a first page.
     */
    private AdView topNativeAd;
    private boolean isFirstAd = false;
    /**
     * Set when the header changes during a load: the running response is then dropped and a
     * refresh runs once the load completes.
     */
    private boolean isRefreshPending = false;
    /**
     * Collects the two ad views made for each page so that onDestroy can release them.
     */
    private List<AdView> listAdViews = new ArrayList<>();

    /**
     * items stays null here, so getItemCount reports 0 and no row, not even the header, shows
     * until the first page is added.
     */
    public QnaAdapter(Context context, MemberDTO owner, QnaHeaderDTO headerDTO, Tracker tracker, ItemClickListener itemClickListener, OnDataLoadListener listener) {
        this.context = context;
        this.owner = owner;
        this.headerDTO = headerDTO;
        this.tracker = tracker;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
        this.topNativeAd = new AdView(context);
        isFirstAd = true;
    }

    /**
     * Converts an adapter position to a list index by subtracting the header row, so position 1
     * returns items.get(0).
     */
    public QnaAdvertiseDTO getItem(int position) {
        return (items != null && items.size() >= position && position >= 0) ? items.get(position - 1) : null;
    }

    /**
     * Maps each view type to its layout and row class; any unmatched type gets the plain list row.
     */
    @Override
    public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerRowView view;
        if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.qna_header_content, parent, false);
            view = new QnaHeaderView(v, context, itemClickListener);
        } else if (viewType == VIEW_TYPE_BOTTOM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
            view = new FooterView(v, true);
        } else if(viewType == VIEW_TYPE_DETAIL_ADVERTISE){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.advertise_integration_content, parent, false);
            view = new AdvertiseIntegrationView(v);
        } else if(viewType == VIEW_TYPE_LIST_ADVERTISE){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.advertise_list_integration_content, parent, false);
            view = new AdvertiseListIntegrationView(v);
        } else if (viewType == VIEW_TYPE_DETAIL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.qna_content_detail, parent, false);
            view = new QnaViewDetail(v, context, itemClickListener);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.qna_content_list, parent, false);
            view = new QnaViewList(v, context, itemClickListener);
        }
        return view;
    }


    /**
     * The header receives headerDTO, the footer receives the visibility flag and other rows
     * receive their item; binding the row picked out by isEnded starts the next page.
     */
    @Override
    public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER) {
            holder.dataBind(headerDTO);
        } else if (viewType == VIEW_TYPE_BOTTOM) {
            holder.dataBind(this.isFooterVisible);
        } else {
            QnaAdvertiseDTO advertiseDTO = getItem(position);
            if (advertiseDTO != null) {
                holder.dataBind(advertiseDTO);
                if (isEnded(position)) {
                    loadMore();
                }
            }
        }
    }


    /**
     * With 10 items, position 0 is the header, position 11 is the footer and positions 1 to 10 are
     * items. It relies on items being non-null, which holds whenever getItemCount is above zero.
     */
    @Override
    public int getItemViewType(int position) {

        return (position == 0) ?
                VIEW_TYPE_HEADER :
                ((position - 1 == items.size()) ?
                        VIEW_TYPE_BOTTOM :
                        (getItem(position).isAdvertise() ?
                                (headerDTO.getViewType() == 100 ? VIEW_TYPE_LIST_ADVERTISE : VIEW_TYPE_DETAIL_ADVERTISE) :
                                (headerDTO.getViewType() == 100 ? VIEW_TYPE_LIST : VIEW_TYPE_DETAIL)));
    }

    @Override
    public int getItemCount() {
        // Two extra rows: the header and the footer.
        return items != null ? items.size() + 2 : 0;
    }


    @Override
    public void onDataLoadStart() {
        isDataLoading = true;
        if (listener != null) {
            listener.onDataLoadStart();
        }
    }

    /**
     * The flag is cleared before refresh() is called, because refresh only loads when no load is
     * in progress.
     */
    @Override
    public void onDataLoadComplete() {
        isDataLoading = false;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onDataLoadComplete();
        }
        if (isRefreshPending) {
            isRefreshPending = false;
            refresh();
        }
    }

    @Override
    public void addItems(Collection<QnaAdvertiseDTO> items) {
        addItems(-1, items);
    }

    /**
     * An index above 0 inserts at that list index, while 0 or a negative index appends, so the
     * single-argument overload's -1 appends. When the list is still null the index is ignored and
     * the list is built from the collection.
     */
    public void addItems(int index, Collection<QnaAdvertiseDTO> items){
        if (items != null) {
            if (this.items == null) {
                this.items = new ArrayList<>(items);
            } else {
                if (index > 0) {
                    this.items.addAll(index, items);
                } else {
                    this.items.addAll(items);
                }
            }
        }
    }

    /**
     * A refresh clears the old rows first, so the new page replaces the list instead of extending
     * it.
     */
    @Override
    public void addItems(boolean isRefresh, Collection<QnaAdvertiseDTO> items) {
        if (isRefresh && this.items != null) {
            this.items.clear();
        }
        addItems(items);
    }

    /**
     * A fresh AdView is created and isFirstAd reset, so the next load sets the top ad's size and
     * unit again to match the new header's view type.
     */
    public void replaceHeaderItem(QnaHeaderDTO item) {
        if (item != null) {
            headerDTO = item;
            this.isFirstAd = true;
            if (this.topNativeAd != null) {
                this.topNativeAd.destroy();
            }
            this.topNativeAd = new AdView(context);
            notifyItemChanged(0);
            // refresh() starts nothing while a load runs, so the pending flag makes
            // onFinalResponse drop the old result and onDataLoadComplete start the refresh later.
            if (isDataLoading) {
                isRefreshPending = true;
            }
            refresh();
        }
    }

    /**
     * Matching goes through QnaAdvertiseDTO equality: a match is replaced in place and notified at
     * index + 1, while an unknown item is inserted first, which is adapter position 1, just below
     * the header.
     */
    public void replaceItem(QnaAdvertiseDTO item) {
        if(items != null) {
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

    /**
     * Same as replaceItem, except that an item not already in the list is ignored.
     */
    public void replacePopularItem(QnaAdvertiseDTO item) {
        if(items != null) {
            if (items.contains(item)) {
                int index = items.indexOf(item);
                items.set(index, item);
                notifyItemChanged(index + 1);
            }
        }
    }

    /**
     * When the list is null, the index is ignored and the item becomes the only entry.
     */
    public void addItem(int index, QnaAdvertiseDTO item){
        if(item != null){
            if(items == null){
                items = new ArrayList<>();
                items.add(item);
            } else {
                items.add(index, item);
            }
        }
    }

    /**
     * The index is looked up before removal, and one is added for the header row.
     */
    public void removeItem(QnaAdvertiseDTO item){
        if(items != null){
            int index = items.indexOf(item);
            boolean result = items.remove(item);
            if(result){
                notifyItemRemoved(index + 1);
            }
        }
    }

    /**
     * Re-enables paging and the footer, then requests a first page with a null cursor; passing
     * true makes the response replace the current list.
     */
    @Override
    public void refresh() {
        hasMoreData = true;
        isFooterVisible = true;
        if (!isDataLoading) {
            this.loadItems(true, null, pageSize, this);
        }
    }

    @Override
    public void loadMore() {
        this.loadMore(baseId, pageSize);
    }

    @Override
    public void loadMore(Long lastId, int size) {
        if (!isDataLoading) {
            loadItems(false, lastId, size, this);
        }
    }

    /**
     * Sets up ad views, builds the request parameters, enqueues the request and turns the response
     * into rows; listener is told of the start before the request and of completion from
     * onLoadComplete.
     */
    @Override
    public void loadItems(boolean isRefresh, final Long lastId, int size, final OnDataLoadListener listener) {
        if (!isDataLoading) {
            // The top ad is set up only once per header: a LARGE_BANNER with the list unit for
            // view type 100, otherwise a MEDIUM_RECTANGLE with the detail unit.
            if(isFirstAd) {
                isFirstAd = false;
                if (headerDTO.getViewType() == 100) {
                    topNativeAd.setAdSize(AdSize.LARGE_BANNER);
                    topNativeAd.setAdUnitId(context.getString(R.string.adMobQnaListViewTopClientId));
                } else {
                    topNativeAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
                    topNativeAd.setAdUnitId(context.getString(R.string.adMobQnaDetailViewTopClientId));
                }
                topNativeAd.loadAd(new AdRequest.Builder().build());
            }

            // Two ad views are made for every page, whether or not the page returns any posts, and
            // both are tracked in listAdViews.
            final AdView listFirstAdView = new AdView(context);
            if (headerDTO.getViewType() == 100) {
                listFirstAdView.setAdSize(AdSize.LARGE_BANNER);
            } else {
                listFirstAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            }
            listFirstAdView.setAdUnitId(context.getString(R.string.adMobQnaClientId));
            listFirstAdView.loadAd(new AdRequest.Builder().build());

            final AdView listSecondAdView = new AdView(context);
            if (headerDTO.getViewType() == 100) {
                listSecondAdView.setAdSize(AdSize.LARGE_BANNER);
            } else {
                listSecondAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            }
            listSecondAdView.setAdUnitId(context.getString(R.string.adMobQnaClientId));
            listSecondAdView.loadAd(new AdRequest.Builder().build());
            listAdViews.add(listFirstAdView);
            listAdViews.add(listSecondAdView);

            // Sort type 100 calls the recommended endpoint and passes the cursor as basePoint;
            // other sort types call the normal endpoint with baseId. direction is only sent
            // together with a cursor.
            final Map<String, Object> requestMap = new HashMap<>();
            requestMap.put("pageSize", size);
            requestMap.put("memberId", owner.getId());
            Call<RetroResponse<List<QuestionPostDTO>>> request;
            if (headerDTO.getSortType() == 100) {
                if (lastId != null) {
                    requestMap.put("basePoint", lastId);
                    requestMap.put("direction", 100);
                }

                request = QnaManager.api(this.context).searchRecommendQnaList(requestMap);
            } else {

                if (lastId != null) {
                    requestMap.put("baseId", lastId);
                    requestMap.put("direction", 100);
                }
                request = QnaManager.api(this.context).searchNormalQnaList(requestMap);
            }

            // When listener is this adapter, this sets isDataLoading, which blocks other loads
            // until completion.
            listener.onDataLoadStart();
            request.enqueue(new RetryableCallback<RetroResponse<List<QuestionPostDTO>>>(request, context) {
                @Override
                public void onFinalResponse(Call<RetroResponse<List<QuestionPostDTO>>> call, Response<RetroResponse<List<QuestionPostDTO>>> response) {
                    // The header changed while this request was running, so its rows are
                    // discarded; the pending refresh loads data for the new header.
                    if (isRefreshPending) {
                        return;
                    }

                    List<QuestionPostDTO> result = response.body().getResult();

                    List<QnaAdvertiseDTO> qnaAdvertises = new ArrayList<>();
                    for(QuestionPostDTO questionPost : result){
                        QnaAdvertiseDTO qnaAdvertise = new QnaAdvertiseDTO();
                        qnaAdvertise.setQuestionPost(questionPost);
                        qnaAdvertises.add(qnaAdvertise);
                    }

                    // An empty page ends paging and hides the footer; on a refresh the list is
                    // also cleared, so stale rows from the previous header disappear.
                    if (CollectionUtil.isEmpty(qnaAdvertises)) {
                        hasMoreData = false;
                        isFooterVisible = false;
                        if(isRefresh) {
                            addItems(isRefresh, qnaAdvertises);
                        }

                    } else {
                        // With pageSize 15, a page of 9 posts is taken as the last one.
                        if (result.size() < pageSize) {
                            hasMoreData = false;
                            isFooterVisible = false;
                        }

                        // For a first page of 15 posts the rows are posts 0 to 2, the top ad,
                        // posts 3 to 7, the first list ad, posts 8 to 14 and the second list ad:
                        // 18 rows. Later pages skip the top ad and give 17 rows, a page of fewer
                        // than 8 posts has no middle ad, and every non-empty page ends with the
                        // second ad.
                        List<QnaAdvertiseDTO> adPosts = new ArrayList<>();
                        for (int i = 0; i < qnaAdvertises.size(); i++) {
                            QuestionPostDTO questionPost = qnaAdvertises.get(i).getQuestionPost();

                            QnaAdvertiseDTO qnaAdvertise = new QnaAdvertiseDTO();
                            qnaAdvertise.setQuestionPost(questionPost);
                            adPosts.add(qnaAdvertise);

                            if(i == 2 && lastId == null){
                                final QnaAdvertiseDTO adQnaPost = new QnaAdvertiseDTO();
                                adQnaPost.setAdvertise(true);
                                adQnaPost.setAdView(topNativeAd);
                                adPosts.add(adQnaPost);
                            }

                            if(i == 7) {
                                final QnaAdvertiseDTO adQnaPost = new QnaAdvertiseDTO();
                                adQnaPost.setAdvertise(true);
                                adQnaPost.setAdView(listFirstAdView);
                                adPosts.add(adQnaPost);
                            }
                        }

                        final QnaAdvertiseDTO adQnaPost = new QnaAdvertiseDTO();
                        adQnaPost.setAdvertise(true);
                        adQnaPost.setAdView(listSecondAdView);
                        adPosts.add(adQnaPost);

                        // The cursor comes from the last post in the raw result, not from the last
                        // row added, because that row is always an ad.
                        if(headerDTO.getSortType() == 100) {
                            setBaseId(result.get(result.size() - 1).getPoint());
                        } else {
                            setBaseId(result.get(result.size() - 1).getId());
                        }
                        addItems(isRefresh, adPosts);
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<List<QuestionPostDTO>>> call, Throwable t) {
                    // Any final failure stops paging and hides the footer, so scrolling does not
                    // trigger repeated requests.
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

                // Reaches onDataLoadComplete, which clears the loading flag and redraws the list.
                @Override
                public void onLoadComplete() {
                    super.onLoadComplete();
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

    /**
     * Compared with the adapter position being bound: with 20 items, binding position 15 asks for
     * the next page, as long as no load is running and more data is expected.
     */
    @Override
    public boolean isEnded(int position) {
        return !isDataLoading && hasMoreData && position == items.size() - 5;
    }

    @Override
    public void updateView(int position) {

    }

    /**
     * Only the top ad receives resume and pause; the per-page ads are handled only in onDestroy.
     */
    public void onResume(){
        if (topNativeAd != null) {
            topNativeAd.resume();
        }
    }

    public void onPause(){
        if (topNativeAd != null) {
            topNativeAd.pause();
        }
    }

    /**
     * Releases the top ad and every per-page ad; topNativeAd is set to null so later onResume and
     * onPause calls skip it.
     */
    public void onDestroy(){
        if (topNativeAd != null) {
            topNativeAd.destroy();
            topNativeAd = null;
        }
        for (AdView adView : listAdViews) {
            adView.destroy();
        }
        listAdViews.clear();
    }

}
