/*
 * Plain data holder for locally configured vehicle-gift animations. The top-level object names the
 * gift type and a default frame or SVGA frame, and lists fixed points and moving paths. Each point
 * and path carries its own CustomAnim, which describes frame images, an SVGA frame or a VAP
 * animation. All fields are public and mutable; the values in the field initializers are what a
 * newly constructed object holds.
 */
package com.example.lib_bridging_gift.gifts.model;

import com.example.lib_bridging_gift.utils.ScreenUtils;

import java.util.HashMap;
import java.util.List;

/**
 *  座驾赠送动画本地配置bean
 */
public class CustomGiftAnim {
    /**
     * Default sizes in pixels, converted from dp by ScreenUtils.dip2px once, when the class is
     * first loaded.
     */
    public static final int DEFAULT_WIDTH = ScreenUtils.dip2px(75f);
    public static final int DEFAULT_HEIGHT = ScreenUtils.dip2px(75f);
    public static final int DEFAULT_PRIASE_WIDTH = ScreenUtils.dip2px(36f);
    public static final int DEFAULT_PRIASE_HEIGHT = ScreenUtils.dip2px(36f);
    public String giftType;
    public String type;
    public String vap;
    public int svgaCount;
    public CustomAnimFrame defaultAndroidFrame;
    public CustomSVGAAnimFrame svgaFrame;
    public List<CustomGiftAnimPoint> point;
    public List<CustomGiftAnimPath> path;

    static public class CustomAnimFrame {
        public String local;
        public String remote;

        /**
         * Fills both the local and the remote path of a frame; either may be null.
         */
        static public CustomAnimFrame create(String local, String remote) {
            CustomAnimFrame anim = new CustomAnimFrame();
            anim.local = local;
            anim.remote = remote;
            return anim;
        }
    }

    static public class CustomSVGAAnimFrame {
        public String local;
        public String remote;
        public boolean loop;
        public int staticFrame;
    }

    static public class CustomGiftAnimPoint {
        public String location;
        /**
         * Scale defaults to 1.0 and every offset to 0.
         */
        public float scale = 1.0f;
        public String scaleType;
        public CustomAnim anim;
        /**
         * Stays null unless a remain animation is configured.
         */
        public CustomRemainAnim remainAnim = null;
        public int startOffSetX = 0;
        public int startOffSetY = 0;
        public int endOffSetX = 0;
        public int endOffSetY = 0;
    }

    static public class CustomAnim {
        public long duration = 0;
        public int frameTime = 60;
        public List<CustomAnimFrame> imageAndroid;
        public CustomSVGAAnimFrame svgaFrame;
        public boolean needRepeat = false;
        public HashMap<String, String> vapTags;
        public CustomVAPAnim vapAnim;
        public boolean useVAP = false;
    }

    static public class CustomVAPAnim {
        public String local;
        public String remote;
    }

    static public class CustomGiftAnimPath {
        public long duration;
        public String to;
        public String from;
        /**
         * Both scales default to 1.0, and speed and supportRotate to 0 and false; duration and the
         * strings are left at their Java defaults.
         */
        public float fromScale = 1.0f;
        public float toScale = 1.0f;
        public String interpolator;
        public boolean supportRotate = false;
        public float speed = 0;
        public CustomAnim anim;
    }

    /**
     * Inherits every CustomAnim field and adds its own scale, which defaults to 1.0.
     */
    static public class CustomRemainAnim extends CustomAnim {
        public float scale = 1.0f;
    }

    /**
     * Fixed string keys for from/to image and text tags; vapTags is a String-to-String map that
     * can hold entries under keys like these.
     */
    public static final String VAP_TAG_FROM_IMAGE = "fromImage";
    public static final String VAP_TAG_FROM_TEXT = "fromText";
    public static final String VAP_TAG_TO_IMAGE = "toImage";
    public static final String VAP_TAG_TO_TEXT = "toText";
}
