package com.dorvaren.asked.album;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dorvaren.asked.AppHarness;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.AlbumActivity;
import com.dorvaren.asked.common.util.AlbumDataManager;

import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;

/**
 * Base of the tests that pick the device's images: each test starts with the camera and storage
 * permissions granted, an empty media store (DeviceImages) and no album state left over.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ImageHarness extends AppHarness {

    @Before
    public void emptyDevice() {
        AlbumDataManager.clearAllData();
        DeviceImages.install();
    }

    /** Opens the album that a screen started and waits for its grid of images. */
    protected static AlbumActivity openAlbum(Intent started) {
        AlbumActivity album = follow(started);
        RecyclerView grid = album.findViewById(R.id.recycler);
        waitFor("the album grid", () -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(0) != null);
        return album;
    }

    /** Taps the images at these grid positions. */
    protected static void tapImages(AlbumActivity album, int... positions) {
        RecyclerView grid = album.findViewById(R.id.recycler);
        for (int position : positions) {
            tap(grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.totalArea));
        }
    }

    /** Picks images in the album the caller has just started and hands the selection back. */
    protected static void pickFromAlbum(Activity caller, int... positions) {
        Intent started = nextStarted(caller);
        AlbumActivity album = openAlbum(started);
        tapImages(album, positions);
        tap(album.findViewById(R.id.selectBtn));
        deliverResult(caller, started, album);
    }
}
