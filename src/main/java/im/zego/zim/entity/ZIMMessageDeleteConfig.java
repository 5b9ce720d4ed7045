/*
 * Holds one boolean option for deleting messages; it is false unless set.
 */
package im.zego.zim.entity;

public class ZIMMessageDeleteConfig {
    public boolean isAlsoDeleteServerMessage;
}
