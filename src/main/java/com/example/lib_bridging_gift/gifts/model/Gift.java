/*
 * Concrete gift implementation of IExhibition: a mutable bean built from type, price type, price
 * and image, then filled by setters with name, discounts, tags, VIP level and other display data.
 * Most interface methods just read or write a field. A few return fixed values: the "GIFT"
 * exhibition type, the GIFT main type, and a count of -1 paired with a no-op decCount. present is
 * the only method that acts: it picks an event class from the package's source type and emits it
 * through RxToolKit with this gift and the package attached, so the send is done by whatever
 * subscribes to that event.
 */
package com.example.lib_bridging_gift.gifts.model;

import android.text.TextUtils;

import com.example.lib_bridging_gift.ExhibitionPackage;
import com.example.lib_bridging_gift.ExhibitionsConstant;
import com.example.lib_bridging_gift.exhibition.event.ConversationMainTypeContext;
import com.example.lib_bridging_gift.gifts.IExhibition;
import com.example.lib_bridging_gift.utils.RxToolKit;

import java.util.List;

public class Gift implements IExhibition {
    /**
     * Identity of the gift, returned by both getRealType and getGiftType.
     */
    private String mGiftType;
    private String mGiftName;
    private String mGiftPriceType;
    private int mGiftPrice;
    /**
     * Popularity and discount price start at 0, and the ticket and discount strings at "" rather
     * than null; name, discount icon, tags, icon, ring info and the faster-send list stay null
     * until set.
     */
    private int mPopular = 0;
    private int mGiftDiscountPrice = 0;
    private String mGiftDiscountIcon;
    private String mGiftTicket = "";
    private String mImage;
    private String mGiftDisCount = "";
    private String mGiftDisCountImg = "";
    private String mGiftRebateData = "";
    private String mGiftDisCountRange = "";
    private List<Integer> fasterSendList;
    private List<GiftManifestItem.GiftManifestItemTag> tag;
    private String icon;
    private GiftManifestItem.GiftRingInfoItem ring_info;
    private boolean isLevelUp;
    /**
     * Read and written through getCount and updateCount; getExhibitionCount ignores it.
     */
    private int count = 0;
    private String main_type;

    /**
     * Read back through isGraffitiFasterSend.
     */
    private boolean isGraffiti;

    /**
     * Boxed, so null means never set and is distinct from false; code that unboxes the result must
     * handle null.
     */
    private Boolean mNeedConfirm;

    private int cat_type;

    /**
     * Defaults to 0, which makes isVip false.
     */
    private int min_vip_level;

    /**
     * fromRev and curRev are only stored and returned by this class.
     */
    private int fromRev;
    private int curRev;

    /**
     * The name and the other fields are not set here; callers fill them through the setters
     * afterwards.
     */
    public Gift(String giftType,String priceType,int giftPrice,String image){
        mGiftType = giftType;
        mGiftPriceType = priceType;
        mGiftPrice = giftPrice;
        mImage = image;
    }

    public void setTags(List<GiftManifestItem.GiftManifestItemTag> tags) {
        this.tag = tags;
    }


    public int getFromRev() {
        return fromRev;
    }

    public void setFromRev(int fromRev) {
        this.fromRev = fromRev;
    }

    public int getCurRev() {
        return curRev;
    }

    public void setCurRev(int curRev) {
        this.curRev = curRev;
    }


    public int getCat_type() {
        return cat_type;
    }

    public void setCat_type(int cat_type) {
        this.cat_type = cat_type;
    }

    public int getMin_vip_level() {
        return min_vip_level;
    }

    public void setMin_vip_level(int min_vip_level) {
        this.min_vip_level = min_vip_level;
    }

    public void setGiftName(String name){
        mGiftName = name;
    }
    public void setGiftDiscountPrice(int disPrice){
        mGiftDiscountPrice = disPrice;
    }
    public void setGiftDiscountIcon(String url){
        mGiftDiscountIcon = url;
    }
    /**
     * Changes the price in place, so every holder of this instance sees the new value.
     */
    public void updateExhibitionPrice(int price){
        mGiftPrice = price;
    }

    public void updateExhibitionPriceType(String priceType){
        mGiftPriceType = priceType;
    }

    @Override
    public String getRealType() {
        return mGiftType;
    }

    @Override
    public String getExhibitionName() {
        return mGiftName;
    }

    @Override
    public String getExhibitionPriceType() {
        return mGiftPriceType;
    }

    @Override
    public int getExhibitionPrice() {
        return mGiftPrice;
    }

    @Override
    public int getExhibitionDiscountPrice() {
        return mGiftDiscountPrice;
    }

    @Override
    public String getExhibitionDiscountIcon() {
        return mGiftDiscountIcon;
    }


    @Override
    public void present(ExhibitionPackage extInfo) {
        // Matches the source type by exact string and calls getFromType without a null check, so
        // extInfo must not be null. FROM_CHAT and FROM_FAMILY_CHAT both emit the chat event; any
        // other value, including null, emits nothing and the call returns without error.
        if(TextUtils.equals(extInfo.getFromType(), ExhibitionsConstant.FROM_GAME)){
            RxToolKit.Emit(new GiftEvent.GiftForGameWrapperEvent(this,extInfo));
        }
        else if(TextUtils.equals(extInfo.getFromType(), ExhibitionsConstant.FROM_CHAT)){
            RxToolKit.Emit(new GiftEvent.GiftForChatWrapperEvent(this,extInfo));
        }
        else if(TextUtils.equals(extInfo.getFromType(), ExhibitionsConstant.FROM_FAMILY_CHAT)){
            RxToolKit.Emit(new GiftEvent.GiftForChatWrapperEvent(this,extInfo));
        }
        else if(TextUtils.equals(extInfo.getFromType(), ExhibitionsConstant.FROM_MAIN_PAGE)){
            RxToolKit.Emit(new GiftEvent.GiftForMainPageWrapperEvent(this,extInfo));
        }
        else if(TextUtils.equals(extInfo.getFromType(), ExhibitionsConstant.FROM_OUT_SIDER)){
            RxToolKit.Emit(new GiftEvent.GiftForOutSideWrapperEvent(this,extInfo));
        }
    }

    @Override
    public void decCount() {

    }


    /**
     * Always -1, whatever updateCount has stored.
     */
    @Override
    public int getExhibitionCount() {
        return -1;
    }

    @Override
    public String getExhibitionType() {
        // A fixed category string, unlike getRealType, which returns this gift's own type.
        return "GIFT";
    }

    @Override
    public void setExhibitionTicket(String ticket) {
        // Stored only; read back through getGiftTicket.
        mGiftTicket = ticket;
    }

    @Override
    public void setPopularValue(int pop) {
        mPopular = pop;
    }
    @Override
    public int getPopularValue() {
        return mPopular;
    }

    @Override
    public String getDisCount() {
        return mGiftDisCount;
    }

    @Override
    public String getDisCountImg() {
        return mGiftDisCountImg;
    }
    @Override
    public void setDisCount(String disCount) {
        mGiftDisCount = disCount;
    }

    @Override
    public void setDisCountImg(String disCountImg) {
        mGiftDisCountImg = disCountImg;
    }

    @Override
    public String getGiftRebateData() {
        return mGiftRebateData;
    }

    @Override
    public void setGiftRebateData(String rebate) {
        mGiftRebateData = rebate;
    }

    @Override
    public String getDisCountRange() {
        return mGiftDisCountRange;
    }
    @Override
    public void setDisCountRange(String disCountRange) {
        mGiftDisCountRange = disCountRange;
    }

    public String getGiftType(){
        return mGiftType;
    }
    public String getGiftTicket(){
        return mGiftTicket;
    }



    @Override
    public boolean isVip(){
        // Example: min_vip_level 0 is not VIP, 3 is VIP, and a negative value also counts as not
        // VIP.
        return minVipLevel() > 0;
    }

    @Override
    public int minVipLevel() {
        return min_vip_level;
    }

    @Override
    public String getImageNetUrl() {
        return mImage;
    }

    @Override
    public List<Integer> getFasterSendList() {
        return fasterSendList;
    }

    @Override
    public void setFasterSendList(List<Integer> fasterSendList) {
        this.fasterSendList = fasterSendList;
    }

    @Override
    public boolean isSupportFasterSend() {
        // False for both a null and an empty list.
        return fasterSendList != null && fasterSendList.size() > 0;
    }

    @Override
    public List<GiftManifestItem.GiftManifestItemTag> getTags() {
        return tag;
    }

    @Override
    public void updateTag(List<GiftManifestItem.GiftManifestItemTag> tag) {
        // Writes the same field as setTags; either call replaces the list reference.
        this.tag = tag;
    }

    @Override
    public void updateCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setGraffiti(boolean isGraffiti) {
        this.isGraffiti = isGraffiti;
    }

    @Override
    public boolean isGraffitiFasterSend(){
        return isGraffiti;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public boolean isLevelUp() {
        return isLevelUp;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLevelUp(boolean isLevelUp) {
        this.isLevelUp = isLevelUp;
    }

    @Override
    public GiftManifestItem.GiftRingInfoItem getRing_info() {
        return ring_info;
    }

    public void setRing_info(GiftManifestItem.GiftRingInfoItem info) {
        ring_info = info;
    }

    @Override
    public String getMainType() {
        // Always the GIFT constant of ConversationMainTypeContext, whatever this instance holds.
        return ConversationMainTypeContext.GIFT;
    }

    /**
     * Returns null until setNeedConfirm is called.
     */
    public Boolean getNeedConfirm() {
        return mNeedConfirm;
    }

    public void setNeedConfirm(Boolean mNeedConfirm) {
        this.mNeedConfirm = mNeedConfirm;
    }
}
