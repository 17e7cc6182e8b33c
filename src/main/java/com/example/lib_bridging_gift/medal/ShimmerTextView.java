/*
 * Renders text whose paint carries a LinearGradient that slides sideways, giving a shimmer across
 * the glyphs. A start method stores the colours and sizes and then, on SafeHandler, builds the
 * gradient once the view has a non-zero size, retrying every 100 ms through mMeasureCheckRunnable
 * until it does. After that, onDraw moves the gradient's local matrix by mMoveWidth each frame and
 * wraps it, re-posting itself every mSpeed ms, which also throttles redraws. The multi-colour
 * variant can also start an alpha "blink" animator. stopShimmerEffect clears the shader, drops
 * pending handler work and ends the blink at full opacity; it runs on detach too.
 */
package com.example.lib_bridging_gift.medal;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.thread.SafeHandler;

/**
 * 文字渐变色彩，TextView，支持Gradient渐变色彩
 */
public class ShimmerTextView extends AppCompatTextView {
    private static final String TAG = "ShimmerTextView";
    private final SafeHandler mSafeHandler = new SafeHandler();
    private long lastDrawTime = 0;
    private int mTextColor = 0;
    private int mShimmerColor = 0;
    private int[] mShimmerColors;
    private boolean mAnimating = false;
    /**
     * The TextView's own paint, so setting a shader here changes how super.onDraw fills the text.
     */
    private Paint mPaint;
    private LinearGradient mLinearGradient;
    private Matrix mGradientMatrix;
    /**
     * Content width without horizontal padding, refreshed on every measure pass.
     */
    private int mViewWidth = 0;

    /**
     * Current horizontal offset of the gradient in pixels, applied through mGradientMatrix on each
     * draw.
     */
    private int mTranslate = 0;
    private int mMoveWidth = 0;
    /**
     * In the multi-colour mode, how far the gradient travels from mMoveStart before it is treated
     * as one lap.
     */
    private int mMoveWidthMax = 0;
    private int mMoveStart = 0;
    private int mShimmerWidth = 0;
    private int mShimmerHeight = 0;
    private int mSpeed = 0;
    private int mSimpleShimmerWidth = 0;
    private boolean mBlink;

    public ShimmerTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mPaint = getPaint();
        mGradientMatrix = new Matrix();
    }


    public ShimmerTextView(final Context context) {
        this(context, null);
    }

    public ShimmerTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Start shimmer animation with the given parameters.
     *
     * @param textColor    Int value of the text color.
     * @param shimmerColor Int value of the shimmer color.
     * @param shimmerWidth Int value of the width of the shimmer.
     * @param shimmerHeight Int value of the height of the shimmer.
     * @param speed        Animation speed. Higher values reduce the speed of the animation.
     * @param moveWidth    Shimmer moves to left of the x-coordinate. Higher value fill slows the animation.
     */
    public void startShimmerEffect(final int textColor, final int shimmerColor, final int shimmerWidth, final int shimmerHeight, final int speed, final int moveWidth) {
        // Only this overload ignores repeated calls while running; the multi-colour one always
        // restarts.
        if (mAnimating) {
            return;
        }

        stopShimmerEffect(); // Stop any existing timer.

        this.mTextColor = textColor;
        this.mShimmerColor = shimmerColor;
        this.mShimmerColors = null;
        this.mShimmerWidth = shimmerWidth;
        this.mShimmerHeight = shimmerHeight;
        this.mSpeed = speed;
        this.mMoveWidth = moveWidth;
        mSafeHandler.postSafely(() -> {
            mSafeHandler.removeCallbacks(mMeasureCheckRunnable);
            int width = getWidth();
            int height = getHeight();
            // A shimmerColor of 0 also lets the gradient be built before the view is measured.
            if (!(width == 0 || height == 0) || shimmerColor == 0) {
                try {
                    PLog.d(TAG, "start animating");
                    mTranslate = 0;
                    // Text colour at both ends with the shimmer colour in the middle; CLAMP
                    // extends the text colour beyond the band.
                    mLinearGradient = new LinearGradient(0, 0,
                            mShimmerWidth, mShimmerHeight,
                            new int[]{mTextColor, mShimmerColor, mTextColor},
                            null,
                            Shader.TileMode.CLAMP);
                    mPaint.setShader(mLinearGradient);
                    mAnimating = true;
                    postInvalidateDelayed(speed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mSafeHandler.postDelaySafely(mMeasureCheckRunnable, 100);
            }

        });
    }
    /**
     * Start shimmer animation with the given parameters.
     *
     * @param textColor      Int value of the text color.
     * @param shimmerColors Int values of the shimmer colors.
     * @param simpleShimmerWidth Int value of the width of the shimmer.
     * @param speed          Animation speed. Higher values reduce the speed of the animation.
     * @param moveWidth      Shimmer moves to left of the x-coordinate. Higher value fill slows the animation.
     */
    public void startShimmerEffect(final int textColor, final int[] shimmerColors, final int simpleShimmerWidth, final int height, final int speed, final int moveWidth, boolean blink) {
        if (shimmerColors == null) {
            return;
        }
        stopShimmerEffect(); // Stop any existing timer.
        this.mBlink = blink;
        this.mTextColor = textColor;
        this.mShimmerColors = shimmerColors;
        this.mSimpleShimmerWidth = simpleShimmerWidth;
        // Each colour gets half of simpleShimmerWidth, e.g. 4 colours at 40 px give a 80 px
        // gradient, with height half that.
        this.mShimmerWidth = shimmerColors.length * mSimpleShimmerWidth / 2;
        this.mShimmerHeight = mShimmerWidth / 2;
        this.mSpeed = speed;
        this.mMoveWidth = moveWidth;
        this.mMoveWidthMax = shimmerColors.length * mSimpleShimmerWidth / 2;
        mSafeHandler.postSafely(() -> {
            mSafeHandler.removeCallbacks(mMeasureCheckRunnable);
            int width = getWidth();
            int viewHeight = getHeight();
            if (!(width == 0 || viewHeight == 0)) {
                try {
                    PLog.d(TAG, "start animating");
                    // Repeats the palette until the gradient is wider than the text by at least
                    // mMoveWidthMax. Example: 4 colours, 40 px, 200 px content: widths go 80, 160,
                    // 240, 320; 320 − 200 = 120 ≥ 80 stops the loop with 16 colours.
                    while (mShimmerWidth - mViewWidth < mMoveWidthMax) {
                        mShimmerColors = new int[this.mShimmerColors.length + shimmerColors.length];
                        for (int i = 0; i < mShimmerColors.length; i++) {
                            mShimmerColors[i] = shimmerColors[i % shimmerColors.length];
                        }
                        this.mShimmerWidth = mShimmerColors.length * this.mSimpleShimmerWidth / 2;
                        this.mShimmerHeight = mShimmerWidth / 2;
                    }
                    // Starts shifted left by the overhang, −120 in that example, so the gradient's
                    // right end sits at the content's right edge.
                    mMoveStart = -(mShimmerWidth - mViewWidth);
                    mTranslate = mMoveStart;
                    mLinearGradient = new LinearGradient(0, 0,
                            mShimmerWidth, mShimmerHeight,
                            mShimmerColors,
                            null,
                            Shader.TileMode.CLAMP);
                    mPaint.setShader(mLinearGradient);
                    mAnimating = true;
                    postInvalidateDelayed(speed);
                    // The blink runs independently of the slide; stopShimmerEffect ends it at
                    // full opacity.
                    if (blink){
                        alpha.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mSafeHandler.postDelaySafely(mMeasureCheckRunnable, 100);
            }

        });
    }

    /**
     * 检测渐变色彩是否真切附着
     */
    private final Runnable mMeasureCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // mShimmerColors is non-null only in the multi-colour mode, so this chooses the
            // overload that started the retry.
            if (mShimmerColors != null){
                startShimmerEffect(mTextColor, mShimmerColors, mSimpleShimmerWidth, mShimmerHeight, mSpeed, mMoveWidth,mBlink);
            } else {
                startShimmerEffect(mTextColor, mShimmerColor, mShimmerWidth, mShimmerHeight, mSpeed, mMoveWidth);
            }
        }
    };

    /**
     * Stop shimmer animation.
     */
    public void stopShimmerEffect() {
        mAnimating = false;
        mPaint.setShader(null);
        // Removes both the pending start task and any retry; invalidates already posted on the
        // view still arrive but stop re-posting once mAnimating is false.
        mSafeHandler.removeCallbacksAndMessages(null);
        alpha.cancel();
        setAlpha(1.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = getMeasuredWidth() - (getPaddingLeft() + getPaddingRight());
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        long thisTime = System.currentTimeMillis();
        // Throttle: with mSpeed 50 and 20 ms since the last draw, a redraw is posted for 30 ms
        // later and this pass draws the text without moving the shimmer.
        if (thisTime - lastDrawTime >= mSpeed) {
            lastDrawTime = thisTime;
        } else {
            postInvalidateDelayed(mSpeed - (thisTime - lastDrawTime));
            super.onDraw(canvas);
            return;
        }
        super.onDraw(canvas);

        if (mAnimating && mLinearGradient != null) {
            mTranslate += mMoveWidth;
            if (mShimmerColors != null && mShimmerColors.length > 0) {
                // The multi-colour lap ends at one third beyond mMoveWidthMax, e.g. 80 + 26 = 106
                // px past mMoveStart, then restarts.
                if (mTranslate - mMoveStart >= mMoveWidthMax + mMoveWidthMax / 3) {
                    mTranslate = mMoveStart;
                }
            } else {
                if (mTranslate > mViewWidth) {
                    // The single-colour band re-enters from fully off the left edge once it has
                    // passed the content width.
                    mTranslate = -mShimmerWidth;
                }
            }

            mGradientMatrix.setTranslate(mTranslate, 0);
            mLinearGradient.setLocalMatrix(mGradientMatrix);
            postInvalidateDelayed(mSpeed);
        }
    }

    ObjectAnimator alpha;
    {
        // Thirteen evenly spaced keyframes over 2000 ms: eight segments (about 1.33 s) hold full
        // opacity, then it dips to 0.75, 0.25, 0.5 and back to 1.
        alpha = ObjectAnimator.ofFloat(this,"alpha",1.0F,1.0F,1.0F,1.0F,1.0F,1.0F,1.0F,1.0F,1.0F,0.75F,0.25F,0.5F,1.0F);
        alpha.setDuration(2000L);
        alpha.setRepeatMode(ValueAnimator.RESTART);
        alpha.setRepeatCount(ValueAnimator.INFINITE);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopShimmerEffect();
    }
}
