/*
 * Shows medal titles in a FlowLayout as a Flutter platform view and keeps it updated over a
 * per-view method channel. Creation arguments give the first titles and an item height that is
 * converted once and then reused. A later setTitles call rebuilds the layout with new titles.
 * After each rebuild, the value the layout reports goes back to Dart as onLayoutEvent with a
 * height entry.
 */
package com.seltarel.pinponapp.flutter.flutterview

import android.content.Context
import android.view.View
import com.example.lib_bridging_gift.utils.ScreenUtils
import com.example.lib_bridging_gift.utils.log.PLog
import com.example.lib_bridging_gift.view.FlowLayout
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

internal class MyFluttMedalsView(context: Context, messenger: BinaryMessenger, private val viewId: Int, args: Any?) : PlatformView, MethodChannel.MethodCallHandler {
    private val mFlowLayout: FlowLayout = FlowLayout(context)
    /**
     * The channel is named with viewId, so each instance answers only the Dart widget created with
     * that id.
     */
    private var methodChannel: MethodChannel = MethodChannel(messenger, "custom_role_platform_view_$viewId")
    /**
     * Item height passed to addMedalsForRn; it stays 70f only when no creation arguments arrive.
     */
    private var mProportional = 70f
    override fun getView(): View {
        return mFlowLayout
    }

    override fun dispose() {
        mFlowLayout.clearFocus()
        methodChannel.setMethodCallHandler(null)
    }

    init {
        val creationParams = args as Map<String?, Any?>?
        creationParams?.let { map ->
            PLog.i("MyFlutterView", "$map $viewId")
            val titles = map["titles"] as List<HashMap<String, String>>?
            val itemHeight = map["itemHeight"] as Double
            mProportional = ScreenUtils.dpToPx(itemHeight.toFloat()).toFloat()
            mFlowLayout.addMedalsForRn(titles, mProportional) {
                val data = HashMap<String, Any?>().apply {
                    put("height", it.toDouble())
                }
                methodChannel.invokeMethod("onLayoutEvent", data)
            }
        }

        methodChannel.setMethodCallHandler(this)
    }


    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        PLog.debug("MyFluttMedalsView", call.arguments.toString())
        when (call.method) {
            "setTitles" -> {
                try {
                    val titles = call.arguments as List<HashMap<String, String>>?
                    mFlowLayout.addMedalsForRn(titles, mProportional){
                        val data = HashMap<String, Any?>().apply {
                            put("height", it.toDouble())
                        }
                        methodChannel.invokeMethod("onLayoutEvent", data)
                    }
                    result.success(null)
                } catch (e: Exception) {
                    result.error(call.method, e.message, null)
                }
            }
            else -> result.notImplemented()
        }
    }
}
