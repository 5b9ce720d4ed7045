/*
 * Operator details passed with group events: a member info object plus separate ID, name, nickname
 * and role fields.
 */
package im.zego.zim.entity;

public class ZIMGroupOperatedInfo {
    public ZIMGroupMemberInfo operatedUserInfo;
    public String userID;
    public String userName;
    public String memberNickname;
    public int memberRole;
}
