/*
 * Turns a gift's animation (CustomGiftAnim) into the Task that EffectsTaskManager runs, and keeps
 * the views that finished tasks hand back for reuse (kind 0: frame ImageViews, kind 3: AnimViews).
 * A VAP gift becomes a VAP task: the cached file of its first point's VAP, the point's scale type
 * and the VAP's tags filled from the payload. Any other gift becomes one ImageView and an animator
 * set that plays, point after point, the point's frames where the point is, each move to the next
 * point following the path configured between them (duration, interpolator, scales, frames).
 * Points are placed by EffectsFactory on copies of the payload's start and end points.
 */
package com.example.lib_bridging_gift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.lib_bridging_gift.gifts.model.CustomGiftAnim;
import com.example.lib_bridging_gift.gifts.model.GiftManifestItem;
import com.example.lib_bridging_gift.utils.PicassoUtils;
import com.example.lib_bridging_gift.utils.ScreenUtils;
import com.example.lib_bridging_gift.utils.effects.EffectsTaskManager;
import com.example.lib_bridging_gift.utils.effects.fasteranim.FasterAnimByCustomAnimFrame;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;
import com.example.lib_bridging_gift.view.event.AnimationEvent;
import com.example.lib_bridging_gift.view.event.CustomGiftAnimPayload;
import com.example.lib_bridging_gift.view.event.GiftAnimConstant;
import com.tencent.qgame.animplayer.AnimView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A one-instance enum, so every caller in the process shares one view pool, and pool access is
 * synchronized on it.
 */
public enum EffectsTaskFactory {
    INSTANCE;

    /**
     * The pool kind for frame ImageViews; AnimViews are taken through getAnimViewFromPool under
     * whatever kind the caller passes.
     */
    private static final int POOL_FRAMES = 0;
    /**
     * A move between two points with no path configured for it takes this long.
     */
    private static final long DEFAULT_PATH_DURATION = 1000;

    /**
     * Views are pooled per kind; addIntoPool creates the list for a kind the first time a view of
     * that kind is returned.
     */
    private final SparseArray<LinkedList<View>> mPool = new SparseArray<>();

    public float getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public float getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }

    /**
     * A new PointF is built on each call, so callers may change it freely.
     */
    public PointF getCenterPoint() {
        return new PointF(getScreenWidth() / 2, getScreenHeight() / 2);
    }

    /**
     * Returns null when anim is null, when it has no points, or when any point cannot be placed;
     * payload must be non-null. The task's gift type comes from the payload and its priority from
     * the anim's gift type.
     */
    public AnimationEvent.AnimationTaskEvent createAnimByGiftAnim(String fromType, Context context, CustomGiftAnim anim,
                                                                 CustomGiftAnimPayload payload, boolean isLocus) {
        if (anim == null || ToolKit.isEmpty(anim.point)) {
            return null;
        }
        EffectsTaskManager.Task task = new EffectsTaskManager.Task();
        task.mGiftType = payload.giftType;
        task.mPriority = EffectsManager.GetGiftPriority(anim.giftType);
        CustomGiftAnim.CustomGiftAnimPoint first = anim.point.get(0);
        // Only the first point decides between VAP and frames; a VAP gift ignores the other points
        // and all paths.
        if (first.anim != null && first.anim.useVAP && first.anim.vapAnim != null) {
            task.isVAP = true;
            task.vapFile = new File(EffectsMainFestManager.GetImageCacheFilePath(first.anim.vapAnim.remote));
            task.scaleType = first.scaleType;
            task.tagMaps = createVapTags(first.anim.vapTags, payload);
            return new AnimationEvent.AnimationTaskEvent(task);
        }

        List<PointF> locations = new ArrayList<>();
        for (CustomGiftAnim.CustomGiftAnimPoint point : anim.point) {
            // Fresh copies of start and end are passed for each point, so nothing EffectsFactory
            // does to them reaches the payload or the next point's placement.
            PointF location = EffectsFactory.GetPointByGiftAnimPoint(fromType, new PointF(payload.start.x, payload.start.y),
                    new PointF(payload.end.x, payload.end.y), anim, payload, point);
            // One point that cannot be placed abandons the whole gift; no view has been taken from
            // the pool yet, so nothing leaks.
            if (location == null) {
                return null;
            }
            locations.add(location);
        }
        ImageView view = takeImageView(context);
        // A payload size of -1 means the default width or height.
        view.setLayoutParams(new FrameLayout.LayoutParams(
                payload.viewWidth == -1 ? CustomGiftAnim.DEFAULT_WIDTH : payload.viewWidth,
                payload.viewHeight == -1 ? CustomGiftAnim.DEFAULT_HEIGHT : payload.viewHeight));
        // The view starts at the first point, since the first animator only animates toward
        // values.
        view.setX(locations.get(0).x);
        view.setY(locations.get(0).y);

        // Steps alternate between a stay and a move, so n points give 2n-1 animators: for 3
        // points, stay0, move0→1, stay1, move1→2, stay2.
        List<Animator> steps = new ArrayList<>();
        for (int i = 0; i < anim.point.size(); i++) {
            CustomGiftAnim.CustomGiftAnimPoint point = anim.point.get(i);
            // A single-value holder animates from the property's current value, so a stay mostly
            // holds still. Because takeImageView resets the scale to 1, the first stay grows or
            // shrinks from 1 to point.scale.
            ValueAnimator stay = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat(View.X, locations.get(i).x),
                    PropertyValuesHolder.ofFloat(View.Y, locations.get(i).y),
                    PropertyValuesHolder.ofFloat(View.SCALE_X, point.scale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, point.scale));
            // A point with no frames gets duration 0 and passes instantly; otherwise the stay
            // lasts as long as its frames.
            stay.setDuration(playFrames(task, view, point.anim, stay));
            steps.add(stay);
            if (i + 1 < anim.point.size()) {
                // Path i links point i to point i+1; a missing or too-short path list leaves that
                // move unconfigured.
                CustomGiftAnim.CustomGiftAnimPath path = anim.path != null && i < anim.path.size() ? anim.path.get(i) : null;
                // Without a path, the move scales from this point's scale to the next point's
                // scale.
                float fromScale = path == null ? point.scale : path.fromScale;
                float toScale = path == null ? anim.point.get(i + 1).scale : path.toScale;
                ValueAnimator move = ObjectAnimator.ofPropertyValuesHolder(view,
                        PropertyValuesHolder.ofFloat(View.X, locations.get(i).x, locations.get(i + 1).x),
                        PropertyValuesHolder.ofFloat(View.Y, locations.get(i).y, locations.get(i + 1).y),
                        PropertyValuesHolder.ofFloat(View.SCALE_X, fromScale, toScale),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, fromScale, toScale));
                move.setInterpolator(EffectsFactory.CreateInterpolator(path == null ? null : path.interpolator));
                long duration = playFrames(task, view, path == null ? null : path.anim, move);
                // A positive path duration wins. Otherwise the move lasts as long as its frames
                // but at least DEFAULT_PATH_DURATION. For example, 10 frames at 50 ms give 1000
                // ms, 30 frames at 50 ms give 1500 ms, and no path gives 1000 ms.
                move.setDuration(path != null && path.duration > 0 ? path.duration : Math.max(duration, DEFAULT_PATH_DURATION));
                steps.add(move);
            }
        }
        AnimatorSet set = new AnimatorSet();
        // The steps run one after another in list order; the task manager decides when the set
        // starts.
        set.playSequentially(steps);
        task.mView = view;
        task.mAnimator = set;
        return new AnimationEvent.AnimationTaskEvent(task);
    }

    /**
     * The rebate's image where the receiver is, shrinking from GIFT_REBATE_SCALE and fading out.
     */
    public AnimationEvent.AnimationTaskEvent createRebateAnim(Context context, String rebate, String rebateImg,
                                                             CustomGiftAnimPayload payload, GiftManifestItem.GiftItemRating rating) {
        // No image, payload or end point means no rebate task.
        if (TextUtils.isEmpty(rebateImg) || payload == null || payload.end == null) {
            return null;
        }
        ImageView view = takeImageView(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(CustomGiftAnim.DEFAULT_WIDTH, CustomGiftAnim.DEFAULT_HEIGHT));
        // The view is placed at the payload's end point, not at a computed point.
        view.setX(payload.end.x);
        view.setY(payload.end.y);
        PicassoUtils.loadImage(rebateImg, view);
        EffectsTaskManager.Task task = new EffectsTaskManager.Task();
        task.setType(EffectsTaskManager.TASK_REBATE);
        // The priority is the caller's rating rather than one looked up from the gift type.
        task.mPriority = rating;
        task.mGiftType = payload.giftType;
        task.mView = view;
        // Scale and alpha share one duration, so the image becomes fully transparent just as it
        // reaches scale 1.
        task.mAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, GiftAnimConstant.GIFT_REBATE_SCALE, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, GiftAnimConstant.GIFT_REBATE_SCALE, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)).setDuration(GiftAnimConstant.GIFT_REBATE_DURATION);
        return new AnimationEvent.AnimationTaskEvent(task);
    }

    /**
     * Lets the frames of customAnim play on the view while the animator runs, and returns how
     * long they take: the configured duration, else one pass over the frames.
     */
    private long playFrames(EffectsTaskManager.Task task, ImageView view, CustomGiftAnim.CustomAnim customAnim, Animator animator) {
        // With no anim the duration is 0. An anim without Android frames still gives its
        // configured duration, but no frame player is attached.
        if (customAnim == null || ToolKit.isEmpty(customAnim.imageAndroid)) {
            return customAnim == null ? 0 : customAnim.duration;
        }
        // The frame player is registered on the task and tied to this step's animator through the
        // listener, not to the whole set.
        FasterAnimByCustomAnimFrame frames = FasterAnimByCustomAnimFrame.create(view, customAnim.needRepeat);
        frames.addAllFrames(customAnim.imageAndroid, customAnim.frameTime);
        task.addIFasterAnim(frames);
        animator.addListener(new EffectsFactory.AnimatorAdapterWithFasterAnim(frames));
        // The long cast makes the product a long multiplication; for example, 12 frames at 80 ms
        // give 960 ms.
        return customAnim.duration > 0 ? customAnim.duration : (long) customAnim.frameTime * customAnim.imageAndroid.size();
    }

    /**
     * VAP tags name what fills each slot of the video: the sender's or receiver's image or name
     * (CustomGiftAnim.VAP_TAG_*), or a fixed value.
     */
    private Map<String, String> createVapTags(Map<String, String> vapTags, CustomGiftAnimPayload payload) {
        // A new map is always returned, empty when vapTags is null, so the caller never gets null.
        Map<String, String> tags = new HashMap<>();
        if (vapTags == null) {
            return tags;
        }
        for (Map.Entry<String, String> entry : vapTags.entrySet()) {
            String value = entry.getValue();
            // Placeholder values are swapped for payload fields, and any other value is kept as
            // given. For example, {"name1": VAP_TAG_FROM_TEXT} becomes {"name1":
            // payload.fromName}, which is null if fromName is null.
            if (CustomGiftAnim.VAP_TAG_FROM_IMAGE.equals(value)) {
                value = payload.fromImage;
            } else if (CustomGiftAnim.VAP_TAG_FROM_TEXT.equals(value)) {
                value = payload.fromName;
            } else if (CustomGiftAnim.VAP_TAG_TO_IMAGE.equals(value)) {
                value = payload.toImage;
            } else if (CustomGiftAnim.VAP_TAG_TO_TEXT.equals(value)) {
                value = payload.toName;
            }
            tags.put(entry.getKey(), value);
        }
        return tags;
    }

    /**
     * A pooled view of kind 0 that is not an ImageView is dropped and a new one is made. The
     * reused view is reset because a finished task may have left it faded (rebate alpha 0), scaled
     * or showing an old image.
     */
    private ImageView takeImageView(Context context) {
        View view = takeFromPool(POOL_FRAMES);
        ImageView imageView = view instanceof ImageView ? (ImageView) view : new ImageView(context);
        imageView.setImageDrawable(null);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAlpha(1f);
        imageView.setScaleX(1f);
        imageView.setScaleY(1f);
        return imageView;
    }

    /**
     * Takes the oldest pooled view, or null when the kind has no list or an empty one.
     */
    private synchronized View takeFromPool(int kind) {
        LinkedList<View> views = mPool.get(kind);
        return views == null || views.isEmpty() ? null : views.removeFirst();
    }

    /**
     * A view of the wrong type taken out here is discarded, not put back.
     */
    public AnimView getAnimViewFromPool(int kind) {
        View view = takeFromPool(kind);
        return view instanceof AnimView ? (AnimView) view : null;
    }

    /**
     * Views still attached to a parent are refused, and a view already in the list is not added
     * twice (checked by a linear scan).
     */
    public synchronized void addIntoPool(int kind, View view) {
        if (view == null || view.getParent() != null) {
            return;
        }
        LinkedList<View> views = mPool.get(kind);
        if (views == null) {
            views = new LinkedList<>();
            mPool.put(kind, views);
        }
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    /**
     * Drops every pooled view of every kind; later takes create new views.
     */
    public synchronized void clearPool() {
        mPool.clear();
    }
}
