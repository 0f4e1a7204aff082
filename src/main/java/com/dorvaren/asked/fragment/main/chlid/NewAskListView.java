/*
 * Shows the current member's new asks in a swipe-to-refresh recycler, with an empty view that
 * offers to share the member's profile when the list has nothing to show. The adapter loads the
 * rows, reports back through onDataLoadComplete, and reports row taps through onClick with an int
 * action code. Taps either call the server directly (reject a post, fetch a profile) or start
 * activities from the host fragment. Those results come back through onActivityResult, which
 * finishes the step, such as the report chain or an answer. The field post carries the last tapped
 * post between onClick, the async callbacks and onActivityResult, and each completed removal is
 * passed on to the outer itemClickListener.
 */
package com.dorvaren.asked.fragment.main.chlid;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.model.ImageDetailVO;
import com.dorvaren.asked.activity.ask.AnswerWriteActivity;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.activity.popup.ReportSelectPopupActivity;
import com.dorvaren.asked.activity.popup.ReportTypePopupActivity;
import com.dorvaren.asked.activity.profile.UserProfileActivity;
import com.dorvaren.asked.common.app.OnDataLoadListener;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MainSyncModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.dto.post.ReportPostDTO;
import com.dorvaren.asked.fragment.main.MyFeedFragment;
import com.dorvaren.asked.fragment.main.chlid.adapter.NewAskAdapter;
import com.dorvaren.asked.fragment.main.chlid.view.NewAskView;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.network.manager.PostManager;
import com.dorvaren.asked.view.AKLayoutView;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class NewAskListView extends AKLayoutView implements ItemClickListener, OnDataLoadListener {
    private Context context;
    private MyFeedFragment fragment;
    private MemberDTO owner;

    private RecyclerView recycler;
    private LinearLayoutManager linearLayoutManager;
    private NewAskAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Last PostDTO handed to onClick. A later tap with a null or non-PostDTO object leaves it
     * unchanged, and the network callbacks and onActivityResult act on whatever it holds when they
     * run.
     */
    private PostDTO post;
    /**
     * Layout manager state saved in onDestroy and restored in setWidget when the adapter already
     * exists, so the scroll position survives the widgets being rebuilt.
     */
    private Parcelable recyclerViewState;
    private View emptyView;
    private TextView emptyTitle;
    private MaterialRippleLayout emptyBtn;
    private TextView emptyBtnTxt;

    private ItemClickListener itemClickListener;

    private Tracker tracker;

    /**
     * Set by loadData. Together with isFirstLoad it makes the first refresh happen exactly once,
     * whether loadData or setWidget runs first.
     */
    private boolean dataLoaded = false;

    private boolean isFirstLoad = true;

    /**
     * Request codes given to fragment.startActivityForResult. onActivityResult tells the flows
     * apart only by these values, so they must stay distinct from one another.
     */
    private static final int REQ_MACARON_ASK_REPORT_POPUP = 13718;
    private static final int REQ_REPORT_SELECT_POPUP = 6457;

    private static final int REQ_REPORT_TYPE_POPUP = 18311;

    private static final int REQ_MOVE_WRITE_ANSEWER = 12880;

    private static final int REQ_MOVE_PROFILE = 26503;

    /**
     * The attribute-set constructors only inflate the layout. They leave context, fragment, owner,
     * itemClickListener and tracker unset, although setWidget, setEvent and loadData all read
     * them.
     */
    public NewAskListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.child_my_list_view, this);
    }

    public NewAskListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.child_my_list_view, this);
    }

    /**
     * Keeps the host fragment so that every activity is started, and every result received,
     * through it. Keeps the tracker for screen and event hits.
     */
    public NewAskListView(final Context context, final MyFeedFragment fragment, final MemberDTO owner, ItemClickListener itemClickListener, Tracker tracker) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.child_my_list_view, this);
        this.context = context;
        this.fragment = fragment;
        this.owner = owner;
        this.itemClickListener = itemClickListener;
        this.tracker = tracker;
    }

    @Override
    protected void setData(Intent data) {
    }

    @Override
    protected void setWidget() {
        // setView receives the current field and the view id, and its result is stored back into
        // the field.
        recycler = setView(recycler, R.id.recycler);
        swipeRefresh = setView(swipeRefresh, R.id.swipeRefresh);
        emptyView = setView(emptyView, R.id.emptyView);
        emptyTitle = setView(emptyTitle, R.id.emptyTitle);
        emptyBtn = setView(emptyBtn, R.id.emptyBtn);
        emptyBtnTxt = setView(emptyBtnTxt, R.id.emptyBtnTxt);

        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);
        // Color.parseColor needs the '#' prefix, so getMyFeedColor is expected to return the hex
        // digits alone. The same colour tints the empty button in initEmptyView.
        swipeRefresh.setColorSchemeColors(Color.parseColor("#" + AKApplication.getMyFeedColor(context)));
        
        // The adapter is created once and receives this view twice, since this view implements
        // both listener interfaces it needs.
        if (adapter == null) {
            adapter = new NewAskAdapter(context, owner, this, this); 
			// If loadData ran before the adapter existed, it only set dataLoaded. The first
			// refresh is therefore started here, and clearing isFirstLoad keeps it from repeating.
			if(isFirstLoad &&  dataLoaded){
				adapter.refresh();
				isFirstLoad = false;
			}
        	recycler.setAdapter(adapter);
        } else {
        	// On a rebuild the existing adapter is reattached without a reload, and the saved
        	// scroll state is applied to the new layout manager.
        	recycler.setAdapter(adapter);
            if (recyclerViewState != null) {
                recycler.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            }
        }
        initEmptyView();
        setEvent();
    }
    
    private void initEmptyView() {
    	emptyTitle.setText(context.getString(R.string.newAskEmptyTitleTxt));
    	emptyBtnTxt.setText(context.getString(R.string.newAskEmptyBtnTxt));
    	ViewCompat.setBackgroundTintMode(emptyBtnTxt, PorterDuff.Mode.MULTIPLY);
    	ViewCompat.setBackgroundTintList(emptyBtnTxt, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getMyFeedColor(context))));
    }

    private void setEvent() {

        // Pull-to-refresh reloads through the adapter, and onDataLoadComplete later stops the
        // spinner. With no adapter nothing would call back, so the spinner is stopped here
        // directly.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if(adapter != null){
                    adapter.refresh();
					fragment.settingUI(false);
                }else{
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        
        // The empty-state button shares plain text built from the owner's name and sign-in id
        // through a system chooser started from the fragment.
        emptyBtn.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onClicked(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.shareDescriptionTxt, owner.getName()));
				intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.shareUrlTxt, owner.getSigninId()));
				Intent chooser = Intent.createChooser(intent, context.getString(R.string.sharedPopupTitle));
			    fragment.startActivity(chooser);
			}
		});
    }

    @Override
    public void loadData() {
        // The screen name is set before the hit so the screen view is attributed to this screen.
        tracker.setScreenName("\ub9c8\uc774\ud53c\ub4dc > \uc0c8\uc9c8\ubb38");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        IgawAdbrix.firstTimeExperience("\ub9c8\uc774\ud53c\ub4dc > \uc0c8\uc9c8\ubb38");
        // The owner is reread from the application on each call, so later requests use the current
        // member.
        owner = AKApplication.getCurrentMember();
        // If the adapter exists and nothing has loaded yet, this shows the spinner and starts the
        // first refresh. Otherwise it only sets the flag, and setWidget does the first refresh
        // when it creates the adapter. Once dataLoaded is true, further calls only send the screen
        // hits.
        if (adapter != null && !dataLoaded) {
			swipeRefresh.setRefreshing(true);
			adapter.refresh();

			dataLoaded = true;
		} else {
			if (!dataLoaded) {
				dataLoaded = true;
			}
		}
    }
    
    @Override
	public void onDataLoadStart() {
	}
	
	@Override
	public void onDataLoadComplete() {
		// Stops the spinner started by pull-to-refresh or by loadData.
		if(swipeRefresh != null && swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
		// A count of 1 or less is treated as empty. A count of 1 gives 0 and shows emptyView,
		// while a count of 2 gives 1 and shows the list. Each removeItem below uses the same test
		// before it reveals the empty view.
		if(adapter!= null && (adapter.getItemCount()-1) > 0) {
			swipeRefresh.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			swipeRefresh.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

    @Override
    public void onClick(final CoreModel object, int action) {
        if (object != null) {
            if (object instanceof PostDTO) {
                post = (PostDTO) object;
            }
        }
        switch (action) {
            // Reporting. A post whose type is neither 200 nor 400 and whose point is 0 or less
            // goes straight to the reason picker. Any other post first gets a confirm dialog, and
            // onActivityResult opens the picker only if that dialog returns 29814.
            case 1:
				if(post != null) {
					if(post.getType().intValue() != 200 && post.getType().intValue() != 400 && post.getPoint() <= 0L) {
						Intent intent = new Intent(context, ReportSelectPopupActivity.class);
		            	fragment.startActivityForResult(intent, REQ_REPORT_SELECT_POPUP);
					} else {
						Intent intent = new Intent(context, AKDialogActivity.class);
						intent.putExtra("txtContent", context.getString(R.string.reportAskPopupContent));
			            intent.putExtra("btnNegative", context.getString(R.string.btnCancel));
						intent.putExtra("btnPositive", context.getString(R.string.btnConfirm));
						fragment.startActivityForResult(intent, REQ_MACARON_ASK_REPORT_POPUP);
					}
				}
                break;
            case 3:
            	// Rejects the post on the server. Only a true result removes it from the list,
            	// shows the empty view when needed and passes the post on with action 3.
            	tracker.send(new HitBuilders.EventBuilder().setCategory("\ub9c8\uc774\ud53c\ub4dc > \uc0c8\uc9c8\ubb38(\ubb34\ub8cc)").setAction("\uac70\uc808\ud558\uae30").build());
            	Call<RetroResponse<Boolean>> request = PostManager.api(context).negativePost(post.getId(), owner.getId());
            	request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, context){
					@Override
                    public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                    	RetroResponse<Boolean> retroResponse = response.body();
                    	Boolean result = retroResponse.getResult();
                    	if(result != null && result) {
                    		if(adapter!= null) {
                    			adapter.removeItem(post);
                    			if((adapter.getItemCount()-1) <= 0 && !emptyView.isShown()) {
                    				emptyView.setVisibility(View.VISIBLE);
                    			}
                          	}
                    		itemClickListener.onClick(post, 3);
                    	}
                    }
				});
                break;
            case 4:
                // Actions 4 and 13 both open the answer screen for the current post. They differ
                // only in the event action sent to the tracker.
                moveAnswerWrite(false);
                break;
            case 13:
            	moveAnswerWrite(true);
                break;
            case 18:
				// Opens the post's ask images in the detail viewer, starting at index 0.
				if (post != null) {
					ImageDetailVO vo = new ImageDetailVO(0, post.getAskImageDTOList());
					Intent intent = new Intent(context, ImageDetailActivity.class);
					intent.putExtra("vo", vo);
					fragment.startActivity(intent);
				}
				break;
            case 36:
            	// A profile is not opened for post types 100 and 200, or when the registrant is
            	// the owner. Otherwise the member is fetched again from the server before
            	// UserProfileActivity opens, and a failure shows the exception message as a toast.
            	if(post != null && post.getType().intValue() != 100 && post.getType().intValue() != 200) {
	            	MemberDTO member = post.getRegistrant();
	            	if(member != null && member.getId().longValue() != owner.getId().longValue()) {
	            		tracker.send(new HitBuilders.EventBuilder().setCategory("\ub9c8\uc774\ud53c\ub4dc > \uc0c8\uc9c8\ubb38").setAction("\uc0c1\ub300\ubc29\ud504\ub85c\ud544 \uc774\ub3d9").build());
		            	Call<RetroResponse<MemberDTO>> memberRequest = MemberManager.api(context).getMember(member.getId(), owner.getId());
		            	memberRequest.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(memberRequest, context, true){
        					@Override
                            public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                            	RetroResponse<MemberDTO> retroResponse = response.body();
                            	MemberDTO result = retroResponse.getResult();
                            	Intent intent = new Intent(context, UserProfileActivity.class);
        						intent.putExtra("member", result);
        						fragment.startActivityForResult(intent, REQ_MOVE_PROFILE);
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
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View view) {
    }

    /**
     * Sends the tracker event for detail or answer, then opens AnswerWriteActivity with the
     * current post. Its result returns under REQ_MOVE_WRITE_ANSEWER.
     */
    private void moveAnswerWrite(boolean isDetail){
    	if(isDetail){
    		tracker.send(new HitBuilders.EventBuilder().setCategory("\ub9c8\uc774\ud53c\ub4dc > \uc0c8\uc9c8\ubb38").setAction("\ud53c\ub4dc\uc0c1\uc138").build());
		}else{
    		tracker.send(new HitBuilders.EventBuilder().setCategory("\ub9c8\uc774\ud53c\ub4dc > \uc0c8\uc9c8\ubb38").setAction("\ub2f5\ubcc0\ud558\uae30").build());
    	}
        Intent intent = new Intent(context, AnswerWriteActivity.class);
        intent.putExtra("post", post);
        fragment.startActivityForResult(intent, REQ_MOVE_WRITE_ANSEWER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
    	super.onActivityResult(requestCode, resultCode, intentData);
    	
    	// The report flow runs through three popups in order: the confirm dialog, the reason
    	// picker and the type popup. Each step continues only on result code 29814, and a
    	// reportType is passed on only when it is positive.
    	if (requestCode == REQ_MACARON_ASK_REPORT_POPUP){
    		if(resultCode == 29814){
				Intent intent = new Intent(context, ReportSelectPopupActivity.class);
            	fragment.startActivityForResult(intent, REQ_REPORT_SELECT_POPUP);
			}
        }
        if (requestCode == REQ_REPORT_SELECT_POPUP) {
        	if (resultCode == 29814) {
        		int reportType = intentData.getIntExtra("reportType", -1);
        		if(reportType > 0) {
        			Intent intent = new Intent(context, ReportTypePopupActivity.class);
       				intent.putExtra("reportType", reportType);
                	fragment.startActivityForResult(intent, REQ_REPORT_TYPE_POPUP);
        		}
            }
        }
        if (requestCode == REQ_REPORT_TYPE_POPUP) {
        	if (resultCode == 29814) {
        		int reportType = intentData.getIntExtra("reportType", -1);
        		// A reportStateType of 1 only reports the post. Any other value, including the
        		// default of -1, calls reportPostRegisterAndBlock instead.
        		int state = intentData.getIntExtra("reportStateType", -1);
        		if(reportType > 0) {
        			if(state == 1) {
        				tracker.send(new HitBuilders.EventBuilder().setCategory("\ub9c8\uc774\ud53c\ub4dc > \uc0c8\uc9c8\ubb38").setAction("\uc2e0\uace0\ud558\uae30 > \uac8c\uc2dc\ubb3c \uc2e0\uace0").build());
                    	Call<RetroResponse<ReportPostDTO>> request = PostManager.api(context).reportPostRegister(post.getId(), owner.getId(), reportType);
                    	request.enqueue(new RetryableCallback<RetroResponse<ReportPostDTO>>(request, context){
							@Override
		                    public void onFinalResponse(Call<RetroResponse<ReportPostDTO>> call, Response<RetroResponse<ReportPostDTO>> response) {
		                    	RetroResponse<ReportPostDTO> retroResponse = response.body();
		                    	ReportPostDTO result = retroResponse.getResult();
		                    	// Both report branches finish the same way on a non-null result.
		                    	// They remove the post, show the empty view if one row or fewer
		                    	// remains, pass the post on with action 7 and open a completion
		                    	// dialog.
		                    	if(result != null) {
		                    		if(adapter!= null) {
		                    			adapter.removeItem(post);
		                    			if((adapter.getItemCount()-1) <= 0 && !emptyView.isShown()) {
		                    				emptyView.setVisibility(View.VISIBLE);
		                    			}
		                    		}
                                    itemClickListener.onClick(post, 7);
		                    		Intent intent = new Intent(context, AKDialogActivity.class);
		                    		intent.putExtra("txtTitle", context.getString(R.string.reportTxt));
		                    		intent.putExtra("txtContent", context.getString(R.string.reportCompleteContent));
		                    		intent.putExtra("btnPositive", context.getString(R.string.btnConfirm));
		                    		fragment.startActivity(intent);
		                    	}
		                    }
						});
        			} else {
        				tracker.send(new HitBuilders.EventBuilder().setCategory("\ub9c8\uc774\ud53c\ub4dc > \uc0c8\uc9c8\ubb38").setAction("\uc2e0\uace0\ud558\uae30 > \uac8c\uc2dc\ubb3c \uc2e0\uace0 \ubc0f \uc791\uc131\uc790 \ucc28\ub2e8").build());
        				Call<RetroResponse<ReportPostDTO>> request = PostManager.api(context).reportPostRegisterAndBlock(post.getId(), owner.getId(), reportType);
                    	request.enqueue(new RetryableCallback<RetroResponse<ReportPostDTO>>(request, context){
							@Override
		                    public void onFinalResponse(Call<RetroResponse<ReportPostDTO>> call, Response<RetroResponse<ReportPostDTO>> response) {
		                    	RetroResponse<ReportPostDTO> retroResponse = response.body();
		                    	ReportPostDTO result = retroResponse.getResult();
		                    	if(result != null) {
		                    		if(adapter!= null) {
		                    			adapter.removeItem(post);
		                    			if((adapter.getItemCount()-1) <= 0 && !emptyView.isShown()) {
		                    				emptyView.setVisibility(View.VISIBLE);
		                    			}
		                    		}
		                    		itemClickListener.onClick(post, 7);
		                    		Intent intent = new Intent(context, AKDialogActivity.class);
		                    		intent.putExtra("txtTitle", context.getString(R.string.reportTxt));
		                    		intent.putExtra("txtContent", context.getString(R.string.reportCompleteContent));
		                    		intent.putExtra("btnPositive", context.getString(R.string.btnConfirm));
		                    		fragment.startActivity(intent);
		                    	}
		                    }
						});
        			}
        		}
            }
        }
		if (requestCode == REQ_MOVE_WRITE_ANSEWER) {
			if (resultCode == AnswerWriteActivity.RESULT_ANSWER_POST_WRITE_OK) {
				// The post returned by the answer screen replaces the field before it is removed,
				// and is passed on with action 4.
				post = (PostDTO) intentData.getSerializableExtra("data");
				if(adapter != null) {
					adapter.removeItem(post);
    				if((adapter.getItemCount()-1) <= 0 && !emptyView.isShown()) {
    					emptyView.setVisibility(View.VISIBLE);
    				}
    				itemClickListener.onClick(post, 4);
    			}
			} else if (resultCode == AnswerWriteActivity.RESULT_REMOVE_ASK) {
				// When the answer screen reports the ask as removed, the returned post is dropped
				// from the list and passed on with action 7, the same action a completed report
				// uses.
				post = (PostDTO) intentData.getSerializableExtra("data");
				adapter.removeItem(post);
				if((adapter.getItemCount()-1) <= 0 && !emptyView.isShown()) {
    				emptyView.setVisibility(View.VISIBLE);
    			}
    			itemClickListener.onClick(post, 7);
			}
		}
		
		// Result code 11 with a sync extra from the profile screen. A follow change reloads the
		// list and passes on actions 45 and 50 with no object, while a non-empty post list without
		// a follow change passes on only 45.
		if (requestCode == REQ_MOVE_PROFILE && resultCode == 11 && intentData != null) {
			MainSyncModel mainSyncModel = (MainSyncModel) intentData.getSerializableExtra("sync");
        	if(mainSyncModel != null) {
        		if(mainSyncModel.isFollow() != null) {
        			if(adapter != null) adapter.refresh();
        		    itemClickListener.onClick(null, 45);
                	itemClickListener.onClick(null, 50);
        		} else if(CollectionUtil.notEmpty(mainSyncModel.getPosts())) {
            		itemClickListener.onClick(null, 45);
            	}
        	}
        }
    }

    @Override
    public void onDestroy() {
        // Saves the scroll position so setWidget can restore it, then calls initTimer on each row
        // currently attached as a NewAskView.
        if (recycler != null && recycler.getLayoutManager() != null) {
            recyclerViewState = recycler.getLayoutManager().onSaveInstanceState();
        }
        if (recycler != null) {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                View child = recycler.getChildAt(i);
                // The view holder is cast to BaseRecyclerRowView before the instanceof test, so
                // every holder this recycler creates must be of that type.
                BaseRecyclerRowView rowView = (BaseRecyclerRowView) recycler.getChildViewHolder(child);

                if (rowView != null && rowView instanceof NewAskView) {
                    ((NewAskView) rowView).initTimer();
                }
            }
        }
    }

    @Override
    public void scrollTop() {
        if (recycler != null) {
        	// Scrolls back to the first row with animation, and does nothing before setWidget has
        	// found the recycler.
        	recycler.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads through the adapter. Unlike the pull-to-refresh listener, it neither shows the
        // spinner nor calls fragment.settingUI.
        if (adapter != null) {
            adapter.refresh();
        }
    }
    
    private boolean isExpiresDate(){
    	boolean result = true;
    	if(post.getRemainderTime() != null) {
    		Calendar now = Calendar.getInstance(Locale.KOREA);
    		Long currentCount = post.getRemainderTime() - now.getTimeInMillis();
    		if(currentCount > 0L) {
    			result = false;
    		}
    	}
    	
    	return result;
    }
}
