/*
 * Functional interface with one method that receives a group ID, the target user ID, the nickname
 * and an error object.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;

public interface ZIMGroupMemberNicknameUpdatedCallback {
    void onGroupMemberNicknameUpdated(String groupID, String forUserID, String nickname, ZIMError errorInfo);
}
