/*
 * Wraps a ZIMRoomInfo, and baseInfo starts as null on a new instance.
 */
package im.zego.zim.entity;

public class ZIMRoomFullInfo {
    public ZIMRoomInfo baseInfo;
}
