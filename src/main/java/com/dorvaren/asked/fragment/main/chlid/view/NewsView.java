/*
 * Binds one NewsPostDTO into a recycler row: a question, an optional answer, and a points banner.
 * setWidget resolves every child view, and dataBind fills them from the wrapped PostDTO. dataBind
 * also wires click handlers that pass the row's NewsPostDTO and an integer code to the shared
 * ItemClickListener. Colors come from Util lookups keyed on feedType. On posts with points, the
 * answer stays behind a locked panel unless the viewer is the asker or the answerer, or the post
 * allows a sneak peek. Whether openArea ends up visible then decides which click codes are sent
 * and whether the answer content is bound.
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
import com.dorvaren.asked.dto.common.ImageDTO;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.post.NewsPostDTO;
import com.dorvaren.asked.dto.post.PostDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;
import com.dorvaren.asked.view.custom.MultiImageView;

import java.util.Date;

public class NewsView extends BaseRecyclerRowView<NewsPostDTO> {
    private Context context;
    private Long memberId;
    private NewsPostDTO newsPost;
    private PostDTO post;

    /**
     * Number of lines the question and answer text are clamped to. The "more" indicators appear
     * only when the text needs more than this.
     */
    private int maxLine = 3;
    /**
     * Stays 100 when the one-argument constructor is used. It is passed to every Util color
     * lookup, and a value of 100 picks AKApplication.getFeedColor over getUserFeedColor for the
     * locked panel tint.
     */
    private int feedType = 100;

    private ItemClickListener itemClickListener;

    private View totalArea;

    private View privateArea;
    private ImageView questionImg;
    private TextView privateTxt;

    private View askImgArea;
    private ImageView askImg;
    private View askImgCountBg;
    private TextView askImgCount;
    private TextView askContent;
    private View askMore;

    private TextView macaronTxt;

    private View answerArea;
    private View profileArea;
    private ImageView profileImg;
    private TextView answerName;
    private TextView registrationDate;
    private MaterialRippleLayout reportBtn;

    private View secretArea;
    private ImageView lockIcon;
    private TextView lockTxt;
    private TextView lockContent;

    private View openArea;
    private TextView answerContent;
    private View answerMore;
    private MultiImageView multiImg;
    private MaterialRippleLayout likeBtn;
    private MaterialRippleLayout scrapBtn;
    private TextView likeState;
    private MaterialRippleLayout shareBtn;

    /**
     * Leaves context, memberId and itemClickListener null. dataBind reads context on every call
     * and the listener on every tap, so rows that get bound need the five-argument constructor.
     */
    public NewsView(View itemView) {
        super(itemView);
    }

    public NewsView(View itemView, Context context, Long memberId, int feedType, ItemClickListener itemClickListener) {
        this(itemView);
        this.context = context;
        this.memberId = memberId;
        this.feedType = feedType;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setWidget() {
        totalArea = setView(totalArea, R.id.totalArea);

        privateArea = setView(privateArea, R.id.privateArea);
        questionImg = setView(questionImg, R.id.questionImg);
        privateTxt = setView(privateTxt, R.id.privateTxt);

        askImgArea = setView(askImgArea, R.id.askImgArea);
        askImg = setView(askImg, R.id.askImg);
        askImgCountBg = setView(askImgCountBg, R.id.askImgCountBg);
        askImgCount = setView(askImgCount, R.id.askImgCount);
        askContent = setView(askContent, R.id.askContent);
        askMore = setView(askMore, R.id.askMore);

        macaronTxt = setView(macaronTxt, R.id.macaronTxt);

        answerArea = setView(answerArea, R.id.answerArea);
        profileArea = setView(profileArea, R.id.profileArea);
        profileImg = setView(profileImg, R.id.profileImg);
        answerName = setView(answerName, R.id.answerName);
        registrationDate = setView(registrationDate, R.id.registrationDate);
        reportBtn = setView(reportBtn, R.id.reportBtn);
        secretArea = setView(secretArea, R.id.secretArea);
        lockIcon = setView(lockIcon, R.id.lockIcon);
        lockTxt = setView(lockTxt, R.id.lockTxt);
        lockContent = setView(lockContent, R.id.lockContent);

        openArea = setView(openArea, R.id.openArea);
        answerContent = setView(answerContent, R.id.answerContent);
        answerMore = setView(answerMore, R.id.answerMore);
        multiImg = setView(multiImg, R.id.multiImg);
        likeBtn = setView(likeBtn, R.id.likeBtn);
        scrapBtn = setView(scrapBtn, R.id.scrapBtn);
        likeState = setView(likeState, R.id.likeState);
        shareBtn = setView(shareBtn, R.id.shareBtn);
    }

    @Override
    public void dataBind(NewsPostDTO data) {
        if (data != null) {
            // 게시물 데이터
            newsPost = data;
            post = newsPost.getPost();

            // 첨부 이미지
            multiImg.setItemClickListener(itemClickListener);

            // 질문 글
            if (StringUtil.notEmpty(post.getAsk())) {
                askContent.setMaxLines(maxLine);
                askContent.setLinkTextColor(Color.parseColor(Util.findFeedColor(feedType, context)));
                askContent.setText(post.getAsk());

                // Runs on the UI thread after the first setText. Allowing maxLine + 1 lines lets
                // getLineCount go past maxLine when the text overflows: with maxLine 3, a
                // three-line question counts 3 and hides askMore, while a longer one counts more
                // and shows it. The limit then goes back to 3. The runnable reads the field post,
                // so it uses whichever post is bound when it runs.
                UIHandler.postUiThread(new Runnable() {
                    @Override
                    public void run() {
                        askContent.setMaxLines(maxLine + 1);
                        askContent.setText(post.getAsk());
                        boolean isMax = (askContent.getLineCount() > maxLine) ? true : false;
                        int more_show = isMax ? View.VISIBLE : View.GONE;
                        askContent.setMaxLines(maxLine);
                        askMore.setVisibility(more_show);
                    }
                });
            } else {
                // Clearing stops a reused row from keeping the previous post's question and its
                // "more" indicator.
                askContent.setText("");
                askMore.setVisibility(View.GONE);
            }
            MemberDTO askOwner = post.getRegistrant();

            // 비밀답변 설정
            ViewCompat.setBackgroundTintMode(questionImg, PorterDuff.Mode.MULTIPLY);
            // The question icon and asker label take the feed color on every bind. MULTIPLY blends
            // the tint with the icon's own background.
            ViewCompat.setBackgroundTintList(questionImg, ColorStateList.valueOf(Color.parseColor(Util.findFeedColor(feedType, context))));
            privateTxt.setTextColor(Color.parseColor(Util.findFeedColor(feedType, context)));
            // Only types 300 and 400 show the asker's name and make the area clickable. If the
            // asker has no name, privateTxt is left empty.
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
                        itemClickListener.onClick(newsPost, 36);
                    }
                });
            } else {
                // Other post types show a fixed closed-ask string. Disabling the area keeps a
                // listener left from an earlier bind from acting on taps.
                privateArea.setEnabled(false);
                privateTxt.setText(context.getString(R.string.qnaAskCloseTxt));
            }

            // 질문 이미지 설정
            if (CollectionUtil.notEmpty(post.getAskImageDTOList())) {
                // Only the first ask image is loaded, through AKApplication.getImageUrl.
                // DiskCacheStrategy.RESOURCE caches the decoded, center-cropped result.
                askImgArea.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(AKApplication.getImageUrl(((ImageDTO) post.getAskImageDTOList().get(0)).getImageURL()))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.square_b0_bbbbbb)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .centerCrop())
                        .into(askImg);
                if (post.getAskImageDTOList().size() > 1) {
                    // The badge counts the images after the first, so three images show 2.
                    int remainedImgCount = post.getAskImageDTOList().size() - 1;
                    askImgCountBg.setVisibility(View.VISIBLE);
                    askImgCount.setText(context.getString(R.string.askMacaronUseTxt, String.valueOf(remainedImgCount)));
                } else {
                    askImgCountBg.setVisibility(View.GONE);
                }
            } else {
                askImgArea.setVisibility(View.GONE);
            }

            // 질문 이미지 클릭 이벤트
            askImgArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(newsPost, 18);
                }
            });

            // When the answerer is null, profileImg and answerName keep the previous bind's
            // content. An empty name likewise leaves answerName unchanged.
            MemberDTO owner = post.getAnswerRegistrant();
            if (owner != null) {
                // 답변자 프로필이미지 설정
                if (StringUtil.notEmpty(owner.getProfileImagePath())) {
                    // A non-empty path loads circle-cropped, with the default image as
                    // placeholder. Otherwise the default drawable loads without the circle crop.
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(owner.getProfileImagePath()))
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.default_profile_img)
                                    .circleCrop())
                            .into(profileImg);
                } else {
                    Glide.with(context)
                            .load(R.drawable.default_profile_img)
                            .into(profileImg);
                }

                // 답변자 닉네임 설정
                if (StringUtil.notEmpty(owner.getName())) {
                    answerName.setText(owner.getName());
                }
            }

            // 작성시간 설정
            registrationDate.setText(AKDate.getIntervalDateFormat(context, new Date(post.getAnswerDate())));
            // Report goes through onClickPopup with code 1 and passes reportBtn as the anchor
            // view, unlike the other buttons, which call onClick.
            reportBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClickPopup(newsPost, 1, reportBtn);
                }
            });

            // 좋아요 숫자 표시
            if (post.getRatingCount() <= 0) {
                // A count of zero or less shows the plain like label instead of a number.
                likeState.setText(context.getString(R.string.likeTxt));
            } else {
                likeState.setText(String.valueOf(post.getRatingCount()));
            }
            // 좋아요
            likeBtn.setSelected(post.isCheckRating());
            // The selected state mirrors whether the viewer already rated the post. Changing the
            // rating or the count is left to the listener handling code 2.
            likeBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(newsPost, 2);
                }
            });
            // 프로필 클릭
            profileArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(newsPost, 12);
                }
            });
            // 스크랩
            scrapBtn.setSelected(post.isCheckScrap());
            scrapBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(newsPost, 38);
                }
            });
            // 공유하기
            shareBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(newsPost, 39);
                }
            });

            // Only posts with positive points get the banner and the lock check. The banner's HTML
            // format string receives the feed color three times, the asker label copied from
            // privateTxt, and the answerer's name (or "" when there is none). For post types other
            // than 300 and 400, the copied label is the closed-ask string.
            if (post.getPoint() != null && post.getPoint() > 0) {
                macaronTxt.setVisibility(View.VISIBLE);
                macaronTxt.setText(Html.fromHtml(context.getString(R.string.feedMacaronCountTxt,
                        Util.findFeedColor(feedType, context),
                        privateTxt.getText().toString(),
                        Util.findFeedColor(feedType, context),
                        owner != null ? owner.getName() : "",
                        Util.findFeedColor(feedType, context),
                        context.getString(R.string.feedMacaronUseTxt, String.valueOf(post.getPoint())))));
                // 잠금 화면 처리
                if (askOwner.getId().longValue() == memberId.longValue()
                        || (owner != null && owner.getId().longValue() == memberId.longValue()) || post.isCheckSneakPeek()) {
                    // Any one of three conditions opens the answer: memberId equals the asker's
                    // id, memberId equals the answerer's id, or isCheckSneakPeek is true.
                    openArea.setVisibility(View.VISIBLE);
                    secretArea.setVisibility(View.GONE);
                } else {
                    openArea.setVisibility(View.GONE);
                    secretArea.setVisibility(View.VISIBLE);
                    // 배경 색
                    ViewCompat.setBackgroundTintMode(secretArea, PorterDuff.Mode.MULTIPLY);
                    // A feedType of 100 tints the locked panel with AKApplication.getFeedColor,
                    // and any other value uses getUserFeedColor. Both results are treated as hex
                    // digits, and '#' is prepended for Color.parseColor.
                    if (feedType == 100) {
                        ViewCompat.setBackgroundTintList(secretArea, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(context))));
                    } else {
                        ViewCompat.setBackgroundTintList(secretArea, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getUserFeedColor(context))));
                    }
                    // 잠금 아이콘
                    ViewCompat.setBackgroundTintMode(lockIcon, PorterDuff.Mode.MULTIPLY);
                    ViewCompat.setBackgroundTintList(lockIcon, ColorStateList.valueOf(Color.parseColor(Util.findFeedColor(feedType, context))));
                    // 잠금 텍스트
                    lockTxt.setTextColor(Color.parseColor(Util.findFeedColor(feedType, context)));
                    // 티저 내용
                    lockContent.setTextColor(Color.parseColor(Util.findOpacityFeedColor(feedType, context)));
                }
            } else {
                // Without points, no banner shows and the answer is always open.
                macaronTxt.setVisibility(View.GONE);
                secretArea.setVisibility(View.GONE);
                openArea.setVisibility(View.VISIBLE);
            }

            // 클릭 이벤트 설정
            answerMore.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(newsPost, 13);
                }
            });
            // The open check runs at click time. An open answer sends code 13, the same as
            // answerMore; a locked one sends 37.
            askMore.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    if (openArea.getVisibility() == View.VISIBLE) {
                        itemClickListener.onClick(newsPost, 13);
                    } else {
                        itemClickListener.onClick(newsPost, 37);
                    }
                }
            });
            // When the answer is open, a row tap sends 13 only if a "more" indicator, the answer
            // images or the ask image area is on screen, so a short text-only post ignores row
            // taps. When locked, it always sends 37.
            totalArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    if (openArea.getVisibility() == View.VISIBLE) {
                        if (answerMore.isShown() || askMore.isShown() || multiImg.isShown() || askImgArea.isShown()) {
                            itemClickListener.onClick(newsPost, 13);
                        }
                    } else {
                        itemClickListener.onClick(newsPost, 37);
                    }
                }
            });

            // 답변 내용 설정
            if (openArea.getVisibility() == View.VISIBLE) {
                if (StringUtil.notEmpty(post.getAnswer())) {
                    answerContent.setMaxLines(maxLine);
                    answerContent.setLinkTextColor(Color.parseColor(Util.findFeedColor(feedType, context)));
                    answerContent.setText(post.getAnswer());

                    // Same measurement as for the question: lay out with maxLine + 1 lines, then
                    // restore maxLine. An empty answer clears the text and hides "more".
                    UIHandler.postUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answerContent.setMaxLines(maxLine + 1);
                            answerContent.setText(post.getAnswer());
                            boolean isMax = (answerContent.getLineCount() > maxLine) ? true : false;
                            int more_show = isMax ? View.VISIBLE : View.GONE;
                            answerContent.setMaxLines(maxLine);
                            answerMore.setVisibility(more_show);
                        }
                    });
                } else {
                    answerContent.setText("");
                    answerMore.setVisibility(View.GONE);
                }

                // 답변 이미지 설정
                if (CollectionUtil.notEmpty(post.getAnswerImageDTOList())) {
                    // MultiImageView receives the full list. Its click listener was set at the top
                    // of dataBind.
                    multiImg.setVisibility(View.VISIBLE);
                    multiImg.setImageSetting(post.getAnswerImageDTOList());
                } else {
                    multiImg.setVisibility(View.GONE);
                }
            } else {
                multiImg.setVisibility(View.GONE);
            }
        }
    }
}
