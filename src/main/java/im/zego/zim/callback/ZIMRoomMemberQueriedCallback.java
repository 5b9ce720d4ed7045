/*
 * Functional interface with one method that receives a room ID, a page of members, a String
 * nextFlag and an error object. nextFlag has the same type as ZIMRoomMemberQueryConfig.nextFlag.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMUserInfo;
import java.util.ArrayList;

public interface ZIMRoomMemberQueriedCallback {
    void onRoomMemberQueried(String roomID, ArrayList<ZIMUserInfo> memberList, String nextFlag, ZIMError errorInfo);
}
