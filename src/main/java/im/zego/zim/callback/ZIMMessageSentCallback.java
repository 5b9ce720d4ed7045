/*
 * Functional interface with one method that receives the message object and an error object.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMMessage;

public interface ZIMMessageSentCallback {
    void onMessageSent(ZIMMessage message, ZIMError errorInfo);
}
