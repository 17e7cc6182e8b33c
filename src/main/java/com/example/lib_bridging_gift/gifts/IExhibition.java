/*
 * Contract for an item that can be shown and sent from the gift panel. It exposes type, name,
 * price, discount, rebate, tag, count and VIP data for display, and present hands the item and its
 * sending context on for the send. Several values also have setters, so callers can change price,
 * discount or tags on an existing instance instead of building a new one. Gift is one
 * implementation.
 */
package com.example.lib_bridging_gift.gifts;

import com.example.lib_bridging_gift.ExhibitionPackage;
import com.example.lib_bridging_gift.gifts.model.GiftManifestItem;

import java.util.List;

public interface IExhibition {
    /**
     * The item's own type; Gift returns its gift type here, while getExhibitionType returns a
     * fixed category string.
     */
    String getRealType();
    void present(ExhibitionPackage extInfo);

    String getImageNetUrl();

    String getExhibitionType();
    String getExhibitionName();
    String getExhibitionPriceType();
    void updateExhibitionPriceType(String priceType);
    int getExhibitionPrice();
    void updateExhibitionPrice(int price);
    int getExhibitionDiscountPrice();
    String getExhibitionDiscountIcon();
    void setExhibitionTicket(String ticket);
    void setPopularValue(int pop);
    int getPopularValue();
    String getDisCount();
    void setDisCount(String disCount);
    String getDisCountImg();
    void setDisCountImg(String disCountImg);
    String getGiftRebateData();
    void setGiftRebateData(String rebate);
    String getDisCountRange();
    void setDisCountRange(String disCountRange);
    void decCount();
    /**
     * Gift always returns -1 here and its decCount does nothing; getCount and updateCount use a
     * separate field.
     */
    int getExhibitionCount();

    boolean isVip();
    int minVipLevel();

    List<Integer> getFasterSendList();
    void setFasterSendList(List<Integer> fasterSendList);
    /**
     * Gift reports true only when its faster-send list has at least one entry.
     */
    boolean isSupportFasterSend();
    List<GiftManifestItem.GiftManifestItemTag> getTags();
    void updateTag(List<GiftManifestItem.GiftManifestItemTag> tag);
    void updateCount(int count);
    int getCount();
    boolean isGraffitiFasterSend();
    String getIcon();
    String getMainType();
    /**是否包含连击规则，没有则为点一下动画*/
    GiftManifestItem.GiftRingInfoItem getRing_info();
    boolean isLevelUp();
    Boolean getNeedConfirm();
}
