/*
 * Holds the values that describe one gift tab: its type, display name and location.
 */
package com.example.lib_bridging_gift.exhibition;

/**
 * gift tab info
 */
public class TabHolder {

    public static final int TAB_NORMAL = 1;

    private String tabName;
    private int tabType;
    private int tabLocation;

    public TabHolder(int tabType, String tabName, Integer tabLocation) {
        this.tabType = tabType;
        this.tabName = tabName;
        // A null location leaves tabLocation at 0.
        if (tabLocation != null) {
            this.tabLocation = tabLocation.intValue();
        }
    }

    public String getTabName() {
        return tabName;
    }

    public int getTabType() {
        return tabType;
    }

    public int getTabLocation() {
        return tabLocation;
    }
}
