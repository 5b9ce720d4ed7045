/*
 * Pairs a user ID with an integer reason code for one failed user.
 */
package im.zego.zim.entity;

public class ZIMErrorUserInfo {
    public String userID;
    public int reason;
}
