package com.tallatix.java.sdk;

/**
 * An error reported by the SDK: a numeric code and a description.
 */
public interface AhaError {

    public int getCode();

    public String getDescription();
}
