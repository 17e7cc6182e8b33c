/*
 * Holds a single string-to-string map, which stays null until assigned.
 */
package com.example.lib_bridging_gift.gifts.model;

import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

import java.util.Map;

public class GiftMappingConfig implements Keepable {
    public Map<String, String> map;
}
