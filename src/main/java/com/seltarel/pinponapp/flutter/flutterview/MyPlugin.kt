/*
 * Registers the three native platform views with the Flutter engine when the plugin attaches. Each
 * one sits under a fixed view type that Dart widgets must request using the same string.
 */
package com.seltarel.pinponapp.flutter.flutterview

import io.flutter.embedding.engine.plugins.FlutterPlugin

class MyPlugin : FlutterPlugin {
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Shared by all three factories.
        val messenger = flutterPluginBinding.binaryMessenger

        //  头饰
        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            "plugins.flutter.io/custom_avatar_box_platform_view",
            MyFlutterViewFactory(messenger)
        )

        //  礼物
        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            "plugins.flutter.io/custom_gift_platform_view",
            MyFlutterGiftViewFactory(messenger)
        )

        //  个人勋章
        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            "plugins.flutter.io/custom_role_platform_view",
            MyFluttMedalsViewFactory(messenger)
        )
    }

    /**
     * Nothing to release here; each view detaches its own handler in dispose.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {

    }
}
