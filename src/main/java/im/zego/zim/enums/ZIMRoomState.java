/*
 * Room connection state: DISCONNECTED is 0 and CONNECTED is 2; no constant uses 1.
 */
package im.zego.zim.enums;

public enum ZIMRoomState {
    DISCONNECTED(0),
    CONNECTED(2);

    private final int value;

    ZIMRoomState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * No constant has code 1, so this returns null for it, as for any other unlisted code.
     */
    public static ZIMRoomState getZIMRoomState(int value) {
        for (ZIMRoomState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
