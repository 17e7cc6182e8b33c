/*
 * Mutable payload describing one gift animation: sender, receiver, gift type, start and end points
 * or seat positions, orientation, view size and curve shape.
 */
package com.example.lib_bridging_gift.view.event;

import android.graphics.PointF;

import java.util.Collections;
import java.util.List;

/**
 * <PRE>
 *     @自定义传递礼物javabean
 * </PRE>
 */
@SuppressWarnings({"WeakerAccess", "RedundantSuppression"})
public class CustomGiftAnimPayload {

    /**
     * 发送礼物的人
     */
    public String fromId;

    public String fromName;

    public String fromImage;

    /**
     * 接收礼物的人
     */
    public String toId;

    public String toName;

    public String toImage;

    /**
     * 礼物类型
     */
    public String giftType;


    public PointF start;

    // Defaults to an immutable empty list, so callers must assign a new list rather than add to
    // it; the same holds for endPositions and curveTypes.
    public List<PointF> ends = Collections.emptyList();

    // -1 marks a position that is not set, as with endPosition.
    public int startPosition = -1;

    public int endPosition = -1;

    public List<Integer> endPositions = Collections.emptyList();

    public int startOrientation = GiftAnimConstant.MEMBER_ORIENTATION_LEFT;

    public int endOrientation = GiftAnimConstant.MEMBER_ORIENTATION_LEFT;

    public PointF end;

    /**
     * 程序主动计算出的View或者Scene的宽度
     */
    public int viewWidth = -1;

    /**
     * 程序主动计算出的View或者Scene的高度
     */
    public int viewHeight = -1;

    public CurveType curveType = CurveType.DEFAULT;

    public List<CurveType> curveTypes = Collections.emptyList();

    public String ledt;

    public String nexus_relation ;

    public CustomGiftAnimPayload() {
        super();
    }
}
