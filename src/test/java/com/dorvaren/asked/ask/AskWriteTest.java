/*
 * Tests asking a member through the write screen. The first test sends a free question with one
 * image from the answerer's profile and reads it back from the answerer's new questions. The
 * second test goes through the macaron count dialog: a count below the member's minimum is
 * refused, and a count above the balance leads to the store instead of the write screen. The third
 * test checks the 500-character limit and the open-question rule for a member with
 * registerAnonymityPost set. Results are checked through toasts, the started intents and the fake
 * server's post table.
 */
package com.dorvaren.asked.ask;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.AskWriteActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
import com.dorvaren.asked.album.DeviceImages;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PostManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Asking a member (AskWriteActivity) from the member's profile, free or with macarons. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AskWriteTest extends AskingHarness {

    @Before
    public void deviceImages() {
        DeviceImages.install();
    }

    @Test
    public void askFromTheProfileReachesTheMembersNewQuestions() {
        MemberDTO answerer = signUp("answerer");
        signUp("asker");
        DeviceImages.add("Camera");
        UserProfileActivity profile = launch(UserProfileActivity.class,
                new Intent(context(), UserProfileActivity.class).putExtra("member", fetch(answerer)));
        // The answerer has no macaron setup, so writeBtn goes straight to AskWriteActivity without
        // the count dialog.
        tap(profile.findViewById(R.id.writeBtn));
        Intent writing = nextStarted(profile);
        AskWriteActivity write = follow(writing);
        type(write, R.id.inputAsk, "요즘 무슨 책 읽어요?");

        tap(write.findViewById(R.id.albumMoveBtn));
        pickFromAlbum(write, 0);

        tap(write.findViewById(R.id.sendBtn));
        waitFor("the question to be sent", write::isFinishing);
        // The write screen's result is handed back to the profile, and the profile shows the toast
        // naming the answerer.
        deliverResult(profile, writing, write);
        assertEquals("answerer님에게 익명 질문을 보냈어요.", latestToast());

        as(answerer);
        Map<String, Object> page = new HashMap<>();
        page.put("memberId", answerer.getId());
        List<PostDTO> asks = result(PostManager.api(context()).searchNewAskList(page));
        assertEquals(1, asks.size());
        assertEquals("요즘 무슨 책 읽어요?", asks.get(0).getAsk());
        // The free question is stored with type 100 and one ask image.
        assertEquals(100, (int) asks.get(0).getType());
        assertEquals(1, asks.get(0).getAskImageDTOList().size());
    }

    @Test
    public void macaronsBeyondTheBalanceTurnIntoTheStoreAndTheChosenCountIsSent() {
        MemberDTO answerer = signUp("paid");
        // takeMacaronQuestions(3) makes the dialog open with "3", and a count of 2 keeps it open.
        takeMacaronQuestions(3);
        MemberDTO asker = signUp("asker");
        grantPoints(asker, 4);
        as(asker);
        UserProfileActivity profile = launch(UserProfileActivity.class,
                new Intent(context(), UserProfileActivity.class).putExtra("member", fetch(answerer)));

        tap(profile.findViewById(R.id.writeBtn));
        Intent choosing = nextStarted(profile);
        AKDialogActivity dialog = follow(choosing);
        assertEquals("3", text(dialog, R.id.inputCount));
        type(dialog, R.id.inputCount, "2");
        tap(dialog.findViewById(R.id.positiveBtn));
        assertFalse("below the member's minimum", dialog.isFinishing());
        // 9 is more than the asker's balance of 4, so the positive button's label changes.
        // Confirming leads the profile to start MacaronChargeActivity.
        type(dialog, R.id.inputCount, "9");
        assertEquals("상점", text(dialog, R.id.txtPositive));
        tap(dialog.findViewById(R.id.positiveBtn));
        deliverResult(profile, choosing, dialog);
        assertEquals(MacaronChargeActivity.class.getName(), nextStarted(profile).getComponent().getClassName());

        settle(700);
        tap(profile.findViewById(R.id.writeBtn));
        choosing = nextStarted(profile);
        dialog = follow(choosing);
        // 4 equals the balance, so the dialog's result opens the write screen, which shows "+4".
        type(dialog, R.id.inputCount, "4");
        tap(dialog.findViewById(R.id.positiveBtn));
        deliverResult(profile, choosing, dialog);
        Intent writing = nextStarted(profile);
        AskWriteActivity write = follow(writing);
        assertEquals("+4", text(write, R.id.useMacaronTxt));

        // Choosing more than the balance in the write screen opens the store and keeps the count.
        tap(write.findViewById(R.id.macaronBtn));
        choosing = nextStarted(write);
        dialog = follow(choosing);
        // 7 is again above the balance of 4. The store is started, and the "+4" chosen earlier is
        // kept.
        type(dialog, R.id.inputCount, "7");
        tap(dialog.findViewById(R.id.positiveBtn));
        deliverResult(write, choosing, dialog);
        assertEquals(MacaronChargeActivity.class.getName(), nextStarted(write).getComponent().getClassName());
        assertEquals("+4", text(write, R.id.useMacaronTxt));

        type(write, R.id.inputAsk, "마카롱 걸고 물어봐요");
        tap(write.findViewById(R.id.sendBtn));
        waitFor("the question to be sent", write::isFinishing);
        // Sending spends the whole balance, 4 down to 0, and the stored post's point is 4.
        assertEquals(0, balance(asker));
        assertEquals(4, server.store.table("post").first(p -> p.get("ask").getAsString().startsWith("마카롱")).get("point").getAsLong());
    }

    @Test
    public void lengthAndOpenQuestionRules() {
        MemberDTO answerer = signUp("open");
        // registerAnonymityPost(true) is set for the answerer. Sending this member's first
        // question below is refused with a toast and stores nothing.
        result(MemberManager.api(context()).registerAnonymityPost(true, answerer.getId()));
        signUp("asker");
        AskWriteActivity write = launch(AskWriteActivity.class, writeIntent(answerer));
        settle(300);
        EditText input = write.findViewById(R.id.inputAsk);
        View send = write.findViewById(R.id.sendBtn);
        // A single character leaves the send button disabled.
        input.setText("가");
        assertFalse(send.isEnabled());
        // new char[501] gives 501 '\0' characters, and replace turns them into 501 copies of one
        // syllable. The field keeps 500 and shows the limit toast.
        input.setText(new String(new char[501]).replace('\0', '가'));
        assertEquals(500, input.getText().length());
        assertEquals("질문은 500자까지 쓸 수 있어요.", latestToast());

        tap(send);
        assertEquals("익명 질문을 받지 않는 사용자예요. 공개로 질문해 주세요.", latestToast());
        assertEquals(0, asked(answerer));
        // askSetBtn switches the question to open, and the same text then sends; the stored post's
        // type is 300.
        tap(write.findViewById(R.id.askSetBtn));
        settle(700);
        tap(send);
        waitFor("the open question to be sent", write::isFinishing);
        assertEquals(1, asked(answerer));
        assertEquals(300, server.store.table("post").where(p -> p.toString().contains("가가가")).get(0).get("type").getAsInt());
    }

    /**
     * Counts stored posts by answerRegistrant id, so refused sends show up as no change in the
     * count.
     */
    private static int asked(MemberDTO answerer) {
        return server.store.table("post").count(p -> p.getAsJsonObject("answerRegistrant").get("id").getAsLong() == answerer.getId());
    }

    /** The intent that the profile screen builds for a free question. */
    private static Intent writeIntent(MemberDTO answerer) {
        // The post carries only the registrant and answerer ids, and the fetched answerer goes
        // under "member".
        PostDTO post = new PostDTO();
        post.setRegistrant(new MemberDTO(me().getId()));
        post.setAnswerRegistrant(new MemberDTO(answerer.getId()));
        return new Intent(context(), AskWriteActivity.class).putExtra("post", post).putExtra("member", fetch(answerer));
    }
}
