/*
 * Renders a feed header with a refresh control and up to four recommended members. dataBind hides
 * headerArea when the member list is empty. Otherwise it tints the refresh controls with the feed
 * colour, empties all four slots and fills them in list order. Each filled slot loads a profile
 * image with Glide, shows the name and reports a click as code 15 with that member. A refresh tap
 * starts the loading animation and reports code 42 with a null item. context, itemClickListener
 * and anim are only set by the three-argument constructor; with the one-argument constructor they
 * stay null.
 */
package com.dorvaren.asked.fragment.main.chlid.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.NewsHeaderDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

import java.util.List;

public class FeedHeaderView extends BaseRecyclerRowView<NewsHeaderDTO> {

    private Context context;
    private ItemClickListener itemClickListener;
    /**
     * Loading spin for refreshImg, created once per holder and reused across binds.
     */
    private Animation anim;

    private View headerArea;

    private View refreshBtn;
    private ImageView refreshImg;
    private TextView refreshTxt;

    private View imageArea1;
    private ImageView recommendImg1;
    private TextView recommendTxt1;
    private View imageArea2;
    private ImageView recommendImg2;
    private TextView recommendTxt2;
    private View imageArea3;
    private ImageView recommendImg3;
    private TextView recommendTxt3;
    private View imageArea4;
    private ImageView recommendImg4;
    private TextView recommendTxt4;

    public FeedHeaderView(View rowView) {
        super(rowView);
    }

    /**
     * Loads the animation from the given context here, so the context must be valid at
     * construction time.
     */
    public FeedHeaderView(View rowView, Context context, ItemClickListener itemClickListener) {
        this(rowView);
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.anim = AnimationUtils.loadAnimation(context, R.anim.loading);
    }

    @Override
    public void setWidget() {
        headerArea = setView(headerArea, R.id.headerArea);

        refreshBtn = setView(refreshBtn, R.id.refreshBtn);
        refreshImg = setView(refreshImg, R.id.refreshImg);
        refreshTxt = setView(refreshTxt, R.id.refreshTxt);

        imageArea1 = setView(imageArea1, R.id.imageArea1);
        recommendImg1 = setView(recommendImg1, R.id.recommendImg1);
        recommendTxt1 = setView(recommendTxt1, R.id.recommendTxt1);
        imageArea2 = setView(imageArea2, R.id.imageArea2);
        recommendImg2 = setView(recommendImg2, R.id.recommendImg2);
        recommendTxt2 = setView(recommendTxt2, R.id.recommendTxt2);
        imageArea3 = setView(imageArea3, R.id.imageArea3);
        recommendImg3 = setView(recommendImg3, R.id.recommendImg3);
        recommendTxt3 = setView(recommendTxt3, R.id.recommendTxt3);
        imageArea4 = setView(imageArea4, R.id.imageArea4);
        recommendImg4 = setView(recommendImg4, R.id.recommendImg4);
        recommendTxt4 = setView(recommendTxt4, R.id.recommendTxt4);
    }

    @Override
    public void dataBind(NewsHeaderDTO item) {

        // item is dereferenced without a check, so binding null throws NullPointerException.
        List<MemberDTO> recommendList = item.getHeaderItems();
        if (CollectionUtil.notEmpty(recommendList)) {
            headerArea.setVisibility(View.VISIBLE);

            // 리스트 새로고침
            if (anim != null) {
                // Stops a spin still running from an earlier refresh tap whenever the row is bound
                // again.
                anim.cancel();
            }
            refreshBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    refreshImg.startAnimation(anim);
                    // A null item with code 42 asks the owner to refresh the recommendation list.
                    itemClickListener.onClick(null, 42);
                }
            });

            // The colour from getFeedColor gets a '#' prefix, so it must be six or eight hex
            // digits, or parseColor throws IllegalArgumentException.
            refreshTxt.setTextColor(Color.parseColor("#" + AKApplication.getFeedColor(context)));
            // MULTIPLY blends the feed colour with the image's background drawable rather than
            // replacing it.
            ViewCompat.setBackgroundTintMode(refreshImg, PorterDuff.Mode.MULTIPLY);
            ViewCompat.setBackgroundTintList(refreshImg, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(context))));

            // position maps list index 0..3 to slots 1..4. All slots are emptied first, so if fewer
            // than four members are present the unused slots stay blank.
            clearSlot(imageArea1, recommendImg1, recommendTxt1);
            clearSlot(imageArea2, recommendImg2, recommendTxt2);
            clearSlot(imageArea3, recommendImg3, recommendTxt3);
            clearSlot(imageArea4, recommendImg4, recommendTxt4);
            int position = 0;
            // member is final so each anonymous click listener captures its own slot's member.
            for (final MemberDTO member : recommendList) {
                if (position == 0) {
                    // Slot 1: Glide shows the grey placeholder until the URL from getImageUrl
                    // loads, then center-crops it into the square view.
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(member.getProfileImagePath()))
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.square_b0_bbbbbb)
                                    .centerCrop()
                            )
                            .into(recommendImg1);
                    recommendTxt1.setText(member.getName());
                    imageArea1.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onClicked(View v) {
                            // Code 15 with the member asks the owner to open that member.
                            itemClickListener.onClick(member, 15);
                        }
                    });
                } else if (position == 1) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(member.getProfileImagePath()))
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.square_b0_bbbbbb)
                                    .centerCrop()
                            )
                            .into(recommendImg2);
                    recommendTxt2.setText(member.getName());

                    imageArea2.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onClicked(View v) {
                            itemClickListener.onClick(member, 15);
                        }
                    });
                } else if (position == 2) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(member.getProfileImagePath()))
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.square_b0_bbbbbb)
                                    .centerCrop()
                            )
                            .into(recommendImg3);
                    recommendTxt3.setText(member.getName());

                    imageArea3.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onClicked(View v) {
                            itemClickListener.onClick(member, 15);
                        }
                    });
                } else {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(member.getProfileImagePath()))
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.square_b0_bbbbbb)
                                    .centerCrop()
                            )
                            .into(recommendImg4);
                    recommendTxt4.setText(member.getName());

                    imageArea4.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onClicked(View v) {
                            itemClickListener.onClick(member, 15);
                        }
                    });
                }

                position++;

                // With six members, positions 0 to 3 fill the slots. After the fourth, position
                // becomes 4 and the loop exits, so the last two are never shown.
                if (position >= 4) {
                    break;
                }
            }
        } else {
            // An empty or absent list hides the entire header.
            headerArea.setVisibility(View.GONE);
        }
    }

    /**
     * Glide.clear cancels any load still pending for this view, so a slow request from an earlier
     * bind cannot land in an emptied slot. The null listener makes an unused slot ignore taps.
     */
    private void clearSlot(View area, ImageView img, TextView txt) {
        Glide.with(context).clear(img);
        img.setImageDrawable(null);
        txt.setText(null);
        area.setOnClickListener(null);
    }
}
