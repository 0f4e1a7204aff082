package com.dorvaren.asked.fragment.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.google.gson.JsonObject;

/**
 * Base of the main-screen feed tests: questions and answers made through the app's managers as
 * their screens send them, the main screen opened for a member, and row lookups in its lists.
 */
public abstract class FeedHarness extends AppHarness {

    /** A question from asker to answerer (type 100..400, macarons for 200/400), sent as AskWriteActivity sends it. */
    protected static PostDTO ask(MemberDTO asker, MemberDTO answerer, String text, int type, long point) {
        as(asker);
        return ask(answerer, text, type, point);
    }

    /** The answerer's answer to a question, as AnswerWriteActivity sends it. */
    protected static PostDTO answer(MemberDTO answerer, PostDTO question, String text) {
        as(answerer);
        return answer(question, text);
    }

    /** A question answered at once (distinct answer times keep the feed's date paging apart). */
    protected static PostDTO answered(MemberDTO asker, MemberDTO answerer, String ask, String answer) {
        PostDTO post = answer(answerer, ask(asker, answerer, ask, 300, 0), answer);
        settle(5);
        return post;
    }

    /** Turns macaron questions on for the member, as the macaron setting screen does. */
    protected static void takeMacaronQuestions(MemberDTO member) {
        as(member);
        takeMacaronQuestions(2L);
    }

    /**
     * Test data: an image of a post's question or answer, or of a community question, as the
     * upload leaves it on the server.
     */
    protected static void image(String target, Long targetId, String url) {
        JsonObject image = new JsonObject();
        image.addProperty("imageURL", url);
        image.addProperty("target", target);
        image.addProperty("targetId", targetId);
        server.store.table("image").insert(image);
    }

    /** Opens the main screen for the member (guide seen) and lets its first page load. */
    protected static MainActivity openMain(MemberDTO member) {
        as(member);
        MainActivity main = openMain();
        settle(1500);
        return main;
    }

    /** The first view of the class under root, depth first. */
    protected static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list of a page of the main screen. */
    protected static RecyclerView list(View page) {
        return find(page, RecyclerView.class);
    }
}
