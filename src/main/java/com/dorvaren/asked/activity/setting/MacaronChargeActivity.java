/*
 * Shows the member's star point balance and lets them trade it for macarons at 100 points each,
 * earn points from an offerwall or a rewarded video ad, or open a purchase page in a browser.
 * setWidget takes the current member from AKApplication, binds the views, starts two server reads
 * (the point balance and a fresh member record), and then wires up the click handlers. The balance
 * lives in myPoint, and settingPoint redraws it along with the exchange count and button state.
 * rewardPoint is shared between the offerwall callbacks and the video ad callback. UnityAds is
 * initialised in onCreate with this activity as its listener, so a finished ad reaches
 * onUnityAdsFinish, which asks the server for the reward.
 */
package com.dorvaren.asked.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.IgawAdpopcornExtension;
import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.network.AKException;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.MemberManager;
import com.dorvaren.asked.view.custom.AKNavigationView;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implementing IUnityAdsListener lets the activity pass itself to UnityAds.initialize and receive
 * the ad lifecycle callbacks below.
 */
public class MacaronChargeActivity extends AKBaseActivity implements IUnityAdsListener {

    private AKNavigationView navigation;
    private View totalArea, pointInfoBtn;
    private TextView myStarPoint, accumulateCount;
    private MaterialRippleLayout changeBtn, adPopcornBtn, unityBtn, macaronBuyBtn;

    private MemberDTO owner;
    /**
     * myPoint is the star point balance as shown on screen. rewardPoint holds the quantity of the
     * latest offerwall or video reward, so it is shared state between those callbacks.
     */
    private long myPoint = 0, rewardPoint;
    /**
     * Set while an exchange request is in flight so that repeated taps do not send a second
     * exchange. onLoadComplete clears it again.
     */
    private boolean isExchangeClicked = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.setScreenName("마카롱 충전소");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Passing this activity as listener routes ad events to the IUnityAdsListener methods.
        // unityBtn checks UnityAds.isReady before showing anything.
        UnityAds.initialize(this, getString(R.string.unity_app_id), this);
    }

    @Override
    protected void setData(Intent intent) {

    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.macaron_charge_activity);

        // owner is used right away for its id, so a current member must already be set in
        // AKApplication.
        owner = AKApplication.getCurrentMember();

        // Gives the IGAWorks SDK the member id as its user id before the offerwall can be opened
        // from adPopcornBtn.
        IgawCommon.setUserId(this, String.valueOf(owner.getId()));

        navigation = setView(navigation, R.id.navigation);
        totalArea = setView(totalArea, R.id.totalArea);
        pointInfoBtn = setView(pointInfoBtn, R.id.pointInfoBtn);
        myStarPoint = setView(myStarPoint, R.id.myStarPoint);
        accumulateCount = setView(accumulateCount, R.id.accumulateCount);
        changeBtn = setView(changeBtn, R.id.changeBtn);
        adPopcornBtn = setView(adPopcornBtn, R.id.adPopcornBtn);
        unityBtn = setView(unityBtn, R.id.unityBtn);
        macaronBuyBtn = setView(macaronBuyBtn, R.id.macaronBuyBtn);

        // These placeholders stay until readStarPoint answers. Exchange stays disabled until
        // settingPoint sees a balance of at least 100.
        myStarPoint.setText("0");
        accumulateCount.setText("0");
        accumulateCount.setEnabled(false);
        changeBtn.setEnabled(false);

        navigation.setTitleTxtColor("#000000");

        // Both calls are asynchronous and independent, so their responses may arrive in either
        // order.
        readStarPoint();
        getMember();

        setEvent();
    }

    private void readStarPoint() {
        Call<RetroResponse<Long>> request = MemberManager.api(this).readStarPoint(owner.getId());
        request.enqueue(new RetryableCallback<RetroResponse<Long>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<Long>> call, Response<RetroResponse<Long>> response) {
                // The server value replaces the local balance outright, and settingPoint then
                // redraws the point views.
                myPoint = response.body().getResult();
                settingPoint();
            }
        });
    }

    private void getMember() {
        // The owner id is passed for both arguments.
        Call<RetroResponse<MemberDTO>> request = MemberManager.api(this).getMember(owner.getId(), owner.getId());
        request.enqueue(new RetryableCallback<RetroResponse<MemberDTO>>(request, this) {
            @Override
            public void onFinalResponse(Call<RetroResponse<MemberDTO>> call, Response<RetroResponse<MemberDTO>> response) {
                MemberDTO memberDTO = response.body().getResult();
                if (memberDTO != null) {
                    // The refreshed record is kept locally and in AKApplication, so later
                    // exchanges add to an up-to-date macaron point.
                    owner = memberDTO;
                    AKApplication.setCurrentMember(owner);
                }
            }
        });
    }

    private void setEvent() {
        pointInfoBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(MacaronChargeActivity.this, AKDialogActivity.class);
                intent.putExtra("txtTitle", getString(R.string.pointInfoTitle));
                intent.putExtra("txtContent", getString(R.string.pointInfoContent));
                intent.putExtra("btnPositive", getString(R.string.btnConfirm));
                startActivity(intent);
            }
        });

        changeBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("마카롱 충전소")
                        .setAction("마카롱 교환")
                        .build()
                );
                // A second tap while the first request is pending is ignored, although the
                // analytics event above is still sent.
                if (!isExchangeClicked) {
                    isExchangeClicked = true;
                    Call<RetroResponse<Long>> request = MemberManager.api(MacaronChargeActivity.this).exchangeStarPoint(owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Long>>(request, MacaronChargeActivity.this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Long>> call, Response<RetroResponse<Long>> response) {
                            // The result is the number of macarons granted, and each one costs 100
                            // star points. For example, myPoint 350 with a result of 3 leaves
                            // myPoint 50 and adds 3 to the member's point, and settingPoint then
                            // disables exchange.
                            Long changePoint = response.body().getResult();
                            if (changePoint != null) {
                                myPoint -= (changePoint*100);
                                owner.setPoint(owner.getPoint() + changePoint);
                                AKApplication.setCurrentMember(owner);
                                settingPoint();
                            }
                        }

                        @Override
                        public void onFinalFailure(Call<RetroResponse<Long>> call, Throwable t) {
                            super.onFinalFailure(call, t);
                        }

                        @Override
                        public void onAKFailure(AKException e) {
                            super.onAKFailure(e);
                        }

                        @Override
                        public void onLoadComplete() {
                            super.onLoadComplete();
                            // Re-enables exchanging once the request has finished loading.
                            isExchangeClicked = false;
                        }
                    });
                }
            }
        });

        adPopcornBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("마카롱 충전소")
                        .setAction("이벤트 참여 무료 받기")
                        .build()
                );
                IgawAdpopcorn.openOfferWall(MacaronChargeActivity.this);
            }
        });

        unityBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("마카롱 충전소")
                        .setAction("동영상 보고 무료 받기")
                        .build()
                );
                // If no video is ready, the tap does nothing.
                if(UnityAds.isReady()) {
                    UnityAds.show(MacaronChargeActivity.this, "rewardedVideo");
                }
            }
        });

        // The SDK reports pending offerwall rewards through onGetRewardInfo. Calling
        // didGiveRewardItem on an item leads to onDidGiveRewardItemResult, where the server is
        // asked to confirm the reward before the balance changes.
        IgawAdpopcornExtension.setClientRewardCallbackListener(this, new IAPClientRewardCallbackListener() {
            @Override
            public void onGetRewardInfo(boolean isSuccess, String resultMsg, APClientRewardItem[] apClientRewardItems) {
                for (APClientRewardItem item : apClientRewardItems) {
                    item.getCampaignKey(); //------------ 보상을 지급해야할 캠페인 Key
                    item.getCampaignTitle(); //-------- 보상을 지급해야할 캠페인 Title
                    item.getRTID(); //---------------------------- Reward Id
                    // Each item overwrites rewardPoint, which onDidGiveRewardItemResult later
                    // sends to the server and adds to the balance.
                    rewardPoint = item.getRewardQuantity(); //--------------- 보상을 지급해야할 수량
                    item.didGiveRewardItem(); //보상 수령
                }
            }

            @Override
            public void onDidGiveRewardItemResult(boolean isSuccess, String resultMsg, int resultCode, String completedRewardKey) {
                if (isSuccess) {
                    // The server checks the reward amount and completed key for this member. The
                    // local balance only grows if it answers true.
                    Call<RetroResponse<Boolean>> request = MemberManager.api(MacaronChargeActivity.this).checkAdvertiseReward(rewardPoint, completedRewardKey, owner.getId());
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, MacaronChargeActivity.this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {
                            Boolean isSuccess = response.body().getResult();
                            if (isSuccess != null && isSuccess) {
                                // The balance is updated locally instead of being reloaded, and
                                // settingPoint redraws it.
                                myPoint += rewardPoint;
                                AKToast.show(getString(R.string.freeMacaronRewardMsg, String.valueOf(rewardPoint)));
                                settingPoint();
                            } else {
                                AKToast.show(getString(R.string.freeMacaronWarningMsg));
                            }
                        }

                        @Override
                        public void onFinalFailure(Call<RetroResponse<Boolean>> call, Throwable t) {
                            super.onFinalFailure(call, t);
                        }

                        @Override
                        public void onAKFailure(AKException e) {
                            super.onAKFailure(e);
                        }

                        @Override
                        public void onLoadComplete() {
                            super.onLoadComplete();
                        }
                    });
                } else {
                    // When the SDK could not complete the reward, its own message is shown.
                    AKToast.show(resultMsg);
                }
            }
        });

        macaronBuyBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("마카롱 충전소")
                        .setAction("마카롱 구매하기")
                        .build()
                );
                // Builds an https URL whose query carries the member's signin values. ACTION_VIEW
                // hands it to whatever app handles web links.
                Uri url = new Uri.Builder()
                        .scheme("https")
                        .authority("shop.example")
                        .path("/pay/makarong/buyList.php")
                        .appendQueryParameter("link", "store")
                        .appendQueryParameter("signinId", String.valueOf(owner.getSigninId()))
                        .appendQueryParameter("token", String.valueOf(owner.getSigninPw()))
                        .build();
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(urlIntent);
            }
        });
    }

    /**
     * Redraws on the UI thread so network callbacks can call it. Integer division gives the
     * exchangeable count: 250 points shows 2 and enables exchange, while 99 shows 0 and disables
     * it.
     */
    private void settingPoint() {
        UIHandler.postUiThread(new Runnable() {
            @Override
            public void run() {
                myStarPoint.setText("" + String.valueOf(myPoint));
                if (myPoint >= 100) {
                    long changePoint = myPoint/100;
                    accumulateCount.setText(String.valueOf(changePoint));
                    accumulateCount.setEnabled(true);
                    changeBtn.setEnabled(true);
                } else {
                    accumulateCount.setText("0");
                    accumulateCount.setEnabled(false);
                    changeBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onUnityAdsReady(String s) {

    }

    @Override
    public void onUnityAdsStart(String s) {

    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        // Both skipped and fully watched ads earn the reward; any other finish state earns
        // nothing.
        if (finishState == UnityAds.FinishState.SKIPPED || finishState == UnityAds.FinishState.COMPLETED) {
            Call<RetroResponse<Long>> request = MemberManager.api(this).addVideoReward(owner.getId());
            request.enqueue(new RetryableCallback<RetroResponse<Long>>(request, this) {
                @Override
                public void onFinalResponse(Call<RetroResponse<Long>> call, Response<RetroResponse<Long>> response) {
                    Long point = response.body().getResult();
                    if (point != null) {
                        rewardPoint = point;
                        // The local increment is overwritten when readStarPoint returns the server
                        // balance, and that response also calls settingPoint.
                        myPoint += rewardPoint;
                        AKToast.show(getString(R.string.freeMacaronRewardMsg, String.valueOf(rewardPoint)));
                        readStarPoint();
                    }
                }

                @Override
                public void onFinalFailure(Call<RetroResponse<Long>> call, Throwable t) {
                    super.onFinalFailure(call, t);
                }

                @Override
                public void onAKFailure(AKException e) {
                    super.onAKFailure(e);
                }

                @Override
                public void onLoadComplete() {
                    super.onLoadComplete();
                }
            });
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

    }
}
