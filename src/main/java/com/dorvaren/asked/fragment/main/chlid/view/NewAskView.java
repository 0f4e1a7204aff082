/*
 * Binds one post into a reusable list row: the question text with a "more" marker when it runs
 * past three lines, the first attached image with a badge counting the rest, the registration
 * time, an owner or closed label, and a reward line that may count down. Tap handlers on several
 * sub-views pass the bound post and a numeric code to the ItemClickListener given at construction.
 * dataBind relies on the view fields that setWidget assigns. Each bind first stops any earlier
 * countdown through initTimer. It may then start a java.util.Timer that ticks every ten seconds
 * and cancels itself once the remaining time drops below zero.
 */
package com.dorvaren.asked.fragment.main.chlid.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKDate;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.common.util.UIHandler;
import com.dorvaren.asked.common.util.Util;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Row holder typed on PostDTO; one instance is rebound to different posts, so every branch in
 * dataBind resets what an earlier post may have changed.
 */
public class NewAskView extends BaseRecyclerRowView<PostDTO> {

    private TextView askContent;
    private View totalArea;
    private TextView privateTxt;
    private View privateArea;
    private ImageView questionImg;
    private TextView registrationDate;
    private MaterialRippleLayout reportBtn;
    private TextView askImgCount;
    private ImageView askImg;
    private PostDTO post;
    private Context context;
    private MaterialRippleLayout answerBtn;
    private MaterialRippleLayout refuseBtn;
    private TextView macaronTxt;
    /**
     * Collapsed line limit, used both for display and as the threshold in the overflow test.
     */
    private int maxLine = 3;
    private View askMore;
    /**
     * Timer and task belong to this row; initTimer cancels and clears both, and dataBind creates
     * them again only when the post needs a countdown.
     */
    private Timer timer;
    private ItemClickListener itemClickListener;
    private View askImgArea;
    private TimerTask timerTask;
    private View askImgCountBg;
    /**
     * Remaining milliseconds until the reward expires, set in dataBind and decremented by the
     * timer task; a remainder time 90 minutes ahead gives 5,400,000.
     */
    private Long countTime;

    /**
     * dataBind uses both the context and the listener, and only this constructor sets them.
     */
    public NewAskView(View view, Context context, ItemClickListener itemClickListener) {
        this(view);
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    public NewAskView(View view) {
        super(view);
    }

    @Override
    public void setWidget() {
        totalArea = setView(totalArea, R.id.totalArea);
        privateArea = setView(privateArea, R.id.privateArea);
        questionImg = setView(questionImg, R.id.questionImg);
        privateTxt = setView(privateTxt, R.id.privateTxt);
        registrationDate = setView(registrationDate, R.id.registrationDate);
        reportBtn = setView(reportBtn, R.id.reportBtn);
        askImgArea = setView(askImgArea, R.id.askImgArea);
        askImg = setView(askImg, R.id.askImg);
        askImgCountBg = setView(askImgCountBg, R.id.askImgCountBg);
        askImgCount = setView(askImgCount, R.id.askImgCount);
        askContent = setView(askContent, R.id.askContent);
        askMore = setView(askMore, R.id.askMore);
        macaronTxt = setView(macaronTxt, R.id.macaronTxt);
        answerBtn = setView(answerBtn, R.id.answerBtn);
        refuseBtn = setView(refuseBtn, R.id.refuseBtn);
    }

    @Override
    public void dataBind(PostDTO data) {
        // A null post leaves the row showing whatever was bound before.
        if (data != null) {
            post = data;

            askContent.setLinkTextColor(Color.parseColor("#" + AKApplication.getMyFeedColor(context)));

            if (StringUtil.notEmpty(data.getAsk())) {
                askContent.setMaxLines(maxLine);
                askContent.setText(post.getAsk());

                // Lay the text out with one extra line to find out whether it overflows, then show "more" if so
                UIHandler.postUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getLineCount is capped by maxLines, so the test needs room for one extra
                        // line: with a limit of 3, five lines of text report 4, and 4 > 3 shows
                        // "more", while exactly three lines report 3 and hide it.
                        askContent.setMaxLines(maxLine + 1);
                        askContent.setText(post.getAsk());

                        int visible;
                        if (askContent.getLineCount() > maxLine) {
                            visible = View.VISIBLE;
                        } else {
                            visible = View.GONE;
                        }
                        askContent.setMaxLines(maxLine);

                        askMore.setVisibility(visible);
                    }
                });
            } else {
                // Clears text and "more" left over from a previously bound post.
                askContent.setText("");
                askMore.setVisibility(View.GONE);
            }

            // The anonymous listeners read the field post when clicked, so each reports the post
            // bound most recently, not the one present when the listener was made.
            reportBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(post, 1);
                }
            });

            refuseBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(post, 3);
                }
            });

            answerBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(post, 4);
                }
            });

            askMore.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(post, 13);
                }
            });

            totalArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {

                    // A tap on the whole row forwards code 13 only when the "more" marker or the
                    // image area is shown; isShown also needs every ancestor to be visible.
                    if (askMore.isShown() || askImgArea.isShown()) {
                        itemClickListener.onClick(post, 13);
                    }
                }
            });

            // Only the first image is loaded; RESOURCE caching stores the decoded, center-cropped
            // result for reuse.
            if (CollectionUtil.notEmpty(post.getAskImageDTOList())) {
                askImgArea.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(AKApplication.getImageUrl(post.getAskImageDTOList().get(0).getImageURL()))
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop())
                        .into(askImg);

                if (post.getAskImageDTOList().size() > 1) {
                    // The badge counts the images not shown: a list of 4 images gives 3.
                    int count = post.getAskImageDTOList().size() - 1;
                    askImgCountBg.setVisibility(View.VISIBLE);
                    askImgCount.setText(context.getString(R.string.askMacaronUseTxt, String.valueOf(count)));
                } else {
                    askImgCountBg.setVisibility(View.GONE);
                }
            } else {
                askImgArea.setVisibility(View.GONE);
            }

            // Attached even when the area is GONE; a gone view takes no taps, so this matters only
            // when an image is present.
            askImgArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(post, 18);
                }
            });


            // MULTIPLY blends the feed color into the icon's background instead of replacing it.
            ViewCompat.setBackgroundTintMode(questionImg, PorterDuff.Mode.MULTIPLY);
            ViewCompat.setBackgroundTintList(questionImg, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getMyFeedColor(context))));

            // The ask date is treated as epoch milliseconds and formatted as an interval relative
            // to now.
            registrationDate.setText(context.getString(R.string.newAskRegistrationDate, AKDate.getIntervalDateFormat(context, new Date(post.getAskDate()))));

            MemberDTO askOwner = post.getRegistrant();

            // Types 300 and 400 show the registrant's name (empty when missing) and make the label
            // tappable with code 36; all other types disable it and show the closed text.
            if (post.getType() == 300 || post.getType() == 400) {
                if (askOwner != null && StringUtil.notEmpty(askOwner.getName())) {
                    privateTxt.setText(askOwner.getName());
                } else {
                    privateTxt.setText("");
                }
                privateArea.setEnabled(true);
                privateArea.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onClicked(View v) {
                        itemClickListener.onClick(post, 36);
                    }
                });
            } else {
                privateArea.setEnabled(false);
                privateTxt.setText(context.getString(R.string.qnaAskCloseTxt));
            }

            privateTxt.setTextColor(Color.parseColor("#" + AKApplication.getMyFeedColor(context)));

            // Stops any countdown left from the previous binding before deciding whether to start
            // one.
            initTimer();
            // Only types 200 and 400 show a countdown; others fall through to a static reward
            // line.
            if (post.getType() == 200 || post.getType() == 400) {
                macaronTxt.setVisibility(View.VISIBLE);
                Calendar currentCal = Calendar.getInstance(Locale.KOREA);

                if (post.getRemainderTime() != null) {
                    // Remaining time is measured against the current clock; a time already past
                    // gives a negative value, which the first tick turns into the expired text.
                    countTime = post.getRemainderTime() - currentCal.getTimeInMillis();

                    // After initTimer both fields are null here, so each bind builds a fresh timer
                    // and task.
                    if (timer == null) {
                        timer = new Timer();
                    }

                    if (timerTask == null) {
                        // Captured so the task cancels the timer it was scheduled on, even after
                        // the field is cleared or replaced.
                        final Timer runningTimer = timer;
                        // Counts the remaining time down, capped at 24 hours, until it expires
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (countTime != null) {
                                    // Each tick removes one period: 5,400,000 becomes 5,390,000 on
                                    // the immediate first run.
                                    countTime = countTime - 10 * 1000;
                                    if (countTime >= 0) {
                                        long HOUR_24 = 1000 * 60 * 60 * 24;
                                        // Displays at most 24 hours and writes the cap back, so 30
                                        // hours remaining shows as 24 hours and the following
                                        // ticks count down from there.
                                        if (countTime > HOUR_24) {
                                            countTime = HOUR_24;
                                        }
                                        Util.setTimeCountUI(context, macaronTxt, countTime, post.getPoint());
                                    } else {
                                        // Expiry text is posted to the UI thread, and then the
                                        // timer is cancelled so no further ticks run.
                                        UIHandler.postUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                macaronTxt.setText(Html.fromHtml(context.getString(R.string.newAskMacaronExpiresCountTxt, Util.findFeedColor(200, context), context.getString(R.string.feedMacaronUseTxt, String.valueOf(post.getPoint())))));
                                            }
                                        });
                                        runningTimer.cancel();
                                    }
                                } else {
                                    macaronTxt.setText(Html.fromHtml(context.getString(R.string.newAskMacaronExpiresCountTxt, Util.findFeedColor(200, context), context.getString(R.string.feedMacaronUseTxt, String.valueOf(post.getPoint())))));
                                }
                            }
                        };

                        // The first run is immediate (delay 0), then it repeats every 10 seconds;
                        // each run subtracts those 10 seconds from countTime.
                        timer.scheduleAtFixedRate(timerTask, 0, 10 * 1000);
                    }

                } else {
                    // Without a remainder time, the expired wording is shown at once and no timer
                    // starts.
                    macaronTxt.setText(Html.fromHtml(context.getString(R.string.newAskMacaronExpiresCountTxt, Util.findFeedColor(200, context), context.getString(R.string.feedMacaronUseTxt, String.valueOf(post.getPoint())))));
                }
            } else {
                // For other types the reward line appears only for a non-null, positive point
                // value.
                if (post.getPoint() != null && post.getPoint() > 0) {
                    macaronTxt.setVisibility(View.VISIBLE);
                    macaronTxt.setText(Html.fromHtml(context.getString(R.string.newAskMacaronExpiresCountTxt, Util.findFeedColor(200, context), context.getString(R.string.feedMacaronUseTxt, String.valueOf(post.getPoint())))));
                } else {
                    macaronTxt.setVisibility(View.GONE);
                }
                initTimer();
            }
        }
    }

    /**
     * Cancels and purges the timer and cancels the task, then nulls both; when nothing is running
     * it does nothing, so calling it more than once is harmless.
     */
    public void initTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
