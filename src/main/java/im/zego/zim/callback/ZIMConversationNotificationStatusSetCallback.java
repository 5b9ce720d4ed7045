/*
 * Functional interface with one method that receives a conversation's ID and its
 * ZIMConversationType (PEER, ROOM or GROUP), plus an error object.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.enums.ZIMConversationType;

public interface ZIMConversationNotificationStatusSetCallback {
    void onConversationNotificationStatusSet(String conversationID, ZIMConversationType conversationType, ZIMError errorInfo);
}
