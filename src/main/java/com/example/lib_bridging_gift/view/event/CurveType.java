/*
 * Names the curve shapes that a gift payload can ask for.
 */
package com.example.lib_bridging_gift.view.event;

/**
 * <PRE>
 *     desc   : 贝塞尔曲线类型
 * </PRE>
 */

public enum CurveType {
    DEFAULT,
    CUBIC,
    QUADRATIC,
    LINEAR
}
