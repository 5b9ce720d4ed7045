/*
 * Connection events, each paired with a fixed integer code.
 */
package im.zego.zim.enums;

public enum ZIMConnectionEvent {
    SUCCESS(0),
    ACTIVE_LOGIN(1),
    ACTIVE_LOGOUT(2);

    private final int value;

    ZIMConnectionEvent(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Linear search that turns a raw code back into its constant; an unknown code such as 5
     * returns null, so callers must check the result.
     */
    public static ZIMConnectionEvent getZIMConnectionEvent(int value) {
        for (ZIMConnectionEvent item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
