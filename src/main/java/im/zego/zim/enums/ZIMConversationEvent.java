/*
 * Conversation change kinds: ADDED is coded 0 and UPDATED is coded 1.
 */
package im.zego.zim.enums;

public enum ZIMConversationEvent {
    ADDED(0),
    UPDATED(1);

    private final int value;

    ZIMConversationEvent(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Returns the constant with the matching code, or null for any other value, such as 2.
     */
    public static ZIMConversationEvent getZIMConversationEvent(int value) {
        for (ZIMConversationEvent item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
