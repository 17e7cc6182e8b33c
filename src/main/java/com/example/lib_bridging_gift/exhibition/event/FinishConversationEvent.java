/*
 * Event type with no fields; its class alone is the signal.
 */
package com.example.lib_bridging_gift.exhibition.event;

public class FinishConversationEvent {
}
