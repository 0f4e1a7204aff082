package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.scrap.ScrapActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.dto.member.MainSyncModel;
import com.dorvaren.asked.view.custom.AKNavigationView;

/**
 * <pre>
 * ===============================================================================
 * Class Desc : 북마크 및 질문목록 관리 메뉴 activity
 * Class Detail :
 * ===============================================================================
 * </pre>
 */
public class QnaManagerActivity extends AKBaseActivity {

    private AKNavigationView navigation;        //  타이틀바
    private MaterialRippleLayout btnScrapMove;  //  북마크 이동 버튼
    private MaterialRippleLayout btnMakeCategory;   //  카테고리 만들기 버튼
    private MaterialRippleLayout btnMyAsk;      //  질문 목록 버튼
    private MaterialRippleLayout btnMyAnswer;   //  답변 목록 버튼
    /**
     * Each child screen is started with its own request code so onActivityResult can tell which
     * one returned. Both list buttons share REQ_MOVE_MY_QNA.
     */
    private final int REQ_MOVE_MY_QNA = 4981;   //  질문/답변 목록 이동 요청코드
    private final int REQ_MOVE_SCRAP = 4212;    //  북마크 이동 요청 코드

    private MainSyncModel model;    //  싱크 데이터 모델
    private boolean isQnaModify = false;    //  질문 수정 상태 변수
    private boolean isNewsModify = false;   //  소식 수정 상태 변수

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen name is set before the hit is sent so that the hit carries it.
        tracker.setScreenName("커뮤니티 관리");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setData(Intent data) {

    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.qna_manager_activity);

        navigation = setView(navigation, R.id.navigation);
        btnScrapMove = setView(btnScrapMove, R.id.btnScrapMove);
        btnMyAsk = setView(btnMyAsk, R.id.btnMyAsk);
        btnMyAnswer = setView(btnMyAnswer, R.id.btnMyAnswer);
        btnMakeCategory = setView(btnMakeCategory, R.id.btnMakeCategory);

        navigation.setTitleTxtColor("#000000");

        setEvent();
    }

    //  버튼 이벤트 객체 생성 및 실행
    private void setEvent() {

        //  북마크 이동 버튼 클릭
        btnScrapMove.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {

                //  북마크 액티비티 이동
                Intent intent = new Intent(QnaManagerActivity.this, ScrapActivity.class);
                intent.putExtra("isQna", true);

                startActivityForResult(intent, REQ_MOVE_SCRAP);
            }
        });

        //  질문 목록 이동
        btnMyAsk.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {

                //  질문 목록 액티비티 이동 및 리스트 타입 결정
                Intent intent = new Intent(QnaManagerActivity.this, MyQnaListActivity.class);
                // listType 100 opens the question list and 200 opens the answer list. Both use the
                // same activity and request code, so their results are handled the same way.
                intent.putExtra("listType", 100);

                startActivityForResult(intent, REQ_MOVE_MY_QNA);
            }
        });

        //  답변 목록 이동
        btnMyAnswer.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {

                //  답변 목록 액티비티 이동 및 리스트 타입 결정
                Intent intent = new Intent(QnaManagerActivity.this, MyQnaListActivity.class);
                intent.putExtra("listType", 200);

                startActivityForResult(intent, REQ_MOVE_MY_QNA);
            }
        });

        //  카테고리 생성 팝업 이동
        btnMakeCategory.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {

                //  카테고리 생성 팝업 생성
                Intent intent = new Intent(QnaManagerActivity.this, AKDialogActivity.class);
                intent.putExtra("txtTitle", getString(R.string.qnaCategoryMakePopupTitle));
                intent.putExtra("txtContent", getString(R.string.qnaCategoryMakePopupDescription));
                intent.putExtra("btnPositive", getString(R.string.btnConfirm));

                // This is started without a request code, so nothing the popup returns is handled
                // here.
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //  질문/답변 목록 이동 호출
        if (requestCode == REQ_MOVE_MY_QNA) {
            //  데이터 동기화 처리
            if (resultCode == 10) {
                // Only the first sync model received is kept. Later results with code 10 or 54 do
                // not replace it.
                if (data != null && model == null)
                    model = (MainSyncModel) data.getSerializableExtra("sync");
                // This path never reads the modify flags. The flags sent are whatever the bookmark
                // screen last reported, or false.
                notifyQnaChanged();
            }

            //  결과 전달 후 종료
            if (resultCode == 52) {
                // Codes 52 and 53 are passed one level up and close this screen too, so the caller
                // sees the same code.
                setResult(52);
                finish();
            }
        }

        //  북마크 이동 호출
        if (requestCode == REQ_MOVE_SCRAP) {
            //  결과 전달 후 종료
            if (resultCode == 52) {
                setResult(52);
                finish();
            }
            //  결과 전달 후 종료
            if (resultCode == 53) {
                setResult(53);
                finish();
            }
            //  데이터 동기화 처리
            if (resultCode == 54) {
                if (data != null) {
                    if (model == null)
                        model = (MainSyncModel) data.getSerializableExtra("sync");

                    // Unlike the model, both flags are overwritten on every code 54 and fall back
                    // to false when the extra is missing.
                    isQnaModify = data.getBooleanExtra("isQnaModify", false);
                    isNewsModify = data.getBooleanExtra("isNewsModify", false);
                }
                notifyQnaChanged();
            }
        }

    }

    //  동기화 데이터 처리
    private void notifyQnaChanged() {
        // This sets result 10 without finishing, so it is delivered when the user leaves. A later
        // setResult(52) or setResult(53) replaces it. "sync" is left out while no model has been
        // received.
        Intent data = new Intent();
        data.putExtra("isQnaModify", isQnaModify);
        data.putExtra("isNewsModify", isNewsModify);
        if (model != null)
            data.putExtra("sync", model);
        setResult(10, data);
    }
}
