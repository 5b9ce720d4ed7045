/*
 * Member query options: a String nextFlag that starts empty, and a count that defaults to 0.
 */
package im.zego.zim.entity;

public class ZIMRoomMemberQueryConfig {
    public String nextFlag = "";
    public int count;
}
