/*
 * Settings for sending a call invitation; extendedData defaults to empty rather than null.
 */
package im.zego.zim.entity;

public class ZIMCallInviteConfig {
    public int timeout;
    public String extendedData = "";
}
