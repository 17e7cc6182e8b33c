/*
 * Static helpers: callback-driven map traversal with an optional filter that ends the walk,
 * null-safe emptiness checks, hex digests, stream closing, point distance and heading, single and
 * double URL coding, and a Chinese-script flag. The only shared state is isSimplified, which stays
 * false until setIsSimplified or getLanguage reads a Context.
 */
package com.example.lib_bridging_gift.utils.toolkit;

import android.content.Context;
import android.text.TextUtils;

import com.example.lib_bridging_gift.utils.toolkit.action.TravelMap;
import com.example.lib_bridging_gift.utils.toolkit.action.TravelMapFilter;
import com.example.lib_bridging_gift.utils.toolkit.action.TravelMapWithIndex;
import com.example.lib_bridging_gift.utils.toolkit.action.TravelMapWithResult;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public class ToolKit {
    private static boolean isSimplified = false;

    public static <K, V> void travelMap(Map<K, V> map, TravelMap<K, V> travelMap) {
        travelMap(map, travelMap, null);

    }

    // 遍历map
    public static <K, V> void travelMap(Map<K, V> map, TravelMap<K, V> travelMap, TravelMapFilter<K, V> filter) {
        // A null or empty map visits nothing and invokes neither callback.
        if (isEmpty(map)) {
            return;
        }
        for (Map.Entry<K, V> entry : map.entrySet()) {
            K key = entry.getKey();
            V value = entry.getValue();
            // A filter returning false ends the whole traversal, not just this entry, so later
            // entries in entrySet order are never visited or filtered.
            if (filter != null && !filter.filter(key, value)) {
                // 跳出循环
                return;
            }
            // A null callback is allowed, and the map is then only walked through the filter.
            if (travelMap != null) {
                travelMap.onTravel(key, value);
            }
        }
    }

    // 遍历map
    public static <K, V> void travelMap(Map<K, V> map, TravelMapWithIndex<K, V> travelMapIndex) {
        travelMap(map, travelMapIndex, null);
    }

    public static <K, V> void travelMap(Map<K, V> map, TravelMapWithIndex<K, V> travelMapIndex, TravelMapFilter<K, V> filter) {
        if (isEmpty(map)) {
            return;
        }
        // Incremented before the filter runs, so the first entry is position 0, then 1, 2 and so
        // on in entrySet order.
        int position = -1;
        for (Map.Entry<K, V> entry : map.entrySet()) {
            K key = entry.getKey();
            V value = entry.getValue();
            position++;
            if (filter != null && !filter.filter(key, value)) {
                // 跳出循环
                return;
            }
            if (travelMapIndex != null) {
                travelMapIndex.onTravel(position, key, value);
            }
        }
    }

    /**
     * travel map with result
     */
    public static <K, V> void travelMap(Map<K, V> map, TravelMapWithResult<K, V> travelMap) {
        travelMap(map, travelMap, null);
    }

    public static <K, V> void travelMap(Map<K, V> map, TravelMapWithResult<K, V> travelMap, TravelMapFilter<K, V> filter) {
        if (isEmpty(map)) {
            return;
        }
        for (Map.Entry<K, V> entry : map.entrySet()) {
            K key = entry.getKey();
            V value = entry.getValue();
            if (filter != null && !filter.filter(key, value)) {
                // 跳出循环
                return;
            }
            if (travelMap != null) {
                // True stops the walk after this entry, while a rejecting filter stops it before
                // one.
                boolean tag = travelMap.onTravel(key, value);
                if (tag) {
                    // 不需要再遍历了
                    break;
                }
            }
        }
    }

    public static boolean isEmpty(Collection collection) {
        if (collection == null || collection.size() <= 0) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(Map map) {
        if (map == null || map.size() <= 0) {
            return true;
        }
        return false;
    }

    /// <summary>
    /// <para>Generate a hex digest for message with the given algorithm. </para>
    /// <para type="description">用指定算法为消息生成十六进制摘要。</para>
    /// </summary>
    /// <param name="msg"> <para>encoded byte data </para><para type="description">编码后的 byte 数据 </para></param>
    /// <returns> <para>hex digest, or empty on error</para> <para type="description">十六进制摘要，出错时为空</para>  </returns>
    public static String Encryption(byte[] msg, String algorithm) {
        // Any exception, such as an unknown algorithm name, is printed and yields an empty string.
        StringBuffer hexString = new StringBuffer();

        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.reset();
            md.update(msg);

            byte[] mdBytes = md.digest();
            for (int i = 0; i < mdBytes.length; i++) {
                // toHexString drops leading zeros, so byte 0x0A gives "a", which is padded here to
                // "0a" to keep two digits per byte.
                if (Integer.toHexString(0xFF & mdBytes[i]).length() == 1) {
                    hexString.append("0").append(Integer.toHexString(0xFF & mdBytes[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & mdBytes[i]));
                }
            }
            return hexString.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }


    public static String GetHashKey(String key) {
        try {
            // Hashes the string's bytes in the platform default charset with MD5, which
            // BytesToHexString turns into 32 hex characters.
            MessageDigest cacheDigest = MessageDigest.getInstance("MD5");
            cacheDigest.update(key.getBytes());
            return BytesToHexString(cacheDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Fallback when MD5 is unavailable: the decimal String.hashCode, so keys from the two
            // paths differ in format.
            return String.valueOf(key.hashCode());
        }
    }


    public static String BytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Example: {0x01, 0xFF} gives "01ff", using the same two-digit padding as Encryption.
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }


    /// <summary>
    /// <para> Get Thread Info .</para>
    /// <para type="description">得到线程信息</para>
    /// </summary>
    public static String GetThreadInfo() {
        return Thread.currentThread().getName();
    }

    // 空实现
    public static void ShowThreadInfo(final String info) {
    }


    /**
     * Null is ignored, and exceptions from close are printed and swallowed.
     */
    public static void Close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: (0,0) to (3,4) gives sqrt(9+16) = 5.0, and the abs calls don't change the squares.
     */
    public static double getDistanceBetweenPoint(float x1, float y1, float x2, float y2) {
        return Math.sqrt((double) Math.abs((x1 - x2)) * Math.abs((x1 - x2)) + (double) Math.abs((y1 - y2)) * Math.abs((y1 - y2)));
    }

    // 获取两个点之间偏移角度
    public static int getRotationBetweenPoint(float x1, float y1, float x2, float y2) {
        // For nonzero x1, flagT evaluates to 0, so temp reduces to the angle in degrees between
        // the segment and the horizontal, taken from the atan of the absolute slope.
        double flagT = (double) (y1 - y1) / (2 * x1 - x1);
        double flagN = (double) (y2 - y1) / (x2 - x1);
        double temp = (Math.atan(Math.abs(flagT - flagN) / (1 + flagT * flagN)) / Math.PI) * 180;
        // Maps that angle to a clockwise heading where 0 points to smaller y, 90 to larger x, 180
        // to larger y and 270 to smaller x. Example: (1,1) to (2,0) has slope -1, so temp is 45,
        // and the upper-right branch gives 90 - 45 = 45.
        if (x2 > x1 && y2 < y1) {
            temp = 90 - temp;//右上
        } else if (x2 > x1 && y2 > y1) {
            temp = 90 + temp; //右下
        } else if (x2 < x1 && y2 > y1) {
            temp = 270 - temp;//左下
        } else if (x2 < x1 && y2 < y1) {
            temp = 270 + temp;//左上
        } else if (x2 == x1 && y2 < y1) {
            temp = 0;
        } else if (x2 == x1 && y2 > y1) {
            temp = 180;//上下
        } else if (y2 == y1 && x2 < x1) {
            temp = 270;
        } else if (y2 == y1 && x2 > x1) {
            temp = 90;//左右
        } else {
            temp = 0;
        }
        return (int) temp;
    }

    public static String urlEncode(String value) {
        // Null or empty input yields an empty string rather than an exception.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            // Form encoding as done by URLEncoder: spaces become "+" and reserved characters
            // become %XX of their UTF-8 bytes.
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * 进行2次UTF-8编码
     */
    public static String urlEncodeTwice(String value) {
        // Encodes the first result again, so "a b" becomes "a+b" and then "a%2Bb".
        return urlEncode(urlEncode(value));
    }

    /**
     * 进行2次UTF-8解码
     */
    public static String urlDecodeTwice(String value) {
        // Reverses urlEncodeTwice: "a%2Bb" decodes to "a+b" and then to "a b".
        return urlDecode(urlDecode(value));
    }

    public static String urlDecode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            return URLDecoder.decode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static boolean isSimplified() {
        return isSimplified;
    }

    public static void setIsSimplified(Context context) {
        // Sets the flag only as a side effect of getLanguage, so call it again after a locale
        // change.
        ToolKit.getLanguage(context);
    }

    public static void getLanguage(Context context) {
        // Reads the locale from the given Context's resource configuration, not from
        // Locale.getDefault.
        Locale cl = context.getResources().getConfiguration().locale;
        //判断是否为中文
        if (TextUtils.equals(cl.getLanguage(), "zh")) {
            // An explicit script subtag wins over the region; without one, only country CN is
            // simplified, so zh-TW or zh-HK give false.
            if (cl.toLanguageTag().contains("zh-Hans")) {
                isSimplified = true;
            }else if (cl.toLanguageTag().contains("zh-Hant")) {
                isSimplified = false;
            } else {
                String country = cl.getCountry();
                switch (country) {
                    case "CN":
                        isSimplified = true;
                        break;
                    default:
                        isSimplified = false;
                        break;
                }
            }
        } else {
            isSimplified = true;
        }
    }
}
