/*
 * Maps QUIT to 0 and ENTER to 1 and back. The lookup returns null for any code outside those two.
 */
package im.zego.zim.enums;

public enum ZIMGroupState {
    QUIT(0),
    ENTER(1);

    private final int value;

    ZIMGroupState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ZIMGroupState getZIMGroupState(int value) {
        for (ZIMGroupState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
