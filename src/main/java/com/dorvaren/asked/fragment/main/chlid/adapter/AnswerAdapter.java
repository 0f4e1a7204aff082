/*
 * Drives a RecyclerView of a member's answered posts that mixes post rows with AdMob banner rows,
 * has an optional header row at position 0 and ends with a footer row. loadItems fetches a page
 * from PostManager's searchAskCompleteList. Its callback wraps each PostDTO in a NewsPostDTO,
 * splices ad rows in at fixed offsets and hands the result to addItems, which recomputes baseId
 * for the next request. Binding a row five from the end calls loadMore. isDataLoading, toggled by
 * onDataLoadStart and onDataLoadComplete, keeps a second request from starting while one is
 * pending. The host screen forwards onResume, onPause and onDestroy so the AdViews the adapter
 * holds follow its lifecycle.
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
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.NewsPostDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.fragment.main.chlid.view.AdvertiseIntegrationView;
import com.dorvaren.asked.fragment.main.chlid.view.AdvertiseListIntegrationView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class AnswerAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> implements AKRecyclerAdapter<NewsPostDTO, Long>, OnDataLoadListener {
    /**
     * The header type is used only when the feed owner is not the current user, and only at
     * position 0. The footer type is the extra row at position items.size(). The advertise type is
     * chosen by the item's isAdvertise flag.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_LIST = 1;
    public static final int VIEW_TYPE_FOOTER = 2;
    public static final int VIEW_TYPE_ADVERTISE = 3;
    /**
     * Null until the first addItems. It holds post rows and ad placeholder rows together, in
     * display order.
     */
    private List<NewsPostDTO> items;

    /**
     * The count of non-ad rows loaded so far, not a post id. It is sent as "baseId" for the next
     * page, and null means the first page.
     */
    private Long baseId = null;
    private int pageSize = 15;
    private boolean isDataLoading = false;
    private boolean hasMoreData = true;
    private boolean isFooterVisible = true;
    /**
     * While true, the next loadItems configures and loads the two shared ads once, then clears the
     * flag.
     */
    private boolean isFirstAd = false;

    private Context context;
    private MemberDTO owner;
    private Long memberId;
    private int feedType;
    private ItemClickListener itemClickListener;
    private OnDataLoadListener listener;
    /**
     * These two ad views are shared across loads and are spliced only into a first page, where
     * baseId is null.
     */
    private AdView topNativeAd;
    private AdView secondAdfit;
    private List<AdView> pageAdViews = new ArrayList<AdView>();

    public AnswerAdapter(Context context, MemberDTO owner, Long memberId, int feedType, boolean isFirstAd,
                         ItemClickListener itemClickListener, OnDataLoadListener listener) {
        this.context = context;
        this.owner = owner;
        this.memberId = memberId;
        this.feedType = feedType;
        this.isFirstAd = isFirstAd;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
        topNativeAd = new AdView(context);
        secondAdfit = new AdView(context);
    }

    public NewsPostDTO getItem(int position) {
        // Returns null for any out-of-range position, including the footer position items.size().
        return items != null && items.size() > position && position >= 0 ? items.get(position) : null;
    }

    public void setMember(MemberDTO member) {
        this.owner = member;
    }

    @Override
    public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerRowView view;
        // Any view type other than header, list or advertise falls through to the footer layout.
        if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.advertise_list_integration_content, parent, false);
            view = new AdvertiseListIntegrationView(v);
        } else if (viewType == VIEW_TYPE_LIST) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.answer_content, parent, false);
            view = new NewsView(v, context, memberId, feedType, itemClickListener);
        } else if (viewType == VIEW_TYPE_ADVERTISE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.advertise_integration_content, parent, false);
            view = new AdvertiseIntegrationView(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, parent, false);
            view = new FooterView(v, true);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
        int viewType = getItemViewType(position);
        // On a visitor's feed, position 0 holds the ad placeholder inserted before the first post,
        // so the header row binds that ad.
        if (viewType == VIEW_TYPE_HEADER) {
            NewsPostDTO post = getItem(position);
            holder.dataBind(post);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            holder.dataBind(isFooterVisible);
        } else {
            NewsPostDTO post = getItem(position);
            if (post != null) {
                holder.dataBind(post);
            }
            // Prefetch trigger. Example: with 30 items, binding position 25 calls loadMore.
            if (isEnded(position)) loadMore();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order: header, then footer at items.size(), then the item's own ad
        // flag. Example: with 20 items, position 0 is the header for a visitor, and position 20 is
        // the footer.
        return !AKApplication.isCurrentUser(owner.getId()) && position == 0 ? VIEW_TYPE_HEADER
                : position == items.size() ? VIEW_TYPE_FOOTER : getItem(position).isAdvertise() ? VIEW_TYPE_ADVERTISE : VIEW_TYPE_LIST;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer, and reports zero rows until the first page has been added.
        return items != null ? items.size() + 1 : 0;
    }

    @Override
    public void onDataLoadStart() {
        isDataLoading = true;
        if (listener != null) listener.onDataLoadStart();
    }

    @Override
    public void onDataLoadComplete() {
        isDataLoading = false;
        // The flag is cleared before notifying, so rows rebound by this notify can pass isEnded
        // and start the next page.
        notifyDataSetChanged();
        if (listener != null) listener.onDataLoadComplete();
    }

    @Override
    public void addItems(Collection<NewsPostDTO> posts) {
        addItems(-1, posts);
    }

    /**
     * An index above 0 inserts at that index, and 0 or -1 appends. Nothing is notified here,
     * because the redraw comes from onDataLoadComplete.
     */
    public void addItems(int index, Collection<NewsPostDTO> posts) {
        if (posts != null) {
            if (items == null) {
                items = new ArrayList<NewsPostDTO>(posts);
            } else {
                if (index > 0) {
                    items.addAll(index, posts);
                } else {
                    items.addAll(posts);
                }
            }

            // the paging base id counts only real posts, not inserted ads
            int advertiseCount = 0;
            // Example: a first visitor page of 15 posts plus 4 ad rows gives 19 items, so baseId
            // becomes 15.
            for (int i = 0; i < items.size(); i++) {
                NewsPostDTO post = items.get(i);
                if (post.isAdvertise()) advertiseCount++;
            }
            setBaseId((long) (items.size() - advertiseCount));
        }
    }

    @Override
    public void addItems(boolean isRefresh, Collection<NewsPostDTO> posts) {
        // A refresh empties the list first, so the new page replaces the old rows instead of
        // following them.
        if (isRefresh && items != null) items.clear();
        addItems(posts);
    }

    public void replaceItem(NewsPostDTO newsPost) {
        if (items != null) {
            // contains and indexOf match by NewsPostDTO.equals. A post that is not found is
            // inserted at index 1 when a header row exists and the list is non-empty, so it lands
            // under the header, and at index 0 otherwise.
            if (items.contains(newsPost)) {
                int index = items.indexOf(newsPost);
                items.set(index, newsPost);
                notifyItemChanged(index);
            } else {
                addItem(!AKApplication.isCurrentUser(owner.getId()) && !items.isEmpty() ? 1 : 0, newsPost);
                notifyDataSetChanged();
            }
        }
    }

    public void replaceAsyncItem(NewsPostDTO newsPost) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                NewsPostDTO item = items.get(i);
                // Matches on the wrapped PostDTO rather than the wrapper, and replaces only the
                // first match. Ad rows have no post and are skipped.
                if (item.getPost() != null && item.getPost().equals(newsPost.getPost())) {
                    items.set(i, newsPost);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * The index is taken before removal so notifyItemRemoved gets the row's old position.
     */
    public void removeItem(NewsPostDTO newsPost) {
        if (items != null) {
            int index = items.indexOf(newsPost);
            boolean result = items.remove(newsPost);
            if (result) notifyItemRemoved(index);
        }
    }

    /**
     * When the list is still null, the index is ignored and the post becomes the only item. This
     * method does not notify the view.
     */
    public void addItem(int index, NewsPostDTO newsPost) {
        if (newsPost != null) {
            if (items == null) {
                items = new ArrayList<NewsPostDTO>();
                items.add(newsPost);
            } else {
                items.add(index, newsPost);
            }
        }
    }

    @Override
    public void refresh() {
        // The flags are reset before loading so the footer shows again. With a null baseId the
        // request carries no paging keys.
        hasMoreData = true;
        isFooterVisible = true;
        if (!isDataLoading) loadItems(true, null, pageSize, this);
    }

    @Override
    public void loadMore() {
        loadMore(baseId, pageSize);
    }

    @Override
    public void loadMore(Long baseId, int size) {
        if (!isDataLoading) loadItems(false, baseId, size, this);
    }

    @Override
    public void loadItems(final boolean isRefresh, final Long baseId, int size, final OnDataLoadListener listener) {
        if (!isDataLoading) {
            Map<String, Object> requestMap = new HashMap<>();
            // direction 100 is sent only together with baseId, so a first page or a refresh omits
            // both.
            if (baseId != null) {
                requestMap.put("baseId", baseId);
                requestMap.put("direction", 100);
            }
            requestMap.put("pageSize", size);
            requestMap.put("memberId", memberId);
            requestMap.put("post.answerRegistrant.id", owner.getId());

            // When the listener is this adapter, isDataLoading becomes true here, before the
            // request is enqueued, so rows bound meanwhile cannot start another load.
            listener.onDataLoadStart();

            // On a visitor feed, the top ad gets a large banner and the second ad uses the
            // user-feed unit. On the owner's own feed, topNativeAd is dropped and the second ad
            // uses the my-feed top unit. Both paths then load the second ad as a medium rectangle.
            if (isFirstAd) {
                isFirstAd = false;
                if (!AKApplication.isCurrentUser(owner.getId())) {
                    topNativeAd.setAdSize(AdSize.LARGE_BANNER);
                    topNativeAd.setAdUnitId(context.getString(R.string.adMobUserFeedTopClientId));
                    topNativeAd.loadAd(new AdRequest.Builder().build());
                    secondAdfit.setAdUnitId(context.getString(R.string.adMobUserFeedSecondClientId));
                } else {
                    topNativeAd = null;
                    secondAdfit.setAdUnitId(context.getString(R.string.adMobMyFeedTopClientId));
                }

                secondAdfit.setAdSize(AdSize.MEDIUM_RECTANGLE);
                secondAdfit.loadAd(new AdRequest.Builder().build());
            }

            // These two views are created on every call, so each page gets its own pair. They are
            // kept in pageAdViews so onResume, onPause and onDestroy also reach them.
            AdView listFirstAdView = new AdView(context);
            listFirstAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            if (!AKApplication.isCurrentUser(owner.getId())) {
                listFirstAdView.setAdUnitId(context.getString(R.string.adMobUserFeedClientId));
            } else {
                listFirstAdView.setAdUnitId(context.getString(R.string.adMobMyFeedClientId));
            }
            listFirstAdView.loadAd(new AdRequest.Builder().build());

            AdView listSecondAdView = new AdView(context);
            listSecondAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            if (!AKApplication.isCurrentUser(owner.getId())) {
                listSecondAdView.setAdUnitId(context.getString(R.string.adMobUserFeedClientId));
            } else {
                listSecondAdView.setAdUnitId(context.getString(R.string.adMobMyFeedClientId));
            }
            listSecondAdView.loadAd(new AdRequest.Builder().build());
            pageAdViews.add(listFirstAdView);
            pageAdViews.add(listSecondAdView);

            Call<RetroResponse<List<PostDTO>>> request = PostManager.api(context).searchAskCompleteList(requestMap);
            request.enqueue(new RetryableCallback<RetroResponse<List<PostDTO>>>(request, context) {

                @Override
                public void onFinalResponse(Call<RetroResponse<List<PostDTO>>> call, Response<RetroResponse<List<PostDTO>>> response) {
                    List<PostDTO> result = response.body().getResult();
                    List<NewsPostDTO> newsPosts = new ArrayList<NewsPostDTO>();
                    for (PostDTO post : result) {
                        NewsPostDTO newsPost = new NewsPostDTO();
                        newsPost.setPost(post);
                        newsPosts.add(newsPost);
                    }

                    // An empty page ends paging and hides the footer. Only a refresh applies it,
                    // which clears the old rows, so a later empty page leaves the list as it is.
                    if (CollectionUtil.isEmpty(newsPosts)) {
                        hasMoreData = false;
                        isFooterVisible = false;

                        if (isRefresh) addItems(isRefresh, newsPosts);
                    } else {
                        // A page shorter than pageSize is taken as the last page.
                        if (newsPosts.size() < pageSize) {
                            hasMoreData = false;
                            isFooterVisible = false;
                        }

                        // baseId here is the final parameter, not the field. On a first page, a
                        // visitor gets topNativeAd before post 0, and secondAdfit follows post
                        // index 2. Every page with at least 8 posts gets this page's first ad
                        // after post index 7. Example: 15 posts on a visitor's first page become
                        // ad, p0 to p2, ad, p3 to p7, ad, p8 to p14, plus the closing ad.
                        List<NewsPostDTO> adPosts = new ArrayList<NewsPostDTO>();
                        for (int i = 0; i < newsPosts.size(); i++) {
                            if (!AKApplication.isCurrentUser(owner.getId()) && i == 0 && baseId == null) {
                                NewsPostDTO adNewsPost = new NewsPostDTO();
                                adNewsPost.setAdvertise(true);
                                adNewsPost.setAdView(topNativeAd);
                                adPosts.add(adNewsPost);
                            }

                            PostDTO post = newsPosts.get(i).getPost();
                            NewsPostDTO newsPost = new NewsPostDTO();
                            newsPost.setPost(post);
                            adPosts.add(newsPost);

                            if (i == 2 && baseId == null) {
                                NewsPostDTO adNewsPost = new NewsPostDTO();
                                adNewsPost.setAdvertise(true);
                                adNewsPost.setAdView(secondAdfit);
                                adPosts.add(adNewsPost);
                            }

                            if (i == 7) {
                                NewsPostDTO adNewsPost = new NewsPostDTO();
                                adNewsPost.setAdvertise(true);
                                adNewsPost.setAdView(listFirstAdView);
                                adPosts.add(adNewsPost);
                            }
                        }

                        // The closing ad is appended only when the server returned at least 15
                        // posts, the default page size.
                        if (result.size() >= 15) {
                            NewsPostDTO adNewsPost = new NewsPostDTO();
                            adNewsPost.setAdvertise(true);
                            adNewsPost.setAdView(listSecondAdView);
                            adPosts.add(adNewsPost);
                        }

                        addItems(isRefresh, adPosts);
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<List<PostDTO>>> call, Throwable t) {
                    // Any failure stops further paging until refresh sets hasMoreData again.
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
                    // Forwards completion to the listener, which, when it is this adapter, clears
                    // isDataLoading and redraws the list.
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

    @Override
    public boolean isEnded(int position) {
        // True only when the bound position is exactly five before the list end. Example: with 20
        // items, binding position 15 returns true.
        return !isDataLoading && hasMoreData && position == items.size() - 5;
    }

    @Override
    public void updateView(int position) {

    }

    public boolean isFooterVisible() {
        return isFooterVisible;
    }

    /**
     * Forwards lifecycle to the two shared ad views and the per-page ad views.
     */
    public void onResume() {
        // topNativeAd is null on the owner's own feed and after onDestroy, hence the null checks.
        if (topNativeAd != null) {
            topNativeAd.resume();
        }

        if (secondAdfit != null) {
            secondAdfit.resume();
        }

        for (AdView adView : pageAdViews) {
            adView.resume();
        }
    }

    public void onPause() {
        if (topNativeAd != null) {
            topNativeAd.pause();
        }

        if (secondAdfit != null) {
            secondAdfit.pause();
        }

        for (AdView adView : pageAdViews) {
            adView.pause();
        }
    }

    public void onDestroy() {
        // The shared ads are nulled after destroy, so later resume or pause calls skip them.
        // Clearing pageAdViews drops the per-page ads.
        if (topNativeAd != null) {
            topNativeAd.destroy();
            topNativeAd = null;
        }

        if (secondAdfit != null) {
            secondAdfit.destroy();
            secondAdfit = null;
        }

        for (AdView adView : pageAdViews) {
            adView.destroy();
        }
        pageAdViews.clear();
    }
}
