/*
 * Plain data holder for a cancelled call invitation, with its inviter and extended data.
 */
package im.zego.zim.entity;

public class ZIMCallInvitationCancelledInfo {
    public String inviter;
    public String extendedData;
}
