/*
 * Drives the profile screens from the main drawer and checks that each edit reaches the server's
 * member row. The first test covers the whole path: name and e-mail are saved, an album photo is
 * picked, cropped and then removed, and the intro text is edited in its own screen whose result is
 * handed back to the profile screen. The other two tests cover refusals (an emoji in the name, an
 * e-mail another member holds) and the question asked when leaving with unsaved edits.
 */
package com.dorvaren.asked.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.stub.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing the profile and the intro message, from the main drawer against the stand-in server. */
public class ProfileModifyTest extends AppHarness {

    @Test
    public void nameEmailPhotoAndIntroReachTheServer() throws IOException {
        MemberDTO me = signUp("profile");
        // The row is fetched before any edit, and the later Store.str reads poll it, so they rely
        // on the server updating this same object.
        JsonObject row = server.store.table("member").get(me.getId());
        MainActivity main = launch(MainActivity.class);
        tap(main.findViewById(R.id.drawerProfileSettingBtn));
        ProfileModifyActivity profile = follow(nextStarted(main));
        settle(500);
        assertTrue(visibleTexts(profile).contains("프로필 수정"));

        type(profile, R.id.inputName, "새 이름");
        type(profile, R.id.inputEmail, "renamed@mail.example");
        tap(profile.findViewById(R.id.naviSaveBtn));
        // Saving is asynchronous, so the store is read only after the success toast has appeared.
        waitFor("the saved profile", () -> "저장했어요.".equals(latestToast()));
        assertEquals("새 이름", Store.str(row, "name"));
        assertEquals("renamed@mail.example", Store.str(row, "email"));

        // The album source returns a test picture as a file Uri with RESULT_OK, and crop then
        // finishes the crop step that follows.
        Intent pick = choosePhotoSource(profile, R.id.imgModifyBtn, R.id.albumMoveBtn);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(profile))));
        crop(profile);
        // Two waits are needed: the server row gets the path first, and only later does the app's
        // current member, me(), hold it.
        waitFor("the new photo", () -> Store.str(row, "profileImagePath") != null);
        waitFor("the photo in the app", () -> me().getProfileImagePath() != null);

        settle(700);
        tap(profile.findViewById(R.id.imgModifyBtn));
        // defaultSelBtn in the same photo dialog resets the image, which clears profileImagePath
        // in the row.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.defaultSelBtn));
        waitFor("the photo removed", () -> Store.str(row, "profileImagePath") == null);

        tap(profile.findViewById(R.id.mentionBtn));
        Intent mentionIntent = nextStarted(profile);
        MentionModifyActivity mention = follow(mentionIntent);
        type(mention, R.id.inputMention, "안녕하세요");
        // The counter shows typed characters over the 100 limit: "안녕하세요" has 5 characters, so it
        // reads 5/100.
        assertEquals("5/100", text(mention, R.id.countTxt));
        tap(mention.findViewById(R.id.naviSaveBtn));
        // The intro screen finishes itself after saving; its result must be delivered to the
        // profile screen before that screen shows the new text.
        waitFor("the intro saved", mention::isFinishing);
        deliverResult(profile, mentionIntent, mention);
        assertEquals("안녕하세요", Store.str(row, "mention"));
        assertEquals("안녕하세요", text(profile, R.id.mention));
    }

    @Test
    public void emojiNameAndTakenEmailAreRefused() {
        MemberDTO other = signUp("taken");
        MemberDTO me = signUp("refused");
        JsonObject row = server.store.table("member").get(me.getId());
        ProfileModifyActivity profile = launch(ProfileModifyActivity.class);
        settle(500);

        type(profile, R.id.inputName, "이름\uD83D\uDE00");
        tap(profile.findViewById(R.id.naviSaveBtn));
        // The emoji refusal is asserted right after the tap with no wait, unlike the e-mail
        // refusal below, which waits for the server's answer.
        assertEquals("이름에 이모티콘은 쓸 수 없어요.", latestToast());

        settle(700);
        type(profile, R.id.inputName, "refused");
        // This relies on signUp having given the first member this e-mail, so the server refuses
        // it as taken.
        type(profile, R.id.inputEmail, other.getSigninId() + "@mail.example");
        tap(profile.findViewById(R.id.naviSaveBtn));
        waitFor("the server's refusal", () -> "이미 사용 중인 이메일이에요.".equals(latestToast()));
        // The refused save leaves the stored e-mail as it was at sign-up.
        assertEquals(me.getEmail(), Store.str(row, "email"));
    }

    @Test
    public void leavingWithUnsavedEditsAsksAndConfirmingSaves() {
        MemberDTO me = signUp("leaving");
        ProfileModifyActivity profile = launch(ProfileModifyActivity.class);
        settle(500);
        type(profile, R.id.inputName, "바뀐 이름");
        // Back with an unsaved name change starts the confirm dialog instead of finishing.
        profile.onBackPressed();
        Intent ask = nextStarted(profile);
        assertEquals("변경한 내용을 저장할까요?", ask.getStringExtra("txtContent"));
        AKDialogActivity dialog = follow(ask);
        tap(dialog.findViewById(R.id.positiveBtn));
        // The profile saves and closes only once the positive answer is delivered back to it.
        deliverResult(profile, ask, dialog);
        waitFor("the profile saved and closed", profile::isFinishing);
        assertEquals("바뀐 이름", Store.str(server.store.table("member").get(me.getId()), "name"));
        // After the save, leaving starts no further screen.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }
}
