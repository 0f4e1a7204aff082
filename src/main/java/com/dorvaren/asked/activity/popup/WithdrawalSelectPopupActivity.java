/*
 * Lets the user pick one of eight withdrawal reasons and returns the reason code, chaining to
 * WithdrawalContentPopupActivity when the eighth reason needs free text. setWidget binds the rows,
 * child views and indicators, disables the indicators and confirm, and then setEvent attaches the
 * shared btnClick to every row plus a confirm listener. On confirm, setResultForFinish either
 * finishes with the code or, for 800, launches the text popup and waits. onActivityResult then
 * finishes with both the code and the entered text. Back returns 13104 with no extra, and there is
 * no cancel button.
 */
package com.dorvaren.asked.activity.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.PopupAnimationActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.rey.material.widget.RadioButton;

public class WithdrawalSelectPopupActivity extends PopupAnimationActivity {
    /**
     * Sends a screen view to the analytics tracker each time the popup is created.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.setScreenName("탈퇴사유");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setData(Intent intent) {
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.withdrawal_select_popup_activity);
        radio1 = setView(radio1, R.id.radio1);
        radio2 = setView(radio2, R.id.radio2);
        radio3 = setView(radio3, R.id.radio3);
        radio4 = setView(radio4, R.id.radio4);
        radio5 = setView(radio5, R.id.radio5);
        radio6 = setView(radio6, R.id.radio6);
        radio7 = setView(radio7, R.id.radio7);
        radio8 = setView(radio8, R.id.radio8);
        radioChild1 = setView(radioChild1, R.id.radioChild1);
        radioChild2 = setView(radioChild2, R.id.radioChild2);
        radioChild3 = setView(radioChild3, R.id.radioChild3);
        radioChild4 = setView(radioChild4, R.id.radioChild4);
        radioChild5 = setView(radioChild5, R.id.radioChild5);
        radioChild6 = setView(radioChild6, R.id.radioChild6);
        radioChild7 = setView(radioChild7, R.id.radioChild7);
        radioChild8 = setView(radioChild8, R.id.radioChild8);
        radioCheck1 = setView(radioCheck1, R.id.radioCheck1);
        radioCheck2 = setView(radioCheck2, R.id.radioCheck2);
        radioCheck3 = setView(radioCheck3, R.id.radioCheck3);
        radioCheck4 = setView(radioCheck4, R.id.radioCheck4);
        radioCheck5 = setView(radioCheck5, R.id.radioCheck5);
        radioCheck6 = setView(radioCheck6, R.id.radioCheck6);
        radioCheck7 = setView(radioCheck7, R.id.radioCheck7);
        radioCheck8 = setView(radioCheck8, R.id.radioCheck8);
        // The indicators only reflect state set by btnClick; disabling them stops the user from
        // toggling them directly.
        radioCheck1.setEnabled(false);
        radioCheck2.setEnabled(false);
        radioCheck3.setEnabled(false);
        radioCheck4.setEnabled(false);
        radioCheck5.setEnabled(false);
        radioCheck6.setEnabled(false);
        radioCheck7.setEnabled(false);
        radioCheck8.setEnabled(false);
        positiveBtn = setView(positiveBtn, R.id.positiveBtn);
        // Confirm stays disabled until a row click has passed through btnClick.
        positiveBtn.setEnabled(false);
        setEvent();
    }

    private MaterialRippleLayout positiveBtn;
    private View radioChild1, radioChild2, radioChild3, radioChild4,
            radioChild5, radioChild6, radioChild7, radioChild8 = null;
    private MaterialRippleLayout radio1, radio2, radio3, radio4,
            radio5, radio6, radio7, radio8 = null;
    private RadioButton radioCheck1, radioCheck2, radioCheck3, radioCheck4,
            radioCheck5, radioCheck6, radioCheck7, radioCheck8 = null;
    /**
     * Each click re-evaluates all eight indicators against the clicked view's id, leaving at most
     * one checked, and it always enables confirm.
     */
    OnOneClickListener btnClick = new OnOneClickListener() {
        @Override
        public void onClicked(View v) {
            radioCheck1.setChecked(v.getId() == R.id.radioChild1);
            radioCheck2.setChecked(v.getId() == R.id.radioChild2);
            radioCheck3.setChecked(v.getId() == R.id.radioChild3);
            radioCheck4.setChecked(v.getId() == R.id.radioChild4);
            radioCheck5.setChecked(v.getId() == R.id.radioChild5);
            radioCheck6.setChecked(v.getId() == R.id.radioChild6);
            radioCheck7.setChecked(v.getId() == R.id.radioChild7);
            radioCheck8.setChecked(v.getId() == R.id.radioChild8);
            positiveBtn.setEnabled(true);
            // Reason codes are the row position times 100: radioChild1 gives 100 and radioChild8
            // gives 800. An id that matches no case keeps the previous withdrawalType.
            switch (v.getId()) {
                case R.id.radioChild1:
                    withdrawalType = 100;
                    break;
                case R.id.radioChild2:
                    withdrawalType = 200;
                    break;
                case R.id.radioChild3:
                    withdrawalType = 300;
                    break;
                case R.id.radioChild4:
                    withdrawalType = 400;
                    break;
                case R.id.radioChild5:
                    withdrawalType = 500;
                    break;
                case R.id.radioChild6:
                    withdrawalType = 600;
                    break;
                case R.id.radioChild7:
                    withdrawalType = 700;
                    break;
                case R.id.radioChild8:
                    withdrawalType = 800;
                    break;
            }
        }
    };

    private void setEvent() {
        radio1.setOnClickListener(btnClick);
        radio2.setOnClickListener(btnClick);
        radio3.setOnClickListener(btnClick);
        radio4.setOnClickListener(btnClick);
        radio5.setOnClickListener(btnClick);
        radio6.setOnClickListener(btnClick);
        radio7.setOnClickListener(btnClick);
        radio8.setOnClickListener(btnClick);
        positiveBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setResultForFinish(29814);
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResultForFinish(13104);
    }

    private void setResultForFinish(int requestCode) {
        // Only a confirm with a chosen reason takes this branch. Back, or confirm while
        // withdrawalType is still -1, returns the bare code.
        if (withdrawalType > -1 && requestCode == 29814) {
            // Reason 800 does not finish: it starts the text popup for a result and returns early,
            // so this popup stays open underneath until onActivityResult handles the reply.
            if (withdrawalType == 800) {
                Intent intent = new Intent(this, WithdrawalContentPopupActivity.class);
                startActivityForResult(intent, REQ_WITHDRAWAL_CONTENT);
                return;
            } else {
                Intent intent = new Intent();
                intent.putExtra(POPUP_WITHDRAWAL_TYPE, withdrawalType);
                setResult(requestCode, intent);
            }
        } else {
            setResult(requestCode);
        }
        finish();
    }

    private final int REQ_WITHDRAWAL_CONTENT = 26996;
    /**
     * Acts only on the text popup's confirm reply. If that popup ends with 29558 or 13104, nothing
     * is set and this popup stays open, so the user can pick another reason.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQ_WITHDRAWAL_CONTENT && resultCode == 29814) {
            if(data != null) {
                // If the reply has no data, withdrawalContent keeps its initial value, and the
                // content extra is still sent. That extra reuses the text popup's key, so the
                // caller reads it with WithdrawalContentPopupActivity.POPUP_WITHDRAWAL_CONTENT.
                withdrawalContent = data.getStringExtra(WithdrawalContentPopupActivity.POPUP_WITHDRAWAL_CONTENT);
            }
            Intent intent = new Intent();
            intent.putExtra(POPUP_WITHDRAWAL_TYPE, withdrawalType);
            intent.putExtra(WithdrawalContentPopupActivity.POPUP_WITHDRAWAL_CONTENT, withdrawalContent);
            setResult(29814, intent);
            finish();
        }
    }

    public static final String POPUP_WITHDRAWAL_TYPE = "withdrawalType";
    /**
     * -1 means no reason has been picked; setResultForFinish checks it to decide whether to attach
     * a type or chain to the text popup.
     */
    private int withdrawalType = -1;// 탈퇴 사유
    private String withdrawalContent = "";
}
