/*
 * Message priority with a single constant, LOW, coded 1, and no reverse lookup.
 */
package im.zego.zim.enums;

public enum ZIMMessagePriority {
    LOW(1);

    private final int value;

    ZIMMessagePriority(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
