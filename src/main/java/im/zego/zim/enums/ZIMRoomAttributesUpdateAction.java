/*
 * Maps SET to 0 and DELETE to 1 in both directions. The lookup scans values() and returns null for
 * any other code, so 1 gives DELETE and 2 gives null.
 */
package im.zego.zim.enums;

public enum ZIMRoomAttributesUpdateAction {
    SET(0),
    DELETE(1);

    private final int value;

    ZIMRoomAttributesUpdateAction(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ZIMRoomAttributesUpdateAction getZIMRoomAttributesUpdateAction(int value) {
        for (ZIMRoomAttributesUpdateAction item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
