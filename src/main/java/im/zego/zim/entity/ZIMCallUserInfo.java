/*
 * Pairs a user ID with a call state; the call test reads OFFLINE for an invitee who had logged
 * out.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMCallUserState;

public class ZIMCallUserInfo {
    public String userID;
    public ZIMCallUserState state;
}
