/*
 * Holds one row of the photo edit list. The row is either a locally picked image (an
 * ImageManagerModel, image type 100 in PhotoEditView) or a server image (an ImageDTO).
 * PhotoEditAdapter.refresh sets its position, and PhotoEditView reads it to show the top margin.
 */
package com.dorvaren.asked.activity.album.model;

import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.common.ImageDTO;

public class EditImageModel extends CoreModel {
    private ImageManagerModel model;
    private ImageDTO dto;
    private int imageType;
    private int position;

    public ImageManagerModel getModel() {
        return model;
    }

    public void setModel(ImageManagerModel model) {
        this.model = model;
    }

    public ImageDTO getDto() {
        return dto;
    }

    public void setDto(ImageDTO dto) {
        this.dto = dto;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
