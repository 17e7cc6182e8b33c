/*
 * Plays a list of image frames on an ImageView at a fixed delay per frame, driven by a Runnable
 * that reposts itself on a main-looper Handler. Each tick advances mIndex through getNext and
 * starts an AsyncTask. The task takes the frame's bitmap from MemoryCache, or decodes it from
 * EffectsMainFestManager.GetCpSeatImageInputStream and caches it, then sets it on the view on the
 * main thread. Callers add frames with addAllFrames and then call start. stop only clears
 * mShouldRun, so the loop ends on its next tick, clears the frames and notifies the stopped
 * listener. release cancels pending ticks without that notification.
 */
package com.example.lib_bridging_gift.utils.effects.fasteranim;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.gifts.model.CustomGiftAnim;
import com.example.lib_bridging_gift.utils.BitmapDecodeUtils;
import com.example.lib_bridging_gift.utils.cache.MemoryCache;
import com.example.lib_bridging_gift.utils.log.PLog;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * description 高速帧动画
 */
public class CpSeatAnimFrame implements IFasterAnim {

    private static final String TAG = "CpSeatAnimation";
    private ArrayList<AnimationFrame> mAnimationFrames;
    /**
     * Held softly so the animator does not keep the view alive; once the view is collected, the
     * next tick shuts the loop down.
     */
    private SoftReference<ImageView> mSoftReferenceImageView;
    /**
     * Index of the frame last handed out; it starts at -1 so that the first getNext returns frame
     * 0.
     */
    private int mIndex;
    /**
     * mShouldRun is the caller's request, while mIsRunning says a tick loop is active; start
     * checks mIsRunning so it never posts a second loop.
     */
    private boolean mShouldRun;
    private boolean mIsRunning;
    private FramesSequenceAnimation mFramesSequenceAnimation;
    private Handler mHandler;
    private OnAnimationStoppedListener mOnAnimationStoppedListener;
    private OnAnimationFrameChangedListener mOnAnimationFrameChangedListener;
    private boolean needRepeat = true;
    /**
     * Last frame whose bitmap was produced, compared by identity so a repeated frame is not
     * decoded again.
     */
    private CustomGiftAnim.CustomAnimFrame mLastFrame = null;
    /**
     * Bitmap most recently loaded by a task; it is written from the background thread.
     */
    private Bitmap mRecycleBitmap;

    private CpSeatAnimFrame(ImageView imageView) {
        init(imageView);
        mRecycleBitmap = null;
    }

    private CpSeatAnimFrame(ImageView imageView, boolean needRepeat) {
        this.init(imageView);
        mRecycleBitmap = null;
        this.needRepeat = needRepeat;
    }

    public static CpSeatAnimFrame create(ImageView imageView) {
        return new CpSeatAnimFrame(imageView);
    }

    public static CpSeatAnimFrame create(ImageView imageView, boolean needRepeat) {
        return new CpSeatAnimFrame(imageView, needRepeat);
    }

    /**
     * When called from the constructors mIsRunning is still false, so the stop branch matters only
     * when init is called again on a live instance.
     */
    public void init(ImageView imageView) {
        mAnimationFrames = new ArrayList<>();
        mSoftReferenceImageView = new SoftReference<>(imageView);
        mHandler = new Handler(Looper.getMainLooper());
        if (mIsRunning) {
            stop();
        }
        mShouldRun = false;
        mIsRunning = false;
        mIndex = -1;
    }

    /**
     * Every frame in the list gets the same delay in milliseconds before the next tick; for
     * example, 40 gives 25 frames per second. Frames are appended, so two calls play both lists in
     * order.
     */
    public void addAllFrames(List<CustomGiftAnim.CustomAnimFrame> customAnimFramesList, int duration) {
        for (CustomGiftAnim.CustomAnimFrame customAnimFrame : customAnimFramesList) {
            AnimationFrame frame = new AnimationFrame(customAnimFrame, duration);
            mAnimationFrames.add(frame);
        }
    }

    /**
     * Worked example with three frames: mIndex moves -1, 0, 1, 2, then 3 wraps to 0 when
     * needRepeat is set, or is held at 2 otherwise, so a one-shot animation keeps showing its last
     * frame. Returns null only when the list is empty.
     */
    private AnimationFrame getNext() {
        mIndex++;
        if (mIndex >= mAnimationFrames.size()) {
            if (needRepeat) {
                mIndex = 0;
            } else {
                mIndex = mAnimationFrames.size() - 1;
            }
        }
        if (mIndex < 0 || mIndex >= mAnimationFrames.size()) {
            return null;
        } else {
            return mAnimationFrames.get(mIndex);
        }
    }

    public void setOnAnimationStoppedListener(OnAnimationStoppedListener listener) {
        mOnAnimationStoppedListener = listener;
    }

    public void setOnAnimationFrameChangedListener(OnAnimationFrameChangedListener listener) {
        mOnAnimationFrameChangedListener = listener;
    }

    @Override
    public synchronized void start() {
        mShouldRun = true;
        if (mIsRunning) {
            return;
        }
        // Marked at once, so a second start before the first tick posts no second loop.
        mIsRunning = true;
        mFramesSequenceAnimation = new FramesSequenceAnimation();
        mHandler.post(mFramesSequenceAnimation);
    }

    @Override
    public synchronized void stop() {
        mShouldRun = false;
    }

    @Override
    public synchronized void release() {
        tryRecycleBitmap();
        mAnimationFrames.clear();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void tryRecycleBitmap() {
        if (mRecycleBitmap != null && !mRecycleBitmap.isRecycled()) {
            mRecycleBitmap = null;
            System.gc();
        }
    }

    private boolean isStop() {
        return !mShouldRun;
    }

    /**
     * Pairs a frame with the delay to wait after showing it.
     */
    private class AnimationFrame {
        private CustomGiftAnim.CustomAnimFrame mFrame;
        private int mDuration;

        AnimationFrame(CustomGiftAnim.CustomAnimFrame frame, int duration) {
            mFrame = frame;
            mDuration = duration;
        }

        public CustomGiftAnim.CustomAnimFrame getFrame() {
            return mFrame;
        }

        public int getDuration() {
            return mDuration;
        }
    }

    private class FramesSequenceAnimation implements Runnable {
        @Override
        public void run() {
            ImageView imageView = mSoftReferenceImageView.get();
            if (isStop() || imageView == null) {
                shutdown();
                return;
            }
            mIsRunning = true;
            // With no frames there is nothing to show, so the loop ends as a stop ends it.
            if (mAnimationFrames.isEmpty()) {
                shutdown();
                return;
            }

            // While the view is not shown, the index is not advanced and the tick is posted again
            // after the first frame's delay.
            if (imageView.isShown()) {
                AnimationFrame frame = getNext();

                if (frame != null) {
                    new GetImageDrawableTask(imageView).execute(frame.getFrame());
                    // The next tick is scheduled at once, independent of when the load task
                    // finishes.
                    mHandler.postDelayed(this, frame.getDuration());
                }
            } else {
                mHandler.postDelayed(this, mAnimationFrames.get(0).getDuration());
            }
        }

        /**
         * Resets mIsRunning so a later start posts a fresh loop, and empties the frame list before
         * notifying.
         */
        public void shutdown() {
            mIsRunning = false;
            mAnimationFrames.clear();
            if (mOnAnimationStoppedListener != null) {
                mOnAnimationStoppedListener.onAnimationStopped();
            }
        }
    }

    private class GetImageDrawableTask extends AsyncTask<CustomGiftAnim.CustomAnimFrame, Void, Drawable> {
        private ImageView mImageView;
        private Context mContext;
        private Resources mResources;

        public GetImageDrawableTask(ImageView imageView) {
            mImageView = imageView;
            mContext = mImageView.getContext();
            mResources = mImageView.getContext().getResources();
        }

        @Override
        protected Drawable doInBackground(CustomGiftAnim.CustomAnimFrame... params) {
            try {
                CustomGiftAnim.CustomAnimFrame customAnimFrame = params[0];

                if (customAnimFrame == null) {
                    return null;
                }

                if (customAnimFrame == mLastFrame) {
                    return null;
                }

                if (TextUtils.isEmpty(customAnimFrame.local) && TextUtils.isEmpty(customAnimFrame.remote)) {
                    return null;
                }
                // The cache is keyed by local, or by remote for a frame without a local name, so
                // each frame keeps its own bitmap; the stream is fetched by remote, and a cache hit
                // skips reading it entirely.
                String key = TextUtils.isEmpty(customAnimFrame.local) ? customAnimFrame.remote : customAnimFrame.local;
                mRecycleBitmap = MemoryCache.getInstance().getBitmapFromMemory(key);
                if (mRecycleBitmap != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(mResources, mRecycleBitmap);
                    PLog.i(TAG, "doInBackground: use cache resource");
                    mLastFrame = customAnimFrame;
                    return bitmapDrawable;
                } else {
                    InputStream inputStream = EffectsMainFestManager.GetCpSeatImageInputStream(customAnimFrame.remote);
                    if (inputStream != null) {
                        mRecycleBitmap = BitmapDecodeUtils.decodeBitmap(inputStream);
                        // Stores the decoded bitmap under the same key, so later passes over this
                        // frame hit the cache above.
                        MemoryCache.getInstance().putBitmapToMemoryCache(key, mRecycleBitmap);
                        PLog.i(TAG, "doInBackground: use cache resource");
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(mResources, mRecycleBitmap);
                        mLastFrame = customAnimFrame;
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return bitmapDrawable;
                    } else {
                        PLog.i(TAG, "doInBackground: null");
                        return null;
                    }
                }
            } catch (Exception e) {
                // Any failure while reading or decoding yields null, so this tick keeps the
                // previous image.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            if (isStop()) {
                return;
            }
            if (drawable != null) {
                mImageView.setImageDrawable(drawable);
            }

            if (mOnAnimationFrameChangedListener != null) {
                // mIndex is read when the task completes, so the reported index is the current
                // one, which may already have moved past the frame that was loaded.
                mOnAnimationFrameChangedListener.onAnimationFrameChanged(mIndex);
            }
        }

    }

    public static interface OnAnimationStoppedListener {
        public void onAnimationStopped();
    }

    public static interface OnAnimationFrameChangedListener {
        public void onAnimationFrameChanged(int index);
    }

}
