/*
 * Creates a medals platform view for each Flutter request, passing the shared messenger, the view
 * id and the creation arguments decoded by StandardMessageCodec; the context must be non-null.
 */
package com.seltarel.pinponapp.flutter.flutterview

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

internal class MyFluttMedalsViewFactory(private val messenger: BinaryMessenger) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        return MyFluttMedalsView(context!!, messenger, viewId, args)
    }
}
