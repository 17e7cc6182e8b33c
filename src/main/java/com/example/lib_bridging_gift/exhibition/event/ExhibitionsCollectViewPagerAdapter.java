/*
 * Pages of the gift-collection pager: one ExhibitionCollectItemFragment per collection.
 */
package com.example.lib_bridging_gift.exhibition.event;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.example.lib_bridging_gift.exhibition.adapter.ExhibitionsViewPagerAdapter;
import com.example.lib_bridging_gift.exhibition.fragment.ExhibitionCollectItemFragment;

import java.util.List;

/**
 * Narrows the page list to ExhibitionCollectItemFragment and inherits all paging behaviour.
 */
public class ExhibitionsCollectViewPagerAdapter extends ExhibitionsViewPagerAdapter {

    public ExhibitionsCollectViewPagerAdapter(@NonNull Fragment fragment, List<ExhibitionCollectItemFragment> fragments) {
        // Pages appear in the list's order, one per fragment.
        super(fragment, fragments);
    }
}
