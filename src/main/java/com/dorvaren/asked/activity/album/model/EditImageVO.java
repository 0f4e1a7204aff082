/*
 * Wraps a list of EditImageModel rows so the whole edit list can travel as one object.
 */
package com.dorvaren.asked.activity.album.model;

import com.dorvaren.asked.dto.CoreModel;

import java.util.List;

public class EditImageVO extends CoreModel {
    private static final long serialVersionUID = -8154054237300524925L;

    private List<EditImageModel> editImages;

    public List<EditImageModel> getEditImages() {
        return editImages;
    }

    public void setEditImages(List<EditImageModel> editImages) {
        this.editImages = editImages;
    }
}
