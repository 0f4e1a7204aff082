/*
 * Explains account creation to a member who is adding another account, then hands off to the intro
 * flow. setWidget inflates the layout, reads the current member and wires the create button.
 * Pressing that button records the member's id as the previous member, starts AskIntroActivity
 * with isAccount set to true, and closes this screen.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.AskIntroActivity;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.view.custom.AKNavigationView;

/**
 *
 * 계정 추가 화면에서 계정 생성 버튼 클릭 시 나오는 설명창
 *
 */

public class AccountAddInfoActivity extends AKBaseActivity
{
	private AKNavigationView navigation;

	private MaterialRippleLayout newAccountBtn;

	private MemberDTO owner;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tracker.setScreenName("계정 추가");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void setData( Intent intent)
	{

	}

	@Override
	protected void setWidget()
	{
		setContentView(R.layout.account_add_info_activity);
		this.owner = AKApplication.getCurrentMember();

		navigation = setView(navigation, R.id.navigation);
		newAccountBtn = setView(newAccountBtn, R.id.newAccountBtn);

		navigation.setTitleTxtColor("#000000");

		newAccountBtn.setOnClickListener(new OnOneClickListener()
		{
			@Override
			public void onClicked( View v )
			{
				// Records the id of the member read in setWidget before the intro screen starts.
				// finish() afterwards removes this screen from the back stack, so Back from the
				// intro does not return here.
				AKApplication.setPreviousMemberId(AccountAddInfoActivity.this, owner.getId());
				Intent intent = new Intent(AccountAddInfoActivity.this, AskIntroActivity.class);
				intent.putExtra("isAccount", true);
				startActivity(intent);
				finish();
			}
		});
	}
}
