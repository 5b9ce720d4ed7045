/*
 * Holds three boolean options for setting room attributes; each is false unless set.
 */
package im.zego.zim.entity;

public class ZIMRoomAttributesSetConfig {
    public boolean isForce;
    public boolean isDeleteAfterOwnerLeft;
    public boolean isUpdateOwner;
}
