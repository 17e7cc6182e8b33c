/*
 * Events about the gift panel itself, sent through RxToolKit.
 */
package com.example.lib_bridging_gift.exhibition.event;

public class ExhibitionsEvent {

    /**
     * The panel's state: 2 when it was dismissed, 3 when it was cancelled; both close its activity.
     */
    public static class ExhibitionsShowCaseEvent {
        private final int action;

        public ExhibitionsShowCaseEvent(int action) {
            this.action = action;
        }

        public int getAction() {
            return action;
        }
    }
}
