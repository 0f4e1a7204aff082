/*
 * Shows a web page under a navigation bar, with the page address and bar title taken from the
 * launching intent. Both values are read in setData, which the base class runs before setWidget
 * builds the screen, and the back button finishes the activity.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.view.custom.AKNavigationView;

/**
 * 약관, 공지사항 등 전달받은 제목(titleTxt)과 주소(webViewUrl)를 보여주는 웹뷰 Activity
 */
public class IntegratedWebViewActivity extends AKBaseActivity {

    //View
    private AKNavigationView navigation;
    private WebView webView;

    //Data
    private String titleTxt;
    private String webViewUrl;

    @Override
    protected void setData(Intent data) {
        if (data != null) {
            titleTxt = data.getStringExtra("titleTxt");
            webViewUrl = data.getStringExtra("webViewUrl");
        }
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.integrated_web_view_activity);

        navigation = setView(navigation, R.id.navigation);
        webView = setView(webView, R.id.webView);

        // The title is null when the intent had no titleTxt extra.
        navigation.setTitleText(titleTxt);
        navigation.setTitleTxtColor("#000000");
        navigation.setOnBackClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                finish();
            }
        });

        // 링크를 외부 브라우저가 아닌 이 웹뷰에서 연다
        webView.setWebViewClient(new WebViewClient());
        // Without a webViewUrl extra nothing is loaded and the web view stays empty.
        if (webViewUrl != null) {
            webView.loadUrl(webViewUrl);
        }
    }
}
