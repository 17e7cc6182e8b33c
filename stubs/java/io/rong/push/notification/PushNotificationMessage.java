/*
 * Stand-in for the RongCloud push SDK's PushNotificationMessage (not served here): who a pushed
 * chat message comes from, in which conversation, and the text to show.
 */
package io.rong.push.notification;

public class PushNotificationMessage {
    private final ConversationType conversationType;
    private final String senderName;
    private final String pushContent;
    private final String targetId;

    public PushNotificationMessage(ConversationType conversationType, String senderName, String pushContent, String targetId) {
        this.conversationType = conversationType;
        this.senderName = senderName;
        this.pushContent = pushContent;
        this.targetId = targetId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * The kind of conversation, by its number (1 a person, 3 a group).
     */
    public static class ConversationType {
        private final int value;

        public ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
