/*
 * Holds the signed-in user and avatar in static fields for the whole process. Both are null until
 * set, and each setter replaces the value.
 */
package com.welvavia.tweetsgoingon.tweets;

import android.graphics.Bitmap;

import twitter4j.User;

public class CurrentUser {
    private static User mUser;
    private static Bitmap mAvatar;

    public static void setUser(User user) {
        mUser = user;
    }

    public static void setAvatar(Bitmap avatar) {
        mAvatar = avatar;
    }

    public static User getUser() {
        return mUser;
    }

    public static Bitmap getAvatar() {
        return mAvatar;
    }
}
