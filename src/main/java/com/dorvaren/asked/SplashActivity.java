/*
 * Runs the startup screen and decides where the app goes next. setData records the launch action,
 * keeps notification extras to forward, and then either shows a server picker in QA mode or calls
 * checkTemporaryApi directly. checkTemporaryApi may show a notice or end the app before
 * startExecutor runs. startExecutor animates the logo and runs a blocking version check on a
 * worker thread. Only when no update is needed does checkAuthentication log in automatically, or
 * skip that, and route to MainActivity or AskIntroActivity. Request codes tie each popup to its
 * branch in onActivityResult, and the startActivity override forwards extras and finishes this
 * screen.
 */
package com.dorvaren.asked;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.main.MainActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.ServerSelectPopupActivity;
import com.dorvaren.asked.common.util.AKLog;
import com.dorvaren.asked.common.util.VersionUtil;
import com.dorvaren.asked.dto.common.MobileVersionDTO;
import com.dorvaren.asked.dto.common.TemporaryApiDTO;
import com.dorvaren.asked.dto.member.LoginResultDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.CommonApiManager;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.notification.handler.AKNotificationManager;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.Response;

public class SplashActivity extends AKBaseActivity {
    /**
     * Base URL passed only to the temporary-notice request; the other requests here call the API
     * managers without it.
     */
    private final String askedUrl = "https://service.example"; // api server url
    /**
     * Each popup gets a distinct request code, which onActivityResult uses to pick the follow-up
     * step.
     */
    private static final int UPDATE_POPUP_REQUEST_CODE = 39321;
    private static final int CHECK_ASKED_SERVER_INFO_POPUP = 26229;
    private static final int CHECK_ASKED_SERVER_ERROR_POPUP = 18692;
    private static final int POPUP_CHANGE_URL = 10512;
    private MemberDTO member;
    /**
     * Set only when launched with the notification action; startActivity copies these extras into
     * every intent this screen starts.
     */
    private Bundle sendExtra = null;
    /**
     * Copied onto outgoing intents by getStartIntent, so the next screen sees how the app was
     * launched.
     */
    private String action = "";

    private ValueAnimator colorAnimation;
    private Future<?> delayFuture;
    private ShimmerLayout shimmerImg;
    private ImageView logoImg;

    /** 종료를 위한 변수 */
    private boolean isExit = false;
    /**
     * Written by checkVersion on the executor thread and returned as its result.
     */
    boolean versionCheckResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker.setScreenName("인트로");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.splash_activity);

        logoImg = setView(logoImg, R.id.logoImg);
        shimmerImg = setView(shimmerImg, R.id.shimmerImg);
        // The shimmer runs until a TakingOff end callback or onDestroy stops it.
        shimmerImg.startShimmerAnimation();

        // 배경 타인트 초기화
        ViewCompat.setBackgroundTintMode(logoImg, PorterDuff.Mode.MULTIPLY);
        // Starts from black with MULTIPLY, the same first color as the animator in startExecutor,
        // so the color change begins without a jump.
        ViewCompat.setBackgroundTintList(logoImg, ColorStateList.valueOf(Color.parseColor("#000000")));

    }

    @Override
    protected void setData(Intent intent) {
        // A launcher start stores nothing. A notification start keeps its extras and resets the
        // badge and counter. Any other start carrying a data Uri hands it to MainActivity.
        action = intent.getAction();
        Bundle extra = intent.getExtras();
        if (!Intent.ACTION_MAIN.equals(action)) {
            if ("com.dorvaren.asked.notification".equals(action)) {
                sendExtra = extra;
                ShortcutBadger.removeCount(this);
                AKNotificationManager.resetCount();

            } else if (intent.getData() != null) {
                MainActivity.setCustomData(intent.getData());
            }
        }
        // 환경 변수에 따른 baseUrl 호출 및 업데이트 팝업 호출
        if (AKApplication.getAppMode().equals(AppMode.QA)) {
            Intent urlIntent = new Intent(this, ServerSelectPopupActivity.class);
            startActivityForResult(urlIntent, POPUP_CHANGE_URL);
        } else {
            checkTemporaryApi();
        }
    }

    /**
     *  업데이트 대상 여부 체크
     */
    private boolean checkVersion() {
        versionCheckResult = false;
        try {
            // Uses a blocking execute(), so this method must run off the main thread, as the
            // executor in startExecutor arranges.
            Response<RetroResponse<MobileVersionDTO>> response = CommonApiManager.api(this).getMobileVersion("AD").execute();
            if (response.isSuccessful()) {
                try {
                    MobileVersionDTO mobileVersion = response.body().getResult();
                    String supportedVersion = mobileVersion.getMinimumSupportedVersion();

                    PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String app = pi.versionName;

                    // When an update is required, the popup is shown and the method returns false
                    // whatever the flag holds, so startExecutor does not go on to login.
                    if (VersionUtil.checkAvailableVersion(app, supportedVersion)) {
                        Intent intent = new Intent(this, AKDialogActivity.class);
                        intent.putExtra("txtContent", getString(R.string.versionPopupMessage));
                        intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                        startActivityForResult(intent, UPDATE_POPUP_REQUEST_CODE);
                        versionCheckResult = true;
                        return false;
                    } else {
                        versionCheckResult = true;
                        AKLog.d(this.getClass(), "don't need update");
                    }
                } catch (NumberFormatException e) {
                    // After either caught exception the flag stays false and no exit is scheduled,
                    // so checkAuthentication is not reached.
                    AKLog.d(this.getClass(), "NumberFormatException", e);
                } catch (PackageManager.NameNotFoundException e) {
                    AKLog.d(this.getClass(), "NameNotFoundException", e);
                }
            } else {
                versionCheckResult = false;
                // A non-successful response ends the app through exitLater instead of continuing.
                exitLater();
            }
        } catch (IOException e) {
            e.printStackTrace();
            versionCheckResult = false;
            exitLater();
        }
        return versionCheckResult;
    }

    /** Ends the app a second later, as when the version can't be checked. */
    private void exitLater() {
        // Raising isExit first makes onBackPressed take its kill branch at once instead of showing
        // the exit toast. The delay is 1000 ms.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                isExit = true;
                onBackPressed();
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPDATE_POPUP_REQUEST_CODE) {
            // Result 29814 from the update popup opens the store listing. Any result then finishes
            // and kills the process, so an outdated app never continues.
            if (resultCode == 29814) {
                Uri uri = Uri.parse("market://details?id=com.dorvaren.asked");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
            finish();
            Process.killProcess(Process.myPid());
        }

        if (requestCode == POPUP_CHANGE_URL) {
            // Result 29558 turns test mode off; any other result, including a cancelled popup,
            // turns it on. Either way startup continues with checkTemporaryApi.
            if (resultCode == 29558) {
                AKApplication.setTestUrl(false);
            } else {
                AKApplication.setTestUrl(true);
            }
            checkTemporaryApi();
        }
        // After an informational notice is dismissed, startup continues.
        if (requestCode == CHECK_ASKED_SERVER_INFO_POPUP) {
            startExecutor();
        }
        // After the blocking notice, the screen finishes and the process is killed.
        if (requestCode == CHECK_ASKED_SERVER_ERROR_POPUP) {
            finish();
            Process.killProcess(Process.myPid());
        }
    }

    /**
     *  TemporaryApiDTO
     *  0 : 제공하지 않음 | 1 : 정보 노출 | 그 외 : 화면 종료
     *  조회 실패 시 그대로 진행한다.
     */
    private void checkTemporaryApi() {
        // noticeType 0 goes on directly, 1 shows a dismissible notice and then goes on, and any
        // other value shows a notice that ends the app. A null body or a null noticeType starts
        // nothing further.
        Call<TemporaryApiDTO> request = CommonApiManager.api(this, askedUrl).getTemporaryApi("Android", VersionUtil.currentAppVersion(this));
        request.enqueue(new RetryableCallback<TemporaryApiDTO>(request, this) {
            @Override
            public void onFinalResponse(Call<TemporaryApiDTO> call, Response<TemporaryApiDTO> response) {
                TemporaryApiDTO result = response.body();
                if (result != null) {
                    if (result.getNoticeType() != null) {
                        if (result.getNoticeType() == 0) {
                            startExecutor();
                        } else if (result.getNoticeType() == 1) {
                            Intent intent = new Intent(SplashActivity.this, AKDialogActivity.class);
                            intent.putExtra("txtTitle", result.getTitle());
                            intent.putExtra("txtContent", result.getContent());
                            intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                            startActivityForResult(intent, CHECK_ASKED_SERVER_INFO_POPUP);
                        } else {
                            Intent intent = new Intent(SplashActivity.this, AKDialogActivity.class);
                            intent.putExtra("txtTitle", result.getTitle());
                            intent.putExtra("txtContent", result.getContent());
                            intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                            startActivityForResult(intent, CHECK_ASKED_SERVER_ERROR_POPUP);
                        }
                    }
                }

            }
            // A final transport failure still continues startup, so an unreachable notice endpoint
            // does not block the app.
            @Override
            public void onFinalFailure(Call<TemporaryApiDTO> call, Throwable t) {
                startExecutor();
            }

            @Override
            public void onAKFailure(AKException exception) {
                startExecutor();
            }

        });
    }

    /**
     * Tints the logo through five colors over 2000 ms; the TakingOff end callbacks cancel this
     * animator. Each call also creates its own single-thread executor for the version check,
     * because checkVersion blocks on the network.
     */
    private void startExecutor() {
        // 로딩 이미지 색상이 변화는 애니메이션
        colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                Color.parseColor("#000000"), Color.parseColor("#a154d0"),
                Color.parseColor("#f93759"), Color.parseColor("#02a558"),
                Color.parseColor("#08a8f4"));
        colorAnimation.setDuration(2000); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ArgbEvaluator produces Integer colors, which are applied as the logo's
                // background tint on every frame.
                ViewCompat.setBackgroundTintList(logoImg, ColorStateList.valueOf((Integer) valueAnimator.getAnimatedValue()));
            }
        });
        colorAnimation.start();

        // 스레드 체크 버전
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 업데이트가 필요하거나 버전 확인에 실패한 경우는 FALSE 그 외에는 TRUE
                if (checkVersion()) {
                    // Only reached when checkVersion returns true, meaning the version was fetched
                    // and no update is required.
                    checkAuthentication();
                }
            }
        });
    }

    /**
     * 가입정보 체크
     */
    private void checkAuthentication() {
        // Auto-login replays the stored id and password, taking the member from AKApplication when
        // this field has not been set yet.
        if (AKApplication.isAutoLogin()) {
            if (member == null) {
                member = AKApplication.getCurrentMember();
            }
            String signinId = member.getSigninId();
            String signinPw = member.getSigninPw();

            Call<RetroResponse<LoginResultDTO>> request = MemberManager.api(this).processLogin(signinId, signinPw);
            request.enqueue(new RetryableCallback<RetroResponse<LoginResultDTO>>(request, this) {
                @Override
                public void onFinalResponse(Call<RetroResponse<LoginResultDTO>> call, Response<RetroResponse<LoginResultDTO>> response) {
                    // Only a successful response continues. The certification id and password and
                    // the current member are replaced with the server's DTO before MainActivity is
                    // opened.
                    if (response.isSuccessful()) {
                        LoginResultDTO resultDTO = response.body().getResult();
                        AKApplication.setCertificationId(resultDTO.getDto().getId());
                        AKApplication.setCertificationPw(resultDTO.getDto().getSigninPw());
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("인트로")
                                .setAction("자동로그인")
                                .build());
                        IgawAdbrix.retention("인트로", "자동로그인");
                        AKApplication.setCurrentMember(resultDTO.getDto());

                        // Plays a 500 ms TakingOff animation on the shimmer, then stops the color
                        // and shimmer animations before navigating. The null checks keep a second
                        // end callback from touching an animator that was already cleared.
                        YoYo.with(Techniques.TakingOff)
                                .duration(500)
                                .onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        if (colorAnimation != null) {
                                            colorAnimation.cancel();
                                            colorAnimation = null;
                                        }
                                        if (shimmerImg != null) {
                                            shimmerImg.stopShimmerAnimation();
                                        }
                                        startActivity(getStartIntent(MainActivity.class));
                                    }
                                })
                                .playOn(shimmerImg);
                    }
                }

                @Override
                public void onAKFailure(AKException exception) {
                    // Only errors marked isAskedError clear the saved data and return to the
                    // intro; other AK failures leave the splash as it is.
                    if (exception.isAskedError()) {
                        AKApplication.clearData();
                        IgawAdbrix.retention("인트로", "자동로그인실패");
                        YoYo.with(Techniques.TakingOff)
                                .duration(500)
                                .onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        if (colorAnimation != null) {
                                            colorAnimation.cancel();
                                            colorAnimation = null;
                                        }
                                        if (shimmerImg != null) {
                                            shimmerImg.stopShimmerAnimation();
                                        }
                                        startActivity(getStartIntent(AskIntroActivity.class));
                                    }
                                })
                                .playOn(shimmerImg);
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<LoginResultDTO>> call, Throwable t) {
                    // A final network failure also wipes the saved data and sends the user to the
                    // intro screen.
                    AKApplication.clearData();
                    IgawAdbrix.retention("인트로", "자동로그인실패");
                    YoYo.with(Techniques.TakingOff)
                            .duration(500)
                            .onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    if (colorAnimation != null) {
                                        colorAnimation.cancel();
                                        colorAnimation = null;
                                    }
                                    if (shimmerImg != null) {
                                        shimmerImg.stopShimmerAnimation();
                                    }
                                    startActivity(getStartIntent(AskIntroActivity.class));
                                }
                            })
                            .playOn(shimmerImg);
                }

                @Override
                public void onLoadComplete() {
                    super.onLoadComplete();
                }
            });
        } else {
            // 자동 로그인을 사용하지 않는 경우
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Without auto-login, waits 2000 ms, clears the saved data and opens the intro
                    // screen, so the splash still shows for a while.
                    AKApplication.clearData();
                    IgawAdbrix.retention("인트로", "로그인이동");
                    YoYo.with(Techniques.TakingOff)
                            .duration(500)
                            .onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    if (colorAnimation != null) {
                                        colorAnimation.cancel();
                                        colorAnimation = null;
                                    }
                                    if (shimmerImg != null) {
                                        shimmerImg.stopShimmerAnimation();
                                    }
                                    startActivity(getStartIntent(AskIntroActivity.class));
                                }
                            })
                            .playOn(shimmerImg);
                }
            }, 2000L);
        }
    }


    /**
     * Keeps the launch action on the new intent and adds the task flags, so notification and
     * deep-link handling downstream can see how the app was started.
     */
    private Intent getStartIntent(Class<?> activity) {
        Intent i = new Intent(this, activity);
        i.setAction(action);
        i.addFlags(getIntentFlags());
        return i;
    }

    private static int getIntentFlags() {
        // NEW_TASK with CLEAR_TOP and SINGLE_TOP reuses an existing instance of the target and
        // removes any activities above it.
        return Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
    }

    @Override
    public void startActivity(Intent intent) {
        // Applies to every start from this screen, including the store intent, so notification
        // extras reach the next screen.
        if (sendExtra != null) {
            intent.putExtras(sendExtra);
        }
        // When a future is set, the caller blocks until it completes; an interruption or failure
        // is only logged and the start goes ahead.
        if (delayFuture != null) {
            try {
                delayFuture.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        super.startActivity(intent);
        // Finishes 250 ms after launching the next screen, so the splash leaves the back stack
        // once navigation has begun.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 250);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shimmerImg != null) {
            shimmerImg.stopShimmerAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows a toast and arms a 3000 ms window; exitLater raises isExit itself
        // to skip straight to the kill branch.
        if (!isExit) {
            showToast(getString(R.string.application_exit_toast), 1, Gravity.CENTER);
            isExit = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 3000L);
        } else {
            IgawCommon.protectSessionTracking(this);
            if (delayFuture != null) {
                // Cancels any pending future with interruption before the process is killed.
                delayFuture.cancel(true);
            }
            // 응용 프로그램의 프로세스를 완전히 종료하려면
            Process.killProcess(Process.myPid()); // 지금 실행중인 프로세스를 강제로 종료한다.
            System.exit(0);
            finish();
            super.onBackPressed();
        }
    }
}
