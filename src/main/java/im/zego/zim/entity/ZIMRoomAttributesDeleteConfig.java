/*
 * Holds a single isForce flag, false by default, matching the flag of the same name in the set
 * configs.
 */
package im.zego.zim.entity;

public class ZIMRoomAttributesDeleteConfig {
    public boolean isForce;
}
