/*
 * Client platforms, each keyed by its two-letter constant name and labelled with a readable
 * platform string.
 */
package com.dorvaren.asked.dto.common.type;

public enum MobileType implements CoreStatus {
    AD("Android"),
    IO("IOS"),
    UK("Unknown");

    private String stringValue;
    private MobileType (String s) {
        this.stringValue = s;
    }

    /**
     * Returning the label means logging or concatenation shows "IOS", while valueOf still needs
     * "IO", which is what getStatusKey returns.
     */
    @Override
    public String toString() {
        return stringValue;
    }

    @Override
    public String getStatusKey() {
        return this.name();
    }

    @Override
    public String getStatusValue() {
        return this.stringValue;
    }
}
