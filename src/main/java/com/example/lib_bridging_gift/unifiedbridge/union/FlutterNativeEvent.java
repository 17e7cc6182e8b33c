/*
 * Carries messages from the bridge to whatever listens on the event bus; SendEvent holds either a
 * raw JSON string, a type with JSON, or a type with a WritableMap.
 */
package com.example.lib_bridging_gift.unifiedbridge.union;

import com.example.lib_bridging_gift.utils.WritableMap;

public class FlutterNativeEvent {
    /**
     * Each constructor fills only its fields; the rest stay null, as in the JSON-only event posted
     * by UnifiedBridge.
     */
    static public class SendEvent {
        public String json;
        public String type;
        public WritableMap map;

        public SendEvent(String json) {
            this.json = json;
        }

        public SendEvent(String type, String json) {
            this.type = type;
            this.json = json;
        }

        public SendEvent(String type, WritableMap map) {
            this.type = type;
            this.map = map;
        }

        @Override
        public String toString() {
            return "SendEvent{" +
                    "json='" + json + '\'' +
                    ", type='" + type + '\'' +
                    ", map=" + map +
                    '}';
        }
    }
}
