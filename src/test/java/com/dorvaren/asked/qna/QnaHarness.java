package com.dorvaren.asked.qna;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvaren.asked.R;
import com.dorvaren.asked.activity.popup.ModifyPopupActivity;
import com.dorvaren.asked.activity.qna.QnaDetailActivity;
import com.dorvaren.asked.album.DeviceImages;
import com.dorvaren.asked.album.ImageHarness;
import com.dorvaren.asked.dto.qna.AnswerCommentDTO;
import com.dorvaren.asked.dto.qna.AnswerPostDTO;
import com.dorvaren.asked.dto.qna.QuestionPostDTO;
import com.dorvaren.asked.network.manager.QnaManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;

/** Community posts made through QnaManager as the screens send them, and the board's hand-over. */
public abstract class QnaHarness extends ImageHarness {

    /** The logged-in member's open question with the fields QnaWriteActivity sends, and its images. */
    protected static QuestionPostDTO question(String title, int images) {
        QuestionPostDTO question = question(title);
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (int i = 0; i < images; i++) {
            parts.add(MultipartBody.Part.createFormData(String.format("imageList_%02d", i), "q" + i + ".jpg",
                    RequestBody.create(MediaType.parse("image/jpeg"), DeviceImages.jpeg())));
        }
        if (images > 0) {
            result(QnaManager.api(context()).uploadQuestionImage(parts, question.getId()));
        }
        return result(QnaManager.api(context()).readQuestionPost(question.getId(), me().getId()));
    }

    /** How many images the server holds for the question. */
    protected static int imagesOf(QuestionPostDTO question) {
        return server.store.table("image").count(i -> "question".equals(i.get("target").getAsString())
                && question.getId() == i.get("targetId").getAsLong());
    }

    /** The logged-in member's open answer, as QnaDetailActivity sends it. */
    protected static AnswerPostDTO answer(QuestionPostDTO question, String contents) {
        return result(QnaManager.api(context()).registerAnswerPost(question.getId(), me().getId(), contents, true));
    }

    /** The logged-in member's open comment on an answer. */
    protected static AnswerCommentDTO comment(AnswerPostDTO answer, String contents) {
        return result(QnaManager.api(context()).registerAnswerComment(answer.getId(), me().getId(), contents, true));
    }

    /** Opens the question as the board does (its list row's tap) and waits for the answer rows. */
    protected static QnaDetailActivity detail(QuestionPostDTO question) {
        Intent intent = new Intent(context(), QnaDetailActivity.class);
        intent.putExtra("questionPost", question);
        QnaDetailActivity detail = launch(QnaDetailActivity.class, intent);
        RecyclerView list = detail.findViewById(R.id.recycler);
        waitFor("the answers", () -> list.getAdapter().getItemCount() > 1);
        settle(200);
        return detail;
    }

    /** Scrolls the screen's list to the row and returns its view once bound and laid out. */
    protected static View row(Activity screen, int position) {
        return row((RecyclerView) screen.findViewById(R.id.recycler), position);
    }

    /**
     * Opens the modify popup of an answer (menu type 200) or a comment (300) that the screen
     * started, taps one of its buttons and hands its result back.
     */
    protected static void modifyPopup(Activity screen, int menuType, int button) {
        ModifyPopupActivity popup = answerPopup(screen, button);
        assertEquals(menuType, popup.getIntent().getIntExtra("reportMenuType", 0));
        settle(100);
    }
}
