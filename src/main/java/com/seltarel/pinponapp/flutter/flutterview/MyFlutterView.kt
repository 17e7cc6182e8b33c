/*
 * Shows an avatar decoration in a HeadDecorateImageView as a Flutter platform view. An optional
 * creation argument sets the first decoration. After that, setText swaps it and getData echoes
 * values back, over a channel named with the view id. dispose clears the decoration animation
 * before detaching the handler.
 */
package com.seltarel.pinponapp.flutter.flutterview

import android.content.Context
import android.view.View
import com.example.lib_bridging_gift.utils.log.PLog
import com.example.lib_bridging_gift.view.HeadDecorateImageView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

internal class MyFlutterView(context: Context, messenger: BinaryMessenger, private val viewId: Int, args: Map<String, Any>?) : PlatformView, MethodChannel.MethodCallHandler {
    private val mDecorateImageView: HeadDecorateImageView = HeadDecorateImageView(context)
    private var methodChannel: MethodChannel = MethodChannel(messenger, "custom_avatar_box_platform_view_$viewId")

    override fun getView(): View {
        return mDecorateImageView
    }

    override fun dispose() {
        mDecorateImageView.clearDecorAnim()
        methodChannel.setMethodCallHandler(null)
    }

    init {
        args?.let {
            PLog.i("MyFlutterView", "$args $viewId")
            // When arguments are present, type must be a non-null String, or construction throws.
            val type = args["type"] as String
            mDecorateImageView.setDecorAnim(type)
        }
        methodChannel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        PLog.debug("AvatarPlatformBox", call.arguments.toString())
        when (call.method) {
            "setText" -> {
                // A missing avatar_box key yields null, which is passed straight to setDecorAnim.
                val avatarBox = call.argument<String>("avatar_box")
                mDecorateImageView.setDecorAnim(avatarBox)
                result.success(null)
            }
            "getData" -> {
                val avatar = call.argument<String>("avatar")
                val avatarBox = call.argument<String>("avatar_box")
                // For example, avatar "a" and avatar_box "b" reply with avatar "hello,a" and
                // avatar_box "b"; a missing avatar_box becomes the text "null".
                result.success(mapOf("avatar" to "hello," + avatar, "avatar_box" to avatarBox.toString()))
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
