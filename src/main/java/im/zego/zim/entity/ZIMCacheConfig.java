/*
 * Holds a cache directory path that starts as an empty string rather than null.
 */
package im.zego.zim.entity;

public class ZIMCacheConfig {
    public String cachePath = "";
}
