/*
 * Footer row whose dataBind shows the progress bar for true and hides it for false. The bottom
 * margin is shown only when the two-argument constructor received true.
 */
package com.dorvaren.asked.view.custom;

import android.view.View;

import com.dorvaren.asked.R;

public class FooterView extends BaseRecyclerRowView<Boolean> {

    private View progressBar;
    private View bottomMargin;

    /**
     * Its initializer runs after the base constructor, and then the two-argument constructor
     * overwrites it.
     */
    private boolean isMarginVisible = false;

    public FooterView(View itemView) {
        super(itemView);
    }

    /**
     * 푸터에 들어갈 뷰타입과 아이템
     * @param itemView 들어갈 실제 아이템
     * @param isMargin 마진이 있는지 없는지
     */
    public FooterView(View itemView, boolean isMargin) {
        this(itemView);
        isMarginVisible = isMargin;
    }

    @Override
    public void setWidget() {
        progressBar = setView(progressBar, R.id.progressBar);
        bottomMargin = setView(bottomMargin, R.id.bottomMargin);
    }

    @Override
    public void dataBind(Boolean data) {
        // A null Boolean fails here on unboxing.
        if(data) {
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }

        if(isMarginVisible) {
            bottomMargin.setVisibility(View.VISIBLE);
        } else {
            bottomMargin.setVisibility(View.GONE);
        }
    }
}
