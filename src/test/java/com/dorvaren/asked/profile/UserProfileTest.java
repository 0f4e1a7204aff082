/*
 * Drives UserProfileActivity showing another member's profile, on top of AskingHarness. Setup
 * builds the answerer's data through server calls made as different members, with as(member)
 * switching who acts, then launches the profile with a freshly fetched copy of the answerer in the
 * "member" extra. The first test checks the counts, the image and share actions, following and
 * unfollowing, and liking, scrapping and reporting an answer row. The second covers paid asks and
 * sneak peeks: a balance too small leads to the charge screen, and enough points open the writer
 * or the answer while the charge is deducted.
 */
package com.dorvaren.asked.profile;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.AskDetailActivity;
import com.dorvaren.asked.activity.ask.AskWriteActivity;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
import com.dorvaren.asked.ask.AskingHarness;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.fragment.main.chlid.view.NewsView;
import com.dorvaren.asked.network.manager.FriendManager;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PostManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** A member's profile (UserProfileActivity) with its answered posts (AnswerFragment). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileTest extends AskingHarness {

    @Test
    public void profileShowsCountsFollowsSharesAndItsAnswersAreLikedScrappedAndReported() {
        MemberDTO answerer = signUp("answerer");
        // A profile image is set so that tapping it opens ImageDetailActivity.
        result(MemberManager.api(context()).updateProfileImageMobile(oneImage().get(0), answerer.getSigninId()));
        MemberDTO follower = signUp("follower");
        // One follower exists before launch, which gives the follower count of 1.
        result(FriendManager.api(context()).registerFriend(answerer.getId(), follower.getId()));
        signUp("asker");
        ask(answerer, "첫 질문", 300, 0);
        ask(answerer, "둘째 질문", 100, 0);
        ask(answerer, "거절할 질문", 100, 0);
        as(answerer);
        // newAsks().get(0) is read anew each time: the newest ask is refused, giving a refusal
        // count of 1, and the other two are answered, the last-written answer being shown first in
        // the list.
        result(PostManager.api(context()).negativePost(newAsks().get(0).getId(), answerer.getId()));
        answer(newAsks().get(0), "둘째 답변");
        answer(newAsks().get(0), "첫 답변");
        MemberDTO reader = signUp("reader");
        UserProfileActivity profile = launch(UserProfileActivity.class,
                new Intent(context(), UserProfileActivity.class).putExtra("member", fetch(answerer)));
        TextView counts = profile.findViewById(R.id.myCountTxt);
        assertEquals("팔로워 1 · 답변 2", counts.getText().toString());
        assertEquals("1", text(profile, R.id.refuseCountTxt));

        tap(profile.findViewById(R.id.myProfileImg));
        assertEquals(ImageDetailActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
        // Touching the right compound drawable of the name starts an ACTION_CHOOSER intent.
        touchRightDrawable(profile.findViewById(R.id.myName));
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(profile).getAction());

        tap(profile.findViewById(R.id.followBtn));
        // reader's follow raises the followers from 1 to 2; the unfollow needs a confirmation and
        // brings the count back to 1.
        waitFor("the follow", () -> counts.getText().toString().equals("팔로워 2 · 답변 2"));
        settle(700);
        tap(profile.findViewById(R.id.followBtn));
        answerPopup(profile, R.id.positiveBtn);
        waitFor("the unfollow", () -> counts.getText().toString().equals("팔로워 1 · 답변 2"));

        RecyclerView list = answers(profile);
        View first = row(list, NewsView.class, 0);
        assertEquals("첫 답변", text(first, R.id.answerContent));
        tap(first.findViewById(R.id.likeBtn));
        waitFor("the like", () -> text(row(list, NewsView.class, 0), R.id.likeState).equals("1"));
        tap(row(list, NewsView.class, 0).findViewById(R.id.scrapBtn));
        waitFor("the scrap", () -> row(list, NewsView.class, 0).findViewById(R.id.scrapBtn).isSelected());
        // The scrap is verified as exactly one server row whose memberId is reader's.
        assertEquals(1, server.store.table("scrap").count(s -> s.get("memberId").getAsLong() == reader.getId()));

        tap(row(list, NewsView.class, 0).findViewById(R.id.reportBtn));
        // radio4 is selected before the positive button; after the report, the reported answer
        // leaves the list and "둘째 답변" moves up to row 0.
        answerPopup(profile, R.id.radio4, R.id.positiveBtn);
        Intent complete = nextStarted(profile);
        assertEquals(context().getString(R.string.reportCompleteContent), complete.getStringExtra("txtContent"));
        assertEquals("둘째 답변", text(row(list, NewsView.class, 0), R.id.answerContent));
        assertEquals(400, server.store.table("report").first(r -> true).get("type").getAsInt());
    }

    @Test
    public void macaronAsksAndSneakPeeksFromTheListKeepTheCountAndNeedTheBalance() {
        MemberDTO answerer = signUp("answerer");
        takeMacaronQuestions(2);
        MemberDTO asker = signUp("asker");
        // asker gets 2 points, exactly the amount spent on the paid ask below.
        grantPoints(asker, 2);
        as(asker);
        ask(answerer, "유료 공개 질문", 400, 2);
        as(answerer);
        PostDTO answered = answer(newAsks().get(0), "비밀 답변");
        MemberDTO reader = signUp("reader");
        UserProfileActivity profile = launch(UserProfileActivity.class,
                new Intent(context(), UserProfileActivity.class).putExtra("member", fetch(answerer)));
        RecyclerView list = answers(profile);

        tap(row(list, NewsView.class, 0).findViewById(R.id.totalArea));
        answerPopup(profile, R.id.positiveBtn);
        // reader has no points yet, so confirming the first popup brings a second popup with the
        // lack-of-macaron text, and confirming that starts MacaronChargeActivity.
        AKDialogActivity lack = answerPopup(profile, R.id.positiveBtn);
        assertEquals(context().getString(R.string.lackMacaronPopupContent), lack.getIntent().getStringExtra("txtContent"));
        assertEquals(MacaronChargeActivity.class.getName(), nextStarted(profile).getComponent().getClassName());

        View ask = profile.findViewById(R.id.bottomAskBtn);
        tap(ask);
        answerPopup(profile, R.id.positiveBtn);
        assertEquals(MacaronChargeActivity.class.getName(), nextStarted(profile).getComponent().getClassName());

        // With 5 points, the ask button opens an AKDialogActivity for the amount, and typing 3
        // starts AskWriteActivity with useMacaron 3.
        grantPoints(reader, 5);
        as(reader);
        settle(700);
        tap(ask);
        Intent choosing = nextStarted(profile);
        AKDialogActivity dialog = follow(choosing);
        type(dialog, R.id.inputCount, "3");
        tap(dialog.findViewById(R.id.positiveBtn));
        deliverResult(profile, choosing, dialog);
        Intent write = nextStarted(profile);
        assertEquals(AskWriteActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(3L, write.getLongExtra("useMacaron", 0));

        settle(700);
        tap(row(list, NewsView.class, 0).findViewById(R.id.totalArea));
        answerPopup(profile, R.id.positiveBtn);
        Intent peek = nextStarted(profile);
        assertEquals(AskDetailActivity.class.getName(), peek.getComponent().getClassName());
        AskDetailActivity detail = follow(peek);
        // Opening the writer spent nothing, so the balance falls from 5 to 3 only through the
        // sneak peek, which costs 2.
        waitFor("the charged sneak peek", () -> balance(reader) == 3);
        assertEquals("비밀 답변", text(detail, R.id.answerContent));
        assertEquals(answered.getId(), ((PostDTO) peek.getSerializableExtra("post")).getId());
    }

    /** A press and release on the right compound drawable of a text view. */
    private static void touchRightDrawable(TextView view) {
        // Settling first gives the view its laid-out width and height.
        settle(100);
        // x is the last pixel column, width − 1, which lies on the right drawable; y is half the
        // height.
        float x = view.getWidth() - 1, y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share the same down time, so together they form one press-and-release
        // gesture 50 ms long.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
