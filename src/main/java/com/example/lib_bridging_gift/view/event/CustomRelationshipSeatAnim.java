/*
 * Gift animation for relationship seats that also carries a looping frame list and its interval.
 */
package com.example.lib_bridging_gift.view.event;

import com.example.lib_bridging_gift.gifts.model.CustomGiftAnim;
import com.example.lib_bridging_gift.head.model.HeadDecorAnimData;
import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

import java.util.List;

public class CustomRelationshipSeatAnim extends CustomGiftAnim implements Keepable {

    public List<HeadDecorAnimData.HeadDecorFrame> repeatFrames; // 循环部分
    /**
     * Applied between frames of repeatFrames, as repeatIFS is in setDecorAnim of
     * HeadDecorateImageView.
     */
    public int repeatIFS = 120; // 循环间隔

}
