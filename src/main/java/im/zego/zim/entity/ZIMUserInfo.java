/*
 * User ID and name, both starting as empty strings; ZIMGroupMemberInfo inherits both.
 */
package im.zego.zim.entity;

public class ZIMUserInfo {
    public String userID = "";
    public String userName = "";
}
