/*
 * Error codes paired with integer values. SUCCESS is 0, which ZIMError uses as its default code,
 * and every failure uses a seven-digit value.
 */
package im.zego.zim.enums;

public enum ZIMErrorCode {
    SUCCESS(0),
    PARAM_INVALID(6000001),
    NOT_LOGGED_IN(6000121),
    USER_NOT_EXIST(6000122),
    ROOM_NOT_EXIST(6000321),
    ROOM_ALREADY_EXIST(6000322),
    NOT_ROOM_MEMBER(6000323),
    GROUP_NOT_EXIST(6000521),
    NOT_GROUP_MEMBER(6000522),
    GROUP_ALREADY_EXIST(6000524),
    ALREADY_GROUP_MEMBER(6000525),
    /**
     * Declared out of numeric order; the lookup compares values, so declaration order does not
     * affect it.
     */
    NO_PERMISSION(6000523),
    CONVERSATION_NOT_EXIST(6000421),
    CALL_NOT_EXIST(6000621),
    NOT_CALL_PARTICIPANT(6000622),
    FILE_NOT_EXIST(6000721),
    MEDIA_NOT_EXIST(6000722);

    private final int value;

    ZIMErrorCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Reverse lookup that scans every constant. A value not listed here, such as 6000002, yields
     * null rather than throwing.
     */
    public static ZIMErrorCode getZIMErrorCode(int value) {
        for (ZIMErrorCode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
