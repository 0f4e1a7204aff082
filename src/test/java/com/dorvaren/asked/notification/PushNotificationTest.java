/*
 * Exercises push delivery and the notification screens on top of AppHarness and the server it runs
 * in process. Questions asked as another member create push records, deliverPushes hands them to
 * the app, and the tests check the posted system notifications, the main screen's alarm dot, the
 * path from a tapped notification through the splash screen, NotificationHandler's routing by
 * content type, and the history list's paging, refresh, read and delete. The as helper swaps the
 * certification id, password and current member around a block and restores them in a finally, so
 * server calls can run as the asker while the app stays signed in as me.
 */
package com.dorvaren.asked.notification;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.AnswerWriteActivity;
import com.dorvaren.asked.activity.ask.AskDetailActivity;
import com.dorvaren.asked.activity.friend.FacebookFriendActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.notification.NotificationActivity;
import com.dorvaren.asked.activity.notification.adapter.NotificationAdapter;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.qna.QnaDetailActivity;
import com.dorvaren.asked.activity.search.SearchActivity;
import com.dorvaren.asked.activity.setting.IntegratedWebViewActivity;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.notification.NotificationDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.network.manager.QnaManager;
import com.dorvaren.asked.notification.handler.AKNotificationManager;
import com.dorvaren.asked.notification.handler.NotificationHandler;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes from the stand-in server's notifications, the tapped system notification, and the
 * notification history. All push deliveries of the tests live in this class (see deliverPushes).
 */
public class PushNotificationTest extends AppHarness {

    /** Each test starts as a freshly started app on a device with no pushes pending. */
    @Before
    public void freshDevice() {
        // The notification count is static on AKNotificationManager, so it is reset here.
        AKNotificationManager.resetCount();
        // The predicate is always true, so every push row is removed.
        server.store.table("push").removeWhere(p -> true);
    }

    @Test
    public void questionPushRaisesTheDotAndPostsOnTheAskChannel() {
        MemberDTO asker = signUp("asker");
        MemberDTO me = signUp("me");
        MainActivity main = launch(MainActivity.class);
        View dot = main.findViewById(R.id.alarmNew);
        // Back from the history the dot is down until a new push.
        tap(main.findViewById(R.id.alarmBtn));
        // started asserts that the next started intent is for NotificationActivity; follow
        // launches it, and delivering its result back lets main run its return handling, which
        // clears the dot.
        Intent historyIntent = started(main, NotificationActivity.class);
        NotificationActivity history = follow(historyIntent);
        history.finish();
        deliverResult(main, historyIntent, history);
        settle(500);
        assertEquals(View.GONE, dot.getVisibility());

        askFrom(asker, me, "점심 뭐 먹었어?");
        List<RemoteMessage> pushes = deliverPushes();
        deliver(pushes.get(0)); // handed over twice: shown once
        waitFor("the alarm dot", () -> dot.getVisibility() == View.VISIBLE);
        // Exactly one notification was posted, on the "ask" channel, carrying the question text
        // and a number of 1, the count having been reset in freshDevice.
        List<Notification> posted = shadowOf(AKNotificationManager.getManager(context())).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("ask", posted.get(0).getChannelId());
        assertEquals("점심 뭐 먹었어?", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, posted.get(0).number);
    }

    @Test
    public void tappedPushOpensTheAnswerEditorAfterAutoLogin() {
        MemberDTO asker = signUp("asker");
        MemberDTO me = signUp("me");
        PostDTO question = askFrom(asker, me, "주말에 뭐 해?");
        // The notificationId from the push data is kept so the server row can be checked once the
        // push is opened.
        long notificationId = Long.parseLong(deliverPushes().get(0).getData().get("notificationId"));
        Notification posted = shadowOf(AKNotificationManager.getManager(context())).getAllNotifications().get(0);
        // The intent saved in the notification's content PendingIntent is what a tap would send.
        Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("com.dorvaren.asked.notification", tapped.getAction());

        // The splash screen started with that intent must lead to MainActivity, which in turn
        // starts AnswerWriteActivity for the question.
        MainActivity main = follow(started(startSplash(tapped), MainActivity.class));
        Intent editor = started(main, AnswerWriteActivity.class);
        assertEquals(question.getId(), ((PostDTO) editor.getSerializableExtra("post")).getId());
        // Waiting until the latest dialog has closed lets the read request finish before
        // statusType is checked.
        waitFor("the progress dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(200, server.store.table("notification").get(notificationId).get("statusType").getAsInt());
    }

    @Test
    public void handlerOpensTheScreenOfEachTypeAndEndsItsLoading() {
        MemberDTO other = signUp("other");
        signUp("me");
        // me asks other, and other answers through as, so the question has an answered detail
        // screen to route to.
        PostDTO myQuestion = ask(other, "오늘 날씨 어때?", 0);
        as(other, () -> answer(myQuestion, "맑아요"));
        Map<String, Object> fields = new HashMap<>();
        fields.put("contents", "커뮤니티 질문");
        fields.put("anonymous", false);
        QuestionPostDTO board = result(QnaManager.api(context()).registeQuestionPost(fields));
        JsonObject hybrid = new JsonObject();
        hybrid.addProperty("contentsId", other.getId());
        // Inserts a hybridNotification row straight into the server's store with other's id as
        // contentsId; its generated id is the contentsId passed for type 1700.
        Long profileHbdn = server.store.table("hybridNotification").insert(hybrid).get("id").getAsLong();

        MainActivity main = launch(MainActivity.class);
        settle(500);
        // Clears the intents queued during launch, so each route call sees only the screen it
        // opened.
        shadowOf(main).clearNextStartedActivities();
        final int[] completed = {0};
        // The listener only counts onDataLoadComplete calls; route waits for that count to rise by
        // exactly one after each type, including the types that open no screen.
        NotificationHandler handler = new NotificationHandler(main, ((AKApplication) main.getApplication()).getDefaultTracker(),
                main, -1, new OnDataLoadListener() {
            @Override
            public void onDataLoadStart() {
            }

            @Override
            public void onDataLoadComplete() {
                completed[0]++;
            }
        });
        route(main, handler, completed, 200, myQuestion.getId(), AskDetailActivity.class);
        route(main, handler, completed, 600, board.getId(), QnaDetailActivity.class);
        route(main, handler, completed, 1700, profileHbdn, UserProfileActivity.class);
        route(main, handler, completed, 300, 0L, IntegratedWebViewActivity.class);
        route(main, handler, completed, 1400, 0L, SearchActivity.class);
        route(main, handler, completed, 1200, 0L, FacebookFriendActivity.class);
        route(main, handler, completed, 1600, 0L, null);
        // Type 1600 starts no activity but moves the main pager to index 2.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // Type 9999 opens nothing, and completion must still fire once.
        route(main, handler, completed, 9999, 0L, null);
    }

    @Test
    public void historyPagesRefreshesReadsRoutesAndDeletes() {
        MemberDTO asker = signUp("asker");
        MemberDTO me = signUp("me");
        // Twelve questions give twelve notifications; the list is expected to hold 12 + 1 items
        // once both pages have loaded.
        for (int i = 1; i <= 12; i++) {
            askFrom(asker, me, "질문 " + i);
        }
        deliverPushes();
        MainActivity main = launch(MainActivity.class);
        tap(main.findViewById(R.id.alarmBtn));
        NotificationActivity history = follow(started(main, NotificationActivity.class));
        RecyclerView list = history.findViewById(R.id.recycler);
        waitFor("both pages", () -> list.getAdapter().getItemCount() == 12 + 1);
        assertTrue(visibleTexts(history).contains("알림"));

        PostDTO pulled = askFrom(asker, me, "새로고침으로 온 질문");
        // No push is delivered for this question, so its row can only arrive through the
        // pull-to-refresh.
        pullDown(history.findViewById(R.id.swipeRefresh));
        waitFor("the pulled row", () -> list.getAdapter().getItemCount() == 13 + 1);

        askFrom(asker, me, "푸시로 온 질문");
        // This question arrives by push while the history is open and adds a row without a
        // refresh.
        deliverPushes();
        waitFor("the pushed row", () -> list.getAdapter().getItemCount() == 14 + 1);

        settle(300);
        // The pushed question is newest and sits at position 0, and the pulled one sits at
        // position 1; tapping position 1 opens its editor and sets the server row's statusType to
        // 200.
        assertTrue(text(boundRow(list, 0), R.id.contents).contains("푸시로 온 질문"));
        NotificationAdapter rows = (NotificationAdapter) list.getAdapter();
        Long read = rows.getItem(1).getId();
        tap(clickableRow(list, 1));
        Intent editor = started(history, AnswerWriteActivity.class);
        assertEquals(pulled.getId(), ((PostDTO) editor.getSerializableExtra("post")).getId());
        assertEquals(200, server.store.table("notification").get(read).get("statusType").getAsInt());

        Long deleted = rows.getItem(0).getId();
        // A long press asks for confirmation in an AKDialogActivity; once its result comes back,
        // the row leaves the list (14 + 1 down to 13 + 1) and the server row is gone.
        clickableRow(list, 0).performLongClick();
        Intent confirm = started(history, AKDialogActivity.class);
        AKDialogActivity dialog = follow(confirm);
        tap(dialog.findViewById(R.id.positiveBtn));
        deliverResult(history, confirm, dialog);
        waitFor("the deleted row", () -> list.getAdapter().getItemCount() == 13 + 1);
        assertNull(server.store.table("notification").get(deleted));
    }

    /** Hands a notification of the type to the handler and checks the screen it opens. */
    private static void route(MainActivity main, NotificationHandler handler, int[] completed, int type, Long contentsId,
                              Class<? extends Activity> screen) {
        NotificationDTO notification = new NotificationDTO(1L);
        notification.setContentsType(type);
        notification.setContentsId(contentsId);
        // The count is read before the call, so the wait checks for one more completion rather
        // than a fixed total.
        int before = completed[0];
        handler.moveNotificationDetail(notification);
        // A null screen means the type is expected to start no activity.
        if (screen != null) {
            started(main, screen);
        }
        waitFor("the end of loading for type " + type, () -> completed[0] == before + 1);
    }

    /** The clickable child of a history row. */
    private static View clickableRow(RecyclerView list, int position) {
        return ((MaterialRippleLayout) boundRow(list, position)).getChildAt(0);
    }

    /** Another member asks a free question, from that member's own device. */
    private static PostDTO askFrom(MemberDTO asker, MemberDTO answerer, String text) {
        return as(asker, () -> ask(answerer, text, 0));
    }

    /** Runs server calls as another member (certification and current member), then as me again. */
    private static <T> T as(MemberDTO member, Callable<T> calls) {
        // The current member and certification password are saved first and restored in finally,
        // so even a failing block leaves the app acting as me.
        MemberDTO me = me();
        String pw = AKApplication.getCertificationPw();
        AKApplication.setCertificationId(member.getId());
        AKApplication.setCertificationPw(member.getSigninPw());
        AKApplication.setCurrentMember(member);
        try {
            // Checked exceptions from the block are wrapped in AssertionError, so callers need no
            // throws clause.
            return calls.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            AKApplication.setCertificationId(me.getId());
            AKApplication.setCertificationPw(pw);
            AKApplication.setCurrentMember(me);
        }
    }

    /**
     * Drags down from the top of a pull-to-refresh layout and lets go. Its spinner reports the
     * refresh from its view's onAnimationEnd, which drawing calls and Robolectric's animation
     * runner does not: it is called here once the animation has run.
     */
    private static void pullDown(SwipeRefreshLayout swipe) {
        float x = swipe.getWidth() / 2f;
        // The drag runs from y 10 to 1000, with 50 move events in 20-pixel steps (20, 40, …,
        // 1000), before the release.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1000; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1000, 0));
        settle(500);
        // Fails here if the drag did not start a refresh.
        assertTrue(swipe.isRefreshing());
        try {
            // onAnimationEnd is protected on View, so it is reached by reflection and invoked on
            // every ImageView child of the layout.
            Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
            animationEnd.setAccessible(true);
            for (int i = 0; i < swipe.getChildCount(); i++) {
                if (swipe.getChildAt(i) instanceof ImageView) {
                    animationEnd.invoke(swipe.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
