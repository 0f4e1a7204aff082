/*
 * Robolectric tests of the following page in FriendFragment. Before the page opens, members are
 * signed up and follow relations are registered through FriendManager. The tests then tap list
 * rows and the friend card popup, and check both the row texts and the follow relation itself. The
 * adapter keeps one row before and one after the people followed, so one friend gives three items
 * with that friend at position 1. Popups are entered with follow, and their results go back to
 * main with deliverResult; the next started intent then shows what main did with the result.
 */
package com.dorvaren.asked.activity.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.ask.AskWriteActivity;
import com.dorvaren.asked.activity.friend.FacebookFriendActivity;
import com.dorvaren.asked.activity.friend.KnowFriendActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.FriendPopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.dto.friend.FriendRelationDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.fragment.main.FriendFragment;
import com.dorvaren.asked.fragment.main.chlid.adapter.FollowAdapter;
import com.dorvaren.asked.network.manager.FriendManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The following page: the people I follow, follow and unfollow, the friend card and the find-friends banners. */
public class FollowingTest extends AppHarness {

    @Test
    public void unfollowWithConfirmFollowAgainAndAskFromTheFriendCard() {
        MemberDTO friend = signUp("followed");
        MemberDTO me = signUp("follower");
        // The followed member's id comes first and the follower's second, making me a follower of
        // friend before the page opens.
        result(FriendManager.api(context()).registerFriend(friend.getId(), me.getId()));
        MainActivity main = followingPage();
        RecyclerView list = list(main, FriendFragment.class);
        // Three items are the single friend plus the page's leading and trailing rows, which puts
        // the friend at position 1.
        waitFor("the people I follow", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(friend.getName(), text(boundRow(list, 1), R.id.friendName));
        assertEquals("팔로잉", text(boundRow(list, 1), R.id.followerState));

        // Tapping the button on a followed row does not unfollow at once; it starts a confirm
        // dialog naming the friend and their sign-in id.
        tap(boundRow(list, 1).findViewById(R.id.followerBtn));
        Intent confirm = nextStarted(main);
        AKDialogActivity dialog = follow(confirm);
        assertTrue(visibleTexts(dialog).contains(friend.getName() + "(@" + friend.getSigninId() + ")님 팔로우를 취소할까요?"));
        tap(dialog.findViewById(R.id.positiveBtn));
        // The positive button sets the dialog's result, and deliverResult hands it to main, which
        // is expected to unfollow and redraw the row as "팔로우".
        deliverResult(main, confirm, dialog);
        waitFor("the unfollow", () -> "팔로우".equals(text(boundRow(list, 1), R.id.followerState)));
        // Besides the row text, the relation itself is checked through follows.
        assertFalse(follows(me, friend));

        settle(600);
        // From the unfollowed state the same button follows directly, with no confirm dialog.
        tap(boundRow(list, 1).findViewById(R.id.followerBtn));
        waitFor("the follow", () -> "팔로잉".equals(text(boundRow(list, 1), R.id.followerState)));
        assertTrue(follows(me, friend));

        tap(boundRow(list, 1).findViewById(R.id.profileBtn));
        Intent card = nextStarted(main);
        FriendPopupActivity popup = follow(card);
        assertTrue(visibleTexts(popup).contains(friend.getName()));
        assertTrue(visibleTexts(popup).contains(friend.getSigninId()));
        tap(popup.findViewById(R.id.askBtn));
        // The card's ask button returns a result that main turns into an AskWriteActivity start
        // carrying the friend as the member extra.
        deliverResult(main, card, popup);
        Intent write = nextStarted(main);
        assertEquals(AskWriteActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(friend, write.getSerializableExtra("member"));
        // For a member who set no macaron price, the write screen is started without the
        // useMacaron extra.
        assertFalse(write.hasExtra("useMacaron"));
    }

    @Test
    public void friendCardOpensTheProfileSharesAndAsksAPaidMemberForItsPrice() {
        MemberDTO paid = signUp("paid");
        // The 5 given here reappears below as the profile member's getMinPoint and as the price
        // dialog's defaultCount, so those asserts change with it.
        takeMacaronQuestions(5);
        MemberDTO me = signUp("fan");
        result(FriendManager.api(context()).registerFriend(paid.getId(), me.getId()));
        MainActivity main = followingPage();
        RecyclerView list = list(main, FriendFragment.class);
        waitFor("the people I follow", () -> list.getAdapter().getItemCount() == 3);

        // The card closes after each button, so the loop reopens it from row 1 for every button
        // and stores what main started in the same order as buttons.
        int[] buttons = {R.id.moveProfileBtn, R.id.shareBtn, R.id.askBtn};
        Intent[] opened = new Intent[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            settle(600);
            tap(boundRow(list, 1).findViewById(R.id.profileBtn));
            Intent card = nextStarted(main);
            FriendPopupActivity popup = follow(card);
            tap(popup.findViewById(buttons[i]));
            deliverResult(main, card, popup);
            opened[i] = nextStarted(main);
        }
        assertEquals(UserProfileActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(Long.valueOf(5), ((MemberDTO) opened[0].getSerializableExtra("member")).getMinPoint());
        // The share button starts a chooser-style intent, so the share intent itself is read from
        // EXTRA_INTENT, with the profile URL in EXTRA_TEXT.
        Intent shared = opened[1].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/" + paid.getSigninId(), shared.getStringExtra(Intent.EXTRA_TEXT));
        // For a member with a price, asking opens AKDialogActivity instead of the write screen,
        // prefilled with the 5 set above.
        assertEquals(AKDialogActivity.class.getName(), opened[2].getComponent().getClassName());
        assertEquals(5L, opened[2].getLongExtra("defaultCount", 0));
    }

    @Test
    public void noFollowingShowsFindFriendBannersThatOpenTheirScreensAndCanBeDismissed() {
        signUp("lonely");
        MainActivity main = followingPage();
        View page = fragment(main, FriendFragment.class).getView();
        // With no one followed, the page shows its empty view, and both ffArea and kfArea are
        // expected to be shown with it.
        waitFor("the empty page", () -> page.findViewById(R.id.emptyView).isShown());
        assertTrue(page.findViewById(R.id.ffArea).isShown() && page.findViewById(R.id.kfArea).isShown());

        tap(page.findViewById(R.id.ffBtn));
        assertEquals(FacebookFriendActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tap(page.findViewById(R.id.kfBtn));
        assertEquals(KnowFriendActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Dismissing ffArea clears the application flag at once, but the area only disappears
        // after the clock moves, hence the 1.5 s settle; kfArea is left shown.
        tap(page.findViewById(R.id.ffDeleteBtn));
        assertFalse(AKApplication.isFollowFFVisible());
        settle(1500);
        assertFalse(page.findViewById(R.id.ffArea).isShown());
        assertTrue(page.findViewById(R.id.kfArea).isShown());
    }

    @Test
    public void withBothBannersDismissedTheListStillEndsInItsFooter() {
        MemberDTO friend = signUp("followed");
        MemberDTO me = signUp("tidy");
        result(FriendManager.api(context()).registerFriend(friend.getId(), me.getId()));
        // Both banner flags are cleared before the page opens, so the list is built without either
        // banner.
        AKApplication.setFollowFFVisible(false);
        AKApplication.setFollowKFVisible(false);
        MainActivity main = followingPage();
        RecyclerView list = list(main, FriendFragment.class);
        waitFor("the people I follow", () -> friend.getName().equals(text(boundRow(list, 1), R.id.friendName)));
        // Row 2 is the one after the only friend, and its bottomMargin view must stay shown even
        // with no banner.
        assertTrue(row(list, 2).findViewById(R.id.bottomMargin).isShown());
    }

    @Test
    public void aRelationPutFirstShowsItsFollowButtonWhateverItsId() {
        MemberDTO first = signUp("first");
        MemberDTO added = signUp("added");
        MemberDTO me = signUp("owner");
        result(FriendManager.api(context()).registerFriend(first.getId(), me.getId()));
        MainActivity main = followingPage();
        RecyclerView list = list(main, FriendFragment.class);
        waitFor("the people I follow", () -> list.getAdapter().getItemCount() == 3);

        // A relation not in the list yet, whose id happens to be my member id.
        FriendRelationDTO relation = new FriendRelationDTO(me.getId());
        relation.setFriend(added);
        ((FollowAdapter) list.getAdapter()).replaceItem(relation);
        // replaceItem is expected to insert the unknown relation at the top and push first down to
        // row 2; the 500 ms settle lets the list rebind before the rows are read.
        settle(500);
        assertEquals(added.getName(), text(boundRow(list, 1), R.id.friendName));
        assertEquals(first.getName(), text(boundRow(list, 2), R.id.friendName));
        // The follow button must still show even though the relation's id equals the signed-in
        // member's id.
        assertTrue(boundRow(list, 1).findViewById(R.id.followerBtn).isShown());
    }
}
