/*
 * Shows toasts on the main thread through ToastCompat using the Context set by bind. Short
 * messages go through a queue that drops a message already waiting and staggers the rest about two
 * seconds apart, while long messages are shown at once. build assembles a custom-layout Toast from
 * a ToastBuilder.
 */
package com.example.lib_bridging_gift.utils.toolkit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lib_bridging_gift.utils.ScreenUtils;
import com.example.lib_bridging_gift.utils.thread.UIActuator;
import com.example.lib_bridging_gift.utils.toolkit.toast.ToastCompat;

import java.util.LinkedList;
import java.util.Queue;

public class ToastToolKit {

    public static Context application;
    /**
     * Holds messages scheduled or on screen; entries leave from the head about TOAST_SHORT_LENGTH
     * after each toast is shown.
     */
    private static Queue<String> msgQueue = new LinkedList<>();
    private static int TOAST_SHORT_LENGTH = 2000;
    private static int TOAST_LONG_LENGTH = 3500;

    public static void bind(Context application) {
        ToastToolKit.application = application;
    }

    /**
     * Shows immediately without the queue or an empty-text check.
     */
    public static void showLong(String tip) {
        UIActuator.post(() -> {
            try {
                ToastCompat.makeText(application, tip, Toast.LENGTH_LONG).show();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    public static void showShort(String tip) {

        if (TextUtils.isEmpty(tip)) {
            return;
        }
        putToShortCache(tip);
    }

    public static void showLong(int tip) {
        if (application != null) {
            showLong(application.getString(tip));
        }
    }

    /**
     * Skips the empty check done by showShort(String) and queues the resolved string directly;
     * nothing happens before bind.
     */
    public static void showShort(int tip) {
        if (application != null) {
            putToShortCache(application.getString(tip));
        }
    }

    public static void putToShortCache(String tip) {
        try {
            if (msgQueue.contains(tip)) { //同一弹窗在短时间内防重复
                return;
            }
            msgQueue.offer(tip);
            // Delay grows with queue length: three distinct messages A, B, C offered together get
            // 0, 2000 and 4000 ms, and a fourth identical to B is dropped while B is still queued.
            int delayTime = (msgQueue.size() - 1) * TOAST_SHORT_LENGTH;
            UIActuator.postSafely(() -> {
                try {
                    ToastCompat.makeText(application, tip, Toast.LENGTH_SHORT).show();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Each shown toast removes the oldest queue entry 2000 ms later, making room for
                // repeats and shortening later delays.
                UIActuator.postSafely(() -> msgQueue.poll(), TOAST_SHORT_LENGTH);
            }, delayTime);
        } catch (Exception e) {
            // If the queue handling throws, the message is shown directly with LENGTH_SHORT,
            // bypassing de-duplication.
            UIActuator.post(() -> {
                try {
                    ToastCompat.makeText(application, tip, Toast.LENGTH_SHORT).show();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            });
        }
    }

    /**
     * Inflates contentViewId with no parent, writes the message into textViewId only when it is
     * non-empty, and converts the x and y offsets from dp to pixels via ScreenUtils.dip2px; the
     * Toast is returned unshown.
     */
    public static Toast build(ToastBuilder builder) {
        Toast toast = new Toast(application);
        View toastView = LayoutInflater.from(application).inflate(builder.contentViewId, null);
        if (!TextUtils.isEmpty(builder.message)) {
            TextView toastTxt = toastView.findViewById(builder.textViewId);
            toastTxt.setText(builder.message);
        }
        toast.setView(toastView);
        toast.setGravity(builder.gravity, ScreenUtils.dip2px(builder.xOffSet), ScreenUtils.dip2px(builder.yOffSet));
        toast.setDuration(builder.duration);
        return toast;
    }

    /**
     * Unset fields stay 0, so the default duration equals Toast.LENGTH_SHORT and no gravity flags
     * are set.
     */
    public static class ToastBuilder {

        private int contentViewId;
        private int textViewId;
        private String message;

        private int gravity;
        private int duration;
        private int xOffSet;
        private int yOffSet;

        public ToastBuilder setContentViewId(int contentViewId) {
            this.contentViewId = contentViewId;
            return this;
        }

        public ToastBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToastBuilder setxOffSet(int xOffSet) {
            this.xOffSet = xOffSet;
            return this;
        }

        public ToastBuilder setyOffSet(int yOffSet) {
            this.yOffSet = yOffSet;
            return this;
        }

        public ToastBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public ToastBuilder setMessage(int textViewId, String message) {
            this.textViewId = textViewId;
            this.message = message;
            return this;
        }
    }
}
