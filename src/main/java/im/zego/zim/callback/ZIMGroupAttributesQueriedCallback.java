/*
 * Functional interface with one method that receives a group ID, its attributes as a
 * string-to-string map, and an error object.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import java.util.HashMap;

public interface ZIMGroupAttributesQueriedCallback {
    void onGroupAttributesQueried(String groupID, HashMap<String, String> groupAttributes, ZIMError errorInfo);
}
