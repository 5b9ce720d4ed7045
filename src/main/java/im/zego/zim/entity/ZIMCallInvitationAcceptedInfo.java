/*
 * Names the accepting invitee and the extendedData they sent; both fields start as null.
 */
package im.zego.zim.entity;

public class ZIMCallInvitationAcceptedInfo {
    public String invitee;
    public String extendedData;
}
