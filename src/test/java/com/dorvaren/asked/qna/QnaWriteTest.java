/*
 * Runs QnaWriteActivity for new and edited questions and checks what it sends. That covers the
 * text fields, images from the album or the camera, and deleting single images. Device images come
 * from DeviceImages, grouped into named albums. The camera is answered by DeviceImages.takePhoto
 * on the intent the screen started. A new question ends with RESULT_WRITE_COMPLETE and the sent
 * question under QNA_DATA; an edit is launched with the questionPost and isModify extras.
 */
package com.dorvaren.asked.qna;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.qna.QnaWriteActivity;
import com.dorvaren.asked.album.DeviceImages;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing and editing a community question (QnaWriteActivity) as the board starts it. */
public class QnaWriteTest extends QnaHarness {

    @Test
    public void writesAnAnonymousQuestionWithAlbumImages() {
        signUp("asker");
        // Three device images sit in two albums, and the pick below must yield two of them.
        DeviceImages.add("Camera");
        DeviceImages.add("Camera");
        DeviceImages.add("Screenshots");
        QnaWriteActivity write = launch(QnaWriteActivity.class, new Intent(context(), QnaWriteActivity.class));
        type(write, R.id.inputTitle, "주말에 뭐 하세요?");
        type(write, R.id.inputAsk, "추천해 주세요");
        tap(write.findViewById(R.id.askSetBtn));
        tap(write.findViewById(R.id.albumMoveBtn));
        pickFromAlbum(write, 0, 2);

        tap(write.findViewById(R.id.sendBtn));
        waitFor("the question to be sent", write::isFinishing);
        // Sending finishes the screen. Its result carries the created question, whose id then
        // finds the stored row.
        assertEquals(QnaWriteActivity.RESULT_WRITE_COMPLETE, shadowOf(write).getResultCode());
        QuestionPostDTO sent = (QuestionPostDTO) shadowOf(write).getResultIntent().getSerializableExtra(QnaWriteActivity.QNA_DATA);
        assertEquals(2, sent.getQuestImageDTOList().size());
        JsonObject stored = server.store.table("question").get(sent.getId());
        assertEquals("주말에 뭐 하세요?", stored.get("title").getAsString());
        // askSetBtn was tapped once, and the stored question is expected with anonymous false.
        assertFalse(stored.get("anonymous").getAsBoolean());
    }

    @Test
    public void uploadsTheCameraPhoto() {
        signUp("photographer");
        QnaWriteActivity write = launch(QnaWriteActivity.class, new Intent(context(), QnaWriteActivity.class));
        type(write, R.id.inputAsk, "이 꽃 이름이 뭐예요?");
        tap(write.findViewById(R.id.cameraMoveBtn));
        // takePhoto answers the camera intent that cameraMoveBtn started, so the one image comes
        // from the camera and none from the album.
        DeviceImages.takePhoto(write, nextStarted(write));
        settle(100);
        tap(write.findViewById(R.id.sendBtn));
        waitFor("the question to be sent", write::isFinishing);
        QuestionPostDTO sent = (QuestionPostDTO) shadowOf(write).getResultIntent().getSerializableExtra(QnaWriteActivity.QNA_DATA);
        assertEquals(1, sent.getQuestImageDTOList().size());
    }

    @Test
    public void editsMyQuestion() {
        signUp("editor");
        DeviceImages.add("Camera");
        // The question starts with two stored images uploaded by the harness, and one device image
        // waits in the album.
        QuestionPostDTO question = question("처음 제목", 2);
        Intent intent = new Intent(context(), QnaWriteActivity.class);
        intent.putExtra("questionPost", question);
        intent.putExtra("isModify", true);
        QnaWriteActivity write = launch(QnaWriteActivity.class, intent);
        assertEquals("처음 제목", text(write, R.id.inputTitle));
        type(write, R.id.inputAsk, "고친 내용");
        tap(write.findViewById(R.id.askSetBtn));
        tap(write.findViewById(R.id.twoDeleteBtn1));
        // Deleting a stored image reaches the server at once, before send, so the wait watches the
        // image count drop from 2 to 1.
        waitFor("the stored image to be deleted", () -> imagesOf(question) == 1);
        tap(write.findViewById(R.id.albumMoveBtn));
        pickFromAlbum(write, 0);

        tap(write.findViewById(R.id.sendBtn));
        waitFor("the edit to be sent", write::isFinishing);
        JsonObject stored = server.store.table("question").get(question.getId());
        assertEquals("고친 내용", stored.get("contents").getAsString());
        assertFalse(stored.get("anonymous").getAsBoolean());
        // One kept image plus one picked from the album gives 1 + 1 = 2 images after the edit.
        assertEquals(2, imagesOf(question));
    }

    /** The one-image delete button: a pending shot is dropped; a stored image goes after a confirm. */
    @Test
    public void oneImageDeleteButton() {
        signUp("deleter");
        QnaWriteActivity write = launch(QnaWriteActivity.class, new Intent(context(), QnaWriteActivity.class));
        tap(write.findViewById(R.id.cameraMoveBtn));
        DeviceImages.takePhoto(write, nextStarted(write));
        // The shot is still pending, so deleting it hides the image strip without any confirm.
        tap(write.findViewById(R.id.deleteBtn));
        assertEquals(View.GONE, write.findViewById(R.id.writeImg).getVisibility());

        QuestionPostDTO question = question("사진 한 장", 1);
        Intent intent = new Intent(context(), QnaWriteActivity.class);
        intent.putExtra("questionPost", question);
        intent.putExtra("isModify", true);
        QnaWriteActivity edit = launch(QnaWriteActivity.class, intent);
        tap(edit.findViewById(R.id.deleteBtn));
        // A stored image needs the positive answer in a confirm popup before it leaves the server
        // and the strip closes.
        answerPopup(edit, R.id.positiveBtn);
        waitFor("the image strip to close", () -> edit.findViewById(R.id.writeImg).getVisibility() == View.GONE);
        assertEquals(0, imagesOf(question));
    }

    /** The title stops at 60 characters; the send button follows the body text. */
    @Test
    public void titleLimitAndSendButton() {
        signUp("writer");
        QnaWriteActivity write = launch(QnaWriteActivity.class, new Intent(context(), QnaWriteActivity.class));
        EditText title = write.findViewById(R.id.inputTitle);
        // 61 copies of one character are set at once. The title keeps 60 of them and shows a
        // toast.
        title.setText(new String(new char[61]).replace('\0', '가'));
        assertEquals(60, title.length());
        assertEquals(write.getString(R.string.qnaAskWriteTitleMaxWarning), latestToast());
        // The send button depends on the body, not the title: even a full title leaves it disabled
        // until the body has text.
        assertFalse(write.findViewById(R.id.sendBtn).isEnabled());
        type(write, R.id.inputAsk, "내용");
        assertTrue(write.findViewById(R.id.sendBtn).isEnabled());
    }
}
