/*
 * Hosts a web page for recovering a sign-in ID inside a WebView and reports back to the caller
 * through activity results. setWidget inflates the layout, enables JavaScript, exposes an
 * AndroidBrige object to the page under the name Asked, loads the page, and then wires the buttons
 * and WebView clients. The page can show toasts or, through transferAsked, hand a found ID back.
 * The back button closes without setting a result, while the password button closes with
 * RESULT_FIND_PW so the caller can switch to password recovery.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.UIHandler;

/**
 * 아이디 찾기 Activity
 */
public class FindIdActivity extends AKBaseActivity {

    //Transfer Id
    public final static String TRANSFER_ID = "transferId";

    //View
    private View backBtn;
    private View findPwBtn;
    private WebView webView;

    //Request Result Code
    public final static int RESULT_FIND_PW = 25961;

    //Transfer To Asked Result Code
    public final static int RESULT_TRANSFER_OK = 10038;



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
        setContentView(R.layout.find_id_activity);

        // Each field is reassigned from setView's return value, so the listeners below use the
        // looked-up view and not the argument passed in.
        backBtn = setView(backBtn, R.id.backBtn);
        findPwBtn = setView(findPwBtn, R.id.findPwBtn);
        webView = setView(webView, R.id.webView);

        // 웹뷰 설정
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered before loadUrl so the page's scripts can reach it as the global
        // Asked from the start. Only methods marked with JavascriptInterface are callable from the
        // page.
        webView.addJavascriptInterface(new AndroidBrige(), "Asked");
        webView.loadUrl("http://service.example/find_id.php");

        // 이벤트 설정
        setEvent();
    }



    /**
     * Event Setting
     */
    private void setEvent() {

        //backBtn
        backBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                finish();
            }
        });

        //findPwBtn
        findPwBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // The distinct result code lets the caller tell this apart from a plain back
                // press, which finishes without setting a result.
                setResult(RESULT_FIND_PW);
                finish();
            }
        });

        // WebView Client 설정
        webView.setWebChromeClient(new WebChromeClient() {

            // webView Javascript에서 alert이 발생할 경우
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Confirming the result right away releases the page's pending alert call so its
                // script continues.
                result.confirm();
                return super.onJsAlert(view, url, message, result);
            }

            // 진행률 변경
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);


                // After each page load the WebView's height is set to match its parent by writing
                // into its existing layout params object.
                view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;


            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

        });


    }



    /**
     * AndroidBrige
     */
    private class AndroidBrige {

        /**
         * Declared so that page calls to setNaviTitle resolve, but the title is ignored.
         */
        @JavascriptInterface
        public void setNaviTitle(String title) {

        }


        /**
         * Bridge methods are invoked off the UI thread, so the toast is posted to the UI thread.
         */
        @JavascriptInterface
        public void showToast(final String msg) {
            // webView javascript에서 토스트메세지를 띄워야할 경우
            UIHandler.postUiThread(new Runnable() {
                @Override
                public void run() {
                    AKToast.show(msg);
                }
            });
        }


        /**
         * Delivers the ID the page found: it is stored under TRANSFER_ID with RESULT_TRANSFER_OK
         * and the activity finishes. All of this runs on the UI thread because the bridge call
         * itself arrives on another thread.
         */
        @JavascriptInterface
        public void transferAsked(final String signinId) {
            UIHandler.postUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra(TRANSFER_ID, signinId);
                    setResult(RESULT_TRANSFER_OK, intent);
                    finish();
                }
            });
        }

    }

}
