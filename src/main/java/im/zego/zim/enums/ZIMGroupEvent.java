/*
 * Group lifecycle events, numbered 1 to 6; no constant uses 0.
 */
package im.zego.zim.enums;

public enum ZIMGroupEvent {
    CREATED(1),
    JOINED(2),
    INVITED(3),
    KICKED_OUT(4),
    LEFT(5),
    DISMISSED(6);

    private final int value;

    ZIMGroupEvent(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Scans all constants for a matching code; 0, or any value above 6, returns null.
     */
    public static ZIMGroupEvent getZIMGroupEvent(int value) {
        for (ZIMGroupEvent item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
