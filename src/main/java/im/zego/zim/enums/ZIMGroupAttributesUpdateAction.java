/*
 * Converts codes 0 and 1 into SET and DELETE by scanning values(); any other code gives null. The
 * code field is private and has no getter, so outside code can only go from int to enum.
 */
package im.zego.zim.enums;

public enum ZIMGroupAttributesUpdateAction {
    SET(0),
    DELETE(1);

    private final int value;

    ZIMGroupAttributesUpdateAction(int value) {
        this.value = value;
    }

    public static ZIMGroupAttributesUpdateAction getZIMGroupAttributesUpdateAction(int value) {
        for (ZIMGroupAttributesUpdateAction item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
