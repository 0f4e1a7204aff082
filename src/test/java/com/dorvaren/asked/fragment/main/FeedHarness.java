package com.dorvaren.asked.fragment.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.network.manager.PaymentManager;
import com.dorvaren.asked.network.manager.PostManager;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Base of the main-screen feed tests: questions and answers made through the app's managers as
 * their screens send them, the main screen opened for a member, and row lookups in its lists.
 */
public abstract class FeedHarness extends AppHarness {

    /** Logs the member in again, as the app does on each start. */
    protected static MemberDTO as(MemberDTO member) {
        return logIn(member.getSigninId(), member.getSigninPw());
    }

    /** A question from asker to answerer (type 100..400, macarons for 200/400), sent as AskWriteActivity sends it. */
    protected static PostDTO ask(MemberDTO asker, MemberDTO answerer, String text, int type, long point) {
        as(asker);
        Map<String, Object> fields = new HashMap<>();
        fields.put("ask", text);
        fields.put("registrant.id", asker.getId());
        fields.put("answerRegistrant.id", answerer.getId());
        fields.put("point", point);
        fields.put("type", type);
        return result(PostManager.api(context()).insertPaidAskPost(fields));
    }

    /** The answerer's answer to a question, as AnswerWriteActivity sends it. */
    protected static PostDTO answer(MemberDTO answerer, PostDTO question, String text) {
        as(answerer);
        return result(PostManager.api(context()).insertPaidAnswerPost(question.getId(), text, answerer.getId()));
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
        result(PaymentManager.api(context()).registerOrModifyPaymentQuestionSetting(member.getId(), 100, 2L));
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
        AKApplication.setGuideView(context(), true);
        MainActivity main = launch(MainActivity.class);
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

    /**
     * Answers the popup that the intent opens with one of its buttons and hands its result to the
     * main screen, where the feed that started it gets it.
     */
    protected static void answerPopup(MainActivity main, Intent started, int button) {
        Activity popup = follow(started);
        tap(popup.findViewById(button));
        deliverResult(main, started, popup);
    }

    /** The main screen's fragment of the class. */
    protected static <F extends Fragment> F fragment(MainActivity main, Class<F> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The text of a TextView under the view. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list of a page of the main screen. */
    protected static RecyclerView list(View page) {
        return find(page, RecyclerView.class);
    }

    /** Scrolls the list to the row and returns its view once bound and laid out. */
    protected static View row(final RecyclerView list, final int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
        }
        waitFor("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null && !list.hasPendingAdapterUpdates()
                        && !list.isLayoutRequested();
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
