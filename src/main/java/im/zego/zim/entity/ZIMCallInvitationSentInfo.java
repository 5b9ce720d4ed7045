/*
 * Invite result holding the timeout and the invitees that failed, each a ZIMCallUserInfo with an
 * ID and state.
 */
package im.zego.zim.entity;

import java.util.ArrayList;

public class ZIMCallInvitationSentInfo {
    public int timeout;
    public ArrayList<ZIMCallUserInfo> errorInvitees;
}
