/*
 * Message typed TEXT whose text sits in a public field that is null until set.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessageType;

public class ZIMTextMessage extends ZIMMessage {
    public String message;

    public ZIMTextMessage() {
        super(ZIMMessageType.TEXT);
    }
}
