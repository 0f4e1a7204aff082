/*
 * Binds one member search row: the profile picture, name and sign-in id, and a follow button whose
 * tint, selected state and label show whether the member is already a friend. The adapter creates
 * the row with the context, the searching member's id and a click listener; dataBind relies on all
 * three, and only the four-argument constructor sets them. Clicks are not handled here but passed
 * to the listener with the bound member and a fixed code for each button.
 */
package com.dorvaren.asked.activity.search.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

public class SearchFriendView extends BaseRecyclerRowView<MemberDTO> {

    // widgets
    private View profileBtn;
    private ImageView profileImg;
    private TextView friendName;
    private TextView friendId;
    private MaterialRippleLayout followerBtn;
    private TextView followerState;

    // members
    private Context context;
    private MemberDTO friend;
    /**
     * Id of the member doing the search, compared with each row to detect their own entry.
     */
    private Long memberId;

    // listener
    private ItemClickListener itemClickListener;

    public SearchFriendView(View view) {
        super(view);
    }

    public SearchFriendView(View view, Context context, Long memberId, ItemClickListener itemClickListener) {
        this(view);
        this.context = context;
        this.memberId = memberId;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setWidget() {
        profileBtn = setView(profileBtn, R.id.profileBtn);
        profileImg = setView(profileImg, R.id.profileImg);
        friendName = setView(friendName, R.id.friendName);
        friendId = setView(friendId, R.id.friendId);
        followerBtn = setView(followerBtn, R.id.followerBtn);
        followerState = setView(followerState, R.id.followerState);
    }

    @Override
    public void dataBind(MemberDTO data) {
        if (data != null) {
            this.friend = data;

            // followerBtn
            ViewCompat.setBackgroundTintMode(followerBtn, PorterDuff.Mode.MULTIPLY);
            // MULTIPLY blends the app's follow colour into the button background; '#' is added
            // here, so getFollowColor must return bare hex digits or parseColor throws.
            ViewCompat.setBackgroundTintList(followerBtn, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFollowColor(context))));

            // profile
            if (StringUtil.notEmpty(friend.getProfileImagePath())) {
                // A remote image is shown circle-cropped with the default picture as placeholder;
                // with no path the default drawable is loaded instead, replacing any image left by
                // a recycled row.
                Glide
                        .with(context)
                        .load(AKApplication.getImageUrl(friend.getProfileImagePath()))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_profile_img)
                                .dontAnimate()
                                .circleCrop())
                        .into(profileImg);
            } else {
                Glide
                        .with(context)
                        .load(R.drawable.default_profile_img)
                        .into(profileImg);
            }
            friendName.setText(friend.getName());
            friendId.setText(friend.getSigninId());

            // hide follow button on own entry
            if (memberId.longValue() == friend.getId()) {
                followerBtn.setVisibility(View.GONE);
            } else {
                followerBtn.setVisibility(View.VISIBLE);
            }
            // Selected state drives the button's look. When already following, the label uses the
            // follow colour; otherwise it is white.
            followerBtn.setSelected(friend.isMyFriends());
            if (friend.isMyFriends()) {
                followerState.setText(context.getString(R.string.followingTxt));
                followerState.setTextColor(Color.parseColor("#" + AKApplication.getFollowColor(context)));
            } else {
                followerState.setText(context.getString(R.string.followerTxt));
                followerState.setTextColor(Color.parseColor("#ffffff"));
            }

            // follower button
            followerBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(friend, 9);
                }
            });

            // profile button
            profileBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View view) {
                    itemClickListener.onClick(friend, 12);
                }
            });
        }
    }
}
