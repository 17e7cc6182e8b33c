/*
 * Medal manifest model: a list of medal items, each with a type, an image and optional animation,
 * plus a rev that is compared with the stored version.
 */
package com.example.lib_bridging_gift.medal;

import android.text.TextUtils;

import com.example.lib_bridging_gift.utils.toolkit.ToolKit;
import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

import java.util.List;

/**
 * 徽章数据模型
 */
public class MedalManifestBean implements Keepable {

    public List<MedalManiFestItem> list;
    public int rev = 0;

    /**
     * Returns the first item whose type equals the argument, so duplicate types resolve to the
     * earliest one; returns null when ToolKit.isEmpty reports the list empty or nothing matches.
     */
    public MedalManiFestItem getItem(String type) {
        if (ToolKit.isEmpty(list)) {
            return null;
        }
        for (MedalManiFestItem item : list) {
            if (TextUtils.equals(item.type, type)) {
                return item;
            }
        }
        return null;
    }

    public static class MedalManiFestItem implements Keepable {
        public String type;
        public String img;
        public MedalAnimBean animate;
    }

}
