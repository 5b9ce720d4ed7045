/*
 * Settings for a group member query: a count and a nextFlag value.
 */
package im.zego.zim.entity;

public class ZIMGroupMemberQueryConfig {
    public int count;
    public int nextFlag;
}
