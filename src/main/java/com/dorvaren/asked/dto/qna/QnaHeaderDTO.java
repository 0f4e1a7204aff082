/*
 * Holds two integer codes, a view type and a sort type, as one CoreModel object, and the code that
 * reads them gives them their meaning.
 */
package com.dorvaren.asked.dto.qna;

import com.dorvaren.asked.dto.CoreModel;

/**
 * Custom model for a list header with view and sort type
 */
public class QnaHeaderDTO extends CoreModel {

    private static final long serialVersionUID = 5586974254401743756L;

    private int viewType;
    private int sortType;

    /**
     * Both values are stored without checks, so any int is accepted.
     */
    public QnaHeaderDTO(int viewType, int sortType) {
        this.viewType = viewType;
        this.sortType = sortType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }
}
