/*
 * Functional interface with one method that receives a call ID, the invitees who failed, and an
 * error object.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import java.util.ArrayList;

public interface ZIMCallCancelSentCallback {
    /**
     * In the call test, an invitee who had already rejected comes back in errorInvitees.
     */
    void onCallCancelSent(String callID, ArrayList<String> errorInvitees, ZIMError errorInfo);
}
