package com.tallatix.java.sdk.enums;

/**
 * Type of posted content. No instances are defined yet.
 * 
 */
public class ContentType {

    private ContentType() {}
}
