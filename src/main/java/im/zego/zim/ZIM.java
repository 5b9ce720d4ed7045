package im.zego.zim;

import android.app.Application;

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
import im.zego.zim.entity.ZIMCacheConfig;
import im.zego.zim.entity.ZIMCallAcceptConfig;
import im.zego.zim.entity.ZIMCallCancelConfig;
import im.zego.zim.entity.ZIMCallInviteConfig;
import im.zego.zim.entity.ZIMCallRejectConfig;
import im.zego.zim.entity.ZIMConversationDeleteConfig;
import im.zego.zim.entity.ZIMConversationQueryConfig;
import im.zego.zim.entity.ZIMGroupAdvancedConfig;
import im.zego.zim.entity.ZIMGroupInfo;
import im.zego.zim.entity.ZIMGroupMemberQueryConfig;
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
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.entity.ZIMUsersInfoQueryConfig;
import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMMediaFileType;
import im.zego.zim.internal.ZIMImpl;

import java.util.HashMap;
import java.util.List;

/**
 * ZIM object, which mainly includes initialization, user login, sending peer, room and group messages, and managing rooms and groups.
 *
 * Trigger: Created by {@link #create(long, Application)} or {@link #create(ZIMAppConfig, Application)}.
 */
public abstract class ZIM {

    /**
     * Get the current SDK version.
     * 
     * This method is used to obtain the version information of the current SDK.
     * 
     * Trigger: Calling this method immediately takes effect and can be called before SDK initialization.
     * 
     * Restrictions: None.
     * 
     * Related callbacks: None
     * 
     * Related interface: None
     * 
     * @return SDK version
     */
    public static String getVersion() {
        // Static, so it needs no instance and works before create.
        return ZIMImpl.getVersion();
    }

    /**
     * Create a ZIM instance to initialize ZIM internal resources.
     *
     * This method is used to create a ZIM object.
     *
     * Trigger: Calling this method will immediately take effect and must be called before other operations of ZIM are performed.
     *
     * Restrictions: None.
     *
     * Related callbacks: None
     *
     * Related interface: None
     *
     * @param appID Application ID for ZIM applications running in the console.
     * @param application system application
     *
     * @return ZIM object
     *
     */
    public static ZIM create(long appID, Application application) {
        // Only appID is set here. Every other ZIMAppConfig field keeps the value its constructor
        // leaves, so this overload is the same as create(config, application) with such a config.
        ZIMAppConfig config = new ZIMAppConfig();
        config.appID = appID;

        // Both create overloads end in the same ZIMImpl.createZIM call, so all creation behaviour
        // lives there and changes to it reach both entry points.
        return ZIMImpl.createZIM(config, application);
    }

    /**
     * Create a ZIM instance to initialize ZIM internal resources.
     *
     * This method is used to create a ZIM object.
     *
     * Trigger: Calling this method will immediately take effect and must be called before other operations of ZIM are performed.
     *
     * Restrictions: None.
     *
     * Related callbacks: None.
     *
     * Related interface: None
     *
     * @param config Application parameters required to create the object.
     * @param application system application
     *
     * @return ZIM object
     *
     */
    public static ZIM create(ZIMAppConfig config, Application application) {
        // The config is handed on as is, with no copy or check in this class.
        return ZIMImpl.createZIM(config, application);
    }

    /**
     * Get the ZIM instance object.
     * 
     * This method is used to obtain the instance object of ZIM.
     * 
     * Trigger: Calling this method will immediately take effect.
     * 
     * Restrictions: The ZIM instance object must have been created using the Create interface.
     * 
     * Related callbacks: None.
     * 
     * Related interface: {@link #create(ZIMAppConfig, Application)}, {@link #create(long, Application)}
     * 
     * @return the ZIM instance object
     */
    public static ZIM getInstance() {
        // Returns whatever ZIMImpl holds at the time of the call. ZIM itself declares no fields
        // and keeps no instance of its own.
        return ZIMImpl.getZIMInstance();
    }

    /**
     * Destroy the ZIM object and recycle the internal resources.
     *
     * This method is used to destroy the ZIM object and recycle all resources, including any resources related to the ZIM object. It is usually called when destroying an application.
     *
     * Trigger: Calling this method will immediately take effect.
     *
     * Restrictions: After recycling, if you want to operate the ZIM object, you need to recreate it.
     *
     * Related callbacks: None.
     *
     * Related interface: {@link #create(ZIMAppConfig, Application)}, {@link #create(long, Application)}
     */
    public abstract void destroy();

    /**
     * Advanced configuration.
     *
     * This method is used to configure advanced parameters to implement specific function requirements. This method is usually called only when explicitly required.
     *
     * Trigger: Calling this method will take effect immediately.
     *
     * @param key  key
     * @param value value
     */
    public static void setAdvancedConfig(String key, String value) {
        // Static and not tied to an instance; the key and value are forwarded unchanged, with no
        // check in this class.
        ZIMImpl.setAdvancedConfig(key, value);
    }

    /**
     * Sets the log configuration.
     *
     * This method is used to set the log configuration.
     *
     * Trigger: Calling this method will immediately take effect.
     *
     * Callback descriptions: None
     *
     * Related interface: {@link #uploadLog(ZIMLogUploadedCallback)}
     *
     * @param config log configuration
     */
    public static void setLogConfig(ZIMLogConfig config) {
        // Static, so it needs no instance; the config is forwarded unchanged to ZIMImpl.
        ZIMImpl.setLogConfig(config);
    }

    /**
     * Sets the SDK cache configuration.
     *
     * @param config cache configuration
     */
    public static void setCacheConfig(ZIMCacheConfig config) {
        // Static like setLogConfig; the cache config is forwarded unchanged to ZIMImpl.
        ZIMImpl.setCacheConfig(config);
    }

    /**
     * Set the ZIM event processing callback.
     *
     * After this method is called, the developer can set up the event callback of the ZIM object and set the subclass callback {@link ZIMEventHandler} to process module-related event reminders.
     *
     * Trigger: This method can be called after {@link #create(ZIMAppConfig, Application)}.
     *
     * @param handler ZIM event callback
     */
    public abstract void setEventHandler(ZIMEventHandler handler);

    /**
     * User login.
     * 
     * This method is used to log in to a ZIM account. The login result is returned through the ZIMLoggedInCallback.
     *  
     * Trigger: Call this method first after the SDK is initialized or for relogin after kicked off.
     * 
     * Restrictions: Each ZIM instance can log in only one user. Log out before logging in to a new user.
     * 
     * Related callbacks: {@link ZIMEventHandler#onConnectionStateChanged}
     * 
     * Related interface: {@link #logout()}
     * 
     * @param userInfo user information
     * @param token If the token authentication is enabled in the project, the token parameter must be passed.
     * @param callback - Used to return the login results
     */
    public abstract void login(ZIMUserInfo userInfo, String token, ZIMLoggedInCallback callback);

    /**
     * Takes nothing but the callback, so the upload result is reported only through it.
     * setLogConfig lists this method as its related interface.
     */
    public abstract void uploadLog(ZIMLogUploadedCallback callback);

    /**
     * User logout.
     *
     * This method is used to log out of a ZIM account. An API is called to log out of the current user.
     *
     * Trigger: Calling this method to log out a user logs out of the current user.
     *
     * Restrictions: None.
     *
     * Related callbacks: {@link ZIMEventHandler#onConnectionStateChanged}
     *
     * Related interface: {@link #login(ZIMUserInfo, String, ZIMLoggedInCallback)}
     *
     */
    public abstract void logout();

    /**
     * Renew Token.
     * 
     * This method is used to renew the validity period of a user token, for example, when the user login status has expired.
     * 
     * Trigger: Calling this method to renew the validity period of a user token. ZIMTokenRenewedCallback is used to notify ZIM initiators of renewal results.
     * 
     * Restrictions: None.
     * 
     * Related callbacks: {@link ZIMEventHandler#onTokenWillExpire}
     *
     * @param token the new token
     * @param callback used to return the renewal result
     */
    public abstract void renewToken(String token, ZIMTokenRenewedCallback callback);

    /**
     * Update the user name.
     *
     * This method is used to update the user name of a ZIM account. After the user name is modified, ZIM initiators can query the user name by using {@link #queryUsersInfo(List, ZIMUsersInfoQueryConfig, ZIMUsersInfoQueriedCallback)}.
     *
     * Trigger: Calling this method to update the user name, ZIMUserNameUpdatedCallback is used to notify ZIM initiators of update results.
     *
     * Restrictions: None.
     *
     * Related callbacks: None.
     *
     * Related interface: {@link #queryUsersInfo(List, ZIMUsersInfoQueryConfig, ZIMUsersInfoQueriedCallback)}
     *
     * @param userName ZIM user name (account name).
     * @param callback used to return the update result
     */
    public abstract void updateUserName(String userName, ZIMUserNameUpdatedCallback callback);

    /**
     * Update the user avatar.
     *
     * This method is used to update the user avatar of a ZIM account. After the user avatar is modified, ZIM initiators can query the user avatar by using {@link #queryUsersInfo(List, ZIMUsersInfoQueryConfig, ZIMUsersInfoQueriedCallback)}.
     *
     * Trigger: Calling this method to update the user avatar, and ZIMUserAvatarUrlUpdatedCallback is used to notify ZIM initiators of update results.
     *
     * Restrictions: None.
     *
     * Related callbacks: None.
     *
     * Related interface: {@link #queryUsersInfo(List, ZIMUsersInfoQueryConfig, ZIMUsersInfoQueriedCallback)}
     *
     * @param userAvatarUrl ZIM user avatar, which is the URL address of the remote avatar image.
     * @param callback used to return the update result
     */
    public abstract void updateUserAvatarUrl(String userAvatarUrl, ZIMUserAvatarUrlUpdatedCallback callback);

    /**
     * Update the user extension fields.
     *
     * This method is used to update the user extension fields of a ZIM account. After the user extension field is modified, the ZIM initiator can query the user extension field by using {@link #queryUsersInfo(List, ZIMUsersInfoQueryConfig, ZIMUsersInfoQueriedCallback)}.
     *
     * Trigger: Calling this method to update the user extension fields, and ZIMUserExtendedDataUpdatedCallback is used to notify ZIM initiators of update results.
     *
     * Restrictions: None.
     *
     * Related callbacks: None.
     *
     * Related interface: {@link #queryUsersInfo(List, ZIMUsersInfoQueryConfig, ZIMUsersInfoQueriedCallback)}
     *
     * @param userExtendedData ZIM user extension field.
     * @param callback used to return the update result
     */
    public abstract void updateUserExtendedData(String userExtendedData, ZIMUserExtendedDataUpdatedCallback callback);

    /**
     * Query user information.
     *
     * This method is used to query the information of the given users.
     *
     * Related interface: {@link #updateUserName(String, ZIMUserNameUpdatedCallback)}, {@link #updateUserAvatarUrl(String, ZIMUserAvatarUrlUpdatedCallback)}, {@link #updateUserExtendedData(String, ZIMUserExtendedDataUpdatedCallback)}
     *
     * @param userIDs IDs of the users to query
     * @param config query configuration
     * @param callback used to return the query result
     */
    public abstract void queryUsersInfo(List<String> userIDs, ZIMUsersInfoQueryConfig config, ZIMUsersInfoQueriedCallback callback);

    /**
     * All query options travel in config, and the list comes back only through the callback.
     */
    public abstract void queryConversationList(ZIMConversationQueryConfig config, ZIMConversationListQueriedCallback callback);

    /**
     * A conversation is identified by its ID and type together. The ID is a user ID for a peer
     * chat and a group ID for a group chat, so the same string under a different
     * ZIMConversationType names a different conversation.
     */
    public abstract void deleteConversation(String conversationID, ZIMConversationType conversationType, ZIMConversationDeleteConfig config,
                                            ZIMConversationDeletedCallback callback);

    /**
     * Uses the same ID-and-type pair as deleteConversation, but takes no config.
     */
    public abstract void clearConversationUnreadMessageCount(String conversationID, ZIMConversationType conversationType,
                                                            ZIMConversationUnreadMessageCountClearedCallback callback);

    /**
     * Set Conversation Notification Status.
     *
     * Mute or enable notifications for a certain conversation.
     *
     * Trigger: This method can be called after {@link ZIM#create(long, Application)}.
     *
     * Related callbacks: {@link ZIMEventHandler#onConversationChanged}
     *
     * Related interface: None
     *
     * @param notificationStatus conversation notification status, one of the {@link ZIMConversationNotificationStatus} values.
     * @param conversationID For a private chat, this is an individual user's ID. For a group chat, it is the group's ID.
     * @param conversationType conversation type, one of the {@link ZIMConversationType} values.
     * @param callback used to return the result
     */
    public abstract void setConversationNotificationStatus(
            ZIMConversationNotificationStatus notificationStatus, String conversationID,
            ZIMConversationType conversationType, ZIMConversationNotificationStatusSetCallback callback
    );

    /**
     * send a peer message.
     *
     * This method is used to send a message to a peer client. The peer receives the message through {@link ZIMEventHandler#onReceivePeerMessage}.
     *
     * Trigger: When there is a need to send a message to a specific person.
     *
     * Related callbacks: The event handler should be registered through the {@link #setEventHandler(ZIMEventHandler)} method; the receiver gets the message through the {@link ZIMEventHandler#onReceivePeerMessage} callback.
     *
     * Related interface: None
     *
     * @param message message object that needs to be sent.
     * @param toUserID peer user ID
     * @param config Message Send configuration
     * @param callback send message receipt message content and information about whether the message was successfully sent.
     */
    public abstract void sendPeerMessage(ZIMMessage message, String toUserID, ZIMMessageSendConfig config, ZIMMessageSentCallback callback);

    /**
     * Send a room message.
     *
     * This function is used to send messages to a room (message sender needs to join the room first). Message receivers register a handler via {@link #setEventHandler(ZIMEventHandler)} and receive room messages via the {@link ZIMEventHandler#onReceiveRoomMessage} callback.
     *
     * Trigger: When there is a need to send message through a room.
     *
     * Related interface: None
     *
     * @param message message object that needs to be sent.
     * @param toRoomID room ID.
     * @param config Message Send configuration
     * @param callback send message receipt message content and information about whether the message was successfully sent.
     */
    public abstract void sendRoomMessage(ZIMMessage message, String toRoomID, ZIMMessageSendConfig config, ZIMMessageSentCallback callback);

    /**
     * Send group message.
     *
     * This method is used to send messages to a group (the message sender is in the group).
     *
     * Trigger: When you need to send a message through a group.
     *
     * Related callbacks: The event handler should be registered through the {@link #setEventHandler(ZIMEventHandler)} method; the receiver gets the message through the
     * {@link ZIMEventHandler#onReceiveGroupMessage} callback.
     *
     * Related interface: None
     *
     * @param message message object that needs to be sent.
     * @param toGroupID group ID.
     * @param config Message Send configuration options
     * @param callback send message receipt message content and information about whether the message was successfully sent.
     */
    public abstract void sendGroupMessage(ZIMMessage message, String toGroupID, ZIMMessageSendConfig config, ZIMMessageSentCallback callback);

    /**
     * Send the media message.
     * 
     * This method is used to send media messages to a peer or a group.
     * 
     * Trigger: When a media message needs to be sent.
     * 
     * Callback: The ZIMMediaMessageSentCallback callback returns the sending result and the uploading progress of the media message.
     * After the message is sent successfully, the message recipient receives the message through the {@link ZIMEventHandler#onReceivePeerMessage} or {@link ZIMEventHandler#onReceiveGroupMessage} callback.
     * 
     * Related interface: The {@link #setEventHandler(ZIMEventHandler)} callback must be registered in order to receive chat messages sent from other users.
     * 
     * @param message Message instance.
     * @param toConversationID message receiving party. If the session type is one-to-one chat, the session ID is the user ID of the other party. If the session type is group chat, the session ID is the group ID.
     * @param conversationType session type.
     * @param config Message Send configuration options
     * @param callback send message receipt message content and information about whether the message was successfully sent, and the sending progress.
     */
    public abstract void sendMediaMessage(ZIMMediaMessage message, String toConversationID, ZIMConversationType conversationType,
                                          ZIMMessageSendConfig config, ZIMMediaMessageSentCallback callback);

    /**
     * Download multimedia files.
     * This method is used to download files from a multimedia message (such as an audio or image message).
     * The download result is notified in a callback.
     * Trigger: Calling this method.
     *
     * @param message the media message whose file is downloaded
     * @param fileType type of the file to download
     * @param callback used to return the download result
     */
    public abstract void downloadMediaFile(
            ZIMMediaMessage message, ZIMMediaFileType fileType, ZIMMediaDownloadedCallback callback
    );

    /**
     * Load history message.
     * Queries the historical messages of a certain conversation (peer session or group chat).
     *
     * Trigger: This method can be called after {@link ZIM#create(long, Application)}.
     *
     * Related callbacks: None
     *
     * Related interface: None
     *
     * @param conversationID conversation target, private chat (peer ID) or group chat (group ID).
     * @param conversationType {@link ZIMConversationType} session type.
     * @param config parameter configuration for querying history messages. For more details, see {@link ZIMMessageQueryConfig}
     * @param callback used to return the queried messages
     */
    public abstract void queryHistoryMessage(String conversationID, ZIMConversationType conversationType,
                                             ZIMMessageQueryConfig config, ZIMMessageQueriedCallback callback);

    /**
     * Delete messages.
     *
     * Deletes the given messages from a conversation.
     *
     * Trigger: This method can be called after {@link ZIM#create(long, Application)}.
     *
     * Restrictions: None
     *
     * Related interface: {@link #deleteAllMessage(String, ZIMConversationType, ZIMMessageDeleteConfig, ZIMMessageDeletedCallback)}
     *
     * @param messages messages to delete. For details, see {@link ZIMMessage}
     * @param conversationID conversation target, private chat (peer ID) or group chat (group ID).
     * @param conversationType {@link ZIMConversationType} Session type
     * @param config {@link ZIMMessageDeleteConfig} Delete message parameter configuration.
     * @param callback used to return the deletion result
     */
    public abstract void deleteMessages(List<ZIMMessage> messages, String conversationID, ZIMConversationType conversationType, ZIMMessageDeleteConfig config, ZIMMessageDeletedCallback callback);

    /**
     * Delete all messages.
     *
     * Deletes all messages of a conversation.
     *
     * Trigger: This method can be called after {@link ZIM#create(long, Application)}.
     *
     * Restrictions: None
     *
     * Related interfaces: {@link #deleteMessages(List, String, ZIMConversationType, ZIMMessageDeleteConfig, ZIMMessageDeletedCallback)}
     *
     * @param conversationID conversation target, private chat (peer ID) or group chat (group ID).
     * @param conversationType {@link ZIMConversationType} Session type
     * @param config parameter configuration. For details, see {@link ZIMMessageDeleteConfig}
     * @param callback used to return the deletion result
     */
    public abstract void deleteAllMessage(String conversationID, ZIMConversationType conversationType, ZIMMessageDeleteConfig config,
                                          ZIMMessageDeletedCallback callback);

    /**
     * Same as the overload below, without a ZIMRoomAdvancedConfig.
     */
    public abstract void createRoom(ZIMRoomInfo roomInfo, ZIMRoomCreatedCallback callback);

    /**
     * The advanced config is the only difference from the two-argument createRoom; both report
     * through ZIMRoomCreatedCallback.
     */
    public abstract void createRoom(ZIMRoomInfo roomInfo, ZIMRoomAdvancedConfig config, ZIMRoomCreatedCallback callback);

    /**
     * Takes only a room ID, whereas enterRoom takes a full ZIMRoomInfo plus a
     * ZIMRoomAdvancedConfig and reports through a different callback type.
     */
    public abstract void joinRoom(String roomID, ZIMRoomJoinedCallback callback);

    /**
     * Enter a chat room.
     * Joins the chat room through this method. After entering the room, you can receive event notifications for the chat room,
     * such as other users entering or leaving the room and room messages.
     *
     * Trigger: Call this method after creating the ZIM instance and successful login.
     *
     * Related callbacks: {@link ZIMEventHandler#onRoomStateChanged}
     *
     * Related interfaces: {@link #leaveRoom(String, ZIMRoomLeftCallback)}, {@link ZIM#beginRoomAttributesBatchOperation(String, ZIMRoomAttributesBatchOperationConfig)}, {@link ZIM#endRoomAttributesBatchOperation(String, ZIMRoomAttributesBatchOperatedCallback)}
     *
     * @param roomInfo information of the room to be entered. For details, see {@link ZIMRoomInfo}.
     * @param config advanced room configuration, such as custom room attributes.
     * @param callback Results of enter the room or rejoin the room after disconnection.
     */
    public abstract void enterRoom(ZIMRoomInfo roomInfo, ZIMRoomAdvancedConfig config, ZIMRoomEnteredCallback callback);

    /**
     * Identified by room ID alone; enterRoom lists this method as its counterpart.
     */
    public abstract void leaveRoom(String roomID, ZIMRoomLeftCallback callback);

    /**
     * Paging and other query options travel in config; members come back only through the
     * callback.
     */
    public abstract void queryRoomMemberList(String roomID, ZIMRoomMemberQueryConfig config, ZIMRoomMemberQueriedCallback callback);

    /**
     * Takes only the room ID and returns a count, not the member list.
     */
    public abstract void queryRoomOnlineMemberCount(String roomID, ZIMRoomOnlineMemberCountQueriedCallback callback);

    /**
     * The attribute map comes before the room ID. The parameter is declared as HashMap, not Map,
     * so a caller holding another Map type must copy it into a HashMap. Subclasses override this
     * exact signature.
     */
    public abstract void setRoomAttributes(HashMap<String, String> roomAttributes, String roomID, ZIMRoomAttributesSetConfig config, ZIMRoomAttributesOperatedCallback callback);

    /**
     * Removes only the listed keys. It shares ZIMRoomAttributesOperatedCallback with
     * setRoomAttributes, so one callback type receives the results of both set and delete.
     */
    public abstract void deleteRoomAttributes(List<String> attributeKeys, String roomID, ZIMRoomAttributesDeleteConfig config, ZIMRoomAttributesOperatedCallback callback);

    /**
     * Begin takes no callback and returns nothing, so a batch opened here for a roomID yields its
     * result only through the callback passed to endRoomAttributesBatchOperation for the same
     * roomID.
     */
    public abstract void beginRoomAttributesBatchOperation(String roomID, ZIMRoomAttributesBatchOperationConfig config);

    /**
     * Closes the batch opened by beginRoomAttributesBatchOperation for this roomID; this callback
     * is the only place the batch reports a result.
     */
    public abstract void endRoomAttributesBatchOperation(String roomID, ZIMRoomAttributesBatchOperatedCallback callback);

    /**
     * Takes no key list, so it returns all room attributes; there is no per-key room query next to
     * it.
     */
    public abstract void queryRoomAllAttributes(String roomID, ZIMRoomAttributesQueriedCallback callback);

    /**
     * Same as the overload below, without a ZIMGroupAdvancedConfig; userIDs are passed at creation
     * along with groupInfo.
     */
    public abstract void createGroup(ZIMGroupInfo groupInfo, List<String> userIDs, ZIMGroupCreatedCallback callback);

    /**
     * The advanced config is the only difference from the three-argument createGroup; both report
     * through ZIMGroupCreatedCallback.
     */
    public abstract void createGroup(ZIMGroupInfo groupInfo, List<String> userIDs, ZIMGroupAdvancedConfig config, ZIMGroupCreatedCallback callback);

    /**
     * Dismissing and leaving are separate calls with separate callback types, each taking only the
     * group ID.
     */
    public abstract void dismissGroup(String groupID, ZIMGroupDismissedCallback callback);

    /**
     * Takes only the group ID; the joining user is the one logged in on this instance.
     */
    public abstract void joinGroup(String groupID, ZIMGroupJoinedCallback callback);

    /**
     * Takes only the group ID; compare dismissGroup, which has its own callback type.
     */
    public abstract void leaveGroup(String groupID, ZIMGroupLeftCallback callback);

    /**
     * The user list comes first and the group ID last, the same order as kickGroupMembers.
     */
    public abstract void inviteUsersIntoGroup(List<String> userIDs, String groupID, ZIMGroupUsersInvitedCallback callback);

    /**
     * The user list comes first and the group ID last, matching inviteUsersIntoGroup.
     */
    public abstract void kickGroupMembers(List<String> userIDs, String groupID, ZIMGroupMemberKickedCallback callback);

    /**
     * userID is the member who becomes owner and groupID is the group. Both are Strings, so
     * argument order is not checked by the compiler.
     */
    public abstract void transferGroupOwner(String userID, String groupID, ZIMGroupOwnerTransferredCallback callback);

    /**
     * Both parameters are Strings, with the new name first and the group ID last, so swapping them
     * still compiles. The group update methods all keep this order: value first, target group ID
     * last.
     */
    public abstract void updateGroupName(String groupName, String groupID, ZIMGroupNameUpdatedCallback callback);

    /**
     * Same order as updateGroupName: avatar URL first, group ID last. Both are Strings, so the
     * compiler cannot catch a swap.
     */
    public abstract void updateGroupAvatarUrl(String groupAvatarUrl, String groupID, ZIMGroupAvatarUrlUpdatedCallback callback);

    /**
     * Same order as updateGroupName: notice text first, group ID last.
     */
    public abstract void updateGroupNotice(String groupNotice, String groupID, ZIMGroupNoticeUpdatedCallback callback);

    /**
     * Takes only the group ID and returns the group information through the callback.
     */
    public abstract void queryGroupInfo(String groupID, ZIMGroupInfoQueriedCallback callback);

    /**
     * As with setRoomAttributes, the map is declared as HashMap and comes before the group ID, and
     * subclasses override this exact signature.
     */
    public abstract void setGroupAttributes(HashMap<String, String> groupAttributes, String groupID, ZIMGroupAttributesOperatedCallback callback);

    /**
     * Removes only the listed keys and shares ZIMGroupAttributesOperatedCallback with
     * setGroupAttributes.
     */
    public abstract void deleteGroupAttributes(List<String> attributeKeys, String groupID, ZIMGroupAttributesOperatedCallback callback);

    /**
     * Returns only the listed keys; use queryGroupAllAttributes when every attribute is needed.
     * Both report through ZIMGroupAttributesQueriedCallback.
     */
    public abstract void queryGroupAttributes(List<String> keys, String groupID, ZIMGroupAttributesQueriedCallback callback);

    /**
     * Takes no key list and returns every attribute of the group.
     */
    public abstract void queryGroupAllAttributes(String groupID, ZIMGroupAttributesQueriedCallback callback);

    /**
     * role is a plain int, so no type limits its range at compile time. userID names the member
     * whose role changes, and groupID comes last as in the other group methods.
     */
    public abstract void setGroupMemberRole(int role, String userID, String groupID, ZIMGroupMemberRoleUpdatedCallback callback);

    /**
     * Takes three Strings in the order nickname, member userID, groupID; the compiler cannot tell
     * them apart if they are passed out of order.
     */
    public abstract void setGroupMemberNickname(String nickname, String userID, String groupID, ZIMGroupMemberNicknameUpdatedCallback callback);

    /**
     * Member userID first, group ID last, the same order as the other per-member group methods.
     */
    public abstract void queryGroupMemberInfo(String userID, String groupID, ZIMGroupMemberInfoQueriedCallback callback);

    /**
     * Takes no ID or config; the list comes back only through the callback.
     */
    public abstract void queryGroupList(ZIMGroupListQueriedCallback callback);

    /**
     * Query options travel in config, as with queryRoomMemberList.
     */
    public abstract void queryGroupMemberList(String groupID, ZIMGroupMemberQueryConfig config, ZIMGroupMemberListQueriedCallback callback);

    /**
     * Returns a count rather than the member list, like queryRoomOnlineMemberCount does for rooms.
     */
    public abstract void queryGroupMemberCount(String groupID, ZIMGroupMemberCountQueriedCallback callback);

    /**
     * callInvite takes no call ID. Cancel, accept and reject below all identify the call by callID
     * instead.
     */
    public abstract void callInvite(List<String> invitees, ZIMCallInviteConfig config, ZIMCallInvitationSentCallback callback);

    /**
     * Cancel names both the invitees and the callID, unlike accept and reject, which take only the
     * callID.
     */
    public abstract void callCancel(List<String> invitees, String callID, ZIMCallCancelConfig config, ZIMCallCancelSentCallback callback);

    /**
     * Identifies the call only by callID; the accepting user is the one logged in on this
     * instance.
     */
    public abstract void callAccept(String callID, ZIMCallAcceptConfig config, ZIMCallAcceptanceSentCallback callback);

    /**
     * Identifies the call only by callID, like callAccept.
     */
    public abstract void callReject(String callID, ZIMCallRejectConfig config, ZIMCallRejectionSentCallback callback);
}
