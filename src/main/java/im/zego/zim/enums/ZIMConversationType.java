/*
 * Maps PEER, ROOM and GROUP to codes 0, 1 and 2. value() gives the code, and the lookup does a
 * linear scan. For example, getZIMConversationType(2) returns GROUP, and 3 or -1 returns null.
 */
package im.zego.zim.enums;

public enum ZIMConversationType {
    PEER(0),
    ROOM(1),
    GROUP(2);

    private final int value;

    ZIMConversationType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ZIMConversationType getZIMConversationType(int value) {
        for (ZIMConversationType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
