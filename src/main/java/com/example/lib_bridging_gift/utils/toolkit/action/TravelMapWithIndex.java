/*
 * Per-entry callback that also gets the zero-based position from ToolKit.travelMap.
 */
package com.example.lib_bridging_gift.utils.toolkit.action;

public interface TravelMapWithIndex<K, V> {
    void onTravel(int position, K key, V value);
}
