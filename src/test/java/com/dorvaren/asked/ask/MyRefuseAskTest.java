/*
 * Tests the refused-questions screen. Questions are set up by an asker, then refuseAll has the
 * answerer refuse every new question before the screen is launched. The first test opens a paid
 * question's image and an open question's asker profile, answers the paid one from the list, and
 * deletes the last one, which finishes the screen with result 10 and isWriteOk. The second test
 * confirms deleting one of two paid questions and reports the other, checking the report and block
 * rows and the completion dialog, whose result finishes the screen.
 */
package com.dorvaren.asked.ask;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.AnswerWriteActivity;
import com.dorvaren.asked.activity.ask.MyRefuseAskActivity;
import com.dorvaren.asked.activity.ask.view.RefuseAskView;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.network.manager.PostManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The refused questions (MyRefuseAskActivity) as the own feed's refused button opens them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyRefuseAskTest extends AskingHarness {

    @Test
    public void refusedQuestionsAreAnsweredOpenedAndDeleted() {
        MemberDTO answerer = signUp("answerer");
        takeMacaronQuestions(2);
        MemberDTO asker = signUp("asker");
        grantPoints(asker, 2);
        as(asker);
        // The paid question gets one uploaded image, so its row has an image area to tap.
        PostDTO paid = ask(answerer, "유료 질문", 200, 2);
        result(PostManager.api(context()).uploadAskImage(oneImage(), paid.getId()));
        ask(answerer, "공개 질문", 300, 0);
        refuseAll(answerer);
        MyRefuseAskActivity refused = launch(MyRefuseAskActivity.class);
        RecyclerView list = refused.findViewById(R.id.recycler);

        // The later, open question is row 0 and the paid question is row 1. The wait lasts until
        // the countdown text for the 2 macarons is shown.
        View paidRow = row(list, RefuseAskView.class, 1);
        waitFor("the countdown", () -> text(paidRow, R.id.macaronTxt)
                .equals("24시간 안에 답하면 마카롱 2개를 받아요."));
        tap(paidRow.findViewById(R.id.askImgArea));
        assertEquals(ImageDetailActivity.class.getName(), nextStarted(refused).getComponent().getClassName());
        View openRow = row(list, RefuseAskView.class, 0);
        tap(openRow.findViewById(R.id.privateArea));
        Intent profile = nextStarted(refused);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(asker.getId(), ((MemberDTO) profile.getSerializableExtra("member")).getId());

        // Answering the paid question needs the confirmation popup. Once the result is delivered,
        // the list's item count is one more than the single refused row left.
        tap(paidRow.findViewById(R.id.answerBtn));
        Intent answering = nextStarted(refused);
        AnswerWriteActivity write = follow(answering);
        type(write, R.id.inputAnswer, "늦었지만 답해요");
        tap(write.findViewById(R.id.sendBtn));
        answerPopup(write, R.id.positiveBtn);
        waitFor("the answer", write::isFinishing);
        deliverResult(refused, answering, write);
        assertEquals(1, list.getAdapter().getItemCount() - 1);
        // The answer earns the answerer the 2 macarons set on the question.
        assertEquals(2, balance(answerer));

        // Refusing the last row finishes the screen with result 10 and isWriteOk true. The open
        // question's stored statusType is 300 afterwards.
        tap(row(list, RefuseAskView.class, 0).findViewById(R.id.refuseBtn));
        waitFor("the last refused question to be deleted", refused::isFinishing);
        assertEquals(10, shadowOf(refused).getResultCode());
        assertTrue(shadowOf(refused).getResultIntent().getBooleanExtra("isWriteOk", false));
        assertEquals(300, server.store.table("post").first(p -> "공개 질문".equals(p.get("ask").getAsString())).get("statusType").getAsInt());
    }

    @Test
    public void paidRefusedQuestionsAreConfirmedAndTheReportCompletesAfterTheServer() {
        MemberDTO answerer = signUp("answerer");
        takeMacaronQuestions(2);
        MemberDTO asker = signUp("asker");
        grantPoints(asker, 4);
        as(asker);
        ask(answerer, "첫 유료 질문", 400, 2);
        ask(answerer, "둘째 유료 질문", 400, 2);
        refuseAll(answerer);
        MyRefuseAskActivity refused = launch(MyRefuseAskActivity.class);
        RecyclerView list = refused.findViewById(R.id.recycler);

        tap(row(list, RefuseAskView.class, 0).findViewById(R.id.refuseBtn));
        answerPopup(refused, R.id.positiveBtn);
        // After the confirmed delete the adapter holds 2 items, one more than the single paid row
        // left.
        waitFor("the confirmed deletion", () -> list.getAdapter().getItemCount() == 2);

        // Reporting passes through a confirmation and then two radio2 choices. The completion
        // dialog is started only after the report and block are stored.
        tap(row(list, RefuseAskView.class, 0).findViewById(R.id.reportBtn));
        answerPopup(refused, R.id.positiveBtn);
        answerPopup(refused, R.id.radio2, R.id.positiveBtn);
        answerPopup(refused, R.id.radio2, R.id.positiveBtn);
        Intent complete = nextStarted(refused);
        assertEquals(1, server.store.table("report").count(r -> true));
        assertEquals(1, server.store.table("block").count(b -> b.get("blockId").getAsLong() == asker.getId()));
        assertEquals(context().getString(R.string.reportCompleteContent), complete.getStringExtra("txtContent"));
        // Feeding the completion dialog's result back with request code 29814 and no data finishes
        // the screen.
        shadowOf(refused).receiveResult(complete, 29814, null);
        assertTrue(refused.isFinishing());
    }

    /** The answerer refuses every new question, as the new-questions list's refuse button does. */
    private static void refuseAll(MemberDTO answerer) {
        // Switches to the answerer first, because both newAsks and negativePost act as the current
        // member.
        as(answerer);
        for (PostDTO post : newAsks()) {
            result(PostManager.api(context()).negativePost(post.getId(), answerer.getId()));
        }
    }
}
