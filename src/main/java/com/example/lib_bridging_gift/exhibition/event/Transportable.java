/*
 * Marker interface with no methods.
 */
package com.example.lib_bridging_gift.exhibition.event;

public interface Transportable {
}
