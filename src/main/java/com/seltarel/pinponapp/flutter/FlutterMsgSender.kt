/*
 * Pushes native events to Flutter over an EventChannel stream. EventBus events are received on the
 * main thread, wrapped into maps with a type and a payload, and written to the sink that Flutter
 * provided in onListen. Until then, or after onCancel, messages are dropped. The companion keeps
 * the most recently constructed instance.
 */
package com.seltarel.pinponapp.flutter

import android.text.TextUtils
import android.util.Log

import com.alibaba.fastjson.JSON
import com.example.lib_bridging_gift.unifiedbridge.union.FlutterNativeEvent
import com.example.lib_bridging_gift.utils.WritableMap
import com.example.lib_bridging_gift.utils.log.PLog

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 通过EventChannel向Flutter发送消息
 */
class FlutterMsgSender(messenger: BinaryMessenger) : EventChannel.StreamHandler
{
    private val TAG = "FlutterMsgSender"

    private var channel = EventChannel(messenger, "eventChannel")

    private var events: EventChannel.EventSink? = null

    init {
        EventBus.getDefault().register(this)
        channel.setStreamHandler(this)
        Instance = this
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        Log.d(TAG, "onListen:!!!!!!!!!!!!! ")
        this.events = events
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCancel(arguments: Any?) {
        Log.d(TAG, "onCancel:!!!!!!!!!!!!! ")
        this.events = null
        // After cancel this object stops receiving EventBus events until a later onListen
        // registers it again.
        EventBus.getDefault().unregister(this)
    }


    /**
     * 发送消息给Flutter
     */
    fun sendMessageToFlutter(type: String = "NormalBridge", json: String ) {
        // The JSON string is parsed into a map, so Flutter receives structured data rather than
        // text.
        val payload = JSON.parseObject(json, Map::class.java)

        val map = mapOf<String, Any>("type" to type, "payload" to payload)
        PLog.i(TAG, "sendMessageToFlutter" + map  + "events: " + events)
        this.events?.success(map)
    }

    fun sendEvent(type: String, map: WritableMap){

        // Produces {type: "NormalBridge", payload: {params, action}}.
        val payload = mapOf<String, Any>("params" to map, "action" to type)

        val message = mapOf<String, Any>("type" to "NormalBridge", "payload" to payload)

        PLog.i(TAG, "sendMessageToFlutter: " + message  + "events: " + events)
        this.events?.success(message)

    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FlutterNativeEvent.SendEvent) {
        PLog.i(TAG, "receive $event")
        // Empty json selects the map form. Otherwise a non-empty type is kept and an empty type
        // falls back to the default, so type "" with json {"a":1} becomes {type: "NormalBridge",
        // payload: {a=1}}.
        if(TextUtils.isEmpty(event.json)){
            sendEvent(event.type, event.map)
        }else if(!TextUtils.isEmpty(event.type)){
            sendMessageToFlutter(event.type, event.json)
        } else {
            sendMessageToFlutter(json = event.json)
        }
    }

    fun destroy(){

    }

    companion object {
        /**
         * 实例
         */
        lateinit var Instance: FlutterMsgSender
    }
}
