/*
 * Builds the toasts that ToastToolKit shows.
 */
package com.example.lib_bridging_gift.utils.toolkit.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastCompat {

    /**
     * Passes straight through to Toast.makeText; the caller still has to call show() on the
     * result.
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
