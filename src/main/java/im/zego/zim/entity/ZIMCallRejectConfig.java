/*
 * Holds the rejection's extendedData, which defaults to an empty string rather than null.
 */
package im.zego.zim.entity;

public class ZIMCallRejectConfig {
    public String extendedData = "";
}
