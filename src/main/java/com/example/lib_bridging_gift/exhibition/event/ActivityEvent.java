/*
 * Event holder carrying an exhibition and a reason text, the same pair of values
 * SafeLockDialog.setData takes.
 */
package com.example.lib_bridging_gift.exhibition.event;

import com.example.lib_bridging_gift.gifts.IExhibition;

public class ActivityEvent {
    public static class ExhibitionSafeLockEvent {
        public IExhibition exhibition;
        public String reason;

        public ExhibitionSafeLockEvent(IExhibition exhibition, String reason) {
            this.exhibition = exhibition;
            this.reason = reason;
        }
    }
}
