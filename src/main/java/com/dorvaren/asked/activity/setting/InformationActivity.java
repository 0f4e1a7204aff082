/*
 * Builds a customer-support menu whose rows each open a screen, a web page or an email composer,
 * and passes a completed account withdrawal back to its caller. setWidget loads the current member
 * from AKApplication, binds the views, sets the navigation title color, then calls setEvent to
 * attach one click listener per row. Most listeners first send an analytics event under a shared
 * category and then start their target. The withdrawal row is started for a result. When
 * WithdrawalActivity returns its completion code, onActivityResult passes REQ_ASKED_WITHDRAWAL on
 * to this activity's caller and finishes.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.VersionUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.view.custom.AKNavigationView;

/**
 * 고객센터 Activity
 */
public class InformationActivity extends AKBaseActivity {

    //View
    private AKNavigationView navigation;
    private MaterialRippleLayout noticeBtn;
    private MaterialRippleLayout sendOpinionBtn;
    private MaterialRippleLayout versionInfoBtn;
    private MaterialRippleLayout termsBtn;
    private MaterialRippleLayout privacyBtn;
    private MaterialRippleLayout teenagerBtn;
    private MaterialRippleLayout withdrawalBtn;
    private MaterialRippleLayout bugBtn;


    //Data
    private MemberDTO owner;


    //Request Result Code
    public final static int REQ_ASKED_WITHDRAWAL = 30616;





    /**
     * OnCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each creation sends one screen-view hit after the base setup.
        super.onCreate(savedInstanceState);

        tracker.setScreenName("고갠센터");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }





    /**
     * Set Data
     */
    @Override
    protected void setData(Intent data) {

    }




    /**
     * Set Widget
     */
    @Override
    protected void setWidget() {
        setContentView(R.layout.information_activity);

        // Read once here. The two email listeners use this member's sign-in ID, so they reflect
        // the member as of when the screen was built.
        owner = AKApplication.getCurrentMember();

        navigation = setView(navigation, R.id.navigation);
        noticeBtn = setView(noticeBtn, R.id.noticeBtn);
        sendOpinionBtn = setView(sendOpinionBtn, R.id.sendOpinionBtn);
        versionInfoBtn = setView(versionInfoBtn, R.id.versionInfoBtn);
        termsBtn = setView(termsBtn, R.id.termsBtn);
        privacyBtn = setView(privacyBtn, R.id.privacyBtn);
        teenagerBtn = setView(teenagerBtn, R.id.teenagerBtn);
        withdrawalBtn = setView(withdrawalBtn, R.id.withdrawalBtn);
        bugBtn = setView(bugBtn, R.id.bugBtn);


        //AKNavigationView 설정
        navigation.setTitleTxtColor("#000000");

        // 이벤트 설정
        setEvent();
    }




    /**
     * Event Setting
     */
    private void setEvent() {

        //noticeBtn
        noticeBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {

                //이벤트 트래커
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("고객센터")
                        .setAction("공지사항")
                        .build());



                // Opens the notice list without expecting a result.
                Intent intent = new Intent(InformationActivity.this, NoticeListActivity.class);
                startActivity(intent);
            }
        });


        //sendOpinionBtn
        sendOpinionBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {

                //이벤트 트래커
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("고객센터")
                        .setAction("의견보내기")
                        .build());



                // ACTION_SEND with type text/plain is offered to apps that handle plain-text
                // sends. The help address goes into EXTRA_EMAIL as a one-element array because
                // that extra takes a String array.
                Intent i = new Intent(Intent.ACTION_SEND);
                String[] addr = { getString(R.string.helpEmail) };
                i.putExtra(Intent.EXTRA_EMAIL, addr);

                // The body is the androidInfo format string filled, in order, with the app
                // version, device model, OS release and the member's sign-in ID, so the mail
                // carries these details.
                String userInfo = getString(R.string.androidInfo
                        , VersionUtil.currentAppVersion(InformationActivity.this)
                        , Build.MODEL
                        , Build.VERSION.RELEASE
                        , owner.getSigninId()
                );
                i.putExtra(Intent.EXTRA_TEXT, userInfo);
                i.setType("text/plain");
                // createChooser shows a picker every time, even if the user has set a default app.
                startActivity(Intent.createChooser(i, "Choose Email Client"));
            }
        });


        //versionInfoBtn
        versionInfoBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {

                //이벤트 트래커
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("고객센터")
                        .setAction("버전정보")
                        .build());


                Intent intent = new Intent(InformationActivity.this, VersionInfoActivity.class);
                startActivity(intent);
            }
        });


        //termsBtn
        termsBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {

                //이벤트 트래커
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("고객센터")
                        .setAction("이용약관")
                        .build());



                // The terms, privacy and teenager rows all open IntegratedWebViewActivity and
                // differ only in the titleTxt and webViewUrl extras they pass.
                Intent intent = new Intent(InformationActivity.this, IntegratedWebViewActivity.class);
                intent.putExtra("titleTxt", getString(R.string.termsTxt));
                intent.putExtra("webViewUrl", "http://service.example/app_service.html");
                startActivity(intent);
            }
        });


        //privacyBtn
        privacyBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {


                //이벤트 트래커
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("고객센터")
                        .setAction("개인정보 취급방침")
                        .build());


                Intent intent = new Intent(InformationActivity.this, IntegratedWebViewActivity.class);
                intent.putExtra("titleTxt", getString(R.string.termsPrivacyTxt));
                intent.putExtra("webViewUrl", "http://service.example/app_privacy.html");
                startActivity(intent);
            }
        });



        //teenagerBtn
        teenagerBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {


                //이벤트 트래커
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("고객센터")
                        .setAction("청소년 보호정책")
                        .build());


                // Same pattern as the terms row, with its own title and page.
                Intent intent = new Intent(InformationActivity.this, IntegratedWebViewActivity.class);
                intent.putExtra("titleTxt", getString(R.string.teenagerProtectTxt));
                intent.putExtra("webViewUrl", "http://service.example/app_police.html");
                startActivity(intent);
            }
        });



        //withdrawalBtn
        withdrawalBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Unlike the other rows, no analytics event is sent here. The request code lets
                // onActivityResult recognise the return.
                Intent intent = new Intent(InformationActivity.this, WithdrawalActivity.class);
                startActivityForResult(intent, REQ_ASKED_WITHDRAWAL);
            }
        });


        //bugBtn
        bugBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {

                //이벤트 트래커
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("고객센터")
                        .setAction("버그신고")
                        .build());


                // Builds the same email as the opinion row, with the same address, body and
                // chooser; only the analytics action sent first differs.
                Intent i = new Intent(Intent.ACTION_SEND);
                String[] addr = { getString(R.string.helpEmail) };
                i.putExtra(Intent.EXTRA_EMAIL, addr);

                String userInfo = getString(R.string.androidInfo
                        , VersionUtil.currentAppVersion(InformationActivity.this)
                        , Build.MODEL
                        , Build.VERSION.RELEASE
                        , owner.getSigninId()
                );
                i.putExtra(Intent.EXTRA_TEXT, userInfo);
                i.setType("text/plain");
                startActivity(Intent.createChooser(i, "Choose Email Client"));
            }
        });

    }






    /**
     * onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first so the base class's handling is kept.
        super.onActivityResult(requestCode, resultCode, data);

        // 회원탈퇴 완료 결과
        if (requestCode == REQ_ASKED_WITHDRAWAL
                && resultCode == WithdrawalActivity.REQ_ASKED_WITHDRAWAL_COMPLETE) {
            // Both the request code and WithdrawalActivity's completion code must match. The
            // request code is then reused as this activity's own result so its caller learns of
            // the withdrawal; any other result leaves the screen open.
            setResult(REQ_ASKED_WITHDRAWAL);
            finish();
        }
    }
}
