/*
 * The recipient of a gift, as the panel and its pages hand it on (Parcelable, for fragment
 * arguments).
 */
package com.example.lib_bridging_gift.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class UserData implements Parcelable {
    public String userId;
    public String userName;
    public int sex;
    public String icon;

    /**
     * Sets the four fields exactly as given, without checks, so a null string stays null and goes
     * through the parcel as null.
     */
    public static UserData createUserData(String userId, String userName, int sex, String icon) {
        UserData userData = new UserData();
        userData.userId = userId;
        userData.userName = userName;
        userData.sex = sex;
        userData.icon = icon;
        return userData;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order userId, userName, sex, icon is the layout CREATOR reads back, so
        // changing one side alone shifts every later field.
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeInt(sex);
        dest.writeString(icon);
    }

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three readString calls and the
            // readInt take values in the order writeToParcel wrote them.
            return createUserData(in.readString(), in.readString(), in.readInt(), in.readString());
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };
}
