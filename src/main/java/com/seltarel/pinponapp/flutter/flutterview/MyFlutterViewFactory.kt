/*
 * Builds an avatar decoration platform view for each Flutter request. It casts the decoded
 * creation arguments to a map, so a non-map value throws, and it requires a non-null context.
 */
package com.seltarel.pinponapp.flutter.flutterview

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

internal class MyFlutterViewFactory(private val messenger: BinaryMessenger) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        return MyFlutterView(context!!, messenger, viewId, args as Map<String, Any>?)
    }
}
