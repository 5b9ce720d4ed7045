/*
 * Group summary whose baseInfo starts as a new ZIMGroupInfo, so its ID, name and avatar read as
 * empty strings, not null.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMGroupMessageNotificationStatus;

public class ZIMGroup {
    public ZIMGroupInfo baseInfo = new ZIMGroupInfo();
    public ZIMGroupMessageNotificationStatus notificationStatus;
}
