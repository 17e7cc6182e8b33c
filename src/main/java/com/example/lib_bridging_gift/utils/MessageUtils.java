/*
 * String helpers built on the app context held by Environment. Resource lookups fall back to empty
 * values before a context is set, and a length cap appends an ellipsis. A colon-separated
 * online-status message is parsed into an OnlineModel whose state text depends on how long ago its
 * timestamp lies.
 */
package com.example.lib_bridging_gift.utils;

import android.text.TextUtils;

import com.example.lib_bridging_gift.R;
import com.example.lib_bridging_gift.utils.model.OnlineModel;

@SuppressWarnings("all")
public class MessageUtils {

    public static final long ONE_DAY_TIME = 86400000;
    public static final long TWO_DAYS = ONE_DAY_TIME * 2;
    public static final long THREE_DAYS = ONE_DAY_TIME * 3;
    public static final long HOUR = 1000 * 60 * 60;

    /**
     * Returns an empty string until Environment.SetUpContext has stored a context.
     */
    public static String getString(int id) {
        if (Environment.GetAppContext() != null) {
            return Environment.GetAppContext().getString(id);
        }
        return "";
    }

    public static String getString(int id, Object... obj) {
        if (Environment.GetAppContext() != null) {
            return Environment.GetAppContext().getString(id, obj);
        }
        return "";
    }

    public static String[] getStringArray(int id) {
        if (Environment.GetAppContext() != null) {
            return Environment.GetAppContext()
                    .getResources()
                    .getStringArray(id);
        }
        return new String[]{};
    }

    /**
     * Example: "abcdef" with maxLength 3 gives "abc...", so the result can be three characters
     * longer than maxLength. Null or empty input gives "".
     */
    public static String subStringWithEllipsizeEnd(String input, int maxLength) {
        if (!TextUtils.isEmpty(input)) {
            return input.length() > maxLength ? input.substring(0, maxLength) + "..."
                    : input;
        } else {
            return "";
        }
    }

    public static OnlineModel GetOnlineMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        //格式是：1:729727172747
        String[] onlineString = message.split(":");
        int type = 0;
        try {
            // A missing second field or a non-numeric part throws inside the try and yields null.
            // Any non-zero type marks the model online.
            type = Integer.parseInt(onlineString[0]);
            long lastOnlineTime = Long.parseLong(onlineString[1]);
            OnlineModel model = new OnlineModel();
            if (type != 0) {
                model.isOnline = true;
            }

            model.state = getOnlineMessage(type, lastOnlineTime);
            return model;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A non-zero type, or a timestamp in the future, reads as online. Otherwise the elapsed
     * milliseconds pick a bucket, checked from the largest down. Example: 5 hours ago (18,000,000
     * ms) gives the hours string with "5", 50 hours ago gives the two-days string, and under an
     * hour gives the just string.
     */
    private static String getOnlineMessage(int type, long lastOnlineTime) {
        if (type != 0) {
            return MessageUtils.getString(R.string.string_online);
        }

        long time = System.currentTimeMillis() - lastOnlineTime;

        if (time < 0) {
            return MessageUtils.getString(R.string.string_online);
        }

        if (time >= THREE_DAYS) {
            return MessageUtils.getString(R.string.string_online_3_days);
        }

        if (time < THREE_DAYS && time >= TWO_DAYS) {
            return MessageUtils.getString(R.string.string_online_2_days);
        }

        if (time < TWO_DAYS && time >= ONE_DAY_TIME) {
            return MessageUtils.getString(R.string.string_online_1_days);
        }

        if (time < ONE_DAY_TIME && time >= HOUR) {
            return MessageUtils.getString(R.string.string_online_hours,
                    Integer.toString((int) (time / HOUR)));

        }

        return MessageUtils.getString(R.string.string_online_just);
    }

}
