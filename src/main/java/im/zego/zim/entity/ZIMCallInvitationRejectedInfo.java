/*
 * Names the rejecting invitee and their extendedData; in the call test, a null reject config
 * arrives here as "".
 */
package im.zego.zim.entity;

public class ZIMCallInvitationRejectedInfo {
    public String invitee;
    public String extendedData;
}
