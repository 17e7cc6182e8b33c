/*
 * Lazily created singleton that maps item category keys to localized names and tab numbers, and
 * sorts raw item type strings into those categories. getInstance builds the map once under a class
 * lock. getMainType turns a type string into a category key, which getGiftTypeName then looks up.
 * The public static strings serve both as map keys and as getMainType results, so the two must
 * stay in step.
 */
package com.example.lib_bridging_gift.exhibition.event;

import com.example.lib_bridging_gift.R;
import com.example.lib_bridging_gift.utils.MessageUtils;

import java.util.HashMap;
import java.util.Map;

public class ConversationMainTypeContext {
    /**
     * volatile so the double-checked null test in getInstance reads a published reference.
     */
    private static volatile ConversationMainTypeContext mainTypeContext = null;

    /**
     * Category keys; most are also the prefixes getMainType tests.
     */
    public static String AVATAR_BOX = "avatar_box";
    public static String MESSAGE_BOX = "message_box";
    public static String MIC_EFFECT = "mic_effect";
    public static String OWNER_EFFECT = "owner_effect";
    public static String LIKE_EFFECT = "like_effect";
    public static String UPSEAT_EFFECT = "upseat_effect";
    public static String ENTER_EFFECT = "enter_effect";
    public static String SEND_EFFECT = "send_effect";
    public static String PENDANT_EFFECT = "pendant_effect";
    public static String CARD_EFFECT = "card_effect";
    public static String NAME_EFFECT = "name_effect";
    public static String LOVER_EFFECT = "lover_effect";
    public static String SUIT = "decor_suit";
    public static String PET_DECOR = "pet_decor";
    public static String PET_SPECIAL = "pet_special";
    public static String CONSTELLATION = "constellation";
    public static String TOOL = "tool";
    public static String PET = "pet";
    public static String GIFT = "gift";
    public static String PAGE_EFFECT = "page_effect";
    /**
     * Built once by setTypeName; each key is a category string and each value holds its name and
     * tab.
     */
    private Map<String, ActionKeyTypeBean> actionKey = null;

    public static ConversationMainTypeContext getInstance() {
        if (mainTypeContext == null) {
            synchronized (ConversationMainTypeContext.class) {
                if (mainTypeContext == null) {
                    ConversationMainTypeContext context = new ConversationMainTypeContext();
                    // Runs inside the lock right after construction, so the map is filled before
                    // the instance is published.
                    context.setTypeName();
                    mainTypeContext = context;
                }
            }
        }
        return mainTypeContext;
    }

    /**
     * Names are read once here through MessageUtils and cached, so later changes to those strings
     * are not seen.
     */
    private void setTypeName() {
        actionKey = new HashMap<>();
        // Tabs 0 to 12 go to the effect categories, with SUIT sharing 0 with AVATAR_BOX; every
        // other category gets 99.
        actionKey.put(AVATAR_BOX, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_avatar_box), 0));
        actionKey.put(MESSAGE_BOX, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_message_box), 1));
        actionKey.put(MIC_EFFECT, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_mic_effect), 2));
        actionKey.put(OWNER_EFFECT, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_owner_effect), 5));
        actionKey.put(LIKE_EFFECT, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_like_effect), 7));
        actionKey.put(UPSEAT_EFFECT, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_upseat_effect), 3));
        actionKey.put(ENTER_EFFECT, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_enter_effect), 6));
        actionKey.put(SEND_EFFECT, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_send_effect), 9));
        actionKey.put(PENDANT_EFFECT, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_pendant_effect), 10));
        actionKey.put(CARD_EFFECT, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_card_effect), 4));
        actionKey.put(NAME_EFFECT, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_name_effect), 8));
        actionKey.put(LOVER_EFFECT, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_cp_effect), 11));
        actionKey.put(PAGE_EFFECT, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_page_effect), 12));
        actionKey.put(SUIT, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_suit), 0));
        actionKey.put(PET_DECOR, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_pet_decor), 99));
        actionKey.put(PET_SPECIAL, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_tool), 99));
        actionKey.put(CONSTELLATION, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_constellation), 99));
        actionKey.put(TOOL, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_tool), 99));
        actionKey.put(PET, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_pet), 99));
        actionKey.put(GIFT, new ActionKeyTypeBean(MessageUtils.getString(R.string.str_gift_gift), 99));
    }


    /**
     * Returns the cached bean for key, or null when the key is not in the map, such as
     * getMainType's result for an unmatched type. Before the map exists it returns a new bean with
     * tab 99.
     */
    public ActionKeyTypeBean getGiftTypeName(String key) {
        if (actionKey == null) {
            return new ActionKeyTypeBean("", 99);
        }
        return actionKey.get(key);
    }

    /**
     * Tests the branches top to bottom and takes the first hit, mixing prefix checks on the key
     * with substring checks on markers, so the order decides ambiguous inputs. For example,
     * "vip_dialog" contains "_dialog" and becomes CARD_EFFECT before the vip test is reached, and
     * "x_pet_special_vip" hits PET_SPECIAL first. A null type throws on the first startsWith.
     */
    public String getMainType(String type) {
        String tabType = "";
        // "customize_head_12" matches by substring and gives AVATAR_BOX.
        if (type.startsWith(AVATAR_BOX) || type.contains("customize_head_")) {
            tabType = AVATAR_BOX;
        } else if (type.startsWith(MESSAGE_BOX) || type.contains("customize_msg_decor_")) {
            tabType = MESSAGE_BOX;
        } else if (type.startsWith(MIC_EFFECT) || type.contains("customize_mic_")) {
            tabType = MIC_EFFECT;
        } else if (type.startsWith(OWNER_EFFECT) || type.contains("customize_chair_")) {
            tabType = OWNER_EFFECT;
        } else if (type.startsWith(LIKE_EFFECT) || type.contains("customize_roomlike_")) {
            tabType = LIKE_EFFECT;
        } else if (type.startsWith(UPSEAT_EFFECT) || type.contains("customize_seat_")) {
            tabType = UPSEAT_EFFECT;
        } else if (type.startsWith(ENTER_EFFECT) || type.contains("customize_enter_")) {
            tabType = ENTER_EFFECT;
        } else if (type.startsWith(SEND_EFFECT) || type.contains("customize_send_")) {
            tabType = SEND_EFFECT;
        } else if (type.startsWith(PENDANT_EFFECT) || type.contains("pendant_")) {
            tabType = PENDANT_EFFECT;
        } else if (type.startsWith(CARD_EFFECT) || type.contains("_dialog")) {
            tabType = CARD_EFFECT;
        } else if (type.startsWith(NAME_EFFECT)) {
            tabType = NAME_EFFECT;
        } else if (type.startsWith("pet_decor_suit")) {//宠物装饰
            tabType = PET_DECOR;
        }
        // 宠物特殊（pet_special 和 pet_func_）
        else if (type.contains("pet_special") || type.startsWith("pet_func_")) {
            tabType = PET_SPECIAL;
        } else if (type.contains("vip")) {
            tabType = TOOL;
        } else if (type.startsWith(LOVER_EFFECT)) {
            tabType = LOVER_EFFECT;
        } else if (type.startsWith(PAGE_EFFECT)) {
            tabType = PAGE_EFFECT;
        } else if (type.startsWith(SUIT)) {
            tabType = SUIT;
        }

        // Stays at its initial value when no branch matches.
        return tabType;
    }
}
