/*
 * Lists the images of an EditImageVO vertically so the user can add album images or delete images,
 * and hands the updated VO back as this activity's result. Adding opens AlbumActivity in multi
 * mode with the slots left, then rebuilds the album-picked entries (type 100) from
 * AlbumDataManager's check list. Deleting a type-100 entry is local only: it unchecks the model
 * and renumbers the other checked images. Any other entry is deleted by a server call, through
 * PostManager or QnaManager depending on editType. After every change the result is set again, and
 * the activity finishes once the list is empty.
 */
package com.dorvaren.asked.activity.album;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.album.adapter.PhotoEditAdapter;
import com.dorvaren.asked.activity.album.model.EditImageModel;
import com.dorvaren.asked.activity.album.model.EditImageVO;
import com.dorvaren.asked.activity.album.model.ImageManagerModel;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AlbumDataManager;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.network.RetroResponse;
import com.dorvaren.asked.network.RetryableCallback;
import com.dorvaren.asked.network.manager.PostManager;
import com.dorvaren.asked.network.manager.QnaManager;
import com.dorvaren.asked.view.custom.AKNavigationView;

import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PhotoEditActivity extends AKBaseActivity implements ItemClickListener {

    public static final String IMAGE_DATA = "data";

    /**
     * Request code for the AlbumActivity launch.
     */
    private final int REQ_MOVE_ALBUM = 25927;

    private AKNavigationView navigation;
    private RecyclerView recycler;
    private View editBtn;

    private PhotoEditAdapter adapter;

    private EditImageModel model;
    private List<EditImageModel> imgList;

    private EditImageVO editImageVO;

    private int editType;

    /**
     * Becomes true after a server deletion succeeds and is then reported in every later result.
     */
    private boolean isRemoveImg = false;

    @Override
    protected void setData(Intent intent) {
        if (intent != null) {
            // editType defaults to 100, which selects the PostManager delete endpoint in onClick.
            editImageVO = (EditImageVO) intent.getSerializableExtra("vo");
            editType = intent.getIntExtra("editType", 100);
        }
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.write_photo_edit_activity);

        navigation = setView(navigation, R.id.navigation);
        recycler = setView(recycler, R.id.recycler);
        editBtn = setView(editBtn, R.id.editBtn);

        navigation.setTitleTxtColor("#000000");

        // imgList is changed in place and written back with setEditImages after each change.
        imgList = editImageVO.getEditImages();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);

        if (adapter == null) {
            adapter = new PhotoEditAdapter(this, imgList, this);
            adapter.refresh();
            recycler.setAdapter(adapter);
        } else {
            adapter.refresh();
            recycler.setAdapter(adapter);
        }

        setEvent();
    }

    private void setEvent() {

        editBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                Intent intent = new Intent(PhotoEditActivity.this, AlbumActivity.class);

                // Each type-200 image takes one of ten slots; with 3 of them, AlbumActivity gets
                // maxCount 7.
                int count = 0;
                int maxCount = 10;

                for (EditImageModel model : imgList) {
                    if (model.getImageType() == 200) {
                        count++;
                    }
                }

                maxCount = maxCount - count;

                intent.putExtra("maxCount", maxCount);
                // Any albumType other than 1 makes AlbumActivity use multi-select.
                intent.putExtra("albumType", 2);
                startActivityForResult(intent, REQ_MOVE_ALBUM);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_MOVE_ALBUM) {

            // Runs whatever the result code, so a cancel (which clears AlbumDataManager) also
            // drops every album-picked entry.
            Iterator<EditImageModel> i = imgList.iterator();
            while (i.hasNext()) {
                EditImageModel editImageModel = i.next();
                if (editImageModel.getImageType() == 100) {
                    i.remove();
                }
            }

            // Re-added in check-list order, so the type-100 entries mirror AlbumDataManager's
            // current selection.
            List<ImageManagerModel> models = AlbumDataManager.getSyncCheckedList();
            for (ImageManagerModel model : models) {

                EditImageModel editModel = new EditImageModel();
                editModel.setImageType(100);
                editModel.setModel(model);
                imgList.add(editModel);
            }

            editImageVO.setEditImages(imgList);
            // The result is set before the list is checked, so the updated VO is returned even
            // when the activity finishes right after.
            setResultForFinish(60);

            if (CollectionUtil.notEmpty(imgList)) {
                if (adapter != null) {
                    adapter.setItems(imgList);
                    adapter.refresh();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(CoreModel object, int action) {


        // model keeps the last tapped EditImageModel when a later call passes some other object.
        if (object != null && object instanceof EditImageModel) {
            model = (EditImageModel) object;
        }

        switch (action) {
            // Action 58 is the only one handled.
            case 58 : // 이미지 삭제 버튼 클릭 시
                if (model != null && adapter != null) {

                    // Album-picked images are removed without a server call; the break below keeps
                    // them from reaching the delete request.
                    if (model.getImageType() == 100) {
                        model.getModel().setCheck(false);
                        AlbumDataManager.removeCheckList(model.getModel());

                        List<ImageManagerModel> models = AlbumDataManager.getSyncCheckedList();
                        List<ImageManagerModel> allAlbum = AlbumDataManager.getAlbumList(getString(R.string.albumAll));
                        if (allAlbum.contains(model.getModel())) {
                            int index = allAlbum.indexOf(model.getModel());
                            allAlbum.set(index, model.getModel());
                        }

                        if (imgList != null && imgList.contains(model)) {
                            imgList.remove(model);
                        }

                        // The remaining numbers close the gap: removing number 2 of 1, 2, 3 makes
                        // 3 into 2.
                        for (ImageManagerModel checkModel : models) {
                            if (checkModel.getSelectCount() > model.getModel().getSelectCount()) {

                                checkModel.setSelectCount(checkModel.getSelectCount() - 1);

                                if(allAlbum.contains(checkModel)) {
                                    int index = allAlbum.indexOf(checkModel);
                                    allAlbum.set(index, checkModel);
                                }

                                // Copies the new number onto the matching type-100 edit entries so
                                // the list shows it.
                                for(EditImageModel editImageModel : imgList) {
                                    if(editImageModel.getImageType() == 100 &&
                                            editImageModel.getModel().equals(checkModel)){
                                        editImageModel.getModel().setSelectCount(checkModel.getSelectCount());
                                    }
                                }
                            }
                        }

                        editImageVO.setEditImages(imgList);
                        setResultForFinish(60);


                        if (CollectionUtil.isEmpty(imgList)) {
                            finish();
                        } else {
                            adapter.setItems(imgList);
                            adapter.refresh();

                        }
                        break;
                    }

                    Call<RetroResponse<Boolean>> request;

                    if (editType == 100) {
                        // Images of other types are deleted by id on the server; editType 100
                        // selects the post endpoint, any other value the question endpoint.
                        request = PostManager.api(this).removeImageById(model.getDto().getId());
                    } else {
                        request = QnaManager.api(this).deleteQuestionImageById(model.getDto().getId());
                    }

                    // Captured so that the response removes the image that was tapped, even if a
                    // later tap has changed model by then.
                    final EditImageModel removeTarget = model;
                    request.enqueue(new RetryableCallback<RetroResponse<Boolean>>(request, this) {
                        @Override
                        public void onFinalResponse(Call<RetroResponse<Boolean>> call, Response<RetroResponse<Boolean>> response) {

                            Boolean result = response.body().getResult();
                            // Only a true result changes the list; false, null or a failed call
                            // leaves it as it was.
                            if(result != null && result) {

                                if (imgList != null && imgList.contains(removeTarget)) {
                                    imgList.remove(removeTarget);
                                }
                                isRemoveImg = true;
                                editImageVO.setEditImages(imgList);
                                setResultForFinish(60);

                                if (CollectionUtil.isEmpty(imgList)) {
                                    finish();
                                } else {
                                    adapter.setItems(imgList);
                                    adapter.refresh();
                                }
                            }
                        }
                    });
                }

                break;
        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View view) {

    }

    /**
     * Does not finish; the last call reports the intent with isRemoveImg and, when present, the VO
     * under IMAGE_DATA.
     */
    private void setResultForFinish(int result) {
        Intent intent = new Intent();
        intent.putExtra("isRemoveImg", isRemoveImg);
        if (editImageVO != null) {
            intent.putExtra(IMAGE_DATA, editImageVO);
        } else {
            setResult(result);
        }
        setResult(result, intent);
    }
}
