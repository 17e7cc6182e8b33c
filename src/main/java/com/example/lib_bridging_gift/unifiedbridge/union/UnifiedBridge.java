/*
 * Lazily created singleton that turns bridge commands into JSON and hands them off as events. RN
 * commands become a UnifiedBridgeModel tagged "RN_Native", serialised and posted on the default
 * EventBus as a SendEvent; JS commands are tagged "JS_Native" and emitted through RxToolKit. Short
 * overloads fill in sync true, no callback and timeout 0. filterByReactNative checks a type and
 * its content against mFilter.
 */
package com.example.lib_bridging_gift.unifiedbridge.union;

import android.text.TextUtils;

import com.example.lib_bridging_gift.unifiedbridge.union.model.ReactNativeSocketFilter;
import com.example.lib_bridging_gift.utils.RxToolKit;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跨平台混合开发 <br/>
 * 处理 Flutter 和 原生的跨端交互。
 * 处理 Flutter 和 H5 的跨端交互。
 * 处理 Native Call Flutter
 */
public class UnifiedBridge implements IUnifiedBridge {
    private static final String TAG = "UnifiedBridge";
    /**
     * volatile makes the double-checked locking in Impl publish a fully built instance to other
     * threads.
     */
    private static volatile UnifiedBridge mInstance;
    /**
     * While this is null, filterByReactNative returns false for every input.
     */
    private ReactNativeSocketFilter mFilter = null;

    private UnifiedBridge() {

    }

    public static UnifiedBridge Impl() {
        if (mInstance == null) {
            synchronized (UnifiedBridge.class) {
                if (mInstance == null) {
                    mInstance = new UnifiedBridge();
                }
            }
        }
        return mInstance;
    }

    public static IUnifiedBridge Api() {
        return Impl();
    }

    /**
     * Packs the call into a model; the timeout is stored as given, so 0 from the short overloads
     * is passed on unchanged.
     */
    private UnifiedBridgeModel createModel(String action, String realType, JSONObject params, boolean needResponseSync, boolean needCallback, long timeOut) {
        UnifiedBridgeModel model = new UnifiedBridgeModel();
        model.action = action;
        model.params = params;
        model.type = realType;
        UnifiedBridgeModel.UnifiedBridgeModelOption options = new UnifiedBridgeModel.UnifiedBridgeModelOption();
        options.sync = needResponseSync;
        options.needcallback = needCallback;
        options.timeout = timeOut;
        model.options = options;
        return model;
    }

    @Override
    public void SendCommendIntoRN(String action) {
        SendCommendIntoRN(action, null);
    }

    @Override
    public void SendCommendIntoRN(String action, boolean needcallback) {
        SendCommendIntoRN(action, null, true, needcallback, 0);
    }

    @Override
    public void SendCommendIntoRN(String action, JSONObject params) {
        SendCommendIntoRN(action, params, true, false, 0);
    }

    @Override
    public void SendCommendIntoRN(String action, JSONObject params, boolean sync, boolean needcallback, long timeout) {
        String type = "RN_Native";
        UnifiedBridgeModel model = createModel(action, type, params, sync, needcallback, timeout);
        SendCommendIntoRNDirectly(model.toJson());
    }

    @Override
    public void SendCommendIntoRNDirectly(String action) {
        // Only the JSON string is set, so type and map in the posted event are null.
        EventBus.getDefault().post(new FlutterNativeEvent.SendEvent(action));
    }

    @Override
    public void SendCommendIntoJS(String action) {
        SendCommendIntoJS(action, null);
    }

    @Override
    public void SendCommendIntoJS(String action, boolean needcallback) {
        SendCommendIntoJS(action, null, true, needcallback, 0);
    }

    @Override
    public void SendCommendIntoJS(String action, JSONObject params) {
        SendCommendIntoJS(action, params, true, false, 0);
    }

    @Override
    public void SendCommendIntoJS(String action, JSONObject params, boolean sync, boolean needcallback, long timeout) {
        String type = "JS_Native";
        UnifiedBridgeModel model = createModel(action, type, params, sync, needcallback, timeout);
        PLog.i(TAG, "sendMessageToJS: " + model.toString());
        // Unlike the RN path, this is not posted on EventBus; only the JSON string travels in the
        // event.
        RxToolKit.Emit(new UnifiedBridgeJSEvent(model.toJson()));
    }

    @Override
    public void SendJsCommend(String action, String ticket, boolean success, String message) {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("action", action);
            JSONObject resultObj = new JSONObject();
            if (ticket == null) {
                resultObj.put("ticket", "");
            } else {
                resultObj.put("ticket", ticket);
            }
            resultObj.put("success", success);
            resultObj.put("message", message);
            object.put("params", resultObj);
        } catch (JSONException e) {
            // On failure the partly built object is still serialised and emitted.
            e.printStackTrace();
        }
        String jsonString = object.toString();
        RxToolKit.Emit(new UnifiedBridgeJSEvent.SendJsCommend(jsonString));
    }

    @Override
    public boolean filterByReactNative(String type, JSONObject contentMap) {
        // false is returned when no filter entries exist or anything throws, such as a null
        // contentMap.
        boolean result = false;
        try {
            if (mFilter != null && mFilter.data != null && !ToolKit.isEmpty(mFilter.data)) {
                boolean pass = true;
                // Every entry of a matching type is checked; any one that blocks decides.
                for (ReactNativeSocketFilter.ReactNativeSocketFilterData filterData : mFilter.data) {
                    // Example: an entry for "gift" with child {key "sub", value "x"} gives false
                    // for content {"sub":"x"} and true for {"sub":"y"}; a type with no entry stays
                    // true.
                    if (TextUtils.equals(filterData.type, type)) {
                        /** type 中 chlid 为空， 直接拦截 */
                        if (ToolKit.isEmpty(filterData.chlid)) {
                            pass = false;
                            continue;
                        }
                        boolean anyMatch = false;
                        for (ReactNativeSocketFilter.ReactNativeSocketFilterChildType childType : filterData.chlid) {
                            // optString yields "" for a missing key, so a child value of "" also
                            // matches content without that key.
                            String optString = contentMap.optString(childType.key);
                            if (TextUtils.equals(optString, childType.value)) {
                                anyMatch = true;
                                break;
                            }
                        }
                        if (anyMatch) {
                            pass = false;
                        }
                    }
                }
                result = pass;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }
}
