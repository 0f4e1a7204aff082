/*
 * Lets the user pick one of seven preset theme colours or a custom colour, marks the pick with a
 * tinted check view, and stores it through AKApplication. setWidget reads the stored theme type
 * and custom colour, tints every check view in fillCheck, shows the stored pick through initCheck,
 * then wires the buttons in setEvent. A button first stores its colour, mostly through
 * setChangeTheme, then calls initCheck with a type code from 100 to 800 in steps of 100; initCheck
 * both updates the check views and persists the type. The type and colour read at start never
 * change afterwards, so onBackPressed can compare them with the stored values and, when they
 * differ, show a confirmation dialog whose result closes this screen with result code 8.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.view.custom.AKNavigationView;

import es.dmoral.coloromatic.ColorOMaticDialog;
import es.dmoral.coloromatic.IndicatorMode;
import es.dmoral.coloromatic.OnColorSelectedListener;
import es.dmoral.coloromatic.colormode.ColorMode;

/**
 * 어플의 테마 색상을 선택하는 Activity
 */
public class ThemeActivity extends AKBaseActivity {

    private AKNavigationView navigation;

    /**
     * Tap targets for the seven presets and the custom colour; each pairs with the check view in
     * the same position below, defaultBtn with themeCheck1 through userBtn with themeCheck8.
     */
    private MaterialRippleLayout defaultBtn;
    private MaterialRippleLayout blueBtn;
    private MaterialRippleLayout redBtn;
    private MaterialRippleLayout violetBtn;
    private MaterialRippleLayout greenBtn;
    private MaterialRippleLayout classicBtn;
    private MaterialRippleLayout grayBtn;
    private MaterialRippleLayout userBtn;

    /**
     * Label of the custom-colour button, coloured with the stored custom colour in fillCheck and
     * again whenever a new colour is picked.
     */
    private TextView userTxt;

    /**
     * One check view per button; initCheck shows exactly one of them for any known type code, and
     * fillCheck tints each with its button's colour, themeCheck8 with the custom colour.
     */
    private ImageView themeCheck1;
    private ImageView themeCheck2;
    private ImageView themeCheck3;
    private ImageView themeCheck4;
    private ImageView themeCheck5;
    private ImageView themeCheck6;
    private ImageView themeCheck7;
    private ImageView themeCheck8;

    /**
     * Theme type code stored when the screen opened (100 to 800); the buttons do not update it, so
     * it serves as the baseline for change detection in onBackPressed.
     */
    private int themeType;

    /**
     * Custom colour stored when the screen opened, as hex digits without a leading '#', since
     * every use prefixes one; onBackPressed compares it only when the opening type is 800.
     */
    private String themeColor;

    /**
     * Request code for the theme-change confirmation dialog, matched in onActivityResult.
     */
    private final int REQ_THEME_CHANGE_POPUP = 21830;

    @Override
    protected void setData(Intent intent) {

    }

    /**
     * The stored type and colour are read before any button can write to them, so they reflect the
     * state on entry; the later initCheck(themeType) shows the current check view and writes the
     * same type back unchanged.
     */
    @Override
    protected void setWidget() {
        setContentView(R.layout.theme_activity);

        themeType = AKApplication.getThemeType(ThemeActivity.this);
        themeColor = AKApplication.getUserSelectColor(ThemeActivity.this);

        navigation = setView(navigation, R.id.navigation);

        defaultBtn = setView(defaultBtn, R.id.defaultBtn);
        blueBtn = setView(blueBtn, R.id.blueBtn);
        redBtn = setView(redBtn, R.id.redBtn);
        violetBtn = setView(violetBtn, R.id.violetBtn);
        greenBtn = setView(greenBtn, R.id.greenBtn);
        classicBtn = setView(classicBtn, R.id.classicBtn);
        grayBtn = setView(grayBtn, R.id.grayBtn);
        userBtn = setView(userBtn, R.id.userBtn);

        userTxt = setView(userTxt, R.id.userTxt);

        themeCheck1 = setView(themeCheck1, R.id.themeCheck1);
        themeCheck2 = setView(themeCheck2, R.id.themeCheck2);
        themeCheck3 = setView(themeCheck3, R.id.themeCheck3);
        themeCheck4 = setView(themeCheck4, R.id.themeCheck4);
        themeCheck5 = setView(themeCheck5, R.id.themeCheck5);
        themeCheck6 = setView(themeCheck6, R.id.themeCheck6);
        themeCheck7 = setView(themeCheck7, R.id.themeCheck7);
        themeCheck8 = setView(themeCheck8, R.id.themeCheck8);

        navigation.setTitleTxtColor("#000000");

        fillCheck();
        initCheck(themeType);

        setEvent();

    }

    /**
     * 기본 컬러 버튼에 색상 채우기
     */
    private void fillCheck() {

        // With MULTIPLY a white pixel becomes exactly the tint colour and darker pixels stay
        // darker; Color.parseColor needs the '#RRGGBB' form used here.
        ViewCompat.setBackgroundTintMode(themeCheck1, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(themeCheck1, ColorStateList.valueOf(Color.parseColor("#000000")));

        ViewCompat.setBackgroundTintMode(themeCheck2, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(themeCheck2, ColorStateList.valueOf(Color.parseColor("#08a8f4")));

        ViewCompat.setBackgroundTintMode(themeCheck3, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(themeCheck3, ColorStateList.valueOf(Color.parseColor("#f93759")));

        ViewCompat.setBackgroundTintMode(themeCheck4, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(themeCheck4, ColorStateList.valueOf(Color.parseColor("#a154d0")));

        ViewCompat.setBackgroundTintMode(themeCheck5, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(themeCheck5, ColorStateList.valueOf(Color.parseColor("#02a588")));

        ViewCompat.setBackgroundTintMode(themeCheck6, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(themeCheck6, ColorStateList.valueOf(Color.parseColor("#7986cb")));

        ViewCompat.setBackgroundTintMode(themeCheck7, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(themeCheck7, ColorStateList.valueOf(Color.parseColor("#8c8c8c")));

        // The custom slot reads the stored colour and prefixes '#', e.g. 'a154d0' becomes
        // '#a154d0'; Color.parseColor throws IllegalArgumentException if the stored value is not a
        // valid hex colour.
        ViewCompat.setBackgroundTintMode(themeCheck8, PorterDuff.Mode.MULTIPLY);
        userTxt.setTextColor(Color.parseColor("#" + AKApplication.getUserSelectColor(ThemeActivity.this)));
        ViewCompat.setBackgroundTintList(themeCheck8, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getUserSelectColor(ThemeActivity.this))));
    }

    /**
     * Shows only the check view that matches the type code, e.g. 300 shows themeCheck3 and hides
     * the other seven, then stores the code through AKApplication.setThemeType. Hidden views use
     * INVISIBLE, so they keep their layout space and the rows do not shift.
     */
    private void initCheck(int themeType) {

        switch (themeType) {
            case 100:
                themeCheck1.setVisibility(View.VISIBLE);
                themeCheck2.setVisibility(View.INVISIBLE);
                themeCheck3.setVisibility(View.INVISIBLE);
                themeCheck4.setVisibility(View.INVISIBLE);
                themeCheck5.setVisibility(View.INVISIBLE);
                themeCheck6.setVisibility(View.INVISIBLE);
                themeCheck7.setVisibility(View.INVISIBLE);
                themeCheck8.setVisibility(View.INVISIBLE);
                break;
            case 200:
                themeCheck1.setVisibility(View.INVISIBLE);
                themeCheck2.setVisibility(View.VISIBLE);
                themeCheck3.setVisibility(View.INVISIBLE);
                themeCheck4.setVisibility(View.INVISIBLE);
                themeCheck5.setVisibility(View.INVISIBLE);
                themeCheck6.setVisibility(View.INVISIBLE);
                themeCheck7.setVisibility(View.INVISIBLE);
                themeCheck8.setVisibility(View.INVISIBLE);
                break;
            case 300:
                themeCheck1.setVisibility(View.INVISIBLE);
                themeCheck2.setVisibility(View.INVISIBLE);
                themeCheck3.setVisibility(View.VISIBLE);
                themeCheck4.setVisibility(View.INVISIBLE);
                themeCheck5.setVisibility(View.INVISIBLE);
                themeCheck6.setVisibility(View.INVISIBLE);
                themeCheck7.setVisibility(View.INVISIBLE);
                themeCheck8.setVisibility(View.INVISIBLE);
                break;
            case 400:
                themeCheck1.setVisibility(View.INVISIBLE);
                themeCheck2.setVisibility(View.INVISIBLE);
                themeCheck3.setVisibility(View.INVISIBLE);
                themeCheck4.setVisibility(View.VISIBLE);
                themeCheck5.setVisibility(View.INVISIBLE);
                themeCheck6.setVisibility(View.INVISIBLE);
                themeCheck7.setVisibility(View.INVISIBLE);
                themeCheck8.setVisibility(View.INVISIBLE);
                break;
            case 500:
                themeCheck1.setVisibility(View.INVISIBLE);
                themeCheck2.setVisibility(View.INVISIBLE);
                themeCheck3.setVisibility(View.INVISIBLE);
                themeCheck4.setVisibility(View.INVISIBLE);
                themeCheck5.setVisibility(View.VISIBLE);
                themeCheck6.setVisibility(View.INVISIBLE);
                themeCheck7.setVisibility(View.INVISIBLE);
                themeCheck8.setVisibility(View.INVISIBLE);
                break;
            case 600:
                themeCheck1.setVisibility(View.INVISIBLE);
                themeCheck2.setVisibility(View.INVISIBLE);
                themeCheck3.setVisibility(View.INVISIBLE);
                themeCheck4.setVisibility(View.INVISIBLE);
                themeCheck5.setVisibility(View.INVISIBLE);
                themeCheck6.setVisibility(View.VISIBLE);
                themeCheck7.setVisibility(View.INVISIBLE);
                themeCheck8.setVisibility(View.INVISIBLE);
                break;
            case 700:
                themeCheck1.setVisibility(View.INVISIBLE);
                themeCheck2.setVisibility(View.INVISIBLE);
                themeCheck3.setVisibility(View.INVISIBLE);
                themeCheck4.setVisibility(View.INVISIBLE);
                themeCheck5.setVisibility(View.INVISIBLE);
                themeCheck6.setVisibility(View.INVISIBLE);
                themeCheck7.setVisibility(View.VISIBLE);
                themeCheck8.setVisibility(View.INVISIBLE);
                break;
            case 800:
                themeCheck1.setVisibility(View.INVISIBLE);
                themeCheck2.setVisibility(View.INVISIBLE);
                themeCheck3.setVisibility(View.INVISIBLE);
                themeCheck4.setVisibility(View.INVISIBLE);
                themeCheck5.setVisibility(View.INVISIBLE);
                themeCheck6.setVisibility(View.INVISIBLE);
                themeCheck7.setVisibility(View.INVISIBLE);
                themeCheck8.setVisibility(View.VISIBLE);
                break;
            // An unknown code changes no visibility but is still stored below.
            default:
                break;
        }

        // Persisting here saves every button tap at once, before the user leaves the screen;
        // onBackPressed relies on this to see a changed type.
        AKApplication.setThemeType(ThemeActivity.this, themeType);
    }

    /**
     * Wires back navigation and the eight colour buttons. Preset buttons pass their colour as hex
     * without '#', the same colours fillCheck tints the check views with.
     */
    private void setEvent() {
        navigation.setOnBackClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Goes through onBackPressed so a pending theme change still brings up the
                // confirmation dialog.
                onBackPressed();
            }
        });

        defaultBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // The default theme does not go through setChangeTheme; AKApplication.clearTheme
                // is called instead, and then type 100 is stored.
                AKApplication.clearTheme();
                initCheck(100);
            }
        });

        blueBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setChangeTheme("08a8f4");
                initCheck(200);
            }
        });

        redBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setChangeTheme("f93759");
                initCheck(300);
            }
        });

        violetBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setChangeTheme("a154d0");
                initCheck(400);
            }
        });

        greenBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setChangeTheme("02a588");
                initCheck(500);
            }
        });

        classicBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setChangeTheme("7986cb");
                initCheck(600);
            }
        });

        grayBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setChangeTheme("8c8c8c");
                initCheck(700);
            }
        });

        // Opens a colour picker in RGB mode with hex display, starting from the stored custom
        // colour.
        userBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                new ColorOMaticDialog.Builder()
                        .initialColor(Color.parseColor("#" + AKApplication.getUserSelectColor(ThemeActivity.this)))
                        .colorMode(ColorMode.RGB)
                        .indicatorMode(IndicatorMode.HEX)
                        .onColorSelected(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int color) {

                                // The picked int carries an alpha byte; masking with 0xFFFFFF
                                // drops it and %06X pads to six uppercase digits, e.g. 0xFF08A8F4
                                // gives '08A8F4' and 0xFF0000FF gives '0000FF'.
                                Log.e("Pure Hex",Integer.toHexString(color));
                                Log.e("#Hex no alpha", String.format("%06X", (0xFFFFFF & color)));
                                // The label and the eighth check view are recoloured right away,
                                // since fillCheck does not run again while this screen is open.
                                userTxt.setTextColor(Color.parseColor(String.format("#%06X", (0xFFFFFF & color))));
                                ViewCompat.setBackgroundTintList(themeCheck8, ColorStateList.valueOf(Color.parseColor(String.format("#%06X", (0xFFFFFF & color)))));
                                // The custom colour is stored before initCheck(800), so
                                // onBackPressed sees both the new type and the new colour.
                                AKApplication.setUserSelectColor(ThemeActivity.this, String.format("%06X", (0xFFFFFF & color)));
                                setChangeTheme(String.format("%06X", (0xFFFFFF & color)));
                                initCheck(800);
                            }
                        }).create().show(getSupportFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Writes one colour, hex without '#', into four separate colour settings on AKApplication; it
     * does not touch the theme type, which initCheck stores.
     */
    private void setChangeTheme(String color) {
        AKApplication.setFollowColor(ThemeActivity.this, color);
        AKApplication.setFeedColor(ThemeActivity.this, color);
        AKApplication.setMyFeedColor(ThemeActivity.this, color);
        AKApplication.setUserFeedColor(ThemeActivity.this, color);
    }

    /**
     * Any result from the confirmation dialog, whatever its result code, closes this screen with
     * result code 8 for the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQ_THEME_CHANGE_POPUP){
            setResult(8);
            finish();
        }
    }

    /**
     * A change is either a different stored type, e.g. opened with 200 and now 500, or, when the
     * screen opened with type 800, a different stored custom colour. If nothing changed the screen
     * closes normally; otherwise the dialog is shown and closing waits for its result.
     */
    @Override
    public void onBackPressed() {
        boolean isChange = false;

        if(themeType != AKApplication.getThemeType(ThemeActivity.this)) {
            isChange = true;
        }

        // Picking another custom colour keeps the type at 800, so the colour has to be compared as
        // well.
        if(themeType == 800 && !themeColor.equals(AKApplication.getUserSelectColor(ThemeActivity.this))) {
            isChange = true;
        }

        if(isChange) {
            // The dialog gets its message and positive-button label as extras;
            // startActivityForResult routes its result to onActivityResult.
            Intent intent = new Intent(ThemeActivity.this, AKDialogActivity.class);
            intent.putExtra("txtContent", getString(R.string.themeChangeInfoTxt));
            intent.putExtra("btnPositive", getString(R.string.btnConfirm));
            startActivityForResult(intent, REQ_THEME_CHANGE_POPUP);
        } else {
            super.onBackPressed();
        }
    }
}
