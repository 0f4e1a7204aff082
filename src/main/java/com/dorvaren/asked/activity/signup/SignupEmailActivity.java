/*
 * Collects an email address as a sign-up step. It first checks the email with the server, then
 * either signs the member up or, for members who arrive without an email (isEmailNone), goes
 * straight to login. The current member from AKApplication carries the ID, password, name and
 * image chosen on earlier screens into the signup request. processLogin then stores the login
 * credentials and puts the member first in the saved account list. A normal sign-up continues to
 * SignupFindFriendActivity and, depending on its result code, to FacebookFriendActivity and then
 * MainActivity. In the email-less case, the email is saved with modifyMember and MainActivity
 * opens directly.
 */
package com.dorvaren.asked.activity.signup;

import android.animation.Animator;
import android.app.NotificationManager;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.friend.FacebookFriendActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.member.LoginResultDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.Response;

public class SignupEmailActivity extends AKBaseActivity {
    /**
     * Request code for SignupFindFriendActivity; onActivityResult compares against it.
     */
    private static final int REQ_FIND_FRIEND = 21845;
    /**
     * Request code for FacebookFriendActivity; any result from that screen leads to MainActivity.
     */
    private final int REQ_MOVE_FACEBOOK_FRIEND = 5703;

    //위젯
    private View backBtn;
    private MaterialRippleLayout nextBtn;
    private EditText inputEmail;
    private TextView warningTxt;


    private boolean isAccount = false; //계정을 두개이상 쓰고 있는 유저인지

    private boolean isEmailNone = false; //이메일 없는 유저가 가입하는 프로세스
    /**
     * When isAccount is set, only Facebook users keep their auth token.
     */
    private boolean isFacebook = false; //페이스북으로 로그인한 유저인지

    @Override
    protected void setData(Intent intent) {
        if (intent != null){
            // Each flag defaults to false when its extra is missing.
            isAccount = intent.getBooleanExtra("isAccount", false);
            isEmailNone = intent.getBooleanExtra("isEmailNone", false);
            isFacebook = intent.getBooleanExtra("isFacebook", false);
        }
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.signup_email_activity);
        backBtn = setView(backBtn, R.id.backBtn);
        nextBtn = setView(nextBtn, R.id.nextBtn);
        inputEmail = setView(inputEmail, R.id.inputEmail);
        warningTxt = setView(warningTxt, R.id.warningTxt);

        // Starts disabled; the TextWatcher in setEvent enables it once the field holds non-blank
        // text.
        nextBtn.setEnabled(false);

        MemberDTO owner = AKApplication.getCurrentMember();
        if (owner != null && StringUtil.notEmpty(owner.getEmail())){
            inputEmail.setText(owner.getEmail());
            // Puts the cursor after the pre-filled email.
            inputEmail.setSelection(inputEmail.length());
        }

        setEvent();
    }

    private void setEvent() {
        backBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                finish();
            }
        });

        inputEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank input, for example "   ", trims to length 0 and keeps the Next button
                // disabled.
                if (s.toString().trim().length() > 0){
                    nextBtn.setEnabled(true);
                }else {
                    nextBtn.setEnabled(false);
                }
                // Any edit hides an earlier server warning; INVISIBLE keeps its layout space, so
                // the screen does not jump.
                if (warningTxt.isShown()){
                    warningTxt.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nextBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setCheckValidation();
            }
        });
    }

    private void setCheckValidation() {
        final String email = inputEmail.getText().toString();
        Call<RetroResponse<Boolean>> request = MemberManager.api(SignupEmailActivity.this).signinCheckEmail(email);
        request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, SignupEmailActivity.this) {
            @Override
            public void onFinalFailure(Call<RetroResponse<Boolean>> call, Throwable t) {
                super.onFinalFailure(call, t);
            }

            @Override
            public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                // Only a true result moves on; false leaves the user on this screen with nothing
                // shown.
                boolean isCheck = response.body().getResult();
                if (isCheck) { //정상 처리
                    final MemberDTO owner = AKApplication.getCurrentMember();
                    if (owner != null) {
                        owner.setEmail(email);
                        AKApplication.setCurrentMember(owner);

                        // Defaults to 0 when the member has no image, and must be read before the
                        // image object is cleared below.
                        Long imageId = 0L;
                        if (owner.getImageDTO() != null) {
                            imageId = owner.getImageDTO().getId();
                        }
                        owner.setImageDTO(null);

                        if (isAccount) { //두개의 계정을 아용하는 유저인경우
                            if (!isFacebook) {
                                // Clears the stored auth token for non-Facebook members switching
                                // accounts; a Facebook member keeps its token.
                                AKApplication.clearAuthToken();
                            }
                            Long memberId = AKApplication.getPreviousMemberId(SignupEmailActivity.this);
                            // A null or negative earlier member id skips the device-token logout.
                            if (memberId != null && !(memberId < 0)) {
                                Call<RetroResponse<Boolean>> request = MemberManager.api(SignupEmailActivity.this).updateLogoutDeviceToken(memberId);
                                request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, SignupEmailActivity.this) {
                                    @Override
                                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                                        // Runs after the earlier member's device token is logged
                                        // out: clears all notifications and removes the launcher
                                        // badge count.
                                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                        notificationManager.cancelAll();
                                        ShortcutBadger.removeCount(SignupEmailActivity.this);
                                    }
                                });
                            }
                        }

                        if (isEmailNone){ //이메일 없는 유저 바로 로그인 가능 단계
                            // The email is saved later, in processLogin, through modifyMember.
                            processLogin(owner);
                        }else {
                            // Builds the signup request from the current member plus the captured
                            // imageId, which is 0 when there is no image.
                            Map<String, Object> requestMap = new HashMap<String, Object>();
                            requestMap.put("signinId", owner.getSigninId());
                            requestMap.put("signinPw", owner.getSigninPw());
                            requestMap.put("name", owner.getName());
                            requestMap.put("email", owner.getEmail());
                            requestMap.put("imageId", imageId);

                            Call<RetroResponse<MemberDTO>> request = MemberManager.api(SignupEmailActivity.this).signup(requestMap);
                            request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, SignupEmailActivity.this) {
                                @Override
                                public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                                    // The member returned by the server becomes current and its
                                    // credentials are used for the login.
                                    MemberDTO owner = response.body().getResult();
                                    AKApplication.setCurrentMember(owner);

                                    processLogin(owner);

                                }

                                @Override
                                public void onAKFailure(final AKException exception) {
                                    // Shows the server's sign-up error as a toast on the UI
                                    // thread.
                                    UIHandler.postUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AKToast.show(exception.getMessage());
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onAKFailure(final AKException exception) {
                // Only exceptions flagged as isAskedError show the animated warning; other errors
                // show nothing from here.
                if (exception.isAskedError()) {
                    UIHandler.postUiThread(new Runnable() {
                        @Override
                        public void run() {
                            warningTxt.setText(exception.getMessage());
                            // Plays a one-second swing on the warning and makes it visible when
                            // the animation starts.
                            YoYo.with(Techniques.Swing)
                                    .duration(1000)
                                    .onStart(new YoYo.AnimatorCallback() {
                                        @Override
                                        public void call(Animator animator) {
                                            warningTxt.setVisibility(View.VISIBLE);
                                        }
                                    })
                                    .playOn(warningTxt);
                        }
                    });
                }
            }

            @Override
            public void onLoadComplete() {
                super.onLoadComplete();
            }
        });
    }

    /**
     * Logs in with the member's ID and password, then stores the logged-in id and password as
     * certification values. It moves the member to the front of the saved account list and makes
     * them current. A normal sign-up then opens friend finding; for isEmailNone the email typed
     * here is saved to the server before MainActivity opens.
     */
    private void processLogin(final MemberDTO owner){
        Call<RetroResponse<LoginResultDTO>> request = MemberManager.api(SignupEmailActivity.this).processLogin(owner.getSigninId(), owner.getSigninPw());
        request.enqueue(new RetryableCallback<RetroResponse<LoginResultDTO>>(request, SignupEmailActivity.this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<LoginResultDTO>> call, Response<RetroResponse<LoginResultDTO>> response) {
                RetroResponse<LoginResultDTO> loginRetroResponse = response.body();
                LoginResultDTO loginResultDTO = loginRetroResponse.getResult();

                AKApplication.setCertificationId(loginResultDTO.getDto().getId());
                AKApplication.setCertificationPw(loginResultDTO.getDto().getSigninPw());

                ArrayList<MemberDTO> members = Util.getAccountMembers(SignupEmailActivity.this);
                // Reordering happens only when accounts are already saved, and any earlier copy is
                // removed first so the member appears once. Example: [B, A] with A logged in gives
                // [B], then [A, B].
                if (CollectionUtil.notEmpty(members)){
                    if (members.contains(loginResultDTO.getDto())){
                        members.remove(loginResultDTO.getDto());
                    }

                    members.add(0, loginResultDTO.getDto());
                }

                // The list is saved even when it was not reordered.
                Util.setAccountMembers(members, SignupEmailActivity.this);
                AKApplication.setCurrentMember(loginResultDTO.getDto());

                if (!isEmailNone) {
                    Intent intent = new Intent(SignupEmailActivity.this, SignupFindFriendActivity.class);
                    // The choice made there comes back as a result code in onActivityResult.
                    startActivityForResult(intent, REQ_FIND_FRIEND);
                }else {
                    Map<String, Object> requestMap = new HashMap<String, Object>();
                    // Combines the id from the login result with the email entered on this screen.
                    requestMap.put("id", loginResultDTO.getDto().getId());
                    requestMap.put("email", owner.getEmail());
                    Call<RetroResponse<MemberDTO>> request = MemberManager.api(SignupEmailActivity.this).modifyMember(requestMap);
                    request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, SignupEmailActivity.this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                            // Stores the member returned by modifyMember, then opens MainActivity
                            // on a cleared task with isSignup set.
                            AKApplication.setCurrentMember(response.body().getResult());
                            Intent intent = new Intent(SignupEmailActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("isSignup", true);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onAKFailure(AKException exception) {
                super.onAKFailure(exception);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_FIND_FRIEND){
            // Skip, which is also what the Back key on that screen returns, leads straight to
            // MainActivity on a cleared task. Other result codes for this request open nothing.
            if (resultCode == SignupFindFriendActivity.RESULT_SKIP){ //찾기 안함
                Intent intent = new Intent(SignupEmailActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isSignup", true);
                startActivity(intent);
            }

            // Find opens the Facebook friend screen, whose result is handled below.
            if (resultCode == SignupFindFriendActivity.RESULT_FIND){ //찾기 눌리면
                Intent intent = new Intent(SignupEmailActivity.this, FacebookFriendActivity.class);
                startActivityForResult(intent, REQ_MOVE_FACEBOOK_FRIEND);
            }
        }

        // Whatever FacebookFriendActivity returns, sign-up ends in MainActivity with isSignup set.
        if (requestCode == REQ_MOVE_FACEBOOK_FRIEND){
            Intent intent = new Intent(SignupEmailActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isSignup", true);
            startActivity(intent);
        }
    }
}
