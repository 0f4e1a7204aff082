/*
 * Shows the current member's account settings as one summary line per item and routes each item to
 * its own editing screen. setWidget inflates the views, hides the add-account area once enough
 * local accounts exist, fills the summaries through initSettingInfo and wires clicks through
 * setEvent. Search and recommendation states come from two asynchronous server calls, push state
 * comes from the system or from local preferences, and paid-question and anonymity states come
 * from the cached member. onActivityResult refreshes a summary when a child screen reports a
 * change and drives the password-change and logout paths. Back and the add-account button both
 * finish with result code 10 and three change flags.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKPreferences;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.notification.handler.AKNotificationManager;
import com.dorvaren.asked.view.custom.AKNavigationView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 계정 설정 화면
 *
 */
public class AccountSettingActivity extends AKBaseActivity
{
	private AKNavigationView navigation;

	/**
	 * Each setting row pairs a ripple button, which opens the editor, with a TextView that holds
	 * the row's current summary.
	 */
	private MaterialRippleLayout btnPush;
	private TextView infoPush;
	private MaterialRippleLayout btnSearch;
	private TextView infoSearch;
	private MaterialRippleLayout btnAnonymity;
	private TextView infoAnonymity;
	private MaterialRippleLayout btnRecommend;
	private TextView infoRecommend;
	private MaterialRippleLayout btnAsk;
	private TextView infoAsk;
	private View accountAddArea;
	private MaterialRippleLayout btnAccount;
	private MaterialRippleLayout btnFindPw;
	private MaterialRippleLayout btnLogOut;

	/**
	 * Request codes, one per child screen, are matched against requestCode in onActivityResult;
	 * their values only need to differ from each other.
	 */
	private final int REQ_MOVE_NOTIFICATION_SET = 25925;
	private final int REQ_MOVE_SEARCH_SET = 26433;
	private final int REQ_MOVE_RECOMMEND_SET = 25681;
	private final int REQ_MOVE_ANONYMITY_SET = 13172;
	private final int REQ_MOVE_ASK_SET = 4386;
	private final int REQ_MOVE_FIND_PW = 38805;
	private final int REQ_MOVE_CHANGE_PW = 32887;
	private final int REQ_MOVE_LOGOUT = 4660;

	/**
	 * The member is cached from AKApplication and re-read after the paid-question and anonymity
	 * screens report a change, so those summaries show the updated object.
	 */
	private MemberDTO owner;

	/**
	 * Per-type push flags are recomputed by initNotificationInfo; only the count of flags that are
	 * on is used to pick the push summary.
	 */
	private boolean isAsk = true;
	private boolean isAnswer = true;
	private boolean isNotice = true;
	private boolean isQnaAnswer = true;
	private boolean isQnaComment = true;
	/**
	 * Server values for the search and recommendation settings stay null until the matching
	 * request in initSettingInfo returns, and are forwarded as they are to the child screen when
	 * its button is tapped. A value of 1 shows the off text; anything else shows the on text.
	 */
	private Long findState;
	private Long recommendState;

	/**
	 * Change flags are sent back by notifyMainChanged; each becomes true only through its own path
	 * and is never reset while this screen lives.
	 */
	private boolean isRecommend = false;
	private boolean isAskSetting = false;
	private boolean isAccountAdd = false;


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		tracker.setScreenName("계정 설정");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void setData( Intent intent)
	{

	}

	@Override
	protected void setWidget()
	{
		setContentView(R.layout.account_setting_activity);
		this.owner = AKApplication.getCurrentMember();

		navigation = setView(navigation, R.id.navigation);
		btnPush = setView(btnPush, R.id.btnPush);
		infoPush = setView(infoPush, R.id.infoPush);
		btnSearch = setView(btnSearch, R.id.btnSearch);
		infoSearch = setView(infoSearch, R.id.infoSearch);
		btnAnonymity = setView(btnAnonymity, R.id.btnAnonymity);
		infoAnonymity = setView(infoAnonymity, R.id.infoAnonymity);
		btnRecommend = setView(btnRecommend, R.id.btnRecommend);
		infoRecommend = setView(infoRecommend, R.id.infoRecommend);
		btnAsk = setView(btnAsk, R.id.btnAsk);
		infoAsk = setView(infoAsk, R.id.infoAsk);
		accountAddArea = setView(accountAddArea, R.id.accountAddArea);
		btnAccount = setView(btnAccount, R.id.btnAccount);
		btnFindPw = setView(btnFindPw, R.id.btnFindPw);
		btnLogOut = setView(btnLogOut, R.id.btnLogOut);

		// Example: with five stored accounts the add-account area is hidden; with four, or with an
		// empty or missing list, it stays visible.
		ArrayList<MemberDTO> accounts = Util.getAccountMembers(AccountSettingActivity.this);		// 계정 추가 버튼 숨길지 여부는 로컬 DB 에서 확인
		if(CollectionUtil.notEmpty(accounts) && accounts.size() >= 5)
		{
			accountAddArea.setVisibility(View.GONE);
		}

		navigation.setTitleTxtColor("#000000");

		// initSettingInfo uses owner and the info views assigned above, so it must run after them;
		// setEvent likewise needs the buttons already assigned.
		initSettingInfo();
		setEvent();
	}

	private void setEvent()
	{
		navigation.setOnBackClickListener(new OnOneClickListener()
		{
			@Override
			public void onClicked( View v )
			{
				/**   BackBtn   */
				notifyMainChanged();
			}
		});

		btnPush.setOnClickListener(new OnOneClickListener()
		{
			@Override
			public void onClicked( View v )
			{
				// From Android 8.0 (O) the system app-notification screen is opened instead of the
				// in-app NotificationSetActivity. Either way the same request code triggers a
				// refresh on return.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					Intent i = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
					i.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

					startActivityForResult(i, REQ_MOVE_NOTIFICATION_SET);
				}
				else
				{
					Intent intent = new Intent(AccountSettingActivity.this, NotificationSetActivity.class);
					startActivityForResult(intent, REQ_MOVE_NOTIFICATION_SET);
				}
			}
		});

		btnSearch.setOnClickListener(new OnOneClickListener()
		{
			@Override
			public void onClicked( View v )
			{
				Intent intent = new Intent(AccountSettingActivity.this, SearchSetActivity.class);
				// This passes the current server value, which is still null if the search request
				// in initSettingInfo has not returned yet.
				intent.putExtra("findState", findState);
				startActivityForResult(intent, REQ_MOVE_SEARCH_SET);
			}
		});

		btnRecommend.setOnClickListener(new OnOneClickListener()
		{
			@Override
			public void onClicked( View v )
			{
				Intent intent = new Intent(AccountSettingActivity.this, RecommendSetActivity.class);
				intent.putExtra("recommendState", recommendState);
				startActivityForResult(intent, REQ_MOVE_RECOMMEND_SET);
			}
		});

		btnAnonymity.setOnClickListener(new OnOneClickListener()
		{
			@Override
			public void onClicked( View v )
			{
				Intent intent = new Intent(AccountSettingActivity.this, AnonymitySetActivity.class);
				startActivityForResult(intent, REQ_MOVE_ANONYMITY_SET);
			}
		});

		btnAsk.setOnClickListener(new OnOneClickListener()
		{
			@Override
			public void onClicked( View v )
			{
				Intent intent = new Intent(AccountSettingActivity.this, MyAskSetActivity.class);
				startActivityForResult(intent, REQ_MOVE_ASK_SET);
			}
		});

		btnAccount.setOnClickListener(new OnOneClickListener()
		{
			@Override
			public void onClicked( View v )
			{
				// The flag is set before notifyMainChanged so it is included in the result extras.
				// This screen does not open an add-account flow itself; it only finishes with the
				// flag set.
				isAccountAdd = true;
				notifyMainChanged();
			}
		});

		btnFindPw.setOnClickListener(new OnOneClickListener()
		{
			@Override
			public void onClicked( View v )
			{
				Intent intent = new Intent(AccountSettingActivity.this, FindPwActivity.class);
				startActivityForResult(intent, REQ_MOVE_FIND_PW);
			}
		});

		btnLogOut.setOnClickListener(new OnOneClickListener()
		{
			@Override
			public void onClicked( View v )
			{
				Intent intent = new Intent(AccountSettingActivity.this, AKDialogActivity.class);
				intent.putExtra("txtTitle", getString(R.string.logOutSettingTxt));	//로그아웃
				intent.putExtra("txtContent", getString(R.string.logoutAskTxt));
				intent.putExtra("btnNegative", getString(R.string.btnCancel));
				intent.putExtra("btnPositive", getString(R.string.btnConfirm));
				// The dialog's answer comes back in onActivityResult, and only result code 29814
				// leads to logOut.
				startActivityForResult(intent, REQ_MOVE_LOGOUT);
			}
		});
	}

	private void initSettingInfo()
	{
		// Push state is read synchronously. The two server calls below finish later, in any order,
		// and each updates only its own summary.
		initNotificationInfo();

		/** 검색 허용 여부 정보 가져오기 */
		Call<RetroResponse<Long>> findMemberRequest = MemberManager.api(AccountSettingActivity.this).findMemberInfo(owner.getId());
		findMemberRequest.enqueue(new RetryableCallback<RetroResponse<Long>>(findMemberRequest, AccountSettingActivity.this)
		{
			@Override
			public void onFinalResponse( Call<RetroResponse<Long>> call, Response<RetroResponse<Long>> response )
			{
				// A null result leaves the summary text unchanged. A value of 1 shows the off text
				// and any other value shows the on text; for example, 0 shows on.
				findState = response.body().getResult();

				if(findState != null)
				{
					if(findState == 1)
					{
						infoSearch.setText(getString(R.string.settingOffTxt));	//허용 안함
					}
					else
					{
						infoSearch.setText(getString(R.string.settingOnTxt));		//허용 함
					}
				}
			}

			@Override
			public void onAKFailure( AKException exception )
			{
				// A failure only shows a toast and leaves findState null.
				if(exception != null)
					AKToast.show(exception.getMessage());
			}
		});

		/** 추천받기 설정 상태값 구하기 */
		Call<RetroResponse<Long>> recommendRequest = MemberManager.api(AccountSettingActivity.this).selectRecommendSettingInfo(owner.getId());
		recommendRequest.enqueue(new RetryableCallback<RetroResponse<Long>>(recommendRequest, AccountSettingActivity.this)
		{
			@Override
			public void onFinalResponse( Call<RetroResponse<Long>> call, Response<RetroResponse<Long>> response )
			{
				recommendState = response.body().getResult();

				if(recommendState != null)
				{
					if(recommendState == 1)
					{
						infoRecommend.setText(getString(R.string.settingOffTxt));
					}
					else
					{
						infoRecommend.setText(getString(R.string.settingOnTxt));
					}
				}
			}

			@Override
			public void onAKFailure( AKException exception )
			{
				if(exception != null)
					AKToast.show(exception.getMessage());
			}
		});

		/** 유료 질문 받기 설정 상태값 표시 */
		if(owner.isPaidType())
		{
			infoAsk.setText(getString(R.string.settingAskMacaronOn));  	// 마카롱으로 받음
		}
		else
		{
			infoAsk.setText(getString(R.string.settingAskMacaronOff)); 	// 포인트로 받음
		}

		/** 익명 질문 설정 상태값 표시 */
		if(owner.isAnonymity() != null && owner.isAnonymity())
		{
			infoAnonymity.setText(getString(R.string.settingAnonymityOff)); // 안 함 : 익명 질문을 내가 비익명으로 설정해 내 질문이 공개되고 프로필이 나와도 됨
		}
		else
		{
			infoAnonymity.setText(getString(R.string.settingAnonymityOn)); 	// 함 : 익명 질문 비공개로 설정, 익명 질문 프로필 및 내 질문 비공개
		}
	}

	private void initNotificationInfo()
	{
		// On O and later, notifications disabled for the whole app force all five flags off
		// regardless of per-type state. Otherwise a type counts as off only when its stored state
		// is 0.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			if(AKNotificationManager.getManager(AccountSettingActivity.this).areNotificationsEnabled())
			{
				if(AKNotificationManager.getNotificationState(AccountSettingActivity.this, "ask") == 0)
				{
					isAsk = false;
				}
				else
				{
					isAsk = true;
				}
				if(AKNotificationManager.getNotificationState(AccountSettingActivity.this, "answer") == 0)
				{
					isAnswer = false;
				}
				else{
					isAnswer = true;
				}
				if(AKNotificationManager.getNotificationState(AccountSettingActivity.this, "notice") == 0)
				{
					isNotice = false;
				}
				else
				{
					isNotice = true;
				}
				if(AKNotificationManager.getNotificationState(AccountSettingActivity.this, "communityAnswer") == 0)
				{
					isQnaAnswer = false;
				}
				else
				{
					isQnaAnswer = true;
				}
				if(AKNotificationManager.getNotificationState(AccountSettingActivity.this, "communityComment") == 0)
				{
					isQnaComment = false;
				}
				else
				{
					isQnaComment = true;
				}
			}
			else
			{
				isAsk = false;
				isAnswer = false;
				isNotice = false;
				isQnaAnswer = false;
				isQnaComment = false;
			}
		}
		else
		{
			// Before O, the in-app preference keys are used, each defaulting to true, so a member
			// who never changed anything sees everything on.
			AKPreferences preferences = AKPreferences.getNotificationPreferences(AccountSettingActivity.this);
			isAsk = preferences.getBoolean("notificationSettingAsk", true);
			isAnswer = preferences.getBoolean("notificationSettingAnswer", true);
			isNotice = preferences.getBoolean("notificationSettingNotice", true);
			isQnaAnswer = preferences.getBoolean("notificationSettingQnaAnswer", true);
			isQnaComment = preferences.getBoolean("notificationSettingQnaComment", true);
		}

		int count = 0;
		if(isAsk)
		{
			count++;
		}
		if(isAnswer)
		{
			count++;
		}
		if(isNotice)
		{
			count++;
		}
		if(isQnaAnswer)
		{
			count++;
		}
		if(isQnaComment)
		{
			count++;
		}

		// Example: with ask, answer and notice on and both community types off, count is 3, so the
		// partial text is shown. A count of 5 means all on, and 0 means all off.
		if(count == 5)
		{
			infoPush.setText(getString(R.string.pushStateAllOn));
		}
		else if(count <= 0)
		{
			infoPush.setText(getString(R.string.pushStateAllOff));
		}
		else
		{
			infoPush.setText(getString(R.string.pushStateOn));
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The request codes are distinct, so at most one branch below runs per result.
		if(requestCode == REQ_MOVE_NOTIFICATION_SET)
		{
			// The summary is refreshed regardless of resultCode, because on O and later the system
			// settings screen is also launched under this code.
			initNotificationInfo();
		}
		if(requestCode == REQ_MOVE_SEARCH_SET)
		{
			// There is no resultCode check here. The summary updates whenever the child returns a
			// Long findState extra and is left as it is otherwise.
			if(data != null && data.getSerializableExtra("findState") instanceof Long)
			{
				findState = (Long) data.getSerializableExtra("findState");
				if(findState == 1)
				{
					infoSearch.setText(getString(R.string.settingOffTxt));
				}
				else{
					infoSearch.setText(getString(R.string.settingOnTxt));
				}
			}
		}
		// Result code 10 marks a change from the child screen. isRecommend is set even when the
		// extra is missing.
		if(requestCode == REQ_MOVE_RECOMMEND_SET && resultCode == 10)
		{
			isRecommend = true; 
			if(data != null && data.getSerializableExtra("recommendState") instanceof Long)
			{
				recommendState = (Long) data.getSerializableExtra("recommendState");
				if(recommendState == 1)
				{
					infoRecommend.setText(getString(R.string.settingOffTxt));
				}
				else
				{
					infoRecommend.setText(getString(R.string.settingOnTxt));
				}
			}
		}
		// The new paid type is read back from AKApplication rather than from the returned intent.
		if(requestCode == REQ_MOVE_ASK_SET && resultCode == 10)
		{
			isAskSetting = true;
			owner = AKApplication.getCurrentMember();
			if(owner.isPaidType())
			{
				infoAsk.setText(getString(R.string.settingAskMacaronOn));     // 마카롱으로 받음
			}
			else
			{
				infoAsk.setText(getString(R.string.settingAskMacaronOff));	// 포인트로 받음
			}
		}
		// AnonymitySetActivity sets code 10 after saving. This branch refreshes the summary but
		// sets no flag for notifyMainChanged.
		if(requestCode == REQ_MOVE_ANONYMITY_SET && resultCode == 10)
		{
			owner = AKApplication.getCurrentMember();

			if(owner.isAnonymity() != null && owner.isAnonymity())
			{
				infoAnonymity.setText(getString(R.string.settingAnonymityOff)); // 안 함 : 익명 질문을 내가 비익명으로 설정해 내 질문이 공개되고 프로필이 나와도 됨
			}
			else
			{
				infoAnonymity.setText(getString(R.string.settingAnonymityOn));    // 함 : 익명 질문 비공개로 설정, 익명 질문 프로필 및 내 질문 비공개
			}
		}
		// Password reset takes two steps: FindPwActivity's RESULT_CHANGE_PW opens
		// FindChangePwActivity, and that screen's CHANGE_PASSWORD_OK logs the member out.
		if(requestCode == REQ_MOVE_FIND_PW && resultCode == FindPwActivity.RESULT_CHANGE_PW)
		{
			Intent intent = new Intent(AccountSettingActivity.this, FindChangePwActivity.class);
			startActivityForResult(intent, REQ_MOVE_CHANGE_PW);
		}
		if(requestCode == REQ_MOVE_CHANGE_PW && resultCode == FindChangePwActivity.CHANGE_PASSWORD_OK)
		{
			logOut();
		}
		if(requestCode == REQ_MOVE_LOGOUT && resultCode == 29814)
		{
			logOut();
		}
	}

	/**
	 * 로그아웃
	 */
	private void logOut()
	{
		/** 로그아웃 처리 */
		Call<RetroResponse<Boolean>> request = MemberManager.api(AccountSettingActivity.this).logOut(owner.getId());
		request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, AccountSettingActivity.this, true)
		{
			@Override
			public void onFinalResponse( Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response )
			{
				// Only an explicit true result clears local state and closes the screen; false or
				// null leaves this screen open.
				Boolean result = response.body().getResult();

				if(result != null && result)
				{
					// Cleanup order matters: the local account entry is removed using
					// AKApplication.getCurrentMember() before AKApplication.logout() clears the
					// user info.
					if(AccessToken.getCurrentAccessToken() != null) // facebook 저장한 로그인 정보 삭제
					{
						LoginManager.getInstance().logOut();
					}

					// 로컬에 저장된 계정 있을 경우 로컬 계정 리스트에서 삭제
					Util.removeAccountMember(AKApplication.getCurrentMember(), AccountSettingActivity.this);
					
					// 로그아웃 시 유저 정보 삭제
					AKApplication.logout();

					// The screen finishes with result code 51, distinct from the 10 that
					// notifyMainChanged sends.
					setResult(51);
					finish();
				}

			}
		});
	}

	private void notifyMainChanged()
	{
		// The three change flags are packed into result code 10 before finishing. Both back paths
		// and the add-account button end here.
		Intent intent = new Intent();
		intent.putExtra("isRecommend", isRecommend);
		intent.putExtra("isAskSetting", isAskSetting);
		intent.putExtra("isAccountAdd", isAccountAdd);

		setResult(10, intent);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// System Back takes the same path as the navigation back button, so the flags are returned
		// either way.
		notifyMainChanged();
	}

}
