/*
 * Exercises sign-up, login, following, paid questions and answers through the app's manager APIs,
 * as screens call them, with no activity involved. Each test signs members up, switches the
 * logged-in member with logIn when the next call must come from someone else, and reads results
 * either through result, which yields the call's payload, or execute, whose raw Response is
 * checked with isSuccessful.
 */
package com.dorvaren.asked;

import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.NewsPostResult;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.manager.FriendManager;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PaymentManager;
import com.dorvaren.asked.network.manager.PostManager;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stand-in server through the app's own managers, as the screens call them. */
public class StandInServerTest extends AppHarness {

    @Test
    public void signupThenLoginByIdAndPassword() {
        MemberDTO member = signUp("signer");
        // The id is already taken once signUp has run, so the availability check must come back
        // unsuccessful.
        assertFalse(execute(MemberManager.api(context()).signinCheckId(member.getSigninId())).isSuccessful());
        // clearData drops the member kept on the device, so the login runs from a logged-out state
        // and must return the same member id.
        AKApplication.clearData();
        assertEquals(member.getId(), logIn(member.getSigninId(), member.getSigninPw()).getId());
        // A wrong password must make the login response unsuccessful rather than yield a member.
        assertFalse(execute(MemberManager.api(context()).processLogin(member.getSigninId(), "wrong")).isSuccessful());
    }

    @Test
    public void answerReachesTheNewsFeedOfAFollower() {
        MemberDTO answerer = signUp("answerer");
        MemberDTO follower = signUp("follower");
        // The answerer is passed first and the follower second; the follower's feed below must
        // then carry the answerer's answer.
        assertTrue(result(FriendManager.api(context()).registerFriend(answerer.getId(), follower.getId())));
        MemberDTO asker = signUp("asker");
        // A type 100 question worth 0 points from the asker to the answerer; the returned post id
        // is what the answer attaches to.
        PostDTO post = result(PostManager.api(context()).insertPaidAskPost(question(asker, answerer, 100, 0)));

        // The answer is posted while logged in as the answerer, the feed read while logged in as
        // the follower.
        logIn(answerer.getSigninId(), answerer.getSigninPw());
        result(PostManager.api(context()).insertPaidAnswerPost(post.getId(), "an answer", answerer.getId()));

        logIn(follower.getSigninId(), follower.getSigninPw());
        Map<String, Object> page = new HashMap<>();
        page.put("pageSize", 10);
        page.put("memberId", follower.getId());
        // The feed must hold exactly one post, the answered question with the answer text on it.
        NewsPostResult feed = result(PostManager.api(context()).searchPostList(page));
        assertEquals(1, feed.getPostDTOList().size());
        assertEquals("an answer", feed.getPostDTOList().get(0).getAnswer());
    }

    @Test
    public void paidQuestionBeyondTheBalanceIsRefused() {
        MemberDTO answerer = signUp("paid");
        result(PaymentManager.api(context()).registerOrModifyPaymentQuestionSetting(answerer.getId(), 100, 2L));
        MemberDTO asker = signUp("poor");
        // A type 200 question worth 5 points from a member who has just signed up must be refused.
        Response<RetroResponse<PostDTO>> refused = execute(PostManager.api(context()).insertPaidAskPost(question(asker, answerer, 200, 5)));
        assertFalse(refused.isSuccessful());

        // After granting exactly 5 points the same question goes through, and the balance drops
        // from 5 to 0, so the charge equals the question's point field.
        grantPoints(asker, 5);
        result(PostManager.api(context()).insertPaidAskPost(question(asker, answerer, 200, 5)));
        assertEquals(Long.valueOf(0), result(MemberManager.api(context()).getMember(asker.getId(), asker.getId())).getPoint());
    }

    /** The fields AskWriteActivity sends for a question. */
    private static Map<String, Object> question(MemberDTO asker, MemberDTO answerer, int type, long point) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("ask", "a question?");
        fields.put("registrant.id", asker.getId());
        fields.put("answerRegistrant.id", answerer.getId());
        fields.put("point", point);
        fields.put("type", type);
        return fields;
    }
}
