/*
 * Checks the album screen over the images DeviceImages registers, listed newest first. The extras
 * choose the mode: albumType 2 with maxCount gives multi pick with a folder spinner, and without
 * them the screen is in single pick. In multi pick, tapping grid rows numbers the picks in order,
 * a pick over the limit shows a toast, and select or a confirmed back returns ALBUM_SELECT_OK with
 * the picks kept in AlbumDataManager. In single pick the chosen uri is returned in ALBUM_DATA.
 */
package com.dorvaren.asked.album;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.AlbumActivity;
import com.dorvaren.asked.common.util.AlbumDataManager;
import com.rey.material.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The album (AlbumActivity) over the device's images, in its single and multi pick modes. */
public class AlbumTest extends ImageHarness {

    /** Multi pick, as a question with 8 stored images opens it: 2 more at most, in pick order. */
    @Test
    public void picksFromOneAlbumUpToTheMax() {
        // Three images: two in Camera and one in Screenshots, so the whole list shows 3 and the
        // Camera folder 2.
        DeviceImages.add("Camera");
        DeviceImages.add("Camera");
        DeviceImages.add("Screenshots");
        AlbumActivity album = openAlbum(new Intent(context(), AlbumActivity.class)
                .putExtra("albumType", 2).putExtra("maxCount", 2));
        Spinner spinner = album.findViewById(R.id.naviSpinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals("전체", ((TextView) spinner.getChildAt(0)).getText().toString());
        assertEquals(3, grid(album).getAdapter().getItemCount());

        tap(spinner);
        ListPopupWindow albums = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        // Item 2 of the folder popup is the one the next assertion expects to be Camera.
        albums.performItemClick(2);
        settle(100);
        assertEquals("Camera", ((TextView) spinner.getChildAt(0)).getText().toString());
        assertEquals(2, grid(album).getAdapter().getItemCount());

        // Select stays disabled until something is picked.
        assertFalse(album.findViewById(R.id.selectBtn).isEnabled());
        tapImages(album, 0, 1);
        // Two Camera picks fill maxCount 2, and the second row shows pick number 2.
        assertEquals("2", count(album, 1));
        tap(spinner);
        // Back to the whole list (item 0); the picks survive the folder switch.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
        settle(100);
        // Position 0 of the whole list is the newest image, from Screenshots and not picked, so a
        // third pick exceeds maxCount and the warning toast shows.
        tapImages(album, 0);
        assertEquals(album.getString(R.string.maxUploadPhotoWarningMsg), latestToast());
        // Position 1 is the first Camera pick, and tapping it removes that pick: the remaining one
        // at position 2 goes from 2 to 1, and select returns one image.
        tapImages(album, 1);
        assertEquals("1", count(album, 2));

        tap(album.findViewById(R.id.selectBtn));
        assertEquals(AlbumActivity.ALBUM_SELECT_OK, shadowOf(album).getResultCode());
        assertEquals(1, AlbumDataManager.getSyncCheckedList().size());
    }

    /** Single pick keeps the last image tapped and hands back its uri. */
    @Test
    public void picksOneImage() {
        DeviceImages.add("Camera");
        // second is the newer image, shown at position 0; tapping 1 then 0 leaves position 0
        // chosen and clears position 1's check.
        String second = DeviceImages.add("Camera");
        AlbumActivity album = openAlbum(new Intent(context(), AlbumActivity.class));
        tapImages(album, 1, 0);
        assertEquals(View.GONE, boundRow(grid(album), 1).findViewById(R.id.imgCheck).getVisibility());
        tap(album.findViewById(R.id.selectBtn));
        assertEquals(AlbumActivity.ALBUM_SELECT_OK, shadowOf(album).getResultCode());
        assertEquals(second, shadowOf(album).getResultIntent().getStringExtra(AlbumActivity.ALBUM_DATA));
    }

    /** Leaving: single pick cancels at once; multi pick with picks asks, and can still keep them. */
    @Test
    public void leavingTheAlbum() {
        DeviceImages.add("Camera");
        AlbumActivity single = openAlbum(new Intent(context(), AlbumActivity.class));
        // Back in single pick cancels with no result intent and leaves no picks in
        // AlbumDataManager, even after a tap.
        tapImages(single, 0);
        single.onBackPressed();
        assertEquals(AlbumActivity.ALBUM_SELECT_CANCEL, shadowOf(single).getResultCode());
        assertNull(shadowOf(single).getResultIntent());
        assertFalse(AlbumDataManager.isCheckedAvailable());

        AlbumActivity multi = openAlbum(new Intent(context(), AlbumActivity.class).putExtra("albumType", 2));
        tapImages(multi, 0);
        // Back in multi pick with a pick asks first, and the positive answer keeps the pick and
        // returns OK.
        multi.onBackPressed();
        answerPopup(multi, R.id.positiveBtn);
        assertEquals(AlbumActivity.ALBUM_SELECT_OK, shadowOf(multi).getResultCode());
        assertEquals(1, AlbumDataManager.getSyncCheckedList().size());
    }

    private static RecyclerView grid(AlbumActivity album) {
        return album.findViewById(R.id.recycler);
    }

    /**
     * Text of the pick number on the row bound at position.
     */
    private static String count(AlbumActivity album, int position) {
        return text(boundRow(grid(album), position), R.id.selectCount);
    }
}
