/*
 * Holds a display name and a tab number for one item category, looked up by key.
 */
package com.example.lib_bridging_gift.exhibition.event;

import com.example.lib_bridging_gift.utils.toolkit.action.Keepable;

public class ActionKeyTypeBean implements Keepable {
    public String name;
    public int tab;

    public ActionKeyTypeBean(String name, int tab) {
        this.name = name;
        this.tab = tab;
    }
}
