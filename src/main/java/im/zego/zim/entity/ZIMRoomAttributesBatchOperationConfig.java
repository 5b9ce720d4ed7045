/*
 * Has the same three boolean flags as ZIMRoomAttributesSetConfig, and all of them start as false.
 */
package im.zego.zim.entity;

public class ZIMRoomAttributesBatchOperationConfig {
    public boolean isForce;
    public boolean isDeleteAfterOwnerLeft;
    public boolean isUpdateOwner;
}
