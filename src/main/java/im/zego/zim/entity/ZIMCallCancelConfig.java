/*
 * Holds the cancellation's extendedData, empty by default; the call test sees "bye" in the
 * invitee's cancelled event.
 */
package im.zego.zim.entity;

public class ZIMCallCancelConfig {
    public String extendedData = "";
}
