/*
 * Shows one toggle for the recommend-friend setting and keeps it in step with the server. The
 * starting state comes from the launching intent: 1 shows the toggle unchecked and any other value
 * shows it checked. Each flip by the user sends a request that carries only the member id. The
 * server's Boolean answer then decides the toggle position and the stored state, and result code
 * 10 with that state is set for the caller. Both back paths just finish and keep whatever result
 * was set last.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.view.custom.AKNavigationView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * <pre>
 * ===============================================================================
 * Class Desc : 추천친구 설정 activity
 * Class Detail :
 * ===============================================================================
 * </pre>
 */
public class RecommendSetActivity extends AKBaseActivity {

    private AKNavigationView navigation;    //  타이틀바 뷰
    private ToggleButton recommendToggle;   //  추천 친구 설정 토글 버튼
    /**
     * Set while the response handler moves the toggle itself, so the listener can tell that move
     * apart from a flip by the user.
     */
    private boolean applyingServerState;    //  서버 응답으로 토글 변경 중 여부

    /**
     * 1 means unchecked and 0 means checked once the server has answered. A missing extra gives
     * -1, which opens the screen checked.
     */
    private Long recommendState;    //  추천 친구 설정 값 변수
    private MemberDTO owner;        //  유저 정보 모델

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker.setScreenName("추천친구");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setData(Intent data) {

        //  전달받은 데이터 처리
        if (data != null) {
            recommendState = data.getLongExtra("recommendState", -1L);
        }
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.recommend_set_activity);

        //  유저 정보 변수에 값 할당
        owner = AKApplication.getCurrentMember();

        navigation = setView(navigation, R.id.navigation);
        recommendToggle = setView(recommendToggle, R.id.recommendToggle);

        navigation.setTitleTxtColor("#000000");

        //  추천 친구 설정 값에 따른 토글 변경
        if (recommendState == 1) recommendToggle.setChecked(false);
        else recommendToggle.setChecked(true);

        setEvent();
    }

    //  버튼 이벤트 객체 생성 및 실행
    private void setEvent() {
        //  이전 화면으로 이동
        navigation.setOnBackClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                finish();
            }
        });

        //  토글 클릭 리스너
        recommendToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Returns on changes made by the response handler's own setChecked calls; without
                // this, such a change could send a second request and flip the setting again.
                if (applyingServerState) return;

                //  추천 친구 설정 api 요청
                Call<RetroResponse<Boolean>> request =
                        MemberManager.api(RecommendSetActivity.this).recommendSetting(owner.getId());
                // The checked flag b is not sent, so the new value is chosen by the server and not
                // by the toggle.
                request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, RecommendSetActivity.this) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {

                        //  response 성공 시 결과값에 따른 추천 친구 변수 변경 및 토글
                        Boolean result = response.body().getResult();
                        // A null result sets no result for the caller and leaves the toggle where
                        // the user put it.
                        if (result != null) {
                            applyingServerState = true;
                            // Example: true unchecks the toggle and stores 1, the same rule used
                            // when the screen opens; false checks it and stores 0.
                            if (result) {
                                recommendToggle.setChecked(false);
                                recommendState = 1L;
                            } else {
                                recommendToggle.setChecked(true);
                                recommendState = 0L;
                            }
                            applyingServerState = false;
                            notifySettingChanged(10);
                        }
                    }

                    @Override
                    public void onAKFailure(AKException e) {
                        // On failure only a message is shown, and the toggle keeps the position
                        // the user gave it.
                        if (e != null) AKToast.show(e.getMessage());
                    }
                });
            }
        });
    }

    //  설정 변경 후 데이터 처리
    private void notifySettingChanged(int result) {
        Intent intent = new Intent();
        intent.putExtra("recommendState", recommendState);
        // Sets the code without finishing, so the screen stays open after each applied answer.
        setResult(result, intent);
    }

    //  디바이스 백버튼 이벤트 처리
    @Override
    public void onBackPressed() {
        // Finishes without touching the result; code 10 is in place only if notifySettingChanged
        // ran earlier.
        finish();
    }
}
