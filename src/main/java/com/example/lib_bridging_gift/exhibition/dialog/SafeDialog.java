/*
 * Base dialog of the gift panel: it is neither shown nor dismissed once its activity is finishing
 * or destroyed, and it lets the subclass release what it holds when it leaves the window.
 */
package com.example.lib_bridging_gift.exhibition.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public abstract class SafeDialog extends Dialog {

    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private boolean isActivityAlive() {
        Activity activity = getOwnerActivity();
        return activity == null || !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    public void show() {
        if (isActivityAlive()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isActivityAlive() && isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    protected abstract void release();
}
