/*
 * A RecyclerView row holder that shows one post: the ask text with a "more" link, the first
 * attached image with a count of the extra ones, the registration date, the asker's name or a
 * closed label, and action buttons. Each button passes the post and a numeric code to
 * ItemClickListener. setWidget looks up the child views, and dataBind fills them each time the
 * holder is reused. For posts of type 200 or 400 that have a remainder time, a java.util.Timer
 * ticks every second and renders the time left through Util.setTimeCountUI, capped at 24 hours.
 * Other posts show a point label, or hide it when there are no points. initTimer cancels any
 * countdown left from the previous post.
 */
package com.dorvaren.asked.activity.ask.view;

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
import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RefuseAskView extends BaseRecyclerRowView<PostDTO> {

    private MaterialRippleLayout reportBtn;
    private MaterialRippleLayout refuseBtn;
    private MaterialRippleLayout answerBtn;
    private ImageView questionImg;
    private TextView privateTxt;
    private TextView registrationDate;
    private TextView macaronTxt;
    private TextView askContent;
    private ImageView askImg;
    private TextView askImgCount;
    private TextView deleteTxt;


    private View askImgCountBg;
    private View askMore;
    private View totalArea;
    private View privateArea;
    private View askImgArea;

    private Context context;
    private PostDTO post;
    private ItemClickListener itemClickListener;

    /**
     * Number of text lines shown before the "more" link appears.
     */
    private int maxLine = 3;

    /**
     * Per-holder countdown state. countTime is the time left, in milliseconds.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Long countTime;


    public RefuseAskView(View itemView) {
        super(itemView);
    }

    /**
     * dataBind dereferences context and itemClickListener, so rows need this constructor rather
     * than the one-argument one.
     */
    public RefuseAskView(View itemView, Context context, ItemClickListener itemClickListener) {
        this(itemView);
        this.context = context;
        this.itemClickListener = itemClickListener;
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
        deleteTxt = setView(deleteTxt, R.id.deleteTxt);
    }

    @Override
    public void dataBind(PostDTO item) {

        deleteTxt.setText(context.getString(R.string.refuseAskDeleteTxt));

        if (item != null) {
            post = item;

            askContent.setLinkTextColor(Color.parseColor("#" + AKApplication.getMyFeedColor(context)));
            if (StringUtil.notEmpty(item.getAsk())) {
                // The text is first set with the three-line limit. The posted runnable runs after
                // layout, then re-sets the text with one extra line allowed. A line count above
                // three shows the text is longer than the limit, so "more" is shown, and the limit
                // is restored.
                askContent.setMaxLines(maxLine);
                askContent.setText(post.getAsk());

                UIHandler.postUiThread(new Runnable() {
                    @Override
                    public void run() {
                        askContent.setMaxLines(maxLine + 1);
                        askContent.setText(post.getAsk());

                        int visible = askContent.getLineCount() > maxLine ? View.VISIBLE : View.GONE;
                        askContent.setMaxLines(maxLine);
                        askMore.setVisibility(visible);
                    }
                });
            } else {
                askContent.setText("");
                askMore.setVisibility(View.GONE);
            }

            // Click codes: report sends 1, refuse 3, answer 4, and "more" 13. Each handler reads
            // the post field at click time.
            reportBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View view) {
                    itemClickListener.onClick(post, 1);
                }
            });

            refuseBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View view) {
                    itemClickListener.onClick(post, 3);
                }
            });

            answerBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View view) {
                    itemClickListener.onClick(post, 4);
                }
            });

            askMore.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View view) {
                    itemClickListener.onClick(post, 13);
                }
            });

            totalArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View view) {
                    // A tap on the whole row opens the post (code 13) only when the "more" link or
                    // the image area is showing. Otherwise it does nothing.
                    if (askMore.isShown() || askImgArea.isShown()) {
                        itemClickListener.onClick(post, 13);
                    }
                }
            });

            //질문 이미지 Area
            if (CollectionUtil.notEmpty(post.getAskImageDTOList())) {
                askImgArea.setVisibility(View.VISIBLE);
                // Only the first image is loaded, center-cropped, with Glide's RESOURCE disk
                // cache.
                Glide.with(context)
                        .load(AKApplication.getImageUrl(((ImageDTO) post.getAskImageDTOList().get(0)).getImageURL()))
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerCrop())
                        .into(askImg);

                if (post.getAskImageDTOList().size() > 1) {
                    // The badge counts images beyond the first: three images show 2.
                    int count = post.getAskImageDTOList().size() - 1;
                    askImgCountBg.setVisibility(View.VISIBLE);
                    askImgCount.setText(context.getString(R.string.askMacaronUseTxt, String.valueOf(count)));
                } else {
                    askImgCountBg.setVisibility(View.GONE);
                }
            } else {
                askImgArea.setVisibility(View.GONE);
            }

            // The image click (code 18) is attached even when the area is hidden. A hidden view
            // receives no taps.
            askImgArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View view) {
                    itemClickListener.onClick(post, 18);
                }
            });


            //프로필 틴트 넣기
            ViewCompat.setBackgroundTintMode(questionImg, PorterDuff.Mode.MULTIPLY);
            // Multiplies the question icon's background by the user's feed color.
            ViewCompat.setBackgroundTintList(questionImg, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getMyFeedColor(context))));

            //등록 날짜 삽입
            registrationDate.setText(context.getString(R.string.newAskRegistrationDate, AKDate.getIntervalDateFormat(context, new Date(post.getAskDate()))));

            //질문자명 삽입
            MemberDTO askOwner = post.getRegistrant();
            // Types 300 and 400 show the asker's name (empty if unknown) and make the area
            // clickable with code 36. All other types disable it and show the closed label.
            if (post.getType() == 300 || post.getType() == 400) {
                if (askOwner != null && StringUtil.notEmpty(askOwner.getName())) {
                    privateTxt.setText(askOwner.getName());
                } else {
                    privateTxt.setText("");
                }
                privateArea.setEnabled(true);
                privateArea.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onClicked(View view) {
                        itemClickListener.onClick(post, 36);
                    }
                });
            } else {
                privateArea.setEnabled(false);
                privateTxt.setText(context.getString(R.string.qnaAskCloseTxt));
            }
            privateTxt.setTextColor(Color.parseColor("#" + AKApplication.getMyFeedColor(context)));

            // Stops any countdown from the post this holder showed before, so a reused row never
            // ticks for an old post.
            initTimer();

            //타입 200, 400은 남은 시간 카운트다운 표시
            if(!(post.getType() == 200 || post.getType() == 400)) {
                // With a null or non-positive point, the label is hidden.
                if (post.getPoint() == null || post.getPoint() <= 0L) {
                    macaronTxt.setVisibility(View.GONE);
                } else {
                    macaronTxt.setVisibility(View.VISIBLE);
                    macaronTxt.setText(Html.fromHtml(context.getString(R.string.newAskMacaronExpiresCountTxt,
                            Util.findFeedColor(200, context),
                            context.getString(R.string.feedMacaronUseTxt, String.valueOf(post.getPoint())))));
                }
                initTimer();
            } else {
                macaronTxt.setVisibility(View.VISIBLE);
                Calendar now = Calendar.getInstance(Locale.KOREA);
                if(post.getRemainderTime() != null) {
                    // The milliseconds left until the deadline the adapter stored. With a deadline
                    // 90 seconds away, countTime is 90000.
                    countTime = post.getRemainderTime() - now.getTimeInMillis();

                    // initTimer has just nulled both fields, so each bind that reaches here
                    // creates a fresh timer and task.
                    if (timer == null) {
                        timer = new Timer();
                    }

                    if (timerTask == null) {
                        // Captured so the task cancels the timer it runs on, even after the field
                        // is replaced.
                        final Timer runningTimer = timer;
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (countTime != null) {
                                    // The first run fires at once (delay 0) and already subtracts
                                    // a second: 90000 becomes 89000 before the first display.
                                    countTime -= 1000;
                                    if (countTime >= 0) {
                                        long HOUR_24 = 1000L * 60L * 60L * 24L;
                                        // Time left above 24 hours is shown as 24 hours. A 30-hour
                                        // remainder displays as 24 hours and counts down from
                                        // there.
                                        if (countTime > HOUR_24) {
                                            countTime = HOUR_24;
                                        }
                                        Util.setTimeCountUI(context, macaronTxt, countTime, post.getPoint());
                                    } else {
                                        // Once the deadline passes, the plain point label replaces
                                        // the countdown on the UI thread, and the timer is
                                        // cancelled so it stops firing.
                                        UIHandler.postUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                macaronTxt.setText(Html.fromHtml(context.getString(R.string.newAskMacaronExpiresCountTxt,
                                                        Util.findFeedColor(200, context),
                                                        context.getString(R.string.feedMacaronUseTxt, String.valueOf(post.getPoint())))));
                                            }
                                        });
                                        runningTimer.cancel();
                                    }
                                } else {
                                    macaronTxt.setText(Html.fromHtml(context.getString(R.string.newAskMacaronExpiresCountTxt,
                                            Util.findFeedColor(200, context),
                                            context.getString(R.string.feedMacaronUseTxt, String.valueOf(post.getPoint())))));
                                }
                            }
                        };
                        timer.scheduleAtFixedRate(timerTask, 0, 1000);
                    }
                } else {
                    // Without a remainder time, no countdown runs and only the point label is
                    // shown.
                    macaronTxt.setText(Html.fromHtml(context.getString(R.string.newAskMacaronExpiresCountTxt,
                            Util.findFeedColor(200, context),
                            context.getString(R.string.feedMacaronUseTxt, String.valueOf(post.getPoint())))));
                }
            }


        }
    }

    /**
     * Cancels and purges the timer and cancels its task, then nulls both. A cancelled Timer cannot
     * schedule again, so the next bind has to create new ones.
     */
    public void initTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;

        }
    }
}
