/*
 * Adds a group nickname, an integer role and an avatar URL to the user ID and name it inherits.
 */
package im.zego.zim.entity;

public class ZIMGroupMemberInfo extends ZIMUserInfo {
    public String memberNickname;
    public int memberRole;
    public String memberAvatarUrl;
}
