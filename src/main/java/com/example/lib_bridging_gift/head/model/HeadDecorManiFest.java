/*
 * Avatar-frame manifest model: a list of items plus a rev that is compared with the locally stored
 * version, with getItem finding an item by its avatar_box_type.
 */
package com.example.lib_bridging_gift.head.model;

import android.text.TextUtils;

import com.example.lib_bridging_gift.utils.toolkit.ToolKit;
import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

import java.util.List;

public class HeadDecorManiFest implements Keepable {

    public List<HeadDecorManiFestItem> avatar_boxs;
    public int rev = 0;

    /**
     * Scans in order and returns the first item whose avatar_box_type equals the argument, where
     * TextUtils.equals treats two nulls as equal; returns null when ToolKit.isEmpty reports the
     * list empty or no item matches.
     */
    public HeadDecorManiFestItem getItem(String avatar_box_type) {
        if (ToolKit.isEmpty(avatar_boxs)) {
            return null;
        }
        for (HeadDecorManiFestItem item : avatar_boxs) {
            if (TextUtils.equals(item.avatar_box_type, avatar_box_type)) {
                return item;
            }
        }
        return null;
    }
    public static class HeadDecorManiFestItem implements Keepable {
        public String open_status;
        public HeadDecorAnimData animate;
        public String image;
        public int status;
        public String name;
        public String avatar_box_type;
    }


}
