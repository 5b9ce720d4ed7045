/*
 * Describes one group attribute change: whether the keys were set or deleted (SET or DELETE), plus
 * the map of affected keys and values.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMGroupAttributesUpdateAction;
import java.util.HashMap;

public class ZIMGroupAttributesUpdateInfo {
    public ZIMGroupAttributesUpdateAction action;
    public HashMap<String, String> groupAttributes;
}
