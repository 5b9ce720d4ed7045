/*
 * Maps SUCCESS to 1 and FAILED to 2 and back. Because 0 is not listed, a zero code comes back null
 * from the lookup, as do codes of 3 and up.
 */
package im.zego.zim.enums;

public enum ZIMMessageSentStatus {
    SUCCESS(1),
    FAILED(2);

    private final int value;

    ZIMMessageSentStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ZIMMessageSentStatus getZIMMessageSentStatus(int value) {
        for (ZIMMessageSentStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
