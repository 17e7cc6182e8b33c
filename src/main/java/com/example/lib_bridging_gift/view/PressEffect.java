/*
 * Gives a clickable view a press fade: alpha 0.6 on touch down and full alpha on up or cancel.
 */
package com.example.lib_bridging_gift.view;

import android.view.MotionEvent;
import android.view.View;

public class PressEffect {

    public static void TouchEffect(View v, int eventAction) {
        if (v == null) {
            return;
        }

        // Non-clickable views are left at their current alpha.
        if (!v.isClickable()) {
            return;
        }

        if (eventAction == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.6f);
        } else if (MotionEvent.ACTION_UP == eventAction || MotionEvent.ACTION_CANCEL == eventAction) {
            v.setAlpha(1.0f);
        }
    }
}
