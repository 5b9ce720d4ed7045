/*
 * Maps QUIT to 0 and ENTER to 1 and back. The lookup scans values() and returns null for any other
 * code, such as 2.
 */
package im.zego.zim.enums;

public enum ZIMGroupMemberState {
    QUIT(0),
    ENTER(1);

    private final int value;

    ZIMGroupMemberState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ZIMGroupMemberState getZIMGroupMemberState(int value) {
        for (ZIMGroupMemberState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
