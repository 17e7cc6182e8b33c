/*
 * Per-entry callback that ToolKit.travelMap calls with each visited key and value.
 */
package com.example.lib_bridging_gift.utils.toolkit.action;

public interface TravelMap<K, V> {
    void onTravel(K key, V value);
}
