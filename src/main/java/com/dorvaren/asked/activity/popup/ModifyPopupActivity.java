/*
 * Presents a two-button modify or delete menu and returns the choice as a bare result code.
 * setData reads three extras, and setWidget picks the button labels: a positive reportMenuType
 * chooses question, answer or comment wording, while otherwise the older isAnswerModify and isQna
 * flags decide. Modify returns 29558, delete returns 29814, and back returns 13104.
 */
package com.dorvaren.asked.activity.popup;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.PopupAnimationActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;

public class ModifyPopupActivity extends PopupAnimationActivity {
    private boolean isAnswerModify = false;
    private boolean isQna = false;

    /**
     * Defaults to -1 when absent, which sends setWidget to the flag-based branch.
     */
    private int reportMenuType;

    private MaterialRippleLayout modifyBtn;
    private TextView modifyTxt;
    private MaterialRippleLayout deleteBtn;
    private TextView deleteTxt;

    @Override
    protected void setData(Intent data) {
        isAnswerModify = data.getBooleanExtra("isAnswerModify", false);
        isQna = data.getBooleanExtra("isQna", false);
        reportMenuType = data.getIntExtra("reportMenuType", -1);
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.modify_popup_activity);

        modifyBtn = setView(modifyBtn, R.id.modifyBtn);
        modifyTxt = setView(modifyTxt, R.id.modifyTxt);
        deleteBtn = setView(deleteBtn, R.id.deleteBtn);
        deleteTxt = setView(deleteTxt, R.id.deleteTxt);

        // Any positive type takes precedence, so isAnswerModify and isQna are ignored there; a
        // value such as 300 gets the comment wording.
        if (reportMenuType > 0) {
            if (reportMenuType == 100) { // Question
                modifyTxt.setText(getString(R.string.qnaModifyTxt));
                deleteTxt.setText(getString(R.string.qnaDeleteTxt));
            } else if (reportMenuType == 200) { // Answer
                modifyTxt.setText(getString(R.string.answerModifyTxt));
                deleteTxt.setText(getString(R.string.answerDeleteTxt));
            } else { // Comment
                modifyTxt.setText(getString(R.string.qnaCommentModifyTxt));
                deleteTxt.setText(getString(R.string.qnaCommentDeleteTxt));
            }

        } else {
            // Hiding the modify button leaves delete as the only choice, and the labels keep the
            // layout's text unless isQna also applies.
            if (isAnswerModify) { // Modify Answer
                modifyBtn.setVisibility(View.GONE);
            }

            if (isQna){ // Modify Question
                modifyTxt.setText(getString(R.string.qnaModifyTxt));
                deleteTxt.setText(getString(R.string.qnaDeleteTxt));
            }
        }

        setEvent();
    }

    private void setEvent() {
        modifyBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setResultForFinish(29558);
            }
        });

        deleteBtn.setOnClickListener(new OnOneClickListener() {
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

    private void setResultForFinish(int resultCode){
        setResult(resultCode);
        finish();
    }
}
