/*
 * Covers finding the id through a web page, resetting the password with a code sent by mail, and
 * changing the password while logged in. The reset is reached from both the login screen and the
 * account settings. loggedOutWithMail gives each member an address that the app's format check
 * accepts and then clears the app's data. code() reads the member's certification number from the
 * server store, and requestMailedCode runs the shared find-password step up to the change screen.
 * Refusals are checked through the screens' warnings and toasts, and accepted changes through the
 * server row, the saved account list and AKApplication.
 */
package com.dorvaren.asked.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.login.LoginInputActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.stub.Store;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Finding the id, finding the password by a mailed code, and changing the password. */
public class PasswordTest extends AppHarness {

    @Test
    public void forgottenPasswordIsResetWithTheCodeAndLogsIn() {
        MemberDTO member = loggedOutWithMail("forgot");
        LoginInputActivity input = launch(LoginInputActivity.class);
        // Reached from the login screen, the find-password page offers the find-id button.
        requestMailedCode(input, R.id.findPwBtn, View.VISIBLE, member);

        FindChangePwActivity change = follow(nextStarted(input));
        type(change, R.id.inputCertification, code(member));
        type(change, R.id.inputPw, "renewed1");
        tap(change.findViewById(R.id.nextBtn));
        waitForWarning(change, "비밀번호를 변경했어요. 새 비밀번호로 로그인해 주세요.");

        type(input, R.id.inputId, member.getSigninId());
        type(input, R.id.inputPw, "renewed1");
        tap(input.findViewById(R.id.loginBtn));
        // After the reset, the new password logs in and main starts.
        assertEquals(MainActivity.class.getName(), nextStarted(input).getComponent().getClassName());
    }

    @Test
    public void passwordFoundFromAccountSettingsLogsOut() {
        MemberDTO member = loggedOutWithMail("insider");
        as(member);
        AccountSettingActivity setting = launch(AccountSettingActivity.class);
        // Reached from the account settings, the find-password page hides the find-id button.
        requestMailedCode(setting, R.id.btnFindPw, View.GONE, member);

        Intent changing = nextStarted(setting);
        FindChangePwActivity change = follow(changing);
        type(change, R.id.inputCertification, code(member));
        type(change, R.id.inputPw, "renewed2");
        tap(change.findViewById(R.id.nextBtn));
        waitForWarning(change, "비밀번호를 변경했어요. 새 비밀번호로 로그인해 주세요.");
        settle(700);
        // A second tap closes the change screen; the settings screen then logs out, finishes with
        // 51 and leaves no member held.
        tap(change.findViewById(R.id.nextBtn));
        deliverResult(setting, changing, change);
        waitFor("the logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return setting.isFinishing();
            }
        });
        assertEquals(51, shadowOf(setting).getResultCode());
        assertNull(me());
    }

    @Test
    public void wrongPairWrongCodeAndEmojiAreRefused() {
        MemberDTO member = loggedOutWithMail("refused");
        FindPwActivity find = launch(FindPwActivity.class, new Intent(context(), FindPwActivity.class).putExtra("isLogin", false));
        type(find, R.id.inputId, member.getSigninId());
        type(find, R.id.inputEmail, "other@mail.test");
        tap(find.findViewById(R.id.nextBtn));
        waitForWarning(find, "이메일 형식이 올바르지 않아요.");
        type(find, R.id.inputEmail, member.getEmail());
        settle(700);
        tap(find.findViewById(R.id.nextBtn));
        waitForWarning(find, "이메일로 인증번호를 보냈어요.");

        FindChangePwActivity change = launch(FindChangePwActivity.class);
        // Picks a code that is sure to differ from the stored one: if the stored code is 000000,
        // the test sends 000001.
        String wrong = code(member).equals("000000") ? "000001" : "000000";
        type(change, R.id.inputCertification, wrong);
        type(change, R.id.inputPw, "renewed1");
        tap(change.findViewById(R.id.nextBtn));
        waitForWarning(change, "인증번호가 일치하지 않아요.");
        // The two escapes form one surrogate pair, which the screen refuses as an emoticon.
        type(change, R.id.inputPw, "renew\uD83D\uDE00");
        settle(700);
        tap(change.findViewById(R.id.nextBtn));
        waitForWarning(change, "비밀번호에 이모티콘은 쓸 수 없어요.");
        // Neither refused attempt changed the stored password.
        assertEquals(member.getSigninPw(), Store.str(server.store.table("member").get(member.getId()), "signinPw"));
    }

    @Test
    public void shortButValidEmailGetsTheCodeMailed() {
        MemberDTO member = loggedOutWithMail("short");
        // The row's address is changed to match, so only the short local part is under test.
        server.store.table("member").get(member.getId()).addProperty("email", "ab@mail.test");
        FindPwActivity find = launch(FindPwActivity.class, new Intent(context(), FindPwActivity.class).putExtra("isLogin", false));
        type(find, R.id.inputId, member.getSigninId());
        type(find, R.id.inputEmail, "ab@mail.test");
        tap(find.findViewById(R.id.nextBtn));
        waitForWarning(find, "이메일로 인증번호를 보냈어요.");
    }

    @Test
    public void newPasswordWithAHyphenIsNotTakenForEmoji() {
        MemberDTO member = loggedOutWithMail("hyphen");
        LoginInputActivity input = launch(LoginInputActivity.class);
        requestMailedCode(input, R.id.findPwBtn, View.VISIBLE, member);

        FindChangePwActivity change = follow(nextStarted(input));
        type(change, R.id.inputCertification, code(member));
        type(change, R.id.inputPw, "renew-1");
        tap(change.findViewById(R.id.nextBtn));
        waitForWarning(change, "비밀번호를 변경했어요. 새 비밀번호로 로그인해 주세요.");
        // The hyphen is accepted and stored exactly as typed.
        assertEquals("renew-1", Store.str(server.store.table("member").get(member.getId()), "signinPw"));
    }

    @Test
    public void findIdPageHandsTheIdToTheLoginScreenAndBothFindScreensLeadToEachOther() throws Exception {
        LoginInputActivity input = launch(LoginInputActivity.class);
        tap(input.findViewById(R.id.findIdBtn));
        Intent finding = nextStarted(input);
        FindIdActivity findId = follow(finding);
        WebView page = findId.findViewById(R.id.webView);
        assertEquals("http://service.example/find_id.php", shadowOf(page).getLastLoadedUrl());
        Object bridge = shadowOf(page).getJavascriptInterface("Asked");
        // The WebView registers the bridge as "Asked", and the test calls transferAsked on it by
        // reflection, as page script would.
        Method transfer = bridge.getClass().getMethod("transferAsked", String.class);
        // setAccessible lets the call through even when the bridge's class is not public.
        transfer.setAccessible(true);
        transfer.invoke(bridge, "found-id");
        settle(100);
        deliverResult(input, finding, findId);
        // The id that the page handed over fills the login screen's id field.
        assertEquals("found-id", text(input, R.id.inputId));

        finding = startedFrom(input, R.id.findIdBtn);
        findId = follow(finding);
        tap(findId.findViewById(R.id.findPwBtn));
        deliverResult(input, finding, findId);
        finding = nextStarted(input);
        FindPwActivity findPw = follow(finding);
        tap(findPw.findViewById(R.id.findIdBtn));
        deliverResult(input, finding, findPw);
        // Each find screen finishes with a result that makes the login screen start the other find
        // screen.
        assertEquals(FindIdActivity.class.getName(), nextStarted(input).getComponent().getClassName());
    }

    @Test
    public void changedPasswordReachesTheServerAndTheSavedAccount() {
        MemberDTO member = signUp("changer");
        // The saved account list holds the member, so a successful change must reach it too.
        Util.setAccountMembers(new ArrayList<>(Collections.singletonList(member)), context());
        ChangePwActivity change = launch(ChangePwActivity.class);
        type(change, R.id.inputCurrentPw, "not-mine");
        type(change, R.id.inputNewPw, "changed1");
        type(change, R.id.inputNewConfirmPw, "changed1");
        // The three saves check a wrong current password, a confirmation that does not match, and
        // then a change that succeeds, in that order.
        save(change, "현재 비밀번호가 일치하지 않아요.");
        type(change, R.id.inputCurrentPw, member.getSigninPw());
        type(change, R.id.inputNewConfirmPw, "changed2");
        save(change, "새 비밀번호가 서로 달라요.");
        type(change, R.id.inputNewConfirmPw, "changed1");
        save(change, "비밀번호를 변경했어요.");

        assertEquals("changed1", Store.str(server.store.table("member").get(member.getId()), "signinPw"));
        assertEquals("changed1", Util.getAccountMembers(context()).get(0).getSigninPw());
        // The password held by AKApplication is updated along with the server and the saved
        // account.
        assertEquals("changed1", AKApplication.getCertificationPw());
    }

    /**
     * Opens the password search from the screen's button (checking whether it offers the id
     * search), has the member's code mailed and goes on to the change step.
     */
    private static void requestMailedCode(Activity from, int button, int findIdVisibility, MemberDTO member) {
        tap(from.findViewById(button));
        Intent finding = nextStarted(from);
        FindPwActivity find = follow(finding);
        // The caller passes the visibility it expects for where the page was opened from.
        assertEquals(findIdVisibility, find.findViewById(R.id.findIdBtn).getVisibility());
        type(find, R.id.inputId, member.getSigninId());
        type(find, R.id.inputEmail, member.getEmail());
        tap(find.findViewById(R.id.nextBtn));
        waitForWarning(find, "이메일로 인증번호를 보냈어요.");
        settle(700);
        // After the code has been sent, a second tap moves on, and delivering the result lets the
        // caller start the change screen.
        tap(find.findViewById(R.id.nextBtn));
        deliverResult(from, finding, find);
    }

    private static Intent startedFrom(Activity activity, int button) {
        // Lets time pass before a repeat tap on a button already used.
        settle(700);
        tap(activity.findViewById(button));
        return nextStarted(activity);
    }

    private static void save(ChangePwActivity change, final String message) {
        settle(700);
        tap(change.findViewById(R.id.naviSaveBtn));
        waitFor(message, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(latestToast());
            }
        });
    }

    /** A logged-out member whose e-mail passes the app's format check (a domain ending of 2 to 4 letters). */
    private static MemberDTO loggedOutWithMail(String name) {
        MemberDTO member = signUp(name);
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", member.getId());
        fields.put("email", member.getSigninId() + "@mail.test");
        // The updated member that comes back carries the new address, which callers then type.
        member = result(MemberManager.api(context()).modifyMember(fields));
        AKApplication.clearData();
        return member;
    }

    /** The code that the stand-in server keeps (and prints) in place of the mail. */
    private static String code(MemberDTO member) {
        // Takes the first certification row whose memberId matches and reads its certifiNum field.
        return Store.str(server.store.table("certification").first(c -> Store.is(c, "memberId", member.getId())), "certifiNum");
    }
}
