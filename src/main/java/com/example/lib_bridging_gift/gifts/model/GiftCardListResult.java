/*
 * Wraps the list of gift card entries returned in a result and finds one entry by its id.
 */
package com.example.lib_bridging_gift.gifts.model;

import android.text.TextUtils;

import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

import java.util.List;

public class GiftCardListResult implements Keepable{

    public List<GiftCardItem> datas;
    /**
     * Scans in order and returns the first entry whose _id equals id, using TextUtils.equals so
     * two nulls match; returns null when datas is null or nothing matches.
     */
    public GiftCardItem find(String id){
        if (datas != null){
            for (GiftCardItem item: datas){
                if (TextUtils.equals(item._id, id)){
                    return item;
                }
            }
        }
        return null;
    }

}
