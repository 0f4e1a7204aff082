/*
 * Tests the photo editor that the question write screen opens from its first thumbnail. The first
 * test picks five of six device images, removes one in the editor, adds the sixth from the album,
 * and returns the list to the write screen, which then sends five images. The second test opens a
 * stored five-image question in modify mode; deleting an image in the editor removes it on the
 * server, and the write screen's result reports four. openEditor checks the editType extra and
 * follows the started intent; rows returns the editor's list.
 */
package com.dorvaren.asked.album;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.album.PhotoEditActivity;
import com.dorvaren.asked.activity.qna.QnaWriteActivity;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.qna.QnaHarness;
import com.dorvaren.asked.view.custom.WriteImageView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The photo editor (PhotoEditActivity) that a question's image strip opens past four images. */
public class PhotoEditTest extends QnaHarness {

    /**
     * The adapter count goes 5, then 4 after a delete, then 5 after picking the remaining sixth
     * image.
     */
    @Test
    public void reviewsRemovesAndAddsMorePicks() {
        signUp("asker");
        // Six images are added so that after picking indices 0 to 4, index 5 is still free for the
        // editor's own album step.
        for (int i = 0; i < 6; i++) {
            DeviceImages.add("Camera");
        }
        QnaWriteActivity write = launch(QnaWriteActivity.class, new Intent(context(), QnaWriteActivity.class));
        type(write, R.id.inputAsk, "사진 많은 질문");
        tap(write.findViewById(R.id.albumMoveBtn));
        pickFromAlbum(write, 0, 1, 2, 3, 4);
        // With five picks the count badge is shown.
        assertEquals(View.VISIBLE, write.findViewById(R.id.imgCountBg).getVisibility());

        PhotoEditActivity edit = openEditor(write);
        assertEquals(5, rows(edit).getAdapter().getItemCount());
        tap(row(edit, 0).findViewById(R.id.deleteBtn));
        assertEquals(4, rows(edit).getAdapter().getItemCount());
        tap(edit.findViewById(R.id.editBtn));
        pickFromAlbum(edit, 5);
        assertEquals(5, rows(edit).getAdapter().getItemCount());
        // onBackPressed sets the editor's result. deliverResult then passes it to the write screen
        // under the editor's own intent, so writeImg only holds the edited list after this step.
        edit.onBackPressed();
        deliverResult(write, edit.getIntent(), edit);
        assertEquals(5, ((WriteImageView) write.findViewById(R.id.writeImg)).getEditImageList().size());

        tap(write.findViewById(R.id.sendBtn));
        waitFor("the question to be sent", write::isFinishing);
        // The sent question is read back from the write screen's result intent under QNA_DATA, and
        // imagesOf counts its images.
        QuestionPostDTO sent = (QuestionPostDTO) shadowOf(write).getResultIntent().getSerializableExtra(QnaWriteActivity.QNA_DATA);
        assertEquals(5, imagesOf(sent));
    }

    /** A stored image removed in the editor is gone from the server, and the edit screen reports it. */
    @Test
    public void removesAStoredImage() {
        signUp("asker");
        QuestionPostDTO question = question("사진 다섯 장", 5);
        Intent intent = new Intent(context(), QnaWriteActivity.class);
        // The "questionPost" and "isModify" extras open the write screen on the stored question
        // rather than a new one.
        intent.putExtra("questionPost", question);
        intent.putExtra("isModify", true);
        QnaWriteActivity write = launch(QnaWriteActivity.class, intent);
        PhotoEditActivity edit = openEditor(write);
        tap(row(edit, 0).findViewById(R.id.deleteBtn));
        // Deleting a stored image goes to the server, so the test waits for the server count to
        // reach 4 first and only then for the editor's list.
        waitFor("the stored image to be deleted", () -> imagesOf(question) == 4);
        waitFor("the editor's list", () -> rows(edit).getAdapter().getItemCount() == 4);
        edit.onBackPressed();
        deliverResult(write, edit.getIntent(), edit);

        // Backing out of the modify screen still returns RESULT_WRITE_COMPLETE, carrying the
        // question with four images.
        write.onBackPressed();
        assertEquals(QnaWriteActivity.RESULT_WRITE_COMPLETE, shadowOf(write).getResultCode());
        QuestionPostDTO back = (QuestionPostDTO) shadowOf(write).getResultIntent().getSerializableExtra(QnaWriteActivity.QNA_DATA);
        assertEquals(4, back.getQuestImageDTOList().size());
    }

    /** Taps the first thumbnail of the strip, which opens the editor, and opens it. */
    private static PhotoEditActivity openEditor(QnaWriteActivity write) {
        // Tapping fourAskImg1 starts the editor with editType 200. The 200 ms settle lets the
        // editor load its list before the caller reads rows.
        tap(write.findViewById(R.id.fourAskImg1));
        Intent started = nextStarted(write);
        assertEquals(200, started.getIntExtra("editType", 0));
        PhotoEditActivity edit = follow(started);
        settle(200);
        return edit;
    }

    private static RecyclerView rows(PhotoEditActivity edit) {
        return edit.findViewById(R.id.recycler);
    }
}
