/*
 * Checked by ToolKit.travelMap before each entry, and returning false ends the traversal.
 */
package com.example.lib_bridging_gift.utils.toolkit.action;

public interface TravelMapFilter<K, V> {
    boolean filter(K key, V value);
}
