/*
 * Turns native-side events into named commands for the React Native side of UnifiedBridge. Each
 * static method builds a JSONObject payload and passes the action name with it to
 * UnifiedBridge.Api().SendCommendIntoRN. Some payloads are built by putting fields by hand; others
 * come from serializing a UnifiedBridgeModel DTO with GsonParser and reparsing the string.
 * JSON-building errors are caught and printed, so the command usually still goes out;
 * sendOpenDevToRN is the exception and rethrows. No state is kept between calls, and two methods
 * send through a caller-supplied IUnifiedBridge instead of the shared Api(), doing nothing when it
 * is null.
 */
package com.example.lib_bridging_gift.unifiedbridge.union;

import android.text.TextUtils;

import com.example.lib_bridging_gift.EffectsManager;
import com.example.lib_bridging_gift.R;
import com.example.lib_bridging_gift.gifts.model.GiftManifest;
import com.example.lib_bridging_gift.gifts.model.GiftManifestItem;
import com.example.lib_bridging_gift.utils.MessageUtils;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.thread.ThreadToolKit;
import com.example.lib_bridging_gift.utils.toolkit.GsonParser;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedBridgeHelper {

    /**
     * 告知RN进入语音房状态
     */
    public static void enterRoomResult(String roomType, int code) {
        // A put failure is only printed. The command below is still sent with whatever keys were
        // added before the failure.
        JSONObject params = new JSONObject();
        try {
            params.put("roomType", roomType);
            params.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_ENTER_ROOM_RESULT", params);
    }

    /**
     * 发送礼物信息到RN
     *
     * @param manifest 礼物信息对象
     */
    public static void SendGiftManifestToRN(GiftManifest manifest) {
        // Every exception is caught at the bottom, including a null manifest or a null gifts list.
        // In that case no ACTION_APP_SUPPORT_GIFTS command is sent at all.
        try {
            UnifiedBridgeModel.UnifiedBridgeGifts data = new UnifiedBridgeModel.UnifiedBridgeGifts();
            ArrayList<UnifiedBridgeModel.UnifiedBridgeGiftsItem> datas = new ArrayList<UnifiedBridgeModel.UnifiedBridgeGiftsItem>();
            data.datas = datas;

            // The CDN prefix is read once and reused for every item in the loop.
            String cdn = EffectsManager.GetGiftCdn();
            for (GiftManifestItem item : manifest.gifts) {
                UnifiedBridgeModel.UnifiedBridgeGiftsItem giftItem = new UnifiedBridgeModel.UnifiedBridgeGiftsItem();
                giftItem.gift_name_i18n = item.name_i18n;
                giftItem.type = item.gift_type;
                giftItem.cat_type = item.cat_type;

                // Items without gift_map get empty strings rather than null for main_type and
                // child_type, so both fields always hold a string.
                if (item.gift_map != null) {
                    giftItem.main_type = item.gift_map.main_type;
                    giftItem.child_type = item.gift_map.child_type;
                } else {
                    giftItem.main_type = "";
                    giftItem.child_type = "";
                }
                // This is plain concatenation with no separator added. A prefix "cdn/" and image
                // "a.png" give "cdn/a.png", and a null image becomes the text "null" after the
                // prefix.
                giftItem.gift_image = cdn + item.image;
                giftItem.gift_name = item.getNameNew();
                giftItem.gift_pop = item.popular;
                data.datas.add(giftItem);
            }

            // The DTO goes through Gson to a string and back into a JSONObject, so the payload
            // keys follow the field names of UnifiedBridgeGiftsItem.
            UnifiedBridge.Api().SendCommendIntoRN("ACTION_APP_SUPPORT_GIFTS", new JSONObject(GsonParser.getGson().toJson(data)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the given id under the user_id key. SendAddFriendAction and
     * SendBlackListAddAction build the same one-key payload under their own action names.
     */
    public static void SendDeleteFriendAction(String user_id) {
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_DELETE_FRIEND", param);
    }

    public static void SendAddFriendAction(String user_id) {
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_ADD_FRIEND", param);
    }

    public static void SendLeaveAudioRoomAction() {
        UnifiedBridge.Api().SendCommendIntoRN("LEAVE_AUDIO_ROOM");
    }

    public static void SendLeaveFlightChessAction() {
        UnifiedBridge.Api().SendCommendIntoRN("LEAVE_FLIGHT_ROOM");
    }

    public static void SendBlackListAddAction(String user_id) {
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("black_list_add", param);
    }

    public static void SendMiniGameReportToRn() {
        UnifiedBridge.Api().SendCommendIntoRN("EVENT_SHARE_MINI_GAME_SUCCESS");
    }

    /**
     * Reports a timeout as a common result with code -1 and the localized action-timeout text. It
     * uses the five-argument overload with false, false and 0, and does nothing when the bridge is
     * null.
     */
    public static void SendTaskTimeOut(IUnifiedBridge unifiedbridge,String actionName) {
        if (unifiedbridge != null)
            unifiedbridge.SendCommendIntoRN(actionName, CreateCommonRequestResultJSON(-1, MessageUtils.getString(R.string.string_action_timeout)), false, false, 0);
    }

    /**
     * Same shape and overload as SendTaskTimeOut, but the caller chooses the code and message and
     * the action name they are sent under.
     */
    public static void SendRequestCommonResultError(IUnifiedBridge unifiedbridge, String actionName, int error_type, String error_message) {
        if (unifiedbridge != null)
            unifiedbridge.SendCommendIntoRN(actionName, CreateCommonRequestResultJSON(error_type, error_message), false, false, 0);
    }

    public static void SendQuitFamilyToRn() {
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_QUIT_FAMILY");
    }

    /**
     * Builds the shared result shape, for example (-1, "x") gives {"code":-1,"message":"x"}. A
     * null message leaves the message key out, because org.json put removes a key when given null.
     */
    public static JSONObject CreateCommonRequestResultJSON(int code, String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /***
     * 发送当前上传进度到RN
     */
    public static void sendUploadProgressToRN(UnifiedBridgeModel.RNUploadProgress uploadProgress) {
        // Serializes the DTO with GsonParser.createJson and reparses it, then logs the result.
        // Unlike most helpers here, it uses the five-argument overload with true, false and 0.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(GsonParser.createJson(uploadProgress));
            PLog.e("sendLocalRecordListToRN", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_LOCAL_MUSIC_UPLOAD_PROGRESS", jsonObject, true, false, 0);
    }

    /***
     * 发送result到RN
     */
    public static void sendUploadResultRoRN(UnifiedBridgeModel.RNUploadResult uploadResult) {
        // Same pattern and overload flags as sendUploadProgressToRN, applied to the upload result
        // DTO under the upload status action.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(GsonParser.createJson(uploadResult));
            PLog.e("sendUploadResultRoRN", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_LOCAL_MUSIC_UPLOAD_STATUS", jsonObject, true, false, 0);
    }

    /***
     * 发送变声类型到RN
     */
    public static void sendChangeVoiceTypeToRN(UnifiedBridgeModel.RNChangeVoiceTypeResult changeVoiceTypeResult) {
        // Same serialize-and-reparse pattern as the upload helpers, but sent through the
        // two-argument overload.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(GsonParser.createJson(changeVoiceTypeResult));
            PLog.e("sendChangeVoiceTypetoRN", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_CHANGE_VOICE_TYPE", jsonObject);
    }

    /**
     * 发送RN url到RN
     */
    public static void sendOpenHTMLToRN(UnifiedBridgeModel.RNOpenHtml rnOpenHtml) {
        // Starts from an empty object, so if the reparse throws, an empty payload is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(GsonParser.createJson(rnOpenHtml));
            PLog.e("sendOpenHTMLToRN", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_OPEN_RN_HTML", jsonObject);
    }

    /***
     * 发送实时音量到RN
     */
    public static void sendSelfRealVolumeToRN(UnifiedBridgeModel.RNSelfRealVolume selfRealVolume) {
        JSONObject jsonObject = new JSONObject();

        // Catches any Exception, not just JSONException, so a Gson serialization failure also
        // leaves the empty payload in place and the command is still sent.
        try {
            jsonObject = new JSONObject(GsonParser.createJson(selfRealVolume));

            PLog.e("sendSelfRealVolumeToRN", jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_SELF_VOLUME", jsonObject);
    }

    /***
     * 发送好友userid列表
     */
    public static void getFriendIDsFromRN(UnifiedBridgeModel.RNGetFriendsList getFriendsList) {
        // The work is handed to ThreadToolKit.postIntoSinglePool, so serialization and sending
        // happen when that task runs, not during this call. Changes made to getFriendsList before
        // the task runs are included in what is sent.
        ThreadToolKit.postIntoSinglePool(() -> {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject = new JSONObject(GsonParser.createJson(getFriendsList));
                PLog.e("getFriendIDsFromRN", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            UnifiedBridge.Api().SendCommendIntoRN("FRIENDLY_USER_REQUEST", jsonObject);
        });
    }

    /***
     * 通知RN家族信息更新
     */
    public static void sendSaveFamilyInfoToRn() {
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_UPDATE_GROUP");
    }

    /**
     * 家族草稿箱更新
     */
    public static void sendDraftUpdateToRn(String draftMsgType, String draftMsgId, String content) {
        // Keys are renamed for the receiver: draftMsgType goes under msg_type, draftMsgId under
        // id, and content under message.
        JSONObject param = new JSONObject();
        try {
            param.put("msg_type", draftMsgType);
            param.put("id", draftMsgId);
            param.put("message", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_UPDATE_DRAFT_MESSAGE", param);
    }

    /**
     * 查询草稿消息
     */
    public static void sendQueryDraftMsgToRn(String draftMsgType, String draftMsgId) {
        // Uses the same msg_type and id keys as sendDraftUpdateToRn, without message.
        JSONObject param = new JSONObject();
        try {
            param.put("msg_type", draftMsgType);
            param.put("id", draftMsgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_FIND_DRAFT_MESSAGE", param);
    }

    /**
     * 发送分享结果到ReactNative(成功)
     *
     * @param channel 社交渠道类型
     */
    public static void sendShareToRn(String channel) {
        JSONObject param = new JSONObject();
        try {
            param.put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_SHARE_SUCCESS", param);
    }

    /**
     * 以map中的action通知React，map整体作为参数
     */
    public static void LaunchAppGoToRn(Map<String, String> from) {
        try {
            // The whole map becomes the payload, so the action entry itself is included. For the
            // map {action:"A", k:"v"}, command A is sent with {"action":"A","k":"v"}.
            JSONObject param = new JSONObject(from);
            String action = from.get("action");
            // A missing or empty action sends nothing. A null map throws and is caught by the
            // handler below.
            if (!TextUtils.isEmpty(action))
                UnifiedBridge.Api().SendCommendIntoRN(action, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知React录音上传成功
     *
     * @param rnRecordBean 结构体
     */
    public static void sendUploadSuccessToRn(UnifiedBridgeModel.RNRecordBean rnRecordBean) {
        JSONObject param = new JSONObject();
        // A null rnRecordBean throws on the first field read, which is caught. The command is then
        // sent with an empty object.
        try {
            param.put("voice_id", rnRecordBean.voice_id);
            param.put("url", rnRecordBean.url);
            param.put("time", rnRecordBean.time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_UPLOAD_RECORD_SUCCESS", param);
    }

    /**
     * 通知React录音删除成功
     */
    public static void sendDeleteSuccessToRn() {
        JSONObject param = new JSONObject();
        // An empty object is passed here rather than calling the one-argument overload.
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_DELETE_RECORD_SUCCESS", param);
    }

    /***
     * 更新用户信息到RN
     */
    public static void sendUpdateUserInfoToRn() {
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_UPDATE_USERINFO");
    }

    /**
     * 通知 ReactNative 游客模式关闭
     */
    public static void sendTouristDestroyToRN() {
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_GO_LOGIN");
    }

    /**
     * @apiNote 告知ReactNative进入比赛状态
     */
    public static void sendChampionshipStatusStatusRN(int status) {
        JSONObject params = new JSONObject();
        try {
            // Carries the integer status as given; no range is checked.
            params.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("UPDATE_ENTER_CHAMPIONSHIP_STATUS", params);
    }

    /**
     * @apiNote 告知ReactNative 视频信息有变化
     */
    public static void updateVideoInfo(String postId) {
        JSONObject params = new JSONObject();
        try {
            params.put("post_id", postId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("UPDATE_ONE_SQUARE_MOMENT_INFO", params);
    }

    /**
     * @param isVisible true 可见  false　不可见
     * @apiNote 通知ReactNative 小窗口视频是否可见
     */
    public static void updateLitePlayerActivityVisible(boolean isVisible) {
        JSONObject params = new JSONObject();
        try {
            // The boolean is sent as a JSON boolean under visible.
            params.put("visible", isVisible);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_SQUARE_VIDEO_STATUS", params);
    }

    /***
     * 开发者模式
     */
    public static void sendOpenDevToRN(boolean isOpen) {
        JSONObject params = new JSONObject();
        // Unlike the other helpers, a put failure here is rethrown as RuntimeException, and then
        // no command is sent.
        try {
            params.put("open", isOpen);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        UnifiedBridge.Api().SendCommendIntoRN("ACTION_OPEN_DEVELOPER", params);
    }
}
