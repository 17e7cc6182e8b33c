/*
 * Draws a medal by stacking a background ImageView, a MedalTextView label and a small shimmer
 * image in a FrameLayout. startAnim looks up the manifest entry for the medal type and builds a
 * looping AnimationDrawable from cached frames for the background. It then styles the label and
 * starts a shimmer that slides across the badge, falling back to playDefault when the entry has no
 * animation or no frame loads. The shimmer AnimatorSet restarts itself one second after each run
 * through SafeHandler, until the next startAnim cancels it. Attaching to a window restarts the
 * frame animation and resumes the handler, and detaching stops both.
 */
package com.example.lib_bridging_gift.medal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.lib_bridging_gift.EffectsMainFestManager;
import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.R;
import com.example.lib_bridging_gift.utils.PicassoUtils;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.thread.SafeHandler;
import com.example.lib_bridging_gift.utils.toolkit.GsonParser;

import java.io.InputStream;
import java.util.HashMap;

public class MedalEffectView extends FrameLayout {

    private static final String TAG = "MedalEffectView";
    private SafeHandler mSafeHandler;
    /**
     * Scales all pixel sizes. The float constructor assigns it only after init has run, so the
     * shimmer image is first sized with 1.0, and updateViewShimmer is needed to apply the ratio to
     * it.
     */
    private float ratio = 1.0f;
    
    /**
     * Margin in pixels, already multiplied by ratio, shared by the label and the shimmer; it also
     * serves as the end-offset fallback when animBean.start is negative.
     */
    private float shimmerStart = 70f; // 微光开始的地方

    private MedalTextView tvShimmer;
    private ImageView viewShimmer;
    private ImageView ivBg;
    /**
     * Passed to the label's own shimmer only in playDefault.
     */
    private int speed = 100;
    /**
     * The sweep that startShimmerEffect last started; startAnim cancels it before drawing another
     * medal.
     */
    private AnimatorSet shimmerSet;

    public MedalEffectView(Context context) {
        this(context, null);
    }

    public MedalEffectView(Context context, float ratio) {
        this(context, null, 0);
        this.ratio = ratio;
    }

    public MedalEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MedalEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSafeHandler = new SafeHandler();
        init(context);
    }

    private void init(Context ctx) {
        // 底部背景
        ivBg = new ImageView(ctx);
        // Added first and filling the whole view, so the frames draw beneath the label and the
        // shimmer.
        LayoutParams bgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(ivBg, bgParams);


        // 文字部分
        tvShimmer = new MedalTextView(ctx);
        tvShimmer.setTextColor(Color.BLACK);
        tvShimmer.setIncludeFontPadding(false);
        tvShimmer.setGravity(Gravity.CENTER_VERTICAL);
        tvShimmer.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
        tvShimmer.setLayoutParams(textParams);
        addView(tvShimmer, textParams);


        //微光
        viewShimmer = new ImageView(ctx);
        // setForegroundGravity exists only from API 23, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            viewShimmer.setForegroundGravity(Gravity.END);
        }
        viewShimmer.setImageResource(R.drawable.ic_shimmer1);
        // Base size of 54 by 38 pixels, multiplied by ratio.
        LayoutParams shimmerParams = new LayoutParams((int) (54f * ratio), (int) (38f * ratio), Gravity.CENTER_VERTICAL);
        viewShimmer.setLayoutParams(shimmerParams);
        addView(viewShimmer, shimmerParams);
    }

    /**
     * Installs fresh layout params with no margin, which drops any margin that setShimmerStart set
     * earlier, so call this before setShimmerStart.
     */
    public void updateViewShimmer(float ratio){
        if (viewShimmer != null) {
            LayoutParams shimmerParams = new LayoutParams((int) (54f * ratio), (int) (38f * ratio), Gravity.CENTER_VERTICAL);
            viewShimmer.setLayoutParams(shimmerParams);
        }
    }

    public void setTextColor(int color) {
        tvShimmer.setTextColor(color);
    }

    public void setTextSize(float size) {
        // Takes the size in pixels and multiplies it by ratio, so 22 at ratio 1.5 becomes 33 px.
        tvShimmer.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * ratio);
    }

    /**
     * 设置微光开始的地方
     *
     * @param start 微光开始的地方
     */
    public void setShimmerStart(float start) {
        // With start 70 and ratio 2, both the label and the shimmer get a 140 px start margin,
        // because the same params objects are edited in place.
        this.shimmerStart = start * ratio;

        LayoutParams textParams = (LayoutParams) tvShimmer.getLayoutParams();
        textParams.setMarginStart((int) shimmerStart);

        LayoutParams shimmerParams = (LayoutParams) viewShimmer.getLayoutParams();
        shimmerParams.setMarginStart((int) shimmerStart);
    }

    /**
     * @param data 徽章的数据
     * @param scale 缩放比例
     * @param fromZero 微光的平移是否额外偏移 start
     */
    public void startAnim(HashMap<String, String> data, float scale, boolean fromZero) {
        try {
            // The shimmer stays hidden unless startShimmerEffect shows it, so the paths without a
            // sweep leave it invisible.
            viewShimmer.setVisibility(INVISIBLE);
            if (shimmerSet != null) {
                // Cleared too, so the restart that the cancelled sweep posts does nothing even
                // when this medal starts no sweep of its own.
                shimmerSet.cancel();
                shimmerSet = null;
            }
            {
                if (data == null)
                    return;
                PLog.debug(TAG, "startAnim " + data.get("text"));
                // 找不到对应的徽章配置时刷新徽章清单
                MedalManifestBean.MedalManiFestItem manifestItem = EffectsMainFestManager.FindMedalEffectManiFestItem(data.get("type"));
                if (manifestItem == null) {
                    // When no entry exists, a manifest refresh is requested and nothing is drawn,
                    // so the caller has to call startAnim again later.
                    EffectsManager.RefreshMedalEffectManiFest(null);
                } else {
                    {
                        MedalAnimBean animBean = manifestItem.animate;
                        if (animBean == null) {
                            // With no animate block, the view falls back to the static image and
                            // black text.
                            playDefault(data.get("text"), manifestItem.img, "#000000", false);
                            return;
                        }
                    }
                    {
                        // When animate exists but repeatFrames is null, nothing further is drawn.
                        if (manifestItem.animate.repeatFrames != null) {
                            PLog.debug(TAG, "json: " + GsonParser.createJson(manifestItem.animate));
                            if (manifestItem.animate.start >= 0) {
                                // Scale is applied here and ratio inside setShimmerStart, so start
                                // 70 at scale 0.5 and ratio 2 gives a 70 px margin.
                                setShimmerStart(manifestItem.animate.start * scale);
                            }
                            if (!TextUtils.isEmpty(manifestItem.animate.text_color)) {
                                tvShimmer.setTextColor(Color.parseColor(manifestItem.animate.text_color));
                            }
                            if (!TextUtils.isEmpty(manifestItem.animate.border_color)) {
                                tvShimmer.setBorderColor(manifestItem.animate.border_color);
                            }
                            AnimationDrawable preAnim = new AnimationDrawable();
                            // The frames loop repeatedly rather than stopping on the last one.
                            preAnim.setOneShot(false);
                            for (MedalAnimBean.MedalFrameBean frame : manifestItem.animate.repeatFrames) {
                                InputStream is = EffectsManager.GetMedalEffectInputStream(frame.remote);
                                // Frames whose cached stream is null are skipped, so the animation
                                // can have fewer frames than the manifest lists.
                                if (is != null) {
                                    preAnim.addFrame(BitmapDrawable.createFromResourceStream(getResources(), null, is, "src", null), manifestItem.animate.repeatIFS);
                                    is.close();
                                }
                            }
                            // When none of the frames can be loaded, the view falls back to the
                            // static image and passes the manifest text color.
                            if (preAnim.getNumberOfFrames() == 0) {
                                playDefault(data.get("text"), manifestItem.img, manifestItem.animate.text_color, manifestItem.animate.noShimmer);
                                return;
                            }
                            tvShimmer.setText(data.get("text"));
                            ivBg.setImageDrawable(preAnim);
                            preAnim.start();
                            PLog.debug(TAG, "setMarginStart = " + manifestItem.animate.start);

                            startShimmerEffect(manifestItem.animate, scale, fromZero);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Color.parseColor throws on a malformed color string; the exception ends up here and
            // leaves the view partly set up.
            e.printStackTrace();
        }
    }

    /**
     * Loads the static image through PicassoUtils and, unless noShimmer, runs the label's own
     * shimmer with fixed font size 72, width 18 and duration 16, white as the effect color and the
     * speed field. A missing color keeps the label's current text color.
     */
    public void playDefault(String text, String medalImage,String color,boolean noShimmer) {
        PLog.debug(TAG, "play default medal effect " + text);
        PicassoUtils.loadImage(medalImage, ivBg);
        tvShimmer.setText(text);
        if (!noShimmer) {
            int textColor = TextUtils.isEmpty(color) ? tvShimmer.getCurrentTextColor() : Color.parseColor(color);
            startShimmerEffect(textColor, Color.parseColor("#FFFFFF"), 72, 18, speed, 16);
        }
    }

    private void startShimmerEffect(int textColor, int effectColor, int fontSize, int width, int speed, int duration) {
        tvShimmer.startShimmerEffect(textColor, effectColor, fontSize, width, speed, duration);
    }


    //微光的动画效果
    public void startShimmerEffect(MedalAnimBean animBean,
                                   float scale, boolean fromZero) {

        // 检查微光
        if (animBean.noShimmer) {
            return;
        }
        viewShimmer.setVisibility(VISIBLE);
        float extraX = 0f;
        if (fromZero) {
            // With fromZero, both ends shift by the raw start, which is not scaled by ratio or
            // scale.
            extraX = animBean.start;
        }
        //平移动画的开始X坐标
        float tx = viewShimmer.getLeft() - 22f * ratio * scale;
        float leftover = (animBean.width - 30f) * ratio * scale;
        //平移动画的结束X坐标
        float ex = tx + leftover - (animBean.start >= 0 ? animBean.start * ratio * scale : shimmerStart);
        //与平移动画X坐标总距离
        float length = (ex - tx);
        //平移动画时长：每像素25毫秒
        long duration = (long) (25 * length);
        PLog.debug(TAG, "length: " + length + ", duration: " + duration);

        // In the worked example, the image switches to ic_shimmer2 after 70 px of travel (length -
        // 10) and to ic_shimmer3 after 75 px (length - 5). With fromZero, the translation starts
        // extraX ahead, so these points are reached extraX pixels sooner.
        float half = 10f * ratio * scale;
        float three = ratio * 5 * scale;
        float half_three = length - half;
        float length_three = length - three;

        viewShimmer.setImageResource(R.drawable.ic_shimmer1);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewShimmer, "translationX", tx + extraX, ex + extraX);
        // Alpha is 0.5 at both ends and fully opaque across the middle keyframes, which are spread
        // evenly over the run.
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(viewShimmer, "alpha", 0.5f, 1f, 1f, 1f, 1f, 1f, 1f, 0.5f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        // Both animators run together and use the set's duration.
        animatorSet.play(animatorX).with(animatorAlpha);
        animatorX.addUpdateListener(animation -> {
            if (viewShimmer.getTranslationX() - tx > length_three) {
                viewShimmer.setImageResource(R.drawable.ic_shimmer3);
                return;
            }
            if (viewShimmer.getTranslationX() - tx > half_three) {
                viewShimmer.setImageResource(R.drawable.ic_shimmer2);
                return;
            }
            viewShimmer.setImageResource(R.drawable.ic_shimmer1);
        });
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                viewShimmer.setVisibility(INVISIBLE);
                // The same set is started again one second after it ends, so the sweep loops until
                // mSafeHandler is released in stop().
                mSafeHandler.postDelaySafely(() -> {
                    if (animatorSet == shimmerSet) {
                        viewShimmer.setVisibility(VISIBLE);
                        animatorSet.start();
                    }
                }, 1000);
            }
        });
        shimmerSet = animatorSet;
        animatorSet.start();
    }

    /**
     * Restarts the frame drawable only when it is not already running, then resumes the handler so
     * the shimmer restarts can post again.
     */
    private void start() {
        Drawable d = ivBg.getDrawable();
        if (d instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) d;
            if (!ad.isRunning()) {
                ad.start();
                PLog.debug(TAG, "start animation");
            }
        }
        mSafeHandler.resume();
    }

    /**
     * Stops the frames and releases the handler so that no delayed shimmer restart runs while the
     * view is detached.
     */
    private void stop() {
        Drawable d = ivBg.getDrawable();
        if (d instanceof AnimationDrawable) {
            AnimationDrawable ad = (AnimationDrawable) d;
            ad.stop();
            PLog.debug(TAG, "stop animation");
        }
        mSafeHandler.release();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
