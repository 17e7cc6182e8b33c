/*
 * Plays gift animations that travel from near the bottom-right of the screen toward a point around
 * the upper middle, driven by an EffectsTaskManager bound to this frame. Each add method makes the
 * view visible, creates the manager if there is none, builds one animation event for the named
 * group, and queues it once, repeatedly or a given number of times. destroy tears the manager down
 * and also runs on detach, so a later add call recreates it.
 */
package com.example.lib_bridging_gift.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.utils.ScreenUtils;
import com.example.lib_bridging_gift.utils.effects.EffectsTaskManager;
import com.example.lib_bridging_gift.view.event.AnimationEvent;
import com.example.lib_bridging_gift.view.event.GiftAnimConstant;

public class GiftAnimationView extends FrameLayout {

    /**
     * Start is one fifth of the screen width in from the right and 50dp above the bottom; end is
     * offset from the horizontal centre and about 40% down the real screen height. Both are fixed
     * when the view is created.
     */
    private final int startX = ScreenUtils.getScreenWidth() - (ScreenUtils.getScreenWidth() / 5);
    private final int startY = ScreenUtils.getScreenHeight() - ScreenUtils.dip2px(50.0f);
    private final int endX = (ScreenUtils.getScreenWidth() / 2 - 90);
    private final int endY = (int) (ScreenUtils.getRealScreenHeight() * 0.4 - 90);//大约位置
    private final PointF start = new PointF(startX, startY);
    private final PointF end = new PointF(endX, endY);

    private EffectsTaskManager mAnimManager;

    public GiftAnimationView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        // Only this constructor creates the manager up front; the attribute constructors rely on
        // the add methods creating it on first use.
        mAnimManager = new EffectsTaskManager(context, this, 1);
    }

    public GiftAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addAnimationRepeat(String groupName) {
        setVisibility(VISIBLE);
        // Removes current children and clears the manager's cache before queuing, so the repeating
        // animation does not stack on earlier ones.
        removeAllViews();
        if (mAnimManager != null) {
            mAnimManager.clearCache();
        } else {
            mAnimManager = new EffectsTaskManager(getContext(), this, 1);
        }
        AnimationEvent.CreateAnimationEvent animEvent = EffectsManager.CreateAnimEvent(getContext(), GiftAnimConstant.GIFT_FROM_TYPE_VOICE, groupName, start, end, 0, 0, 180, 180, -1, -1, "", "", "", "");
        // A null event from CreateAnimEvent is ignored without queuing anything.
        if (animEvent != null) {
            animEvent.setCacheView(false);
            mAnimManager.addAnimationRepeat(animEvent);
        }
    }

    public void addAnimation(String groupName) {
        setVisibility(VISIBLE);
        if (mAnimManager == null) {
            mAnimManager = new EffectsTaskManager(getContext(), this, 1);
        }
        AnimationEvent.CreateAnimationEvent animEvent = EffectsManager.CreateAnimEvent(getContext(), GiftAnimConstant.GIFT_FROM_TYPE_VOICE, groupName, start, end, 0, 0, 180, 180, -1, -1, "", "", "", "");
        if (animEvent != null) {
            animEvent.setCacheView(false);
            mAnimManager.addAnimation(animEvent);
        }
    }

    public void addAnimations(String groupName, int count) {
        setVisibility(VISIBLE);
        if (mAnimManager == null) {
            mAnimManager = new EffectsTaskManager(getContext(), this, 1);
        }
        AnimationEvent.CreateAnimationEvent animEvent = EffectsManager.CreateAnimEvent(getContext(), GiftAnimConstant.GIFT_FROM_TYPE_VOICE, groupName, start, end, 0, 0, 180, 180, -1, -1, "", "", "", "");
        if (animEvent != null) {
            animEvent.setCacheView(false);
            // The same event object is queued count times; a count of zero or less queues nothing.
            while (count > 0) {
                mAnimManager.addAnimation(animEvent);
                -- count;
            }
        }
    }

    public void destroy() {
        setVisibility(GONE);
        if (mAnimManager != null) {
            mAnimManager.onDestroy();
            mAnimManager = null;
        }
        removeAllViews();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Besides the normal request, posts an explicit measure and layout at the view's current
        // exact size, so children are measured and placed on a later turn of the UI loop.
        post(() -> {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching always destroys the manager and removes all children.
        destroy();
    }
}
