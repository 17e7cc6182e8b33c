/*
 * Describes one catalogue gift as plain public fields, with nested types for price entries, tags,
 * options, graffiti settings, ring artwork and mapping. Helper methods derive display data from
 * these fields: a localized name, the first price's count as text, and a currency icon chosen from
 * the first price's type. The static category checks compare cat_type against fixed codes.
 */
package com.example.lib_bridging_gift.gifts.model;

import android.text.TextUtils;
import android.widget.ImageView;

import com.example.lib_bridging_gift.R;
import com.example.lib_bridging_gift.head.model.HeadDecorAnimData;
import com.example.lib_bridging_gift.utils.ExhibitionsUtils;
import com.example.lib_bridging_gift.utils.toolkit.ApkToolKit;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftManifestItem {
    public String gift_type;
    public HashMap<String, String> name_i18n;
    public String name;
    public String image;
    public String localImage;
    public int status;
    public int count;
    /**
     * Starts at 1000 rather than 0, so an item whose popular value is never assigned still reports
     * 1000.
     */
    public int popular = 1000;
    public CustomGiftAnim animate;
    public List<GiftManifestItem.GiftManifestItemPrice> price;
    public String rebateMsg;
    public RoomGiftRebate rebateInfo;
    public Map<String, Object> orig_price;
    /**
     * A boxed Boolean that starts false but can still be set to null, so unboxing it needs a null
     * check.
     */
    public Boolean need_confirm = false;
    public boolean is_lazy = false;

    public HashMap<String, Float> sort_sub;
    public GiftOption option;
    public boolean levelUp;
    public int from_rev;
    public int cat_type;
    public GiftRingInfoItem ring_info;
    public int min_vip_level;
    public int priority;
    public List<GiftManifestItemTag> tag;
    public GiftMap gift_map;

    /**
     * Each of the three checks returns true for exactly one code, so any other value, including 0,
     * matches none of them.
     */
    public static boolean isNormalGift(int cat_type) {        //普通礼物
        return cat_type == 1;
    }

    public static boolean isPropGift(int cat_type) {  //道具礼物
        return cat_type == 2;
    }

    public static boolean isVipGift(int cat_type) {  //vip专属
        return cat_type == 3;
    }

    public String getNameNew() {
        return name;
    }

    /**
     * Follows the same language rules as GiftManifest.GiftManifestCatTypeItem.getName. For
     * example, with language fr and keys {en, fr}, the en branch is skipped because fr does not
     * contain en, and the loop returns the fr value.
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

    /**
     * Reads only the first price entry. A null or empty list, or a null first entry, gives an
     * empty string rather than 0.
     */
    public String getPriceCount() {
        if (price != null && !price.isEmpty() && price.get(0) != null) {
            return String.valueOf(price.get(0).count);
        }
        return "";
    }

    /**
     * Only the first price decides the icon: type dim selects icon_common_dim, and any other type,
     * including null, selects icon_coin. With no usable price the ImageView is left unchanged, and
     * the result is 0 in every case.
     */
    public int setPriceTypeImage(ImageView imageView) {
        if (price != null && !price.isEmpty() && price.get(0) != null) {
            if (ExhibitionsUtils.priceTypeIsDiamond(price.get(0).type))
                imageView.setImageResource(R.mipmap.icon_common_dim);
            else
                imageView.setImageResource(R.mipmap.icon_coin);
        }
        return 0;
    }

    /**
     * Prints most fields but leaves out name_i18n, count, orig_price, need_confirm, is_lazy,
     * levelUp, ring_info and gift_map.
     */
    @Override
    public String toString() {
        return "GiftManifestItem{" +
                "gift_type='" + gift_type + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", localImage='" + localImage + '\'' +
                ", status=" + status +
                ", popular=" + popular +
                ", animate=" + animate +
                ", price=" + price +
                ", rebateMsg='" + rebateMsg + '\'' +
                ", rebateInfo=" + rebateInfo +
                ", sort_sub=" + sort_sub +
                ", option=" + option +
                ", from_rev=" + from_rev +
                ", cat_type=" + cat_type +
                ", min_vip_level=" + min_vip_level +
                ", priority=" + priority +
                ", tag=" + tag +
                '}';
    }

    public static class GiftMap {
        public String main_type;
        public String child_type;
    }

    public static class GiftManifestItemTag {    //标示
        public GiftManifestItemTagName name;
        public String startColor;
        public String endColor;
    }

    public static class GiftManifestItemTagName {
        public String f;
        public String j;
    }

    public static class GiftOption {

        /**
         * Starts as an immutable empty list, so by default it is never null, but adding to it
         * throws UnsupportedOperationException. Assign a new list instead.
         */
        public List<Integer> multi = Collections.emptyList();
        public Graffiti graffiti;
        public Integer show_level;
        public Upgrade upgrade;

        /**
         * Prints only multi and graffiti; show_level and upgrade are left out.
         */
        @Override
        public String toString() {
            return "GiftOption{" +
                    "multi=" + multi +
                    ", graffiti=" + graffiti +
                    '}';
        }
    }

    public static class Graffiti {
        public String icon;
        public boolean enabled;
        public String localIcon;
        public int width = 0;
        public int height = 0;

        @Override
        public String toString() {
            return "Graffiti{" +
                    "enabled=" + enabled +
                    ", icon='" + icon + '\'' +
                    ", localIcon='" + localIcon + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    public static class Upgrade {
        public boolean enabled;
    }

    public static class GiftManifestItemPrice {
        public String type;
        public int count;
    }

    public static class GiftItemRating {
        public int priority;
        public Integer show_level;
        public List<GiftManifestItem.GiftManifestItemPrice> price;

        /**
         * The parameter order is show_level, priority, price, which differs from the field order,
         * and the price list is stored by reference, not copied.
         */
        public GiftItemRating(Integer show_level, int priority, List<GiftManifestItem.GiftManifestItemPrice> price) {
            this.priority = priority;
            this.show_level = show_level;
            this.price = price;
        }

    }

    public static class GiftRingInfoItem {
        public String manRingImage;
        public String girlRingImage;
        public HeadDecorAnimData animate;
    }

}
