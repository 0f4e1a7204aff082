/*
 * Lets the user switch five notification categories on or off, each backed by its own boolean key
 * in the notification preferences store. setWidget inflates the layout and binds the toggles. Then
 * initNotification copies the stored values into the toggles, and only after that does setEvent
 * attach listeners that write every change back under the same key. onCreate also reports a screen
 * view to the inherited analytics tracker.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.common.util.AKPreferences;
import com.dorvaren.asked.view.custom.AKNavigationView;

public class NotificationSetActivity extends AKBaseActivity{

	private AKNavigationView navigation;
	private ToggleButton noticeToggle;
	private ToggleButton askToggle;
	private ToggleButton answerToggle;
	private ToggleButton qnaAnswerToggle;
	private ToggleButton qnaCommentToggle;
	
	private AKPreferences preferences;
	
	@Override
	protected void setData(Intent intent) {
		
	}

	@Override
	protected void setWidget() {

		setContentView(R.layout.notification_set_activity);
		
		// The preferences must be fetched before initNotification and the listeners read or write
		// them.
		preferences = AKPreferences.getNotificationPreferences(this);
		
		navigation = setView(navigation, R.id.navigation);
		noticeToggle = setView(noticeToggle, R.id.noticeToggle);
		askToggle = setView(askToggle, R.id.askToggle);
		answerToggle = setView(answerToggle, R.id.answerToggle);
		qnaAnswerToggle = setView(qnaAnswerToggle, R.id.qnaAnswerToggle);
		qnaCommentToggle = setView(qnaCommentToggle, R.id.qnaCommentToggle);
		
		navigation.setTitleTxtColor("#000000");
		
		// Initial values are set before setEvent attaches listeners, so these programmatic
		// setChecked calls do not trigger any preference writes.
		initNotification();
		setEvent();
	}

	private void initNotification(){
		// Each key defaults to true, so a category never written to storage shows as enabled. On
		// first launch all five toggles are on.
		boolean notice = preferences.getBoolean("notificationSettingNotice", true);
		boolean ask = preferences.getBoolean("notificationSettingAsk", true);
		boolean answer = preferences.getBoolean("notificationSettingAnswer", true);
		boolean qnaAnswer = preferences.getBoolean("notificationSettingQnaAnswer", true);
		boolean qnaComment = preferences.getBoolean("notificationSettingQnaComment", true);
		
		noticeToggle.setChecked(notice);
		askToggle.setChecked(ask);
		answerToggle.setChecked(answer);
		qnaAnswerToggle.setChecked(qnaAnswer);
		qnaCommentToggle.setChecked(qnaComment);
	}
	
	/**
	 * All five listeners follow the same pattern. Each mirrors the new state onto its own toggle
	 * and persists it under the key that initNotification reads, so the choice survives leaving
	 * and reopening the screen.
	 */
	private void setEvent(){
		noticeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The toggle already holds isChecked at this point, so this call changes nothing
				// and does not fire the listener again.
				noticeToggle.setChecked(isChecked);
				preferences.putBoolean(true, "notificationSettingNotice", isChecked);
			}
		});
		
		askToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				askToggle.setChecked(isChecked);
				preferences.putBoolean(true, "notificationSettingAsk", isChecked);
			}
		});
		
		answerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				answerToggle.setChecked(isChecked);
				preferences.putBoolean(true, "notificationSettingAnswer", isChecked);
			}
		});
		
		qnaAnswerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				qnaAnswerToggle.setChecked(isChecked);
				preferences.putBoolean(true, "notificationSettingQnaAnswer", isChecked);
			}
		});
		
		qnaCommentToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				qnaCommentToggle.setChecked(isChecked);
				preferences.putBoolean(true, "notificationSettingQnaComment", isChecked);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This runs after super.onCreate. It names the screen on the tracker inherited from
		// AKBaseActivity and sends one screen-view hit built with HitBuilders.
		tracker.setScreenName("알림 설정");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
