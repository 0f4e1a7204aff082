/*
 * Shows one recycler row for a member from a friend list, with a profile picture, name, sign-in id
 * and a follow button. The four-argument constructor stores the context, a member id and the click
 * listener. setWidget looks up the child views once, and dataBind fills them for each member it is
 * given. Taps on the follow button and on the profile area go to the ItemClickListener with the
 * bound member and a separate int code for each (9 or 12), so the listener can tell the two
 * targets apart.
 */
package com.dorvaren.asked.activity.friend.view;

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

public class FbFriendView extends BaseRecyclerRowView<MemberDTO> {

	private View profileBtn;
	private ImageView profileImg;
	private TextView friendName;
	private TextView friendId;
	private MaterialRippleLayout followerBtn;
	private TextView followerState;

	/**
	 * The member bound last. The click listeners read this field when they fire, so each tap
	 * reports the row's current member.
	 */
	private MemberDTO friend;

	private Context context;
	private ItemClickListener itemClickListener;
	/**
	 * Compared with each bound member's id. A row whose member has this id hides its follow
	 * button.
	 */
	private Long memberId;

	/**
	 * Leaves context, memberId and itemClickListener null. dataBind uses all three, so rows that
	 * bind data need the four-argument constructor.
	 */
	public FbFriendView(View itemView) {
		super(itemView);
	}

	public FbFriendView(View itemView, Context context, Long memberId, ItemClickListener itemClickListener) {
		this(itemView);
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

		// With null data the row is left untouched and keeps whatever an earlier bind put there.
		if(data != null) {
			this.friend = data;

            // The follow color is read without a leading '#' and gets one here, so six hex digits
            // become "#RRGGBB". Color.parseColor throws IllegalArgumentException on a value it
            // cannot parse. MULTIPLY blends the tint with the button's own background.
            ViewCompat.setBackgroundTintMode(followerBtn, PorterDuff.Mode.MULTIPLY);
            ViewCompat.setBackgroundTintList(
                    followerBtn,
                    ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFollowColor(context)))
            );

			// A non-empty path loads the remote image, circle-cropped, with the default picture as
			// placeholder. An empty path loads the default drawable directly, without the circle
			// crop.
			if(StringUtil.notEmpty(friend.getProfileImagePath())) {
				Glide.with(context).load(AKApplication.getImageUrl(friend.getProfileImagePath()))
						.apply(new RequestOptions().placeholder(R.drawable.default_profile_img)
								.dontAnimate()
								.circleCrop()
						).into(profileImg);
			} else {
				Glide.with(context).load(R.drawable.default_profile_img).into(profileImg);
			}

			friendName.setText(friend.getName());
			friendId.setText(friend.getSigninId());

			// Compares primitive values. Comparing the Long objects with == would test identity,
			// which fails for equal ids outside the small boxed-value cache.
			if(memberId.longValue() == friend.getId().longValue()) {
				followerBtn.setVisibility(View.GONE);
			} else {
				followerBtn.setVisibility(View.VISIBLE);
			}

			// The selected state lets a state-based background follow the follow status, and the
			// label below is set to match.
			followerBtn.setSelected(friend.isMyFriends());

			// A followed member shows the following text in the follow color. Anyone else shows
			// the follower text in white.
			if(friend.isMyFriends()) {
				followerState.setText(context.getString(R.string.followingTxt));
				followerState.setTextColor(Color.parseColor("#" + AKApplication.getFollowColor(context)));
			} else {
				followerState.setText(context.getString(R.string.followerTxt));
				followerState.setTextColor(Color.parseColor("#ffffff"));
			}

			// Listeners are replaced on every bind, so a recycled row only reports the member it
			// shows now.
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
