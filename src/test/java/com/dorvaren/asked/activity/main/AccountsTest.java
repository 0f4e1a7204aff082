/*
 * Checks the drawer's account switcher on MainActivity against the accounts kept on the device,
 * written and read with Util.setAccountMembers and Util.getAccountMembers. Tests seed that list
 * directly, open the drawer through DrawerTest.openDrawer, and read rows of drawerAccountList,
 * where row 0 is the current account. A switch restarts MainActivity with the isAccount extra and
 * moves the chosen account to the front, adding an account goes through AccountAddInfoActivity to
 * the intro in account mode, five accounts hide the add button, and an account whose password no
 * longer works leaves the list.
 */
package com.dorvaren.asked.activity.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.AskIntroActivity;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.setting.AccountAddInfoActivity;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.member.MemberDTO;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drawer's account switcher and the way to add an account. */
public class AccountsTest extends AppHarness {

    @Test
    public void switcherShowsNewQuestionsAndLogsTheOtherAccountIn() {
        MemberDTO other = signUp("other");
        signUp("asker");
        // The asker puts one 0-point question to other, so the switcher has one new question to
        // show for it.
        ask(other, "다른 계정에게 묻는 질문", 0);
        // current signs up last, so it is the logged-in member when the drawer opens.
        MemberDTO me = signUp("current");
        // The accounts signed in on this device, as the login screens keep them.
        Util.setAccountMembers(new ArrayList<>(Arrays.asList(me, other)), context());

        MainActivity main = DrawerTest.openDrawer();
        RecyclerView accounts = main.findViewById(R.id.drawerAccountList);
        // Row 1 is other with its one new question; row 0, the current account, must show 0 and
        // keep its click area hidden.
        waitFor("the other account's new questions", () -> "1".equals(text(boundRow(accounts, 1), R.id.accountAskCountTxt)));
        assertEquals("0", text(boundRow(accounts, 0), R.id.accountAskCountTxt));
        assertFalse(boundRow(accounts, 0).findViewById(R.id.accountClickArea).isShown());

        tap(boundRow(accounts, 1).findViewById(R.id.accountClickArea));
        Intent restart = nextStarted(main);
        assertTrue(restart.getBooleanExtra("isAccount", false));
        // The switch finishes this MainActivity and reorders the stored list with the chosen
        // account first: [me, other] becomes [other, me].
        assertTrue(main.isFinishing());
        assertEquals(Arrays.asList(other, me), Util.getAccountMembers(context()));

        MainActivity switched = follow(restart);
        // The restarted screen logs other in, after which the front entry of the stored list
        // carries the count of 1.
        waitFor("the other account's login", () -> String.valueOf(other.getId()).equals(AKApplication.getCertificationId())
                && Util.getAccountMembers(context()).get(0).getNewAskCount() == 1L);
        assertEquals(other.getSigninId(), text(switched, R.id.mainTitle));
        assertEquals(other, me());
    }

    @Test
    public void anAccountStoredWithoutItsCountTakesTheServersCount() {
        MemberDTO other = signUp("uncounted");
        signUp("asker");
        ask(other, "세지 않은 계정에게 묻는 질문", 0);
        MemberDTO me = signUp("current");
        // A null count on the stored entry must be filled from the server, and the stored list
        // itself updated to 1.
        other.setNewAskCount(null);
        Util.setAccountMembers(new ArrayList<>(Arrays.asList(me, other)), context());

        MainActivity main = DrawerTest.openDrawer();
        RecyclerView accounts = main.findViewById(R.id.drawerAccountList);
        waitFor("the stored account's new questions", () -> "1".equals(text(boundRow(accounts, 1), R.id.accountAskCountTxt)));
        assertEquals(Long.valueOf(1), Util.getAccountMembers(context()).get(1).getNewAskCount());
    }

    @Test
    public void anAccountDroppedWhileTheMainScreenLivesLeavesTheSwitcherWhenItOpens() {
        MemberDTO other = signUp("dropped");
        MemberDTO me = signUp("keeper");
        Util.setAccountMembers(new ArrayList<>(Arrays.asList(me, other)), context());
        MainActivity main = DrawerTest.openDrawer();
        RecyclerView accounts = main.findViewById(R.id.drawerAccountList);
        // Both accounts must be bound before one is removed, so the later count of 1 reflects the
        // removal.
        waitFor("both accounts", () -> accounts.getChildCount() == 2);

        // Another screen drops the account from the device (as a refused switch does).
        Util.removeAccountMember(other, context());
        // After this tap the switcher must list only the current account, re-read from the stored
        // list.
        tap(main.findViewById(R.id.settingBtn));
        waitFor("the switcher without it", () -> accounts.getChildCount() == 1);
        assertEquals(me.getName(), text(boundRow(accounts, 0), R.id.accountName));
    }

    @Test
    public void addingAnAccountOpensTheIntroInAccountMode() {
        MemberDTO me = signUp("adder");
        MainActivity main = DrawerTest.openDrawer();
        tap(main.findViewById(R.id.drawerAccountAddBtn));
        AccountAddInfoActivity info = follow(nextStarted(main));
        tap(info.findViewById(R.id.newAccountBtn));
        Intent intro = nextStarted(info);
        assertEquals(AskIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.getBooleanExtra("isAccount", false));
        assertTrue(info.isFinishing());
        // The adding account's id is kept as the previous member before the intro opens in account
        // mode.
        assertEquals(me.getId(), AKApplication.getPreviousMemberId(context()));

        // Signing up from there keeps this account on the device and starts with none.
        AskIntroActivity accountIntro = follow(intro);
        // The signup button passes account mode on, while the stored list still holds only the
        // adding account and no member is current.
        tap(accountIntro.findViewById(R.id.signupBtn));
        assertTrue(nextStarted(accountIntro).getBooleanExtra("isAccount", false));
        assertEquals(Arrays.asList(me), Util.getAccountMembers(context()));
        assertEquals(null, me());
    }

    @Test
    public void fiveAccountsHideAddingAndAFailedSwitchDropsTheAccount() {
        ArrayList<MemberDTO> five = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            five.add(signUp("five"));
        }
        // Five stored accounts must hide the add button.
        Util.setAccountMembers(five, context());
        MainActivity full = DrawerTest.openDrawer();
        assertFalse(full.findViewById(R.id.drawerAccountAddBtn).isShown());

        // The stored password of an account no longer logs it in (changed on another device).
        MemberDTO stale = five.get(0);
        // Only the local copy's password changes, so it no longer matches the server's when the
        // account is made current.
        stale.setSigninPw("changed elsewhere");
        AKApplication.setCurrentMember(stale);
        // MainActivity is started in account mode, as a switch restarts it, with the stale account
        // current.
        MainActivity switched = launch(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("isAccount", true));
        // Its other calls are refused meanwhile, each opening the access-denied notice.
        Intent intro = started(switched, AskIntroActivity.class);
        // The intro opens in account mode with the withdrawal flag, and the stale account leaves
        // the stored list: 5 accounts become 4.
        assertTrue(intro.getBooleanExtra("isAccount", false) && intro.getBooleanExtra("isWithdrawal", false));
        assertFalse(Util.getAccountMembers(context()).contains(stale));
        assertEquals(4, Util.getAccountMembers(context()).size());
    }
}
