/*
 * Shows the users the owner follows in a pull-to-refresh RecyclerView backed by FollowAdapter.
 * When that list is empty, it shows cards linking to two friend-finding screens instead. The
 * adapter reports row clicks and load completion back here. onClick stores the clicked relation
 * and member in fields, and onActivityResult reads those fields later, because every screen is
 * opened through fragment.startActivityForResult. Following and unfollowing go through
 * FriendManager calls; on success they replace the row in the adapter and send action 45 to
 * itemClickListener. The first load is deferred: loadData and setWidget each check dataLoaded, so
 * the first refresh runs whichever of the two finds both the adapter and the flag ready.
 */
package com.dorvaren.asked.fragment.main.chlid;

import android.animation.Animator;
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
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.AskWriteActivity;
import com.dorvaren.asked.activity.friend.FacebookFriendActivity;
import com.dorvaren.asked.activity.friend.KnowFriendActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.FriendPopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.friend.FriendRelationDTO;
import com.dorvaren.asked.dto.member.MainSyncModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.fragment.main.FriendFragment;
import com.dorvaren.asked.fragment.main.chlid.adapter.FollowAdapter;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.FriendManager;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.view.AKLayoutView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements both listener interfaces so that the FollowAdapter built in setWidget can receive
 * this view as its click listener and as its load listener.
 */
public class FollowListView extends AKLayoutView implements ItemClickListener, OnDataLoadListener {

    /**
     * Request codes for the screens started through the fragment. onActivityResult tests them in
     * separate if blocks, so the codes must stay distinct, or one result would run several
     * branches.
     */
    private final int REQ_MOVE_STORE = 25461;
    private final int REQ_MOVE_FACEBOOK_FRIEND = 5702;
    private final int REQ_MOVE_KNOW_FRIEND = 39300;
    private final int REQ_MOVE_PROFILE = 25957;
    private final int REQ_PROFILE_POPUP = 26196;
    private final int REQ_ASK_WRITE_SETTING = 26471;
    private final int REQ_MOVE_ASK_WRITE = 12821;
    private final int REQ_FOLLOW_CANCEL = 39030;
    private MaterialRippleLayout moveFacebookBtn, knowFriendBtn;
    private View emptyView, facebookArea, knowFriendArea, facebookDelete, knowFriendDelete;
    private TextView facebookFindTxt, knowFindTxt;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler;
    private LinearLayoutManager linearLayoutManager;
    private FollowAdapter adapter;
    /**
     * context, fragment, owner, tracker and itemClickListener are set only by the five-argument
     * constructor. Views built through the two attribute constructors leave them null, while
     * setWidget, loadData and the click handlers all use them.
     */
    private Context context;
    private FriendFragment fragment;
    /**
     * member and friend hold the row last clicked in onClick. They stay set until the next click,
     * so the popup, write, share and unfollow results all act on that row.
     */
    private MemberDTO member;
    private MemberDTO owner;
    private Tracker tracker;
    private FriendRelationDTO friend;
    private ItemClickListener itemClickListener;
    /**
     * Scroll position saved by onDestroy and put back by setWidget when the adapter is reused.
     */
    private Parcelable recyclerViewState;
    /**
     * dataLoaded records that loadData has run at least once. isFirstLoad stops setWidget from
     * starting the first refresh more than once.
     */
    private boolean dataLoaded = false;
    private boolean isFirstLoad = true;

    /**
     * Attribute constructors only inflate the layout into this view; none of the collaborators are
     * set.
     */
    public FollowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.child_follow_list_view, this);
    }

    public FollowListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.child_follow_list_view, this);
    }

    /**
     * Constructor that supplies every collaborator the view needs at runtime, with the layout
     * inflated before any field is set.
     */
    public FollowListView(Context context, FriendFragment fragment, MemberDTO owner, ItemClickListener itemClickListener, Tracker tracker) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.child_follow_list_view, this);
        this.context = context;
        this.fragment = fragment;
        this.owner = owner;
        this.itemClickListener = itemClickListener;
        this.tracker = tracker;
    }

    /**
     * Nothing is read from an Intent for this page.
     */
    @Override
    protected void setData(Intent data) {
    }

    /**
     * Finds the child views, then builds the adapter or reattaches the kept one, then wires the
     * empty view and the pull-to-refresh listener.
     */
    @Override
    protected void setWidget() {
        swipeRefresh = setView(swipeRefresh, R.id.swipeRefresh);
        recycler = setView(recycler, R.id.recycler);
        emptyView = setView(emptyView, R.id.emptyView);
        facebookArea = setView(facebookArea, R.id.ffArea);
        facebookDelete = setView(facebookDelete, R.id.ffDeleteBtn);
        moveFacebookBtn = setView(moveFacebookBtn, R.id.ffBtn);
        facebookFindTxt = setView(facebookFindTxt, R.id.ffTxt);
        knowFriendArea = setView(knowFriendArea, R.id.kfArea);
        knowFriendDelete = setView(knowFriendDelete, R.id.kfDeleteBtn);
        knowFriendBtn = setView(knowFriendBtn, R.id.kfBtn);
        knowFindTxt = setView(knowFindTxt, R.id.kfTxt);
        // Uses the context field, so this needs the five-argument constructor.
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);
        // The stored follow color is a hex string without a leading '#', so one is prepended,
        // because Color.parseColor expects the '#RRGGBB' form.
        swipeRefresh.setColorSchemeColors(Color.parseColor("#" + AKApplication.getFollowColor(context)));
        // The adapter is created only once. On later calls the same adapter and its rows are
        // reattached instead of being reloaded, and the scroll position saved in onDestroy is
        // restored.
        if (adapter == null) {
            adapter = new FollowAdapter(context, owner.getId(), false, this, this);

            // Covers the case where loadData ran before the adapter existed. loadData could then
            // only set dataLoaded, so the first refresh starts here, and isFirstLoad keeps it from
            // running again.
            if (isFirstLoad && dataLoaded) {
                swipeRefresh.setRefreshing(true);
                adapter.refresh();
                isFirstLoad = false;
            }

            recycler.setAdapter(adapter);
        } else {
            recycler.setAdapter(adapter);
            if (recyclerViewState != null) {
                recycler.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            }
        }
        initEmptyView();
        setEvent();
    }

    /**
     * Sets up the two shortcut cards. It runs from setWidget and again from onDataLoadComplete
     * whenever the list is empty, so the click listeners are set again on each call.
     */
    private void initEmptyView() {
        // MULTIPLY blends the label background with the tint color, so the background takes the
        // tint while keeping its own shading.
        ViewCompat.setBackgroundTintMode(facebookFindTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(facebookFindTxt, ColorStateList.valueOf(Color.parseColor("#" + "37478e")));

        ViewCompat.setBackgroundTintMode(knowFindTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(knowFindTxt, ColorStateList.valueOf(Color.parseColor("#" + "ffc000")));
        // Card visibility comes from flags stored in AKApplication. The delete buttons clear those
        // flags, so a dismissed card stays hidden when this method runs again.
        if (! AKApplication.isFollowFFVisible()) {
            facebookArea.setVisibility(View.GONE);
        } else {
            facebookArea.setVisibility(View.VISIBLE);
        }
        if (! AKApplication.isFollowKFVisible()) {
            knowFriendArea.setVisibility(View.GONE);
        } else {
            knowFriendArea.setVisibility(View.VISIBLE);
        }
        facebookDelete.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View view) {
                // The card slides out over 1000 ms and is set to GONE only when the animation
                // ends, so the slide stays visible. The stored flag below is cleared at once,
                // without waiting for the animation.
                YoYo.with(Techniques.SlideOutLeft).duration(1000).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        facebookArea.setVisibility(View.GONE);
                    }
                }).playOn(facebookArea);
                AKApplication.setFollowFFVisible(false);
            }
        });
        moveFacebookBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(context, FacebookFriendActivity.class);
                // The result comes back through the fragment under REQ_MOVE_FACEBOOK_FRIEND and is
                // handled by the sync branch of onActivityResult.
                fragment.startActivityForResult(intent, REQ_MOVE_FACEBOOK_FRIEND);
            }
        });
        knowFriendDelete.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View view) {
                YoYo.with(Techniques.SlideOutRight).duration(1000).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        knowFriendArea.setVisibility(View.GONE);
                    }
                }).playOn(knowFriendArea);
                AKApplication.setFollowKFVisible(false);
            }
        });
        knowFriendBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(context, KnowFriendActivity.class);
                // Same flow as the other card, but returns under REQ_MOVE_KNOW_FRIEND.
                fragment.startActivityForResult(intent, REQ_MOVE_KNOW_FRIEND);
            }
        });
    }

    private void setEvent() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without an adapter no load runs, so no onDataLoadComplete would arrive to stop
                // the spinner; it is stopped here directly.
                if (adapter != null) {
                    adapter.refresh();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Sends the screen view to the tracker and IgawAdbrix, then reloads owner from AKApplication.
     * The list itself is refreshed only on the first call: later calls find dataLoaded already
     * true and only report the screen view.
     */
    @Override
    public void loadData() {
        String name = "팔로잉";
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        IgawAdbrix.firstTimeExperience(name);
        owner = AKApplication.getCurrentMember();
        // If the adapter already exists, the first refresh starts here with the spinner shown. If
        // it does not, only the flag is set, and setWidget starts the refresh once it builds the
        // adapter.
        if (adapter != null && ! dataLoaded) {
            swipeRefresh.setRefreshing(true);
            adapter.refresh();
            dataLoaded = true;
        } else if (! dataLoaded) {
            dataLoaded = true;
        }
    }

    @Override
    public void onDataLoadStart() {

    }

    @Override
    public void onDataLoadComplete() {
        // The spinner is stopped only if it is running, so a refresh started by onRefresh without
        // a spinner passes through this check unchanged.
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        // The adapter count holds two rows that are not followed users, the header and the
        // footer. Example: the count is 2, so 2 - 2 = 0 and the empty view shows. With a count
        // of 3 the list shows.
        int addCount = 2;
        // A null adapter is treated like an empty list, and the empty view is shown.
        if (adapter != null && (adapter.getItemCount() - addCount) > 0) {
            swipeRefresh.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            swipeRefresh.setVisibility(View.GONE);
            // initEmptyView runs again before the empty view appears, so the cards pick up any
            // visibility change made since the last setup.
            initEmptyView();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles actions reported by adapter rows. A null object, or an object that is not a
     * FriendRelationDTO, leaves the previous friend and member in place, so the non-row actions 40
     * and 41 do not clear the stored row.
     */
    @Override
    public void onClick(CoreModel object, int action) {
        if (object != null) {
            if (object instanceof FriendRelationDTO) {
                friend = (FriendRelationDTO) object;
            }
        }
        if (friend != null) {
            member = friend.getFriend();
        }
        switch (action) {
            // Action 9 toggles following. An already followed member gets a confirmation dialog,
            // whose confirmation is handled under REQ_FOLLOW_CANCEL. Any other member is followed
            // at once through FriendManager.
            case 9:
                if (member != null) {
                    if (member.isMyFriends()) {
                        Intent intent = new Intent(context, AKDialogActivity.class);
                        intent.putExtra("txtContent", context.getString(R.string.followCancelTxt, member.getSigninId(), member.getName()));
                        intent.putExtra("btnPositive", context.getString(R.string.btnConfirm));
                        intent.putExtra("btnNegative", context.getString(R.string.btnCancel));
                        fragment.startActivityForResult(intent, REQ_FOLLOW_CANCEL);
                    } else {
                        String name = "팔로잉";
                        String action2 = "팔로우";
                        tracker.send(new HitBuilders.EventBuilder().setCategory(name).setAction(action2).build());
                        IgawAdbrix.firstTimeExperience(name, action2);
                        // Final copies let the callback update the row that was clicked, even if
                        // another click replaces the fields before the response arrives.
                        final MemberDTO followMember = member;
                        final FriendRelationDTO followFriend = friend;
                        Call<RetroResponse<Boolean>> request2 = FriendManager.api(context).registerFriend(followMember.getId(), owner.getId());
                        request2.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request2, context) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                                // On a true result the member is marked as followed and put back
                                // into its relation. The row is then replaced in the adapter, and
                                // action 45 is sent to itemClickListener.
                                Boolean isSuccess = response.body().getResult();
                                if (isSuccess) {
                                    followMember.setMyFriends(true);
                                    followFriend.setFriend(followMember);
                                    if (adapter != null) {
                                        adapter.replaceItem(followFriend);
                                    }
                                    itemClickListener.onClick(null, 45); // 뷰페이저안에있는 친구리스트 팔로잉 카운트바뀜
                                }
                            }
                            @Override
                            public void onAKFailure(AKException exception) {
                                // Failures show the exception message as a toast; a null exception
                                // shows nothing.
                                if (exception != null) {
                                    AKToast.show(exception.getMessage());
                                }
                            }
                        });
                    }
                }
                break;
            case 12:
                // Opens the friend popup for the stored member. Its three outcomes are handled
                // under REQ_PROFILE_POPUP.
                Intent intent = new Intent(context, FriendPopupActivity.class);
                intent.putExtra("member", member);
                fragment.startActivityForResult(intent, REQ_PROFILE_POPUP);
                break;
            case 40: // 페이스북탭
                intent = new Intent(context, FacebookFriendActivity.class);
                fragment.startActivityForResult(intent, REQ_MOVE_FACEBOOK_FRIEND);
                break;
            case 41: // 나를아는친구들
                intent = new Intent(context, KnowFriendActivity.class);
                fragment.startActivityForResult(intent, REQ_MOVE_KNOW_FRIEND);
                break;
        }

    }

    @Override
    public void onClickPopup(CoreModel object, int action, View view) {
    }

    /**
     * Every block below is a separate check, not an else chain, so a single result is tested
     * against all of them in turn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PROFILE_POPUP) {
            // Fetches a fresh copy of the stored member before opening the profile, so the profile
            // screen receives the server's copy rather than the one held from the list row.
            if (resultCode == FriendPopupActivity.POPUP_RESULT_VIEW_PROFILE) {
                String name = "팔로잉";
                String action = "상대방프로필 이동";
                tracker.send(new HitBuilders.EventBuilder().setCategory(name).setAction(action).build());
                Call<RetroResponse<MemberDTO>> request = MemberManager
                        .api(context).getMember(member.getId(), owner.getId());
                request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, context, true) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                        // This local member shadows the field, so the field still holds the row's
                        // copy after the profile opens.
                        MemberDTO member = response.body().getResult();
                        Intent intent = new Intent(context, UserProfileActivity.class);
                        intent.putExtra("member", member);
                        fragment.startActivityForResult(intent, REQ_MOVE_PROFILE);
                    }

                    @Override
                    public void onAKFailure(AKException exception) {
                        if (exception != null) {
                            AKToast.show(exception.getMessage());
                        }
                    }
                });
            }
            // For a paid member, a dialog first asks how many to spend, and its answer comes back
            // under REQ_ASK_WRITE_SETTING. Any other member goes straight to the write screen with
            // a count of 0.
            if (resultCode == 29814) {
                if (member.isPaidType() != null && member.isPaidType()) {
                    Intent intent = new Intent(context, AKDialogActivity.class);
                    intent.putExtra("txtTitle", context.getString(R.string.askUserMacaronPopupTitle));
                    // The default count is the member's minimum point, but never less than 2. For
                    // example, a minimum of 5 gives 5, while a minimum of 1 stays at 2.
                    Long minMacaron = 2L;
                    if (member.getMinPoint() > minMacaron) {
                        minMacaron = member.getMinPoint();
                    }
                    intent.putExtra("txtContent", context.getString(R.string.minMacaronCount, member.getName(), String.valueOf(minMacaron)));
                    intent.putExtra("defaultCount", minMacaron);
                    intent.putExtra("popupStyles", true);
                    intent.putExtra("btnNegative", context.getString(R.string.btnCancel));
                    intent.putExtra("btnPositive", context.getString(R.string.btnConfirm));
                    intent.putExtra("data", member);
                    fragment.startActivityForResult(intent, REQ_ASK_WRITE_SETTING);
                } else {
                    moveWrite(0L);
                }
            }
            // Shares the member through the system chooser. The subject and text are built from
            // string resources with the member's name and sign-in id, and startActivity is used
            // because no result is read.
            if (resultCode == 29558) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.shareDescriptionTxt, member.getName()));
                intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.shareUrlTxt, member.getSigninId()));
                Intent chooserIntent = Intent.createChooser(intent, context.getString(R.string.sharedPopupTitle));
                fragment.startActivity(chooserIntent);
            }
        }
        // Data is required because the count and the store choice come from its extras. A missing
        // count defaults to 0, and moveWrite then leaves out the useMacaron extra.
        if (requestCode == REQ_ASK_WRITE_SETTING && resultCode == 29814 &&
                data != null) {
            Long useCount = data.getLongExtra("data", 0L);
            boolean isStore = data.getBooleanExtra("isStore", false);
            if (isStore) {
                Intent intent = new Intent(context, MacaronChargeActivity.class);
                fragment.startActivityForResult(intent, REQ_MOVE_STORE);
            } else {
                moveWrite(useCount);
            }
        }
        if (requestCode == REQ_MOVE_STORE) {
            // After the charge screen, owner is reloaded from AKApplication so later requests use
            // the current member.
            owner = AKApplication.getCurrentMember();
        }
        if (requestCode == REQ_MOVE_ASK_WRITE && resultCode == AskWriteActivity.REQ_WRITE_COMPLETE) {
            // isOpen defaults to false when data is missing, which picks the second toast message.
            boolean isOpen = false;
            if (data != null) {
                isOpen = data.getBooleanExtra("isOpen", false);
            }
            if (isOpen) {
                AKToast.show(context.getString(R.string.askOneCompleteOpenToastMsg, member.getName()));
            } else {
                AKToast.show(context.getString(R.string.askOneCompleteToastMsg, member.getName()));
            }
        }
        // Confirmed unfollow. It mirrors the follow call in onClick: final copies of the stored
        // row, and on a true result the row is marked as not followed, replaced in the adapter,
        // and action 45 is sent to itemClickListener.
        if (requestCode == REQ_FOLLOW_CANCEL && resultCode == 29814) {
            String name = "팔로잉";
            String action2 = "팔로우 취소";
            tracker.send(new HitBuilders.EventBuilder().setCategory(name).setAction(action2).build());
            final MemberDTO member = this.member;
            final FriendRelationDTO friend = this.friend;
            Call<RetroResponse<Boolean>> request = FriendManager.api(context).removeFriend(member.getId(), owner.getId());
            request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, context) {
                @Override
                public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                    Boolean isSuccess = response.body().getResult();
                    if (isSuccess) {
                        member.setMyFriends(false);
                        friend.setFriend(member);
                        if (adapter != null) {
                            adapter.replaceItem(friend);
                        }
                        itemClickListener.onClick(null, 45); // 뷰페이저안에있는 친구리스트 팔로잉 카운트바뀜
                    }
                }
            });
        }
        // These three screens return result 11 with a MainSyncModel. A follow change reloads the
        // list and sends action 45, while a change to posts alone sends action 45 without
        // reloading.
        if (requestCode == REQ_MOVE_PROFILE || requestCode == REQ_MOVE_FACEBOOK_FRIEND || requestCode == REQ_MOVE_KNOW_FRIEND) {
            if (resultCode == 11 && data != null) {
                MainSyncModel sync = (MainSyncModel) data.getSerializableExtra("sync");
                if (sync != null) {
                    if (sync.isFollow() != null) {
                        if (adapter != null) {
                            adapter.refresh();
                        }
                        itemClickListener.onClick(null, 45);
                    } else if (CollectionUtil.notEmpty(sync.getPosts())) {
                        itemClickListener.onClick(null, 45);
                    }
                }
            }
        }
    }

    /**
     * Opens the write screen for the stored member. The post carries only ids, with owner as
     * registrant and member as answer registrant, and useMacaron is added only when it is above 0,
     * so a call with 0 sends no count.
     */
    public void moveWrite(Long useMacaron) {
        PostDTO post = new PostDTO();
        MemberDTO registrant = new MemberDTO(owner.getId());
        MemberDTO answerRegistrant = new MemberDTO(member.getId());
        post.setRegistrant(registrant);
        post.setAnswerRegistrant(answerRegistrant);
        Intent intent = new Intent(context, AskWriteActivity.class);
        intent.putExtra("post", post);
        intent.putExtra("member", member);
        if (useMacaron > 0) {
            intent.putExtra("useMacaron", useMacaron);
        }
        fragment.startActivityForResult(intent, REQ_MOVE_ASK_WRITE);
    }

    /**
     * Saves the scroll position only. The adapter is kept, so the next setWidget call can reattach
     * it and restore this position.
     */
    @Override
    public void onDestroy() {
        if (recycler != null) {
            if (recycler.getLayoutManager() != null) {
                recyclerViewState = recycler.getLayoutManager().onSaveInstanceState();
            }
        }
    }

    @Override
    public void scrollTop() {
        if (recycler != null) {
            // Animates to the first row rather than jumping to it.
            recycler.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads without showing the spinner. Completion still arrives through
        // onDataLoadComplete, which then switches between the list and the empty view.
        if (adapter != null) {
            adapter.refresh();
        }
    }
}
