/*
 * Walks the customer centre from the drawer: the notice list and each notice's web page, the
 * feedback mail chooser, the terms page, and the hand-off from withdrawal back to the splash
 * screen. Other tests cover the version screen's update button and notice paging. notice() writes
 * notices straight into the server's notice table and returns the id the store assigns. loadedUrl
 * reads the WebView's last URL through Robolectric's shadow, because the page content itself is
 * not rendered.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.SplashActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer centre from the main drawer: notices, mail, terms, version and withdrawal. */
public class CustomerCentreTest extends AppHarness {

    @Test
    public void noticesMailTermsAndWithdrawalLeadWhereTheyShould() {
        MemberDTO me = signUp("centre");
        // The notice inserted first gets the lower id, and the URL check below depends on that id.
        long first = notice("점검 안내"), second = notice("새 기능 안내");
        MainActivity main = launch(MainActivity.class);
        tap(main.findViewById(R.id.drawerServiceBtn));
        Intent infoIntent = nextStarted(main);
        InformationActivity info = follow(infoIntent);

        tap(info.findViewById(R.id.noticeBtn));
        NoticeListActivity notices = follow(nextStarted(info));
        RecyclerView list = (RecyclerView) notices.findViewById(R.id.recycler);
        waitFor("the notices", () -> list.getAdapter().getItemCount() == 2);
        settle(300);
        assertTrue(visibleTexts(notices).containsAll(Arrays.asList("공지사항", "새 기능 안내", "점검 안내")));
        // Row 1 is the older notice because the list puts the newest first, so its page URL ends
        // in "nt" followed by first's id.
        tap(boundRow(list, 1).findViewById(R.id.clickArea));
        IntegratedWebViewActivity page = follow(nextStarted(notices));
        assertTrue(visibleTexts(page).contains("공지사항"));
        assertEquals("http://service.example/app_qa.php?num=nt" + first, loadedUrl(page));

        settle(700);
        tap(info.findViewById(R.id.sendOpinionBtn));
        Intent chooser = nextStarted(info);
        // The started intent is a chooser, and the send intent sits inside it under EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body carries the member's sign-in id, so a reply can be matched to the account.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("아이디: " + me.getSigninId()));

        settle(700);
        tap(info.findViewById(R.id.termsBtn));
        IntegratedWebViewActivity terms = follow(nextStarted(info));
        assertTrue(visibleTexts(terms).contains("이용약관"));
        assertEquals("http://service.example/app_service.html", loadedUrl(terms));

        settle(700);
        tap(info.findViewById(R.id.withdrawalBtn));
        Intent withdrawal = nextStarted(info);
        assertEquals(WithdrawalActivity.class.getName(), withdrawal.getComponent().getClassName());
        // The withdrawal-complete code is passed as the result code; it finishes the information
        // screen, and main then restarts at SplashActivity and finishes itself.
        shadowOf(info).receiveResult(withdrawal, WithdrawalActivity.REQ_ASKED_WITHDRAWAL_COMPLETE, null);
        assertTrue(info.isFinishing());
        deliverResult(main, infoIntent, info);
        assertEquals(SplashActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateButtonWorksOnlyWhenANewerVersionIsOut() {
        signUp("version");
        InformationActivity info = launch(InformationActivity.class);
        tap(info.findViewById(R.id.versionInfoBtn));
        VersionInfoActivity same = follow(nextStarted(info));
        waitFor("the latest version", () -> "최신 버전입니다".equals(text(same, R.id.btnTxt)));
        assertEquals("현재 버전 1.0.0", text(same, R.id.versionTxt));
        // The server reports the installed version 1.0.0 as the latest, so the update button stays
        // disabled.
        assertFalse(same.findViewById(R.id.updateBtn).isEnabled());

        JsonObject release = new JsonObject();
        release.addProperty("version", "1.1.0");
        // A release row with a higher version makes a newly launched screen see an update, and the
        // finally block empties the table so other tests see no release.
        server.store.table("release").insert(release);
        try {
            VersionInfoActivity older = launch(VersionInfoActivity.class);
            waitFor("the newer version", () -> "최신 버전 1.1.0".equals(text(older, R.id.btnTxt)));
            assertTrue(older.findViewById(R.id.updateBtn).isEnabled());
            tap(older.findViewById(R.id.updateBtn));
            // The update button opens the store's details page for the app's package.
            assertEquals("market://details?id=com.dorvaren.asked", nextStarted(older).getDataString());
        } finally {
            server.store.table("release").removeWhere(r -> true);
        }
    }

    @Test
    public void noticesPageByTheLastNoticeHeld() {
        signUp("paging");
        // Twenty-five notices fill a first page of 20, and scrolling to row 15 brings in the
        // remaining 5.
        for (int i = 1; i <= 25; i++) {
            notice("공지 " + i);
        }
        NoticeListActivity notices = launch(NoticeListActivity.class);
        RecyclerView list = (RecyclerView) notices.findViewById(R.id.recycler);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(15);
        waitFor("the next page", () -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(24);
        settle(300);
        // The last row holds the oldest notice, "공지 1", which shows the newest-first order holds
        // across both pages.
        assertEquals("공지 1", text(boundRow(list, 24), R.id.title));
        // Empties the notice table so later tests start with no notices.
        server.store.table("notice").removeWhere(n -> true);
    }

    /** Test-only: an admin notice, as the server's notice table holds them. */
    private static long notice(String title) {
        JsonObject row = new JsonObject();
        row.addProperty("title", title);
        // insert returns the stored row, and that row carries the id the store assigned.
        return server.store.table("notice").insert(row).get("id").getAsLong();
    }

    private static String loadedUrl(IntegratedWebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
