/*
 * Maps the member events JOINED, INVITED, KICKED_OUT and LEFT to codes 1 through 4. The lookup
 * returns null for unlisted codes, including 0, so 3 gives KICKED_OUT and 0 gives null.
 */
package im.zego.zim.enums;

public enum ZIMGroupMemberEvent {
    JOINED(1),
    INVITED(2),
    KICKED_OUT(3),
    LEFT(4);

    private final int value;

    ZIMGroupMemberEvent(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ZIMGroupMemberEvent getZIMGroupMemberEvent(int value) {
        for (ZIMGroupMemberEvent item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
