/*
 * Notification setting for group messages: NOTIFY is coded 1 and DO_NOT_DISTURB is coded 2.
 */
package im.zego.zim.enums;

public enum ZIMGroupMessageNotificationStatus {
    NOTIFY(1),
    DO_NOT_DISTURB(2);

    private final int value;

    ZIMGroupMessageNotificationStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Converts a raw code to its constant by linear search; any code other than 1 or 2 gives null.
     */
    public static ZIMGroupMessageNotificationStatus getZIMGroupMessageNotificationStatus(int value) {
        for (ZIMGroupMessageNotificationStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
