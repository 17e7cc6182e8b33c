/*
 * Plays gift animations in a GiftAnimationView embedded as a Flutter platform view, driven by
 * calls on a channel named with the view id. Each call's arguments are turned into a string and
 * mapped through ExhibitionCollectManager.getGiftMapType. For append the result goes to
 * addAnimation, while appends parses it as JSON holding a type and a count. dispose destroys the
 * view and detaches the handler.
 */
package com.seltarel.pinponapp.flutter.flutterview

import android.content.Context
import android.view.View
import com.example.lib_bridging_gift.ExhibitionCollectManager
import com.example.lib_bridging_gift.utils.log.PLog
import com.example.lib_bridging_gift.view.GiftAnimationView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import org.json.JSONObject

internal class MyFlutterGiftView(context: Context, messenger: BinaryMessenger, viewId: Int) : PlatformView, MethodChannel.MethodCallHandler {
    private val mGiftAnimationView: GiftAnimationView = GiftAnimationView(context)
    private var methodChannel: MethodChannel = MethodChannel(messenger, "custom_gift_platform_view_$viewId")

    override fun getView(): View {
        return mGiftAnimationView
    }

    override fun dispose() {
        mGiftAnimationView.destroy()
        methodChannel.setMethodCallHandler(null)
    }


    init {
        methodChannel.setMethodCallHandler(this)
        PLog.debug("MyFlutterGiftView", "init")
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        PLog.debug("GiftAnimationView", call.arguments.toString())
        // This runs before dispatch, so unknown methods are mapped too.
        val mapType = ExhibitionCollectManager.INSTANCE.getGiftMapType(call.arguments.toString())
        try {
            when (call.method) {
                "append" -> {
                    mGiftAnimationView.addAnimation(mapType)
                    result.success(null)
                }
                "appends" -> {
                    // Missing type or count keys fall back to the opt defaults; text that is not a
                    // JSON object throws and is answered as an error below.
                    val jsonObject = JSONObject(mapType)
                    mGiftAnimationView.addAnimations(jsonObject.optString("type"), jsonObject.optInt("count"))
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            result.error(call.method, e.message, null)
        }
    }
}
