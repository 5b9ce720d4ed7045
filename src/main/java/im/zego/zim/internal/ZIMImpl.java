/*
 * Implements the public ZIM API by forwarding each call, together with the instance's handle, to a
 * static ZIMBridge method, after turning a null config or info object into defaults. Each
 * asynchronous call gets an int sequence back from the bridge and stores the caller's callback
 * under that sequence, in the map for that kind of operation. Instances are registered in a static
 * map keyed by handle from construction until destroy, so code that holds only a handle can find
 * the instance. The only constructor is private and runs from createZIM, so every instance comes
 * from a successful createZIM.
 */
package im.zego.zim.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import im.zego.zim.ZIM;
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
import im.zego.zim.entity.ZIMAppConfig;
import im.zego.zim.entity.ZIMAudioMessage;
import im.zego.zim.entity.ZIMBarrageMessage;
import im.zego.zim.entity.ZIMCacheConfig;
import im.zego.zim.entity.ZIMCallAcceptConfig;
import im.zego.zim.entity.ZIMCallCancelConfig;
import im.zego.zim.entity.ZIMCallInviteConfig;
import im.zego.zim.entity.ZIMCallRejectConfig;
import im.zego.zim.entity.ZIMCommandMessage;
import im.zego.zim.entity.ZIMConversationDeleteConfig;
import im.zego.zim.entity.ZIMConversationQueryConfig;
import im.zego.zim.entity.ZIMGroupAdvancedConfig;
import im.zego.zim.entity.ZIMGroupInfo;
import im.zego.zim.entity.ZIMGroupMemberQueryConfig;
import im.zego.zim.entity.ZIMImageMessage;
import im.zego.zim.entity.ZIMLogConfig;
import im.zego.zim.entity.ZIMMediaMessage;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMMessageDeleteConfig;
import im.zego.zim.entity.ZIMMessageQueryConfig;
import im.zego.zim.entity.ZIMMessageSendConfig;
import im.zego.zim.entity.ZIMRoomAdvancedConfig;
import im.zego.zim.entity.ZIMRoomAttributesBatchOperationConfig;
import im.zego.zim.entity.ZIMRoomAttributesDeleteConfig;
import im.zego.zim.entity.ZIMRoomAttributesSetConfig;
import im.zego.zim.entity.ZIMRoomInfo;
import im.zego.zim.entity.ZIMRoomMemberQueryConfig;
import im.zego.zim.entity.ZIMTextMessage;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.entity.ZIMUsersInfoQueryConfig;
import im.zego.zim.entity.ZIMVideoMessage;
import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMMediaFileType;
import im.zego.zim.enums.ZIMMessageType;
import im.zego.zim.internal.util.ZIMLogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A ZIM bound to one handle, which createZIM obtains from ZIMBridge.create and destroy releases
 * through ZIMBridge.destroy; every instance method passes that handle as the first bridge
 * argument.
 */
public final class ZIMImpl extends ZIM {

    /**
     * Bound to the main Looper, so Runnables posted to it run on the Android UI thread; it is
     * static and shared by every instance.
     */
    public static  final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Never 0, because createZIM returns null instead of constructing when the bridge returns 0;
     * it is also this instance's key in zimHandleMap.
     */
    private final long handle;
    /**
     * The context given to createZIM, which rejects null, so this is never null.
     */
    public final Context context;
    /**
     * Null until setEventHandler is called; it is public and not final, so it can be replaced at
     * any time.
     */
    public  ZIMEventHandler eventHandler;
    /**
     * Each of these maps holds callbacks keyed by the int sequence that the matching ZIMBridge
     * call returned. A put with a sequence already present replaces the earlier callback, and a
     * null callback is stored as is, since HashMap accepts null values.
     */
    public final HashMap<Integer, ZIMLogUploadedCallback> logUploadedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMLoggedInCallback> loggedInCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMTokenRenewedCallback> tokenRenewedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMUserNameUpdatedCallback> userNameUpdatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMUserAvatarUrlUpdatedCallback> userAvatarUpdatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMUserExtendedDataUpdatedCallback> userExtendedDataUpdatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMUsersInfoQueriedCallback> usersInfoQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMMessageQueriedCallback> messageQueriedCallbacks = new HashMap<>();
    /**
     * Shared by sendPeerMessage, sendRoomMessage and sendGroupMessage; only the sequence tells
     * their callbacks apart.
     */
    public final HashMap<Integer, ZIMMessageSentCallback> messageSentCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMMediaMessageSentCallback> mediaMessageSentCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMMediaDownloadedCallback> mediaDownloadedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMRoomCreatedCallback> roomCreatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMRoomJoinedCallback> roomJoinedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMRoomEnteredCallback> roomEnteredCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMRoomLeftCallback> roomLeftCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMRoomOnlineMemberCountQueriedCallback> onlineCountQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMRoomMemberQueriedCallback> roomMemberQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMMessageDeletedCallback> messageDeletedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMConversationListQueriedCallback> conversationListQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMConversationDeletedCallback> conversationDeletedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMConversationUnreadMessageCountClearedCallback> conversationUnreadMessageCountClearedCallbacks= new HashMap<>();
    public final HashMap<Integer, ZIMConversationNotificationStatusSetCallback> conversationNotificationStatusSetCallbacks = new HashMap<>();
    /**
     * Shared by setRoomAttributes and deleteRoomAttributes.
     */
    public final HashMap<Integer, ZIMRoomAttributesOperatedCallback> roomAttributesOperatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMRoomAttributesBatchOperatedCallback> roomAttributesBatchOperatedCallbacks = new HashMap<>();
    /**
     * Filled only by queryRoomAllAttributes.
     */
    public final HashMap<Integer, ZIMRoomAttributesQueriedCallback> roomAllAttributesQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupCreatedCallback> groupCreatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupDismissedCallback> groupDismissedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupJoinedCallback> groupJoinedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupLeftCallback> groupLeftCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupUsersInvitedCallback> groupUsersInvitedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupMemberKickedCallback> groupMemberKickedoutCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupOwnerTransferredCallback> groupOwnerTransferredCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupNameUpdatedCallback> groupNameUpdatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupAvatarUrlUpdatedCallback> groupAvatarUpdatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupNoticeUpdatedCallback> groupNoticeUpdatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupInfoQueriedCallback> groupInfoQueriedCallbacks = new HashMap<>();
    /**
     * Shared by setGroupAttributes and deleteGroupAttributes.
     */
    public final HashMap<Integer, ZIMGroupAttributesOperatedCallback> groupAttributesOperatedCallbacks = new HashMap<>();
    /**
     * Shared by queryGroupAttributes and queryGroupAllAttributes.
     */
    public final HashMap<Integer, ZIMGroupAttributesQueriedCallback> groupAttributesQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupMemberRoleUpdatedCallback> groupMemberRoleUpdatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupMemberNicknameUpdatedCallback> groupMemberNicknameUpdatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupMemberInfoQueriedCallback> groupMemberInfoQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupListQueriedCallback> groupListQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupMemberListQueriedCallback> groupMemberListQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupMemberCountQueriedCallback> groupMemberCountQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMCallInvitationSentCallback> callInvitationSentCallback = new HashMap<>();
    public final HashMap<Integer, ZIMCallCancelSentCallback> callCancelSentCallback = new HashMap<>();
    public final HashMap<Integer, ZIMCallAcceptanceSentCallback> callAcceptanceSentCallback = new HashMap<>();
    public final HashMap<Integer, ZIMCallRejectionSentCallback> callRejectionSentCallback = new HashMap<>();

    /**
     * Handle-to-instance registry: the constructor adds an entry and destroy removes it. It is a
     * ConcurrentHashMap, so the static lookups may run on any thread while instances are created
     * or destroyed.
     */
    private static final ConcurrentHashMap<Long,ZIMImpl> zimHandleMap = new ConcurrentHashMap<>();

    static {
        // Runs once, when the class is initialized. An UnsatisfiedLinkError is logged under the
        // ZEGO tag and swallowed, so class initialization still completes when the library cannot
        // be loaded.
        try {
            System.loadLibrary("ZIM");
        } catch (UnsatisfiedLinkError e) {
            Log.e("ZEGO", "Load ZIM native library failed!", e);
        }
    }

    /**
     * Registration happens here, so getInstance can already find the instance before createZIM
     * returns it.
     */
    private ZIMImpl(long handle, Context context) {
        this.handle = handle;
        this.context = context;
        zimHandleMap.put(handle,this);
    }

    /**
     * Asks the bridge for its current handle. A handle of 0 returns null. Otherwise it looks the
     * handle up in the registry, which also yields null if that handle was never registered here
     * or has been destroyed.
     */
    public static ZIMImpl getZIMInstance() {
        long handle =ZIMBridge.getInstance();
        if (handle == 0){
            return null;
        }
        return zimHandleMap.get(handle);
    }

    /**
     * Plain registry lookup; it returns null for an unknown or destroyed handle.
     */
    public static ZIMImpl getInstance(long handle){
        return zimHandleMap.get(handle);
    }

    public static String getVersion() {
        return ZIMBridge.getVersion();
    }

    /**
     * The context must be non-null or a RuntimeException is thrown before anything else happens. A
     * null config is replaced by a fresh ZIMAppConfig, so appID and appSign take that class's
     * defaults. The method returns null, and registers nothing, when the bridge hands back handle
     * 0.
     */
    public static ZIM createZIM(ZIMAppConfig config, Context context) {
        
        if (context == null) {
            throw new RuntimeException("Input application parameter abnormal");
        }
        
        if (config == null) {
            
            config = new ZIMAppConfig();
        }
        // Runs before ZIMBridge.create, so the log utility receives the context even when creation
        // then fails and null is returned.
        ZIMLogUtil.setContext(context);

        long handle = ZIMBridge.create(config.appID, config.appSign, context);
        if (handle != 0) {
            return new ZIMImpl(handle, context);
        }

        return null;
    }

    public static void setPushID(String pushID) {
        ZIMBridge.setPushID(pushID);
    }

    /**
     * Removes the instance from the registry before releasing the handle, so getInstance and
     * getZIMInstance stop returning it. The callback maps and eventHandler are left untouched.
     */
    @Override
    public void destroy() {
        zimHandleMap.remove(handle);
        ZIMBridge.destroy(handle);
    }

    /**
     * Static: it applies through the bridge without any instance handle and passes key and value
     * through unchanged.
     */
    public static void setAdvancedConfig(String key, String value) {
        ZIMBridge.setAdvancedConfig(key, value);
    }

    /**
     * Static and handle-free; config must be non-null, because logPath and logSize are read from
     * it directly.
     */
    public static void setLogConfig(ZIMLogConfig config) {
        ZIMBridge.setLogConfig(config.logPath, config.logSize);
    }

    /**
     * The same pattern as every asynchronous method below: the bridge call runs first and returns
     * the sequence, then the callback is stored under it.
     */
    @Override
    public void uploadLog(ZIMLogUploadedCallback callback) {
        int sequence = ZIMBridge.uploadLog(handle);
        logUploadedCallbacks.put(sequence, callback);
    }

    /**
     * Static; config must be non-null, because cachePath is read from it directly.
     */
    public static void setCacheConfig(ZIMCacheConfig config) {
        ZIMBridge.setCacheConfig(config.cachePath);
    }

    @Override
    public void setEventHandler(ZIMEventHandler handler) {
        eventHandler = handler;
    }

    /**
     * A null userInfo is replaced by a new ZIMUserInfo, so its default userID and userName are
     * sent; the token is passed through unchanged.
     */
    @Override
    public void login(ZIMUserInfo userInfo, String token, ZIMLoggedInCallback callback) {
        
        if (userInfo == null) {
            
            userInfo = new ZIMUserInfo();
        }
        int sequence = ZIMBridge.login(handle, userInfo.userID, userInfo.userName, token);
        loggedInCallbacks.put(sequence, callback);
    }

    /**
     * Neither a sequence nor a callback is involved; the bridge return value, if any, is not used.
     */
    @Override
    public void logout() {
        ZIMBridge.logout(handle);
    }

    @Override
    public void renewToken(String token, ZIMTokenRenewedCallback callback) {

        int sequence = ZIMBridge.renewToken(handle, token);
        tokenRenewedCallbacks.put(sequence, callback);
    }

    @Override
    public void updateUserName(String name, ZIMUserNameUpdatedCallback callback) {

        int sequence = ZIMBridge.updateUserName(handle, name);
        userNameUpdatedCallbacks.put(sequence, callback);
    }

    @Override
    public void updateUserAvatarUrl(String userAvatarUrl, ZIMUserAvatarUrlUpdatedCallback callback) {

        int sequence = ZIMBridge.updateUserAvatar(handle, userAvatarUrl);
        userAvatarUpdatedCallbacks.put(sequence, callback);
    }

    @Override
    public void updateUserExtendedData(String extendedData, ZIMUserExtendedDataUpdatedCallback callback) {

        int sequence = ZIMBridge.updateUserExtendedData(handle, extendedData);
        userExtendedDataUpdatedCallbacks.put(sequence, callback);
    }

    /**
     * A null config is replaced by a default one, so its default isQueryFromServer value is what
     * gets sent.
     */
    @Override
    public void queryUsersInfo(List<String> userIDList, ZIMUsersInfoQueryConfig config, ZIMUsersInfoQueriedCallback callback) {
        if (config == null) {
            config = new ZIMUsersInfoQueryConfig();
        }
        int sequence = ZIMBridge.queryUsersInfo(handle, userIDList, config.isQueryFromServer);
        usersInfoQueriedCallbacks.put(sequence, callback);
    }

    /**
     * Splits the message into a text part and a byte part according to its type, fills in a
     * default config, and sends both parts with their lengths and the push fields to the bridge.
     */
    @Override
    public void sendPeerMessage(ZIMMessage message, String toUserID, ZIMMessageSendConfig config, ZIMMessageSentCallback callback) {
        
        // Only one of the two parts gets filled for a given type. The other stays empty, so both
        // length arguments below can be computed without null checks.
        byte[] messageData = new byte[0];
        String messageText = "";
        // The message must be non-null. TEXT and BARRAGE fill the text, and COMMAND fills the
        // bytes. Any other type, including the media types, throws IllegalStateException before
        // the bridge is called, so no callback is stored. The asserts run only when assertions are
        // enabled; otherwise a mismatched subclass fails with ClassCastException at the cast.
        switch (message.getType()){
            case TEXT:
                assert (message instanceof ZIMTextMessage);
                ZIMTextMessage textMessage = (ZIMTextMessage)message;
                messageText = textMessage.message;
                break;
            case COMMAND:
                assert (message instanceof ZIMCommandMessage);
                ZIMCommandMessage commandMessage = (ZIMCommandMessage)message;
                messageData = commandMessage.message;
                break;
            case BARRAGE:
                assert (message instanceof ZIMBarrageMessage);
                ZIMBarrageMessage barrageMessage = (ZIMBarrageMessage)message;
                messageText = barrageMessage.message;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + message.getType());
        }

        // The default config's pushConfig is forced to null, so the has-push flag below is false
        // and all three push strings are sent as empty.
        if (config == null) {
            config = new ZIMMessageSendConfig();
            config.pushConfig = null;
        }
        // The text length is a byte count under the default charset, which is UTF-8 on Android,
        // not a char count: for "héllo" it is 6 bytes for 5 chars, and messageData.length is 0.
        // The push strings go in the order extendedData, content, title, and the type's value()
        // goes last.
        int sequence = ZIMBridge.sendPeerMessage(handle, messageData, messageText, messageText.getBytes().length,
                messageData.length, toUserID, config.priority.value(), config.pushConfig != null,
                config.pushConfig != null ? config.pushConfig.extendedData: "",
                config.pushConfig != null ? config.pushConfig.content: "",
                config.pushConfig != null ? config.pushConfig.title: "",message.getType().value());
        messageSentCallbacks.put(sequence, callback);
    }

    /**
     * Same conversion and defaults as sendPeerMessage, with a room ID as the target and the
     * callback kept in the shared messageSentCallbacks.
     */
    @Override
    public void sendRoomMessage(ZIMMessage message, String toRoomID, ZIMMessageSendConfig config, ZIMMessageSentCallback callback) {
        byte[] messageData = new byte[0];
        String messageText = "";
        switch (message.getType()){
            case TEXT:
                assert (message instanceof ZIMTextMessage);
                ZIMTextMessage textMessage = (ZIMTextMessage)message;
                messageText = textMessage.message;
                break;
            case COMMAND:
                assert (message instanceof ZIMCommandMessage);
                ZIMCommandMessage commandMessage = (ZIMCommandMessage)message;
                messageData = commandMessage.message;
                break;
            case BARRAGE:
                assert (message instanceof ZIMBarrageMessage);
                ZIMBarrageMessage barrageMessage = (ZIMBarrageMessage)message;
                messageText = barrageMessage.message;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + message.getType());
        }
        // As in sendPeerMessage, a null pushConfig makes the bridge receive false and three empty
        // push strings.
        if (config == null) {
            config = new ZIMMessageSendConfig();
            config.pushConfig = null;
        }
        int sequence = ZIMBridge.sendRoomMessage(handle, messageData, messageText, messageText.getBytes().length,
                messageData.length, toRoomID, config.priority.value(), config.pushConfig != null,
                config.pushConfig != null ? config.pushConfig.extendedData: "",
                config.pushConfig != null ? config.pushConfig.content: "",
                config.pushConfig != null ? config.pushConfig.title: "",message.getType().value());
        messageSentCallbacks.put(sequence, callback);
    }

    /**
     * Same conversion and defaults as sendPeerMessage, with a group ID as the target.
     */
    @Override
    public void sendGroupMessage(ZIMMessage message, String toGroupID, ZIMMessageSendConfig config, ZIMMessageSentCallback callback) {
        byte[] messageData = new byte[0];
        String messageText = "";
        switch (message.getType()){
            case TEXT:
                assert (message instanceof ZIMTextMessage);
                ZIMTextMessage textMessage = (ZIMTextMessage)message;
                messageText = textMessage.message;
                break;
            case COMMAND:
                assert (message instanceof ZIMCommandMessage);
                ZIMCommandMessage commandMessage = (ZIMCommandMessage)message;
                messageData = commandMessage.message;
                break;
            case BARRAGE:
                assert (message instanceof ZIMBarrageMessage);
                ZIMBarrageMessage barrageMessage = (ZIMBarrageMessage)message;
                messageText = barrageMessage.message;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + message.getType());
        }
        if (config == null) {
            config = new ZIMMessageSendConfig();
            config.pushConfig = null;
        }
        int sequence = ZIMBridge.sendGroupMessage(handle, messageData, messageText, messageText.getBytes().length,
                messageData.length, toGroupID, config.priority.value(), config.pushConfig != null,
                config.pushConfig != null ? config.pushConfig.extendedData: "",
                config.pushConfig != null ? config.pushConfig.content: "",
                config.pushConfig != null ? config.pushConfig.title: "",message.getType().value());
        messageSentCallbacks.put(sequence, callback);
    }

    /**
     * The config is defaulted first, then fields are picked by type: IMAGE supplies large and
     * thumbnail URLs, AUDIO supplies a duration, and VIDEO supplies a duration and a first-frame
     * URL. Any other media type keeps duration 0 and empty URL strings and is still sent.
     */
    @Override
    public void sendMediaMessage(ZIMMediaMessage message, String toConversationID, ZIMConversationType conversationType, ZIMMessageSendConfig config, ZIMMediaMessageSentCallback callback) {

        if (config == null) {
            config = new ZIMMessageSendConfig();
            config.pushConfig = null;
        }

        long duration = 0;
        String firstFrameDownload = "";
        String largeUrl = "";
        String thumbUrl = "";
        // Each cast assumes the type tag matches the subclass; a mismatch throws
        // ClassCastException before the bridge call.
        if (message.getType() == ZIMMessageType.IMAGE) {
            ZIMImageMessage imageMessage = (ZIMImageMessage)message;
            largeUrl = imageMessage.getLargeImageDownloadUrl();
            thumbUrl = imageMessage.getThumbnailDownloadUrl();
        } else if (message.getType() == ZIMMessageType.AUDIO){
            ZIMAudioMessage audioMessage = (ZIMAudioMessage)message;
            duration = audioMessage.getAudioDuration();
        } else if (message.getType() == ZIMMessageType.VIDEO) {
            ZIMVideoMessage videoMessage = (ZIMVideoMessage)message;
            duration = videoMessage.getVideoDuration();
            firstFrameDownload = videoMessage.getVideoFirstFrameDownloadUrl();
        }
        // conversationType must be non-null, because value() is called on it. Unlike the text
        // sends, the push strings here go in the order title, content, extendedData.
        int sequence = ZIMBridge.sendMediaMessage(handle, message.getFileLocalPath(), message.getFileDownloadUrl(),
                duration, largeUrl, thumbUrl, firstFrameDownload, toConversationID, conversationType.value(), config.priority.value(),
                config.pushConfig != null,
                config.pushConfig != null ? config.pushConfig.title: "",
                config.pushConfig != null ? config.pushConfig.content: "",
                config.pushConfig != null ? config.pushConfig.extendedData: "",
                message.getType().value());
        mediaMessageSentCallbacks.put(sequence, callback);
    }

    /**
     * Passes the message object itself to the bridge, rather than extracted fields, together with
     * the file type's value().
     */
    @Override
    public void downloadMediaFile(ZIMMediaMessage message, ZIMMediaFileType type, ZIMMediaDownloadedCallback callback) {
        int sequence = ZIMBridge.downloadMediaFile(handle, message, type.value());
        mediaDownloadedCallbacks.put(sequence, callback);
    }

    /**
     * A null roomInfo becomes an empty roomID and roomName. No attributes are sent, with a count
     * of 0 and a destroy delay of 0.
     */
    @Override
    public void createRoom(final ZIMRoomInfo roomInfo, final ZIMRoomCreatedCallback callback) {
        int sequence = ZIMBridge.createRoom(handle, roomInfo != null ? roomInfo.roomID: "",
                null,0, roomInfo != null ? roomInfo.roomName: "", 0);
        roomCreatedCallbacks.put(sequence, callback);
    }

    /**
     * The attribute count comes from the map's size and is 0 when either config or its map is
     * null; the delay is 0 without a config. For a config with 2 attributes and
     * roomDestroyDelayTime 90, the bridge gets the map, count 2 and delay 90.
     */
    @Override
    public void createRoom(
            ZIMRoomInfo roomInfo,
            ZIMRoomAdvancedConfig config,
            ZIMRoomCreatedCallback callback) {
        int sequence = ZIMBridge.createRoom(handle, roomInfo != null ? roomInfo.roomID: "",
                config == null ? null: config.roomAttributes,
                config != null && config.roomAttributes != null ? config.roomAttributes.size(): 0, roomInfo != null ? roomInfo.roomName: "",
                config != null ? config.roomDestroyDelayTime: 0);
        roomCreatedCallbacks.put(sequence, callback);
    }

    @Override
    public void joinRoom(final String roomID, final ZIMRoomJoinedCallback callback) {
        int sequence = ZIMBridge.joinRoom(handle, roomID);
        roomJoinedCallbacks.put(sequence, callback);
    }

    /**
     * Builds the same arguments as the advanced createRoom, but calls enterRoom and files the
     * callback under roomEnteredCallbacks.
     */
    @Override
    public void enterRoom(ZIMRoomInfo roomInfo, ZIMRoomAdvancedConfig config, ZIMRoomEnteredCallback callback) {
        int sequence = ZIMBridge.enterRoom(handle, roomInfo != null ? roomInfo.roomID: "",
                config == null ? null: config.roomAttributes,
                config != null && config.roomAttributes != null ? config.roomAttributes.size(): 0, roomInfo != null ? roomInfo.roomName: "",
                config != null ? config.roomDestroyDelayTime: 0);
        roomEnteredCallbacks.put(sequence, callback);
    }

    @Override
    public void leaveRoom(String roomID, ZIMRoomLeftCallback callback) {
        int sequence = ZIMBridge.leaveRoom(handle, roomID);
        roomLeftCallbacks.put(sequence, callback);
    }

    /**
     * The config must be non-null, because nextFlag and count are read without a check; they go in
     * the order nextFlag, then count.
     */
    @Override
    public void queryRoomMemberList(String roomID, ZIMRoomMemberQueryConfig config, ZIMRoomMemberQueriedCallback callback) {
        int sequence = ZIMBridge.queryRoomMember(handle, config.nextFlag, config.count, roomID);
        roomMemberQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryRoomOnlineMemberCount(String roomID, ZIMRoomOnlineMemberCountQueriedCallback callback) {
        int sequence = ZIMBridge.queryRoomOnlineMemberCount(handle, roomID);
        onlineCountQueriedCallbacks.put(sequence, callback);
    }

    /**
     * A null config becomes a fresh one with all three flags explicitly false.
     */
    @Override
    public void setRoomAttributes(
            HashMap<String, String> roomAttributes,
            String roomID,
            ZIMRoomAttributesSetConfig config,
            ZIMRoomAttributesOperatedCallback callback) {
        if (config == null) {
            config = new ZIMRoomAttributesSetConfig();
            config.isDeleteAfterOwnerLeft = false;
            config.isForce = false;
            config.isUpdateOwner=false;
        }
        // The flags are passed in the order isDeleteAfterOwnerLeft, isForce, isUpdateOwner, and
        // the attribute count is 0 for a null map.
        int sequence = ZIMBridge.setRoomAttributes(
                handle,
                roomAttributes,
                roomAttributes != null ? roomAttributes.size() : 0,
                config.isDeleteAfterOwnerLeft,
                config.isForce,
                config.isUpdateOwner,
                roomID);
        roomAttributesOperatedCallbacks.put(sequence, callback);
    }

    /**
     * The config must be non-null, because isForce is read from it directly; the keys list is
     * passed through as given.
     */
    @Override
    public void deleteRoomAttributes(
            List<String> keys,
            String roomID,
            ZIMRoomAttributesDeleteConfig config,
            ZIMRoomAttributesOperatedCallback callback) {
        int sequence = ZIMBridge.deleteRoomAttributes(
                handle,
                keys,
                config.isForce,
                roomID);
        roomAttributesOperatedCallbacks.put(sequence, callback);
    }

    /**
     * Forwards only the flags and stores no callback, because the bridge returns no sequence here;
     * results come through the callback given to endRoomAttributesBatchOperation. The flag order
     * here is isForce, isDeleteAfterOwnerLeft, isUpdateOwner, which differs from
     * setRoomAttributes.
     */
    @Override
    public void beginRoomAttributesBatchOperation(String roomID, ZIMRoomAttributesBatchOperationConfig config) {
        if (config == null) {
            config = new ZIMRoomAttributesBatchOperationConfig();
            config.isDeleteAfterOwnerLeft = false;
            config.isForce = false;
            config.isUpdateOwner=false;
        }

        ZIMBridge.beginRoomAttributesBatchOperation(handle, roomID, config.isForce, config.isDeleteAfterOwnerLeft, config.isUpdateOwner);
    }

    /**
     * The only batch step that takes a callback; it goes into
     * roomAttributesBatchOperatedCallbacks.
     */
    @Override
    public void endRoomAttributesBatchOperation(String roomID, ZIMRoomAttributesBatchOperatedCallback callback) {
        int sequence = ZIMBridge.endRoomAttributesBatchOperation(handle, roomID);
        roomAttributesBatchOperatedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryRoomAllAttributes(String roomID, ZIMRoomAttributesQueriedCallback callback) {
        int sequence = ZIMBridge.queryRoomAllAttributes(handle, roomID);
        roomAllAttributesQueriedCallbacks.put(sequence, callback);
    }

    /**
     * groupInfo must be non-null; a null groupID, groupName or avatar URL is sent as an empty
     * string. This overload sends an empty notice, no attributes and a count of 0.
     */
    @Override
    public void createGroup(ZIMGroupInfo groupInfo, List<String> userIDList, ZIMGroupCreatedCallback callback) {
        int sequence = ZIMBridge.createGroup(handle,
                (groupInfo.groupID != null) ? groupInfo.groupID : "",
                (groupInfo.groupName != null) ? groupInfo.groupName : "",
                groupInfo.groupAvatarUrl != null ? groupInfo.groupAvatarUrl : "",
                "", userIDList,null,0);
        groupCreatedCallbacks.put(sequence, callback);
    }

    /**
     * With a null config, the notice is empty and no attributes are sent. With a non-null config,
     * groupNotice is passed as is, even if null, and the count follows the attribute map's size,
     * or 0 when that map is null.
     */
    @Override
    public void createGroup(
            ZIMGroupInfo groupInfo,
            List<String> userIDList,
            ZIMGroupAdvancedConfig config,
            ZIMGroupCreatedCallback callback) {
        int sequence = ZIMBridge.createGroup(handle,
                (groupInfo.groupID != null) ? groupInfo.groupID : "",
                (groupInfo.groupName != null) ? groupInfo.groupName : "",
                groupInfo.groupAvatarUrl != null ? groupInfo.groupAvatarUrl : "",
                config != null ? config.groupNotice: "", userIDList,
                config != null ? config.groupAttributes: null,
                config != null && config.groupAttributes != null ? config.groupAttributes.size(): 0);
        groupCreatedCallbacks.put(sequence, callback);
    }

    /**
     * The group operations from here to queryGroupMemberCount pass their IDs and values straight
     * through and file the callback in that operation's own map.
     */
    @Override
    public void dismissGroup(String groupID, ZIMGroupDismissedCallback callback) {
        int sequence = ZIMBridge.dismissGroup(handle, groupID);
        groupDismissedCallbacks.put(sequence, callback);
    }

    @Override
    public void joinGroup(String groupID, ZIMGroupJoinedCallback callback) {
        int sequence = ZIMBridge.joinGroup(handle, groupID);
        groupJoinedCallbacks.put(sequence, callback);
    }

    @Override
    public void leaveGroup(String groupID, ZIMGroupLeftCallback callback) {
        int sequence = ZIMBridge.leaveGroup(handle, groupID);
        groupLeftCallbacks.put(sequence, callback);
    }

    @Override
    public void inviteUsersIntoGroup(List<String> userIDs, String groupID, ZIMGroupUsersInvitedCallback callback) {
        int sequence = ZIMBridge.inviteUsersIntoGroup(handle, userIDs, groupID);
        groupUsersInvitedCallbacks.put(sequence, callback);
    }

    /**
     * The bridge method is kickoutGroupMember, and the callback goes into
     * groupMemberKickedoutCallbacks.
     */
    @Override
    public void kickGroupMembers(List<String> userIDs, String groupID, ZIMGroupMemberKickedCallback callback) {
        int sequence = ZIMBridge.kickoutGroupMember(handle, userIDs, groupID);
        groupMemberKickedoutCallbacks.put(sequence, callback);
    }

    @Override
    public void transferGroupOwner(String toUserID, String groupID, ZIMGroupOwnerTransferredCallback callback) {
        int sequence = ZIMBridge.transferGroupOwner(handle, toUserID, groupID);
        groupOwnerTransferredCallbacks.put(sequence, callback);
    }

    @Override
    public void updateGroupName(String groupName, String groupID, ZIMGroupNameUpdatedCallback callback) {
        int sequence = ZIMBridge.updateGroupName(handle, groupName, groupID);
        groupNameUpdatedCallbacks.put(sequence, callback);
    }

    @Override
    public void updateGroupAvatarUrl(String groupAvatarUrl, String groupID, ZIMGroupAvatarUrlUpdatedCallback callback) {
        int sequence = ZIMBridge.updateGroupAvatar(handle, groupAvatarUrl, groupID);
        groupAvatarUpdatedCallbacks.put(sequence, callback);
    }

    @Override
    public void updateGroupNotice(String groupNotice, String groupID, ZIMGroupNoticeUpdatedCallback callback) {
        int sequence = ZIMBridge.updateGroupNotice(handle, groupNotice, groupID);
        groupNoticeUpdatedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryGroupInfo(String groupID, ZIMGroupInfoQueriedCallback callback) {
        int sequence = ZIMBridge.queryGroupInfo(handle, groupID);
        groupInfoQueriedCallbacks.put(sequence, callback);
    }

    /**
     * The attribute count is 0 for a null map, and the map itself is passed as is.
     */
    @Override
    public void setGroupAttributes(HashMap<String, String> groupAttributes, String groupID, ZIMGroupAttributesOperatedCallback callback) {
        int sequence = ZIMBridge.setGroupAttributes(handle, groupAttributes, groupAttributes != null ? groupAttributes.size() : 0, groupID);
        groupAttributesOperatedCallbacks.put(sequence, callback);
    }

    @Override
    public void deleteGroupAttributes(List<String> keys, String groupID, ZIMGroupAttributesOperatedCallback callback) {
        int sequence = ZIMBridge.deleteGroupAttributes(handle, keys, groupID);
        groupAttributesOperatedCallbacks.put(sequence, callback);
    }

    /**
     * The listed keys and queryGroupAllAttributes both report through
     * groupAttributesQueriedCallbacks.
     */
    @Override
    public void queryGroupAttributes(List<String> keys, String groupID, ZIMGroupAttributesQueriedCallback callback) {
        int sequence = ZIMBridge.queryGroupAttributes(handle, keys, groupID);
        groupAttributesQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryGroupAllAttributes(String groupID, ZIMGroupAttributesQueriedCallback callback) {
        int sequence = ZIMBridge.queryGroupAllAttributes(handle, groupID);
        groupAttributesQueriedCallbacks.put(sequence, callback);
    }

    /**
     * The role is an int, forwarded unchanged without range checks.
     */
    @Override
    public void setGroupMemberRole(int role, String forUserID, String groupID, ZIMGroupMemberRoleUpdatedCallback callback) {
        int sequence = ZIMBridge.setGroupMemberRole(handle, role, forUserID, groupID);
        groupMemberRoleUpdatedCallbacks.put(sequence, callback);
    }

    @Override
    public void setGroupMemberNickname(String nickname, String forUserID, String groupID, ZIMGroupMemberNicknameUpdatedCallback callback) {
        int sequence = ZIMBridge.setGroupMemberNickname(handle, nickname, forUserID, groupID);
        groupMemberNicknameUpdatedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryGroupMemberInfo(String userID, String groupID, ZIMGroupMemberInfoQueriedCallback callback) {
        int sequence = ZIMBridge.queryGroupMemberInfo(handle, userID, groupID);
        groupMemberInfoQueriedCallbacks.put(sequence, callback);
    }

    /**
     * Takes nothing but the handle, so the result covers whatever the bridge holds for this
     * instance.
     */
    @Override
    public void queryGroupList(ZIMGroupListQueriedCallback callback) {
        int sequence = ZIMBridge.queryGroupList(handle);
        groupListQueriedCallbacks.put(sequence, callback);
    }

    /**
     * A null config sends count 0 and nextFlag 0. The order is count, then nextFlag, which is the
     * reverse of queryRoomMember.
     */
    @Override
    public void queryGroupMemberList(String groupID, ZIMGroupMemberQueryConfig config, ZIMGroupMemberListQueriedCallback callback) {
        int sequence = ZIMBridge.queryGroupMemberList(handle, groupID, config != null ? config.count: 0, config != null ? config.nextFlag: 0);
        groupMemberListQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryGroupMemberCount(String groupID, ZIMGroupMemberCountQueriedCallback callback) {
        int sequence = ZIMBridge.queryGroupMemberCount(handle, groupID);
        groupMemberCountQueriedCallbacks.put(sequence, callback);
    }

    /**
     * A null config becomes timeout 0 and empty extendedData; a non-null config is sent as is.
     */
    @Override
    public void callInvite(List<String> invitees, ZIMCallInviteConfig config, ZIMCallInvitationSentCallback callback) {
        if (config == null) {
            config = new ZIMCallInviteConfig();
            config.timeout = 0;
            config.extendedData = "";
        }
        int sequence = ZIMBridge.callInvite(handle, invitees, config.timeout, config.extendedData);
        callInvitationSentCallback.put(sequence, callback);
    }

    /**
     * A null config becomes empty extendedData; the invitees and callID pass through unchanged.
     */
    @Override
    public void callCancel(List<String> invitees, String callID, ZIMCallCancelConfig config, ZIMCallCancelSentCallback callback) {
        if (config == null) {
            config = new ZIMCallCancelConfig();
            config.extendedData = "";
        }
        int sequence = ZIMBridge.callCancel(handle, invitees, callID, config.extendedData);
        callCancelSentCallback.put(sequence, callback);
    }

    /**
     * A null config becomes empty extendedData before callAccept.
     */
    @Override
    public void callAccept(String callID, ZIMCallAcceptConfig config, ZIMCallAcceptanceSentCallback callback) {
        if (config == null) {
            config = new ZIMCallAcceptConfig();
            config.extendedData = "";
        }
        int sequence = ZIMBridge.callAccept(handle, callID, config.extendedData);
        callAcceptanceSentCallback.put(sequence, callback);
    }

    /**
     * A null config becomes empty extendedData before callReject.
     */
    @Override
    public void callReject(String callID, ZIMCallRejectConfig config, ZIMCallRejectionSentCallback callback) {
        if (config == null) {
            config = new ZIMCallRejectConfig();
            config.extendedData = "";
        }
        int sequence = ZIMBridge.callReject(handle, callID, config.extendedData);
        callRejectionSentCallback.put(sequence, callback);
    }

    @Override
    public void queryHistoryMessage(String conversationID, ZIMConversationType conversationType, ZIMMessageQueryConfig config, ZIMMessageQueriedCallback callback) {
        // The anchor fields start at -1 and count starts at 0, so with no config or no nextMessage
        // the bridge gets -1 for messageID, localMessageID, orderKey and conversationSeq, and an
        // empty sender ID.
        long messageID = -1;
        long localMessageID = -1;
        long orderKey = -1;
        long conversationSeq = -1;
        int count = 0;
        String sendUserID = "";
        boolean reverse = false;
        // With a config of count 20 and reverse true but no nextMessage, the bridge gets count 20,
        // reverse true, and all four anchors still -1.
        if (config != null) {
            if (config.nextMessage != null) {
                messageID = config.nextMessage.getMessageID();
                localMessageID = config.nextMessage.getLocalMessageID();
                orderKey = config.nextMessage.getOrderKey();
                conversationSeq = config.nextMessage.getConversationSeq();
                sendUserID = config.nextMessage.getSenderUserID();
            }
            count = config.count;
            reverse = config.reverse;
        }
        // conversationType must be non-null; its value() appears twice in the argument list, once
        // after conversationID and again before sendUserID.
        int sequence = ZIMBridge.queryHistoryMessage(handle, conversationID, conversationType.value(),
                count, reverse, messageID, localMessageID, orderKey, conversationSeq, conversationType.value(), sendUserID);
        messageQueriedCallbacks.put(sequence, callback);
    }

    /**
     * The config must be non-null, because isAlsoDeleteServerMessage is read directly; the message
     * list is passed through as given.
     */
    @Override
    public void deleteMessages(List<ZIMMessage> messageList, String conversationID, ZIMConversationType type,
                               ZIMMessageDeleteConfig config, ZIMMessageDeletedCallback callback) {
        int sequence = ZIMBridge.deleteMessage(handle, conversationID, type.value(), messageList, config.isAlsoDeleteServerMessage);
        messageDeletedCallbacks.put(sequence, callback);
    }

    /**
     * Calls deleteMessage2 with the type value before conversationID. It shares
     * messageDeletedCallbacks with deleteMessages.
     */
    @Override
    public void deleteAllMessage(String conversationID, ZIMConversationType type,
                                        ZIMMessageDeleteConfig config, ZIMMessageDeletedCallback callback) {
        int sequence = ZIMBridge.deleteMessage2(handle, type.value(), conversationID, config.isAlsoDeleteServerMessage);
        messageDeletedCallbacks.put(sequence, callback);
    }

    /**
     * The config must be non-null. Without a nextConversation the order key is -1, otherwise it is
     * that conversation's orderKey.
     */
    @Override
    public void queryConversationList(ZIMConversationQueryConfig config, ZIMConversationListQueriedCallback callback) {
        long nextOrderKey = config.nextConversation != null ? config.nextConversation.orderKey : -1;
        int sequence = ZIMBridge.queryConversationList(handle, nextOrderKey,  config.count);
        conversationListQueriedCallbacks.put(sequence, callback);
    }

    /**
     * The config must be non-null, because isAlsoDeleteServerConversation is read directly.
     */
    @Override
    public void deleteConversation(String conversationID, ZIMConversationType type, ZIMConversationDeleteConfig config, ZIMConversationDeletedCallback callback) {
        int sequence = ZIMBridge.deleteConversation(handle, conversationID, type.value(), config.isAlsoDeleteServerConversation);
        conversationDeletedCallbacks.put(sequence, callback);
    }

    /**
     * Passes the conversation ID and the type value; the callback goes into its own map.
     */
    @Override
    public void clearConversationUnreadMessageCount(String conversationID, ZIMConversationType type, ZIMConversationUnreadMessageCountClearedCallback callback) {
        int sequence = ZIMBridge.clearConversationUnreadMessageCount(handle, conversationID, type.value());
        conversationUnreadMessageCountClearedCallbacks.put(sequence,callback);
    }

    /**
     * status and type must both be non-null, because value() is called on each.
     */
    @Override
    public void setConversationNotificationStatus(ZIMConversationNotificationStatus status, String conversationID, ZIMConversationType type, ZIMConversationNotificationStatusSetCallback callback) {
        int sequence = ZIMBridge.setConversationNotificationStatus(handle, status.value(), conversationID, type.value());
        conversationNotificationStatusSetCallbacks.put(sequence,callback);
    }
}
