/*
 * Query options: a conversation to continue from, null by default, and a count, 0 by default.
 */
package im.zego.zim.entity;

public class ZIMConversationQueryConfig {
    public ZIMConversation nextConversation;
    public int count;
}
