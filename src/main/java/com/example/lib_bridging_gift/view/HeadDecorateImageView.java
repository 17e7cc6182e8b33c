/*
 * Plays a looping frame animation of a head decoration (an AvatarBox) inside an image view.
 * setDecorAnim posts its work to a SafeHandler. That work looks up the manifest item, builds one
 * or two chained HeadDecorFramesAnim objects and starts them, and the view then receives their
 * frame callbacks as the listener. A zero size or a missing manifest item schedules a retry
 * through reCheck. Requests made while detached are queued in mAvatarCache and replayed on attach.
 * finishAction is a one-shot callback: every path that runs it then clears it.
 */
package com.example.lib_bridging_gift.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.head.HeadDecorFramesAnim;
import com.example.lib_bridging_gift.head.model.HeadDecorAnimData;
import com.example.lib_bridging_gift.head.model.HeadDecorManiFest;
import com.example.lib_bridging_gift.utils.BitmapFramesAnim;
import com.example.lib_bridging_gift.utils.cache.AvatarBox;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.thread.SafeHandler;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;

import java.util.ArrayList;
import java.util.List;

public class HeadDecorateImageView extends AppCompatImageView implements BitmapFramesAnim.BitmapFramesAnimListener {

    private static final String TAG = "HeadDecorateImageView";


    private HeadDecorFramesAnim mAnimFrame;
    private boolean isDetached = false;

    private AvatarBox mCurHeadDecor;
    /**
     * Counts consecutive manifest lookups that found no item. Only the first three trigger a
     * manifest refresh, and a successful lookup resets it to 0.
     */
    private int missCount = 0;

    /**
     * One-shot: each place that runs it sets it to null right after, so it fires at most once per
     * setFinishAction call.
     */
    private Runnable finishAction;
    private final SafeHandler mSafeHandler = new SafeHandler();
    private boolean isReportRn = true;
    /**
     * Set only by setDecorAnimRn. When true, onDetachedFromWindow keeps mCurHeadDecor so
     * onAttachedToWindow can replay it.
     */
    private boolean isRn = false;
    private boolean isRepeat = true;

    /**
     * Holds requests made while detached. putIntoCache inserts at index 0 and drainCache removes
     * from index 0, so the newest request is posted first.
     */
    private final List<AvatarBox> mAvatarCache = new ArrayList<>();

    public HeadDecorateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeadDecorateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadDecorateImageView(Context context) {
        this(context, null);
    }

    public void setReportRn(boolean reportRn) {
        isReportRn = reportRn;
    }

    public void setRepeat(boolean repeat) {
        isRepeat = repeat;
    }

    /**
     * @param finishAction 播放完成时回调
     */
    public void setFinishAction(Runnable finishAction) {
        this.finishAction = finishAction;
    }

    /**
     * Returns false only when the same type and gpu() are already running. A different box, a null
     * on either side, or a missing or stopped animation all return true.
     */
    public boolean needReplace(AvatarBox toAvatarBox) {

        if (!isSameAvatarBox(mCurHeadDecor, toAvatarBox)) { // 替换新的
            return true;
        }

        if (mAnimFrame == null || !mAnimFrame.isRunning()) {// 没有动画或者已经停止
            return true;
        }

        return false;
    }

    /**
     * @param info 需要播头饰的 AvatarBox
     */
    public void setDecorAnimRn(AvatarBox info) {
        isRn = true;
        setDecorAnim(info);
    }

    public void setDecorAnim(String info) {
        AvatarBox box = new AvatarBox();
        box.avatar_box_type = info;
        setDecorAnim(box);
    }

    // 加载动画文件
    public void setDecorAnim(final AvatarBox info) {//box为空代表移除头饰

        // putIntoCache drops a null box, so a removal requested while detached is not queued.
        if (isDetached) {
            putIntoCache(info);
            return;
        }

        mSafeHandler.postSafely(() -> {

            // Checked again because the view can detach between posting and running.
            if (isDetached) {
                return;
            }

            if (info == null || TextUtils.isEmpty(info.avatar_box_type)) {
                clearDecorAnim();
                mCurHeadDecor = info;
                setImageResource(android.R.color.transparent);

                if (finishAction != null) {
                    finishAction.run();
                    finishAction = null;
                }

                return;
            }

            // The same box is already playing, so nothing restarts; any pending finishAction still
            // runs once here.
            if (isSameAvatarBox(mCurHeadDecor, info) && mAnimFrame != null && mAnimFrame.isRunning()) {

                if (finishAction != null) {//有可能是连接继续播。需要在播完前回调一次
                    finishAction.run();
                    finishAction = null;
                }

                return;
            }

            // Gives up after more than 20 zero-size retries (100 ms apart, so about 2 seconds) and
            // still runs finishAction, so a caller waiting on it is released.
            if (reCheckMissCount > 20) {
                mSafeHandler.removeCallbacks(reCheck);
                reCheckMissCount = 0;

                if (finishAction != null) {
                    finishAction.run();
                    finishAction = null;
                }

                return;
            }

            // Stored before the size check so that reCheck retries this box.
            mCurHeadDecor = info;

            int width = getWidth();
            int height = getHeight();
            // From the sixth retry on, the layout params size is used instead of the measured
            // size. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are non-zero, so they pass the check
            // below.
            if (reCheckMissCount > 5 && getLayoutParams() != null) {
                width = getLayoutParams().width;
                height = getLayoutParams().height;
            }
            // Not measured yet: retries in 100 ms and counts the miss toward the limit of 20
            // above.
            if (width == 0 || height == 0) {
                mSafeHandler.postDelaySafely(reCheck, 100);
                reCheckMissCount++;
                return;
            }

            mSafeHandler.removeCallbacks(reCheck);
            reCheckMissCount = 0;
            clearDecorAnim();
            loadStart();

            HeadDecorManiFest.HeadDecorManiFestItem item = EffectsMainFestManager.FindHeadDecorManiFestItem(
                    info.avatar_box_type);
            if (isDetached) {// 查找清单期间可能已被移除
                loadError();

                if (finishAction != null) {
                    finishAction.run();
                    finishAction = null;
                }

                return;
            }

            // No manifest item: asks for a manifest refresh only while missCount is below 3, but
            // keeps retrying every 10 seconds for as long as items are missing.
            if (item == null) {
                if (missCount < 3) {
                    EffectsManager.RefreshHeadDecorManiFest(null);
                }
                missCount++;
                mSafeHandler.removeCallbacks(reCheck);
                mSafeHandler.postDelayed(reCheck, 10 * 1000);
                return;
            }

            missCount = 0;
            mSafeHandler.removeCallbacks(reCheck);

            HeadDecorAnimData data = item.animate;
            if (data == null) {
                loadError();

                if (finishAction != null) {
                    finishAction.run();
                    finishAction = null;
                }

                return;
            }

            HeadDecorFramesAnim animFrame;

            // With a pre-repeat part, that part plays once and chains into the repeat part through
            // setNext. Only the repeat part loops, and only when isRepeat is set. Each part gets
            // its own frame copy from createCopy.
            if (!ToolKit.isEmpty(data.preRepeatFrames)) {//有头前部循环

                animFrame = new HeadDecorFramesAnim(HeadDecorateImageView.this, info);
                animFrame.setRepeat(false);
                animFrame.setInterval(data.preRepeatIFS);
                animFrame.setFrames(data.createCopy(data.preRepeatFrames));

                HeadDecorFramesAnim repeatAnim = new HeadDecorFramesAnim(HeadDecorateImageView.this, info);
                repeatAnim.setRepeat(isRepeat);//循环部分
                repeatAnim.setInterval(data.repeatIFS);
                repeatAnim.setFrames(data.createCopy(data.repeatFrames));

                animFrame.setNext(repeatAnim);
                // The pre-repeat part keeps its own listener, through which it starts the repeat
                // part; this view follows the repeat part.
                repeatAnim.setListener(HeadDecorateImageView.this);

            } else {

                animFrame = new HeadDecorFramesAnim(HeadDecorateImageView.this, info);
                animFrame.setRepeat(isRepeat);
                animFrame.setInterval(data.repeatIFS);
                animFrame.setFrames(data.createCopy(data.repeatFrames));
                animFrame.setListener(HeadDecorateImageView.this);
            }

            mAnimFrame = animFrame;

            start();
        });
    }

    /* **********************************  通知js层 ********************************* */

    private void invokeRNCallBack(String callBackType){
        PLog.e(TAG,callBackType);
    }

    /**
     * Zero-size retries for the current request; compared against 5 and 20 in setDecorAnim and
     * reset once the request is measured or given up.
     */
    private int reCheckMissCount = 0;
    /**
     * Replays whatever mCurHeadDecor holds when it runs, so a newer request replaces the box being
     * retried.
     */
    private final Runnable reCheck = () -> setDecorAnim(mCurHeadDecor);

    public void loadStart() {
        if (isReportRn) {
            invokeRNCallBack("loadStart");
        }
    }

    public void loadSuccess() {
        if (isReportRn) {
            invokeRNCallBack("loadSuccess");
        }
    }

    public void loadError() {
        if (isReportRn) {
            invokeRNCallBack("loadError");
            PLog.e(TAG, "invoke load error");
        }
    }

    /* **********************************  清除播放 ********************************* */

    // 清除播放动效
    public void clearDecorAnim() {
        // stopAll and releaseAll act on the whole chain, including any repeat part linked with
        // setNext.
        if (mAnimFrame != null) {
            mAnimFrame.stopAll();
            mAnimFrame.releaseAll();
        }
    }

    /* *************************************  播放控制 ********************************** */

    // 暂停播放
    public void pause() {
        if (isDetached) {
            return;
        }
        if (mAnimFrame != null) {
            mAnimFrame.pause();
        }
    }

    public void resume() {
        if (isDetached) {
            return;
        }
        if (mAnimFrame != null) {
            mAnimFrame.resume();
        }
    }

    public void start() {
        if (isDetached) {
            return;
        }
        if (mAnimFrame != null) {
            mAnimFrame.start();
        }
    }

    public boolean isRunning() {
        if (isDetached) {
            return false;
        }
        if (mAnimFrame != null) {
            return mAnimFrame.isRunning();
        }
        return false;
    }

    /* **********************************  循环回调 ********************************* */

    @Override
    public void onStop() {
        PLog.debug(TAG, "onStop");
    }

    @Override
    public void onStart() {
        PLog.debug(TAG, "onStart");
    }

    @Override
    public void onRelease() {
        // A non-looping animation leaves no final frame on screen once released.
        if (!isRepeat) {
            setImageDrawable(null);
        }
    }

    @Override
    public void onFirstFrame() {
        loadSuccess();
    }

    @Override
    public void onLastFrame() {
        // Runs when a playthrough reaches its last frame.
        if (finishAction != null) {
            finishAction.run();
            finishAction = null;
        }
    }

    /* *************************************** 销毁 ********************************* */

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isDetached = false;
        // Resumed before any setDecorAnim below posts work to it.
        mSafeHandler.resume();


        // With nothing queued, the current box is replayed. After onDetachedFromWindow it is
        // non-null only in RN mode.
        if (mAvatarCache.isEmpty() && mCurHeadDecor != null) { // 当前存在有效box缓存要优先使用
            setDecorAnim(mCurHeadDecor);
        } else {
            drainCache();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        isDetached = true;

        // Drops the queue, forgets the current box unless isRn, and frees the frames and the
        // handler. onAttachedToWindow resumes the handler.
        mAvatarCache.clear();
        if (!isRn) {
            mCurHeadDecor = null;
        }
        clearDecorAnim();
        this.setImageDrawable(null);
        mSafeHandler.release();
    }

    /**
     * Manual teardown: unlike onDetachedFromWindow, it always forgets the current box whatever
     * isRn is, and it calls no super method.
     */
    public void detachedFromWindow() {
        isDetached = true;

        mAvatarCache.clear();
        mCurHeadDecor = null;
        clearDecorAnim();
        setImageDrawable(null);
        mSafeHandler.release();
    }

    private void putIntoCache(AvatarBox avatar) {
        if (avatar != null) {
            mAvatarCache.add(avatar);
        }
    }

    private void drainCache() {
        while (!mAvatarCache.isEmpty()) {
            setDecorAnim(mAvatarCache.remove(0));
        }
    }

    /**
     * Two boxes match when both are non-null and their avatar_box_type and gpu() are equal as
     * text. A null on either side never matches.
     */
    public static boolean isSameAvatarBox(AvatarBox from, AvatarBox to) {
        return from != null
                && to != null
                && TextUtils.equals(from.avatar_box_type, to.avatar_box_type)
                && TextUtils.equals(from.gpu(), to.gpu());
    }
}
