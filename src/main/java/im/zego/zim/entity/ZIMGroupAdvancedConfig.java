/*
 * Extra group options: a notice that defaults to an empty string, and an attribute map that stays
 * null until set.
 */
package im.zego.zim.entity;

import java.util.HashMap;

public class ZIMGroupAdvancedConfig {
    public String groupNotice = "";
    public HashMap<String, String> groupAttributes;
}
