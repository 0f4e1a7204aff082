/*
 * Binds one question entry of a recycler list to its row widgets, either a plain question post or
 * an advertisement that wraps one. setWidget looks up the child views once, and dataBind then
 * fills them from the post, tints them with the feed color from AKApplication and attaches click
 * handlers. The bound advertisement and post are both kept in fields, so each handler reports the
 * advertisement when one is bound and the post otherwise, together with an integer action code, to
 * the ItemClickListener given at construction. Content text is clipped to maxLine lines, and a
 * second, deferred layout pass decides whether the "more" control shows.
 */
package com.dorvaren.asked.fragment.main.chlid.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewCompat;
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
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.qna.QnaAdvertiseDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

import java.util.Date;

public class QnaViewDetail extends BaseRecyclerRowView<CoreModel> {

    private View totalArea;
    private View nameArea;
    private TextView name;
    private TextView registrationDate;
    private ImageView qnaQuestionImg;
    private MaterialRippleLayout reportBtn;

    private View askImgArea;
    private ImageView askImg;
    private View askImgCountBg;
    private TextView askImgCount;
    private TextView titleTxt;
    private TextView askContent;
    private View askMore;

    private View countArea;
    private TextView answerCount;
    private MaterialRippleLayout answerBtn;

    private MaterialRippleLayout scrapBtn;

    /**
     * Number of content lines shown in the row; the overflow test in dataBind lays the text out
     * with one line more than this.
     */
    private int maxLine = 3;
    /**
     * Set together on each bind: advertiseDTO is null for a plain post, and post is either that
     * post or the one the advertisement wraps.
     */
    private QnaAdvertiseDTO advertiseDTO;
    private QuestionPostDTO post;
    /**
     * Only the three-argument constructor sets these two fields, and dataBind reads both of them.
     */
    private ItemClickListener itemClickListener;
    private Context context;

    public QnaViewDetail(View view) {
        super(view);
    }

    /**
     * Delegates to the one-argument constructor so the base class receives the row view, then
     * stores the context and listener that dataBind uses.
     */
    public QnaViewDetail(View itemView, Context context, ItemClickListener itemClickListener) {
        this(itemView);
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setWidget() {
        // Each widget field is assigned from setView with its layout id; dataBind dereferences
        // these fields without null checks, so this lookup has to run before any bind.
        totalArea = setView(totalArea, R.id.totalArea);

        nameArea = setView(nameArea, R.id.nameArea);
        qnaQuestionImg = setView(qnaQuestionImg, R.id.qnaQuestionImg);
        name = setView(name, R.id.name);
        registrationDate = setView(registrationDate, R.id.registrationDate);
        reportBtn = setView(reportBtn, R.id.reportBtn);

        askImgArea = setView(askImgArea, R.id.askImgArea);
        askImg = setView(askImg, R.id.askImg);
        askImgCountBg = setView(askImgCountBg, R.id.askImgCountBg);
        askImgCount = setView(askImgCount, R.id.askImgCount);
        titleTxt = setView(titleTxt, R.id.titleTxt);
        askContent = setView(askContent, R.id.askContent);
        askMore = setView(askMore, R.id.askMore);

        countArea = setView(countArea, R.id.countArea);
        answerCount = setView(answerCount, R.id.answerCount);
        answerBtn = setView(answerBtn, R.id.answerBtn);

        scrapBtn = setView(scrapBtn, R.id.scrapBtn);
    }

    @Override
    public void dataBind(CoreModel coreModel) {
        // A null model returns at once and leaves the row showing whatever it held before.
        if ( coreModel == null )
            return;
        // The question icon's background is multiplied by the feed color; getFeedColor supplies
        // the color digits and "#" is prefixed so Color.parseColor can read them.
        ViewCompat.setBackgroundTintMode(qnaQuestionImg, PorterDuff.Mode.MULTIPLY);
        ViewCompat.setBackgroundTintList(qnaQuestionImg, ColorStateList.valueOf(Color.parseColor("#" + AKApplication.getFeedColor(context))));
        // For a plain post, advertiseDTO is cleared so a recycled row cannot report an
        // advertisement from an earlier bind; for an advertisement, the row shows the post it
        // wraps.
        if ( coreModel instanceof QuestionPostDTO ) {
            this.advertiseDTO = null;
            this.post = (QuestionPostDTO)coreModel;
        } else if ( coreModel instanceof QnaAdvertiseDTO ){
            this.advertiseDTO = (QnaAdvertiseDTO)coreModel;
            this.post = advertiseDTO.getQuestionPost();
        }
        // Without a post, for example an advertisement whose getQuestionPost returns null, nothing
        // below is updated.
        if ( post == null )
            return;

        titleTxt.setLinkTextColor(Color.parseColor("#" + AKApplication.getFeedColor(context)));
        // A post with an empty title shows its content on the title line instead.
        if ( StringUtil.notEmpty(post.getTitle()) ) {
            titleTxt.setText(post.getTitle());
        } else {
            titleTxt.setText(post.getContents());
        }

        askContent.setLinkTextColor(Color.parseColor("#" + AKApplication.getFeedColor(context)));
        if ( StringUtil.notEmpty(post.getContents() ) ) {
            // The limit is set before the text so the first draw is already clipped to maxLine
            // lines.
            askContent.setMaxLines(maxLine);
            askContent.setText(post.getContents());
            // Lay out with one extra line to find out whether the text overflows and needs the "more" button
            UIHandler.postUiThread(new Runnable() {
                @Override
                public void run() {
                    askContent.setMaxLines(maxLine + 1);
                    askContent.setText(post.getContents());

                    // With maxLine 3, text that needs four or more lines is laid out under a
                    // 4-line limit and reports 4 lines, which is more than 3, so the control
                    // shows; text of three lines or fewer reports at most 3 and hides it.
                    int moreVisibility = askContent.getLineCount() > maxLine ? View.VISIBLE : View.GONE;

                    // Restoring the limit after the test leaves the visible text clipped at
                    // maxLine lines.
                    askContent.setMaxLines(maxLine);
                    askMore.setVisibility(moreVisibility);
                }
            });
        } else {
            // Empty content clears any text left from a recycled row and hides the control.
            askContent.setText("");
            askMore.setVisibility(View.GONE);
        }
        MemberDTO userDTO = post.getRegistrant();
        name.setTextColor(Color.parseColor("#" + AKApplication.getFeedColor(context)));
        // The registrant's name is shown and clickable only when a registrant exists and
        // getAnonymous() returns true; otherwise a fixed string is shown and the area is disabled,
        // though its earlier listener stays attached.
        if ( userDTO != null && post.getAnonymous() ) {
            name.setText(userDTO.getName());
            nameArea.setEnabled(true);
            nameArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    if ( advertiseDTO != null ) {
                        // Action codes are plain integers handed to the listener, and each handler
                        // in this method uses its own code.
                        itemClickListener.onClick(advertiseDTO, 12);
                    } else {
                        itemClickListener.onClick(post, 12);
                    }
                }
            });
        } else {
            name.setText(context.getString(R.string.qnaAskCloseTxt));
            nameArea.setEnabled(false);
        }

        // The registration time is a long converted to a Date, formatted as an interval relative
        // to now and inserted into a string resource.
        registrationDate.setText(context.getString(R.string.newAskRegistrationDate, AKDate.getIntervalDateFormat(context, new Date(post.getRegistrationDate()))));
        reportBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                if ( advertiseDTO != null ) {
                    itemClickListener.onClick(advertiseDTO, 1);
                } else {
                    itemClickListener.onClick(post, 1);
                }
            }
        });
        askMore.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                if ( advertiseDTO != null ) {
                    itemClickListener.onClick(advertiseDTO, 13);
                } else {
                    itemClickListener.onClick(post, 13);
                }
            }
        });

        totalArea.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // A tap on the whole row fires the same code as the "more" control only when there
                // is more to see: that control or the image is on screen, or the post has at least
                // one answer; otherwise the tap does nothing.
                if ( askMore.isShown() || askImg.isShown() || (post.getAnswerCount() != null && post.getAnswerCount() > 0) ) {
                    if (advertiseDTO != null) {
                        itemClickListener.onClick(advertiseDTO, 13);
                    } else {
                        itemClickListener.onClick(post, 13);
                    }
                }
            }
        });
        // Only the first image is loaded; Glide shows a placeholder drawable while loading, caches
        // the decoded resource on disk and center-crops it into the view.
        if ( CollectionUtil.notEmpty(post.getQuestImageDTOList()) ) {
            askImgArea.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(AKApplication.getImageUrl(post.getQuestImageDTOList().get(0).getImageURL()))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.square_b0_bbbbbb)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .centerCrop()).into(askImg);
            // The badge counts the images beyond the first: three images show 2, and a single
            // image hides the badge.
            if ( post.getQuestImageDTOList().size() > 1 ) {
                int imgCount = post.getQuestImageDTOList().size() - 1;
                askImgCountBg.setVisibility(View.VISIBLE);
                askImgCount.setText(context.getString(R.string.askMacaronUseTxt, String.valueOf(imgCount)));
            } else {
                askImgCountBg.setVisibility(View.GONE);
            }
        } else {
            askImgArea.setVisibility(View.GONE);
        }

        // A null answer count is shown as 0.
        if ( post.getAnswerCount() != null )
            answerCount.setText(String.valueOf(post.getAnswerCount()));
        else
            answerCount.setText("0");

        // Selected states mirror isCheckStorage on the scrap button and isCheckAnswer on the count
        // area.
        scrapBtn.setSelected(post.isCheckStorage());
        countArea.setSelected(post.isCheckAnswer());

        // Listeners are reattached on every bind, replacing those set for the item this row showed
        // before.
        askImgArea.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                if ( advertiseDTO != null ) {
                    itemClickListener.onClick(advertiseDTO, 18);
                } else {
                    itemClickListener.onClick(post, 18);
                }
            }
        });
        scrapBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                if ( advertiseDTO != null ) {
                    itemClickListener.onClick(advertiseDTO, 21);
                } else {
                    itemClickListener.onClick(post, 21);
                }
            }
        });
        answerBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                if ( advertiseDTO != null ) {
                    itemClickListener.onClick(advertiseDTO, 4);
                } else {
                    itemClickListener.onClick(post, 4);
                }
            }
        });
    }
}
