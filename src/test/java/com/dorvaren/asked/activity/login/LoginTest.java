package com.dorvaren.asked.activity.login;

import android.content.Intent;
import android.widget.EditText;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.AskIntroActivity;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.dto.member.MemberDTO;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Logging in from the intro screen: by id and password, and through the Facebook stand-in. */
public class LoginTest extends AppHarness {

    @Test
    public void emailLoginOpensMainAndAWrongPasswordShowsTheServerMessage() {
        MemberDTO member = signUp("login");
        AKApplication.clearData();
        AskIntroActivity intro = launch(AskIntroActivity.class);
        tap(intro.findViewById(R.id.loginBtn));
        LoginActivity login = follow(nextStarted(intro));
        tap(login.findViewById(R.id.emailLoginBtn));
        LoginInputActivity input = follow(nextStarted(login));

        ((EditText) input.findViewById(R.id.inputId)).setText(member.getSigninId());
        ((EditText) input.findViewById(R.id.inputPw)).setText("wrong");
        tap(input.findViewById(R.id.loginBtn));
        waitFor("the server's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "아이디 또는 비밀번호가 일치하지 않아요.".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        ((EditText) input.findViewById(R.id.inputPw)).setText(member.getSigninPw());
        settle(700);
        tap(input.findViewById(R.id.loginBtn));
        Intent main = nextStarted(input);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(member.getId(), AKApplication.getCurrentMember().getId());
        follow(main);
        settle(1000);
    }
}
