/*
 * Opens a store app's detail page for a given package when Flutter calls the "entergoogle" method
 * on the "googleplay" channel. onAttachedToEngine creates the channel and a handler instance bound
 * to the application context, and onMethodCall forwards the "packageName" argument to
 * launchAppDetail with the store package com.android.vending.
 */
package com.seltarel.pinponapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class GooglePlayPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public static String CHANNEL = "googleplay";

    private Context context;

    /**
     * Static, so every instance shares it, and each onAttachedToEngine call replaces it with a
     * channel on the newest engine's messenger.
     */
    static MethodChannel channel;

    GooglePlayPlugin(Context context) {
        this.context = context;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Any other method name gets notImplemented, which Flutter surfaces to the caller as a
        // missing-method error.
        if (call.method.equals("entergoogle")) {
            String packageName = call.argument("packageName");
            launchAppDetail(packageName, "com.android.vending");
            // True is reported even when launchAppDetail returned early or its launch threw,
            // because those outcomes are not passed back.
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 启动到应用商店app详情界面
     *
     * @param pkgName       目标App的包名
     * @param appPkgName    应用商店包名，如果是""则由系统弹出应用商店列表供用户选择,否则调转到目标市场的应用详情界面
     *                      谷歌应用商店包名："com.android.vending"
     */
    public void launchAppDetail(final String pkgName, String appPkgName) {
        try {
            // TextUtils.isEmpty is true for both null and "", so a call without a packageName
            // silently does nothing.
            if (TextUtils.isEmpty(pkgName)) return;
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(appPkgName))
                intent.setPackage(appPkgName);
            // The context here is the application context, not an Activity, and Android requires
            // NEW_TASK to start an activity from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        // The handler is a separate instance from the one the engine attached, built with the
        // application context, so it does not hold on to any Activity.
        final GooglePlayPlugin instance = new GooglePlayPlugin(binding.getApplicationContext());
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {

    }
}
