/*
 * Push notification text and extra data, each defaulting to an empty string.
 */
package im.zego.zim.entity;

public class ZIMPushConfig {
    public String title = "";
    public String content = "";
    public String extendedData = "";
}
