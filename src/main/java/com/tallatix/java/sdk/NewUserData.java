package com.tallatix.java.sdk;

/**
 * Data for creating a new user. Every field starts unset (null, or 0 for birthYear).
 */
public class NewUserData {
    public String username;
    public String password;
    public String fbOAuthToken;
    public String gender;
    public String nickname;
    public int birthYear;
}
