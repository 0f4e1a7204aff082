/*
 * Shows a prebuilt AdView carried by a NewsPostDTO or QnaAdvertiseDTO inside a recycler row.
 * dataBind takes the item's AdView, detaches it from any earlier parent, puts it in adArea and
 * shows totalArea. A null item or a missing AdView hides totalArea. dataBind relies on adArea and
 * totalArea having been found by setWidget. The last bound AdView is kept so the owner's onResume,
 * onPause and onDestroy calls can be forwarded to it.
 */
package com.dorvaren.asked.fragment.main.chlid.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.dorvaren.asked.R;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.post.NewsPostDTO;
import com.dorvaren.asked.dto.qna.QnaAdvertiseDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

public class AdvertiseIntegrationView extends BaseRecyclerRowView<CoreModel> {

    private RelativeLayout adArea;
    /**
     * Holds the most recently bound AdView. It is not reset when a later item has no ad, so
     * lifecycle calls still reach that earlier view.
     */
    private AdView adView;
    private View totalArea;
    private QnaAdvertiseDTO advertiseDTO;
    private NewsPostDTO newsPost;

    public AdvertiseIntegrationView(View itemView) {
        super(itemView);
    }

    @Override
    public void setWidget() {
        adArea = setView(adArea, R.id.adArea);
        totalArea = setView(totalArea, R.id.totalArea);
    }

    @Override
    public void dataBind(CoreModel item) {

        if (item != null) {
            // NewsPostDTO is tested first. A CoreModel of any other type matches neither branch
            // and leaves totalArea's visibility as it was.
            if (item instanceof NewsPostDTO) {
                this.newsPost = (NewsPostDTO) item;
                if (newsPost != null) {
                    if (newsPost.getAdView() != null) {

                        totalArea.setVisibility(View.VISIBLE);

                        adView = newsPost.getAdView();
                        // Setting this listener replaces any listener set earlier on the same
                        // AdView. Both callbacks are empty, so load success and failure change
                        // nothing in the row.
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                            }
                        });
                        // Clears whatever ad a previous bind left in this recycled row. A View may
                        // have only one parent, and addView throws IllegalStateException
                        // otherwise, so the AdView is also detached from any other row still
                        // holding it.
                        adArea.removeAllViews();
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        adArea.addView(adView);
                    } else {
                        totalArea.setVisibility(View.GONE);
                    }
                } else {
                    totalArea.setVisibility(View.GONE);
                }
            } else if (item instanceof QnaAdvertiseDTO) {
                this.advertiseDTO = (QnaAdvertiseDTO) item;
                if (advertiseDTO != null) {
                    if (advertiseDTO.getAdView() != null) {

                        totalArea.setVisibility(View.VISIBLE);

                        adView = advertiseDTO.getAdView();
                        adArea.removeAllViews();
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        adArea.addView(adView);
                    } else {
                        totalArea.setVisibility(View.GONE);
                    }
                } else {
                    totalArea.setVisibility(View.GONE);
                }
            }
        } else {
            // A null item hides the whole ad block.
            totalArea.setVisibility(View.GONE);
        }
    }

    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }


    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Nulling the field after destroy turns later onResume and onPause calls into no-ops.
     */
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
