/*
 * A settings screen where the current member switches between paid (paidType 100) and free (200)
 * questions and sets a minimum point count, with both values sent through
 * PaymentManager.registerOrModifyPaymentQuestionSetting. setWidget reads the member from
 * AKApplication, seeds paidType, minPoint, the toggle and the text field from it, and only then
 * calls setEvent to attach listeners. A toggle change is applied to paidType and owner before the
 * request and rolled back if the request does not succeed. The minimum count goes through a
 * TextWatcher that enables save only when the text differs from the saved minPoint; minPoint
 * changes only after the server confirms. Every confirmed change calls notifySettingChanged, so
 * the caller receives result code 10.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.SoftKeyManager;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.PaymentManager;
import com.dorvaren.asked.view.custom.AKNavigationView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Project : asked Package : com.dorvaren.asked.activity.setting. FileName : MyAskSetActivity.java Description
 * : 마카롱 질문 설정 화면
 */
public class MyAskSetActivity extends AKBaseActivity {
    /**
     * Member being edited; written back with AKApplication.setCurrentMember after each confirmed
     * change, and re-read from AKApplication before a new minimum is stored.
     */
    private MemberDTO owner;

    private AKNavigationView navigation;
    private ToggleButton askToggle; // 유료설정/무료설정
    private EditText inputMacaron; // 마카롱개수입력
    private MaterialRippleLayout saveBtn;
    private TextView saveTxt;

    /**
     * Kept in step with owner.isPaidType() and sent as the type code with every request, including
     * minimum-count saves.
     */
    private int paidType = 200; // 유/무료 여부(100:유료, 200:무료)
    /**
     * Last minimum the server accepted (or the seeded value); the TextWatcher compares against it
     * and toggle requests send it.
     */
    private Long minPoint = 2l; // 최소 마카롱 개수(default == 2개)

    /**
     * Only records the screen view; views, state and listeners are set up in setWidget.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.setScreenName("마카롱 질문 설정");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * This screen reads no extras from the intent.
     */
    @Override protected void setData(Intent intent) {
    }

    /**
     * Builds the screen from the current member; seeding happens before setEvent so the listeners
     * do not react to it.
     */
    @Override protected void setWidget() {
        setContentView(R.layout.my_ask_set_activity);

        owner = AKApplication.getCurrentMember();

        navigation = setView(navigation, R.id.navigation);
        askToggle = setView(askToggle, R.id.askToggle);
        inputMacaron = setView(inputMacaron, R.id.inputMacaron);
        saveBtn = setView(saveBtn, R.id.saveBtn);
        saveTxt = setView(saveTxt, R.id.saveTxt);

        navigation.setTitleTxtColor("#000000");

        // Save starts disabled because the seeded text equals minPoint; only the TextWatcher turns
        // it on.
        saveBtn.setEnabled(false);

        // 유/무료 설정
        if (owner.isPaidType()) {
            // Paid maps to 100 and free to 200, matching the codes the toggle listener flips
            // between.
            paidType = 100;
        } else {
            paidType = 200;
        }
        // The toggle listener is not attached yet, so this programmatic check sends no request.
        askToggle.setChecked(owner.isPaidType());

        // 최소 마카롱 개수
        if (owner.getMinPoint() != null && owner.getMinPoint() > 1) {
            inputMacaron.setText(String.valueOf(owner.getMinPoint()));
            minPoint = owner.getMinPoint();
        } else {
            // A null stored minimum, or any value of 1 or less, falls back to 2; e.g. a stored 1
            // shows "2" and sets minPoint to 2.
            inputMacaron.setText("2");
            minPoint = 2l;
        }
        // Puts the cursor after the seeded digits so typing appends to them.
        inputMacaron.setSelection(inputMacaron.length()); // 커서 마지막으로 이동

        ViewCompat.setBackgroundTintMode(saveTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(saveTxt, ColorStateList.valueOf(Color.parseColor("#0893f4")));

        // Called last so that setChecked and setText above run without listeners.
        setEvent();
    }

    private void setEvent() {
        navigation.setOnBackClickListener(new OnOneClickListener() {
            @Override public void onClicked(View v) {
                MyAskSetActivity.this.finish();
            }
        });

        // The listener flips paidType from its own last value rather than reading isChecked, so
        // paidType and the toggle must stay in step, which rollback keeps.
        askToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each change flips paidType between 100 and 200 and sets owner to match, before the
            // server answers. If the server does not save it, the previous type is restored.
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // e.g. paidType 200 gives previousPaidType 200, and paidType becomes 100 for the
                // request.
                final int previousPaidType = paidType;
                // 유료질문 설정 변경
                if (paidType == 100) {
                    paidType = 200;
                    owner.setPaidType(false);
                } else {
                    paidType = 100;
                    owner.setPaidType(true);
                }

                // Sends the new type together with the saved minPoint, not any unsaved text in the
                // field.
                Call<RetroResponse<Boolean>> request =
                    PaymentManager.api(MyAskSetActivity.this).registerOrModifyPaymentQuestionSetting(owner.getId(), paidType, minPoint);
                request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, MyAskSetActivity.this) {
                    @Override public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                        // Only a non-null true result counts as saved; false or null restores the
                        // previous type.
                        Boolean result = response.body().getResult();

                        if (result != null && result == true) {
                            // Publishes the updated paid flag as the app-wide current member.
                            AKApplication.setCurrentMember(owner);

                            notifySettingChanged(10); // 모델 동기화 처리
                        } else {
                            rollback(previousPaidType);
                        }
                    }

                    // Restores the previous type first, then shows the server message when there
                    // is one.
                    @Override public void onAKFailure(AKException exception) {
                        rollback(previousPaidType);
                        if (exception != null) {
                            AKToast.show(exception.getMessage());
                        }
                    }

                    // Keeps the base class handling for a failed call, then restores the previous
                    // type.
                    @Override public void onFinalFailure(Call<RetroResponse<Boolean>> call, Throwable t) {
                        super.onFinalFailure(call, t);
                        rollback(previousPaidType);
                    }
                });
            }

            // Restores paidType, owner and the toggle together. The listener is detached while
            // setChecked runs, otherwise the change would flip paidType again and send a second
            // request; `this` reattaches the same listener.
            private void rollback(int previousPaidType) {
                paidType = previousPaidType;
                owner.setPaidType(previousPaidType == 100);
                askToggle.setOnCheckedChangeListener(null);
                askToggle.setChecked(previousPaidType == 100);
                askToggle.setOnCheckedChangeListener(this);
            }
        });

        // 최소 마카롱 개수 설정
        inputMacaron.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Empty text disables save. Above 1000 the field is rewritten to "1000" with a
            // warning. Save is otherwise enabled only when the number differs from minPoint; e.g.
            // saved 2 and typed "5" enables it, and going back to "2" disables it.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {

                    if (Long.valueOf(s.toString()) > 1000) {
                        inputMacaron.setText("1000");
                        inputMacaron.setSelection(inputMacaron.length());
                        AKToast.show(getString(R.string.minMacaronSettingMaxWarning));
                    }

                    if (Long.valueOf(s.toString()).longValue() == minPoint.longValue()) {
                        saveBtn.setEnabled(false);
                    } else {
                        saveBtn.setEnabled(true);
                    }
                } else {
                    saveBtn.setEnabled(false);
                }
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });

        saveBtn.setOnClickListener(new OnOneClickListener() {
            @Override public void onClicked(View v) {
                String minPointTxt = inputMacaron.getText().toString();
                // Values of 1 or less are refused with a warning and no request, e.g. "1" or "0".
                if (Long.valueOf(minPointTxt) <= 1) {
                    AKToast.show(getString(R.string.minMacaronSettingWarning));
                } else if (Long.valueOf(minPointTxt).longValue() != minPoint.longValue()) {
                    // Closes the keyboard only if it is showing.
                    if (SoftKeyManager.isShowSoftKeyboard(inputMacaron, MyAskSetActivity.this)) {
                        SoftKeyManager.hideSoftKey(inputMacaron);
                    }

                    // minPoint takes the new value only after the server has saved it. Until then
                    // the TextWatcher keeps comparing against the last saved value.
                    final Long newMinPoint = Long.valueOf(minPointTxt);

                    // Sends the current paidType with the new minimum.
                    Call<RetroResponse<Boolean>> request =
                        PaymentManager.api(MyAskSetActivity.this).registerOrModifyPaymentQuestionSetting(owner.getId(), paidType, newMinPoint);
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, MyAskSetActivity.this) {
                        @Override public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            Boolean result = response.body().getResult();

                            if (result != null && result == true) {
                                // The field now matches the saved value, so save is turned off
                                // again.
                                saveBtn.setEnabled(false);

                                // Takes the app-wide member, stores the new minimum on it and
                                // writes it back, so later requests use the updated owner.
                                owner = AKApplication.getCurrentMember();
                                minPoint = newMinPoint;
                                owner.setMinPoint(minPoint);
                                AKApplication.setCurrentMember(owner);

                                notifySettingChanged(10); // 모델 동기화 처리

                                // 수정 완료 메시지 노출
                                UIHandler.postUiThread(new Runnable() {
                                    @Override public void run() {
                                        AKToast.show(getString(R.string.profileModifyCompleteMsg));
                                    }
                                });
                            }
                        }

                        // Shows the server message; minPoint and the enabled save button stay as
                        // they were, so the save can be repeated.
                        @Override public void onAKFailure(AKException exception) {
                            if (exception != null) {
                                AKToast.show(exception.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 무료질문 설정 및 마카롱 개수 변경시 모델 동기화를 위한 notify
     *
     * @param resultCode
     */
    private void notifySettingChanged(int resultCode) {
        // The result carries no extras; every caller here passes 10, which the opener can use to
        // reload the member.
        Intent intent = new Intent();
        setResult(resultCode, intent);
    }

    /**
     * Closes directly; the caller receives whatever result notifySettingChanged last set.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
