/*
 * Maps SEND to 0 and RECEIVE to 1 and back. The lookup scans values() and returns null for any
 * other code.
 */
package im.zego.zim.enums;

public enum ZIMMessageDirection {
    SEND(0),
    RECEIVE(1);

    private final int value;

    ZIMMessageDirection(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ZIMMessageDirection getZIMMessageDirection(int value) {
        for (ZIMMessageDirection item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
