/*
 * Functional interface with one method that receives a group ID, an avatar URL string and an error
 * object.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;

public interface ZIMGroupAvatarUrlUpdatedCallback {
    void onGroupAvatarUrlUpdated(String groupID, String groupAvatarUrl, ZIMError errorInfo);
}
