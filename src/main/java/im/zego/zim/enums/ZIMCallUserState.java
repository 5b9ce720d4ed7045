/*
 * Maps OFFLINE, the only constant, to code 4 and back. The lookup scans values(), so any other
 * code, for example 0, returns null.
 */
package im.zego.zim.enums;

public enum ZIMCallUserState {
    OFFLINE(4);

    private final int value;

    ZIMCallUserState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ZIMCallUserState getZIMCallUserState(int value) {
        for (ZIMCallUserState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
