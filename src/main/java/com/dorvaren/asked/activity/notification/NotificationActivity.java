/*
 * Shows the signed-in member's notifications in a pull-to-refresh list and turns taps on them into
 * server calls and navigation. Tapping an item (action 14) marks it read through the notifications
 * API, updates its row, then routes on the returned contents type to a post, a QnA post, a notice
 * page, a profile, another screen, or sets a result code and finishes. Action 17 opens a
 * confirmation dialog, and onActivityResult deletes the item once it is confirmed. The fields
 * notification, nowTime, isClick and progressDialog carry state from one tap through the chained
 * callbacks. A broadcast receiver registered in setWidget and released in onDestroy reloads the
 * list when a new-notification broadcast arrives.
 */
package com.dorvaren.asked.activity.notification;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.ask.AnswerWriteActivity;
import com.dorvaren.asked.activity.ask.AskDetailActivity;
import com.dorvaren.asked.activity.friend.FacebookFriendActivity;
import com.dorvaren.asked.activity.notification.adapter.NotificationAdapter;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.qna.QnaDetailActivity;
import com.dorvaren.asked.activity.setting.IntegratedWebViewActivity;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.common.type.Types;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.notification.NotificationDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.dto.setting.MemberNoticeDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.NotificationsManager;
import com.dorvaren.asked.network.manager.PostManager;
import com.dorvaren.asked.network.manager.QnaManager;
import com.dorvaren.asked.view.custom.AKNavigationView;

import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationActivity extends AKBaseActivity implements OnDataLoadListener, ItemClickListener {

    /**
     * Request codes for activities started from here, matched again in onActivityResult so the
     * answer-write and delete flows can be told apart.
     */
    private static final int REQ_MOVE_WRITE = 25988;
    private static final int REQ_NOTIFICATION_DELETE = 13143;
    /**
     * Public result codes that are set with setResult before finishing, so the activity that
     * started this one can compare against them.
     */
    public static final int RESULT_MOVE_FOLLOWING = 31109;
    public static final int RESULT_MOVE_PROFILE_MODIFY = 27016;


    /**
     * Shown while a tap's request chain runs and cleared by popupDismiss at the end of each path.
     */
    private ProgressDialog progressDialog;
    private AKNavigationView navigation;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler;
    private View emptyView;
    private MaterialRippleLayout followingMoveBtn;
    private TextView followingMoveTxt;

    private LinearLayoutManager linearLayoutManager;

    private NotificationAdapter adapter;

    /**
     * Last tapped notification; onActivityResult and the delete request act on it after the other
     * activity returns, so it must survive until then.
     */
    private NotificationDTO notification;
    /**
     * Epoch milliseconds taken at the tap, so isExpiresDate judges expiry against the tap time
     * rather than the time the answer screen returned.
     */
    private Long nowTime;
    /**
     * Set while a read request is in flight, so a second tap on a row does not send a duplicate
     * read or open a second dialog.
     */
    private boolean isClick = false;
    /**
     * Current member; its id goes into the post, QnA and member reads, so it must be set before
     * any tap is handled.
     */
    private MemberDTO owner;

    private NotificationsReceiver receiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records a screen view for analytics each time the activity is created.
        tracker.setScreenName("알림");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        IgawAdbrix.firstTimeExperience("알림");
    }

    @Override
    protected void setData(Intent intent) {

    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.notification_activity);

        // Read before the adapter is built because the adapter is handed the same member.
        owner = AKApplication.getCurrentMember();

        // Each setView call binds a layout view to its field by id; these lookups must run after
        // setContentView above.
        navigation = setView(navigation, R.id.navigation);
        swipeRefresh = setView(swipeRefresh, R.id.swipeRefresh);
        recycler = setView(recycler, R.id.recycler);
        emptyView = setView(emptyView, R.id.emptyView);
        followingMoveBtn = setView(followingMoveBtn, R.id.followingMoveBtn);
        followingMoveTxt = setView(followingMoveTxt, R.id.followingMoveTxt);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);

        navigation.setTitleTxtColor("#000000");

        // Tints the background of the following-move label with a multiplied purple so it keeps
        // the drawable's shape.
        ViewCompat.setBackgroundTintMode(followingMoveTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(followingMoveTxt, ColorStateList.valueOf(Color.parseColor("#a154d0")));

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);

        // The adapter is built and told to load only when none exists yet; an existing adapter is
        // just reattached, so its rows are kept without a new load.
        if (adapter == null) {
            // This activity is passed in as context and as the load and click listener, which is
            // how onDataLoadComplete and onClick get called back.
            adapter = new NotificationAdapter(this, owner, this, this);
            adapter.refresh();
            recycler.setAdapter(adapter);
        } else {
            recycler.setAdapter(adapter);
        }
        // Registered on the application context, so onDestroy must unregister on that same
        // context; the null check inside keeps a repeated setWidget from registering twice.
        registerNotificationReceiver(getApplicationContext());
        setEvent();
    }

    private void setEvent() {
        // Pull-to-refresh reloads the adapter; the spinner is turned off in onDataLoadComplete
        // once the load finishes.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without an adapter there is nothing to load, so the spinner is stopped at once
                // instead of staying on.
                if (adapter != null) adapter.refresh();
                else swipeRefresh.setRefreshing(false);
            }
        });

        // The one-click listener ignores rapid repeat taps; the button reports
        // RESULT_MOVE_FOLLOWING to the caller and closes this screen.
        followingMoveBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                notifyChanged(RESULT_MOVE_FOLLOWING);
                finish();
            }
        });
    }

    @Override
    public void onDataLoadStart() {

    }

    @Override
    public void onDataLoadComplete() {
        // Stops the pull-to-refresh spinner if one is running, since the load it started has now
        // ended.
        if (swipeRefresh != null) {
            if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
        }

        // Switches between list and empty view by item count; for example, 0 rows hide the refresh
        // layout and show emptyView, while 3 rows do the reverse.
        if (adapter != null && adapter.getItemCount() > 0) {
            swipeRefresh.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            swipeRefresh.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(CoreModel object, final int action) {
        // Only a NotificationDTO replaces the stored notification; any other model keeps the
        // previous one, which is null before the first tap.
        if (object != null) {
            if (object instanceof NotificationDTO) notification = (NotificationDTO) object;
        }

        // getTimeInMillis gives epoch milliseconds whatever the locale; the value is kept for the
        // later expiry check.
        final Calendar now = Calendar.getInstance(Locale.KOREA);
        nowTime = now.getTimeInMillis();

        switch (action) {
            case 14:
                // The read only starts when no other read is pending and a notification has been
                // stored.
                if (!isClick) {
                    if (notification != null) {
                        // The dialog is created through the UI handler so it is shown on the main
                        // thread.
                        UIHandler.postUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog = ProgressDialog.show(NotificationActivity.this, "", getString(R.string.please_wait), true);
                            }
                        });
                        isClick = true;
                        // Marks the notification as read on the server; the server's copy of the
                        // notification decides where the tap leads.
                        final Call<RetroResponse<NotificationDTO>> request = NotificationsManager.api(this).readNotification(notification.getId());
                        request.enqueue(new RetryableCallback<RetroResponse<NotificationDTO>>(request, this) {

                            @Override
                            public void onFinalResponse(Call<RetroResponse<NotificationDTO>> call, Response<RetroResponse<NotificationDTO>> response) {
                                // A null result skips navigation and only closes the dialog.
                                NotificationDTO result = response.body().getResult();
                                if (result != null) {
                                    // The row is redrawn as read (status 200) locally without
                                    // reloading the whole list.
                                    notification.setStatusType(200);
                                    if (adapter != null)
                                        adapter.replaceItem(notification);

                                    // Contents type 500 has three fixed targets chosen by contents
                                    // id: id 1 sets result 32 and finishes, id 2 opens a help web
                                    // page, id 3 sets RESULT_MOVE_PROFILE_MODIFY and finishes; any
                                    // other id goes through moveNotificationDetail, which opens
                                    // the notice page for type 500.
                                    if (result.getContentsType() == 500) {
                                        if (result.getContentsId() == 1) {
                                            popupDismiss();
                                            notifyChanged(32);
                                            finish();
                                        } else if (result.getContentsId() == 2) {
                                            popupDismiss();
                                            tracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("알림")
                                                    .setAction("주의사항")
                                                    .build());
                                            Intent intent = new Intent(NotificationActivity.this, IntegratedWebViewActivity.class);
                                            intent.putExtra("titleTxt", getString(R.string.notificationDefaultItemTitle));
                                            // The web view screen receives its title and page
                                            // address through these two extras.
                                            intent.putExtra("webViewUrl", "http://asked.example/app_qa.php?num=st1");
                                            startActivity(intent);
                                        } else if (result.getContentsId() == 3) {
                                            popupDismiss();
                                            tracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("알림")
                                                    .setAction("프로필 수정")
                                                    .build());
                                            notifyChanged(RESULT_MOVE_PROFILE_MODIFY);
                                            finish();
                                        } else {
                                            moveNotificationDetail(result);
                                        }
                                        // Cleared here as well as in onLoadComplete, so a new tap
                                        // is accepted as soon as routing has started.
                                        isClick = false;
                                    } else {
                                        // For types 2001 and 2012 the server's progressEnd is
                                        // copied onto the stored item, so the row and the later
                                        // update in onActivityResult start from the server's
                                        // value; a null value leaves the local one untouched.
                                        if (notification.getContentsType() == 2001
                                                || notification.getContentsType() == 2012) {
                                            if (result.getProgressEnd() != null) {
                                                notification.setProgressEnd(result.getProgressEnd());
                                            }
                                        }
                                        moveNotificationDetail(result);
                                        isClick = false;
                                    }
                                } else {
                                    popupDismiss();
                                }
                            }

                            // Both failure paths close the dialog, because none of the navigation
                            // methods that would otherwise close it gets called.
                            @Override
                            public void onFinalFailure(Call<RetroResponse<NotificationDTO>> call, Throwable t) {
                                super.onFinalFailure(call, t);
                                popupDismiss();
                            }

                            @Override
                            public void onAKFailure(AKException exception) {
                                super.onAKFailure(exception);
                                popupDismiss();
                            }

                            // Resets the tap guard for any outcome of this request.
                            @Override
                            public void onLoadComplete() {
                                super.onLoadComplete();
                                isClick = false;
                            }
                        });
                    }
                }
                break;

            // Action 17 asks for confirmation first; the actual delete runs in onActivityResult
            // under REQ_NOTIFICATION_DELETE and acts on the stored notification.
            case 17:
                // The dialog activity takes its title, message and both button labels as string
                // extras.
                Intent intent = new Intent(this, AKDialogActivity.class);
                intent.putExtra("txtTitle", getString(R.string.popupDefaultTitle));
                intent.putExtra("txtContent", getString(R.string.removeNotificationTxt));
                intent.putExtra("btnNegative", getString(R.string.btnCancel));
                intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                startActivityForResult(intent, REQ_NOTIFICATION_DELETE);
                break;
        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View view) {

    }

    /**
     * Listens for the new-notification action; the package-name category is added to the filter
     * and the filter is passed to registerReceiver.
     */
    public void registerNotificationReceiver(Context context) {
        if (receiver == null) {
            IntentFilter filter = new IntentFilter("com.dorvaren.asked.notification.updateNew");
            filter.addAction("com.dorvaren.asked.notification.updateNew");
            filter.addCategory(context.getPackageName());
            receiver = new NotificationsReceiver(this);
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * The field is nulled even when nothing was registered, so a later register call always
     * creates and registers a fresh receiver.
     */
    public void unregisterNotificationReceiver(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
    }

    /**
     * Dismisses only a dialog that is showing and clears the field only then; calling it when
     * nothing is showing does nothing, which lets several callbacks call it in turn.
     */
    private void popupDismiss() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Routes on the server copy's contents type: post types read the post, 300 and 500 open the
     * notice page, 600 to 701 read the QnA post, 1000 and 1100 resolve an admin notice with type 1
     * or 2, 1700 resolves a profile, and the remaining listed types either open a screen, set a
     * result code and finish, or just close the dialog; unlisted types reach no case and nothing
     * happens here.
     */
    private void moveNotificationDetail(NotificationDTO memberNotification) {
        switch (memberNotification.getContentsType()) {
            case 100:
            case 101:
            case 200:
            case 400:
            case 2001:
            case 2002:
            case 2003:
            case 2004:
            case 2007:
            case 2008:
            case 2009:
            case 2010:
            case 2011:
            case 2012:
                // The contents type is passed along because movePostDetail picks the question-side
                // or answer-side handling from it.
                movePostDetail(memberNotification.getContentsId(), memberNotification.getContentsType());
                break;
            case 300:
            case 500:
                moveNotice();
                break;
            case 600:
            case 601:
            case 700:
            case 701:
                moveQnaDetail(memberNotification.getContentsId(), memberNotification.getContentsType());
                break;
            case 1000:
                moveAdminNotice(memberNotification.getContentsId(), 1);
                break;
            case 1100:
                moveAdminNotice(memberNotification.getContentsId(), 2);
                break;
            case 1200:
                popupDismiss();
                // Opens the friend screen without waiting for any server data.
                Intent intent = new Intent(this, FacebookFriendActivity.class);
                startActivity(intent);
                break;
            case 1300:
                popupDismiss();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("알림")
                        .setAction("뉴스피드")
                        .build());
                // Sets result 31 for the caller and closes this screen; 1400 and 1600 below do the
                // same with 32 and 34.
                notifyChanged(31);
                finish();
                break;
            case 1400:
                popupDismiss();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("알림")
                        .setAction("유저검색")
                        .build());
                notifyChanged(32);
                finish();
                break;
            case 1500:
                popupDismiss();
                break;
            case 1600:
                popupDismiss();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("알림")
                        .setAction("마이피드")
                        .build());
                notifyChanged(34);
                finish();
                break;
            case 1700:
                moveProfile(memberNotification.getContentsId());
                break;
            case 1800:
                popupDismiss();
                notifyChanged(RESULT_MOVE_FOLLOWING);
                finish();
                break;
            case 1900:
                popupDismiss();
                notifyChanged(RESULT_MOVE_PROFILE_MODIFY);
                finish();
                break;
            case 2000:
            case 2005:
            case 2006:
                popupDismiss();
                break;
        }
    }

    private void movePostDetail(Long postId, final int contentType) {
        // Reads the post with the current member's id; which screen opens depends on both the
        // contents type and the post's status.
        Call<RetroResponse<PostDTO>> request = PostManager.api(this).readPost(postId, owner.getId());
        request.enqueue(new RetryableCallback<RetroResponse<PostDTO>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<PostDTO>> call, Response<RetroResponse<PostDTO>> response) {
                // A null result opens nothing, and the dialog is still closed by onLoadComplete.
                PostDTO result = response.body().getResult();
                if (result != null) {
                    // Question-side types: status 200 opens the post detail, statuses 600, 300 and
                    // 800 only show a toast, and any other status opens the answer-write screen.
                    if (contentType == 100
                            || contentType == 2001
                            || contentType == 101
                            || contentType == 2012
                            || contentType == 2007
                            || contentType == 2008
                            || contentType == 2009
                            || contentType == 2010
                            || contentType == 2011) {
                        if (result.getStatusType() == 200) {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("알림")
                                    .setAction("질문 > 답변완료")
                                    .build());
                            Intent intent = new Intent(NotificationActivity.this, AskDetailActivity.class);
                            intent.putExtra("post", result);
                            startActivity(intent);
                        } else if (result.getStatusType() == 600) {
                            AKToast.show(getString(R.string.askReportToastMsg));
                        } else if (result.getStatusType() == 300) {
                            AKToast.show(getString(R.string.askDeleteToastMsg));
                        } else if (result.getStatusType() == 800) {
                            AKToast.show(getString(R.string.adminDeleteToastMsg));
                        } else {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("알림")
                                    .setAction("질문 > 답변")
                                    .build());
                            // For post types 200 and 400 a positive relative decreaseTime becomes
                            // an absolute deadline; for example, a decreaseTime of 90000 ms at a
                            // now of 1000000 ms gives a remainderTime of 1090000. A decreaseTime
                            // of 0 or less leaves remainderTime as the server sent it.
                            if (result.getType() == 200
                                    || result.getType() == 400) {
                                if (result.getDecreaseTime() > 0) {
                                    Calendar now = Calendar.getInstance(Locale.KOREA);
                                    result.setRemainderTime(result.getDecreaseTime() + now.getTimeInMillis());
                                }
                            }
                            Intent intent = new Intent(NotificationActivity.this, AnswerWriteActivity.class);
                            intent.putExtra("post", result);
                            // Started for a result so onActivityResult can update the row's
                            // progress once an answer is posted.
                            startActivityForResult(intent, REQ_MOVE_WRITE);

                        }

                    } else if (contentType == 200
                            || contentType == 400
                            || contentType == 2002
                            || contentType == 2003
                            || contentType == 2004) {
                        MemberDTO answerMember = result.getAnswerRegistrant();
                        if (answerMember.getNotView().equals("1")) {
                            AKToast.show(getString(R.string.withdrawalToastMsg));
                        } else {
                            if (StringUtil.isEmpty(result.getAnswer())
                                    || result.getStatusType() == 600
                                    || result.getStatusType() == 300
                                    || result.getStatusType() == 400) {
                                AKToast.show(getString(R.string.answerNoneToastMsg));
                            } else if (result.getStatusType() == 800) {
                                AKToast.show(getString(R.string.adminDeleteToastMsg));
                            } else {
                                tracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("알림")
                                        .setAction("답변 > 답변상세")
                                        .build());
                                Intent intent = new Intent(NotificationActivity.this, AskDetailActivity.class);
                                intent.putExtra("post", result);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFinalFailure(Call<RetroResponse<PostDTO>> call, Throwable t) {
                super.onFinalFailure(call, t);
            }

            // Shows the server's message instead of calling the superclass handler.
            @Override
            public void onAKFailure(AKException exception) {
                if (exception != null) {
                    AKToast.show(exception.getMessage());
                }
            }

            // Closing the dialog here rather than inside each branch above means every branch of
            // onFinalResponse, including the toast-only ones, ends with it closed.
            @Override
            public void onLoadComplete() {
                super.onLoadComplete();
                popupDismiss();
            }
        });
    }

    /**
     * Each of the four QnA types logs its own analytics event before the same QnA post read.
     */
    private void moveQnaDetail(Long qnaPostId, int contentType) {
        if (contentType == 600) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("알림")
                    .setAction("커뮤니티 댓글 알림")
                    .build());
        }
        if (contentType == 601) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("알림")
                    .setAction("커뮤니티 익명 댓글 알림")
                    .build());
        }
        if (contentType == 700) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("알림")
                    .setAction("커뮤니티 대댓글 알림")
                    .build());
        }
        if (contentType == 701) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("알림")
                    .setAction("커뮤니티 익명 대댓글 알림")
                    .build());
        }

        // Reads the QnA post with the current member's id; a null result opens nothing and
        // onLoadComplete still closes the dialog.
        Call<RetroResponse<QuestionPostDTO>> request = QnaManager.api(this).readQuestionPost(qnaPostId, owner.getId());
        request.enqueue(new RetryableCallback<RetroResponse<QuestionPostDTO>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<QuestionPostDTO>> call,
                                        Response<RetroResponse<QuestionPostDTO>> response) {
                QuestionPostDTO result = response.body().getResult();
                if (result != null) {
                    Intent intent = new Intent(NotificationActivity.this, QnaDetailActivity.class);
                    intent.putExtra("questionPost", result);
                    startActivity(intent);
                }
            }

            @Override
            public void onFinalFailure(Call<RetroResponse<QuestionPostDTO>> call, Throwable t) {
                super.onFinalFailure(call, t);
            }

            @Override
            public void onAKFailure(AKException exception) {
                if (exception != null) {
                    AKToast.show(exception.getMessage());
                }
            }

            @Override
            public void onLoadComplete() {
                super.onLoadComplete();
                popupDismiss();
            }
        });


    }

    /**
     * Opens the fixed notice page, then closes the dialog, since no request is made here.
     */
    private void moveNotice() {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("알림")
                .setAction("공지사항")
                .build());
        Intent intent = new Intent(this, IntegratedWebViewActivity.class);
        intent.putExtra("titleTxt", getString(R.string.noticeBtnTxt));
        intent.putExtra("webViewUrl", "http://asked.example/app_qa.php?num=nt1");
        startActivity(intent);
        popupDismiss();
    }

    /**
     * Two-step lookup: readHybridNotification turns the notification's contents id into another
     * id, which then goes to readNotice when noticeType is 1 or to readOftenQna otherwise.
     */
    private void moveAdminNotice(Long hbdnId, final int noticeType) {
        Call<RetroResponse<Long>> request = NotificationsManager.api(this).readHybridNotification(hbdnId);
        request.enqueue(new RetryableCallback<RetroResponse<Long>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<Long>> call, Response<RetroResponse<Long>> response) {
                Long result = response.body().getResult();
                if (result != null) {
                    // This second request and its result shadow the outer ones; only the second
                    // call's callbacks close the dialog on the success path.
                    Call<RetroResponse<MemberNoticeDTO>> request;
                    if (noticeType == 1) {
                        request = MemberManager.api(NotificationActivity.this).readNotice(result);
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("알림")
                                .setAction("관리자 공지")
                                .build());
                    } else {
                        request = MemberManager.api(NotificationActivity.this).readOftenQna(result);
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("알림")
                                .setAction("자주묻는 질문")
                                .build());
                    }
                    request.enqueue(new RetryableCallback<RetroResponse<MemberNoticeDTO>>(request, NotificationActivity.this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<MemberNoticeDTO>> call,
                                                    Response<RetroResponse<MemberNoticeDTO>> response) {
                            MemberNoticeDTO result = response.body().getResult();
                            if (result != null) {
                                Intent intent = new Intent(NotificationActivity.this, IntegratedWebViewActivity.class);
                                intent.putExtra("titleTxt", result.getTitle());
                                // The page query value depends on noticeType; for a returned id
                                // 42, type 1 gives "nt42" and type 2 gives "42".
                                if (noticeType == 1) {
                                    intent.putExtra("webViewUrl", "http://asked.example/app_qa.php?num=nt" + result.getId());
                                } else {
                                    intent.putExtra("webViewUrl", "http://asked.example/app_qa.php?num=" + result.getId());
                                }
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onAKFailure(AKException exception) {
                            if (exception != null) {
                                AKToast.show(exception.getMessage());
                            }
                        }

                        @Override
                        public void onLoadComplete() {
                            super.onLoadComplete();
                            popupDismiss();
                        }
                    });
                } else {
                    // A null first-step result ends the chain here, so the dialog is closed
                    // directly.
                    popupDismiss();
                }
            }

            @Override
            public void onFinalFailure(Call<RetroResponse<Long>> call, Throwable t) {
                super.onFinalFailure(call, t);
                popupDismiss();
            }

            // Unlike the inner call, this handler both shows the message and closes the dialog,
            // since no second request will run to close it.
            @Override
            public void onAKFailure(AKException exception) {
                if (exception != null) {
                    AKToast.show(exception.getMessage());
                }
                popupDismiss();
            }
        });
    }

    /**
     * Same two-step lookup as moveAdminNotice: the resolved id is the member to load, read with
     * the current member's id.
     */
    private void moveProfile(Long hbdnId) {
        Call<RetroResponse<Long>> request = NotificationsManager.api(this).readHybridNotification(hbdnId);
        request.enqueue(new RetryableCallback<RetroResponse<Long>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<Long>> call, Response<RetroResponse<Long>> response) {
                Long result = response.body().getResult();
                if (result != null) {
                    Call<RetroResponse<MemberDTO>> request = MemberManager.api(NotificationActivity.this).getMember(result, owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, NotificationActivity.this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<MemberDTO>> call,
                                                    Response<RetroResponse<MemberDTO>> response) {
                            // The returned member is put on the profile intent without a null
                            // check.
                            MemberDTO result = response.body().getResult();
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("알림")
                                    .setAction("상대방 프로필")
                                    .build());

                            Intent intent = new Intent(NotificationActivity.this, UserProfileActivity.class);
                            intent.putExtra("member", result);
                            startActivity(intent);
                        }

                        @Override
                        public void onAKFailure(AKException exception) {
                            if (exception != null) {
                                AKToast.show(exception.getMessage());
                            }
                        }

                        @Override
                        public void onLoadComplete() {
                            super.onLoadComplete();
                            popupDismiss();
                        }
                    });
                } else {
                    popupDismiss();
                }
            }

            @Override
            public void onFinalFailure(Call<RetroResponse<Long>> call, Throwable t) {
                super.onFinalFailure(call, t);
                popupDismiss();
            }

            @Override
            public void onAKFailure(AKException exception) {
                if (exception != null) {
                    AKToast.show(exception.getMessage());
                }
                popupDismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When an answer was posted, the stored item's progressEnd is set by expiry at tap time:
        // type 2001 takes the private over-time or in-time value, type 2012 the open ones; other
        // types keep the row as it is.
        if (requestCode == REQ_MOVE_WRITE && resultCode == AnswerWriteActivity.RESULT_ANSWER_POST_WRITE_OK) {
            if (adapter != null) {
                if (notification.getContentsType() == 2001) {
                    if (isExpiresDate()) notification.setProgressEnd(Types.PROGRESS_END_TYPE_PRIVATE_OVER_TIME);
                    else notification.setProgressEnd(Types.PROGRESS_END_TYPE_PRIVATE_IN_TIME);
                    adapter.replaceItem(notification);
                } else if (notification.getContentsType() == 2012) {
                    if (isExpiresDate()) notification.setProgressEnd(Types.PROGRESS_END_TYPE_OPEN_OVER_TIME);
                    else notification.setProgressEnd(Types.PROGRESS_END_TYPE_OPEN_IN_TIME);
                    adapter.replaceItem(notification);
                }
            }
            // The application-wide flag is set whenever an answer was posted from here, whether or
            // not the row was updated.
            AKApplication.setAkNotificationWrite(true);
        }

        // Runs only when the confirmation dialog returns the result code checked here; cancelling
        // sends nothing to the server.
        if (requestCode == REQ_NOTIFICATION_DELETE && resultCode == 29814) {
            // Uses the notification stored by the action-17 tap, so it must not have been replaced
            // in between.
            Call<RetroResponse<Boolean>> request = NotificationsManager.api(this).removeNotification(notification.getId());
            request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                @Override
                public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                    Boolean result = response.body().getResult();
                    if (result != null) {
                        // The row is removed only when the server returns true; false or null
                        // leaves the list unchanged.
                        if (result) {
                            if (adapter != null)
                                adapter.removeItem(notification);
                        }
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<Boolean>> call, Throwable t) {
                    super.onFinalFailure(call, t);
                }

                @Override
                public void onAKFailure(AKException exception) {
                    super.onAKFailure(exception);
                }

                @Override
                public void onLoadComplete() {
                    super.onLoadComplete();
                }
            });
        }
    }

    /**
     * Starts from expired and only a stored remainderTime later than the tap clears it; for
     * example, remainderTime 10000 and nowTime 4000 give 6000, so not expired, while a null
     * remainderTime counts as expired.
     */
    private boolean isExpiresDate() {
        boolean isExpires = true;
        if (notification.getRemainderTime() != null) {
            Long currentCount = notification.getRemainderTime() - nowTime;
            if (currentCount > 0) isExpires = false;
        }
        return isExpires;
    }

    /**
     * Only sets the result with an empty intent; callers call finish themselves when the screen
     * should close.
     */
    private void notifyChanged(int resultCode) {
        Intent intent = new Intent();
        setResult(resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        // Unregisters on the application context used for registering, before the activity is torn
        // down.
        unregisterNotificationReceiver(getApplicationContext());
        super.onDestroy();
    }


    /**
     * Inner class, so onReceive reaches the activity's adapter field directly.
     */
    class NotificationsReceiver extends BroadcastReceiver {
        NotificationActivity act;

        public NotificationsReceiver(NotificationActivity act) {
            this.act = act;
        }

        /**
         * Reloads the list only for the update action with a true "result" extra; a missing extra
         * reads as false and is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dorvaren.asked.notification.updateNew".equals(action)) {
                boolean result = intent.getBooleanExtra("result", false);
                if (result) {
                    if (adapter != null)
                        adapter.refresh();
                }
            }
        }
    }
}
