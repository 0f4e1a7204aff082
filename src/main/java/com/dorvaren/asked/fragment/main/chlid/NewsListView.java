/*
 * Shows the news feed inside HomeFragment as a pull-to-refresh RecyclerView driven by a
 * NewsAdapter. When the adapter holds no posts, it switches to an empty view that offers up to
 * four recommended members. Taps come back from the adapter through onClick and onClickPopup,
 * which store the tapped NewsPostDTO and its PostDTO in fields. The handlers then either call the
 * server through PostManager or MemberManager, or start an activity through the fragment with a
 * request code. onActivityResult acts on those same stored fields, so each popup result applies to
 * the item tapped last. Lifecycle calls are forwarded to the adapter and to visible advertisement
 * rows, and onDestroy saves the scroll position that setWidget later restores.
 */
package com.dorvaren.asked.fragment.main.chlid;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.model.ImageDetailVO;
import com.dorvaren.asked.activity.ask.AnswerWriteActivity;
import com.dorvaren.asked.activity.ask.AskDetailActivity;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.friend.FacebookFriendActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.ModifyPopupActivity;
import com.dorvaren.asked.activity.popup.ReportSelectPopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MainSyncModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.NewsPostDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.dto.post.ReportPostDTO;
import com.dorvaren.asked.dto.post.ScrapPostDTO;
import com.dorvaren.asked.fragment.main.HomeFragment;
import com.dorvaren.asked.fragment.main.chlid.adapter.NewsAdapter;
import com.dorvaren.asked.fragment.main.chlid.view.AdvertiseIntegrationView;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PostManager;
import com.dorvaren.asked.view.AKLayoutView;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as both the adapter's click listener and its load listener, and passes selected events on
 * to the host listener as numeric codes.
 */
public class NewsListView extends AKLayoutView implements ItemClickListener, OnDataLoadListener {

	private LinearLayoutManager linearLayoutManager;
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView recycler;
	private View emptyView, refreshBtn;
	private NewsAdapter adapter;
	private Tracker tracker;
	private Animation anim;
	private MaterialRippleLayout findFacebookFriend;
	private TextView findFriendTxt, recommendTxt1, recommendTxt2, recommendTxt3, recommendTxt4;
	private ImageView refreshImg, recommendImg1, recommendImg2, recommendImg3, recommendImg4;
	private View headerArea, imageArea1, imageArea2, imageArea3, imageArea4;

	/**
	 * Host listener that receives follow-up notifications from this view with type codes 2, 4, 6,
	 * 7, 12 and 50, and the changed post or item where there is one.
	 */
	private ItemClickListener itemClickListener;
	private HomeFragment fragment;
	private MemberDTO owner;
	private Context context;
	/**
	 * Item tapped last. It is replaced only when the clicked object is a NewsPostDTO, and the
	 * asynchronous callbacks and activity results below act on it.
	 */
	private NewsPostDTO newsPost;
	/**
	 * Post of the last tapped item. It is re-read from newsPost on most taps and overwritten by
	 * posts returned from the detail and answer screens.
	 */
	private PostDTO post;
	/**
	 * Layout manager state captured in onDestroy and reapplied in setWidget when the adapter
	 * survives, so the list returns to its scroll position.
	 */
	private Parcelable recyclerViewState;

	/**
	 * Request codes passed to fragment.startActivityForResult. onActivityResult tests requestCode
	 * against each of them in turn, so the values must stay distinct from each other.
	 */
	private final int REQ_MOVE_STORE = 25462;
	private final int REQ_ANSWER_MODIFY_POPUP = 25938;
	private final int REQ_MOVE_PROFILE = 25941;
	private final int REQ_MOVE_POST_DETAIL = 9109;
	private final int REQ_REPORT_SELECT_POPUP = 6464;
	private final int REQ_MOVE_WRITE_ANSWER = 12882;
	private final int REQ_MOVE_SNEACK_POPUP = 4467;
	private final int REQ_MACARON_LACK_POPUP = 4451;
	private final int REQ_MOVE_FACEBOOK_FRIEND = 5703;

	/**
	 * Together these make sure the first load runs exactly once whichever of loadData and
	 * setWidget runs first. If loadData comes first, there is no adapter yet, so it only sets
	 * dataLoaded and setWidget then refreshes. If setWidget comes first, dataLoaded is still
	 * false, so the refresh waits for loadData.
	 */
	private boolean dataLoaded = false, isFirstLoad = true;

	/**
	 * Inflation constructor. It leaves context, fragment, owner, tracker and the host listener
	 * null, although setWidget and the click handlers read them.
	 */
	public NewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.child_news_list_view, this);
	}

	public NewsListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(getContext()).inflate(R.layout.child_news_list_view, this);
	}

	/**
	 * Constructor that fills in everything the handlers need: the fragment that starts activities,
	 * the member, the host listener and the analytics tracker.
	 */
	public NewsListView(Context context, HomeFragment fragment, MemberDTO owner, ItemClickListener itemClickListener, Tracker tracker) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.child_news_list_view, this);
		this.context = context;
		this.fragment = fragment;
		this.owner = owner;
		this.itemClickListener = itemClickListener;
		this.tracker = tracker;
	}

	@Override
	protected void setData(Intent data) {

	}

	@Override
	protected void setWidget() {
		this.swipeRefresh = setView(this.swipeRefresh, R.id.swipeRefresh);
		this.recycler = setView(this.recycler, R.id.recycler);
		this.emptyView = setView(this.emptyView, R.id.emptyView);

		this.headerArea = setView(this.headerArea, R.id.headerArea);
		this.refreshBtn = setView(this.refreshBtn, R.id.refreshBtn);
		this.refreshImg = setView(this.refreshImg, R.id.refreshImg);

		this.imageArea1 = setView(this.imageArea1, R.id.imageArea1);
		this.recommendImg1 = setView(this.recommendImg1, R.id.recommendImg1);
		this.recommendTxt1 = setView(this.recommendTxt1, R.id.recommendTxt1);

		this.imageArea2 = setView(this.imageArea2, R.id.imageArea2);
		this.recommendImg2 = setView(this.recommendImg2, R.id.recommendImg2);
		this.recommendTxt2 = setView(this.recommendTxt2, R.id.recommendTxt2);

		this.imageArea3 = setView(this.imageArea3, R.id.imageArea3);
		this.recommendImg3 = setView(this.recommendImg3, R.id.recommendImg3);
		this.recommendTxt3 = setView(this.recommendTxt3, R.id.recommendTxt3);

		this.imageArea4 = setView(this.imageArea4, R.id.imageArea4);
		this.recommendImg4 = setView(this.recommendImg4, R.id.recommendImg4);
		this.recommendTxt4 = setView(this.recommendTxt4, R.id.recommendTxt4);

		this.findFacebookFriend = setView(this.findFacebookFriend, R.id.findFacebookFriend);
		this.findFriendTxt = setView(this.findFriendTxt, R.id.findFriendTxt);

		// Loading animation that the refresh button spins.
		this.anim = AnimationUtils.loadAnimation(context, R.anim.loading);
		this.linearLayoutManager = new LinearLayoutManager(context);
		this.linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		this.recycler.setLayoutManager(linearLayoutManager);

		// The feed colour comes back without a leading '#', so one is prefixed. Color.parseColor
		// throws IllegalArgumentException if the result is not a valid colour string.
		swipeRefresh.setColorSchemeColors(Color.parseColor("#" + AKApplication.getFeedColor(context)));

		if(adapter == null) {
			adapter = new NewsAdapter(context, owner, true, tracker, this, this);
			// Handles the case where loadData already ran before the widgets existed, and starts
			// the first load with the spinner showing.
			if(isFirstLoad && dataLoaded) {
				swipeRefresh.setRefreshing(true);
				adapter.refresh();
				isFirstLoad = false;
			}

			recycler.setAdapter(adapter);
		}
		else {
			// The existing adapter is reattached before its scroll state is restored, so the
			// layout manager has items to position.
			recycler.setAdapter(adapter);
			if (recyclerViewState != null) {
				recycler.getLayoutManager().onRestoreInstanceState(recyclerViewState);
			}
		}

		initEmptyView();
		setEvent();
	}

	/**
	 * Wires pull-to-refresh, the refresh button in the empty view and the find-friends button.
	 */
	private void setEvent() {
		this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(adapter != null) {
					adapter.refresh();
				}
				else {
					// With no adapter nothing will be reloaded, so the spinner is stopped straight
					// away instead of spinning forever.
					swipeRefresh.setRefreshing(false);
				}
			}
		});


		this.refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshImg.startAnimation(anim);
				if(adapter != null) {
					adapter.refresh();
				}
				// The icon spins while the list reloads. The animation is cancelled after 3000 ms
				// whatever happens in the meantime.
				UIHandler.postUiThreadDelayed(new Runnable() {
					@Override
					public void run() {
						anim.cancel();
					}
				}, 3000);
			}
		});


		this.findFacebookFriend.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onClicked(View v) {
				Intent intent = new Intent(context, FacebookFriendActivity.class);
				// The outcome comes back under REQ_MOVE_FACEBOOK_FRIEND. Only result 11 with a
				// follow change refreshes the list.
				fragment.startActivityForResult(intent, REQ_MOVE_FACEBOOK_FRIEND);
			}
		});
	}

	private void initEmptyView() {
		// MULTIPLY combines the fixed tint colour with the button's existing background.
		ViewCompat.setBackgroundTintMode(findFriendTxt, PorterDuff.Mode.MULTIPLY);
		ViewCompat.setBackgroundTintList(findFriendTxt, ColorStateList.valueOf(Color.parseColor("#37478e")));
	}


	@Override
	public void loadData() {
		owner = AKApplication.getCurrentMember();
		// The screen name is set before the screen view is sent so the hit carries it.
		tracker.setScreenName("뉴스피드");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Sends the same screen label to Adbrix as a first-time experience event.
		IgawAdbrix.firstTimeExperience("뉴스피드");
		// Later calls only resend the analytics. The list is reloaded only the first time, and
		// only once an adapter exists.
		if(adapter != null && !dataLoaded) {
			swipeRefresh.setRefreshing(true);
			adapter.refresh();
			dataLoaded = true;
		}
		else if(!dataLoaded) {
			// No adapter yet, so the flag alone tells setWidget to start the load once it creates
			// one.
			dataLoaded = true;
		}
	}

	@Override
	public void onDataLoadStart() {

	}

	@Override
	public void onDataLoadComplete() {
		if(swipeRefresh != null && swipeRefresh.isRefreshing()) {
			swipeRefresh.setRefreshing(false);
		}

		// The adapter count minus two is treated as the number of posts. A count of 2 shows the
		// empty view, and a count of 3 shows the list.
		if(adapter != null && adapter.getItemCount() - 2 > 0) {
			swipeRefresh.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		else {
			swipeRefresh.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);

			// The empty view reuses the adapter's header members as recommendations.
			if(adapter != null) {
				List<MemberDTO> friendList = adapter.getHeaderItems();
				setRecommendUI(friendList);
			}
		}
	}

	/**
	 * Every slot is cleared first, so names, images and click targets from an earlier, longer list
	 * do not linger. Members then fill the slots in list order. The fourth branch fills slot four
	 * and breaks, so a list of 6 shows the first 4, and a list of 2 leaves slots three and four
	 * blank and not clickable. A null or empty list hides the whole header.
	 */
	private void setRecommendUI(List<MemberDTO> friendList) {
		if(CollectionUtil.notEmpty(friendList)) {
			headerArea.setVisibility(View.VISIBLE);
			clearSlot(imageArea1, recommendImg1, recommendTxt1);
			clearSlot(imageArea2, recommendImg2, recommendTxt2);
			clearSlot(imageArea3, recommendImg3, recommendTxt3);
			clearSlot(imageArea4, recommendImg4, recommendTxt4);
			int index = 0;
			// The loop variable is final, so each slot's listener opens the member for that slot
			// and not the last one in the list.
			for(final MemberDTO friend : friendList) {
				if(index == 0) {
					Glide.with(context).load(AKApplication.getImageUrl(friend.getProfileImagePath())).apply(new RequestOptions().placeholder(R.drawable.square_b0_bbbbbb).centerCrop()).into(recommendImg1);
					recommendTxt1.setText(friend.getName());
					imageArea1.setOnClickListener(new OnOneClickListener() {
						@Override
						public void onClicked(View v) {
							moveRecommendProfile(friend);
						}
					});
				}
				else if(index == 1) {
					Glide.with(context).load(AKApplication.getImageUrl(friend.getProfileImagePath())).apply(new RequestOptions().placeholder(R.drawable.square_b0_bbbbbb).centerCrop()).into(recommendImg2);
					recommendTxt2.setText(friend.getName());
					imageArea2.setOnClickListener(new OnOneClickListener() {
						@Override
						public void onClicked(View v) {
							moveRecommendProfile(friend);
						}
					});
				}
				else if(index == 2) {
					Glide.with(context).load(AKApplication.getImageUrl(friend.getProfileImagePath())).apply(new RequestOptions().placeholder(R.drawable.square_b0_bbbbbb).centerCrop()).into(recommendImg3);
					recommendTxt3.setText(friend.getName());
					imageArea3.setOnClickListener(new OnOneClickListener() {
						@Override
						public void onClicked(View v) {
							moveRecommendProfile(friend);
						}
					});
				}
				else {
					Glide.with(context).load(AKApplication.getImageUrl(friend.getProfileImagePath())).apply(new RequestOptions().placeholder(R.drawable.square_b0_bbbbbb).centerCrop()).into(recommendImg4);
					recommendTxt4.setText(friend.getName());
					imageArea4.setOnClickListener(new OnOneClickListener() {
						@Override
						public void onClicked(View v) {
							moveRecommendProfile(friend);
						}
					});
					break;
				}
				index++;
			}
		}
		else headerArea.setVisibility(View.GONE);
	}

	/**
	 * Cancels any pending Glide load for the image first, so a late response cannot paint over the
	 * cleared slot. Then it drops the drawable, the name and the click listener.
	 */
	private void clearSlot(View area, ImageView img, TextView txt) {
		Glide.with(context).clear(img);
		img.setImageDrawable(null);
		txt.setText(null);
		area.setOnClickListener(null);
	}

	@Override
	public void onClick(CoreModel object, final int type) {
		if(object != null && object instanceof NewsPostDTO) {
			newsPost = (NewsPostDTO) object;
		}

		switch(type) {
			// Recommended member tapped inside the list.
			case 15 : {
				MemberDTO friend = null;
				if(object != null && object instanceof MemberDTO) {
					friend = (MemberDTO) object;
				}

				moveRecommendProfile(friend);
			}
			break;

			// Opens the post detail with feedType 100. Its outcome returns under
			// REQ_MOVE_POST_DETAIL and can remove or replace the item.
			case 13 : {
				if(newsPost != null) {
					post = newsPost.getPost();
					if(post != null) {
						tracker.send(new HitBuilders.EventBuilder().setCategory("뉴스피드").setAction("피드상세").build());
						Intent intent = new Intent(context, AskDetailActivity.class);
						intent.putExtra("feedType", 100);
						intent.putExtra("post", post);
						fragment.startActivityForResult(intent, REQ_MOVE_POST_DETAIL);
					}
				}
			}
			break;

			case 61 : {
				ImageDetailVO vo =  null;
				if(object != null && object instanceof ImageDetailVO) {
					vo = (ImageDetailVO) object;
				}

				// Image viewer started without a result code, so nothing in the list changes when
				// it closes.
				Intent intent = new Intent(context, ImageDetailActivity.class);
				intent.putExtra("vo", vo);
				fragment.startActivity(intent);
			}
			break;

			case 18 : {
				if(newsPost != null) {
					post = newsPost.getPost();
					if (post != null) {
						// Images open only when the post costs no points (null or at most 0) or
						// was already sneak-peeked. A post with point 3 and no peek does nothing
						// here.
						if(post.getPoint() == null || post.getPoint() <= 0 || post.isCheckSneakPeek()) {
							ImageDetailVO vo = new ImageDetailVO(0, post.getAskImageDTOList());
							Intent intent = new Intent(context, ImageDetailActivity.class);
							intent.putExtra("vo", vo);
							fragment.startActivity(intent);
						}
					}
				}
			}
			break;

			// Toggles the rating on the server. The post and item are copied into finals because
			// the fields may point to another item by the time the response arrives.
			case 2 : {
				if(newsPost != null) {
					post = newsPost.getPost();
					final PostDTO ratedPost = post;
					final NewsPostDTO ratedNewsPost = newsPost;
					Call<RetroResponse<Boolean>> request = PostManager.api(context).registerRating(post.getId(), owner.getId());
					request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, context) {
						@Override
						public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
							Boolean result = response.body().getResult();
							// Only a true result flips the local state. For example, unrated with
							// count 5 becomes rated with count 6, and rated with count 6 becomes
							// unrated with count 5. The updated item then replaces the old one in
							// the adapter.
							if (result != null && result) {
								if (ratedPost.isCheckRating()) {
									tracker.send(new HitBuilders.EventBuilder().setCategory("뉴스피드").setAction("좋아요 취소").build());
									ratedPost.setCheckRating(false);
									ratedPost.setRatingCount(ratedPost.getRatingCount() - 1);
								} else {
									tracker.send(new HitBuilders.EventBuilder().setCategory("뉴스피드").setAction("좋아요").build());
									ratedPost.setCheckRating(true);
									ratedPost.setRatingCount(ratedPost.getRatingCount() + 1);
								}
								if (adapter != null) {
									ratedNewsPost.setPost(ratedPost);
									adapter.replaceItem(ratedNewsPost);
								}

								// The host is told with code 2 only when the current user wrote
								// the answer.
								if(AKApplication.isCurrentUser(ratedPost.getAnswerRegistrant().getId())) {
									itemClickListener.onClick(ratedNewsPost, 2);
								}
							}
						}
					});
				}
			}
			break;

			case 12 : {
				if(newsPost != null) {
					post = newsPost.getPost();
					if (post != null) {
						MemberDTO friend = post.getAnswerRegistrant();
						if(friend != null) {

							// Tapping your own name is passed to the host as code 12 instead of
							// loading a profile.
							if(friend.getId().longValue() == owner.getId().longValue()) {
								itemClickListener.onClick(null, 12);
							}
							else {
								tracker.send(new HitBuilders.EventBuilder().setCategory("뉴스피드").setAction("상대방프로필 이동").build());
								// Fetches the full member before opening the profile. The profile
								// result returns under REQ_MOVE_PROFILE and may sync follows or
								// posts.
								Call<RetroResponse<MemberDTO>> request = MemberManager.api(context).getMember(friend.getId(), owner.getId());
								request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, context, true) {
									@Override
									public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
										MemberDTO result = response.body().getResult();
										Intent intent = new Intent(context, UserProfileActivity.class);
										intent.putExtra("member", result);
										fragment.startActivityForResult(intent, REQ_MOVE_PROFILE);
									}

									@Override
									public void onAKFailure(AKException exception) {
										// A failure shows the exception message as a toast, and no
										// screen opens.
										if(exception != null) AKToast.show(exception.getMessage());
									}
								});
							}
						}
					}
				}
			}
			break;

			case 36 : {
				if(newsPost != null) {
					post = newsPost.getPost();
					// Opens the question author's profile, but not for posts of type 100 or 200.
					if (post != null && post.getType().intValue() != 100 && post.getType().intValue() != 200) {
						MemberDTO registrant = post.getRegistrant();
						if(registrant != null) {

							if(registrant.getId().longValue() == owner.getId().longValue()) {
								itemClickListener.onClick(null, 12);
							}
							else {
								tracker.send(new HitBuilders.EventBuilder().setCategory("뉴스피드").setAction("상대방프로필 이동").build());
								Call<RetroResponse<MemberDTO>> request = MemberManager.api(context).getMember(registrant.getId(), owner.getId());
								request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, context, true) {
									@Override
									public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
										MemberDTO result = response.body().getResult();
										Intent intent = new Intent(context, UserProfileActivity.class);
										intent.putExtra("member", result);
										fragment.startActivityForResult(intent, REQ_MOVE_PROFILE);
									}

									@Override
									public void onAKFailure(AKException exception) {
										if(exception != null) AKToast.show(exception.getMessage());
									}
								});
							}
						}
					}
				}
			}
			break;

			case 39 : {
				if(newsPost != null) {
					post = newsPost.getPost();
					// Shares plain text built from the deep-link string and the post id through
					// the system chooser.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.deepLinkUrlTxt, String.valueOf(post.getId())));

					Intent chooser = Intent.createChooser(intent, context.getString(R.string.sharedPopupTitle));
					fragment.startActivity(chooser);
				}
			}
			break;

			// Toggles the scrap. The locals shadow the fields so the callback updates the item
			// tapped now, even if the fields change meanwhile.
			case 38 : {
				if(newsPost != null) {
					post = newsPost.getPost();
					final NewsPostDTO newsPost = this.newsPost;
					final PostDTO post = this.post;
					Call<RetroResponse<ScrapPostDTO>> request = PostManager.api(context).registerScrapPost(post.getId(), owner.getId());
					request.enqueue(new RetryableCallback<RetroResponse<ScrapPostDTO>>(request, context) {
						@Override
						public void onFinalResponse(Call<RetroResponse<ScrapPostDTO>> call, Response<RetroResponse<ScrapPostDTO>> response) {
							ScrapPostDTO scrapPost = response.body().getResult();
							// A returned ScrapPostDTO that holds a post means the post is now
							// scrapped, and one without a post means the scrap was removed. A null
							// result leaves everything as it was.
							if(scrapPost != null) {
								if (scrapPost.getPost() != null) {
									tracker.send(new HitBuilders.EventBuilder().setCategory("뉴스피드").setAction("스크랩").build());
									post.setCheckScrap(true);
								}
								else {
									tracker.send(new HitBuilders.EventBuilder().setCategory("뉴스피드").setAction("스크랩 취소").build());
									post.setCheckScrap(false);
								}

								if (adapter != null) {
									newsPost.setPost(post);
									adapter.replaceItem(newsPost);
								}

								if(AKApplication.isCurrentUser(post.getAnswerRegistrant().getId())) {
									itemClickListener.onClick(newsPost, 2);
								}
							}
						}
					});
				}
			}
			break;

			case 37 : {
				if(newsPost != null) {
					post = newsPost.getPost();
					tracker.send(new HitBuilders.EventBuilder().setCategory("뉴스피드").setAction("엿보기").build());
					// Asks for confirmation before using the sneak peek. The choice returns under
					// REQ_MOVE_SNEACK_POPUP.
					Intent intent = new Intent(context, AKDialogActivity.class);
					intent.putExtra("txtTitle", context.getString(R.string.sneackPopupTitleTxt));
					intent.putExtra("txtContent", context.getString(R.string.sneackPopupContentTxt));
					intent.putExtra("btnPositive", context.getString(R.string.btnConfirm));
					intent.putExtra("btnNegative", context.getString(R.string.btnCancel));
					fragment.startActivityForResult(intent, REQ_MOVE_SNEACK_POPUP);
				}
			}
			break;

			case 42 : {
				// Type 42 simply reloads the list.
				if(adapter != null) {
					adapter.refresh();
				}
			}
			break;
		}
	}

	@Override
	public void onClickPopup(CoreModel object, int type, View itemView) {
		if(object instanceof NewsPostDTO) {
			newsPost = (NewsPostDTO) object;
		}

		if(newsPost != null) {
			post = newsPost.getPost();
			if(post != null) {
				if(AKApplication.isCurrentUser(post.getAnswerRegistrant().getId())) {
					if(post.getPoint() == null || post.getPoint() <= 0) {
						Intent intent = new Intent(context, ModifyPopupActivity.class);
						fragment.startActivityForResult(intent, REQ_ANSWER_MODIFY_POPUP);
					}
					else {
						Intent intent = new Intent(context, AKDialogActivity.class);
						intent.putExtra("txtContent", context.getString(R.string.macaronAskDeleteWarningTxt));
						intent.putExtra("btnPositive", context.getString(R.string.btnConfirm));
						fragment.startActivity(intent);
					}
				}
				else {
					Intent intent = new Intent(context, ReportSelectPopupActivity.class);
					fragment.startActivityForResult(intent, REQ_REPORT_SELECT_POPUP);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == REQ_REPORT_SELECT_POPUP) {
			if(resultCode == 29814) {
				// A missing reportType reads as -1, and only positive values are sent to the
				// server.
				final int reportType = data.getIntExtra("reportType", -1);
				if(reportType > 0) {
					tracker.send(new HitBuilders.EventBuilder().setCategory("뉴스피드").setAction("신고하기 > 게시물 신고").build());
					Call<RetroResponse<ReportPostDTO>> request = PostManager.api(context).reportPostRegister(post.getId(), owner.getId(), reportType);
					request.enqueue(new RetryableCallback<RetroResponse<ReportPostDTO>>(request, context) {
						@Override
						public void onFinalResponse(Call<RetroResponse<ReportPostDTO>> call, Response<RetroResponse<ReportPostDTO>> response) {
							ReportPostDTO result = response.body().getResult();
							if (result != null) {
								if (adapter != null) {
									newsPost.setPost(post);
									// A successful report removes the item locally.
									adapter.removeItem(newsPost);

									// Uses the same two-row threshold as onDataLoadComplete: a
									// drop from 3 to 2 items switches to the empty view. The
									// isShown check skips this when the empty view is already
									// visible.
									if(adapter.getItemCount() - 2 <= 0 && !emptyView.isShown()) {
										swipeRefresh.setVisibility(View.GONE);
										emptyView.setVisibility(View.VISIBLE);

										if(adapter != null) {
											List<MemberDTO> friendList = adapter.getHeaderItems();
											setRecommendUI(friendList);
										}
									}
								}
								// The host hears code 7 with the reported post, and a confirmation
								// dialog is shown.
								itemClickListener.onClick(post, 7);
								Intent intent = new Intent(context, AKDialogActivity.class);
								intent.putExtra("txtTitle", context.getString(R.string.reportTxt));
								intent.putExtra("txtContent", context.getString(R.string.reportCompleteContent));
								intent.putExtra("btnPositive", context.getString(R.string.btnConfirm));
								fragment.startActivity(intent);
							}
						}
					});
				}
			}
		}

		if(requestCode == REQ_ANSWER_MODIFY_POPUP) {
			// In the modify popup, result 29558 leads to the answer editor and 29814 to deletion
			// on the server.
			if(resultCode == 29558) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("뉴스피드").setAction("답변수정").build());
				Intent intent = new Intent(context, AnswerWriteActivity.class);
				intent.putExtra("post", post);
				fragment.startActivityForResult(intent, REQ_MOVE_WRITE_ANSWER);
			}

			if(resultCode == 29814) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("뉴스피드").setAction("답변삭제").build());
				Call<RetroResponse<Boolean>> request = PostManager.api(context).deleteAnswerPost(post.getId(), owner.getId());
				request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, context) {
					@Override
					public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
						Boolean result = response.body().getResult();
						if(result != null && result) {
							if(adapter != null) {
								adapter.removeItem(newsPost);

								if(adapter.getItemCount() - 2 <= 0 && !emptyView.isShown()) {
									swipeRefresh.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);

									if(adapter != null) {
										List<MemberDTO> friendList = adapter.getHeaderItems();
										setRecommendUI(friendList);
									}
								}
								// After a confirmed delete, the item is removed and the host is
								// told with code 6.
								itemClickListener.onClick(post, 6);
							}
						}
					}
				});
			}
		}

		if(requestCode == REQ_MOVE_WRITE_ANSWER) {
			// A saved answer reloads the whole list rather than patching one item, and the host is
			// told with code 4.
			if(resultCode == AnswerWriteActivity.RESULT_ANSWER_POST_WRITE_OK) {
				post = (PostDTO) data.getSerializableExtra("data");
				if(adapter != null) {
					adapter.refresh();
				}
				itemClickListener.onClick(null, 4);
			}

			else if(resultCode == AnswerWriteActivity.RESULT_REMOVE_ANSWER) {
				// An answer removed from the editor is dropped from the list, with the same
				// empty-view check, and the host gets code 6.
				post = (PostDTO) data.getSerializableExtra("data");
				if(adapter != null) {
					adapter.removeItem(newsPost);

					if(adapter.getItemCount() - 2 <= 0 && !emptyView.isShown()) {
						swipeRefresh.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);

						if(adapter != null) {
							List<MemberDTO> friendList = adapter.getHeaderItems();
							setRecommendUI(friendList);
						}
					}
					itemClickListener.onClick(post, 6);
				}
			}
		}

		if(requestCode == REQ_MOVE_POST_DETAIL) {
			if(resultCode == AskDetailActivity.RESULT_REMOVE_ANSWER) {
				post = (PostDTO) data.getSerializableExtra("post");
				// The post returned by the detail screen decides whether the host is told: code 6
				// goes out only when the current user wrote the answer.
				MemberDTO postRegistrant = post.getAnswerRegistrant();
				if(adapter != null) {
					adapter.removeItem(newsPost);

					if(adapter.getItemCount() - 2 <= 0 && !emptyView.isShown()) {
						swipeRefresh.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);

						if(adapter != null) {
							List<MemberDTO> friendList = adapter.getHeaderItems();
							setRecommendUI(friendList);
						}
					}

					if(AKApplication.isCurrentUser(postRegistrant.getId())) {
						itemClickListener.onClick(post, 6);
					}
				}
			}
			else if(resultCode == 10) {
				// Result 10 returns an updated post, which replaces the item in place.
				post = (PostDTO) data.getSerializableExtra("post");
				if(adapter != null) {
					newsPost.setPost(post);
					adapter.replaceItem(newsPost);
				}

				if(AKApplication.isCurrentUser(post.getAnswerRegistrant().getId())) {
					itemClickListener.onClick(newsPost, 2);
				}
			}
		}

		if(requestCode == REQ_MOVE_SNEACK_POPUP) {
			// Using a sneak peek costs 2 points. At point 1 the shortage popup opens. At point 5
			// the post is marked as peeked, the cached member is stored with 3, and the detail
			// opens.
			if(resultCode == 29814) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("팝업 > 엿보기팝업").setAction("사용하기").build());
				MemberDTO currentOwner = AKApplication.getCurrentMember();
				if(currentOwner != null) {
					if(currentOwner.getPoint() < 2) {
						Intent intent = new Intent(context, AKDialogActivity.class);
						intent.putExtra("txtTitle", context.getString(R.string.lackMacaronPopuptitle));
						intent.putExtra("txtContent", context.getString(R.string.lackMacaronPopupContent));
						intent.putExtra("btnPositive", context.getString(R.string.btnStore));
						intent.putExtra("btnNegative", context.getString(R.string.btnCancel));
						fragment.startActivityForResult(intent, REQ_MACARON_LACK_POPUP);
					}
					else {
						post.setCheckSneakPeek(true);
						if (adapter != null) {
							newsPost.setPost(post);
							adapter.replaceItem(newsPost);
						}

						currentOwner.setPoint(currentOwner.getPoint() - 2);
						AKApplication.setCurrentMember(currentOwner);
						Intent intent = new Intent(context, AskDetailActivity.class);
						intent.putExtra("post", post);
						fragment.startActivityForResult(intent, REQ_MOVE_POST_DETAIL);
					}
				}
			}
			else {
				// Any other result from the sneak popup is recorded as a cancel.
				tracker.send(new HitBuilders.EventBuilder().setCategory("팝업 > 엿보기팝업").setAction("취소").build());
			}
		}

		// Only the store button (29814) of the shortage popup opens the store.
		if(requestCode == REQ_MACARON_LACK_POPUP && resultCode == 29814) {
			Intent intent = new Intent(context, MacaronChargeActivity.class);
			fragment.startActivityForResult(intent, REQ_MOVE_STORE);
		}

		if(requestCode == REQ_MOVE_STORE) {
			// Re-reads the member after the store closes, so later id checks and requests use what
			// the application now holds.
			owner = AKApplication.getCurrentMember();
		}

		if(requestCode == REQ_MOVE_PROFILE) {
			// Result 11 with a follow change reloads everything and tells the host with code 50.
			// Otherwise each returned post is synced one by one.
			if(resultCode == 11) {
				if(data != null) {
					MainSyncModel sync = (MainSyncModel) data.getSerializableExtra("sync");
					if(sync != null) {
						if(sync.isFollow() != null) {
							if(adapter != null) {
								adapter.refresh();
							}
							itemClickListener.onClick(null, 50);
						}
						else {
							if (CollectionUtil.notEmpty(sync.getPosts()) && adapter != null) {
								// When the list already shows no posts there is nothing to patch,
								// so it reloads instead.
								if(adapter.getItemCount() - 2 > 0) {
									// The loop's post and newsPost are locals that shadow the
									// fields, so the tapped item stays unchanged.
									for (PostDTO post : sync.getPosts()) {
										// A reported post is removed. Any other post goes to
										// resultAsyncItem to update its row.
										if(post.isReport() != null && post.isReport()) {
											NewsPostDTO newsPost = adapter.getNewsPost(post);
											if(newsPost != null) {
												adapter.removeItem(newsPost);

												if(adapter.getItemCount() - 2 <= 0) {
													if(!emptyView.isShown()) {
														swipeRefresh.setVisibility(View.GONE);
														emptyView.setVisibility(View.VISIBLE);

														if(adapter != null) {
															List<MemberDTO> friendList = adapter.getHeaderItems();
															setRecommendUI(friendList);
														}
													}
													// Once the list empties, the loop stops, and any
													// remaining synced posts are not applied.
													break;
												}
											}
										}
										else {
											adapter.resultAsyncItem(post);
										}
									}
								}
								else {
									adapter.refresh();
								}
							}
						}
					}
				}
			}
		}

		if(requestCode == REQ_MOVE_FACEBOOK_FRIEND) {
			if(resultCode == 11) {
				if(data != null) {
					MainSyncModel sync = (MainSyncModel) data.getSerializableExtra("sync");
					if(sync != null) {
						// Only follow changes matter here. Post syncs from this screen are not
						// applied.
						if(sync.isFollow() != null) {
							if(adapter != null) {
								adapter.refresh();
							}
							itemClickListener.onClick(null, 50);
						}
					}
				}
			}
		}
	}

	/**
	 * A null member is ignored. Your own id goes to the host as code 12 with the current post. Any
	 * other member is fetched and their profile opened.
	 */
	private void moveRecommendProfile(final MemberDTO friend) {
		if(friend != null) {
			if(friend.getId().longValue() == owner.getId().longValue()) {
				itemClickListener.onClick(post, 12);
			}
			else {
				tracker.send(new HitBuilders.EventBuilder().setCategory("뉴스피드 > 추천친구").setAction("상대방프로필 이동").build());
				Call<RetroResponse<MemberDTO>> request = MemberManager.api(context).getMember(friend.getId(), owner.getId());
				request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, context, true) {
					@Override
					public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
						MemberDTO result = response.body().getResult();
						Intent intent = new Intent(context, UserProfileActivity.class);
						intent.putExtra("member", result);
						fragment.startActivityForResult(intent, REQ_MOVE_PROFILE);
					}

					@Override
					public void onAKFailure(AKException exception) {
						if(exception != null) AKToast.show(exception.getMessage());
					}
				});
			}
		}
	}

	/**
	 * Forwards resume to the adapter and to each advertisement row attached to the RecyclerView.
	 * Rows scrolled off screen are not visited.
	 */
	public void onResume() {
		if(adapter != null) {
			adapter.onResume();
		}

		if(recycler != null) {
			for(int i = 0; i < recycler.getChildCount(); i++) {
				View child = recycler.getChildAt(i);
				// Each attached child's view holder is cast to BaseRecyclerRowView before it is
				// checked for the advertisement type.
				BaseRecyclerRowView rowView = (BaseRecyclerRowView) recycler.getChildViewHolder(child);
				if(rowView != null) {
					if(rowView instanceof AdvertiseIntegrationView) {
						((AdvertiseIntegrationView) rowView).onResume();
					}
				}
			}
		}
	}

	/**
	 * Same walk as onResume, forwarding pause.
	 */
	public void onPause() {
		if(adapter != null) {
			adapter.onPause();
		}

		if(recycler != null) {
			for(int i = 0; i < recycler.getChildCount(); i++) {
				View child = recycler.getChildAt(i);
				BaseRecyclerRowView rowView = (BaseRecyclerRowView) recycler.getChildViewHolder(child);
				if(rowView != null) {
					if(rowView instanceof AdvertiseIntegrationView) {
						((AdvertiseIntegrationView) rowView).onPause();
					}
				}
			}
		}
	}

	/**
	 * The scroll state is saved before the adapter and rows are torn down, so setWidget can
	 * restore it if this view is rebuilt with the same adapter.
	 */
	public void onDestroy() {
		if (recycler != null && recycler.getLayoutManager() != null) {
			recyclerViewState = recycler.getLayoutManager().onSaveInstanceState();
		}

		if(adapter != null) {
			adapter.onDestroy();
		}

		if(recycler != null) {
			for(int i = 0; i < recycler.getChildCount(); i++) {
				View child = recycler.getChildAt(i);
				BaseRecyclerRowView rowView = (BaseRecyclerRowView) recycler.getChildViewHolder(child);
				if(rowView != null) {
					if(rowView instanceof AdvertiseIntegrationView) {
						((AdvertiseIntegrationView) rowView).onDestroy();
					}
				}
			}
		}
	}


	/**
	 * Scrolls smoothly to the first row. Does nothing before setWidget has bound the list.
	 */
	public void scrollTop() {
		if(this.recycler != null) {
			this.recycler.smoothScrollToPosition(0);
		}
	}

	/**
	 * Reloads without turning on the swipe spinner, unlike loadData and pull-to-refresh.
	 */
	public void onRefresh() {
		if(adapter != null) {
			adapter.refresh();
		}
	}

	/**
	 * Lets another screen push an updated item into the adapter. Does nothing until setWidget has
	 * created the adapter.
	 */
	public void asyncPost(NewsPostDTO newsPost) {
		if(adapter != null) {
			adapter.replaceAsyncItem(newsPost);
		}
	}
}
