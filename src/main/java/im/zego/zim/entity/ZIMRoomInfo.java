/*
 * Room ID and name, both starting as empty strings rather than null.
 */
package im.zego.zim.entity;

public class ZIMRoomInfo {
    public String roomID = "";
    public String roomName = "";
}
