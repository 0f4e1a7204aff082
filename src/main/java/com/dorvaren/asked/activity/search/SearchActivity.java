/*
 * Runs a full-screen member search: typed text drives SearchAdapter, and taps on its rows start
 * follow, profile, ask-writing and share flows. Each text change cancels and clears the adapter,
 * sets the new keyword and refreshes it. The adapter then reports back through onDataLoadStart and
 * onDataLoadComplete, which switch the shimmer placeholder and the default, searching and result
 * areas. A row tap stores the tapped member in the shared friend field, and the async callbacks,
 * onActivityResult and moveWrite all read that field. Changes to follow state are passed to the
 * caller as activity result 11.
 */
package com.dorvaren.asked.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.PopupAnimationActivity;
import com.dorvaren.asked.activity.ask.AskWriteActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.FriendPopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.activity.search.adapter.SearchAdapter;
import com.dorvaren.asked.activity.setting.MacaronChargeActivity;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.FriendManager;
import com.dorvaren.asked.network.manager.MemberManager;

import io.supercharge.shimmerlayout.ShimmerLayout;

import retrofit2.Call;
import retrofit2.Response;

public class SearchActivity extends PopupAnimationActivity implements ItemClickListener, OnDataLoadListener {

	
	/**
	 * Request codes for startActivityForResult; onActivityResult compares each incoming
	 * requestCode with these to pick its branch.
	 */
	private final int REQ_MOVE_STORE = 25460;
	private final int REQ_ASK_WRITE_SETTING = 26472;
	private final int REQ_MOVE_ASK_WRITE = 12821;
	private static final int REQ_MOVE_PROFILE = 5734;
	private final int REQ_PROFILE_POPUP = 26196;
	private static final int REQ_FOLLOW_CANCEL = 39030;
	
	private View backBtn;
	private View deleteBtn;
	private EditText inputSearch;
	private View searchingArea;
	private RecyclerView recycler;
	private View emptyView;
	private View searchingView;
	private ShimmerLayout shimmerProfile;
	private ShimmerLayout shimmerName;
	private ShimmerLayout shimmerId;
	private View defaultArea;
	
	/**
	 * The signed-in member, whose id goes into every request; it is reloaded when the store screen
	 * returns.
	 */
	private MemberDTO owner;
	
	private SearchAdapter adapter;
	/**
	 * The member last tapped in the list or refreshed from the server; popup results and moveWrite
	 * act on whoever is stored here.
	 */
	private MemberDTO friend;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dims whatever lies behind this popup-style screen.
		getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.transparency_000000_90));
		tracker.setScreenName("검색");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		IgawAdbrix.firstTimeExperience("검색");
	}

	/**
	 * Nothing is read from the launching intent.
	 */
	@Override
	protected void setData(Intent data) {
		
	}

	@Override
	protected void setWidget() {
		// The layout must be set before the setView lookups below, or they would find no views.
		setContentView(R.layout.search_activity);
		
		owner = AKApplication.getCurrentMember();
		
		backBtn = setView(backBtn, R.id.backBtn);
		deleteBtn = setView(deleteBtn, R.id.deleteBtn);
		inputSearch = setView(inputSearch, R.id.inputSearch);
		searchingArea = setView(searchingArea, R.id.searchingArea);
		emptyView = setView(emptyView, R.id.emptyView);
		searchingView = setView(searchingView, R.id.searchingView);
		shimmerProfile = setView(shimmerProfile, R.id.shimmerProfile);
		shimmerName = setView(shimmerName, R.id.shimmerName);
		shimmerId = setView(shimmerId, R.id.shimmerId);
		defaultArea = setView(defaultArea, R.id.defaultArea);
		recycler = setView(recycler, R.id.recycler);
		
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recycler.setLayoutManager(manager);
		
		// An existing adapter is reattached rather than rebuilt, so a second setWidget call keeps
		// the items it already holds; this activity is passed in because it implements both
		// listener interfaces.
		if(adapter == null){
			adapter = new SearchAdapter(this, owner, this, this);
			recycler.setAdapter(adapter);
		}else{
			recycler.setAdapter(adapter);
		}
		
		setEvent();
	}
	
	private void setEvent(){
		backBtn.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onClicked(View v) {
				finish();
			}
		});
		
		deleteBtn.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onClicked(View v) {
				// Clearing the text fires onTextChanged with an empty sequence, so the empty
				// branch there resets the screen; nothing else is needed here.
				inputSearch.setText("");
			}
		});
		
		inputSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke cancels the pending search before clearing and refreshing, so
				// results for an older keyword cannot be mixed into the new list.
				if(s.length() > 0){
					defaultArea.setVisibility(View.GONE);
					searchingArea.setVisibility(View.VISIBLE);
					deleteBtn.setVisibility(View.VISIBLE);
					if(adapter != null){
						adapter.cancel();
						adapter.itemClear();
						adapter.setKeyword(s.toString());
						adapter.refresh();
					}
				}else{
					// When the text is emptied, the pending search is cancelled and the items
					// dropped, so stale rows do not reappear behind the default area.
					if(adapter != null) {
						adapter.cancel();
						adapter.itemClear();
					}
					
					deleteBtn.setVisibility(View.INVISIBLE);
					defaultArea.setVisibility(View.VISIBLE);
					searchingArea.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
	}

	/**
	 * Swaps the empty view for the shimmer placeholder; the isShown checks skip visibility changes
	 * that are already in place.
	 */
	private void searchingStart() {
		if(emptyView.isShown()) {
			emptyView.setVisibility(View.GONE);
		}
		if(!searchingView.isShown()) {
			searchingView.setVisibility(View.VISIBLE);
		}
		
		shimmerProfile.startShimmerAnimation();
		shimmerName.startShimmerAnimation();
		shimmerId.startShimmerAnimation();
	}
	
	/**
	 * Reverses searchingStart; onDestroy also calls it so the shimmer animations do not keep
	 * running.
	 */
	private void searchingEnd() {
		if(!emptyView.isShown()) {
			emptyView.setVisibility(View.VISIBLE);
		}
		if(searchingView.isShown()) {
			searchingView.setVisibility(View.GONE);
		}
		
		shimmerProfile.stopShimmerAnimation();
		shimmerName.stopShimmerAnimation();
		shimmerId.stopShimmerAnimation();
	}
	
	@Override
	public void onClick(CoreModel object, int action) {
		// Only a MemberDTO replaces friend; any other object leaves the previous member in place
		// for the action below.
		if(object != null && object instanceof MemberDTO){ friend = (MemberDTO)object; }
		switch(action){

			// Action 9 toggles following. An existing friend first gets a confirmation dialog, and
			// the unfollow request is sent only when REQ_FOLLOW_CANCEL returns 29814. Anyone else
			// is followed at once.
			case 9:{
				if(friend != null){
					if(friend.isMyFriends()){
						// 팔로 취소 팝업
						Intent popup = new Intent(this, AKDialogActivity.class);
						popup.putExtra("txtContent", getString(R.string.followCancelTxt, friend.getSigninId(), friend.getName()));
						popup.putExtra("btnPositive", getString(R.string.btnConfirm));
						popup.putExtra("btnNegative", getString(R.string.btnCancel));
						startActivityForResult(popup, REQ_FOLLOW_CANCEL);
					}else{
						// 팔로우
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("검색").setAction("팔로우").build());
						
						IgawAdbrix.firstTimeExperience("검색", "팔로우");
						// This local copy pins the member at request time, so a tap that changes
						// the field before the response arrives cannot redirect the update.
						final MemberDTO friend = this.friend;
						Call<RetroResponse<Boolean>> call = FriendManager.api(this).registerFriend(friend.getId(), owner.getId());
						call.enqueue(new RetryableCallback<RetroResponse<Boolean>>(call, this) {
					        @Override
					        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
				        		Boolean isFollow = response.body().getResult();
					        	// Only a true result from the server marks the member as followed,
					        	// refreshes its row and sets result 11 for the caller.
					        	if(isFollow){
									friend.setMyFriends(true);
									if(adapter != null){ adapter.replaceItem(friend); }
									notifyFriendChanged(11);
					        	}
					        }

							@Override
							public void onAKFailure(AKException e) {
								if(e != null){
									AKToast.show(e.getMessage());
								}
							}
		        		});
					}
				}
				
				break;
			}

			// Action 12 fetches a fresh copy of the member and then opens FriendPopupActivity.
			// isMemberClick blocks further requests until onLoadComplete runs, so rapid taps open
			// only one popup.
			case 12:{
				if(!isMemberClick){
					isMemberClick = true;
					Call<RetroResponse<MemberDTO>> call = MemberManager.api(this).getMember(friend.getId(), owner.getId());
					call.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(call, this, false) {
						
						@Override
						public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
							// The fetched member replaces friend, so later popup results work on
							// server data rather than on the list row.
							friend = response.body().getResult();
							if(adapter != null) { adapter.replaceItem(friend); }
							Intent popup = new Intent(SearchActivity.this, FriendPopupActivity.class);
							popup.putExtra("member", friend);
							startActivityForResult(popup, REQ_PROFILE_POPUP);
						}

						@Override
						public void onAKFailure(AKException e) {
							if(e != null){
								AKToast.show(e.getMessage());
							}
						}
		        		
						@Override
						public void onLoadComplete() {
							super.onLoadComplete();
							// The guard is cleared in onLoadComplete, not in onFinalResponse, so
							// the failure path does not leave taps blocked.
							isMemberClick = false;
						}
		        	});
				}
				
				break;
			}
		
		}
	}

	/**
	 * Popup clicks from the adapter are not handled on this screen.
	 */
	@Override
	public void onClickPopup(CoreModel object, int action, View view) {
		
	}
	
	@Override
	public void onDataLoadStart() {
		searchingStart();
	}

	@Override
	public void onDataLoadComplete() {
		// Results count as found only when the adapter holds more than two items. For example, 3
		// items hide the empty state, while 2 or fewer keep the searching area visible unless the
		// text is empty.
		if(adapter != null && adapter.getItemCount()-2 > 0){
			searchingArea.setVisibility(View.GONE);
			// If the text was cleared while the load was running, the fetched rows are dropped and
			// the default area comes back.
			if(StringUtil.isEmpty(inputSearch.getText().toString())){
				adapter.itemClear();
				defaultArea.setVisibility(View.VISIBLE);
			}else{
				defaultArea.setVisibility(View.GONE);
			}
		}else{
			boolean isEmptyText = StringUtil.isEmpty(inputSearch.getText().toString());
			searchingArea.setVisibility(isEmptyText ? View.GONE : View.VISIBLE);
			defaultArea.setVisibility(isEmptyText ? View.VISIBLE : View.GONE);
		}
		// Runs after both branches, so the shimmer stops however the load ended.
		searchingEnd();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The profile screen returns 11 with the possibly changed member; its row is replaced and
		// the change is passed on to the caller.
		if(requestCode == REQ_MOVE_PROFILE && resultCode == 11 && data != null){
			friend = (MemberDTO)data.getSerializableExtra("member");
			if(adapter != null){ adapter.replaceItem(friend); }
			notifyFriendChanged(11);
		}

		if(requestCode == REQ_PROFILE_POPUP){

			// Fetches the member again before opening the full profile; the REQ_MOVE_PROFILE
			// branch above then receives any changes made there.
			if(resultCode == FriendPopupActivity.POPUP_RESULT_VIEW_PROFILE){
				tracker.send(new HitBuilders.EventBuilder()
					.setCategory("검색").setAction("상대방프로필 이동").build());
				
				Call<RetroResponse<MemberDTO>> call = MemberManager.api(this).getMember(friend.getId(), owner.getId());
				call.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(call, this, true) {
					
					@Override
					public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
						MemberDTO member = response.body().getResult();
						Intent profile = new Intent(SearchActivity.this, UserProfileActivity.class);
						profile.putExtra("member", member);
						startActivityForResult(profile, REQ_MOVE_PROFILE);
					}
					
					@Override
					public void onAKFailure(AKException e) {
						if(e != null){
							AKToast.show(e.getMessage());
						}
					}
				});
			}
			
			// Result 29814 from the friend popup starts a question. A paid member first needs a
			// dialog to choose the count; otherwise moveWrite(0L) opens the writer with no count.
			if(resultCode == 29814){
				if(friend.isPaidType() != null && friend.isPaidType()){
					Intent intent = new Intent(this, AKDialogActivity.class);
					intent.putExtra("txtTitle", getString(R.string.askUserMacaronPopupTitle));
					// The suggested count is at least 2: a minPoint of 5 gives 5, while a minPoint
					// of 1 stays at 2.
					Long macaronCount = 2L;
					if(friend.getMinPoint() > 2L){
						macaronCount = friend.getMinPoint();
					}
					intent.putExtra("txtContent", getString(R.string.minMacaronCount, friend.getName(), String.valueOf(macaronCount)));
					intent.putExtra("defaultCount", macaronCount);
					intent.putExtra("popupStyles", true);
					intent.putExtra("btnNegative", getString(R.string.btnCancel));
					intent.putExtra("btnPositive", getString(R.string.btnConfirm));
					intent.putExtra("data", friend);
					startActivityForResult(intent, REQ_ASK_WRITE_SETTING);
				}else{
					moveWrite(0L);
				}
			}
			
			// Result 29558 opens the system share chooser with a subject and text built from the
			// friend's name and sign-in id; no result is expected back.
			if(resultCode == 29558){
				// Share
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareDescriptionTxt, friend.getName()));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareUrlTxt, friend.getSigninId()));
				final Intent chooser = Intent.createChooser(intent, getString(R.string.sharedPopupTitle));
				startActivity(chooser);
			}
		}

		// The count dialog returns the chosen amount in "data" (0 if absent) and "isStore". If
		// isStore is set, the charge screen opens instead of the writer.
		if(requestCode == REQ_ASK_WRITE_SETTING && resultCode == 29814 && data != null){
			Long count = data.getLongExtra("data", 0L);
			boolean isBuy = data.getBooleanExtra("isStore", false);
			if(isBuy){
				Intent intent = new Intent(this, MacaronChargeActivity.class);
        		startActivityForResult(intent, REQ_MOVE_STORE);
			}else{
				moveWrite(count);
			}
		}

		if(requestCode == REQ_MOVE_STORE){
			// The owner is reloaded on any return from the store, whatever the result code, so the
			// next request uses the current member.
			owner = AKApplication.getCurrentMember();
		}

		if(requestCode == REQ_MOVE_ASK_WRITE && resultCode == AskWriteActivity.REQ_WRITE_COMPLETE){
			
			// isOpen defaults to false when no data comes back, which selects the plain completion
			// toast.
			boolean isOpen = false;
			if(data != null){
				isOpen = data.getBooleanExtra("isOpen", false);
			}
			
			if(isOpen){
				AKToast.show(getString(R.string.askOneCompleteOpenToastMsg, friend.getName()));
			}else{
				AKToast.show(getString(R.string.askOneCompleteToastMsg, friend.getName()));
			}
			
		}

		// The unfollow confirmation was accepted. The same local-copy pattern applies, and only a
		// true result clears the flag, refreshes the row and sets result 11.
		if(requestCode == REQ_FOLLOW_CANCEL && resultCode == 29814){
			tracker.send(new HitBuilders.EventBuilder()
				.setCategory("검색").setAction("팔로우 취소").build());
			final MemberDTO friend = this.friend;
			Call<RetroResponse<Boolean>> call = FriendManager.api(this).removeFriend(friend.getId(), owner.getId());
			call.enqueue(new RetryableCallback<RetroResponse<Boolean>>(call, this) {
		        @Override
		        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
	        		Boolean isUnFollow = response.body().getResult();
		        	if(isUnFollow){
						friend.setMyFriends(false);
						if(adapter != null){ adapter.replaceItem(friend); }
						notifyFriendChanged(11);
		        	}
		        }
			});
		}
	}

	/**
	 * Builds a PostDTO whose registrant and answer registrant carry only ids: the owner asks and
	 * friend answers. useMacaron is attached only for a positive count, so 0 from the free path is
	 * left out and 3 is sent.
	 */
	public void moveWrite(Long count){
		PostDTO post = new PostDTO();
		MemberDTO registrant = new MemberDTO(owner.getId());
		MemberDTO answerRegistrant = new MemberDTO(friend.getId());
		
		post.setRegistrant(registrant);
		post.setAnswerRegistrant(answerRegistrant);
		
		Intent question = new Intent(this, AskWriteActivity.class);
		question.putExtra("post", post);
		question.putExtra("member", friend);
		if(count >0){
			question.putExtra("useMacaron", count);
		}
		startActivityForResult(question, REQ_MOVE_ASK_WRITE);
	}

	/**
	 * Guard used by action 12 to allow one member fetch at a time.
	 */
	private boolean isMemberClick = false;
	
	private void notifyFriendChanged(int result){
		// The caller sees only the result code, because the intent is empty; repeated calls just
		// set the same code again.
		Intent intent = new Intent();
		setResult(result, intent);
	}
	
	@Override
	public void onBackPressed() {
		// The back key behaves like backBtn and just finishes.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shimmer animations when the screen is destroyed.
		searchingEnd();
	}
	
}
