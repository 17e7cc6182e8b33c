/*
 * Holds one avatar-frame animation as frame lists, frame intervals and scale factors, where each
 * frame carries a remote and a local image string.
 */
package com.example.lib_bridging_gift.head.model;

import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

import java.util.ArrayList;
import java.util.List;

public class HeadDecorAnimData implements Keepable {

    public float scaleY = 1;
    public float scaleX = 1;
    public List<HeadDecorFrame> repeatFramesHigh;
    public boolean isOwner;
    public long repeatIFS = 300;
    public List<HeadDecorFrame> repeatFrames;
    public List<HeadDecorFrame> preRepeatFrames;
    public long preRepeatIFS = 300;


    public static class HeadDecorFrame implements Keepable {
        public String remote;
        public String local;
    }

    /**
     * Builds a new ArrayList over the same frame objects, so adding or removing entries leaves
     * source untouched while the frames stay shared; a null source throws NullPointerException.
     */
    public List<HeadDecorFrame> createCopy(List<HeadDecorFrame> source) {
        return new ArrayList<>(source);
    }

}
