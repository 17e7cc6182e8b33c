/*
 * Queues and plays gift and rebate effect animations inside one shared container view, capping how
 * many run on screen at once. EffectsTaskManager routes each CreateAnimationEvent by its type to a
 * handler (0 for gifts, 1 for rebates), and that handler either starts the animation now or caches
 * it. Every finished animation frees its slot and pulls the next cached event, so the queue drains
 * itself without outside calls. Gift events first pass a resource check, then become a Task that
 * plays either as an Animator on a plain view or as a VAP animation in an AnimView, and finished
 * views go back to EffectsTaskFactory's pools. Handlers share the container view and the static
 * unDerTheSeat flag, and destroy() must run before a handler is dropped so its callbacks stop
 * re-queuing work.
 */
package com.example.lib_bridging_gift.utils.effects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.EffectsTaskFactory;
import com.example.lib_bridging_gift.R;
import com.example.lib_bridging_gift.gifts.GiftsManifestHolder;
import com.example.lib_bridging_gift.gifts.model.GiftManifestItem;
import com.example.lib_bridging_gift.utils.ExhibitionsUtils;
import com.example.lib_bridging_gift.utils.PicassoUtils;
import com.example.lib_bridging_gift.utils.RxToolKit;
import com.example.lib_bridging_gift.utils.ScreenUtils;
import com.example.lib_bridging_gift.utils.effects.fasteranim.IFasterAnim;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.thread.ThreadToolKit;
import com.example.lib_bridging_gift.utils.thread.UIActuator;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;
import com.example.lib_bridging_gift.utils.toolkit.action.Cancelable;
import com.example.lib_bridging_gift.utils.toolkit.action.Destroyable;
import com.example.lib_bridging_gift.view.event.AnimationEvent;
import com.example.lib_bridging_gift.view.event.GiftAnimConstant;
import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.AnimView;
import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.mix.Resource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 礼物管理类
 */
public class EffectsTaskManager {

    /**
     * Type tags passed to Task.setType; only TASK_GIFT is checked in this code, through
     * Task.isGift.
     */
    public static final String TASK_GIFT = "task_gift";
    public static final String TASK_PRAISE = "task_praise";
    public static final String TASK_REBATE = "task_rebate";
    private static final String TAG = "EffectsTaskManager";
    /**
     * Handlers keyed by CreateAnimationEvent.type: the constructor puts the gift handler under key
     * 0 and the rebate handler under key 1, and events with any other type find no handler and are
     * dropped.
     */
    private Map<Integer, BaseAnimationEventHandler> mHandlerMap = new HashMap<>();

    /**
     * Reaches only the gift handler under key 0. While the flag is false, gift events that pass
     * the resource check are dropped instead of played, and nothing already running is stopped.
     */
    public void setIsCanPlay( boolean isCanPlay) {
        GiftAnimationEventHandler giftAnimationEventHandler = (GiftAnimationEventHandler)
                this.mHandlerMap.get(AnimationEvent.CreateAnimationEvent.GIFT);
        if (giftAnimationEventHandler != null) {
            giftAnimationEventHandler.mIsCanPlay = isCanPlay;
        }
    }

    /**
     * Static, so one value is shared by every EffectsTaskManager in the process; while it is true
     * the rebate handler drops new events.
     */
    private static boolean unDerTheSeat;

    public static boolean getUnDerTheSeat() {
        return unDerTheSeat;
    }

    /**
     * Although this is an instance method it writes the static field, so setting it on one manager
     * changes the rebate behaviour of all managers.
     */
    public void setUnDerTheSeat(boolean unDerTheSeat) {
        EffectsTaskManager.unDerTheSeat = unDerTheSeat;
    }

    /**
     * animMax becomes the gift handler's on-screen cap, while the rebate handler keeps its own
     * fixed cap of 3; both handlers add and remove views in the same containerView.
     */
    public EffectsTaskManager(Context context, ViewGroup containerView, int animMax) {
        mHandlerMap.put(AnimationEvent.CreateAnimationEvent.GIFT, new GiftAnimationEventHandler(containerView, animMax));
        mHandlerMap.put(AnimationEvent.CreateAnimationEvent.REBATE, new RebateAnimationEventHandler(containerView));
    }

    /**
     * 添加礼物动画
     *
     * @param event
     */
    public void addAnimation(AnimationEvent.CreateAnimationEvent event) {
        if (event == null) {
            return;
        }
        // A null event or an unmapped type is ignored; otherwise the handler decides between
        // playing now and caching.
        BaseAnimationEventHandler baseAnimationEventHandler = mHandlerMap.get(event.type);
        if (baseAnimationEventHandler != null) baseAnimationEventHandler.handleCreateAnimationEvent(event);
    }
    /**
     * 处理礼物重复动画任务
     *
     * @param event
     */
    public void addAnimationRepeat(AnimationEvent.CreateAnimationEvent event) {
        if (event == null) {
            return;
        }
        // Same routing as addAnimation, but a gift played this way resubmits itself each time it
        // finishes; the rebate handler does nothing for this call.
        BaseAnimationEventHandler baseAnimationEventHandler = mHandlerMap.get(event.type);
        if (baseAnimationEventHandler != null) baseAnimationEventHandler.handleCreateAnimationEventRepeat(event);
    }

    /**
     * 整理缓存
     */
    public void clearCache() {
        // Stops running work and empties every handler's queues, but leaves their views in the
        // container and the handlers still usable.
        ToolKit.travelMap(mHandlerMap, (Integer integer, BaseAnimationEventHandler baseAnimationEventHandler) -> {
            baseAnimationEventHandler.clearCache();
        });
    }

    public void onDestroy() {
        // Marks each handler destroyed, so its pending callbacks and later events are ignored,
        // then empties the shared view pool; the manager is not meant to be reused afterwards.
        ToolKit.travelMap(mHandlerMap, (Integer integer, BaseAnimationEventHandler baseAnimationEventHandler) -> {
            baseAnimationEventHandler.destroy();
        });

        //清空动画视图池
        EffectsTaskFactory.INSTANCE.clearPool();
    }

    /**
     * 清除所有
     */
    public void clearView() {
        // Clears each handler's queues first and then removes every child of the container,
        // including views that these handlers did not add.
        ToolKit.travelMap(mHandlerMap, (Integer integer, BaseAnimationEventHandler baseAnimationEventHandler) -> {
            baseAnimationEventHandler.removeAll();
        });
    }

    private static void printLog(String s) {
        PLog.debug(TAG, s);
    }

    /**
     * Gift handler: enforces the on-screen cap, keeps a priority-ordered cache of waiting events,
     * places higher-valued gifts above lower ones, and also shows position-keyed remain animations
     * received over the event bus.
     */
    public static class GiftAnimationEventHandler extends BaseAnimationEventHandler {

        /**
         * Per-instance key under which the RxToolKit subscriptions are registered, so destroyInner
         * can unregister exactly this handler's subscriptions.
         */
        private String mKey = "" + hashCode();
        /**
         * Holds both view-based and AnimView tasks; its size is the count compared against the
         * cap, so every path that ends a task must remove it from here.
         */
        private List<Task> mRunningTask = new LinkedList<>();//正在运行的礼物动画
        private int mRunningMax;  //同屏最大礼物动画数量
        /**
         * clearCache releases and empties this list, and isCoupleAnimRunningMax compares its size
         * to mRunningCoupleAnimMax.
         */
        private List<CoupleAnimTask> mRunningCoupleAnimTask = new LinkedList<>();//正在运行的双人动画任务
        private int mRunningCoupleAnimMax = 1;//最大双人动画容量
        /**
         * Pending events grouped by priority. The reversed comparator orders keys from high to
         * low, so postFromCache drains the highest priority first and keeps arrival order within
         * one priority; with keys 1 and 5 cached, an event from 5 leaves before any from 1.
         */
        private Map<Integer, List<AnimationEvent.CreateAnimationEvent>> mCacheEvent = new TreeMap<>((o1, o2) -> o2.compareTo(o1));//缓存的礼物动画任务
        private List<AnimationEvent.CreateAnimationEvent> mCoupleAnimCacheEvent = new ArrayList<>();//缓存的双人动画任务
        /**
         * Remain tasks keyed by position; there is at most one per position, because adding at a
         * taken position first removes the old task.
         */
        private Map<Integer, RemainTask> mRemainTaskMap = new HashMap<>(0);
        /**
         * Checked only after a successful resource check, in verifySuccess.
         */
        private boolean mIsCanPlay = true;

        /**
         * Subscriptions are registered during construction, so bus events can reach the handler as
         * soon as it exists.
         */
        public GiftAnimationEventHandler(ViewGroup containerView, int max) {
            super(containerView);
            mRunningMax = max;
            initListener();
        }

        /**
         * Subscribes to three bus event types under mKey. Each action first checks isDestroy and
         * catches every exception, so a malformed event is logged instead of reaching the
         * subscription.
         */
        private void initListener() {
            RxToolKit.Build(mKey, AnimationEvent.RemainAnimationTaskAddEvent.class)
                    .action(remainAnimationTaskAddEvent -> {
                        try {
                            if (isDestroy) {
                                return;
                            }
                            addRemainAnimation(remainAnimationTaskAddEvent.getRemainTask());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).register();
            RxToolKit.Build(mKey, AnimationEvent.RemainAnimationTaskRemoveEvent.class)
                    .action(remainAnimationTaskRemoveEvent -> {
                        try {
                            if (isDestroy) {
                                return;
                            }
                            removeRemainAnimation(remainAnimationTaskRemoveEvent.getPosition());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).register();

            RxToolKit.Build(mKey, AnimationEvent.RemoveAllAnimationEvent.class)
                    .action(removeAllAnimationEvent -> {
                        try {
                            if (isDestroy) {
                                return;
                            }
                            // Only the pending events are dropped; animations already on screen
                            // keep running and still free their slots when they end.
                            mCacheEvent.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).register();
        }

        /**
         * Removes the view, then the map entry, then destroys the task. destroy sets isCancel
         * before cancelling the animator, so the end listener added in addRemainTask returns early
         * instead of running this removal a second time.
         */
        private void removeRemainTask(RemainTask task) {
            try {
                mRootView.removeView(task.getView());
                mRemainTaskMap.remove(task.getPosition());
                task.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Registers the task under its position, adds its view on top of the container and starts
         * its animator. When the animator ends naturally the task removes itself, unless the
         * handler is destroyed or the task was already cancelled.
         */
        private void addRemainTask(RemainTask finalRemainTask) {
            mRemainTaskMap.put(finalRemainTask.getPosition(), finalRemainTask);
            finalRemainTask.getAnimator().addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (isDestroy) {
                        return;
                    }
                    // The cancel inside RemainTask.destroy also fires this end callback; returning
                    // here keeps that callback from running removeRemainTask again and deleting
                    // the map entry at this position a second time.
                    if (finalRemainTask.isCancel()) {
                        return;
                    }
                    removeRemainTask(finalRemainTask);
                }
            });

            mRootView.addView(finalRemainTask.getView());
            finalRemainTask.getAnimator().start();
        }

        private void removeRemainAnimation(int position) {
            RemainTask remainTask = mRemainTaskMap.get(position);
            if (remainTask != null) {
                removeRemainTask(remainTask);
            }
        }

        /**
         * Ignores a task missing a view or an animator. If a task already occupies the same
         * position it is removed and destroyed first, so a new task at position 2 replaces the old
         * one instead of stacking on top of it.
         */
        private void addRemainAnimation(RemainTask task) {
            try {
                if (task != null && task.getView() != null && task.getAnimator() != null) {
                    RemainTask remainTask = mRemainTaskMap.get(task.getPosition());
                    if (remainTask == null) {
                        addRemainTask(task);
                    } else {
                        removeRemainTask(remainTask);
                        addRemainTask(task);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * At the cap the event is cached unchanged and no resource check runs; below it the event
         * goes through the resource check before any Task is built.
         */
        @Override
        public void handleCreateAnimationEvent(AnimationEvent.CreateAnimationEvent event) {
            if (isDestroy) {
                return;
            }
            if (isRunningMax(event.performance)) {
                addIntoCache(event);
            } else {
                // 是否通过了资源校验
                createAndRun(event);
            }
        }
        @Override
        public void handleCreateAnimationEventRepeat(AnimationEvent.CreateAnimationEvent event) {
            if (isDestroy) {
                return;
            }
            if (isRunningMax(event.performance)) {
                addIntoCache(event);
            } else {
                createAndRunRepeat(event);
            }
        }

        /**
         * Looks up the manifest item for the gift type and asks the manifest manager to verify its
         * resources against the current manifest version; all playback happens inside the
         * callbacks below.
         */
        private void createAndRun(AnimationEvent.CreateAnimationEvent event) {
            // 校验资源正确后执行
            int version = EffectsMainFestManager.aManager.getGiftManifestVersion();
            GiftManifestItem animationListItem = EffectsManager.getGiftManifestItem(event.payload.giftType);
            EffectsMainFestManager.aManager.verifyGiftDecorManifestItemData(version, animationListItem, new GiftsManifestHolder.GiftVerifyItemResult() {
                @Override
                public void verifySuccess() {
                    PLog.debug(TAG, "createAndRun verifySuccess: " + event.payload.giftType);
                    if (!mIsCanPlay) {
                        return;
                    }
                    AnimationEvent.AnimationTaskEvent taskEvent =
                            EffectsTaskFactory.INSTANCE.createAnimByGiftAnim(event.fromType, event.context, event.anim,
                                    event.payload, event.isLocus);
                    // The factory may return null or an event without a task, and then nothing is
                    // added to mRunningTask, so no slot is used.
                    if (taskEvent != null && taskEvent.getTask() != null) {
                        final Task task = taskEvent.getTask();
                        // Decided before the task joins mRunningTask, so it compares only against
                        // animations already running; true places the view above existing
                        // children, false puts it at index 0 behind them.
                        task.isLocation = isRunningMaxDiamond(task);
                        if (task.isVAP) {
                            runVAPAnimTask(task,event);
                        } else {
                            runAnimTask(task, event);
                        }
                    }
                }

                @Override
                public void verifyFailed() {
                    PLog.debug(TAG, "createAndRun verifyFailed: " + event.payload.giftType);
                    // Retries the same event after 2000 ms through the normal cap check, and
                    // meanwhile starts the next cached event so one unverified gift does not stall
                    // the queue.
                    UIActuator.postDelay(() -> handleCreateAnimationEvent(event), 2000);
                    AnimationEvent.CreateAnimationEvent postFromCache = postFromCache();
                    if (postFromCache != null) handleCreateAnimationEvent(postFromCache);
                }

                @Override
                public void verifyResFailed(String url) {
                    PLog.debug(TAG, "createAndRun verifyResFailed: " + url);
                    // Requests a high-priority download of the failing resource; this branch
                    // itself neither plays nor caches the event.
                    EffectsMainFestManager.aManager.downloadAndSaveGiftsManifestResourceHigh(url);

                }
            });
        }

        /**
         * Same as createAndRun except that a verified task runs through the repeat variants, which
         * resubmit the event when it finishes; a failed check retries through the non-repeating
         * handleCreateAnimationEvent.
         */
        private void createAndRunRepeat(AnimationEvent.CreateAnimationEvent event) {
            int version = EffectsMainFestManager.aManager.getGiftManifestVersion();
            GiftManifestItem animationListItem = EffectsManager.getGiftManifestItem(event.payload.giftType);
            EffectsMainFestManager.aManager.verifyGiftDecorManifestItemData(version, animationListItem, new GiftsManifestHolder.GiftVerifyItemResult() {
                @Override
                public void verifySuccess() {
                    PLog.debug(TAG, "createAndRun verifySuccess: " + event.payload.giftType);
                    if (!mIsCanPlay) {
                        return;
                    }
                    AnimationEvent.AnimationTaskEvent taskEvent =
                            EffectsTaskFactory.INSTANCE.createAnimByGiftAnim(event.fromType, event.context, event.anim,
                                    event.payload, event.isLocus);
                    if (taskEvent != null && taskEvent.getTask() != null) {
                        final Task task = taskEvent.getTask();
                        task.isLocation = isRunningMaxDiamond(task);
                        if (task.isVAP) {
                            runVAPAnimTaskRepeat(task,event);
                        } else {
                            runAnimTaskRepeat(task, event);
                        }
                    }
                }

                @Override
                public void verifyFailed() {
                    PLog.debug(TAG, "createAndRun verifyFailed: " + event.payload.giftType);
                    UIActuator.postDelay(() -> handleCreateAnimationEvent(event), 2000);
                    AnimationEvent.CreateAnimationEvent postFromCache = postFromCache();
                    if (postFromCache != null) handleCreateAnimationEvent(postFromCache);
                }

                @Override
                public void verifyResFailed(String url) {
                    PLog.debug(TAG, "createAndRun verifyResFailed: " + url);
                    EffectsMainFestManager.aManager.downloadAndSaveGiftsManifestResourceHigh(url);

                }
            });
        }

        /**
         * Counts the task as running first, then plays it in an AnimView. A pooled view of kind 3
         * is reused only when the event allows view caching; otherwise a new AnimView is created
         * for the container's context.
         */
        private void runVAPAnimTask(Task task, AnimationEvent.CreateAnimationEvent event) {
            mRunningTask.add(task);
            AnimView animViewFromPool = EffectsTaskFactory.INSTANCE.getAnimViewFromPool(3);
            if (animViewFromPool == null || !event.cacheView) {
                animViewFromPool = new AnimView(mRootView.getContext());
            }
            task.animView = animViewFromPool;
            task.animView.setAnimListener(new IAnimListener() {
                @Override
                public boolean onVideoConfigReady(AnimConfig config) {
                    // The layout change is handed to UIActuator.post rather than applied directly
                    // inside the player callback.
                    UIActuator.post(() -> {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.gravity = Gravity.CENTER;
                        // The centre gravity and the 60 dp bottom margin apply in every case; only
                        // width and height depend on the aspect comparison below.
                        layoutParams.bottomMargin = ScreenUtils.dpToPx(60f);
                        int width = ScreenUtils.getRealScreenWidth();
                        int height = ScreenUtils.getRealScreenHeight();
                        if (config.getWidth() * height > config.getHeight() * width) {
                            if (task.isCenterCrop()) {
                                layoutParams.height = height;
                                layoutParams.width =
                                        (int) (height * config.getWidth() * 1.0f / config.getHeight());
                            } else {
                                layoutParams.width = width;
                                layoutParams.height =
                                        (int) (width * config.getHeight() * 1.0f / config.getWidth());
                            }
                        } else {
                            if (task.isCenterCrop()) {
                                layoutParams.width = width;
                                layoutParams.height =
                                        (int) (width * config.getHeight() * 1.0f / config.getWidth());
                            } else {
                                layoutParams.height = height;
                                layoutParams.width =
                                        (int) (height * config.getWidth() * 1.0f / config.getHeight());
                            }
                        }
                        task.animView.setLayoutParams(layoutParams);
                    });
                    return true;
                }

                @Override
                public void onVideoStart() {

                }

                @Override
                public void onVideoRender(int frameIndex, AnimConfig config) {

                }

                @Override
                public void onVideoComplete() {
                    // Frees the slot and the view, then starts the next cached event; all of it is
                    // skipped once the handler is destroyed.
                    UIActuator.post(() -> {
                        if (isDestroy) {
                            return;
                        }
                        clearVAPAnimTask(task,event);
                        AnimationEvent.CreateAnimationEvent postFromCache = postFromCache();
                        if (postFromCache != null)
                            handleCreateAnimationEvent(postFromCache);//管理缓存队列
                    });

                }

                @Override
                public void onVideoDestroy() {

                }

                @Override
                public void onFailed(int errorType, String errorMsg) {
                    //出错时重新下载该礼物的资源
                    try {
                        // On a player error this asks for the gift image, the first point's VAP
                        // file and any graffiti icon to be downloaded again; any exception, such
                        // as from an empty point list, is caught and logged.
                        GiftManifestItem animationListItem = EffectsManager.getGiftManifestItem(task.mGiftType);
                        if (animationListItem != null) {
                            GiftsManifestHolder giftsManifestHolder = EffectsMainFestManager.aManager.mGiftsManifestHolder;
                            giftsManifestHolder.downloadAndSaveIfNeed(animationListItem.localImage, animationListItem.image, true);
                            giftsManifestHolder.downloadAndSaveIfNeedForVap(animationListItem.animate.point.get(0).anim.vapAnim.local,
                                    animationListItem.animate.point.get(0).anim.vapAnim.remote, true);
                            if (animationListItem.option != null && animationListItem.option.graffiti != null) {
                                giftsManifestHolder.downloadAndSaveIfNeed(animationListItem.option.graffiti.localIcon,
                                        animationListItem.option.graffiti.icon, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed play frees its slot and starts the next cached event as a finished
                    // one does.
                    onVideoComplete();
                }
            });
            // Only tasks with tag entries get a resource fetcher; the player calls it for each
            // tagged image or text slot in the animation.
            if (!ToolKit.isEmpty(task.tagMaps)) {
                task.animView.setFetchResource(new IFetchResource() {
                    @Override
                    public void fetchImage(Resource resource, Function1<? super Bitmap, Unit> result) {
                        // Linear search of tagMaps for the resource's tag. The callback is invoked
                        // exactly once per request: with the loaded bitmap, with the placeholder
                        // when loading yields null, or with null when loading throws or no tag
                        // matches.
                        for (Map.Entry<String, String> stringEntry : task.tagMaps.entrySet()) {
                            String tag = stringEntry.getKey();
                            String imgUrl = stringEntry.getValue();
                            if (TextUtils.equals(resource.getTag(), tag)) {
                                try {
                                    Bitmap bitmap = PicassoUtils.getImageBitmap(task.animView.getContext(), imgUrl);
                                    if (bitmap == null) {
                                        BitmapFactory.Options op = new BitmapFactory.Options();
                                        // inScaled false decodes the placeholder at its stored
                                        // pixel size instead of scaling it for screen density.
                                        op.inScaled = false;
                                        bitmap = BitmapFactory.decodeResource(task.animView.getResources(), R.mipmap.gift_placeholder, op);
                                    }
                                    result.invoke(bitmap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    result.invoke(null);
                                }
                                return;
                            }
                        }
                        result.invoke(null);
                    }

                    @Override
                    public void fetchText(Resource resource, Function1<? super String, Unit> result) {
                        // Passes the mapped value itself as the text, or null when no tag matches.
                        for (Map.Entry<String, String> stringEntry : task.tagMaps.entrySet()) {
                            String tag = stringEntry.getKey();
                            String text = stringEntry.getValue();
                            if (TextUtils.equals(resource.getTag(), tag)) {
                                result.invoke(text);
                                return;
                            }
                        }
                        result.invoke(null);
                    }

                    @Override
                    public void releaseResource(List<Resource> list) {

                    }
                });
            }
            // isLocation true adds the view above all existing children; false inserts it at index
            // 0, under animations already shown.
            if (!task.isLocation) mRootView.addView(task.animView, 0); else mRootView.addView(task.animView);
            // Playback start is posted to the worker pool; isAssets selects between assetsPath and
            // vapFile, so the factory must have set the matching field.
            ThreadToolKit.postIntoWorkerPool(() -> {
                task.animView.setFps(0);
                if (task.isAssets) {
                    task.animView.startPlay(mRootView.getContext().getAssets(), task.assetsPath);
                } else {
                    task.animView.startPlay(task.vapFile);
                }
            });
        }

        /**
         * Adds the task before attaching the listener and starting, so the cap sees it at once;
         * the end listener frees the slot and pulls the next cached event.
         */
        private void runAnimTask(final Task task, AnimationEvent.CreateAnimationEvent event) {
            mRunningTask.add(task);
            task.mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    printLog("Gift animationStart " + task.mGiftType);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    printLog("Gift animationCancel " + task.mGiftType);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    printLog("Gift animationEnd " + task.mGiftType);
                    //终结happen时不再管理缓存队列
                    if (isDestroy) {
                        return;
                    }
                    // clearAnimTask must run before postFromCache so the freed slot is already
                    // counted when the next event goes through the cap check in
                    // handleCreateAnimationEvent.
                    clearAnimTask(task);
                    AnimationEvent.CreateAnimationEvent postFromCache = postFromCache();
                    if (postFromCache != null)
                        handleCreateAnimationEvent(postFromCache);//管理缓存队列
                }
            });
            if (!task.isLocation) mRootView.addView(task.mView, 0); else mRootView.addView(task.mView);
            task.mAnimator.start();
        }

        /**
         * Same as runVAPAnimTask, except completion resubmits the original event instead of taking
         * one from the cache, so the same gift loops until the cap is reached, play is disabled or
         * the handler is destroyed.
         */
        private void runVAPAnimTaskRepeat(Task task, AnimationEvent.CreateAnimationEvent event) {
            mRunningTask.add(task);
            AnimView animViewFromPool = EffectsTaskFactory.INSTANCE.getAnimViewFromPool(3);
            if (animViewFromPool == null || !event.cacheView) {
                animViewFromPool = new AnimView(mRootView.getContext());
            }
            task.animView = animViewFromPool;
            task.animView.setAnimListener(new IAnimListener() {
                @Override
                public boolean onVideoConfigReady(AnimConfig config) {
                    UIActuator.post(() -> {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.gravity = Gravity.CENTER;
                        layoutParams.bottomMargin = ScreenUtils.dpToPx(60f);
                        int width = ScreenUtils.getRealScreenWidth();
                        int height = ScreenUtils.getRealScreenHeight();
                        if (config.getWidth() * height > config.getHeight() * width) {
                            if (task.isCenterCrop()) {
                                layoutParams.height = height;
                                layoutParams.width =
                                        (int) (height * config.getWidth() * 1.0f / config.getHeight());
                            } else {
                                layoutParams.width = width;
                                layoutParams.height =
                                        (int) (width * config.getHeight() * 1.0f / config.getWidth());
                            }
                        } else {
                            if (task.isCenterCrop()) {
                                layoutParams.width = width;
                                layoutParams.height =
                                        (int) (width * config.getHeight() * 1.0f / config.getWidth());
                            } else {
                                layoutParams.height = height;
                                layoutParams.width =
                                        (int) (height * config.getWidth() * 1.0f / config.getHeight());
                            }
                        }
                        task.animView.setLayoutParams(layoutParams);
                    });
                    return true;
                }

                @Override
                public void onVideoStart() {

                }

                @Override
                public void onVideoRender(int frameIndex, AnimConfig config) {

                }

                @Override
                public void onVideoComplete() {
                    UIActuator.post(() -> {
                        if (isDestroy) {
                            return;
                        }
                        // The slot is released before resubmitting; otherwise, with a cap of 1,
                        // the resubmitted event would hit the cap check and go to the cache
                        // instead of replaying.
                        clearVAPAnimTask(task,event);
                        if (event != null) handleCreateAnimationEventRepeat(event);//重复播放
                    });

                }

                @Override
                public void onVideoDestroy() {

                }

                @Override
                public void onFailed(int errorType, String errorMsg) {
                    //出错时重新下载该礼物的资源
                    try {
                        GiftManifestItem animationListItem = EffectsManager.getGiftManifestItem(task.mGiftType);
                        if (animationListItem != null) {
                            GiftsManifestHolder giftsManifestHolder = EffectsMainFestManager.aManager.mGiftsManifestHolder;
                            giftsManifestHolder.downloadAndSaveIfNeed(animationListItem.localImage, animationListItem.image, true);
                            giftsManifestHolder.downloadAndSaveIfNeedForVap(animationListItem.animate.point.get(0).anim.vapAnim.local,
                                    animationListItem.animate.point.get(0).anim.vapAnim.remote, true);
                            if (animationListItem.option != null && animationListItem.option.graffiti != null) {
                                giftsManifestHolder.downloadAndSaveIfNeed(animationListItem.option.graffiti.localIcon,
                                        animationListItem.option.graffiti.icon, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failed repeat frees its slot without replaying.
                    UIActuator.post(() -> {
                        if (!isDestroy) {
                            clearVAPAnimTask(task, event);
                        }
                    });
                }
            });
            if (!ToolKit.isEmpty(task.tagMaps)) {
                task.animView.setFetchResource(new IFetchResource() {
                    @Override
                    public void fetchImage(Resource resource, Function1<? super Bitmap, Unit> result) {
                        for (Map.Entry<String, String> stringEntry : task.tagMaps.entrySet()) {
                            String tag = stringEntry.getKey();
                            String imgUrl = stringEntry.getValue();
                            if (TextUtils.equals(resource.getTag(), tag)) {
                                try {
                                    Bitmap bitmap = PicassoUtils.getImageBitmap(task.animView.getContext(), imgUrl);
                                    if (bitmap == null) {
                                        BitmapFactory.Options op = new BitmapFactory.Options();
                                        op.inScaled = false;
                                        bitmap = BitmapFactory.decodeResource(task.animView.getResources(), R.mipmap.gift_placeholder, op);
                                    }
                                    result.invoke(bitmap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    result.invoke(null);
                                }
                                return;
                            }
                        }
                        result.invoke(null);
                    }

                    @Override
                    public void fetchText(Resource resource, Function1<? super String, Unit> result) {
                        for (Map.Entry<String, String> stringEntry : task.tagMaps.entrySet()) {
                            String tag = stringEntry.getKey();
                            String text = stringEntry.getValue();
                            if (TextUtils.equals(resource.getTag(), tag)) {
                                result.invoke(text);
                                return;
                            }
                        }
                        result.invoke(null);
                    }

                    @Override
                    public void releaseResource(List<Resource> list) {

                    }
                });
            }
            if (!task.isLocation) mRootView.addView(task.animView, 0); else mRootView.addView(task.animView);
            ThreadToolKit.postIntoWorkerPool(() -> {
                task.animView.setFps(0);
                if (task.isAssets) {
                    task.animView.startPlay(mRootView.getContext().getAssets(), task.assetsPath);
                } else {
                    task.animView.startPlay(task.vapFile);
                }
            });
        }

        /**
         * Animator counterpart of runVAPAnimTaskRepeat: on end it clears the task and resubmits
         * the same event rather than draining the cache.
         */
        private void runAnimTaskRepeat(final Task task, AnimationEvent.CreateAnimationEvent event) {
            mRunningTask.add(task);
            task.mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    printLog("Gift animationStart " + task.mGiftType);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    printLog("Gift animationCancel " + task.mGiftType);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    printLog("Gift animationEnd " + task.mGiftType);
                    //终结happen时不再管理缓存队列
                    if (isDestroy) {
                        return;
                    }
                    clearAnimTask(task);
                    if (event != null)
                        handleCreateAnimationEventRepeat(event);//重复播放
                }
            });
            if (!task.isLocation) mRootView.addView(task.mView, 0); else mRootView.addView(task.mView);
            task.mAnimator.start();
        }

        /**
         * Appends to the list for the event's priority, creating that list on first use, so equal
         * priorities keep their arrival order.
         */
        private void addIntoCache(AnimationEvent.CreateAnimationEvent event) {
            List<AnimationEvent.CreateAnimationEvent> createAnimationEvents = mCacheEvent.get(event.priority);
            if (createAnimationEvents == null) {
                createAnimationEvents = new LinkedList<>();
                createAnimationEvents.add(event);
                mCacheEvent.put(event.priority, createAnimationEvents);
            } else {
                createAnimationEvents.add(event);
                mCacheEvent.put(event.priority, createAnimationEvents);
            }
            printLog("addIntoCache");
        }

        /**
         * Returns and removes the oldest event of the highest non-empty priority, or null when
         * every list is empty; emptied lists stay in the map and are simply skipped.
         */
        private AnimationEvent.CreateAnimationEvent postFromCache() {
            printLog("postFromCache");
            for (Map.Entry<Integer, List<AnimationEvent.CreateAnimationEvent>> entry : mCacheEvent.entrySet()) {
                List<AnimationEvent.CreateAnimationEvent> createAnimationEvents = entry.getValue();
                if (createAnimationEvents != null && !createAnimationEvents.isEmpty()) {
                    return createAnimationEvents.remove(0);
                }
            }
            return null;
        }

        /**
         * 礼物动画是否达到同屏最大
         *
         * @param performance :事件限定的同屏数量
         * @return false:没有超过最大动画上限，true：达到最大上限
         */
        private boolean isRunningMax(int performance) {
            //事件限定的数量及同屏最大数的取小
            return mRunningTask.size() >= Math.min(mRunningMax, performance);
        }

        /**
         * 比较超过最大动画数量的新增礼物动画与正在运行的最大分数钻石需求
         *
         * @param task 将要新增的礼物动画
         * @return false:新增礼物动画不如正在运行的礼物动画，true：正在运行的礼物动画不如新增礼物动画价值高
         */
        public boolean isRunningMaxDiamond(Task task) {
            // Decides whether the new task is drawn above the rest by comparing it with the leader
            // picked by getRunningMaxDiamond; with no leader it always wins. A task with
            // show_level beats one without, two with show_level compare levels, and equal levels
            // fall back to price. Example: leader level 2, new level 3 gives true and new level 1
            // gives false.
            Task runningMaxDiamond = getRunningMaxDiamond();
            if (runningMaxDiamond == null) return true;
            // Both tasks need a non-null mPriority with at least one price entry. With equal price
            // types the counts decide and a tie goes to the new task; with different types the new
            // task wins only when its type is "dim".
            if (task.mPriority.show_level == null && runningMaxDiamond.mPriority.show_level == null) {
                //新增的是【分数，价值】运行中的是【分数，价值】
                if (TextUtils.equals(task.mPriority.price.get(0).type, runningMaxDiamond.mPriority.price.get(0).type)) {
                    //新增的是“分数”更高:true 不高: false
                    return task.mPriority.price.get(0).count >= runningMaxDiamond.mPriority.price.get(0).count;
                } else {
                    //新增的是“分数”:true 不是：false
                    return ExhibitionsUtils.priceTypeIsDiamond(task.mPriority.price.get(0).type);
                }
            } else if (task.mPriority.show_level != null && runningMaxDiamond.mPriority.show_level != null) {
                //新增的是【优先级，分数/价值】运行中的是【优先级，分数/价值】
                if (task.mPriority.show_level > runningMaxDiamond.mPriority.show_level) {
                    return true;
                } else if (task.mPriority.show_level.equals(runningMaxDiamond.mPriority.show_level)) {
                    //优先级一样的情况
                    if (TextUtils.equals(task.mPriority.price.get(0).type, runningMaxDiamond.mPriority.price.get(0).type)) {
                        //新增的是“分数”更高:true 不高: false
                        return task.mPriority.price.get(0).count >= runningMaxDiamond.mPriority.price.get(0).count;
                    } else {
                        //新增的是“分数”:true 不是：false
                        return ExhibitionsUtils.priceTypeIsDiamond(task.mPriority.price.get(0).type);
                    }
                }
            } else {
                //新增的是【优先级，分数/价值】 运行中的是【分数，价值】
                if (task.mPriority.show_level == null) {
                    return false;
                } else {
                    return true;
                }
            }
            // Reached only when both tasks have show_level and the new task's level is lower than
            // the leader's.
            return false;
        }

        /**
         * 获取正在执行的礼物动画中分数钻石的需求最大的
         *
         * @return
         */
        private Task getRunningMaxDiamond() {
            // Scans running tasks in list order with two sticky flags. After any task with
            // show_level is seen, only a higher show_level can replace the leader, and a level of
            // 0 or less never becomes leader. Before that, "dim" tasks compete by price count, and
            // other types compete only until the first "dim" task appears.
            int initMax = 0;
            int maxCount = 0;
            Task runningMaxDiamond = null;
            boolean isLevel = false;
            boolean isDiamond = false;
            for (int i = 0; i < mRunningTask.size(); i++) {
                Task runningTask = mRunningTask.get(i);
                // Stops at the first task with a null mPriority and returns the leader found so
                // far, or null if it is the first task.
                if (runningTask.mPriority == null) {
                    return runningMaxDiamond;
                }
                if (runningTask.mPriority.show_level != null) {
                    if (initMax < runningTask.mPriority.show_level) {
                        initMax = runningTask.mPriority.show_level;
                        runningMaxDiamond = runningTask;
                    }
                    isLevel = true;
                }
                if (ExhibitionsUtils.priceTypeIsDiamond(runningTask.mPriority.price.get(0).type)) {
                    if (!isLevel) {
                        // maxCount is shared with the non-"dim" branch, so a "dim" task must beat
                        // any count already recorded. Example: for running tasks [type x count 50,
                        // "dim" count 10] the first task stays the leader.
                        if (maxCount < runningTask.mPriority.price.get(0).count) {
                            maxCount = runningTask.mPriority.price.get(0).count;
                            runningMaxDiamond = runningTask;
                        }
                    }
                    isDiamond = true;
                } else {
                    if (!isLevel && !isDiamond) {
                        if (maxCount < runningTask.mPriority.price.get(0).count) {
                            maxCount = runningTask.mPriority.price.get(0).count;
                            runningMaxDiamond = runningTask;
                        }
                    }
                }
            }
            return runningMaxDiamond;
        }

        /**
         * 双人礼物动画数量是否超过最大值
         *
         * @return
         */
        private boolean isCoupleAnimRunningMax() {
            // With the default mRunningCoupleAnimMax of 1, a single couple task already counts as
            // full.
            return mRunningCoupleAnimTask.size() >= mRunningCoupleAnimMax;
        }

        /**
         * Stops the task's frame animations, detaches its view, frees its slot and returns the
         * view to pool kind 0 for reuse by the factory.
         */
        private void clearAnimTask(Task task) {
            if (task != null) {
                task.clear();
                mRootView.removeView(task.mView);
                mRunningTask.remove(task);
                EffectsTaskFactory.INSTANCE.addIntoPool(0,task.mView);
            }
        }
        /**
         * Returns the AnimView to pool kind 3 only when the event allowed caching, matching the
         * reuse rule in runVAPAnimTask.
         */
        private void clearVAPAnimTask(Task task,AnimationEvent.CreateAnimationEvent event) {
            if (task != null) {
                mRootView.removeView(task.animView);
                mRunningTask.remove(task);
                if (event.cacheView) {
                    EffectsTaskFactory.INSTANCE.addIntoPool(3,task.animView);
                }
            }
        }

        @Override
        protected void clearCache() {

            //停止当前正在运行的动画任务
            for (int i = 0; i < mRunningTask.size(); i++) {
                if (mRunningTask.get(i).mAnimator != null) {
                    mRunningTask.get(i).mAnimator.removeAllListeners();
                }
                if (mRunningTask.get(i).animView != null) {
                    mRunningTask.get(i).animView.setAnimListener(null);
                }
                mRunningTask.get(i).clear();
                mRunningTask.get(i).cancelAllAnim();
            }
            //拿出所有移除的礼物动画任务
            ToolKit.travelMap(mRemainTaskMap, (Integer integer, RemainTask remainTask) -> {
                remainTask.destroy();
            });

            //清空所有正在运行的双人动画任务
            for (int i = 0; i < mRunningCoupleAnimTask.size(); i++) {
                mRunningCoupleAnimTask.get(i).release();
            }
            // The lists are emptied only after the loops above, which index into them.
            mRunningTask.clear();
            mRunningCoupleAnimTask.clear();
            mCoupleAnimCacheEvent.clear();
            mRemainTaskMap.clear();
            mCacheEvent.clear();
        }

        @Override
        protected void destroyInner() {
            // Runs after destroy has set isDestroy; unregistering by mKey stops further bus events
            // from reaching this handler.
            clearCache();
            RxToolKit.UnRegister(mKey);
            printLog("Gift DestroyInner");
        }

        /**
         * Debug helper that logs how many events wait under each priority.
         */
        private void printCache() {
            for (Map.Entry<Integer, List<AnimationEvent.CreateAnimationEvent>> entry : mCacheEvent.entrySet()) {
                printLog("Tree: " + entry.getKey() + " size= " + entry.getValue().size());
            }
        }
    }

    /**
     * Rebate handler: runs up to 3 at once, or fewer when event.performance is lower, and queues
     * extra events first in, first out, with no priority, no resource check and no repeat.
     */
    public static class RebateAnimationEventHandler extends BaseAnimationEventHandler {

        private int mRunningMax = 3;
        private List<Task> mRunningTask = new LinkedList<>();
        private List<AnimationEvent.CreateAnimationEvent> mCacheEvent = new LinkedList<>();

        public RebateAnimationEventHandler(ViewGroup rootView) {
            super(rootView);
        }

        @Override
        public void handleCreateAnimationEvent(AnimationEvent.CreateAnimationEvent event) {
            if (isDestroy) {
                return;
            }
            // The flag is static and shared by all managers; while it is set, rebate events are
            // dropped, not cached.
            if (unDerTheSeat) {
                //表示自己已经下麦
                return;
            }
            // Events flagged isLocus are always dropped by this handler.
            if (event.isLocus) {
                return;
            }
            if (isRunningFull(event.performance)) {
                addIntoCache(event);
            } else {
                createAndRun(event);
            }
            printCache();
        }

        @Override
        public void handleCreateAnimationEventRepeat(AnimationEvent.CreateAnimationEvent event) {

        }

        /**
         * Same teardown as the gift handler's clearAnimTask: frame animations stopped, slot freed,
         * view detached and returned to pool kind 0.
         */
        private void removeTask(Task task) {
            if (task != null) {
                task.clear();
                mRunningTask.remove(task);
                mRootView.removeView(task.mView);
                EffectsTaskFactory.INSTANCE.addIntoPool(0,task.mView);
            }
        }

        private boolean isRunningFull(int performance) {
            // Example: with performance 2 and two rebates running, the cap is min(3, 2) = 2, so a
            // third rebate is queued; a performance of 0 or less queues every event.
            return mRunningTask.size() >= Math.min(mRunningMax, performance);
        }

        private AnimationEvent.CreateAnimationEvent postFromCache() {
            printCache();
            if (!mCacheEvent.isEmpty()) {
                return mCacheEvent.remove(0);
            }
            return null;
        }

        private void addIntoCache(AnimationEvent.CreateAnimationEvent event) {
            mCacheEvent.add(event);
        }

        private void createAndRun(AnimationEvent.CreateAnimationEvent event) {
            // Builds the task from the event's rebate fields; a null result uses no slot and
            // nothing is added to the container.
            AnimationEvent.AnimationTaskEvent taskEvent = EffectsTaskFactory.INSTANCE.createRebateAnim(event.context, event.rebate, event.rebateImg, event.payload, event.giftItemRating);
            if (taskEvent != null && taskEvent.getTask() != null) {
                final Task task = taskEvent.getTask();
                mRunningTask.add(task);
                task.mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        printLog("rebate animation start");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        printLog("rebate animation cancel");
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        printLog("rebate animation end");
                        if (isDestroy) {
                            return;
                        }
                        // removeTask runs before the queue is drained so the freed slot counts
                        // when the next event is checked against the cap.
                        removeTask(task);
                        AnimationEvent.CreateAnimationEvent postFromCache = postFromCache();
                        if (postFromCache != null) {
                            handleCreateAnimationEvent(postFromCache);
                        }
                    }
                });
                if (!task.isLocation) mRootView.addView(task.mView, 0); else mRootView.addView(task.mView);
                task.mAnimator.start();
            }
        }

        /**
         * Nothing is cleared here, so removeAll on this handler only detaches views and leaves
         * running tasks and the queue in place.
         */
        @Override
        protected void clearCache() {
        }

        @Override
        protected void destroyInner() {
            // Listeners stay attached, so cancelAllAnim fires onAnimationEnd; that callback
            // returns at once because destroy set isDestroy before calling this method.
            printLog("Rebate destroyInner");
            for (Task task : mRunningTask) {
                task.clear();
                task.cancelAllAnim();
            }
            mCacheEvent.clear();
        }

        private void printCache() {
            printLog("Rebate Cache:" + mCacheEvent.size());
        }
    }

    /**
     * Shared lifecycle for the handlers; subclasses check isDestroy in their callbacks to stop
     * queue processing after teardown.
     */
    public static abstract class BaseAnimationEventHandler implements Destroyable {

        protected boolean isDestroy = false;
        protected ViewGroup mRootView;

        public BaseAnimationEventHandler(ViewGroup rootView) {
            mRootView = rootView;
        }

        /**
         * Final so isDestroy is always set before a subclass's teardown starts, which is what lets
         * callbacks fired during that teardown return early.
         */
        @Override
        public final void destroy() {
            isDestroy = true;
            destroyInner();
        }

        public abstract void handleCreateAnimationEvent(AnimationEvent.CreateAnimationEvent event);

        public abstract void handleCreateAnimationEventRepeat(AnimationEvent.CreateAnimationEvent event);

        protected abstract void clearCache();

        protected abstract void destroyInner();

        /**
         * clearCache runs first so stopped tasks do not queue more work, then every child of the
         * root view is removed.
         */
        public void removeAll() {
            clearCache();
            mRootView.removeAllViews();
        }
    }

    /**
     * A standalone animation tied to a numbered position; the gift handler keys it by that
     * position and relies on isCancel to tell a natural end from a removal.
     */
    public static class RemainTask implements Cancelable, Destroyable {

        public View mView;
        private boolean isCancel = false;
        private int mPosition;
        private Animator mAnimator;
        private IFasterAnim mIFasterAnim;

        public RemainTask(int position) {
            this.mPosition = position;
        }

        public Animator getAnimator() {
            return mAnimator;
        }

        public void setAnimator(Animator animator) {
            mAnimator = animator;
        }

        public IFasterAnim getIFasterAnim() {
            return mIFasterAnim;
        }

        public void setIFasterAnim(IFasterAnim fasterAnim) {
            mIFasterAnim = fasterAnim;
        }

        public View getView() {
            return mView;
        }

        public void setView(View view) {
            mView = view;
        }

        public boolean isCancel() {
            return isCancel;
        }

        public int getPosition() {
            return mPosition;
        }

        /**
         * Idempotent: the first call stops and releases the frame animation and sets the flag, and
         * later calls return at once.
         */
        @Override
        public void cancel() {
            if (isCancel) {
                return;
            }
            if (mIFasterAnim != null) {
                mIFasterAnim.stop();
                mIFasterAnim.release();
            }
            isCancel = true;
        }

        /**
         * Cancelling first makes the animator's end callback see isCancel. The animator is
         * cancelled and dropped only while running; a finished animator is kept.
         */
        @Override
        public void destroy() {
            cancel();
            if (mAnimator != null && mAnimator.isRunning()) {
                mAnimator.cancel();
                mAnimator = null;
            }
        }
    }

    /**
     * Groups the views, animators and frame animations that make up one couple animation so
     * release can undo all of them together; mStart holds the code that begins it.
     */
    public static class CoupleAnimTask {

        private List<IFasterAnim> mAnimsRecord = new ArrayList<>();
        private List<Animator> mAnimators = new ArrayList<>();
        private List<View> mViews = new ArrayList<>();
        private ViewGroup mRootView;
        private Runnable mStart;
        private long mDuration;

        public CoupleAnimTask(ViewGroup viewGroup) {
            mRootView = viewGroup;
        }

        public void addView(View v) {
            mViews.add(v);
        }

        public void addAnimator(Animator animator) {
            mAnimators.add(animator);
        }

        public void addFramesAnim(IFasterAnim anim) {
            mAnimsRecord.add(anim);
        }

        public void setStart(Runnable animStart) {
            this.mStart = animStart;
        }

        public long getDuration() {
            return mDuration;
        }

        public void setDuration(long duration) {
            this.mDuration = duration;
        }

        public void start() {
            if (mStart != null) {
                mStart.run();
            }
        }

        /**
         * Removes only views still attached to a parent, cancels only running animators, stops
         * each frame animation, then empties all three lists so a second call does nothing.
         */
        public void release() {
            for (View v : mViews) {
                if (v.getParent() != null) {
                    mRootView.removeView(v);
                }
            }
            mViews.clear();
            for (Animator animator : mAnimators) {
                if (animator.isRunning()) {
                    animator.cancel();
                }
            }
            mAnimators.clear();
            for (IFasterAnim anim : mAnimsRecord) {
                anim.stop();
            }
            mAnimsRecord.clear();
        }
    }

    /**
     * One animation unit produced by EffectsTaskFactory: either mView driven by mAnimator or, when
     * isVAP is set, an AnimView playing vapFile or assetsPath.
     */
    public static class Task {

        public View mView;
        public Animator mAnimator;
        /**
         * Read by isRunningMaxDiamond and getRunningMaxDiamond, which expect at least one price
         * entry.
         */
        public GiftManifestItem.GiftItemRating mPriority;
        public String mGiftType;
        /**
         * An immutable empty list by default; adding to it throws, so it must be replaced before
         * being filled.
         */
        public List<View> moreViews = Collections.emptyList();
        public boolean isCancel = false;
        /**
         * Set by the gift handler from isRunningMaxDiamond before playback; true adds the view on
         * top of other children.
         */
        public boolean isLocation;
        public AnimView animView;
        public File vapFile;
        public boolean isVAP;
        public boolean isAssets;
        public String assetsPath;
        /**
         * Read by the AnimView resource fetcher and emptied by clear.
         */
        public Map<String, String> tagMaps; //tag,文本或者url
        /**
         * Compared with "CENTER_CROP" and "FIT_CENTER"; any other value, null included, makes both
         * checks false, and the VAP layout then takes the fit branch.
         */
        public String scaleType;
        /**
         * Defaults to TASK_GIFT, so isGift is true unless setType changes it.
         */
        private String type = TASK_GIFT;
        public List<IFasterAnim> mIFasterAnim = new ArrayList<>();

        public boolean isCenterCrop() {
            return TextUtils.equals(scaleType, GiftAnimConstant.CENTER_CROP);
        }

        public boolean isFitCenter() {
            return TextUtils.equals(scaleType, GiftAnimConstant.FIT_CENTER);
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isGift() {
            return TextUtils.equals(type, TASK_GIFT);
        }

        public void setCancel(boolean cancel) {
            this.isCancel = cancel;
        }

        public void addIFasterAnim(IFasterAnim anim) {
            this.mIFasterAnim.add(anim);
        }

        public void addIFasterAnim(IFasterAnim... anims) {
            this.mIFasterAnim.addAll(Arrays.asList(anims));
        }

        public void addIFasterAnim(List<IFasterAnim> animList) {
            this.mIFasterAnim.addAll(animList);
        }

        /**
         * Stops and releases every frame animation, then empties that list and the tag map;
         * mAnimator and animView are left to cancelAllAnim.
         */
        public void clear() {
            for (IFasterAnim iFasterAnim : mIFasterAnim) {
                iFasterAnim.stop();
                iFasterAnim.release();
            }
            mIFasterAnim.clear();
            if (tagMaps != null) {
                tagMaps.clear();
            }
        }

        /**
         * Cancels only a running animator and stops only a running AnimView; the cancel fires any
         * end listeners still attached, which is why clearCache removes them first.
         */
        public void cancelAllAnim() {
            if (mAnimator != null && mAnimator.isRunning()) {
                mAnimator.cancel();
            }
            if (animView != null && animView.isRunning()) {
                animView.stopPlay();
            }
        }
    }
}
