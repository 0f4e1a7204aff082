/*
 * Lets the member choose whether their anonymous questions are hidden, saving each toggle change
 * to the server at once. The toggle is checked when the member's anonymity flag is false or null,
 * and unchecked when it is true. Each change sends the inverted value, stores the server's answer
 * in the cached member and sets result code 10 without closing the screen. AccountSettingActivity
 * then refreshes its summary when the member leaves.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.view.custom.AKNavigationView;

import retrofit2.Call;
import retrofit2.Response;

/**
 *
 * 익명 질문 설정 화면
 *
 * 익명 질문 작성 시 본인의 질문이 공개될지 비공개로 할지 설정하는 화면
 *
 */

public class AnonymitySetActivity extends AKBaseActivity
{
	private AKNavigationView navigation;

	private ToggleButton anonymityToggle;

	private MemberDTO owner;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tracker.setScreenName("익명질문 설정");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void setData( Intent intent)
	{

	}

	@Override
	protected void setWidget()
	{
		setContentView(R.layout.anonymity_set_activity);
		this.owner = AKApplication.getCurrentMember();

		navigation = setView(navigation, R.id.navigation);
		anonymityToggle = setView(anonymityToggle, R.id.anonymityToggle);

		navigation.setTitleTxtColor("#000000");

		if(owner.isAnonymity() != null && owner.isAnonymity())
		{
			// 안 함
			anonymityToggle.setChecked(false);
		}
		else
		{
			// 함
			anonymityToggle.setChecked(true);
		}

		// Listeners are attached only after the initial setChecked call, so showing the stored
		// state does not fire a server request.
		setEvent();
	}

	private void setEvent() {
		navigation.setOnBackClickListener(new OnOneClickListener() {
			@Override
			public void onClicked(View v)
			{
				/**   BackBtn   */
				finish();
			}
		});

		anonymityToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				/** 익명 설정 설정하기 */
				boolean isAnonymity = false;

				if(!isChecked)
				{
					// 안함
					isAnonymity = true;
				}

				// Example: unchecking the toggle sends isAnonymity true, and checking it sends
				// false.
				Call<RetroResponse<Boolean>> request = MemberManager.api(AnonymitySetActivity.this).registerAnonymityPost(isAnonymity, owner.getId());
				request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, AnonymitySetActivity.this)
				{
					@Override
					public void onFinalResponse( Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response )
					{
						Boolean result = response.body().getResult();

						// The cached member takes the value the server returned, not the value
						// that was requested.
						owner.setAnonymity(result);
						AKApplication.setCurrentMember(owner);

						notifySettingChanged(10);
					}
				});
			}
		});

	}

	private void notifySettingChanged(int resultCode)	 // 변경 있다는 플래그 값 전달
	{
		Intent intent = new Intent();
		// This only sets the result; the screen stays open until Back or finish.
		// AccountSettingActivity checks code 10 to re-read the member.
		setResult(resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
