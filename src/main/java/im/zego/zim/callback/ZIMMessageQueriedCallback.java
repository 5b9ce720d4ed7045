/*
 * Functional interface with one method that receives a conversation's ID and type, the messages
 * found, and an error object.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.enums.ZIMConversationType;
import java.util.ArrayList;

public interface ZIMMessageQueriedCallback {
    /**
     * The messages come as an ArrayList of the base ZIMMessage type, so a receiver checks the
     * subclass (text, command, media and so on) before reading content.
     */
    void onMessageQueried(String conversationID, ZIMConversationType conversationType, ArrayList<ZIMMessage> messageList, ZIMError errorInfo);
}
