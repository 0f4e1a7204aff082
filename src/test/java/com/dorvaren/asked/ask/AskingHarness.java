package com.dorvaren.asked.ask;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.profile.fragment.AnswerFragment;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PaymentManager;
import com.dorvaren.asked.network.manager.PostManager;

import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the tests of asking members: questions, answers and members set up through the app's
 * managers as its screens send them, and small lookups of what the screens show.
 */
public abstract class AskingHarness extends AppHarness {

    /** Makes the member the app's logged-in member again. */
    protected static MemberDTO as(MemberDTO member) {
        return logIn(member.getSigninId(), member.getSigninPw());
    }

    /** The member as the app fetches it before opening a profile, seen by the current member. */
    protected static MemberDTO fetch(MemberDTO member) {
        return result(MemberManager.api(context()).getMember(member.getId(), me().getId()));
    }

    /** Sends a question from the current member with the fields AskWriteActivity sends. */
    protected static PostDTO ask(MemberDTO answerer, String text, int type, long point) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("ask", text);
        fields.put("registrant.id", me().getId());
        fields.put("answerRegistrant.id", answerer.getId());
        fields.put("point", point);
        fields.put("type", type);
        return result(PostManager.api(context()).insertPaidAskPost(fields));
    }

    /** Answers a question as the current member, as AnswerWriteActivity does. */
    protected static PostDTO answer(PostDTO question, String text) {
        return result(PostManager.api(context()).insertPaidAnswerPost(question.getId(), text, me().getId()));
    }

    /** The current member's new questions, newest first, as the new-questions list loads them. */
    protected static List<PostDTO> newAsks() {
        Map<String, Object> page = new HashMap<>();
        page.put("memberId", me().getId());
        page.put("post.answerRegistrant.id", me().getId());
        return result(PostManager.api(context()).searchNewAskList(page));
    }

    /** Uploads one image to the current member's answer, as the answer screen's upload does. */
    protected static PostDTO withAnswerImage(PostDTO answered) {
        answered.setAnswerImageDTOList(result(PostManager.api(context()).uploadAnswerImage(oneImage(), answered.getId())));
        return answered;
    }

    /** One small image as the upload tasks send it. */
    protected static List<MultipartBody.Part> oneImage() {
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(MultipartBody.Part.createFormData("image", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1})));
        return parts;
    }

    /** The answered-posts list of the profile's first page (AnswerFragment). */
    protected static RecyclerView answers(UserProfileActivity profile) {
        return list(profile, AnswerFragment.class);
    }

    /** The list of the screen's first page that is of the given fragment class. */
    protected static RecyclerView list(FragmentActivity screen, Class<? extends Fragment> page) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recycler);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** Makes the current member take macaron questions of at least minPoint. */
    protected static void takePaid(long minPoint) {
        result(PaymentManager.api(context()).registerOrModifyPaymentQuestionSetting(me().getId(), 100, minPoint));
    }

    protected static MemberDTO me() {
        return AKApplication.getCurrentMember();
    }

    protected static long balance(MemberDTO member) {
        return server.store.table("member").get(member.getId()).get("point").getAsLong();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Opens the popup that the activity started, taps the views of the given ids in it and hands
     * its result back to the activity.
     */
    protected static <A extends Activity> A answerPopup(Activity caller, int... ids) {
        Intent started = nextStarted(caller);
        A popup = follow(started);
        for (int id : ids) {
            tap(popup.findViewById(id));
        }
        deliverResult(caller, started, popup);
        return popup;
    }

    /** The view of the nth bound row of the list whose holder is of the given class. */
    protected static View row(final RecyclerView list, final Class<?> holder, final int nth) {
        final View[] found = new View[1];
        waitFor("row " + nth + " of " + holder.getSimpleName(), () -> {
            int seen = 0;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder at = list.findViewHolderForAdapterPosition(i);
                if (at != null && holder.isInstance(at) && seen++ == nth) {
                    found[0] = at.itemView;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
