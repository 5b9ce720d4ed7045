/*
 * Functional interface with one method that receives a call ID and an error object; the call test
 * supplies it as an (id, error) lambda.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;

public interface ZIMCallAcceptanceSentCallback {
    void onCallAcceptanceSent(String callID, ZIMError errorInfo);
}
