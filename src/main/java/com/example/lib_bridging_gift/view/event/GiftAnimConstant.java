/*
 * String keys and numeric defaults shared by the gift animation code: source types, path types,
 * anchor locations, interpolator names, scale types, orientations and default sizes. The size
 * constants are converted from dp to pixels once, when the class is initialized.
 */
package com.example.lib_bridging_gift.view.event;

import com.example.lib_bridging_gift.utils.ScreenUtils;

public class GiftAnimConstant {


    /**
     * 动画来源类型
     */
    public static final String GIFT_FROM_TYPE = "GIFT_FROM_TYPE";//PK行动作
    public static final String GIFT_FROM_TYPE_GAME = "GIFT_FROM_TYPE_GAME";//礼物以及游戏相关的动效（新的马车）
    public static final String GIFT_FROM_TYPE_VOICE = "GIFT_FROM_TYPE_VOICE";//语音聊天中的动画

    /**
     * 地图上跑的类型
     */
    public static final String TYPE_ONEPOINTANIM = "OnePointAnim";//直接播放
    public static final String TYPE_TWOPOINTANIM = "TwoPointAnim";//从A飞到B
    public static final String TYPE_THREEPOINTANIM = "ThreePointAnim";//现在基本不用
    public static final String TYPE_TWOPOINT_LINE_ANIM = "TwoPointLineRotateAnim";//二维线条旋转动画
    public static final String TYPE_THREEPOINT_LINE_ANIM = "ThreePointRotateAnim";//二维线条旋转动画

    /**
     * 点位
     */
    public static final String LOCATION_FROMABOVE = "fromAbove";//跟随在fromView头像上面
    public static final String LOCATION_FROMFRONT = "fromFront";//跟随在fromView头像下面
    public static final String LOCATION_TOABOVE = "toAbove";//跟随在toView头像上面
    public static final String LOCATION_TOFRONT = "toFront";//跟随在toView头像下面
    public static final String LOCATION_SCREENLEFTTOP = "screenLeftTop";//屏幕左上角
    public static final String LOCATION_SCREENLEFTTOPCORNER = "screenLeftTopCorner";//屏幕左上角外
    public static final String LOCATION_SCREENLEFTMID = "screenLeftMid";//屏幕中间偏左
    public static final String LOCATION_SCREENLEFTBOTTOMCORNER = "screenLeftBottomCorner";//屏幕左下角外
    public static final String LOCATION_SCREENLEFTBOTTOM = "screenLeftBottom";//屏幕左下角

    public static final String LOCATION_SCREENTOPLEFT = "screenTopLeft";//屏幕上方左侧
    public static final String LOCATION_SCREENTOPMID = "screenTopMid";//屏幕上方居中
    public static final String LOCATION_SCREENTOPRIGHT = "screenTopRight";//屏幕上方右侧
    public static final String LOCATION_SCREENBOTTOMLEFT = "screenBottomLeft";//屏幕下方左侧
    public static final String LOCATION_SCREENBOTTOMMID = "screenBottomMid";//屏幕下方居中
    public static final String LOCATION_SCREENBOTTOMRIGHT = "screenBottomRight";//屏幕下方右侧

    public static final String LOCATION_SCREENRIGHTTOP = "screenRightTop";//屏幕右上角
    public static final String LOCATION_SCREENRIGHTTOPCORNER = "screenRightTopCorner";//屏幕右上角外
    public static final String LOCATION_SCREENRIGHTMID = "screenRightMid";//屏幕中间偏右
    public static final String LOCATION_SCREENRIGHTBOTTOMCORNER = "screenRightBottomCorner";//屏幕右下角外
    public static final String LOCATION_SCREENRIGHTBOTTOM = "screenRightBottom";//屏幕右下角

    public static final String LOCATION_SCREENMID = "screenMid";//屏幕正中间

    /**
     * 时长
     */
    public static final long GIFT_REBATE_DURATION = 1200;//返点动画的时间
    /**
     * 插值器
     */
    public static final String INTERPOLATOR_DECELERATE = "decelerate";//减速插值器
    public static final String INTERPOLATOR_ACCELERATE = "accelerate";//加速插值器
    public static final String INTERPOLATOR_ACCELERATEDECLERATE = "accelerateDeclerate";//先加速再减速插值器
    public static final String INTERPOLATOR_DECLERATEACCELERATE = "declerateAccelerate";//先减速再加速插值器
    public static final String INTERPOLATOR_LINEAR = "linear";//匀速插值器

    /**
     * 倍率
     */
    public static final float GIFT_REBATE_SCALE = 1.5f;//返点动画的初始倍率

    /**
     * 最常见的scaleType
     */
    public static final String CENTER_CROP = "CENTER_CROP";
    public static final String FIT_CENTER = "FIT_CENTER";

    /**
     * 成员头像的位置
     */
    public static final int MEMBER_ORIENTATION_LEFT = 0;//视频图片中的上麦用户头像的位置
    public static final int MEMBER_ORIENTATION_RIGHT = 1;

    // 中插默认齿轮宽度
    public static final int DEFAULT_GAUGE_LARGE = ScreenUtils.dip2px(16);
    public static final int DEFAULT_GAUGE_SMALL = ScreenUtils.dip2px(2);

    public static final int DEFAULT_CHAIR_WIDTH = ScreenUtils.dip2px(65);
    public static final int DEFAULT_CHAIR_HEIGHT = ScreenUtils.dip2px(75);
}
