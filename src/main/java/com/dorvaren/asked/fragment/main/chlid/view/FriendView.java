/*
 * Binds one FriendRelationDTO row: the friend's profile image, name and sign-in id, plus a follow
 * button. The button's selected state, text and text colour follow member.isMyFriends(). The
 * button is hidden when the friend is the member whose id was passed in. Taps on the button and on
 * the profile report the whole relation to itemClickListener, with codes 9 and 12. context,
 * memberId and itemClickListener come from the four-argument constructor and stay null with the
 * one-argument one.
 */
package com.dorvaren.asked.fragment.main.chlid.view;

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
import com.dorvaren.asked.dto.friend.FriendRelationDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

public class FriendView extends BaseRecyclerRowView<FriendRelationDTO> {

    private Context context;
    /**
     * Id compared with each friend's id to decide whether the follow button is shown.
     */
    private Long memberId;
    private ItemClickListener itemClickListener;

    /**
     * Kept so the click listeners report the whole relation, not only the member inside it.
     */
    private FriendRelationDTO friend;
    private MemberDTO member;

    private View profileBtn;
    private ImageView profileImg;
    private TextView friendName;
    private TextView friendId;
    private MaterialRippleLayout followerBtn;
    private TextView followerState;


    public FriendView(View rowView) {
        super(rowView);
    }

    public FriendView(View rowView, Context context, Long memberId, ItemClickListener itemClickListener) {
        this(rowView);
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
    public void dataBind(FriendRelationDTO item) {
        // A null item leaves every view as the previous bind set it.
        if (item != null) {
            this.friend = item;
            // member is used without a null check, so a relation with no friend throws
            // NullPointerException below.
            this.member = item.getFriend();

            // The button background is multiplied by the follow colour from AKApplication, which
            // must be valid hex after the '#' prefix.
            ViewCompat.setBackgroundTintMode(followerBtn, PorterDuff.Mode.MULTIPLY);
            ViewCompat.setBackgroundTintList(followerBtn, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFollowColor(context))));

            // A non-empty path is loaded as a circle with a placeholder and no crossfade. An empty
            // path loads the default drawable as-is, without circleCrop.
            if (StringUtil.notEmpty(member.getProfileImagePath())) {
                Glide.with(context)
                        .load(AKApplication.getImageUrl(member.getProfileImagePath()))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_profile_img)
                                .dontAnimate()
                                .circleCrop()
                        )
                        .into(profileImg);
            } else {
                Glide.with(context)
                        .load(R.drawable.default_profile_img)
                        .into(profileImg);
            }
            friendName.setText(member.getName());
            friendId.setText(member.getSigninId());

            // Both Longs are unboxed, so a null memberId or a null friend id throws
            // NullPointerException. On the owner's own row the follow button is hidden.
            if (memberId.longValue() == member.getId().longValue()) {
                followerBtn.setVisibility(View.GONE);
            } else {
                followerBtn.setVisibility(View.VISIBLE);
            }

            // Selected means already following. That state shows the following text in the follow
            // colour; otherwise the follower text is shown in white.
            followerBtn.setSelected(member.isMyFriends());
            if (member.isMyFriends()) {
                followerState.setText(context.getString(R.string.followingTxt));
                followerState.setTextColor(Color.parseColor("#" + AKApplication.getFollowColor(context)));
            } else {
                followerState.setText(context.getString(R.string.followerTxt));
                followerState.setTextColor(Color.parseColor("#" + "ffffff"));
            }

            // Listeners are replaced on every bind, so a recycled row always reports its current
            // relation: code 9 from the follow button, code 12 from the profile area.
            followerBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(friend, 9);
                }
            });

            profileBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(friend, 12);
                }
            });
        }
    }

}
