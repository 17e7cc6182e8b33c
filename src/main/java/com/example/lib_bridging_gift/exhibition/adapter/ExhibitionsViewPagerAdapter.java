/*
 * Pages of a ViewPager2 over a fixed list of fragments, in list order.
 */
package com.example.lib_bridging_gift.exhibition.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Holds fragment instances the caller built; FragmentStateAdapter asks createFragment for each
 * position as pages are needed.
 */
public class ExhibitionsViewPagerAdapter extends FragmentStateAdapter {
    private final List<? extends Fragment> mFragments;

    public ExhibitionsViewPagerAdapter(@NonNull Fragment fragment, List<? extends Fragment> fragments) {
        super(fragment);
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the caller's instance at that position, not a new fragment; a position past the
        // end throws.
        return mFragments.get(position);
    }

    @Override
    public int getItemCount() {
        // The page count follows the list's current size.
        return mFragments.size();
    }
}
