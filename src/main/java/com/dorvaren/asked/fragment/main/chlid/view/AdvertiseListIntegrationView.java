/*
 * Binds a QnaAdvertiseDTO or NewsPostDTO by moving its prebuilt AdView into adArea and showing
 * totalArea; totalArea is hidden when that AdView is missing. No AdListener is attached here. A
 * null item changes nothing at all. The field adView keeps the last bound ad so the owner can
 * forward resume, pause and destroy calls to it.
 */
package com.dorvaren.asked.fragment.main.chlid.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.dorvaren.asked.R;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.post.NewsPostDTO;
import com.dorvaren.asked.dto.qna.QnaAdvertiseDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

public class AdvertiseListIntegrationView extends BaseRecyclerRowView<CoreModel> {

    private RelativeLayout adArea;
    /**
     * Last AdView placed in this row. It stays set when a later item has no ad.
     */
    private AdView adView;
    private View totalArea;
    private QnaAdvertiseDTO qnaAdvertiseDTO;
    private NewsPostDTO newsPost;

    public AdvertiseListIntegrationView(View rowView) {
        super(rowView);
    }

    @Override
    public void setWidget() {
        adArea = setView(adArea, R.id.adArea);
        totalArea = setView(totalArea, R.id.totalArea);
    }

    @Override
    public void dataBind(CoreModel item) {
        // There is no else branch, so a null item leaves the row showing whatever the previous
        // bind left.
        if (item != null) {
            // QnaAdvertiseDTO is checked before NewsPostDTO. Other CoreModel types fall through
            // without touching the views.
            if (item instanceof QnaAdvertiseDTO) {
                this.qnaAdvertiseDTO = (QnaAdvertiseDTO) item;
                if (qnaAdvertiseDTO != null) {
                    if (qnaAdvertiseDTO.getAdView() != null) {

                        totalArea.setVisibility(View.VISIBLE);

                        adView = qnaAdvertiseDTO.getAdView();
                        // Empties this row's container, then detaches the AdView from any other
                        // parent. addView would throw IllegalStateException if the view still had
                        // one.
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
            } else if (item instanceof NewsPostDTO) {
                this.newsPost = (NewsPostDTO) item;
                if (newsPost != null) {
                    if (newsPost.getAdView() != null) {

                        totalArea.setVisibility(View.VISIBLE);

                        adView = newsPost.getAdView();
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
     * After destroy the reference is dropped, so onResume and onPause do nothing until another ad
     * is bound.
     */
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
