/*
 * Maps NOTIFY to 1 and DO_NOT_DISTURB to 2. No constant uses 0, so looking up a zero code returns
 * null, as does any other code not listed. Callers must check for null before using the result.
 */
package im.zego.zim.enums;

public enum ZIMConversationNotificationStatus {
    NOTIFY(1),
    DO_NOT_DISTURB(2);

    private final int value;

    ZIMConversationNotificationStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ZIMConversationNotificationStatus getZIMConversationNotificationStatus(int value) {
        for (ZIMConversationNotificationStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
