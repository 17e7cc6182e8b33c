/*
 * Tells a gift grid which items changed between two lists: items are the same gift when their
 * types match, and show the same when every field the grid binds is equal.
 */
package com.example.lib_bridging_gift.exhibition.callback;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.example.lib_bridging_gift.gifts.IExhibition;

import java.util.List;
import java.util.Objects;

/**
 * Both lists are kept by reference; DiffUtil reads the sizes, then matches items, then compares
 * contents of matched pairs.
 */
public class ExhibitionDiffCallback extends DiffUtil.Callback {
    private final List<IExhibition> mOldList;
    private final List<IExhibition> mNewList;

    public ExhibitionDiffCallback(List<IExhibition> oldList, List<IExhibition> newList) {
        mOldList = oldList;
        mNewList = newList;
    }

    @Override
    public int getOldListSize() {
        return mOldList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the real type alone; TextUtils.equals counts two null types as equal, so two
        // null-typed gifts match.
        return TextUtils.equals(mOldList.get(oldItemPosition).getRealType(), mNewList.get(newItemPosition).getRealType());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        IExhibition oldItem = mOldList.get(oldItemPosition);
        IExhibition newItem = mNewList.get(newItemPosition);
        // Only pairs already matched by type reach this check. Returning false makes DiffUtil
        // rebind the item in place. A field the grid newly binds must be added here, or changes to
        // it will not be redrawn.
        return TextUtils.equals(oldItem.getExhibitionName(), newItem.getExhibitionName())
                && oldItem.getExhibitionPrice() == newItem.getExhibitionPrice()
                && TextUtils.equals(oldItem.getExhibitionPriceType(), newItem.getExhibitionPriceType())
                && oldItem.getExhibitionDiscountPrice() == newItem.getExhibitionDiscountPrice()
                && TextUtils.equals(oldItem.getExhibitionDiscountIcon(), newItem.getExhibitionDiscountIcon())
                && oldItem.getPopularValue() == newItem.getPopularValue()
                && oldItem.getCount() == newItem.getCount()
                && oldItem.isLevelUp() == newItem.isLevelUp()
                && oldItem.isSupportFasterSend() == newItem.isSupportFasterSend()
                && Objects.equals(oldItem.getTags(), newItem.getTags());
    }
}
