/*
 * Maps message kinds to integer codes with gaps: 0–2, 11–14 and 20. The lookup scans values() but
 * falls back to UNKNOWN instead of null. An unlisted code such as 15 and the listed code 0 both
 * return UNKNOWN, so callers never get null.
 */
package im.zego.zim.enums;

public enum ZIMMessageType {
    UNKNOWN(0),
    TEXT(1),
    COMMAND(2),
    IMAGE(11),
    FILE(12),
    AUDIO(13),
    VIDEO(14),
    BARRAGE(20);

    private final int value;

    ZIMMessageType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ZIMMessageType getZIMMessageType(int value) {
        for (ZIMMessageType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return UNKNOWN;
    }
}
