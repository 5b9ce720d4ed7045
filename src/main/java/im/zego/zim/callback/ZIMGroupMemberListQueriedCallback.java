/*
 * Functional interface with one method that receives a group ID, a page of members and an integer
 * nextFlag. An error object comes last.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMGroupMemberInfo;
import java.util.ArrayList;

public interface ZIMGroupMemberListQueriedCallback {
    /**
     * nextFlag is an int here, while the room member callback uses a String.
     */
    void onGroupMemberListQueried(String groupID, ArrayList<ZIMGroupMemberInfo> userList, int nextFlag, ZIMError errorInfo);
}
