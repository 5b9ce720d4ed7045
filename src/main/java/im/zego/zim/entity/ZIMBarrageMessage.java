/*
 * Message typed BARRAGE whose text sits in a public message field that is null until set.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessageType;

public class ZIMBarrageMessage extends ZIMMessage {
    public String message;

    public ZIMBarrageMessage() {
        super(ZIMMessageType.BARRAGE);
    }
}
