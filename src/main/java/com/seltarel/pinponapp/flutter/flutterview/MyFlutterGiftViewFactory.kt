/*
 * Builds a gift platform view for each Flutter request. The creation arguments are ignored, so all
 * setup arrives later over the view's method channel, and the context must be non-null.
 */
package com.seltarel.pinponapp.flutter.flutterview

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

internal class MyFlutterGiftViewFactory(private val messenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        return MyFlutterGiftView(context!!, messenger, viewId)
    }
}
