/*
 * Two-method listener for sending a media message: one method reports completion, the other
 * reports upload progress as sizes.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMMediaMessage;

public interface ZIMMediaMessageSentCallback {
    void onMessageSent(ZIMMediaMessage message, ZIMError errorInfo);
    /**
     * Because this interface has two methods, it cannot be written as a lambda and needs a class
     * that implements both.
     */
    void onMediaUploadingProgress(ZIMMediaMessage message, long currentFileSize, long totalFileSize);
}
