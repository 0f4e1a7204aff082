/*
 * Base for DTOs identified by a Gson-mapped Long id that starts at 0. Equality and hash follow the
 * id when both sides have one, and otherwise fall back to CoreModel, which inherits Object's
 * identity rules.
 */
package com.dorvaren.asked.dto;

import com.google.gson.annotations.SerializedName;

public class BaseDTO extends CoreModel {

    private static final long serialVersionUID = -1644821175705781578L;

    public BaseDTO () {}

    public BaseDTO (Long id) {
        setId(id);
    }

    @SerializedName("id")
    private Long id = 0L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = true;

        if (this == obj)
            return true;

        // instanceof admits any subclass, so two different DTO types carrying the same id compare
        // equal.
        if (obj instanceof BaseDTO == false)
            return super.equals(obj);

        BaseDTO other = (BaseDTO)obj;

        if (this.id == null || other.id == null)
            return super.equals(obj);

        isEqual = this.id.equals(other.id);

        return isEqual;
    }

    @Override
    public int hashCode() {

        // Using the id's hash keeps hashCode consistent with equals: new BaseDTO(5L) and another
        // new BaseDTO(5L) are equal and share a hash.
        if (this.id == null)
            return super.hashCode();

        int hash = this.id.hashCode();

        return hash;
    }
}
