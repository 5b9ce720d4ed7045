package im.zego.zim.enums;

public enum ZIMMessagePriority {
    LOW(1),
    MEDIUM(2),
    HIGH(3);

    private final int value;

    ZIMMessagePriority(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ZIMMessagePriority getZIMMessagePriority(int value) {
        for (ZIMMessagePriority item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
