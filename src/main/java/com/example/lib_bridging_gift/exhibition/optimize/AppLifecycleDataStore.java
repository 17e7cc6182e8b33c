/*
 * Names the gift panel shows for users. Nothing in the app records other names, so a user's name
 * is the one the caller was given; never null.
 */
package com.example.lib_bridging_gift.exhibition.optimize;

public enum AppLifecycleDataStore {
    INSTANCE;

    public String GetUserName(String userId, String userName) {
        return userName == null ? "" : userName;
    }
}
