/*
 * Receives method calls from Flutter on one named MethodChannel and dispatches them by method name
 * to native gift features. Login and header-update calls share one header map, which is wrapped in
 * a HeaderDecorate and installed globally so that later HTTP requests carry those headers. The
 * header update also switches the base URL, refreshes resources and gift configs, and turns debug
 * logging on or off. Every call gets an empty-string success reply, whatever happens.
 */
package com.seltarel.pinponapp.flutter

import android.app.Activity
import android.text.TextUtils

import com.example.lib_bridging_gift.EffectsMainFestManager
import com.example.lib_bridging_gift.EffectsManager
import com.example.lib_bridging_gift.ExhibitionCollectManager
import com.example.lib_bridging_gift.exhibition.ExhibitionRNLaunch
import com.example.lib_bridging_gift.exhibition.ExhibitionsActivity
import com.example.lib_bridging_gift.unifiedbridge.union.UnifiedBridgeHelper
import com.example.lib_bridging_gift.utils.GlobalUserState
import com.example.lib_bridging_gift.utils.SP
import com.example.lib_bridging_gift.utils.cacheclearing.ResourceManagement
import com.example.lib_bridging_gift.utils.log.PLog
import com.example.lib_bridging_gift.utils.thread.ThreadToolKit
import com.example.lib_bridging_gift.utils.toolkit.GsonTurnToolKit
import com.example.lib_bridging_gift.utils.toolkit.ToastToolKit
import com.example.lib_bridging_gift.utils.transport.Constant
import com.example.lib_bridging_gift.utils.transport.GlobalDecorateManager
import com.example.lib_bridging_gift.utils.transport.HeaderDecorate
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.HashMap

import org.json.JSONObject

class AndroidFlutterBridge(messenger: BinaryMessenger?, context: Activity) :MethodChannel.MethodCallHandler{
    /**
     * A null messenger throws here, during construction.
     */
    private val channel = MethodChannel(messenger!!, "com.seltarel.pinponapp.MethodChannel")
    private val activity:Activity
    private var dataHead: HashMap<String, String>?=null
    private val mResourceManagement: ResourceManagement
    private val userBean: GlobalUserState

    companion object {
        private const val TAG = "com.flutter.AndroidFlutterBridge"
    }

    init {
        activity = context
        mResourceManagement = ResourceManagement()
        // Registering this handler in init means calls are delivered as soon as the object exists.
        channel.setMethodCallHandler(this)
        userBean = GlobalUserState.getGlobalState()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        PLog.debug(TAG, " flutter onMethodCall: ${call.method}----- " + call.arguments)
        try{
            when (call.method) {
                "ACTION_SEND_GIFT" -> {
                    //点击flutter回传参数
                    val argumentString = call.arguments as String
                    val launch: ExhibitionRNLaunch = GsonTurnToolKit.turn(argumentString,ExhibitionRNLaunch::class.java)
                    ExhibitionsActivity.startActivityFromRN(activity, launch)
                }
                "ACTION_APP_LOGIN_DONE" -> {
                    //flutter传送过来的用户登陆信息
                    val RNResponse = call.arguments as String
                    // optString yields an empty string when the key is missing, so a payload
                    // without a token still stores an empty header value.
                    val token = JSONObject(RNResponse).optString("access_token")
                    // The map is created lazily and then reused, so the token is added alongside
                    // any headers set by an earlier header update.
                    if (dataHead == null) {
                        dataHead = HashMap()
                    }
                    dataHead?.put("Pinpon-Auth", token)
                    GlobalDecorateManager.INSTANCE.setHeaderDecorate(HeaderDecorate(dataHead))
                }

                "ACTION_UPDATE_REQUEST_HEADER" -> {
                    try {
                        val RNResponse = call.arguments as String

                        dataHead = GsonTurnToolKit.turn(RNResponse,
                            HashMap::class.java) as HashMap<String,String>?

                        GlobalDecorateManager.INSTANCE.setHeaderDecorate(HeaderDecorate(dataHead))
                        // HeaderDecorate keeps this same map, so removing the host entry here also
                        // drops it from the headers it adds afterwards; the removed value becomes
                        // the base URL.
                        val httpUrl= dataHead?.remove("host")
                        Constant.setHttpUrl(httpUrl)
                        SP.get().store(Constant.REQUEST_NAME + Constant.REQUEST_URL_KEY,httpUrl)
                        mResourceManagement.setRequest()
                        mResourceManagement.flushed()
                        ExhibitionCollectManager.INSTANCE.refreshGiftMappingConfig()
                        ExhibitionCollectManager.INSTANCE.refreshExhibitionCollectInfo()
                        // Only this one host enables the tagged, single-method log output below;
                        // any other host, or null, turns debug logging off.
                        if (TextUtils.equals(httpUrl,"https://logs.partner.example")){
                            // 该地址时启用定制日志输出
                            val formatStrategy = PrettyFormatStrategy.newBuilder()
                                .showThreadInfo(false)
                                .methodCount(1)
                                .tag("partner")
                                .build()
                            Logger.clearLogAdapters()
                            Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
                            PLog.debugAble(true)
                        } else {
                            PLog.debugAble(false)
                        }
                    }catch (ex:Exception){

                    }
                }
                "ACTION_GET_APP_SUPPORT_GIFTS" -> ThreadToolKit.postIntoWorkerPool {
                    if (!EffectsManager.INSTANCE.getGiftsEffectsManager().isChecking) {
                        val giftsManifest =
                            EffectsMainFestManager.aManager.getGiftManifest()
                        giftsManifest?.let { UnifiedBridgeHelper.SendGiftManifestToRN(giftsManifest) }
                    }
                }
                "ACTION_EVENT_CHANNEL_DONE" -> {

                }
                else -> { ToastToolKit.showLong("未添加") }
            }
        }catch (ex: Exception){
            ex.printStackTrace();
        }finally {
            // Runs for every call, including unknown methods and failures, so Flutter always
            // receives exactly one reply; for the gift-list call the reply may arrive before the
            // worker task finishes.
            result.success("")
        }
    }
}
