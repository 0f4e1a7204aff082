/*
 * Shows the device's images in a four-column grid with a spinner for switching albums, lets the
 * user check images, and returns the outcome to the caller through setResultForFinish. If
 * AlbumDataManager has no album data yet, it is loaded on a background thread while a progress
 * dialog shows, and the grid is built afterwards. Checked images, and their selection numbers,
 * live on the ImageManagerModel objects and in AlbumDataManager's check list; count mirrors how
 * many are checked. The caller picks single mode (albumType 1) or multi mode (any other value) and
 * the limit through intent extras. Back handling either cancels at once or first asks through a
 * dialog.
 */
package com.dorvaren.asked.activity.album;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.AKBaseActivity;
import com.dorvaren.asked.activity.album.model.ImageManagerModel;
import com.dorvaren.asked.activity.album.view.AlbumView;
import com.dorvaren.asked.activity.popup.AKDialogActivity;
import com.dorvaren.asked.common.app.ThreadManager;
import com.dorvaren.asked.common.listener.ItemClickListener;
import com.dorvaren.asked.common.listener.OnOneClickListener;
import com.dorvaren.asked.common.util.AKToast;
import com.dorvaren.asked.common.util.AlbumDataManager;
import com.dorvaren.asked.common.util.CollectionUtil;
import com.dorvaren.asked.common.util.StringUtil;
import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.view.custom.AKNavigationView;
import com.dorvaren.asked.view.custom.BaseRecyclerRowView;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends AKBaseActivity implements ItemClickListener {

    // 이미지를 하나만 선택할 수 있는 타입
    public static final int ONE_IMAGE_SELECT = 1;

    /**
     * Result codes passed to setResult; the caller tells a confirmed pick from a cancel by them.
     */
    public static final int ALBUM_SELECT_OK = 1141;

    public static final int ALBUM_SELECT_CANCEL = 25958;

    /**
     * Extra key under which selImgPath is returned, only when it is non-empty.
     */
    public static final String ALBUM_DATA = "data";
    /**
     * Request code for the save-or-discard dialog launched from onBackPressed.
     */
    private static final int FINISH_CANCEL_POPUP = 21833;

    private ThreadManager threadManager;

    private AKNavigationView navigation;
    private Spinner naviSpinner;
    private RecyclerView recycler;
    private AlbumAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * Replaced in setData, which defaults to 1 (ONE_IMAGE_SELECT) when the caller gives no
     * albumType.
     */
    private int albumType = 0;

    private ImageManagerModel imgModel;

    /**
     * Number of checked images, shared by onClick and the adapter's setSelectCount, which adds
     * already-checked images to it.
     */
    private int count = 0;
    /**
     * Upper bound for count in multi mode; PhotoEditActivity passes the slots it has left.
     */
    private int maxCount = 10;

    /**
     * URI of the most recently tapped image, set only when the select button is pressed or the
     * dialog chooses save.
     */
    private String selImgPath;

    public AlbumActivity() {
        this.threadManager = new ThreadManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.setScreenName("앨범");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void setData(Intent intent) {
        albumType = intent.getIntExtra("albumType", 1);
        maxCount = intent.getIntExtra("maxCount", 10);
    }

    @Override
    protected void setWidget() {
        setContentView(R.layout.album_activity);

        navigation = setView(navigation, R.id.navigation);
        naviSpinner = navigation.getNaviSpinner();
        recycler = setView(recycler, R.id.recycler);

        // Stays disabled until count rises above zero in onClick or setSelectCount.
        navigation.setSelectBtnEnable(false);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recycler.setLayoutManager(layoutManager);

        // Album data is loaded only once; setAlbumData then runs as the task queued after loading,
        // or at once if the data already exists.
        if (!AlbumDataManager.isAlbumAvailable()) {
            getThumbInfo(new Runnable() {
                @Override
                public void run() {
                    setAlbumData();
                }
            });
        } else {
            setAlbumData();
        }
        setEvent();
    }

    private void setEvent() {
        navigation.setOnBackClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                onBackPressed();
            }
        });

        navigation.setOnSelectClickListener(new OnOneClickListener() {
            @Override
            public void onClicked(View v) {
                // Only the last tapped image's URI is returned; in multi mode the full selection
                // remains in AlbumDataManager's check list for the caller to read.
                if (imgModel != null) {
                    selImgPath = imgModel.getUri();
                }
                setResultForFinish(ALBUM_SELECT_OK);
            }
        });
    }

    private void setAlbumData() {

        // When no album data exists, the spinner and grid are left empty.
        if (AlbumDataManager.isAlbumAvailable()) {
            ArrayList<String> albumNames = AlbumDataManager.getThumbsPath();
            ArrayAdapter<String> nameAdapter = new ArrayAdapter<>(this, R.layout.row_spn, albumNames);
            naviSpinner.setAdapter(nameAdapter);

            ((TextView) naviSpinner.getChildAt(0)).setTypeface(Typeface.DEFAULT_BOLD);
            ((TextView) naviSpinner.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.75f);

            naviSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Spinner parent, View view, int position, long id) {
                    if (adapter != null) {
                        // position indexes albumNames, the same list the spinner adapter was built
                        // from.
                        adapter.selectAlbum(albumNames.get(position));
                    }
                }
            });

            // Created once; its constructor counts images already checked (for example by an
            // earlier visit) into count and may enable the select button.
            if (adapter == null) {
                adapter = new AlbumAdapter(this, this, getString(R.string.albumAll));
            }

            adapter.notifyDataSetChanged();
            recycler.setAdapter(adapter);
        }
    }

    private void getThumbInfo(Runnable task) {
        // Indeterminate dialog that blocks input while AlbumDataManager fills its lists; the
        // queued runnable dismisses it.
        this.progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true);
        this.threadManager.executeSingleThread(new Runnable() {
            @Override
            public void run() {
                AlbumDataManager.setAlbumImages(getApplicationContext());
                // The dialog is dismissed and the task run through post, not on the loading
                // thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (task != null) {
                            task.run();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(CoreModel object, int action) {

        switch (action) {
            // Only action 19, the tap on an image cell, is handled.
            case 19:
                if (object != null && object instanceof ImageManagerModel) {
                    imgModel = (ImageManagerModel) object;
                }

                if (adapter != null) {
                    // A tap toggles the image: unchecking lowers count and drops it from the check
                    // list, checking raises count and numbers it with the new count.
                    if (imgModel.isCheck()) {
                        count--;
                        imgModel.setCheck(false);
                        AlbumDataManager.removeCheckList(imgModel);
                    } else {
                        // At the limit the tap does nothing but toast; with maxCount 7 and count
                        // 7, the break leaves the model, count and button untouched.
                        if (count < this.maxCount) {
                            count++;
                            imgModel.setCheck(true);
                            imgModel.setSelectCount(count);
                            AlbumDataManager.addCheckList(imgModel);
                        } else {
                            AKToast.show(getString(R.string.maxUploadPhotoWarningMsg));
                            break;
                        }
                    }

                    if (count > 0) {
                        navigation.setSelectBtnEnable(true);
                    } else {
                        navigation.setSelectBtnEnable(false);
                    }

                    // Single mode resets count to 0 after every tap, so the limit never blocks,
                    // and the number shown is always 0 or 1; replaceItem clears the previously
                    // checked cell.
                    if (albumType == AlbumActivity.ONE_IMAGE_SELECT) {
                        if (!imgModel.isCheck()) {
                            imgModel.setSelectCount(0);
                        } else {
                            imgModel.setSelectCount(1);
                        }
                        count = 0;
                        adapter.replaceItem(imgModel);

                    } else {  // 다중선택 일 때

                        // Numbers stay contiguous: with images numbered 1, 2, 3, 4, unchecking
                        // number 2 turns 3 into 2 and 4 into 3, and the unchecked image gets 0.
                        if (!imgModel.isCheck()) {  // 체크 해제일 때
                            List<ImageManagerModel> checkList = AlbumDataManager.getSyncCheckedList();
                            for (ImageManagerModel model : checkList) {
                                if (model.getSelectCount() > imgModel.getSelectCount()) {
                                    model.setSelectCount(model.getSelectCount() - 1);
                                    adapter.replaceItemMulti(model);
                                }
                            }
                            imgModel.setSelectCount(0);
                        }
                        adapter.replaceItemMulti(imgModel);
                    }
                }

                break;
        }
    }

    @Override
    public void onClickPopup(CoreModel object, int action, View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == FINISH_CANCEL_POPUP){
            // Any result code other than 29814 discards all selections and cancels.
            if(resultCode == 29814){
                if (imgModel != null) {
                    selImgPath = imgModel.getUri();
                }
                setResultForFinish(ALBUM_SELECT_OK);
            } else {
                AlbumDataManager.clearAllData();
                setResultForFinish(ALBUM_SELECT_CANCEL);
            }
        }
    }

    /**
     * Grid adapter over one album's ImageManagerModel list, fetched from AlbumDataManager by album
     * name.
     */
    class AlbumAdapter extends RecyclerView.Adapter<BaseRecyclerRowView> {

        private Context context;
        private List<ImageManagerModel> albums;
        private ItemClickListener itemClickListener;
        private String albumKey;

        public AlbumAdapter(Context context, ItemClickListener itemClickListener, String albumName) {
            this.context = context;
            this.itemClickListener = itemClickListener;

            this.albumKey = albumName;
            this.albums = AlbumDataManager.getAlbumList(albumName);

            setSelectCount();
        }

        /**
         * Adds to count rather than resetting it, counting checked images across the list stored
         * under ALL_KEY.
         */
        public void setSelectCount() {

            List<ImageManagerModel> thumbsIDList = new ArrayList<ImageManagerModel>(AlbumDataManager.getAlbumList(AlbumDataManager.ALL_KEY));

            if (thumbsIDList != null) {
                for (ImageManagerModel model : thumbsIDList) {
                    if (model.isCheck()) {
                        count++;
                    }
                }
                if (count > 0) {
                    navigation.setSelectBtnEnable(true);
                }
            }
        }

        public ImageManagerModel getItem(int position) {
            // Returns null for an empty list or a negative position, and onBindViewHolder then
            // leaves the row unbound.
            if (CollectionUtil.notEmpty(albums) && position >= 0) {
                return this.albums.get(position);
            }
            return null;
        }

        @Override
        public BaseRecyclerRowView onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_content, parent, false);
            BaseRecyclerRowView rowView = new AlbumView(v, context, itemClickListener);
            return rowView;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerRowView holder, int position) {
            ImageManagerModel model = getItem(position);
            if (model != null) {
                holder.dataBind(model);
            }
        }

        @Override
        public int getItemCount() {
            return CollectionUtil.notEmpty(albums) ? this.albums.size() : 0;
        }

        public void replaceItem(ImageManagerModel item) {
            // When the item has just been checked, only the first other checked model in this
            // album is unchecked and redrawn (break); both rows are then refreshed by position.
            if (this.albums != null && this.albums.contains(item)) {
                int index = this.albums.indexOf(item);

                if (item.isCheck()) {
                    for (int i = 0; i < this.albums.size(); i++) {
                        ImageManagerModel unCheckModel = this.albums.get(i);
                        if (i != index && unCheckModel.isCheck() == true) {
                            unCheckModel.setCheck(false);
                            notifyItemChanged(i);
                            break;
                        }
                    }
                }
                notifyItemChanged(index);
            }
        }

        /**
         * Checks are handled in onClick; this only redraws the cell so its new number shows.
         */
        public void replaceItemMulti(ImageManagerModel item) {  // 다중선택 시 사용
            if (this.albums != null && this.albums.contains(item)) {
                int index = this.albums.indexOf(item);
                notifyItemChanged(index);
            }
        }

        /**
         * Swaps the list the grid shows; albumKey records which album is shown.
         */
        public void selectAlbum(String albumName) {
            this.albumKey = albumName;
            this.albums = AlbumDataManager.getAlbumList(albumName);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Single mode cancels without asking. Multi mode opens the dialog only when something is
        // checked; its outcome arrives in onActivityResult with FINISH_CANCEL_POPUP.
        if(albumType == AlbumActivity.ONE_IMAGE_SELECT) {
            AlbumDataManager.clearAllData();
            setResultForFinish(ALBUM_SELECT_CANCEL);
        } else {
            if(AlbumDataManager.isCheckedAvailable()) {
                Intent intent = new Intent(this, AKDialogActivity.class);
                intent.putExtra("txtTitle", getString(R.string.popupDefaultTitle));
                intent.putExtra("txtContent", getString(R.string.albumSelectCancelContent));
                intent.putExtra("btnNegative", getString(R.string.btnConfirm));
                intent.putExtra("btnPositive", getString(R.string.albumSaveBtn));
                startActivityForResult(intent, FINISH_CANCEL_POPUP);
            } else {
                AlbumDataManager.clearAllData();
                setResultForFinish(ALBUM_SELECT_CANCEL);
            }
        }
    }
    
    /**
     * Sets the result and finishes; the intent carries ALBUM_DATA only when an image path was
     * recorded.
     */
    private void setResultForFinish(int result){
        if(StringUtil.notEmpty(selImgPath)) {
            Intent intent = new Intent();
            intent.putExtra(ALBUM_DATA, selImgPath);
            setResult(result, intent);
        } else {
            setResult(result);
        }
        finish();
    }
}
