/*
 * Drives sign-up screen by screen: from the intro, by e-mail or Facebook, through the id,
 * password, name (with an optional photo), e-mail and friend-search steps to main. Each step is
 * reached by following the intent the previous one started, and results from child screens are
 * delivered back by hand. Photo tests pick from the album or answer the camera, crop, and wait
 * until the current member holds an uploaded image; the camera test swaps in a media scanner that
 * answers at once. The server's member and profileImage tables confirm what was stored.
 */
package com.dorvaren.asked.activity.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.AskIntroActivity;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.login.LoginActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.common.util.CameraUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.stub.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing up from the intro screen: by e-mail with a profile photo, and through the Facebook stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignupTest extends AppHarness {

    @Test
    public void emailSignupWithAnAlbumPhotoOpensMain() throws IOException {
        SignupActivity signup = openSignup();
        tap(signup.findViewById(R.id.emailSignupBtn));
        SignupNameActivity name = idAndPassword(follow(nextStarted(signup)), "newbie");

        Intent pick = choosePhotoSource(name, R.id.profileAdd, R.id.albumMoveBtn);
        // The album source starts ACTION_PICK, and its result is a file Uri of a test picture.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(name).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(name))));
        cropAndWaitForUpload(name);

        // nameAndEmail returns the intent the e-mail step starts after the friend search, which
        // must be main.
        Intent main = nameAndEmail(name, "새 회원", "newbie@mail.example");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // me() is the member the app now holds, and its id finds the stored row.
        JsonObject member = server.store.table("member").get(me().getId());
        assertEquals("newbie", Store.str(member, "signinId"));
        assertEquals("새 회원", Store.str(member, "name"));
        assertNotNull(Store.str(member, "profileImagePath"));
    }

    @Test
    public void facebookSignupCompletesTheMemberThatItsNextLoginFinds() {
        // Sets the asked.facebook.token property for this test only; finally clears it even when
        // an assertion fails, so other tests never see it.
        System.setProperty("asked.facebook.token", "fb-token-signup");
        try {
            SignupActivity signup = openSignup();
            tap(signup.findViewById(R.id.fbSignupBtn));
            Intent first = nextStarted(signup);
            // The Facebook button starts the same id step with isFacebook set, so the id,
            // password, name and e-mail steps follow as for e-mail sign-up.
            assertTrue(first.getBooleanExtra("isFacebook", false));
            Intent main = nameAndEmail(idAndPassword(this.<SignupIdActivity>follow(first), "facebooker"), "페북", "fb@mail.example");
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            Long id = me().getId();

            // clearData drops the signed-in member, so the login below starts from the intro
            // screen.
            AKApplication.clearData();
            AskIntroActivity intro = launch(AskIntroActivity.class);
            tap(intro.findViewById(R.id.loginBtn));
            LoginActivity login = follow(nextStarted(intro));
            tap(login.findViewById(R.id.fbLoginBtn));
            assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
            // Logging in with the same token finds the member sign-up created: the same id and the
            // signinId chosen there.
            assertEquals(id, me().getId());
            assertEquals("facebooker", me().getSigninId());
        } finally {
            System.clearProperty("asked.facebook.token");
        }
    }

    @Test
    public void eachStepWarnsAboutWhatItRefuses() {
        // A member is created only to supply a taken id and e-mail, then the app's data is cleared
        // so the steps start with no signed-in member.
        signUp("taken");
        String taken = me().getSigninId();
        String takenEmail = me().getEmail();
        AKApplication.clearData();

        SignupIdActivity idStep = launch(SignupIdActivity.class);
        type(idStep, R.id.inputId, "ab ");
        // "ab " keeps next disabled, so it never gets that far; the taken id enables next and is
        // refused only after the tap, with a wait for the warning.
        assertFalse(idStep.findViewById(R.id.nextBtn).isEnabled());
        type(idStep, R.id.inputId, taken);
        tap(idStep.findViewById(R.id.nextBtn));
        waitForWarning(idStep, "이미 사용 중인 아이디예요.");

        // The same id step continues with a fresh id, starting from its warning state.
        SignupNameActivity name = idAndPassword(idStep, "fresh");
        type(name, R.id.inputName, "이름\uD83D\uDE00");
        tap(name.findViewById(R.id.nextBtn));
        waitForWarning(name, "이모지는 사용할 수 없어요");
        type(name, R.id.inputName, "이름");
        tap(name.findViewById(R.id.nextBtn));
        SignupEmailActivity email = follow(nextStarted(name));
        type(email, R.id.inputEmail, takenEmail);
        tap(email.findViewById(R.id.nextBtn));
        waitForWarning(email, "이미 사용 중인 이메일이에요.");
        // No member with signinId "fresh" is stored, because the flow ends at the refused e-mail
        // step.
        assertEquals(0, server.store.table("member").count(m -> "fresh".equals(Store.str(m, "signinId"))));
    }

    @Test
    @Config(shadows = AnsweringScanner.class)
    public void cameraPhotoIsCroppedAndUploadedUnderTheNewId() throws IOException {
        // A current member holding only a signinId lets the name step upload under "camera"
        // without a full sign-up.
        MemberDTO owner = new MemberDTO();
        owner.setSigninId("camera");
        AKApplication.setCurrentMember(owner);
        SignupNameActivity name = launch(SignupNameActivity.class);
        Intent camera = choosePhotoSource(name, R.id.profileAdd, R.id.cameraMoveBtn);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent must name an output Uri; the picture is copied to CameraUtil's photo
        // file, where the app reads it after RESULT_OK with no data.
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Files.copy(picture(name).toPath(), CameraUtil.getPhotoFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(name).receiveResult(camera, Activity.RESULT_OK, null);
        cropAndWaitForUpload(name);
        assertEquals(1, server.store.table("profileImage").count(i -> "camera".equals(Store.str(i, "signinId"))));
    }

    /** The system's media scanner, which answers a scan with the file's Uri. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Calls back at once with the first path and its file Uri; other paths and the mime
            // types are not used.
            callback.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }

    private static SignupActivity openSignup() {
        AskIntroActivity intro = launch(AskIntroActivity.class);
        tap(intro.findViewById(R.id.signupBtn));
        return follow(nextStarted(intro));
    }

    /** Fills the id and password steps (checking that a password with an emoji is refused). */
    private static SignupNameActivity idAndPassword(SignupIdActivity idStep, String signinId) {
        type(idStep, R.id.inputId, signinId);
        tap(idStep.findViewById(R.id.nextBtn));
        SignupPwActivity pwStep = follow(nextStarted(idStep));
        // "short" keeps next disabled; the emoji password enables it but is refused after the tap;
        // "secret1" moves on to the name step.
        type(pwStep, R.id.inputPw, "short");
        assertFalse(pwStep.findViewById(R.id.nextBtn).isEnabled());
        type(pwStep, R.id.inputPw, "secret\uD83D\uDE00");
        tap(pwStep.findViewById(R.id.nextBtn));
        waitForWarning(pwStep, "이모지는 사용할 수 없어요");
        type(pwStep, R.id.inputPw, "secret1");
        tap(pwStep.findViewById(R.id.nextBtn));
        return follow(nextStarted(pwStep));
    }

    /** Fills the name and e-mail steps, skips the friend search and returns what it opens. */
    private static Intent nameAndEmail(SignupNameActivity name, String memberName, String address) {
        type(name, R.id.inputName, memberName);
        tap(name.findViewById(R.id.nextBtn));
        SignupEmailActivity email = follow(nextStarted(name));
        type(email, R.id.inputEmail, address);
        tap(email.findViewById(R.id.nextBtn));
        // The friend search is a child of the e-mail step: its skip result must be delivered to
        // the e-mail step, which only then starts the next screen.
        Intent find = nextStarted(email);
        SignupFindFriendActivity friends = follow(find);
        tap(friends.findViewById(R.id.skipBtn));
        deliverResult(email, find, friends);
        return nextStarted(email);
    }

    /** Crops the picked image in the crop screen that the name step opens, and waits for its upload. */
    private static void cropAndWaitForUpload(SignupNameActivity name) {
        crop(name);
        // Polled until the current member has an image DTO, which marks the upload as done.
        waitFor("the uploaded photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return me().getImageDTO() != null;
            }
        });
    }
}
