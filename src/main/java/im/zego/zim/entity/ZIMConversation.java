/*
 * Mutable holder for one conversation: its display fields, type, unread count, order key,
 * notification status and latest message. All fields are public and are read and written directly.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;

public class ZIMConversation {
    public String conversationID;
    public String conversationName;
    public String conversationAvatarUrl;
    public ZIMConversationType type;
    public int unreadMessageCount;
    public long orderKey;
    public ZIMConversationNotificationStatus notificationStatus;
    public ZIMMessage lastMessage;
}
