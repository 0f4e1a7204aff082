/*
 * Bundles an answer with one of its comments into a single CoreModel object, so code that takes
 * CoreModel can carry both together. Both references are set at construction and can be replaced
 * later through the setters.
 */
package com.dorvaren.asked.dto.qna;

import com.dorvaren.asked.dto.CoreModel;

/**
 * Custom model pairing an answer with one of its comments
 */
public class CommentModel extends CoreModel {

    private static final long serialVersionUID = 2795921121451985096L;

    private AnswerPostDTO answerPost;
    private AnswerCommentDTO answerComment;

    /**
     * Stores the given references as they are, with no copy and no null check.
     */
    public CommentModel(AnswerPostDTO answerPost, AnswerCommentDTO answerComment) {
        this.answerPost = answerPost;
        this.answerComment = answerComment;
    }

    public AnswerPostDTO getAnswerPost() {
        return answerPost;
    }

    public void setAnswerPost(AnswerPostDTO answerPost) {
        this.answerPost = answerPost;
    }

    public AnswerCommentDTO getAnswerComment() {
        return answerComment;
    }

    public void setAnswerComment(AnswerCommentDTO answerComment) {
        this.answerComment = answerComment;
    }
}
