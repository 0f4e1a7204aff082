/*
 * Contract for status enums that expose a key and a display value, as MobileType does.
 */
package com.dorvaren.asked.dto.common.type;

public interface CoreStatus {

    public String getStatusKey ();

    public String getStatusValue ();

}
