/*
 * Full group record. Unlike ZIMGroup, its baseInfo starts as null, so on a new instance reading
 * baseInfo.groupID throws NullPointerException until the field is filled. The remaining fields
 * also start as null.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMGroupMessageNotificationStatus;
import java.util.HashMap;

public class ZIMGroupFullInfo {
    public ZIMGroupInfo baseInfo;
    public String groupNotice;
    public HashMap<String, String> groupAttributes;
    public ZIMGroupMessageNotificationStatus notificationStatus;
}
