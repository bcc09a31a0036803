// Stand-in for the IM client SDK (not served by any registry here): a conversation in the local
// store, with its latest message, unread count, top flag, notification status and draft.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE(1), CHATROOM(4);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The type of the given value, or null for a value that names none. */
        public static ConversationType setValue(int value) {
            for (ConversationType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB(0), NOTIFY(1);

        private final int value;

        ConversationNotificationStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The status of the given value, or null for a value that names none. */
        public static ConversationNotificationStatus setValue(int value) {
            for (ConversationNotificationStatus status : values()) {
                if (status.value == value) return status;
            }
            return null;
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private boolean top;
    private ConversationNotificationStatus notificationStatus = ConversationNotificationStatus.NOTIFY;
    private String draft;
    private int unreadMessageCount;
    private int latestMessageId;
    private String objectName;
    private long sentTime;

    /** sentTime: the conversation's time until a message is shown as its latest. */
    public Conversation(ConversationType conversationType, String targetId, long sentTime) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.sentTime = sentTime;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(ConversationNotificationStatus notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getLatestMessageId() {
        return latestMessageId;
    }

    public String getObjectName() {
        return objectName;
    }

    public long getSentTime() {
        return sentTime;
    }

    /** Shows the given message as the latest one, or none with null (the conversation keeps its time). */
    public void setLatestMessage(Message message) {
        latestMessageId = message == null ? 0 : message.getMessageId();
        objectName = message == null ? null : message.getObjectName();
        sentTime = message == null ? sentTime : message.getSentTime();
    }
}
