/*
 * Drives the two friend-suggestion screens from start to finish on top of AskingHarness. Each test
 * creates members and links through server calls, launches the screen, taps rows and popups, and
 * waits on a visible state before asserting a follow relation, because loads and follow requests
 * complete asynchronously. The first test signs two members up through Facebook login, follows
 * both at once, unfollows one and follows it again, then opens another's profile. The second links
 * members in a chain so exactly one suggestion appears, then follows, unfollows and opens the ask
 * screen for it.
 */
package com.dorvaren.asked.friend;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.AskWriteActivity;
import com.dorvaren.asked.activity.friend.FacebookFriendActivity;
import com.dorvaren.asked.activity.friend.KnowFriendActivity;
import com.dorvaren.asked.activity.friend.adapter.FbFriendAdapter;
import com.dorvaren.asked.activity.friend.adapter.KnowFriendAdapter;
import com.dorvaren.asked.activity.friend.view.FbFriendView;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.ask.AskingHarness;
import com.dorvaren.asked.dto.member.MainSyncModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.manager.FriendManager;
import com.dorvaren.asked.network.manager.MemberManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook friends (FacebookFriendActivity) and people you may know (KnowFriendActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsTest extends AskingHarness {

    @Test
    public void facebookFriendsAreFollowedAllAtOnceOrOneByOne() {
        MemberDTO first = facebookMember("first", "fb-token-first");
        MemberDTO second = facebookMember("second", "fb-token-second");
        MemberDTO me = signUp("me");
        FacebookFriendActivity friends = launch(FacebookFriendActivity.class);
        RecyclerView list = friends.findViewById(R.id.recycler);
        // waitFor polls until the count label names two friends, which means the first list
        // request has returned.
        waitFor("the friend count", () -> text(friends, R.id.friendCount).equals("페이스북 친구 2명"));
        View followAll = friends.findViewById(R.id.allFollowerBtn);
        assertEquals(View.VISIBLE, followAll.getVisibility());
        FbFriendAdapter adapter = (FbFriendAdapter) list.getAdapter();
        // The refresh reloads the list from scratch; still finding exactly 2 items afterwards
        // shows the reload did not append to the earlier rows.
        adapter.refresh();
        waitFor("the reloaded friends", () -> adapter.getItemCount() == 2);
        assertEquals(2, adapter.getFriendIds().size());

        // Following everyone hides the follow-all button, and that change is the signal waited on
        // before both relations are asserted.
        tap(followAll);
        waitFor("all friends followed", () -> followAll.getVisibility() == View.GONE);
        assertTrue(follows(me, first) && follows(me, second));

        // The member shown in row 0 is captured so the unfollow and refollow are checked against
        // that member, whichever friend happens to sort first.
        View row = row(list, FbFriendView.class, 0);
        MemberDTO shown = adapter.getItem(0);
        tap(row.findViewById(R.id.followerBtn));
        // Unfollowing asks for confirmation, and answerPopup presses its positive button; the
        // follow-all button shows again once any friend is no longer followed.
        answerPopup(friends, R.id.positiveBtn);
        waitFor("the unfollow", () -> followAll.getVisibility() == View.VISIBLE);
        assertFalse(follows(me, shown));
        // The screen's result carries a MainSyncModel under "sync" with its follow flag set,
        // together with result code 11.
        assertEquals(11, shadowOf(friends).getResultCode());
        assertTrue(((MainSyncModel) shadowOf(friends).getResultIntent().getSerializableExtra("sync")).isFollow());
        // Lets 700 ms pass before the same button is tapped again, and the row is looked up afresh
        // rather than reusing the earlier view.
        settle(700);
        tap(row(list, FbFriendView.class, 0).findViewById(R.id.followerBtn));
        // Refollowing needs no popup, so completion is the adapter item's isMyFriends flag turning
        // true.
        waitFor("the follow", () -> adapter.getItem(0).isMyFriends());
        assertTrue(follows(me, shown));

        // The profile button opens a popup, and choosing moveProfileBtn starts UserProfileActivity
        // with the row's member serialized under "member".
        tap(row(list, FbFriendView.class, 1).findViewById(R.id.profileBtn));
        answerPopup(friends, R.id.moveProfileBtn);
        Intent profile = nextStarted(friends);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(adapter.getItem(1).getId(), ((MemberDTO) profile.getSerializableExtra("member")).getId());
    }

    @Test
    public void peopleYouMayKnowAreFollowedUnfollowedAndAsked() {
        MemberDTO known = signUp("known");
        MemberDTO friend = signUp("friend");
        // known is linked to friend, and friend is then linked to me, so known is reachable from
        // me only through friend; the count label below waits for exactly one suggestion.
        result(FriendManager.api(context()).registerFriend(known.getId(), friend.getId()));
        MemberDTO me = signUp("me");
        result(FriendManager.api(context()).registerFriend(friend.getId(), me.getId()));
        KnowFriendActivity people = launch(KnowFriendActivity.class);
        RecyclerView list = people.findViewById(R.id.recycler);
        waitFor("the count", () -> text(people, R.id.friendCount).equals("알 수도 있는 친구 1명"));
        View row = row(list, FbFriendView.class, 0);
        assertEquals("known", text(row, R.id.friendName));

        tap(row.findViewById(R.id.followerBtn));
        // On this screen the follow is detected through the activity result code becoming 11
        // rather than through a visible change.
        waitFor("the follow", () -> shadowOf(people).getResultCode() == 11);
        assertTrue(follows(me, known));
        settle(700);
        tap(row(list, FbFriendView.class, 0).findViewById(R.id.followerBtn));
        answerPopup(people, R.id.positiveBtn);
        KnowFriendAdapter adapter = (KnowFriendAdapter) list.getAdapter();
        // The unfollow went through a confirmation popup, so completion is the adapter item's
        // isMyFriends flag turning false.
        waitFor("the unfollow", () -> !adapter.getItem(0).isMyFriends());
        assertFalse(follows(me, known));
        // The sync extra still reports a follow change after the unfollow.
        assertTrue(((MainSyncModel) shadowOf(people).getResultIntent().getSerializableExtra("sync")).isFollow());

        tap(row(list, FbFriendView.class, 0).findViewById(R.id.profileBtn));
        // Choosing askBtn in the profile popup starts AskWriteActivity for the suggested member
        // with no "useMacaron" extra, unlike the paid ask started from a profile.
        answerPopup(people, R.id.askBtn);
        Intent ask = nextStarted(people);
        assertEquals(AskWriteActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(known.getId(), ((MemberDTO) ask.getSerializableExtra("member")).getId());
        assertFalse(ask.hasExtra("useMacaron"));
    }

    /** A member who signed up through Facebook login with the token, as the sign-in screens do. */
    private static MemberDTO facebookMember(String name, String token) {
        // The expiry is 30 days ahead, 30×24×60×60×1000 = 2,592,000,000 ms; the L suffix keeps the
        // product in long, because as an int it would overflow past 2,147,483,647.
        AKApplication.saveAuthToken(token, new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
        result(MemberManager.api(context()).submitFacebookLogin(token));
        MemberDTO member = signUp(name);
        // Overwrites the saved token afterwards, so the next member is created without it.
        AKApplication.saveAuthToken("", new Date(0));
        return member;
    }
}
