/*
 * Plays a list of caller-defined frames in an ImageView by reposting itself as a Runnable on a
 * Handler. start posts the first run, and each run advances an index and draws the frame. A bitmap
 * from beforeFrameToBitmap is drawn directly; when that returns null, onFrameToBitmap runs on
 * ThreadToolKit's anim pool and its result passes through afterFrameToBitmap. Each run then
 * schedules the next one after the interval, and all drawing is posted back to the same Handler.
 * The loop calls release when the view is collected, when stop was called, or when a non-repeating
 * list runs out.
 */
package com.example.lib_bridging_gift.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.example.lib_bridging_gift.utils.thread.ThreadToolKit;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Objects;

/**
 * 序列帧动画：先把帧转换成Bitmap，然后再循环绘制
 */
public abstract class BitmapFramesAnim<CustomFrame> implements Runnable {
    private static final String TAG = "BitmapFramesAnim";
    private List<CustomFrame> mCustomFrames;
    /**
     * Starts at -1 so the first getNext call yields index 0. start does not reset it, so a restart
     * continues from where the last run stopped.
     */
    private int mIndex = -1;
    private int mLastIndex = -1;
    private long mInterval = 0;
    private boolean mIsRepeat = false;
    private boolean mShouldRun = false;
    private boolean mPause = false;
    private boolean mSingleFrames = false;
    /**
     * Held softly so the animation doesn't keep the view reachable; run releases everything once
     * the reference is cleared.
     */
    private SoftReference<ImageView> mSoftReferenceImageView;
    private BitmapFramesAnimListener mListener;
    private Bitmap mBitmap;
    private boolean mIsFirstFrame = true;
    private boolean mIsLastFrame = false;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the constructor must
     * run on a thread that has one. Every run and every draw executes on that thread.
     */
    private Handler mUIHandler;

    public BitmapFramesAnim(final ImageView imageView) {
        mSoftReferenceImageView = new SoftReference<>(imageView);
        mUIHandler = new Handler();
    }

    public void setListener(final BitmapFramesAnimListener listener) {
        mListener = listener;
    }

    public void setFrames(final List<CustomFrame> frames) {
        mCustomFrames = frames;
        // A one-element list makes run use a fixed 200 ms period instead of mInterval.
        mSingleFrames = frames != null && frames.size() == 1;
    }

    public void setRepeat(final boolean repeat) {
        mIsRepeat = repeat;
    }

    public void setInterval(final long interval) {
        mInterval = interval;
    }

    public boolean isRunning() {
        return mShouldRun;
    }

    /**
     * 开始
     */
    synchronized public void start() {
        if (mShouldRun) {
            return;
        }
        // mIsFirstFrame is reset so that onFirstFrame fires again for the first frame drawn after
        // this start.
        mShouldRun = true;
        mIsFirstFrame = true;
        // A run still queued from before a stop is dropped, so only one chain runs.
        mUIHandler.removeCallbacks(this);
        mUIHandler.post(this);
        if(mListener != null){
            mListener.onStart();
        }
    }

    /**
     * 停止
     */
    synchronized public void stop() {
        // Only clears the flag; the next scheduled run sees it and calls release, which fires
        // onRelease.
        mShouldRun = false;
    }

    /**
     * 暂停动画
     */
    synchronized public void pause() {
        // While paused, run returns early without rescheduling, so the post chain stops until
        // resume.
        mPause = true;
    }

    /**
     * 恢复动画
     */
    synchronized public void resume() {
        mPause = false;

        if (mShouldRun) {
            // Removing pending posts first keeps resume from starting a second chain next to one
            // that is still queued.
            mUIHandler.removeCallbacks(this);
            mUIHandler.post(this);
        }
    }

    /**
     * 释放资源
     */
    synchronized public void release() {
        stop();
        if(mListener != null){
            mListener.onRelease();
        }

        mBitmap = null;
        mListener = null;
        // Drops pending frame runs and queued draw lambdas, so nothing is drawn after release. The
        // listener is notified before it is cleared.
        mUIHandler.removeCallbacksAndMessages(null);
        if (mCustomFrames != null) {
            // Empties the caller's own list, because setFrames stored that reference without
            // copying it.
            mCustomFrames.clear();
        }
    }

    @Override
    public void run() {
        final ImageView imageView = mSoftReferenceImageView.get();
        if (imageView == null) {
            release();
            return;
        }

        if (!mShouldRun) {
            release();
            return;
        }

        if (mPause) {
            return;
        }

        mLastIndex = mIndex;
        final CustomFrame customFrame = getNext();
        // A null frame means the list is empty or a non-repeating run has passed its end; onStop
        // fires before release.
        if (customFrame == null) {
            if(mListener != null){
                mListener.onStop();
            }
            release();
            return;
        }

        // For a hidden view, drawing is skipped but the index still advances and the next run is
        // still scheduled, so frames are dropped rather than delayed.
        if (imageView.isShown()) {
            final Bitmap bitmap = beforeFrameToBitmap(customFrame);
            mBitmap = bitmap;
            if (bitmap != null) {
                drawBitmap(imageView, bitmap);
            } else {
                new BitmapAsyncTask(imageView, customFrame).start();
            }
        }

        if (!mSingleFrames) {
            mUIHandler.postDelayed(this, mInterval);
        }else{
            // 单帧时固定延迟200ms再调度
            mUIHandler.postDelayed(this, 200);
        }
    }

    private void drawBitmap(final ImageView imageView, final Bitmap bitmap) {
        mUIHandler.post(() -> {
            // mShouldRun is checked when the posted lambda executes, so draws queued before stop
            // are discarded.
            if (imageView != null && bitmap != null && mShouldRun) {
                imageView.setImageBitmap(bitmap);
                if(mIsFirstFrame){
                    mIsFirstFrame = false;
                    if(mListener != null){
                        mListener.onFirstFrame();
                    }
                }
                if(mIsLastFrame){
                    if(mListener != null){
                        mListener.onLastFrame();
                    }
                }
            }
        });
    }

    private void drawBitmap(final ImageView imageView, final Bitmap bitmap, CustomFrame customFrame) {
        mUIHandler.post(() -> {
            if (imageView != null && bitmap != null && customFrame != null && mShouldRun) {
                imageView.setImageBitmap(afterFrameToBitmap(customFrame, bitmap));
                if(mIsFirstFrame){
                    mIsFirstFrame = false;
                    if(mListener != null){
                        mListener.onFirstFrame();
                    }
                }
                if(mIsLastFrame){
                    if(mListener != null){
                        mListener.onLastFrame();
                    }
                }
            }
        });
    }

    /**
     * A null list throws NullPointerException with a message. mIsLastFrame is computed before
     * wrapping. With three frames, index 2 sets it true; the next call moves to 3 and sets it
     * false, then wraps to 0 when repeating or returns null otherwise.
     */
    private CustomFrame getNext() {
        Objects.requireNonNull(mCustomFrames, "frames is null");
        mIndex++;

        if (!mCustomFrames.isEmpty()) {
            mIsLastFrame = (mIndex + 1) == mCustomFrames.size();
            if (mIndex >= mCustomFrames.size()) {
                if (mIsRepeat) {
                    mIndex = 0;
                } else {
                    return null;
                }
            }

            return mCustomFrames.get(mIndex);
        }

        return null;
    }

    /**
     * Called on ThreadToolKit's anim pool thread with the view's context, not on the Handler's
     * thread.
     */
    protected abstract Bitmap onFrameToBitmap(final Context context, final CustomFrame frame);

    /**
     * 转换Bitmap前进行操作，可跳过转换直接绘制
     */
    protected abstract Bitmap beforeFrameToBitmap(final CustomFrame customFrame) ;

    /**
     * 转换Bitmap后进行操作，返回最终绘制的Bitmap
     */
    protected abstract Bitmap afterFrameToBitmap(final CustomFrame customFrame, final Bitmap bitmap) ;

    /**
     * start hands doInBackground and then onPostExecute, in sequence, to
     * ThreadToolKit.postIntoAnimPool instead of using AsyncTask execution. The draw then returns
     * to the Handler through drawBitmap, and doInBackground writes the outer mBitmap from the pool
     * thread.
     */
    private class BitmapAsyncTask extends AsyncTask<CustomFrame, Void, Bitmap> {
        private ImageView mImageView;
        private CustomFrame mCustomFrame;

        public BitmapAsyncTask(ImageView imageView, CustomFrame customFrame) {
            mImageView = imageView;
            mCustomFrame = customFrame;
        }

        public void start() {
            ThreadToolKit.postIntoAnimPool(() -> onPostExecute(doInBackground(mCustomFrame)));
        }

        @Override
        protected Bitmap doInBackground(final CustomFrame... customFrames) {
            final CustomFrame customFrame = customFrames[0];
            if (customFrame == null) {
                return null;
            }

            mBitmap = onFrameToBitmap(mImageView.getContext(), customFrame);

            return mBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            drawBitmap(mImageView, bitmap, mCustomFrame);
        }
    }

    public interface BitmapFramesAnimListener{
        public void onStart();
        public void onStop();
        public void onRelease();
        public void onFirstFrame();
        public void onLastFrame();
    }
}
