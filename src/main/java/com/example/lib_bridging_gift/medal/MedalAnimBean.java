/*
 * Medal animation settings from the manifest, which MedalEffectView reads: repeatFrames play with
 * repeatIFS milliseconds per frame, start and width set the shimmer's offset and travel, the
 * colors style the label, and noShimmer skips the sweep.
 */
package com.example.lib_bridging_gift.medal;

import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

import java.util.List;

/**
 * 徽章动画的数据模型
 */
public class MedalAnimBean implements Keepable {

    public int repeatIFS = 100;
    /**
     * A negative start leaves the view's current shimmer margin unchanged.
     */
    public int start = 70;
    public int speed = 64;
    public String text_color = "";
    public String border_color = "";
    public int width = 180;
    public int height = 70;
    public int text_size = 22;

    public List<MedalFrameBean> repeatFrames;

    public boolean noShimmer = false;

    public static class MedalFrameBean implements Keepable {
        public String remote = "";
        public String local = "";
    }
}
