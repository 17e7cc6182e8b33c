/*
 * Robolectric tests for two views: the outlined medal label and the inner flow layout. The label's
 * output is caught by a canvas subclass that records the text of every drawText and drawTextRun
 * call, without drawing anything. The label test idles or advances the main looper so that work
 * posted by the shimmer runs between draws. The flow test measures three fixed-size children and
 * checks the layout's size for a case that wraps onto several rows.
 */
package com.example.lib_bridging_gift.medal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.example.lib_bridging_gift.utils.Environment;
import com.example.lib_bridging_gift.view.FlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MedalViewsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Environment.SetUpContext(context);
    }

    /**
     * Records the text that a view draws on it.
     */
    private static class TextRecordingCanvas extends Canvas {
        /**
         * Text of each draw call, in call order, so a view that draws its text more than once in a
         * pass adds one entry per draw.
         */
        final List<String> texts = new ArrayList<>();

        TextRecordingCanvas() {
            // A real 200 by 50 bitmap backs the canvas, the same size the label is laid out at, so
            // any drawing these overrides do not catch still has a target.
            super(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
        }

        /**
         * No override calls super, so text is only recorded, never rasterised. Every text overload
         * is overridden so the record does not depend on which one the view's drawing path uses.
         */
        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            texts.add(new String(text, index, count));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            texts.add(text.substring(start, end));
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            texts.add(text.subSequence(start, end).toString());
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
            texts.add(new String(text, index, count));
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
            texts.add(text.subSequence(start, end).toString());
        }
    }

    /**
     * Draws the view once onto a fresh recording canvas and returns the texts in the order they
     * were drawn.
     */
    private static List<String> drawn(View view) {
        TextRecordingCanvas canvas = new TextRecordingCanvas();
        view.draw(canvas);
        return canvas.texts;
    }

    @Test
    public void theOutlinedLabelDrawsItsNewTextOnEveryPassAndEndsItsBlinkOpaque() {
        MedalTextView label = new MedalTextView(context, Robolectric.buildAttributeSet().build());
        label.setLayoutParams(new ViewGroup.LayoutParams(200, 50));
        label.setText("Gold");
        label.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        label.layout(0, 0, 200, 50);
        label.startShimmerEffect(Color.BLACK, new int[]{Color.WHITE, Color.YELLOW}, 20, 20, 100, 4, true);
        // Idling the main looper runs what the shimmer start posted, so the effect is running
        // before the first draw.
        shadowOf(Looper.getMainLooper()).idle();
        // As the blink leaves it in its dip.
        label.setAlpha(0.25F);

        // Each draw of the outlined label yields its text twice. Drawing again must repeat both
        // entries.
        assertEquals(List.of("Gold", "Gold"), drawn(label));
        assertEquals(List.of("Gold", "Gold"), drawn(label));
        label.setText("Blue");
        // The looper is advanced 200 ms after the text change so the running blink moves on. The
        // next draw must show the new text in both entries, not the old one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("Blue", "Blue"), drawn(label));

        label.stopShimmerEffect();
        // Stopping leaves the label fully opaque, even though its alpha was left at 0.25.
        assertEquals(1.0F, label.getAlpha(), 0.0F);
    }

    /**
     * MarginLayoutParams built from a width and height have zero margins, so only the width and
     * the height of 40 enter the layout's sums.
     */
    private static View child(int width) {
        View child = new View(RuntimeEnvironment.getApplication());
        child.setLayoutParams(new ViewGroup.MarginLayoutParams(width, 40));
        return child;
    }

    @Test
    public void aWrappingFlowIsAsWideAsItsWidestRow() {
        FlowLayout.FlowLayoutInner flow = new FlowLayout.FlowLayoutInner(context);
        flow.addView(child(200));
        flow.addView(child(100));
        flow.addView(child(150));

        // Worked case with at most 220 wide: 200 fills the first row, because 200 + 100 = 300
        // exceeds 220. Then 100 + 150 = 250 also exceeds it, so the result is three rows of 40,
        // giving height 120. The widest row, 200, sets the width.
        flow.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertEquals(200, flow.getMeasuredWidth());
        assertEquals(120, flow.getMeasuredHeight());
    }
}
