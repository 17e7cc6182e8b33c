/*
 * Text view that fades while pressed by passing each touch action to PressEffect before the normal
 * touch handling.
 */
package com.example.lib_bridging_gift.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class LTextView extends AppCompatTextView {

    public LTextView(Context context) {
        super(context);
    }

    public LTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only changes alpha; the return value still comes from the normal handling.
        PressEffect.TouchEffect(this, event.getAction());
        return super.onTouchEvent(event);
    }
}
