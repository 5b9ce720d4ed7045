/*
 * Stand-in for the SDK's native library (libZIM) and the ZEGO IM service behind it, neither of which
 * can be had here. A Robolectric shadow of ZIMBridge: every native method of ZIMBridge comes here, and
 * this class plays the native core and the service together, in memory, for every ZIM instance in the
 * process. It answers through ZIMBridge.onXxx as the native side does. Sign-in is not rebuilt: any
 * token is accepted. Token expiry and service faults (onTokenWillExpire, onError) are not raised.
 */
package im.zego.zim.standin;

import android.content.Context;

import im.zego.zim.entity.ZIMCallInvitationAcceptedInfo;
import im.zego.zim.entity.ZIMCallInvitationCancelledInfo;
import im.zego.zim.entity.ZIMCallInvitationReceivedInfo;
import im.zego.zim.entity.ZIMCallInvitationRejectedInfo;
import im.zego.zim.entity.ZIMMediaMessage;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMRoomAttributesUpdateInfo;
import im.zego.zim.enums.ZIMCallUserState;
import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;
import im.zego.zim.enums.ZIMConversationEvent;
import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMGroupEvent;
import im.zego.zim.enums.ZIMGroupMemberEvent;
import im.zego.zim.enums.ZIMGroupMemberState;
import im.zego.zim.enums.ZIMGroupMessageNotificationStatus;
import im.zego.zim.enums.ZIMGroupState;
import im.zego.zim.enums.ZIMMediaFileType;
import im.zego.zim.enums.ZIMMessageDirection;
import im.zego.zim.enums.ZIMMessageSentStatus;
import im.zego.zim.enums.ZIMMessageType;
import im.zego.zim.enums.ZIMRoomAttributesUpdateAction;
import im.zego.zim.enums.ZIMRoomEvent;
import im.zego.zim.enums.ZIMRoomState;
import im.zego.zim.internal.ZIMBridge;
import im.zego.zim.internal.ZIMImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.LongConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(ZIMBridge.class)
public class ShadowZIMBridge {

    public static final String VERSION = "standin-1.0";

    // One ZIM instance of the process: its context, and the user logged in on it (null when none).
    static class Client {
        final Context context;
        String userID;

        Client(Context context) {
            this.context = context;
        }
    }

    // A user as the service knows it, from the first login on.
    static class User {
        final String userID;
        String userName = "";
        String avatarUrl = "";
        String extendedData = "";
        // The user's messages and conversations, under "conversationType/conversationID".
        final Map<String, List<JSONObject>> history = new HashMap<>();
        final Map<String, Long> conversationSeqs = new HashMap<>();
        final Map<String, Conversation> conversations = new HashMap<>();

        User(String userID) {
            this.userID = userID;
        }
    }

    static class Conversation {
        final String conversationID;
        final int type;
        int unreadMessageCount;
        int notificationStatus = ZIMConversationNotificationStatus.NOTIFY.value();
        long orderKey;
        JSONObject lastMessage;

        Conversation(String conversationID, int type) {
            this.conversationID = conversationID;
            this.type = type;
        }
    }

    // A room: its members in the order they came, and its attributes, each with the member who holds it.
    static class Room {
        final String roomID;
        final String roomName;
        final int destroyDelay;
        int emptied;
        final Set<String> members = new LinkedHashSet<>();
        final Map<String, RoomAttribute> attributes = new LinkedHashMap<>();

        Room(String roomID, String roomName, int destroyDelay) {
            this.roomID = roomID;
            this.roomName = roomName;
            this.destroyDelay = destroyDelay;
        }
    }

    static class RoomAttribute {
        String value;
        String holder;
        boolean deleteAfterHolderLeft;
    }

    // The set and delete calls made between beginRoomAttributesBatchOperation and its end.
    static class RoomBatch {
        final boolean isForce;
        final boolean isDeleteAfterOwnerLeft;
        final boolean isUpdateOwner;
        final List<Runnable> operations = new ArrayList<>();
        final List<ZIMRoomAttributesUpdateInfo> changes = new ArrayList<>();

        RoomBatch(boolean isForce, boolean isDeleteAfterOwnerLeft, boolean isUpdateOwner) {
            this.isForce = isForce;
            this.isDeleteAfterOwnerLeft = isDeleteAfterOwnerLeft;
            this.isUpdateOwner = isUpdateOwner;
        }
    }

    // A group: its owner, admins and members (by role) in the order they came, and its attributes.
    static class Group {
        final String groupID;
        String groupName = "";
        String groupAvatarUrl = "";
        String groupNotice = "";
        final Map<String, String> attributes = new LinkedHashMap<>();
        final Map<String, GroupMember> members = new LinkedHashMap<>();

        Group(String groupID) {
            this.groupID = groupID;
        }
    }

    static class GroupMember {
        int role;
        String nickname = "";

        GroupMember(int role) {
            this.role = role;
        }
    }

    // The group member roles, as setGroupMemberRole takes them.
    public static final int OWNER = 1;
    public static final int ADMIN = 2;
    public static final int MEMBER = 3;

    // A file that sendMediaMessage uploaded, kept under the download URL that the stand-in issued.
    static class Media {
        final int id;
        final String fileName;
        final byte[] data;

        Media(int id, String fileName, byte[] data) {
            this.id = id;
            this.fileName = fileName;
            this.data = data;
        }
    }

    // A call invitation: its inviter, and the invitees that have not answered yet.
    static class CallInvitation {
        final String callID;
        final String inviter;
        final Set<String> waiting = new LinkedHashSet<>();

        CallInvitation(String callID, String inviter) {
            this.callID = callID;
            this.inviter = inviter;
        }
    }

    // Upload and download progress is reported at every step of this many bytes.
    static final int PROGRESS_STEP = 4096;

    static final TreeMap<Long, Client> clients = new TreeMap<>();
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Room> rooms = new HashMap<>();
    static final Map<String, RoomBatch> roomBatches = new HashMap<>();
    static final Map<String, Group> groups = new HashMap<>();
    static int lastGroup;
    static long lastMessageID;
    static long lastLocalMessageID;
    static final Map<String, Media> files = new HashMap<>();
    static final Map<String, CallInvitation> calls = new HashMap<>();
    static final Map<String, String> advancedConfig = new HashMap<>();
    static String pushID = "";
    static String logDir = "";
    static long logSize;
    static String cacheDir = "";
    static long lastHandle;
    static int lastSequence;

    @Resetter
    public static void reset() {
        clients.clear();
        users.clear();
        rooms.clear();
        roomBatches.clear();
        groups.clear();
        lastGroup = 0;
        lastMessageID = 0;
        lastLocalMessageID = 0;
        files.clear();
        calls.clear();
        advancedConfig.clear();
        pushID = "";
        logDir = "";
        logSize = 0;
        cacheDir = "";
        lastHandle = 0;
        lastSequence = 0;
    }

    // ---------------------------------------------------------------- helpers

    // Writes a line of the log into the folder set by setLogConfig, as the native core keeps its log there.
    static void log(String line) {
        if (logDir.isEmpty()) {
            return;
        }
        File file = new File(logDir, "zim.log");
        if (logSize > 0 && file.length() >= logSize) {
            return;
        }
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // Logs a native call that answers later, and gives it its sequence number.
    static int call(String line) {
        log(line);
        return ++lastSequence;
    }

    static String text(ZIMErrorCode code) {
        return code == ZIMErrorCode.SUCCESS ? "" : code.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    // The user logged in on that instance, or null.
    static String me(long handle) {
        Client client = clients.get(handle);
        return client == null ? null : client.userID;
    }

    static ZIMErrorCode loginCheck(long handle) {
        return me(handle) == null ? ZIMErrorCode.NOT_LOGGED_IN : ZIMErrorCode.SUCCESS;
    }

    // The handles of the instances that the users, but the one left out, are logged in on.
    static List<Long> handlesOf(Collection<String> userIDs, String leftOut) {
        List<Long> handles = new ArrayList<>();
        for (Map.Entry<Long, Client> entry : clients.entrySet()) {
            String userID = entry.getValue().userID;
            if (userID != null && userIDs.contains(userID) && !userID.equals(leftOut)) {
                handles.add(entry.getKey());
            }
        }
        return handles;
    }

    static List<Long> handlesOf(String userID) {
        return handlesOf(Collections.singleton(userID), null);
    }

    static String userName(String userID) {
        User user = users.get(userID);
        return user == null ? "" : user.userName;
    }

    static JSONObject json(Object... keysAndValues) {
        return with(new JSONObject(), keysAndValues);
    }

    static JSONObject with(JSONObject object, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return object;
    }

    static JSONObject userJson(String userID) {
        return json("userID", userID, "userName", userName(userID));
    }

    // ---------------------------------------------------------------- lifecycle

    @Implementation
    protected static String getVersion() {
        log("getVersion");
        return VERSION;
    }

    @Implementation
    protected static long create(long appID, String appSign, Context context) {
        log("create appID=" + appID);
        if (appID == 0) {
            return 0;
        }
        clients.put(++lastHandle, new Client(context));
        return lastHandle;
    }

    @Implementation
    protected static long getInstance() {
        return clients.isEmpty() ? 0 : clients.lastKey();
    }

    @Implementation
    protected static void destroy(long handle) {
        log("destroy handle=" + handle);
        logout(handle);
        clients.remove(handle);
    }

    // ---------------------------------------------------------------- settings

    @Implementation
    protected static void setLogConfig(String path, long size) {
        logDir = path == null ? "" : path;
        logSize = size;
        log("setLogConfig path=" + path + " size=" + size);
    }

    @Implementation
    protected static void setCacheConfig(String cacheDir) {
        log("setCacheConfig path=" + cacheDir);
        ShadowZIMBridge.cacheDir = cacheDir == null ? "" : cacheDir;
    }

    @Implementation
    protected static void setAdvancedConfig(String key, String value) {
        log("setAdvancedConfig " + key + "=" + value);
        advancedConfig.put(key, value);
    }

    @Implementation
    protected static void setPushID(String pushID) {
        log("setPushID " + pushID);
        ShadowZIMBridge.pushID = pushID;
    }

    // ---------------------------------------------------------------- session

    @Implementation
    protected static int login(long handle, String userID, String userName, String token) {
        // Here every answer and event is raised inside the native call, through ZIMBridge, before
        // the sequence is returned. The real native core sends the request to the service and
        // answers later, once the service replies.
        int sequence = call("login userID=" + userID);
        ZIMErrorCode code = userID == null || userID.isEmpty() ? ZIMErrorCode.PARAM_INVALID : ZIMErrorCode.SUCCESS;
        if (code == ZIMErrorCode.SUCCESS) {
            User user = users.get(userID);
            if (user == null) {
                user = new User(userID);
                users.put(userID, user);
            }
            if (userName != null && !userName.isEmpty()) {
                user.userName = userName;
            }
            clients.get(handle).userID = userID;
            ZIMBridge.onConnectionStateChanged(handle, ZIMConnectionState.CONNECTING.value(), ZIMConnectionEvent.ACTIVE_LOGIN.value(), "{}");
            ZIMBridge.onConnectionStateChanged(handle, ZIMConnectionState.CONNECTED.value(), ZIMConnectionEvent.SUCCESS.value(), "{}");
        }
        ZIMBridge.onLoggedIn(handle, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static void logout(long handle) {
        log("logout handle=" + handle);
        Client client = clients.get(handle);
        if (client == null || client.userID == null) {
            return;
        }
        for (Room room : new ArrayList<>(rooms.values())) {
            if (room.members.contains(client.userID)) {
                leaveRoom(room, client.userID);
            }
        }
        client.userID = null;
        ZIMBridge.onConnectionStateChanged(handle, ZIMConnectionState.DISCONNECTED.value(), ZIMConnectionEvent.ACTIVE_LOGOUT.value(), "{}");
    }

    @Implementation
    protected static int renewToken(long handle, String token) {
        int sequence = call("renewToken");
        ZIMErrorCode code = loginCheck(handle);
        ZIMBridge.onTokenReNewed(handle, code == ZIMErrorCode.SUCCESS ? token : "", code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int uploadLog(long handle) {
        int sequence = call("uploadLog");
        ZIMErrorCode code = loginCheck(handle);
        ZIMBridge.onLogUploaded(handle, code.value(), text(code), sequence);
        return sequence;
    }

    // ---------------------------------------------------------------- users

    @Implementation
    protected static int updateUserName(long handle, String userName) {
        int sequence = call("updateUserName " + userName);
        ZIMErrorCode code = loginCheck(handle);
        if (code == ZIMErrorCode.SUCCESS) {
            users.get(me(handle)).userName = userName;
        }
        ZIMBridge.onUserNameUpdated(handle, userName, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int updateUserAvatar(long handle, String avatar) {
        int sequence = call("updateUserAvatar " + avatar);
        ZIMErrorCode code = loginCheck(handle);
        if (code == ZIMErrorCode.SUCCESS) {
            users.get(me(handle)).avatarUrl = avatar;
        }
        ZIMBridge.onUserAvatarUpdated(handle, avatar, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int updateUserExtendedData(long handle, String userExtendedData) {
        int sequence = call("updateUserExtendedData " + userExtendedData);
        ZIMErrorCode code = loginCheck(handle);
        if (code == ZIMErrorCode.SUCCESS) {
            users.get(me(handle)).extendedData = userExtendedData;
        }
        ZIMBridge.onUserExtendedDataUpdated(handle, userExtendedData, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int queryUsersInfo(long handle, List<String> userIDList, boolean isQueryFromServer) {
        int sequence = call("queryUsersInfo " + userIDList);
        ZIMErrorCode code = loginCheck(handle);
        JSONArray found = new JSONArray();
        JSONArray errors = new JSONArray();
        if (code == ZIMErrorCode.SUCCESS) {
            for (String userID : userIDList) {
                User user = users.get(userID);
                if (user == null) {
                    errors.put(json("userID", userID, "reason", ZIMErrorCode.USER_NOT_EXIST.value()));
                } else {
                    found.put(json("userID", userID, "userName", user.userName, "userAvatar", user.avatarUrl,
                            "userExtendedData", user.extendedData));
                }
            }
        }
        ZIMBridge.onUsersInfoQueried(handle, found.toString(), errors.toString(), code.value(), text(code), sequence);
        return sequence;
    }

    // ---------------------------------------------------------------- rooms

    static ZIMErrorCode roomCheck(long handle, Room room) {
        if (me(handle) == null) {
            return ZIMErrorCode.NOT_LOGGED_IN;
        }
        if (room == null) {
            return ZIMErrorCode.ROOM_NOT_EXIST;
        }
        return room.members.contains(me(handle)) ? ZIMErrorCode.SUCCESS : ZIMErrorCode.NOT_ROOM_MEMBER;
    }

    static JSONArray attributesJson(Map<String, String> attributes) {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            array.put(json("key", entry.getKey(), "value", entry.getValue()));
        }
        return array;
    }

    // Tells every member of the room what one call set or deleted there.
    static void roomAttributesChanged(Room room, Map<String, String> changed, ZIMRoomAttributesUpdateAction action) {
        if (changed.isEmpty()) {
            return;
        }
        for (long memberHandle : handlesOf(room.members, null)) {
            ZIMBridge.onRoomAttributesUpdated(memberHandle, attributesJson(changed).toString(), action.value(), room.roomID);
        }
    }

    // Sets the attributes by the holder rule: a key that another member holds needs isForce.
    static ArrayList<String> setRoomAttributes(Room room, String userID, Map<String, String> attributes, boolean isForce,
                                               boolean isDeleteAfterOwnerLeft, boolean isUpdateOwner, Map<String, String> changed) {
        ArrayList<String> errorKeys = new ArrayList<>();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            RoomAttribute attribute = room.attributes.get(entry.getKey());
            if (attribute != null && !attribute.holder.equals(userID) && !isForce) {
                errorKeys.add(entry.getKey());
                continue;
            }
            if (attribute == null) {
                attribute = new RoomAttribute();
                attribute.holder = userID;
                room.attributes.put(entry.getKey(), attribute);
            } else if (isUpdateOwner) {
                attribute.holder = userID;
            }
            if (attribute.holder.equals(userID)) {
                attribute.deleteAfterHolderLeft = isDeleteAfterOwnerLeft;
            }
            attribute.value = entry.getValue();
            changed.put(entry.getKey(), entry.getValue());
        }
        return errorKeys;
    }

    static ArrayList<String> deleteRoomAttributes(Room room, String userID, List<String> keys, boolean isForce, Map<String, String> changed) {
        ArrayList<String> errorKeys = new ArrayList<>();
        for (String key : keys) {
            RoomAttribute attribute = room.attributes.get(key);
            if (attribute == null) {
                continue;
            }
            if (!attribute.holder.equals(userID) && !isForce) {
                errorKeys.add(key);
                continue;
            }
            room.attributes.remove(key);
            changed.put(key, attribute.value);
        }
        return errorKeys;
    }

    static void joinRoom(long handle, Room room) {
        String userID = me(handle);
        if (room.members.add(userID)) {
            for (long memberHandle : handlesOf(room.members, userID)) {
                ZIMBridge.onRoomMemberJoined(memberHandle, new JSONArray().put(userJson(userID)).toString(), room.roomID);
            }
        }
        ZIMBridge.onRoomStateChanged(handle, ZIMRoomState.CONNECTED.value(), ZIMRoomEvent.SUCCESS.value(), "{}", room.roomID);
    }

    static Room newRoom(long handle, String roomID, HashMap<String, String> attributes, String roomName, int destroyDelay) {
        Room room = new Room(roomID, roomName == null ? "" : roomName, destroyDelay);
        rooms.put(roomID, room);
        joinRoom(handle, room);
        if (attributes != null) {
            setRoomAttributes(room, me(handle), attributes, false, false, false, new HashMap<>());
        }
        return room;
    }

    @Implementation
    protected static int createRoom(long handle, String roomID, HashMap<String, String> attributes, int attributesCount, String roomName, int destroyDelay) {
        int sequence = call("createRoom " + roomID);
        ZIMErrorCode code = loginCheck(handle);
        if (code == ZIMErrorCode.SUCCESS && (roomID == null || roomID.isEmpty())) {
            code = ZIMErrorCode.PARAM_INVALID;
        } else if (code == ZIMErrorCode.SUCCESS && rooms.containsKey(roomID)) {
            code = ZIMErrorCode.ROOM_ALREADY_EXIST;
        }
        if (code == ZIMErrorCode.SUCCESS) {
            newRoom(handle, roomID, attributes, roomName, destroyDelay);
        }
        ZIMBridge.onRoomCreated(handle, sequence, roomID, roomName, code.value(), text(code));
        return sequence;
    }

    @Implementation
    protected static int enterRoom(long handle, String roomID, HashMap<String, String> attributes, int attributesCount, String roomName, int destroyDelay) {
        int sequence = call("enterRoom " + roomID);
        ZIMErrorCode code = loginCheck(handle);
        if (code == ZIMErrorCode.SUCCESS && (roomID == null || roomID.isEmpty())) {
            code = ZIMErrorCode.PARAM_INVALID;
        }
        Room room = rooms.get(roomID);
        if (code == ZIMErrorCode.SUCCESS && room == null) {
            room = newRoom(handle, roomID, attributes, roomName, destroyDelay);
        } else if (code == ZIMErrorCode.SUCCESS) {
            joinRoom(handle, room);
        }
        ZIMBridge.onRoomEntered(handle, sequence, roomID, room == null ? roomName : room.roomName, code.value(), text(code));
        return sequence;
    }

    @Implementation
    protected static int joinRoom(long handle, String roomID) {
        int sequence = call("joinRoom " + roomID);
        Room room = rooms.get(roomID);
        ZIMErrorCode code = loginCheck(handle);
        if (code == ZIMErrorCode.SUCCESS && room == null) {
            code = ZIMErrorCode.ROOM_NOT_EXIST;
        }
        if (code == ZIMErrorCode.SUCCESS) {
            joinRoom(handle, room);
        }
        ZIMBridge.onRoomJoined(handle, sequence, roomID, room == null ? "" : room.roomName, code.value(), text(code));
        return sequence;
    }

    // Takes the user out of the room: the other members see them go, the attributes they hold with
    // isDeleteAfterOwnerLeft go, and a room left empty starts its destroy delay.
    static void leaveRoom(final Room room, String userID) {
        room.members.remove(userID);
        Map<String, String> deleted = new LinkedHashMap<>();
        for (Map.Entry<String, RoomAttribute> entry : new ArrayList<>(room.attributes.entrySet())) {
            if (entry.getValue().holder.equals(userID) && entry.getValue().deleteAfterHolderLeft) {
                room.attributes.remove(entry.getKey());
                deleted.put(entry.getKey(), entry.getValue().value);
            }
        }
        roomAttributesChanged(room, deleted, ZIMRoomAttributesUpdateAction.DELETE);
        for (long memberHandle : handlesOf(room.members, null)) {
            ZIMBridge.onRoomMemberLeft(memberHandle, new JSONArray().put(userJson(userID)).toString(), room.roomID);
        }
        if (room.members.isEmpty()) {
            final int emptied = ++room.emptied;
            ZIMImpl.uiHandler.postDelayed(() -> {
                if (room.members.isEmpty() && room.emptied == emptied) {
                    rooms.remove(room.roomID, room);
                }
            }, room.destroyDelay * 1000L);
        }
    }

    @Implementation
    protected static int leaveRoom(long handle, String roomID) {
        int sequence = call("leaveRoom " + roomID);
        final Room room = rooms.get(roomID);
        ZIMErrorCode code = roomCheck(handle, room);
        if (code == ZIMErrorCode.SUCCESS) {
            leaveRoom(room, me(handle));
            ZIMBridge.onRoomStateChanged(handle, ZIMRoomState.DISCONNECTED.value(), ZIMRoomEvent.ACTIVE_LEAVE.value(), "{}", roomID);
        }
        ZIMBridge.onRoomLeft(handle, roomID, sequence, code.value(), text(code));
        return sequence;
    }

    @Implementation
    protected static int queryRoomMember(long handle, String nextFlag, int count, String roomID) {
        int sequence = call("queryRoomMember " + roomID + " from " + nextFlag);
        Room room = rooms.get(roomID);
        ZIMErrorCode code = roomCheck(handle, room);
        JSONArray members = new JSONArray();
        String next = "";
        if (code == ZIMErrorCode.SUCCESS) {
            List<String> all = new ArrayList<>(room.members);
            int from = nextFlag == null || nextFlag.isEmpty() ? 0 : Integer.parseInt(nextFlag);
            int to = count > 0 ? Math.min(all.size(), from + count) : all.size();
            for (String member : all.subList(Math.min(from, to), to)) {
                members.put(userJson(member));
            }
            next = to < all.size() ? String.valueOf(to) : "";
        }
        ZIMBridge.onMemberQueried(handle, roomID, sequence, members.toString(), next, code.value(), text(code));
        return sequence;
    }

    @Implementation
    protected static int queryRoomOnlineMemberCount(long handle, String roomID) {
        int sequence = call("queryRoomOnlineMemberCount " + roomID);
        Room room = rooms.get(roomID);
        ZIMErrorCode code = roomCheck(handle, room);
        ZIMBridge.onRoomOnlineMemberCountQueried(handle, roomID, sequence,
                code == ZIMErrorCode.SUCCESS ? room.members.size() : 0, code.value(), text(code));
        return sequence;
    }

    // ---------------------------------------------------------------- room attributes

    @Implementation
    protected static int setRoomAttributes(long handle, HashMap<String, String> roomAttributes, int count, boolean isDeleteAfterOwnerLeft,
                                           boolean isForce, boolean isUpdateOwner, String roomID) {
        int sequence = call("setRoomAttributes " + roomID + " " + roomAttributes);
        operateRoomAttributes(handle, roomID, sequence, isForce, isDeleteAfterOwnerLeft, isUpdateOwner, roomAttributes, null);
        return sequence;
    }

    @Implementation
    protected static int deleteRoomAttributes(long handle, List<String> keys, boolean isForce, String roomID) {
        int sequence = call("deleteRoomAttributes " + roomID + " " + keys);
        operateRoomAttributes(handle, roomID, sequence, isForce, false, false, null, keys);
        return sequence;
    }

    // Sets or deletes at once, or, inside a batch, at its end with the batch's config.
    static void operateRoomAttributes(long handle, String roomID, int sequence, boolean isForce, boolean isDeleteAfterOwnerLeft,
                                      boolean isUpdateOwner, Map<String, String> toSet, List<String> toDelete) {
        RoomBatch batch = roomBatches.get(handle + "/" + roomID);
        if (batch == null) {
            answerRoomAttributes(handle, roomID, sequence, isForce, isDeleteAfterOwnerLeft, isUpdateOwner, toSet, toDelete, null);
        } else {
            batch.operations.add(() -> answerRoomAttributes(handle, roomID, sequence, batch.isForce, batch.isDeleteAfterOwnerLeft,
                    batch.isUpdateOwner, toSet, toDelete, batch));
        }
    }

    // Sets or deletes, answers the call, and tells the members (at once, or at the end of the batch).
    static void answerRoomAttributes(long handle, String roomID, int sequence, boolean isForce, boolean isDeleteAfterOwnerLeft,
                                     boolean isUpdateOwner, Map<String, String> toSet, List<String> toDelete, RoomBatch batch) {
        Room room = rooms.get(roomID);
        ZIMErrorCode code = roomCheck(handle, room);
        ArrayList<String> errorKeys = new ArrayList<>();
        Map<String, String> changed = new LinkedHashMap<>();
        if (code == ZIMErrorCode.SUCCESS && toSet != null) {
            errorKeys = setRoomAttributes(room, me(handle), toSet, isForce, isDeleteAfterOwnerLeft, isUpdateOwner, changed);
        } else if (code == ZIMErrorCode.SUCCESS) {
            errorKeys = deleteRoomAttributes(room, me(handle), toDelete, isForce, changed);
        }
        ZIMRoomAttributesUpdateAction action = toSet != null ? ZIMRoomAttributesUpdateAction.SET : ZIMRoomAttributesUpdateAction.DELETE;
        if (batch == null) {
            roomAttributesChanged(room, changed, action);
        } else if (!changed.isEmpty()) {
            ZIMRoomAttributesUpdateInfo info = new ZIMRoomAttributesUpdateInfo();
            info.action = action;
            info.roomAttributes = new HashMap<>(changed);
            batch.changes.add(info);
        }
        ZIMBridge.onRoomAttributesOperated(handle, roomID, sequence, errorKeys, code.value(), text(code));
    }

    @Implementation
    protected static int beginRoomAttributesBatchOperation(long handle, String roomID, boolean isForce, boolean isDeleteAfterOwnerLeft, boolean isUpdateOwner) {
        log("beginRoomAttributesBatchOperation " + roomID);
        roomBatches.put(handle + "/" + roomID, new RoomBatch(isForce, isDeleteAfterOwnerLeft, isUpdateOwner));
        return 0;
    }

    @Implementation
    protected static int endRoomAttributesBatchOperation(long handle, String roomID) {
        int sequence = call("endRoomAttributesBatchOperation " + roomID);
        RoomBatch batch = roomBatches.remove(handle + "/" + roomID);
        Room room = rooms.get(roomID);
        ZIMErrorCode code = roomCheck(handle, room);
        if (code == ZIMErrorCode.SUCCESS && batch == null) {
            code = ZIMErrorCode.PARAM_INVALID;
        }
        if (batch != null) {
            for (Runnable operation : batch.operations) {
                operation.run();
            }
        }
        if (code == ZIMErrorCode.SUCCESS && !batch.changes.isEmpty()) {
            for (long memberHandle : handlesOf(room.members, null)) {
                ZIMBridge.onRoomAttributesBatchUpdated(memberHandle, new ArrayList<>(batch.changes), roomID);
            }
        }
        ZIMBridge.onRoomAttributesBatchOperated(handle, roomID, sequence, code.value(), text(code));
        return sequence;
    }

    @Implementation
    protected static int queryRoomAllAttributes(long handle, String roomID) {
        int sequence = call("queryRoomAllAttributes " + roomID);
        Room room = rooms.get(roomID);
        ZIMErrorCode code = roomCheck(handle, room);
        Map<String, String> attributes = new LinkedHashMap<>();
        if (code == ZIMErrorCode.SUCCESS) {
            for (Map.Entry<String, RoomAttribute> entry : room.attributes.entrySet()) {
                attributes.put(entry.getKey(), entry.getValue().value);
            }
        }
        ZIMBridge.onAllAttributesQueried(handle, roomID, attributesJson(attributes).toString(), code.value(), text(code), sequence);
        return sequence;
    }

    // ---------------------------------------------------------------- groups

    static ZIMErrorCode groupCheck(long handle, Group group) {
        if (me(handle) == null) {
            return ZIMErrorCode.NOT_LOGGED_IN;
        }
        if (group == null) {
            return ZIMErrorCode.GROUP_NOT_EXIST;
        }
        return group.members.containsKey(me(handle)) ? ZIMErrorCode.SUCCESS : ZIMErrorCode.NOT_GROUP_MEMBER;
    }

    static JSONObject memberJson(Group group, String userID) {
        User user = users.get(userID);
        GroupMember member = group.members.get(userID);
        return json("userID", userID, "userName", userName(userID), "userAvatar", user == null ? "" : user.avatarUrl,
                "nickname", member == null ? "" : member.nickname, "role", member == null ? 0 : member.role);
    }

    static JSONArray membersJson(Group group, Collection<String> userIDs) {
        JSONArray array = new JSONArray();
        for (String userID : userIDs) {
            array.put(memberJson(group, userID));
        }
        return array;
    }

    static String operatedJson(Group group, String userID) {
        return json("operatedUserInfo", memberJson(group, userID)).toString();
    }

    // As the user set it on the group's conversation.
    static int groupStatus(String userID, Group group) {
        User user = users.get(userID);
        Conversation conversation = user == null ? null : user.conversations.get(key(ZIMConversationType.GROUP.value(), group.groupID));
        return conversation == null ? ZIMGroupMessageNotificationStatus.NOTIFY.value() : conversation.notificationStatus;
    }

    static JSONObject groupJson(Group group, String userID) {
        return json("groupID", group.groupID, "groupName", group.groupName, "groupAvatar", group.groupAvatarUrl,
                "groupNotice", group.groupNotice, "status", groupStatus(userID, group),
                "groupAttributes", attributesJson(group.attributes).toString());
    }

    static JSONArray errorUsersJson(Map<String, ZIMErrorCode> errors) {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, ZIMErrorCode> entry : errors.entrySet()) {
            array.put(json("userID", entry.getKey(), "reason", entry.getValue().value()));
        }
        return array;
    }

    // Tells the users whose membership a call created or ended.
    static void groupStateChanged(Group group, Collection<String> userIDs, ZIMGroupState state, ZIMGroupEvent event, String operatedJson) {
        for (String userID : userIDs) {
            for (long userHandle : handlesOf(userID)) {
                ZIMBridge.onGroupStateChangedEvent(userHandle, state.value(), event.value(), operatedJson, groupJson(group, userID).toString());
            }
        }
    }

    // Tells the other members who entered or left.
    static void memberStateChanged(Group group, Collection<String> userIDs, ZIMGroupMemberState state, ZIMGroupMemberEvent event,
                                   String operatedJson, JSONArray usersJson) {
        for (long memberHandle : handlesOf(group.members.keySet(), null)) {
            if (!userIDs.contains(me(memberHandle))) {
                ZIMBridge.onGroupMemberStateChangedEvent(memberHandle, usersJson.toString(), state.value(), event.value(), operatedJson, group.groupID);
            }
        }
    }

    static void memberInfoUpdated(Group group, Collection<String> userIDs, String operatorID) {
        for (long memberHandle : handlesOf(group.members.keySet(), null)) {
            ZIMBridge.onGroupMemberInfoUpdatedEvent(memberHandle, membersJson(group, userIDs).toString(), operatedJson(group, operatorID), group.groupID);
        }
    }

    @Implementation
    protected static int createGroup(long handle, String groupID, String groupName, String groupAvatarUrl, String groupNotice,
                                     List<String> userIDList, HashMap<String, String> groupAttributes, int attributesCount) {
        int sequence = call("createGroup " + groupID + " " + userIDList);
        ZIMErrorCode code = loginCheck(handle);
        if (code == ZIMErrorCode.SUCCESS && groups.containsKey(groupID)) {
            code = ZIMErrorCode.GROUP_ALREADY_EXIST;
        }
        Map<String, ZIMErrorCode> errors = new LinkedHashMap<>();
        String groupJson = groupJson(new Group(groupID), me(handle)).toString();
        String membersJson = "[]";
        if (code == ZIMErrorCode.SUCCESS) {
            while (groupID.isEmpty() || groups.containsKey(groupID)) {
                groupID = "group" + ++lastGroup;
            }
            Group group = new Group(groupID);
            group.groupName = groupName;
            group.groupAvatarUrl = groupAvatarUrl;
            group.groupNotice = groupNotice;
            if (groupAttributes != null) {
                group.attributes.putAll(groupAttributes);
            }
            group.members.put(me(handle), new GroupMember(OWNER));
            for (String userID : userIDList == null ? Collections.<String>emptyList() : userIDList) {
                if (!users.containsKey(userID)) {
                    errors.put(userID, ZIMErrorCode.USER_NOT_EXIST);
                } else if (!group.members.containsKey(userID)) {
                    group.members.put(userID, new GroupMember(MEMBER));
                }
            }
            groups.put(groupID, group);
            groupStateChanged(group, group.members.keySet(), ZIMGroupState.ENTER, ZIMGroupEvent.CREATED, operatedJson(group, me(handle)));
            groupJson = groupJson(group, me(handle)).toString();
            membersJson = membersJson(group, group.members.keySet()).toString();
        }
        ZIMBridge.onGroupCreated(handle, groupJson, membersJson, errorUsersJson(errors).toString(), code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int dismissGroup(long handle, String groupID) {
        int sequence = call("dismissGroup " + groupID);
        Group group = groups.get(groupID);
        ZIMErrorCode code = groupCheck(handle, group);
        if (code == ZIMErrorCode.SUCCESS && group.members.get(me(handle)).role != OWNER) {
            code = ZIMErrorCode.NO_PERMISSION;
        }
        if (code == ZIMErrorCode.SUCCESS) {
            groups.remove(groupID);
            groupStateChanged(group, group.members.keySet(), ZIMGroupState.QUIT, ZIMGroupEvent.DISMISSED, operatedJson(group, me(handle)));
        }
        ZIMBridge.onGroupDismissed(handle, groupID, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int joinGroup(long handle, String groupID) {
        int sequence = call("joinGroup " + groupID);
        Group group = groups.get(groupID);
        ZIMErrorCode code = groupCheck(handle, group);
        if (code == ZIMErrorCode.NOT_GROUP_MEMBER) {
            code = ZIMErrorCode.SUCCESS;
            String userID = me(handle);
            group.members.put(userID, new GroupMember(MEMBER));
            String operated = operatedJson(group, userID);
            groupStateChanged(group, Collections.singleton(userID), ZIMGroupState.ENTER, ZIMGroupEvent.JOINED, operated);
            memberStateChanged(group, Collections.singleton(userID), ZIMGroupMemberState.ENTER, ZIMGroupMemberEvent.JOINED, operated,
                    membersJson(group, Collections.singleton(userID)));
        }
        ZIMBridge.onGroupJoined(handle, groupJson(group == null ? new Group(groupID) : group, me(handle)).toString(),
                code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int leaveGroup(long handle, String groupID) {
        int sequence = call("leaveGroup " + groupID);
        Group group = groups.get(groupID);
        ZIMErrorCode code = groupCheck(handle, group);
        if (code == ZIMErrorCode.SUCCESS) {
            String userID = me(handle);
            String operated = operatedJson(group, userID);
            JSONArray left = membersJson(group, Collections.singleton(userID));
            group.members.remove(userID);
            groupStateChanged(group, Collections.singleton(userID), ZIMGroupState.QUIT, ZIMGroupEvent.LEFT, operated);
            memberStateChanged(group, Collections.singleton(userID), ZIMGroupMemberState.QUIT, ZIMGroupMemberEvent.LEFT, operated, left);
        }
        ZIMBridge.onGroupLeft(handle, groupID, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int inviteUsersIntoGroup(long handle, List<String> userIDList, String groupID) {
        int sequence = call("inviteUsersIntoGroup " + groupID + " " + userIDList);
        Group group = groups.get(groupID);
        ZIMErrorCode code = groupCheck(handle, group);
        Map<String, ZIMErrorCode> errors = new LinkedHashMap<>();
        List<String> invited = new ArrayList<>();
        JSONArray invitedJson = new JSONArray();
        if (code == ZIMErrorCode.SUCCESS) {
            for (String userID : userIDList) {
                if (!users.containsKey(userID)) {
                    errors.put(userID, ZIMErrorCode.USER_NOT_EXIST);
                } else if (group.members.containsKey(userID)) {
                    errors.put(userID, ZIMErrorCode.ALREADY_GROUP_MEMBER);
                } else {
                    group.members.put(userID, new GroupMember(MEMBER));
                    invited.add(userID);
                }
            }
            invitedJson = membersJson(group, invited);
            String operated = operatedJson(group, me(handle));
            groupStateChanged(group, invited, ZIMGroupState.ENTER, ZIMGroupEvent.INVITED, operated);
            if (!invited.isEmpty()) {
                memberStateChanged(group, invited, ZIMGroupMemberState.ENTER, ZIMGroupMemberEvent.INVITED, operated, invitedJson);
            }
        }
        ZIMBridge.onGroupUsersInvited(handle, groupID, invitedJson.toString(), errorUsersJson(errors).toString(), code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int kickoutGroupMember(long handle, List<String> userIDList, String groupID) {
        int sequence = call("kickoutGroupMember " + groupID + " " + userIDList);
        Group group = groups.get(groupID);
        ZIMErrorCode code = groupCheck(handle, group);
        if (code == ZIMErrorCode.SUCCESS && group.members.get(me(handle)).role == MEMBER) {
            code = ZIMErrorCode.NO_PERMISSION;
        }
        Map<String, ZIMErrorCode> errors = new LinkedHashMap<>();
        ArrayList<String> kicked = new ArrayList<>();
        if (code == ZIMErrorCode.SUCCESS) {
            for (String userID : userIDList) {
                GroupMember member = group.members.get(userID);
                if (member == null) {
                    errors.put(userID, ZIMErrorCode.NOT_GROUP_MEMBER);
                } else if (member.role == OWNER) {
                    errors.put(userID, ZIMErrorCode.NO_PERMISSION);
                } else {
                    kicked.add(userID);
                }
            }
            String operated = operatedJson(group, me(handle));
            JSONArray kickedJson = membersJson(group, kicked);
            group.members.keySet().removeAll(kicked);
            groupStateChanged(group, kicked, ZIMGroupState.QUIT, ZIMGroupEvent.KICKED_OUT, operated);
            if (!kicked.isEmpty()) {
                memberStateChanged(group, kicked, ZIMGroupMemberState.QUIT, ZIMGroupMemberEvent.KICKED_OUT, operated, kickedJson);
            }
        }
        ZIMBridge.onGroupMemberKickedout(handle, groupID, kicked, errorUsersJson(errors).toString(), code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int transferGroupOwner(long handle, String toUserID, String groupID) {
        int sequence = call("transferGroupOwner " + groupID + " to " + toUserID);
        Group group = groups.get(groupID);
        ZIMErrorCode code = groupCheck(handle, group);
        if (code == ZIMErrorCode.SUCCESS && group.members.get(me(handle)).role != OWNER) {
            code = ZIMErrorCode.NO_PERMISSION;
        } else if (code == ZIMErrorCode.SUCCESS && !group.members.containsKey(toUserID)) {
            code = ZIMErrorCode.NOT_GROUP_MEMBER;
        }
        if (code == ZIMErrorCode.SUCCESS && !toUserID.equals(me(handle))) {
            group.members.get(me(handle)).role = MEMBER;
            group.members.get(toUserID).role = OWNER;
            memberInfoUpdated(group, Arrays.asList(me(handle), toUserID), me(handle));
        }
        ZIMBridge.onGroupOwnerTransferred(handle, groupID, toUserID, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int queryGroupList(long handle) {
        int sequence = call("queryGroupList");
        ZIMErrorCode code = loginCheck(handle);
        JSONArray list = new JSONArray();
        if (code == ZIMErrorCode.SUCCESS) {
            for (Group group : groups.values()) {
                if (group.members.containsKey(me(handle))) {
                    list.put(json("groupID", group.groupID, "groupName", group.groupName, "groupAvatar", group.groupAvatarUrl,
                            "statusInfo", groupStatus(me(handle), group)));
                }
            }
        }
        ZIMBridge.onGroupListQueried(handle, list.toString(), code.value(), text(code), sequence);
        return sequence;
    }

    // ---------------------------------------------------------------- group info and attributes

    // Changes the group's name, avatar or notice, and tells the other members.
    static ZIMErrorCode updateGroup(long handle, Group group, String field, String value) {
        ZIMErrorCode code = groupCheck(handle, group);
        if (code != ZIMErrorCode.SUCCESS) {
            return code;
        }
        String operated = operatedJson(group, me(handle));
        for (long memberHandle : handlesOf(group.members.keySet(), me(handle))) {
            if (field.equals("name")) {
                ZIMBridge.onGroupNameUpdatedEvent(memberHandle, value, operated, group.groupID);
            } else if (field.equals("avatar")) {
                ZIMBridge.onGroupAvatarUpdatedEvent(memberHandle, value, operated, group.groupID);
            } else {
                ZIMBridge.onGroupNoticeUpdatedEvent(memberHandle, value, operated, group.groupID);
            }
        }
        return code;
    }

    @Implementation
    protected static int updateGroupName(long handle, String groupName, String groupID) {
        int sequence = call("updateGroupName " + groupID + " " + groupName);
        Group group = groups.get(groupID);
        ZIMErrorCode code = updateGroup(handle, group, "name", groupName);
        if (code == ZIMErrorCode.SUCCESS) {
            group.groupName = groupName;
        }
        ZIMBridge.onGroupNameUpdated(handle, groupID, groupName, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int updateGroupAvatar(long handle, String groupAvatarUrl, String groupID) {
        int sequence = call("updateGroupAvatar " + groupID + " " + groupAvatarUrl);
        Group group = groups.get(groupID);
        ZIMErrorCode code = updateGroup(handle, group, "avatar", groupAvatarUrl);
        if (code == ZIMErrorCode.SUCCESS) {
            group.groupAvatarUrl = groupAvatarUrl;
        }
        ZIMBridge.onGroupAvatarUpdated(handle, groupID, groupAvatarUrl, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int updateGroupNotice(long handle, String groupNotice, String groupID) {
        int sequence = call("updateGroupNotice " + groupID + " " + groupNotice);
        Group group = groups.get(groupID);
        ZIMErrorCode code = updateGroup(handle, group, "notice", groupNotice);
        if (code == ZIMErrorCode.SUCCESS) {
            group.groupNotice = groupNotice;
        }
        ZIMBridge.onGroupNoticeUpdated(handle, groupID, groupNotice, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int queryGroupInfo(long handle, String groupID) {
        int sequence = call("queryGroupInfo " + groupID);
        Group group = groups.get(groupID);
        ZIMErrorCode code = groupCheck(handle, group);
        if (code == ZIMErrorCode.SUCCESS) {
            ZIMBridge.onGroupInfoQueried(handle, groupID, group.groupName, group.groupAvatarUrl, group.groupNotice,
                    attributesJson(group.attributes).toString(), groupStatus(me(handle), group), code.value(), text(code), sequence);
        } else {
            ZIMBridge.onGroupInfoQueried(handle, groupID, "", "", "", "[]", 0, code.value(), text(code), sequence);
        }
        return sequence;
    }

    static void groupAttributesChanged(long handle, Group group, Map<String, String> set, Map<String, String> deleted) {
        if (set.isEmpty() && deleted.isEmpty()) {
            return;
        }
        String operated = operatedJson(group, me(handle));
        for (long memberHandle : handlesOf(group.members.keySet(), null)) {
            ZIMBridge.onGroupAttributesUpdatedEvent(memberHandle, attributesJson(set).toString(), attributesJson(deleted).toString(), operated, group.groupID);
        }
    }

    @Implementation
    protected static int setGroupAttributes(long handle, HashMap<String, String> groupAttributes, int count, String groupID) {
        int sequence = call("setGroupAttributes " + groupID + " " + groupAttributes);
        Group group = groups.get(groupID);
        ZIMErrorCode code = groupCheck(handle, group);
        if (code == ZIMErrorCode.SUCCESS) {
            group.attributes.putAll(groupAttributes);
            groupAttributesChanged(handle, group, groupAttributes, Collections.<String, String>emptyMap());
        }
        ZIMBridge.onGroupAttributesOperated(handle, groupID, new ArrayList<String>(), code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int deleteGroupAttributes(long handle, List<String> keys, String groupID) {
        int sequence = call("deleteGroupAttributes " + groupID + " " + keys);
        Group group = groups.get(groupID);
        ZIMErrorCode code = groupCheck(handle, group);
        if (code == ZIMErrorCode.SUCCESS) {
            Map<String, String> deleted = new LinkedHashMap<>();
            for (String key : keys) {
                if (group.attributes.containsKey(key)) {
                    deleted.put(key, group.attributes.remove(key));
                }
            }
            groupAttributesChanged(handle, group, Collections.<String, String>emptyMap(), deleted);
        }
        ZIMBridge.onGroupAttributesOperated(handle, groupID, new ArrayList<String>(), code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int queryGroupAttributes(long handle, List<String> keys, String groupID) {
        int sequence = call("queryGroupAttributes " + groupID + " " + keys);
        Group group = groups.get(groupID);
        ZIMErrorCode code = groupCheck(handle, group);
        Map<String, String> found = new LinkedHashMap<>();
        if (code == ZIMErrorCode.SUCCESS) {
            for (String key : keys == null ? group.attributes.keySet() : keys) {
                if (group.attributes.containsKey(key)) {
                    found.put(key, group.attributes.get(key));
                }
            }
        }
        ZIMBridge.onGroupAttributesQueried(handle, groupID, attributesJson(found).toString(), code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int queryGroupAllAttributes(long handle, String groupID) {
        return queryGroupAttributes(handle, null, groupID);
    }

    // ---------------------------------------------------------------- group members

    @Implementation
    protected static int setGroupMemberRole(long handle, int role, String forUserID, String groupID) {
        int sequence = call("setGroupMemberRole " + groupID + " " + forUserID + " " + role);
        Group group = groups.get(groupID);
        ZIMErrorCode code = groupCheck(handle, group);
        if (code == ZIMErrorCode.SUCCESS && group.members.get(me(handle)).role != OWNER) {
            code = ZIMErrorCode.NO_PERMISSION;
        } else if (code == ZIMErrorCode.SUCCESS && !group.members.containsKey(forUserID)) {
            code = ZIMErrorCode.NOT_GROUP_MEMBER;
        } else if (code == ZIMErrorCode.SUCCESS && (role != ADMIN && role != MEMBER || forUserID.equals(me(handle)))) {
            code = ZIMErrorCode.PARAM_INVALID;
        }
        if (code == ZIMErrorCode.SUCCESS) {
            group.members.get(forUserID).role = role;
            memberInfoUpdated(group, Collections.singleton(forUserID), me(handle));
        }
        ZIMBridge.onGroupMemberRoleUpdated(handle, groupID, forUserID, role, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int setGroupMemberNickname(long handle, String nickname, String forUserID, String groupID) {
        int sequence = call("setGroupMemberNickname " + groupID + " " + forUserID + " " + nickname);
        Group group = groups.get(groupID);
        ZIMErrorCode code = groupCheck(handle, group);
        if (code == ZIMErrorCode.SUCCESS && !forUserID.equals(me(handle)) && group.members.get(me(handle)).role != OWNER) {
            code = ZIMErrorCode.NO_PERMISSION;
        } else if (code == ZIMErrorCode.SUCCESS && !group.members.containsKey(forUserID)) {
            code = ZIMErrorCode.NOT_GROUP_MEMBER;
        }
        if (code == ZIMErrorCode.SUCCESS) {
            group.members.get(forUserID).nickname = nickname;
            memberInfoUpdated(group, Collections.singleton(forUserID), me(handle));
        }
        ZIMBridge.onGroupMemberNicknameUpdated(handle, groupID, forUserID, nickname, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int queryGroupMemberInfo(long handle, String userID, String groupID) {
        int sequence = call("queryGroupMemberInfo " + groupID + " " + userID);
        Group group = groups.get(groupID);
        ZIMErrorCode code = groupCheck(handle, group);
        if (code == ZIMErrorCode.SUCCESS && !group.members.containsKey(userID)) {
            code = ZIMErrorCode.NOT_GROUP_MEMBER;
        }
        ZIMBridge.onGroupMemberInfoQueried(handle, memberJson(group == null ? new Group(groupID) : group, userID).toString(),
                groupID, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int queryGroupMemberList(long handle, String groupID, int count, int nextFlag) {
        int sequence = call("queryGroupMemberList " + groupID + " from " + nextFlag);
        Group group = groups.get(groupID);
        ZIMErrorCode code = groupCheck(handle, group);
        JSONArray members = new JSONArray();
        int next = 0;
        if (code == ZIMErrorCode.SUCCESS) {
            List<String> all = new ArrayList<>(group.members.keySet());
            int to = count > 0 ? Math.min(all.size(), nextFlag + count) : all.size();
            members = membersJson(group, all.subList(Math.min(nextFlag, to), to));
            next = to < all.size() ? to : 0;
        }
        ZIMBridge.onGroupMemberListQueried(handle, groupID, members.toString(), next, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int queryGroupMemberCount(long handle, String groupID) {
        int sequence = call("queryGroupMemberCount " + groupID);
        Group group = groups.get(groupID);
        ZIMErrorCode code = groupCheck(handle, group);
        ZIMBridge.onGroupMemberCountQueried(handle, groupID, sequence, code == ZIMErrorCode.SUCCESS ? group.members.size() : 0,
                code.value(), text(code));
        return sequence;
    }

    // ---------------------------------------------------------------- messages

    static ZIMErrorCode sendCheck(long handle, int conversationType, String toID) {
        if (me(handle) == null) {
            return ZIMErrorCode.NOT_LOGGED_IN;
        }
        if (toID == null || toID.isEmpty()) {
            return ZIMErrorCode.PARAM_INVALID;
        }
        if (conversationType == ZIMConversationType.ROOM.value()) {
            return roomCheck(handle, rooms.get(toID));
        }
        if (conversationType == ZIMConversationType.GROUP.value()) {
            return groupCheck(handle, groups.get(toID));
        }
        return ZIMErrorCode.SUCCESS;
    }

    // A message as the native side describes it, not yet sent.
    static JSONObject message(int type, String senderUserID, String conversationID, int conversationType) {
        return json("type", type, "messageID", 0L, "timestamp", 0L, "senderUserID", senderUserID == null ? "" : senderUserID,
                "orderKey", 0L, "conversationSeq", 0L, "direction", ZIMMessageDirection.SEND.value(), "localMessageID", 0L,
                "conversationType", conversationType, "sentStatus", ZIMMessageSentStatus.FAILED.value(),
                "conversationID", conversationID, "message", "", "commandMessage", "");
    }

    static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    static String key(int conversationType, String conversationID) {
        return conversationType + "/" + conversationID;
    }

    // Stores the message on the service, for the sender and each receiver, and delivers it; answers the sender's copy.
    static JSONObject store(long handle, JSONObject message, int conversationType, String toID) {
        String sender = me(handle);
        long messageID = ++lastMessageID;
        with(message, "messageID", messageID, "orderKey", messageID, "timestamp", System.currentTimeMillis(),
                "sentStatus", ZIMMessageSentStatus.SUCCESS.value());
        JSONObject own = keep(users.get(sender), message, toID, ZIMMessageDirection.SEND);
        Collection<String> receivers = conversationType == ZIMConversationType.PEER.value() ? Collections.singleton(toID)
                : conversationType == ZIMConversationType.ROOM.value() ? rooms.get(toID).members : groups.get(toID).members.keySet();
        String from = conversationType == ZIMConversationType.PEER.value() ? sender : toID;
        for (String receiver : receivers) {
            if (receiver.equals(sender) || !users.containsKey(receiver)) {
                continue;
            }
            String received = new JSONArray().put(keep(users.get(receiver), message, from, ZIMMessageDirection.RECEIVE)).toString();
            for (long receiverHandle : handlesOf(receiver)) {
                if (conversationType == ZIMConversationType.PEER.value()) {
                    ZIMBridge.onReceivePeerMessage(receiverHandle, received, from);
                } else if (conversationType == ZIMConversationType.ROOM.value()) {
                    ZIMBridge.onReceiveRoomMessage(receiverHandle, received, from);
                } else {
                    ZIMBridge.onReceiveGroupMessage(receiverHandle, received, from);
                }
            }
        }
        return own;
    }

    // Keeps the user's copy of a message in their history and, but for rooms, their conversation.
    static JSONObject keep(User user, JSONObject message, String conversationID, ZIMMessageDirection direction) {
        int conversationType = message.optInt("conversationType");
        String key = key(conversationType, conversationID);
        long conversationSeq = user.conversationSeqs.containsKey(key) ? user.conversationSeqs.get(key) + 1 : 1;
        user.conversationSeqs.put(key, conversationSeq);
        JSONObject kept = with(copy(message), "conversationID", conversationID, "direction", direction.value(),
                "localMessageID", ++lastLocalMessageID, "conversationSeq", conversationSeq);
        if (!user.history.containsKey(key)) {
            user.history.put(key, new ArrayList<JSONObject>());
        }
        user.history.get(key).add(kept);
        if (conversationType != ZIMConversationType.ROOM.value()) {
            Conversation conversation = user.conversations.get(key);
            ZIMConversationEvent event = conversation == null ? ZIMConversationEvent.ADDED : ZIMConversationEvent.UPDATED;
            if (conversation == null) {
                conversation = new Conversation(conversationID, conversationType);
                user.conversations.put(key, conversation);
            }
            conversation.lastMessage = kept;
            conversation.orderKey = kept.optLong("orderKey");
            if (direction == ZIMMessageDirection.RECEIVE) {
                conversation.unreadMessageCount++;
            }
            conversationChanged(user, conversation, event, direction == ZIMMessageDirection.RECEIVE);
        }
        return kept;
    }

    static void sendMessage(long handle, int sequence, int conversationType, String toID, int type, String text, byte[] data) {
        ZIMErrorCode code = sendCheck(handle, conversationType, toID);
        JSONObject message = with(message(type, me(handle), toID, conversationType), "message", text,
                "commandMessage", Base64.getEncoder().encodeToString(data));
        if (code == ZIMErrorCode.SUCCESS) {
            message = store(handle, message, conversationType, toID);
        }
        ZIMBridge.onMessageSent(handle, sequence, message.toString(), code.value(), text(code));
    }

    @Implementation
    protected static int sendPeerMessage(long handle, byte[] data, String text, int textLength, int dataLength, String toUserID, int priority,
                                         boolean hasPush, String pushExtendedData, String pushContent, String pushTitle, int type) {
        int sequence = call("sendPeerMessage to " + toUserID);
        sendMessage(handle, sequence, ZIMConversationType.PEER.value(), toUserID, type, text, data);
        return sequence;
    }

    @Implementation
    protected static int sendRoomMessage(long handle, byte[] data, String text, int textLength, int dataLength, String toRoomID, int priority,
                                         boolean hasPush, String pushExtendedData, String pushContent, String pushTitle, int type) {
        int sequence = call("sendRoomMessage to " + toRoomID);
        sendMessage(handle, sequence, ZIMConversationType.ROOM.value(), toRoomID, type, text, data);
        return sequence;
    }

    @Implementation
    protected static int sendGroupMessage(long handle, byte[] data, String text, int textLength, int dataLength, String toGroupID, int priority,
                                          boolean hasPush, String pushExtendedData, String pushContent, String pushTitle, int type) {
        int sequence = call("sendGroupMessage to " + toGroupID);
        sendMessage(handle, sequence, ZIMConversationType.GROUP.value(), toGroupID, type, text, data);
        return sequence;
    }

    // ---------------------------------------------------------------- history

    // Receives (handle, conversationID, type, count, reverse, and the next message's messageID, localMessageID, orderKey,
    // conversationSeq, conversation type and sender), as ZIMImpl passes them.
    @Implementation
    protected static int queryHistoryMessage(long handle, String conversationID, int type, int count, boolean reverse, long messageID,
                                             long localMessageID, long orderKey, long conversationSeq, int nextType, String senderUserID) {
        int sequence = call("queryHistoryMessage " + conversationID + " after " + orderKey);
        ZIMErrorCode code = loginCheck(handle);
        JSONArray messages = new JSONArray();
        if (code == ZIMErrorCode.SUCCESS) {
            List<JSONObject> history = users.get(me(handle)).history.get(key(type, conversationID));
            List<JSONObject> ordered = new ArrayList<>(history == null ? Collections.<JSONObject>emptyList() : history);
            if (!reverse) {
                Collections.reverse(ordered);
            }
            for (JSONObject message : ordered) {
                long messageOrderKey = message.optLong("orderKey");
                boolean after = orderKey == -1 || (reverse ? messageOrderKey > orderKey : messageOrderKey < orderKey);
                if (after && (count <= 0 || messages.length() < count)) {
                    messages.put(message);
                }
            }
        }
        ZIMBridge.onMessageQueried(handle, conversationID, type, sequence, messages.toString(), code.value(), text(code));
        return sequence;
    }

    // Removes messages from the user's history; the conversation's last message follows.
    static void deleteMessages(String userID, int type, String conversationID, List<Long> messageIDs) {
        List<JSONObject> history = users.get(userID).history.get(key(type, conversationID));
        if (history == null) {
            return;
        }
        history.removeIf(message -> messageIDs == null || messageIDs.contains(message.optLong("messageID")));
        Conversation conversation = users.get(userID).conversations.get(key(type, conversationID));
        if (conversation != null) {
            conversation.lastMessage = history.isEmpty() ? null : history.get(history.size() - 1);
        }
    }

    @Implementation
    protected static int deleteMessage(long handle, String conversationID, int type, List<ZIMMessage> messages, boolean isAlsoDeleteServerMessage) {
        int sequence = call("deleteMessage " + conversationID);
        ZIMErrorCode code = loginCheck(handle);
        if (code == ZIMErrorCode.SUCCESS) {
            List<Long> messageIDs = new ArrayList<>();
            for (ZIMMessage message : messages) {
                messageIDs.add(message.getMessageID());
            }
            deleteMessages(me(handle), type, conversationID, messageIDs);
        }
        ZIMBridge.onMessageDeleted(handle, conversationID, type, code.value(), sequence, text(code));
        return sequence;
    }

    @Implementation
    protected static int deleteMessage2(long handle, int type, String conversationID, boolean isAlsoDeleteServerMessage) {
        int sequence = call("deleteMessage2 " + conversationID);
        ZIMErrorCode code = loginCheck(handle);
        if (code == ZIMErrorCode.SUCCESS) {
            deleteMessages(me(handle), type, conversationID, null);
        }
        ZIMBridge.onMessageDeleted(handle, conversationID, type, code.value(), sequence, text(code));
        return sequence;
    }

    // ---------------------------------------------------------------- conversations

    static JSONObject conversationJson(Conversation conversation) {
        String name = "";
        String avatar = "";
        if (conversation.type == ZIMConversationType.PEER.value() && users.containsKey(conversation.conversationID)) {
            name = users.get(conversation.conversationID).userName;
            avatar = users.get(conversation.conversationID).avatarUrl;
        } else if (groups.containsKey(conversation.conversationID)) {
            name = groups.get(conversation.conversationID).groupName;
            avatar = groups.get(conversation.conversationID).groupAvatarUrl;
        }
        JSONObject lastMessage = conversation.lastMessage != null ? conversation.lastMessage
                : with(message(-1, "", conversation.conversationID, conversation.type), "direction", 0, "sentStatus", 0);
        return json("conversationID", conversation.conversationID, "conversationName", name, "conversationAvatar", avatar,
                "type", conversation.type, "unreadMessageCount", conversation.unreadMessageCount, "orderKey", conversation.orderKey,
                "lastMessage", lastMessage, "notificationStatus", conversation.notificationStatus);
    }

    static void conversationChanged(User user, Conversation conversation, ZIMConversationEvent event, boolean unreadChanged) {
        int total = 0;
        for (Conversation each : user.conversations.values()) {
            total += each.unreadMessageCount;
        }
        for (long userHandle : handlesOf(user.userID)) {
            if (event != null) {
                ZIMBridge.onConversationChanged(userHandle,
                        new JSONArray().put(json("event", event.value(), "conversation", conversationJson(conversation))).toString());
            }
            if (unreadChanged) {
                ZIMBridge.onConversationTotalUnreadMessageCountUpdated(userHandle, total);
            }
        }
    }

    static Conversation conversation(long handle, String conversationID, int type) {
        return me(handle) == null ? null : users.get(me(handle)).conversations.get(key(type, conversationID));
    }

    static ZIMErrorCode conversationCheck(long handle, Conversation conversation) {
        if (me(handle) == null) {
            return ZIMErrorCode.NOT_LOGGED_IN;
        }
        return conversation == null ? ZIMErrorCode.CONVERSATION_NOT_EXIST : ZIMErrorCode.SUCCESS;
    }

    @Implementation
    protected static int queryConversationList(long handle, long nextOrderKey, int count) {
        int sequence = call("queryConversationList after " + nextOrderKey);
        ZIMErrorCode code = loginCheck(handle);
        JSONArray list = new JSONArray();
        if (code == ZIMErrorCode.SUCCESS) {
            List<Conversation> all = new ArrayList<>(users.get(me(handle)).conversations.values());
            all.sort((a, b) -> Long.compare(b.orderKey, a.orderKey));
            for (Conversation conversation : all) {
                if ((nextOrderKey == -1 || conversation.orderKey < nextOrderKey) && (count <= 0 || list.length() < count)) {
                    list.put(conversationJson(conversation));
                }
            }
        }
        ZIMBridge.onConversationListQueried(handle, sequence, list.toString(), code.value(), text(code));
        return sequence;
    }

    @Implementation
    protected static int deleteConversation(long handle, String conversationID, int conversationType, boolean isAlsoDeleteServerConversation) {
        int sequence = call("deleteConversation " + conversationID);
        Conversation conversation = conversation(handle, conversationID, conversationType);
        ZIMErrorCode code = conversationCheck(handle, conversation);
        if (code == ZIMErrorCode.SUCCESS) {
            User user = users.get(me(handle));
            user.conversations.remove(key(conversationType, conversationID));
            if (conversation.unreadMessageCount > 0) {
                conversationChanged(user, conversation, null, true);
            }
        }
        ZIMBridge.onConversationDeleted(handle, conversationID, conversationType, sequence, code.value(), text(code));
        return sequence;
    }

    @Implementation
    protected static int clearConversationUnreadMessageCount(long handle, String conversationID, int conversationType) {
        int sequence = call("clearConversationUnreadMessageCount " + conversationID);
        Conversation conversation = conversation(handle, conversationID, conversationType);
        ZIMErrorCode code = conversationCheck(handle, conversation);
        if (code == ZIMErrorCode.SUCCESS) {
            conversation.unreadMessageCount = 0;
            conversationChanged(users.get(me(handle)), conversation, ZIMConversationEvent.UPDATED, true);
        }
        ZIMBridge.onConversationUnreadMessageCountCleared(handle, conversationID, conversationType, sequence, code.value(), text(code));
        return sequence;
    }

    @Implementation
    protected static int setConversationNotificationStatus(long handle, int notificationStatus, String conversationID, int conversationType) {
        int sequence = call("setConversationNotificationStatus " + conversationID + " " + notificationStatus);
        Conversation conversation = conversation(handle, conversationID, conversationType);
        ZIMErrorCode code = conversationCheck(handle, conversation);
        if (code == ZIMErrorCode.SUCCESS) {
            conversation.notificationStatus = notificationStatus;
            conversationChanged(users.get(me(handle)), conversation, ZIMConversationEvent.UPDATED, false);
        }
        ZIMBridge.onConversationNotificationStatusSet(handle, conversationID, conversationType, sequence, code.value(), text(code));
        return sequence;
    }

    // ---------------------------------------------------------------- media

    static JSONObject mediaMessage(int type, String senderUserID, String conversationID, int conversationType, String fileName, long duration) {
        return with(message(type, senderUserID, conversationID, conversationType), "fileLocalPath", "", "fileUid", "", "fileUrl", "",
                "fileName", fileName, "fileSize", 0, "mediaDuration", duration, "thumbnailImageUrl", "", "thumbnailImageLocalPath", "",
                "largeImageUrl", "", "largeImageLocalPath", "", "originalImageWidth", 0, "originalImageHeight", 0, "largeImageWidth", 0,
                "largeImageHeight", 0, "thumbnailWidth", 0, "thumbnailHeight", 0, "videoFirstFrameLocalPath", "",
                "videoFirstFrameDownloadUrl", "", "videoFirstFrameWidth", 0, "videoFirstFrameHeight", 0);
    }

    // Reports the bytes done at every PROGRESS_STEP, ending at the size.
    static void progress(long size, LongConsumer report) {
        long done = 0;
        do {
            done = Math.min(size, done + PROGRESS_STEP);
            report.accept(done);
        } while (done < size);
    }

    @Implementation
    protected static int sendMediaMessage(long handle, String fileLocalPath, String fileDownloadUrl, long duration, String largeImageUrl,
                                          String thumbnailUrl, String videoFirstFrameUrl, String toConversationID, int conversationType,
                                          int priority, boolean hasPush, String pushTitle, String pushContent, String pushExtendedData, int type) {
        int sequence = call("sendMediaMessage " + fileLocalPath + " to " + toConversationID);
        ZIMErrorCode code = sendCheck(handle, conversationType, toConversationID);
        File file = new File(fileLocalPath == null ? "" : fileLocalPath);
        if (code == ZIMErrorCode.SUCCESS && !file.isFile()) {
            code = ZIMErrorCode.FILE_NOT_EXIST;
        }
        JSONObject message = mediaMessage(type, me(handle), toConversationID, conversationType, file.getName(), duration);
        if (code == ZIMErrorCode.SUCCESS) {
            byte[] data;
            try {
                data = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            Media media = new Media(files.size() + 1, file.getName(), data);
            String url = "zim-standin://files/" + media.id + "/" + media.fileName;
            files.put(url, media);
            with(message, "fileUid", "file" + media.id, "fileUrl", url, "fileSize", data.length);
            if (type == ZIMMessageType.IMAGE.value()) {
                with(message, "thumbnailImageUrl", url, "largeImageUrl", url);
            } else if (type == ZIMMessageType.VIDEO.value()) {
                with(message, "videoFirstFrameDownloadUrl", url);
            }
            String uploading = with(copy(message), "fileLocalPath", fileLocalPath).toString();
            progress(data.length, done -> ZIMBridge.onMediaMessageUploadingProgress(handle, done, data.length, sequence, uploading));
            message = store(handle, message, conversationType, toConversationID);
        }
        with(message, "fileLocalPath", fileLocalPath);
        ZIMBridge.onMediaMessageSent(handle, sequence, message.toString(), code.value(), text(code));
        return sequence;
    }

    // The user's own copy of a message, or null.
    static JSONObject kept(String userID, long messageID) {
        for (List<JSONObject> history : users.get(userID).history.values()) {
            for (JSONObject message : history) {
                if (message.optLong("messageID") == messageID) {
                    return message;
                }
            }
        }
        return null;
    }

    @Implementation
    protected static int downloadMediaFile(long handle, ZIMMediaMessage message, int fileType) {
        int sequence = call("downloadMediaFile " + message.getFileDownloadUrl() + " " + fileType);
        ZIMErrorCode code = loginCheck(handle);
        Media media = files.get(message.getFileDownloadUrl());
        if (code == ZIMErrorCode.SUCCESS && media == null) {
            code = ZIMErrorCode.MEDIA_NOT_EXIST;
        }
        JSONObject answer = code == ZIMErrorCode.SUCCESS ? kept(me(handle), message.getMessageID()) : null;
        if (answer == null) {
            answer = with(mediaMessage(message.getType().value(), message.getSenderUserID(), "", 0, "", 0),
                    "messageID", message.getMessageID(), "fileUrl", message.getFileDownloadUrl());
        }
        if (code == ZIMErrorCode.SUCCESS) {
            String downloading = answer.toString();
            progress(media.data.length, done -> ZIMBridge.onMediaDownloadingProgress(handle, downloading, done, media.data.length, sequence));
            File folder = cacheDir.isEmpty() ? clients.get(handle).context.getCacheDir() : new File(cacheDir);
            File file = new File(folder, media.id + "_" + media.fileName);
            folder.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(media.data);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            ZIMMediaFileType type = ZIMMediaFileType.getZIMMediaFileType(fileType);
            with(answer, type == ZIMMediaFileType.LARGE_IMAGE ? "largeImageLocalPath" : type == ZIMMediaFileType.THUMBNAIL
                    ? "thumbnailImageLocalPath" : type == ZIMMediaFileType.VIDEO_FIRST_FRAME ? "videoFirstFrameLocalPath" : "fileLocalPath",
                    file.getPath());
        }
        ZIMBridge.onMediaDownloaded(handle, sequence, code.value(), text(code), answer.toString());
        return sequence;
    }

    // ---------------------------------------------------------------- call invitations

    @Implementation
    protected static int callInvite(long handle, List<String> invitees, int timeout, String extendedData) {
        int sequence = call("callInvite " + invitees + " timeout " + timeout);
        ZIMErrorCode code = loginCheck(handle);
        String callID = "";
        JSONArray errorInvitees = new JSONArray();
        if (code == ZIMErrorCode.SUCCESS) {
            final CallInvitation invitation = new CallInvitation("call" + (calls.size() + 1), me(handle));
            calls.put(invitation.callID, invitation);
            callID = invitation.callID;
            ZIMCallInvitationReceivedInfo info = new ZIMCallInvitationReceivedInfo();
            info.inviter = invitation.inviter;
            info.timeout = timeout;
            info.extendedData = extendedData;
            for (String invitee : invitees) {
                List<Long> inviteeHandles = handlesOf(invitee);
                if (inviteeHandles.isEmpty()) {
                    errorInvitees.put(json("userID", invitee, "state", ZIMCallUserState.OFFLINE.value()));
                    continue;
                }
                invitation.waiting.add(invitee);
                for (long inviteeHandle : inviteeHandles) {
                    ZIMBridge.onCallInvitationReceived(inviteeHandle, callID, info);
                }
            }
            if (timeout > 0) {
                ZIMImpl.uiHandler.postDelayed(() -> callTimedOut(invitation), timeout * 1000L);
            }
        }
        ZIMBridge.onCallInvitationSent(handle, callID, timeout, errorInvitees.toString(), code.value(), text(code), sequence);
        return sequence;
    }

    static void callTimedOut(CallInvitation invitation) {
        if (invitation.waiting.isEmpty()) {
            return;
        }
        ArrayList<String> timedOut = new ArrayList<>(invitation.waiting);
        invitation.waiting.clear();
        for (long inviteeHandle : handlesOf(timedOut, null)) {
            ZIMBridge.onCallInvitationTimeout(inviteeHandle, invitation.callID);
        }
        for (long inviterHandle : handlesOf(invitation.inviter)) {
            ZIMBridge.onCallInviteesAnsweredTimeout(inviterHandle, invitation.callID, timedOut);
        }
    }

    @Implementation
    protected static int callCancel(long handle, List<String> invitees, String callID, String extendedData) {
        int sequence = call("callCancel " + callID + " " + invitees);
        CallInvitation invitation = calls.get(callID);
        ZIMErrorCode code = loginCheck(handle);
        if (code == ZIMErrorCode.SUCCESS && invitation == null) {
            code = ZIMErrorCode.CALL_NOT_EXIST;
        } else if (code == ZIMErrorCode.SUCCESS && !invitation.inviter.equals(me(handle))) {
            code = ZIMErrorCode.NOT_CALL_PARTICIPANT;
        }
        ArrayList<String> errorInvitees = new ArrayList<>();
        if (code == ZIMErrorCode.SUCCESS) {
            ZIMCallInvitationCancelledInfo info = new ZIMCallInvitationCancelledInfo();
            info.inviter = invitation.inviter;
            info.extendedData = extendedData;
            for (String invitee : invitees) {
                if (!invitation.waiting.remove(invitee)) {
                    errorInvitees.add(invitee);
                    continue;
                }
                for (long inviteeHandle : handlesOf(invitee)) {
                    ZIMBridge.onCallInvitationCancelled(inviteeHandle, callID, info);
                }
            }
        }
        ZIMBridge.onCallCancelSent(handle, callID, errorInvitees, code.value(), text(code), sequence);
        return sequence;
    }

    // Takes a waiting invitee's answer off the call; the inviter is told by the caller.
    static ZIMErrorCode answerCall(long handle, CallInvitation invitation) {
        ZIMErrorCode code = loginCheck(handle);
        if (code == ZIMErrorCode.SUCCESS && invitation == null) {
            return ZIMErrorCode.CALL_NOT_EXIST;
        }
        if (code == ZIMErrorCode.SUCCESS && !invitation.waiting.remove(me(handle))) {
            return ZIMErrorCode.NOT_CALL_PARTICIPANT;
        }
        return code;
    }

    @Implementation
    protected static int callAccept(long handle, String callID, String extendedData) {
        int sequence = call("callAccept " + callID);
        CallInvitation invitation = calls.get(callID);
        ZIMErrorCode code = answerCall(handle, invitation);
        if (code == ZIMErrorCode.SUCCESS) {
            ZIMCallInvitationAcceptedInfo info = new ZIMCallInvitationAcceptedInfo();
            info.invitee = me(handle);
            info.extendedData = extendedData;
            for (long inviterHandle : handlesOf(invitation.inviter)) {
                ZIMBridge.onCallInvitationAccepted(inviterHandle, callID, info);
            }
        }
        ZIMBridge.onCallAcceptanceSent(handle, callID, code.value(), text(code), sequence);
        return sequence;
    }

    @Implementation
    protected static int callReject(long handle, String callID, String extendedData) {
        int sequence = call("callReject " + callID);
        CallInvitation invitation = calls.get(callID);
        ZIMErrorCode code = answerCall(handle, invitation);
        if (code == ZIMErrorCode.SUCCESS) {
            ZIMCallInvitationRejectedInfo info = new ZIMCallInvitationRejectedInfo();
            info.invitee = me(handle);
            info.extendedData = extendedData;
            for (long inviterHandle : handlesOf(invitation.inviter)) {
                ZIMBridge.onCallInvitationRejected(inviterHandle, callID, info);
            }
        }
        ZIMBridge.onCallRejectionSent(handle, callID, code.value(), text(code), sequence);
        return sequence;
    }
}
