/*
 * Shows one toggle for whether the member's account can be found by search, and keeps it in step
 * with the server. The starting state comes from the launching intent: 1 shows the toggle
 * unchecked and anything else shows it checked. Each flip by the user sends a request with only
 * the member id, and the server's Boolean answer sets both the toggle and findState. The state
 * goes back to the caller only on leaving. Both the title bar back button and the device back key
 * set result code 10 with findState and then finish.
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
 * Class Desc : 계정 검색 설정 activity
 * Class Detail :
 * ===============================================================================
 * </pre>
 */
public class SearchSetActivity extends AKBaseActivity {

    private AKNavigationView navigation;    //  타이틀바 뷰
    private ToggleButton searchToggle;      //  토글 버튼
    /**
     * True only while the response handler calls setChecked, so that the listener ignores those
     * calls.
     */
    private boolean applyingResult;         //  서버 결과로 토글 변경 중 여부

    /**
     * 1 means unchecked and 0 means checked after a server answer. A missing extra gives -1, which
     * shows as checked.
     */
    private Long findState;                 //  검색 설정 변수
    private MemberDTO owner;                //  유저 정보 모델

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker.setScreenName("계정검색");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setData(Intent data) {

        //  전달받은 데이터 처리
        if (data != null) findState = data.getLongExtra("findState", -1L);
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.search_set_activity);

        //  유저 정보 변수에 값 할당
        owner = AKApplication.getCurrentMember();

        navigation = setView(navigation, R.id.navigation);
        searchToggle = setView(searchToggle, R.id.searchToggle);

        navigation.setTitleTxtColor("#000000");

        //  계정 검색 설정값에 따른 토글 변경
        if (findState == 1) searchToggle.setChecked(false);
        else searchToggle.setChecked(true);

        setEvent();
    }

    //  버튼 이벤트 객체 생성 및 실행
    private void setEvent() {
        //  설정값 전달 후 이전 화면으로 이동
        navigation.setOnBackClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Back from the title bar goes through the same path as the device back key, so
                // the caller always gets the current state.
                notifySettingChanged();
            }
        });

        //  토글 클릭 리스너
        searchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Skips the toggle moves made below in onFinalResponse; otherwise they could send
                // another request that flips the setting on the server again.
                if (applyingResult) return;

                //  계정 검색 설정 api 요청
                Call<RetroResponse<Boolean>> request =
                        MemberManager.api(SearchSetActivity.this).findMemberSetting(owner.getId());
                // Only the member id is sent, so the server picks the new value and the toggle's
                // flag b is ignored.
                request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, SearchSetActivity.this) {
                    @Override
                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {

                        //  response 성공 시 결과값 따른 계정 검색 설정 변수 변경 및 토글
                        Boolean result = response.body().getResult();
                        // With a null result nothing changes here, and the toggle stays where the
                        // user put it.
                        if (result != null) {
                            applyingResult = true;
                            // Example: true unchecks the toggle and stores 1; false checks it and
                            // stores 0. This matches the rule used in setWidget.
                            if (result) {
                                searchToggle.setChecked(false);
                                findState = 1L;
                            } else {
                                searchToggle.setChecked(true);
                                findState = 0L;
                            }
                            applyingResult = false;
                        }
                    }

                    @Override
                    public void onAKFailure(AKException e) {
                        // A failure only shows a message, and findState keeps its earlier value.
                        if (e != null) AKToast.show(e.getMessage());
                    }
                });
            }
        });
    }

    //  설정 변경 후 데이터 처리
    private void notifySettingChanged() {
        Intent intent = new Intent();
        // Code 10 is set even when no change happened, so the caller receives the original value
        // in that case.
        intent.putExtra("findState", findState);
        setResult(10, intent);
        finish();
    }

    //  디바이스 백버튼 이벤트 처리
    @Override
    public void onBackPressed() {
        // Sends the state back and finishes, the same as the title bar back button.
        notifySettingChanged();
    }
}
