/*
 * One gift card entry: id, count, name, image and main type, all starting as empty strings or 0,
 * so a new instance holds no nulls.
 */
package com.example.lib_bridging_gift.gifts.model;

import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

public class GiftCardItem implements Keepable {
    /**礼物id*/
    public String _id = "";
    /**个数*/
    public int count = 0;
    /**礼物名称*/
    public String name = "";
    /**图片*/
    public String image = "";
    /**main_type*/
    public String main_type = "";

}
