/*
 * Presents seven report categories and returns the chosen one to the caller as an activity result.
 * setWidget binds the rows, their child views and the radio indicators, then setEvent attaches one
 * shared listener to the seven rows and separate listeners to the cancel and confirm buttons. The
 * shared listener keeps reportType and the indicators in step with the last click. Every exit goes
 * through setResultForFinish, which attaches reportType only for the confirm code 29814.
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

public class ReportSelectPopupActivity extends PopupAnimationActivity {
    @Override
    protected void setData(Intent intent) {
    }
    /**
     * Each time the popup is created, it reports a screen view to the analytics tracker after the
     * base class has run its own onCreate.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.setScreenName("팝업 > 신고 카테고리");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.report_select_popup_activity);
        radio1 = setView(radio1, R.id.radio1);
        radio2 = setView(radio2, R.id.radio2);
        radio3 = setView(radio3, R.id.radio3);
        radio4 = setView(radio4, R.id.radio4);
        radio5 = setView(radio5, R.id.radio5);
        radio6 = setView(radio6, R.id.radio6);
        radio7 = setView(radio7, R.id.radio7);
        radioChild1 = setView(radioChild1, R.id.radioChild1);
        radioChild2 = setView(radioChild2, R.id.radioChild2);
        radioChild3 = setView(radioChild3, R.id.radioChild3);
        radioChild4 = setView(radioChild4, R.id.radioChild4);
        radioChild5 = setView(radioChild5, R.id.radioChild5);
        radioChild6 = setView(radioChild6, R.id.radioChild6);
        radioChild7 = setView(radioChild7, R.id.radioChild7);
        radioCheck1 = setView(radioCheck1, R.id.radioCheck1);
        radioCheck2 = setView(radioCheck2, R.id.radioCheck2);
        radioCheck3 = setView(radioCheck3, R.id.radioCheck3);
        radioCheck4 = setView(radioCheck4, R.id.radioCheck4);
        radioCheck5 = setView(radioCheck5, R.id.radioCheck5);
        radioCheck6 = setView(radioCheck6, R.id.radioCheck6);
        radioCheck7 = setView(radioCheck7, R.id.radioCheck7);
        // The indicators are disabled so the user cannot toggle them directly; only btnClick sets
        // their checked state.
        radioCheck1.setEnabled(false);
        radioCheck2.setEnabled(false);
        radioCheck3.setEnabled(false);
        radioCheck4.setEnabled(false);
        radioCheck5.setEnabled(false);
        radioCheck6.setEnabled(false);
        radioCheck7.setEnabled(false);
        negativeBtn = setView(negativeBtn, R.id.negativeBtn);
        positiveBtn = setView(positiveBtn, R.id.positiveBtn);
        // Confirm starts disabled so it cannot be pressed before a category row has been clicked;
        // btnClick enables it.
        positiveBtn.setEnabled(false);
        setEvent();
    }
    private MaterialRippleLayout negativeBtn, positiveBtn;
    private View radioChild1, radioChild2, radioChild3, radioChild4, radioChild5, radioChild6, radioChild7 = null;
    private MaterialRippleLayout radio1, radio2, radio3, radio4, radio5, radio6, radio7 = null;
    private RadioButton radioCheck1, radioCheck2, radioCheck3, radioCheck4, radioCheck5, radioCheck6, radioCheck7 = null;
    /**
     * Shared by all seven rows. Each indicator is set to whether the clicked view's id equals its
     * matching radioChild id, so a click on radioChild3 checks indicator 3 and unchecks the other
     * six in one pass.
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
            // Confirm is enabled for any click that reaches this listener, even one whose id
            // matches none of the cases below; in that case reportType keeps its previous value,
            // which is -1 if nothing has matched yet.
            positiveBtn.setEnabled(true);
            // Category codes step by 100 with the row position: radioChild1 gives 100 and
            // radioChild7 gives 700.
            switch (v.getId()) {
                case R.id.radioChild1:
                    reportType = 100; break;
                case R.id.radioChild2:
                    reportType = 200; break;
                case R.id.radioChild3:
                    reportType = 300; break;
                case R.id.radioChild4:
                    reportType = 400; break;
                case R.id.radioChild5:
                    reportType = 500; break;
                case R.id.radioChild6:
                    reportType = 600; break;
                case R.id.radioChild7:
                    reportType = 700; break;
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

        // Cancel finishes with the bare 29558 code and no reportType extra.
        negativeBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setResultForFinish(29558);
            }
        });
        positiveBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setResultForFinish(29814);
            }
        });
    }
    /**
     * Back is routed through setResultForFinish so that the caller receives 13104 rather than the
     * default result.
     */
    @Override
    public void onBackPressed() {
        setResultForFinish(13104);
    }

    /**
     * 29814 carries the extra, -1 while no type is chosen. 29558 and 13104 return the bare code.
     */
    private void setResultForFinish(int requestCode) {
        if (requestCode == 29814) {
            Intent intent = new Intent();
            intent.putExtra(POPUP_REPORT_TYPE, reportType);
            setResult(requestCode, intent);
        } else {
            setResult(requestCode);
        }
        finish();
    }

    public static final String POPUP_REPORT_TYPE = "reportType";
    /**
     * Starts at -1, meaning no category has been matched yet; btnClick overwrites it with a value
     * from 100 to 700.
     */
    private int reportType = -1;//신고 종류
}
