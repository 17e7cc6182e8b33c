/*
 * Carries a command for the JS side through RxToolKit: the command's JSON, or, as SendJsCommend,
 * the JSON of a reply to a JS call.
 */
package com.example.lib_bridging_gift.unifiedbridge.union;

public class UnifiedBridgeJSEvent {
    public String json;

    public UnifiedBridgeJSEvent(String json) {
        this.json = json;
    }

    public static class SendJsCommend {
        public String json;

        public SendJsCommend(String json) {
            this.json = json;
        }
    }
}
