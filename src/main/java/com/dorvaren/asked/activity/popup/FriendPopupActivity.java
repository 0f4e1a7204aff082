/*
 * Shows a member's card with profile image, name and sign-in id, taken from a MemberDTO passed as
 * the "member" extra, and reports the user's choice back to the caller as a bare result code.
 * setWidget looks up the views, tints the profile button and its text with the app's feed color,
 * then initUI fills the card and setEvent maps each control to a result code. No data intent is
 * returned, so callers distinguish choices only by code.
 */
package com.dorvaren.asked.activity.popup;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.PopupAnimationActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.member.MemberDTO;

public class FriendPopupActivity extends PopupAnimationActivity {
    /**
     * Result code for both the card area and the profile button.
     */
    public static final int POPUP_RESULT_VIEW_PROFILE = 0x1354;

    private View closeBtn;
    private View clickArea;
    private ImageView profileImg;
    private TextView name;
    private TextView userId;
    private MaterialRippleLayout moveProfileBtn;
    private TextView moveProfileTxt;
    private MaterialRippleLayout askBtn;
    private ImageView writeBtnImg;
    private TextView writeBtnTxt;
    private MaterialRippleLayout shareBtn;

    private MemberDTO member;

    @Override
    protected void setData(Intent data) {
        // Without the extra, member stays null and initUI leaves the layout's defaults in place.
        if (data != null) member =  (MemberDTO)data.getSerializableExtra("member");
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.friend_popup_activity);

        closeBtn = setView(closeBtn, R.id.closeBtn);
        clickArea = setView(clickArea, R.id.clickArea);
        profileImg = setView(profileImg, R.id.profileImg);
        name = setView(name, R.id.name);
        userId = setView(userId, R.id.userId);
        moveProfileBtn = setView(moveProfileBtn, R.id.moveProfileBtn);
        moveProfileTxt = setView(moveProfileTxt, R.id.moveProfileTxt);
        askBtn = setView(askBtn, R.id.askBtn);
        writeBtnImg = setView(writeBtnImg, R.id.writeBtnImg);
        writeBtnTxt = setView(writeBtnTxt, R.id.writeBtnTxt);
        shareBtn = setView(shareBtn, R.id.shareBtn);


        ViewCompat.setBackgroundTintMode(moveProfileBtn, PorterDuff.Mode.MULTIPLY);
        // The feed color must be hex digits without the leading '#', for example "ff8800" becoming
        // "#ff8800", or Color.parseColor rejects it; MULTIPLY blends that color into the button's
        // background.
        ViewCompat.setBackgroundTintList(moveProfileBtn, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(this))));

        moveProfileTxt.setTextColor(Color.parseColor("#" + AKApplication.getFeedColor(this)));

        initUI();
        setEvent();
    }

    /**
     * Close and back return 13104, the card area and the profile button return
     * POPUP_RESULT_VIEW_PROFILE, ask returns 29814 and share returns 29558.
     */
    private void setEvent() {
        closeBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setResultForFinish(13104);
            }
        });

        clickArea.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setResultForFinish(POPUP_RESULT_VIEW_PROFILE);
            }
        });

        moveProfileBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setResultForFinish(POPUP_RESULT_VIEW_PROFILE);
            }
        });

        askBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setResultForFinish(29814);
            }
        });

        shareBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                setResultForFinish(29558);
            }
        });
    }

    private void initUI(){
        if(member != null){
            // A stored path is resolved to a full URL and loaded circle-cropped with the default
            // image as placeholder; with no path the default image is loaded without cropping.
            if(StringUtil.notEmpty(member.getProfileImagePath())){
                Glide.with(FriendPopupActivity.this)
                        .load(AKApplication.getImageUrl(member.getProfileImagePath()))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_profile_img)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .dontAnimate()
                                .circleCrop())
                        .into(profileImg);
            }else {
                Glide.with(FriendPopupActivity.this)
                        .load(R.drawable.default_profile_img)
                        .into(profileImg);
            }

            if(StringUtil.notEmpty(member.getName())) name.setText(member.getName());

            if(StringUtil.notEmpty(member.getSigninId())) userId.setText(member.getSigninId());

            // isPaidType is a Boolean, so null is checked first and counts as not paid; paid
            // members get the macaron icon tinted with the feed color, others the plain ask icon.
            if(member.isPaidType() != null && member.isPaidType()){ // paid
                writeBtnImg.setBackgroundResource(R.drawable.friend_popup_macaron_icon);
                ViewCompat.setBackgroundTintMode(writeBtnImg, PorterDuff.Mode.MULTIPLY);
                ViewCompat.setBackgroundTintList(writeBtnImg, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(this))));


            }else{
                writeBtnImg.setBackgroundResource(R.drawable.friend_popup_ask_icon);
            }
        }
    }

    private void setResultForFinish(int resultCode){
        setResult(resultCode);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResultForFinish(13104);
    }
}
