/*
 * User profile whose baseInfo is created up front, so it starts non-null.
 */
package im.zego.zim.entity;

public class ZIMUserFullInfo {
    public ZIMUserInfo baseInfo = new ZIMUserInfo();
    public String userAvatarUrl;
    public String extendedData;
}
