/*
 * Checks the member's own question and answer lists, which are reached through community
 * management. listType 100 lists the member's questions and 200 lists the questions the member
 * answered. Test posts are made through question() and registerAnswerPost after signUp; a post
 * counts as the member's own when it was made after that member's signUp. titles() scrolls the
 * list until the adapter holds the wanted posts plus its one trailing item, and then reads their
 * titles. The tests also cover a bookmark made on a detail page, the empty list's button that
 * switches main to the community tab, and paging in both lists.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.qna.QnaDetailActivity;
import com.dorvaren.asked.activity.setting.adapter.MyQnaAdapter;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.network.manager.QnaManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Community management from the main drawer: the member's own questions and answers. */
public class MyQnaListTest extends AppHarness {

    @Test
    public void myQuestionsAndMyAnswersListWhatIWrote() {
        signUp("asker");
        QuestionPostDTO theirs = question("그쪽 질문");
        MemberDTO me = signUp("manager");
        question("내 질문");
        // The current member answers the other member's question, so that question's title shows
        // up in the answers list.
        result(QnaManager.api(context()).registerAnswerPost(theirs.getId(), me.getId(), "내 답변", true));

        MainActivity main = launch(MainActivity.class);
        tap(main.findViewById(R.id.drawerQnaBtn));
        QnaManagerActivity manager = follow(nextStarted(main));

        tap(manager.findViewById(R.id.btnMyAsk));
        MyQnaListActivity asks = follow(nextStarted(manager));
        assertEquals("[내 질문]", titles(asks, 1).toString());
        assertTrue(visibleTexts(asks).contains("내 질문"));

        settle(700);
        tap(manager.findViewById(R.id.btnMyAnswer));
        MyQnaListActivity answers = follow(nextStarted(manager));
        assertEquals("[그쪽 질문]", titles(answers, 1).toString());
        assertTrue(visibleTexts(answers).contains("그쪽 질문"));
    }

    @Test
    public void myQuestionBookmarkedOnItsDetailStaysInMyQuestions() {
        signUp("keeper");
        // A five-line body is the case where the row's askMore view becomes shown.
        question("내 질문", "하나\n둘\n셋\n넷\n다섯");
        MyQnaListActivity asks = launch(MyQnaListActivity.class,
                new Intent(context(), MyQnaListActivity.class).putExtra("listType", 100));
        RecyclerView list = asks.findViewById(R.id.recycler);
        // Used here only to wait until the single post has loaded.
        titles(asks, 1);
        waitFor("the question's more", () -> row(list, 0).findViewById(R.id.askMore).isShown());
        tap(row(list, 0).findViewById(R.id.askMore));
        Intent opened = nextStarted(asks);
        QnaDetailActivity detail = follow(opened);
        RecyclerView top = detail.findViewById(R.id.recycler);
        tap(row(top, 0).findViewById(R.id.scrapBtn));
        waitFor("the bookmark", () -> row(top, 0).findViewById(R.id.scrapBtn).isSelected());

        detail.onBackPressed();
        deliverResult(asks, opened, detail);
        // The count is the one post plus the adapter's trailing item, and the row shows the
        // bookmark made on the detail page.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(row(list, 0).findViewById(R.id.scrapBtn).isSelected());
    }

    @Test
    public void anEmptyListSendsTheMemberToTheCommunityTab() {
        signUp("empty");
        MainActivity main = launch(MainActivity.class);
        tap(main.findViewById(R.id.drawerQnaBtn));
        Intent managerIntent = nextStarted(main);
        QnaManagerActivity manager = follow(managerIntent);
        tap(manager.findViewById(R.id.btnMyAsk));
        Intent listIntent = nextStarted(manager);
        MyQnaListActivity list = follow(listIntent);
        waitFor("the empty view", () -> list.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(list).contains("내가 쓴 질문이 없어요."));
        tap(list.findViewById(R.id.qnaMoveBtn));
        deliverResult(manager, listIntent, list);
        // The list's move button makes the manager finish with 52, and main answers that code by
        // switching its pager to item 1.
        assertEquals(52, shadowOf(manager).getResultCode());
        deliverResult(main, managerIntent, manager);
        settle(500);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void bothListsPageByTheLastPostHeld() {
        signUp("other");
        List<QuestionPostDTO> theirs = new ArrayList<>();
        for (int i = 1; i <= 17; i++) {
            theirs.add(question("그쪽 " + i));
        }
        MemberDTO me = signUp("pager");
        for (int i = 1; i <= 17; i++) {
            question("내 " + i);
            // The answer number i goes to the other member's question i.
            result(QnaManager.api(context()).registerAnswerPost(theirs.get(i - 1).getId(), me.getId(), "답 " + i, true));
        }
        for (int listType : new int[] {100, 200}) {
            Intent intent = new Intent(context(), MyQnaListActivity.class).putExtra("listType", listType);
            List<String> titles = titles(launch(MyQnaListActivity.class, intent), 17);
            String prefix = listType == 100 ? "내 " : "그쪽 ";
            for (int i = 0; i < 17; i++) {
                // Both lists are newest first, so index 0 holds number 17 and index 16 holds
                // number 1.
                assertEquals(prefix + (17 - i), titles.get(i));
            }
        }
    }

    /**
     * Scrolls the list to the row whose binding loads the next page until it holds count posts,
     * and returns their titles.
     */
    private static List<String> titles(MyQnaListActivity activity, int count) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        MyQnaAdapter adapter = (MyQnaAdapter) recycler.getAdapter();
        waitFor(count + " posts", () -> {
            // Scrolling to six rows from the end binds the row that loads the next page; with 11
            // items it scrolls to 5, and a short list stays at 0.
            recycler.scrollToPosition(Math.max(0, adapter.getItemCount() - 6));
            // For 17 posts the adapter must hold 18 items, and the hidden footer shows that no
            // further page is still loading.
            return adapter.getItemCount() == count + 1 && !adapter.isFooterVisible();
        });
        settle(300);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            titles.add(adapter.getItem(i).getTitle());
        }
        return titles;
    }
}
