/*
 * Holds fields for a user's token, expiry, user name and logged-in flag, with preference keys
 * spelled like those DataManager stores.
 */
package com.ralmevel.cloud.datamanager;

public class User {
    private static final String PREFERENCES_TOKEN = "token";
    private static final String PREFERENCES_TOKEN_EXPIRES = "token_expires";
    private static final String PREFERENCES_LOGIN = "login";
    private static final String PREFERENCES_IS_LOGGED = "is_logged";

    private String mToken;
    private long mExpires;
    private String mUserName;
    private boolean mIsLogged;



}
