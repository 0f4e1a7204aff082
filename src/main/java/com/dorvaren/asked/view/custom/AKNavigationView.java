/*
 * A top navigation bar that inflates its own child layout and shows a fixed set of children for
 * each NaviMode. Construction runs in order: defaults from setDefaultView, overrides from XML
 * attributes, capture of the host activity, then init. init inflates the layout and applies the
 * background, title, back icon and mode to the widgets it finds. The default back action,
 * finishing the host activity, is attached in onFinishInflate when the bar is built from XML, or
 * directly by the context-only constructor. Public setters change the inflated widgets afterwards,
 * and setNavigationMode can be called again to switch the visible set.
 */
package com.dorvaren.asked.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.StringUtil;
import com.rey.material.widget.Spinner;

public class AKNavigationView extends RelativeLayout{

    public enum NaviMode {
        /**
         * 0 : 뒤로가기 버튼 + 텍스트 + 그림자
         */
        BACK_TEXT(0),
        /**
         * 1 : 뒤로가기 버튼 + 텍스트
         */
        BACK_TEXT_NONE_SHADOW(1),
        /**
         * 2 : 뒤로가기버튼 + 스피너 + 선택 버튼
         */
        ALBUM(2),
        /**
         * 3 : 뒤로가기 버튼 + 텍스트 + 그림자 + 저장버튼
         */
        BACK_TEXT_SAVE(3);

        int value;

        private NaviMode(int value) {
            this.value = value;
        }

        int getValue() {
            return this.value;
        }

        /**
         * Linear scan for the mode whose number matches; any unmatched number, e.g. 7, falls back
         * to BACK_TEXT instead of failing.
         */
        static NaviMode valueOf(int value) {
            for (NaviMode s : NaviMode.values()) {
                if (value == s.getValue()) {
                    return s;
                }
            }
            return getDefault();
        }

        static NaviMode getDefault() {
            return BACK_TEXT;
        }
    }

    private View navigationArea;

    private View naviUnderLine;

    private MaterialRippleLayout backBtn;

    private ImageView backImg;

    private TextView mainTitle;

    private MaterialRippleLayout naviSaveBtn;

    private MaterialRippleLayout selectBtn;

    private Spinner naviSpinner;

    private NaviMode naviMode;
    private Drawable background;
    private Drawable backBtnDrawable;
    /**
     * Set only when the constructor's context is itself an AKBaseActivity; otherwise it stays null
     * and the default back click does nothing.
     */
    private AKBaseActivity activity;
    /**
     * Holds the title from XML or from the last setTitleText call; at init it is applied to the
     * view only when non-empty.
     */
    private CharSequence titleText;

    public AKNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Because this runs after the super constructor, every instance carries R.id.navigation
        // whatever id the XML gives it.
        setId(R.id.navigation);

        // Init
        // Defaults are set first, so any attribute given in XML overrides them and unset ones
        // keep the default.
        setDefaultView();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AKNavigationView, defStyleAttr, 0);

            int a_len = a.getIndexCount();
            for (int i = 0; i < a_len; i++) {
                int attr = a.getIndex(i);

                // 스타일 속성 인덱스: 0 뒤로가기 이미지, 1 배경, 2 모드, 3 타이틀
                switch (attr) {
                    case 2:
                        naviMode = NaviMode.valueOf(a.getInt(attr, NaviMode.getDefault().getValue()));
                        break;
                    case 1:
                        background = a.getDrawable(attr);
                        break;
                    case 0:
                        backBtnDrawable = a.getDrawable(attr);
                        break;
                    case 3:
                        titleText = a.getString(attr);
                        break;
                }
            }

            // Recycling returns the TypedArray to the system, so it must not be read after this
            // point.
            a.recycle();
        }

        // 부모액티비티 가져오기.
        if(context instanceof AKBaseActivity) {
            activity = (AKBaseActivity) context;
        }

        // init needs every field above to be final, because setWidget applies background, title,
        // back icon and mode right after inflating.
        init();
    }

    public AKNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Built from code rather than XML, so onFinishInflate will not run and the back listener is
     * attached here instead; this path reads no attributes.
     */
    public AKNavigationView(Context context) {
        super(context);
        setDefaultView();
        if(context instanceof AKBaseActivity) {
            activity = (AKBaseActivity) context;
        }
        init();
        if (!isInEditMode()) setEvent();
    }

    private void init() {
        // The children are inflated into this view itself; every findViewById in setWidget depends
        // on this having run first.
        LayoutInflater.from((getContext())).inflate(R.layout.navigation_view, this, true);
        setWidget();
        if (isInEditMode()) return;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) return;

        setEvent();
    }

    /**
     * 이벤트 리스너 설정.
     */
    private void setEvent() {

        // Default back action. setOnBackClickListener replaces this listener, and since this runs
        // during inflation, a listener set afterwards wins.
        backBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                if(activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Only resets the fields; calling it after init does not change the widgets already shown. The
     * background is a color resource loaded through getDrawable.
     */
    public void setDefaultView() {
        Resources res = getContext().getResources();
        background = res.getDrawable(R.color.c_ffffff);
        backBtnDrawable = res.getDrawable(com.dorvaren.asked.R.drawable.navi_back_white);
        naviMode = NaviMode.getDefault();
    }

    /**
     * 위젯 설정
     */
    private void setWidget() {
        navigationArea = findViewById(R.id.navigationArea);
        backBtn = (MaterialRippleLayout) findViewById(R.id.backBtn);
        backImg = (ImageView) findViewById(R.id.backImg);
        mainTitle = (TextView) findViewById(R.id.mainTitle);
        naviSpinner = (Spinner) findViewById(R.id.naviSpinner);
        naviUnderLine = findViewById(R.id.naviUnderLine);
        selectBtn = (MaterialRippleLayout) findViewById(R.id.selectBtn);
        naviSaveBtn = (MaterialRippleLayout) findViewById(R.id.naviSaveBtn);

        setWidgetBackground();
        setWidgetText();
        setWidgetBackImage();
    }

    private void setWidgetText() {
        // An empty title leaves whatever text the inflated layout already has.
        if (StringUtil.notEmpty(titleText)) {
            mainTitle.setText(titleText);
        }

        // The mode is applied here, at the end of init, so the visible children match naviMode
        // from the defaults or from XML.
        setNavigationMode(naviMode);
    }

    private void setWidgetBackImage() {
        if (backBtnDrawable != null) {
            backImg.setBackground(backBtnDrawable);
        }
    }

    private void setWidgetBackground() {

        if(background != null) {
            navigationArea.setBackground(background);
        }
    }

    public void setBackGroundColor(int color) {
        // The current drawable, such as the XML background, is dropped first, so the result is a
        // plain color background.
        navigationArea.setBackground(null);
        navigationArea.setBackgroundColor(color);
    }

    public void setNavigationMode(NaviMode mode) {
        // Hiding all six children first means switching modes never leaves a widget from the
        // previous mode visible. For example, moving from ALBUM to BACK_TEXT hides the spinner and
        // select button and shows the title.
        hideChildWidgets();
        switch(mode) {
            // BACK_TEXT_NONE_SHADOW differs from BACK_TEXT only in leaving naviUnderLine hidden.
            case BACK_TEXT_NONE_SHADOW:
                visible(backBtn);
                visible(mainTitle);
                break;
            case BACK_TEXT:
                visible(backBtn);
                visible(mainTitle);
                visible(naviUnderLine);
                break;
            case BACK_TEXT_SAVE:
                visible(backBtn);
                visible(mainTitle);
                visible(naviUnderLine);
                visible(naviSaveBtn);
                break;
            case ALBUM:
                visible(backBtn);
                visible(naviSpinner);
                visible(naviUnderLine);
                visible(selectBtn);
                break;
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden children take no space in the bar's layout.
     */
    private void hideChildWidgets() {
        gone(backBtn);
        gone(mainTitle);
        gone(naviUnderLine);
        gone(naviSpinner);
        gone(selectBtn);
        gone(naviSaveBtn);
    }

    protected void visible(View view) {
        view.setVisibility(VISIBLE);
    }

    protected void invisible(View view) {
        view.setVisibility(INVISIBLE);
    }
    protected void gone(View view) {
        view.setVisibility(GONE);
    }


    /***************** Set Method *****************/

    public void setTitleText(int title) {
        setTitleText(getContext().getResources().getString(title));
    }

    public void setTitleText(int title, Object... params) {
        setTitleText(getContext().getResources().getString(title,params));
    }

    public void setTitleText(CharSequence title) {
        titleText = title;
        mainTitle.setText(title);
    }

    /**
     * Color.parseColor accepts forms like #RRGGBB or #AARRGGBB and throws IllegalArgumentException
     * for anything it cannot parse.
     */
    public void setTitleTxtColor(String color) {
        mainTitle.setTextColor(Color.parseColor(color));
    }

    public void setOnBackClickListener(OnClickListener listener) {
        backBtn.setOnClickListener(listener);
    }

    public void setOnSelectClickListener(OnClickListener listener) {
        selectBtn.setOnClickListener(listener);
    }

    public void setOnSaveClickListener(OnClickListener listener) { naviSaveBtn.setOnClickListener(listener);}

    /**
     * Exposed so callers can fill and listen to the spinner; it is visible only in ALBUM mode.
     */
    public Spinner getNaviSpinner() {
        return naviSpinner;
    }

    public void setSelectBtnEnable(boolean isEnable) {
        selectBtn.setEnabled(isEnable);
    }

    public void setSaveBtnEnable(boolean isEnable) { naviSaveBtn.setEnabled(isEnable);}
}
