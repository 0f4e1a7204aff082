package com.dorvaren.asked.dto;

/**
 * Custom model keeping whether an answer row's comment area is expanded, one per answer in the
 * detail list.
 */
public class ExpandedModel extends CoreModel {

    private static final long serialVersionUID = 2671521945691753783L;

    /**
     * The index the adapter gave this state when it was created; it is not updated when rows
     * move.
     */
    private int index;
    private boolean isExpanded;

    public ExpandedModel(int index, boolean isExpanded) {
        this.index = index;
        this.isExpanded = isExpanded;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }
}
