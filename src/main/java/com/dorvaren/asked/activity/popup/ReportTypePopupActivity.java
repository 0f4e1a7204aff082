/*
 * Receives a report category from the caller, lets the user choose between two report state types,
 * and returns both on confirm. setData reads the category from the launching intent. setWidget
 * binds the two rows and buttons, presets the state type to 1 and calls setEvent, and btnClick
 * then updates reportStateType as rows are clicked. setResultForFinish attaches both values only
 * for the confirm code 29814, and only when neither is negative.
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

public class ReportTypePopupActivity extends PopupAnimationActivity {
    @Override
    protected void setData(Intent intent) {
        // With no intent, the field keeps its Java default of 0. With an intent that lacks the
        // extra, it becomes -1, which later makes confirm return the bare code.
        if(intent != null) {
            reportType = intent.getIntExtra(POPUP_REPORT_TYPE, -1);
        }
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.setScreenName("팝업 > 신고 타입");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.report_type_popup_activity);
        radio1 = setView(radio1, R.id.radio1);
        radio2 = setView(radio2, R.id.radio2);
        radioChild1 = setView(radioChild1, R.id.radioChild1);
        radioChild2 = setView(radioChild2, R.id.radioChild2);
        radioCheck1 = setView(radioCheck1, R.id.radioCheck1);
        radioCheck2 = setView(radioCheck2, R.id.radioCheck2);
        radioCheck1.setEnabled(false);
        radioCheck2.setEnabled(false);
        negativeBtn = setView(negativeBtn, R.id.negativeBtn);
        positiveBtn = setView(positiveBtn, R.id.positiveBtn);
        // Because of this preset, confirm can return state type 1 even if no row is clicked.
        // positiveBtn is also left enabled here.
        reportStateType = 1;
        setEvent();
    }
    private MaterialRippleLayout negativeBtn, positiveBtn;
    private View radioChild1, radioChild2 = null;
    private MaterialRippleLayout radio1, radio2 = null;
    private RadioButton radioCheck1, radioCheck2 = null;
    OnOneClickListener btnClick = new OnOneClickListener() {
        @Override
        public void onClicked(View v) {
            // Each indicator is checked only if its radioChild id matches the clicked view, so at
            // most one of the two is checked after a click.
            radioCheck1.setChecked(v.getId() == R.id.radioChild1);
            radioCheck2.setChecked(v.getId() == R.id.radioChild2);
            positiveBtn.setEnabled(true);
            switch (v.getId()) {
                case R.id.radioChild1:
                    reportStateType = 1; break;
                case R.id.radioChild2:
                    reportStateType = 2; break;
            }
        }
    };

    private void setEvent() {
        radio1.setOnClickListener(btnClick);
        radio2.setOnClickListener(btnClick);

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

    private void setResultForFinish(int requestCode) {
        // Example: if the popup is launched with reportType 300 and row 2 is clicked, confirm
        // returns 29814 with 300 and 2. If it is launched with no report type extra, reportType is
        // -1 and confirm returns a bare 29814.
        if (reportType > -1 && reportStateType > -1 && requestCode == 29814) {
            Intent intent = new Intent();
            intent.putExtra(POPUP_REPORT_TYPE, reportType);
            intent.putExtra(POPUP_REPORT_STATE_TYPE, reportStateType);
            setResult(requestCode, intent);
        } else {
            setResult(requestCode);
        }
        finish();
    }

    public static final String POPUP_REPORT_TYPE = "reportType";
    public static final String POPUP_REPORT_STATE_TYPE = "reportStateType";
    private int reportType;//신고 종류
    private int reportStateType;
}
