/*
 * Shows a configurable confirm dialog whose title, body, description, button labels and an opaque
 * Serializable payload arrive as intent extras. setData reads the extras, then setWidget inflates
 * the layout, dataBind fills or hides views, and setEvent wires the listeners. In the macaron
 * style an extra count field is pre-filled and checked against the current member's points, and a
 * text watcher keeps defaultCount and isStore in step with what the user types. Every exit goes
 * through setResultForFinish, which returns the count and store flag in macaron mode, or echoes
 * the payload otherwise, before finishing.
 */
package com.dorvaren.asked.activity.popup;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.PopupAnimationActivity;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.member.MemberDTO;

import java.io.Serializable;
import java.text.NumberFormat;

public class AKDialogActivity extends PopupAnimationActivity implements View.OnClickListener{
    /**
     * Key of a boolean extra; true switches the dialog into the macaron style with the count
     * field, and absence means false.
     */
    public static final String POPUP_STYLES = "popupStyles";

    public static final String POPUP_TEXT_TITLE = "txtTitle";
    public static final String POPUP_TEXT_CONTENT = "txtContent";
    public static final String POPUP_TEXT_DESCRIPTION = "txtDescription";

    public static final String POPUP_DEFAULT_MACARON_COUNT = "defaultCount";
    public static final String POPUP_DATA = "data";
    public static final String POPUP_BUTTON_NEGATIVE = "btnNegative";
    public static final String POPUP_BUTTON_POSITIVE = "btnPositive";

    protected CharSequence title;
    protected CharSequence content;
    private TextView txtContent;

    protected CharSequence description;
    private TextView txtDescription;

    protected CharSequence negative;
    private TextView txtNegative;

    protected CharSequence positive;
    private TextView txtPositive;

    protected Long defaultCount;
    /**
     * Becomes true whenever the requested count exceeds the owner's points, and is handed back to
     * the caller as the "isStore" extra in macaron mode.
     */
    private boolean isStore = false;

    protected Serializable data;

    private TextView txtTitle;

    //// For Macaron Pop-Up
    protected boolean isMacaronPopup;

    private View macaronArea;
    private EditText inputCount;
    private TextView myMacaronCount;
    private MemberDTO owner;

    private MaterialRippleLayout negativeBtn;
    private MaterialRippleLayout positiveBtn;
    private View btnCenterLine;

    @Override
    protected void setData(Intent intent) {
        if (intent != null){
            title = intent.getCharSequenceExtra(POPUP_TEXT_TITLE);
            content = intent.getCharSequenceExtra(POPUP_TEXT_CONTENT);
            description = intent.getCharSequenceExtra(POPUP_TEXT_DESCRIPTION);
            negative = intent.getCharSequenceExtra(POPUP_BUTTON_NEGATIVE);
            positive = intent.getCharSequenceExtra(POPUP_BUTTON_POSITIVE);
            isMacaronPopup = intent.getBooleanExtra(POPUP_STYLES, false);
            // Falls back to 2 when the extra is absent, the same floor the positive button
            // enforces in onClick.
            defaultCount = intent.getLongExtra(POPUP_DEFAULT_MACARON_COUNT, 2);
            data = intent.getSerializableExtra(POPUP_DATA);

            // The member is fetched only in macaron mode, because only that mode compares the
            // count against the member's points.
            if (isMacaronPopup) owner = AKApplication.getCurrentMember();
        }
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.popup_dialog_activity);

        txtTitle = setView(txtTitle, R.id.txtTitle);
        txtContent = setView(txtContent, R.id.txtContent);
        macaronArea = setView(macaronArea, R.id.macaronArea);
        inputCount = setView(inputCount, R.id.inputCount);
        myMacaronCount = setView(myMacaronCount, R.id.myMacaronCount);
        txtDescription = setView(txtDescription, R.id.txtDescription);

        negativeBtn = setView(negativeBtn, R.id.negativeBtn);
        txtNegative = setView(txtNegative, R.id.txtNegative);

        btnCenterLine = setView(btnCenterLine, R.id.btnCenterLine);

        positiveBtn = setView(positiveBtn, R.id.positiveBtn);
        txtPositive = setView(txtPositive, R.id.txtPositive);

        dataBind();
        setEvent();
    }

    /**
     * Relies on setData having run and on every view having been looked up in setWidget first; an
     * empty title is replaced by the default string and also stored back into title.
     */
    private void dataBind(){
        if (StringUtil.notEmpty(title)){
            txtTitle.setText(title);
        }else{
            title = getString(R.string.popupDefaultTitle);
            txtTitle.setText(title); // If POPUP_TEXT_TITLE is not sent, set default string here.
        }

        if (StringUtil.notEmpty(content)){
            txtContent.setText(content);
        }

        if (isMacaronPopup){
            macaronArea.setVisibility(View.VISIBLE);

            inputCount.setText(String.valueOf(defaultCount));
            // Puts the cursor after the pre-filled digits so typing continues the number instead
            // of inserting before it.
            inputCount.setSelection(inputCount.length());

            NumberFormat nf = NumberFormat.getNumberInstance();
            // Formats with the default locale's grouping, so 12345 points appears as "12,345"
            // under a US locale.
            myMacaronCount.setText(nf.format(owner.getPoint()));

            // Example: an owner with 1 point and the default count of 2 gets the lack message,
            // isStore true and the store label; reassigning positive here is what lets the
            // positive-label step below show it.
            if(defaultCount > owner.getPoint()){
                positive = getString(R.string.btnStore);

                txtDescription.setVisibility(View.VISIBLE);
                txtDescription.setText(getString(R.string.macaronLackTxt));
                isStore = true;
            }

        }else{
            macaronArea.setVisibility(View.GONE);

            if (StringUtil.notEmpty(description)) {
                txtDescription.setText(description);
                txtDescription.setVisibility(View.VISIBLE);
            }else{
                txtDescription.setVisibility(View.GONE);
            }
        }

        // Without a negative label both the button and its divider are hidden, leaving the
        // positive button alone in the bar.
        if (StringUtil.notEmpty(negative)) {
            txtNegative.setText(negative);
        }else{
            negativeBtn.setVisibility(View.GONE);
            btnCenterLine.setVisibility(View.GONE);
        }

        // With no positive label the layout's own text is kept.
        if (StringUtil.notEmpty(positive)) {
            txtPositive.setText(positive);
        }
    }

    public void setEvent() {
        negativeBtn.setOnClickListener(this);
        positiveBtn.setOnClickListener(this);

        // Recomputes on every edit. With 10 points, typing 15 sets defaultCount to 15, shows the
        // lack text and the store label; editing down to 5 hides the text and restores the confirm
        // label.
        inputCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0){
                    Long useCount = Long.valueOf(s.toString());

                    if(null != useCount) {
                        defaultCount = useCount;
                        if (useCount > owner.getPoint()) {
                            txtDescription.setVisibility(View.VISIBLE);
                            txtDescription.setText(getString(R.string.macaronLackTxt));
                            isStore = true;
                            txtPositive.setText(getString(R.string.btnStore));
                        } else {
                            txtDescription.setVisibility(View.GONE);
                            isStore = false;
                            txtPositive.setText(getString(R.string.btnConfirm));
                        }
                    }

                }else{
                    // Clearing the field leaves a count of 0, which a later positive tap rejects
                    // through the minimum check.
                    defaultCount = 0L;
                    isStore =false;
                    txtDescription.setVisibility(View.GONE);
                    txtPositive.setText(getString(R.string.btnConfirm));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View quickItem) {
        View selectedItem = (View) quickItem.getParent();
        switch (selectedItem.getId()) {
            case R.id.negativeBtn:
                setResultForFinish(29558);
                break;

            case R.id.positiveBtn:
                if (isMacaronPopup) {
                    MemberDTO member = (MemberDTO) data;

                    if (member.getMinPoint() > defaultCount || defaultCount < 2) {
                        AKToast.show(getString(R.string.macaronAskMinWarningMsg));
                        break;
                    }
                }
                setResultForFinish(29814);
                break;
        }
    }

    /**
     * The local Intent shadows the payload field, so this.data is needed to reach the payload. In
     * macaron mode the count and isStore go back whatever the result code, so a back press carries
     * them too; otherwise the payload is echoed only when one was supplied.
     */
    protected void setResultForFinish(int resultCode){
        Intent data = new Intent();

        if (isMacaronPopup){
            data.putExtra(POPUP_DATA, defaultCount);
            data.putExtra("isStore", isStore);

            setResult(resultCode, data);

        } else {
            if (this.data != null) {
                data.putExtra(POPUP_DATA, this.data);
                setResult(resultCode, data);
            } else {
                setResult(resultCode);
            }
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        setResultForFinish(13104);
    }
}
