/*
 * Holds a single boolean query option that is false by default.
 */
package im.zego.zim.entity;

public class ZIMUsersInfoQueryConfig {
    public boolean isQueryFromServer;
}
