/*
 * Bridges a native messaging engine to Java. The static native methods pass requests across JNI
 * for login, users, messages, rooms, groups, conversations and calls, and the static on* methods
 * are what the native side calls with results and events. Each on* method posts a Runnable to
 * ZIMImpl.uiHandler, finds the ZIMImpl for its handle, and then does one of two things: it
 * forwards an event to that instance's eventHandler, or it looks up a listener by sequence or id
 * in one of the instance's callback tables, calls it and, for a final result, removes it.
 * Structured payloads arrive as JSON strings, which the private helpers at the end turn into
 * entity objects, using reflection for fields that have no public setter. JSON failures are logged
 * rather than rethrown, so most handlers still call their listener with empty defaults.
 */
package im.zego.zim.internal;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import im.zego.zim.callback.ZIMCallAcceptanceSentCallback;
import im.zego.zim.callback.ZIMCallCancelSentCallback;
import im.zego.zim.callback.ZIMCallInvitationSentCallback;
import im.zego.zim.callback.ZIMCallRejectionSentCallback;
import im.zego.zim.callback.ZIMConversationDeletedCallback;
import im.zego.zim.callback.ZIMConversationListQueriedCallback;
import im.zego.zim.callback.ZIMConversationNotificationStatusSetCallback;
import im.zego.zim.callback.ZIMConversationUnreadMessageCountClearedCallback;
import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.callback.ZIMGroupAttributesOperatedCallback;
import im.zego.zim.callback.ZIMGroupAttributesQueriedCallback;
import im.zego.zim.callback.ZIMGroupAvatarUrlUpdatedCallback;
import im.zego.zim.callback.ZIMGroupCreatedCallback;
import im.zego.zim.callback.ZIMGroupDismissedCallback;
import im.zego.zim.callback.ZIMGroupInfoQueriedCallback;
import im.zego.zim.callback.ZIMGroupJoinedCallback;
import im.zego.zim.callback.ZIMGroupLeftCallback;
import im.zego.zim.callback.ZIMGroupListQueriedCallback;
import im.zego.zim.callback.ZIMGroupMemberCountQueriedCallback;
import im.zego.zim.callback.ZIMGroupMemberInfoQueriedCallback;
import im.zego.zim.callback.ZIMGroupMemberKickedCallback;
import im.zego.zim.callback.ZIMGroupMemberListQueriedCallback;
import im.zego.zim.callback.ZIMGroupMemberNicknameUpdatedCallback;
import im.zego.zim.callback.ZIMGroupMemberRoleUpdatedCallback;
import im.zego.zim.callback.ZIMGroupNameUpdatedCallback;
import im.zego.zim.callback.ZIMGroupNoticeUpdatedCallback;
import im.zego.zim.callback.ZIMGroupOwnerTransferredCallback;
import im.zego.zim.callback.ZIMGroupUsersInvitedCallback;
import im.zego.zim.callback.ZIMLogUploadedCallback;
import im.zego.zim.callback.ZIMLoggedInCallback;
import im.zego.zim.callback.ZIMMediaDownloadedCallback;
import im.zego.zim.callback.ZIMMediaMessageSentCallback;
import im.zego.zim.callback.ZIMMessageDeletedCallback;
import im.zego.zim.callback.ZIMMessageQueriedCallback;
import im.zego.zim.callback.ZIMMessageSentCallback;
import im.zego.zim.callback.ZIMRoomAttributesBatchOperatedCallback;
import im.zego.zim.callback.ZIMRoomAttributesOperatedCallback;
import im.zego.zim.callback.ZIMRoomAttributesQueriedCallback;
import im.zego.zim.callback.ZIMRoomCreatedCallback;
import im.zego.zim.callback.ZIMRoomEnteredCallback;
import im.zego.zim.callback.ZIMRoomJoinedCallback;
import im.zego.zim.callback.ZIMRoomLeftCallback;
import im.zego.zim.callback.ZIMRoomMemberQueriedCallback;
import im.zego.zim.callback.ZIMRoomOnlineMemberCountQueriedCallback;
import im.zego.zim.callback.ZIMTokenRenewedCallback;
import im.zego.zim.callback.ZIMUserAvatarUrlUpdatedCallback;
import im.zego.zim.callback.ZIMUserExtendedDataUpdatedCallback;
import im.zego.zim.callback.ZIMUserNameUpdatedCallback;
import im.zego.zim.callback.ZIMUsersInfoQueriedCallback;
import im.zego.zim.entity.ZIMAudioMessage;
import im.zego.zim.entity.ZIMBarrageMessage;
import im.zego.zim.entity.ZIMCallInvitationAcceptedInfo;
import im.zego.zim.entity.ZIMCallInvitationCancelledInfo;
import im.zego.zim.entity.ZIMCallInvitationReceivedInfo;
import im.zego.zim.entity.ZIMCallInvitationRejectedInfo;
import im.zego.zim.entity.ZIMCallInvitationSentInfo;
import im.zego.zim.entity.ZIMCallUserInfo;
import im.zego.zim.entity.ZIMCommandMessage;
import im.zego.zim.entity.ZIMConversation;
import im.zego.zim.entity.ZIMConversationChangeInfo;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMErrorUserInfo;
import im.zego.zim.entity.ZIMFileMessage;
import im.zego.zim.entity.ZIMGroup;
import im.zego.zim.entity.ZIMGroupAttributesUpdateInfo;
import im.zego.zim.entity.ZIMGroupFullInfo;
import im.zego.zim.entity.ZIMGroupInfo;
import im.zego.zim.entity.ZIMGroupMemberInfo;
import im.zego.zim.entity.ZIMGroupOperatedInfo;
import im.zego.zim.entity.ZIMImageMessage;
import im.zego.zim.entity.ZIMMediaMessage;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMRoomAttributesUpdateInfo;
import im.zego.zim.entity.ZIMRoomFullInfo;
import im.zego.zim.entity.ZIMRoomInfo;
import im.zego.zim.entity.ZIMTextMessage;
import im.zego.zim.entity.ZIMUserFullInfo;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.entity.ZIMVideoMessage;
import im.zego.zim.enums.ZIMCallUserState;
import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;
import im.zego.zim.enums.ZIMConversationEvent;
import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMGroupAttributesUpdateAction;
import im.zego.zim.enums.ZIMGroupEvent;
import im.zego.zim.enums.ZIMGroupMemberEvent;
import im.zego.zim.enums.ZIMGroupMemberState;
import im.zego.zim.enums.ZIMGroupMessageNotificationStatus;
import im.zego.zim.enums.ZIMGroupState;
import im.zego.zim.enums.ZIMMessageDirection;
import im.zego.zim.enums.ZIMMessageSentStatus;
import im.zego.zim.enums.ZIMMessageType;
import im.zego.zim.enums.ZIMRoomAttributesUpdateAction;
import im.zego.zim.enums.ZIMRoomEvent;
import im.zego.zim.enums.ZIMRoomState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class holds no state of its own. The on* methods only touch three
 * things: the ZIMImpl instance resolved from their handle, that instance's eventHandler and
 * callback tables, and the shared ZIMImpl.uiHandler, so nothing here has to be set up before a
 * callback arrives.
 */
final public class ZIMBridge {

    /**
     * Log tag shared by every Log.e below, so parse failures, reflection failures and JSON helper
     * errors from this bridge can be filtered together in logcat.
     */
    private static final String TAG = "ZIM";

    public static native long getInstance();

    /**
     * The long handle taken by the natives below is the same kind of value every on* method
     * receives and passes to ZIMImpl.getInstance. A handle with no matching instance turns that
     * callback into a no-op, because each Runnable returns as soon as the lookup gives null.
     */
    public static native long create(long appID, String appSign, Context context);

    public static native void destroy(long handle);

    public static native String getVersion();

    /**
     * This one takes a path and a size limit but no handle, as do setPushID, setAdvancedConfig and
     * setCacheConfig. Their signatures therefore do not address any single instance.
     */
    public static native void setLogConfig(String path, long size);

    public static native void setPushID(String pushID);

    /**
     * The request natives return an int to the Java caller synchronously. Outcomes reported later
     * reach Java only through the on* methods below, which match each one to a waiting listener by
     * the sequence or id it carries.
     */
    public static native int login(long handle, String userID, String userName, String token);

    public static native void logout(long handle);

    public static native int uploadLog(long handle);

    public static native int queryRoomAllAttributes(long handle, String roomID);

    public static native void setAdvancedConfig(String key, String value);

    public static native void setCacheConfig(String cacheDir);

    public static native int renewToken(long handle, String token);


    public static native int updateUserName(long handle, String userName);
    public static native int updateUserAvatar(long handle, String avatar);
    public static native int updateUserExtendedData(long handle, String userExtendedData);
    /**
     * The user ID list crosses JNI as a java.util.List, and isQueryFromServer is passed as a plain
     * boolean with no conversion.
     */
    public static native int queryUsersInfo(long handle, List<String> userIDList, boolean isQueryFromServer);


    /**
     * Message content is flattened into primitive arguments: a byte array and a text string, each
     * followed by an explicit length, then the destination ID, a priority, the push fields and the
     * message type as an int. Callers have to keep each length consistent with the data it
     * accompanies.
     */
    public static native int sendPeerMessage(long handle, byte[] messageData, String messageText, int messageTextLength, int messageDataLength,
                                             String toUserID, int priority, boolean hasPush,
                                             String pushExtendedData, String pushContent, String pushTitle, int type);
    /**
     * Uses the same flattened layout as sendPeerMessage, addressed to a room ID instead of a user
     * ID.
     */
    public static native int sendRoomMessage(long handle, byte[] messageData, String messageText, int messageTextLength, int messageDataLength,
                                             String toRoomID, int priority, boolean hasPush,
                                             String pushExtendedData, String pushContent, String pushTitle,
                                             int type);
    /**
     * Uses the same flattened layout once more, with a group ID as the destination.
     */
    public static native int sendGroupMessage(long handle, byte[] messageData, String messageText, int messageTextLength, int messageDataLength,
                                              String toGroupID, int priority, boolean hasPush,
                                              String pushExtendedData, String pushContent, String pushTitle,
                                              int type);
    /**
     * Media sends pass every path and URL a media message can have, including the large-image,
     * thumbnail and video first-frame URLs, plus a long duration. Fields that do not apply to the
     * message type are still passed by position, and the conversation type, priority and message
     * type go across as ints.
     */
    public static native int sendMediaMessage(long handle, String fileLocalPath, String fileDownloadUrl, long duration, String largeImageDownloadUrl,
                                              String thumbnailDownloadUrl, String videoFirstFrameDownloadUrl, String toConversationID, int conversationType, int priority,
                                              boolean hasPush, String pushTitle,
                                              String pushContent, String pushExtendedData, int type);
    /**
     * Unlike the send natives, this one passes the ZIMMediaMessage object itself across JNI, with
     * fileType given as a plain int.
     */
    public static native int downloadMediaFile(long handle, ZIMMediaMessage message, int fileType);
    /**
     * The paging anchor is passed as separate scalars rather than as a message object: message ID,
     * local message ID, order key, conversation sequence, conversation type and sender ID. count
     * and reverse control the size and direction of the page.
     */
    public static native int queryHistoryMessage(long handle, String conversationID,int type, int count, boolean reverse, long nextMessageID, long nextLocalMessageID, long nextOrderKey,
            long nextConversationSeq,
            int nextConversationType, String nextSenderUserID);
    /**
     * There are two delete forms. This one passes the chosen ZIMMessage objects for a
     * conversation, while deleteMessage2 names only the conversation by type and ID. Both carry a
     * flag for also deleting on the server.
     */
    public static native int deleteMessage(long handle, String conversationID, int type, List<ZIMMessage> messages, boolean isAlsoDeleteServerMessage);
    public static native int deleteMessage2(long handle, int convType, String convID, boolean isAlsoDeleteServerMessage);
    /**
     * Conversation paging uses a long order-key cursor plus a page size, unlike the multi-field
     * anchor of queryHistoryMessage.
     */
    public static native int queryConversationList(long handle, long nextOrderKey, int count);
    public static native int deleteConversation(long handle, String conversationID, int conversationType, boolean isAlsoDeleteServerConversation);
    public static native int clearConversationUnreadMessageCount(long handle, String conversationID, int conversationType);
    /**
     * The notification status and the conversation type are both passed as their raw int values,
     * so the caller converts from the enums.
     */
    public static native int setConversationNotificationStatus(long handle, int notificationStatus, String conversationID, int conversationType);


/***************************room***************************/

    public static native int createRoom(long handle, String roomID, HashMap<String,String> attributes, int attributesCount, String roomName, int seconds);
    /**
     * Room attributes go across as a HashMap together with an explicit attribute count, and
     * seconds is an int passed next to the room name. createRoom has the same signature.
     */
    public static native int enterRoom(long handle, String roomID, HashMap<String,String> attributes, int attributesCount, String roomName, int seconds);
    public static native int joinRoom(long handle, String roomID);
    public static native int leaveRoom(long handle, String roomID);
    /**
     * Room member paging uses a string cursor, nextFlag, while queryGroupMemberList uses an int
     * cursor.
     */
    public static native int queryRoomMember(long handle, String nextFlag, int count, String roomID);
    public static native int queryRoomOnlineMemberCount(long handle, String roomID);
    /**
     * Attribute writes carry the map, its count and three flags. beginRoomAttributesBatchOperation
     * takes the same three flags for a whole batch, and endRoomAttributesBatchOperation takes only
     * the room ID.
     */
    public static native int setRoomAttributes(long handle, HashMap<String,String> roomAttributes, int roomAttributesCount, boolean isDeleteAfterOwnerLeft, boolean isForce,
                                               boolean isUpdateOwner, String roomID);
    public static native int deleteRoomAttributes(long handle, List<String> roomAttributesKeys, boolean isForce, String roomID);
    public static native int beginRoomAttributesBatchOperation(long handle, String roomID,boolean isForce, boolean isDeleteAfterOwnerLeft, boolean isUpdateOwner);
    public static native int endRoomAttributesBatchOperation(long handle, String roomID);



/***************************群组***************************/

    public static native int createGroup(long nativeHandle, String groupID, String groupName, String groupAvatarUrl, String groupNotice, List<String> userIDList, HashMap<String,String> groupAttributes, int groupAttributesCount);
    /**
     * In most group natives the group ID is the last argument, after the user IDs or values being
     * applied. createGroup and queryGroupMemberList pass it first instead, so the argument order
     * has to be checked against each signature.
     */
    public static native int dismissGroup(long handle, String groupID);
    public static native int joinGroup(long handle, String groupID);
    public static native int leaveGroup(long handle, String groupID);
    public static native int inviteUsersIntoGroup(long handle, List<String> userIDList, String groupID);
    public static native int kickoutGroupMember(long handle, List<String> userIDList, String groupID);
    public static native int transferGroupOwner(long handle, String userID, String groupID);

    public static native int updateGroupName(long handle, String groupName, String groupID);
    public static native int updateGroupAvatar(long handle, String groupAvatarUrl, String groupID);
    public static native int updateGroupNotice(long handle, String groupNotice, String groupID);
    public static native int queryGroupInfo(long handle, String groupID);

    /**
     * Group attributes use the same map-plus-count form as room attributes. Deleting and querying
     * take a list of keys instead.
     */
    public static native int setGroupAttributes(long handle, HashMap<String,String> finalGroupAttributes, int groupAttributesCount, String groupID);
    public static native int deleteGroupAttributes(long handle, List<String> groupAttributeKeys, String groupID);
    public static native int queryGroupAttributes(long handle, List<String> groupAttributeKeys, String groupID);
    public static native int queryGroupAllAttributes(long nativeHandle, String groupID);


    /**
     * role is passed as a plain int with no enum conversion. The nickname and member-info calls
     * name their target group toGroupID but keep the same last position.
     */
    public static native int setGroupMemberRole(long handle,int role, String forUserID,String groupID);
    public static native int setGroupMemberNickname(long handle,String groupMemberNickname, String forUserID,String toGroupID);
    public static native int queryGroupMemberInfo(long handle,String userId, String toGroupID);



    public static native int queryGroupList(long handle);
    /**
     * nextFlag is an int cursor here, unlike the string cursor used for room members.
     */
    public static native int queryGroupMemberList(long handle,String groupID, int count, int nextFlag);

    public static native int queryGroupMemberCount(long handle,String groupID);

/***************************callkit***************************/

    public static native int callInvite(long handle, List<String> invitees, int timeout, String extendedData);

    /**
     * Invitations take a list of invitee IDs, an int timeout and free-form extended data.
     * Cancelling takes the invitee list plus the call ID, while accepting and rejecting need only
     * the call ID and extended data.
     */
    public static native int callCancel(long handle, List<String> invitees, String callID, String extendedData);

    public static native int callAccept(long nativeHandle, String callID, String extendedData);

    public static native int callReject(long nativeHandle, String callID, String extendedData);


/***************************回调***************************/



    // error
    public static void onError(final long handle, final int code, final String message) {
        // Every on* method has this shape. The work is posted to ZIMImpl.uiHandler, so listeners
        // run on that handler's thread and not on the native thread that called in. The instance
        // is looked up inside the Runnable, so an instance that getInstance no longer returns by
        // the time the Runnable runs is skipped.
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                // The handler is read once into a local, so the null check and the call use the
                // same reference even if the field is reassigned on another thread.
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler != null) {
                    ZIMError error = new ZIMError();
                    // The raw int code is mapped through ZIMErrorCode.getZIMErrorCode; the message
                    // string is kept as the native side sent it.
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    eventHandler.onError(zim, error);
                }
            }
        });
    }

    //logged
    public static void onLoggedIn(final long handle, final int code, final String message, final int sequence) {
        // Result handlers of this kind look up a one-shot listener by sequence in a per-instance
        // table. Here the entry is removed even when it held no listener, so a stale sequence
        // leaves nothing behind. Handlers such as onRoomCreated return early instead and leave the
        // table untouched in that case.
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMLoggedInCallback callback = zim.loggedInCallbacks.get(sequence);
                if (callback != null) {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    callback.onLoggedIn(error);
                }
                // Removal happens only after the listener returns. If the listener throws, the
                // exception leaves the Runnable before this line and the entry stays in the table.
                zim.loggedInCallbacks.remove(sequence);
            }
        });
    }

    /**
     * Follows the same one-shot pattern as onLoggedIn, using logUploadedCallbacks and reporting
     * only the error.
     */
    public static void onLogUploaded(final long handle, final int code, final String message, final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMLogUploadedCallback callback = zim.logUploadedCallbacks.get(sequence);
                if (callback != null) {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    callback.onLogUploaded(error);
                }
                zim.logUploadedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * This is a pure event: the remaining seconds go to eventHandler unchanged, with no table
     * lookup, so each call reaches whatever handler is set at that moment.
     */
    public static void onTokenWillExpire(final long handle, final int second) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onTokenWillExpire(zim, second);
                }
            }
        });
    }

    /**
     * Both ints are mapped to enums, and extendedData is parsed by getJsonObject. A null, empty,
     * "{}" or malformed string therefore reaches the handler as an empty JSONObject and never as
     * null.
     */
    public static void onConnectionStateChanged(final long handle, final int state, final int event, final String extendedData) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onConnectionStateChanged(zim, ZIMConnectionState.getZIMConnectionState(state), ZIMConnectionEvent.getZIMConnectionEvent(event), getJsonObject(extendedData));
                }
            }
        });
    }

    /**
     * The token string the native side reports is handed to the listener together with the error.
     * As in onLoggedIn, the table entry is cleared whether or not a listener was found.
     */
    public static void onTokenReNewed(final long handle, final String token, final int code, final String message, final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMTokenRenewedCallback callback = zim.tokenRenewedCallbacks.get(sequence);
                if (callback != null) {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    callback.onTokenRenewed(token, error);
                }
                zim.tokenRenewedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * The listener receives the reported name verbatim next to the error. The cleanup matches
     * onLoggedIn, removing the sequence even when nothing was registered.
     */
    public static void onUserNameUpdated(final long handle, final String userName, final int code, final String message, final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMUserNameUpdatedCallback callback = zim.userNameUpdatedCallbacks.get(sequence);
                if (callback != null) {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    callback.onUserNameUpdated(userName, error);
                }
                zim.userNameUpdatedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * Avatar variant of onUserNameUpdated, keyed in userAvatarUpdatedCallbacks, with the same
     * remove-regardless cleanup.
     */
    public static void onUserAvatarUpdated(final long handle, final String userAvatarUrl, final int code, final String message, final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMUserAvatarUrlUpdatedCallback callback = zim.userAvatarUpdatedCallbacks.get(sequence);
                if (callback != null) {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    callback.onUserAvatarUrlUpdated(userAvatarUrl, error);
                }
                zim.userAvatarUpdatedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * Extended-data variant of the same pattern, keyed in userExtendedDataUpdatedCallbacks.
     */
    public static void onUserExtendedDataUpdated(final long handle, final String userExtendedData, final int code, final String message, final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMUserExtendedDataUpdatedCallback callback = zim.userExtendedDataUpdatedCallbacks.get(sequence);
                if (callback != null) {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    callback.onUserExtendedDataUpdated(userExtendedData, error);
                }
                zim.userExtendedDataUpdatedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * Two JSON arrays arrive here, one for resolved users and one for users that failed, and each
     * is parsed into its own list. The error is filled before parsing. If a JSONException
     * interrupts, the catch logs and returns, but the finally block still calls the listener with
     * the error and whichever lists were assigned; a list not reached stays empty.
     */
    public static void onUsersInfoQueried(final long handle, final String usersInfoJson, final String errorUsersJson, final int code, final String message, final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMUsersInfoQueriedCallback callback = zim.usersInfoQueriedCallbacks.get(sequence);
                // Unlike onLoggedIn, a missing listener returns here and leaves its sequence in
                // the table.
                if (callback == null) {
                    return;
                }
                // getJsonArray never returns null. An absent, empty, "[]" or unparseable string
                // becomes an empty array, so the list builders below can iterate without checks
                // and produce empty lists.
                JSONArray usersInfoArray = getJsonArray(usersInfoJson);
                JSONArray errorUsersArray = getJsonArray(errorUsersJson);
                ZIMError error = new ZIMError();
                ArrayList<ZIMUserFullInfo> userInfoList = new ArrayList<>();
                ArrayList<ZIMErrorUserInfo> errorUserList = new ArrayList<>();
                try {
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);

                    userInfoList = getZIMUserFullInfoListFromJson(usersInfoArray);
                    errorUserList = getZIMErrorUserInfoListFromJson(errorUsersArray);
                } catch (JSONException e) {
                    Log.e(TAG, "[onUsersInfoQueried] Can not parse the info!", e);
                    return;
                }
                finally {
                    callback.onUsersInfoQueried(userInfoList, errorUserList, error);
                    // Removal sits in the finally block, so the sequence is also cleared on the
                    // parse-failure path.
                    zim.usersInfoQueriedCallbacks.remove(sequence);
                }
            }
        });
    }

    // room

    //创建房间
    public static void onRoomCreated(final long handle,final int sequence, final String roomID,final String roomName, final int code,final  String message) {
        // Builds the room result directly from the scalar roomID and roomName; no JSON is
        // involved. The listener therefore receives a ZIMRoomFullInfo whose baseInfo holds exactly
        // those two values.
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMRoomCreatedCallback callback = zim.roomCreatedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }

                ZIMRoomInfo baseInfo = new ZIMRoomInfo();
                baseInfo.roomID = roomID;
                baseInfo.roomName = roomName;

                // Only baseInfo is filled in; every other ZIMRoomFullInfo field keeps the value
                // the class gives it at construction.
                ZIMRoomFullInfo roomFullInfo = new ZIMRoomFullInfo();
                roomFullInfo.baseInfo = baseInfo;
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onRoomCreated(roomFullInfo,error);
                zim.roomCreatedCallbacks.remove(sequence);

            }
        });
    }

    /**
     * Same construction as onRoomCreated, keyed in roomJoinedCallbacks and delivered through
     * onRoomJoined.
     */
    public static void onRoomJoined(final long handle,final int sequence, final String roomID,final String roomName, final int code,final  String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMRoomJoinedCallback callback = zim.roomJoinedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }

                ZIMRoomInfo baseInfo = new ZIMRoomInfo();
                baseInfo.roomID = roomID;
                baseInfo.roomName = roomName;

                ZIMRoomFullInfo roomFullInfo = new ZIMRoomFullInfo();
                roomFullInfo.baseInfo = baseInfo;
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onRoomJoined(roomFullInfo,error);
                zim.roomJoinedCallbacks.remove(sequence);
            }
        });
    }


    /**
     * A third copy of the room-result construction, for roomEnteredCallbacks. The same early
     * return applies when no listener is registered.
     */
    public static void onRoomEntered(final long handle,final int sequence, final String roomID,final String roomName, final int code,final  String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMRoomEnteredCallback callback = zim.roomEnteredCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }

                ZIMRoomInfo baseInfo = new ZIMRoomInfo();
                baseInfo.roomID = roomID;
                baseInfo.roomName = roomName;

                ZIMRoomFullInfo roomFullInfo = new ZIMRoomFullInfo();
                roomFullInfo.baseInfo = baseInfo;
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onRoomEntered(roomFullInfo,error);
                zim.roomEnteredCallbacks.remove(sequence);
            }
        });
    }

    // 房间离开回调
    public static void onRoomLeft(final long handle, final String roomID,final int sequence, final int code,  final String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }

                // remove both fetches the listener and clears the entry in one step. A second
                // notification for the same sequence therefore finds null and returns here.
                ZIMRoomLeftCallback callback = zim.roomLeftCallbacks.remove(sequence);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onRoomLeft(roomID, error);
                zim.roomLeftCallbacks.remove(sequence);
            }
        });
    }

    //房间成员查询回调
    public static void onMemberQueried(final long handle, final String roomID, final int sequence, final String membersJson,final String nextFlag, final int code, final  String message) {
        // Room members arrive as a JSON array of objects with userID and userName. The nextFlag
        // string cursor is passed through untouched next to the parsed list.
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }

                ZIMRoomMemberQueriedCallback callback = zim.roomMemberQueriedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }

                JSONArray membersArray = getJsonArray(membersJson);
                ArrayList<ZIMUserInfo> userInfoList = new ArrayList<>();
                ZIMError error = new ZIMError();
                try {
                    // Parsing runs before the error is filled in. On a JSONException, the finally
                    // block delivers an empty list and a ZIMError whose code and message were
                    // never set here.
                    userInfoList = getZIMUserInfoListFromJson(membersArray);
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                } catch (JSONException e) {
                    Log.e(TAG, "[onMemberQueried] Can not parse the user info!", e);
                    return;
                }
                finally {
                    callback.onRoomMemberQueried(roomID, userInfoList, nextFlag, error);
                    zim.roomMemberQueriedCallbacks.remove(sequence);
                }
            }
        });
    }

    //房间人数查询回调
    public static void onRoomOnlineMemberCountQueried(final long handle,final String roomID,final int sequence, final int count, int code, final  String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }

                // The online count arrives as a plain int and reaches the listener with no
                // conversion; only the code is mapped to an enum.
                ZIMRoomOnlineMemberCountQueriedCallback callback = zim.onlineCountQueriedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }

                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onRoomOnlineMemberCountQueried(roomID,count,error);
                zim.onlineCountQueriedCallbacks.remove(sequence);
            }
        });
    }


    /**
     * Event for members entering a room. Because the handler call sits in finally, a parse failure
     * still reaches the handler, with an empty member list.
     */
    public static void onRoomMemberJoined(final long handle,final String memberList,final String roomID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }
                JSONArray membersArray = getJsonArray(memberList);
                ArrayList<ZIMUserInfo> userInfoList = new ArrayList<>();
                // Parse failures here cover the whole array: getZIMUserInfoListFromJson builds
                // into its own list, so a bad element discards the members parsed before it.
                try {
                    userInfoList = getZIMUserInfoListFromJson(membersArray);
                } catch (JSONException e) {
                    Log.e(TAG, "[onRoomMemberJoined] Can not parse the user info!", e);
                    return;
                }
                finally {
                    eventHandler.onRoomMemberJoined(zim, userInfoList, roomID);
                }
            }
        });
    }

    /**
     * Mirror of onRoomMemberJoined for members leaving, with the same empty-list result on a parse
     * failure.
     */
    public static void onRoomMemberLeft(final long handle,final String memberList,final String roomID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }
                JSONArray membersArray = getJsonArray(memberList);
                ArrayList<ZIMUserInfo> userInfoList = new ArrayList<>();
                try {
                    userInfoList = getZIMUserInfoListFromJson(membersArray);
                } catch (JSONException e) {
                    Log.e(TAG, "[onRoomMemberLeft] Can not parse the user info!", e);
                    return;
                }
                finally {
                    eventHandler.onRoomMemberLeft(zim, userInfoList, roomID);
                }
            }
        });
    }


    /**
     * Same enum and JSON conversion as onConnectionStateChanged, with the room ID appended as the
     * last handler argument.
     */
    public static void onRoomStateChanged(final long handle, final int state,final int event,final String extendedData, final String roomID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onRoomStateChanged(zim, ZIMRoomState.getZIMRoomState(state), ZIMRoomEvent.getZIMRoomEvent(event), getJsonObject(extendedData), roomID);
                }
            }
        });
    }


    /**
     * errorKeys arrives from native as a ready ArrayList and is passed through unchanged. As in
     * onRoomLeft, the listener is taken out of the table by remove before it runs.
     */
    public static void onRoomAttributesOperated(final long handle, final String roomID,final int sequence, ArrayList<String> errorKeys, int code, final String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }

                ZIMRoomAttributesOperatedCallback callback = zim.roomAttributesOperatedCallbacks.remove(sequence);
                if (callback == null) {
                    return;
                }

                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onRoomAttributesOperated(roomID,errorKeys,error);
                zim.roomAttributesOperatedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * The batch result carries nothing beyond the room ID and the error; the listener is fetched
     * with get and removed after it returns.
     */
    public static void onRoomAttributesBatchOperated(final long handle,final String roomID,final int sequence, int code, final String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }

                ZIMRoomAttributesBatchOperatedCallback callback = zim.roomAttributesBatchOperatedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }

                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onRoomAttributesBatchOperated(roomID, error);
                zim.roomAttributesBatchOperatedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * Attributes arrive as a JSON array of key and value objects, which getZIMAttributesFromJson
     * flattens into a HashMap. The catch here takes any Exception, so one element missing its key
     * or value gives the listener an empty map.
     */
    public static void onAllAttributesQueried(final long handle, final String roomID,final String attributesJson, final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }

                ZIMRoomAttributesQueriedCallback callback = zim.roomAllAttributesQueriedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                JSONArray attributesArray = getJsonArray(attributesJson);
                ZIMError error = new ZIMError();
                HashMap<String, String> attributesMap = new HashMap<>();
                try {
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    attributesMap = getZIMAttributesFromJson(attributesArray);
                } catch (Exception e) {
                    Log.e(TAG, "[onRoomAttributesQueried] Can not parse the info!", e);
                    return;
                } finally {
                    callback.onRoomAttributesQueried(roomID,attributesMap,error);
                    zim.roomAllAttributesQueriedCallbacks.remove(sequence);
                }
            }
        });
    }

    /**
     * opt is converted to the action enum before any parsing. Even when the JSON fails, the
     * handler therefore receives an info object with the action set and roomAttributes left at its
     * initial value.
     */
    public static void onRoomAttributesUpdated(final long handle,String infosJson, int opt, final String roomID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }

                ZIMRoomAttributesUpdateInfo roomAttributesUpdateInfo = new ZIMRoomAttributesUpdateInfo();
                roomAttributesUpdateInfo.action = ZIMRoomAttributesUpdateAction.getZIMRoomAttributesUpdateAction(opt);
                try {
                    JSONArray attributesArray = getJsonArray(infosJson);
                    roomAttributesUpdateInfo.roomAttributes =  getZIMAttributesFromJson(attributesArray);
                } catch (JSONException e) {
                    Log.e(TAG, "[onRoomAttributesUpdated] parse json info error", e);
                    return;
                } finally {
                    eventHandler.onRoomAttributesUpdated(zim, roomAttributesUpdateInfo, roomID);
                }
            }
        });
    }

    /**
     * The batch updates arrive already built as Java objects. The cast requires the native side to
     * pass an ArrayList; any other List would throw ClassCastException inside the Runnable.
     */
    public static void onRoomAttributesBatchUpdated(final long handle, final List<ZIMRoomAttributesUpdateInfo> infoList, final String roomID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onRoomAttributesBatchUpdated(zim, (ArrayList<ZIMRoomAttributesUpdateInfo>) infoList, roomID);
                }
            }
        });
    }

    /**
     * Call events arrive with prebuilt info objects, so these handlers only forward them. The
     * handler signature puts the info before the call ID, the reverse of this method's parameter
     * order.
     */
    public static void onCallInvitationReceived(final long handle, String callID, final ZIMCallInvitationReceivedInfo info) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onCallInvitationReceived(zim, info, callID);
                }
            }
        });
    }

    /**
     * Cancellation counterpart of onCallInvitationReceived; it forwards the same way and skips
     * silently when no handler is set.
     */
    public static void onCallInvitationCancelled(final long handle, String callID, final ZIMCallInvitationCancelledInfo info) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onCallInvitationCancelled(zim, info, callID);
                }
            }
        });
    }

    /**
     * Acceptance counterpart, forwarding the native-built info unchanged.
     */
    public static void onCallInvitationAccepted(final long handle, String callID, final ZIMCallInvitationAcceptedInfo info) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onCallInvitationAccepted(zim, info, callID);
                }
            }
        });
    }

    /**
     * Rejection counterpart, forwarding the native-built info unchanged.
     */
    public static void onCallInvitationRejected(final long handle, String callID, final ZIMCallInvitationRejectedInfo info) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onCallInvitationRejected(zim, info, callID);
                }
            }
        });
    }

    /**
     * Timeout events carry only the call ID, so nothing is built here.
     */
    public static void onCallInvitationTimeout(final long handle, String callID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onCallInvitationTimeout(zim, callID);
                }
            }
        });
    }

    /**
     * invitees is the list of IDs passed by native, forwarded to the handler ahead of the call ID.
     */
    public static void onCallInviteesAnsweredTimeout(final long handle, String callID, final ArrayList<String> invitees) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler != null) {
                    eventHandler.onCallInviteesAnsweredTimeout(zim, invitees, callID);
                }
            }
        });
    }

    /**
     * The failed invitees come as JSON objects, each with a userID and an int state mapped through
     * ZIMCallUserState. timeout is copied into the info only after that parse succeeds, so after a
     * failure the listener gets an info whose timeout and errorInvitees keep their defaults.
     */
    public static void onCallInvitationSent(final long handle, String callID, final int timeout ,final String errorJson, final int code, final  String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMCallInvitationSentCallback callback = zim.callInvitationSentCallback.get(sequence);
                if (callback == null) {
                    return;
                }
                JSONArray errorInvitees = getJsonArray(errorJson);
                ZIMError error = new ZIMError();
                ZIMCallInvitationSentInfo info = new ZIMCallInvitationSentInfo();
                try {
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    ArrayList<ZIMCallUserInfo> users = getZIMCallUserInfoListFromJson(errorInvitees);
                    info.timeout = timeout;
                    info.errorInvitees = users;
                } catch (Exception e) {
                    Log.e(TAG, "[onCallInvitationSent] Can not parse the info!", e);
                    return;
                } finally {
                    callback.onCallInvitationSent(callID,info,error);
                    zim.callInvitationSentCallback.remove(sequence);
                }
            }
        });
    }

    /**
     * errorInvitees is already an ArrayList of IDs, so nothing is parsed. The entry is removed
     * even when no listener was registered.
     */
    public static void onCallCancelSent(final long handle, String callID, final ArrayList<String> errorInvitees, final int code, final  String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMCallCancelSentCallback callback = zim.callCancelSentCallback.get(sequence);
                if (callback != null) {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    callback.onCallCancelSent(callID,errorInvitees,error);
                }
                zim.callCancelSentCallback.remove(sequence);
            }
        });
    }

    /**
     * Acceptance result: a scalar call ID and error, with the same remove-regardless cleanup as
     * onCallCancelSent.
     */
    public static void onCallAcceptanceSent(final long handle, String callID, final int code, final  String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMCallAcceptanceSentCallback callback = zim.callAcceptanceSentCallback.get(sequence);
                if (callback != null) {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    callback.onCallAcceptanceSent(callID,error);
                }
                zim.callAcceptanceSentCallback.remove(sequence);
            }
        });
    }

    /**
     * Rejection result, identical in shape to onCallAcceptanceSent.
     */
    public static void onCallRejectionSent(final long handle, String callID, final int code, final  String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMCallRejectionSentCallback callback = zim.callRejectionSentCallback.get(sequence);
                if (callback != null) {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    callback.onCallRejectionSent(callID,error);
                }
                zim.callRejectionSentCallback.remove(sequence);
            }
        });
    }


    /**
     * State changes need two JSON objects, and the order matters. memberJson must hold an
     * operatedUserInfo object, otherwise getZIMGroupOperatedInfoFromJson throws and groupJson is
     * never parsed. The finally block then dispatches the default operatedInfo and fullInfo
     * created above.
     */
    public static void onGroupStateChangedEvent(final long handle, int state, int event, final String memberJson,final String groupJson) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }
                // These defaults exist so the finally block always has non-null objects to pass,
                // whichever parse step fails.
                ZIMGroupOperatedInfo operatedInfo = new ZIMGroupOperatedInfo();
                ZIMGroupFullInfo fullInfo = new ZIMGroupFullInfo();
                try {
                    JSONObject object = getJsonObject(memberJson);
                    operatedInfo = getZIMGroupOperatedInfoFromJson(object);

                    JSONObject jobject = getJsonObject(groupJson);
                    fullInfo = getZIMGroupFullInfoFromJson(jobject);
                } catch (JSONException e) {
                    Log.e(TAG, "[onGroupStateChangedEvent] Can not parse the user info!", e);
                    return;
                }
                finally {
                    eventHandler.onGroupStateChanged(zim, ZIMGroupState.getZIMGroupState(state), ZIMGroupEvent.getZIMGroupEvent(event),operatedInfo,fullInfo);
                }
            }
        });
    }


    /**
     * Only the operator JSON needs parsing; the new name and the group ID are scalars passed
     * straight through.
     */
    public static void onGroupNameUpdatedEvent(final long handle, final String operatedGroupName, final String memberJson,final String groupID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }
                ZIMGroupOperatedInfo operatedInfo = new ZIMGroupOperatedInfo();
                try {
                    JSONObject object = getJsonObject(memberJson);
                    operatedInfo = getZIMGroupOperatedInfoFromJson(object);
                } catch (JSONException e) {
                    Log.e(TAG, "[onGroupNameUpdatedEvent] Can not parse the user info!", e);
                    return;
                }
                finally {
                    eventHandler.onGroupNameUpdated(zim, operatedGroupName, operatedInfo, groupID);
                }
            }
        });
    }

    /**
     * Avatar variant of onGroupNameUpdatedEvent, with the same operator parsing and the same
     * fallback to a default operatedInfo.
     */
    public static void onGroupAvatarUpdatedEvent(final long handle, final String operatedGroupAvatarUrl,final String memberJson, final String groupID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }
                ZIMGroupOperatedInfo operatedInfo = new ZIMGroupOperatedInfo();
                try {
                    JSONObject object = getJsonObject(memberJson);
                    operatedInfo = getZIMGroupOperatedInfoFromJson(object);
                } catch (JSONException e) {
                    Log.e(TAG, "[onGroupAvatarUrlUpdatedEvent] Can not parse the user info!", e);
                    return;
                }
                finally {
                    eventHandler.onGroupAvatarUrlUpdated(zim, operatedGroupAvatarUrl, operatedInfo, groupID);
                }
            }
        });
    }

    /**
     * Notice variant of the same pattern.
     */
    public static void onGroupNoticeUpdatedEvent(final long handle, final String operatedGroupNotice,final String memberJson,final String groupID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }
                ZIMGroupOperatedInfo operatedInfo = new ZIMGroupOperatedInfo();
                try {
                    JSONObject object = getJsonObject(memberJson);
                    operatedInfo = getZIMGroupOperatedInfoFromJson(object);
                } catch (JSONException e) {
                    Log.e(TAG, "[onGroupNoticeUpdatedEvent] Can not parse the user info!", e);
                    return;
                }
                finally {
                    eventHandler.onGroupNoticeUpdated(zim, operatedGroupNotice, operatedInfo, groupID);
                }
            }
        });
    }

    /**
     * The set and deleted attributes arrive as separate JSON arrays, and each non-empty one
     * becomes a ZIMGroupAttributesUpdateInfo, with SET placed before DELETE. For example, two set
     * pairs with an empty delete array produce a one-element list holding the SET entry. If both
     * are empty, an empty list is still dispatched.
     */
    public static void onGroupAttributesUpdatedEvent(final long handle, final String groupAttributesSetArrayJsonStr,final String groupAttributesDeleteArrayJsonStr,final String memberJsonStr,final String groupID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }
                ZIMGroupOperatedInfo operatedInfo = new ZIMGroupOperatedInfo();
                ArrayList<ZIMGroupAttributesUpdateInfo> groupAttributesUpdateInfo = new ArrayList<>();

                try {
                    // Operator parsing comes first. A missing operatedUserInfo therefore skips the
                    // attribute parsing entirely, and the handler receives an empty update list.
                    JSONObject object = getJsonObject(memberJsonStr);
                    operatedInfo = getZIMGroupOperatedInfoFromJson(object);

                    HashMap<String, String> groupSetAttributes = getZIMAttributesFromJson(getJsonArray(groupAttributesSetArrayJsonStr));
                    HashMap<String, String> groupDeleteAttributes = getZIMAttributesFromJson(getJsonArray(groupAttributesDeleteArrayJsonStr));

                    ZIMGroupAttributesUpdateInfo setInfo = new ZIMGroupAttributesUpdateInfo();
                    setInfo.action = ZIMGroupAttributesUpdateAction.SET;
                    setInfo.groupAttributes = groupSetAttributes;

                    ZIMGroupAttributesUpdateInfo deleteInfo = new ZIMGroupAttributesUpdateInfo();
                    deleteInfo.action = ZIMGroupAttributesUpdateAction.DELETE;
                    deleteInfo.groupAttributes = groupDeleteAttributes;


                    // Empty maps are filtered out, so this handler never passes an action that has
                    // no attributes.
                    if (setInfo.groupAttributes.size() > 0) {
                        groupAttributesUpdateInfo.add(setInfo);
                    }
                    if (deleteInfo.groupAttributes.size() > 0) {
                        groupAttributesUpdateInfo.add(deleteInfo);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "[onGroupAttributesUpdatedEvent] Can not parse the user info!", e);
                    return;
                }
                finally {
                    eventHandler.onGroupAttributesUpdated(zim, groupAttributesUpdateInfo, operatedInfo, groupID);
                }
            }
        });
    }

    /**
     * The member array is parsed before the operator object. If the array fails, both stay at
     * their defaults; if only the operator fails, the parsed members are still delivered with a
     * default operatedInfo.
     */
    public static void onGroupMemberStateChangedEvent(final long handle, final String userArrayJsonStr,final int state, final int event,final String operatedInfoStr,final String groupID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }
                ArrayList<ZIMGroupMemberInfo> userInfos = new ArrayList<>();
                ZIMGroupOperatedInfo operatedInfo = new ZIMGroupOperatedInfo();
                try {
                    JSONArray jsonArray = getJsonArray(userArrayJsonStr);
                    userInfos = getZIMGroupMemberInfoListFromJson(jsonArray);
                    JSONObject object = getJsonObject(operatedInfoStr);
                    operatedInfo = getZIMGroupOperatedInfoFromJson(object);
                } catch (JSONException e) {
                    Log.e(TAG, "[onGroupMemberStateChangedEvent] Can not parse the user info!", e);
                    return;
                }
                finally {
                    eventHandler.onGroupMemberStateChanged(zim,ZIMGroupMemberState.getZIMGroupMemberState(state),ZIMGroupMemberEvent.getZIMGroupMemberEvent(event),userInfos,operatedInfo,groupID);
                }
            }
        });
    }

    /**
     * Same two-step parse as onGroupMemberStateChangedEvent, without state or event, so its
     * partial-failure behaviour is the same.
     */
    public static void onGroupMemberInfoUpdatedEvent(final long handle, final String userArrayJsonStr,final String operatedInfoStr,final String groupID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }
                ArrayList<ZIMGroupMemberInfo> userInfos = new ArrayList<>();
                ZIMGroupOperatedInfo operatedInfo = new ZIMGroupOperatedInfo();
                try {
                    JSONArray jsonArray = getJsonArray(userArrayJsonStr);
                    userInfos = getZIMGroupMemberInfoListFromJson(jsonArray);
                    JSONObject object = getJsonObject(operatedInfoStr);
                    operatedInfo = getZIMGroupOperatedInfoFromJson(object);
                } catch (JSONException e) {
                    Log.e(TAG, "[onGroupMemberInfoUpdatedEvent] Can not parse the user info!", e);
                    return;
                }
                finally {
                    eventHandler.onGroupMemberInfoUpdated(zim,userInfos,operatedInfo,groupID);
                }
            }
        });
    }

    /**
     * The creation result combines three payloads: the group object, the created members, and the
     * members that failed, each with an int reason. Each is assigned only after its own parse
     * succeeds, in that order, so a failure in the member array leaves fullInfo filled but both
     * lists empty.
     */
    public static void onGroupCreated(final long handle,final String groupJson,final String memberJson,final String errorMemberJson,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupCreatedCallback callback = zim.groupCreatedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                JSONObject groupObject = getJsonObject(groupJson);
                JSONArray memberArrayJson = getJsonArray(memberJson);
                JSONArray errorMemberArrayJson = getJsonArray(errorMemberJson);
                ZIMGroupFullInfo fullInfo = new ZIMGroupFullInfo();
                ArrayList<ZIMGroupMemberInfo> userInfos = new ArrayList<>();
                ArrayList<ZIMErrorUserInfo> errorUserInfos = new ArrayList<>();
                ZIMError error = new ZIMError();
                try {
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    fullInfo = getZIMGroupFullInfoFromJson(groupObject);
                    userInfos = getZIMGroupMemberInfoListFromJson(memberArrayJson);
                    errorUserInfos = getZIMErrorUserInfoListFromJson(errorMemberArrayJson);
                } catch (Exception e) {
                    Log.e(TAG, "[onGroupCreated] Can not parse the info!", e);
                    return;
                } finally {
                    callback.onGroupCreated(fullInfo,userInfos,errorUserInfos,error);
                    zim.groupCreatedCallbacks.remove(sequence);
                }
            }
        });
    }

    /**
     * Dismissal is a scalar result and needs only the group ID and error.
     */
    public static void onGroupDismissed(final long handle,final String groupID,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupDismissedCallback callback = zim.groupDismissedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onGroupDismissed(groupID,error);
                zim.groupDismissedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * The joined group arrives as one JSON object whose attributes are a second JSON array encoded
     * inside a string field. getZIMGroupFullInfoFromJson unpacks both.
     */
    public static void onGroupJoined(final long handle,final String groupJson,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupJoinedCallback callback = zim.groupJoinedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                JSONObject groupObject = getJsonObject(groupJson);
                ZIMError error = new ZIMError();
                ZIMGroupFullInfo fullInfo = new ZIMGroupFullInfo();
                try {
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    fullInfo = getZIMGroupFullInfoFromJson(groupObject);
                } catch (Exception e) {
                    Log.e(TAG, "[onGroupJoined] Can not parse the info!", e);
                    return;
                } finally {
                    callback.onGroupJoined(fullInfo,error);
                    zim.groupJoinedCallbacks.remove(sequence);
                }
            }
        });
    }

    /**
     * Leaving is a scalar result, keyed in groupLeftCallbacks.
     */
    public static void onGroupLeft(final long handle,final String groupID,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupLeftCallback callback = zim.groupLeftCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onGroupLeft(groupID,error);
                zim.groupLeftCallbacks.remove(sequence);
            }
        });
    }

    /**
     * Invited members and failed invitees are parsed in that order, so a failure in the first
     * leaves both lists empty.
     */
    public static void onGroupUsersInvited(final long handle,final String groupID,final String memberJson,final String errorMemberJson,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupUsersInvitedCallback callback = zim.groupUsersInvitedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }

                JSONArray memberArrayJson = getJsonArray(memberJson);
                JSONArray errorMemberArrayJson = getJsonArray(errorMemberJson);
                ArrayList<ZIMGroupMemberInfo> userInfos = new ArrayList<>();
                ArrayList<ZIMErrorUserInfo> errorUserInfos = new ArrayList<>();
                ZIMError error = new ZIMError();
                try {
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    userInfos = getZIMGroupMemberInfoListFromJson(memberArrayJson);
                    errorUserInfos = getZIMErrorUserInfoListFromJson(errorMemberArrayJson);
                } catch (Exception e) {
                    Log.e(TAG, "[onGroupUsersInvited] Can not parse the info!", e);
                    return;
                } finally {
                    callback.onGroupUsersInvited(groupID,userInfos,errorUserInfos,error);
                    zim.groupUsersInvitedCallbacks.remove(sequence);
                }
            }
        });
    }

    /**
     * The kicked member IDs arrive as a plain list and need no parsing; only the failed entries,
     * each with userID and reason, come as JSON.
     */
    public static void onGroupMemberKickedout(final long handle,final String groupID,final ArrayList<String> memberList,final String errorMemberJson,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupMemberKickedCallback callback = zim.groupMemberKickedoutCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                JSONArray errorMemberArrayJson = getJsonArray(errorMemberJson);
                ArrayList<ZIMErrorUserInfo> errorUserInfos = new ArrayList<>();
                ZIMError error = new ZIMError();
                try {
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    errorUserInfos = getZIMErrorUserInfoListFromJson(errorMemberArrayJson);
                } catch (Exception e) {
                    Log.e(TAG, "[onGroupMemberKickedout] Can not parse the info!", e);
                    return;
                } finally {
                    callback.onGroupMemberKicked(groupID,memberList,errorUserInfos,error);
                    zim.groupMemberKickedoutCallbacks.remove(sequence);
                }
            }
        });
    }

    /**
     * The new owner's user ID is passed through as a scalar alongside the group ID.
     */
    public static void onGroupOwnerTransferred(final long handle,final String groupID,final String userID,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupOwnerTransferredCallback callback = zim.groupOwnerTransferredCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }

                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onGroupOwnerTransferred(groupID,userID,error);
                zim.groupOwnerTransferredCallbacks.remove(sequence);
            }
        });
    }

    /**
     * The name reported by native goes to the listener unchanged.
     */
    public static void onGroupNameUpdated(final long handle,final String groupID,final String groupName,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupNameUpdatedCallback callback = zim.groupNameUpdatedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onGroupNameUpdated(groupID,groupName,error);
                zim.groupNameUpdatedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * The avatar URL reported by native goes to the listener unchanged.
     */
    public static void onGroupAvatarUpdated(final long handle,final String groupID,final String groupAvatarUrl,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupAvatarUrlUpdatedCallback callback = zim.groupAvatarUpdatedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onGroupAvatarUrlUpdated(groupID,groupAvatarUrl,error);
                zim.groupAvatarUpdatedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * The notice reported by native goes to the listener unchanged.
     */
    public static void onGroupNoticeUpdated(final long handle,final String groupID,final String groupNotice,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupNoticeUpdatedCallback callback = zim.groupNoticeUpdatedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onGroupNoticeUpdated(groupID,groupNotice,error);
                zim.groupNoticeUpdatedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * Unlike the other group results, the base info is built from scalar arguments, and status is
     * converted to ZIMGroupMessageNotificationStatus; only the attributes come as JSON. If that
     * parse throws, the listener still gets the scalar fields already set, with groupAttributes
     * left unassigned.
     */
    public static void onGroupInfoQueried(final long handle,final String groupID,final String groupName,final String avatarUrl,final String groupNotice,final String groupAttributesJson ,final  int status,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupInfoQueriedCallback callback = zim.groupInfoQueriedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                ZIMGroupFullInfo info = new ZIMGroupFullInfo();
                ZIMError error = new ZIMError();
                try {
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    ZIMGroupInfo groupInfo = new ZIMGroupInfo();
                    groupInfo.groupID = groupID;
                    groupInfo.groupName = groupName;
                    groupInfo.groupAvatarUrl = avatarUrl;

                    info.baseInfo = groupInfo;
                    info.groupNotice = groupNotice;
                    info.notificationStatus = ZIMGroupMessageNotificationStatus.getZIMGroupMessageNotificationStatus(status);

                    JSONArray groupAttributesArray = getJsonArray(groupAttributesJson);
                    info.groupAttributes = getZIMAttributesFromJson(groupAttributesArray);

                } catch (Exception e) {
                    Log.e(TAG, "[onGroupInfoQueried] Can not parse the info!", e);
                    return;
                } finally {
                    callback.onGroupInfoQueried(info,error);
                    zim.groupInfoQueriedCallbacks.remove(sequence);
                }
            }
        });
    }

    /**
     * The failed attribute keys arrive as a ready ArrayList and are forwarded unchanged.
     */
    public static void onGroupAttributesOperated(final long handle,final String groupID,ArrayList<String> errorKeys,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupAttributesOperatedCallback callback = zim.groupAttributesOperatedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onGroupAttributesOperated(groupID,errorKeys,error);
                zim.groupAttributesOperatedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * Uses the same key and value array format as the room attribute query. The catch takes any
     * Exception, so a malformed element gives an empty map.
     */
    public static void onGroupAttributesQueried(final long handle,final String groupID,final String groupAttributesJson,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupAttributesQueriedCallback callback = zim.groupAttributesQueriedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                JSONArray array = getJsonArray(groupAttributesJson);
                ZIMError error = new ZIMError();
                HashMap<String, String> groupAttributes = new HashMap<>();
                try {
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    groupAttributes = getZIMAttributesFromJson(array);
                } catch (Exception e) {
                    Log.e(TAG, "[onGroupAttributesQueried] Can not parse the info!", e);
                    return;
                } finally {
                    callback.onGroupAttributesQueried(groupID,groupAttributes,error);
                    zim.groupAttributesQueriedCallbacks.remove(sequence);
                }
            }
        });
    }

    /**
     * A single member object is parsed. role is read with a throwing getInt, so an object without
     * it gives the listener the empty ZIMGroupMemberInfo created above.
     */
    public static void onGroupMemberInfoQueried(final long handle,final String infoJson,final String groupID,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupMemberInfoQueriedCallback callback = zim.groupMemberInfoQueriedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                JSONObject object = getJsonObject(infoJson);
                ZIMGroupMemberInfo info = new ZIMGroupMemberInfo();
                ZIMError error = new ZIMError();
                try {
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    info = getZIMGroupMemberInfoFromJson(object);
                } catch (Exception e) {
                    Log.e(TAG, "[onGroupMemberInfoQueried] Can not parse the info!", e);
                    return;
                } finally {
                    callback.onGroupMemberInfoQueried(groupID,info,error);
                    zim.groupMemberInfoQueriedCallbacks.remove(sequence);
                }
            }
        });
    }

    /**
     * The nickname result carries group ID, member ID and nickname as scalars, forwarded
     * unchanged.
     */
    public static void onGroupMemberNicknameUpdated(final long handle,final String groupID,final String memberID,final String nickname,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupMemberNicknameUpdatedCallback callback = zim.groupMemberNicknameUpdatedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onGroupMemberNicknameUpdated(groupID,memberID,nickname,error);
                zim.groupMemberNicknameUpdatedCallbacks.remove(sequence);
            }
        });
    }


    /**
     * role is passed to the listener as the raw int it arrived as, with no enum mapping.
     */
    public static void onGroupMemberRoleUpdated(final long handle,final String groupID,final String memberID,final int role,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupMemberRoleUpdatedCallback callback = zim.groupMemberRoleUpdatedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onGroupMemberRoleUpdated(groupID,memberID,role,error);
                zim.groupMemberRoleUpdatedCallbacks.remove(sequence);
            }
        });
    }

    /**
     * Group list entries are parsed by getZIMGroupInfoListFromJson, which reads the notification
     * status from a statusInfo key rather than the status key used for a single group.
     */
    public static void onGroupListQueried(final long handle,final String infosJson,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupListQueriedCallback callback = zim.groupListQueriedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                JSONArray groupArray = getJsonArray(infosJson);
                ArrayList<ZIMGroup> list = new ArrayList<>();
                ZIMError error = new ZIMError();
                try {
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    list = getZIMGroupInfoListFromJson(groupArray);
                } catch (Exception e) {
                    Log.e(TAG, "[onGroupListQueried] Can not parse the info!", e);
                    return;
                } finally {
                    callback.onGroupListQueried(list,error);
                    zim.groupListQueriedCallbacks.remove(sequence);
                }
            }
        });
    }

    /**
     * nextFlag is an int cursor, delivered together with the parsed member page.
     */
    public static void onGroupMemberListQueried(final long handle,final String groupID,final String memberJson,final int nextFlag,final int code, final String message,final int sequence) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupMemberListQueriedCallback callback = zim.groupMemberListQueriedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                JSONArray memberArray = getJsonArray(memberJson);
                ZIMError error = new ZIMError();
                ArrayList<ZIMGroupMemberInfo> list = new ArrayList<>();
                try {
                    error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    error.setMessage(message);
                    list = getZIMGroupMemberInfoListFromJson(memberArray);
                } catch (Exception e) {
                    Log.e(TAG, "[onGroupMemberListQueried] Can not parse the info!", e);
                    return;
                } finally {
                    callback.onGroupMemberListQueried(groupID,list,nextFlag,error);
                    zim.groupMemberListQueriedCallbacks.remove(sequence);
                }
            }
        });
    }

    /**
     * sequence comes before count in this signature, unlike most handlers where it is last.
     */
    public static void onGroupMemberCountQueried(final long handle,final String groupID,final int sequence,final int count,final int code, final String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupMemberCountQueriedCallback callback = zim.groupMemberCountQueriedCallbacks.get(sequence);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                error.setMessage(message);
                callback.onGroupMemberCountQueried(groupID,count,error);
                zim.groupMemberCountQueriedCallbacks.remove(sequence);
            }
        });
    }


    /**
     * Change events are an array of objects, each holding an event and a conversation. One
     * malformed element aborts the whole list, and the handler receives an empty one.
     */
    public static void onConversationChanged(final long handle, final String messageJsonStr) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }
                JSONArray messageJsonArray = getJsonArray(messageJsonStr);
                ArrayList<ZIMConversationChangeInfo> infoList = new ArrayList<>();
                try {
                    infoList = getZIMConversationChangeInfoArrayFromJson(messageJsonArray);
                } catch (JSONException e) {
                    Log.e(TAG, "[onConversationChanged] Can not parse the message!", e);
                    return;
                }
                finally {
                    eventHandler.onConversationChanged(zim, infoList);
                }
            }
        });
    }

    /**
     * The total unread count is forwarded as an int with no table lookup and no conversion.
     */
    public static void onConversationTotalUnreadMessageCountUpdated(final long handle, final int totalUnreadMessageCount ) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }
                eventHandler.onConversationTotalUnreadMessageCountUpdated(zim, totalUnreadMessageCount);
            }
        });
    }

    /**
     * Conversation results are keyed by id rather than sequence, and the type int is mapped back
     * to ZIMConversationType for the listener.
     */
    public static void onConversationDeleted(final long handle, final String conversationID,final int conversationType, final int id, final int code, final String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMConversationDeletedCallback callback = zim.conversationDeletedCallbacks.get(id);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setMessage(message);
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                callback.onConversationDeleted(conversationID,ZIMConversationType.getZIMConversationType(conversationType),error);
                zim.conversationDeletedCallbacks.remove(id);
            }
        });
    }

    /**
     * Same shape as onConversationDeleted, keyed in
     * conversationUnreadMessageCountClearedCallbacks.
     */
    public static void onConversationUnreadMessageCountCleared(final long handle, final String conversationID,final int conversationType, final int id, final int code, final String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMConversationUnreadMessageCountClearedCallback callback = zim.conversationUnreadMessageCountClearedCallbacks.get(id);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setMessage(message);
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                callback.onConversationUnreadMessageCountCleared(conversationID,ZIMConversationType.getZIMConversationType(conversationType),error);
                zim.conversationUnreadMessageCountClearedCallbacks.remove(id);
            }
        });
    }

    /**
     * Same shape again, keyed in conversationNotificationStatusSetCallbacks.
     */
    public static void onConversationNotificationStatusSet(final long handle, final String conversationID,final int conversationType, final int id, final int code, final String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMConversationNotificationStatusSetCallback callback = zim.conversationNotificationStatusSetCallbacks.get(id);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setMessage(message);
                error.setCode(ZIMErrorCode.getZIMErrorCode(code));
                callback.onConversationNotificationStatusSet(conversationID,ZIMConversationType.getZIMConversationType(conversationType),error);
                zim.conversationNotificationStatusSetCallbacks.remove(id);
            }
        });
    }


    /**
     * Each element must carry every field that getZIMConversationFromJson reads with getInt,
     * getLong or getJSONObject. A single missing required field discards the whole page, and the
     * listener gets an empty list.
     */
    public static void onConversationListQueried(final long handle,final int id,final String messageJsonStr, final int code, final String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMConversationListQueriedCallback callback = zim.conversationListQueriedCallbacks.get(id);
                if (callback == null) {
                    return;
                }

                JSONArray messageJson = getJsonArray(messageJsonStr);
                ArrayList<ZIMConversation> conversationList = new ArrayList<>();
                ZIMError zimError = new ZIMError();
                try {
                    zimError.setMessage(message);
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    conversationList = getZIMConversationArrayFromJson(messageJson);
                } catch (JSONException e) {
                    Log.e(TAG, "[onConversationListQueried] Can not parse the message!", e);
                    return;
                }
                finally {
                    callback.onConversationListQueried(conversationList, zimError);
                    zim.conversationListQueriedCallbacks.remove(id);
                }
            }
        });
    }


    /**
     * Elements whose type is -1 are dropped by getZIMMessageListFromJson, so the list can be
     * shorter than the JSON array. A JSONException in any element yields an empty list.
     */
    public static void onReceivePeerMessage(final long handle, final String messageJsonStr, final String fromUserID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }

                JSONArray messageJson = getJsonArray(messageJsonStr);
                ArrayList<ZIMMessage> messageList = new ArrayList<>();
                try {
                    messageList = getZIMMessageListFromJson(messageJson);
                } catch (JSONException e) {
                    Log.e(TAG, "[onReceivePeerMessage] Can not parse the message!", e);
                    return;
                }
                finally {
                    eventHandler.onReceivePeerMessage(zim, messageList, fromUserID);
                }
            }
        });

    }

    /**
     * Room variant of onReceivePeerMessage, with the same filtering and failure behaviour.
     */
    public static void onReceiveRoomMessage(final long handle, final String messageJsonStr, final String fromUserID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }

                JSONArray messageJson = getJsonArray(messageJsonStr);
                ArrayList<ZIMMessage> messageList = new ArrayList<>();
                try {
                    messageList = getZIMMessageListFromJson(messageJson);
                } catch (JSONException e) {
                    Log.e(TAG, "[onReceiveRoomMessage] Can not parse the message!", e);
                    return;
                }
                finally {
                    eventHandler.onReceiveRoomMessage(zim, messageList, fromUserID);
                }
            }
        });

    }

    /**
     * Group variant of onReceivePeerMessage, with the same filtering and failure behaviour.
     */
    public static void onReceiveGroupMessage(final long handle, final String messageJsonStr, final String fromUserID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }

                JSONArray messageJson = getJsonArray(messageJsonStr);
                ArrayList<ZIMMessage> messageList = new ArrayList<>();
                try {
                    messageList = getZIMMessageListFromJson(messageJson);
                } catch (JSONException e) {
                    Log.e(TAG, "[onReceiveGroupMessage] Can not parse the message!", e);
                    return;
                }
                finally {
                    eventHandler.onReceiveGroupMessage(zim, messageList, fromUserID);
                }
            }
        });

    }

    /**
     * Messages are parsed before the error is filled in, so a parse failure gives an empty list
     * and an error without its code or message set here. The conversation type is mapped from its
     * int.
     */
    public static void onMessageQueried(final long handle,final String conversationID, final int type,final int id,final String messageJsonStr, final int code, final String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMMessageQueriedCallback callback = zim.messageQueriedCallbacks.get(id);
                if (callback == null) {
                    return;
                }

                JSONArray messageJson = getJsonArray(messageJsonStr);
                ArrayList<ZIMMessage> messageList = new ArrayList<>();
                ZIMError zimError = new ZIMError();
                try {
                    messageList = getZIMMessageListFromJson(messageJson);
                    zimError.setMessage(message);
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(code));
                } catch (JSONException e) {
                    Log.e(TAG, "[onMessageQueried] Can not parse the message!", e);
                    return;
                }
                finally {
                    callback.onMessageQueried(conversationID,ZIMConversationType.getZIMConversationType(type), messageList, zimError);
                    zim.messageQueriedCallbacks.remove(id);
                }
            }
        });
    }

    /**
     * A scalar deletion result, keyed by id; the error fields are assigned directly instead of
     * through setters.
     */
    public static void onMessageDeleted(final long handle, String conversationID, int type, final int code, final int id, final String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMMessageDeletedCallback callback = zim.messageDeletedCallbacks.get(id);
                if (callback == null) {
                    return;
                }

                ZIMError error = new ZIMError();
                error.code = ZIMErrorCode.getZIMErrorCode(code);
                error.message = message;
                callback.onMessageDeleted(conversationID, ZIMConversationType.getZIMConversationType(type), error);
                zim.messageDeletedCallbacks.remove(id);
            }
        });
    }

    /**
     * The sent message is parsed with getZIMMessageFromJson, which dispatches on type. zimMessage
     * starts as null, so a parse failure or a type of -1 hands the listener a null message
     * alongside the error.
     */
    public static void onMessageSent(final long handle, final int id, final String messageJsonStr, final int code, final String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMMessageSentCallback callback = zim.messageSentCallbacks.get(id);
                if (callback == null) {
                    return;
                }

                JSONObject messageJson = getJsonObject(messageJsonStr);
                ZIMMessage zimMessage = null;
                ZIMError zimError = new ZIMError();
                try {
                    zimError.setMessage(message);
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    zimMessage = getZIMMessageFromJson(messageJson);
                } catch (JSONException e) {
                    Log.e(TAG, "[onMessageSent] Can not parse the message!", e);
                    return;
                }
                finally {
                    callback.onMessageSent(zimMessage, zimError);
                    zim.messageSentCallbacks.remove(id);
                }
            }
        });
    }

    /**
     * Progress reports read the entry in mediaMessageSentCallbacks without removing it. Later
     * progress calls and onMediaMessageSent therefore find the same listener. Sizes are passed as
     * the longs the native side reports.
     */
    public static void onMediaMessageUploadingProgress(final long handle, final long currentFileSize , final long totalFileSize, final int id, final String messageJsonStr) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMMediaMessageSentCallback callback = zim.mediaMessageSentCallbacks.get(id);
                if (callback == null) {
                    return;
                }
                JSONObject messageJson = getJsonObject(messageJsonStr);
                ZIMMediaMessage zimMessage = null;

                try {
                    zimMessage = getZIMMediaMessageFromJson(messageJson);
                } catch (JSONException e) {
                    Log.e(TAG, "[onMediaMessageUploadingProgress] Can not parse the message!", e);
                    return;
                }
                finally {
                    callback.onMediaUploadingProgress(zimMessage, currentFileSize, totalFileSize);
                }
            }
        });
    }

    /**
     * Final media send result. The listener is called through onMessageSent and the shared entry
     * is removed, after which progress calls for this id find null and return early.
     */
    public static void onMediaMessageSent(final long handle, final int id, final String messageJsonStr, final int code, final String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMMediaMessageSentCallback callback = zim.mediaMessageSentCallbacks.get(id);
                if (callback == null) {
                    return;
                }

                JSONObject messageJson = getJsonObject(messageJsonStr);
                ZIMMediaMessage zimMessage = null;
                ZIMError zimError = new ZIMError();
                try {
                    zimError.setMessage(message);
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(code));
                    // The message is parsed with the media-only parser, so a text, command or
                    // barrage type here produces null.
                    zimMessage = getZIMMediaMessageFromJson(messageJson);
                } catch (JSONException e) {
                    Log.e(TAG, "[onMediaMessageSent] Can not parse the message!", e);
                    return;
                }
                finally {
                    callback.onMessageSent(zimMessage, zimError);
                    zim.mediaMessageSentCallbacks.remove(id);
                }
            }
        });
    }

    /**
     * Download progress likewise reads mediaDownloadedCallbacks without removing the entry,
     * leaving it for onMediaDownloaded.
     */
    public static void onMediaDownloadingProgress(final long handle, final String messageJsonStr, final long currentFileSize , final long totalFileSize,final int id) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMMediaDownloadedCallback callback = zim.mediaDownloadedCallbacks.get(id);
                if (callback == null) {
                    return;
                }

                JSONObject messageJson = getJsonObject(messageJsonStr);
                ZIMMediaMessage zimMessage = null;

                try {
                    zimMessage = getZIMMediaMessageFromJson(messageJson);
                } catch (JSONException e) {
                    Log.e(TAG, "[onMediaDownloaded] Can not parse the message!", e);
                    return;
                }
                finally {
                    callback.onMediaDownloadingProgress(zimMessage, currentFileSize, totalFileSize);
                }
            }
        });
    }

    /**
     * Completes a download. The message is parsed before the error is filled in, so a parse
     * failure gives the listener a null message and an error without code or message set here. The
     * entry is removed either way.
     */
    public static void onMediaDownloaded(final long handle, final int id, final int code, final String message, final String messageJsonStr) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMMediaDownloadedCallback callback = zim.mediaDownloadedCallbacks.get(id);
                if (callback == null) {
                    return;
                }

                JSONObject messageJson = getJsonObject(messageJsonStr);
                ZIMMediaMessage zimMessage = null;
                ZIMError zimError = new ZIMError();
                try {
                    zimMessage = getZIMMediaMessageFromJson(messageJson);
                    zimError.setMessage(message);
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(code));
                } catch (JSONException e) {
                    Log.e(TAG, "[onMediaDownloaded] Can not parse the message!", e);
                    return;
                }
                finally {
                    callback.onMediaDownloaded(zimMessage, zimError);
                    zim.mediaDownloadedCallbacks.remove(id);
                }
            }
        });
    }


    /**
     * Never returns null: null, "", "{}" and text that fails to parse all give a fresh empty
     * JSONObject, and the last case is also logged. The empty-string test comes first and is
     * null-safe because equals is called on the literal.
     */
    private static JSONObject getJsonObject(String jsonStr) {
        if (!"".equals(jsonStr) && null != jsonStr && !"{}".equals(jsonStr)) {
            try {
                return new JSONObject(jsonStr);
            } catch (JSONException e) {
                Log.e(TAG, "getJsonObject error", e);
                return new JSONObject();
            }
        }
        return new JSONObject();
    }

    /**
     * Array counterpart of getJsonObject. For example, null, "" or "[]" return an empty array
     * without logging, while a non-array text such as "abc" logs and also returns an empty array.
     */
    private static JSONArray getJsonArray(String jsonStr) {
        if (!"".equals(jsonStr) && null != jsonStr && !"[]".equals(jsonStr)) {
            try {
                return new JSONArray(jsonStr);
            } catch (JSONException e) {
                Log.e(TAG, "getJsonArray error", e);
                return new JSONArray();
            }
        }
        return new JSONArray();
    }

    /**
     * Returns null instead of throwing when the key is absent or cannot be read as a string,
     * logging the failure. Callers therefore store null for missing optional text fields instead
     * of aborting.
     */
    private static String getJsonString(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            Log.e(TAG, "getJsonString error", e);
        }
        return null;
    }

    /**
     * Missing or non-integer values become 0 after logging, so dimensions, sizes and durations
     * default to 0 rather than aborting a parse.
     */
    private static int getJsonInt(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            Log.e(TAG, "getJsonInt error", e);
        }
        return 0;
    }

    /**
     * Long counterpart of getJsonInt, also defaulting to 0 after logging.
     */
    private static long getJsonLong(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getLong(key);
        } catch (JSONException e) {
            Log.e(TAG, "getJsonLong error", e);
        }
        return 0;
    }

    /**
     * Writes a field declared in the object's direct superclass, bypassing access checks with
     * setAccessible. getDeclaredField does not search further up, so the name must be declared
     * exactly one level above the runtime class. Any failure, such as a missing field or an
     * incompatible value, is logged and the field keeps its previous value.
     */
    private static void setPrivateParam(Object object, String param, Object value) {
        try {
            Class clz  = object.getClass().getSuperclass();
            if (clz != null) {
                Field field = clz.getDeclaredField(param);
                field.setAccessible(true);
                field.set(object, value);
            }
        } catch (Exception e) {
            Log.e(TAG, "[setPrivateParam] " + e.getMessage());
        }
    }

    /**
     * Looks only at the runtime class itself. Calls that pass a long reach this Object overload
     * through boxing, since no long variant exists for this level, and Field.set unboxes the Long
     * into a primitive long field.
     */
    private static void setCurrentPrivateParam(Object object, String param, Object value) {
        try {
            Class clz  = object.getClass();
            if (clz != null) {
                Field field = clz.getDeclaredField(param);
                field.setAccessible(true);
                field.set(object, value);
            }
        } catch (Exception e) {
            Log.e(TAG, "[setCurrentPrivateParam] " + e.getMessage());
        }
    }

    /**
     * Reaches two levels up, where the media subclasses keep the common message fields. If the
     * direct superclass is Object, the second getSuperclass gives null and the null check skips
     * the write without logging. Every value arrives boxed, because this is the only overload at
     * this level.
     */
    private static void setSuperClassPrivateParam(Object object, String param, Object value) {
        try {
            Class clz  = object.getClass().getSuperclass().getSuperclass();
            if (clz != null) {
                Field field = clz.getDeclaredField(param);
                field.setAccessible(true);
                field.set(object, value);
            }
        } catch (Exception e) {
            Log.e(TAG, "[setSuperClassPrivateParam] " + e.getMessage());
        }
    }

    /**
     * The int overload for the runtime class. Under the reflection widening rules, setInt also
     * writes into long or float fields, but not into boxed Integer fields.
     */
    private static void setCurrentPrivateParam(Object object, String param, int value) {
        try {
            Class clz  = object.getClass();
            if (clz != null) {
                Field field = clz.getDeclaredField(param);
                field.setAccessible(true);
                field.setInt(object, value);
            }
        } catch (Exception e) {
            Log.e(TAG, "[setCurrentPrivateParam] " + e.getMessage());
        }
    }

    /**
     * The int overload for the direct superclass, chosen by the int fileSize calls on the media
     * subclasses.
     */
    private static void setPrivateParam(Object object, String param, int value) {
        try {
            Class clz  = object.getClass().getSuperclass();
            if (clz != null) {
                Field field = clz.getDeclaredField(param);
                field.setAccessible(true);
                field.setInt(object, value);
            }
        } catch (Exception e) {
            Log.e(TAG, "[setPrivateParam] " + e.getMessage());
        }
    }

    /**
     * The long overload for the direct superclass, chosen by the messageID, timestamp,
     * localMessageID, conversationSeq and orderKey calls in the text, command and barrage
     * branches.
     */
    private static void setPrivateParam(Object object, String param, long value) {
        try {
            Class clz  = object.getClass().getSuperclass();
            if (clz != null) {
                Field field = clz.getDeclaredField(param);
                field.setAccessible(true);
                field.setLong(object, value);
            }
        } catch (Exception e) {
            Log.e(TAG, "[setPrivateParam] " + e.getMessage());
        }
    }

    /**
     * Each element must be an object with a key and a value that getString can read; a missing one
     * throws JSONException and abandons the map. Duplicate keys keep the last value, so two
     * elements with key a and values 1 then 2 give a map holding a=2.
     */
    private static HashMap<String, String> getZIMAttributesFromJson(JSONArray attributeArray) throws JSONException {
        HashMap<String, String> attributesFromJson = new HashMap<>();
        for (int i = 0; i < attributeArray.length(); i++) {
            JSONObject jsonObject = attributeArray.getJSONObject(i);
            attributesFromJson.put(jsonObject.getString("key"), jsonObject.getString("value"));
        }
        return attributesFromJson;
    }

    /**
     * type, unreadMessageCount, orderKey, lastMessage and notificationStatus use throwing getters,
     * while the ID, name and avatar use getJsonString and may be null. lastMessage goes through
     * getZIMMessageFromJson, so a last message with type -1 leaves conversation.lastMessage null.
     */
    private static ZIMConversation getZIMConversationFromJson(JSONObject conversationJson) throws JSONException {
        ZIMConversation conversation = new ZIMConversation();
        conversation.conversationID = getJsonString(conversationJson, "conversationID");
        conversation.conversationName = getJsonString(conversationJson, "conversationName");
        conversation.conversationAvatarUrl = getJsonString(conversationJson, "conversationAvatar");
        conversation.type = ZIMConversationType.getZIMConversationType(conversationJson.getInt("type"));
        conversation.unreadMessageCount = conversationJson.getInt("unreadMessageCount");
        conversation.orderKey = conversationJson.getLong("orderKey");
        JSONObject messageJson = conversationJson.getJSONObject("lastMessage");
        conversation.lastMessage = getZIMMessageFromJson(messageJson);
        conversation.notificationStatus = ZIMConversationNotificationStatus.getZIMConversationNotificationStatus(conversationJson.getInt("notificationStatus"));
        return conversation;
    }



    /**
     * Wraps one conversation with its change event; both the event int and the nested conversation
     * object are required.
     */
    private static ZIMConversationChangeInfo getZIMConversationChangeInfoFromJson(JSONObject infoJson) throws JSONException {
        ZIMConversationChangeInfo info = new ZIMConversationChangeInfo();

        info.event = ZIMConversationEvent.getZIMConversationEvent(infoJson.getInt("event"));
        JSONObject conversationJson = infoJson.getJSONObject("conversation");
        info.conversation = getZIMConversationFromJson(conversationJson);
        return info;
    }

    /**
     * Throws at the first malformed element, so callers get either every conversation in array
     * order or the exception.
     */
    private static ArrayList<ZIMConversation> getZIMConversationArrayFromJson(JSONArray conversationArray) throws JSONException {
        ArrayList<ZIMConversation> conversationList = new ArrayList<>();
        for (int i = 0; i < conversationArray.length(); i++) {
            JSONObject conversationJson = conversationArray.getJSONObject(i);
            ZIMConversation conversation = getZIMConversationFromJson(conversationJson);
            conversationList.add(conversation);
        }

        return conversationList;
    }


    /**
     * Same all-or-nothing behaviour for change infos, keeping array order.
     */
    private static ArrayList<ZIMConversationChangeInfo> getZIMConversationChangeInfoArrayFromJson(JSONArray infoArray) throws JSONException {
        ArrayList<ZIMConversationChangeInfo> infoList = new ArrayList<>();
        for (int i = 0; i < infoArray.length(); i++) {
            JSONObject infoJson = infoArray.getJSONObject(i);
            ZIMConversationChangeInfo info = getZIMConversationChangeInfoFromJson(infoJson);
            infoList.add(info);
        }

        return infoList;
    }

    /**
     * All common fields are read with throwing getters before the type check, so even a message
     * with type -1 must carry them. Text, command and barrage types become their own subclasses
     * with the common fields written into the direct superclass. UNKNOWN writes them into
     * ZIMMessage itself, and every other type is parsed again as media.
     */
    private static ZIMMessage getZIMMessageFromJson(JSONObject messageJson) throws JSONException {
        int typevalue = messageJson.getInt("type");
        long messageID = messageJson.getLong("messageID");
        long timestamp = messageJson.getLong("timestamp");
        String senderUserID = getJsonString(messageJson, "senderUserID");
        long orderKey = messageJson.getLong("orderKey");
        long conversationSeq = messageJson.getLong("conversationSeq");
        int direction = messageJson.getInt("direction");
        long localMessageID = messageJson.getLong("localMessageID");
        int conversationType = messageJson.getInt("conversationType");
        int sentStatus = messageJson.getInt("sentStatus");
        String conversationID = getJsonString(messageJson, "conversationID");
        String message = getJsonString(messageJson, "message");
        String cmdEncodeString = getJsonString(messageJson, "commandMessage");
        // A type of -1 produces null, which getZIMMessageListFromJson drops and the send handlers
        // pass on as a null message.
        if (typevalue == -1) {
            return null;
        }
        ZIMMessageType type = ZIMMessageType.getZIMMessageType(typevalue);

        switch (type) {
            case TEXT:
            {
                ZIMTextMessage textMessage = new ZIMTextMessage();
                textMessage.message = message;
                setPrivateParam(textMessage, "messageID", messageID);
                // type goes through the Object overload as the enum, while the long fields pick
                // the overload that uses setLong.
                setPrivateParam(textMessage, "type", type);
                setPrivateParam(textMessage, "senderUserID", senderUserID);
                setPrivateParam(textMessage, "timestamp", timestamp);
                setPrivateParam(textMessage, "localMessageID", localMessageID);
                setPrivateParam(textMessage, "conversationID", conversationID);
                setPrivateParam(textMessage, "conversationSeq", conversationSeq);
                setPrivateParam(textMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setPrivateParam(textMessage, "orderKey", orderKey);
                setPrivateParam(textMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setPrivateParam(textMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                return textMessage;
            }
            case COMMAND:
            {
                ZIMCommandMessage commandMessage = new ZIMCommandMessage();
                // Command payloads travel as Base64 text in the JSON and are decoded to raw bytes
                // with Base64.DEFAULT, so the message field holds bytes rather than the encoded
                // string.
                commandMessage.message = Base64.decode(cmdEncodeString, Base64.DEFAULT);
                setPrivateParam(commandMessage, "messageID", messageID);
                setPrivateParam(commandMessage, "type", type);
                setPrivateParam(commandMessage, "senderUserID", senderUserID);
                setPrivateParam(commandMessage, "timestamp", timestamp);
                setPrivateParam(commandMessage, "localMessageID", localMessageID);
                setPrivateParam(commandMessage, "conversationID", conversationID);
                setPrivateParam(commandMessage, "conversationSeq", conversationSeq);
                setPrivateParam(commandMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setPrivateParam(commandMessage, "orderKey", orderKey);
                setPrivateParam(commandMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setPrivateParam(commandMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                return commandMessage;
            }
            case BARRAGE:
            {
                ZIMBarrageMessage barrageMessage = new ZIMBarrageMessage();
                barrageMessage.message = message;
                setPrivateParam(barrageMessage, "messageID", messageID);
                setPrivateParam(barrageMessage, "type", type);
                setPrivateParam(barrageMessage, "senderUserID", senderUserID);
                setPrivateParam(barrageMessage, "timestamp", timestamp);
                setPrivateParam(barrageMessage, "localMessageID", localMessageID);
                setPrivateParam(barrageMessage, "conversationID", conversationID);
                setPrivateParam(barrageMessage, "conversationSeq", conversationSeq);
                setPrivateParam(barrageMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setPrivateParam(barrageMessage, "orderKey", orderKey);
                setPrivateParam(barrageMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setPrivateParam(barrageMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                return barrageMessage;
            }
            case UNKNOWN:
            {
                // ZIMMessage is instantiated directly here, so its fields are declared on the
                // runtime class and setCurrentPrivateParam is used instead of the superclass
                // variant.
                ZIMMessage zimMessage = new ZIMMessage(ZIMMessageType.UNKNOWN);
                setCurrentPrivateParam(zimMessage, "messageID", messageID);
                setCurrentPrivateParam(zimMessage, "type", type);
                setCurrentPrivateParam(zimMessage, "senderUserID", senderUserID);
                setCurrentPrivateParam(zimMessage, "timestamp", timestamp);
                setCurrentPrivateParam(zimMessage, "localMessageID", localMessageID);
                setCurrentPrivateParam(zimMessage, "conversationID", conversationID);
                setCurrentPrivateParam(zimMessage, "conversationSeq", conversationSeq);
                setCurrentPrivateParam(zimMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setCurrentPrivateParam(zimMessage, "orderKey", orderKey);
                setCurrentPrivateParam(zimMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setCurrentPrivateParam(zimMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                return zimMessage;
            }
            default:
                // Media types re-read the same JSON object from the start, so their common fields
                // are parsed a second time.
                return getZIMMediaMessageFromJson(messageJson);
        }
    }

    /**
     * Reads the common fields first, then the file fields shared by all media, then the extras for
     * each type. Field placement follows three levels: extras on the subclass itself, file fields
     * one level up, and common message fields two levels up. The UNKNOWN branch shifts each level
     * down by one because it builds a ZIMMediaMessage directly.
     */
    private static ZIMMediaMessage getZIMMediaMessageFromJson(JSONObject messageJson) throws JSONException {
        int typevalue = messageJson.getInt("type");
        long messageID = messageJson.getLong("messageID");
        long timestamp = messageJson.getLong("timestamp");
        String senderUserID = getJsonString(messageJson, "senderUserID");
        long orderKey = messageJson.getLong("orderKey");
        long conversationSeq = messageJson.getLong("conversationSeq");
        int direction = messageJson.getInt("direction");
        long localMessageID = messageJson.getLong("localMessageID");
        int conversationType = messageJson.getInt("conversationType");
        int sentStatus = messageJson.getInt("sentStatus");
        String conversationID = getJsonString(messageJson, "conversationID");

        // media
        String fileLocalPath = getJsonString(messageJson, "fileLocalPath");
        // The JSON keys differ from the field names here: fileUid fills fileUID and fileUrl fills
        // the download URL. fileSize is an int read with the lenient getJsonInt.
        String fileUID = getJsonString(messageJson, "fileUid");
        String fileDownloadUrl = getJsonString(messageJson, "fileUrl");
        String fileName = getJsonString(messageJson, "fileName");
        int fileSize = getJsonInt(messageJson, "fileSize");

        ZIMMessageType type = ZIMMessageType.getZIMMessageType(typevalue);
        if (typevalue == -1) {
            return null;
        }

        switch (type){
            case VIDEO:
            {
                // Duration is read with getJsonInt, so it is limited to int range and defaults to
                // 0 when absent, then widened to long for the constructor.
                long duration = getJsonInt(messageJson, "mediaDuration");
                ZIMVideoMessage videoMessage = new ZIMVideoMessage(fileLocalPath,duration);
                setPrivateParam(videoMessage, "fileUID", fileUID);
                // Download URLs go through public setters, while fileUID, fileName and fileSize
                // need reflection one level up.
                videoMessage.setFileDownloadUrl(fileDownloadUrl);
                setPrivateParam(videoMessage, "fileName", fileName);
                setPrivateParam(videoMessage, "fileSize", fileSize);

                // video message extent params
                String videoFirstFrameLocalPath = getJsonString(messageJson, "videoFirstFrameLocalPath");
                // The first-frame local path, width and height are written on the video class
                // itself, while the first-frame URL uses its public setter.
                String videoFirstFrameDownloadUrl = getJsonString(messageJson, "videoFirstFrameDownloadUrl");
                setCurrentPrivateParam(videoMessage, "videoFirstFrameLocalPath", videoFirstFrameLocalPath);
                videoMessage.setVideoFirstFrameDownloadUrl(videoFirstFrameDownloadUrl);
                int videoFirstFrameWidth = getJsonInt(messageJson,"videoFirstFrameWidth");
                setCurrentPrivateParam(videoMessage, "videoFirstFrameWidth", videoFirstFrameWidth);
                int videoFirstFrameHeight = getJsonInt(messageJson,"videoFirstFrameHeight");
                setCurrentPrivateParam(videoMessage, "videoFirstFrameHeight", videoFirstFrameHeight);

                // super params
                setSuperClassPrivateParam(videoMessage, "messageID", messageID);
                // The common fields go two levels up. type is the enum parsed above, which matches
                // VIDEO in this branch.
                setSuperClassPrivateParam(videoMessage, "type", type);
                setSuperClassPrivateParam(videoMessage, "senderUserID", senderUserID);
                setSuperClassPrivateParam(videoMessage, "timestamp", timestamp);
                setSuperClassPrivateParam(videoMessage, "localMessageID", localMessageID);
                setSuperClassPrivateParam(videoMessage, "conversationID", conversationID);
                setSuperClassPrivateParam(videoMessage, "conversationSeq", conversationSeq);
                setSuperClassPrivateParam(videoMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setSuperClassPrivateParam(videoMessage, "orderKey", orderKey);
                setSuperClassPrivateParam(videoMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setSuperClassPrivateParam(videoMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                return videoMessage;
            }
            case FILE:
            {
                // A file message has no extras, so only the shared file fields and the common
                // fields are written.
                ZIMFileMessage fileMessage = new ZIMFileMessage(fileLocalPath);
                setPrivateParam(fileMessage, "fileUID", fileUID);
                fileMessage.setFileDownloadUrl(fileDownloadUrl);
                setPrivateParam(fileMessage, "fileName", fileName);
                setPrivateParam(fileMessage, "fileSize", fileSize);

                // super params
                setSuperClassPrivateParam(fileMessage, "messageID", messageID);
                setSuperClassPrivateParam(fileMessage, "type", type);
                setSuperClassPrivateParam(fileMessage, "senderUserID", senderUserID);
                setSuperClassPrivateParam(fileMessage, "timestamp", timestamp);
                setSuperClassPrivateParam(fileMessage, "localMessageID", localMessageID);
                setSuperClassPrivateParam(fileMessage, "conversationID", conversationID);
                setSuperClassPrivateParam(fileMessage, "conversationSeq", conversationSeq);
                setSuperClassPrivateParam(fileMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setSuperClassPrivateParam(fileMessage, "orderKey", orderKey);
                setSuperClassPrivateParam(fileMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setSuperClassPrivateParam(fileMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                return fileMessage;
            }
            case IMAGE:
            {
                // Image messages take the local path in the constructor, like the other media
                // types, before any reflection writes.
                ZIMImageMessage imageMessage = new ZIMImageMessage(fileLocalPath);
                setPrivateParam(imageMessage, "fileUID", fileUID);
                imageMessage.setFileDownloadUrl(fileDownloadUrl);
                setPrivateParam(imageMessage, "fileName", fileName);
                setPrivateParam(imageMessage, "fileSize", fileSize);

                // image message extent params
                String thumbnailDownloadUrl = getJsonString(messageJson, "thumbnailImageUrl");
                // For image extras, the URLs use setters and the local paths use reflection on the
                // image class. The original, large and thumbnail sizes each take a width and
                // height from int keys that default to 0.
                imageMessage.setThumbnailDownloadUrl(thumbnailDownloadUrl);
                String thumbnailLocalPath = getJsonString(messageJson, "thumbnailImageLocalPath");
                setCurrentPrivateParam(imageMessage, "thumbnailLocalPath", thumbnailLocalPath);
                String largeImageDownloadUrl = getJsonString(messageJson, "largeImageUrl");
                imageMessage.setLargeImageDownloadUrl(largeImageDownloadUrl);
                String largeImageLocalPath = getJsonString(messageJson, "largeImageLocalPath");
                setCurrentPrivateParam(imageMessage, "largeImageLocalPath", largeImageLocalPath);
                int originalImageWidth = getJsonInt(messageJson,"originalImageWidth");
                setCurrentPrivateParam(imageMessage, "originalImageWidth", originalImageWidth);
                int originalImageHeight = getJsonInt(messageJson,"originalImageHeight");
                setCurrentPrivateParam(imageMessage, "originalImageHeight", originalImageHeight);
                int largeImageWidth = getJsonInt(messageJson,"largeImageWidth");
                setCurrentPrivateParam(imageMessage, "largeImageWidth", largeImageWidth);
                int largeImageHeight = getJsonInt(messageJson,"largeImageHeight");
                setCurrentPrivateParam(imageMessage, "largeImageHeight", largeImageHeight);
                int thumbnailWidth = getJsonInt(messageJson,"thumbnailWidth");
                setCurrentPrivateParam(imageMessage, "thumbnailWidth", thumbnailWidth);
                int thumbnailHeight = getJsonInt(messageJson,"thumbnailHeight");
                setCurrentPrivateParam(imageMessage, "thumbnailHeight", thumbnailHeight);

                // super params
                setSuperClassPrivateParam(imageMessage, "messageID", messageID);
                setSuperClassPrivateParam(imageMessage, "type", type);
                setSuperClassPrivateParam(imageMessage, "senderUserID", senderUserID);
                setSuperClassPrivateParam(imageMessage, "timestamp", timestamp);
                setSuperClassPrivateParam(imageMessage, "localMessageID", localMessageID);
                setSuperClassPrivateParam(imageMessage, "conversationID", conversationID);
                setSuperClassPrivateParam(imageMessage, "conversationSeq", conversationSeq);
                setSuperClassPrivateParam(imageMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setSuperClassPrivateParam(imageMessage, "orderKey", orderKey);
                setSuperClassPrivateParam(imageMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setSuperClassPrivateParam(imageMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                return imageMessage;
            }
            case AUDIO:
            {
                // Audio mirrors video without the first-frame data, with the same int-to-long
                // duration widening.
                long duration = getJsonInt(messageJson, "mediaDuration");
                ZIMAudioMessage audioMessage = new ZIMAudioMessage(fileLocalPath,duration);
                setPrivateParam(audioMessage, "fileUID", fileUID);
                audioMessage.setFileDownloadUrl(fileDownloadUrl);
                setPrivateParam(audioMessage, "fileName", fileName);
                setPrivateParam(audioMessage, "fileSize", fileSize);

                // super params
                setSuperClassPrivateParam(audioMessage, "messageID", messageID);
                setSuperClassPrivateParam(audioMessage, "type", type);
                setSuperClassPrivateParam(audioMessage, "senderUserID", senderUserID);
                setSuperClassPrivateParam(audioMessage, "timestamp", timestamp);
                setSuperClassPrivateParam(audioMessage, "localMessageID", localMessageID);
                setSuperClassPrivateParam(audioMessage, "conversationID", conversationID);
                setSuperClassPrivateParam(audioMessage, "conversationSeq", conversationSeq);
                setSuperClassPrivateParam(audioMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setSuperClassPrivateParam(audioMessage, "orderKey", orderKey);
                setSuperClassPrivateParam(audioMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setSuperClassPrivateParam(audioMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                return audioMessage;
            }
            case UNKNOWN:
            {
                // Constructed with ZIMMessageType.UNKNOWN; type is written again below through
                // reflection with the parsed value, which is also UNKNOWN in this branch.
                ZIMMediaMessage mediaMessage = new ZIMMediaMessage(ZIMMessageType.UNKNOWN,fileLocalPath);
                setCurrentPrivateParam(mediaMessage, "fileUID", fileUID);
                mediaMessage.setFileDownloadUrl(fileDownloadUrl);
                setCurrentPrivateParam(mediaMessage, "fileName", fileName);
                setCurrentPrivateParam(mediaMessage, "fileSize", fileSize);

                // super params
                setPrivateParam(mediaMessage, "messageID", messageID);
                setPrivateParam(mediaMessage, "type", type);
                setPrivateParam(mediaMessage, "senderUserID", senderUserID);
                setPrivateParam(mediaMessage, "timestamp", timestamp);
                setPrivateParam(mediaMessage, "localMessageID", localMessageID);
                setPrivateParam(mediaMessage, "conversationID", conversationID);
                setPrivateParam(mediaMessage, "conversationSeq", conversationSeq);
                setPrivateParam(mediaMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setPrivateParam(mediaMessage, "orderKey", orderKey);
                setPrivateParam(mediaMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setPrivateParam(mediaMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                return mediaMessage;
            }
            // Text, command and barrage types reach this branch only when the method is called
            // directly, as the media handlers do, and then return null.
            default:
                return null;
        }
    }

    /**
     * Null results are skipped, so messages with type -1 disappear without a log entry; the
     * remaining messages keep the order of the JSON array.
     */
    private static ArrayList<ZIMMessage> getZIMMessageListFromJson(JSONArray messageJsonArray) throws JSONException {
        ArrayList<ZIMMessage> messageList = new ArrayList<>();
        for (int i = 0; i < messageJsonArray.length(); i++) {
            JSONObject messageJson = messageJsonArray.getJSONObject(i);

            ZIMMessage message = getZIMMessageFromJson(messageJson);
            if (message != null) {
                messageList.add(message);
            }
        }

        return messageList;
    }

    /**
     * Both fields are optional, and absent ones become null rather than throwing.
     */
    private static ZIMUserInfo getZIMUserInfoFromJson(JSONObject infoJson) throws JSONException {
        ZIMUserInfo info = new ZIMUserInfo();
        info.userID = getJsonString(infoJson, "userID");
        info.userName = getJsonString(infoJson, "userName");
        return info;
    }

    /**
     * Builds the list in array order; since the per-element parser uses only lenient getters, just
     * a non-object element can throw here.
     */
    private static ArrayList<ZIMUserInfo> getZIMUserInfoListFromJson(JSONArray infoJsonArray) throws JSONException {
        ArrayList<ZIMUserInfo> userInfoList = new ArrayList<>();
        for (int i = 0; i < infoJsonArray.length(); i++) {
            JSONObject infoJson = infoJsonArray.getJSONObject(i);
            ZIMUserInfo info = getZIMUserInfoFromJson(infoJson);
            userInfoList.add(info);
        }

        return userInfoList;
    }

    /**
     * Writes through info.baseInfo without creating it, so it relies on ZIMUserFullInfo supplying
     * a non-null baseInfo. The avatar and extended data come from the userAvatar and
     * userExtendedData keys.
     */
    private static ZIMUserFullInfo getZIMUserFullInfoFromJson(JSONObject infoJson) throws JSONException {
        ZIMUserFullInfo info = new ZIMUserFullInfo();
        info.baseInfo.userID = getJsonString(infoJson, "userID");
        info.baseInfo.userName = getJsonString(infoJson, "userName");
        info.userAvatarUrl = getJsonString(infoJson, "userAvatar");
        info.extendedData = getJsonString(infoJson, "userExtendedData");
        return info;
    }

    /**
     * Keeps array order; a non-object element throws and aborts the whole list.
     */
    private static ArrayList<ZIMUserFullInfo> getZIMUserFullInfoListFromJson(JSONArray infoJsonArray) throws JSONException {
        ArrayList<ZIMUserFullInfo> userInfoList = new ArrayList<>();
        for (int i = 0; i < infoJsonArray.length(); i++) {
            JSONObject infoJson = infoJsonArray.getJSONObject(i);
            ZIMUserFullInfo info = getZIMUserFullInfoFromJson(infoJson);
            userInfoList.add(info);
        }

        return userInfoList;
    }

    /**
     * The attributes travel as a JSON array encoded inside a string field, so they are read with
     * getJsonString and parsed again. A missing field gives null, which getJsonArray turns into an
     * empty array and thus an empty map. status is required and read with a throwing getInt.
     */
    private static ZIMGroupFullInfo getZIMGroupFullInfoFromJson(JSONObject groupJson) throws JSONException {
        ZIMGroupFullInfo info = new ZIMGroupFullInfo();
        info.baseInfo  = new ZIMGroupInfo();
        info.baseInfo.groupID = getJsonString(groupJson, "groupID");
        info.baseInfo.groupName = getJsonString(groupJson, "groupName");
        info.baseInfo.groupAvatarUrl = getJsonString(groupJson, "groupAvatar");
        info.groupNotice  = getJsonString(groupJson, "groupNotice");
        info.notificationStatus = ZIMGroupMessageNotificationStatus.getZIMGroupMessageNotificationStatus(groupJson.getInt("status"));

        JSONArray groupArray = getJsonArray(getJsonString(groupJson, "groupAttributes"));
        HashMap<String,String> attributes = new HashMap<>();
        for (int i = 0; i < groupArray.length(); i++) {
            JSONObject jsonObject = groupArray.getJSONObject(i);
            attributes.put(jsonObject.getString("key"), jsonObject.getString("value"));
        }
        info.groupAttributes = attributes;
        return info;
    }

    /**
     * Lighter than getZIMGroupFullInfoFromJson: it reads no notice or attributes. The notification
     * status comes from statusInfo through getJsonInt, so a missing key yields code 0 instead of
     * throwing. It writes through info.baseInfo, relying on ZIMGroup creating it.
     */
    private static ArrayList<ZIMGroup> getZIMGroupInfoListFromJson(JSONArray groupInfoJsonArray) throws JSONException {
        ArrayList<ZIMGroup> infos = new ArrayList<>();
        for (int i = 0; i < groupInfoJsonArray.length(); i++) {
            JSONObject jsonObject = groupInfoJsonArray.getJSONObject(i);
            ZIMGroup info = new ZIMGroup();
            info.notificationStatus = ZIMGroupMessageNotificationStatus.getZIMGroupMessageNotificationStatus(getJsonInt(jsonObject, "statusInfo"));
            info.baseInfo.groupName = getJsonString(jsonObject,"groupName");
            info.baseInfo.groupID = getJsonString(jsonObject,"groupID");
            info.baseInfo.groupAvatarUrl = getJsonString(jsonObject,"groupAvatar");
            infos.add(info);
        }
        return infos;
    }

    /**
     * role is required and read with a throwing getInt, while the nickname and avatar come from
     * the nickname and userAvatar keys and may be null.
     */
    private static ZIMGroupMemberInfo getZIMGroupMemberInfoFromJson(JSONObject infoJson) throws JSONException {
        ZIMGroupMemberInfo info = new ZIMGroupMemberInfo();
        info.userID = getJsonString(infoJson, "userID");
        info.userName = getJsonString(infoJson, "userName");
        info.memberAvatarUrl = getJsonString(infoJson, "userAvatar");
        info.memberNickname = getJsonString(infoJson, "nickname");
        info.memberRole = infoJson.getInt("role");
        return info;
    }

    /**
     * Keeps array order and stops at the first member without a role.
     */
    private static ArrayList<ZIMGroupMemberInfo> getZIMGroupMemberInfoListFromJson(JSONArray infoJsonArray) throws JSONException {
        ArrayList<ZIMGroupMemberInfo> infos = new ArrayList<>();
        for (int i = 0; i < infoJsonArray.length(); i++) {
            JSONObject jsonObject = infoJsonArray.getJSONObject(i);
            ZIMGroupMemberInfo info = getZIMGroupMemberInfoFromJson(jsonObject);
            infos.add(info);
        }
        return infos;
    }

    /**
     * reason is the per-user failure code as a raw int and is required; userID may be null.
     */
    private static ZIMErrorUserInfo getZIMErrorUserInfoFromJson(JSONObject infoJson) throws JSONException {
        ZIMErrorUserInfo errorInfo = new ZIMErrorUserInfo();
        errorInfo.userID = getJsonString(infoJson, "userID");
        errorInfo.reason = infoJson.getInt("reason");
        return errorInfo;
    }

    /**
     * Keeps array order and aborts on the first entry without a reason.
     */
    private static ArrayList<ZIMErrorUserInfo> getZIMErrorUserInfoListFromJson(JSONArray infoJsonArray) throws JSONException {
        ArrayList<ZIMErrorUserInfo> infos = new ArrayList<>();
        for (int i = 0; i < infoJsonArray.length(); i++) {
            JSONObject jsonObject = infoJsonArray.getJSONObject(i);
            ZIMErrorUserInfo info = getZIMErrorUserInfoFromJson(jsonObject);
            infos.add(info);
        }
        return infos;
    }

    private static ArrayList<ZIMGroupAttributesUpdateInfo> getZIMGroupAttributesUpdateInfoListFromJson(JSONArray infoJsonArray) throws JSONException {
        ArrayList<ZIMGroupAttributesUpdateInfo> infos = new ArrayList<>();
        for (int i = 0; i < infoJsonArray.length(); i++) {
            JSONObject jsonObject = infoJsonArray.getJSONObject(i);
            ZIMGroupAttributesUpdateInfo info = new ZIMGroupAttributesUpdateInfo();
            info.action = ZIMGroupAttributesUpdateAction.getZIMGroupAttributesUpdateAction(jsonObject.getInt("action"));
            JSONArray jsonArray = jsonObject.getJSONArray("groupAttributes");
            info.groupAttributes = getZIMAttributesFromJson(jsonArray);
            infos.add(info);
        }
        return infos;
    }

    /**
     * The operator is copied twice, into a new ZIMGroupMemberInfo stored as operatedUserInfo and
     * into the info object's own userID, userName, memberNickname and memberRole fields, so both
     * read the same values. The operatedUserInfo object is required, but its inner fields are
     * lenient: role defaults to 0 and the strings to null.
     */
    private static ZIMGroupOperatedInfo getZIMGroupOperatedInfoFromJson(JSONObject infoJson) throws JSONException {
        ZIMGroupOperatedInfo info = new ZIMGroupOperatedInfo();
        ZIMGroupMemberInfo operatedInfo = new ZIMGroupMemberInfo();
        info.operatedUserInfo = operatedInfo;
        JSONObject operatedInfoJson = infoJson.getJSONObject("operatedUserInfo");
        String userID = getJsonString(operatedInfoJson, "userID");
        String userName = getJsonString(operatedInfoJson, "userName");
        String nickname = getJsonString(operatedInfoJson, "nickname");
        int role = getJsonInt(operatedInfoJson, "role");
        operatedInfo.userID = userID;
        operatedInfo.userName = userName;
        operatedInfo.memberNickname = nickname;
        operatedInfo.memberRole = role;

        info.userID = userID;
        info.userName = userName;
        info.memberNickname = nickname;
        info.memberRole = role;

        return info;
    }

    /**
     * Each invitee needs a state int, mapped through ZIMCallUserState; a missing state throws and
     * aborts the list, while a missing userID is stored as null.
     */
    private static ArrayList<ZIMCallUserInfo> getZIMCallUserInfoListFromJson(JSONArray infoJsonArray) throws JSONException {
        ArrayList<ZIMCallUserInfo> infos = new ArrayList<>();
        for (int i = 0; i < infoJsonArray.length(); i++) {
            JSONObject jsonObject = infoJsonArray.getJSONObject(i);
            ZIMCallUserInfo info = new ZIMCallUserInfo();
            info.userID = getJsonString(jsonObject,"userID");
            info.state = ZIMCallUserState.getZIMCallUserState(jsonObject.getInt("state"));
            infos.add(info);
        }
        return infos;
    }

}
