/*
 * Holds one boolean option for deleting a conversation; it is false unless set.
 */
package im.zego.zim.entity;

public class ZIMConversationDeleteConfig {
    public boolean isAlsoDeleteServerConversation;
}
