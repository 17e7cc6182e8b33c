/*
 * Base activity whose UI work is dropped once it is finishing or destroyed: runOnUiThreadSafely
 * posts through a SafeHandler that onDestroy releases.
 */
package com.example.lib_bridging_gift.exhibition;

import androidx.appcompat.app.AppCompatActivity;

import com.example.lib_bridging_gift.utils.thread.SafeHandler;

public class SafeActivity extends AppCompatActivity {
    private final SafeHandler mSafeHandler = new SafeHandler();

    public void runOnUiThreadSafely(Runnable runnable) {
        mSafeHandler.postSafely(() -> {
            if (!isFinishing() && !isDestroyed()) {
                runnable.run();
            }
        });
    }

    @Override
    protected void onDestroy() {
        mSafeHandler.release();
        super.onDestroy();
    }
}
