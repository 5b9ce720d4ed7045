/*
 * Group ID, name and avatar URL, each starting as an empty string rather than null.
 */
package im.zego.zim.entity;

public class ZIMGroupInfo {
    public String groupID = "";
    public String groupName = "";
    public String groupAvatarUrl = "";
}
