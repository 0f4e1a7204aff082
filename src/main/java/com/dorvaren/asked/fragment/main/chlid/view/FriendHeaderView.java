/*
 * Shows two dismissable banners at the head of a list, each with an action button and a delete
 * button. setWidget finds the views, tints both labels with fixed colours and shows each banner
 * according to AKApplication's flags. dataBind ignores its Boolean and only wires clicks. The
 * action buttons report codes 40 and 41 to itemClickListener. The delete buttons slide their
 * banner off screen, hide it, and call AKApplication's setters with false.
 */
package com.dorvaren.asked.fragment.main.chlid.view;

import android.animation.Animator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

public class FriendHeaderView extends BaseRecyclerRowView<Boolean> {

    /**
     * Only set by the two-argument constructor. With the one-argument constructor it stays null
     * and the action buttons throw NullPointerException when tapped.
     */
    private ItemClickListener itemClickListener;

    private View ffArea;
    private MaterialRippleLayout ffBtn;
    private TextView ffTxt;
    private View ffDeleteBtn;
    private View kfArea;
    private MaterialRippleLayout kfBtn;
    private TextView kfTxt;
    private View kfDeleteBtn;

    public FriendHeaderView(View rowView) {
        super(rowView);
    }

    public FriendHeaderView(View rowView, ItemClickListener itemClickListener) {
        this(rowView);
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setWidget() {
        ffArea = setView(ffArea, R.id.ffArea);
        ffBtn = setView(ffBtn, R.id.ffBtn);
        ffTxt = setView(ffTxt, R.id.ffTxt);
        ffDeleteBtn = setView(ffDeleteBtn, R.id.ffDeleteBtn);
        // The tint multiplies the label's background with a fixed colour. These colours do not
        // follow the feed or follow colour used elsewhere.
        ViewCompat.setBackgroundTintMode(ffTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(ffTxt, ColorStateList.valueOf(Color.parseColor("#" + "37478e")));
        kfArea = setView(kfArea, R.id.kfArea);
        kfBtn = setView(kfBtn, R.id.kfBtn);
        kfTxt = setView(kfTxt, R.id.kfTxt);
        kfDeleteBtn = setView(kfDeleteBtn, R.id.kfDeleteBtn);
        ViewCompat.setBackgroundTintMode(kfTxt, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(kfTxt, ColorStateList.valueOf(Color.parseColor("#" + "ffc000")));

        // Visibility is decided here in setWidget, not in dataBind, so rebinding does not bring
        // back a dismissed banner.
        if (!AKApplication.isFollowFFVisible()) {
            ffArea.setVisibility(View.GONE);
        } else {
            ffArea.setVisibility(View.VISIBLE);
        }

        if (!AKApplication.isFollowKFVisible()) {
            kfArea.setVisibility(View.GONE);
        } else {
            kfArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dataBind(Boolean item) {
        ffDeleteBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                //slide-to-left 애니메이션 함수
                YoYo.with(Techniques.SlideOutLeft).duration(1000).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        // The slide only moves the banner; setting GONE when the one-second
                        // animation ends frees its layout space.
                        ffArea.setVisibility(View.GONE);
                    }
                }).playOn(ffArea);
                // The flag is cleared at tap time, before the animation finishes.
                AKApplication.setFollowFFVisible(false);
            }
        });

        ffBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Code 40 with a null item is the ff action. kf uses code 41 below.
                itemClickListener.onClick(null, 40);
            }
        });

        kfDeleteBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                //slide-to-right 애니메이션 함수
                YoYo.with(Techniques.SlideOutRight).duration(1000).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        kfArea.setVisibility(View.GONE);
                    }
                }).playOn(kfArea);
                // Mirrors the ff banner: the flag is cleared at tap time and the area goes GONE
                // after the rightward slide.
                AKApplication.setFollowKFVisible(false);
            }
        });

        kfBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                itemClickListener.onClick(null, 41);
            }
        });
    }


}
