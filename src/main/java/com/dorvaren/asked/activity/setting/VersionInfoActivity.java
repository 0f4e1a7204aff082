/*
 * Shows the installed app version and asks the server for the latest one, enabling the update
 * button only when VersionUtil.checkAvailableVersion returns true for the current and latest
 * versions. The button starts disabled in setWidget; the network callback stores the outcome in a
 * field and posts the view update to the UI thread. Tapping the enabled button opens the store
 * address from resources with ACTION_VIEW.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.common.util.VersionUtil;
import com.dorvaren.asked.dto.common.MobileVersionDTO;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.CommonApiManager;
import com.dorvaren.asked.view.custom.AKNavigationView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 현재 어플리케이션 버전 확인 후 최신 버전 다운로드로 보내주는 Activity
 */
public class VersionInfoActivity extends AKBaseActivity {

    private AKNavigationView navigation;

    private TextView versionTxt;

    private MaterialRippleLayout updateBtn;

    private TextView btnTxt;

    /**
     * Installed version string, read in loadVersion before the request so the callback can compare
     * against it.
     */
    private String curVersionTxt;

    /**
     * Latest version from the server, set in the callback and shown in the button text.
     */
    private String lastVersionTxt;

    /**
     * Holds the negation of VersionUtil.checkAvailableVersion. When false, the button shows
     * newVersionTxt and is enabled; when true, it shows versionSameTxt and is disabled.
     */
    private boolean versionCheckResult = false;

    @Override
    protected void setData(Intent intent) {

    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.version_info_activity);

        navigation = setView(navigation, R.id.navigation);
        versionTxt = setView(versionTxt, R.id.versionTxt);
        updateBtn = setView(updateBtn, R.id.updateBtn);
        btnTxt = setView(btnTxt, R.id.btnTxt);

        navigation.setTitleTxtColor("#000000");
        // Disabled until the server response decides whether an update is offered.
        updateBtn.setEnabled(false);

        loadVersion();
        setEvent();
    }

    private void setEvent() {
        updateBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // The store address comes from the AndroidMarketUri string resource; ACTION_VIEW
                // lets the system pick the app that handles it.
                Uri uri = Uri.parse(getString(R.string.AndroidMarketUri));
                Intent it  = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
    }

    private void loadVersion() {
        curVersionTxt = VersionUtil.currentAppVersion(VersionInfoActivity.this);
        versionTxt.setText(getString(R.string.currentVersionTxt, curVersionTxt));

        // Requests the latest version for the platform code "AD"; the call is asynchronous, so the
        // button text changes only after the response arrives.
        Call<RetroResponse<MobileVersionDTO>> request = CommonApiManager.api(this).getMobileVersion("AD");

        request.enqueue(new RetryableCallback<RetroResponse<MobileVersionDTO>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<MobileVersionDTO>> call, Response<RetroResponse<MobileVersionDTO>> response) {
                MobileVersionDTO mobileVersion = response.body().getResult();
                lastVersionTxt = mobileVersion.getLatestVersion();

                if(VersionUtil.checkAvailableVersion(curVersionTxt, lastVersionTxt)) {
                    versionCheckResult = false;
                } else {
                    versionCheckResult = true;
                }

                // The decision is made in the callback, while the views are changed inside a
                // Runnable that UIHandler.postUiThread runs on the UI thread.
                UIHandler.postUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!versionCheckResult) {
                            btnTxt.setText(getString(R.string.newVersionTxt, lastVersionTxt));
                            updateBtn.setEnabled(true);
                        } else {
                            btnTxt.setText(getString(R.string.versionSameTxt));
                            updateBtn.setEnabled(false);
                        }
                    }
                });
            }
        });
    }
}
