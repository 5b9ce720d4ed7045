/*
 * Extra room options: an attribute map that stays null until set, and an integer destroy delay
 * that defaults to 0.
 */
package im.zego.zim.entity;

import java.util.HashMap;

public class ZIMRoomAdvancedConfig {
    public HashMap<String, String> roomAttributes;
    public int roomDestroyDelayTime;
}
