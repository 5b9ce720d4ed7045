/*
 * Holds a numeric app ID, 0 by default, and an app sign that starts as an empty string rather than
 * null.
 */
package im.zego.zim.entity;

public class ZIMAppConfig {
    public long appID;
    public String appSign = "";
}
