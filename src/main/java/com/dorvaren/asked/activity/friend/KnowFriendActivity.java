/*
 * Shows a list of suggested members loaded by KnowFriendAdapter and lets the current member follow
 * or unfollow them, open their profile popup, ask them a question or share them. Item taps arrive
 * in onClick, which stores the tapped member in the friend field. Every later step, including each
 * onActivityResult branch, acts on that stored member and on owner, which is read from
 * AKApplication. Screens are chained through startActivityForResult with the REQ_ constants, so
 * the profile popup can lead to the full profile, the macaron setting dialog, the store or the
 * write screen. Follow changes update the adapter row and a MainSyncModel, which
 * notifyFriendChanged puts into this activity's result for the caller.
 */
package com.dorvaren.asked.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.ask.AskWriteActivity;
import com.dorvaren.asked.activity.friend.adapter.KnowFriendAdapter;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.FriendPopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.AKToast;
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

import retrofit2.Call;
import retrofit2.Response;

//알 수 있는 친구
public class KnowFriendActivity extends AKBaseActivity implements ItemClickListener, OnDataLoadListener {

    /**
     * Request codes for startActivityForResult. onActivityResult tells returning screens apart
     * only by these values, so each must stay distinct from the others.
     */
    private static final int REQ_FOLLOW_CANCEL = 39030;
    private static final int REQ_MOVE_ASK_WRITE = 12821;
    private static final int REQ_PROFILE_POPUP = 26196;
    private static final int REQ_ASK_WRITE_SETTING = 26472;
    private static final int REQ_MOVE_STORE = 25460;
    private static final int REQ_MOVE_PROFILE = 5734;

    private AKNavigationView navigation;
    private TextView friendCount;
    private RecyclerView recycler;
    private View emptyView;

    /**
     * owner is the signed-in member, taken from AKApplication in setWidget and again after the
     * store returns. friend is the member last tapped in the list and the target of every later
     * request and screen.
     */
    private MemberDTO owner, friend;
    private KnowFriendAdapter adapter;

    /**
     * Created lazily on the first follow change, or replaced by the profile screen's result.
     * notifyFriendChanged hands it back to the caller under "sync".
     */
    private MainSyncModel model;

    // 프로필 조회 요청 중복 방지
    private boolean isMemberClick = false;

    /**
     * Reports a screen view to the analytics tracker and a first-time-experience event to
     * IgawAdbrix, both under the same screen name string.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.setScreenName("\uc54c \uc218 \uc788\ub294 \uce5c\uad6c");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        IgawAdbrix.firstTimeExperience("\uc54c \uc218 \uc788\ub294 \uce5c\uad6c");
    }

    @Override
    protected void setData(Intent intent) {

    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.know_friend_activity);
        navigation = setView(navigation, R.id.navigation);
        friendCount = setView(friendCount, R.id.friendCount);
        recycler = setView(recycler, R.id.recycler);
        emptyView = setView(emptyView, R.id.emptyView);

        // Starts the count label at "0", because onDataLoadComplete only rewrites it when the list
        // has rows.
        friendCount.setText(getString(R.string.knowFriendCountTxt, "0"));

        // owner must be set before the adapter is built, since its id is passed to the adapter's
        // constructor.
        owner = AKApplication.getCurrentMember();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);

        if(adapter == null) {
            // The adapter gets the owner's id and this activity, which implements the click and
            // data-load listener interfaces.
            adapter = new KnowFriendAdapter(this, owner.getId(), this, this);
            adapter.refresh();
            recycler.setAdapter(adapter);
        } else {
            // An existing adapter is kept and only refreshed, so the same instance is reattached
            // rather than rebuilt.
            adapter.refresh();
            recycler.setAdapter(adapter);
        }

        setEvent();

    }

    private void setEvent() {

    }

    @Override
    public void onDataLoadStart() {

    }

    /**
     * Runs after the adapter finishes loading. With 7 rows, the label shows 7 and the empty view
     * is hidden. With 0 rows, the label keeps its previous value and the empty view is made
     * visible unless it is already shown.
     */
    @Override
    public void onDataLoadComplete() {
        if(adapter != null) {
            if(adapter.getItemCount() > 0) {
                friendCount.setText(getString(R.string.knowFriendCountTxt, String.valueOf(adapter.getItemCount())));

                emptyView.setVisibility(View.GONE);
            }

            if(adapter.getItemCount() <= 0 && !emptyView.isShown()) {
                emptyView.setVisibility(View.VISIBLE);
            }


        }
    }

    @Override
    public void onClick(CoreModel object, int action) {

        // friend only changes when the clicked object is a MemberDTO; otherwise the member from an
        // earlier click stays the target.
        if(object != null && object instanceof MemberDTO) {
            friend = (MemberDTO)object;
        }

        switch (action) {
            // Action 12 fetches the tapped member's latest data before opening
            // FriendPopupActivity.
            case 12:
                //사용자 프로필 클릭시

                if(!isMemberClick) {
                    // The flag blocks repeated taps while the fetch is in flight. It is cleared
                    // only in onLoadComplete, not in onFinalResponse.
                    isMemberClick = true;
                    Call<RetroResponse<MemberDTO>> memberRequest = MemberManager.api(this).getMember(friend.getId(), owner.getId());
                    memberRequest.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(memberRequest, this, false) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                            // The fresh member replaces both the stored friend and the adapter
                            // row, so the popup and the list show the same data.
                            friend = response.body().getResult();
                            if(adapter != null) {
                                adapter.replaceItem(friend);
                            }
                            Intent intent = new Intent(KnowFriendActivity.this, FriendPopupActivity.class);
                            intent.putExtra("member", friend);
                            startActivityForResult(intent, REQ_PROFILE_POPUP);
                        }

                        @Override
                        public void onAKFailure(AKException exception) {
                            if(exception != null) {
                                AKToast.show(exception.getMessage());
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
            // Action 9 toggles following. A member already followed gets a confirmation dialog,
            // whose result is handled under REQ_FOLLOW_CANCEL; any other member is followed at
            // once.
            case 9: {
                if(friend != null) {
                    if(friend.isMyFriends()) {
                        Intent intent = new Intent(this, AKDialogActivity.class);
                        intent.putExtra("txtContent", getString(R.string.followCancelTxt, friend.getSigninId(), friend.getName()));
                        intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                        intent.putExtra("btnNegative", getString(R.string.btnCancel));
                        startActivityForResult(intent, REQ_FOLLOW_CANCEL);
                    } else {
                        //팔로잉
                        tracker.send(new HitBuilders.EventBuilder().setCategory("\uc54c \uc218 \uc788\ub294 \uce5c\uad6c").setAction("\ud314\ub85c\uc6b0").build());
                        IgawAdbrix.firstTimeExperience("\uc54c \uc218 \uc788\ub294 \uce5c\uad6c", "\ud314\ub85c\uc6b0");

                        // The local copy pins the member this request is for, so the response
                        // updates that member even if another tap changes the field meanwhile.
                        final MemberDTO friend = this.friend;
                        Call<RetroResponse<Boolean>> request = FriendManager.api(this).registerFriend(friend.getId(), owner.getId());
                        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                            @Override
                            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                                Boolean result = response.body().getResult();
                                if(result) {
                                    friend.setMyFriends(true);
                                    if(adapter != null) {
                                        adapter.replaceItem(friend);
                                    }
                                    // Marks that follows changed and sets result code 11 with the
                                    // model, so the caller receives it once this screen finishes.
                                    if(model == null) {
                                        model = new MainSyncModel();
                                    }
                                    model.setFollow(true);
                                    notifyFriendChanged(11);
                                }
                            }

                            @Override
                            public void onAKFailure(AKException exception) {
                                if(exception != null) {
                                    AKToast.show(exception.getMessage());
                                }
                            }
                        });
                    }

                }
            }
            break;
        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View view) {

    }

    /**
     * Routes each returning screen by request code. The blocks are separate ifs, but each checks a
     * different request code, so at most one runs per call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQ_MOVE_PROFILE && resultCode == 11) {
            if(data != null) {
                // The follow flag from this screen's own model is read before the returned model
                // replaces it, then copied onto the new model. If a follow made here set true and
                // the profile returns a model with false, the result is still true.
                Boolean isFollow = model != null ? model.isFollow() : Boolean.FALSE;
                friend = (MemberDTO)data.getSerializableExtra("member");
                model = (MainSyncModel)data.getSerializableExtra("sync");
                model.setFollow(isFollow);

                if(adapter != null) {
                    adapter.replaceItem(friend);
                }
                notifyFriendChanged(11);
            }
        }

        if(requestCode == REQ_PROFILE_POPUP) {
            // 프로필 화면 이동
            if(resultCode == FriendPopupActivity.POPUP_RESULT_VIEW_PROFILE) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("\uc54c \uc218 \uc788\ub294 \uce5c\uad6c").setAction("\uc0c1\ub300\ubc29\ud504\ub85c\ud544 \uc774\ub3d9").build());

                // The popup's view-profile result fetches the member again, then opens
                // UserProfileActivity under REQ_MOVE_PROFILE, whose result is handled above.
                Call<RetroResponse<MemberDTO>> request = MemberManager.api(this).getMember(friend.getId(), owner.getId());
                request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, this, true) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                        MemberDTO result = response.body().getResult();
                        Intent intent = new Intent(KnowFriendActivity.this, UserProfileActivity.class);
                        intent.putExtra("member", result);
                        startActivityForResult(intent, REQ_MOVE_PROFILE);
                    }

                    @Override
                    public void onAKFailure(AKException exception) {
                        if(exception != null) {
                            AKToast.show(exception.getMessage());
                        }
                    }
                });
            }

            // 질문 작성
            if(resultCode == 29814) {

                // A paid member gets a dialog for choosing how many macarons to use; an unpaid
                // member, or one with no paid type, goes straight to writing with 0.
                if(friend.isPaidType() != null && friend.isPaidType()) {

                    Intent intent = new Intent(this, AKDialogActivity.class);
                    intent.putExtra("txtTitle", getString(R.string.askUserMacaronPopupTitle));
                    // The default count is at least 2: a minPoint of 5 gives 5, while a minPoint
                    // of 1 keeps 2.
                    Long minMacaron = 2l;
                    if(friend.getMinPoint() > minMacaron) {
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

            //공유
            if(resultCode == 29558) {
                // Shares the friend as plain text through a system chooser. It is started without
                // a request code, so nothing comes back here.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareDescriptionTxt, friend.getName()));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareUrlTxt, friend.getSigninId()));
                Intent chooser = Intent.createChooser(intent, getString(R.string.sharedPopupTitle));
                startActivity(chooser);
            }
        }

        if(requestCode == REQ_ASK_WRITE_SETTING) {
            if(resultCode == 29814) {
                if(data != null ) {
                    // The count chosen in the dialog, or 0 when the extra is absent.
                    Long useCount = data.getLongExtra("data", 0l);
                    boolean isStore = data.getBooleanExtra("isStore", false);

                    // Choosing the store opens the charge screen and returns early, so the write
                    // screen is not opened.
                    if(isStore) {
                        //스토어 이동
                        Intent intent = new Intent(this, MacaronChargeActivity.class);
                        startActivityForResult(intent, REQ_MOVE_STORE);
                        return;
                    }

                    moveWrite(useCount);
                }
            }
        }

        //스토어 이동 후 돌아오면 현재 회원 정보 새로 가져오기
        if(requestCode == REQ_MOVE_STORE) {
            // Re-reads owner so later requests use the member data as the store screen left it.
            owner = AKApplication.getCurrentMember();
        }

        //질문 작성 후 처리
        if(requestCode == REQ_MOVE_ASK_WRITE && resultCode == AskWriteActivity.REQ_WRITE_COMPLETE) {

            // Stays false when no data comes back, which selects the plain completion toast.
            boolean isOpen = false;

            if(data != null) {
                isOpen = data.getBooleanExtra("isOpen", false);
            }

            if(isOpen) {
                AKToast.show(getString(R.string.askOneCompleteOpenToastMsg, friend.getName()));
            } else {
                AKToast.show(getString(R.string.askOneCompleteToastMsg, friend.getName()));
            }


        }

        // 팔로우한 친구 취소
        if(requestCode == REQ_FOLLOW_CANCEL && resultCode == 29814) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("\uc54c \uc218 \uc788\ub294 \uce5c\uad6c").setAction("\ud314\ub85c\uc6b0 \ucde8\uc18c").build());

            // On success the friend flag and the adapter row change, and the sync model records
            // that follows changed.
            final MemberDTO friend = this.friend;
            // Runs only after the confirmation dialog returns 29814, for the member stored when
            // action 9 opened that dialog.
            Call<RetroResponse<Boolean>> request = FriendManager.api(this).removeFriend(friend.getId(), owner.getId());
            request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                @Override
                public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                    Boolean result = response.body().getResult();
                    if(result) {
                        friend.setMyFriends(false);
                        if(adapter != null) {
                            adapter.replaceItem(friend);
                        }
                        if(model == null) {
                            model = new MainSyncModel();
                        }
                        model.setFollow(true);
                        notifyFriendChanged(11);
                    }
                }
            });
        }

    }

    /**
     * Builds a PostDTO whose registrant and answer registrant are new MemberDTOs holding only the
     * owner's id and the friend's id, and passes the full friend alongside. useMacaron is added
     * only when above zero: moveWrite(0L) for an unpaid member sends no count, while 3 from the
     * dialog sends 3.
     */
    public void moveWrite(Long useMacaron) {
        PostDTO post = new PostDTO();
        MemberDTO askMember = new MemberDTO(owner.getId());
        MemberDTO answerMember = new MemberDTO(friend.getId());

        post.setRegistrant(askMember);
        post.setAnswerRegistrant(answerMember);

        Intent intent = new Intent(this, AskWriteActivity.class);
        intent.putExtra("post", post);
        intent.putExtra("member", friend);
        if(useMacaron > 0) {
            intent.putExtra("useMacaron", useMacaron);
        }
        startActivityForResult(intent, REQ_MOVE_ASK_WRITE);
    }


    /**
     * Sets the result without finishing, so the caller receives the last result set here when the
     * screen closes. Without a model, the intent carries no "sync" extra.
     */
    private void notifyFriendChanged(int resultCode) {
        Intent intent = new Intent();
        if(model != null) {
            intent.putExtra("sync", model);
        }
        setResult(resultCode, intent);
    }

    /**
     * Closes with finish(), keeping whatever result notifyFriendChanged last set.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
