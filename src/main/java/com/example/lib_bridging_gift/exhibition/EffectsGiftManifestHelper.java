/*
 * Groups a gift list into display buckets, where each bucket gathers the gifts of one category and
 * records whether any of them is new. getAllResultHolder makes one bucket per distinct cat_type in
 * a single pass. The three deprecated methods each make one bucket from the gifts that a
 * GiftManifestItem category check accepts. Every method builds new holders on each call and keeps
 * no shared state.
 */
package com.example.lib_bridging_gift.exhibition;

import android.util.SparseArray;

import com.example.lib_bridging_gift.gifts.IExhibition;
import com.example.lib_bridging_gift.gifts.model.Gift;
import com.example.lib_bridging_gift.gifts.model.GiftManifestItem;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;

import java.util.ArrayList;
import java.util.List;

public class EffectsGiftManifestHelper {

    /**
     * One bucket: the category it stands for, a flag raised when at least one gift in it is new,
     * and the gifts in input order.
     */
    public static class ResultHolder {
        public int catType;
        public boolean hasNew = false;
        public List<IExhibition> data = new ArrayList<>();
    }

    /**
     * Returns an empty array for a null or empty list. Otherwise it creates a holder the first
     * time a cat_type is seen and then reuses it. For example, gifts with types 1, 2, 1 give two
     * holders: key 1 holds the first and third gifts, and key 2 holds the second.
     */
    public static SparseArray<ResultHolder> getAllResultHolder(List<Gift> gifts) {
        SparseArray<ResultHolder> result = new SparseArray<>();
        if (!ToolKit.isEmpty(gifts)) {
            for (Gift gift : gifts) {
                int cat_type = gift.getCat_type();
                ResultHolder holder = result.get(cat_type);
                if (holder == null) {
                    holder = new ResultHolder();
                    holder.catType = cat_type;
                    result.put(cat_type, holder);
                }
                // A gift counts as new when its fromRev equals its curRev; a single new gift is
                // enough to mark the whole bucket.
                if (gift.getFromRev() == gift.getCurRev()) {
                    holder.hasNew = true;
                }
                holder.data.add(gift);
            }
        }
        return result;
    }

    @Deprecated
    public static ResultHolder getAllNormalGift(List<Gift> gifts) {
        ResultHolder result = new ResultHolder();
        result.data = new ArrayList<>();
        if (!ToolKit.isEmpty(gifts)) {
            for (Gift gift : gifts) {
                if (GiftManifestItem.isNormalGift(gift.getCat_type())) {
                    // catType is overwritten on every match, so it ends up as the category of the
                    // last matching gift; with no match it stays 0.
                    result.catType = gift.getCat_type();
                    if (gift.getFromRev() == gift.getCurRev()) {
                        result.hasNew = true;
                    }
                    result.data.add(gift);
                }
            }
        }
        return result;
    }

    @Deprecated
    public static ResultHolder getVipGift(int type, List<Gift> gifts) {
        ResultHolder result = new ResultHolder();
        result.data = new ArrayList<>();
        if (!ToolKit.isEmpty(gifts)) {
            for (Gift gift : gifts) {
                if (GiftManifestItem.isVipGift(gift.getCat_type())) {
                    result.catType = gift.getCat_type();
                    if (gift.getFromRev() == gift.getCurRev()) {
                        result.hasNew = true;
                    }
                    result.data.add(gift);
                }
            }
        }
        return result;
    }

    @Deprecated
    public static ResultHolder getAllPropGift(List<Gift> gifts) {
        ResultHolder result = new ResultHolder();
        result.data = new ArrayList<>();
        if (!ToolKit.isEmpty(gifts)) {
            for (Gift gift : gifts) {
                if (GiftManifestItem.isPropGift(gift.getCat_type())) {
                    result.catType = gift.getCat_type();
                    if (gift.getFromRev() == gift.getCurRev()) {
                        result.hasNew = true;
                    }
                    result.data.add(gift);
                }
            }
        }
        return result;
    }
}
