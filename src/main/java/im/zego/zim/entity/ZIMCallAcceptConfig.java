/*
 * Holds the acceptance's extendedData, empty by default; the call test sees it in the inviter's
 * accepted event.
 */
package im.zego.zim.entity;

public class ZIMCallAcceptConfig {
    public String extendedData = "";
}
