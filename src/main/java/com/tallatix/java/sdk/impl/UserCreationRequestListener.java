package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.impl.enums.ErrorCode;

/**
 * Result of a user creation request.
 */
public interface UserCreationRequestListener {
    public void UserCreationSuccessful();

    public void UserCreationUnSuccessful(ErrorCode error);
}
