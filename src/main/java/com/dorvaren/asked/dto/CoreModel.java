/*
 * Serializable root of the DTO types, with a fixed serialVersionUID and no members.
 */
package com.dorvaren.asked.dto;

import java.io.Serializable;

public abstract class CoreModel implements Serializable {

    private static final long serialVersionUID = 3408349406919821502L;

}
