/*
 * Builds the pieces a gift animation needs: an Interpolator chosen by name, and the screen point
 * an effect view moves to or from. GetPointByGiftAnimPoint first shifts the caller's start and end
 * points in place by the animation point's dp offsets. It then picks a target by the point's
 * location name: next to those shifted points, at the screen centre, or just outside an edge or
 * corner of the screen. The view size comes from the payload, and the screen size and centre come
 * from EffectsTaskFactory.INSTANCE. AnimatorAdapterWithFasterAnim ties an IFasterAnim's start and
 * stop to an Animator's lifecycle.
 */
package com.example.lib_bridging_gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.example.lib_bridging_gift.gifts.model.CustomGiftAnim;
import com.example.lib_bridging_gift.utils.ScreenUtils;
import com.example.lib_bridging_gift.utils.effects.EffectsTaskManager;
import com.example.lib_bridging_gift.utils.effects.fasteranim.IFasterAnim;
import com.example.lib_bridging_gift.view.event.CustomGiftAnimPayload;
import com.example.lib_bridging_gift.view.event.GiftAnimConstant;

public class EffectsFactory {

    /**
     * Maps a name to an interpolator. Null, empty or unknown names fall back to linear, so the
     * result is never null.
     */
    public static Interpolator CreateInterpolator(String interp) {
        Interpolator giftInterpolator;
        if (TextUtils.isEmpty(interp)) {
            return new LinearInterpolator();
        }
        switch (interp) {
            case GiftAnimConstant.INTERPOLATOR_LINEAR:
                giftInterpolator = new LinearInterpolator();
                break;
            case GiftAnimConstant.INTERPOLATOR_ACCELERATE:
                giftInterpolator = new AccelerateInterpolator();
                break;
            // Both names map to AccelerateDecelerateInterpolator; no separate decelerate-first
            // curve is built.
            case GiftAnimConstant.INTERPOLATOR_ACCELERATEDECLERATE:
            case GiftAnimConstant.INTERPOLATOR_DECLERATEACCELERATE:
                giftInterpolator = new AccelerateDecelerateInterpolator();
                break;
            default:
                giftInterpolator = new LinearInterpolator();
                break;
        }
        return giftInterpolator;
    }


    /**
     * Moves the point in place by dp offsets converted to pixels. A negative offset is converted
     * by its magnitude and then subtracted, so dip2px only receives positive values. For example,
     * if dip2px(10) is 20, offsetX -10 turns x 100 into 80. A zero offset leaves that axis
     * unchanged.
     */
    public static void wrapPointOffSet(PointF point, int offsetX, int offsetY) {
        float sX = point.x;
        float sY = point.y;
        if (0 != offsetX) {
            if (offsetX > 0) {
                sX += ScreenUtils.dip2px(offsetX);
            } else {
                sX -= ScreenUtils.dip2px(Math.abs(offsetX));
            }
        }
        if (0 != offsetY) {
            if (offsetY > 0) {
                sY += ScreenUtils.dip2px(offsetY);
            } else {
                sY -= ScreenUtils.dip2px(Math.abs(offsetY));
            }
        }
        point.set(sX, sY);
    }

    /**
     * Mutates startPointF and endPointF through wrapPointOffSet before reading them, so calling
     * twice with the same objects shifts them twice. Returns null for unknown locations, or when a
     * seat-relative location is suppressed; anim is not read here.
     */
    public static PointF GetPointByGiftAnimPoint(String giftFromType, PointF startPointF, PointF endPointF, CustomGiftAnim anim, CustomGiftAnimPayload payload, CustomGiftAnim.CustomGiftAnimPoint end, boolean anchorIsOffline) {
        final int startOrientation = payload.startOrientation;
        final int endOrientation = payload.endOrientation;

        //一些可能需要的数据
        wrapPointOffSet(startPointF, end.startOffSetX, end.startOffSetY);
        wrapPointOffSet(endPointF, end.endOffSetX, end.endOffSetY);
        float start_x = startPointF.x;
        float start_y = startPointF.y;
        float end_x = endPointF.x;
        float end_y = endPointF.y;
        // A value of -1 in the payload means unset and falls back to the CustomGiftAnim defaults.
        final float view_width = payload.viewWidth == -1 ? CustomGiftAnim.DEFAULT_WIDTH : payload.viewWidth;
        final float view_height = payload.viewHeight == -1 ? CustomGiftAnim.DEFAULT_HEIGHT : payload.viewHeight;
        final float screen_width = EffectsTaskFactory.INSTANCE.getScreenWidth();
        final float screen_height = EffectsTaskFactory.INSTANCE.getScreenHeight();
        String location = end.location;
        try {
            // For GIFT_FROM_TYPE_VOICE the front positions are remapped, toFront to toAbove and
            // fromFront to fromAbove, so those gifts use the seat point itself rather than a point
            // beside it.
            if (!TextUtils.isEmpty(end.location) && TextUtils.equals(giftFromType, GiftAnimConstant.GIFT_FROM_TYPE_VOICE)) {
                if ((TextUtils.equals(end.location, GiftAnimConstant.LOCATION_TOFRONT) || TextUtils.equals(end.location, GiftAnimConstant.LOCATION_FROMFRONT))) {
                    if (TextUtils.equals(end.location, GiftAnimConstant.LOCATION_TOFRONT)) {
                        location = GiftAnimConstant.LOCATION_TOABOVE;
                    }
                    if (TextUtils.equals(end.location, GiftAnimConstant.LOCATION_FROMFRONT)) {
                        location = GiftAnimConstant.LOCATION_FROMABOVE;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //根据终点信件点去做对应的计算
        switch (location == null ? "" : location) {
            case GiftAnimConstant.LOCATION_SCREENMID: {
                final float center_x = EffectsTaskFactory.INSTANCE.getCenterPoint().x;
                final float center_y = EffectsTaskFactory.INSTANCE.getCenterPoint().y;
                // Centres the view on the screen centre by subtracting half the view size;
                // non-voice gifts sit 50dp higher. For example, centre (540, 960) with a 200x200
                // view gives (440, 860) for a voice gift.
                float tag_x = center_x - view_width / 2;
                float tag_y = TextUtils.equals(giftFromType, GiftAnimConstant.GIFT_FROM_TYPE_VOICE) ? center_y - view_height / 2 : center_y - view_height / 2 - ScreenUtils.dip2px(50.0F);
                return new PointF(tag_x, tag_y);
            }
            case GiftAnimConstant.LOCATION_TOFRONT: {
                // Returns null when getUnDerTheSeat is true or the anchor is offline, so no
                // seat-relative point is produced.
                if (EffectsTaskManager.getUnDerTheSeat() || anchorIsOffline) return null;//如果主播离座，进行不展示
                float tag_x = 0f;
                //终点朝向位置
                if (endOrientation == 0) {
                    tag_x = end_x + view_width + GiftAnimConstant.DEFAULT_GAUGE_SMALL;
                } else {
                    tag_x = end_x - view_width - GiftAnimConstant.DEFAULT_GAUGE_SMALL;
                }
                return new PointF(tag_x, end_y);
            }
            case GiftAnimConstant.LOCATION_FROMFRONT: {
                if (EffectsTaskManager.getUnDerTheSeat() || anchorIsOffline) return null;//如果主播离座，进行不展示
                float tag_x = 0f;
                //起点朝向位置
                if (startOrientation == 0) {
                    tag_x = start_x + view_width + GiftAnimConstant.DEFAULT_GAUGE_SMALL;
                } else {
                    tag_x = start_x - (view_width + GiftAnimConstant.DEFAULT_GAUGE_SMALL);
                }
                return new PointF(tag_x, start_y);
            }
            case GiftAnimConstant.LOCATION_TOABOVE: {
                if (EffectsTaskManager.getUnDerTheSeat() || anchorIsOffline) return null;//如果主播离座，进行不展示
                // Returns the shifted endPointF object itself, not a new point, so later changes
                // to either one affect both.
                return endPointF;
            }
            case GiftAnimConstant.LOCATION_FROMABOVE: {
                if (EffectsTaskManager.getUnDerTheSeat() || anchorIsOffline) return null;//如果主播离座，进行不展示
                return startPointF;
            }
            case GiftAnimConstant.LOCATION_SCREENTOPLEFT: {
                // Top-edge points sit a full view height above the screen, centred horizontally on
                // the 1/4, 1/2 or 3/4 mark.
                return new PointF(screen_width / 4 - view_width / 2, -view_height);
            }
            case GiftAnimConstant.LOCATION_SCREENTOPMID: {
                return new PointF(screen_width / 2 - view_width / 2, -view_height);
            }
            case GiftAnimConstant.LOCATION_SCREENTOPRIGHT: {
                return new PointF(screen_width / 4 * 3 - view_width / 2, -view_height);
            }
            case GiftAnimConstant.LOCATION_SCREENRIGHTTOP: {
                // Right-edge points start at x equal to the screen width, centred vertically on
                // 1/4, 1/2 or 3/4 of the height. For example, with height 1920 and view height
                // 200, screenRightMid gets y = 960 - 100 = 860.
                return new PointF(screen_width, screen_height / 4 - view_height / 2);
            }
            case GiftAnimConstant.LOCATION_SCREENRIGHTMID: {
                return new PointF(screen_width, screen_height / 2 - view_height / 2);
            }
            case GiftAnimConstant.LOCATION_SCREENRIGHTBOTTOM: {
                return new PointF(screen_width, screen_height / 4 * 3 - view_height / 2);
            }
            case GiftAnimConstant.LOCATION_SCREENBOTTOMRIGHT: {
                // Bottom-edge points use the screen height plus a full view height, so the view
                // starts entirely below the screen.
                return new PointF(screen_width / 4 * 3 - view_width / 2, screen_height + view_height);
            }
            case GiftAnimConstant.LOCATION_SCREENBOTTOMMID: {
                return new PointF(screen_width / 2 - view_width / 2, screen_height + view_height);
            }
            case GiftAnimConstant.LOCATION_SCREENBOTTOMLEFT: {
                return new PointF(screen_width / 4 - view_width / 2, screen_height + view_height);
            }
            case GiftAnimConstant.LOCATION_SCREENLEFTBOTTOM: {
                // Left-edge points use x = -view_width, so the view starts just off the left side.
                return new PointF(-view_width, screen_height / 4 * 3 - view_height / 2);
            }
            case GiftAnimConstant.LOCATION_SCREENLEFTMID: {
                return new PointF(-view_width, screen_height / 2 - view_height / 2);
            }
            case GiftAnimConstant.LOCATION_SCREENLEFTTOP: {
                return new PointF(-view_width, screen_height / 4 - view_height / 2);
            }
            case GiftAnimConstant.LOCATION_SCREENLEFTTOPCORNER: {
                // Corner points lie diagonally off-screen, except screenLeftBottomCorner, whose y
                // is the screen height alone.
                return new PointF(-view_width, -view_height);
            }
            case GiftAnimConstant.LOCATION_SCREENRIGHTTOPCORNER: {
                return new PointF(screen_width + view_width, -view_height);
            }
            case GiftAnimConstant.LOCATION_SCREENRIGHTBOTTOMCORNER: {
                return new PointF(screen_width + view_width, screen_height + view_height);
            }
            case GiftAnimConstant.LOCATION_SCREENLEFTBOTTOMCORNER: {
                return new PointF(-view_width, screen_height);
            }
            default:
                // Unrecognised location names give no point.
                return null;
        }

    }

    /**
     * Overload for callers without an offline flag; it treats the anchor as online.
     */
    public static PointF GetPointByGiftAnimPoint(String giftFromType, PointF startPointF, PointF endPointF, CustomGiftAnim anim, CustomGiftAnimPayload payload, CustomGiftAnim.CustomGiftAnimPoint end) {
        return GetPointByGiftAnimPoint(giftFromType, startPointF, endPointF, anim, payload, end, false);
    }

    /**
     * 让属性动画与FasterAnim联动
     */
    public static class AnimatorAdapterWithFasterAnim extends AnimatorListenerAdapter {
        /**
         * The linked faster animation. It may be null, in which case every callback only delegates
         * to super.
         */
        private IFasterAnim mFasterAnim;

        public AnimatorAdapterWithFasterAnim(IFasterAnim fasterAnim) {
            this.mFasterAnim = fasterAnim;

        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // Starting the Animator also starts the faster animation.
            if (mFasterAnim != null) mFasterAnim.start();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // End and cancel both stop it, so it does not outlive the Animator; pause, resume and
            // repeat leave it alone.
            if (mFasterAnim != null) mFasterAnim.stop();

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            if(mFasterAnim!= null) {mFasterAnim.stop();}
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
        }

        @Override
        public void onAnimationPause(Animator animation) {
            super.onAnimationPause(animation);
        }

        @Override
        public void onAnimationResume(Animator animation) {
            super.onAnimationResume(animation);
        }
    }

}
