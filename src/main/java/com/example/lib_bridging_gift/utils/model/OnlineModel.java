/*
 * Plain Keepable data holder pairing an online flag with a state string.
 */
package com.example.lib_bridging_gift.utils.model;

import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

public class OnlineModel implements Keepable {

    public boolean isOnline;
    public String state;
}
