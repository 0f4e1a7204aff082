/*
 * Shows a list of EditImageModel items as one, two, three or four thumbnails by choosing one of
 * four inflated layout areas based on the list size; with more than four it shows the first four,
 * hides their delete buttons and overlays the number of extra items. setImageSetting stores the
 * list and renders it, and every delete button handler removes or forwards one item and then calls
 * setImageSetting again, so the list and the screen stay in step. Type-100 items are removed
 * locally and the selection numbering held by AlbumDataManager is compacted through
 * setRemoveCheckSync; other items are handed to the ItemClickListener with code 58. Tapping any
 * thumbnail passes the whole list to the listener with code 59, but only when the list holds more
 * than four items.
 */
package com.dorvaren.asked.view.custom;

import android.content.Context;
import android.net.Uri;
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
import com.dorvaren.asked.activity.album.model.EditImageModel;
import com.dorvaren.asked.activity.album.model.EditImageVO;
import com.dorvaren.asked.activity.album.model.ImageManagerModel;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AlbumDataManager;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.StringUtil;

import java.util.List;

public class WriteImageView extends RelativeLayout {
    /**
     * Containers for the four layouts: askImgArea holds one image, askImgArea2 two, askImgArea3
     * three and askImgArea4 four. setImageSetting and setCameraUI leave at most one of them
     * visible.
     */
    private View askImgArea, askImgArea2, askImgArea3, askImgArea4;
    /**
     * Each slot name gives its area and position. For example, threeAskImg2 is the second image of
     * the three-image area and is filled from list index 1.
     */
    private ImageView askImg, twoAskImg1, twoAskImg2, threeAskImg1, threeAskImg2, threeAskImg3, fourAskImg1, fourAskImg2, fourAskImg3, fourAskImg4;
    /**
     * Delete button number n removes list index n-1 of the area it sits in. deleteBtn in the
     * single-image area gets no handler in setEvent; callers attach one through
     * setOnOneImgDeleteClickListener.
     */
    private View deleteBtn, twoDeleteBtn1, twoDeleteBtn2, threeDeleteBtn1, threeDeleteBtn2, threeDeleteBtn3, fourDeleteBtn1, fourDeleteBtn2, fourDeleteBtn3, fourDeleteBtn4;
    /**
     * Becomes visible, together with imgCountBg, only when the list has more than four items.
     */
    private TextView imgCount;
    private View imgCountBg;
    /**
     * Stored by every constructor and used for Glide requests and string lookups, including the
     * album name passed to AlbumDataManager.
     */
    private Context context;
    /**
     * Receives code 58 when a non-type-100 item is deleted and code 59 with an EditImageVO when a
     * thumbnail is tapped. The handlers call it without a null check, so it must be set before the
     * user can tap.
     */
    private ItemClickListener itemClickListener;
    /**
     * The same list object that was passed to setImageSetting, not a copy, so removals made by the
     * delete handlers are visible to the caller and to getEditImageList.
     */
    private List<EditImageModel> imageList;

    /**
     * Shared by all ten thumbnails, so the handler ignores which slot was tapped and always
     * forwards the whole list.
     */
    OnOneClickListener imgClick = new OnOneClickListener() {
        @Override
        public void onClicked(View v) {
            switch (v.getId()) {
                case R.id.askImg:
                case R.id.twoAskImg1:
                case R.id.twoAskImg2:
                case R.id.threeAskImg1:
                case R.id.threeAskImg2:
                case R.id.threeAskImg3:
                case R.id.fourAskImg1:
                case R.id.fourAskImg2:
                case R.id.fourAskImg3:
                case R.id.fourAskImg4:
                    // With four or fewer items a tap does nothing. With six items the VO carries
                    // all six, including the two that have no slot on screen.
                    if (!CollectionUtil.isEmpty(imageList) && imageList.size() > 4) {
                        EditImageVO vo = new EditImageVO();
                        vo.setEditImages(imageList);
                        itemClickListener.onClick(vo, 59);
                    }
                    break;
            }
        }
    };

    /**
     * All three constructors store the context and call init, so the child views are looked up
     * however the view is created.
     */
    public WriteImageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public WriteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public WriteImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this RelativeLayout.
     * That is why setWidget can only run after this call; before it, findViewById would find
     * nothing.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.write_image_content, this, true);
        setWidget();

        if(isInEditMode()){

        }else{

        }
    }

    /**
     * Caches every child by id. If the layout lacks one of these ids the field stays null, and
     * later visibility or Glide calls on it throw NullPointerException.
     */
    private void setWidget() {
        askImgArea = findViewById(R.id.askImgArea);
        askImg = findViewById(R.id.askImg);
        deleteBtn = findViewById(R.id.deleteBtn);

        askImgArea2 = findViewById(R.id.askImgArea2);
        twoAskImg1 = findViewById(R.id.twoAskImg1);
        twoDeleteBtn1 = findViewById(R.id.twoDeleteBtn1);
        twoAskImg2 = findViewById(R.id.twoAskImg2);
        twoDeleteBtn2 = findViewById(R.id.twoDeleteBtn2);

        askImgArea3 = findViewById(R.id.askImgArea3);
        threeAskImg1 = findViewById(R.id.threeAskImg1);
        threeDeleteBtn1 = findViewById(R.id.threeDeleteBtn1);
        threeAskImg2 = findViewById(R.id.threeAskImg2);
        threeDeleteBtn2 = findViewById(R.id.threeDeleteBtn2);
        threeAskImg3 = findViewById(R.id.threeAskImg3);
        threeDeleteBtn3 = findViewById(R.id.threeDeleteBtn3);

        askImgArea4 = findViewById(R.id.askImgArea4);
        fourAskImg1 = findViewById(R.id.fourAskImg1);
        fourDeleteBtn1 = findViewById(R.id.fourDeleteBtn1);
        fourAskImg2 = findViewById(R.id.fourAskImg2);
        fourDeleteBtn2 = findViewById(R.id.fourDeleteBtn2);
        fourAskImg3 = findViewById(R.id.fourAskImg3);
        fourDeleteBtn3 = findViewById(R.id.fourDeleteBtn3);
        fourAskImg4 = findViewById(R.id.fourAskImg4);
        fourDeleteBtn4 = findViewById(R.id.fourDeleteBtn4);
        imgCountBg = findViewById(R.id.imgCountBg);
        imgCount = findViewById(R.id.imgCount);

    }

    /**
     * Android calls this after it inflates this view from an XML layout, so click handlers are
     * wired only then. Handlers are skipped in the layout editor, where the image list and
     * listener never exist.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {

        } else {
            setEvent();
        }
    }

    /**
     * Every delete handler follows the same pattern with a fixed list index. A type-100 item is
     * unchecked, dropped from AlbumDataManager's checked list, renumbered through
     * setRemoveCheckSync and removed from imageList. Any other item is left in the list and passed
     * to the listener with code 58. Each handler ends by re-rendering.
     */
    private void setEvent() {
        /* 하나 삭제 버튼 */
        twoDeleteBtn1.setOnClickListener(new OnOneClickListener() {

            @Override
            public void onClicked(View v) {
                // The tapped item's own type decides the path, not the first item's.
                // removeCheckList runs before setRemoveCheckSync so the sync sees the checked list
                // without this model.
                if (imageList.get(0).getImageType() == 100) {
                    imageList.get(0).getModel().setCheck(false);
                    AlbumDataManager.removeCheckList(imageList.get(0).getModel());

                    setRemoveCheckSync(imageList.get(0).getModel());
                    // The model is removed from imageList only after the sync, so the sync's loop
                    // over imageList still runs over the full list.
                    imageList.remove(0);
                } else {
                    itemClickListener.onClick(imageList.get(0), 58);
                }


                // Re-renders the shortened list. For example, deleting the first of two type-100
                // items leaves one item, so the single-image area replaces the two-image area.
                setImageSetting(imageList);
            }
        });
        twoDeleteBtn2.setOnClickListener(new OnOneClickListener() {

            @Override
            public void onClicked(View v) {
                // Second slot of the two-image area, index 1. After removal the list shrinks to
                // one item.
                if (imageList.get(1).getImageType() == 100) {
                    imageList.get(1).getModel().setCheck(false);
                    AlbumDataManager.removeCheckList(imageList.get(1).getModel());

                    setRemoveCheckSync(imageList.get(1).getModel());
                    imageList.remove(1);
                } else {
                    itemClickListener.onClick(imageList.get(1), 58);
                }

                setImageSetting(imageList);
            }
        });

        threeDeleteBtn1.setOnClickListener(new OnOneClickListener() {

            @Override
            public void onClicked(View v) {
                // Three-image area, first slot. Removing index 0 shifts the other two down, and
                // the two-image area is shown next.
                if (imageList.get(0).getImageType() == 100) {
                    imageList.get(0).getModel().setCheck(false);
                    AlbumDataManager.removeCheckList(imageList.get(0).getModel());
                    setRemoveCheckSync(imageList.get(0).getModel());
                    imageList.remove(0);
                } else {
                    itemClickListener.onClick(imageList.get(0), 58);
                }
                setImageSetting(imageList);
            }
        });
        threeDeleteBtn2.setOnClickListener(new OnOneClickListener() {

            @Override
            public void onClicked(View v) {
                if (imageList.get(1).getImageType() == 100) {
                    imageList.get(1).getModel().setCheck(false);
                    AlbumDataManager.removeCheckList(imageList.get(1).getModel());
                    setRemoveCheckSync(imageList.get(1).getModel());
                    imageList.remove(1);
                } else {
                    itemClickListener.onClick(imageList.get(1), 58);
                }
                setImageSetting(imageList);
            }
        });
        threeDeleteBtn3.setOnClickListener(new OnOneClickListener() {

            @Override
            public void onClicked(View v) {
                // Last slot of the three-image area. Index 2 exists because this area is shown
                // only for exactly three items.
                if (imageList.get(2).getImageType() == 100) {
                    imageList.get(2).getModel().setCheck(false);
                    AlbumDataManager.removeCheckList(imageList.get(2).getModel());
                    setRemoveCheckSync(imageList.get(2).getModel());
                    imageList.remove(2);
                } else {
                    itemClickListener.onClick(imageList.get(2), 58);
                }

                setImageSetting(imageList);
            }
        });

        fourDeleteBtn1.setOnClickListener(new OnOneClickListener() {

            @Override
            public void onClicked(View v) {
                // Four-image area handlers. These buttons are visible only for exactly four items,
                // because setImageSetting hides them above four, so indexes 0 to 3 always exist
                // when they can be tapped.
                if (imageList.get(0).getImageType() == 100) {
                    imageList.get(0).getModel().setCheck(false);
                    AlbumDataManager.removeCheckList(imageList.get(0).getModel());

                    setRemoveCheckSync(imageList.get(0).getModel());
                    imageList.remove(0);
                } else {
                    itemClickListener.onClick(imageList.get(0), 58);
                }

                setImageSetting(imageList);
            }
        });
        fourDeleteBtn2.setOnClickListener(new OnOneClickListener() {

            @Override
            public void onClicked(View v) {
                if (imageList.get(1).getImageType() == 100) {
                    imageList.get(1).getModel().setCheck(false);
                    AlbumDataManager.removeCheckList(imageList.get(1).getModel());

                    setRemoveCheckSync(imageList.get(1).getModel());
                    imageList.remove(1);
                } else {
                    itemClickListener.onClick(imageList.get(1), 58);
                }

                setImageSetting(imageList);
            }
        });
        fourDeleteBtn3.setOnClickListener(new OnOneClickListener() {

            @Override
            public void onClicked(View v) {
                if (imageList.get(2).getImageType() == 100) {
                    imageList.get(2).getModel().setCheck(false);
                    AlbumDataManager.removeCheckList(imageList.get(2).getModel());

                    setRemoveCheckSync(imageList.get(2).getModel());
                    imageList.remove(2);
                } else {
                    itemClickListener.onClick(imageList.get(2), 58);
                }
                setImageSetting(imageList);
            }
        });
        fourDeleteBtn4.setOnClickListener(new OnOneClickListener() {

            @Override
            public void onClicked(View v) {
                // Removing index 3 leaves three items, so the next render switches to the
                // three-image area.
                if (imageList.get(3).getImageType() == 100) {
                    imageList.get(3).getModel().setCheck(false);
                    AlbumDataManager.removeCheckList(imageList.get(3).getModel());
                    setRemoveCheckSync(imageList.get(3).getModel());
                    imageList.remove(3);
                } else {
                    itemClickListener.onClick(imageList.get(3), 58);
                }
                setImageSetting(imageList);
            }
        });

        // Taps on any of the ten thumbnails go through imgClick, which acts only when there are
        // more than four items.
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

    /*선택 및 동기화*/
    private void setRemoveCheckSync(ImageManagerModel unCheckModel) {
        /* 삭제되면서 동기화 */
        List<ImageManagerModel> models = AlbumDataManager.getSyncCheckedList();
        // Fetches the album list kept under the albumAll string so its entries can be replaced
        // with the instances whose check flag and counts were just changed.
        List<ImageManagerModel> allAlbum = AlbumDataManager.getAlbumList(context.getString(R.string.albumAll));
        // set(index, unCheckModel) puts this instance in place of the element that equals it. If
        // the album held a different but equal object, it now holds the one with check set to
        // false.
        if (allAlbum.contains(unCheckModel)) {
            int index = allAlbum.indexOf(unCheckModel);
            allAlbum.set(index, unCheckModel);
        }

        // Compacts the selection numbering: each checked model numbered after the removed one
        // moves down by one. With counts 1, 2, 3, 4 and the model with count 2 removed, 3 becomes
        // 2 and 4 becomes 3, while 1 is unchanged. The removed model itself can never match,
        // because its count is not greater than its own.
        for (ImageManagerModel checkModel : models) {
            if (checkModel.getSelectCount() > unCheckModel.getSelectCount()) {
                checkModel.setSelectCount(checkModel.getSelectCount() - 1);

                // Writes the renumbered model back into the album list, in the same way as for the
                // unchecked model above.
                if (allAlbum.contains(checkModel)) {
                    int index = allAlbum.indexOf(checkModel);
                    allAlbum.set(index, checkModel);
                }

                // Copies the new count onto the matching type-100 entries of imageList, so the
                // items still shown carry the same numbering as the checked list.
                for (EditImageModel editImageModel : imageList) {
                    if (editImageModel.getImageType() == 100 && editImageModel.getModel().equals(checkModel)) {
                        editImageModel.getModel().setSelectCount(checkModel.getSelectCount());
                    }
                }
            }
        }
    }

    /**
     * Has to be called before setEvent's handlers fire. Both delete and tap paths use this
     * listener directly.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Keeps the list by reference and picks a layout by its size: 1, 2, 3 and 4 items each get
     * their own area, and anything above four uses the four-image area with a counter. The first
     * item's type decides where every slot loads from: type 100 loads the model's URI, and any
     * other type loads the dto's image URL through AKApplication. A slot whose source is null or
     * empty is left holding whatever it showed before.
     */
    public void setImageSetting(List<EditImageModel> list) {

        imageList = list;

        // A null or empty list hides all four areas, which is the last branch of this if.
        if (CollectionUtil.notEmpty(imageList)) {
            if (imageList.size() == 1) {
                askImgArea.setVisibility(View.VISIBLE);
                askImgArea2.setVisibility(View.GONE);
                askImgArea3.setVisibility(View.GONE);
                askImgArea4.setVisibility(View.GONE);

                // Only this single-item case builds its address with getDetailImageUrl; the
                // multi-image layouts use getImageUrl.
                if (imageList.get(0).getImageType() == 100) {
                    if (imageList.get(0).getModel() != null && StringUtil.notEmpty(imageList.get(0).getModel().getUri())) {
                        // DiskCacheStrategy.RESOURCE stores the decoded image on disk for reuse.
                        // dontAnimate turns off Glide's fade so a re-render after a delete swaps
                        // images immediately.
                        Glide.with(context).load(imageList.get(0).getModel().getUri()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(askImg);
                    }
                } else {
                    if (imageList.get(0).getDto() != null && StringUtil.notEmpty(imageList.get(0).getDto().getImageURL())) {
                        Glide.with(context).load(AKApplication.getDetailImageUrl(imageList.get(0).getDto().getImageURL())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(askImg);
                    }
                }

            } else if (imageList.size() == 2) {
                askImgArea.setVisibility(View.GONE);
                askImgArea2.setVisibility(View.VISIBLE);
                askImgArea3.setVisibility(View.GONE);
                askImgArea4.setVisibility(View.GONE);

                if (imageList.get(0).getImageType() == 100) {
                    if (imageList.get(0).getModel() != null && StringUtil.notEmpty(imageList.get(0).getModel().getUri())) {
                        Glide.with(context).load(imageList.get(0).getModel().getUri()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(twoAskImg1);
                    }
                    if (imageList.get(1).getModel() != null && StringUtil.notEmpty(imageList.get(1).getModel().getUri())) {
                        Glide.with(context).load(imageList.get(1).getModel().getUri()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(twoAskImg2);
                    }

                } else {
                    if (imageList.get(0).getDto() != null && StringUtil.notEmpty(imageList.get(0).getDto().getImageURL())) {
                        Glide.with(context).load(AKApplication.getImageUrl(imageList.get(0).getDto().getImageURL())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(twoAskImg1);
                    }
                    if (imageList.get(1).getDto() != null && StringUtil.notEmpty(imageList.get(1).getDto().getImageURL())) {
                        Glide.with(context).load(AKApplication.getImageUrl(imageList.get(1).getDto().getImageURL())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(twoAskImg2);
                    }
                }
            } else if (imageList.size() == 3) {
                askImgArea.setVisibility(View.GONE);
                askImgArea2.setVisibility(View.GONE);
                askImgArea3.setVisibility(View.VISIBLE);
                askImgArea4.setVisibility(View.GONE);

                if (imageList.get(0).getImageType() == 100) {
                    if (imageList.get(0).getModel() != null && StringUtil.notEmpty(imageList.get(0).getModel().getUri())) {
                        Glide.with(context).load(imageList.get(0).getModel().getUri()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(threeAskImg1);
                    }
                    if (imageList.get(1).getModel() != null && StringUtil.notEmpty(imageList.get(1).getModel().getUri())) {
                        Glide.with(context).load(imageList.get(1).getModel().getUri()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(threeAskImg2);
                    }
                    if (imageList.get(2).getModel() != null && StringUtil.notEmpty(imageList.get(2).getModel().getUri())) {
                        Glide.with(context).load(imageList.get(2).getModel().getUri()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(threeAskImg3);
                    }

                } else {
                    if (imageList.get(0).getDto() != null && StringUtil.notEmpty(imageList.get(0).getDto().getImageURL())) {
                        Glide.with(context).load(AKApplication.getImageUrl(imageList.get(0).getDto().getImageURL())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(threeAskImg1);
                    }
                    if (imageList.get(1).getDto() != null && StringUtil.notEmpty(imageList.get(1).getDto().getImageURL())) {
                        Glide.with(context).load(AKApplication.getImageUrl(imageList.get(1).getDto().getImageURL())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(threeAskImg2);
                    }
                    if (imageList.get(2).getDto() != null && StringUtil.notEmpty(imageList.get(2).getDto().getImageURL())) {
                        Glide.with(context).load(AKApplication.getImageUrl(imageList.get(2).getDto().getImageURL())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(threeAskImg3);
                    }
                }
            } else if (imageList.size() == 4) {
                askImgArea.setVisibility(View.GONE);
                askImgArea2.setVisibility(View.GONE);
                askImgArea3.setVisibility(View.GONE);
                askImgArea4.setVisibility(View.VISIBLE);

                // The delete buttons are shown again here because a previous render with more than
                // four items hid them, and the counter overlay from that render is removed.
                fourDeleteBtn1.setVisibility(View.VISIBLE);
                fourDeleteBtn2.setVisibility(View.VISIBLE);
                fourDeleteBtn3.setVisibility(View.VISIBLE);
                fourDeleteBtn4.setVisibility(View.VISIBLE);
                imgCountBg.setVisibility(View.GONE);

                if (imageList.get(0).getImageType() == 100) {
                    if (imageList.get(0).getModel() != null && StringUtil.notEmpty(imageList.get(0).getModel().getUri())) {
                        Glide.with(context).load(imageList.get(0).getModel().getUri()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg1);
                    }
                    if (imageList.get(1).getModel() != null && StringUtil.notEmpty(imageList.get(1).getModel().getUri())) {
                        Glide.with(context).load(imageList.get(1).getModel().getUri()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg2);
                    }
                    if (imageList.get(2).getModel() != null && StringUtil.notEmpty(imageList.get(2).getModel().getUri())) {
                        Glide.with(context).load(imageList.get(2).getModel().getUri()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg3);
                    }
                    if (imageList.get(3).getModel() != null && StringUtil.notEmpty(imageList.get(3).getModel().getUri())) {
                        Glide.with(context).load(imageList.get(3).getModel().getUri()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg4);
                    }

                } else {
                    if (imageList.get(0).getDto() != null && StringUtil.notEmpty(imageList.get(0).getDto().getImageURL())) {
                        Glide.with(context).load(AKApplication.getImageUrl(imageList.get(0).getDto().getImageURL())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg1);
                    }
                    if (imageList.get(1).getDto() != null && StringUtil.notEmpty(imageList.get(1).getDto().getImageURL())) {
                        Glide.with(context).load(AKApplication.getImageUrl(imageList.get(1).getDto().getImageURL())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg2);
                    }
                    if (imageList.get(2).getDto() != null && StringUtil.notEmpty(imageList.get(2).getDto().getImageURL())) {
                        Glide.with(context).load(AKApplication.getImageUrl(imageList.get(2).getDto().getImageURL())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg3);
                    }
                    if (imageList.get(3).getDto() != null && StringUtil.notEmpty(imageList.get(3).getDto().getImageURL())) {
                        Glide.with(context).load(AKApplication.getImageUrl(imageList.get(3).getDto().getImageURL())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg4);
                    }
                }

            } else {
                askImgArea.setVisibility(View.GONE);
                askImgArea2.setVisibility(View.GONE);
                askImgArea3.setVisibility(View.GONE);
                askImgArea4.setVisibility(View.VISIBLE);

                // Above four items, deleting is disabled in this view because the buttons are
                // hidden. The user can only tap a thumbnail, which sends the full list with code
                // 59.
                fourDeleteBtn1.setVisibility(View.GONE);
                fourDeleteBtn2.setVisibility(View.GONE);
                fourDeleteBtn3.setVisibility(View.GONE);
                fourDeleteBtn4.setVisibility(View.GONE);
                // Number of items without a slot. For example, seven items give 7 - 4 = 3, which
                // is formatted into the askMacaronUseTxt string.
                int count = imageList.size() - 4;
                imgCountBg.setVisibility(View.VISIBLE);
                imgCount.setText(context.getString(R.string.askMacaronUseTxt, String.valueOf(count)));

                if (imageList.get(0).getImageType() == 100) {
                    if (imageList.get(0).getModel() != null && StringUtil.notEmpty(imageList.get(0).getModel().getUri())) {
                        Glide.with(context).load(imageList.get(0).getModel().getUri()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg1);
                    }
                    if (imageList.get(1).getModel() != null && StringUtil.notEmpty(imageList.get(1).getModel().getUri())) {
                        Glide.with(context).load(imageList.get(1).getModel().getUri()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg2);
                    }
                    if (imageList.get(2).getModel() != null && StringUtil.notEmpty(imageList.get(2).getModel().getUri())) {
                        Glide.with(context).load(imageList.get(2).getModel().getUri()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg3);
                    }
                    if (imageList.get(3).getModel() != null && StringUtil.notEmpty(imageList.get(3).getModel().getUri())) {
                        Glide.with(context).load(imageList.get(3).getModel().getUri()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg4);
                    }

                } else {
                    if (imageList.get(0).getDto() != null && StringUtil.notEmpty(imageList.get(0).getDto().getImageURL())) {
                        Glide.with(context).load(AKApplication.getImageUrl(imageList.get(0).getDto().getImageURL())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg1);
                    }
                    if (imageList.get(1).getDto() != null && StringUtil.notEmpty(imageList.get(1).getDto().getImageURL())) {
                        Glide.with(context).load(AKApplication.getImageUrl(imageList.get(1).getDto().getImageURL())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg2);
                    }
                    if (imageList.get(2).getDto() != null && StringUtil.notEmpty(imageList.get(2).getDto().getImageURL())) {
                        Glide.with(context).load(AKApplication.getImageUrl(imageList.get(2).getDto().getImageURL())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg3);
                    }
                    if (imageList.get(3).getDto() != null && StringUtil.notEmpty(imageList.get(3).getDto().getImageURL())) {
                        Glide.with(context).load(AKApplication.getImageUrl(imageList.get(3).getDto().getImageURL())).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(fourAskImg4);
                    }
                }
            }
        } else {
            // Reached for a null or empty list. The counter overlay and delete buttons keep
            // whatever state they had, but they sit inside the hidden areas.
            askImgArea.setVisibility(View.GONE);
            askImgArea2.setVisibility(View.GONE);
            askImgArea3.setVisibility(View.GONE);
            askImgArea4.setVisibility(View.GONE);
        }
    }

    /**
     * Shows one image from the given URI in the single-image area without touching imageList, so
     * getEditImageList and the delete handlers still work on the last list given to
     * setImageSetting.
     */
    public void setCameraUI(Uri cameraUri) {
        askImgArea2.setVisibility(View.GONE);
        askImgArea3.setVisibility(View.GONE);
        askImgArea4.setVisibility(View.GONE);
        askImgArea.setVisibility(View.VISIBLE);
        Glide.with(this).load(cameraUri).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate()).into(askImg);
    }

    /**
     * The single-image area's delete button is the only one not wired in setEvent, so the caller
     * decides what removing that one image does.
     */
    public void setOnOneImgDeleteClickListener(OnClickListener listener) {
        deleteBtn.setOnClickListener(listener);
    }

    /**
     * Returns the stored list itself, including removals made by the delete handlers, or null if
     * setImageSetting has not been called yet.
     */
    public List<EditImageModel> getEditImageList() {
        return imageList;
    }
}
