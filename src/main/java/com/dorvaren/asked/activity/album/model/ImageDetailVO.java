/*
 * Pairs a list of ImageDTO with an int position. Nothing here checks that the position falls
 * inside the list's range.
 */
package com.dorvaren.asked.activity.album.model;

import com.dorvaren.asked.dto.CoreModel;
import com.dorvaren.asked.dto.common.ImageDTO;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailVO extends CoreModel {
    private static final long serialVersionUID = -1529871299872594150L;

    private List<ImageDTO> imageList;
    private int position;

    public ImageDetailVO(int position, List<ImageDTO> imageList) {
        this.position = position;
        this.imageList = imageList;
    }

    public List<ImageDTO> getImageList() {
        return imageList;
    }

    /**
     * This setter takes an ArrayList while the getter returns a List, so a value from getImageList
     * can only be passed back if it is an ArrayList.
     */
    public void setImageList(ArrayList<ImageDTO> imageList) {
        this.imageList = imageList;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
