/*
 * Maps SUCCESS to 0 and ACTIVE_LEAVE to 1 and back. The lookup returns null for every other code.
 */
package im.zego.zim.enums;

public enum ZIMRoomEvent {
    SUCCESS(0),
    ACTIVE_LEAVE(1);

    private final int value;

    ZIMRoomEvent(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ZIMRoomEvent getZIMRoomEvent(int value) {
        for (ZIMRoomEvent item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
