/*
 * Functional interface with one method that receives the call ID, the sent info and an error
 * object.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMCallInvitationSentInfo;
import im.zego.zim.entity.ZIMError;

public interface ZIMCallInvitationSentCallback {
    /**
     * The call test copies callID from here into a field that every later call action in that test
     * uses.
     */
    void onCallInvitationSent(String callID, ZIMCallInvitationSentInfo info, ZIMError errorInfo);
}
