/*
 * Maps connection states to codes 0 through 2 and back. value() gives the code. The lookup scans
 * values() and returns null for any other code, so 2 gives CONNECTED and 3 gives null.
 */
package im.zego.zim.enums;

public enum ZIMConnectionState {
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2);

    private final int value;

    ZIMConnectionState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ZIMConnectionState getZIMConnectionState(int value) {
        for (ZIMConnectionState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
