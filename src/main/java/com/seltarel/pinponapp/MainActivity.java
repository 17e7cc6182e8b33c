/*
 * Hosts the Flutter UI as an Android activity and wires native features into its engine. onCreate
 * lets the app draw edge to edge, removes the Android 12+ splash view as soon as it begins to
 * exit, and then sets up the gift-effects library helpers with this activity.
 * configureFlutterEngine registers the generated plugins, then the app's own plugins and message
 * bridges on the engine's binary messenger.
 */
package com.seltarel.pinponapp;

import android.os.Build;
import android.os.Bundle;

import androidx.core.view.WindowCompat;

import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.utils.Environment;
import com.example.lib_bridging_gift.utils.ScreenUtils;
import com.example.lib_bridging_gift.utils.toolkit.ToastToolKit;
import com.seltarel.pinponapp.flutter.AndroidFlutterBridge;
import com.seltarel.pinponapp.flutter.FlutterMsgSender;
import com.seltarel.pinponapp.flutter.flutterview.MyPlugin;
import com.seltarel.pinponapp.plugins.BackDesktopPlugin;
import com.seltarel.pinponapp.plugins.GoogleMLSegmentPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
    private final String CHANNEL = "android/back/desktop";
    private final String TAG = "MainActivity";  // 用于TAG

    private AndroidFlutterBridge flutterBridge = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Removing the view at once ends the splash without its exit animation.
            getSplashScreen().setOnExitAnimationListener((view) -> {
                view.remove();
            });
        }

        super.onCreate(savedInstanceState);

        // 初始化
        Environment.SetUpContext(this);
        // These run after super.onCreate, so the activity is already initialized when the helpers
        // receive it.
        EffectsManager.Init(this);
        ScreenUtils.initialization(this);
        ToastToolKit.bind(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        flutterEngine.getPlugins().add(new GooglePlayPlugin(this));
        flutterEngine.getPlugins().add(new BackDesktopPlugin(this));
        flutterEngine.getPlugins().add(new GoogleMLSegmentPlugin());
        flutterEngine.getPlugins().add(new MyPlugin());
        // No reference to this sender is kept here.
        new FlutterMsgSender(flutterEngine.getDartExecutor().getBinaryMessenger());
        // The bridge is held in a field for the activity's lifetime.
        flutterBridge = new AndroidFlutterBridge(flutterEngine.getDartExecutor().getBinaryMessenger(), this);
    }

    /**
     * Left empty, so nothing set up in configureFlutterEngine is undone here.
     */
    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {

    }
}
