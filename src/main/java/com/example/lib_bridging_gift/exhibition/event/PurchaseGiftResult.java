/*
 * Result of a gift purchase, grouping the new popularity value, the remaining amounts per type,
 * the send result and the rebate, along with gift card flags.
 */
package com.example.lib_bridging_gift.exhibition.event;

import com.example.lib_bridging_gift.gifts.model.ExhibitionCollectInfo;
import com.example.lib_bridging_gift.gifts.model.GiftEvent;
import com.example.lib_bridging_gift.gifts.model.RoomGiftRebate;
import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

import java.util.List;

public class PurchaseGiftResult implements Keepable {
    public long newPopular;
    public ExhibitionCollectInfo.ExhibitionCollection gift_upgrade;
    public List<Cost> left;
    public String ticket = "";
    public GiftEvent.GiftSendResult gifts;
    public RoomGiftRebate rebate;

    /**
     * isUseGiftCard starts false and giftCardLeft starts at 0 until something sets them.
     */
    public boolean isUseGiftCard = false;

    public int giftCardLeft = 0;
    public String sendTextMessage = "";

    /**
     * Static nested, so Cost instances stand alone; each pairs a type key with a count.
     */
    public static class Cost implements Keepable {
        public String type;
        public long count;
    }
}
