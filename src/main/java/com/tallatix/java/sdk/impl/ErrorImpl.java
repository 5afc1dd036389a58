package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.AhaError;

/**
 * Error code and description pair that is set only in the constructor.
 */
public class ErrorImpl implements AhaError
{
    /**
     * Shared instance with code 0, used when a change is reported without an error.
     */
    public static final ErrorImpl NO_ERROR = new ErrorImpl(0, "");

    private int code;
    private String description;

    public ErrorImpl(int code, String description)
    {
        this.code = code;
        this.description = description;
    }

    @Override
    public int getCode()
    {
        return this.code;
    }

    @Override
    public String getDescription()
    {
        return this.description;
    }

}
