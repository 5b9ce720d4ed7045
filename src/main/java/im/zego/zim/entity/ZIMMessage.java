/*
 * Base message record that the media message classes extend. The type is fixed at construction.
 * Every other field is private and has at most a getter, so none of them can be changed through
 * this class's public methods.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMMessageDirection;
import im.zego.zim.enums.ZIMMessageSentStatus;
import im.zego.zim.enums.ZIMMessageType;

public class ZIMMessage {
    private ZIMMessageType type;
    private long messageID;
    private long localMessageID;
    private String senderUserID;
    private String conversationID;
    private ZIMConversationType conversationType;
    private ZIMMessageDirection direction;
    private ZIMMessageSentStatus sentStatus;
    private long timestamp;
    private long conversationSeq;
    private long orderKey;

    /**
     * Only the type is set here; the IDs, timestamp, sequence and order key start at zero and the
     * object fields start at null.
     */
    public ZIMMessage(ZIMMessageType type) {
        this.type = type;
    }

    public ZIMMessageType getType() {
        return type;
    }

    public long getMessageID() {
        return messageID;
    }

    public long getLocalMessageID() {
        return localMessageID;
    }

    public String getSenderUserID() {
        return senderUserID;
    }

    public long getConversationSeq() {
        return conversationSeq;
    }

    public long getOrderKey() {
        return orderKey;
    }
}
