/*
 * Binds one scrapped post into a list row: the question text, the asker label, the question
 * thumbnail, the answerer's profile and date, the like/scrap/share/report buttons, and either the
 * open answer or a locked panel. setWidget must run before dataBind, because dataBind uses the
 * view fields it fills. dataBind stores the item in newsPost and post, which the click listeners
 * and posted runnables read later. Every tap is passed to itemClickListener with the item and an
 * integer code. The visibility of openArea, set in the point section, is later read by the answer
 * section and by the askMore and totalArea handlers, so that ordering matters.
 */
package com.dorvaren.asked.activity.scrap.fragment.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.TextUtils;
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
import com.dorvaren.asked.dto.post.ScrapPostDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;
import com.dorvaren.asked.view.custom.MultiImageView;

import java.util.Date;

/**
 * A row view that keeps its child views in fields and fully rebinds them for each item, so every
 * branch resets what a recycled row may still show.
 */
public class NewsScrapView extends BaseRecyclerRowView<ScrapPostDTO> {
    private View totalArea, privateArea, askImgArea, profileArea, secretArea, openArea, answerArea, askMore, answerMore;
    private ImageView questionImg, askImg, profileImg, lockIcon;
    private TextView privateTxt, macaronTxt, askImgCount, askContent, answerContent, answerName, registrationDate, likeState, lockTxt, lockContent;
    private MultiImageView multiImg;
    private MaterialRippleLayout reportBtn, scrapBtn, likeBtn, shareBtn;
    private View askImgCountBg;
    /**
     * The whole scrap item is what every listener callback receives, while post is the inner post
     * whose fields drive the binding and the posted runnables.
     */
    private ScrapPostDTO newsPost;
    private ItemClickListener itemClickListener;
    /**
     * Unboxed with longValue in the lock check, so it must be non-null whenever a bound post has a
     * positive point.
     */
    private Long memberId;
    private Context context;
    private PostDTO post;
    /**
     * Preview line cap; the posted runnables measure with maxLine + 1 to tell whether text
     * overflows it.
     */
    private int maxLine = 3;
    /**
     * Passed to Util.findFeedColor for every feed-tinted element; the five-argument constructor
     * overrides this default.
     */
    private int feedType = 100;

    /**
     * Leaves context, memberId and the listener null, but dataBind dereferences context and the
     * listener, so rows that get bound need the other constructor.
     */
    public NewsScrapView(View view) {
        super(view);
    }

    public NewsScrapView(View view, Context context, Long memberId, int feedType, ItemClickListener itemClickListener) {
        this(view);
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
    public void dataBind(final ScrapPostDTO data) {
        // A null item returns at once and leaves the row showing whatever it was last bound to.
        if (data != null) {
            newsPost = data;
            post = data.getPost();
            // Re-set on every bind so the image grid reports taps to this row's listener.
            multiImg.setItemClickListener(itemClickListener);
            if (StringUtil.notEmpty(post.getAsk())) {
                // The cap is applied before the first draw so the preview never shows more than
                // three lines while the measurement is pending.
                askContent.setMaxLines(maxLine);
                askContent.setText(post.getAsk());
                // Measure with one extra line to decide whether the "more" button is needed
                UIHandler.postUiThread(new Runnable() {
                    @Override
                    public void run() {
                        askContent.setMaxLines(maxLine + 1);
                        askContent.setText(post.getAsk());
                        // For text that wraps to 3 lines, the count is 3, so the button is GONE.
                        // For text that wraps to 6 lines, the 4-line cap gives 4, which is more
                        // than 3, so the button is VISIBLE.
                        int imgVisible = askContent.getLineCount() > maxLine ? View.VISIBLE : View.GONE;
                        askContent.setMaxLines(maxLine);
                        askMore.setVisibility(imgVisible);
                    }
                });
            } else {
                // Cleared explicitly, otherwise a recycled row would keep the previous post's
                // question.
                askContent.setText("");
                askMore.setVisibility(View.GONE);
            }
            MemberDTO askOwner = post.getRegistrant();
            ViewCompat.setBackgroundTintMode(questionImg, PorterDuff.Mode.MULTIPLY);
            ViewCompat.setBackgroundTintList(questionImg, ColorStateList.valueOf(Color.parseColor(Util.findFeedColor(feedType, context))));
            privateTxt.setTextColor(Color.parseColor(Util.findFeedColor(feedType, context)));
            // Only post types 300 and 400 show the asker's name and make the area clickable. Any
            // other type shows the closed label and disables the area.
            if (post.getType().intValue() == 300 || post.getType().intValue() == 400) {
                if (askOwner != null && StringUtil.notEmpty(askOwner.getName())) {
                    // This must run before the macaron text below, which reads privateTxt back.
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
                privateArea.setEnabled(false);
                // This label, not a name, is what the point text later reads back from privateTxt
                // for these post types.
                privateTxt.setText(context.getString(R.string.qnaAskCloseTxt));
            }

            //질문 이미지
            if (CollectionUtil.notEmpty(post.getAskImageDTOList())) {
                askImgArea.setVisibility(View.VISIBLE);
                // Only the first image is loaded, center-cropped, with Glide caching the decoded
                // resource on disk.
                Glide.with(context)
                        .load(AKApplication.getImageUrl(((ImageDTO) post.getAskImageDTOList().get(0)).getImageURL()))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.square_b0_bbbbbb)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .centerCrop())
                        .into(askImg);

                if (post.getAskImageDTOList().size() > 1) {
                    // The badge counts the images beyond the one shown, so 4 images give "3" to
                    // the format string.
                    int imageCount = post.getAskImageDTOList().size() - 1;
                    askImgCountBg.setVisibility(View.VISIBLE);
                    askImgCount.setText(context.getString(R.string.askMacaronUseTxt, String.valueOf(imageCount)));
                } else {
                    askImgCountBg.setVisibility(View.GONE);
                }
                askImgArea.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onClicked(View v) {
                        itemClickListener.onClick(newsPost, 18);
                    }
                });
            } else {
                askImgArea.setVisibility(View.GONE);
            }

            // With no answer registrant, the row falls back to the default picture and an empty
            // name.
            MemberDTO memberDTO = post.getAnswerRegistrant();
            if (memberDTO != null) {
                if (StringUtil.notEmpty(memberDTO.getProfileImagePath())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(memberDTO.getProfileImagePath()))
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.default_profile_img)
                                    .circleCrop())
                            .into(profileImg);
                } else {
                    // The default drawable is loaded explicitly so Glide replaces any picture left
                    // from a previously bound item.
                    Glide.with(context)
                            .load(R.drawable.default_profile_img)
                            .into(profileImg);
                }

                if (StringUtil.notEmpty(memberDTO.getName())) {
                    answerName.setText(memberDTO.getName());
                } else {
                    answerName.setText("");
                }
            } else {
                Glide.with(context)
                        .load(R.drawable.default_profile_img)
                        .into(profileImg);
                answerName.setText("");
            }
            // post.getAnswerDate() is wrapped in a Date and formatted by
            // AKDate.getIntervalDateFormat with the row's context.
            registrationDate.setText(AKDate.getIntervalDateFormat(context, new Date(post.getAnswerDate())));

            reportBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    // Unlike the other buttons, report opens a popup and passes reportBtn as the
                    // view to attach it to.
                    itemClickListener.onClickPopup(newsPost, 1, reportBtn);
                }
            });

            // A count of zero or less shows the word label instead of a number; a count of 5 shows
            // "5".
            if (post.getRatingCount() <= 0) {
                likeState.setText(context.getString(R.string.likeTxt));
            } else {
                likeState.setText(String.valueOf(post.getRatingCount()));
            }
            // The selected state mirrors whether the viewer has already rated. The scrap button
            // below works the same way with isCheckScrap.
            likeBtn.setSelected(post.isCheckRating());
            likeBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(newsPost, 2);
                }
            });
            profileArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(newsPost, 12);
                }
            });
            scrapBtn.setSelected(post.isCheckScrap());
            scrapBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(newsPost, 38);
                }
            });
            shareBtn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(newsPost, 39);
                }
            });

            // A null or zero point hides the point text and always shows the answer openly.
            if(post.getPoint() != null && post.getPoint() > 0){
                macaronTxt.setVisibility(View.VISIBLE);
                // Both names go through htmlText so that markup characters in a name show as text
                // instead of being parsed by Html.fromHtml. The feed color fills the three color
                // slots of the format string.
                macaronTxt.setText(Html.fromHtml(context.getString(R.string.feedMacaronCountTxt,
                        Util.findFeedColor(feedType, context),
                        htmlText(privateTxt.getText().toString()),
                        Util.findFeedColor(feedType, context),
                        htmlText(memberDTO != null ? memberDTO.getName() : ""),
                        Util.findFeedColor(feedType, context),
                        context.getString(R.string.feedMacaronUseTxt, String.valueOf(post.getPoint())))));

                // The answer stays locked unless the viewer is the asker, the answerer or has already peeked
                if ((askOwner == null || askOwner.getId().longValue() != memberId.longValue())
                        && (memberDTO == null || memberDTO.getId().longValue() != memberId.longValue()) && !post.isCheckSneakPeek()) {
                    // Locked state: the answer area is hidden and the secret panel is tinted in
                    // the feed colors.
                    openArea.setVisibility(View.GONE);
                    secretArea.setVisibility(View.VISIBLE);
                    ViewCompat.setBackgroundTintMode(secretArea, PorterDuff.Mode.MULTIPLY);
                    // This tint is built from AKApplication.getFeedColor with a "#" prefix, while
                    // the other tints use Util.findFeedColor as is.
                    ViewCompat.setBackgroundTintList(secretArea, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(context))));
                    ViewCompat.setBackgroundTintMode(lockIcon, PorterDuff.Mode.MULTIPLY);
                    ViewCompat.setBackgroundTintList(lockIcon, ColorStateList.valueOf(Color.parseColor(Util.findFeedColor(feedType, context))));
                    lockTxt.setTextColor(Color.parseColor(Util.findFeedColor(feedType, context)));
                    // The body text uses the semi-transparent variant of the feed color, so it
                    // reads fainter than the lock title.
                    lockContent.setTextColor(Color.parseColor(Util.findOpacityFeedColor(feedType, context)));
                } else {
                    openArea.setVisibility(View.VISIBLE);
                    secretArea.setVisibility(View.GONE);
                }
            } else {
                macaronTxt.setVisibility(View.GONE);
                secretArea.setVisibility(View.GONE);
                openArea.setVisibility(View.VISIBLE);
            }

            // The answer's more button always sends code 13, whatever the lock state.
            answerMore.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    itemClickListener.onClick(newsPost, 13);
                }
            });

            askMore.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    // Reads the visibility set earlier in this bind: code 13 when the answer is
                    // open, code 37 when it is locked.
                    if (openArea.getVisibility() == View.VISIBLE) {
                        itemClickListener.onClick(newsPost, 13);
                    } else {
                        itemClickListener.onClick(newsPost, 37);
                    }
                }
            });

            totalArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    if (openArea.getVisibility() == View.VISIBLE) {
                        // When the answer is open, a tap on the row acts only if some overflowing
                        // or image content is on screen. isShown also requires every ancestor to
                        // be visible. Otherwise the tap is ignored.
                        if(answerMore.isShown() || askMore.isShown() || multiImg.isShown() || askImgArea.isShown()) {
                            itemClickListener.onClick(newsPost, 13);
                        }
                    } else {
                        itemClickListener.onClick(newsPost, 37);
                    }
                }
            });

            // The answer text and images are bound only when the point section left the answer
            // open; a locked row just hides the image grid.
            if (openArea.getVisibility() == View.VISIBLE) {
                if (StringUtil.notEmpty(post.getAnswer())) {
                    answerContent.setMaxLines(maxLine);
                    answerContent.setText(post.getAnswer());
                    // Same overflow measurement as for the question, applied to the answer and its
                    // more button.
                    UIHandler.postUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answerContent.setMaxLines(maxLine + 1);
                            answerContent.setText(post.getAnswer());
                            int imgVisible = answerContent.getLineCount() > maxLine ? View.VISIBLE : View.GONE;
                            answerContent.setMaxLines(maxLine);
                            answerMore.setVisibility(imgVisible);
                        }
                    });
                } else {
                    answerContent.setText("");
                    answerMore.setVisibility(View.GONE);
                }

                if (CollectionUtil.notEmpty(post.getAnswerImageDTOList())) {
                    multiImg.setVisibility(View.VISIBLE);
                    // The grid receives the full answer image list and does its own layout.
                    multiImg.setImageSetting(post.getAnswerImageDTOList());
                } else {
                    multiImg.setVisibility(View.GONE);
                }
            } else {
                multiImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Escapes HTML special characters and passes null through unchanged, so "a<b" becomes
     * "a&lt;b".
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }
}
