/*
 * Pairs a conversation with the event that changed it; onConversationChanged receives a list of
 * these.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMConversationEvent;

public class ZIMConversationChangeInfo {
    public ZIMConversationEvent event;
    public ZIMConversation conversation;
}
