/*
 * Stand-in for the SDK's native library (libZIM) and the ZEGO IM service behind it, neither of which
 * can be had here. A Robolectric shadow of ZIMBridge: every native method of ZIMBridge comes here, and
 * this class plays the native core and the service together, in memory, for every ZIM instance in the
 * process. It answers through ZIMBridge.onXxx as the native side does. Sign-in is not rebuilt: any
 * token is accepted. Token expiry and service faults (onTokenWillExpire, onError) are not raised.
 */
package im.zego.zim.standin;

import android.content.Context;

import im.zego.zim.entity.ZIMRoomAttributesUpdateInfo;
import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMMessageDirection;
import im.zego.zim.enums.ZIMMessageSentStatus;
import im.zego.zim.enums.ZIMRoomAttributesUpdateAction;
import im.zego.zim.enums.ZIMRoomEvent;
import im.zego.zim.enums.ZIMRoomState;
import im.zego.zim.internal.ZIMBridge;
import im.zego.zim.internal.ZIMImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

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

        User(String userID) {
            this.userID = userID;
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

    static final TreeMap<Long, Client> clients = new TreeMap<>();
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Room> rooms = new HashMap<>();
    static final Map<String, RoomBatch> roomBatches = new HashMap<>();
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

    // The handles of the instances that the user is logged in on.
    static List<Long> handlesOf(String userID) {
        List<Long> handles = new ArrayList<>();
        for (Map.Entry<Long, Client> entry : clients.entrySet()) {
            if (entry.getValue().userID != null && entry.getValue().userID.equals(userID)) {
                handles.add(entry.getKey());
            }
        }
        return handles;
    }

    static String userName(String userID) {
        User user = users.get(userID);
        return user == null ? "" : user.userName;
    }

    static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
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
        for (String member : room.members) {
            for (long memberHandle : handlesOf(member)) {
                ZIMBridge.onRoomAttributesUpdated(memberHandle, attributesJson(changed).toString(), action.value(), room.roomID);
            }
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
            for (String member : room.members) {
                if (!member.equals(userID)) {
                    for (long memberHandle : handlesOf(member)) {
                        ZIMBridge.onRoomMemberJoined(memberHandle, new JSONArray().put(userJson(userID)).toString(), room.roomID);
                    }
                }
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

    @Implementation
    protected static int leaveRoom(long handle, String roomID) {
        int sequence = call("leaveRoom " + roomID);
        final Room room = rooms.get(roomID);
        ZIMErrorCode code = roomCheck(handle, room);
        if (code == ZIMErrorCode.SUCCESS) {
            String userID = me(handle);
            room.members.remove(userID);
            Map<String, String> deleted = new LinkedHashMap<>();
            for (Map.Entry<String, RoomAttribute> entry : new ArrayList<>(room.attributes.entrySet())) {
                if (entry.getValue().holder.equals(userID) && entry.getValue().deleteAfterHolderLeft) {
                    room.attributes.remove(entry.getKey());
                    deleted.put(entry.getKey(), entry.getValue().value);
                }
            }
            roomAttributesChanged(room, deleted, ZIMRoomAttributesUpdateAction.DELETE);
            for (String member : room.members) {
                for (long memberHandle : handlesOf(member)) {
                    ZIMBridge.onRoomMemberLeft(memberHandle, new JSONArray().put(userJson(userID)).toString(), roomID);
                }
            }
            ZIMBridge.onRoomStateChanged(handle, ZIMRoomState.DISCONNECTED.value(), ZIMRoomEvent.ACTIVE_LEAVE.value(), "{}", roomID);
            if (room.members.isEmpty()) {
                final int emptied = ++room.emptied;
                ZIMImpl.uiHandler.postDelayed(() -> {
                    if (room.members.isEmpty() && room.emptied == emptied) {
                        rooms.remove(room.roomID, room);
                    }
                }, room.destroyDelay * 1000L);
            }
        }
        ZIMBridge.onRoomLeft(handle, roomID, sequence, code.value(), text(code));
        return sequence;
    }

    // Receives (handle, nextFlag, count, roomID), as ZIMImpl passes them.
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

    // Receives (handle, attributes, count, isDeleteAfterOwnerLeft, isForce, isUpdateOwner, roomID), as ZIMImpl passes them.
    @Implementation
    protected static int setRoomAttributes(final long handle, final HashMap<String, String> roomAttributes, int count, boolean isDeleteAfterOwnerLeft,
                                           boolean isForce, boolean isUpdateOwner, final String roomID) {
        final int sequence = call("setRoomAttributes " + roomID + " " + roomAttributes);
        final RoomBatch batch = roomBatches.get(handle + "/" + roomID);
        if (batch != null) {
            batch.operations.add(() -> answerRoomAttributes(handle, roomID, sequence, batch.isForce, batch.isDeleteAfterOwnerLeft,
                    batch.isUpdateOwner, roomAttributes, null, batch));
        } else {
            answerRoomAttributes(handle, roomID, sequence, isForce, isDeleteAfterOwnerLeft, isUpdateOwner, roomAttributes, null, null);
        }
        return sequence;
    }

    // Receives (handle, keys, isForce, roomID), as ZIMImpl passes them.
    @Implementation
    protected static int deleteRoomAttributes(final long handle, final List<String> keys, boolean isForce, final String roomID) {
        final int sequence = call("deleteRoomAttributes " + roomID + " " + keys);
        final RoomBatch batch = roomBatches.get(handle + "/" + roomID);
        if (batch != null) {
            batch.operations.add(() -> answerRoomAttributes(handle, roomID, sequence, batch.isForce, false, false, null, keys, batch));
        } else {
            answerRoomAttributes(handle, roomID, sequence, isForce, false, false, null, keys, null);
        }
        return sequence;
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

    // Receives (handle, roomID, isForce, isDeleteAfterOwnerLeft, isUpdateOwner), as ZIMImpl passes them.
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
            for (String member : room.members) {
                for (long memberHandle : handlesOf(member)) {
                    ZIMBridge.onRoomAttributesBatchUpdated(memberHandle, new ArrayList<>(batch.changes), roomID);
                }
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
}
