/*
 * Where a gift is being given from (FROM_GAME, FROM_CHAT, ...), handed to IExhibition.present and
 * carried by the GiftEvent wrapper events.
 */
package com.example.lib_bridging_gift;

public class ExhibitionPackage {
    private final String fromType;

    public ExhibitionPackage(String fromType) {
        this.fromType = fromType;
    }

    public String getFromType() {
        return fromType;
    }
}
