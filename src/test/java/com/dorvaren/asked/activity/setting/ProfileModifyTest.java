package com.dorvaren.asked.activity.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.stub.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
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
        JsonObject row = server.store.table("member").get(me.getId());
        MainActivity main = launch(MainActivity.class);
        tap(main.findViewById(R.id.drawerProfileSettingBtn));
        ProfileModifyActivity profile = follow(nextStarted(main));
        settle(500);
        assertTrue(visibleTexts(profile).contains("프로필 수정"));

        ((EditText) profile.findViewById(R.id.inputName)).setText("새 이름");
        ((EditText) profile.findViewById(R.id.inputEmail)).setText("renamed@mail.example");
        tap(profile.findViewById(R.id.naviSaveBtn));
        waitFor("the saved profile", () -> "저장했어요.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("새 이름", Store.str(row, "name"));
        assertEquals("renamed@mail.example", Store.str(row, "email"));

        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tap(profile.findViewById(R.id.imgModifyBtn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.albumMoveBtn));
        Intent pick = nextStarted(profile);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(profile)));
        Intent cropIntent = nextStarted(profile);
        Activity crop = follow(cropIntent);
        tap(withText(crop.getWindow().getDecorView(), "자르기"));
        deliverResult(profile, cropIntent, crop);
        waitFor("the new photo", () -> Store.str(row, "profileImagePath") != null);
        waitFor("the photo in the app", () -> AKApplication.getCurrentMember().getProfileImagePath() != null);

        settle(700);
        tap(profile.findViewById(R.id.imgModifyBtn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.defaultSelBtn));
        waitFor("the photo removed", () -> Store.str(row, "profileImagePath") == null);

        tap(profile.findViewById(R.id.mentionBtn));
        Intent mentionIntent = nextStarted(profile);
        MentionModifyActivity mention = follow(mentionIntent);
        ((EditText) mention.findViewById(R.id.inputMention)).setText("안녕하세요");
        assertEquals("5/100", ((TextView) mention.findViewById(R.id.countTxt)).getText().toString());
        tap(mention.findViewById(R.id.naviSaveBtn));
        waitFor("the intro saved", mention::isFinishing);
        deliverResult(profile, mentionIntent, mention);
        assertEquals("안녕하세요", Store.str(row, "mention"));
        assertEquals("안녕하세요", ((TextView) profile.findViewById(R.id.mention)).getText().toString());
    }

    @Test
    public void emojiNameAndTakenEmailAreRefused() {
        MemberDTO other = signUp("taken");
        MemberDTO me = signUp("refused");
        JsonObject row = server.store.table("member").get(me.getId());
        ProfileModifyActivity profile = launch(ProfileModifyActivity.class);
        settle(500);

        ((EditText) profile.findViewById(R.id.inputName)).setText("이름\uD83D\uDE00");
        tap(profile.findViewById(R.id.naviSaveBtn));
        assertEquals("이름에 이모티콘은 쓸 수 없어요.", ShadowToast.getTextOfLatestToast());

        settle(700);
        ((EditText) profile.findViewById(R.id.inputName)).setText("refused");
        ((EditText) profile.findViewById(R.id.inputEmail)).setText(other.getSigninId() + "@mail.example");
        tap(profile.findViewById(R.id.naviSaveBtn));
        waitFor("the server's refusal", () -> "이미 사용 중인 이메일이에요.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(me.getEmail(), Store.str(row, "email"));
    }

    @Test
    public void leavingWithUnsavedEditsAsksAndConfirmingSaves() {
        MemberDTO me = signUp("leaving");
        ProfileModifyActivity profile = launch(ProfileModifyActivity.class);
        settle(500);
        ((EditText) profile.findViewById(R.id.inputName)).setText("바뀐 이름");
        profile.onBackPressed();
        Intent ask = nextStarted(profile);
        assertEquals("변경한 내용을 저장할까요?", ask.getStringExtra("txtContent"));
        AKDialogActivity dialog = follow(ask);
        tap(dialog.findViewById(R.id.positiveBtn));
        deliverResult(profile, ask, dialog);
        waitFor("the profile saved and closed", profile::isFinishing);
        assertEquals("바뀐 이름", Store.str(server.store.table("member").get(me.getId()), "name"));
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    /** A small picture in the app's cache, as the album would hand it over. */
    private static Uri picture(Activity activity) throws IOException {
        File file = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
