package com.dorvaren.asked.ask;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.profile.fragment.AnswerFragment;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PostManager;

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

    /** The member as the app fetches it before opening a profile, seen by the current member. */
    protected static MemberDTO fetch(MemberDTO member) {
        return result(MemberManager.api(context()).getMember(member.getId(), me().getId()));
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
