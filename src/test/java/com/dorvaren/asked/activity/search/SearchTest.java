/*
 * Robolectric tests of SearchActivity and of deep links. A name search lists members, can follow
 * them and open their card, and its result makes the following page reload. A search with no match
 * shows the empty view, and the delete button restores the default area. Links are fed to
 * SplashActivity, which starts MainActivity. MainActivity's static customData carries the link, so
 * main opens a post, a profile or its own page 2, or drops a link whose content id is not a
 * number.
 */
package com.dorvaren.asked.activity.search;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.SplashActivity;
import com.dorvaren.asked.activity.ask.AskDetailActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.popup.FriendPopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.fragment.main.FriendFragment;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching members by name from the main screen, and the deep links that open a profile or a post. */
public class SearchTest extends AppHarness {

    @Test
    public void searchByNameFollowsOpensTheCardAndRefreshesFollowing() {
        MemberDTO found = signUp("findme");
        signUp("someone");
        signUp("seeker");
        MainActivity main = followingPage();
        RecyclerView following = list(main, FriendFragment.class);

        tap(main.findViewById(R.id.searchArea));
        Intent started = nextStarted(main);
        SearchActivity search = follow(started);
        // The partial text "findm" is expected to match only the member signed up as findme; with
        // the list's leading and trailing rows that makes 3 items, with the match at position 1.
        type(search, R.id.inputSearch, "findm");
        RecyclerView results = search.findViewById(R.id.recycler);
        // The test waits for both the count and a bound row, because the row's texts can only be
        // read once it is bound.
        waitFor("the members found", () -> results.getAdapter().getItemCount() == 3 && boundRow(results, 1) != null);
        assertEquals(found.getName(), text(boundRow(results, 1), R.id.friendName));
        assertEquals("팔로우", text(boundRow(results, 1), R.id.followerState));

        tap(boundRow(results, 1).findViewById(R.id.followerBtn));
        waitFor("the follow", () -> "팔로잉".equals(text(boundRow(results, 1), R.id.followerState)));
        tap(boundRow(results, 1).findViewById(R.id.profileBtn));
        FriendPopupActivity card = follow(nextStarted(search));
        assertTrue(visibleTexts(card).contains(found.getSigninId()));

        // Back on the main screen, the following page shows whom the search followed.
        search.finish();
        deliverResult(main, started, search);
        waitFor("the new friend on the following page", () -> boundRow(following, 1) != null
                && found.getName().equals(text(boundRow(following, 1), R.id.friendName)));
    }

    @Test
    public void noMatchSaysSoAndClearingShowsTheHintAgain() {
        signUp("nomatch");
        SearchActivity search = launch(SearchActivity.class);
        EditText input = search.findViewById(R.id.inputSearch);
        // setText alone is expected to start the search, with no key events sent.
        input.setText("nobody-has-this-name");
        waitFor("the empty result", () -> search.findViewById(R.id.emptyView).isShown());
        assertTrue(search.findViewById(R.id.deleteBtn).isShown());

        // Besides emptying the input, clearing brings back defaultArea and hides searchingArea.
        tap(search.findViewById(R.id.deleteBtn));
        assertEquals("", input.getText().toString());
        assertTrue(search.findViewById(R.id.defaultArea).isShown());
        assertFalse(search.findViewById(R.id.searchingArea).isShown());
    }

    @Test
    public void postLinkOpensThePostFromTheLauncherProfileLinksTheProfile() {
        MemberDTO author = signUp("author");
        signUp("asker");
        PostDTO post = ask(author, "링크로 여는 질문", 0);
        MemberDTO me = signUp("linked");
        // The guide is marked as seen, so main starts the linked screen rather than the guide
        // popup.
        AKApplication.setGuideView(context(), true);

        // deepLinkUrlTxt is a format string that takes the content id, here the post id.
        Uri postLink = Uri.parse(context().getString(R.string.deepLinkUrlTxt, String.valueOf(post.getId())));
        Intent view = new Intent(Intent.ACTION_VIEW, postLink).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must route this browsable VIEW link to SplashActivity; resolveActivity
        // checks that before the splash is started by class.
        assertEquals(SplashActivity.class.getName(), context().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        SplashActivity splash = startSplash(view.setClass(context(), SplashActivity.class));
        // Splash hands the link on to main, which is expected to start AskDetailActivity with a
        // post of the same id.
        MainActivity main = follow(nextStarted(splash));
        Intent detail = nextStarted(main);
        assertEquals(AskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(post.getId(), ((PostDTO) detail.getSerializableExtra("post")).getId());

        // setCustomData puts a link straight into main's static field and skips the splash;
        // linkType 1 with another member's id opens that member's profile.
        MainActivity.setCustomData(Uri.parse("asked://link?linkType=1&contentId=" + author.getId()));
        MainActivity other = launch(MainActivity.class);
        Intent profile = nextStarted(other);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(author, profile.getSerializableExtra("member"));

        // My own profile link shows my feed.
        MainActivity.setCustomData(Uri.parse("asked://link?linkType=1&contentId=" + me.getId()));
        // For the signed-in member's own id no screen is started; the pager moves to page 2
        // instead.
        MainActivity mine = launch(MainActivity.class);
        waitFor("my feed", () -> ((ViewPager) mine.findViewById(R.id.pager)).getCurrentItem() == 2);
    }

    @Test
    public void linkWhoseContentIdIsNoNumberOpensTheMainScreenAndIsDropped() {
        signUp("linked");
        AKApplication.setGuideView(context(), true);
        // The content id "x" is not a number, so the link is expected to be dropped.
        Uri link = Uri.parse(context().getString(R.string.deepLinkUrlTxt, "x"));
        SplashActivity splash = startSplash(new Intent(Intent.ACTION_VIEW, link).setClass(context(), SplashActivity.class));
        MainActivity main = follow(nextStarted(splash));
        // customData is read by reflection to see main clear it to null once the link is handled.
        waitFor("the link dropped", () -> ReflectionHelpers.getStaticField(MainActivity.class, "customData") == null);
        assertFalse(main.isFinishing());
        // Main starts no activity for the dropped link.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
