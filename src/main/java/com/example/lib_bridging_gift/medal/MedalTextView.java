/*
 * Draws outlined text: a private TextView whose paint uses a 4-pixel stroke is painted underneath
 * this view's own text. Size, gravity and layout-params changes are copied onto it. onMeasure
 * syncs its text and measures it with the same specs, onLayout gives it the same bounds, and
 * onDraw paints the stroke first, so the normal fill and any shimmer shader land on top.
 */
package com.example.lib_bridging_gift.medal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字描边
 */
public class MedalTextView extends ShimmerTextView {

    private final TextView borderText;

    public MedalTextView(Context context) {
        super(context);
        borderText = new TextView(context);
        initDefault();
    }

    public MedalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderText = new TextView(context);
        initDefault();
    }

    public MedalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderText = new TextView(context);
        initDefault();
    }

    public void initDefault() {
        TextPaint tp = borderText.getPaint();
        // The stroke width is in pixels and does not scale with density; it is drawn centred on
        // the glyph edge, so only the outer half shows beyond the fill.
        tp.setStrokeWidth(4);
        tp.setStyle(Paint.Style.STROKE);
        setBorderColor("#FFFFFF");
        setSingleLine(true);
        borderText.setSingleLine(true);
        borderText.setIncludeFontPadding(false);
        borderText.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setBorderColor(String bdColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without a leading '#'.
        borderText.setTextColor(Color.parseColor(bdColor));
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        borderText.setGravity(gravity);
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        borderText.setTextSize(size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        borderText.setTextSize(unit, size);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        borderText.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        CharSequence borderTextTxt = borderText.getText();
        // The text is only copied here, so a setText call reaches the outline on the next measure
        // pass; postInvalidate then redraws with the new outline text.
        if (borderTextTxt == null || !borderTextTxt.equals(getText())) {
            borderText.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measuring the inner view with the same specs keeps its size in step with this view, so
        // the stroke lines up with the fill.
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Order matters: drawing the outline after super.onDraw would paint the stroke over the
        // filled glyphs. A text set since the last measure pass is copied here too.
        if (!TextUtils.equals(borderText.getText(), getText())) {
            borderText.setText(getText());
        }
        borderText.draw(canvas);
        super.onDraw(canvas);
    }
}
