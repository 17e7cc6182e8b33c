/*
 * Per-entry callback for ToolKit.travelMap, where returning true stops visiting further entries.
 */
package com.example.lib_bridging_gift.utils.toolkit.action;

public interface TravelMapWithResult<K, V> {
    boolean onTravel(K key, V value);
}
