/*
 * Holds one gold balance as a long.
 */
package com.example.lib_bridging_gift.exhibition.event;

import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

public class CurrencyOwnedBean implements Keepable {

    public long gold;
}
