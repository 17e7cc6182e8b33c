/*
 * Request object sent from the RN layer to ask for a head-decoration effect. Param names the
 * manifest type and the options, and isSame decides whether two requests describe the same
 * decoration.
 */
package com.example.lib_bridging_gift.view.event;

import android.text.TextUtils;

import com.example.lib_bridging_gift.utils.cache.AvatarBox;
import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

/**
 * <PRE>
 *     desc   : rn传递点赞头饰动效
 * </PRE>
 */

public class JsCommendAvatar implements Keepable {

    public static class Param implements Keepable {
        public String queryID; // rn 标示
        public String type; // 对应头饰的ManiFest Item
        public Options options;
        /**
         * Integer field, default 0.
         */
        public int childType = 0;

        /**
         * Compares type joined with the gpu() of the color. Any exception, for example a null
         * diff, options or color, yields false instead of being thrown.
         */
        public boolean isSame(Param diff) {
            try {
                String pkg = diff.type + diff.options.color.gpu();
                String pkgOld = this.type + this.options.color.gpu();
                return TextUtils.equals(pkg, pkgOld);
            } catch (Exception e) {
                return false;
            }
        }
    }

    public static class Options implements Keepable {
        public int avatar_box_size;
        public boolean isAnimate = true; // 默认播放动画
        /**
         * Starts with a new AvatarColor, so color is non-null unless it is reassigned.
         */
        public AvatarBox.AvatarColor color = new AvatarBox.AvatarColor();
    }

    public Param params;
}
