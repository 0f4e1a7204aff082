/*
 * A RelativeLayout that shows one to four images from a list, picking one of four pre-built grids
 * in its inflated layout by the list's size and loading each slot's URL with Glide. Construction
 * inflates the layout, looks up every child view and hides all delete buttons; onFinishInflate
 * then attaches one shared click handler to the ten image views when not in edit mode.
 * setImageSetting stores the list and toggles the grids, and a later tap turns the tapped view's
 * id into a list index. The handler sends an ImageDetailVO holding that index and the stored list
 * to the listener given by setItemClickListener, so both setters feed the tap path.
 */
package com.dorvaren.asked.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.model.ImageDetailVO;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.common.ImageDTO;

import java.util.List;

/**
 * Fields are grouped by grid: one slot, two slots, three slots, and four slots plus a count
 * overlay, each slot pairing an ImageView with a delete button.
 */
public class MultiImageView extends RelativeLayout {

    /**
     * Kept from the constructor and used both as the Glide request context and to format the
     * overflow count string.
     */
    private Context context = null;
    /**
     * Receives every image tap; it is only read inside imgClick, so it must be set before the user
     * can tap an image.
     */
    private ItemClickListener itemClickListener;

    /**
     * The containers for the one-, two-, three- and four-plus-image grids; for a non-empty list
     * setImageSetting leaves exactly one of them VISIBLE, and for an empty one all four are GONE.
     */
    private View askImgArea, askImgArea2, askImgArea3, askImgArea4;
    private ImageView askImg;
    private View deleteBtn;

    private ImageView twoAskImg1, twoAskImg2;
    private View twoDeleteBtn1, twoDeleteBtn2;

    private ImageView threeAskImg1, threeAskImg2, threeAskImg3;
    private View threeDeleteBtn1, threeDeleteBtn2, threeDeleteBtn3;

    private ImageView fourAskImg1, fourAskImg2, fourAskImg3, fourAskImg4;
    private View fourDeleteBtn1, fourDeleteBtn2, fourDeleteBtn3, fourDeleteBtn4;

    /**
     * Overlay on the four-slot grid that reports how many images exist beyond the fourth; only the
     * four-plus branches of setImageSetting change its visibility.
     */
    private View imgCountBg;
    private TextView imgCount;

    /**
     * The list given to the last setImageSetting call, kept as the same reference so a tap can
     * pass the whole list, not just the visible slots.
     */
    private List<ImageDTO> imageList;

    /**
     * Shared handler for all slot ImageViews; the slot's position inside its grid becomes the
     * index into imageList, and every case sends the same second argument, 61.
     */
    OnOneClickListener imgClick = new OnOneClickListener() {
        @Override
        public void onClicked(View v) {
            ImageDetailVO imageDetailVO;
            // Slots in the same position across grids share a case, e.g. tapping threeAskImg3 in a
            // three-image list sends index 2, and tapping fourAskImg4 with seven images sends
            // index 3 even though the overlay counts the other three. Ids not listed fall through
            // and do nothing.
            switch (v.getId()) {
                case R.id.fourAskImg1:
                case R.id.askImg:
                case R.id.twoAskImg1:
                case R.id.threeAskImg1:
                    imageDetailVO = new ImageDetailVO(0, imageList);
                    itemClickListener.onClick(imageDetailVO, 61);
                    break;
                case R.id.fourAskImg2:
                case R.id.twoAskImg2:
                case R.id.threeAskImg2:
                    imageDetailVO = new ImageDetailVO(1, imageList);
                    itemClickListener.onClick(imageDetailVO, 61);
                    break;
                case R.id.fourAskImg3:
                case R.id.threeAskImg3:
                    imageDetailVO = new ImageDetailVO(2, imageList);
                    itemClickListener.onClick(imageDetailVO, 61);
                    break;
                case R.id.fourAskImg4:
                    imageDetailVO = new ImageDetailVO(3, imageList);
                    itemClickListener.onClick(imageDetailVO, 61);
                    break;
            }
        }
    };

    /**
     * Every constructor stores the context before init, because setImageSetting later needs it for
     * Glide and string formatting.
     */
    public MultiImageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MultiImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, which is
     * what lets setWidget find them with findViewById right after.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.write_image_content, this, true);

        setWidget();

        if (!isInEditMode()) {

        }
    }

    /**
     * Caches references to every grid's views; each delete button is set to GONE here and no code
     * in this class makes one visible again.
     */
    private void setWidget() {

        //One Image
        {
            askImgArea = findViewById(R.id.askImgArea);
            askImg = (ImageView) findViewById(R.id.askImg);
            deleteBtn = findViewById(R.id.deleteBtn);
            deleteBtn.setVisibility(View.GONE);
        }

        //Two Image
        {
            askImgArea2 = findViewById(R.id.askImgArea2);

            twoAskImg1 = (ImageView) findViewById(R.id.twoAskImg1);
            twoDeleteBtn1 = findViewById(R.id.twoDeleteBtn1);
            twoDeleteBtn1.setVisibility(View.GONE);

            twoAskImg2 = (ImageView) findViewById(R.id.twoAskImg2);
            twoDeleteBtn2 = findViewById(R.id.twoDeleteBtn2);
            twoDeleteBtn2.setVisibility(View.GONE);
        }

        //Three Image
        {
            askImgArea3 = findViewById(R.id.askImgArea3);

            threeAskImg1 = (ImageView) findViewById(R.id.threeAskImg1);
            threeDeleteBtn1 = findViewById(R.id.threeDeleteBtn1);
            threeDeleteBtn1.setVisibility(View.GONE);

            threeAskImg2 = (ImageView) findViewById(R.id.threeAskImg2);
            threeDeleteBtn2 = findViewById(R.id.threeDeleteBtn2);
            threeDeleteBtn2.setVisibility(View.GONE);

            threeAskImg3 = (ImageView) findViewById(R.id.threeAskImg3);
            threeDeleteBtn3 = findViewById(R.id.threeDeleteBtn3);
            threeDeleteBtn3.setVisibility(View.GONE);
        }

        //Four or more Images
        {
            // The four-slot grid serves both exactly four images and any larger count, which is
            // why it also owns the count overlay.
            askImgArea4 = findViewById(R.id.askImgArea4);

            fourAskImg1 = (ImageView) findViewById(R.id.fourAskImg1);
            fourDeleteBtn1 = findViewById(R.id.fourDeleteBtn1);
            fourDeleteBtn1.setVisibility(View.GONE);

            fourAskImg2 = (ImageView) findViewById(R.id.fourAskImg2);
            fourDeleteBtn2 = findViewById(R.id.fourDeleteBtn2);
            fourDeleteBtn2.setVisibility(View.GONE);

            fourAskImg3 = (ImageView) findViewById(R.id.fourAskImg3);
            fourDeleteBtn3 = findViewById(R.id.fourDeleteBtn3);
            fourDeleteBtn3.setVisibility(View.GONE);

            fourAskImg4 = (ImageView) findViewById(R.id.fourAskImg4);
            fourDeleteBtn4 = findViewById(R.id.fourDeleteBtn4);
            fourDeleteBtn4.setVisibility(View.GONE);

            imgCountBg = findViewById(R.id.imgCountBg);

            imgCount = (TextView) findViewById(R.id.imgCount);
        }
    }

    /**
     * Listeners are attached here, not in init, so they are set when the framework calls
     * onFinishInflate after inflating this view from XML; edit mode, as in a layout preview, skips
     * them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            setEvent();
        }
    }

    /**
     * One handler instance covers all ten image views, because it tells them apart by view id
     * alone.
     */
    private void setEvent() {
        askImg.setOnClickListener(imgClick);

        twoAskImg1.setOnClickListener(imgClick);
        twoAskImg2.setOnClickListener(imgClick);

        threeAskImg1.setOnClickListener(imgClick);
        threeAskImg2.setOnClickListener(imgClick);
        threeAskImg3.setOnClickListener(imgClick);

        fourAskImg1.setOnClickListener(imgClick);
        fourAskImg2.setOnClickListener(imgClick);
        fourAskImg3.setOnClickListener(imgClick);
        fourAskImg4.setOnClickListener(imgClick);
    }

    /**
     * Replaces any earlier listener; taps arriving later go to the newest one.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Stores the list and then picks a grid by size: 1, 2, 3, exactly 4, or more than 4. It can be
     * called again with a new list, so each branch sets all four containers explicitly.
     */
    public void setImageSetting(List<ImageDTO> list) {

        imageList = list;

        // A list the helper reports as empty goes to the final else branch, which hides every grid
        // while the list itself is still stored.
        if (CollectionUtil.notEmpty(imageList)) {
            if (imageList.size() == 1) {
                askImgArea.setVisibility(View.VISIBLE);
                askImgArea2.setVisibility(View.GONE);
                askImgArea3.setVisibility(View.GONE);
                askImgArea4.setVisibility(View.GONE);

                // The single-image case loads through getDetailImageUrl while every other case
                // uses getImageUrl. An empty URL skips the load and leaves that ImageView's
                // current content as it is.
                if (StringUtil.notEmpty(imageList.get(0).getImageURL())) {
                    // RESOURCE caches the decoded and transformed image on disk rather than the
                    // source data, and dontAnimate turns off Glide's transition when the image
                    // arrives.
                    Glide.with(context)
                            .load(AKApplication.getDetailImageUrl(imageList.get(0).getImageURL()))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .dontAnimate()
                            )
                            .into(askImg);
                }
            } else if (imageList.size() == 2) {
                // Two images: list positions 0 and 1 go to twoAskImg1 and twoAskImg2, matching the
                // indices imgClick sends for those ids.
                askImgArea.setVisibility(View.GONE);
                askImgArea2.setVisibility(View.VISIBLE);
                askImgArea3.setVisibility(View.GONE);
                askImgArea4.setVisibility(View.GONE);

                if (StringUtil.notEmpty(imageList.get(0).getImageURL())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(imageList.get(0).getImageURL()))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .dontAnimate()
                            )
                            .into(twoAskImg1);
                }
                if (StringUtil.notEmpty(imageList.get(1).getImageURL())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(imageList.get(1).getImageURL()))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .dontAnimate()
                            )
                            .into(twoAskImg2);
                }
            } else if (imageList.size() == 3) {
                // Three images: positions 0 to 2 go to threeAskImg1 to threeAskImg3 in order.
                askImgArea.setVisibility(View.GONE);
                askImgArea2.setVisibility(View.GONE);
                askImgArea3.setVisibility(View.VISIBLE);
                askImgArea4.setVisibility(View.GONE);

                if (StringUtil.notEmpty(imageList.get(0).getImageURL())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(imageList.get(0).getImageURL()))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .dontAnimate()
                            )
                            .into(threeAskImg1);
                }
                if (StringUtil.notEmpty(imageList.get(1).getImageURL())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(imageList.get(1).getImageURL()))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .dontAnimate()
                            )
                            .into(threeAskImg2);
                }
                if (StringUtil.notEmpty(imageList.get(2).getImageURL())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(imageList.get(2).getImageURL()))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .dontAnimate()
                            )
                            .into(threeAskImg3);
                }
            } else if (imageList.size() == 4) {
                askImgArea.setVisibility(View.GONE);
                askImgArea2.setVisibility(View.GONE);
                askImgArea3.setVisibility(View.GONE);
                askImgArea4.setVisibility(View.VISIBLE);
                // The overlay is hidden for exactly four images, because an earlier call with more
                // than four may have left it VISIBLE.
                imgCountBg.setVisibility(View.GONE);

                if (StringUtil.notEmpty(imageList.get(0).getImageURL())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(imageList.get(0).getImageURL()))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .dontAnimate()
                            )
                            .into(fourAskImg1);
                }
                if (StringUtil.notEmpty(imageList.get(1).getImageURL())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(imageList.get(1).getImageURL()))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .dontAnimate()
                            )
                            .into(fourAskImg2);
                }
                if (StringUtil.notEmpty(imageList.get(2).getImageURL())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(imageList.get(2).getImageURL()))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .dontAnimate()
                            )
                            .into(fourAskImg3);
                }
                if (StringUtil.notEmpty(imageList.get(3).getImageURL())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(imageList.get(3).getImageURL()))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .dontAnimate()
                            )
                            .into(fourAskImg4);
                }
            } else {
                // More than four images share the four-slot grid with the exact-four case; only
                // the count overlay differs.
                askImgArea.setVisibility(View.GONE);
                askImgArea2.setVisibility(View.GONE);
                askImgArea3.setVisibility(View.GONE);
                askImgArea4.setVisibility(View.VISIBLE);

                // Number of images left out of the grid, e.g. a list of 7 gives 7 - 4 = 3.
                int addCnt = imageList.size() - 4;

                imgCountBg.setVisibility(View.VISIBLE);
                // The count is passed as a String argument into the askMacaronUseTxt resource, so
                // the resource's placeholder decides how it is shown.
                imgCount.setText(context.getString(R.string.askMacaronUseTxt, String.valueOf(addCnt)));

                // Only the first four entries are loaded; the rest can be reached only through the
                // full list that a tap hands to the listener.
                if (StringUtil.notEmpty(imageList.get(0).getImageURL())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(imageList.get(0).getImageURL()))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .dontAnimate()
                            )
                            .into(fourAskImg1);
                }
                if (StringUtil.notEmpty(imageList.get(1).getImageURL())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(imageList.get(1).getImageURL()))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .dontAnimate()
                            )
                            .into(fourAskImg2);
                }
                if (StringUtil.notEmpty(imageList.get(2).getImageURL())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(imageList.get(2).getImageURL()))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .dontAnimate()
                            )
                            .into(fourAskImg3);
                }
                if (StringUtil.notEmpty(imageList.get(3).getImageURL())) {
                    Glide.with(context)
                            .load(AKApplication.getImageUrl(imageList.get(3).getImageURL()))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .dontAnimate()
                            )
                            .into(fourAskImg4);
                }
            }
        } else {
            // Hiding all four containers leaves no slot visible to tap, so imgClick cannot fire
            // for an empty list.
            askImgArea.setVisibility(View.GONE);
            askImgArea2.setVisibility(View.GONE);
            askImgArea3.setVisibility(View.GONE);
            askImgArea4.setVisibility(View.GONE);
        }
    }
}
