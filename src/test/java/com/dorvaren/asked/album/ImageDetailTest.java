/*
 * Tests the image viewer opened in two ways. In the first, a question with three images is
 * created, its second thumbnail is tapped in the question detail, and the viewer started from that
 * tap is driven through paging, zooming and saving. In the second, the viewer's intent is built by
 * hand with one photo url. Both tests read state straight from the views: the pager's page, its
 * adapter count and the page indicator's visibility.
 */
package com.dorvaren.asked.album;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.dorvaren.asked.AKApplication;
import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.common.ImageDetailActivity;
import com.dorvaren.asked.activity.qna.QnaDetailActivity;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.qna.QnaHarness;
import com.dorvaren.asked.view.custom.MediaDetailPager;

import org.junit.Test;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The image viewer (ImageDetailActivity) as a question's detail opens it. */
public class ImageDetailTest extends QnaHarness {

    /**
     * The tapped thumbnail is threeAskImg2, the second of three, and the viewer opens on page 1,
     * its zero-based index.
     */
    @Test
    public void swipesZoomsAndSavesTheQuestionImages() {
        signUp("asker");
        QuestionPostDTO question = question("사진 세 장", 3);
        QnaDetailActivity detail = detail(question);
        tap(row(detail, 0).findViewById(R.id.threeAskImg2));
        ImageDetailActivity viewer = follow(nextStarted(detail));
        MediaDetailPager pager = viewer.findViewById(R.id.mediaPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.indicator).getVisibility());

        // settle(300) after the page change lets the pager finish moving before its current item
        // is read.
        pager.setCurrentItem(2);
        settle(300);
        assertEquals(2, pager.getCurrentItem());
        // The pager's children are read by position, so child 2 is taken to be the third page
        // shown.
        PhotoView photo = (PhotoView) pager.getChildAt(2);
        // The check waits until the photo has a drawable, because the zoom checks below need the
        // image to have loaded.
        waitFor("the photo", () -> photo.getDrawable() != null);
        // A scale of 3 puts the pager into zoom mode, and a scale of 1 takes it back out. Both
        // changes are made on the photo and then read from the pager.
        photo.setScale(3f);
        assertTrue(pager.isZoomMode());
        photo.setScale(1f);
        assertFalse(pager.isZoomMode());

        tap(viewer.findViewById(R.id.saveBtn));
        // The save finishes asynchronously, and the imageDownloadComplete toast is the signal that
        // it is done. The file count below is only meaningful after that toast.
        waitFor("the saved image", () -> viewer.getString(R.string.imageDownloadComplete).equals(latestToast()));
        // This looks in the "asked" folder of external storage for names starting with "Asked".
        // File.listFiles returns null when the folder does not exist, so a missing folder fails
        // the test at the length check.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "asked").listFiles((dir, name) -> name.startsWith("Asked"));
        assertEquals(1, saved.length);
    }

    /** A single photo (an answer's image, by its url) has no page dots. */
    @Test
    public void aSinglePhotoHasNoDots() {
        // Only a "photoUrl" extra is given. The path need not exist, because the test checks only
        // the page count and the dots and never the loaded image.
        Intent intent = new Intent(context(), ImageDetailActivity.class);
        intent.putExtra("photoUrl", AKApplication.getDetailImageUrl("/media/none.jpg"));
        ImageDetailActivity viewer = launch(ImageDetailActivity.class, intent);
        assertEquals(1, ((MediaDetailPager) viewer.findViewById(R.id.mediaPager)).getAdapter().getCount());
        assertEquals(View.GONE, viewer.findViewById(R.id.indicator).getVisibility());
    }
}
