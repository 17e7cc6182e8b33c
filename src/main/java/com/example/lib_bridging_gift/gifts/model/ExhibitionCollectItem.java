/*
 * One level entry in a gift collection: the gift's type, name, image and price at that level, with
 * the owned count and the count the level requires.
 */
package com.example.lib_bridging_gift.gifts.model;

import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

/**
 * 礼物收集列表，收集等级列表信息
 */
public class ExhibitionCollectItem implements Keepable {
    public String name;
    public String type;
    public String img;
    public int level;
    public int count;       //本人这个级别拥有的个数
    public int level_count; //所需要的个数
    public GiftManifestItem.GiftManifestItemPrice price;

}
