/*
 * Functional interface with one method that receives a list of conversations and an error object.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMConversation;
import im.zego.zim.entity.ZIMError;
import java.util.ArrayList;

/**
 * The list is an ArrayList, so a receiver may keep it or change it directly.
 */
public interface ZIMConversationListQueriedCallback {
    void onConversationListQueried(ArrayList<ZIMConversation> conversationList, ZIMError errorInfo);
}
