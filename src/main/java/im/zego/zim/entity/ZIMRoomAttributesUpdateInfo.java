/*
 * Describes one room attribute change: the SET or DELETE action and the map of affected keys and
 * values. This type reaches onRoomAttributesUpdated.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMRoomAttributesUpdateAction;
import java.util.HashMap;

public class ZIMRoomAttributesUpdateInfo {
    public ZIMRoomAttributesUpdateAction action;
    public HashMap<String, String> roomAttributes;
}
