/*
 * Walks the login screens with taps and typed text: intro to LoginActivity to LoginInputActivity
 * for id and password, and the Facebook buttons on LoginActivity and SignupActivity. The Facebook
 * flow is steered through the system property asked.facebook.token, matched against a
 * facebookToken put on a member row, and each test that sets it clears it in finally so later
 * tests start without one. Member rows are edited directly in server.store before the app looks
 * them up, to give a known token or remove the email.
 */
package com.dorvaren.asked.activity.login;

import android.content.Intent;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.AskIntroActivity;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.signup.SignupActivity;
import com.dorvaren.asked.activity.signup.SignupEmailActivity;
import com.dorvaren.asked.activity.signup.SignupIdActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.stub.Store;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Logging in from the intro screen: by id and password, and through the Facebook stand-in. */
public class LoginTest extends AppHarness {

    @Test
    public void emailLoginOpensMainAndAWrongPasswordShowsTheServerMessage() {
        MemberDTO member = signUp("login");
        // With no member kept on the device, the login has to come from the typed fields.
        AKApplication.clearData();
        AskIntroActivity intro = launch(AskIntroActivity.class);
        tap(intro.findViewById(R.id.loginBtn));
        LoginActivity login = follow(nextStarted(intro));
        tap(login.findViewById(R.id.emailLoginBtn));
        LoginInputActivity input = follow(nextStarted(login));

        type(input, R.id.inputId, member.getSigninId());
        type(input, R.id.inputPw, "wrong");
        tap(input.findViewById(R.id.loginBtn));
        // The expected toast is the server's refusal text for a wrong id or password; it is polled
        // until it is the latest toast.
        waitFor("the server's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "아이디 또는 비밀번호가 일치하지 않아요.".equals(latestToast());
            }
        });

        // The retry types the real password over the wrong one; the next started screen must be
        // MainActivity and me() the signed-up member.
        type(input, R.id.inputPw, member.getSigninPw());
        settle(700);
        tap(input.findViewById(R.id.loginBtn));
        Intent main = nextStarted(input);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(member.getId(), me().getId());
        follow(main);
        settle(1000);
    }

    @Test
    public void facebookButtonsWorkAgainAfterACancelledLogin() {
        MemberDTO member = signUp("fbuser");
        server.store.table("member").get(member.getId()).addProperty("facebookToken", "fb-token-known");
        AKApplication.clearData();
        try {
            // An empty token plays the cancelled login of the test name on both buttons before any
            // real token is given.
            System.setProperty("asked.facebook.token", "");
            LoginActivity login = launch(LoginActivity.class);
            tap(login.findViewById(R.id.fbLoginBtn));
            SignupActivity signup = launch(SignupActivity.class);
            tap(signup.findViewById(R.id.fbSignupBtn));
            settle(700);

            // A token stored on a member row must log in to MainActivity, while an unknown token
            // sends the signup button to SignupIdActivity.
            System.setProperty("asked.facebook.token", "fb-token-known");
            tap(login.findViewById(R.id.fbLoginBtn));
            assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
            System.setProperty("asked.facebook.token", "fb-token-new");
            tap(signup.findViewById(R.id.fbSignupBtn));
            assertEquals(SignupIdActivity.class.getName(), nextStarted(signup).getComponent().getClassName());
        } finally {
            // Cleared even when an assert fails, so no token leaks into other tests.
            System.clearProperty("asked.facebook.token");
        }
    }

    @Test
    public void aMemberWithoutEmailGivesOneOnceAtLogin() {
        MemberDTO member = signUp("noemail");
        JsonObject row = server.store.table("member").get(member.getId());
        row.addProperty("facebookToken", "fb-token-noemail");
        // With the email removed from the row, the Facebook login must open the email prompt,
        // flagged by the isEmailNone extra.
        row.remove("email");
        AKApplication.clearData();
        System.setProperty("asked.facebook.token", "fb-token-noemail");
        try {
            LoginActivity login = launch(LoginActivity.class);
            tap(login.findViewById(R.id.fbLoginBtn));
            Intent prompt = nextStarted(login);
            assertTrue(prompt.getBooleanExtra("isEmailNone", false));
            SignupEmailActivity email = follow(prompt);
            type(email, R.id.inputEmail, "given@mail.example");
            tap(email.findViewById(R.id.nextBtn));
            assertEquals(MainActivity.class.getName(), nextStarted(email).getComponent().getClassName());
            // The row object fetched before the login must now carry the typed address.
            assertEquals("given@mail.example", Store.str(row, "email"));

            // A second login with the same token goes straight to MainActivity, so the email is
            // asked for only once.
            AKApplication.clearData();
            login = launch(LoginActivity.class);
            tap(login.findViewById(R.id.fbLoginBtn));
            assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        } finally {
            System.clearProperty("asked.facebook.token");
        }
    }
}
