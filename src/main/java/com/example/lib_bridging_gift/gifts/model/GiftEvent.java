/*
 * Groups small holder classes that carry gift data between parts of the app. Each class either
 * copies its constructor arguments into fields, read through getters or public fields, or is an
 * empty class whose type alone is the signal. No constructor validates or copies its inputs, so
 * the objects passed in stay shared with the caller. GiftInfo, GiftSendResult, GiftUpdate and
 * GiftUpdateItem have no constructors and only public fields, so whoever builds them must fill
 * those fields, and GiftUpdateItem reuses the tag and price types from GiftManifestItem.
 */
package com.example.lib_bridging_gift.gifts.model;

import com.example.lib_bridging_gift.ExhibitionPackage;
import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

import java.util.List;

public class GiftEvent {
    public static class GiftSortItemClick implements Keepable {
        public String mType;

        public GiftSortItemClick(String type) {
            mType = type;
        }
    }

    /**
     * The game, outside, main-page and chat wrappers all share this shape: a Gift and an
     * ExhibitionPackage stored unchanged and read back through getters, with null arguments passed
     * straight through.
     */
    public static class GiftForGameWrapperEvent {
        private Gift mGift;
        private ExhibitionPackage mExhibitionPackage;

        public GiftForGameWrapperEvent(Gift gift, ExhibitionPackage exhibitionPackage) {
            mGift = gift;
            mExhibitionPackage = exhibitionPackage;
        }

        public Gift getGift() {
            return mGift;
        }

        public ExhibitionPackage getExhibitionPackage() {
            return mExhibitionPackage;
        }
    }

    public static class GiftForOutSideWrapperEvent {
        private Gift mGift;
        private ExhibitionPackage mExhibitionPackage;

        public GiftForOutSideWrapperEvent(Gift gift, ExhibitionPackage exhibitionPackage) {
            mGift = gift;
            mExhibitionPackage = exhibitionPackage;
        }

        public Gift getGift() {
            return mGift;
        }

        public ExhibitionPackage getExhibitionPackage() {
            return mExhibitionPackage;
        }
    }

    public static class GiftForMainPageWrapperEvent {
        private Gift mGift;
        private ExhibitionPackage mExhibitionPackage;

        public GiftForMainPageWrapperEvent(Gift gift, ExhibitionPackage exhibitionPackage) {
            mGift = gift;
            mExhibitionPackage = exhibitionPackage;
        }

        public Gift getGift() {
            return mGift;
        }

        public ExhibitionPackage getExhibitionPackage() {
            return mExhibitionPackage;
        }
    }

    /**
     * Adds a String and a send count to the shared Gift and ExhibitionPackage pair, and the
     * constructor the caller picks decides whether those extras are set.
     */
    public static class GiftForChatWrapperEvent {
        private Gift mGift;
        private ExhibitionPackage mExhibitionPackage;
        private String arrayLists;
        private int send_count;

        public GiftForChatWrapperEvent(Gift gift, ExhibitionPackage exhibitionPackage, String arrayLists, int send_count) {
            this.mGift = gift;
            this.mExhibitionPackage = exhibitionPackage;
            this.arrayLists = arrayLists;
            this.send_count = send_count;
        }

        /**
         * The two-argument form leaves arrayLists null and send_count at 0, so code calling
         * getArrayLists and getSend_count must accept those defaults.
         */
        public GiftForChatWrapperEvent(Gift gift, ExhibitionPackage exhibitionPackage) {
            this.mGift = gift;
            this.mExhibitionPackage = exhibitionPackage;
        }

        public Gift getGift() {
            return mGift;
        }

        public ExhibitionPackage getExhibitionPackage() {
            return mExhibitionPackage;
        }

        public int getSend_count() {
            return send_count;
        }

        public String getArrayLists() {
            return arrayLists;
        }
    }

    public static class GiftLevelUpClickEvent {
        public GiftLevelUpClickEvent(String type) {
            mType = type;
        }

        public String mType;
    }

    /**
     * This class, GiftTabUpdate, GiftSortUpdate, GiftSortRefresh and GiftWallEmptyItemClick have
     * no fields, so only their type carries meaning.
     */
    public static class GiftLevelUpEvent {
    }

    public static class GiftTabUpdate {

    }

    public static class GiftGold {
        public String mGold;

        public GiftGold(String gold) {
            mGold = gold;
        }
    }

    public static class GiftSortItemUpdate implements Keepable {
        public GiftSortItemUpdate(String type) {
            mType = type;
        }

        public String mType;
    }

    public static class GiftSortUpdate implements Keepable {

    }

    public static class GiftShowEvent {
        /**
         * The single-argument form leaves mName null, and neither constructor sets popular or
         * count, which stay 0 until assigned directly.
         */
        public GiftShowEvent(String type) {
            mType = type;
        }

        public GiftShowEvent(String type, String name) {
            mType = type;
            mName = name;
        }

        public String mType;
        public String mName;
        public long popular;
        public int count;
    }

    public static class GiftLevelRefreshEvent {

        /**
         * The first argument becomes mOld and the second becomes mNew, so swapping the arguments
         * swaps which value is read as the old one.
         */
        public GiftLevelRefreshEvent(String oldType, String newType) {
            mOld = oldType;
            mNew = newType;
        }

        public String mOld;
        public String mNew;
    }


    /**
     * Holds only a reference to a GiftSendResult, which carries count and popular; gifts stays
     * null until it is assigned.
     */
    public static class GiftInfo implements Keepable {
        public GiftSendResult gifts;
    }

    public static class GiftSendResult implements Keepable {
        public int count;
        public long popular;
    }

    public static class GiftUpdate implements Keepable {
        public String gift_type;
        public GiftUpdateItem new_back;
    }

    /**
     * Reuses GiftManifestItem's tag and price types, but price here is a single object, whereas
     * GiftManifestItem keeps a list of prices.
     */
    public static class GiftUpdateItem implements Keepable {
        public List<GiftManifestItem.GiftManifestItemTag> tag;
        public GiftManifestItem.GiftManifestItemPrice price;
    }

    public static class GiftSortRefresh implements Keepable {

    }

    public static class GiftWallEmptyItemClick implements Keepable {
    }


}
