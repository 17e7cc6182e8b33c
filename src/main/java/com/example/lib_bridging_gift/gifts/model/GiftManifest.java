/*
 * Represents the gift catalogue: a revision number, the gift items, the category list and a cdn
 * string that starts empty. find and setData search and edit the gifts list in place. Each
 * category entry picks its display name from the app language reported by
 * ApkToolKit.GetApkLanguage.
 */
package com.example.lib_bridging_gift.gifts.model;

import android.text.TextUtils;

import com.example.lib_bridging_gift.utils.toolkit.ApkToolKit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftManifest {
    /**
     * gifts_revision
     */
    public int rev;
    public List<GiftManifestItem> gifts;
    public List<GiftManifestCatTypeItem> cat_types;
    public String cdn = "";

    /**
     * A linear scan on gift_type using TextUtils.equals, so a null argument matches an item whose
     * gift_type is null. Returns the first match, or null when gifts is null or nothing matches.
     */
    @Deprecated
    public GiftManifestItem find(String gift) {
        if (gifts != null) {
            for (GiftManifestItem g : gifts) {
                if (TextUtils.equals(gift, g.gift_type)) {
                    return g;
                }
            }
        }

        return null;
    }

    /**
     * Removes the first element equal to the first argument and appends the second at the end, so
     * the new item loses the old one's position. Nothing happens when gifts or the first argument
     * is null, but the second argument is still added if nothing was removed.
     */
    public void setData(GiftManifestItem oldItem, GiftManifestItem newItem) {
        if (gifts != null && oldItem != null) {
            gifts.remove(oldItem);
            gifts.add(newItem);
        }
    }

    public static class GiftManifestCatTypeItem {
        public String name;
        public boolean enabled = false;

        public int cat_type;

        public Map<String, String> name_i18n = new HashMap<String, String>();

        public String getNameNew() {
            return name;
        }

        /**
         * For zh-CN the plain name is returned. Otherwise, when name_i18n has entries, any
         * language containing en takes the en entry, then an exact key match wins, and failing
         * both the name field is used. Inside the loop a local variable hides the field, but the
         * return after the loop reads the field.
         */
        public String getName() {
            if (TextUtils.equals(ApkToolKit.GetApkLanguage(), "zh-CN")) {
                return name;
            } else {
                if (name_i18n != null && name_i18n.size() > 0) {

                    if (ApkToolKit.GetApkLanguage().contains("en") && name_i18n.containsKey("en"))
                        return name_i18n.get("en");

                    for (Map.Entry<String, String> entry : name_i18n.entrySet()) {
                        String languageCode = entry.getKey();
                        String name = entry.getValue();
                        if (TextUtils.equals(ApkToolKit.GetApkLanguage(), languageCode)) {
                            return name;
                        }
                    }
                    return name;
                } else {
                    return name;
                }
            }
        }
    }
}
