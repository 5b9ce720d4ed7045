/*
 * Message typed COMMAND whose payload is a raw byte array that is null until set.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessageType;

public class ZIMCommandMessage extends ZIMMessage {
    public byte[] message;

    public ZIMCommandMessage() {
        super(ZIMMessageType.COMMAND);
    }
}
