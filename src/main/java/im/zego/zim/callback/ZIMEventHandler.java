/*
 * Base listener in which every method is an empty, non-abstract hook, so a subclass overrides only
 * the events it needs and the others do nothing. Each hook gets the ZIM instance that raised it as
 * its first argument, so one override can tell its clients apart. The hooks cover errors and
 * connection state, rooms, incoming messages, conversations, groups and call invitations. The
 * room, group, sender or call identifier usually comes last. The call test builds one anonymous
 * subclass per user, overriding only the call hooks.
 */
package im.zego.zim.callback;

import im.zego.zim.ZIM;
import im.zego.zim.entity.ZIMCallInvitationAcceptedInfo;
import im.zego.zim.entity.ZIMCallInvitationCancelledInfo;
import im.zego.zim.entity.ZIMCallInvitationReceivedInfo;
import im.zego.zim.entity.ZIMCallInvitationRejectedInfo;
import im.zego.zim.entity.ZIMConversationChangeInfo;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMGroupAttributesUpdateInfo;
import im.zego.zim.entity.ZIMGroupFullInfo;
import im.zego.zim.entity.ZIMGroupMemberInfo;
import im.zego.zim.entity.ZIMGroupOperatedInfo;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMRoomAttributesUpdateInfo;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;
import im.zego.zim.enums.ZIMGroupEvent;
import im.zego.zim.enums.ZIMGroupMemberEvent;
import im.zego.zim.enums.ZIMGroupMemberState;
import im.zego.zim.enums.ZIMGroupState;
import im.zego.zim.enums.ZIMRoomEvent;
import im.zego.zim.enums.ZIMRoomState;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Declared abstract even though no method is abstract, so it can only be used through a subclass;
 * an anonymous class counts.
 */
public abstract class ZIMEventHandler {
    public void onError(ZIM zim, ZIMError errorInfo) {
    }

    public void onTokenWillExpire(ZIM zim, int second) {
    }

    /**
     * state is DISCONNECTED, CONNECTING or CONNECTED, and extendedData is an org.json object.
     */
    public void onConnectionStateChanged(ZIM zim, ZIMConnectionState state, ZIMConnectionEvent event, JSONObject extendedData) {
    }

    /**
     * event is one of ZIMRoomEvent's two values, SUCCESS or ACTIVE_LEAVE.
     */
    public void onRoomStateChanged(ZIM zim, ZIMRoomState state, ZIMRoomEvent event, JSONObject extendedData, String roomID) {
    }

    public void onRoomMemberJoined(ZIM zim, ArrayList<ZIMUserInfo> memberList, String roomID) {
    }

    public void onRoomMemberLeft(ZIM zim, ArrayList<ZIMUserInfo> memberList, String roomID) {
    }

    public void onRoomAttributesUpdated(ZIM zim, ZIMRoomAttributesUpdateInfo info, String roomID) {
    }

    /**
     * Batch form of the hook above: several update infos for one room in a single call, each with
     * its own SET or DELETE action.
     */
    public void onRoomAttributesBatchUpdated(ZIM zim, ArrayList<ZIMRoomAttributesUpdateInfo> infos, String roomID) {
    }

    /**
     * Messages arrive as a list, so one call can hand over several messages from the same sender;
     * the room and group forms below work the same way.
     */
    public void onReceivePeerMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromUserID) {
    }

    public void onReceiveRoomMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromRoomID) {
    }

    public void onReceiveGroupMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromGroupID) {
    }

    public void onConversationChanged(ZIM zim, ArrayList<ZIMConversationChangeInfo> conversationChangeInfoList) {
    }

    public void onConversationTotalUnreadMessageCountUpdated(ZIM zim, int totalUnreadMessageCount) {
    }

    /**
     * Unlike the other group hooks, this one has no groupID parameter; the ID is read from
     * groupInfo.baseInfo.
     */
    public void onGroupStateChanged(ZIM zim, ZIMGroupState state, ZIMGroupEvent event, ZIMGroupOperatedInfo operatedInfo, ZIMGroupFullInfo groupInfo) {
    }

    public void onGroupNameUpdated(ZIM zim, String groupName, ZIMGroupOperatedInfo operatedInfo, String groupID) {
    }

    public void onGroupAvatarUrlUpdated(ZIM zim, String groupAvatarUrl, ZIMGroupOperatedInfo operatedInfo, String groupID) {
    }

    public void onGroupNoticeUpdated(ZIM zim, String groupNotice, ZIMGroupOperatedInfo operatedInfo, String groupID) {
    }

    public void onGroupAttributesUpdated(ZIM zim, ArrayList<ZIMGroupAttributesUpdateInfo> infos, ZIMGroupOperatedInfo operatedInfo, String groupID) {
    }

    /**
     * state is QUIT or ENTER, and event is JOINED, INVITED, KICKED_OUT or LEFT; userList holds
     * every member affected by this one change.
     */
    public void onGroupMemberStateChanged(ZIM zim, ZIMGroupMemberState state, ZIMGroupMemberEvent event, ArrayList<ZIMGroupMemberInfo> userList, ZIMGroupOperatedInfo operatedInfo, String groupID) {
    }

    public void onGroupMemberInfoUpdated(ZIM zim, ArrayList<ZIMGroupMemberInfo> userInfo, ZIMGroupOperatedInfo operatedInfo, String groupID) {
    }

    /**
     * The four invitation hooks below pass an info object first and callID last. Received and
     * cancelled carry the inviter, while accepted and rejected carry the invitee.
     */
    public void onCallInvitationReceived(ZIM zim, ZIMCallInvitationReceivedInfo info, String callID) {
    }

    public void onCallInvitationCancelled(ZIM zim, ZIMCallInvitationCancelledInfo info, String callID) {
    }

    public void onCallInvitationAccepted(ZIM zim, ZIMCallInvitationAcceptedInfo info, String callID) {
    }

    public void onCallInvitationRejected(ZIM zim, ZIMCallInvitationRejectedInfo info, String callID) {
    }

    /**
     * In the call test, this fires for each invitee who did not answer in time, with nothing but
     * the callID.
     */
    public void onCallInvitationTimeout(ZIM zim, String callID) {
    }

    /**
     * In the call test, the inviter gets this with only the unanswered invitees, while each of
     * them receives onCallInvitationTimeout.
     */
    public void onCallInviteesAnsweredTimeout(ZIM zim, ArrayList<String> invitees, String callID) {
    }
}
