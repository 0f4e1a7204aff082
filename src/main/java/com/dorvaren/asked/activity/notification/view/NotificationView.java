/*
 * Renders one notification row in a list. It finds the row's views, fills them from a
 * NotificationDTO, and sends taps back to the host. setWidget assigns the clickArea, backLayout,
 * profileImg and contents fields, and dataBind reads them, so the views must be found before any
 * data is bound. dataBind picks a background from the status type and formats the registration
 * date. It then branches on the contents type to choose the profile image source, shorten the
 * nickname and message, and fill a string template. Taps and long presses pass the bound DTO to
 * the shared ItemClickListener along with a fixed integer code.
 */
package com.dorvaren.asked.activity.notification.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKDate;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.common.type.Types;
import com.dorvaren.asked.dto.member.MemberDTO;
import com.dorvaren.asked.dto.notification.NotificationDTO;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;

import java.util.Date;

/**
 * Every contents-type branch in dataBind sets both profileImg and the contents text. A row bound
 * again therefore never shows the previous item's picture or wording, as long as the new item is
 * non-null.
 */
public class NotificationView extends BaseRecyclerRowView<NotificationDTO> {
    /**
     * Used for string resources, date formatting and Glide requests. It is only set by the
     * three-argument constructor, and dataBind dereferences it.
     */
    private Context context;

    /**
     * Receives every click and long-click from this row. It is null when the row is built with the
     * one-argument constructor.
     */
    private ItemClickListener itemClickListener;
    /**
     * Holds the item most recently passed to dataBind. The click listeners read it when a click
     * happens.
     */
    private NotificationDTO notification;

    private MaterialRippleLayout clickArea;
    private View backLayout;
    private ImageView profileImg;
    private TextView contents;

    /**
     * Leaves context and itemClickListener null, so a row built this way cannot go through
     * dataBind's date formatting or image loading.
     */
    public NotificationView(View itemView) {
        super(itemView);
    }

    /**
     * Delegates view setup to the base constructor, then stores the collaborators that dataBind
     * and the click listeners depend on.
     */
    public NotificationView(View view, Context context, ItemClickListener itemClickListener) {
        this(view);
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Resolves each widget field by its layout id. dataBind calls methods on all four of these
     * fields, so they must be assigned first.
     */
    @Override
    public void setWidget() {
        clickArea = setView(clickArea, R.id.clickArea);
        backLayout = setView(backLayout, R.id.backLayout);
        profileImg = setView(profileImg, R.id.profileImg);
        contents = setView(contents, R.id.contents);
    }

    /**
     * Does nothing for a null item, which leaves the row's previous content, listeners and
     * background in place.
     */
    @Override
    public void dataBind(NotificationDTO notificationData) {
        if(notificationData != null) {
            // Stored before the listeners are attached so that click callbacks report this item.
            notification = notificationData;
            MemberDTO registrant = notificationData.getRegistrant();
            String notiMessage = notificationData.getNotificationMessage();

            // Status type 100 gets the tinted square drawable; any other value, including an
            // unknown one, gets the white square.
            if(notificationData.getStatusType() == 100) {
                backLayout.setBackgroundResource(R.drawable.square_b0_e6f6fe);
            } else {
                backLayout.setBackgroundResource(R.drawable.square_b0_ffffff);
            }
            // The registration value goes through new Date(long), so it is read as epoch
            // milliseconds. It is then formatted as an interval by AKDate and inserted into a
            // template. The result is passed as the last argument to most of the templates below.
            String registerDate = context.getString(R.string.newAskRegistrationDate, AKDate.getIntervalDateFormat(context, new Date(notification.getRegistrationDate())));

            // Types 100 and 101 share one template. Only 101 shows the registrant's name and
            // picture; 100 uses a fixed caption and the default image.
            if(notificationData.getContentsType() == 100 || notificationData.getContentsType() == 101) {
                // Messages longer than 25 characters are cut to 25 and get "..." appended. For
                // example, a 40-character message becomes 28 characters. The notEmpty check comes
                // before length() is called.
                if(StringUtil.notEmpty(notiMessage) && notiMessage.length() > 25) {
                    notiMessage = notiMessage.substring(0,25) + "...";
                }

                String nickname;
                // Names longer than 10 characters become their first 10 characters plus "...". A
                // 14-character name is shown as 13 characters.
                if(notificationData.getContentsType() == 101) {
                    nickname = registrant.getName();
                    if(StringUtil.notEmpty(nickname) && nickname.length() > 10) {
                        nickname = nickname.substring(0,10)+"...";
                    }
                    // With a stored path, the image URL is built by AKApplication.getImageUrl and
                    // cropped to a circle, with the default picture shown while loading. Without a
                    // path, the default drawable is loaded uncropped.
                    if (StringUtil.notEmpty(registrant.getProfileImagePath())) {
                        Glide.with(context)
                                .load(AKApplication.getImageUrl(registrant.getProfileImagePath()))
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.default_profile_img)
                                        .circleCrop())
                                .into(profileImg);
                    } else {
                        Glide.with(context)
                                .load(R.drawable.default_profile_img)
                                .into(profileImg);
                    }
                } else {
                    // The caption comes from a string resource, so it is neither truncated nor
                    // tied to the registrant.
                    nickname = context.getString(R.string.qnaAskCloseTxt);
                    Glide.with(context)
                            .load(R.drawable.default_profile_img)
                            .into(profileImg);
                }
                // The template is formatted with the nickname, message and date, then parsed by
                // Html.fromHtml so that markup in the resource is rendered.
                contents.setText(Html.fromHtml(context.getString(R.string.alarmContentsPqOq, nickname, notiMessage, registerDate)));
            }
            else if(notificationData.getContentsType() == 200) {
                // Type 200 always uses the registrant, whose name and picture are handled the same
                // way as in the 101 case.
                if (StringUtil.notEmpty(registrant.getProfileImagePath())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(registrant.getProfileImagePath()))
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.default_profile_img)
                                    .circleCrop())
                            .into(profileImg);
                } else {
                    Glide.with(context)
                            .load(R.drawable.default_profile_img)
                            .into(profileImg);
                }
                if(StringUtil.notEmpty(notiMessage) && notiMessage.length() > 25) {
                    notiMessage = notiMessage.substring(0,25) + "...";
                }
                String nickname = registrant.getName();
                if(StringUtil.notEmpty(nickname) && nickname.length() > 10) {
                    nickname = nickname.substring(0,10)+"...";
                }

                // Same inputs as the 200 case, but filled into a different template.
                contents.setText(Html.fromHtml(context.getString(R.string.alarmContentsPa, nickname, notiMessage, registerDate)));
            }
            else if(notificationData.getContentsType() == 400) {
                if (StringUtil.notEmpty(registrant.getProfileImagePath())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(registrant.getProfileImagePath()))
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.default_profile_img)
                                    .circleCrop())
                            .into(profileImg);
                } else {
                    Glide.with(context)
                            .load(R.drawable.default_profile_img)
                            .into(profileImg);
                }
                if(StringUtil.notEmpty(notiMessage) && notiMessage.length() > 25) {
                    notiMessage = notiMessage.substring(0,25) + "...";
                }
                String nickname = registrant.getName();
                if(StringUtil.notEmpty(nickname) && nickname.length() > 10) {
                    nickname = nickname.substring(0,10)+"...";
                }

                // Type 400 differs from 200 only in the template resource it fills.
                contents.setText(Html.fromHtml(context.getString(R.string.alarmContentsPu, nickname, notiMessage, registerDate)));
            }
            else if(notificationData.getContentsType() == 2002) {
                if (StringUtil.notEmpty(registrant.getProfileImagePath())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(registrant.getProfileImagePath()))
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.default_profile_img)
                                    .circleCrop())
                            .into(profileImg);
                } else {
                    Glide.with(context)
                            .load(R.drawable.default_profile_img)
                            .into(profileImg);
                }
                // In the 2002 case the name is shortened before the message; the order makes no
                // difference because the two values are independent.
                String nickname = registrant.getName();
                if(StringUtil.notEmpty(nickname) && nickname.length() > 10) {
                    nickname = nickname.substring(0,10)+"...";
                }
                if(StringUtil.notEmpty(notiMessage) && notiMessage.length() > 25) {
                    notiMessage = notiMessage.substring(0,25) + "...";
                }

                contents.setText(Html.fromHtml(context.getString(R.string.alarmContentsWp, nickname, notiMessage, registerDate)));
            }
            else if(notificationData.getContentsType() == 2003 || notificationData.getContentsType() == 2004) {
                // Types 2003 and 2004 never read the registrant and always show the default
                // picture.
                Glide.with(context)
                        .load(R.drawable.default_profile_img)
                        .into(profileImg);
                if(StringUtil.notEmpty(notiMessage) && notiMessage.length() > 25) {
                    notiMessage = notiMessage.substring(0,25) + "...";
                }
                // This template takes only the message and date, with no nickname.
                contents.setText(Html.fromHtml(context.getString(R.string.alarmContentsSk, notiMessage, registerDate)));
            }
            else if(notificationData.getContentsType() == 600 || notificationData.getContentsType() == 601) {
                // Types 600 and 601 follow the same pattern as 100 and 101, with 600 taking the
                // registrant's identity and 601 the fixed caption.
                if(StringUtil.notEmpty(notiMessage) && notiMessage.length() > 25) {
                    notiMessage = notiMessage.substring(0,25) + "...";
                }

                String nickname;
                if(notificationData.getContentsType() == 600) {
                    nickname = registrant.getName();
                    if(StringUtil.notEmpty(nickname) && nickname.length() > 10) {
                        nickname = nickname.substring(0,10)+"...";
                    }
                    if (StringUtil.notEmpty(registrant.getProfileImagePath())) {
                        Glide.with(context)
                                .load(AKApplication.getImageUrl(registrant.getProfileImagePath()))
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.default_profile_img)
                                        .circleCrop())
                                .into(profileImg);
                    } else {
                        Glide.with(context)
                                .load(R.drawable.default_profile_img)
                                .into(profileImg);
                    }
                } else {
                    // The caption is the same resource string used by the 101, 601 and 2001
                    // branches.
                    nickname = context.getString(R.string.qnaAskCloseTxt);
                    Glide.with(context)
                            .load(R.drawable.default_profile_img)
                            .into(profileImg);
                }

                contents.setText(Html.fromHtml(context.getString(R.string.alarmContentsQpPp, nickname, notiMessage, registerDate)));
            }
            else if(notificationData.getContentsType() == 700 || notificationData.getContentsType() == 701) {
                // Types 700 and 701 mirror the 600 and 601 pair, but fill their own template.
                if(StringUtil.notEmpty(notiMessage) && notiMessage.length() > 25) {
                    notiMessage = notiMessage.substring(0,25) + "...";
                }

                String nickname;
                if(notificationData.getContentsType() == 700) {
                    nickname = registrant.getName();
                    if(StringUtil.notEmpty(nickname) && nickname.length() > 10) {
                        nickname = nickname.substring(0,10)+"...";
                    }
                    if (StringUtil.notEmpty(registrant.getProfileImagePath())) {
                        Glide.with(context)
                                .load(AKApplication.getImageUrl(registrant.getProfileImagePath()))
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.default_profile_img)
                                        .circleCrop())
                                .into(profileImg);
                    } else {
                        Glide.with(context)
                                .load(R.drawable.default_profile_img)
                                .into(profileImg);
                    }
                } else {
                    nickname = context.getString(R.string.qnaAskCloseTxt);
                    Glide.with(context)
                            .load(R.drawable.default_profile_img)
                            .into(profileImg);
                }

                // Message, name and date are shortened and formatted as in the branches above.
                contents.setText(Html.fromHtml(context.getString(R.string.alarmContentsAcPc, nickname, notiMessage, registerDate)));
            }
            else if(notificationData.getContentsType() == 2005 ||
                    notificationData.getContentsType() == 2006 ||
                    notificationData.getContentsType() == 2000) {
                // Types 2005, 2006 and 2000 show a notice drawable in place of a person's picture.
                Glide.with(context)
                        .load(R.drawable.alarm_notice_profile)
                        .into(profileImg);
                // The message is set as plain text, uncut and without HTML parsing, so it appears
                // exactly as stored.
                contents.setText(notiMessage);
            }
            else if(notificationData.getContentsType() == 2001 || notificationData.getContentsType() == 2012) {
                // Type 2012 shows the registrant; type 2001 shows the fixed caption and default
                // picture. The template is then chosen from the progress-end value.
                String nickname;
                if(notificationData.getContentsType() == 2012) {
                    nickname = registrant.getName();
                    if(StringUtil.notEmpty(nickname) && nickname.length() > 10) {
                        nickname = nickname.substring(0,10)+"...";
                    }
                    if (StringUtil.notEmpty(registrant.getProfileImagePath())) {
                        Glide.with(context)
                                .load(AKApplication.getImageUrl(registrant.getProfileImagePath()))
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.default_profile_img)
                                        .circleCrop())
                                .into(profileImg);
                    } else {
                        Glide.with(context)
                                .load(R.drawable.default_profile_img)
                                .into(profileImg);
                    }
                } else {
                    nickname = context.getString(R.string.qnaAskCloseTxt);
                    Glide.with(context)
                            .load(R.drawable.default_profile_img)
                            .into(profileImg);
                }

                // A null or non-positive progress-end value goes to the else branch, which cuts
                // the message and uses the nickname template.
                if(notificationData.getProgressEnd() != null && notificationData.getProgressEnd() > 0L) {
                    // A positive value other than the two in-time types also uses the nickname
                    // template, but here the message is passed in full without being cut to 25
                    // characters.
                    if(notificationData.getProgressEnd() != Types.PROGRESS_END_TYPE_PRIVATE_IN_TIME && notificationData.getProgressEnd() != Types.PROGRESS_END_TYPE_OPEN_IN_TIME) {
                        contents.setText(Html.fromHtml(context.getString(R.string.alarmContentsKpOk, nickname, notiMessage, registerDate)));
                    } else {
                        // For the two in-time types, the message is cut and a template without a
                        // nickname is used.
                        if(StringUtil.notEmpty(notiMessage) && notiMessage.length() > 25) {
                            notiMessage = notiMessage.substring(0,25) + "...";
                        }
                        contents.setText(Html.fromHtml(context.getString(R.string.alarmContentsFa, notiMessage, registerDate)));
                    }
                } else {
                    if(StringUtil.notEmpty(notiMessage) && notiMessage.length() > 25) {
                        notiMessage = notiMessage.substring(0,25) + "...";
                    }
                    contents.setText(Html.fromHtml(context.getString(R.string.alarmContentsKpOk, nickname, notiMessage, registerDate)));
                }
            }
            else if(notificationData.getContentsType() == 1700) {
                // Type 1700 loads the registrant's picture but shows the message as plain, uncut
                // text.
                if (StringUtil.notEmpty(registrant.getProfileImagePath())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(registrant.getProfileImagePath()))
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.default_profile_img)
                                    .circleCrop())
                            .into(profileImg);
                } else {
                    Glide.with(context)
                            .load(R.drawable.default_profile_img)
                            .into(profileImg);
                }
                contents.setText(notiMessage);
            }
            else {
                // Any contents type not matched above falls back to the notice drawable and the
                // plain message.
                Glide.with(context)
                        .load(R.drawable.alarm_notice_profile)
                        .into(profileImg);
                contents.setText(notiMessage);
            }

            // A new listener is attached on every bind, replacing the one from the row's previous
            // item. OnOneClickListener calls onClicked.
            clickArea.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onClicked(View v) {
                    // Code 14 tells the host this was a tap on the row.
                    itemClickListener.onClick(notification, 14);
                }
            });

            // Long presses report the same item with code 17.
            clickArea.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemClickListener.onClick(notification, 17);
                    // Returning true marks the long press as consumed.
                    return true;

                }
            });
        }
    }
}
