/*
 * Plain data holder for a received call invitation, including its timeout.
 */
package im.zego.zim.entity;

public class ZIMCallInvitationReceivedInfo {
    public String inviter;
    public int timeout;
    public String extendedData;
}
