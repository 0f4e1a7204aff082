/*
 * Turns a tapped notification into navigation. moveNotificationDetail switches on the
 * notification's contents type and takes one of three paths: it opens a screen directly, passes a
 * numeric code to the item-click listener, or first fetches the target through a Retrofit call
 * wrapped in RetryableCallback. Fetching paths report completion from their callbacks, after the
 * last request in their chain. Profile and admin-notice paths use two requests: the first resolves
 * a hybrid notification id to a real id, and the second reads the target. The context, tracker and
 * member captured at construction are shared by all paths.
 */
package com.dorvaren.asked.notification.handler;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.AnswerWriteActivity;
import com.dorvaren.asked.activity.ask.AskDetailActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.qna.QnaDetailActivity;
import com.dorvaren.asked.activity.setting.IntegratedWebViewActivity;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.StringUtil;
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

import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements OnDataLoadListener itself so that every path, local or asynchronous, reports through
 * the same pair of methods, which relay to the optional outer listener.
 */
public class NotificationHandler implements OnDataLoadListener {
    /**
     * The MainActivity given to the constructor; it starts every activity, builds every API client
     * and resolves string resources.
     */
    private Context context;
    /**
     * May be null; both relay methods at the bottom check for null before forwarding.
     */
    private OnDataLoadListener listener;
    private Tracker tracker;
    /**
     * Captured once at construction; its id is sent as the viewer id in the post, question and
     * member reads, so a member change after construction is not seen here.
     */
    private MemberDTO owner;
    /**
     * Receives onClick(null, code) for destinations handled inside MainActivity; the view argument
     * is null in every call here.
     */
    private ItemClickListener itemClickListener;
    private int requestCode;

    public NotificationHandler(MainActivity activity, Tracker tracker, ItemClickListener itemClickListener, int requestCode, OnDataLoadListener listener) {
        this.context = activity;
        this.tracker = tracker;
        this.itemClickListener = itemClickListener;
        this.listener = listener;
        this.owner = AKApplication.getCurrentMember();
        this.requestCode = requestCode;
    }

    /**
     * Branches that fetch data signal completion from their callbacks. Local branches signal it
     * right away.
     */
    public void moveNotificationDetail(NotificationDTO memberNotification) {
        // Groups of types share one target. Unknown types fall to default and only signal
        // completion, so the caller's loading state is still cleared.
        switch (memberNotification.getContentsType()) {
            // 질문/답변 게시글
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
                // The contents type is passed on because movePostDetail uses it again to choose
                // between the question-side and answer-side handling of the fetched post.
                movePostDetail(memberNotification.getContentsId(), memberNotification.getContentsType(), memberNotification);
                break;

            // 공지사항
            case 300:
            case 500:
                moveNotice();
                break;

            // 커뮤니티 댓글 / 대댓글
            case 600:
            case 601:
            case 700:
            case 701:
                moveQnaDetail(memberNotification.getContentsId(), memberNotification.getContentsType());
                break;

            // 관리자 공지
            case 1000:
                // The second argument selects the lookup: 1 reads through readNotice and builds a
                // prefixed page id, while 2 reads through readOftenQna with a bare id.
                moveAdminNotice(memberNotification.getContentsId(), 1);
                break;
            // 자주묻는 질문
            case 1100:
                moveAdminNotice(memberNotification.getContentsId(), 2);
                break;
            case 1200:
                // This branch sends no analytics event, unlike the listener-code branches below
                // it; the code 40 is interpreted by the listener.
                itemClickListener.onClick(null, 40);
                onDataLoadComplete();
                break;
            // 뉴스피드
            case 1300:
                tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("뉴스피드").build());
                itemClickListener.onClick(null, 31);
                onDataLoadComplete();
                break;
            // 유저검색
            case 1400:
                tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("유저검색").build());
                itemClickListener.onClick(null, 32);
                onDataLoadComplete();
                break;
            // 알림
            case 1500:
                tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("알림").build());
                itemClickListener.onClick(null, 33);
                onDataLoadComplete();
                break;
            // 마이피드
            case 1600:
                tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("마이피드").build());
                itemClickListener.onClick(null, 34);
                onDataLoadComplete();
                break;
            // 상대방 프로필
            case 1700:
                moveProfile(memberNotification.getContentsId());
                break;
            // 팔로잉
            case 1800:
                tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("팔로잉").build());
                itemClickListener.onClick(null, 56);
                onDataLoadComplete();
                break;
            // 프로필 수정
            case 1900:
                tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("프로필 수정").build());
                itemClickListener.onClick(null, 57);
                onDataLoadComplete();
                break;
            // These types open nothing and behave exactly like default; they only end the loading
            // state.
            case 2000:
            case 2005:
            case 2006:
                onDataLoadComplete();
                break;
            default:
                onDataLoadComplete();
                break;
        }
    }

    /**
     * Reads the post for the current member and routes on contents type and post status. Each type
     * that moveNotificationDetail sends here falls into exactly one of the two type groups below.
     * Blocked posts produce a toast instead of navigation.
     */
    private void movePostDetail(long postId, final int contentType, final NotificationDTO notificationDTO) {
        Call<RetroResponse<PostDTO>> request = PostManager.api(context).readPost(postId, owner.getId());
        request.enqueue(new RetryableCallback<RetroResponse<PostDTO>>(request, context) {
            @Override
            public void onFinalResponse(Call<RetroResponse<PostDTO>> call, Response<RetroResponse<PostDTO>> response) {
                // A null result skips all navigation without a toast.
                final PostDTO post = response.body().getResult();
                if (post != null) {
                    // Question-side types: a post with status 200 opens the read-only detail, 300,
                    // 600 and 800 each show their own toast, and any other status opens the answer
                    // editor.
                    if (contentType == 100 || contentType == 2001
                            || contentType == 101 || contentType == 2012
                            || contentType == 2007 || contentType == 2008
                            || contentType == 2009 || contentType == 2010 || contentType == 2011) {
                        if (post.getStatusType() == 200) {
                            tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("질문 > 답변완료").build());
                            Intent intent = new Intent(context, AskDetailActivity.class);
                            intent.putExtra("post", post);
                            context.startActivity(intent);
                        } else if (post.getStatusType() == 300) {
                            AKToast.show(context.getString(R.string.askDeleteToastMsg));
                        } else if (post.getStatusType() == 600) {
                            AKToast.show(context.getString(R.string.askReportToastMsg));
                        } else if (post.getStatusType() == 800) {
                            AKToast.show(context.getString(R.string.adminDeleteToastMsg));
                        } else {
                            tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("질문 > 답변").build());
                            // For post types 200 and 400 with a positive decreaseTime, the
                            // relative value becomes an absolute time by adding the current epoch
                            // milliseconds. For example, a decreaseTime of 90000 read at instant N
                            // stores N+90000. Otherwise remainderTime is left as received.
                            if (post.getType() == 200 || post.getType() == 400) {
                                if (post.getDecreaseTime() > 0) {
                                    // The epoch value from getTimeInMillis does not depend on the
                                    // locale, so Locale.KOREA affects only calendar fields, which
                                    // are not read here.
                                    Calendar nowCal = Calendar.getInstance(Locale.KOREA);
                                    post.setRemainderTime(post.getDecreaseTime() + nowCal.getTimeInMillis());
                                }
                            }
                            Intent intent = new Intent(context, AnswerWriteActivity.class);
                            intent.putExtra("post", post);
                            context.startActivity(intent);
                        }
                    } else if (contentType == 200 || contentType == 400
                            || contentType == 2002 || contentType == 2003
                            || contentType == 2004) {
                        // Answer-side types: checks run in order, so a hidden answerer's toast
                        // wins over every status check. For example, a post with status 800 and an
                        // empty answer shows answerNoneToastMsg, not adminDeleteToastMsg.
                        MemberDTO answerMember = post.getAnswerRegistrant();
                        if (answerMember.getNotView().equals("1")) {
                            AKToast.show(context.getString(R.string.withdrawalToastMsg));
                        } else if (StringUtil.isEmpty(post.getAnswer()) || post.getStatusType() == 300 || post.getStatusType() == 600 || post.getStatusType() == 400) {
                            AKToast.show(context.getString(R.string.answerNoneToastMsg));
                        } else if (post.getStatusType() == 800) {
                            AKToast.show(context.getString(R.string.adminDeleteToastMsg));
                        } else {
                            tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("답변 > 답변상세").build());
                            Intent intent = new Intent(context, AskDetailActivity.class);
                            intent.putExtra("post", post);
                            context.startActivity(intent);
                        }
                    }
                }
            }

            // Unlike the two-step lookups below, neither failure handler here calls
            // onDataLoadComplete; this callback relies on its onLoadComplete override for that.
            @Override
            public void onFinalFailure(Call<RetroResponse<PostDTO>> call, Throwable t) {
                super.onFinalFailure(call, t);
            }

            @Override
            public void onAKFailure(AKException e) {
                // A null exception shows no toast, and nothing else happens in this handler.
                if (e != null) {
                    AKToast.show(e.getMessage());
                }
            }

            @Override
            public void onLoadComplete() {
                // The base behaviour runs before the handler relays completion to its own
                // listener.
                super.onLoadComplete();
                NotificationHandler.this.onDataLoadComplete();
            }
        });
    }

    /**
     * Sends one analytics event per community type, with a separate label for the anonymous
     * variants, then reads the question post for the current member and opens its detail screen.
     */
    private void moveQnaDetail(Long qnaPostId, int contentType) {
        if (contentType == 600) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("커뮤니티 댓글 알림").build());
        }
        if (contentType == 601) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("커뮤니티 익명 댓글 알림").build());
        }
        if (contentType == 700) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("커뮤니티 대댓글 알림").build());
        }
        if (contentType == 701) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("커뮤니티 익명 대댓글 알림").build());
        }
        // The analytics event above is sent before the request, so it is recorded even if the read
        // fails or returns nothing.
        Call<RetroResponse<QuestionPostDTO>> request = QnaManager.api(context).readQuestionPost(qnaPostId, owner.getId());
        request.enqueue(new RetryableCallback<RetroResponse<QuestionPostDTO>>(request, context) {
            @Override
            public void onFinalResponse(Call<RetroResponse<QuestionPostDTO>> call, Response<RetroResponse<QuestionPostDTO>> response) {
                // A null result opens nothing; completion still arrives through onLoadComplete.
                QuestionPostDTO questionPost = response.body().getResult();
                if (questionPost != null) {
                    Intent intent = new Intent(context, QnaDetailActivity.class);
                    intent.putExtra("questionPost", questionPost);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFinalFailure(Call<RetroResponse<QuestionPostDTO>> call, Throwable t) {
                super.onFinalFailure(call, t);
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
                NotificationHandler.this.onDataLoadComplete();
            }
        });
    }

    /**
     * The only fetching-free path that starts an activity itself. It opens a fixed notice page in
     * the web view and completes immediately after startActivity.
     */
    private void moveNotice() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("공지사항").build());
        Intent intent = new Intent(context, IntegratedWebViewActivity.class);
        intent.putExtra("titleTxt", context.getString(R.string.noticeBtnTxt));
        intent.putExtra("webViewUrl", "http://qna-service.example/app_qa.php?num=nt1");
        context.startActivity(intent);
        onDataLoadComplete();
    }

    /**
     * Two chained reads. The hybrid notification id resolves to a notice id, and that id is read
     * as an admin notice or a frequent question depending on noticeType. The title and a page
     * built from the returned id are then opened in the web view.
     */
    private void moveAdminNotice(Long hbdnId, int noticeType) {
        Call<RetroResponse<Long>> request = NotificationsManager.api(context).readHybridNotification(hbdnId);
        // This outer callback does not override onLoadComplete. It signals completion itself on a
        // null id and on failure, and leaves it to the inner callback once the second request is
        // started, so the listener hears completion after the second request, not the first.
        request.enqueue(new RetryableCallback<RetroResponse<Long>>(request, context) {
            @Override
            public void onFinalResponse(Call<RetroResponse<Long>> call, Response<RetroResponse<Long>> response) {
                Long id = response.body().getResult();
                if (id != null) {
                    Call<RetroResponse<MemberNoticeDTO>> request;
                    // Any noticeType other than 1 is treated as a frequent question, and so is the
                    // type 2 used by moveNotificationDetail.
                    if (noticeType == 1) {
                        request = MemberManager.api(context).readNotice(id);
                        tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("관리자 공지").build());
                    } else {
                        request = MemberManager.api(context).readOftenQna(id);
                        tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("자주묻는 질문").build());
                    }
                    request.enqueue(new RetryableCallback<RetroResponse<MemberNoticeDTO>>(request, context) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<MemberNoticeDTO>> call, Response<RetroResponse<MemberNoticeDTO>> response) {
                            MemberNoticeDTO memberNotice = response.body().getResult();
                            if (memberNotice != null) {
                                Intent intent = new Intent(context, IntegratedWebViewActivity.class);
                                intent.putExtra("titleTxt", memberNotice.getTitle());
                                // The page id differs by type: admin notices get a fixed prefix
                                // before the returned id, and frequent questions use the id alone.
                                if (noticeType == 1) {
                                    intent.putExtra("webViewUrl", "http://qna-service.example/app_qa.php?num=nt" + memberNotice.getId());
                                } else {
                                    intent.putExtra("webViewUrl", "http://qna-service.example/app_qa.php?num=" + memberNotice.getId());
                                }
                                context.startActivity(intent);
                            }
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
                            NotificationHandler.this.onDataLoadComplete();
                        }
                    });
                } else {
                    // No id means no second request, so completion must be signalled here or the
                    // caller's loading state would remain.
                    NotificationHandler.this.onDataLoadComplete();
                }
            }

            @Override
            public void onFinalFailure(Call<RetroResponse<Long>> call, Throwable t) {
                // Failure of the first request also ends the chain, so completion is reported
                // after the base handling.
                super.onFinalFailure(call, t);
                NotificationHandler.this.onDataLoadComplete();
            }

            @Override
            public void onAKFailure(AKException e) {
                if (e != null) {
                    AKToast.show(e.getMessage());
                }
                NotificationHandler.this.onDataLoadComplete();
            }
        });
    }

    /**
     * Same two-step pattern as moveAdminNotice. The hybrid notification id resolves to a member
     * id, and that member is read for the current viewer and opened in UserProfileActivity.
     */
    private void moveProfile(final Long hbdnId) {
        Call<RetroResponse<Long>> hbdnRequest = NotificationsManager.api(context).readHybridNotification(hbdnId);
        hbdnRequest.enqueue(new RetryableCallback<RetroResponse<Long>>(hbdnRequest, context) {
            @Override
            public void onFinalResponse(Call<RetroResponse<Long>> call, Response<RetroResponse<Long>> response) {
                // A null member id skips the second request and completes at once in the else
                // branch.
                Long memberId = response.body().getResult();

                if (memberId != null) {
                    Call<RetroResponse<MemberDTO>> memberRequest = MemberManager.api(context).getMember(memberId, owner.getId());
                    memberRequest.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(memberRequest, context) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                            // The result is put into the intent as returned, with no null check,
                            // unlike the post and question reads above.
                            MemberDTO member = response.body().getResult();

                            // The analytics event is sent only after the member read succeeds, not
                            // when the notification is tapped.
                            tracker.send(new HitBuilders.EventBuilder().setCategory("알림").setAction("상대방 프로필").build());
                            Intent intent = new Intent(context, UserProfileActivity.class);
                            intent.putExtra("member", member);
                            context.startActivity(intent);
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
                            NotificationHandler.this.onDataLoadComplete();
                        }
                    });
                } else {
                    // Required for the same reason as in moveAdminNotice: with no second request,
                    // nothing else would end the loading state.
                    NotificationHandler.this.onDataLoadComplete();
                }
            }

            @Override
            public void onFinalFailure(Call<RetroResponse<Long>> call, Throwable t) {
                super.onFinalFailure(call, t);
                NotificationHandler.this.onDataLoadComplete();
            }

            @Override
            public void onAKFailure(AKException e) {
                if (e != null) {
                    AKToast.show(e.getMessage());
                }
                NotificationHandler.this.onDataLoadComplete();
            }
        });
    }

    /**
     * moveNotificationDetail never calls this, so a caller that wants a start signal must invoke
     * it before dispatching.
     */
    @Override
    public void onDataLoadStart() {
        if (listener != null) {
            listener.onDataLoadStart();
        }
    }

    /**
     * Called once by each local branch and by each final callback in a fetch chain; without a
     * listener the call is a no-op.
     */
    @Override
    public void onDataLoadComplete() {
        if (listener != null) {
            listener.onDataLoadComplete();
        }
    }
}
