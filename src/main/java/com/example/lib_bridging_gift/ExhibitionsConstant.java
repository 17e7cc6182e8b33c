/*
 * Gathers shared string keys and values and numeric settings for the exhibition and gift screens:
 * source markers, data keys, exhibition kinds, price kinds and the quick-send values.
 */
package com.example.lib_bridging_gift;

public class ExhibitionsConstant {

    public static final String ALL_SEAT = "ALL_SEAT";

    public static final String FROM_TYPE = "FROM_TYPE";

    public static final String FROM_CHAT = "FROM_CHAT";
    public static final String FROM_COUPLE_PAGE = "FROM_COUPLE_PAGE";
    public static final String FROM_MAIN_PAGE = "FROM_MAIN_PAGE";
    public static final String FROM_GAME = "FROM_GAME";
    public static final String FROM_FAMILY_CHAT = "FROM_FAMILY_CHAT";
    public static final String FROM_OUT_SIDER = "FROM_OUT_SIDER";
    public static final String FROM_RELATIONSHIP = "FROM_RELATIONSHIP";

    public static final String LAUNCH_DATA = "LAUNCH_DATA";
    public static final String ROOM_ID = "ROOM_ID";
    public static final String TO_USER_DATA = "TO_USER_DATA";
    public static final String DISPLAY_TYPE = "display_type";

    /**
     * Exhibition kind values are upper-case, unlike the lower-case price kind values below, so
     * comparisons must match case exactly.
     */
    public static final String EXHIBITIONS_TYPE_GIFT = "GIFT";
    public static final String EXHIBITIONS_TYPE_CARD = "CARD";
    public static final String EXHIBITIONS_TYPE_SOUVENIR = "SOUVENIR";

    public static final String PRICE_TYPE_DIAMOND = "dim";
    public static final String PRICE_TYPE_GOLD = "gold";
    /**
     * -1 marks that no price applies.
     */
    public static final int PRICE_NONE = -1 ;

    // 礼物快速赠送相关
    public static final int fasterClickCount = 9;
    public static final int clickIntervalTime = 300;
    public static final int toastIntervalTime = 500;

    public static final int hideFasterSendTime = 5000;


}
