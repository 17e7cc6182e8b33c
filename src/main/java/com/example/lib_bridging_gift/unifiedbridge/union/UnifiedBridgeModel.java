/*
 * Defines the envelope exchanged over UnifiedBridge and the plain data classes used as its
 * payloads. TurnToUnifiedBridgeModel parses an incoming JSON string into an envelope, filling in
 * defaults for type and options. toJson writes an envelope back out as action, params and options.
 * The nested Keepable classes are field-only DTOs that the helper methods serialize with
 * GsonParser, so their public field names become the payload keys. The two static option instances
 * are shared by every parsed model that falls back to defaults.
 */
package com.example.lib_bridging_gift.unifiedbridge.union;

import com.example.lib_bridging_gift.utils.toolkit.GsonParser;
import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UnifiedBridgeModel {
    public String action;
    /**
     * type is kept on the object but is not written by toJson. Parsed models default it to
     * RN_Native.
     */
    public String type;
    /**
     * May be null; toJson writes {} in that case.
     */
    public JSONObject params;
    public UnifiedBridgeModelOption options;

    /**
     * Builds the JSON text by hand: action as a quoted string, params as its own toString, and
     * options through Gson. For action "A" with no params and default options, the output has the
     * form {"action":"A","params":{},"options":{...}}.
     */
    public String toJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"action\":\"" + this.action + "\"");
        sb.append(",\"params\":");
        sb.append(this.params == null ? "{}" : this.params.toString());
        sb.append(",\"options\":");
        // Gson renders null options as the literal null, so the output stays parseable JSON.
        sb.append(GsonParser.getGson().toJson(this.options));
        sb.append("}");
        return sb.toString();
    }

    /**
     * Action 处理选项
     * -
     * sync：即 postIntoUIThread
     * needcallback：是否需要把处理结果回调给ReactNative
     * timeout：处理Action的超时时间
     */
    public static class UnifiedBridgeModelOption {
        /**
         * sync is the field that toString calls postIntoUIThread.
         */
        public boolean sync = false;
        public boolean needcallback = false;
        /**
         * timeout stays 0 unless the three-argument constructor sets it.
         */
        public long timeout = 0;

        public UnifiedBridgeModelOption() {
        }

        public UnifiedBridgeModelOption(boolean sync, boolean needcallback) {
            this.sync = sync;
            this.needcallback = needcallback;
        }

        public UnifiedBridgeModelOption(boolean sync, boolean needcallback, long timeout) {
            this.sync = sync;
            this.needcallback = needcallback;
            this.timeout = timeout;
        }

        @Override
        public String toString() {
            return "UnifiedBridgeModelOption{" +
                    "postIntoUIThread=" + sync +
                    ", needcallback=" + needcallback +
                    ", timeout=" + timeout +
                    '}';
        }
    }

    /**
     * These are shared instances. The parser gives the same object to every defaulted model, so
     * changing a field on one model's options changes it for all of them.
     */
    public static final UnifiedBridgeModelOption default_options_without_callback = new UnifiedBridgeModelOption(false, false, 0);
    public static final UnifiedBridgeModelOption default_options_with_callback = new UnifiedBridgeModelOption(false, true, 0);

    @Override
    public String toString() {
        return "UnifiedBridgeModel{" +
                "action='" + action + '\'' +
                ", type='" + type + '\'' +
                ", params=" + params +
                ", option=" + options +
                '}';
    }

    /**
     * Returns null when the text is not valid JSON or has no action key. Otherwise the model's
     * type falls back to RN_Native and its options to default_options_without_callback.
     */
    public static UnifiedBridgeModel TurnToUnifiedBridgeModel(String jsonString) {
        UnifiedBridgeModel model = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            if (!json.has("action"))//action参数为必填
            {
                return null;
            }
            model = new UnifiedBridgeModel();
            // optString accepts an action of any JSON type and converts it to text, so 5 becomes
            // "5".
            model.action = json.optString("action");

            if (!json.has("type")) {
                model.type = "RN_Native";
            } else {
                model.type = json.optString("type");
            }
            // params is null when the key is missing or is not a JSON object.
            model.params = json.optJSONObject("params");
            if (json.has("options")) {
                // If options is present but not an object, optJSONObject returns null and toString
                // throws, so the catch falls back to the defaults. An object missing some keys
                // still parses, and those fields keep their declared defaults.
                try {
                    model.options = GsonParser.getGson().fromJson(json.optJSONObject("options").toString(), UnifiedBridgeModelOption.class);
                } catch (Exception e) {
                    model.options = default_options_without_callback;
                    e.printStackTrace();
                }
            } else {
                model.options = default_options_without_callback;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return model;
    }

    public static class RNShowNativePage implements Keepable {
        /**
         * Most String fields start empty rather than null; share_type and title have no
         * initializer and start null.
         */
        public String pageName = "";
        public String url = "";
        public String id = "";
        public String name = "";
        public String avatar = "";
        public int sex = 0;

        public String gid = "";//家族id
        public String room_id = "";//房间id
        public String room_password = "";//房间密码
        public String room_type = "";//房间类型
        public String child_type = "";//房间子类型
        public String current = "";

        public String from = "";
        public String type = "";
        /***
         * 直接限定web页面的type
         */
        public String webType = "";
        public boolean needToken = false;
        public boolean noTitleBar = false;
        public String share_type;
        public String title;

    }

    public static class RNGetFriendsList implements Keepable {
        public List<String> userIds;
    }

    public static class RNSelfRealVolume implements Keepable {
        public int realVolume;
        /**
         * roomType and maxVolume default to anonymous and 100 unless the caller sets them.
         */
        public String roomType = "anonymous";
        public int maxVolume = 100;
    }

    /**
     * sendUploadSuccessToRn copies these three fields into the voice_id, url and time keys.
     */
    public static class RNRecordBean implements Keepable, Serializable {
        public String voice_id;
        public String url;
        public int time;

        public RNRecordBean(String voice_id, String url, int time) {
            this.voice_id = voice_id;
            this.url = url;
            this.time = time;
        }
    }

    public static class RNRecordMusicDeleteBean implements Keepable {
        public Data data;

        public static class Data implements Keepable {
            public String local_id;
            /**
             * status starts at 1 and message starts empty until set.
             */
            public int status = 1;
            public String message = "";
        }
    }

    public static class RNRecordMusicBean implements Keepable {
        public String local_id;
        public String file_path;//录音文件地址
        public String avater;//头像
        public String music_id;
        public String song_name;//歌名
        public String room_id;
        /***
         * 创建时间
         */
        public long creat_time;


        /***
         * 时长
         */
        public int length;
        /***
         * 大小
         */
        public long size;

        /**
         * status starts at 1, the same default as RNRecordMusicDeleteBean.Data.
         */
        public int status = 1;


        @Override
        public String toString() {
            return "RNRecordMusicBean{" +
                    ", local_id='" + local_id + '\'' +
                    ", file_path='" + file_path + '\'' +
                    ", avater='" + avater + '\'' +
                    ", music_id='" + music_id + '\'' +
                    ", song_name='" + song_name + '\'' +
                    ", room_id='" + room_id + '\'' +
                    ", creat_time='" + creat_time + '\'' +
                    ", length='" + length + '\'' +
                    ", size='" + size + '\'' +
                    ", status='" + status + '\'' +
                    '}';
        }
    }

    public static class RNUploadProgress implements Keepable {
        public String local_id;
        public float progress;
    }


    public static class RNUploadResult implements Keepable {
        public String local_id;
        public String url;
        /**
         * status starts at 0 here, unlike the record beans, which start at 1.
         */
        public int status = 0;
        public String message;
        public String hash;


    }

    public static class RNImageUploadResult implements Keepable {
        public String file_url;
        public String file_id;
        public String file_path;
        public String file_hash;
        public int code;
        public String message;
        /**
         * result starts false until it is set explicitly.
         */
        public boolean result = false;

    }

    public static class RNChangeVoiceTypeResult implements Keepable {
        public int type;
        public boolean success;
    }

    public static class RNOpenHtml implements Keepable {
        public String url;
        public String from;

        public RNOpenHtml() {
        }

        public RNOpenHtml(String url, String from) {
            this.url = url;
            this.from = from;
        }
    }

    public static class RNGotoGameList implements Keepable {
        /**
         * type defaults to 1 and needLogin to true when left unset.
         */
        public int type = 1;
        public String from;
        public String child;
        public boolean needLogin = true;
    }

    public static class RNJumpType implements Keepable {
        public HashMap<String, String> square;
    }

    public static class RNGetLocation implements Keepable {
        public double latitude;
        public double longitude;
    }

    public static class LoginResult implements Keepable {
        /**
         * The token string is nested inside Token, so the serialized form is two levels deep:
         * token, then tokenString.
         */
        public Token token;

        public LoginResult(String tokenString) {
            token = new Token(tokenString);
        }

        public static class Token implements Keepable {
            public String tokenString;

            public Token(String tokenString) {
                this.tokenString = tokenString;
            }
        }
    }

    public static class JSBillData implements Keepable {
        public String id = "";
        public String price = "";
    }

    public static class RNRgoto implements Keepable {
        public String url = "";
    }

    public static class UnifiedBridgeGifts implements Keepable {
        /**
         * datas stays null until the caller assigns it, as SendGiftManifestToRN does before
         * filling it.
         */
        public ArrayList<UnifiedBridgeGiftsItem> datas;
    }

    public static class UnifiedBridgeGiftsItem implements Keepable {

        /**
         * SendGiftManifestToRN fills this class. gift_image is the CDN-prefixed image path, and
         * main_type and child_type are empty strings when the source item has no gift_map.
         */
        public HashMap<String, String> gift_name_i18n;
        public String gift_image;
        public String gift_name;
        public int gift_pop;

        public int cat_type;
        public String main_type;
        public String child_type;
        public String type;
    }
}
