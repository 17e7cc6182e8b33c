/*
 * Commands sent to the RN side or to JS, each with optional JSON params, sync, callback and
 * timeout options, plus a result reply to JS and a filter check on incoming type and content
 * combinations.
 */
package com.example.lib_bridging_gift.unifiedbridge.union;

import org.json.JSONObject;

/**
 * union_bridge
 */
public interface IUnifiedBridge {
    void SendCommendIntoRN(String action);

    void SendCommendIntoJS(String action);

    void SendCommendIntoRN(String action, JSONObject params);

    void SendCommendIntoJS(String action, JSONObject params);

    void SendCommendIntoRN(String action, boolean needcallback);

    void SendCommendIntoJS(String action, boolean needcallback);

    /**
     * Full form that the shorter RN overloads delegate to.
     */
    void SendCommendIntoRN(String action, JSONObject params, boolean sync, boolean needcallback, long timeout);

    void SendCommendIntoRNDirectly(String action);

    void SendCommendIntoJS(String action, JSONObject params, boolean sync, boolean needcallback, long timeout);

    /**
     * Replies to a JS request with an action, a ticket and a success flag with a message.
     */
    void SendJsCommend(String action, String ticket, boolean success, String message);

    /**
     * 根据过滤配置过滤掉不规范的 type 和 childtype 组合。
     */
    boolean filterByReactNative(String type, JSONObject contentMap);
}
