/*
 * Collects a free-text withdrawal reason and returns it to the caller. Confirm reads the text; if
 * it is empty, a toast is shown and the popup stays open. Otherwise the soft keyboard is hidden if
 * shown and the popup finishes with 29814. Cancel and back clear content first, so
 * setResultForFinish, which attaches the text only when content is non-null, returns their codes
 * bare.
 */
package com.dorvaren.asked.activity.popup;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.PopupAnimationActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.SoftKeyManager;
import com.dorvaren.asked.common.util.StringUtil;

public class WithdrawalContentPopupActivity extends PopupAnimationActivity {
    @Override
    protected void setData(Intent intent) {

    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.withdrawal_content_popup_activity);
        inputContent = setView(inputContent, R.id.inputContent);
        negativeBtn = setView(negativeBtn, R.id.negativeBtn);
        positiveBtn = setView(positiveBtn, R.id.positiveBtn);
        setEvent();
    }

    private MaterialRippleLayout negativeBtn, positiveBtn;
    private EditText inputContent;

    private void setEvent() {
        negativeBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                content = null;
                setResultForFinish(29558);
            }
        });
        positiveBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // content is written before the empty check, so after a refused attempt it holds
                // the empty text until the next press or exit replaces or clears it.
                content = inputContent.getText().toString();
                if (StringUtil.isEmpty(content)) {
                    AKToast.show(getString(R.string.withdrawalContentWarningTxt));
                } else {
                    // The keyboard is hidden only when SoftKeyManager reports it as showing, just
                    // before the popup finishes.
                    if (SoftKeyManager.isShowSoftKeyboard(inputContent)) {
                        SoftKeyManager.hideSoftKey(inputContent);
                    }
                    setResultForFinish(29814);
                }
            }
        });
    }

    /**
     * The result carries the text extra exactly when content is non-null, and only the confirm
     * path leaves it set.
     */
    protected void setResultForFinish(int requestCode) {
        Intent intent = new Intent();
        if (content != null) {
            intent.putExtra(POPUP_WITHDRAWAL_CONTENT, content);
            setResult(requestCode, intent);
        } else {
            setResult(requestCode);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        content = null;
        setResultForFinish(13104);
    }

    public static final String POPUP_WITHDRAWAL_CONTENT = "withdrawalContent";
    private String content = null;
}
