/*
 * Feeds a RecyclerView with a news feed: one header row of recommended members, the feed entries
 * with ad entries mixed in, and a footer row. loadItems pages posts from the post search API using
 * the answer date of the last loaded post as cursor. It wraps each post in a NewsPostDTO, inserts
 * ad entries at fixed places, appends or replaces the list, and also updates the header's member
 * list. AdViews made for each page are tracked in listAdViews so the host can pause, resume and
 * destroy them through onResume, onPause and onDestroy. Paging starts from binding near the end of
 * the list and is single-flight through isDataLoading, which onDataLoadStart sets and
 * onDataLoadComplete clears before redrawing.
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
import com.dorvaren.asked.dto.post.NewsHeaderDTO;
import com.dorvaren.asked.dto.post.NewsPostDTO;
import com.dorvaren.asked.dto.post.NewsPostResult;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.fragment.main.chlid.view.AdvertiseIntegrationView;
import com.dorvaren.asked.fragment.main.chlid.view.FeedHeaderView;
import com.dorvaren.asked.fragment.main.chlid.view.NewsView;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.PostManager;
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

/**
 * Adapter positions: 0 is the header, 1 to size map to items index position-1, and size+1 is the
 * footer.
 */
public class NewsAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> implements AKRecyclerAdapter<NewsPostDTO, Date>, OnDataLoadListener {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_LIST = 1;
    public static final int VIEW_TYPE_BOTTOM = 2;
    public static final int VIEW_TYPE_ADVERTISE = 3;
    /**
     * Paging cursor: the answer date of the last real post of the most recent page; null until a
     * page arrives.
     */
    private Date baseDate = null;
    private List<NewsPostDTO> items;
    private List<MemberDTO> recommends;
    private int pageSize = 15;
    private boolean isDataLoading = false;
    private boolean hasMoreData = true;
    private boolean isFooterVisible = true;
    /**
     * Starts as given by the caller; the first load that sees it true configures and loads the top
     * ad and clears it, so that happens once.
     */
    private boolean isFirstAd = false;
    /**
     * While true, the next header bind shows no banner and clears the flag; it starts false.
     */
    private boolean isFirst;

    private Context context;
    private Tracker tracker;
    private MemberDTO owner;
    private ItemClickListener itemClickListener;
    /**
     * A single ad view kept across pages and refreshes, placed after the second post of a first
     * page when the server allows exposure.
     */
    private AdView topNativeAd;
    /**
     * Per-page list ads still in use, kept so lifecycle calls reach them; unused ones are released
     * as each page arrives.
     */
    private List<AdView> listAdViews = new ArrayList<>();
    private OnDataLoadListener listener;


    public NewsAdapter(Context context, MemberDTO owner, boolean isFirstAd, Tracker tracker, final ItemClickListener itemClickListener, OnDataLoadListener listener) {
        this.context = context;
        this.owner = owner;
        this.isFirstAd = isFirstAd;
        this.tracker = tracker;
        this.itemClickListener = itemClickListener;
        topNativeAd = new AdView(context);

        this.listener = listener;
    }

    public List<MemberDTO> getHeaderItems() {
        // An empty list is reported as null, the same as no recommendations.
        return  (recommends != null && recommends.size() > 0)? recommends : null;
    }

    public NewsPostDTO getItem(int position) {
        // Subtracts one for the header row, e.g. position 1 gives items index 0 and position size
        // gives the last item.
        return (items != null && items.size() >= position && position >= 0)? items.get(position - 1) : null;
    }

    @Override
    public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerRowView view;
        if(viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_header_content, parent, false);
            view = new FeedHeaderView(v, context, itemClickListener);
        } else if(viewType == VIEW_TYPE_BOTTOM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.footer, parent, false);
            view = new FooterView(v, true);
        } else if(viewType == VIEW_TYPE_ADVERTISE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.advertise_integration_content, parent, false);
            view = new AdvertiseIntegrationView(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.answer_content, parent, false);
            view = new NewsView(v, context, owner.getId(), 100, itemClickListener);
        }

        return view;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
        if(position == 0) {
            NewsHeaderDTO headerDTO = new NewsHeaderDTO();
            headerDTO.setHeaderItems(getHeaderItems());
            if(isFirst)  {
                headerDTO.setBanner(false);
                isFirst = false;
            } else {
                headerDTO.setBanner(true);
            }

            holder.dataBind(headerDTO);
        } else if(position - 1 == items.size()) {
            holder.dataBind(isFooterVisible);
        } else {
            NewsPostDTO post = getItem(position);
            if (post != null) {
                holder.dataBind(post);
            }

            // With 15 items this fires at position 10, which is items index 9, five entries before
            // the last.
            if (isEnded(position)) {
                loadMore();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ad entries are recognised by their isAdvertise flag, so they get the ad layout instead
        // of a post row.
        return (position == 0)? VIEW_TYPE_HEADER : (position - 1 == items.size())? VIEW_TYPE_BOTTOM : (getItem(position).isAdvertise())? VIEW_TYPE_ADVERTISE : VIEW_TYPE_LIST;
    }

    @Override
    public int getItemCount() {
        // Two extra rows: the header and the footer.
        return items!= null? items.size() + 2 : 0;
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isEnded(int position) {
        // Compared against an adapter position, which includes the header, so the trigger row is
        // items index size-6.
        return !isDataLoading && hasMoreData && position == items.size() - 5;
    }

    @Override
    public void updateView(int position) {

    }

    @Override
    public void onDataLoadStart() {
        isDataLoading = true;
        if(listener != null)
            listener.onDataLoadStart();
    }

    @Override
    public void onDataLoadComplete() {
        isDataLoading = false;
        // Full redraw, because addItems and addRecommendItems change their lists without
        // notifying; the top ad is resumed afterwards.
        notifyDataSetChanged();

        if(topNativeAd != null) {
            topNativeAd.resume();
        }

        if(listener != null)
            listener.onDataLoadComplete();
    }

    @Override
    public void addItems(Collection<NewsPostDTO> items) {
        addItems(-1, items);
    }



    public void addItems(int index, Collection<NewsPostDTO> items) {
        if(items != null) {
            if(this.items == null) {
                this.items = new ArrayList<>(items);
            } else {
                // An index above 0 inserts there; anything else appends. The cursor is not set
                // here but by the load callback.
                if(index > 0) {
                    this.items.addAll(index, items);
                } else {
                    this.items.addAll(items);
                }
            }
        }
    }

    @Override
    public void addItems(boolean isRefresh, Collection<NewsPostDTO> items) {
        // A refresh empties the list in place, so the new page replaces the old one.
        if (isRefresh && this.items != null) {
            this.items.clear();
        }

        addItems(items);
    }

    public void addRecommendItems(boolean isRefresh, Collection<MemberDTO> items) {
        // Same clear-then-append rule for the header's recommended members.
        if (isRefresh && recommends != null) {
            recommends.clear();
        }

        addRecommendItems(items);
    }

    public void addRecommendItems(Collection<MemberDTO> items) {
        if(items != null) {
            if (this.recommends == null) {
                this.recommends = new ArrayList<>(items);
            } else {
                this.recommends.addAll(items);
            }
        }
    }

    public void replaceItem(NewsPostDTO item) {
        if(items != null) {
            if(items.contains(item)) {
                int index = items.indexOf(item);
                items.set(index, item);
                // Plus one for the header; a new item goes to list index 0, which is adapter
                // position 1, just below the header.
                notifyItemChanged(index+1);
            } else {
                addItem(0, item);
                notifyItemInserted(1);
            }
        }
    }

    public void replaceAsyncItem(NewsPostDTO item) {
        if(items != null) {
            for(int i = 0; i < items.size(); i++) {
                NewsPostDTO newsPost = items.get(i);
                // Matches on the wrapped post, replaces the whole entry and stops at the first
                // match; entries whose post is null are skipped.
                if(newsPost.getPost() != null && newsPost.getPost().equals(item.getPost())) {
                    items.set(i, item);
                    notifyItemChanged(i+1);
                    break;
                }
            }
        }
    }

    public void resultAsyncItem(PostDTO post) {
        if(items != null) {
            for(int i = 0; i < items.size(); i++) {
                NewsPostDTO newsPost = items.get(i);
                // Keeps the existing entry and swaps in the new post, and unlike replaceAsyncItem
                // it updates every matching entry, not just the first.
                if(newsPost.getPost() != null && newsPost.getPost().equals(post)) {
                    newsPost.setPost(post);
                    items.set(i, newsPost);
                    notifyItemChanged(i+1);
                }
            }
        }
    }

    public NewsPostDTO getNewsPost(PostDTO post) {
        if(items != null) {
            for (int i = 0; i < items.size(); i++) {
                NewsPostDTO dto = items.get(i);
                // Returns the first entry whose post equals the given one, or null.
                if (dto.getPost() != null && dto.getPost().equals(post)) {
                    return dto;
                }
            }
        }

        return null;
    }

    public void addItem(int index, NewsPostDTO item) {
        if(item != null) {
            if (items == null) {
                // The first item starts a new list and the index is ignored.
                items = new ArrayList<>();
                items.add(item);
            } else {
                items.add(index, item);
            }
        }
    }

    public void removeItem(NewsPostDTO item) {
        if(items != null) {
            // The index is read before removal; plus one for the header when notifying.
            int index = items.indexOf(item);
            boolean result = items.remove(item);

            if(result) {
                notifyItemRemoved(index+1);
            }
        }
    }

    @Override
    public void refresh() {
        // Resets the paging flags; the null cursor loads a first page, which is the only kind of
        // page that can receive the top ad.
        hasMoreData = true;
        isFooterVisible = true;

        if(!isDataLoading)
            loadItems(true, null, pageSize, this);
    }

    @Override
    public void loadMore() {
        // Continues from the answer date stored by the last page.
        loadMore(baseDate, pageSize);
    }

    @Override
    public void loadMore(Date lastId, int size) {
        if(!isDataLoading)
            loadItems(false, baseDate, size, this);
    }

    @Override
    public void loadItems(final boolean isRefresh, final Date baseDate, int size, final OnDataLoadListener listener) {
        if(!isDataLoading) {
            listener.onDataLoadStart();

            // The top ad is configured and loaded only on the first load.
            if(isFirstAd) {
                isFirstAd = false;
                topNativeAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
                topNativeAd.setAdUnitId(context.getString(R.string.adMobNewsFeedTopClientId));
                topNativeAd.loadAd(new AdRequest.Builder().build());
            }

            // Two fresh list ads are made, loaded and tracked for every request; the callback
            // keeps or releases them depending on the page size.
            final AdView listFirstAdView = new AdView(context);
            listFirstAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            listFirstAdView.setAdUnitId(context.getString(R.string.adMobNewsFeedClientId));
            listFirstAdView.loadAd(new AdRequest.Builder().build());

            final AdView listSecondAdView = new AdView(context);
            listSecondAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            listSecondAdView.setAdUnitId(context.getString(R.string.adMobNewsFeedClientId));
            listSecondAdView.loadAd(new AdRequest.Builder().build());
            listAdViews.add(listFirstAdView);
            listAdViews.add(listSecondAdView);

            Map<String, Object> requestMap = new HashMap<>();

            // The cursor goes out as epoch milliseconds with direction 100, and only for follow-up
            // pages.
            if (baseDate != null) {
                requestMap.put("baseDate", baseDate.getTime());
                requestMap.put("direction", 100);
            }

            requestMap.put("pageSize", size);
            requestMap.put("memberId", owner.getId());
            Call<RetroResponse<NewsPostResult>> request = PostManager.api(context).searchPostList(requestMap);
            request.enqueue(new RetryableCallback<RetroResponse<NewsPostResult>>(request, context) {
                @Override
                public void onFinalResponse(Call<RetroResponse<NewsPostResult>> call, Response<RetroResponse<NewsPostResult>> response) {
                    NewsPostResult result = response.body().getResult();
                    List<PostDTO> posts = result.getPostDTOList();
                    List<MemberDTO> friend = result.getRecommendHideMemberList();
                    List<NewsPostDTO> newsPosts = new ArrayList<>();
                    for(PostDTO post : posts) {
                        NewsPostDTO newsPost = new NewsPostDTO();
                        newsPost.setPost(post);

                        newsPosts.add(newsPost);
                    }

                    if (isRefresh) {
                        // Walks backwards so removing entry i does not shift entries not yet
                        // visited. On refresh every older list ad is destroyed, since its list is
                        // being replaced, leaving only this call's two.
                        for (int i = listAdViews.size() - 1; i >= 0; i--) {
                            AdView adView = listAdViews.get(i);
                            if (adView != listFirstAdView && adView != listSecondAdView) {
                                adView.destroy();
                                listAdViews.remove(i);
                            }
                        }
                    }
                    // The first list ad follows the seventh post (index 6), so it needs more than
                    // 6 posts; the second needs a full page of 15. An ad that will not be placed
                    // is untracked and destroyed.
                    releaseUnused(listFirstAdView, newsPosts.size() > 6);
                    releaseUnused(listSecondAdView, posts.size() >= 15);

                    // Empty page: paging stops, and only a refresh clears the list.
                    if (CollectionUtil.isEmpty(newsPosts)) {
                        hasMoreData = false;
                        isFooterVisible = false;

                        if (isRefresh) {
                            addItems(isRefresh, newsPosts);
                        }
                    } else {
                        if(newsPosts.size() < pageSize) {
                            hasMoreData = false;
                            isFooterVisible = false;
                        }

                        // Builds a new list in which each post is re-wrapped in a fresh entry and
                        // the ad entries are interleaved.
                        List<NewsPostDTO> adPosts = new ArrayList<>();

                        for(int i = 0; i < newsPosts.size(); i++) {
                            PostDTO post = newsPosts.get(i).getPost();

                            NewsPostDTO newsPost = new NewsPostDTO();
                            newsPost.setPost(post);
                            adPosts.add(newsPost);

                            // baseDate here is the method parameter, not the field, so the top ad
                            // goes only into a page loaded without a cursor, such as a refresh,
                            // and only when the result allows exposure.
                            if( i == 1 && baseDate == null && result.isExposure()) {
                                NewsPostDTO adNewsPost = new NewsPostDTO();
                                adNewsPost.setAdvertise(true);
                                adNewsPost.setAdView(topNativeAd);
                                adPosts.add(adNewsPost);
                            }

                            // e.g. 15 posts on a first page with exposure give 18 rows: posts 0 to
                            // 1, the top ad, posts 2 to 6, the first list ad, posts 7 to 14, and
                            // the second list ad.
                            if( i == 6 ) {
                                NewsPostDTO adNewsPost = new NewsPostDTO();
                                adNewsPost.setAdvertise(true);
                                adNewsPost.setAdView(listFirstAdView);
                                adPosts.add(adNewsPost);
                            }
                        }

                        // Tested on the same count as releaseUnused, so the second ad is kept
                        // exactly when it is placed.
                        if(posts.size() >= 15) {
                            NewsPostDTO adNewsPost = new NewsPostDTO();
                            adNewsPost.setAdvertise(true);
                            adNewsPost.setAdView(listSecondAdView);
                            adPosts.add(adNewsPost);
                        }

                        // Every ad is placed right after a post, so the entry before a trailing ad
                        // is always a post and the cursor is always a real answer date.
                        if(adPosts.get(adPosts.size() -1).isAdvertise()) {//리스트의 마지막이 광고면 최신데이터 저장되도록
                            setBaseDate(new Date(adPosts.get(adPosts.size() - 2).getPost().getAnswerDate()));
                        } else {
                            setBaseDate(new Date(adPosts.get(adPosts.size() - 1).getPost().getAnswerDate()));
                        }

                        addItems(isRefresh, adPosts);
                    }

                    // On every refresh the recommendations are replaced, so an empty list clears
                    // the header; on loadMore they are only appended, and only when non-empty.
                    if(isRefresh || CollectionUtil.notEmpty(friend)) {
                        addRecommendItems(isRefresh, friend);
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<NewsPostResult>> call, Throwable t) {
                    // A failure stops paging and hides the footer.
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

                    // Runs the given listener's completion, which for this adapter clears
                    // isDataLoading, redraws and resumes the top ad.
                    listener.onDataLoadComplete();
                }
            });
        }
    }

    private void setBaseDate(Date date) {
       this.baseDate = date;
    }

    private void releaseUnused(AdView adView, boolean used) {
        if (!used) {
            // Removed from tracking before destroying so later lifecycle calls no longer reach it.
            listAdViews.remove(adView);
            adView.destroy();
        }
    }

    public void onResume()
    {
        // The top ad view and the tracked per-page list ad views are resumed and paused.
        if(topNativeAd != null) {
            topNativeAd.resume();
        }
        for (AdView adView : listAdViews) {
            adView.resume();
        }
    }

    public void onPause()
    {
        // Mirrors onResume for the same set of ad views.
        if(topNativeAd != null) {
            topNativeAd.pause();
        }
        for (AdView adView : listAdViews) {
            adView.pause();
        }
    }

    public void onDestroy() {
        if(topNativeAd != null) {
            topNativeAd.destroy();
            // Nulled so later resume, pause and onDataLoadComplete calls skip it.
            topNativeAd = null;
        }
        for (AdView adView : listAdViews) {
            adView.destroy();
        }
        // Cleared so the destroyed views are not paused or resumed afterwards.
        listAdViews.clear();
    }
}
