/*
 * An avatar box to show: its type and an optional colour. A colour shifts the hue and the red,
 * green and blue mid-tones of the box's frames (r, g, b of 50 leave a channel unchanged); a box
 * without a colour, or with the default one, needs no GPU work.
 */
package com.example.lib_bridging_gift.utils.cache;

import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

public class AvatarBox implements Keepable {
    public String avatar_box_type;
    public AvatarColor color;

    /**
     * The suffix under which this box's recoloured frames are cached; empty when there is none.
     */
    public String gpu() {
        return color != null && color.needGpu() ? color.gpu() : "";
    }

    public static class AvatarColor implements Keepable {
        public float hue = 0;
        public float r = 50;
        public float g = 50;
        public float b = 50;

        public boolean needHue() {
            return hue != 0;
        }

        public boolean needRgb() {
            return r != 50 || g != 50 || b != 50;
        }

        public boolean needGpu() {
            return needHue() || needRgb();
        }

        public String gpu() {
            return "_" + hue + "_" + r + "_" + g + "_" + b;
        }
    }
}
