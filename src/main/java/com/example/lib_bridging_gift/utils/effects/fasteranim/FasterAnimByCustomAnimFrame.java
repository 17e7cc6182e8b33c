/*
 * Animates an ImageView through a list of CustomAnimFrame images, waiting a fixed delay after each
 * frame. A Runnable reposted on a main-looper Handler picks the next frame with getNext and hands
 * it to an AsyncTask. The task returns a BitmapDrawable taken from MemoryCache or decoded from
 * EffectsMainFestManager.GetGiftImageInputStream, and applies it in onPostExecute. When that
 * stream is missing or loading throws, the task asks mGiftsManifestHolder to download the remote
 * image into the high cache and shows nothing new for that tick. Frames must be added before
 * start; stop takes effect on the next tick, and release drops pending ticks.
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

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * description 高速帧动画
 */
public class FasterAnimByCustomAnimFrame implements IFasterAnim {

    private static final String TAG = "FasterAnimByUrl";
    private ArrayList<AnimationFrame> mAnimationFrames;
    /**
     * A soft reference, so a collected view ends the loop at its next tick instead of being kept
     * alive here.
     */
    private SoftReference<ImageView> mSoftReferenceImageView;
    /**
     * Starts at -1 so the first call to getNext lands on frame 0.
     */
    private int mIndex;
    /**
     * mShouldRun records what the caller asked for, and mIsRunning whether a tick loop is
     * currently posted; start relies on mIsRunning to avoid a duplicate loop.
     */
    private boolean mShouldRun;
    private boolean mIsRunning;
    private FramesSequenceAnimation mFramesSequenceAnimation;
    private Handler mHandler;

    private OnAnimationStoppedListener mOnAnimationStoppedListener;
    private OnAnimationFrameChangedListener mOnAnimationFrameChangedListener;
    private boolean needRepeat = true;
    /**
     * Identity of the frame decoded last; a tick that lands on the same object again skips
     * loading.
     */
    private CustomGiftAnim.CustomAnimFrame mLastFrame = null;
    /**
     * Holds the most recent bitmap, assigned on the task's background thread.
     */
    private Bitmap mRecycleBitmap;

    private FasterAnimByCustomAnimFrame(ImageView imageView) {
        this.init(imageView);
        mRecycleBitmap = null;
    }

    private FasterAnimByCustomAnimFrame(ImageView imageView, boolean needRepeat) {
        this.init(imageView);
        mRecycleBitmap = null;
        this.needRepeat = needRepeat;
    }

    public static FasterAnimByCustomAnimFrame create(ImageView imageView) {
        return new FasterAnimByCustomAnimFrame(imageView);
    }

    public static FasterAnimByCustomAnimFrame create(ImageView imageView, boolean needRepeat) {
        return new FasterAnimByCustomAnimFrame(imageView, needRepeat);
    }

    /**
     * Swaps in a fresh frame list and main-looper Handler and rewinds mIndex; from the
     * constructors the stop branch never runs because mIsRunning is still false.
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
     * One shared delay in milliseconds applies to every frame added by this call; with a duration
     * of 50 the loop ticks 20 times per second. Each call appends to what is already queued.
     */
    public void addAllFrames(List<CustomGiftAnim.CustomAnimFrame> customAnimFramesList, int duration) {
        for (CustomGiftAnim.CustomAnimFrame customAnimFrame : customAnimFramesList) {
            AnimationFrame frame = new AnimationFrame(customAnimFrame, duration);
            mAnimationFrames.add(frame);
        }
    }

    /**
     * Trace for four frames: mIndex goes -1, 0, 1, 2, 3, then 4 becomes 0 if needRepeat is true,
     * or stays 3 otherwise, so a non-repeating run keeps ticking on the last frame, which
     * mLastFrame then skips. An empty list yields null.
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
     * One frame plus the delay to wait after showing it.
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

            // A hidden view does not advance the index; the tick is posted again after the first
            // frame's delay.
            if (imageView.isShown()) {
                AnimationFrame frame = getNext();

                if (frame != null) {
                    new GetImageDrawableTask(imageView).execute(frame.getFrame());
                    // The next tick is posted immediately rather than after the task finishes.
                    mHandler.postDelayed(this, frame.getDuration());
                }
            } else {
                mHandler.postDelayed(this, mAnimationFrames.get(0).getDuration());
            }
        }

        /**
         * Called from a tick once stopped or the view is gone; clears mIsRunning so start can post
         * again, and empties the frames before calling the listener.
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
            // Declared outside the try so the catch block can request a download for the frame
            // being loaded; it keeps its initial value if the failure comes before remote is read.
            String url = "";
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
                url = customAnimFrame.remote;
                // Looks up by local, or by remote for a frame without a local name, so each frame
                // keeps its own bitmap; it falls back to the stream by remote, so a hit never
                // touches the stream.
                String key = TextUtils.isEmpty(customAnimFrame.local) ? customAnimFrame.remote : customAnimFrame.local;
                mRecycleBitmap = MemoryCache.getInstance().getBitmapFromMemory(key);
                if (mRecycleBitmap != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(mResources, mRecycleBitmap);
                    mLastFrame = customAnimFrame;
                    return bitmapDrawable;
                } else {
                    InputStream inputStream = EffectsMainFestManager.GetGiftImageInputStream(customAnimFrame.remote);
                    if (inputStream != null) {
                        mRecycleBitmap = BitmapDecodeUtils.decodeBitmap(inputStream);
                        // Caches the decoded bitmap under the same key, so the next pass over this
                        // frame takes the cache path.
                        MemoryCache.getInstance().putBitmapToMemoryCache(key, mRecycleBitmap);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(mResources, mRecycleBitmap);
                        mLastFrame = customAnimFrame;
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return bitmapDrawable;
                    } else {
                        // No stream yet: a high-cache download of remote is requested and this
                        // tick shows nothing new; mLastFrame is left unchanged, so the frame is
                        // tried again the next time the loop reaches it.
                        EffectsMainFestManager.aManager.mGiftsManifestHolder.downloadGiftUrlIntoHighCache(customAnimFrame.remote, true);
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception the same download is requested for the url captured above.
                EffectsMainFestManager.aManager.mGiftsManifestHolder.downloadGiftUrlIntoHighCache(url, true);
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
                // Reports mIndex as it stands when the task ends, which can be ahead of the frame
                // this task loaded.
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
