package com.seltarel.pinponapp.plugins;

import android.app.Activity;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

/**
 * Flutter plugin on the "android/back/desktop" channel: a call sends the app to the background
 * (the activity's task goes to the back) instead of closing it, and replies whether it moved.
 */
public class BackDesktopPlugin implements FlutterPlugin {
    public static final String CHANNEL = "android/back/desktop";

    private final Activity activity;
    private MethodChannel channel;

    public BackDesktopPlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler((call, result) -> result.success(activity.moveTaskToBack(true)));
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }
}
