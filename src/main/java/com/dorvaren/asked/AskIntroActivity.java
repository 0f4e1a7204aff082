/*
 * Shows the intro screen with login and signup buttons above a member counter that keeps creeping
 * upward. setData reads whether the screen was opened for account switching, and clears the
 * current member when that entry is for a withdrawn member. setWidget then inflates the views,
 * wires the buttons and starts the counter. The counter is seeded once from a server value, and a
 * chain of Task instances on one shared Timer then adds small random amounts at random intervals.
 * onDestroy sets destroyed and tears the Timer down, so late callbacks and pending tasks stop
 * touching the views.
 */
package com.dorvaren.asked;

import android.content.Intent;
import android.os.Process;
import android.view.Gravity;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daasuu.cat.CountAnimationTextView;
import com.igaworks.IgawCommon;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.login.LoginActivity;
import com.dorvaren.asked.activity.signup.SignupActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 서비스 소개를 노출한다.
 */
public class AskIntroActivity extends AKBaseActivity {
    private MaterialRippleLayout loginBtn;
    private MaterialRippleLayout signupBtn;
    private CountAnimationTextView countTxt;
    /**
     * Delay in milliseconds before the next chained Task runs; each Task rerolls it into
     * 3000..19999 before scheduling its successor.
     */
    private int timeCount = 3000;
    private Timer timer;
    private TimerTask timerTask;
    /** 종료를 위한 변수 */
    private boolean isExit = false;
    /** 어카운트로 진입 했는지 */
    private boolean isAccount = false;
    /** 회원탈퇴 된 경우 */
    private boolean isWithdrawal = false;
    /** 화면이 종료 되었는지 */
    private boolean destroyed = false;


    /**
     * Both extras default to false when absent. Only when both are true is the current member
     * cleared, so a withdrawn member is never saved into the account list by accountSetting.
     */
    @Override
    protected void setData(Intent intent) {
        if (intent != null) {
            isAccount = intent.getBooleanExtra("isAccount", false);
            isWithdrawal = intent.getBooleanExtra("isWithdrawal", false);
            if (isAccount && isWithdrawal) {
                AKApplication.setCurrentMember(null);
            }
        }
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.ask_intro_activity);
        countTxt = setView(countTxt, R.id.countTxt);
        loginBtn = setView(loginBtn, R.id.loginBtn);
        signupBtn = setView(signupBtn, R.id.signupBtn);

        // Buttons are wired before the network request starts, so they work while the counter is
        // still empty.
        setEvent();
        setCountAnimation();
    }

    private void setCountAnimation() {
        // The server answers with a Long used as the counter's first target. The view work in the
        // callback is posted through UIHandler.postUiThread, not done in the callback itself.
        Call<RetroResponse<Long>> request = MemberManager.api(this).introMemberId();
        request.enqueue(new RetryableCallback<RetroResponse<Long>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<Long>> call, Response<RetroResponse<Long>> response) {
                final Long result = response.body().getResult();
                UIHandler.postUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response can arrive after the screen has closed. destroyed, set in
                        // onDestroy, stops it from animating views or creating a fresh Timer that
                        // nothing would cancel.
                        if (destroyed) {
                            return;
                        }
                        // Counts from 0 to the server value over 2000 ms with grouped digits; for
                        // example, 1234567 is shown as 1,234,567.
                        countTxt.setDecimalFormat(new DecimalFormat("###,###,###"))
                                .setAnimationDuration(2000).countAnimation(0, result.intValue());
                        // One Timer holds every chained Task, so initTimer can stop the whole
                        // chain by cancelling it.
                        if (timer == null) {
                            timer = new Timer();
                        }
                        // The first Task fires after 2000 ms, when the opening count animation has
                        // run its full duration.
                        timer.schedule(new Task(), 2000);
                    }
                });
            }
        });

    }

    private void setEvent() {
        loginBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // accountSetting must run before the next screen starts, so the current member is
                // already saved to the account list and cleared.
                accountSetting();
                Intent intent = new Intent(AskIntroActivity.this, LoginActivity.class);
                // Passes the account-switch flag on, so the login flow knows which path it is in.
                intent.putExtra("isAccount", isAccount);
                startActivity(intent);
            }
        });
        signupBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                accountSetting();
                Intent intent = new Intent(AskIntroActivity.this, SignupActivity.class);
                intent.putExtra("isAccount", isAccount);
                startActivity(intent);
            }
        });
    }

    /**
     * In account mode, appends the current member to the saved account list unless contains
     * already finds it, writes the list back, then clears the current member. Outside account mode
     * nothing changes.
     */
    private void accountSetting() {
        if (isAccount) {
            ArrayList<MemberDTO> members = Util.getAccountMembers(this);
            MemberDTO member = AKApplication.getCurrentMember();
            if (member != null) {
                if (!members.contains(member)) {
                    members.add(member);
                    Util.setAccountMembers(members, this);
                }
            }
            AKApplication.setCurrentMember(null);
        }
    }

    /**
     * Each run reads the shown number, animates it up by 3..19 and schedules the next Task. The
     * chain ends only once timer has been set to null.
     */
    public class Task extends TimerTask {
        @Override
        public void run() {
            UIHandler.postUiThread(new Runnable() {
                @Override
                public void run() {
                    // initTimer nulls timer on destroy; returning here keeps a posted run from
                    // scheduling onto a cancelled Timer.
                    if (timer == null) {
                        return;
                    }
                    // Strips the grouping commas before parsing, so "1,234,567" becomes 1234567
                    // and the next animation starts from what is displayed.
                    int fromCount = Integer.valueOf(countTxt.getText().toString().replace(",", ""));
                    // nextInt(17) yields 0..16, so the increment is 3..19.
                    int toCount = new Random().nextInt(17) + 3;

                    Random randomTime = new Random();
                    timeCount = randomTime.nextInt(17000) + 3000;
                    countTxt.setDecimalFormat(new DecimalFormat("###,###,###"))
                            .setAnimationDuration(2000).countAnimation(fromCount, fromCount + toCount);
                    timer.schedule(new Task(), timeCount); //새로운 task 구동
                }
            });
        }
    }

    /**
     * Can be called repeatedly; fields that are already null are skipped.
     */
    public void initTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge(); //timerTask를 queue에서 삭제함. 기본적으로 cancel을 호출해도 queue엔 남아있음.
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is raised before the timer teardown, so a UI runnable already posted by the
        // network callback bails out.
        destroyed = true;
        initTimer();
    }

    @Override
    public void onBackPressed() {
        // In account mode Back simply closes the screen. Otherwise the first press shows a toast,
        // and a second press within 3000 ms kills the process.
        if (isAccount) {
            super.onBackPressed();
        } else {
            if (!isExit) {
                showToast(getString(R.string.application_exit_toast), 1, Gravity.CENTER);
                isExit = true;
                // Clears the flag after 3000 ms, so a second press only counts inside that window.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 3000L);
            } else {
                IgawCommon.protectSessionTracking(this);
                // 응용 프로그램의 프로세스를 완전히 종료하려면
                Process.killProcess(Process.myPid()); // 지금 실행중인 프로세스를 강제로 종료한다.
                System.exit(0);
                finish();
            }
        }
    }
}
