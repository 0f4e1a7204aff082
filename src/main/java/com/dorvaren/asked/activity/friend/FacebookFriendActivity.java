/*
 * Lists the signed-in member's Facebook friends, lets them follow one friend or all of them, and
 * leads on to a profile popup, a full profile, question writing and sharing. setWidget binds the
 * views and starts Facebook SDK initialization. Its callback either reuses a stored token or runs
 * a Facebook login, and then setAdapter builds FbFriendAdapter, which reports clicks to onClick
 * and load completion to onDataLoadComplete. Popup and dialog results return through
 * onActivityResult, where each request code starts the next network call or screen. The fields
 * friend (last member acted on), owner (current member) and model (sync data) are shared across
 * these callbacks, and model is handed to the caller through setResult in notifyFriendChanged.
 */
package com.dorvaren.asked.activity.friend;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.ask.AskWriteActivity;
import com.dorvaren.asked.activity.friend.adapter.FbFriendAdapter;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.FriendPopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MainSyncModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.FriendManager;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.view.custom.AKNavigationView;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Passed to the adapter as both its item click listener and its data load listener, so row clicks
 * and load completion both come back into this activity.
 */
public class FacebookFriendActivity extends AKBaseActivity implements ItemClickListener, OnDataLoadListener {

    /**
     * Request code for the unfollow confirmation dialog; the removal request is sent only when
     * that dialog returns 29814.
     */
    private static final int REQ_FOLLOW_CANCEL = 39030;

    /**
     * Request code for UserProfileActivity; a result of 11 with data carries an updated member and
     * sync model.
     */
    private static final int REQ_MOVE_PROFILE = 5734;

    /**
     * Request code for the macaron charge screen; whatever it returns, owner is reloaded from
     * AKApplication.
     */
    private final int REQ_MOVE_STORE = 25460;

    /**
     * Request code for the macaron amount dialog shown before writing a question to a paid member.
     */
    private final int REQ_ASK_WRITE_SETTING = 26472;

    /**
     * Facebook token handed to the adapter; it is either the stored auth token or one taken from a
     * fresh login.
     */
    private String accessToken;

    private AKNavigationView navigation;
    private TextView friendCount;
    private MaterialRippleLayout allFollowerBtn;
    private RecyclerView recycler;
    private View emptyView;

    /**
     * Stays null until the Facebook token is known, which is why the click and result handlers
     * check it before use.
     */
    private FbFriendAdapter adapter;

    /**
     * Sync data returned to the calling screen; created lazily on the first follow change, or
     * replaced by the one the profile screen returns.
     */
    private MainSyncModel model;

    private final int REQ_MOVE_ASK_WRITE = 12821;

    private final int REQ_PROFILE_POPUP = 26196;

    /**
     * Must receive onActivityResult calls, otherwise the login result never reaches the
     * FacebookCallback registered in getFacebookToken.
     */
    private CallbackManager callbackManager;

    /**
     * Blocks a second member fetch while one is pending, so repeated taps on a row open only one
     * popup.
     */
    private boolean isMemberClick = false;

    /**
     * friend is the member last clicked or last returned by the profile screen; the later result
     * handlers read it, so they rely on an earlier click having set it. owner is the acting member
     * whose id goes with every request.
     */
    private MemberDTO friend, owner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        // Records a screen view under the screen's analytics label and a first-time experience
        // event.
        tracker.setScreenName("페이스북 친구");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        IgawAdbrix.firstTimeExperience("페이스북 친구");
    }

    /**
     * No intent extras are read; the friend list comes entirely from Facebook and the adapter.
     */
    @Override
    protected void setData(Intent intent) {

    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.facebook_friend_activity);

        navigation = setView(navigation,R.id.navigation);
        friendCount = setView(friendCount, R.id.friendCount);
        allFollowerBtn = setView(allFollowerBtn,R.id.allFollowerBtn);
        recycler = setView(recycler, R.id.recycler);
        emptyView = setView(emptyView, R.id.emptyView);

        // The count shows zero until onDataLoadComplete replaces it with the loaded item count.
        friendCount.setText(getString(R.string.facebookFriendCountTxt, "0"));
        // Captured once here and used as the acting member id in every friend and member request.
        owner = AKApplication.getCurrentMember();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);

        // Initialization completes asynchronously, and everything that loads the list starts from
        // initializeCallback.
        FacebookSdk.sdkInitialize(getApplicationContext(), initializeCallback);
        ViewCompat.setBackgroundTintMode(allFollowerBtn, PorterDuff.Mode.MULTIPLY);
        // Tints the follow-all button with the app's follow color, stored as hex digits without
        // the leading '#', which is added here before parsing.
        ViewCompat.setBackgroundTintList(allFollowerBtn, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFollowColor(this))));

        setEvent();
    }
    /**
     * Posts its work to the UI thread because setAdapter attaches the adapter to the RecyclerView.
     */
    FacebookSdk.InitializeCallback initializeCallback = new FacebookSdk.InitializeCallback() {
        @Override
        public void onInitialized() {
            UIHandler.postUiThread(new Runnable() {
                @Override
                public void run() {
                    // A stored token skips the login step; otherwise Facebook login is started.
                    if (AKApplication.hasAuthToken()) {
                        accessToken = AKApplication.getAuthToken();
                        setAdapter();
                    } else {
                        getFacebookToken();
                    }
                }
            });
        }
    };
    private void getFacebookToken() {

        // Login is started before the callback is registered; the result arrives later through
        // callbackManager in onActivityResult, by which time the callback is in place.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                                                        @Override
                                                        public void onSuccess(LoginResult loginResult) {
                                                            // The token is kept for the adapter and saved with
                                                            // its expiry, so a later visit takes the
                                                            // hasAuthToken path instead of logging in again.
                                                            accessToken = loginResult.getAccessToken().getToken();
                                                            AKApplication.saveAuthToken(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getExpires());
                                                            UIHandler.postUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    setAdapter();
                                                                }
                                                            });
                                                        }

                                                        // On cancel no adapter is created, so the list never
                                                        // loads and the follow-all button does nothing.
                                                        @Override
                                                        public void onCancel() {

                                                        }

                                                        // On error the screen stays in the same unloaded
                                                        // state as on cancel.
                                                        @Override
                                                        public void onError(FacebookException e) {

                                                        }
                                                    }
        );
    }


    private void setEvent() {

        allFollowerBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Clicks before the list exists are ignored.
                if ( adapter != null ) {
                    tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("페이스북 친구")
                                    .setAction("전체 팔로우")
                                    .build()
                    );
                    IgawAdbrix.firstTimeExperience("페이스북 친구(전체 팔로우)");
                    // An empty friend id list sends no request at all.
                    if (CollectionUtil.notEmpty(adapter.getFriendIds())) {
                        // All friend ids are serialized into one string and sent with the owner id
                        // as a single request.
                        String friendIds = StringUtil.serializeFollower(adapter.getFriendIds());
                        Call<RetroResponse<Boolean>> request = FriendManager
                                .api(FacebookFriendActivity.this)
                                .allRegister(friendIds, owner.getId());
                        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, FacebookFriendActivity.this, true) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                                // Only an explicit true result counts; null or false leaves rows,
                                // button and result untouched.
                                Boolean result = response.body().getResult();
                                if ( result != null && result ) {
                                    // Rows are updated locally by marking each friend followed and
                                    // replacing it in the adapter, instead of reloading the list.
                                    List<MemberDTO> friends = adapter.getFriends();
                                    for ( MemberDTO friend : friends ) {
                                        friend.setMyFriends(true);
                                        adapter.replaceItem(friend);
                                    }

                                    // Once everyone is followed the button has no further use, so
                                    // it is hidden.
                                    if(allFollowerBtn.isShown()){
                                        allFollowerBtn.setVisibility(View.GONE);
                                    }
                                    if (model == null)
                                        model = new MainSyncModel();

                                    model.setFollow(true);

                                    // Puts the sync model into this activity's result, so the
                                    // calling screen learns that follows changed.
                                    notifyFriendChanged(11);
                                }
                            }

                            @Override
                            public void onAKFailure(AKException e) {
                                // A null exception produces no toast.
                                if ( e != null )
                                    AKToast.show(e.getMessage());
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * The first call builds the adapter with the token, owner id and this activity as both
     * listeners; later calls refresh the existing adapter. Either way the adapter is attached to
     * the RecyclerView again.
     */
    private void setAdapter() {
        if ( adapter == null ) {
            adapter = new FbFriendAdapter(this, accessToken, owner.getId(), this, this);

            adapter.refresh();

            recycler.setAdapter(adapter);
        } else {
            adapter.refresh();

            recycler.setAdapter(adapter);
        }


    }

    /**
     * Nothing is shown while loading starts.
     */
    @Override
    public void onDataLoadStart() {

    }

    /**
     * Updates the header from the adapter: with 5 items, not all followed, the count reads 5, the
     * empty view hides and the follow-all button shows; with 0 items the empty view shows and the
     * button hides, and the count keeps its previous text.
     */
    @Override
    public void onDataLoadComplete() {
        if ( adapter != null ) {
            if ( adapter.getItemCount() > 0 ) {
                friendCount.setText(getString(R.string.facebookFriendCountTxt, String.valueOf(adapter.getItemCount())));
                emptyView.setVisibility(View.GONE);
                if ( !adapter.isAllFollow() )
                    allFollowerBtn.setVisibility(View.VISIBLE);
                else
                    allFollowerBtn.setVisibility(View.GONE);
            }

            if ( adapter.getItemCount() <= 0 ) {
                if ( !emptyView.isShown() )
                    emptyView.setVisibility(View.VISIBLE);

                allFollowerBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A MemberDTO argument becomes the current friend; any other object leaves the previous friend
     * in place. Action 12 fetches the member and opens a popup; action 9 either asks to unfollow
     * or follows at once.
     */
    @Override
    public void onClick(CoreModel object, int action) {

        if ( object != null ) {
            if ( object instanceof MemberDTO ) {
                friend = (MemberDTO) object;
            }
        }

        switch ( action ) {
            case 12 :

                // The flag is set before the request and cleared in onLoadComplete, so further
                // taps are ignored until that callback runs.
                if ( !isMemberClick ) {
                    isMemberClick = true;

                    Call<RetroResponse<MemberDTO>> memberRequest = MemberManager.api(this).getMember(friend.getId(), owner.getId());

                    memberRequest.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(memberRequest, this, false) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                            // The fresh server copy replaces both friend and its row before the
                            // popup opens with it.
                            friend = response.body().getResult();
                            if (adapter != null)
                                adapter.replaceItem(friend);

                            Intent intent = new Intent(FacebookFriendActivity.this, FriendPopupActivity.class);
                            intent.putExtra("member", friend);
                            // The popup's answer is handled under REQ_PROFILE_POPUP in
                            // onActivityResult.
                            startActivityForResult(intent, REQ_PROFILE_POPUP);
                        }

                        @Override
                        public void onAKFailure(AKException e) {
                            if (e != null) {
                                AKToast.show(e.getMessage());
                            }
                        }

                        @Override
                        public void onLoadComplete() {
                            super.onLoadComplete();

                            isMemberClick = false;
                        }
                    });
                }

                break;
            case 9 :
                if ( friend != null ) {
                    if (friend.isMyFriends() ) {
                        // Already following: a confirmation dialog naming the friend's sign-in id
                        // and name is shown, and the removal itself waits for that dialog's
                        // result.
                        Intent followCancelIntent = new Intent(this, AKDialogActivity.class);
                        followCancelIntent.putExtra("txtContent", getString(R.string.followCancelTxt, friend.getSigninId(), friend.getName()));
                        followCancelIntent.putExtra("btnPositive", getString(R.string.btnConfirm));
                        followCancelIntent.putExtra("btnNegative", getString(R.string.btnCancel));
                        startActivityForResult(followCancelIntent, REQ_FOLLOW_CANCEL);
                    } else {
                        tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("페이스북 친구")
                                        .setAction("팔로우")
                                        .build()
                        );
                        IgawAdbrix.firstTimeExperience("페이스북 친구", "팔로우");
                        // The local copy keeps the callback tied to the member clicked now, even
                        // if this.friend is replaced by another click before the response arrives.
                        final MemberDTO friend = this.friend;
                        Call<RetroResponse<Boolean>> request = FriendManager
                                .api(this)
                                .registerFriend(friend.getId(), owner.getId());

                        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                                Boolean result = response.body().getResult();
                                if ( result ) {
                                    // On success the member is marked followed, its row replaced,
                                    // and the sync model set into the result.
                                    friend.setMyFriends(true);

                                    if (adapter != null) {
                                        adapter.replaceItem(friend);
                                    }
                                    if(model == null)
                                        model = new MainSyncModel();
                                    model.setFollow(true);
                                    notifyFriendChanged(11);
                                }
                            }

                            @Override
                            public void onAKFailure(AKException e) {
                                if ( e != null )
                                AKToast.show(e.getMessage());
                            }
                        });
                    }
                }

                break;

        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View view) {

    }

    /**
     * Every result first goes to callbackManager for Facebook login; then each block below checks
     * its own request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQ_MOVE_PROFILE && resultCode == 11 && data != null){
            // no follow made here yet when model is still null
            Boolean isFollow = model != null && model.isFollow();
            // The profile screen returns its current member and sync data under the same extra
            // names this activity uses.
            friend = (MemberDTO) data.getSerializableExtra("member");
            model = (MainSyncModel) data.getSerializableExtra("sync");

            model.setFollow(isFollow);
            if ( adapter != null ) {
                adapter.replaceItem(friend);
                // After the row is replaced, the follow-all button is shown again only if some
                // friend is still unfollowed.
                if(adapter.isAllFollow()){
                    allFollowerBtn.setVisibility(View.GONE);
                }else{
                    allFollowerBtn.setVisibility(View.VISIBLE);
                }
            }

            notifyFriendChanged(11);
        }

        // The popup returns one of three actions here: view profile, 29814 to write a question, or
        // 29558 to share.
        if ( requestCode == REQ_PROFILE_POPUP ) {
            if ( resultCode == FriendPopupActivity.POPUP_RESULT_VIEW_PROFILE ) {
                tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("페이스북 친구")
                                .setAction("상대방프로필 이동")
                                .build()
                );
                // The member is fetched again so the profile screen opens with server data rather
                // than the row's copy.
                Call<RetroResponse<MemberDTO>> request = MemberManager.api(this).getMember(friend.getId(), owner.getId());

                request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, this, true) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                        MemberDTO result = response.body().getResult();
                        Intent intent = new Intent(FacebookFriendActivity.this, UserProfileActivity.class);
                        intent.putExtra("member", result);
                        startActivityForResult(intent, REQ_MOVE_PROFILE);
                    }

                    @Override
                    public void onAKFailure(AKException e) {
                        if ( e != null )
                            AKToast.show(e.getMessage());
                    }
                });
            }

            if ( resultCode == 29814 ) {
                // Paid members get an amount dialog whose default is their minimum point value but
                // never below 2: minPoint 5 gives 5, minPoint 1 gives 2. Others go straight to
                // writing with 0.
                if ( friend.isPaidType() != null && friend.isPaidType() ) {
                    Intent intent = new Intent(this, AKDialogActivity.class);
                    intent.putExtra("txtTitle", getString(R.string.askUserMacaronPopupTitle));
                    Long minMacaron = 2L;
                    if (friend.getMinPoint() > minMacaron) {
                        minMacaron = friend.getMinPoint();
                    }
                    intent.putExtra("txtContent", getString(R.string.minMacaronCount, friend.getName(), String.valueOf(minMacaron)));
                    intent.putExtra("defaultCount", minMacaron);
                    intent.putExtra("popupStyles", true);
                    intent.putExtra("btnNegative", getString(R.string.btnCancel));
                    intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                    intent.putExtra("data", friend);

                    startActivityForResult(intent, REQ_ASK_WRITE_SETTING);
                } else {

                    moveWrite(0l);
                }
            }

            if ( resultCode == 29558 ) {
                // 공유하기
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                // Shares plain text whose subject uses the friend's name and whose body uses their
                // sign-in id, through a system chooser.
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareDescriptionTxt, friend.getName()));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareUrlTxt, friend.getSigninId()));

                // 다른 액티비티
                Intent chooser = Intent.createChooser(shareIntent, getString(R.string.sharedPopupTitle));
                startActivity(chooser);
            }
        }

        // The amount dialog returns the chosen count under "data" (0 if absent) and an isStore
        // flag; isStore opens the charge screen instead of writing.
        if ( requestCode == REQ_ASK_WRITE_SETTING && resultCode == 29814 && data != null ) {

            Long useCount = data.getLongExtra("data", 0l);
            boolean isStore = data.getBooleanExtra("isStore", false);

            if (isStore) {
                Intent intent = new Intent(this, MacaronChargeActivity.class);
                startActivityForResult(intent, REQ_MOVE_STORE);
            }
            else
                moveWrite(useCount);
        }

        if ( requestCode == REQ_MOVE_STORE ) {
            // Reloads the current member after the charge screen, whatever it returned.
            owner = AKApplication.getCurrentMember();
        }

        // After a completed write, the toast wording depends on isOpen; with no data the non-open
        // message is used.
        if ( requestCode == REQ_MOVE_ASK_WRITE && resultCode == AskWriteActivity.REQ_WRITE_COMPLETE ) {
            boolean isOpen = false;
            if ( data != null ) {
                isOpen = data.getBooleanExtra("isOpen", false);
            }

            if ( isOpen ) {
                AKToast.show(getString(R.string.askOneCompleteOpenToastMsg, friend.getName()));
            } else
                AKToast.show(getString(R.string.askOneCompleteToastMsg, friend.getName()));
        }

        if ( requestCode == REQ_FOLLOW_CANCEL && resultCode == 29814 ) {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("페이스북 친구")
                            .setAction("팔로우 취소")
                            .build()
            );
            // Local copy so the response updates the member whose removal was confirmed.
            final MemberDTO friend = this.friend;
            Call<RetroResponse<Boolean>> request = FriendManager
                    .api(this)
                    .removeFriend(friend.getId(), owner.getId());

            request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                @Override
                public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                    Boolean result = response.body().getResult();
                    // On success the member is unmarked and its row replaced, and the follow-all
                    // button is shown again.
                    if ( result) {
                        friend.setMyFriends(false);
                        if (adapter != null) {
                            adapter.replaceItem(friend);
                            if(!allFollowerBtn.isShown())
                                allFollowerBtn.setVisibility(View.VISIBLE);
                        }
                        if (model == null)
                            model = new MainSyncModel();
                        // The sync model's follow flag is set and put into the result the same way
                        // as after a follow.
                        model.setFollow(true);
                        notifyFriendChanged(11);
                    }
                }
            });
        }
    }

    /**
     * Builds a post holding only the owner as asker and the friend as answerer, by id, and passes
     * the full friend separately. useMacaron is added only when above 0, so the free path with 0
     * adds no extra.
     */
    public void moveWrite(Long useMacaron) {
        PostDTO post = new PostDTO();

        MemberDTO askMember = new MemberDTO(owner.getId());

        MemberDTO answerMember = new MemberDTO(friend.getId());

        post.setRegistrant(askMember);
        post.setAnswerRegistrant(answerMember);

        Intent intent = new Intent(FacebookFriendActivity.this, AskWriteActivity.class);

        intent.putExtra("post", post);

        intent.putExtra("member", friend);

        if ( useMacaron > 0 )
            intent.putExtra("useMacaron", useMacaron);

        startActivityForResult(intent, REQ_MOVE_ASK_WRITE);
    }

    /**
     * Sets the given code as this activity's result, with the sync model attached when it exists;
     * each call overwrites the earlier result, so the caller receives the latest one.
     */
    private void notifyFriendChanged(int resultCode) {
        Intent intent = new Intent();

        if ( model != null )
            intent.putExtra("sync", model);

        setResult(resultCode, intent);
    }

    /**
     * Finishes directly, so the caller receives whatever notifyFriendChanged last set, or no
     * result if it never ran.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
